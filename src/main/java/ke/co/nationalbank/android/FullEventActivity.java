/*
 * Shows a swipeable pager of Event articles from the static list quickEvents, with one
 * ItemFragment per position, opening at currentCategoryEventPosition. Before the pager is built,
 * checkGCMInvocation may replace that list with notification data stored in shared preferences. If
 * there is still no current event or the list is empty, the activity finishes at once. Each swipe
 * updates currentEvent and the saved position and logs an analytics event. The share paths send
 * either "title - link via handle" text or a deep link. Fonts, context and the event list are
 * static, so the static nested adapter and fragments read what onCreate set up.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlelix.views.JazzyViewPager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as a TextWatcher for the email and last-name fields, and as the connection-failure
 * listener for the auto-managed GoogleApiClient created in setupDeepLinkListener.
 */
public class FullEventActivity extends AppCompatActivity implements TextWatcher, GoogleApiClient.OnConnectionFailedListener {
	private static final int MAX_TEXT_SIZE = 42;
	private static final int MIN_TEXT_SIZE = 12;
	private final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private final String IMAGES_URL = "";
	/**
	 * The list the pager shows, shared statically across instances. The adapter's page count is
	 * taken from its size only when the adapter is created, so changing the list later does not
	 * change the page count.
	 */
	public static ArrayList<Event> quickEvents = new ArrayList<Event>();
	/**
	 * onCreate finishes immediately unless this is non-null and quickEvents is non-empty.
	 * checkGCMInvocation and the fragment click handler set it together with
	 * currentCategoryEventPosition before the pager is built.
	 */
	public static Event currentEvent;
	private static MyApplication app;
	/**
	 * Index into quickEvents of the page to open first. onPageSelected keeps it in step with the
	 * visible page.
	 */
	public static int currentCategoryEventPosition = 0;
	private static ActionBar actionBar;
	private static JazzyViewPager pager;
	private static ItemAdapter adapter;
	/**
	 * Light, regular and medium Roboto faces loaded in onCreate. The static fragments and the
	 * share adapter read them, so they are null until onCreate has passed its non-empty check.
	 */
	private static Typeface tf, tf2, tf3;
	public static boolean categoryIsFavorite = false; 
	/**
	 * Set to true by the notification branches and by the home button. onBackPressed does not read
	 * it.
	 */
	public static boolean returnHomeOnBackPressed = true;
	/**
	 * Default of 320 that onCreate replaces with resource integers on the non-finishing path.
	 */
	private static int downSampleImageWidth = 320;
	private static int downSampleImageHeight = 320;
	private static int downSampleInlineImageWidth = 320;
	private static int downSampleInlineImageHeight = 320;
	
