/*
 * Hosts the Biashara Smart screen. It colours the status bar, makes the layout's Toolbar the
 * action bar with an up icon and a white HTML title, and places a BiasharaSmartListFragment in
 * R.id.fragment_holder on first creation. The Up button finishes the activity. A nested background
 * task sets the first-time-open flag to false in the app's shared preferences file.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class BiasharaSmartActivity extends AppCompatActivity {
    private ActionBar actionBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        setContentView(R.layout.transactions_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar, which makes the Toolbar the action bar returned
        // here.
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.drawable.ic_up));
        actionBar.setIcon(getResources().getDrawable(R.drawable.ic_up));
        // The title is parsed as HTML so the font tag colours it white.
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Biashara Smart</font>"));

        if (savedInstanceState == null) {
            BiasharaSmartListFragment biasharaSmartListFragment = BiasharaSmartListFragment.create();
            // This runs on first creation only; after a recreation the fragment manager keeps the
            // restored list fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, biasharaSmartListFragment).commit();
        }

        showFirstTimeDialog();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                finish();
                // Returning true marks the Up press as handled; any other item falls through to
                // the default handling.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showFirstTimeDialog() {

        Typeface tf = null;
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        // This must be the same preferences file that CommitFirstTimeOpenFalseTask writes.
        SharedPreferences pref = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);

    }

    /**
     * Writes PS_FIRST_TIME_OPEN_BIASHARA_SMART_ACTIVITY as false. commit() writes synchronously
     * and blocks, so it runs in doInBackground rather than on the UI thread. A failure is only
     * logged, and the result is always false.
     */
    class CommitFirstTimeOpenFalseTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Mark the first-time open of this activity as done


            try {
                SharedPreferences sharedPref = BiasharaSmartActivity.this.getSharedPreferences(
                        "lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("PS_FIRST_TIME_OPEN_BIASHARA_SMART_ACTIVITY", false);
                editor.commit();

            } catch (Exception e) {
                Log.e("ERROR>>", "ERROR      >>>>>>");
            }

            return false;
        }

    }


}
