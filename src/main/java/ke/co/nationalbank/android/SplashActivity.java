/*
 * Gates app start on a root check, then sends the user to the intro screens or the home screen
 * based on a stored welcome flag, and finishes itself. A rooted device instead gets a blocking
 * dialog whose OK button closes the activity. A second route, started through
 * checkCustomerProduct, builds a random nonce and asks SafetyNet for an attestation. It keeps the
 * returned JWS in a field and hands it to a background task that posts it to the server. The
 * server's status then picks the same intro-or-home routing or an error dialog, with the progress
 * and result dialogs shared as fields across these steps.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.scottyab.rootbeer.RootBeer;
import com.security.Secrets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity
{

    private static int SPLASH_TIME_OUT = 1500; //1.5 seconds
    /**
     * Private preferences read in onCreate and again after the server check; only the welcome flag
     * is read from them here.
     */
    private SharedPreferences retrievedsettings;

    private ProgressDialog progressDialog;
    MyApplication app;

    private RelativeLayout splash;
    private  AlertDialog resultDialog;
    /**
     * JWS from the last successful attestation; reset to empty at each request and sent to the
     * server by CheckCustomerProductTask.
     */
    private String safetyNetAttestationString;
    /**
     * Millisecond timestamp as text, refreshed on every attestation request and placed after a "0"
     * in the nonce data.
     */
    private String trxk = String.valueOf(System.currentTimeMillis());

    private Typeface lightTypeface;
    private Typeface regularTypeface;
    private Typeface mediumTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.darker_shade_tint));

        lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        // Changing this file name would make the saved welcome flag unreadable, so returning users
        // would be sent to the intro screens again.
        retrievedsettings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        splash = (RelativeLayout) findViewById(R.id.splash);
        splash.setVisibility(View.GONE);
        // Defaults to false, so a fresh install with no stored value goes to the intro screens.
        boolean welcome_screen_shown = retrievedsettings.getBoolean("PS_WELCOME_SCREEN_SHOWN", false);

        app = (MyApplication) getApplication();
        User user = new User();
        // A new User object is handed to the application every time this activity is created.
        app.setUser(user);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        RootBeer rootBeer = new RootBeer(this);
        // When RootBeer reports root, no routing happens; the user can only leave through the
        // dialog.
        if (rootBeer.isRooted())
        {
            //we found indication of root
            Log.e(">>>>>>>>", ">>>>>>>>>>> device rooted ::::::");
            hideProgressDialog();
            // The dialog's OK button both dismisses it and finishes this activity.
            showResultDialog("Sorry", "Your device is rooted. Unable to run the app.", "OK");
        }
        else
        {
            //we didn't find indication of root
            Log.e(">>>>>>>>", ">>>>>>>>>>> device not rooted ::::::");
            hideProgressDialog();

            // This activity finishes after either branch, so it does not stay beneath the next
            // screen in the back stack.
            if (welcome_screen_shown)
            {
                splash.setVisibility(View.GONE);
                openHomeActivity();
            }
            else
                displayFirstTimeScreens();
            finish();
        }
    }

    private void displayFirstTimeScreens()
    {
        // Started when the welcome flag is false; nothing in this class writes that flag.
        Intent i = new Intent(this, IntroActivity.class);
        startActivity(i);
    }


    private void openHomeActivity()
    {
        // The static flag is set on the class itself, so it holds for any HomeActivity instance
        // until something changes it again.
        HomeActivity.notifyUserOfAppUpdate = false;
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
    }

    public void checkCustomerProduct_post(boolean registrationPending)
    {
        // Uses the thread pool executor instead of AsyncTask's default serial executor, so the
        // task is not queued behind other AsyncTasks in the process.
        new CheckCustomerProductTask(registrationPending).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Entry point of the attestation route; the progress dialog stays up until the failure
     * listener or the task's onPostExecute hides it.
     */
    public void checkCustomerProduct(boolean registrationPending)
    {
        progressDialog.show();

        sendSafetyNetRequest();
    }

    /**
     * Sends an attestation request to SafetyNet; the result is handled by the listeners.
     */
    private void sendSafetyNetRequest()
    {
        Log.e(">>>>", "Sending SafetyNet API request.");

        // Clear the last response and signature.
        safetyNetAttestationString = "";

        // Create an original byte array which needs to be verified over the wire
        trxk = String.valueOf(System.currentTimeMillis());
        // Example: a 13-digit timestamp gives 14 characters of nonce data; with the 24 random
        // bytes that getRequestNonce puts first, the nonce is 38 bytes.
        String nonceData = "0"+trxk;
        byte[] nonce = getRequestNonce(nonceData);

        Secrets secrets = new Secrets();

        // Passing the activity scopes both listeners to its lifecycle; the key comes from Secrets.
        SafetyNet.getClient(this).attest(nonce, secrets.getSafeNetKey())
                .addOnSuccessListener(this, mSuccessListener)
                .addOnFailureListener(this, mFailureListener);
    }

    /**
     * On success, stores the JWS and starts the server post; the progress dialog is left showing
     * because the task hides it only when it finishes.
     */
    private OnSuccessListener<SafetyNetApi.AttestationResponse> mSuccessListener =
            new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                @Override
                public void onSuccess(SafetyNetApi.AttestationResponse response) {
                    // Indicates communication with the service was successful.
                    safetyNetAttestationString = response.getJwsResult();
                    checkCustomerProduct_post(false);
                }
            };

    /**
     * On failure, hides progress, logs the cause and shows a toast; no server call is made and
     * this activity stays on screen.
     */
    private OnFailureListener mFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            hideProgressDialog();
            // An error occurred while communicating with the service.

            if (e instanceof ApiException) {
                // An error with the Google Play Services API contains some additional details.
                ApiException apiException = (ApiException) e;
                Log.e(">>>>", "Error here : " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()) +
                        ": " + apiException.getStatusMessage());
            } else {
                // A different, unknown type of error occurred.
                Log.e(">>>>", "ERROR! ::::  " + e.getMessage());
            }
            Toast.makeText(SplashActivity.this, "Sorry, a problem occurred while processing request.", Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Builds the nonce as 24 SecureRandom bytes followed by the data's bytes in the platform
     * default charset. The random prefix keeps nonces distinct even when two requests share a
     * timestamp. Returns null only if writing to the in-memory stream throws.
     */
    private byte[] getRequestNonce(String data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] nonce = new byte[24];
        SecureRandom random = new SecureRandom();
        random.nextBytes(nonce);

        try {
            bytes.write(nonce);
            bytes.write(data.getBytes());
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    private boolean checks()
    {
        if (!Utils.checkD(this))
        {
            Log.i(">>>>", ".......D is false proceed>>>>>>");
        }

        if (!Utils.checkE(this))
        {
            Log.i(">>>>", ".......E is false proceed>>>>>>");
        }

        return true;
    }

    //====Show alert message=======
    private void showResultDialog(String title, String message, String ok_text)
    {
        // Wrapping the context applies the Holo light dialog theme to everything the builder
        // creates.
        ContextThemeWrapper ctw = new ContextThemeWrapper(SplashActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder resultBd = new AlertDialog.Builder(ctw);

        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_view_results, null);

        TextView title_text = (TextView) convertView.findViewById(R.id.title);
        TextView summary = (TextView) convertView.findViewById(R.id.summary);
        TextView okBtn = (TextView) convertView.findViewById(R.id.action_ok);
        TextView cancelBtn = (TextView) convertView.findViewById(R.id.action_cancel);

        // The message goes through MyApplication.getStyledTextFromHtml, so markup in it, server
        // text included, is rendered as styled text.
        summary.setText(MyApplication.getStyledTextFromHtml(message));
        title_text.setText(title);
        okBtn.setText(ok_text);
        // Only OK is visible; the hidden cancel button still gets a typeface below.
        cancelBtn.setVisibility(View.GONE);



        title_text.setTypeface( regularTypeface);
        summary.setTypeface( lightTypeface);
        okBtn.setTypeface( mediumTypeface);
        cancelBtn.setTypeface( mediumTypeface);


        // No extra spacing, a 1.3 multiplier on line height.
        summary.setLineSpacing(0, 1.3f);

        resultBd.setView(convertView);
        // The field is overwritten on each call; the OK handler dismisses whichever dialog was
        // built last.
        resultDialog = resultBd.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing the dim flag leaves the screen behind the dialog at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // With back and outside touches ignored, OK is the only way out, and it also finishes the
        // activity.
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);

        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resultDialog.dismiss();
                SplashActivity.this.finish();
            }
        });

        resultDialog.show();
    }


    //===Hide progress dialog====
    private void hideProgressDialog()
    {
        try
        {
            // The isShowing guard makes a call while nothing is shown a no-op, as in onCreate.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
        catch (Exception e)
        {
            // Exceptions from checking or dismissing are logged, not rethrown, so callers need no
            // guard.
            Log.e(">>>", ">>>>>>exception while hiding progress dialog:::" + e);
        }
    }

    //================== POST REQUEST =====================================//
    private class CheckCustomerProductTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible on the main thread.
         */
        private int status;
        private String message = "";
        private boolean registrationPending;

        public CheckCustomerProductTask(boolean registrationPending){
            this.registrationPending = registrationPending;
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... urls)
        {
            app.getUser_2().setPhoneNumber("0");

            String imsi = Utils.getIMSI(SplashActivity.this,app);

            try
            {
                // Posts the IMSI and the stored attestation string, along with fixed values, and
                // waits for the server's JSON reply on this worker thread.
                JSONObject obj = ServerCommunication.checkRootDevice(SplashActivity.this,"0",
                        imsi, "0","0",
                        "254",safetyNetAttestationString);

                // Both keys are required; if either is missing, org.json throws JSONException and
                // the error path below runs.
                status = obj.getInt("status");
                message = obj.getString("status_desc");

                // An optional "message" replaces status_desc as the text shown to the user.
                if (obj.has("message"))
                    message = obj.getString("message");
            }
            catch (IOException e1)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> a::" + e1);
                // Every failure sets status 5, which is not 1, so onPostExecute shows this message
                // in the error dialog.
                status = 5;
                message = "An error occurred while processing your request. Please try again.";
                // Switches to the connectivity wording when Utils.isOnline reports no network.
                if (!Utils.isOnline(SplashActivity.this))
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
            }
            catch (JSONException e1)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> a::" + e1);
                status = 5;
                message = "An error occurred while processing your request. Please try again.";
                if (!Utils.isOnline(SplashActivity.this))
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
            }
            catch (Exception e1)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> a::" + e1);
                status = 5;
                message = "An error occurred while processing your request. Please try again.";
                if (!Utils.isOnline(SplashActivity.this))
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
            }

            return null;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                hideProgressDialog();
                Log.i(">>>>>", ">>>>" + status + ">>>>>>>>>>>" + message);

                // Routes exactly as onCreate does, but this branch does not call finish, so the
                // activity stays in the back stack.
                if (status == 1)
                {
                    if (retrievedsettings.getBoolean("PS_WELCOME_SCREEN_SHOWN", false))
                    {
                        splash.setVisibility(View.GONE);
                        openHomeActivity();
                    }
                    else
                        displayFirstTimeScreens();
                }
                else
                {
                    // Any other status shows the message; the dialog's OK closes this activity.
                    showResultDialog("Sorry", message, "OKAY");
                }
            }
            catch (Exception e)
            {
                // Failures while handling the result are only logged; by then the progress dialog
                // has already been hidden.
                Log.e(">>>", ">>>>>>exception while handling check result:::" + e);
            }
        }
    }


}
