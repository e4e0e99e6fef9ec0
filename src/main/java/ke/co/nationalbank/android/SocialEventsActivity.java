/*
 * Hosts a two-page swipeable screen, with Facebook at position 0 and Twitter at position 1, inside
 * a ViewPager whose pages come from SocialEventsFragment.create. onCreate sets the status bar
 * colour, starts a deep-link check through a GoogleApiClient, installs the toolbar with an up
 * button, and wires the pager adapter to a SlidingTabLayout. The rule that position 0 is Facebook
 * and every other position is Twitter is repeated in the page listener, in buildTabView and in the
 * adapter's titles. Those three places must change together with the page count. A screen view is
 * reported to the app tracker once per onCreate.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.lang.reflect.Field;

import widget.SlidingTabLayout;

public class SocialEventsActivity extends AppCompatActivity implements ActionBar.TabListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created once in onCreate; its getCount of 2 sets how many pages the ViewPager holds.
     */
    private ProductsFragmentPagerAdapter productsFragmentPagerAdapter;

    private ViewPager mViewPager;
    private ActionBar actionBar;

    /**
     * Every position check in this file reads these names and positions when it runs. They are
     * mutable public statics, so a change made elsewhere alters later tab titles and accessibility
     * text.
     */
    public static String PAGE_NAME_FACEBOOK = "Facebook";
    public static String PAGE_NAME_TWITTER = "Twitter";
    public static String actionBarTitle = "Social";
    public static int PAGE_POSITION_FACEBOOK = 0;
    public static int PAGE_POSITION_TWITTER = 1;

    private SlidingTabLayout mSlidingTabLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Window window = this.getWindow();

        // let the window draw the status bar background
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(this.getResources().getColor(R.color.client_default_color_darker));

        // The client built here is auto-managed with this activity, so its connection follows the
        // activity's lifecycle. Connection failures are delivered to onConnectionFailed.
        setupDeepLinkListener();

        setContentView(R.layout.mortgage_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up button is enabled in the action bar for filter navigation
        actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here only because setSupportActionBar was called with
        // the toolbar just above; swapping those steps would make this line throw.
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(actionBarTitle);

        productsFragmentPagerAdapter = new ProductsFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager =  findViewById(R.id.view_pager);

        mViewPager.setAdapter(productsFragmentPagerAdapter);
        mSlidingTabLayout =  findViewById(R.id.sliding_tabs);
        // Tabs use the tab_indicator layout, and the title goes into its android.R.id.text1 view,
        // so that layout needs such a TextView.
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        setSlidingTabLayoutContentDescriptions();

        // Set the color of the tab indicators/strip, this is a contrasting color for the views
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_strip));
        // Set the tabs to Distribute Evenly; they will be 'equal' widths across the screen
        mSlidingTabLayout.setDistributeEvenly(true);

        // Called after mViewPager.setAdapter, so the pager already has its adapter when the strip
        // is attached to it.
        mSlidingTabLayout.setViewPager(mViewPager);

        // Add an onPageChangeListener to the SlidingTabLayout so that we can recognized when page
        // changes occur.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Selecting page 1 gives "Twitter" and page 0 gives "Facebook". The name is
                // announced so screen-reader users hear which feed is now shown.
                final String pageString = i ==
                        PAGE_POSITION_FACEBOOK ? PAGE_NAME_FACEBOOK
                        : PAGE_NAME_TWITTER;
                mSlidingTabLayout.announceForAccessibility(pageString);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        for (int i = 0; i < productsFragmentPagerAdapter.getCount(); i++) {
        }

        // Passing true asks the pager to draw pages from last to first, and DepthPageTransformer
        // animates each page as it scrolls.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        sendGoogleAnalyticsReport();
    }

    private void sendGoogleAnalyticsReport() {
        // The cast requires the app's Application object to be a MyApplication; any other class
        // makes this throw ClassCastException.
        Tracker mTracker = ((MyApplication) SocialEventsActivity.this.getApplication()).getTracker(
                TrackerName.APP_TRACKER);
        mTracker.setScreenName("Social Screen");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Moves the pager to the index of the tab the action bar reports, so tab order must match
        // page order.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * Builds a tab view for a position without attaching it. Because it is inflated with a null
     * parent, layout params are set explicitly afterwards. The weight is the title length plus
     * one: "Facebook" gets 9 and "Twitter" gets 8.
     */
    public LinearLayout buildTabView(final Context context, int position) {

        String pageTitle = position == PAGE_POSITION_FACEBOOK ? PAGE_NAME_FACEBOOK : PAGE_NAME_TWITTER;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        final LinearLayout tabView = (LinearLayout)
                inflater.inflate(R.layout.tab_view, null);

        // The tab's weight grows with the length of its title.
        tabView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                pageTitle.length() + 1));

        final TextView tabText = tabView.findViewById(R.id.tab_tv);

        // Forwards each touch on the title to the tab container as well. Returning false lets the
        // TextView still handle the event itself.
        tabText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tabView.onTouchEvent(event);
                return false;
            }
        });

        tabText.setText(pageTitle);

        return tabView;
    }

    class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public ProductsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public float getPageWidth(int position) {
            // Each page fills the pager's full width.
            return 1f;
        }

        @Override
        public Fragment getItem(int i) {
            // Makes a fresh fragment for position i. The position travels in the fragment's
            // arguments, so it survives when this state adapter destroys and recreates pages.
            return SocialEventsFragment.create(i);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, which map to Facebook and Twitter through
            // PAGE_POSITION_FACEBOOK. Any page above 1 would also be titled Twitter.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == PAGE_POSITION_FACEBOOK ? PAGE_NAME_FACEBOOK : PAGE_NAME_TWITTER;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the superclass returns the fragment, reflection reads Fragment's private
            // mSavedFragmentState. That Bundle is given the class loader that loaded Fragment, so
            // classes in the saved state can be resolved on restore. A null bundle is skipped.
            Object retVal = super.instantiateItem(container, position);
            // Give the fragment's saved state bundle the fragment class loader
            try {
                Field f = Fragment.class.getDeclaredField("mSavedFragmentState");
                f.setAccessible(true);
                Bundle b = (Bundle) f.get(retVal);
                if (b != null)
                    b.setClassLoader(Fragment.class.getClassLoader());
            } catch (Exception e) {
            }
            // Any exception in the reflection step, such as the field not existing, is swallowed,
            // and the fragment is returned unchanged.
            return retVal;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes this screen; every other menu item returns false and so is left
        // unhandled here.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Sets the content descriptions of the tabs in the SlidingTabLayout.
     */
    private void setSlidingTabLayoutContentDescriptions() {
        // Indexes 0 and 1 mirror PAGE_POSITION_FACEBOOK and PAGE_POSITION_TWITTER.
        mSlidingTabLayout.setContentDescription(0, PAGE_NAME_FACEBOOK);
        mSlidingTabLayout.setContentDescription(1, PAGE_NAME_TWITTER);
    }

    private void setupDeepLinkListener() {

        GoogleApiClient mGoogleApiClient;

        // Build GoogleApiClient with AppInvite API for receiving deep links
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // Check if this app was launched from a deep link. Setting autoLaunchDeepLink to true
        // would automatically launch the deep link if one is found.
        boolean autoLaunchDeepLink = false;

        // The invitation check is asynchronous; its outcome arrives later in onResult.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                            }
                        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Receives failures from the auto-managed client built in setupDeepLinkListener. The
        // failure is only logged, and nothing else in this activity reacts to it.
        Log.w(">>>", "onConnectionFailed:" + connectionResult);
    }
}
