/*
 * Shows a two-page school-fees screen: a ViewPager whose page 0 is a UserSchoolsFragment labelled
 * "SAVED" and whose page 1 is a SchoolsFragment labelled "NEW", with a SlidingTabLayout strip
 * above it. onCreate styles the status bar and toolbar, then initializeFragment attaches the
 * adapter, builds and labels the tab views, picks the starting page and registers page listeners.
 * Each page selection runs handlePagerPageChange, which recolours the two tab labels and their
 * separators. The Up button restarts HomeActivity in a cleared task.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;

import widget.SlidingTabLayout;

/**
 * Implements ActionBar.TabListener only to map an action-bar tab's position straight onto the
 * pager page of the same index.
 */
public class UserSchoolsActivity extends AppCompatActivity implements
        ActionBar.TabListener {

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout = null;

    private String mSearchTerm;
    private ActionBar actionBar;
    private ProductsFragmentPagerAdapter productsFragmentPagerAdapter;

    private Typeface tf;
    private MyApplication app;
    private LinearLayout layoutMainContent;
    private RelativeLayout layoutFragmentHolder;

    /**
     * Static, so one value is shared by every instance of this activity and outlives any single
     * one.
     */
    public static boolean openHomeOnBackPressed = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds
        // itself, so this flag must be added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.nat_status_bar_color));

        // The layout must contain toolbar, toolbar_title, fragment_holder, main_content,
        // view_pager and sliding_tabs; later lookups cast and use these views without null checks.
        setContentView(R.layout.user_biller_accounts_activity);
        // Loaded once here and reused for the toolbar title and for every tab label set in
        // buildTabView.
        tf = Typeface.createFromAsset(this.getAssets(),
                "fonts/Roboto-Light.ttf");
        app = (MyApplication) this.getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textViewTitle = (TextView) toolbar
                .findViewById(R.id.toolbar_title);
        textViewTitle.setTypeface(tf);
        textViewTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
        toolbar.setBackgroundResource(android.R.color.white);

        textViewTitle.setText("School Fees");
        setSupportActionBar(toolbar);

        // Set up the action bar.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Displaying Up Button
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        // SRC_ATOP keeps the arrow's shape but paints it in the same black as the title text.
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        layoutFragmentHolder = (RelativeLayout) findViewById(R.id.fragment_holder);
        layoutMainContent = (LinearLayout) findViewById(R.id.main_content);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        // Runs only after mViewPager has been found, because initializeFragment attaches the
        // adapter to it straight away.
        initializeFragment();
    }

    private void initializeFragment() {
        productsFragmentPagerAdapter = new ProductsFragmentPagerAdapter(
                getSupportFragmentManager());
        mViewPager.setAdapter(productsFragmentPagerAdapter);

        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);


        // Each tab view is inflated from tab_view_paybill with its label in android.R.id.text1;
        // buildTabView and handlePagerPageChange look up that id and the separator and dropdown
        // ids inside these views.
        mSlidingTabLayout.setCustomTabView(R.layout.tab_view_paybill,
                android.R.id.text1);
        mSlidingTabLayout.setBackgroundResource(R.color.nat_black_color);

        setSlidingTabLayoutContentDescriptions();

        getResources();
        // The selection indicator is made invisible; the current tab is shown instead by the label
        // colours and separators set in handlePagerPageChange.
        mSlidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, android.R.color.transparent));
        mSlidingTabLayout.setDistributeEvenly(true);

        mSlidingTabLayout.setViewPager(mViewPager);

        // On each selection reported through the tab layout, the tab label is read out for
        // accessibility services before the tabs are restyled.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageSelected(int position) {

                mSlidingTabLayout.announceForAccessibility(getTabHeaderLabel(position));
                handlePagerPageChange(position);
            }

        });

        // Runs after setViewPager, which is what fills the tab strip; buildTabView reads the
        // strip's children by index, one per adapter page, so with a count of 2 it styles tabs 0
        // and 1.
        for (int i = 0; i < productsFragmentPagerAdapter.getCount(); i++) {
            buildTabView(i);
        }

        // With no saved school accounts the screen opens on "NEW". Otherwise it moves to page 1
        // and back to 0: a ViewPager reports a selection only when the page differs from the
        // current one, so this makes listeners registered by now restyle the tabs for page 0.
        if (UserSchoolsFragment.userSchoolAccountsList.isEmpty()) {
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(1);
            mViewPager.setCurrentItem(0);
        }

        // Passing true makes the pager draw its pages in reverse order while DepthPageTransformer
        // animates them.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        // One screen-view hit is sent each time initializeFragment runs, which happens once per
        // onCreate, including when the activity is recreated.
        sendGoogleAnalyticsReport();


        // This setter holds a single listener, so it replaces any listener given earlier through
        // the same setter; this one only restyles the tabs.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int scrollState) {
            }

            public void onPageSelected(int pageNumber) {
                handlePagerPageChange(pageNumber);
            }


        });

    }


    /**
     * Expects the tab strip, the first child of mSlidingTabLayout, to hold at least two tab
     * wrappers. Both dropdown icons are tinted and always stay hidden. The selected page's label
     * turns school-fee coloured and the other turns white, and only the selected tab's separator
     * stays visible. For example, page 1 makes the left label white, the right label school-fee
     * coloured, and shows the right separator in that colour.
     */
    private void handlePagerPageChange(int pageNumber) {
        LinearLayout wrapperLeft = (LinearLayout)((ViewGroup) mSlidingTabLayout.getChildAt(0)).getChildAt(0);
        LinearLayout wrapperRight = (LinearLayout)((ViewGroup) mSlidingTabLayout.getChildAt(0)).getChildAt(1);

        TextView tabLeft = (TextView) wrapperLeft.findViewById(android.R.id.text1);
        TextView tabRight = (TextView) wrapperRight.findViewById(android.R.id.text1);

        TextView separatorLeft = (TextView) wrapperLeft.findViewById(R.id.separator) ;
        TextView separatorRight = (TextView) wrapperRight.findViewById(R.id.separator) ;

        ImageView dropdownLeft = (ImageView) wrapperLeft.findViewById(R.id.image_dropdown);
        ImageView dropdownRight = (ImageView) wrapperRight.findViewById(R.id.image_dropdown);

        dropdownLeft.setColorFilter(getResources().getColor(R.color.nat_school_fee));
        dropdownRight.setColorFilter(getResources().getColor(R.color.nat_school_fee));

        dropdownLeft.setVisibility(View.INVISIBLE);
        dropdownRight.setVisibility(View.INVISIBLE);


        switch (pageNumber) {
            case 0:
                tabLeft.setTextColor(ContextCompat.getColor(this, R.color.nat_school_fee));
                tabRight.setTextColor(ContextCompat.getColor(this, R.color.color_white));

                dropdownRight.setVisibility(View.INVISIBLE);
                dropdownLeft.setVisibility(View.INVISIBLE);

                separatorRight.setVisibility(View.INVISIBLE);
                separatorLeft.setVisibility(View.VISIBLE);
                separatorLeft.setBackgroundColor(getResources().getColor(R.color.nat_school_fee));

                break;
            case  1:
                tabLeft.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                tabRight.setTextColor(ContextCompat.getColor(this, R.color.nat_school_fee));

                dropdownRight.setVisibility(View.INVISIBLE);
                dropdownLeft.setVisibility(View.INVISIBLE);
                separatorRight.setVisibility(View.VISIBLE);
                separatorLeft.setVisibility(View.INVISIBLE);
                separatorRight.setBackgroundColor(getResources().getColor(R.color.nat_school_fee));
                break;
            // A position other than 0 or 1 is styled like page 1, except that the right
            // separator's background colour is left as it was.
            default:
                tabLeft.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                tabRight.setTextColor(ContextCompat.getColor(this, R.color.nat_school_fee));

                dropdownRight.setVisibility(View.INVISIBLE);
                dropdownLeft.setVisibility(View.INVISIBLE);

                separatorRight.setVisibility(View.VISIBLE);
                separatorLeft.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void sendGoogleAnalyticsReport() {
        // Getting tracker
        Tracker mTracker = ((MyApplication) getApplication())
                .getTracker(TrackerName.APP_TRACKER);

        // Setting screen name
        mTracker.setScreenName("School Fees Screen");

        // Sending data
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }



    /**
     * Has a fixed two pages; FragmentStatePagerAdapter keeps saved state rather than live
     * fragments for pages it removes.
     */
    class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public ProductsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gets a new SchoolsFragment.
            if (position == 0)
                return UserSchoolsFragment.create();
            else
                return SchoolsFragment.create();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabHeaderLabel(position);

        }

        @Override
        public float getPageWidth(int position) {
            // Each page fills the full width of the pager.
            return 1f;
        }

        /**
         * After the normal instantiation, reflection reads Fragment's private mSavedFragmentState
         * and, if present, sets its class loader to the one that loaded Fragment, so classes in
         * the restored Bundle can be resolved when it is unparcelled. Any failure, such as a
         * missing field, is only logged, and the fragment is still returned.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object ret = super.instantiateItem(container, position);
            try {
                Field field = Fragment.class.getDeclaredField("mSavedFragmentState");
                field.setAccessible(true);
                Bundle mSavedFragmentState = (Bundle) field.get(ret);
                if (mSavedFragmentState != null) {
                    mSavedFragmentState.setClassLoader(Fragment.class.getClassLoader());
                }
            } catch (Exception e) {
                Log.w(">>>>", "Could not get mSavedFragmentState field: ");
            }
            return ret;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * Tab 0 gets "SAVED" and any other index gets "NEW", both in the Roboto Light typeface. The
     * wrapper at tabIndex must already exist in the strip, so this may only run after
     * setViewPager.
     */
    public LinearLayout buildTabView(final int tabIndex) {
        String title = getTabHeaderLabel(tabIndex);


        int backgroundRes;

        if (tabIndex == 0) {
            backgroundRes = R.drawable.tab_rectangle_left;
        } else {
            backgroundRes = R.drawable.tab_rectangle_right;
        }



        ViewGroup tabStrip = (ViewGroup) mSlidingTabLayout.getChildAt(0);


        LinearLayout wrapper = (LinearLayout) tabStrip.getChildAt(tabIndex);

        TextView tabText = (TextView) wrapper.findViewById(android.R.id.text1);

         LinearLayout separator_holder_1 = (LinearLayout) wrapper.findViewById(R.id.separator_holder_1);
         LinearLayout separator_holder_2 = (LinearLayout) wrapper.findViewById(R.id.separator_holder_2);


        // Forward touches on the label to the whole tab so it reacts as one
        tabText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                // Returning false leaves the event unconsumed, so the label's own touch handling
                // still runs after the wrapper has seen it.
                wrapper.onTouchEvent(motionEvent);
                return false;
            }
        });


        tabText.setText(title);
        tabText.setTypeface(tf);
        return wrapper;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home (Up) item is handled; any other item returns false so that it is not
        // consumed here.
        if (id == android.R.id.home) {
            reloadApplication();
            return true;
        }

        return false;
    }



    /**
     * Only tab 0 is given a content description.
     */
    private void setSlidingTabLayoutContentDescriptions() {
        mSlidingTabLayout.setContentDescription(0, getTabHeaderLabel(0));
    }

    public void reloadApplication() {

        Intent intent = new Intent(this, HomeActivity.class);

        overridePendingTransition(0, 0);

        // CLEAR_TASK together with NEW_TASK finishes every activity in the task, leaving
        // HomeActivity as its only one; NO_ANIMATION and the zero transition above suppress the
        // switch animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);



    }

    /**
     * Shared by the page titles, tab labels, content description and accessibility announcement:
     * position 0 maps to "SAVED" and every other position to "NEW".
     */
    private String getTabHeaderLabel(int position) {
        String fragmentTitle;

        if (position == 0) {

            fragmentTitle = "SAVED";

        } else {

            fragmentTitle = "NEW";
        }



        return fragmentTitle;
    }


}
