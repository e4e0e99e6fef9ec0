/*
 * Runs the "Get Started" screen, which offers a mobile-number path and a card path. The mobile
 * path clears three static fields on ActivationFragment and opens ActivationActivity. The card
 * path is a chain: PersistLoggedInWithCardTask commits a logged-in-with-card flag, and its
 * onPostExecute starts FetchKeyTask, which shows a progress dialog, requests keys through
 * ServerCommunication.fetchAppKey and stores them trimmed. On status 1 it calls registerCard;
 * otherwise it shows a result dialog. Both tasks write through the one shared editor field, and
 * the public static ACTIVATE_CARD_OPTION_ON_RESUME lets the card chain start from onCreate.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStartedActivity extends AppCompatActivity {
    private ImageView imgLinkCard;
    private ImageView imgLinkMobi;
    private RelativeLayout linkCard;
    private RelativeLayout linkMobi;
    private MyApplication app;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private ActionBar actionBar;
    private TextView txtTitleMobi;
    private TextView txtTitleCard;
    private TextView txtSummaryMobi;
    private TextView txtSummaryCard;

    private Typeface tfThin;
    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    private int downSampleImageWidth;
    /**
     * Holds the most recent dialog built by either show method; the button listeners dismiss
     * whatever this field refers to when they are clicked.
     */
    private AlertDialog resultDialog;
    /**
     * Public and static, so it can be set before this activity is created; onCreate reads it once
     * and resets it.
     */
    public static boolean ACTIVATE_CARD_OPTION_ON_RESUME = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor only takes effect while the window draws system bar backgrounds, so
        // this flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));

        // The four fonts are loaded before setTextTypeFaces and the dialog builders run, because
        // all of them read these fields.
        tfThin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.get_started);

        app = (MyApplication) getApplication();

        // The editor is kept as a field and shared by both background
        // tasks.
        settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(android.R.color.white);
        TextView toolbarTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTextView.setTypeface(tf);
        toolbarTextView.setText("Get Started");
        toolbarTextView.setTextColor(getResources().getColor(R.color.nat_black_color));
        // getSupportActionBar returns the toolbar only after it has been installed here.
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Get Started");

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        // Tints the up arrow with the same black as the toolbar title.
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        imgLinkMobi = (ImageView) findViewById(R.id.link_mobi_image);
        imgLinkCard = (ImageView) findViewById(R.id.link_card_image);
        txtTitleMobi = (TextView) findViewById(R.id.title_mobi);
        txtTitleCard = (TextView) findViewById(R.id.title_card);
        txtSummaryMobi = (TextView) findViewById(R.id.summary_mobi);
        txtSummaryCard = (TextView) findViewById(R.id.summary_card);

        linkMobi = (RelativeLayout) findViewById(R.id.link_mobi);
        linkCard = (RelativeLayout) findViewById(R.id.link_card);

        // Both calls use the views found above, so they must stay after the lookups.
        setTextTypeFaces();
        setClickListeners();

        // The flag is cleared before the task starts, so a later recreation of this activity, such
        // as after rotation, does not run the card chain again.
        if(ACTIVATE_CARD_OPTION_ON_RESUME){
            ACTIVATE_CARD_OPTION_ON_RESUME = false;
            persistLoggedInWithCard();
        }
    }

    private void setTextTypeFaces() {
        txtSummaryCard.setTypeface(tf);
        txtSummaryMobi.setTypeface(tf);

        txtTitleCard.setTypeface(tfThin);
        txtTitleMobi.setTypeface(tfThin);
    }

    private void setClickListeners() {
        linkMobi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateMobiOption();
            }
        });

        linkCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                persistLoggedInWithCard();
            }
        });
    }

    /**
     * Resets ActivationFragment's static fields to false and empty, so values left by an earlier
     * visit do not carry into the new ActivationActivity.
     */
    private void activateMobiOption() {
        ActivationFragment.alreadyUsingApp = false;
        ActivationFragment.initiateCheckCustomerProduct = false;
        ActivationFragment.mobileNumberTemp = "";

        Intent intent = new Intent(this, ActivationActivity.class);
        startActivity(intent);
    }

    /**
     * Records that the welcome has been shown, then opens HomeActivity.
     */
    private void activateCardOption(){
        Utils.saveWelcomeShownToPreferences(this);

        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK makes HomeActivity the root of a fresh task, so Back does not
        // return here; NO_ANIMATION skips the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Starts the card chain; FetchKeyTask follows only after this task finishes.
     */
    private void persistLoggedInWithCard(){
        new PersistLoggedInWithCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void registerCard(){
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 is handled, and it only logs the result code.
        if(requestCode == 10){
            Log.e(">>>>", ">>>>>>......."+resultCode);
        }
    }

    /**
     * Builds a centered card-activated dialog; only PROCEED continues to activateCardOption.
     */
    private void showActivateCardDialog(){
        ContextThemeWrapper ctw = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_view_activate_card, null);

        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtSummary = (TextView) convertView.findViewById(R.id.summary);
        TextView txtOk = (TextView) convertView.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) convertView.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml("Card option activated"));
        txtTitle.setText("Card Option Activated");
        txtOk.setText("PROCEED");
        // The cancel view is hidden but keeps its listener and typeface, so the layout can be
        // reused unchanged.
        txtCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        txtSummary.setLineSpacing(0, 1.3f);
        alertDialogBuilder.setView(convertView);

        resultDialog = alertDialogBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp =resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing the dim flag leaves the screen behind the dialog at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back or a touch outside dismisses the dialog without calling activateCardOption.
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                activateCardOption();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    /**
     * Same construction as the card dialog, but the title, message and button text come from the
     * caller, and OK only dismisses.
     */
    private void showResultDialog(String title, String message, String buttonResponse){
        ContextThemeWrapper ctw = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_view_results, null);

        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtSummary = (TextView) convertView.findViewById(R.id.summary);
        TextView txtOk = (TextView) convertView.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) convertView.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtOk.setText(buttonResponse);
        txtCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        txtSummary.setLineSpacing(0, 1.3f);
        alertDialogBuilder.setView(convertView);

        resultDialog = alertDialogBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp =resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    private void fetchKey() {
        new FetchKeyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * status and message are written in doInBackground on a worker thread and read in
     * onPostExecute on the main thread; AsyncTask makes the worker's writes visible to the main
     * thread.
     */
    private class FetchKeyTask extends AsyncTask<String, Void, Boolean> {
        private int status;
        private String message = "";
        private ProgressDialog progressDialog;

        public FetchKeyTask(){
            // The progress dialog is built in the constructor, which runs wherever the task is
            // created; fetchKey is called from onPostExecute, so that is the main thread.
            progressDialog = new ProgressDialog(GetStartedActivity.this);
        }

        protected void onPreExecute() {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... tmp) {
            try {
                MyApplication app = (MyApplication) getApplication();
                JSONObject fetchKeyJSON = ServerCommunication.fetchAppKey(GetStartedActivity.this, app, "0", "0", "0", "0", "254");
                status = fetchKeyJSON.getInt("status");
                // message starts as status_desc and is replaced by the "message" field when the
                // response has one.
                message = fetchKeyJSON.getString("status_desc");

                if (fetchKeyJSON.has("message")){
                    message = fetchKeyJSON.getString("message");
                }

                // If appk or userk is missing, getString throws and the JSON catch sets status to
                // 5, so neither key is stored. For example, a response with status 1 but no appk
                // ends with status 5 and the generic error text.
                String app_key = fetchKeyJSON.getString("appk");
                String user_key = fetchKeyJSON.getString("userk");

                app_key = app_key.trim();
                user_key = user_key.trim();

                // commit writes synchronously, which is acceptable here because doInBackground
                // runs off the main thread.
                editor.putString("PS_APP_KEY", app_key);
                editor.putString("PS_USER_KEY", user_key);
                editor.commit();

                Log.e("APP>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
                status = 5;
                message = "An error occurred while processing your request. Please try again.";
                if (!Utils.isOnline(GetStartedActivity.this)){
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
                status = 5;
                message = "An error occurred while processing your request. Please try again.";
                if (!Utils.isOnline(GetStartedActivity.this)){
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            }
            catch(Exception e){
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
                status = 5;
                message = "An error occurred while processing your request. Please try again.";
                if (!Utils.isOnline(GetStartedActivity.this)){
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            }
            // The Boolean result is not used; onPostExecute decides from the status field.
            return null;
        }

        protected void onPostExecute(Boolean result) {
            try {
                // The progress dialog is dismissed first so it does not sit behind the result
                // dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Only status 1 counts as success. Any other value, whether 5 from a catch or a
                // code from the server, shows the message in an Oops dialog.
                if(status == 1){
                    registerCard();
                }
                else{
                    Log.i(">>>>>", ">>>>"+status+">>>>>>>>>>>"+message);
                    showResultDialog("Oops", message, "OKAY");
                }
            } catch (Exception e){}
        }
    }

    /**
     * Marks the user as logged in with a card, then hands off to the key fetch.
     */
    public class PersistLoggedInWithCardTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            // The flag is committed before onPostExecute runs, so it is stored even if the key
            // fetch later fails.
            editor.putBoolean("PS_USER_LOGGED_IN_CARD", true);
            editor.commit();
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, which is where FetchKeyTask must be created
            // and started.
            fetchKey();
        }
    }
}
