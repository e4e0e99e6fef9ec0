/*
 * Shows news headlines either as swipeable category tabs or as a single headlines list, and
 * switches to a search-results list when a query arrives. onCreate sets up the toolbar and the
 * home-card settings, then either runs performSearch for an ACTION_SEARCH intent or calls
 * initializeFragment. initializeFragment rebuilds the static categories list from the user's
 * comma-separated headline choices. With more than one category it shows the ViewPager with
 * sliding tabs; otherwise it puts one HeadlinesFragment into the fragment holder.
 * mIsSearchResultView sets whether the search menu item is visible and whether back returns to the
 * category view or finishes the activity.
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
import android.view.MenuInflater;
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
import androidx.core.content.ContextCompat;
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
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;

import widget.SlidingTabLayout;

/**
 * Implements the action-bar tab listener only to move the pager to the chosen tab, and receives
 * Google API client connection failures in onConnectionFailed.
 */
public class NewsActivity extends AppCompatActivity implements ActionBar.TabListener, GoogleApiClient.OnConnectionFailedListener {

    private ViewPager mViewPager;
    private ProductsFragmentPagerAdapter productsFragmentPagerAdapter;

    /**
     * Categories shown as pager pages, in display order. It is static and public, so it outlives
     * any one activity instance. initiliazeCategories clears and refills it, and the adapter, the
     * tab setup and the page-change callback all read it by position.
     */
    public static ArrayList<Category> categories = new ArrayList<Category>();
    /**
     * Holds the search category. performSearch writes the query into element 0, which is valid
     * only because onCreate appends an entry before any search can run.
     */
    public static ArrayList<Category> searchCategories = new ArrayList<Category>();

    /**
     * Category IDs as strings, parsed from the home-card headline setting. It is empty when the
     * user has made no choice.
     */
    private ArrayList<String> myHeadlinesList = new ArrayList<String>();

    private ActionBar actionBar;
    private SearchView searchView;
    private String mSearchTerm;
    /**
     * True while the fragment holder shows search results. It hides the search menu item and makes
     * back restore the category view instead of finishing.
     */
    private boolean mIsSearchResultView = false;
    /**
     * Hosts the pager and tabs. After initializeFragment or performSearch, exactly one of this and
     * layoutFragmentHolder is visible.
     */
    private LinearLayout layoutMainContent;
    private RelativeLayout layoutFragmentHolder;
    private SlidingTabLayout mSlidingTabLayout = null;
    private HomeCards homeCards;

    private FirebaseAnalytics mFirebaseAnalytics;

    private MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drawing the system-bar backgrounds is required for setStatusBarColor to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        setupDeepLinkListener();
        setContentView(R.layout.news_activity);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        app = (MyApplication)getApplication();

        // Must be set before initializeFragment, because initializeMyHeadlines and
        // initiliazeCategories both read getMyHeadlines from it.
        homeCards = UserUtils.initializeHomeCards(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("News");

        layoutFragmentHolder = (RelativeLayout) findViewById(R.id.fragment_holder);
        layoutMainContent = (LinearLayout) findViewById(R.id.main_content);

        // Initiate the Pager component
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        searchCategories.add(new Category(Category.CATEGORY_ID_SEARCH_NEWS, 1, Category.CATEGORY_NAME_SEARCH_NEWS, 1, 1, 1, 1, 1));

        // A search intent opens straight into the results view, with the term taken from the
        // standard SearchManager.QUERY extra. If that extra is absent the term is null, and
        // performSearch falls back to the normal view.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
        	mSearchTerm = getIntent().getStringExtra(SearchManager.QUERY);
        	performSearch();
        } else {		
            initializeFragment();
        }

