/*
 * Shows a list of period filter labels chosen by the static type, which callers set, together with
 * the static title, before starting the activity. Statements get three uppercase month ranges,
 * summaries get the three static label strings, and any other type gets an empty list. The toolbar
 * serves as the action bar, with an Up button that closes the screen. The activity also queries
 * App Invite through an auto-managed GoogleApiClient and only logs the result.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.ArrayList;

public class StatementFilterActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener
{
    public static final int TYPE_ACCOUNT_SUMMARY = 1;
    public static final int TYPE_ACCOUNT_STATEMENT = 2;
    /**
     * These static fields are shared by every instance and keep their last value for the life of
     * the process, so a caller must set them before each launch.
     */
    public static String actionBarTitle = "Filter";
    public static int type = TYPE_ACCOUNT_STATEMENT;
    public static int selectedIndex = 0;
    public static String thisMonthLabel = "This month";
    public static String lastMonthLabel = "Last month";
    public static String last3MonthsLabel = "Three Months";
    private ActionBar actionBar;
    private StatementFilterAdapter statementFilterAdapter;
    private ArrayList<String> filterItems = new ArrayList<String>();
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));

        Typeface lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        setupDeepLinkListener();

        setContentView(R.layout.statement_filter_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.nat_black_color);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        title.setTypeface(lightTypeface);
        title.setText(actionBarTitle);


        // The toolbar must be installed as the action bar before getSupportActionBar can return
        // it.
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        actionBar = getSupportActionBar();
        // Enable the Up button
        actionBar.setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(android.R.id.list);

        // Attaches the adapter and fills the list of filter labels.
        initializeFragment();
    }

    private void initializeFragment()
    {
        // The adapter receives this same list object, so labels added after setAdapter appear once
        // notifyDataSetChanged runs.
        statementFilterAdapter = new StatementFilterAdapter(this, filterItems);
        listView.setAdapter(statementFilterAdapter);

        if (type == TYPE_ACCOUNT_STATEMENT)
        {
            filterItems.add("TWO MONTHS");
            filterItems.add("THREE MONTHS");
            filterItems.add("SIX MONTHS");
        }
        else if (type == TYPE_ACCOUNT_SUMMARY)
        {
            filterItems.add(thisMonthLabel);
            filterItems.add(lastMonthLabel);
            filterItems.add(last3MonthsLabel);
        }
        // Needed because the items were added after the adapter was attached.
        statementFilterAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The Up button reports the android.R.id.home id.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        else if (item.getItemId() == R.id.action_search)
        {
            onSearchRequested();
            return true;
        }
        else
        {
            // Returning false lets the default menu handling process other items.
            return false;
        }
    }

    private void setupDeepLinkListener()
    {
        GoogleApiClient mGoogleApiClient;
        // enableAutoManage ties connecting and disconnecting to this activity's start and stop,
        // and sends unresolved connection errors to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // Check for App Invite invitations without auto-launching the deep link.
        boolean autoLaunchDeepLink = false;
        // With auto-launch off, an invitation's deep link is not opened; the callback only logs.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>()
                        {
                            @Override
                            public void onResult(AppInviteInvitationResult result)
                            {
                                Log.i(">>>>", ">>>>already handled---just implemented because: You normally call getInvitation() in the main activity as well as any activities launched by intent filters that match the link.");

                            }
                        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // Connection failures are only logged, and the screen works without the client.
        Log.w(">>>", "onConnectionFailed:" + connectionResult);
    }
}
