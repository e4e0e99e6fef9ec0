/*
 * Hosts the forex-rates screen. It colours the status bar and builds a white toolbar with a light
 * Roboto title and a black-tinted up arrow. On a fresh start it places a ForexFragment in the
 * fragment holder, and that fragment does the fetching and listing. Before the layout is inflated,
 * it asks the Play services App Invite API for any pending invitation, with auto-launch off, and
 * only logs the result. Every creation also reports a screen view to the application's analytics
 * Tracker, and the up button simply closes the activity.
 */
package ke.co.nationalbank.android;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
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
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.ArrayList;

public class ForexActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener {

    private LinearLayout linkAdbBank, linkHFC;
    //to hold the spinner options
    private ArrayList<String> spinnerOptions = new ArrayList<>();
    private ActionBar actionBar;

    /**
     * Slide menu items
     */
    private String[] linkTitles;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    public static int currentDrawerPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set status bar color
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor needs API 21 or later, and the flag added just before it makes the
        // window draw the status bar background so that this colour actually shows.
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

        //set the font face
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        // Runs before setContentView. The client inside uses enableAutoManage, so its connection
        // follows this activity's lifecycle and any connection failure is reported to
        // onConnectionFailed below.
        setupDeepLinkListener();


        setContentView(R.layout.transactions_activity);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        //set the background
        toolbar.setBackgroundResource(android.R.color.white);

        //set the title
        TextView title = (TextView)toolbar.findViewById(R.id.toolbar_title);

        title.setTypeface(tf);
        title.setText("Forex Rates");
        title.setTextColor(getResources().getColor(R.color.nat_black_color));

        // The custom TextView is styled before the toolbar becomes the action bar, so
        // getSupportActionBar below returns the wrapper for this toolbar.
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable icon = getResources().getDrawable(R.drawable.ic_up);
        // SRC_ATOP tints only the icon's opaque pixels, making the arrow black so it stays visible
        // on the white toolbar set above.
        icon.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(icon);

        //load the forex fragment
        if (savedInstanceState == null) {
            ForexFragment tf2 = ForexFragment.create();
            // This runs on first creation only. After a recreation the manager keeps the restored
            // ForexFragment instead of replacing it with a new one with its own fetch.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, tf2).commit();
        }

        // Runs on every onCreate, including a recreation after rotation, so each recreation is
        // counted as a new screen view.
        sendGoogleAnalyticsReport();

    }

    /**
     * Gets the app-wide APP_TRACKER from MyApplication, sets the screen name and sends an AppView
     * hit. The screen name stays set on that shared tracker for any later hits sent through it.
     */
    private void sendGoogleAnalyticsReport() {
        // Name For The Current Screen
        String mScreenName = "Forex Screen";

        // Obtain the shared Tracker instance to capture screen name
        MyApplication application = (MyApplication) getApplication();
        Tracker mTracker = application.getTracker(TrackerName.APP_TRACKER);

        // Set screen name
        mTracker.setScreenName(mScreenName);

        // Send a screen view.
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // This id belongs to the toolbar's up arrow. Finishing returns to whichever activity
            // launched this one instead of navigating to a declared parent.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupDeepLinkListener(){
        // Build the client used to look up app invites
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // With auto-launch off, the API hands any invitation to the callback and does not start
        // the deep-link intent itself.
        boolean autoLaunchDeepLink = false;
        AppInvite.AppInviteApi.getInvitation(googleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                                // Only logs; no data is read from the invitation result here.
                                Log.i(">>>>", ">>>>already handled---just implemented because: You normally call getInvitation() in the main activity as well as any activities launched by intent filters that match the link.");
                            }
                        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection is only logged. The screen keeps working, because nothing else here
        // depends on the invitation lookup.
        Log.w(">>>", "onConnectionFailed:" + connectionResult);
    }
}
