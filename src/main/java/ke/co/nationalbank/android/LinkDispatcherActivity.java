/*
 * Sets up analytics, the status bar and a toolbar with an up arrow, and holds deep-link address
 * constants shared with other screens. Each helper starts one screen. openFindUsActivity first
 * resets static state on FindUsActivity, and openHomeActivity restarts the app from
 * LoadingActivity with the back stack cleared. It also serves as a Play services
 * connection-failure listener that logs the error and shows it to the user.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class LinkDispatcherActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = "MainActivity";
    /**
     * Public link constants for other screens to compare against. NEWS_ARTICLE and OPEN_ACCOUNT
     * hold the same value, so an equality test cannot tell those two apart.
     */
    public static final String DEEP_LINK_URL_SOCIAL = "https://app.example/social";
    public static final String DEEP_LINK_URL_NEWS = "https://app.example/news";
    public static final String DEEP_LINK_URL_PAY_BILL = "https://app.example/pay_bill";
    public static final String DEEP_LINK_URL_FIND_US = "https://app.example/find_us";
    public static final String DEEP_LINK_URL_FOREX = "https://app.example/forex";
    public static final String DEEP_LINK_URL_LOAN_CALCULATOR = "https://app.example/loan_calculator";
    public static final String DEEP_LINK_URL_TRANSACT = "https://app.example/transact";
    public static final String DEEP_LINK_URL_VIDEOS = "https://app.example/videos";
    public static final String DEEP_LINK_URL_NEWS_ARTICLE = "https://app.example";
    public static final String DEEP_LINK_URL_PRODUCTS = "https://app.example/products";
    public static final String DEEP_LINK_URL_STOCKS = "https://app.example/stocks";

    public static final String DEEP_LINK_URL_PROPERTIES = "https://app.example/properties";
    public static final String DEEP_LINK_URL_OPEN_ACCOUNT = "https://app.example";

    /**
     * Public static slot for the most recent link, shared across screens; nothing in this class
     * writes to it.
     */
    public static String receivedDeepLink = "";

    private ActionBar actionBar;
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

        setContentView(R.layout.link_dispatcher_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void displayAboutUsActivity(){
        startActivity(new Intent(this, ToolsActivity.class));
    }

    private void displayProductsActivity(){
        startActivity(new Intent(this, NbkProductsSingleViewActivity.class));
    }

    public void displayLoanCalculatorActivity(){
        startActivity(new Intent(this, LoanCalculatorActivity.class));
    }

    private void openFindUsActivity(){
        // Resets FindUsActivity's static state before launch: nearest-location mode is off and the
        // nearest-locations list starts empty.
        FindUsActivity.showNearestLocation = false;
        FindUsActivity.nearestBankLocationsOriginalList = new ArrayList<>();
        startActivity(new Intent(this, FindUsActivity.class));
    }

    public void displayMKActivity(){
        startActivity(new Intent(this, MKActivity.class));
    }


    private void displayTutorialsActivity(){
        startActivity(new Intent(this, TutorialsActivity.class));
    }

    public void openHomeActivity(){
        // Goes to LoadingActivity rather than HomeActivity. The flags clear every existing
        // activity so the loading screen becomes the only one in the task.
        Intent dispatchIntent = new Intent(LinkDispatcherActivity.this, LoadingActivity.class);
        dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(dispatchIntent);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs will not be available.
        Log.w(TAG, "onConnectionFailed:" + connectionResult);
        // The toast shows only the numeric error code; the full result goes to the log.
        Toast.makeText(this, "Google Play Services Error: " +
                connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
    }
}
