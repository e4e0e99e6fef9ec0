/*
 * Shows a screen with a toolbar and a ProductContactMeFragment. The toolbar title comes from the
 * static actionBarTitle, so callers set it before starting the screen. onCreate colours the status
 * bar, installs the toolbar as the action bar with an up button, and adds the fragment only on
 * first creation. It then hides the soft keyboard if any view has focus and sends one analytics
 * screen view. Pressing the up button closes the screen.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class ProductContactMeActivity extends AppCompatActivity{

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private ArrayList<String> spinnerOptions = new ArrayList<String>();
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] linkTitles;
	private ActionBar actionBar;
	private LinearLayout linkHFC;
	private LinearLayout linkAdbBank;

	/**
	 * These fields are static, so a value set for one launch stays in place for every later launch
	 * and instance until it is changed again.
	 */
	public static boolean showAmount = false;
	public static String SEND_BUTTON_LABEL = "Submit";
	public static String actionBarTitle = "Apply Now";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		this.getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

		setContentView(R.layout.transactions_activity);

		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");

		//setup toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView toolbar_titleView_part1 = (TextView)toolbar.findViewById(R.id.toolbar_title);
		toolbar_titleView_part1.setTypeface(tf);
		toolbar_titleView_part1.setText(actionBarTitle);

		// Must run before getSupportActionBar, which otherwise returns no toolbar-backed action
		// bar to configure.
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		
		//set up toolbar button
		actionBar.setDisplayHomeAsUpEnabled(true);


		if (savedInstanceState == null) {
			ProductContactMeFragment myFragment = ProductContactMeFragment.create();

			// This runs on first creation only; after a recreation the restored fragment in the
			// holder is kept.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, myFragment).commit();
		}

		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);

		// Only runs when some view already holds focus, because hiding the keyboard needs that
		// view's window token.
		if (getCurrentFocus() != null)
		{
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			getCurrentFocus().clearFocus();
		}

		sendGoogleAnalyticsReport();

	}

	/**
	 * Sends a screen-view hit under a fixed screen name through the application's shared app
	 * tracker, once for each onCreate, including onCreate calls caused by recreation.
	 */
	private void sendGoogleAnalyticsReport() {
		// Obtain the shared Tracker instance.
		MyApplication application = (MyApplication) getApplication();
		Tracker mTracker = application.getTracker(TrackerName.APP_TRACKER);
		mTracker.setScreenName("Show Interest in Property");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button enabled in onCreate just finishes this activity, which returns to the
		// screen that started it.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