        sendGoogleAnalyticsReport();
    }

    /**
     * Returns to the non-search view. invalidateOptionsMenu rebuilds the menu with the search item
     * visible again. The headline choices must be parsed before categories are built from them. An
     * empty setting yields all six categories and the pager. A setting matching exactly one
     * category ID, or none, gives a size of 1 or 0, so the single-list holder is used.
     */
    private void initializeFragment() {
        mIsSearchResultView = false;
        invalidateOptionsMenu();
        initializeMyHeadlines();
        initiliazeCategories();
        if (categories.size() > 1) {
            layoutMainContent.setVisibility(View.VISIBLE);
            layoutFragmentHolder.setVisibility(View.GONE);
            setupPager();
        } else {
            HeadlinesFragment fragment = HeadlinesFragment.create(0, 1);
            // Using replace instead of add keeps exactly one fragment in the holder when switching
            // between search results and this view.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
            layoutMainContent.setVisibility(View.GONE);
            layoutFragmentHolder.setVisibility(View.VISIBLE);
        }
    }

   /**
    * A null term means the search was cleared; onQueryTextChange turns empty text into null. Any
    * other term shows a results list in the holder.
    */
   private void performSearch() {
       if (mSearchTerm == null) {
           Log.i(">>", ">>>>>>>1");
           // Search cleared - display normal content
           mIsSearchResultView = false;
           initializeFragment();
           // searchView is still null if this runs from onCreate before onCreateOptionsMenu, so
           // the keyboard is only hidden once the menu exists.
           if (searchView != null) {
               Log.i(">>", ">>>>>>>search view not null");
               InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
               searchView.clearFocus();
           }
       }
       else {
           Log.i(">>", ">>>>>>>2");
           // Display the search results fragments
           mIsSearchResultView = true;
           // Save recent search query so it can be suggested again later
           SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                   RenlelixSuggestionProvider.AUTHORITY, RenlelixSuggestionProvider.MODE);
           // Stores the term in the recent-suggestions provider identified by the authority and
           // mode, so the SearchView can offer it later.
           suggestions.saveRecentQuery(mSearchTerm, null);
           // Set the search term to the Category
           searchCategories.get(0).setSearchCriteria(mSearchTerm);
           HeadlinesFragment fragment = HeadlinesFragment.create(0, 3);
           getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
           layoutMainContent.setVisibility(View.GONE);
           layoutFragmentHolder.setVisibility(View.VISIBLE);
           // Track the Search query
           Bundle bundle = new Bundle();
           bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, mSearchTerm);
           mFirebaseAnalytics.logEvent("view_search_results", bundle);
       }
   }

    /**
     * Builds a fresh adapter on each call, so returning from a search rebuilds the pages from the
     * current categories list.
     */
    private void setupPager() {

        // Pager adapter for swipe views
        productsFragmentPagerAdapter = new ProductsFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(productsFragmentPagerAdapter);

        // Swipe view controls
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

        // Set the Tab view content descriptions and the indicator color
        setSlidingTabLayoutContentDescriptions();
        getResources();
        mSlidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.tab_selected_strip_alt));

        mSlidingTabLayout.setDistributeEvenly(true);

        // Setup paging after sliding tab to correctly establish onPageChangeListener
        mSlidingTabLayout.setViewPager(mViewPager);
        // position indexes categories in the same order as the adapter's pages, so the announced
        // and logged name is the selected tab's title.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                mSlidingTabLayout.announceForAccessibility(categories.get(position).getCategoryName());
                // Track the selected category
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY , categories.get(position).getCategoryName());
                mFirebaseAnalytics.logEvent("view_item_list", bundle);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });


        for (int i = 0; i < productsFragmentPagerAdapter.getCount(); i++){
        }

        // Set depth page transformer animation
        mViewPager.setPageTransformer(true, new DepthPageTransformer() );
    }

    /**
     * Maps pages one-to-one onto the static categories list. FragmentStatePagerAdapter destroys
     * off-screen page fragments and keeps only their saved state.
     */
    class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public ProductsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new HeadlinesFragment whenever the pager needs a page that has no saved
            // state to restore.
            return HeadlinesFragment.create(position, 1);
        }

        @Override
        public int getCount() {
            // Reads the list size on every call, so the count follows whatever
            // initiliazeCategories last built.
            return categories.size();
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCategoryName();

        }



        // Set the class loader of the fragment's saved state bundle
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Lets the base class create or restore the page fragment first; the saved-state
            // bundle is only patched afterwards.
            Object objectInstance = super.instantiateItem(container, position);


            try {
                // Reads Fragment's private mSavedFragmentState by reflection and gives that bundle
                // Fragment's class loader, so Parcelable values in restored state can be
                // unmarshalled. If the field is absent or inaccessible, the failure is logged and
                // the page is returned unchanged.
                Field fFrag = Fragment.class.getDeclaredField("mSavedFragmentState");
                fFrag.setAccessible(true);
                Bundle val = (Bundle) fFrag.get(objectInstance);
                if (val != null) {
                    val.setClassLoader(Fragment.class.getClassLoader());
                }
            } catch (Exception e) {
                Log.w(">>>", "Could not get mSavedFragmentState field: " + e);
            }
            return objectInstance;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes the full pager width.
            return 1f;
        }

    }
    
    /**
     * Sends a screen-view hit for this screen through the application's app tracker.
     */
    private void sendGoogleAnalyticsReport() {
        Tracker t = ((MyApplication) getApplication()).getTracker(
                TrackerName.APP_TRACKER);
        t.setScreenName("News Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Refills categories and must run after initializeMyHeadlines. With a non-empty setting, a
     * category is added only if its ID string appears in myHeadlinesList. Categories are always
     * added in the fixed order business, news, lifestyle, sports, diaspora, videos, whatever order
     * the setting lists them in. A duplicated ID still adds its category once. With an empty
     * setting all six are added in the same order.
     */
    private void initiliazeCategories() {
        categories.clear();
        Category category1 = new Category(Category.CATEGORY_ID_NEWS, 1, Category.CATEGORY_NAME_NEWS, 1, 1, 1, 1, 1);
        Category category2 = new Category(Category.CATEGORY_ID_BUSINESS, 1, Category.CATEGORY_NAME_BUSINESS, 1, 1, 1, 1, 1);
        Category category3 = new Category(Category.CATEGORY_ID_LIFESTYLE, 1, Category.CATEGORY_NAME_LIFESTYLE, 1, 1, 1, 1, 1);
        Category category4 = new Category(Category.CATEGORY_ID_SPORTS, 1, Category.CATEGORY_NAME_SPORTS, 1, 1, 1, 1, 1);
        Category category5 = new Category(Category.CATEGORY_ID_DIASPORA, 1, Category.CATEGORY_NAME_DIASPORA, 1, 1, 1, 1, 1);
        Category category6 = new Category(Category.CATEGORY_ID_VIDEOS, 1, Category.CATEGORY_NAME_VIDEOS, 1, 1, 1, 1, 1);

        if (!homeCards.getMyHeadlines().equals("")) {
            if (myHeadlinesList.contains(String.valueOf(category2.getCategoryID()))) {
                categories.add(category2);
            }

            if (myHeadlinesList.contains(String.valueOf(category1.getCategoryID()))) {
                categories.add(category1);
            }

            if (myHeadlinesList.contains(String.valueOf(category3.getCategoryID()))) {
                categories.add(category3);
            }

            if (myHeadlinesList.contains(String.valueOf(category4.getCategoryID()))) {
                categories.add(category4);
            }

            if (myHeadlinesList.contains(String.valueOf(category5.getCategoryID()))) {
                categories.add(category5);
            }

            if (myHeadlinesList.contains(String.valueOf(category6.getCategoryID()))) {
                categories.add(category6);
            }
        }
        else {
            categories.add(category2);
            categories.add(category1);
            categories.add(category3);
            categories.add(category4);
            categories.add(category5);
            categories.add(category6);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Moves the pager to the tab's index.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Builds a tab view whose layout weight is the category name length plus one. In a horizontal
     * parent, longer names get more of the spare width; for example, a four-letter name gets
     * weight 5.
     */
    public LinearLayout buildTabView(final Context context, final int position) {
        // create a layout params object for our view
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            categories.get(position).getCategoryName().length() + 1);

        // inflate a new view and setup the view pager tab text
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.tab_view, null);

        ll.setLayoutParams(params);

        final TextView tv = (TextView) ll.findViewById(R.id.tab_tv);

        // Forwards each touch to the enclosing layout. Returning false means the event is not
        // consumed, so the TextView's own touch handling still runs.
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                ll.onTouchEvent(event);
                return false;
            }
        });

        tv.setText(categories.get(position).getCategoryName());
        return ll;
    }

    /**
     * Runs again after each invalidateOptionsMenu, so searchView and its listeners are replaced
     * every time the menu is rebuilt.
     */
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) { 
        // Inflate the options menu from XML
        MenuInflater menuInflater = getMenuInflater(); 
        menuInflater.inflate(R.menu.contact_list_menu, menu); 

    	MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
    	
        if (mIsSearchResultView) {
        	searchMenuItem.setVisible(false);
        }
        
        // Set up search

        if (Utilities.hasHoneycomb()) {
            // Get the SearchView and set the searchable configuration
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Called when the action bar search text has changed. Update
                    // the search term and perform a new search.
                    final String newFilter = !TextUtils.isEmpty(newText) ? newText : null;

                    // Don't do anything if the search term hasn't actually changed.
                    if (mSearchTerm == null && newFilter == null) {
                        return true;
                    }
                    if (mSearchTerm != null && mSearchTerm.equals(newFilter)) {
                        return true;
                    }
                    mSearchTerm = newFilter;
                    performSearch();
                    return true;
                }
            });

            if (Utilities.hasICS()) {
                // Collapsing the search action clears the term and restores the category view.
                MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Reset the search and state
                        mSearchTerm = null;
                        initializeFragment();

                        return true;  // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;  // Return true to expand action view
                    }
                });
            }

            // If the activity was started with search results, set the search mode to
            // expanded and display the query
            if (mSearchTerm != null) {
                if (Utilities.hasICS()) {
                    searchMenuItem.expandActionView();
                }
                searchView.setQuery(mSearchTerm, false);
            }

        }

        return super.onCreateOptionsMenu(menu); 
    }    
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
 
        int id = item.getItemId(); 
        // The toolbar's up arrow behaves exactly like back.
        if (id == android.R.id.home) {
        	handleBackAction();
            return true; 
        }

        else if (id == R.id.action_search) {
            onSearchRequested();  
            return true;         
        }
 
        return false; 
    }

    /**
     * The first back from search results returns to the category view; back from the category view
     * finishes the activity.
     */
    private void handleBackAction() {

        if (mIsSearchResultView) {
    		mIsSearchResultView = false;
    		initializeFragment();
            Log.e(">>", ">>>>>>>1>>>>>" + mIsSearchResultView);
            return;
    	}
    	else {
            Log.e(">>", ">>>>>>>2>>>>>");
    		finish();
    	}
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }    
    
    private void setSlidingTabLayoutContentDescriptions() {
        for (int i = 0; i < categories.size(); i++) {
            mSlidingTabLayout.setContentDescription(i, categories.get(i).getCategoryName());
        }
    }

    /**
     * Splits the setting on commas without trimming, so "1,3" gives ["1","3"] but "1, 3" gives
     * ["1"," 3"], and " 3" will not match ID 3.
     */
    private void initializeMyHeadlines() {
        myHeadlinesList.clear();
        // Set the categories selected by the user
        if (!homeCards.getMyHeadlines().equals("")) {
            String myHeadlines[] = homeCards.getMyHeadlines().split(",");
            for (String item : myHeadlines) {
                myHeadlinesList.add(item);
            }
        }
    }

    /**
     * Builds an auto-managed client tied to this activity and asks for a pending invitation with
     * auto-launch off. The result callback only logs, so no deep link is opened from here.
     */
    private void setupDeepLinkListener() {
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // Attempt to retrieve the invitation
        boolean autoLaunchDeepLink = false;
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {

                                Log.i(">>>>", ">>>>already handled---just implemented because: You normally call getInvitation() in the main activity as well as any activities launched by intent filters that match the link.");
                            }
                        });


    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures are only logged; nothing is retried.
        Log.w(">>>", "onConnectionFailed:" + connectionResult);
    }

}