	/**
	 * The description view last long-pressed. The selection action-mode callback reads it to find
	 * which text to share.
	 */
	private static TextView pressedTextView;
	private TextView txtEventCategory;
	/**
	 * Static activity context used by the static share helpers and by ItemFragment to start
	 * activities. It is assigned only on the non-finishing path of onCreate.
	 */
	private static Context context;
	/**
	 * Settings and their editor are created only when the pager is shown. onPause writes through
	 * the editor.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	
	private ShareActionProvider actionProvider;
	private Intent shareIntent;
	
	private int screenDensity;
	private DisplayMetrics metrics;

	private SharedPreferences mPrefs;
	private FirebaseAnalytics mFirebaseAnalytics;
	private Resources res;
	private ImageButton btnFontChange;
	private Button dialogButton;
	private EditText txtEmail;
	private EditText txtLastName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the window draw the status bar background so that the colour set on the next line
		// takes effect.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker)); 

		// Registered before setContentView. The auto-managed client is tied to this activity's
		// lifecycle.
		setupDeepLinkListener();

		app = ((MyApplication)getApplication());
		// Loaded before any share text is built. Every share helper appends
		// appConfigs.getTwitterHandle() to its text.
		appConfigs = UserUtils.initializeAppConfigs(this);
		
		setContentView(R.layout.full_event_layout);
		
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);		
		
		// Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		//if caller is GCM, load its data from preferences
		checkGCMInvocation();
		
		// The action bar exists only after setSupportActionBar has installed the toolbar. The Up
		// button enabled here is handled in onOptionsItemSelected.
		actionBar = getSupportActionBar();//taking reference of the Action bar of the app
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		pager = (JazzyViewPager) findViewById(R.id.news_slider);

		// This check runs after checkGCMInvocation, so notification data that filled the list also
		// counts here.
		if (currentEvent != null && quickEvents != null && !quickEvents.isEmpty()){

			//Set actionbar title as category
			String actionTitle= currentEvent.getCategoryName();
			// The category name is wrapped in a font tag, so the title renders in white. The
			// category text is inserted into the HTML as it is.
			actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + actionTitle + "</font>"));		
			
			app = (MyApplication) getApplication();
			context = this;
			res = getResources();
			// Each of the four sizes is read from integer resources, so they can vary by device
			// configuration.
			downSampleImageWidth = res.getInteger(R.integer.down_sample_image_width_news_slider);
			downSampleImageHeight = res.getInteger(R.integer.down_sample_image_height_news_slider);
			downSampleInlineImageWidth = res.getInteger(R.integer.down_sample_inline_image_width_news_slider);
			downSampleInlineImageHeight = res.getInteger(R.integer.down_sample_inline_image_height_news_slider);
			
			WindowManager w = getWindowManager();
			Point size = new Point();
			w.getDefaultDisplay().getSize(size);

			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
			tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
			tf3 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
			
			// The page count is fixed to the list size at this moment. For example, three events
			// give three pages. setCurrentItem then jumps to the saved index.
			adapter = new ItemAdapter(getSupportFragmentManager(), quickEvents.size());			
			pager.setAdapter(adapter);   
			pager.setCurrentItem(currentCategoryEventPosition);
			// The tablet transition effect works through the objects that
			// ItemAdapter.instantiateItem registers with the pager.
			pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);			
			
			//Get screen density 
			metrics = new DisplayMetrics();
			// Only densityDpi is kept from these metrics. The display size read above goes into a
			// local Point and is not stored.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenDensity= metrics.densityDpi;
			
			// get edit references
			settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);		
			// The same preferences file that checkGCMInvocation reads. onPause writes the text
			// size multiplier here through this editor.
			editor = settings.edit();
			
			// Fires on every page change, including swipes. It refreshes the share intent, moves
			// currentEvent to the new page and records a view_item analytics event.
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int pos) {
					// The empty catch makes the whole handler best effort. A failed lookup or
					// logging call leaves the page shown without updating state or analytics past
					// that point.
					try {
						if (actionProvider != null) {
							// The share intent is rebuilt only when a ShareActionProvider is
							// attached. getDefaultShareIntent may return null on failure.
							actionProvider.setShareIntent(getDefaultShareIntent());							
						}					
						
						currentCategoryEventPosition = pos; 
						// Keeps the static current event matched to the visible page, so later
						// share actions and the chooser dialog use the article on screen.
						currentEvent = quickEvents.get(pos);
						Bundle params = new Bundle();
						params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(quickEvents.get(pos).getEventID()));
						params.putString(FirebaseAnalytics.Param.ITEM_NAME, quickEvents.get(pos).getTitle());
						params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, quickEvents.get(pos).getCategoryName());
						params.putString("item_opened_from", "Swipe");
						// The parameters sent are the event ID as text, its title and category,
						// and item_opened_from set to "Swipe".
						mFirebaseAnalytics.logEvent("view_item", params);							            	
					} catch (Exception e) {
					}
						
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
	            public void onPageScrollStateChanged(int state) {}
	        });
			
			// Runs only after the adapter is in place. It acts only when more than one event is
			// loaded.
			showFirstTimeDialog(); 
			
		} else {
			//Nothing to show
			this.finish();
		}
		
		 //Send Google analytics report		
        sendGoogleAnalyticsReport();		
		
	}
	
	/**
	 * Runs on both paths of onCreate, including when the activity finishes at once. It sets the
	 * tracker's screen name, then sends one AppView hit.
	 */
	private void sendGoogleAnalyticsReport(){
		MyApplication application = (MyApplication) getApplication();
        Tracker mTracker = application.getTracker(TrackerName.APP_TRACKER);        
        mTracker.setScreenName("Article View");
		mTracker.send(new HitBuilders.AppViewBuilder().build());                		
	}
	
