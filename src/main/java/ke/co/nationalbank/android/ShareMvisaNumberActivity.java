/*
 * Hosts ShareMvisaNumberFragment under a yellow-tinted toolbar and records a screen view with the
 * analytics tracker. It inflates a menu whose items open MvisaPrimaryAccountActivity or ask the
 * fragment to load its profile. The fragment is created on first launch and looked up from the
 * fragment manager after recreation, so the menu handler can reach it in both cases.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ShareMvisaNumberActivity extends AppCompatActivity {

	private MyApplication app;
	private ActionBar actionBar;
	private ShareMvisaNumberFragment fragment;
	public static int currentDrawerPosition;
	
	private int mutedColor;
	
	private CollapsingToolbarLayout ctb;


	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// let the window draw the system bar backgrounds:
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		
		// finally change the color
		getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));

		app	=	(MyApplication) getApplication();
		setContentView(R.layout.mk_activity);
		Typeface tf= Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		//-----Sets the toolbar as the app bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundResource(R.color.yellow_tint);
		TextView txtToobarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		txtToobarTitle.setTypeface(tf);
		txtToobarTitle.setText("mVisa");
		txtToobarTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
		upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
		actionBar.setHomeAsUpIndicator(upArrow);

        ImageView imgMvisa = (ImageView) findViewById(R.id.image);

		// On first creation a new fragment replaces the holder's contents. On recreation the
		// fragment manager has already restored it, so only the reference is fetched.
		if (savedInstanceState == null) {
			fragment = ShareMvisaNumberFragment.create();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
		} else {
			fragment = (ShareMvisaNumberFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		}

        sendGoogleAnalyticsReport();

	}

    /**
     * Runs from onCreate, so a screen view named "Mvisa Screen" is sent on each creation,
     * including after recreation.
     */
    private void sendGoogleAnalyticsReport(){
		Tracker t = ((MyApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("Mvisa Screen");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mvisa, menu);
		// Returning the superclass result keeps the default decision on whether the inflated menu
		// is shown.
		return super.onCreateOptionsMenu(menu);

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		// Opens the primary-account screen on top of this one; this activity stays in the back
		// stack.
		case R.id.action_primary_account:
			Intent i = new Intent(this, MvisaPrimaryAccountActivity.class);
			startActivity(i);
			return true;
		case R.id.action_show_mvisa_number:
			// Delegates to the hosted fragment, using the reference set in onCreate.
			fragment.loadMvisaProfile();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

}
