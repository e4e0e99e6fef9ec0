/*
 * Products screen with a toolbar whose up button closes it, and a two-page ViewPager linked to a
 * SlidingTabLayout. Page 0 holds a contact fragment and page 1 a product-browsing fragment.
 * getTabTitle supplies the text used for page titles, tab content descriptions, accessibility
 * announcements and buildTabView. On creation the screen sends a view hit through the
 * application's shared analytics tracker.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

public class NbkProductsActivity extends AppCompatActivity{

    private ActionBar actionBar;
    private ProductsFragmentPagerAdapter productsFragmentPagerAdapter;
    private ViewPager mViewPager;
    private MyApplication app;
    private SlidingTabLayout mSlidingTabLayout = null;





    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // let the window draw the system bar backgrounds
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));


        // This layout must provide the toolbar, view_pager and sliding_tabs ids looked up below; a
        // missing id leaves a null view and a later call throws.
        setContentView(R.layout.mortgage_activity);

        app = (MyApplication) getApplication();

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Non-null here because a toolbar was just installed as the action bar.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Products");

        mViewPager = findViewById(R.id.view_pager);
        productsFragmentPagerAdapter = new ProductsFragmentPagerAdapter(getSupportFragmentManager());
        // The adapter is attached before setViewPager links the pager to the tab layout further
        // down.
        mViewPager.setAdapter(productsFragmentPagerAdapter);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        setSlidingTabLayoutContentDescriptions();
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_strip_alt));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);

        // Announce the selected tab title for accessibility.
        mSlidingTabLayout.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }
                    @Override
                    public void onPageSelected(int position) {
                        // Announces the newly selected page's title, for example "Browse" when
                        // position 1 is selected.
                        mSlidingTabLayout
                                .announceForAccessibility(getTabTitle(position));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

        for (int i = 0; i < productsFragmentPagerAdapter.getCount(); i++) {

        }


        // The true argument asks ViewPager to draw pages in reverse order while the transformer
        // runs.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());


        // Runs on every onCreate, so recreating the activity, for example on rotation, sends
        // another hit.
        sendGoogleAnalyticsReport();
    }



    private void sendGoogleAnalyticsReport() {
        Tracker t = ((MyApplication) getApplication()).getTracker(
                TrackerName.APP_TRACKER);
        // The screen name is set on the shared tracker before the hit is built, so the hit carries
        // it.
        t.setScreenName("Products Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }




    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // Moves the pager to the page whose index matches the tab's position.
        mViewPager.setCurrentItem(tab.getPosition());
    }


    public LinearLayout buildTabView(Context context, final int position)
    {

        final String title = getTabTitle(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so its layout params are set explicitly below.
        final LinearLayout ll = (LinearLayout) inflater.inflate(
                R.layout.tab_view, null);
        // The layout weight grows with title length: "Apply Now" gets weight 10 and "Browse"
        // weight 7, so longer titles take proportionally more width.
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, title.length() + 1));
        final TextView tv = (TextView) ll.findViewById(R.id.tab_tv);
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwards touches on the text to the tab container; returning false lets the
                // TextView handle the event as well.
                ll.onTouchEvent(event);
                return false;
            }
        });
        tv.setText(title);
        return ll;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar up button closes this screen. Any other item returns false without calling
        // super.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;

        }

        return false;

    }



    /**
     * Inner rather than static so it can call the activity's getTabTitle.
     */
    class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter
    {

        public ProductsFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }



        @Override
        public float getPageWidth(int position) {
            // Each page takes the full pager width.
            return (1f);
        }
        @Override
        public Fragment getItem(int i)
        {

            // Position 0 gives the contact fragment; any other position, which with a count of 2
            // means only 1, gives the products fragment.
            if (i == 0) {
                return ProductContactMeFragment.create();

            } else {

                return NbkProductsFragment.create();

            }

        }


        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }



        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The superclass may hand back a fragment restored with saved state.
            Object obj = super.instantiateItem(container, position);

            try {
                // make the saved fragment state use the fragment class loader
                Field f = Fragment.class.getDeclaredField("mSavedFragmentState");
                f.setAccessible(true);
                Bundle b = (Bundle) f.get(obj);

                if (b != null) {
                    b.setClassLoader(Fragment.class.getClassLoader());
                }
            } catch (Exception e) {
                Log.w(">>>", "Could not get mSavedFragmentState field: " + e);
            }

            return obj;
        }

        @Override
        public int getCount()
        {
            // Fixed at two pages; getItem, getTabTitle and the two content descriptions set in
            // setSlidingTabLayoutContentDescriptions all assume indices 0 and 1.
            return 2;
        }
    }



    private void setSlidingTabLayoutContentDescriptions() {
        // Indices must match the adapter's two pages.
        mSlidingTabLayout.setContentDescription(0, getTabTitle(0));
        mSlidingTabLayout.setContentDescription(1, getTabTitle(1));
    }




    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }





    private String getTabTitle(int position) {

        String loanType;

        // Any position other than 0, including out-of-range values, gets "Browse".
        if (position == 0) {

            loanType = "Apply Now";

        } else  {

            loanType = "Browse";

        }


        return loanType;
    }



}
