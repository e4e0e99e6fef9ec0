/*
 * Shows a property screen with two swipeable tabs, a mortgage list and a headlines list, and swaps
 * it for a single search-results fragment when a query arrives by search intent or from the
 * toolbar SearchView. The flag mIsSearchResultView records which layout is visible. performSearch
 * and initializeFragment toggle main_content against fragment_holder, and onCreateOptionsMenu and
 * the back handling both read that flag. initializeFragment calls invalidateOptionsMenu so the
 * search item can reappear. Creating the activity also registers an App Invite lookup and sends an
 * analytics screen view.
 */
package ke.co.nationalbank.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.renlelix.animations.DepthPageTransformer;
import com.renlelix.contacts.utilities.Utilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;

import widget.SlidingTabLayout;

public class MortgageTabbedActivity extends AppCompatActivity implements
		ActionBar.TabListener, GoogleApiClient.OnConnectionFailedListener {

	private ActionBar actionBar;
	/**
	 * Static, so it is shared by every instance and outlives the activity; each initializeFragment
	 * call appends one property-trends entry.
	 */
	public static ArrayList<Category> categories = new ArrayList<Category>();
	private ProductsFragmentPagerAdapter productsFragmentPagerAdapter;
	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout = null;
	private MyApplication app;
	private SearchView searchView;
	private String mSearchTerm;
    /**
     * True only while fragment_holder shows search results. onCreateOptionsMenu uses it to hide
     * the search item, and handleBackAction uses it to decide between returning to the tabs and
     * finishing.
     */
    private boolean mIsSearchResultView = false;
    private RelativeLayout layoutFragmentHolder;
    private LinearLayout layoutMainContent;
    /**
     * Static copy of the current non-null query, assigned in performSearch just before the search
     * fragment is created.
     */
    public static String searchCriteria;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // the flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

        // Runs before setContentView; the App Invite client is bound to this activity through
        // enableAutoManage.
        setupDeepLinkListener();
        setContentView(R.layout.news_activity);
        app = (MyApplication) getApplication();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Property");
        layoutFragmentHolder = (RelativeLayout) findViewById(R.id.fragment_holder);
        layoutMainContent = (LinearLayout) findViewById(R.id.main_content);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        // Verify the intent is a search
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            // Get the search term and perform the search
            mSearchTerm = getIntent().getStringExtra(SearchManager.QUERY);
            // If the search intent carries no QUERY extra, mSearchTerm stays null and
            // performSearch falls back to the tabs.
            performSearch();
        } else {
			initializeFragment();
		}
        sendGoogleAnalyticsReport();

    }

	/**
	 * Restores the tabbed layout: it clears the search flag, rebuilds the menu so the search item
	 * shows again, and makes a fresh pager adapter.
	 */
	private void initializeFragment() {
        mIsSearchResultView = false;
        invalidateOptionsMenu();
		categories.add(new Category(Category.CATEGORY_ID_PROPERTY_TRENDS, 1,
				Category.CATEGORY_NAME_PROPERTY_TRENDS, 1, 1, 1, 1, 1));
        layoutMainContent.setVisibility(View.VISIBLE);
        layoutFragmentHolder.setVisibility(View.GONE);
        setupPager();
	}

    /**
     * A null term returns to the tabs and dismisses the keyboard. A non-null term is saved to the
     * recent-suggestions provider and shown in a search fragment that replaces the content of
     * fragment_holder.
     */
    private void performSearch() {
        if (mSearchTerm == null) {
            // We are no longer performing a search, so show the tabs again.
            mIsSearchResultView = false;
            initializeFragment();

            // Hide keyboard after emptying textView
            if (searchView != null) {
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // searchView is null until onCreateOptionsMenu has run, which is why the keyboard
                // is only hidden inside this guard.
                imm.hideSoftInputFromWindow(searchView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Clear focus on the textView
                searchView.clearFocus();
            }
        } else {
            mIsSearchResultView = true;
            // Save recent search query in local db
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    RenlelixSuggestionProvider.AUTHORITY, RenlelixSuggestionProvider.MODE);
            suggestions.saveRecentQuery(mSearchTerm, null);
            searchCriteria = mSearchTerm;
            Log.i(">>>>>", "i've been called here >>>>search 1>>"+searchCriteria);
            MortgageFragment fragment = MortgageFragment.create(Mortgage.MORTGAGE_CATEGORY_SEARCH_PROPERTY);

            // replace swaps out the previous results on each new query, and nothing is added to
            // the back stack, so back is handled by handleBackAction.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, fragment)
                    .commit();
            layoutMainContent.setVisibility(View.GONE);
            layoutFragmentHolder.setVisibility(View.VISIBLE);
        }
    }



	/**
	 * Builds a new adapter on each call, so returning from search recreates both tab fragments
	 * through the support fragment manager.
	 */
	private void setupPager() {

		productsFragmentPagerAdapter = new ProductsFragmentPagerAdapter(
				getSupportFragmentManager());

		mViewPager.setAdapter(productsFragmentPagerAdapter);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

		mSlidingTabLayout.setCustomTabView(
				R.layout.tab_indicator, android.R.id.text1);

		setSlidingTabLayoutContentDescriptions();

		mSlidingTabLayout.setSelectedIndicatorColors(getResources()
				.getColor(R.color.tab_selected_strip));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setViewPager(mViewPager);
		mSlidingTabLayout
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int i, float v, int i2) {

					}

					@Override
					public void onPageScrollStateChanged(int i) {

					}

					@Override
					public void onPageSelected(int i) {
						// Announces the page name to accessibility services. Position 0 is read as
						// "Properties" and any other position as "Trends".
						String input = (i == 0) ? "Properties" : "Trends";
						mSlidingTabLayout.announceForAccessibility(input);
					}
				});

		for (int i = 0; i < productsFragmentPagerAdapter.getCount(); i++) {

		}
		// Passing true reverses the drawing order so DepthPageTransformer can draw the incoming
		// page behind the outgoing one.
		mViewPager.setPageTransformer(true, new DepthPageTransformer());
	}


	private void sendGoogleAnalyticsReport() {
		// Send a screen view.
		Tracker tracker = ((MyApplication) getApplication())
				.getTracker(TrackerName.APP_TRACKER);
		tracker.setScreenName("Property Screen");
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Moves the pager to the position of the selected action-bar tab.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// When the selected tab changes, set the ViewPager's current item

		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	/**
	 * Builds a tab view whose layout weight is the label length plus one. "Properties" gets 11 and
	 * "Trends" gets 7, so the longer label receives more of the spare width.
	 */
	public LinearLayout buildTabView(Context context, int i) {

		String input = (i == 0) ? "Properties" : "Trends";

		LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout tabView = (LinearLayout) minflater.inflate(R.layout.tab_view, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (input.length()) +1);

		tabView.setLayoutParams(lp);

		TextView txtTabText = (TextView) tabView.findViewById(R.id.tab_tv);

		// Forwards each touch on the label to the tab container. Returning false leaves the
		// label's own touch handling in place.
		txtTabText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tabView.onTouchEvent(event);
				return false;
			}
		});
		txtTabText.setText(input);
		return  tabView;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_list_menu, menu);
		final MenuItem item = menu.findItem(R.id.menu_search);

        // While results are shown, the search item is hidden, so the user leaves search through
        // back or Up.
        if (mIsSearchResultView) {
            item.setVisible(false);
        }

		if (Utilities.hasHoneycomb()) {
			final SearchManager searchManager =
					(SearchManager) getSystemService(Context.SEARCH_SERVICE);
			searchView =
					(SearchView) item.getActionView();
			searchView.setSearchableInfo(
					searchManager.getSearchableInfo(getComponentName()));
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Submitting only closes the keyboard, because onQueryTextChange has already
					// searched on every keystroke.
					searchView.clearFocus();
					// Returning true indicates that we have handled this event.
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Empty text is turned into null so that clearing the box returns to the tabs.
					// With the term null and the text "", or the term "ab" and the text "ab",
					// nothing happens; going from "ab" to "abc" runs a new search.
					String query = !TextUtils.isEmpty(newText) ? newText : null;
					// Don't do anything if the filter is empty
					if (mSearchTerm == null && query == null) {
						return true;
					}
					// Don't do anything if the new filter is same as current filter
					if (mSearchTerm != null && mSearchTerm.equals(query)) {
						return true;
					}
					// Save filter state
					mSearchTerm = query;
					// Restart search
					performSearch();
					return true;
				}
			});

            if (Utilities.hasICS()) {
                // Collapsing the SearchView drops the term and rebuilds the tabs.
                MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                    // Called when SearchView collapses
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Clear the search term and show the tabs again
                        mSearchTerm = null;
                        initializeFragment();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Return true to allow the action view to expand
                        return true;
                    }
                });
            }

            // After the menu is rebuilt, a surviving term is put back in the SearchView. Passing
            // false sets the text without submitting it.
            if (mSearchTerm != null) {
                // If search term is not null we need to restore the state
                if (Utilities.hasICS()) {
                    // Expand the searchView
                    item.expandActionView();
                }
                // Set the searchView text
                searchView.setQuery(mSearchTerm, false);
            }
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow behaves exactly like the back button.
		if (item.getItemId() == android.R.id.home) {
            handleBackAction();
			return true;
		} else if (item.getItemId() == R.id.action_search) {
			onSearchRequested();  // Open the search dialog
			return true;
		}
		// Returning false leaves unhandled items to other handlers.
		return false;
	}

    // Leaves the search results, or closes the screen when no search is shown
    private void handleBackAction() {
        if (mIsSearchResultView) {
            Log.e(">>", ">>>>>>>1>>>>>"+mIsSearchResultView);
            mIsSearchResultView = false;
            // Rebuild the tabs
            initializeFragment();
        } else {
            Log.e(">>", ">>>>>>>2>>>>>");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }


	/**
	 * Always supplies exactly two pages. Page 0 is a mortgage list and page 1 is a headlines list.
	 */
	class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter {
		public ProductsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {

			if (i == 0) {
				return  MortgageFragment.create(1);
			}
			else {
				return HeadlinesFragment.create(0, 2);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Before the fragment restores its state, the class loader of its saved-state Bundle
			// is set to the one that loaded Fragment, so parcelled values can be read back.
			Object ret = super.instantiateItem(container, position);

			try {
				Field f = Fragment.class.getDeclaredField("mSavedFragmentState");
				f.setAccessible(true);
				Bundle b = (Bundle) f.get(ret);
				if (b != null) {
					b.setClassLoader(Fragment.class.getClassLoader());
				}
			} catch (Exception e) {
				Log.w(">>>", "Could not get mSavedFragmentState field: " + e);
			}

			return ret;
		}



		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (position == 0) ? "Properties" : "Trends";
		}


		@Override
		public float getPageWidth(int position) {
			// Each page fills the whole pager width.
			return 1f;
		}
	}


	/**
	 * These descriptions match the page titles, by index, that the adapter returns.
	 */
	private void setSlidingTabLayoutContentDescriptions() {

		mSlidingTabLayout.setContentDescription(0, "Properties");
		mSlidingTabLayout.setContentDescription(1, "Trends");
	}


	private void setupDeepLinkListener() {
		final GoogleApiClient client = new GoogleApiClient.Builder(MortgageTabbedActivity.this)
				.enableAutoManage(MortgageTabbedActivity.this, this)
				.addApi(AppInvite.API)
				.build();

		// With false, a pending invitation's deep link is not launched automatically; the callback
		// only logs the result.
		boolean autoLaunchDeepLink = false;
		AppInvite.AppInviteApi.getInvitation(client, MortgageTabbedActivity.this, autoLaunchDeepLink)
				.setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
					@Override
					public void onResult(AppInviteInvitationResult result) {
						Log.i(">>>>", ">>>>already handled---just implemented because: You normally call getInvitation() in the main activity as well as any activities launched by intent filters that match the link.");
					}
				});
	}


	/**
	 * Receives the connection failures of the auto-managed client that setupDeepLinkListener
	 * builds. The failure is logged and the screen keeps working.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// An unresolvable error has occurred and Google APIs (including Invitations) will not
		// be available.
		Log.w(">>>", "onConnectionFailed:" + connectionResult);
	}
}
