/*
 * Shows one news article by putting a single Category into the shared
 * NewsActivity.searchCategories list, with the static articleID as its search criteria, and
 * hosting a HeadlinesFragment built by create(0,4). articleID must be set before this activity
 * starts. It also checks for App Invite links at start-up, and the Up button closes it.
 */
package ke.co.nationalbank.android;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.ArrayList;

public class NewsOpenArticleActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{
	private ActionBar actionBar;
    /**
     * Static and read once in onCreate, so it has to be assigned before the activity is created.
     */
    public static String articleID = "";
	private ArrayList<String> spinnerOptions = new ArrayList<String>();
	public static int currentDrawerPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // The status bar color below takes effect only when the window draws system bar
	    // backgrounds.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
		
		setupDeepLinkListener();
		setContentView(R.layout.airtime_activity);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundResource(R.color.client_default_color);
	    setSupportActionBar(toolbar);
	    
	    actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		actionBar.setTitle(Category.CATEGORY_NAME_FETCH_NEWS_ARTICLE);
		 
		Category searchCategory = new Category(Category.CATEGORY_ID_FETCH_NEWS_ARTICLE, 1, Category.CATEGORY_NAME_FETCH_NEWS_ARTICLE, 1, 1, 1, 1, 1);	   
		searchCategory.setSearchCriteria(articleID);
		// Clearing the shared static list leaves only this article's criteria, which any other
		// screen reading that list will also see.
		NewsActivity.searchCategories.clear();
		NewsActivity.searchCategories.add(searchCategory);
		
		// After recreation the FragmentManager restores the existing fragment, so a new one is
		// added only on a fresh start to avoid duplicates.
		if (savedInstanceState == null) {
			HeadlinesFragment headlineFragment =  HeadlinesFragment.create(0,4);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, headlineFragment).commit();			
		}
	}
	
	/**
	 * enableAutoManage ties the client to this activity's lifecycle and sends connection failures
	 * to onConnectionFailed; the result callback only logs.
	 */
	private void setupDeepLinkListener(){
	    GoogleApiClient client = new GoogleApiClient.Builder(this)
	        .enableAutoManage(this, this)
	        .addApi(AppInvite.API)
	        .build();

	    // Check for App Invite invitations without auto-launching the deep link.
	    boolean autoLaunchDeepLink = false;
	    AppInvite.AppInviteApi.getInvitation(client, this, autoLaunchDeepLink)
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
	    // An unresolvable error has occurred and a connection to Google APIs could not be established.
	    Log.w(">>>", "onConnectionFailed:" + connectionResult);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch(id){
			// The Up arrow finishes this activity and returns to whatever is below it on the back
			// stack.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
