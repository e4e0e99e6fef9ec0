/*
 * Shows product categories as swipeable pages. onCreate fills productCategories from the user's
 * dialing code and the static productsType, then gives that list to a pager adapter that builds
 * one ProductsFragment per entry, and binds a SlidingTabLayout to the ViewPager. The list supplies
 * the page count, page titles, tab labels, tab descriptions and accessibility announcements, so
 * every pager or tab index is an index into it. It must be filled before the adapter is attached,
 * because the adapter reads its size and entries directly.
 */
package ke.co.nationalbank.android;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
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

import java.lang.reflect.Field;
import java.util.ArrayList;

import widget.SlidingTabLayout;

public class ProductsTabbedActivity extends AppCompatActivity implements ActionBar.TabListener {
    private ViewPager mViewPager;
    private ProductsFragmentPagerAdapter productsFragmentPagerAdapter;
    /**
     * Static and read only once in onCreate as the toolbar title, so a change shows only the next
     * time this activity is created.
     */
    public static String actionBarTitle = "Products";
    private ActionBar actionBar;
    private SlidingTabLayout mSlidingTabLayout = null;
    private Typeface tf;

    /**
     * Static selector read by every category builder: only the value PRODUCTS_PERSONAL_BANKING (1)
     * picks the personal lists, and any other value, not just 2, picks the business lists.
     */
    public static int productsType = 1;
    public static int currentDrawerPosition = 0;
    public static int PRODUCTS_PERSONAL_BANKING = 1;
    public static int PRODUCTS_BUSINESS_BANKING = 2;
    public static String PRODUCTS_SUMMARY_BIASHARA_SMART = "For quick and convenient financial tools and business guidance";
    public static String PRODUCTS_SUMMARY_BUSINESS_BANKING = "For quick and convenient financial tools and business guidance";
    public static String PRODUCTS_SUMMARY_PERSONAL_BANKING = "The banking partner suited to your lifestyle";
    public static String PRODUCTS_TITLE_BIASHARA_SMART = "Biashara Smart";
    public static String PRODUCTS_TITLE_BUSINESS_BANKING = "Business Banking";
    public static String PRODUCTS_TITLE_PERSONAL_BANKING = "Personal Banking";
    private MyApplication app;

