/*
 * Hosts the loyalty points screen. On create it colours the status bar, sets a Roboto Light "Simba
 * Points" title and an up arrow on the toolbar, and puts a LoyaltyFragment in the fragment holder.
 * It then logs a single analytics event. The up arrow ends the activity.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LoyaltyActivity extends AppCompatActivity {


    private ActionBar actionBar;

    private int mutedColor;

    public static int currentDrawerPosition;

    private CollapsingToolbarLayout ctb;

    private MyApplication app;

    private LoyaltyFragment fragment;

    private FirebaseAnalytics mFirebaseAnalytics;

    public static Stock stock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        app = (MyApplication) getApplication();

        setContentView(R.layout.mk_activity);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);

        title.setText("Simba Points");

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here only because setSupportActionBar was just called
        // with the toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        ImageView image = (ImageView) findViewById(R.id.image);


        if (savedInstanceState == null) {
            fragment = LoyaltyFragment.create();
            // Only on first creation; after recreation the fragment restored into the holder is
            // kept.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
        }

        // Runs on every onCreate, recreation after a configuration change included, so the event
        // is logged each time the activity is rebuilt.
        sendGoogleAnalyticsReport();

    }

    /**
     * Sends the event with an empty bundle, so no parameters are attached; mFirebaseAnalytics must
     * already be set, which onCreate does before calling this.
     */
    private void sendGoogleAnalyticsReport() {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("view_simba_points_dashboard", bundle);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The up arrow closes the activity instead of navigating to a parent; any other item
            // falls through to the superclass.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
