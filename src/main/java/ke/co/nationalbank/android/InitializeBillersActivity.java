/*
 * Acts as a loading screen that refreshes the user's biller data and then hands off to the next
 * screen. onCreate hides the toolbar, list and search box, shows a progress bar and starts
 * FetchUserBillerAccountsTask. The task first reads the cached merchant and bill strings from
 * shared preferences. It then calls the server, and on status 1 it overwrites those entries and
 * refills the static UserBillerAccountsFragment.userBillerAccountsList. When the task ends it
 * opens PayMultipleBillsActivity or UserBillerAccountsActivity, chosen by the static
 * fetchBillersRequestType that the calling screen sets before starting this activity.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;

import org.json.JSONObject;

public class InitializeBillersActivity extends AppCompatActivity implements OnConnectionFailedListener
{
    private ActionBar actionBar;

    /**
     * These static fields live for the whole process, not per instance, so a value set by one
     * launch stays in place for the next unless a caller resets it.
     */
    public static int pagerPosition;
    public static boolean payViaSimbaPoints = false;
    public static boolean billerAccountsAlreadyFetched = true;
    /**
     * Copied into the static field of whichever screen opens next.
     */
    public static boolean openHomeOnBackPressed = true;
    /**
     * Only TODAYS_BILLS_WITH_AMOUNT opens PayMultipleBillsActivity; ALL, the default, and every
     * other value open UserBillerAccountsActivity.
     */
    public static int fetchBillersRequestType =
            UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;

    private MyApplication app;
    private SharedPreferences settings;
    private Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // let the window draw the status bar background
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.nat_status_bar_color));

        // enableAutoManage inside ties the API client to this activity's lifecycle, and failures
        // come back through onConnectionFailed.
        setupDeepLinkListener();
        setContentView(R.layout.initiliaze_billers_fragment);

        app = (MyApplication) getApplication();
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is hidden but still set up as the action bar, so its title and up arrow are
        // configured without being visible.
        toolbar.setVisibility(View.GONE);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tf);
        toolbar.setBackgroundResource(R.color.theme_color_blue);
        toolbarTitle.setText("Pay Bill");
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Pay Bill");

        settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        // One editor is shared by the activity; the background task writes through it and commits
        // it.
        editor = settings.edit();

        ListView listView = (ListView) findViewById(android.R.id.list);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        RelativeLayout searchRelativeLayout = (RelativeLayout) findViewById(R.id.filter_search_text_holder);

        // Only the progress bar is visible; this screen never shows the list, because it hands off
        // once the task finishes.
        listView.setVisibility(View.GONE);
        searchRelativeLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        fetchUserBillerAccounts();

    }

    private void fetchUserBillerAccounts()
    {
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        new FetchUserBillerAccountsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openUserBillerAccountsActivity()
    {
        if (fetchBillersRequestType ==
                UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_TODAYS_BILLS_WITH_AMOUNT)
        {
            // The static flag is set before startActivity so the target screen can read it when it
            // starts.
            PayMultipleBillsActivity.openHomeOnBackPressed = openHomeOnBackPressed;
            Intent intent = new Intent(InitializeBillersActivity.this, PayMultipleBillsActivity.class);
            startActivity(intent);
        } else
        {

            UserBillerAccountsActivity.openHomeOnBackPressed = openHomeOnBackPressed;
            Intent intent = new Intent(InitializeBillersActivity.this, UserBillerAccountsActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Clears the whole task and starts HomeActivity as its only activity, with the transition
     * animations turned off.
     */
    public void reloadApplication()
    {
        Intent i = new Intent(InitializeBillersActivity.this, HomeActivity.class);
        overridePendingTransition(0, 0);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // app icon in action bar clicked; close this screen
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handling deep links
     */
    private void setupDeepLinkListener()
    {
        // Create an auto-managed GoogleApiClient with access to App Invites.
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // Check for App Invite invitations without auto-launching the deep link.
        boolean autoLaunchDeepLink = false;
        // With autoLaunchDeepLink false nothing is launched from here; the callback only logs.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>()
                        {
                            @Override
                            public void onResult(AppInviteInvitationResult result)
                            {
                                Log.i(">>>>",
                                        ">>>>already handled---just implemented because: You normally call getInvitation() in the main activity as well as any activities launched by intent filters that match the link.");
                            }
                        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // A failed connection is only logged; no other step in this activity depends on the
        // client.
        Log.w(">>>", "onConnectionFailed:" + connectionResult);
    }

    private class FetchUserBillerAccountsTask extends AsyncTask<String, Void, Boolean>
    {

        private String billersListStr;
        private String userBillsStr;

        public FetchUserBillerAccountsTask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground: it empties the shared list and reads
            // the cached strings, which stay in use if the server sends no replacement.
            UserBillerAccountsFragment.userBillerAccountsList.clear();
            billersListStr = settings.getString("PS_MERCHANTS", "");
            userBillsStr = settings.getString("PS_USER_BILLS", "");
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                // A blocking network call, allowed here because doInBackground runs off the UI
                // thread.
                JSONObject responseJson = ServerCommunication.fetchUserBillerDetails(
                        InitializeBillersActivity.this,
                        app,
                        fetchBillersRequestType);

                // Only status 1 writes anything; any other status leaves preferences as they were
                // and the shared list empty, because onPreExecute cleared it.
                if (responseJson.getInt("status") == 1)
                {
                    // Each key is handled on its own: a response with only "billrs" updates
                    // PS_MERCHANTS and leaves the user bill list empty.
                    if (responseJson.has("billrs"))
                    {
                        billersListStr = responseJson.getString("billrs");
                        editor.putString("PS_MERCHANTS", billersListStr);
                    }

                    if (responseJson.has("userbills"))
                    {
                        userBillsStr = responseJson.getString("userbills");
                        editor.putString("PS_USER_BILLS", userBillsStr);
                        // Cleared again so the list holds exactly the parsed bills from this
                        // response.
                        UserBillerAccountsFragment.userBillerAccountsList.clear();
                        UserBillerAccountsFragment.userBillerAccountsList.addAll(Utils
                                .populateUserBillerAccounts(userBillsStr));
                    }
                    // commit() writes synchronously, which is acceptable here because this runs on
                    // a background thread.
                    editor.commit();
                }

            } catch (Exception e)
            {
                // Any exception, including a missing "status" key or a parse failure, ends up here
                // and turns into FALSE.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>", e);
                return Boolean.FALSE;
            }
            // The result is null unless an exception occurred, when it is false. onPostExecute
            // opens the next screen in every case.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Comparing with Boolean.FALSE.equals handles the usual null result without the
            // NullPointerException that unboxing null would throw.
            if (Boolean.FALSE.equals(result))
            {
                Toast.makeText(InitializeBillersActivity.this,
                        "Unable to refresh your bills. Please try again.", Toast.LENGTH_LONG).show();
            }
            // The next screen opens even after a failure, using whatever the shared list holds at
            // that point.
            openUserBillerAccountsActivity();
        }
    }

}
