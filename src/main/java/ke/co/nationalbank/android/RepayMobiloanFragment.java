/*
 * Runs the loan repayment screen. It refreshes the application object in the background, then
 * builds an amount field that regroups digits as they are typed and an account spinner that sets
 * the paying account. After the user confirms, it gets a PIN, either the one cached on the user
 * object or one from a passcode activity, and sends an "MLRP" service request on a background
 * thread. A 301 reply stores an authorization reference, keeps the progress dialog open and starts
 * a 30 second timer: a broadcast carrying a code resubmits the request, otherwise a retry dialog
 * appears. Final outcomes go to TransactionStatusActivity through its static fields and to
 * Firebase Analytics.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONObject;

import widget.BezelImageView;

public class RepayMobiloanFragment extends Fragment {
    private static final boolean DEBUG = false;
    /**
     * Request code passed to startActivityForResult for the passcode screen and matched in
     * onActivityResult to pick out that screen's result.
     */
    private static final int REQUEST_CODE_PASSCODE = 522;
    private LinearLayout layoutPinHolder;
    /**
     * Static, so every instance shares it. RepayMobiloanTask generates it only while it is empty.
     * It is cleared before an authorization-code resubmission, on RETRY, and when the status
     * screen is shown, so each of those paths sends a freshly generated stamp.
     */
    public static String clientStamp = "";
    /**
     * Last server status. It is written by RepayMobiloanTask on the background thread and read
     * afterwards in onPostExecute and showServiceStatusDialog. Values handled: 1 success, 301
     * authorization code required, 404 profile reset, 4 local failure; any other value is treated
     * as a failure with the server's message.
     */
    private int status;
    private ProgressDialog progressDialog;
    private MyApplication app;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private EditText txtAmount;
    private TextView txtLinkSubmit, txtPhoneNumber, txtEnterPinLabel;
    private TextView txtNumber0, txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5, txtNumber6,
            txtNumber7, txtNumber8, txtNumber9, txtNumberExtras0, txtNumberExtras1, txtNumberExtras2,
            txtNumberExtras3, txtNumberExtras4, txtNumberExtras5, txtNumberExtras6,
            txtNumberExtras7, txtNumberExtras8, txtNumberExtras9;
    private ImageView imgNumberDelete;
    private LinearLayout layoutNumber0, layoutNumber1, layoutNumber2, layoutNumber3, layoutNumber4, layoutNumber5,
            layoutNumber6, layoutNumber7, layoutNumber8, layoutNumber9, layoutNumberDelete,
            layoutGo;
    private Button btnGo;
    private BezelImageView imgProfileDefault, imgProfile;
    private RelativeLayout linkSubmit, layoutProfileAccount, layoutProfileImage;
    private Spinner spinnerUserAccounts;
    private String jobCategory;
    private Category category;
    private int position;
    private Typeface tf, tf2, tf3;
    private int profileImageWidth;
    private int profileImageHeight;
    private int downSampleImageWidth;
    /**
     * Sent with every request. setDefaultAccount sets it to 2 for a card source and to 1 for any
     * other source.
     */
    private int paymentMethod = 1;//default simbapoints
    /**
     * Parsed from the amount field in validateRequest. It is then reused for the request, the
     * status screen and the analytics event.
     */
    private double amount;
    private AlertDialog profileDialog, resultDialog, confirmationDialog, passCodeDialog;
    /**
     * Set to true by the broadcast receiver and back to false by startServiceAuthTimer. The
     * timer's onFinish reads it to decide whether a code arrived in time.
     */
    private boolean SMSReceived = false;
    /**
     * Empty until a 301 reply supplies a reference. From then on it is sent with each later
     * request from this fragment, including resubmissions with a code and RETRY requests.
     */
    private String serviceAuthRef = "";
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    protected int RECIPIENTS_LOADER_ID = 1;

    private boolean fetchedOnline = false;
    /**
     * PIN for the next request. It is filled from the cached user PIN, from the passcode activity
     * result, or digit by digit from the keypad, and cleared by resetPin once a final reply
     * arrives.
     */
    private String pin = "";
    /**
     * Pool of dot images that pinCircleDrawables pops from, one per keypad digit.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<>();
    int phoneType;

    /**
     * 30 000 ms countdown with a 1 500 ms tick. onTick does nothing, so only the end of the full
     * wait has an effect.
     */
    private CountDownTimer timer = new CountDownTimer(30000, 1500) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            // The retry dialog replaces the progress dialog only if no code broadcast came in and
            // the request is still visibly waiting. Exceptions are swallowed so a timer that ends
            // after the screen has gone does not crash.
            if (!SMSReceived) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        showManualServiceAuthDialog();
                    }
                } catch (Exception ex) {
                }
            }
        }
    };

    /**
     * Loads fresh user data off the main thread, then builds the views on the main thread. Its
     * dialog is created in the constructor, so the task must be built while getActivity() is
     * non-null.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog initializeProgressDialog;

        public InitializeFragmentTask() {
            initializeProgressDialog = new ProgressDialog(getActivity());
        }


        @Override
        protected void onPreExecute() {
            initializeProgressDialog.setMessage("Loading...");
            initializeProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Returns null, so onPostExecute gets no success value and just continues to the view
            // setup.
            UserUtils.refreshApplicationObject(getActivity(), app);
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (initializeProgressDialog.isShowing()) {
                    initializeProgressDialog.dismiss();
                }
                // initializeViews runs only after the refresh, so the spinner and profile image
                // are built from the refreshed user object. Any exception here is swallowed.
                initializeViews();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * One request round trip. The PIN and authorization code are captured when the task is built;
     * its pin field shadows the fragment's pin, so later changes to the fragment's field do not
     * reach a task that is already running.
     */
    private class RepayMobiloanTask extends AsyncTask<Integer, Void, Boolean> {

        String dialogTitle;
        String statusMessage;
        private String pin, serviceAuthCode;

        public RepayMobiloanTask(String pin, String serviceAuthCode) {
            this.pin = pin;
            this.serviceAuthCode = serviceAuthCode;
        }

        @Override
        protected void onPreExecute() {
            // Uses the fragment's shared progressDialog. After a 301 it stays open while waiting
            // for the code, and the timer checks isShowing on this same dialog.
            progressDialog.setMessage("Processing...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(final Integer... params) {
            try {
                MCrypt mCrypt = new MCrypt(app, true);
                // Generated once and reused by every request until one of the clearing paths
                // empties it again.
                if (clientStamp.equals("")) {
                    clientStamp = Utils.generateClientStamp(app, mCrypt);
                }
                // The default account number is read when the request is sent, so an account
                // chosen in the spinner before confirming is the one used. serviceAuthRef and
                // serviceAuthCode are empty on a first attempt and filled on a resubmission after
                // a 301.
                JSONObject tokenObject = ServerCommunication.makeServiceRequest(getActivity(), mCrypt, app, "MLRP", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, app.getUser_2().getPhoneNumber(), amount, "", 1, clientStamp, serviceAuthRef, serviceAuthCode, "", paymentMethod, phoneType);
                status = tokenObject.getInt("status");
                statusMessage = tokenObject.getString("message");

                // On 301 only the reference is kept; dialogTitle stays unset because no result
                // dialog follows.
                if (status == 301) {
                    serviceAuthRef = tokenObject.getString("svc_auth_ref");
                } else {
                    if (status == 1) {
						// Status 1 bumps this service's count in the user's frequently used
						// services.
						UserUtils.addTransactionToTopServiceCount(getActivity(),"MLRP");
                    } else {
                        dialogTitle = "Failure";
                    }
                }
            } catch (Exception ex) {
                // Any exception, including a missing key in the reply, becomes local status 4 with
                // a generic message. The message names the connection when Utils.isOnline reports
                // the device offline.
                status = 4;
                dialogTitle = "Failure";
                statusMessage = "An error occurred.";
                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
                if (!Utils.isOnline(getActivity())) {
                    statusMessage = "An error occurred. Kindly check your internet connection";
                }
            }
            // The outcome travels through the status, statusMessage and dialogTitle fields, not
            // the returned value.
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // A 301 keeps the progress dialog open and hands over to the timer and the
                // broadcast receiver.
                if (status == 301) {
                    startServiceAuthTimer();
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    hideKeyboard();
                    // Clears the fragment's pin so the next attempt asks for it again unless it is
                    // cached; the task's own captured pin is not touched.
                    resetPin();
                    // 404 shows the profile reset dialog instead of the transaction status screen.
                    if (status == 404) {
                        Utils.showProfileResetDialog(getActivity());
                    } else {
                        if (status == 1) {
                            // pin here is the task's captured value. Storing it on success lets
                            // proceeedWithRequest skip the passcode screen on the next repayment,
                            // until startResetPinTimer clears it.
                            app.getUser_2().setPin(pin);
                            app.startResetPinTimer();
                        }
                        showServiceStatusDialog(statusMessage, amount, "");
                    }
                    // Reached for every non-301 outcome, so 404 and local failures are reported as
                    // failed transactions too.
                    sendFirebaseAnalyticsReport(status, amount);
                }
            } catch (Exception ex) {
                Log.i(">>>>>>>>", ">>>>>>>exception>>>>");
            }
        }
    }

    /**
     * Takes no arguments; the fragment gets all its data from the application object.
     */
    public static RepayMobiloanFragment create() {
        RepayMobiloanFragment fragment = new RepayMobiloanFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fonts are loaded once here and reused by every dialog the fragment builds.
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.repay_mobiloan_fragment, container, false);
        txtAmount = (EditText) root.findViewById(R.id.amount);
        layoutProfileAccount = (RelativeLayout) root.findViewById(R.id.profile_account_header);
        imgProfileDefault = (BezelImageView) root.findViewById(R.id.profile_image_default);
        imgProfile = (BezelImageView) root.findViewById(R.id.profile_image);
        layoutProfileImage = (RelativeLayout) root.findViewById(R.id.profile_image_holder);
        txtLinkSubmit = (TextView) root.findViewById(R.id.link_submit_label);
        linkSubmit = (RelativeLayout) root.findViewById(R.id.link_submit);
        spinnerUserAccounts = (Spinner) root.findViewById(R.id.spinner_accounts);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // app must be set before initializeFragment, because the background task refreshes this
        // object.
        app = (MyApplication) getActivity().getApplication();
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        progressDialog = new ProgressDialog(getActivity());
        profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
        // Starts asynchronously; listeners and adapters are only attached once
        // InitializeFragmentTask completes.
        initializeFragment();
        if (Utils.isHmsAvailable(getActivity())) {
            phoneType = HomeActivity.PHONE_TYPE;
        } else {
            phoneType = 1;
        }
        // Whichever branch ran above, this assignment sets the value that RepayMobiloanTask sends
        // as phoneType.
        phoneType = HomeActivity.PHONE_TYPE;//override

    }

    private void initializeFragment() {
        // Runs on the thread-pool executor, while RepayMobiloanTask uses execute().
        new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initializeViews() {
        setTextTypeFaces();
        initializeFragmentViews();
        linkSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateRequest();
            }
        });
        setAmountTextWatcher();
    }

    private void initializeFragmentViews() {
        // With no accounts the app restarts HomeActivity; no adapter or spinner listener is set up
        // in that case.
        if (app.getUser_2().getUserAccounts().isEmpty()) {
            reloadApplication();
        } else {

            // The custom image replaces the default only when a URL exists; otherwise the default
            // image stays visible.
            if (!app.getUser_2().getUserImageUrl().equals("")) {

                imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
                imgProfile.setVisibility(View.VISIBLE);
                imgProfileDefault.setVisibility(View.GONE);
            }
            UserAccountsAdapter adapter = new UserAccountsAdapter(getActivity(), app, app.getUser_2().getPaymentSources(), R.color.button_color_2_shade_2);
            spinnerUserAccounts.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            //set selected user account
            for (int i = 0; i < app.getUser_2().getUserAccounts().size(); i++) {

                if (app.getUser_2().getUserAccounts().get(i).get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))) {
                    spinnerUserAccounts.setSelection(i);
                }
            }

            spinnerUserAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.e(">>>>>", ">>>>>>>item selected");
                    // position indexes getPaymentSources, the same list given to the adapter.
                    HashMap<String, String> sourceAccount = app.getUser_2().getPaymentSources().get(position);
                    setDefaultAccount(sourceAccount);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Log.e(">>>>>", ">>>>>>>nothing selected");

                }
            });

            // Tapping the header or the profile image opens the account dropdown.
            layoutProfileAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spinnerUserAccounts.performClick();
                }
            });

            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spinnerUserAccounts.performClick();
                }
            });


        }
    }

    private void validateRequest() {
        String txtAmountData = txtAmount.getText().toString();
        // Input with no digits at all, such as "" or ".", is rejected before any parsing.
        if (txtAmountData.replaceAll("[^0-9]", "").equals("")) {
            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
        } else {
            DecimalFormat df = new DecimalFormat("#,###");
            // Removes the grouping separator and turns the locale's decimal separator into '.', so
            // parseDouble reads it. In a locale with ',' grouping and '.' decimal, "1,234.5"
            // becomes "1234.5" and then 1234.5.
            amount = Double.parseDouble(txtAmountData.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(df.getDecimalFormatSymbols().getDecimalSeparator(), '.'));
            // The double is concatenated directly, so 1234 shows as "1234.0". The account number
            // is masked before display, and the text is passed through the HTML styler in the
            // dialog.
            showConfirmationDialog("Repay loan: " + Utils.getDefaultCurrency(app) + " " + amount + " using account " + app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY) + " " + Utils.maskAccountNumber(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY)));

        }
    }

    private void proceeedWithRequest() {
        // A non-empty cached PIN sends at once; otherwise the passcode activity runs and its
        // result comes back through onActivityResult.
        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            repayMobiloan();
        } else {
            showPassCodeDialog();
        }
    }

    private void setAmountTextWatcher() {
        txtAmount.addTextChangedListener(new TextWatcher() {
            // The first format groups whole numbers; the second allows up to two fraction digits.
            DecimalFormat decimalFormatter = new DecimalFormat("#,###");
            DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
            boolean hasFractionalPart = false;
            boolean endsWithDecimal = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records whether the text ends with, or contains, the decimal separator, so
                // afterTextChanged can pick a formatting path.
                if (s.toString().endsWith(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))) {
                    endsWithDecimal = true;
                    hasFractionalPart = true;
                } else if (s.toString().contains(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))) {
                    hasFractionalPart = true;
                    endsWithDecimal = false;
                } else {
                    hasFractionalPart = false;
                    endsWithDecimal = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removed before setText and added back at the end; otherwise setText would call
                // this method again recursively.
                txtAmount.removeTextChangedListener(this);
                try {
                    int length = txtAmount.getText().length();
                    String originalString = s.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    // Grouping separators are stripped first so that re-typed text parses cleanly.
                    // Empty text throws ParseException, which is caught, leaving the field empty
                    // with the listener reattached.
                    Number number = decimalFormatterFractionalPart.parse(originalString);
                    int cp = txtAmount.getSelectionStart();
                    // A trailing separator is left as typed. Formatting 1234 would give "1,234"
                    // and drop the separator before the user can type the fraction.
                    if (endsWithDecimal) {
                    } else {
                        if (hasFractionalPart) {
                            String fraction = originalString.substring(originalString.indexOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()) + 1);
                            // Keeps the trailing zeros the user typed, up to two digits: "1234.50"
                            // has fraction "50", so two digits are forced and the result is
                            // "1,234.50" rather than "1,234.5".
                            decimalFormatterFractionalPart.setMinimumFractionDigits(Math.min(fraction.length(), 2));
                            txtAmount.setText(decimalFormatterFractionalPart.format(number));
                        } else {
                            // Whole numbers are regrouped: typing "12345" gives "12,345".
                            txtAmount.setText(decimalFormatter.format(number));
                        }
                    }
                    int newLength = txtAmount.getText().length();
                    // Shifts the cursor by the number of characters formatting added or removed.
                    // Cursor 5 in "12345" becomes 5 + (6 - 5) = 6 in "12,345", still after the
                    // last digit.
                    int selection = (cp + (newLength - length));
                    // A result of 0 or one past the end falls back to just before the last
                    // character.
                    if (selection > 0 && selection <= txtAmount.getText().length()) {
                        txtAmount.setSelection(selection);
                    } else {
                        //prevent FC
                        txtAmount.setSelection(txtAmount.getText().length() - 1);
                    }
                } catch (NumberFormatException nfe) {
                    Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
                } catch (ParseException e) {
                    Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
                }
                txtAmount.addTextChangedListener(this);
            }
        });

    }

    private void setTextTypeFaces() {
        txtAmount.setTypeface(tf);
        txtLinkSubmit.setTypeface(tf);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethod;
        inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //Hide the soft keyboard
        if (getActivity().getCurrentFocus() != null) {
            // Runs only when some view has focus; that view's token is needed to close the
            // keyboard.
            inputMethod.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    private void repayMobiloan() {
        // Starts with an empty code; any stored serviceAuthRef is still sent from the field.
        new RepayMobiloanTask(pin, "").execute();
    }

    private void showServiceStatusDialog(String status_message, double amount, String transactionId) {
        // Cleared so the next request gets a newly generated stamp.
        clientStamp = "";
        // TransactionStatusActivity reads these static fields, so all of them must be set before
        // startActivity.
        TransactionStatusActivity.serviceStatus = status;
        TransactionStatusActivity.statusMessage = status_message;
        TransactionStatusActivity.serviceNarration = status_message;
        TransactionStatusActivity.transactionID = "";
        TransactionStatusActivity.serviceLabel = "REQUEST RECEIVED";
        TransactionStatusActivity.amount = amount;
        TransactionStatusActivity.serviceCode = "MLRP";
        TransactionStatusActivity.transactionCategoryID = 1;
        Intent transactionStatusIntent = new Intent(getActivity(), TransactionStatusActivity.class);
        startActivity(transactionStatusIntent);

        // The host closes only on success; after a failure the user returns to this form with the
        // amount still filled in.
        if (status == 1) {
            getActivity().finish();
        }
    }

    private void setPassCodeClickListners() {
        layoutNumber1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(1);
            }
        });

        layoutNumber2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(2);
            }
        });
        layoutNumber3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(3);
            }
        });
        layoutNumber4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(4);
            }
        });
        layoutNumber5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(5);
            }
        });
        layoutNumber6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(6);
            }
        });
        layoutNumber7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(7);
            }
        });
        layoutNumber8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(8);
            }
        });
        layoutNumber9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(9);
            }
        });
        layoutNumber0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(0);
            }
        });

        layoutNumberDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeNumbeFromPIN();
            }
        });

        // Sends the digits collected by appendNumberToPIN; there is no length check before
        // sending.
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passCodeDialog.dismiss();
                repayMobiloan();
            }
        });

    }

    private void appendNumberToPIN(int number) {
        // Each digit also adds one dot view, so the dot count tracks pin's length.
        pin += String.valueOf(number);
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        final View mInformationTextView = mInflater.inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ((ImageView) mInformationTextView.findViewById(R.id.pin_entry)).setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(mInformationTextView);
    }

    private void removeNumbeFromPIN() {
        // Both removals are guarded, so deleting with nothing entered does nothing.
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        }

        if (layoutPinHolder.getChildCount() > 0) {
            View mViewToRemove = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager) mViewToRemove.getParent()).removeView(mViewToRemove);
        }
    }

    private void showPassCodeDialog_bkp() {
        // Clears any earlier digits before the keypad appears. The keypad fields are looked up
        // before setPassCodeViews, which styles them and attaches the click listeners.
        resetPin();
        int imageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View passCodeView = inflater.inflate(R.layout.passcode_layout, null);
        txtPhoneNumber = (TextView) passCodeView.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) passCodeView.findViewById(R.id.enter_pin_label);
        txtPhoneNumber.setLineSpacing(0f, 1.1f);

        layoutPinHolder = (LinearLayout) passCodeView.findViewById(R.id.pin_holder);
        txtNumber1 = (TextView) passCodeView.findViewById(R.id.number_1);
        txtNumber2 = (TextView) passCodeView.findViewById(R.id.number_2);
        txtNumber3 = (TextView) passCodeView.findViewById(R.id.number_3);
        txtNumber4 = (TextView) passCodeView.findViewById(R.id.number_4);
        txtNumber5 = (TextView) passCodeView.findViewById(R.id.number_5);
        txtNumber6 = (TextView) passCodeView.findViewById(R.id.number_6);
        txtNumber7 = (TextView) passCodeView.findViewById(R.id.number_7);
        txtNumber8 = (TextView) passCodeView.findViewById(R.id.number_8);
        txtNumber9 = (TextView) passCodeView.findViewById(R.id.number_9);
        txtNumber0 = (TextView) passCodeView.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView) passCodeView.findViewById(R.id.number_delete_image);
        txtNumberExtras1 = (TextView) passCodeView.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) passCodeView.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) passCodeView.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) passCodeView.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) passCodeView.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) passCodeView.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) passCodeView.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) passCodeView.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) passCodeView.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) passCodeView.findViewById(R.id.number_extras_0);

        layoutNumber1 = (LinearLayout) passCodeView.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) passCodeView.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) passCodeView.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) passCodeView.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) passCodeView.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) passCodeView.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) passCodeView.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) passCodeView.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) passCodeView.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) passCodeView.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) passCodeView.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) passCodeView.findViewById(R.id.number_delete_holder);
        btnGo = (Button) passCodeView.findViewById(R.id.go_button);
        setPassCodeViews();
        builder.setView(passCodeView);
        passCodeDialog = builder.create();
        WindowManager.LayoutParams wlp = passCodeDialog.getWindow().getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(wlp);
        passCodeDialog.show();
    }


    /**
     * Applies fonts and the label, then attaches the listeners; it needs the fields looked up by
     * the keypad dialog builder first.
     */
    private void setPassCodeViews() {
        txtNumber1.setTypeface(tf3);
        txtNumber2.setTypeface(tf3);
        txtNumber3.setTypeface(tf3);
        txtNumber4.setTypeface(tf3);
        txtNumber5.setTypeface(tf3);
        txtNumber6.setTypeface(tf3);
        txtNumber7.setTypeface(tf3);
        txtNumber8.setTypeface(tf3);
        txtNumber9.setTypeface(tf3);
        txtNumber0.setTypeface(tf3);
        txtNumberExtras1.setTypeface(tf);
        txtNumberExtras2.setTypeface(tf);
        txtNumberExtras3.setTypeface(tf);
        txtNumberExtras4.setTypeface(tf);
        txtNumberExtras5.setTypeface(tf);
        txtNumberExtras6.setTypeface(tf);
        txtNumberExtras7.setTypeface(tf);
        txtNumberExtras8.setTypeface(tf);
        txtNumberExtras9.setTypeface(tf);
        txtNumberExtras0.setTypeface(tf);
        txtPhoneNumber.setTypeface(tf);
        txtEnterPinLabel.setTypeface(tf2);
        txtEnterPinLabel.setText("Enter  PIN");
        setPassCodeClickListners();
    }

    private int pinCircleDrawables() {
        // Refills when empty. pop takes the last item added, so digits get dot7, dot1, dot2, dot3,
        // dot4, dot6 in turn, and a seventh digit starts over with dot7. resetPin does not touch
        // this stack, so the sequence carries on across entries.
        if (stackPinCircleDrawables.isEmpty()) {
            stackPinCircleDrawables.add(R.drawable.dot6);
            stackPinCircleDrawables.add(R.drawable.dot4);
            stackPinCircleDrawables.add(R.drawable.dot3);
            stackPinCircleDrawables.add(R.drawable.dot2);
            stackPinCircleDrawables.add(R.drawable.dot1);
            stackPinCircleDrawables.add(R.drawable.dot7);
        }
        return stackPinCircleDrawables.pop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores app if the fragment resumes without it, since the receiver and later requests
        // use it.
        if (app == null) {
            app = ((MyApplication) getActivity().getApplication());
        }
        IntentFilter smsFilter = new IntentFilter("KCBMlrpMessage.intent.MAIN");
        // Registered only while resumed and paired with unregisterReceiver in onPause;
        // RECEIVER_NOT_EXPORTED blocks broadcasts from other apps.
        getActivity().registerReceiver(incomingActivationSmsReceiver, smsFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(incomingActivationSmsReceiver);
    }

    private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Set before submitting so the timer's onFinish does not also show the retry dialog.
            SMSReceived = true;
            try {
                String serviceAuthCode = intent.getStringExtra("KCBSVCAUTHCODE");
                submitServiceAuth(serviceAuthCode);
                Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception ex) {
                Log.e("SmsReceiver", "Exception smsReceiver");
            }
        }
    };

    /**
     * Only PROCEED is visible. Dismissing with back or an outside tap sends nothing.
     */
    private void showConfirmationDialog(String summaryMessage) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View confirmationView = inflater.inflate(R.layout.dialog_view_confirmation, null);
        TextView txtTitle = (TextView) confirmationView.findViewById(R.id.title);
        TextView txtSummary = (TextView) confirmationView.findViewById(R.id.summary);
        TextView txtActionOk = (TextView) confirmationView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) confirmationView.findViewById(R.id.action_cancel);
        txtSummary.setText(MyApplication.getStyledTextFromHtml(summaryMessage));
        txtTitle.setText("Repay Loan");
        txtActionOk.setText("PROCEED");
        txtActionCancel.setVisibility(View.GONE);
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOk.setTypeface(tf3);
        txtActionCancel.setTypeface(tf3);
        txtActionCancel.setVisibility(View.GONE);
        txtSummary.setLineSpacing(0f, 1.3f);
        builder.setView(confirmationView);
        confirmationDialog = builder.create();
        Window window = confirmationDialog.getWindow();
        WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);

        txtActionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                proceeedWithRequest();
            }

        });
        confirmationDialog.show();
    }

    private void setDefaultAccount(HashMap<String, String> tempAccount) {
        // Points and card sources change only paymentMethod. Any other source becomes the user's
        // default account, whose number the request sends, and is saved to preferences.
        if (tempAccount.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")) {
            paymentMethod = 1;
        } else if (tempAccount.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
            paymentMethod = 2;
        } else {
            paymentMethod = 1; //bankacc number
            app.getUser_2().setDefaultAccount(tempAccount);
            String accountJson = new JSONObject(tempAccount).toString();
            persistDefaultAccount(accountJson);
        }
    }

    private void persistDefaultAccount(String jsonDDA) {
        try {
            MCrypt mcrypt = new MCrypt(app, true);
            // The account JSON is encrypted with MCrypt and hex-encoded before storing. commit
            // writes synchronously; a failure is only logged, and the in-memory default stays
            // changed.
            String encryptedDDA = MCrypt.bytesToHex(mcrypt.encrypt(jsonDDA));
            editor.putString("PS_DEFAULT_ACCOUNT", encryptedDDA);
            editor.commit();
        } catch (Exception ex) {
            Log.e(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
        }
    }

    public void reloadApplication() {
        Intent i = new Intent(getActivity(), HomeActivity.class);
        getActivity().overridePendingTransition(0, 0);
        // Clears the task so HomeActivity starts fresh and this screen is not left behind.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    private void sendFirebaseAnalyticsReport(int requestStatus, double amount) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Success logs the amount as text together with the default currency; any other status
        // logs a failure event carrying only the service name.
        if (requestStatus == 1) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(amount));
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, Utils.getDefaultCurrency(app));
            firebaseAnalytics.logEvent("repay_mobiloan", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("service", "MLRP");
            firebaseAnalytics.logEvent("transaction_failed", bundle);
        }
    }

    public void startServiceAuthTimer() {
        SMSReceived = false;
        // Cancel then start restarts the full 30 seconds on every 301, instead of continuing an
        // earlier countdown.
        timer.cancel();
        timer.start();
    }

    private void showManualServiceAuthDialog() {
        // Offers RETRY or CANCEL when the code did not arrive before the timer ended.
        showResultDialog_RetryService("Oops!", "Seems like we did not receive the Authorization Code in time.", "RETRY", "CANCEL");
    }

    private void showResultDialog_RetryService(String dialogTitle, String dialogSummary, String positiveResponse, String negativeResponse) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View resultView = inflater.inflate(R.layout.dialog_view, null);
        TextView txtTitle = (TextView) resultView.findViewById(R.id.title);
        TextView txtSummary = (TextView) resultView.findViewById(R.id.summary);
        TextView txtActionOk = (TextView) resultView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) resultView.findViewById(R.id.action_cancel);
        txtSummary.setText(MyApplication.getStyledTextFromHtml(dialogSummary));
        txtTitle.setText(dialogTitle);
        txtActionOk.setText(positiveResponse);
        txtActionCancel.setText(negativeResponse);
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOk.setTypeface(tf);
        txtActionCancel.setTypeface(tf);
        txtSummary.setLineSpacing(0f, 1.4f);
        builder.setView(resultView);
        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        txtActionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RETRY clears the stamp and repeats the whole send path, using the cached PIN or
                // the passcode screen. serviceAuthRef from the 301 is sent again.
                resultDialog.dismiss();
                clientStamp = "";
                proceeedWithRequest();
            }

        });
        txtActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                // CANCEL closes the host activity and abandons the repayment.
                getActivity().finish();
            }
        });
        resultDialog.show();
    }


    //currently not in use
    private void showManualServiceAuthDialog_1() {
        // Asks the user to type the authorization code. An empty entry turns the underline red and
        // keeps the dialog open; any typing restores the normal colour. A non-empty code dismisses
        // the dialog and resubmits.
        String dialogTitle = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
        String dialogSummary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
        String positiveResponse = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View resultView = inflater.inflate(R.layout.dialog_view_manual_activation, null);
        TextView txtTitle = (TextView) resultView.findViewById(R.id.title);
        TextView txtSummary = (TextView) resultView.findViewById(R.id.summary);
        final TextView txtServiceAuthCodeLine = (TextView) resultView.findViewById(R.id.activation_code_line);
        final EditText txtServiceAuthCode = (EditText) resultView.findViewById(R.id.activation_code);
        TextView txtActionOk = (TextView) resultView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) resultView.findViewById(R.id.action_cancel);
        txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
        txtTitle.setText(dialogTitle);
        txtSummary.setText(dialogSummary);
        txtActionOk.setText(positiveResponse);
        txtActionCancel.setVisibility(View.GONE);
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOk.setTypeface(tf3);
        txtActionCancel.setTypeface(tf3);
        txtActionCancel.setVisibility(View.GONE);
        txtSummary.setLineSpacing(0f, 1.3f);
        builder.setView(resultView);
        final AlertDialog manualActivationDialog = builder.create();
        Window window = manualActivationDialog.getWindow();
        WindowManager.LayoutParams wlp = manualActivationDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        manualActivationDialog.setCancelable(true);
        manualActivationDialog.setCanceledOnTouchOutside(false);

        txtActionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = txtServiceAuthCode.getText().toString().trim();
                if (!input.equals("")) {
                    manualActivationDialog.dismiss();
                    submitServiceAuth(input);
                } else {
                    txtServiceAuthCodeLine.setBackgroundResource(R.color.red_text_color);
                }
            }

        });
        manualActivationDialog.show();

        txtServiceAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtServiceAuthCodeLine.setBackgroundResource(R.color.theme_color_9);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void submitServiceAuth(String serviceAuthCode) {
        // Cleared so the resubmission generates a new stamp. pin still holds the value from the
        // first attempt, because resetPin runs only after a non-301 reply.
        clientStamp = "";
        new RepayMobiloanTask(pin, serviceAuthCode).execute();
    }

    private void showPassCodeDialog() {
        Intent i = new Intent(getActivity(), PasscodeActivity.class);
        // The PIN comes back through the application object's temp PIN, which onActivityResult
        // reads.
        startActivityForResult(i, REQUEST_CODE_PASSCODE);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PASSCODE) {
            if (app == null) {
                app = ((MyApplication) getActivity().getApplication());
            }
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK with a non-empty temp PIN continues; a cancelled or empty result
                // leaves the screen waiting for the user.
                if (app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
                    onPinEntered(app.getTempPin());
                }
            }
        }
    }

    public void onPinEntered(String pin) {
        // Stores the PIN first, because repayMobiloan builds its task from this field.
        this.pin = pin;
        repayMobiloan();
    }

    private void resetPin() {
        pin = "";
    }


}
