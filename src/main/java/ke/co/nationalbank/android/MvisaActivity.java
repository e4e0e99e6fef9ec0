/*
 * Hosts the mVisa screen. It themes the status bar, sets the toolbar title in Roboto Light and
 * places one MvisaFragment in fragment_holder. It also sends a screen view and copies the saved
 * mVisa number and primary account from private preferences into static fields of MvisaFragment.
 * Menu items open the primary-account and options screens, or ask the held fragment to load the
 * profile.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

public class MvisaActivity extends AppCompatActivity {

	private ActionBar actionBar;
    private MyApplication app;
	private MvisaFragment fragment;
    public static int currentDrawerPosition;
    private int  mutedColor;
    private CollapsingToolbarLayout ctb;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

	    app = (MyApplication) getApplication();
	    setContentView(R.layout.mk_activity);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setTypeface(tf);
        txtTitle.setText("mVisa");
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        ImageView image = (ImageView)findViewById(R.id.image);

		// The fragment is only added on first creation. After recreation the fragment manager
		// restores it, so it is looked up instead, which keeps the reference valid for the menu
		// actions.
		if (savedInstanceState == null) {
			fragment = MvisaFragment.create();

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_holder, fragment)
					.commit();
		} else {
			fragment = (MvisaFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		}

	    sendGoogleAnalyticsReport();

	    // A missing key yields an empty string, and trim strips surrounding whitespace before the
	    // values are stored.
	    SharedPreferences prefs = getSharedPreferences(
			    "lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
	    MvisaFragment.mvisaNumber = prefs.getString("PS_MVISA_NUMBER", "").trim();
	    MvisaFragment.mvisaPrimaryAcc = prefs.getString("PS_MVISA_PRIMARY_ACCOUNT", "").trim();
    }


	private void sendGoogleAnalyticsReport() {
		// Send a screen view.
		Tracker tracker = ((MyApplication) getApplication())
				.getTracker(TrackerName.APP_TRACKER);
		tracker.setScreenName("Mvisa Screen");
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mvisa, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_primary_account) {
            startActivity(new Intent(MvisaActivity.this, MvisaPrimaryAccountActivity.class));
            return true;
        } else if (id == R.id.action_show_mvisa_number) {
            // Relies on the fragment reference assigned in onCreate.
            fragment.loadMvisaProfile();
            return true;
        } else if (id == R.id.action_visa_alias) {
            // The options hub: Visa alias link/delink and the primary account.
            startActivity(new Intent(MvisaActivity.this, MvisaOptionsActivity.class));
            return true;
        }

        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }



}
