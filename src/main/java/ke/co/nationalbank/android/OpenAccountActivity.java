/*
 * Hosts the account-opening screen: a white toolbar with a tinted up arrow, and
 * OpenAccountFragment placed into fragment_holder. Before setting the content view, onCreate
 * creates a Google API client and asks it for a pending app invitation, but only logs the result.
 * Failed client connections are logged through onConnectionFailed. The up arrow and the home menu
 * item close the activity.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.ArrayList;

public class OpenAccountActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    public static int currentDrawerPosition;
    private ActionBar actionBar;

    private ArrayList<String> spinnerOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));

        // This runs before setContentView, so the invitation request starts as early as possible
        // in onCreate.
        setupDeepLinkListener();

        setContentView(R.layout.transactions_activity);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundResource(android.R.color.white);
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(tf);
        mTitle.setText("Open an Account");
        mTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        // On recreation the fragment manager restores the existing fragment, so adding it only
        // when savedInstanceState is null avoids a second copy.
        if (savedInstanceState == null) {
            OpenAccountFragment f = OpenAccountFragment.create();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, f).commit();
        }

        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() can be null, in which case there is no keyboard to hide.
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            getCurrentFocus().clearFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupDeepLinkListener() {
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends failures to its onConnectionFailed.
        GoogleApiClient mGoogleApiClient2 = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // Invitations are handled elsewhere; the result is only logged here.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient2, this, false)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                                Log.i(">>>>", ">>>>already handled---just implemented because: You normally call getInvitation() in the main activity as well as any activities launched by intent filters that match the link.");
                            }
                        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs the failure; the screen works the same without the client.
        Log.w(">>>", "onConnectionFailed:" + connectionResult);
    }
}
