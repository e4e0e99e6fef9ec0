package ke.co.nationalbank.android;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Hosts BillersFragment under a "Select Merchant" toolbar. A search intent routes its query to the
 * fragment's filter.
 */
public class BillersActivity extends AppCompatActivity {

  /**
   * When another screen sets this flag, the next onResume clears it and then finishes. Clearing
   * comes first so the flag fires only once.
   */
  public static boolean exitOnResume;

  private BillersFragment fragment;

  private boolean mIsSearchResultView = false;
  private String mSearchTerm;
  private ActionBar actionBar;

  public static int currentDrawerPosition;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //This code will change the status bar to our primary color.
    Window window = this.getWindow();
    // The status bar colour only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(this.getResources().getColor(R.color.client_default_color_darker));

    setContentView(R.layout.pay_activity);

    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
    TextView toolbarTextView = (TextView)toolbar.findViewById(R.id.toolbar_title);
    toolbarTextView.setTypeface(tf);
    toolbarTextView.setText("Select Merchant");

    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle("Select Biller");

    Intent intent = getIntent();
    // ACTION_SEARCH intents carry the query under SearchManager.QUERY. Both branches build the
    // list and send the screen view; onPostCreate then passes the query to the fragment.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      mSearchTerm = intent.getStringExtra(SearchManager.QUERY);
      initializeFragment();
    } else {
      initializeFragment();
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // The fragment has its list and billers only after onStart, so the search runs here.
    if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
      performSearch();
    }
  }

  private void performSearch() {
    if (fragment != null) {
      fragment.performSearch(mSearchTerm);
    }
  }

  private void initializeFragment() {
    fragment = BillersFragment.create();

    // Using replace rather than add keeps a single list fragment in the holder.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_holder, fragment)
        .commit();

    //send analytics report!
    sendGoogleAnalyticsReport();
  }

  private void sendGoogleAnalyticsReport() {
    //add analytics tracking for view activity
    // Get tracker.
    Tracker t = ((MyApplication) getApplication()).getTracker(
        TrackerName.APP_TRACKER);
    t.setScreenName("Billers Screen");
    // Send a screen view.
    t.send(new HitBuilders.AppViewBuilder().build());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The up arrow simply finishes, returning to whichever screen opened this one.
    if (id == android.R.id.home) {
      finish();

      return true;
    }
    if (id == R.id.action_search) {
      onSearchRequested();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }


  @Override
  protected void onResume() {
    super.onResume();
    //we have returned to the activity...check if we should exit
    if(exitOnResume) {
      exitOnResume = false;
      finish();
    }
  }
}
