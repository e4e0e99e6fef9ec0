/*
 * Hosts a screen of three swipeable service-category pages with a custom tab strip, and each page
 * is a fragment chosen by category id. onCreate builds the category list first, because the pager
 * adapter, the tab titles, the content descriptions and the page-change listener all index into it
 * by position. Once the strip is bound to the pager, each tab view is styled once with its title
 * and second image. Selecting a page then gives that tab its first image and the other two their
 * second image. The activity also requests a pending app invitation through a Google API client
 * that it manages, and the toolbar's home button closes the screen.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.renlelix.animations.DepthPageTransformer;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;

import widget.SlidingTabLayout;

public class BankingActivity extends AppCompatActivity implements ActionBar.TabListener,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so it is shared by every instance and outlives the activity; onCreate opens on this
     * page, and nothing in this class writes it.
     */
    public static int CURRENT_PAGE = 0;
    private ProductsFragmentPagerAdapter productsFragmentPagerAdapter;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout = null;
    private ActionBar actionBar;
    private Typeface tf;
    private Typeface tf2;
    private MyApplication app;

    /**
     * The list order sets the page order, with lipa at 0, loans at 1 and save at 2; the tab-image
     * and content-description code below indexes exactly three entries.
     */
    private ArrayList<ServiceCategory> serviceCategories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme_color_blue_darker));

        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        app = (MyApplication) getApplication();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle,
        // so no manual connect call is made here.
        setupDeepLinkListener();

        setContentView(R.layout.tabbed_layout_alt);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView title = (TextView) mActionBarToolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);

        title.setText("MyKash");

        mActionBarToolbar.setBackgroundResource(R.color.theme_color_blue);
        setSupportActionBar(mActionBarToolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Must run before the pager adapter is created and the strip is bound, because getCount,
        // getPageTitle and getItem read this list.
        initiliazeServiceCategories();

        productsFragmentPagerAdapter = new ProductsFragmentPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(productsFragmentPagerAdapter);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // Each tab is built from the custom layout with its title in text1; buildTabView and
        // onPageSelected later look up text1 and tabimage inside these tab views.
        mSlidingTabLayout.setCustomTabView(R.layout.tab_view_image_alt, android.R.id.text1);

        setSlidingTabLayoutContentDescriptions();

        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_strip_alt_2));
        mSlidingTabLayout.setDistributeEvenly(true);
        // buildTabView below reads the tab views from the strip's first child, which depends on
        // the strip having been bound to the pager here.
        mSlidingTabLayout.setViewPager(mViewPager);

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                mSlidingTabLayout.announceForAccessibility(serviceCategories.get(position).getTitle());

                // Assumes the strip's first child holds exactly three RelativeLayout tabs, in the
                // same order as serviceCategories.
                RelativeLayout lytActive1 = (RelativeLayout) ((ViewGroup) mSlidingTabLayout.getChildAt(0)).getChildAt(0);
                RelativeLayout lytActive2 = (RelativeLayout) ((ViewGroup) mSlidingTabLayout.getChildAt(0)).getChildAt(1);
                RelativeLayout lytActive3 = (RelativeLayout) ((ViewGroup) mSlidingTabLayout.getChildAt(0)).getChildAt(2);

                TextView tab1 = (TextView) lytActive1.findViewById(android.R.id.text1);
                TextView tab2 = (TextView) lytActive2.findViewById(android.R.id.text1);
                TextView tab3 = (TextView) lytActive3.findViewById(android.R.id.text1);

                ImageView tabimage1 = (ImageView) lytActive1.findViewById(R.id.tabimage);
                ImageView tabimage2 = (ImageView) lytActive2.findViewById(R.id.tabimage);
                ImageView tabimage3 = (ImageView) lytActive3.findViewById(R.id.tabimage);

                // Only the selected tab gets image1. For example, position 1 falls to the else
                // branch, giving the second tab image1 and the first and third tabs image2.
                if (position == 0) {
                    tabimage1.setImageResource(serviceCategories.get(0).getImage1());
                    tabimage2.setImageResource(serviceCategories.get(1).getImage2());
                    tabimage3.setImageResource(serviceCategories.get(2).getImage2());
                } else if (position == 2) {
                    tabimage1.setImageResource(serviceCategories.get(0).getImage2());
                    tabimage2.setImageResource(serviceCategories.get(1).getImage2());
                    tabimage3.setImageResource(serviceCategories.get(2).getImage1());
                } else {
                    tabimage1.setImageResource(serviceCategories.get(0).getImage2());
                    tabimage2.setImageResource(serviceCategories.get(1).getImage1());
                    tabimage3.setImageResource(serviceCategories.get(2).getImage2());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Styles every tab once with its title and image2, so until a page is selected every tab
        // shows its second image.
        for (int i = 0; i < productsFragmentPagerAdapter.getCount(); i++) {
            buildTabView(i);
        }

        // Moving to page 1 first makes onPageSelected fire even when CURRENT_PAGE is 0: the pager
        // already sits at 0, and setting the current item to the page it is on dispatches no
        // selection, so without this step the first tab would keep image2.
        mViewPager.setCurrentItem(1);
        mViewPager.setCurrentItem(CURRENT_PAGE);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
    }

    private void initiliazeServiceCategories() {
        serviceCategories.add(new ServiceCategory(ServiceCategory.SERVICE_CATEGORY_ID_LIPA, ServiceCategory.SERVICE_CATEGORY_TITLE_LIPA, ServiceCategory.SERVICE_CATEGORY_SUMMARY_LIPA,
                ServiceCategory.SERVICE_CATEGORY_IMAGE_ACTIVE_LIPA, ServiceCategory.SERVICE_CATEGORY_IMAGE_INACTIVE_LIPA));
        serviceCategories.add(new ServiceCategory(ServiceCategory.SERVICE_CATEGORY_ID_LOANS, ServiceCategory.SERVICE_CATEGORY_TITLE_LOANS, ServiceCategory.SERVICE_CATEGORY_SUMMARY_LOANS,
                ServiceCategory.SERVICE_CATEGORY_IMAGE_ACTIVE_LOANS, ServiceCategory.SERVICE_CATEGORY_IMAGE_INACTIVE_LOANS));
        serviceCategories.add(new ServiceCategory(ServiceCategory.SERVICE_CATEGORY_ID_SAVE, ServiceCategory.SERVICE_CATEGORY_TITLE_SAVE, ServiceCategory.SERVICE_CATEGORY_SUMMARY_SAVE,
                ServiceCategory.SERVICE_CATEGORY_IMAGE_ACTIVE_SAVE, ServiceCategory.SERVICE_CATEGORY_IMAGE_INACTIVE_SAVE));
    }

    class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public ProductsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The loans and save categories get their own fragment types; any other id, which in
            // the list built here is only lipa, goes to ServicesFragment with that id.
            if (serviceCategories.get(position).getId() == ServiceCategory.SERVICE_CATEGORY_ID_LOANS) {
                return MobiloanFragment.create();
            } else if (serviceCategories.get(position).getId() == ServiceCategory.SERVICE_CATEGORY_ID_SAVE) {
                return SaveFragment.create();
            } else {
                return ServicesFragment.create(serviceCategories.get(position).getId());
            }
        }

        @Override
        public int getCount() {
            return serviceCategories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return serviceCategories.get(position).getTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            try {
                // Reads the Fragment's private saved-state bundle by reflection and gives it
                // Fragment's class loader, so restored values unmarshal with the app's classes; if
                // the field is absent or unreadable, the exception is dropped and the fragment is
                // returned as is.
                Field f = Fragment.class.getDeclaredField("mSavedFragmentState");
                f.setAccessible(true);
                Bundle b = (Bundle) f.get(fragment);
                if (b != null)
                    b.setClassLoader(Fragment.class.getClassLoader());
            } catch (Exception e) {
            }

            return fragment;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page fills the full width of the pager.
            return (1f);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Moves the pager to the action bar tab's position; the tab and page indices are assumed
        // to match.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    public RelativeLayout buildTabView(int position) {
        String title = serviceCategories.get(position).getTitle();
        // position indexes both the category list and the strip's child views, so both must have
        // the same order and length.
        final RelativeLayout ll = (RelativeLayout) ((ViewGroup) mSlidingTabLayout.getChildAt(0)).getChildAt(position);
        final TextView tv1 = (TextView) ll.findViewById(android.R.id.text1);
        final ImageView imageView = (ImageView) ll.findViewById(R.id.tabimage);

        tv1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Passes the title's touch events on to the tab container so that it receives them
                // too; returning false leaves the event unconsumed by the text view.
                ll.onTouchEvent(motionEvent);
                return false;
            }
        });

        tv1.setText(title);
        imageView.setImageResource(serviceCategories.get(position).getImage2());
        tv1.setTypeface(tf);
        // Letter spacing is measured in ems, so 0.10 adds a tenth of the text size between
        // letters.
        tv1.setLetterSpacing(0.10f);

        return ll;
    }

    private void setSlidingTabLayoutContentDescriptions() {
        // Indices 0 to 2 match the three categories; a fourth category would get no content
        // description here.
        mSlidingTabLayout.setContentDescription(0, serviceCategories.get(0).getTitle());
        mSlidingTabLayout.setContentDescription(1, serviceCategories.get(1).getTitle());
        mSlidingTabLayout.setContentDescription(2, serviceCategories.get(2).getTitle());
    }

    private void setupDeepLinkListener() {
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // false stops the API from launching the deep link itself, and the callback ignores the
        // result, so nothing here acts on an invitation.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, false)
                .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                    @Override
                    public void onResult(AppInviteInvitationResult result) {
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow finishes this activity rather than navigating to a parent
            // screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
