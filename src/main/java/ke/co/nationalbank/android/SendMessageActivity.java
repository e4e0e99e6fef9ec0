/*
 * Collects a free-text feedback message, obtains a PIN for the user and sends both to the server
 * on a background thread, then shows the server's status in a dialog. A tap on the submit view
 * runs validateRequest, which rejects blank text. proceeedWithRequest then picks the PIN: the
 * stored user PIN if there is one, otherwise a passcode screen whose result comes back through
 * onActivityResult and onPinEntered. submitRequest starts the task. The task reads the shared
 * fields message and pin and writes status and statusMessage, which onPostExecute reads on the UI
 * thread to choose the success or the retry dialog.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.renlelix.encryption.MCrypt;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends AppCompatActivity {

    private ActionBar actionBar;

    private LinearLayout linkSendMessage;
    private EditText txtMessage;
    private TextView txt2;

    /**
     * Holds the trimmed text set by validateRequest; the background task reads it, so it must be
     * set before submitRequest runs.
     */
    private String message = "";
    private AlertDialog passCodeDialog, resultDialog;

    Typeface tf, tf2, tf3;

    private MyApplication app;
    /**
     * Written by doInBackground and read in onPostExecute; status 1 selects the success dialog and
     * any other value selects the retry dialog, with statusMessage as the dialog body.
     */
    private String statusMessage;
    private int status;
    /**
     * Starts at 1 and is not reassigned in this class, so proceeedWithRequest takes the stored-PIN
     * or passcode branch rather than the fixed "0" branch.
     */
    private int paymentMethod = 1;
    /**
     * An empty value means no PIN has been obtained yet; submitRequest refuses to start the task
     * while it is empty.
     */
    private String pin = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApplication) getApplication();

        // let the window draw the system bar backgrounds:
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.title_background_original));

        setContentView(R.layout.feeback_activity);

        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(android.R.color.white);

        TextView txtToobarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtToobarTitle.setTypeface(tf);
        if (AirtimeFragment.payViaSimbaPoints) {
            txtToobarTitle.setText("Redeem Airtime");
        } else {
            txtToobarTitle.setText("NAT MOBILE");
        }

        txtToobarTitle.setText("SEND FEEDBACK");

        txtToobarTitle.setTextColor(getResources().getColor(R.color.nat_black_color));

        setSupportActionBar(toolbar);


        // The up arrow is tinted black to show on the white toolbar; tapping it reaches
        // onOptionsItemSelected, which finishes the activity.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        linkSendMessage = (LinearLayout) findViewById(R.id.submit);

        txtMessage = (EditText) findViewById(R.id.message);
        txt2 = (TextView) findViewById(R.id.txt2);

        txtMessage.setTypeface(tf);
        txt2.setTypeface(tf);

        linkSendMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //Checks if execution can be allowed to proceed
                validateRequest();
            }

        });


    }

    /**
     * Trimming makes whitespace-only input count as empty: "   " becomes "", so a toast is shown
     * and nothing is sent.
     */
    private void validateRequest() {
        message = txtMessage.getText().toString().trim();

        if(message.equals("")) Toast.makeText(getApplicationContext(), "Write a message", Toast.LENGTH_SHORT).show();
        else proceeedWithRequest();
    }

    /**
     * With a stored PIN the request goes out at once; with an empty one the passcode screen is
     * opened and sending resumes only when a PIN comes back in onActivityResult.
     */
    private void proceeedWithRequest() {
        if (paymentMethod == 2) {
            pin = "0";
            submitRequest();
        } else {

            if (app.getUser_2().getPin().equals("")) {
                showPassCodeDialog();
            } else {
                pin = app.getUser_2().getPin();
                submitRequest();
            }
        }
    }

    /**
     * Guards against sending without a PIN. The task runs on THREAD_POOL_EXECUTOR, so it can run
     * alongside other AsyncTasks instead of waiting in the default serial queue.
     */
    private void submitRequest() {
        if (pin.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter pin", Toast.LENGTH_LONG).show();
            return;
        }

        if (passCodeDialog != null) passCodeDialog.dismiss();

        SemdFeedbackRequesttaskTask sendRequest = new SemdFeedbackRequesttaskTask();
        sendRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Request code 522 is the value onActivityResult matches to recognise the passcode result.
     */
    private void showPassCodeDialog() {
        Intent i = new Intent(this, PasscodeActivity.class);
        startActivityForResult(i, 522);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(">>>>", "------Req code: " + requestCode + "; Res code: " + resultCode);

        // Only request 522 with RESULT_OK and a non-empty temporary PIN continues; a cancelled or
        // empty result does nothing, and the user has to tap submit again.
        if (requestCode == 522) {
            if (app == null) app = (MyApplication) getApplication();
            if (resultCode == RESULT_OK) {
                if (app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
                    // Go ahead with the request
                    onPinEntered(app.getTempPin());
                }
            }
        }

    }

    /**
     * Stores the PIN in the field the task reads, then goes through the same empty-PIN check in
     * submitRequest.
     */
    public void onPinEntered(String pin) {
        this.pin = pin;
        submitRequest();
    }

    /**
     * RETRY only dismisses the dialog, so the activity and the typed message stay and the user can
     * submit again; EXIT also finishes the activity. Because the dialog is not cancelable, one of
     * the two buttons must be pressed.
     */
    private void showResultDialog_Retry(String title, String description) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        View v = getLayoutInflater().inflate(R.layout.dialog_view_results, null);
        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        TextView txtSummary = (TextView) v.findViewById(R.id.summary);
        TextView txtOK = (TextView) v.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) v.findViewById(R.id.action_cancel);


        txtSummary.setText(MyApplication.getStyledTextFromHtml(description));
        txtTitle.setText(title);
        txtOK.setText("RETRY");
        txtCancel.setText("EXIT");

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOK.setTypeface(tf3);
        txtCancel.setTypeface(tf3);
        txtSummary.setLineSpacing(0.0f, 1.3f);

        builder.setView(v);
        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Sets the dialog instance to unUsable until there is user action
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);

        txtOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
            }

        });
        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
                finish();
            }

        });

        resultDialog.show();

        return;
    }

    /**
     * Same layout as the retry dialog, but both buttons dismiss it and finish the activity, so a
     * successful send always leaves this screen.
     */
    private void showResultDialog_Success(String title, String description) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        View v = getLayoutInflater().inflate(R.layout.dialog_view_results, null);
        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        TextView txtSummary = (TextView) v.findViewById(R.id.summary);
        TextView txtOK = (TextView) v.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) v.findViewById(R.id.action_cancel);


        txtSummary.setText(MyApplication.getStyledTextFromHtml(description));
        txtTitle.setText(title);
        txtOK.setText("OK");
        txtCancel.setText("EXIT");

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOK.setTypeface(tf3);
        txtCancel.setTypeface(tf3);
        txtSummary.setLineSpacing(0.0f, 1.3f);

        builder.setView(v);
        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Sets the dialog instance to unUsable until there is user action
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);

        txtOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
                finish();
            }

        });
        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
                finish();
            }

        });

        resultDialog.show();

        return;
    }

    /**
     * Runs the network call off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread, before and after doInBackground.
     */
    private class SemdFeedbackRequesttaskTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Built with the activity as its context when the task is constructed; it is shown in
         * onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog = new ProgressDialog(SendMessageActivity.this);
        private ArrayList<MonthActivity> monthActivityData = new ArrayList<MonthActivity>();

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }


        @Override
        protected Boolean doInBackground(String... files) {

            try {
                // Sends command "INBX" with the user's phone ID, IMSI, phone number, default
                // account number, the PIN, the phone number again and the message, passing a new
                // MCrypt built from app.
                JSONObject jsonObject = ServerCommunication.sendSecuredMessage(SendMessageActivity.this, new MCrypt(app, true), app, "INBX",
                        app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        pin,
                        app.getUser_2().getPhoneNumber(),
                        message);

                    // A missing "status" or "status_desc" key throws JSONException; the catch
                    // below then sets a generic apology as statusMessage.
                    status = jsonObject.getInt("status");
                    statusMessage = jsonObject.getString("status_desc");

            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>2");
                statusMessage = "Sorry, we could not process your request.";
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>3");
                statusMessage = "Sorry, we could not process your request.";
            }


            return null;
        }

        @Override
        protected void onPostExecute(Boolean feedback) {
            //remove progress dialog

            try {
                // The progress dialog is removed before a result dialog is shown, so the two never
                // stay on screen together.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Example: a response with status 1 and status_desc "Received" shows "Success"
                // with "Received"; status 0 shows "Sorry" with RETRY and EXIT buttons.
                switch (status) {
                    case 1:
                        showResultDialog_Success("Success", statusMessage);

                        break;
                    default:
                        showResultDialog_Retry("Sorry", statusMessage);

                }//end switch

            } catch (Exception e) {
                // Any exception while dismissing or building the dialogs is logged and swallowed,
                // so the task ends without showing a result.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>4" + e);
            }

        }

    }

    /**
     * Handles the toolbar's up arrow by closing the screen; other items go to the default
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