	/**
	 * Reads notification data that was saved to shared preferences and rebuilds quickEvents from
	 * it. It handles either a JSON array of events or a single news alert. Any exception is
	 * logged, and the activity carries on with whatever list it already had.
	 */
	private void checkGCMInvocation(){
		try {
			// Handle incoming GCM data
			SharedPreferences mGCMPrefs = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		    SharedPreferences.Editor mGCMEditor = mGCMPrefs.edit();
	        
			// Reads the JSON payload and the two flags. Missing keys default to empty and false,
			// so neither branch runs when nothing was stored.
			String incomingJalzanaEventJsonIntentExtra = mGCMPrefs.getString("GCM_EVENTS_JSON", "");
			boolean fetchEvents = mGCMPrefs.getBoolean("GCM_FETCH_EVENTS_JSON", false);
			boolean fetchNewsAlert = mGCMPrefs.getBoolean("GCM_FETCH_NEWS_ALERT", false);
			
			//Reset GCM preferences for checking next time
			mGCMEditor.putString("GCM_EVENTS_JSON", "");
			mGCMEditor.putBoolean("GCM_FETCH_EVENTS_JSON", false);
			mGCMEditor.putBoolean("GCM_FETCH_NEWS_ALERT", false);			
			// The flags and payload are cleared and committed before parsing. A payload that fails
			// to parse is therefore not processed again on the next launch.
			mGCMEditor.commit();

			// The JSON branch takes priority. The news-alert flag is checked only when the events
			// flag is off or the payload is empty.
			if(fetchEvents && !incomingJalzanaEventJsonIntentExtra.equals("")){			
				//Clear category events and re-populate from incoming GCM data
				quickEvents.clear();
				
				//Populate category events
				JSONArray jeventarr;
				JSONObject jeventobj;
				// The list was already cleared. If an element fails midway, the list keeps the
				// events parsed so far and currentEvent is not moved to the first one.
				jeventarr = new JSONArray(incomingJalzanaEventJsonIntentExtra);
				for(int x = 0; x < jeventarr.length(); x++){
					jeventobj = jeventarr.getJSONObject(x);
				
					// Each array element is read through fixed numeric string keys. Every event
					// gets the weekly category ID and name, whatever its content.
					long eventID = jeventobj.getLong("1");
					int categoryID = Category.CATEGORY_ID_FETCH_WEEKLY;
					String categoryName = Category.CATEGORY_NAME_WEEKLY_STORY;
					String title = jeventobj.getString("4");
					String summary = jeventobj.getString("7");
					String description = jeventobj.getString("5");
					String date = jeventobj.getString("6");				
					String fullDescription = jeventobj.getString("7");
					// The image name and link go through MyApplication.cleanFileNameString before
					// they are stored on the event.
					String imageFileName = MyApplication.cleanFileNameString(jeventobj.getString("8"));
					String link = MyApplication.cleanFileNameString(jeventobj.getString("9"));
					String rssSource = jeventobj.getString("10");
					
					//Create event object
					Event jevent = new Event(eventID, categoryID, categoryName, title, summary, description, date, imageFileName, link, fullDescription, rssSource);
					
					//Add to category events
					quickEvents.add(jevent);
				}
			
				// After a successful parse, the first event becomes current so that the pager
				// opens at position zero.
				if(quickEvents != null && !quickEvents.isEmpty()){  
					currentEvent = quickEvents.get(0);
					currentCategoryEventPosition = 0;
					returnHomeOnBackPressed = true;
				}
			} else if(fetchNewsAlert){							
				
				//Clear category events and re-populate from incoming GCM data
				quickEvents.clear();
				
				//Populate Event object
				long eventID = 1;
				// The alert always becomes a single event with ID 1 in the news category, built
				// from the alert strings stored in preferences.
				int categoryID = Category.CATEGORY_ID_NEWS;
				String categoryName = Category.CATEGORY_NAME_NEWS;
				String title = mGCMPrefs.getString("GCM_FETCH_NEWS_ALERT_TITLE", "");
				String description = mGCMPrefs.getString("GCM_FETCH_NEWS_ALERT_DESCRIPTION", "");
				String date = mGCMPrefs.getString("GCM_FETCH_NEWS_ALERT_DATE", "");
				String imageFileName = MyApplication.cleanFileNameString(mGCMPrefs.getString("GCM_FETCH_NEWS_ALERT_IMAGE_FILE_NAME", ""));				
				String link = MyApplication.cleanFileNameString(mGCMPrefs.getString("GCM_FETCH_NEWS_ALERT_LINK", ""));
				
				//Create event object: summary is same as date !!
				Event jevent = new Event(eventID, categoryID, categoryName, title, date, "", description, imageFileName, link, date, "");
				
				//Add to category events					
				quickEvents.add(jevent);
		
				// The list holds exactly the one alert event at this point, so the first element
				// becomes current at position zero.
				if(quickEvents != null && !quickEvents.isEmpty()){  
					currentEvent = quickEvents.get(0);
					currentCategoryEventPosition = 0;
					returnHomeOnBackPressed = true;
				}
				
				//Reset GCM preferences after use					
				mGCMEditor.putString("GCM_FETCH_NEWS_ALERT_TITLE", "");
				mGCMEditor.putString("GCM_FETCH_NEWS_ALERT_DESCRIPTION", "");
				mGCMEditor.putString("GCM_FETCH_NEWS_ALERT_DATE", "");
				mGCMEditor.putString("GCM_FETCH_NEWS_ALERT_IMAGE_FILE_NAME", "");
				mGCMEditor.putString("GCM_FETCH_NEWS_ALERT_LINK", "");
				mGCMEditor.commit();
				
				
			}
		} catch (Exception e) {
			//Continue without GCM data
			Log.i(">>>>>>>>", "FULL>>>>>>>>ERROR"+e);
		}		
	}
	
	/**
	 * Does nothing unless more than one event is loaded, and then only loads a font into a value
	 * it does not keep.
	 */
	private void showFirstTimeDialog(){
		if (quickEvents.size() > 1){
			Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");		    
		}
	}
	
	/**
	 * Both text callbacks re-evaluate the dialog button on every edit.
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		buttonEnable();		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		buttonEnable();		
	}	
	/**
	 * Enables the dialog button only when both fields have at least one character. For example,
	 * email "a" with an empty last name leaves it disabled.
	 */
	private void buttonEnable() {
		if (txtEmail.length() > 0 && txtLastName.length() > 0) {
			dialogButton.setEnabled(true);
		} else {
			dialogButton.setEnabled(false);
		}
	}
	
