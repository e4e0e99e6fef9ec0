/*
 * Hosts MobiloanFragment under a toolbar. It colors the status bar, installs the toolbar as the
 * action bar with an up arrow, adds the fragment only on first creation, and logs an analytics
 * view event. The home item closes the screen.
 */
package ke.co.nationalbank.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class MobiloanActivity extends AppCompatActivity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private String[] linkTitles;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;

	private LinearLayout linkAdbBank;
	private LinearLayout linkHFC;

	private ArrayList<String> spinnerOptions = new ArrayList<String>();

	/**
	 * Static, so the value is shared by every instance and survives recreation of the activity.
	 */
	public static int currentDrawerPosition = 0;
	private ActionBar actionBar;

	/**
	 * Public and static, so any code in the process can read or replace it.
	 */
	public static Stock stock;

	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();

		// let the window draw the system bar backgrounds
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// finally change the color
		window.setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
		setContentView(R.layout.transactions_activity);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// This must precede getSupportActionBar, which would otherwise return no toolbar-backed
		// action bar.
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Mobiloan");

		// Runs on first creation only; a recreation keeps the restored fragment in
		// fragment_holder.
		if (savedInstanceState == null) {
			MobiloanFragment nft = MobiloanFragment.create();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			ft.replace(R.id.fragment_holder, nft);
			// commit is asynchronous, so the fragment is attached after onCreate continues rather
			// than right here.
			ft.commit();
		}

		// Runs on every onCreate, including recreation after rotation, so each recreation logs
		// another view event.
		sendGoogleAnalyticsReport();
	}

	/**
	 * Sends the event with an empty parameter bundle.
	 */
	private void sendGoogleAnalyticsReport(){
		Bundle bundle = new Bundle();    	
		mFirebaseAnalytics.logEvent("view_mobiloan_dashboard", bundle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The up arrow finishes the activity instead of navigating to a declared parent.
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}

}