    /**
     * Filled once per activity instance in onCreate; a category's list position is also its page
     * and tab index.
     */
    private ArrayList<ProductCategory> productCategories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.client_default_color_darker));
        app = (MyApplication) getApplication();
        setContentView(R.layout.mortgage_activity);
        // Roboto-Light, applied to the toolbar title here and to each tab label in buildTabView.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(tf);
        toolbar_title.setText(actionBarTitle);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Must run before the adapter is created and attached, since getCount and getItem read
        // this list.
        initiliazeProductCategories();
        productsFragmentPagerAdapter = new ProductsFragmentPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(productsFragmentPagerAdapter);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_view_products, android.R.id.text1);
        // One description per category, keyed by list position, set before the pager is attached.
        setSlidingTabLayoutContentDescriptions();

        Resources resources = getResources();
        mSlidingTabLayout.setSelectedIndicatorColors(resources.getColor(R.color.tab_selected_strip_alt));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Announces the selected category's name; position indexes productCategories
                // directly.
                mSlidingTabLayout.announceForAccessibility(productCategories.get(position).getCategoryName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });

        // Runs after setViewPager; buildTabView expects one RelativeLayout per page inside the tab
        // layout's first child at this point.
        for (int i = 0; i < productsFragmentPagerAdapter.getCount(); i++) {
            buildTabView(i);
        }


        mViewPager.setPageTransformer(true, new DepthPageTransformer());
    }

    private void initiliazeProductCategories() {
       // Picks the builder by exact string match on the dialing code: "250" gives _Rw, "257" _Bi,
       // "255" _Tz, "256" _Ug, and any other value falls back to _Ke. The code must not be null,
       // because equals is called on it.
       if (app.getUser_2().getDialingCode().equals("250")) {
           initiliazeProductCategories_Rw();
       } else if (app.getUser_2().getDialingCode().equals("257")) {
           initiliazeProductCategories_Bi();
       } else if(app.getUser_2().getDialingCode().equals("255")) {
           initiliazeProductCategories_Tz();
        } else if(app.getUser_2().getDialingCode().equals("256")) {
           initiliazeProductCategories_Ug();
       } else{
           initiliazeProductCategories_Ke();
        }
    }

    private void initiliazeProductCategories_Ke() {
        // Each builder appends and never clears, so it must run once per list. IDs differ per
        // builder, e.g. Accounts is 1 here but 2501 in _Rw, and these IDs are what
        // ProductsFragment.create receives.
        if (productsType == PRODUCTS_PERSONAL_BANKING) {
            productCategories.add(new ProductCategory(1, "Accounts", ""));
            productCategories.add(new ProductCategory(2, "Cards", ""));
            productCategories.add(new ProductCategory(3, "Loans", ""));
        } else {
            productCategories.add(new ProductCategory(51, "Micro", ""));
            productCategories.add(new ProductCategory(52, "SME", ""));
            productCategories.add(new ProductCategory(53, "Agri", ""));
            productCategories.add(new ProductCategory(54, "Corporate", ""));
        }
    }

    private void initiliazeProductCategories_Rw() {
        if (productsType == PRODUCTS_PERSONAL_BANKING) {
            productCategories.add(new ProductCategory(2501, "Accounts", ""));
            productCategories.add(new ProductCategory(2502, "Cards", ""));
            productCategories.add(new ProductCategory(2503, "Loans", ""));
        } else {
            productCategories.add(new ProductCategory(25051, "Micro", ""));
            productCategories.add(new ProductCategory(25052, "SME", ""));
            productCategories.add(new ProductCategory(25053, "Agri", ""));
            productCategories.add(new ProductCategory(25054, "Corporate", ""));
        }
    }

    private void initiliazeProductCategories_Ug() {
       if (productsType == PRODUCTS_PERSONAL_BANKING) {
           productCategories.add(new ProductCategory(2561, "Accounts", ""));
           productCategories.add(new ProductCategory(2562, "Cards", ""));
           productCategories.add(new ProductCategory(2563, "Loans", ""));
       } else {
           // Business lists differ in length: three pages here, two in _Tz and _Bi, four in _Ke
           // and _Rw. For example, dialing code "255" with a business productsType gives only the
           // SME and Corporate tabs.
           productCategories.add(new ProductCategory(25652, "SME", ""));
           productCategories.add(new ProductCategory(25653, "Agri", ""));
           productCategories.add(new ProductCategory(25654, "Corporate", ""));
       }
    }

    private void initiliazeProductCategories_Tz() {
      if (productsType == PRODUCTS_PERSONAL_BANKING) {
          productCategories.add(new ProductCategory(2551, "Accounts", ""));
          productCategories.add(new ProductCategory(2552, "Cards", ""));
          productCategories.add(new ProductCategory(2553, "Loans", ""));
      } else {
          productCategories.add(new ProductCategory(25552, "SME", ""));
          productCategories.add(new ProductCategory(25554, "Corporate", ""));
      }
    }

    private void initiliazeProductCategories_Bi() {
        if (productsType == PRODUCTS_PERSONAL_BANKING) {
            productCategories.add(new ProductCategory(2571, "Accounts", ""));
            productCategories.add(new ProductCategory(2572, "Cards", ""));
            productCategories.add(new ProductCategory(2573, "Loans", ""));
        } else {
            productCategories.add(new ProductCategory(25752, "SME", ""));
            productCategories.add(new ProductCategory(25754, "Corporate", ""));
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        // Moves the pager to the tab's position; the other two listener callbacks do nothing.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    public RelativeLayout buildTabView(int index) {
        // index must be below productCategories.size(), because it selects both the category and
        // the matching tab child.
        String categoryName = productCategories.get(index).getCategoryName();
        ViewGroup vg = (ViewGroup) mSlidingTabLayout.getChildAt(0);
        RelativeLayout tabView = (RelativeLayout) vg.getChildAt(index);
        TextView tabLabel = (TextView) tabView.findViewById(android.R.id.text1);
        // Forward label touches to the tab so the whole tab reacts
        tabLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tabView.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the label's own touch handling
                // still runs after the event is passed to the tab.
                return false;
            }
        });
        tabLabel.setText(categoryName);
        tabLabel.setTypeface(tf);

        return tabView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes this activity; any other item returns false and
        // is left unhandled here.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public ProductsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Builds a new fragment from the category's ID, name and image URL; every image URL
            // set in this class is an empty string.
            return ProductsFragment.create(productCategories.get(i).getCategoryID(), productCategories.get(i).getCategoryName(), productCategories.get(i).getCategoryImageUrl());
        }

        @Override
        public int getCount() {
            return productCategories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return productCategories.get(position).getCategoryName();
        }

        @Override
        public float getPageWidth(int position) {
            // 1f makes each page fill the pager's full width.
            return (1f);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass creates or restores the fragment; the reflection below only adjusts
            // that fragment's saved-state bundle and never changes what is returned.
            Object ret = super.instantiateItem(container, position);

            // Make sure the restored fragment state unparcels with the right class loader
            try {
                // Reads Fragment's private mSavedFragmentState field; a null bundle, as when
                // nothing was saved, is left alone.
                Field field = Fragment.class.getDeclaredField("mSavedFragmentState");
                field.setAccessible(true);
                Bundle b = (Bundle) field.get(ret);
                if (b != null) {
                    b.setClassLoader(Fragment.class.getClassLoader());
                }

            } catch (Exception e) {
                // Any reflection failure, such as a missing or inaccessible field, is only logged,
                // and the fragment is still returned.
                Log.w("CustomFragm", "Could not get mSavedFragmentState field: " + e);
            }

            return ret;
        }

    }

    private void setSlidingTabLayoutContentDescriptions() {
        for (int i = 0; i < productCategories.size(); i++) {
            mSlidingTabLayout.setContentDescription(i, productCategories.get(i).getCategoryName());
        }

    }
}
