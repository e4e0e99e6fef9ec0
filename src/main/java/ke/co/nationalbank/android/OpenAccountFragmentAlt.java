/*
 * Collects a customer's names, phone number and ID number and opens an account in two server
 * steps. Submitting checks the fields, formats the number with the 254 prefix and starts
 * InitiateOpenAccountTask. That task decrypts a key and IV from a customer-product check, stores
 * them on the application object and sends the initiate request. On status 1 it waits up to 30
 * seconds for a verification code, which arrives either by a broadcast received while the fragment
 * is resumed or through a manual dialog shown when the timer ends. OpenAccountTask then submits
 * the code, and its result sends the user to activation, to home, or to an error dialog. A Google
 * sign-in button can prefill the name field.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
import com.renlelix.encryption.RSAEncryptor;
import com.renlelix.utils.Installation;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAccountFragmentAlt extends Fragment implements
        View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    // Typefaces
    private Typeface tf, tf2, tf3;
    /**
     * Static, so the values outlive this fragment instance: initializeTextViews prefills the
     * fields from them, and OpenAccountTask reads them on a background thread after
     * onSubmitClicked has overwritten them.
     */
    public static String names = "", phoneNumber = "", idNumber = "";

    String firstName, lastName, userId, usrname, usname, mymail;
    URL profilePicture;
    /**
     * Request code passed to startActivityForResult in signIn and matched again in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 99;
    private LinearLayout facebook, gplus;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set by onClick to 2 for the Google button and 3 for the other button; onActivityResult only
     * reads sign-in results while it is 2.
     */
    int type;
    /**
     * Fallback photo address kept when the signed-in account has no photo; handleSignInResult
     * overwrites it with the account's photo when there is one.
     */
    String imageurl = "https://www.standardmedia.co.ke/i/thumbnail.png";
    private MyApplication app;
    GoogleApiClient mGoogleApiClient;

    // XML objects
    private TextView txtLineName, txtLineIdNumber, txtLinePhoneNumber,
            txtLinkSubmit;
    private EditText txtNames, txtPhoneNumber, txtIdNumber;
    private RelativeLayout linkSubmit;
    private ProgressDialog progressDialog;
    private AlertDialog resultDialog;
    /**
     * Set by the receiver when a code broadcast arrives, reset by InitiateOpenAccountTask before
     * each attempt, and read by the timer to decide whether the manual entry dialog is still
     * needed.
     */
    private boolean SMSReceived = false;
    /**
     * Registered only between onResume and onPause, so a code broadcast that arrives while the
     * fragment is paused is never seen and the timer path takes over.
     */
    private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SMSReceived = true;
            try {
                // The code from the broadcast extra is passed unchanged to OpenAccountTask; any
                // failure in this step is logged and no request is sent.
                String authCode = intent.getStringExtra("KCBSVCAUTHCODE");
                openAccount(authCode);
                Log.i("Act>>",">>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception e) {
                Log.e("SmsReceiver", "Exception smsReceiver");
            }
        }
    };

    // Shared preferences
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    // Timer object that will either be canceled if automatic verification occurred or
    // Shows a dialog giving the user the option to enter the verification code manually
    private CountDownTimer timer = new CountDownTimer(30000, 1500) {

        public void onTick(long millisUntilFinished) {
            // not in use
        }

        // Runs once, 30 seconds after startVerificationTimer; the 1.5 second ticks do nothing.
        public void onFinish() {
            // check the flag
            if (!SMSReceived) {
                try {
                    // The progress dialog is still showing only while the initiate step waits for
                    // a code, so this check keeps the manual dialog from opening after the user
                    // dismissed the wait or after another path already closed it.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        showManualVerificationDialog();
                    }
                } catch (Exception e) {
                    // failed to close progress dialog
                }
            }
        }
    };

    // Empty constructor required for fragment subclasses
    public OpenAccountFragmentAlt() {
    }

    // Returns a new instance of this fragment class
    public static OpenAccountFragmentAlt create() {
        return new OpenAccountFragmentAlt();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics instance used only by logAccountCreation.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // TypeFaces
        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf");
        // The regular and medium faces are used only by the manual verification dialog; the light
        // face styles the form fields.
        tf2 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.open_account_alt, container, false);
        // TextViews
        txtNames = (EditText) rootView.findViewById(R.id.name);
        txtPhoneNumber = (EditText) rootView.findViewById(R.id.phone_number);
        txtIdNumber = (EditText) rootView.findViewById(R.id.id_number);

        linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
        txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);

        // TextView lines
        txtLineName = (TextView) rootView.findViewById(R.id.name_line);
        txtLineIdNumber = (TextView) rootView.findViewById(R.id.id_number_line);
        txtLinePhoneNumber = (TextView) rootView
                .findViewById(R.id.phone_number_line);
        facebook = (LinearLayout) rootView.findViewById(R.id.facebook);
        gplus = (LinearLayout) rootView.findViewById(R.id.glus);
        return rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize progress dialog
        progressDialog = new ProgressDialog(getActivity());
        // Back can cancel the progress dialog, but touches outside it cannot; cancelling it also
        // stops the timer from later showing the manual dialog.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        // Application object that receives the decrypted key and IV and is handed to each MCrypt
        // instance.
        app = (MyApplication) getActivity().getApplication();

        // Shared preferences
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs",
                Context.MODE_PRIVATE);
        editor = settings.edit();
        // Prefills the phone field from the temporary number in preferences, replacing whatever
        // the static field held; an absent entry gives an empty field.
        phoneNumber = settings.getString("PS_USER_PHONE_NUMBER_TEMP", "");

        setTextViewOptions();
        initializeTextViews();

        linkSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClicked();
            }
        });

        // Keeps the soft keyboard hidden when the fragment first appears.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Configure sign-in to request the user's ID, email address, and
        // basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestId().requestProfile().build();
        // Build a GoogleApiClient with access to the Google Sign-In API and
        // the
        // options specified by gso.
        try {
            // enableAutoManage ties the client's connection to the activity's lifecycle and
            // reports failures to onConnectionFailed; if building throws, the client stays null
            // and signIn shows an error toast instead.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(getActivity(), this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        } catch (Exception e) {
            e.printStackTrace();
        }
        facebook.setOnClickListener(this);
        gplus.setOnClickListener(this);
    }

    /**
     * Replaces the name field text with the given value; the field's watcher then resets the name
     * line to its default colour.
     */
    private void signinTask(String username) {
        txtNames.setText("");
        txtNames.setText(username);
    }
    /**
     * Applies the light typeface to the three inputs and the submit label.
     */
    private void setTextViewOptions() {
        txtNames.setTypeface(tf);
        txtIdNumber.setTypeface(tf);
        txtPhoneNumber.setTypeface(tf);
        txtLinkSubmit.setTypeface(tf);
    }

    /**
     * Each watcher resets its underline to the default colour on any edit, undoing the red marking
     * set by onSubmitClicked for a missing value.
     */
    private void initializeTextViews() {
        txtNames.setText(names);
        txtPhoneNumber.setText(phoneNumber);
        txtIdNumber.setText(idNumber);

        txtNames.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Change the background color of the line
                txtLineName
                        .setBackgroundResource(R.color.client_default_color);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        txtIdNumber.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Change the background color of the line
                txtLineIdNumber
                        .setBackgroundResource(R.color.client_default_color);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        txtPhoneNumber.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Change the background color of the line
                txtLinePhoneNumber
                        .setBackgroundResource(R.color.client_default_color);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Copies the three inputs into the static fields, then either marks empty fields red and
     * stops, or formats and checks the number before starting the initiate task. For example, an
     * empty name with a filled phone and ID turns only the name line red and sends nothing.
     */
    private void onSubmitClicked() {
        names = txtNames.getText().toString();
        phoneNumber = txtPhoneNumber.getText().toString();
        idNumber = txtIdNumber.getText().toString();

        if (names.equals("") || phoneNumber.equals("") || idNumber.equals("")) {
            if (names.equals("")) {
                // Change the background color of the line
                txtLineName.setBackgroundResource(R.color.red_text_color);
            }
            if (idNumber.equals("")) {
                // Change the background color of the line
                txtLineIdNumber.setBackgroundResource(R.color.red_text_color);
            }
            if (phoneNumber.equals("")) {
                // Change the background color of the line
                txtLinePhoneNumber
                        .setBackgroundResource(R.color.red_text_color);
            }
        }
        else {
            // Get formatted msisdn 254 msisdn format
            phoneNumber = MSISDNUtils.formatMSISDN(phoneNumber,
                    "254");

            // Check if msisdn is valid
            if (!MSISDNUtils.validatePhoneNumber(phoneNumber)) {
                // The formatted number has already been written back to phoneNumber, so even a
                // number that fails validation stays stored in formatted form; only the phone line
                // turns red and no request is made.
                txtLinePhoneNumber.setBackgroundResource(R.color.red_text_color);
            }
            else {
                initiateOpenAccount();
            }
        }
    }

    /**
     * Uses the default serial executor, unlike the thread-pool executor used for the initiate and
     * preference tasks.
     */
    private void openAccount(String authCode) {
        new OpenAccountTask(authCode).execute();
    }

    /**
     * Both buttons record which provider was chosen, but only the Google button starts a sign-in
     * flow.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.facebook) {
            type = 3;
        } else if (id == R.id.glus) {
            type = 2;
            signIn();
        }
    }

    /**
     * Launches the Google sign-in screen; its result comes back through onActivityResult with
     * RC_SIGN_IN.
     */
    private void signIn() {
        if (mGoogleApiClient == null) {
            Toast.makeText(getActivity(), "error occurred", Toast.LENGTH_LONG).show();
            return;
        }
        Intent signInIntent = Auth.GoogleSignInApi
                .getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Results are handled only when the Google button set type to 2 and the request code matches;
     * any other result is passed to the superclass only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent paramIntent) {
        super.onActivityResult(requestCode, resultCode, paramIntent);
        if (type==2) {
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi
                        .getSignInResultFromIntent(paramIntent);
                handleSignInResult(result);
            }
        }
    }

    /**
     * On success, fills the name field with the account's given and family names and keeps the
     * display name and photo address in fields; any failure while reading the account is printed,
     * and an unsuccessful result shows a toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            String personName;
            String personPhotoUrl;
            String email;
            String personId;
            try {
                personName = acct.getDisplayName();
                email = acct.getEmail();
                // Accounts without a profile photo keep the default image
                personPhotoUrl = acct.getPhotoUrl() != null
                        ? acct.getPhotoUrl().toString() : imageurl;
                personId = acct.getId();
                // Given and family names are joined with one space, so "Jane" and "Doe" become
                // "Jane Doe"; this, not the display name, goes into the form.
                String full = acct.getGivenName() + " " + acct.getFamilyName();
                usrname = acct.getDisplayName();
                imageurl = personPhotoUrl;

                signinTask(full);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), "error occurred", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the phone field's window token to hide the keyboard; nothing happens before the views
     * exist.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (txtPhoneNumber != null)
            imm.hideSoftInputFromWindow(txtPhoneNumber.getWindowToken(), 0);
    }

    /**
     * Method to initiate open account
     */
    private void initiateOpenAccount() {
        // Runs on the shared thread pool, so it does not queue behind other tasks that use the
        // serial executor.
        new InitiateOpenAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Method to change from openAccount fragment to home activity
     */
    private void openHomeActivity() {
        // Persist welcome screen as viewed
        persistWelcomeShown();

        // Start new activity which will be the home fragment container
        // activity
        Intent i = new Intent(getActivity(), HomeActivity.class);
        // Clears the current task so the back button cannot return to this form after the account
        // is opened.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    /**
     * Method to persist welcome screen as viewed in the background
     */
    private void persistWelcomeShown() {
        // Writes the welcome-shown flag off the UI thread because saveWelcomeShownToPreferences
        // uses the synchronous commit.
        new PersistWelcomeShownReadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

/**
 * First server step: checks the customer product, decrypts the returned key material and sends the
 * initiate request, then either starts waiting for a code or shows the server's message.
 */
private class InitiateOpenAccountTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Starts at 4 so that any path that never gets a server status, such as a missing token or a
     * key split into anything other than two parts, takes the failure branch in onPostExecute.
     */
    private int status = 4;
    private String serverStatusMessage;

    /**
     * Clears SMSReceived so a code received on an earlier attempt cannot stop the manual dialog
     * for this one, then shows progress and hides the keyboard.
     */
    @Override
    protected void onPreExecute() {
        // initializing loading view
        SMSReceived = false;
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        // hide keyboard
        hideKeyboard();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {
            // Installation ID and IMSI are read here but sent only with the initiate request, not
            // with the product check.
            String installationID = Installation.id(getActivity());
            String imsi = Utils.getIMSI(getActivity(), app);
            // Only the formatted phone number and the 254 prefix carry user data; the other
            // arguments are fixed.
            JSONObject jsonObject = ServerCommunication.checkCustomerProduct(
                    getActivity(), "0", "0",
                    phoneNumber, "0", "254", "");

            // getString throws JSONException when "appk" is absent, which lands in the JSON catch
            // with the generic message.
            String userToken = jsonObject.getString("appk");
            if (userToken != null) {
                RSAEncryptor decrypter = new RSAEncryptor();
                // The RSA-decrypted bytes are turned into a string with the platform default
                // charset before splitting.
                byte[] tokenBytes = decrypter.decrypt(userToken);
                String mytoken = new String(tokenBytes);

                if (!mytoken.equals("")) {
                    String[] userKeys = mytoken
                            .split(Configs.USER_KEYS_SEPARATOR);

                    // Exactly two parts are expected: the first becomes the app secret key and the
                    // second the IV; any other count skips the initiate request and leaves status
                    // at 4.
                    if (userKeys.length == 2) {
                        app.setDefaultAppSecretKey(userKeys[0]);
                        app.setDefaultAppIv(userKeys[1]);

                        // The MCrypt instance is created only after the key and IV are set on the
                        // application object.
                        JSONObject mytokenJSON = ServerCommunication
                                .initiateOpenAccount(getActivity(),
                                        new MCrypt(app, true), 2, installationID, imsi, phoneNumber, phoneNumber,"254");

                        // A response without "status" or "message" throws, keeping status at its
                        // earlier value and replacing the message with the generic one.
                        status = mytokenJSON.getInt("status");
                        serverStatusMessage = mytokenJSON.getString("message");
                    }
                }
            }
        } catch(IOException e) {
            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            // Each failure sets the same user-facing message; the exception is only logged.
            serverStatusMessage = "We were unable to verify your phone number";
        } catch(JSONException e) {
            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            // failed to parse json
            serverStatusMessage = "We were unable to verify your phone number";
        } catch(Exception e) {
            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            serverStatusMessage = "We were unable to verify your phone number";
        }

        // The Boolean result is unused; onPostExecute works from the status and message fields.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            // On status 1 the progress dialog stays open and the timer starts, so the next step
            // comes from the receiver or from the timer's manual dialog.
            if (status == 1) {
                startVerificationTimer();
            }
            else {
                // removing loading view
                progressDialog.dismiss();

                // check status
                if (status == 1002) {
                    // 1002 replaces the server's message with a fixed one; otherwise, if the
                    // device is offline, a connectivity message replaces it.
                    serverStatusMessage = "We were unable to verify your phone number.";
                }
                else if (!Utils.isOnline(getActivity())) {
                    serverStatusMessage = "Please check network connectivity and try again";
                }

                // displaying the response returned by server
                resultDialog = new AlertDialog.Builder(getActivity()).create();
                resultDialog.setTitle("Sorry");
                resultDialog.setMessage(serverStatusMessage);
                resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                resultDialog.dismiss();
                            }
                        });
                resultDialog.show();
            }
        } catch (Exception e) {
            // failed to close progress dialog
        }
    }
}

    /**
     * Second server step: sends the names, ID, formatted number and verification code, then routes
     * the user according to the returned status.
     */
    private class OpenAccountTask extends AsyncTask<String, Void, Boolean> {

        private int status;
        private String statusMessage;
        /**
         * Placeholder shown in the success message when the response holds no account number.
         */
        private String accountNumber = "your account number";
        private String verificationCode;

        // Constructor takes in verification code
        public OpenAccountTask(String verificationCode) {
            this.verificationCode = verificationCode;
        }

        /**
         * The progress dialog is still showing when this follows the broadcast path, so it is only
         * shown again after the manual dialog path closed it.
         */
        @Override
        protected void onPreExecute() {
            // initializing loading view
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                String installationID = Installation.id(getActivity());
                String imsi = Utils.getIMSI(getActivity(), app);

                // Carries the same static names, phone number and ID number that onSubmitClicked
                // stored, together with the verification code passed to the constructor.
                JSONObject mytokenJSON = ServerCommunication
                        .openMbenkiAccout(getActivity(),
                                new MCrypt(app, true),
                                "OPENACC", installationID, imsi,
                                phoneNumber, names, idNumber, verificationCode,
                                "", "", "");

                status = mytokenJSON.getInt("status");
                statusMessage = mytokenJSON.getString("message");
                // Only status 1 reads cust_info, and accNum is optional inside it; getJSONObject
                // throws if cust_info itself is missing.
                if (status == 1) {
                    JSONObject custInfo = mytokenJSON
                            .getJSONObject("cust_info");

                    if (custInfo.has("accNum")) {
                        // Get account number
                        accountNumber = custInfo.getString("accNum");
                    }
                }
                // Statuses 101 and 1 both save the number as the user's phone number; commit
                // blocks, which is acceptable on this background thread.
                if (status == 101 || status == 1) {
                    editor.putString("PS_USER_PHONE_NUMBER", phoneNumber);
                    editor.commit();
                }
            }  catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                // Every failure maps to status 4, which onPostExecute treats as the error branch,
                // and is reported to analytics as a failed opening.
                status = 4;
                statusMessage = "We experienced a problem while registering";
            }
            catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                status = 4;
                statusMessage = "We experienced a problem while registering";
            }
            catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                status = 4;
                statusMessage = "We experienced a problem while registering";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 101 leads to activation, 1 leads to home with activation instructions, and any other
            // status shows the message; analytics logging runs after the dialog, inside the same
            // try, so it is skipped if showing a dialog throws.
            try {
                // removing loading view
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Check status code
                if (status == 101) {

                    // Reload map
                    HomeFragment.reloadMap = true;

                    // Persist flag indicating there is a verified account
                    persistUserHasAccountFlag(Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG);

                    // displaying the response returned by server
                    resultDialog = new AlertDialog.Builder(getActivity())
                            .create();
                    resultDialog.setTitle("Success");
                    resultDialog.setMessage(statusMessage);
                    resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "PROCEED",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    resultDialog.dismiss();
                                    // Sets ActivationFragment's static flags before starting
                                    // ActivationActivity, so the fragment hosted there can read
                                    // them and begin with the customer product check for this
                                    // number.
                                    ActivationFragment.profileFetchedBySmsReceiver = false;
                                    ActivationFragment.forceChangePin = false;
                                    ActivationFragment.alreadyUsingApp = false;
                                    ActivationFragment.initiateCheckCustomerProduct = true;
                                    ActivationFragment.mobileNumberTemp = phoneNumber;
                                    // Start new activity which will be the activation
                                    // fragment container activity
                                    Intent i = new Intent(getActivity(),
                                            ActivationActivity.class);
                                    // Clearing the task removes this form from the back stack.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(i);
                                }
                            });

                    // The dialog can be closed only by PROCEED, so the activation step cannot be
                    // skipped by pressing back or tapping outside.
                    resultDialog.setCancelable(false);
                    resultDialog.setCanceledOnTouchOutside(false);
                    resultDialog.show();
                } else if (status == 1) {

                    // Reload map
                    HomeFragment.reloadMap = true;

                    // Persist flag indicating there is an unverified account
                    persistUserHasAccountFlag(Configs.USER_HAS_UNVERIFIED_ACCOUNT_FLAG);

                    // Server message followed by bold and italic activation instructions, rendered
                    // through Html.fromHtml below.
                    String message = statusMessage + "<strong><br/><br/>To activate account: <br/><br/></strong>" +
                            "<i>" + Configs.OPEN_ACCOUNT_DIALOG_SUMMARY_3 + "</i>";
                    // Every "*ACC" placeholder in the message is replaced by the account number,
                    // or by the placeholder text when none was returned.
                    message = message.replace("*ACC", accountNumber);

                    // displaying the response returned by server
                    resultDialog = new AlertDialog.Builder(getActivity())
                            .create();
                    resultDialog.setTitle("Success");
                    // Html.fromHtml turns the br, strong and i tags into line breaks and styled
                    // text.
                    resultDialog.setMessage(Html.fromHtml(message));
                    resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    resultDialog.dismiss();
                                    // Opening home also marks the welcome screen as shown, in the
                                    // background.
                                    openHomeActivity();
                                }
                            });
                    resultDialog.setCancelable(false);
                    resultDialog.setCanceledOnTouchOutside(false);
                    resultDialog.show();
                } else {
                    // displaying the response returned by server
                    resultDialog = new AlertDialog.Builder(getActivity())
                            .create();
                    resultDialog.setTitle("Sorry");
                    resultDialog.setMessage(statusMessage);
                    resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    resultDialog.dismiss();
                                }
                            });
                    resultDialog.show();
                }

                // Add log to firebase
                logAccountCreation(status);
            } catch (Exception e) {
                // failed to close progress dialog
            }
        }
    }

    /**
     * Runs saveWelcomeShownToPreferences off the UI thread; it has no pre or post step.
     */
    public class PersistWelcomeShownReadTask extends
            AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            saveWelcomeShownToPreferences();
            return null;
        }
    }

    /**
     * Method to save welcome shown to preferences
     */
    private void saveWelcomeShownToPreferences() {
        // save welcome shown
        editor.putBoolean("PS_WELCOME_SCREEN_SHOWN", true);
        // Uses the shared editor, so any other change already staged on it is committed here too.
        editor.commit();
    }

    /**
     * Method to save flag indicating whether the user has an account
     *
     * @param userHasAccount
     *            Flag that shows whether user has account
     */
    private void persistUserHasAccountFlag(int userHasAccount) {
        // Stores the verified or unverified account flag from Configs; commit writes it
        // synchronously on the UI thread where onPostExecute runs.
        editor.putInt("PS_USER_HAS_ACC_KEY", userHasAccount);
        editor.commit();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Gets the application object again if onActivityCreated has not set it yet.
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }

        // Register IncomingSMS receiver
        IntentFilter focusIntentFilter = new IntentFilter(
                "KCBOpenAccMessage.intent.MAIN");
        // Not exported, so broadcasts from other apps are not delivered to it.
        getActivity().registerReceiver(incomingActivationSmsReceiver,
                focusIntentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume; without it the receiver would stay registered
        // after the fragment leaves the screen.
        getActivity().unregisterReceiver(incomingActivationSmsReceiver);
    }

    /**
     * Method to (re)start the timer that waits for sms verification
     */
    public void startVerificationTimer() {
        // Cancelling first restarts the full 30 seconds when the initiate step succeeds more than
        // once.
        timer.cancel();
        timer.start();
    }

    /**
     * Method used to create and show manual activation dialog
     */
    private void showManualVerificationDialog() {
        // Title, summary, button label and hint all come from Configs.
        String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
        String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
        String positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

        LayoutInflater li = getActivity().getLayoutInflater();
        View dialogView = li.inflate(R.layout.dialog_view_manual_activation,
                null);

        TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
        TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
        final EditText txtServiceAuthCode = (EditText) dialogView
                .findViewById(R.id.activation_code);
        TextView txtPositiveAction = (TextView) dialogView
                .findViewById(R.id.action_ok);
        TextView txtNegativeAction = (TextView) dialogView
                .findViewById(R.id.action_cancel);

        // Set texts
        txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
        txtTitle.setText(title);
        txtSummary.setText(summary);
        txtPositiveAction.setText(positiveLabel);
        // Only a positive action is offered; the dialog can still be closed with back because it
        // is cancelable.
        txtNegativeAction.setVisibility(View.GONE);

        // text options
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtPositiveAction.setTypeface(tf3);
        txtNegativeAction.setTypeface(tf3);
        txtNegativeAction.setVisibility(View.GONE);
        txtSummary.setLineSpacing(0.0f, 1.3f);

        alertDialogBuilder.setView(dialogView);

        // The dialog is centred and its dim background is cleared, so the screen behind stays
        // undimmed.
        final AlertDialog manualActivationDialog = alertDialogBuilder.create();
        Window window = manualActivationDialog.getWindow();
        WindowManager.LayoutParams wlp = manualActivationDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back cancels the dialog, but outside touches do not, so a stray tap does not lose a
        // typed code.
        manualActivationDialog.setCancelable(true);
        manualActivationDialog.setCanceledOnTouchOutside(false);

        txtPositiveAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Initiate verification process. Send service authorization
                // code to server
                String authCode = txtServiceAuthCode.getText().toString()
                        .trim();
                // A blank or whitespace-only code is not sent; the field is marked invalid and the
                // dialog stays open.
                if (authCode.equals("")) {
                    // Validate authCode
                    txtServiceAuthCode
                            .setBackgroundResource(R.drawable.card_bg_edit_text_invalid_msisdn);
                } else {
                    // Close dialog
                    manualActivationDialog.dismiss();

                    // Closes the dialog before starting OpenAccountTask, which then shows the
                    // progress dialog again.
                    openAccount(authCode);
                }
            }
        });

        // Show alert dialog
        manualActivationDialog.show();

        // Start monitoring edit texts
        txtServiceAuthCode.addTextChangedListener(new TextWatcher() {
            // Any edit restores the normal background, undoing the invalid marking.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                txtServiceAuthCode
                        .setBackgroundResource(R.drawable.card_bg_edit_text_activate);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Method to log the account creation result to firebase
     *
     * @param accountStatus
     *            Response code from the server
     */
    private void logAccountCreation(int accountStatus) {
        // 101 logs an authorized opening, 1 an unauthorized one, and every other status, including
        // the 4 set on errors, logs a failure with empty parameters.
        Bundle params = new Bundle();

        if (accountStatus == 101) {
            params.putString("account_authorized", "yes");
            mFirebaseAnalytics.logEvent("opened_authorized_account", params);
        } else if (accountStatus == 1) {
            params.putString("account_authorized", "no");
            mFirebaseAnalytics.logEvent("opened_unauthorized_account", params);
        } else {
            mFirebaseAnalytics.logEvent("open_account_failed", params);
        }
    }

    /**
     * Connection failures reported by the auto-managed client are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
