/*
 * Hosts the products fragment under a toolbar whose Up button closes the activity. During creation
 * it also asks for a pending app invite through a Google API client managed by this activity, and
 * it only logs the invite result and any connection failure.
 */
package ke.co.nationalbank.android;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.ArrayList;

public class NbkProductsSingleViewActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private ArrayList<String> spinnerOptions = new ArrayList<String>();

    public static int currentDrawerPosition;

    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources()
                .getColor(R.color.client_default_color_darker));

        // Runs before setContentView; enableAutoManage ties the client's connection to this
        // activity's lifecycle.
        setupDeepLinkListener();

        setContentView(R.layout.airtime_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.client_default_color);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Products");

        // Add a Products fragment to the 'fragment_holder' container

        if (savedInstanceState == null) {
            Fragment fragment = NbkProductsFragment.create();

            FragmentManager fragmentManager;
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Only on first creation, so a recreated activity keeps the restored fragment instead
            // of a new one.
            fragmentTransaction.replace(R.id.fragment_holder, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity instead of navigating to a parent, returning to whatever
        // started it.
        if (item.getItemId() == android.R.id.home) {

            // This ID represents the Home or Up button.

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupDeepLinkListener() {
        GoogleApiClient lcGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // Passing false means getInvitation does not launch the deep link itself; the callback
        // only logs and does not read the result.
        AppInvite.AppInviteApi.getInvitation(lcGoogleApiClient, this, false)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                                Log.i(">>>>", ">>>>already handled---just implemented because: You normally call getInvitation() in the main activity as well as any activities launched by intent filters that match the link.");
                            }
                        }
                );
    }

    /**
     * Required by enableAutoManage; a failed connection is only logged, and the products screen
     * works without it.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(">>>", "onConnectionFailed:" + connectionResult);
    }
}
