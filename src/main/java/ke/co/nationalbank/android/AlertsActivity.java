/*
 * Hosts the alerts list. It colours the status bar and toolbar, copies breaking-news fields from
 * the launch intent when its flag is set, and adds an AlertsFragment to its holder view only on
 * first creation. Both the back key and the toolbar's up arrow lead to HomeActivity instead of
 * simply finishing this screen.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class AlertsActivity extends AppCompatActivity {
	
	private ActionBar actionBar;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	private MenuItem menuItemAlerts;

	private String currentAlertTitle = "";
	private String currentAlertSummary = "";
	private String currentAlertUrl = "";
	private String currentAlertDate = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// setStatusBarColor takes effect only with this flag set, so the flag is added first.
		window.addFlags(
			WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(this.getResources().getColor(R.color.client_default_color_darker));

		setContentView(R.layout.alerts);

		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundResource(R.color.client_default_color);
		TextView toolbarTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTextView.setTypeface(tf);
		toolbarTextView.setText("Alerts");

		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Alerts");

		settings = this.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		
		// On re-creation the fragment manager restores the fragment added earlier, so returning
		// here avoids adding a second copy.
		if (savedInstanceState != null) {
			return;
		}
		
		try {
			Bundle b = this.getIntent().getExtras();
			if (b != null) {
				boolean showBreakingNews = b.getBoolean("C_SHOW_BREAKING_NEWS", false);
				if (showBreakingNews) {
					currentAlertSummary = b.getString("C_BREAKING_NEWS_SUMMARY");
					currentAlertUrl = b.getString("C_BREAKING_NEWS_URL");
					currentAlertTitle= b.getString("C_BREAKING_NEWS_TITLE");
					currentAlertDate = b.getString("C_BREAKING_NEWS_DATE");
				}
				// Removing the flag from the stored intent keeps a later read of getIntent from
				// treating the breaking news as new again.
				getIntent().removeExtra("C_SHOW_BREAKING_NEWS");
			}
		}
		catch(Exception ex) {
			Log.e(">>>>>>>>ERROR", ">>>>>>>>ERROR");
		}
		// Runs even when reading the extras failed, so the list still appears.
		AlertsFragment fragment = AlertsFragment.create();
		getSupportFragmentManager().beginTransaction().add(R.id.alerts_fragment_holder,fragment).commit();
	}

	@Override
	public void onBackPressed() {
		goHome();
	}
	
	private void goHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP together with SINGLE_TOP brings back an existing HomeActivity in the task and
		// closes the screens above it, instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goHome();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