	/**
	 * Writes the current text size multiplier to preferences on every pause and commits it
	 * synchronously before the superclass call.
	 */
	@Override
	protected void onPause() {
		editor.putFloat("TEXT_SIZE_MULTIPLIER", MyApplication.getArticleTextSizeMultiplier());
		editor.commit();
		super.onPause();
	}
	
	
	/**
	 * Builds plain-text share content of the selection followed by "... via " and the configured
	 * handle, and always offers a chooser. For example, "rates rise" becomes "rates rise... via "
	 * plus the handle.
	 */
	private static void sharePartialText(Context context, String partialText){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, partialText + "... via " + appConfigs.getTwitterHandle());
	    context.startActivity(Intent.createChooser(shareIntent, "Share via"));		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.full_event_activity, menu);
	
		return true;
	}
		
	/**
	 * Builds the share intent for the page currently in the pager, as "title - link via handle".
	 * Any failure, such as an empty list, returns null instead of throwing.
	 */
	private Intent getDefaultShareIntent() {
		try{
			Event event = quickEvents.get(pager.getCurrentItem());
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    shareIntent.setType("text/plain");
		    shareIntent.putExtra(Intent.EXTRA_SUBJECT, event.getTitle());
		    shareIntent.putExtra(Intent.EXTRA_TEXT, event.getTitle() + " - " + event.getLink() + " via " + appConfigs.getTwitterHandle());
		    return shareIntent;			
		} catch(Exception e){
			return null;
		}
		
	}	
		
	/**
	 * Builds the same text as getDefaultShareIntent but launches a chooser right away. Failures
	 * are swallowed silently.
	 */
	private void shareArticleIntent(){
		try{
			Event event = quickEvents.get(pager.getCurrentItem());
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    shareIntent.setType("text/plain");
		    shareIntent.putExtra(Intent.EXTRA_SUBJECT, event.getTitle());
		    shareIntent.putExtra(Intent.EXTRA_TEXT, event.getTitle() + " - " + event.getLink() + " via " + appConfigs.getTwitterHandle());
		    startActivity(Intent.createChooser(shareIntent, "Share via"));			
		} catch(Exception e){
		}		
	}	
	
	/**
	 * Shares the file shared.png from the app's private files directory as an image stream, using
	 * a file Uri.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.fromFile(getFileStreamPath("shared.png"));

		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		return shareIntent;
	}	

    /**
     * Up finishes this activity. The share menu item shares a deep link for currentEvent rather
     * than the article text.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	//actionBar back button
        if (item.getItemId() == android.R.id.home) {
        	finish();
        	returnHomeOnBackPressed = true;
        	return true;
        } else if(item.getItemId() == R.id.menu_item_share) {        	
        	shareDeepLink();        	
        	return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Finishes directly without calling the superclass.
     */
    @Override
    public void onBackPressed() { 
        //Go back
    	finish();
    }
        
	/**
	 * Makes a description view selectable and replaces the selection menu with a single share
	 * action, which shares only the selected text.
	 */
	private static void displayContextActionBar(final TextView descriptionTextView){
		descriptionTextView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Records which view is being pressed and returns false, so the default long-press
				// handling still starts the text selection.
				pressedTextView = descriptionTextView;
				return false;
			}
		});
		
	    descriptionTextView.setTextIsSelectable(true);
	    descriptionTextView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
				return false;
			}
			public void onDestroyActionMode(ActionMode actionMode) {}
			// Inflates the custom menu and removes select-all, so only the items from
			// description_text_menu remain.
			public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
				actionMode.getMenuInflater().inflate(R.menu.description_text_menu, menu);
				menu.removeItem(android.R.id.selectAll);
			    return true;
			}	
			public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
					if (item.getItemId() == R.id.context_action_share) {
						if(pressedTextView != null){
							// The selection bounds are read from the view at the moment the item
							// is clicked, and that range of its text is passed to
							// sharePartialText.
							int startSelection = pressedTextView.getSelectionStart();
	        			    int endSelection = pressedTextView.getSelectionEnd();
	        			    CharSequence selectedText = pressedTextView.getText().subSequence(startSelection, endSelection);
	        			    sharePartialText(context, selectedText.toString());								
						}
					    return true;
					} else {
						return false;
					}
				}				
		});
	}
	
    /**
     * Shares to the first activity whose class name contains both substrings. When none matches,
     * it shows a toast instead.
     */
    private static void shareArticle_Facebook(String articleURL, String articleTitle){
		Intent facebookIntent = new Intent(Intent.ACTION_SEND);
		facebookIntent.setType("text/plain");
		facebookIntent.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
		facebookIntent.putExtra(Intent.EXTRA_TEXT, articleTitle + " - " + articleURL + " via " + appConfigs.getTwitterHandle());
	
		PackageManager pm = context.getPackageManager();
		// Lists every activity that accepts a plain-text ACTION_SEND. Their order decides which
		// match wins.
		List<ResolveInfo> activityList = pm.queryIntentActivities(facebookIntent, 0);
		for (final ResolveInfo app : activityList) {
		    if ((app.activityInfo.name).contains("facebook") && (app.activityInfo.name).contains("katana")){
		        final ActivityInfo activity = app.activityInfo;
		        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
		        // Turns the intent into an explicit one aimed at the matched component. NEW_TASK
		        // lets the static context start it.
		        facebookIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        facebookIntent.setComponent(name);
		        context.startActivity(facebookIntent);
		        return;
		    }
		}
		Toast.makeText(context, "Facebook App not found", Toast.LENGTH_LONG).show();
	}

    private static void shareArticle_Twitter(String articleURL, String articleTitle){
		Intent twitterIntent = new Intent(Intent.ACTION_SEND);
		twitterIntent.setType("text/plain");
		twitterIntent.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
		twitterIntent.putExtra(Intent.EXTRA_TEXT, articleTitle + " - " + articleURL + " via " + appConfigs.getTwitterHandle());
	
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(twitterIntent, 0);
		for (final ResolveInfo app : activityList) {
		    if ((app.activityInfo.name).contains("twitter")){
		        final ActivityInfo activity = app.activityInfo;
		        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
		        twitterIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        twitterIntent.setComponent(name);
		        context.startActivity(twitterIntent);
		        return;
		    }
		}
		Toast.makeText(context, "Twitter App not found", Toast.LENGTH_LONG).show();
	}

    /**
     * Sets the type a second time, so the query looks for message/rfc822 handlers, and picks the
     * first whose class name contains both substrings.
     */
    private static void shareArticle_Email(String articleURL, String articleTitle){
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
		emailIntent.putExtra(Intent.EXTRA_TEXT, articleTitle + " - " + articleURL + " via " + appConfigs.getTwitterHandle());
	
		emailIntent.setType("message/rfc822");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(emailIntent, 0);
		for (final ResolveInfo app : activityList) {
		    // Both substrings must appear in the activity class name. Otherwise the loop ends
		    // without a match and shows a toast.
		    if ((app.activityInfo.name).contains("gm") && (app.activityInfo.name).contains("google")){
		        final ActivityInfo activity = app.activityInfo;
		        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
		        emailIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        emailIntent.setComponent(name);
		        context.startActivity(emailIntent);
		        return;
		    }
		}
		Toast.makeText(context, "Email App not found", Toast.LENGTH_LONG).show();
	}

    /**
     * Same pattern as the other targeted share helpers, with a different pair of class-name
     * substrings.
     */
    private static void shareArticle_GooglePlus(String articleURL, String articleTitle){
		Intent googlePlusIntent = new Intent(Intent.ACTION_SEND);
		googlePlusIntent.setType("text/plain");
		googlePlusIntent.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
		googlePlusIntent.putExtra(Intent.EXTRA_TEXT, articleTitle + " - " + articleURL + " via " + appConfigs.getTwitterHandle());
	
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(googlePlusIntent, 0);
		for (final ResolveInfo app : activityList) {
		    if ((app.activityInfo.name).contains("plus") && (app.activityInfo.name).contains("google")){
		        final ActivityInfo activity = app.activityInfo;
		        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
		        googlePlusIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        googlePlusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        googlePlusIntent.setComponent(name);
		        context.startActivity(googlePlusIntent);
		        return;
		    }
		}
		Toast.makeText(context, "Google+ App not found", Toast.LENGTH_LONG).show();
	}
	
    /**
     * Generic share through the system chooser with the same "title - link via handle" text as the
     * targeted helpers.
     */
    private static void shareArticle(String articleURL, String articleTitle){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Marks the started activity to be cleared when the task is reset.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, articleTitle + " - " + articleURL + " via " + appConfigs.getTwitterHandle());
		context.startActivity(Intent.createChooser(shareIntent, "Share via"));
	}
	   
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Holds the icon and label of one share-app grid cell, so a reused view does not need
	 * findViewById again.
	 */
	private static class ViewHolder{
		ImageView imgIcon;
		TextView txtName;
	}   

	/**
	 * Paired with reportActivityStop in onStop for Google Analytics activity reporting.
	 */
	@Override
	protected void onStart() {
	    super.onStart();
	    // Do something on Activity Start
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}	


	@Override
    protected void onStop() {
        super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }  
	
	/**
	 * Kept as a field so the adapter's click handler can dismiss the dialog after launching the
	 * chosen app.
	 */
	private AlertDialog intentChooserDialog;
	
	/**
	 * Builds a custom share dialog. It lists plain-text ACTION_SEND handlers in a grid, titles it
	 * with the current event, and shows it centred without dimming, closable by back or an outside
	 * touch.
	 */
	private void showShareIntentChooserDialog() {	
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, FullEventActivity.currentEvent.getTitle());		
		PackageManager pm = context.getPackageManager();
		// The query uses an intent without extra text. The real text is added only when a cell is
		// clicked.
		List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_custom_share_intent_chooser, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		GridView listView = (GridView) view.findViewById(R.id.grid_apps);
		// The adapter gets the full resolve list, so every matching app appears in the grid.
		listView.setAdapter(new ShareIntentAppAdapter(this, activityList));
				
		title.setText(MyApplication.getStyledTextFromHtml(currentEvent.getTitle()));
		title.setTypeface(tf2);
		
		builder.setView(view);

		// The window attributes are changed after create() and before show(), so the gravity and
		// dim flags apply the first time the dialog appears.
		intentChooserDialog = builder.create();		
        Window window = intentChooserDialog.getWindow();
        android.view.WindowManager.LayoutParams wlp = intentChooserDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);	    
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        intentChooserDialog.setCancelable(true);
        intentChooserDialog.setCanceledOnTouchOutside(true);
		intentChooserDialog.show();
	}
		
	/**
	 * Holds the event passed in. doInBackground does no work and returns null.
	 */
	public class PersistRecentlyReadTask extends AsyncTask<String, Void, Boolean> {
        private Event recentlyReadEvent;
        
        public PersistRecentlyReadTask(Event recentlyReadEvent){
        	this.recentlyReadEvent = recentlyReadEvent;
        }

        @Override
        protected Boolean doInBackground(String... params) {
			return null;

        }
    }
		
	
	/**
	 * Adapter for the share dialog grid. Each cell shows an app's icon and label and, when tapped,
	 * sends the current event straight to that app.
	 */
	private class ShareIntentAppAdapter extends BaseAdapter {	    
	    private List<ResolveInfo> activityList = new ArrayList<ResolveInfo>();
	    private Context context;
	    private int commentUserImageWidth = 80;
	     
	    public ShareIntentAppAdapter(Context context, List<ResolveInfo> activityList) {
	      this.context = context;
	      this.activityList = activityList;
	      // Overwrites the default of 80 with a resource integer.
	      commentUserImageWidth = context.getResources().getInteger(R.integer.down_sample_image_height_news_slider);
	     
	    }
	 
	    @Override
	    public int getCount() {
	      return activityList.size();
	    }
	 
	    @Override
	    public Object getItem(int pos) {
	      return activityList.get(pos);
	    }
	 
	    @Override
	    public long getItemId(int pos) {
	    	return pos;
	    }
	 
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent){
	    	LayoutInflater inflater = LayoutInflater.from(context);
	    	ViewHolder holder;
	    	
	    	// Inflates and tags a new cell only when there is no view to reuse. Otherwise the
	    	// holder stored in the tag is used again.
	    	if (convertView == null) { 
	       		convertView = inflater.inflate(R.layout.share_app_item_layout, parent, false);
	       		holder = new ViewHolder();
	       		holder.txtName = (TextView) convertView.findViewById(R.id.app_name);
	       		holder.imgIcon = (ImageView) convertView.findViewById(R.id.app_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();			
			}

			// The ResolveInfo is captured as a final local, so the click listener targets this
			// cell's app even after the view is reused.
			final ResolveInfo app = activityList.get(position);
			holder.txtName.setTypeface(tf2);
			holder.imgIcon.setImageDrawable(app.loadIcon(getPackageManager()));
			holder.txtName.setText(app.loadLabel(getPackageManager()));
			
			// The listener is replaced on every bind, so a reused cell always points at its
			// current app.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, FullEventActivity.currentEvent.getTitle());
					intent.putExtra(Intent.EXTRA_TEXT, FullEventActivity.currentEvent.getTitle() + " - " + FullEventActivity.currentEvent.getLink() + " via " + appConfigs.getTwitterHandle());
					final ActivityInfo activity = app.activityInfo;
	    			final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
	    			intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			intent.setComponent(name);
					// The app is started before the dialog is dismissed. Analytics is logged last,
					// with the event title as the item ID.
					startActivity(intent);		
					if(intentChooserDialog != null){
						intentChooserDialog.dismiss();
					}
					
					Bundle params = new Bundle();
	        		params.putString(FirebaseAnalytics.Param.ITEM_ID, FullEventActivity.currentEvent.getTitle());
	        		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "article");
	        	    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);	        		
				}
			});				        				
					
			return convertView;
	    }
	}    
	
	/**
	 * Pager adapter that builds one ItemFragment per index up to a fixed size.
	 */
	public static class ItemAdapter extends FragmentStatePagerAdapter {
		private final int mSize;
	 
		/**
		 * The size is captured once. Later changes to quickEvents do not change getCount.
		 */
		public ItemAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}
	 
		@Override
		public int getCount() {
			return mSize;
		}
	 
		@Override
		public Fragment getItem(int position) {
			// Passes only the index. The fragment looks up its event in quickEvents when it is
			// created.
			return ItemFragment.newInstance(position);
		}
	 
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Registers each created page with the JazzyViewPager so its transition effect can
			// find the page object for a position.
			Object obj = super.instantiateItem(container, position);
			if (pager != null) {
				pager.setObjectForPosition(obj, position);
			}
			return obj;
		}

	    @Override
	    public int getItemPosition(Object object) {
	        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged instead
	        // of keeping the existing fragments.
	        return POSITION_NONE;
	    }
	    
	}

	/**
	 * One article page. It stores only its index in its arguments and reads the event from the
	 * static quickEvents list, so it needs that list filled first.
	 */
	public static class ItemFragment extends Fragment {
		private static final String NEWS_DATA_EXTRA = "pos";
		private int position;
		private View vv;
		private TextView txtEventTitle, txtEventTitle2, txtEventDate, txtEventSummary, txtEventDescription, txtEventLink;
		private TextView txtNumImages, txtComments;
		private ImageView imageView, imgPlayVideo, imgFullScreen, imgComments;
		private ImageView linkShareFacebook, linkShareTwitter, linkShareGooglePlus, linkShareEmail, linkShareAll;
		private RelativeLayout layoutComments;
		
		/**
		 * Putting the position into the arguments bundle lets it survive fragment recreation,
		 * because the system restores the arguments.
		 */
		static ItemFragment newInstance(int position) {
			ItemFragment f = new ItemFragment();
			Bundle args = new Bundle();
			args.putInt(NEWS_DATA_EXTRA, position); 
			f.setArguments(args);
			return f;
		}
	 
		@Override 
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments the position becomes -1. The lookup in onActivityCreated then
			// throws, and the catch there logs it.
			position = getArguments() != null ? getArguments().getInt(NEWS_DATA_EXTRA) : -1;
		}
	 
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
			// The title, dates, text, image and control views are found once here and filled in
			// later, in onActivityCreated.
			vv = inflater.inflate(R.layout.news_slider, container, false);		
			txtEventTitle = (TextView) vv.findViewById(R.id.event_title);
			txtEventTitle2 = (TextView) vv.findViewById(R.id.event_title_2);
			txtEventDate = (TextView) vv.findViewById(R.id.event_date);
			txtEventSummary = (TextView) vv.findViewById(R.id.event_summary);
			txtEventDescription = (TextView) vv.findViewById(R.id.event_description);
			txtNumImages = (TextView) vv.findViewById(R.id.num_images);
			txtEventLink = (TextView) vv.findViewById(R.id.event_link);
			imageView = (ImageView) vv.findViewById(R.id.full_event_image);
			imgPlayVideo = (ImageView) vv.findViewById(R.id.play_video);
			imgFullScreen = (ImageView) vv.findViewById(R.id.full_screen);
			imgComments = (ImageView) vv.findViewById(R.id.comment_img);
			txtComments = (TextView) vv.findViewById(R.id.comments_link_text);			
			layoutComments = (RelativeLayout) vv.findViewById(R.id.comments_link);
			// Link, comments and share views are hidden
			txtEventLink.setVisibility(View.GONE);
			// The link row, comments row and share layout are hidden, so the share icon views
			// found below are not shown.
			layoutComments.setVisibility(View.GONE);
			vv.findViewById(R.id.share_layout).setVisibility(View.GONE);
			linkShareFacebook = (ImageView) vv.findViewById(R.id.facebook_share);
			linkShareTwitter = (ImageView) vv.findViewById(R.id.twitter_share);
			linkShareGooglePlus = (ImageView) vv.findViewById(R.id.googleplus_share);
			linkShareEmail = (ImageView) vv.findViewById(R.id.email_share);
			linkShareAll = (ImageView) vv.findViewById(R.id.share_all);
			
			// Uses the activity's static typefaces, which are null if onCreate did not load them.
			txtEventTitle.setTypeface(tf3);
			txtEventTitle2.setTypeface(tf2);
			txtEventDescription.setTypeface(tf);
			txtEventDate.setTypeface(tf);
			txtEventSummary.setTypeface(tf);
			txtEventLink.setTypeface(tf);
			txtComments.setTypeface(tf);
			txtNumImages.setTypeface(tf2);
			txtEventTitle.setLineSpacing(0, 1.3f);
			txtEventDescription.setLineSpacing(0, 1.3f);
			txtEventDescription.setMovementMethod(LinkMovementMethod.getInstance());				
			txtEventTitle.setFocusableInTouchMode(true);
			
			// A tap anywhere on the page makes this page's event current and starts another
			// FullEventActivity on top, which reopens at this position.
			vv.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					if (!quickEvents.isEmpty()){
						try {
							// An out-of-range position throws here and is caught, so the tap does
							// nothing.
							currentEvent = quickEvents.get(position);
							currentCategoryEventPosition = position;							
							Intent intent = new Intent(context, FullEventActivity.class);
				            context.startActivity(intent);							
						} catch(Exception e){
						}
					}
				}
			});
			
			return vv;			
		}
		
		/**
		 * Fills the views from quickEvents at this fragment's position. Any exception is caught
		 * and logged, which leaves the page partly filled.
		 */
		@Override 
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			try {					
				final Event event = quickEvents.get(position);
				// The tag is the category ID and the link joined by an underscore. For example,
				// category 5 and link "abc" give "5_abc".
				vv.setTag(event.getCategoryID() + "_" + event.getLink());
				
				// The title is shown upper-cased, and the date and summary as plain text.
				txtEventTitle.setText(event.getTitle().toUpperCase());						
				txtEventDate.setText(event.getDate());
				txtEventSummary.setText(event.getSummary());
				// Removes img tags before styling. The non-greedy pattern stops at the first
				// closing bracket, so "<p>Hi<img src='x'>there</p>" becomes "<p>Hithere</p>".
				txtEventDescription.setText(MyApplication.getStyledTextFromHtml(event.getDescription().replaceAll("<img.+?>", "")));				
				// The count label is set only for two or more images. A single image leaves the
				// label as it is in the layout.
				int numImages = getNumImages(event.getImageFileName());
				if (numImages > 1){
					txtNumImages.setText(numImages + " " + "images");					
				}
				
				String eventLink = "KCB News";
				// Uses the event link when it is non-null and non-empty. Otherwise it falls back
				// to the fixed label above as the href.
				if (event.getLink() != null && !event.getLink().isEmpty()) {
					eventLink = event.getLink();
				} 
				
				// The link row is hidden in onCreateView, so this anchor is built but not seen.
				txtEventLink.setText(Html.fromHtml("<a href='" + eventLink + "'>" + "Go to original article" + "</a>"));
				txtEventLink.setMovementMethod(LinkMovementMethod.getInstance());
				
				@SuppressWarnings("unused")
				ProgressBar progressBar = new ProgressBar(FullEventActivity.context, null, android.R.attr.progressBarStyleLarge);
				// A tap on the image passes the raw image string and the title to
				// ArticleImagesActivity through its static fields, then opens that activity.
				imageView.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
					      ArticleImagesActivity.previewImageUrl = event.getImageFileName();
					      ArticleImagesActivity.imagesStr = event.getImageFileName();
	    		          ArticleImagesActivity.eventTitle = event.getTitle();
					      Intent intent = new Intent(context, ArticleImagesActivity.class);
					      startActivity(intent);
					}
				});

				// Picasso loads the whole image string as one URL, asynchronously, into the image
				// view.
				if (Utils.isImageSet(event.getImageFileName())) {
					Picasso.get().load(event.getImageFileName()).into(imageView);
					
					// The play icon appears only when rssSource is non-null, not empty and not the
					// literal text "null".
					if (event.getRssSource() != null && !event.getRssSource().equals("") && !event.getRssSource().equals("null")){
						imgPlayVideo.setVisibility(View.VISIBLE);
					} else {
						imgPlayVideo.setVisibility(View.GONE);
					}
				} else {
					// With no image set, the image, the full-screen icon and the play icon are all
					// removed from the layout.
					imageView.setVisibility(View.GONE);
					imgFullScreen.setVisibility(View.GONE);
					imgPlayVideo.setVisibility(View.GONE);
				}
				
				imgPlayVideo.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
					}
				});
			} catch(Exception e) {
				Log.i(">>>>>>>>", ">>>>>>>>>>>>>>>>>>>>"+e);
			}
		
		}
		
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
		}
		
		/**
		 * Counts images by splitting on "#". For example, "a.jpg#b.jpg#c.jpg" gives 3. A string
		 * that Utils.isImageSet rejects gives 0.
		 */
		private int getNumImages(String imageString) {
			if(Utils.isImageSet(imageString)){
				String[] imgArr = imageString.split("#");
				return imgArr.length;
			}
			return 0;			
		}
		
	}	
	
	private final static String firebaseDeepLinkUri = "https://bank.example";
	/**
	 * Assigned in onCreate from UserUtils.initializeAppConfigs and read by every share helper for
	 * the handle.
	 */
	private static AppConfigs appConfigs;
	/**
	 * Set by shareDeepLink to the last deep link built, and kept statically.
	 */
	public static String currentDeepLinkToShare = "";
	/**
	 * When the drawable asks to be redrawn, it is set as the action bar background again. The
	 * scheduling callbacks are ignored.
	 */
	private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
		
		@Override
		public void invalidateDrawable(Drawable who) {
			getSupportActionBar().setBackgroundDrawable(who);			
		}
		
		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
		}
		
		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
		}
	};
		
	/**
	 * Restores the static application reference if it is null when the activity resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(app == null){
			app = ((MyApplication)getApplication());
		}
	}

	/**
	 * Builds the link with scheme https, a host made from the app_code string plus a fixed domain
	 * suffix, path "/", and the parameters link and apn. ad=1 is added when isRefer is true, and
	 * amv is added when minVersion is above zero. With the values shareDeepLink passes, only link
	 * and apn are present.
	 */
	private Uri buildDeepLink(Uri deepLink, int minVersion, boolean isRefer) {
        String appCode = getString(R.string.app_code);
		String packageName = getApplicationContext().getPackageName();
		Uri.Builder builder = new Uri.Builder().scheme("https")
		        .authority(appCode + ".app.goo.gl")
		        .path("/")
		        .appendQueryParameter("link", deepLink.toString())
		        .appendQueryParameter("apn", packageName);

		if (isRefer) {
		  builder.appendQueryParameter("ad", "1");
		}

		// Minimum version for your app
		if (minVersion > 0) {
		    // Zero or a negative value leaves out the minimum-version parameter entirely.
		    builder.appendQueryParameter("amv", Integer.toString(minVersion));
		}

		return builder.build();
	}
	
	/**
	 * Share item deep link
	 */
	private void shareDeepLink() {		
		// Create deep link
		Uri deepLink = Uri.parse(firebaseDeepLinkUri + currentEvent.getEventID());	
				
		// create builder for building link
		Uri mLink = buildDeepLink(deepLink, 0, false);
		
		//Keep content link for the intent chooser dialog
		currentDeepLinkToShare = mLink.toString();
		
        // The deep link above appends the event ID straight onto the base URI with no separator,
        // so ID 42 becomes the base followed by "42". The result is sent as plain text without a
        // chooser.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Firebase Deep Link");
        sendIntent.putExtra(Intent.EXTRA_TEXT, currentDeepLinkToShare);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
	}	

	/**
	 * Builds an auto-managed GoogleApiClient with the App Invite API and asks for any pending
	 * invitation without launching it. The result is only logged.
	 */
	private void setupDeepLinkListener() {
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
				.addApi(AppInvite.API)
				.build();

		// Check if this app was launched from a deep link. Setting autoLaunchDeepLink to true
		// would automatically launch the deep link if one is found.
		boolean autoLaunchDeepLink = false;
		// autoLaunchDeepLink is false, so a found invitation does not start another activity from
		// here.
		AppInvite.AppInviteApi.getInvitation(googleApiClient, this, autoLaunchDeepLink)
				.setResultCallback(
						new ResultCallback<AppInviteInvitationResult>() {
							@Override
							public void onResult(AppInviteInvitationResult result) {
								Log.i(">>>>", ">>>>already handled---just implemented because: You normally call getInvitation() in the main activity as well as any activities launched by intent filters that match the link.");
							}
						});
	}

	/**
	 * Receives connection failures from the auto-managed client and only logs them.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.w(">>>", "onConnectionFailed:" + connectionResult);
	}
}
