/*
 * Shows product categories as two swipeable pages, Personal and Business, with action bar tabs
 * kept in step with the pager. Swiping a page selects the matching tab through the page-change
 * listener, and selecting a tab moves the pager through onTabSelected. HomeSectionsPagerAdapter
 * creates one fragment per position. buildTabView separately inflates a weighted tab label for a
 * given position.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

public class ProductDetails extends AppCompatActivity implements ActionBar.TabListener {

    public static int currentDrawerPosition;
    private HomeSectionsPagerAdapter homeSectionsPagerAdapter;
    private ViewPager mViewPager;
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.bank_products);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Our Products");

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        View customNav = getLayoutInflater().inflate(R.layout.custom_app_title, null);

        actionBar.setCustomView(customNav, lp);
        actionBar.setHomeButtonEnabled(false);
        // Tab navigation mode is set before any tab is added to the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        homeSectionsPagerAdapter = new HomeSectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(homeSectionsPagerAdapter);
        // Keeps the selected tab equal to the visible page when the user swipes.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < homeSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(homeSectionsPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * getCount is 2, so only positions 0 and 1 are requested. Any other position falls back to
     * Personal, both in getItem and in getPageTitle.
     */
    public static class HomeSectionsPagerAdapter extends FragmentPagerAdapter {

        public HomeSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new PersonalFragment();
                    break;
                case 1:
                    fragment = new BusinessFragment();
                    break;
                default:
                    fragment = new PersonalFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Personal";
                case 1:
                    return "Business";
            }
            return "Personal";
        }
    }

    public static LinearLayout buildTabView(Context context, int position) {
        String title = "Personal";

        switch (position) {
            case 0:
                title = "Personal";
                break;
            case 1:
                title = "Business";
                break;
        }

        // The layout weight is the title length plus one. "Personal" and "Business" both give 9,
        // so the two tabs get equal weight.
        int size = title.length() + 1;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout tabLayout = (LinearLayout) inflater.inflate(R.layout.tab_view,
                null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, size);
        tabLayout.setLayoutParams(params);
        TextView tv = (TextView) tabLayout.findViewById(R.id.tab_tv);
        // The label passes touches to its parent layout and returns false, so the text view does
        // not consume the event itself.
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tabLayout.onTouchEvent(event);
                return false;
            }
        });
        tv.setText(title);

        return tabLayout;
    }
}
