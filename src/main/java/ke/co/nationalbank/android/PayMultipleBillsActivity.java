/*
 * Hosts PayMultipleBillsFragment under a toolbar titled Pay My Bills and logs an analytics event
 * with the number of saved biller accounts. Both the Up button and Back start HomeActivity in a
 * new, cleared task instead of returning to the previous screen.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class PayMultipleBillsActivity extends AppCompatActivity {

    private ActionBar actionBar;
    public static int currentDrawerPosition;
    private FirebaseAnalytics mFirebaseAnalytics;
    public static boolean openHomeOnBackPressed = false;

    private ArrayList<String> spinnerOptions = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set status bar Color.

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds,
        // which the flag above turns on.
        getWindow().setStatusBarColor(getResources().getColor(R.color.button_color_2_darker));

        setContentView(R.layout.pay_activity);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        //home button
        actionBar = getSupportActionBar();
        // The Up arrow's click arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle("Pay My Bills");

        // replace() puts a fresh fragment in the holder on first creation; on recreation the restored one is kept.
        if (savedInstanceState == null) {
            PayMultipleBillsFragment fragment1 = PayMultipleBillsFragment.create();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_holder, fragment1)
                    .commit();
        }

        /**
         * Hide keyboard
         */
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        Bundle bundle = new Bundle();
        // The count comes from the static list in UserBillerAccountsFragment and is sent as a
        // string parameter.
        bundle.putString("number_of_bills", String.valueOf(UserBillerAccountsFragment.userBillerAccountsList.size()));
        mFirebaseAnalytics.logEvent("opened_multiple_bills_screen", bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up goes home through a full task reset rather than finishing this activity.
            case android.R.id.home:
                reloadApplication();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void reloadApplication() {
        Intent intent = new Intent(PayMultipleBillsActivity.this, HomeActivity.class);
        overridePendingTransition(0, 0);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one included,
        // so HomeActivity becomes the only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back does the same reset as Up instead of popping this activity.
        reloadApplication();
    }
}
