/*
 * Shows a loading screen while the user's schools are fetched, then opens UserSchoolsActivity. On
 * create, if the static list held by UserSchoolsFragment already has entries, it forwards at once.
 * Otherwise it starts a background task that asks the server for the user's schools, saves the raw
 * replies in shared preferences and parses them. The task empties that shared static list before
 * it runs and refills it on the main thread afterwards, so the next screen reads the result
 * through the list. onPostExecute navigates on whether the fetch worked or not.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONObject;

public class InitializeSchoolsActivity extends AppCompatActivity {

    /**
     * Same preferences file the intro screen reads; the editor is written from the background
     * task's thread.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private MyApplication app;
    private ActionBar actionBar;

    /**
     * Public static flags, read and written by other screens rather than here.
     */
    public static boolean billerAccountsAlreadyFetched = true;
    public static boolean openHomeOnBackPressed = true;
    public static int fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.nat_status_bar_color));

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        setContentView(R.layout.initiliaze_billers_fragment);

        app = (MyApplication)getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(font);
        title.setTextColor(getResources().getColor(R.color.nat_black_color));
        toolbar.setBackgroundResource(android.R.color.white);
        title.setText("School Fees");
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_up);
        drawable.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(drawable);

        settings= getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", MODE_PRIVATE);
        editor = settings.edit();

        ListView listView = (ListView) findViewById(android.R.id.list);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        RelativeLayout searchTransferAccountHolder = (RelativeLayout) findViewById(R.id.filter_search_text_holder);
        // Only the spinner is visible, because this activity exists to cover the wait before the
        // next screen.
        listView.setVisibility(View.GONE);
        searchTransferAccountHolder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        // Entries already cached from an earlier fetch skip the network call entirely.
        if(!UserSchoolsFragment.userSchoolAccountsList.isEmpty()){
            openUserSchoolsActivity();
        }else {
            fetchUserBillerAccounts();
        }
    }


    private void fetchUserBillerAccounts(){
        FetchUserSchoolsTask fetchUserSchoolsTask = new FetchUserSchoolsTask();
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queueing it
        // behind them on the default serial executor.
        fetchUserSchoolsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private class FetchUserSchoolsTask extends AsyncTask<String, Void, Boolean> {

        private ArrayList<School> fetchedSchools;


        @Override
        protected void onPreExecute(){
            // Runs on the main thread before doInBackground, so the static list stays empty while
            // the fetch is in progress.
            UserSchoolsFragment.userSchoolAccountsList.clear();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(String... params) {

            try{
                JSONObject response = ServerCommunication.fetchUserSchools(InitializeSchoolsActivity.this, app, 1);

                // Only a status of 1 stores or parses anything; any other status leaves
                // fetchedSchools null.
                if(response.getInt("status") == 1) {
                    String userBillerAccountsResponse = response.getString("message");
                    String billersResponse = "";

                    // "message" carries the user's school accounts. "schools" is optional, so
                    // PS_SCHOOLS keeps its earlier value when the key is absent.
                    editor.putString("PS_USER_SCHOOLS", userBillerAccountsResponse);
                    if(response.has("schools")) {
                        billersResponse = response.getString("schools");

                        //Fetched schools stored to SharedPreferences
                        editor.putString("PS_SCHOOLS", billersResponse);
                    }
                    // commit writes synchronously, which is acceptable because this runs off the
                    // main thread.
                    editor.commit();


                    // An empty message skips parsing, so fetchedSchools stays null and the list
                    // stays empty.
                    if(!userBillerAccountsResponse.equals("")){
                        fetchedSchools = Utils.populateUserSchoolAccounts(userBillerAccountsResponse);
                    }
                }

            }catch (Exception ex){
                // Any exception, such as a null response or a missing key, is logged and dropped,
                // and onPostExecute still navigates on.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>"+ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A null result leaves the list as onPreExecute emptied it.
            if(fetchedSchools != null){
                // The list is cleared again before addAll so that anything added in the meantime
                // is not kept alongside the fetched entries.
                UserSchoolsFragment.userSchoolAccountsList.clear();
                UserSchoolsFragment.userSchoolAccountsList.addAll(fetchedSchools);
            }
            openUserSchoolsActivity();
        }
    }

    private void openUserSchoolsActivity(){
        if(!UserSchoolsFragment.userSchoolAccountsList.isEmpty()){
            startActivity(new Intent(this, UserSchoolsActivity.class));
        }else{
            startActivity(new Intent(this, UserSchoolsActivity.class));
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK drops the whole back stack and makes HomeActivity the new
     * root; overridePendingTransition(0,0) and NO_ANIMATION suppress the transition.
     */
    public void reloadApplication(){
        Intent dispatchIntent = new Intent(InitializeSchoolsActivity.this, HomeActivity.class);
        overridePendingTransition(0,0);
        dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(dispatchIntent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow only closes this screen; it does not navigate to a parent.
            finish();
            // app icon in action bar clicked; go home
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
