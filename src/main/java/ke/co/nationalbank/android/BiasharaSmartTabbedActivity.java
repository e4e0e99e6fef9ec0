/*
 * Shows one swipeable tab per product in the static products list, which the caller fills before
 * starting this activity. onCreate sets up the toolbar and attaches ProductsFragmentPagerAdapter
 * to the ViewPager. It then links the SlidingTabLayout to that pager, adds the depth swipe
 * animation and sends one analytics screen hit. The adapter's page count and titles, the tab
 * content descriptions and the accessibility announcements all read that list by index, so pager
 * positions and list indexes name the same product. Tab selections from the action bar listener
 * move the pager to the matching page.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.ArrayList;

import widget.SlidingTabLayout;

public class BiasharaSmartTabbedActivity extends AppCompatActivity implements
		ActionBar.TabListener {

	/**
	 * Shared static list; BiasharaSmartListFragment assigns its own list here before starting this
	 * activity, so both refer to one object.
	 */
	public static ArrayList<BiasharaSmartProduct> products = new ArrayList<BiasharaSmartProduct>();

	public static int PRODUCTS_PERSONAL_BANKING = 1;
	public static int PRODUCTS_BUSINESS_BANKING = 2;
	public static int productsType = PRODUCTS_PERSONAL_BANKING;

	public static String PRODUCTS_TITLE_PERSONAL_BANKING = "Personal Banking";
	public static String PRODUCTS_TITLE_BUSINESS_BANKING = "Business Banking";
	public static String PRODUCTS_TITLE_BIASHARA_SMART = "Biashara Smart";

	public static String PRODUCTS_SUMMARY_PERSONAL_BANKING = "The banking partner suited to your lifestyle";
	public static String PRODUCTS_SUMMARY_BUSINESS_BANKING = "For quick and convenient financial tools and business guidance";
	public static String PRODUCTS_SUMMARY_BIASHARA_SMART = "For quick and convenient financial tools and business guidance";

	/**
	 * Used as the toolbar title in onCreate, wrapped in a white font tag.
	 */
	public static String actionBarTitle = "Products";

	public static int currentDrawerPosition = 0;
	private ViewPager mViewPager;
	private ProductsFragmentPagerAdapter productsFragmentPagerAdapter;

	private ActionBar actionBar;
	private SlidingTabLayout mSlidingTabLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(
				getResources().getColor(R.color.client_default_color_darker));

		setContentView(R.layout.mortgage_activity);

		// Locate our toolbar XML layout file in the activity layout
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Set the toolbar as the action bar replacement
		setSupportActionBar(toolbar);
		// Get a support ActionBar corresponding to this toolbar
		actionBar = getSupportActionBar();
		// Enable the Up button
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Html.fromHtml turns the font tag into styled text, so the title is drawn in white.
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>"
				+ actionBarTitle + "</font>"));

		productsFragmentPagerAdapter = new ProductsFragmentPagerAdapter(
				getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(productsFragmentPagerAdapter);

		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

		mSlidingTabLayout
				.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		setSlidingTabLayoutContentDescriptions();

		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.tab_selected_strip));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setViewPager(mViewPager);
		mSlidingTabLayout
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Reads the product at the newly selected position, so a screen reader
						// speaks that product's name.
						mSlidingTabLayout.announceForAccessibility(products
								.get(position).getName());
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		for (int i = 0; i < productsFragmentPagerAdapter.getCount(); i++) {
		}

		// set a custom swiping animation
		mViewPager.setPageTransformer(true, new DepthPageTransformer());

		sendGoogleAnalyticsReport();
	}

	private void sendGoogleAnalyticsReport() {

		// get the app tracker.
		MyApplication application = (MyApplication) getApplication();

		// The cast fails with a ClassCastException if the running Application is not a
		// MyApplication.
		Tracker mTracker = application.getTracker(TrackerName.APP_TRACKER);

		// The screen name is set on the tracker itself, so it also applies to any later hits sent
		// through this tracker.
		mTracker.setScreenName("Biashara Smart Screen");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());

	}

	/**
	 * Creates one page fragment per product position; the state-keeping adapter base keeps only
	 * the saved state of pages that move out of view.
	 */
	class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public ProductsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return BiasharaSmartFragment.create(position);
		}

		@Override
		public int getCount() {
			return products.size();
		}

		// sets the class loader on the fragment's saved state bundle
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Same reflection step as the list fragment's adapter: the saved-state bundle gets the
			// framework class loader, and if the field cannot be read a warning is logged and the
			// page is still returned.
			Object obj = super.instantiateItem(container, position);
			try {
				Field f = Fragment.class
						.getDeclaredField("mSavedFragmentState");
				f.setAccessible(true);
				Bundle b = (Bundle) f.get(obj);
				if (b != null)
					b.setClassLoader(Fragment.class.getClassLoader());
			} catch (Exception e) {
				Log.w(">>>", "Could not get mSavedFragmentState field: ");
			}
			return obj;
		}

		@Override
		public float getPageWidth(int position) {

			return 1f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab labels are product names; position is a pager index below getCount, which equals
			// the list size.
			return products.get(position).getName();
		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	/**
	 * Builds the tab view for product i, so i must be a valid index into products. The tab gets a
	 * layout weight of name length plus one, so longer names take a larger share of spare width;
	 * for example "Pro" gives weight 4 and "Medium" weight 7.
	 */
	public LinearLayout buildTabView(Context context, int i) {

		final String name = BiasharaSmartTabbedActivity.products.get(i)
				.getName();

		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.tab_view, null);

		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, name.length() + 1));
		final TextView tv = (TextView) layout.findViewById(R.id.tab_tv);

		tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Passes each touch to the surrounding layout and returns false, so the text view
				// still handles the same event as well.
				layout.onTouchEvent(event);
				return false;

			}
		});

		tv.setText(name);

		return layout;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home/up action closes this screen.
			finish();
			return true;
		}

		// Other items are reported as not handled, without passing them to the superclass.
		return false;

	}

	private void setSlidingTabLayoutContentDescriptions() {
		// One description is set per product, using the product's name.
		for (int i = 0; i < products.size(); i++) {
			// Index i here is both the tab index and the product index, matching the pager's
			// positions.
			mSlidingTabLayout.setContentDescription(i, products.get(i).getName());
		}
	}

}
