/*
 * Runs a one-screen bill payment: the user picks a source account, enters a token number and an
 * amount, confirms, and gives a PIN. A background task then sends the request. A reply with status
 * 301 asks for a second-step authorization code. That code arrives by a local broadcast, or, if it
 * has not come within a 30-second timer, the user is offered a retry. Shared fields (pin, amount,
 * recipientAcc, serviceAuthRef, SMSReceived and the static clientStamp) carry state from the first
 * request to its follow-up, so submitRequest must run before submitServiceAuth. Outcomes reach a
 * status activity through its static fields, and the chosen default account is stored encrypted in
 * shared preferences.
 */
package ke.co.nationalbank.android;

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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

import widget.BezelImageView;

public class RAPaymentFragment extends Fragment {

    private static final boolean DEBUG = false;

    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;

    private EditText txtAmount;
    private EditText txtRecipientAcc;
    private EditText txtPin;

    private TextView txtAmountCurrency;

    private ImageView imgDefaultProfile;
    private BezelImageView imgProfile;

    private RelativeLayout layoutProfileAccount;
    private RelativeLayout layoutProfileImage;
    private RelativeLayout layoutRecipientImage;
    private RelativeLayout layoutProfileInfoHolder;

    private TextView txtMeLabel;
    private TextView txtUserAccountName;
    private TextView txtUserAccountNumber;

    private int profileImageWidth;
    private int profileImageHeight;

    /**
     * Opened in onActivityCreated; the editor is kept as a field because persistDefaultAccount
     * writes through it.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private MyApplication app;
    private Button btnSubmit;

    /**
     * Holds the account picker that is currently shown, because adapter rows dismiss it through
     * this field once an account is chosen.
     */
    private AlertDialog profileDialog;

    /**
     * Created once in onActivityCreated and shown by every MakeRequestTask. It stays up through a
     * 301 reply and is dismissed by the final outcome, by a 404, or by the timer's retry path.
     */
    private ProgressDialog progressDialog;

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    /**
     * Set by the broadcast receiver when the auth code arrives and cleared by submitRequest; the
     * timer's onFinish checks it, so a code that arrived in time suppresses the retry dialog.
     */
    private boolean SMSReceived = false;

    /**
     * Reference the server returns with status 301. submitRequest clears it so a first attempt
     * sends it empty, and the follow-up built by submitServiceAuth sends it back together with the
     * code.
     */
    private String serviceAuthRef = "";
    private boolean fetchedOnline = false;
    private String serviceNarration;
    /**
     * Written by MakeRequestTask.doInBackground and read on the UI thread in onPostExecute and
     * showServiceStatusDialog: 1 is success, 301 needs an auth code, 404 leads to the profile
     * reset dialog, and 4 is set locally on any exception.
     */
    private int serviceStatus;

    /**
     * Static, so it outlives this fragment instance. doInBackground generates it when it is empty
     * and later requests reuse it until submitServiceAuth, the RETRY action or
     * showServiceStatusDialog clears it.
     */
    public static String clientStamp = "";
    private String recipientName = Recipient.RECIPIENT_DEFAULT_NAME_ACCOUNT_NUMBER;
    /**
     * Token number captured from its field in showPassCodeLayout; it is null until the submit
     * button has been pressed once.
     */
    private String recipientAcc;

    private Category category;
    private String jobCategory;
    private int position;

    //passcode
    private AlertDialog passCodeDialog;
    /**
     * Drawable ids for the PIN entry dots, refilled and consumed by pinCircleDrawables.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
    private TextView txtNumber1;
    private LinearLayout layoutPinHolder;
    /**
     * Either the digits typed on the keypad or the PIN cached on the user model; MakeRequestTask
     * copies it when constructed, so later edits do not affect a running task.
     */
    private String pin = "";
    private TextView txtNumber2;
    private TextView txtNumber3;
    private TextView txtNumber4;
    private TextView txtNumber5;
    private TextView txtNumber6;
    private TextView txtNumber7;
    private TextView txtNumber8;
    private TextView txtNumber9;
    private TextView txtNumber0;
    private ImageView imgNumberDelete;
    private TextView txtNumberExtras1;
    private TextView txtNumberExtras2;
    private TextView txtNumberExtras3;
    private TextView txtNumberExtras4;
    private TextView txtNumberExtras5;
    private TextView txtNumberExtras6;
    private TextView txtNumberExtras7;
    private TextView txtNumberExtras8;
    private TextView txtNumberExtras9;
    private TextView txtNumberExtras0;
    private LinearLayout layoutNumber1;
    private LinearLayout layoutNumber2;
    private LinearLayout layoutNumber3;
    private LinearLayout layoutNumber4;
    private LinearLayout layoutNumber5;
    private LinearLayout layoutNumber6;
    private LinearLayout layoutNumber7;
    private LinearLayout layoutNumber8;
    private LinearLayout layoutNumber9;
    private LinearLayout layoutGo;
    private LinearLayout layoutNumber0;
    private LinearLayout layoutNumberDelete;
    private Button btnGo;
    /**
     * Amount parsed by the last submitRequest, kept so that submitServiceAuth resends the same
     * value in the follow-up.
     */
    private double amount;

    /**
     * Filled from "trxid" on a successful reply and handed to the status screen.
     */
    private String transactionID = "";

    private TextView txtPhoneNumber;
    private TextView txtEnterPinLabel;

    /**
     * Thirty-second limit on waiting for the auth code, ticking every 1.5 seconds with no work per
     * tick; startServiceAuthTimer starts it after a 301 reply.
     */
    private CountDownTimer timer = new CountDownTimer(30000, 1500) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The retry dialog appears only if no code has arrived and the processing dialog is
            // still showing; any exception here is swallowed and nothing is shown.
            if (!SMSReceived) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        showManualServiceAuthDialog();
                    }
                } catch (Exception e) {
                }
            }
        }
    };
    private AlertDialog resultDialog;
    private AlertDialog confirmationDialog;


    /**
     * Takes the auth code from an intent extra while the fragment is resumed. SMSReceived is set
     * first so that the pending timer will not offer a retry, and then the code goes straight into
     * a follow-up request.
     */
    private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            SMSReceived = true;
            try {
                String SmsAuthCode = intent.getStringExtra("KCBSVCAUTHCODE");
                submitServiceAuth(SmsAuthCode);
                Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");

            } catch (Exception e) {
                Log.e("SmsReceiver", "Exception smsReceiver");
            }
        }
    };

    /**
     * Factory with no arguments; all state comes from the application object at runtime.
     */
    public static RAPaymentFragment create() {
        RAPaymentFragment fragment = new RAPaymentFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded once per fragment by asset name (light, regular, medium) and reused by the form,
        // every dialog and the adapter rows.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views; work that needs the application object or preferences waits for
        // onActivityCreated.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ra_payment_fragment, container, false);

        txtAmount = (EditText) view.findViewById(R.id.amount);
        txtRecipientAcc = (EditText) view.findViewById(R.id.recipient_acc);
        txtPin = (EditText) view.findViewById(R.id.pin);

        txtAmountCurrency = (TextView) view.findViewById(R.id.amount_currency);
        txtUserAccountName = (TextView) view.findViewById(R.id.user_account_name);
        txtUserAccountNumber = (TextView) view.findViewById(R.id.user_account_num);
        layoutProfileAccount = (RelativeLayout) view.findViewById(R.id.profile_account_header);
        btnSubmit = (Button) view.findViewById(R.id.submit_button);
        imgDefaultProfile = (ImageView) view.findViewById(R.id.default_profile_image);
        imgProfile = (BezelImageView) view.findViewById(R.id.profile_image);
        layoutProfileImage = (RelativeLayout) view.findViewById(R.id.profile_image_holder);
        layoutRecipientImage = (RelativeLayout) view.findViewById(R.id.recipient_image_holder);
        txtMeLabel = (TextView) view.findViewById(R.id.me_label);
        layoutProfileInfoHolder = (RelativeLayout) view.findViewById(R.id.profile_info_holder);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // app must be set before initializeLayouts and setProfileAccountView, which read the
        // currency and the user's accounts from it.
        app = (MyApplication) getActivity().getApplication();

        progressDialog = new ProgressDialog(getActivity());

        profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);

        // Same preferences file that persistServiceOptions writes.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        setTextTypeFaces();
        initializeLayouts();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user with no linked accounts has no default account to pay from, so the flow
                // stops at the not-activated dialog before any input is checked.
                if (app.getUser_2().getUserAccounts().isEmpty()) {
                    Utils.showNotActivatedDialog(getActivity());
                    return;
                }
                showPassCodeLayout();
            }
        });

        layoutProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setupUserAccountsProfileDialog();
            }
        });

        layoutRecipientImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recipientAcc is only set by showPassCodeLayout, so this prompt shows until
                // submit has been pressed once; with a value present the tap has no further
                // effect.
                if (recipientAcc == null || recipientAcc.equals("")) {
                    Toast.makeText(getActivity(), "enter the agent code", Toast.LENGTH_LONG).show();
                    return;
                }
            }

        });

        // The account header and the amount formatter are set up last, once views, typefaces and
        // app are all ready.
        setProfileAccountView();
        setAmountTextWatcher();
    }

    /**
     * Reformats the amount field with grouping separators as the user types and keeps the cursor
     * at the same place relative to the inserted characters. onTextChanged records whether the
     * text holds a decimal separator and whether it ends with one; afterTextChanged uses those two
     * flags to pick a pattern or to leave the text alone.
     */
    private void setAmountTextWatcher() {

        txtAmount.addTextChangedListener(new TextWatcher() {

            // Whole numbers use the first pattern. Once a decimal separator is present, the second
            // pattern keeps at most two fraction digits, so 12.567 is shown as 12.57.
            DecimalFormat decimalFormatter = new DecimalFormat("#,###");
            DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");

            boolean hasFractionalPart = false;
            boolean endsWithDecimal = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The separator comes from the default locale, so it may be "." or "," depending
                // on device settings.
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
                // The watcher is detached during the rewrite so that setText does not call back
                // into this method. It is re-attached at the end even when parsing fails.
                txtAmount.removeTextChangedListener(this);

                try {
                    int inilen, endlen;
                    inilen = txtAmount.getText().length();

                    // Grouping separators are stripped before parsing, so "1,2345" becomes "12345"
                    // and is written back as "12,345".
                    String v = s.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    Number n = decimalFormatterFractionalPart.parse(v);
                    int cp = txtAmount.getSelectionStart();
                    // Reformatting is skipped while the text ends in the separator ("12.") or in a
                    // fractional zero ("12.50"). Formatting would cut these to "12" and "12.5",
                    // and the user could not finish typing.
                    if (!endsWithDecimal && !(hasFractionalPart && v.endsWith("0"))) {
                        if (hasFractionalPart) {
                            txtAmount.setText(decimalFormatterFractionalPart.format(n));
                        } else {
                            txtAmount.setText(decimalFormatter.format(n));
                        }
                    }

                    endlen = txtAmount.getText().length();
                    // The cursor moves by the change in length. Typing the fifth digit into "1234"
                    // gives cp 5 and lengths 5 then 6 ("12,345"), so the cursor lands at 6.
                    int sel = (cp + (endlen - inilen));
                    if (sel > 0 && sel <= txtAmount.getText().length()) {
                        txtAmount.setSelection(sel);
                    } else {
                        // An out-of-range position falls back to just before the last character.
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

    /**
     * Checks that the token and amount are non-empty and the amount is a number, then asks for
     * confirmation; the request starts only from PROCEED. recipientAcc is captured here and used
     * by every later request, including the auth-code follow-up. The amount is shown as typed,
     * with grouping separators.
     */
    private void showPassCodeLayout() {
        recipientAcc = txtRecipientAcc.getText().toString();
        String amount = txtAmount.getText().toString();



        if (recipientAcc.equals("")) {
            Toast.makeText(getActivity(), "Please enter the token number", Toast.LENGTH_LONG).show();
            return;
        }



        if (amount.equals("")) {
            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            DecimalFormat decimalFormatter = new DecimalFormat("#,###");
            // The parse only checks the value and the result is discarded. Grouping separators are
            // dropped and the locale's decimal separator becomes ".", so "1,234.5" parses as
            // 1234.5.
            Double.parseDouble(amount.replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));
        } catch (NumberFormatException nfe) {
            Toast.makeText(getActivity(), "Please enter a valid amount", Toast.LENGTH_LONG).show();
            return;
        }



        // showConfirmationDialog renders this summary as HTML; the source account number is masked
        // before display.
        showConfirmationDialog("Pay " + Utils.getDefaultCurrency(app) + " " + amount +
                " from account " + app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY) +
                " " + Utils.maskAccountNumber(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY)) + " to Rwanda Revenue Authority;\nToken number: " + recipientAcc);

    }

    /**
     * A PIN cached on the user model after an earlier success is reused without asking. Otherwise
     * the keypad dialog collects one and its Go button calls submitRequest. RETRY comes back
     * through here, so a retry takes the same path.
     */
    private void proceeedWithRequest() {

        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            submitRequest();
        } else {
            showPassCodeDialog();
        }

    }

    /**
     * Sets the token field's padding from dimension resources and the currency label from the
     * app's default currency, so app must already be set.
     */
    private void initializeLayouts() {

        txtRecipientAcc.setPadding(
                getResources().getDimensionPixelOffset(R.dimen.top_margin_medium),
                getResources().getDimensionPixelOffset(R.dimen.funds_transfer_recipient_acc_alt_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.top_margin_medium),
                getResources().getDimensionPixelOffset(R.dimen.funds_transfer_recipient_acc_alt_margin_top)
        );



        txtAmountCurrency.setText(Utils.getDefaultCurrency(app));

    }

    /**
     * Applies the loaded typefaces to the main form; it must run after onCreateView has bound
     * these views.
     */
    private void setTextTypeFaces() {

        txtMeLabel.setTypeface(tf2);
        txtUserAccountName.setTypeface(tf2);
        txtUserAccountNumber.setTypeface(tf2);

        txtRecipientAcc.setTypeface(tf2);
        txtAmount.setTypeface(tf);
        txtAmountCurrency.setTypeface(tf);
        btnSubmit.setTypeface(tf);
    }

    /**
     * Shows the default account (name plus masked number) in the header, with the user's image
     * when a URL is stored and the placeholder otherwise. It returns early for users without
     * accounts, leaving the header as inflated. Tapping the header opens the account picker, as
     * the image does.
     */
    private void setProfileAccountView() {


        if (app.getUser_2().getUserAccounts().isEmpty()) {
            return;
        }

        txtMeLabel.setText("Me - " + app.getUser_2().getPhoneNumber());

        txtMeLabel.setText("From");
        txtUserAccountName.setText(app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY));
        txtUserAccountNumber.setText(Utils.maskAccountNumber(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY)));

        if (!app.getUser_2().getUserImageUrl().equals("")) {

            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(
                    app.getUser_2().getUserImageUrl(),
                    profileImageWidth,
                    profileImageHeight));

            imgProfile.setVisibility(View.VISIBLE);
            imgDefaultProfile.setVisibility(View.GONE);

        } else {
            imgProfile.setVisibility(View.GONE);
            imgDefaultProfile.setVisibility(View.VISIBLE);
        }


        layoutProfileAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setupUserAccountsProfileDialog();
            }
        });
    }

    /**
     * Starts a fresh payment attempt: it rejects an empty PIN, closes the keypad and parses the
     * amount again. It clears serviceAuthRef and SMSReceived so the request starts with no pending
     * auth step, and sends an empty auth code, because only submitServiceAuth sends one.
     */
    private void submitRequest() {

        if (pin.equals("")) {
            Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
            return;
        }

        if (passCodeDialog != null) {
            passCodeDialog.dismiss();
        }

        DecimalFormat decimalFormatter = new DecimalFormat("#,###");
        // Uses the same separator handling as showPassCodeLayout, so "1,234.5" becomes 1234.5.
        amount = Double.parseDouble(txtAmount.getText().toString().replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));
        serviceAuthRef = "";
        SMSReceived = false;
        new MakeRequestTask(pin, amount, recipientAcc, "").execute();
    }

    /**
     * Records the medium-format date of the last successful payment under its own key and copies
     * it into a static field of ServicesFragment. It is called from doInBackground, so the
     * synchronous commit runs off the UI thread.
     */
    private void persistServiceOptions(String date, String customerName) {

        SharedPreferences settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("PS_LAST_TIME_OPTION_5", date);

        ServicesFragment.lastTime_5 = date;
        editor.commit();

    }

    /**
     * Builds a centered, cancelable, undimmed dialog that lists the user's accounts under a
     * "Select Account" header. Adapter rows set the default and dismiss the dialog through the
     * profileDialog field, so that field must hold the dialog being shown.
     */
    private void setupUserAccountsProfileDialog() {

        int profileImageHeight = getResources().getInteger(R.integer.down_sample_headline_image_width);


        UserAccountsAdapter adapter = new UserAccountsAdapter(
                getActivity(), app.getUser_2().getUserAccounts());


        ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder customDialog = new AlertDialog.Builder(themedContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.select_user_account, null);
        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater2.inflate(R.layout.user_accounts_header, null, false);


        ListView listProfile = (ListView) view.findViewById(R.id.list_profile);


        // ListView offsets positions for the header view, so the adapter still receives 0-based
        // account indexes.
        listProfile.addHeaderView(header);

        listProfile.setAdapter(adapter);

        TextView txtProfileSummary = (TextView) header.findViewById(R.id.user_account_profile_summary);

        txtProfileSummary.setText("Select Account");

        txtProfileSummary.setTypeface(tf2);

        customDialog.setView(view);
        profileDialog = customDialog.create();
        Window window = profileDialog.getWindow();
        WindowManager.LayoutParams wlp = profileDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        profileDialog.setCancelable(true);
        profileDialog.setCanceledOnTouchOutside(true);
        profileDialog.show();

    }

    /**
     * Updates the header views, the in-memory user model and the stored copy together. The stored
     * copy is the account map as JSON, encrypted by persistDefaultAccount, and later requests read
     * the account number from the model.
     */
    private void setDefaultAccount(HashMap<String, String> hashMap) {
        txtUserAccountName.setText(hashMap.get(User.ACC_NAME_KEY));
        txtUserAccountNumber.setText(Utils.maskAccountNumber(hashMap.get(User.ACC_NUM_KEY)));
        app.getUser_2().setDefaultAccount(hashMap);
        String serializedAccounts = new JSONObject(hashMap).toString();
        persistDefaultAccount(serializedAccounts);
    }

    /**
     * Encrypts the JSON with MCrypt and stores it hex-encoded. On failure only a log line is
     * written, so the in-memory default changes but the stored one stays as it was.
     */
    private void persistDefaultAccount(String serializedAccount) {
        try {
            MCrypt mCrypt = new MCrypt(app, true);
            String encryptedAccount = MCrypt.bytesToHex(mCrypt.encrypt(serializedAccount));
            editor.putString("PS_DEFAULT_ACCOUNT", encryptedAccount);
            editor.commit();

        } catch (Exception e) {
            Log.i(">>>>>ACC>>>>", ">>>>>>failed to persit default account");

        }
    }

    /**
     * Passes the outcome to TransactionStatusActivity through its static fields, which must be set
     * before startActivity. It clears clientStamp so the next payment gets a new one and reports
     * the outcome to analytics.
     */
    private void showServiceStatusDialog(String status, double amount, String statusTitle) {

        clientStamp = "";

        TransactionStatusActivity.serviceStatus = serviceStatus;
        TransactionStatusActivity.statusMessage = status;
        TransactionStatusActivity.serviceNarration = status;
        TransactionStatusActivity.transactionID = transactionID;

        TransactionStatusActivity.serviceLabel = "PAID TO RRA";
        TransactionStatusActivity.amount = amount;
        TransactionStatusActivity.serviceCode = "RRA";
        TransactionStatusActivity.transactionCategoryID = 1;

        Intent intent = new Intent(getActivity(), TransactionStatusActivity.class);
        startActivity(intent);

        sendFirebaseAnalyticsReport(serviceStatus, amount);

        if (serviceStatus == 1) {

            // The host activity closes only on success; after a failure the filled form remains
            // under the status screen.
            getActivity().finish();
        }
    }

    /**
     * Each digit tile appends its own digit, delete removes the last one, and Go submits whatever
     * has been entered; submitRequest rejects an empty PIN.
     */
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

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRequest();
            }
        });

    }

    /**
     * Appends the digit and adds one dot view, so the number of dots tracks the PIN length as long
     * as edits go through this method and removeNumbeFromPIN.
     */
    private void appendNumberToPIN(int i) {
        pin = pin + String.valueOf(i);

        LayoutInflater li = getActivity().getLayoutInflater();
        View v = li.inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ImageView txt = (ImageView) v.findViewById(R.id.pin_entry);
        txt.setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(v);
    }

    /**
     * Both removals are guarded, so delete on an empty entry does nothing.
     */
    private void removeNumbeFromPIN() {

        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        }

        if (layoutPinHolder.getChildCount() > 0) {
            View lastView = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager) lastView.getParent()).removeView(lastView);
        }
    }

    /**
     * Starts with an empty PIN and binds every keypad view from a new layout, after which
     * setPassCodeViews applies fonts and listeners. The dialog dims what is behind it and goes
     * fullscreen, and submitRequest dismisses it through passCodeDialog.
     */
    private void showPassCodeDialog() {
        resetPin();
        int profileImageHeight = getResources().getInteger(R.integer.down_sample_headline_image_width);

        ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder customDialog = new AlertDialog.Builder(themedContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.passcode_layout, null);
        txtPhoneNumber = (TextView) view.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) view.findViewById(R.id.enter_pin_label);
        txtPhoneNumber.setLineSpacing(0, 1.1f);

        layoutPinHolder = (LinearLayout) view.findViewById(R.id.pin_holder);

        txtNumber1 = (TextView) view.findViewById(R.id.number_1);
        txtNumber2 = (TextView) view.findViewById(R.id.number_2);
        txtNumber3 = (TextView) view.findViewById(R.id.number_3);
        txtNumber4 = (TextView) view.findViewById(R.id.number_4);
        txtNumber5 = (TextView) view.findViewById(R.id.number_5);
        txtNumber6 = (TextView) view.findViewById(R.id.number_6);
        txtNumber7 = (TextView) view.findViewById(R.id.number_7);
        txtNumber8 = (TextView) view.findViewById(R.id.number_8);
        txtNumber9 = (TextView) view.findViewById(R.id.number_9);
        txtNumber0 = (TextView) view.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView) view.findViewById(R.id.number_delete_image);


        txtNumberExtras1 = (TextView) view.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) view.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) view.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) view.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) view.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) view.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) view.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) view.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) view.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) view.findViewById(R.id.number_extras_0);


        layoutNumber1 = (LinearLayout) view.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) view.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) view.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) view.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) view.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) view.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) view.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) view.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) view.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) view.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) view.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) view.findViewById(R.id.number_delete_holder);

        btnGo = (Button) view.findViewById(R.id.go_button);

        setPassCodeViews();

        customDialog.setView(view);

        passCodeDialog = customDialog.create();
        Window window = passCodeDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        passCodeDialog.getWindow().setAttributes(wlp);

        passCodeDialog.show();
    }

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

        txtEnterPinLabel.setText("Enter Mobi PIN");

        setPassCodeClickListners();

    }

    /**
     * Refills six dot drawables when the stack is empty and pops one per digit. Pop returns the
     * last one added first, so the digits show dot7, dot1, dot2, dot3, dot4, dot6 and then the
     * cycle restarts. resetPin does not clear the stack, so a new dialog carries on the cycle.
     */
    private int pinCircleDrawables() {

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
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }

        // Registered while resumed and removed in onPause, so auth codes are only taken while the
        // screen is in front; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        IntentFilter localIntentFilter = new IntentFilter("KCBRraMessage.intent.MAIN");
        getActivity().registerReceiver(incomingActivationSmsReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(incomingActivationSmsReceiver);

    }

    /**
     * Sends one payment request, copying the PIN, amount, token and auth code when constructed.
     * doInBackground writes its results to fragment fields (serviceStatus, serviceAuthRef,
     * transactionID) and to this task's own fields, and onPostExecute chooses the next screen on
     * the UI thread from serviceStatus rather than from the returned value.
     */
    private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {

        private String dialogTitle;
        private String statusMessage;
        private String pin;
        private double amount;
        private String serviceAuthCode;
        private String recipientAcc;

        public MakeRequestTask(String pin, double amount, String recipientAcc, String serviceAuthCode) {
            this.pin = pin;
            this.amount = amount;
            this.recipientAcc = recipientAcc;
            this.serviceAuthCode = serviceAuthCode;
        }

        @Override
        protected void onPreExecute() {

            progressDialog.setMessage("Processing...");
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            JSONObject postData = null;

            try {
                MCrypt mCrypt = new MCrypt(app, true);

                // Generated only when empty, so a request reuses the stamp of the one before
                // unless it has been cleared in between.
                if (clientStamp.equals("")) {
                    clientStamp = Utils.generateClientStamp(app, mCrypt);
                }

                // the token number repeated 16 times, joined by '*'
                String phoneNumber = recipientAcc+"*"+recipientAcc+"*"+recipientAcc+"*"+recipientAcc+"*"+recipientAcc+
                        "*"+recipientAcc+"*"+recipientAcc+"*"+recipientAcc+"*"+recipientAcc+"*"+recipientAcc+"*"+recipientAcc+
                        "*"+recipientAcc+"*"+recipientAcc+"*"+recipientAcc+
                        "*"+recipientAcc+"*"+recipientAcc;

                Log.i(">>>>>>",">>>>>>>>>"+phoneNumber);

                // Sends the service code, the phone and SIM identifiers, the user's phone number
                // and default account number, the PIN, the token, the amount, the starred token
                // string, clientStamp, serviceAuthRef and the auth code, which is empty on a first
                // attempt.
                postData = ServerCommunication.makeRAPaymentRequest(
                        getActivity(),
                        mCrypt,
                        app,
                        "RRA",
                        app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        pin,
                        recipientAcc,
                        amount,
                        phoneNumber,
                        1,
                        clientStamp,
                        serviceAuthRef,
                        serviceAuthCode);


                // A reply missing "status" or "message" throws here and ends in the catch block as
                // status 4.
                serviceStatus = postData.getInt("status");
                statusMessage = postData.getString("message");


                if (serviceStatus == 301) {
                    // Kept on the fragment so that the follow-up task built by submitServiceAuth
                    // sends it back with the code.
                    serviceAuthRef = postData.getString("svc_auth_ref");


                } else if (serviceStatus == 1) {
                    transactionID = postData.getString("trxid");

                    Date now = new Date();
                    String dateString = DateFormat.getMediumDateFormat(getActivity()).format(now);
                    // On success the server message is saved to the inbox with today's date. The
                    // customer name is taken from "cust_name" when present, and otherwise
                    // Utils.parseCustomerName derives it from the message, given the current name.
                    InboxMessage inboxMessage = new InboxMessage(1L, InboxMessage.MESSAGE_TYPE_AB_WITHDRAWAL, InboxMessage.MESSAGE_TYPE_AB_WITHDRAWAL_LABEL, statusMessage, dateString);
                    Utils.saveInboxMessage(getActivity(), app, inboxMessage);

                    if (postData.has("cust_name")) {
                        app.getUser_2().setName(postData.getString("cust_name"));
                    } else {
                        app.getUser_2().setName(Utils.parseCustomerName(statusMessage, app.getUser_2().getName()));
                    }
                    persistServiceOptions(dateString, app.getUser_2().getName());

                } else {
                    dialogTitle = "Failure";
                }

            } catch (Exception e) {
                // Any failure, network errors included, becomes status 4 with a generic message
                // that mentions the connection when the device is offline, so onPostExecute shows
                // the failure screen.
                serviceStatus = 4;
                dialogTitle = "Failure";
                statusMessage = "An error occurred.";

                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");

                if (!Utils.isOnline(getActivity())) {
                    statusMessage = "An error occurred. Kindly check your internet connection";
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // A 404 closes the progress dialog and shows the profile reset dialog. A 301 keeps
                // the progress dialog and starts the timer. Any other status ends the flow on the
                // status screen.
                if (serviceStatus == 404) {

                    progressDialog.dismiss();
                    Utils.showProfileResetDialog(getActivity());
                } else if (serviceStatus == 301) {

                    // The progress dialog stays up. Because the timer's onFinish checks isShowing,
                    // a follow-up that finishes first and dismisses it also prevents the retry
                    // dialog.
                    startServiceAuthTimer();

                } else {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    showServiceStatusDialog(statusMessage, amount, "Amount Transferred");

                    if (serviceStatus == 1) {
                        // The PIN is cached only after a success, so proceeedWithRequest skips the
                        // keypad next time, and startResetPinTimer is started at the same moment.
                        app.getUser_2().setPin(pin);
                        app.startResetPinTimer();
                    }
                }
            } catch (Exception e) {
                Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
            }
        }
    }

    /**
     * Restarts at HomeActivity in a new, cleared task with no transition animation.
     */
    public void reloadApplication() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        getActivity().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Cancelling before starting means a repeated 301 restarts the full 30 seconds instead of
     * leaving two countdowns running.
     */
    public void startServiceAuthTimer() {
        timer.cancel();
        timer.start();
    }

    private void showManualServiceAuthDialog() {


        showResultDialog_RetryService("Oops!",
                "Seems like we did not receive the Authorization Code in time.",
                "RETRY",
                "CANCEL");
    }

    /**
     * RETRY clears clientStamp and goes back through proceeedWithRequest, where submitRequest also
     * clears serviceAuthRef, so a whole new request is made. CANCEL abandons the payment by
     * finishing the host activity.
     */
    private void showResultDialog_RetryService(String title, String summary,
                                               String positiveLabel,
                                               String negativeLabel) {

        ContextThemeWrapper themedContext;
        themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder customDialog = new AlertDialog.Builder(themedContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_view, null);

        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtSummary = (TextView) view.findViewById(R.id.summary);
        TextView txtPositive = (TextView) view.findViewById(R.id.action_ok);
        TextView txtNegative = (TextView) view.findViewById(R.id.action_cancel);


        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);
        txtPositive.setText(positiveLabel);
        txtNegative.setText(negativeLabel);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtPositive.setTypeface(tf);
        txtNegative.setTypeface(tf);
        txtSummary.setLineSpacing(0, 1.4f);

        customDialog.setView(view);

        resultDialog = customDialog.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                clientStamp = "";
                proceeedWithRequest();

            }
        });

        txtNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                getActivity().finish();
            }
        });

        resultDialog.show();
    }

    /**
     * Lets the user type the auth code. Empty input only marks the field invalid and keeps the
     * dialog open, and typing restores the normal background. A non-empty code closes the dialog
     * and goes through submitServiceAuth like a received broadcast. A tap outside does not close
     * this dialog.
     */
    private void showManualServiceAuthDialog_1() {

        final String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE,
                summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY,
                positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

        ContextThemeWrapper themedContext;
        themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder customDialog = new AlertDialog.Builder(themedContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_view_manual_activation, null);

        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtSummary = (TextView) view.findViewById(R.id.summary);
        final EditText txtServiceAuthCode = (EditText) view.findViewById(R.id.activation_code);
        TextView txtPositive = (TextView) view.findViewById(R.id.action_ok);
        TextView txtNegative = (TextView) view.findViewById(R.id.action_cancel);

        txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
        txtTitle.setText(title);
        txtSummary.setText(summary);
        txtPositive.setText(positiveLabel);
        txtNegative.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtPositive.setTypeface(tf3);
        txtNegative.setTypeface(tf3);
        txtNegative.setVisibility(View.GONE);
        txtSummary.setLineSpacing(0, 1.3f);

        customDialog.setView(view);

        final AlertDialog manualActivationDialog = customDialog.create();
        Window window = manualActivationDialog.getWindow();
        WindowManager.LayoutParams wlp = manualActivationDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        manualActivationDialog.setCancelable(true);
        manualActivationDialog.setCanceledOnTouchOutside(false);

        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String serviceAuthCode = txtServiceAuthCode.getText().toString().trim();
                if (serviceAuthCode.equals("")) {
                    txtServiceAuthCode.setBackgroundResource(R.drawable.card_bg_edit_text_invalid_msisdn);
                    return;
                }

                manualActivationDialog.dismiss();
                submitServiceAuth(serviceAuthCode);
            }
        });

        manualActivationDialog.show();

        txtServiceAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                txtServiceAuthCode.setBackgroundResource(R.drawable.card_bg_edit_text_activate);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Follow-up request with the same pin, amount and token as the first attempt plus the received
     * code; the task reads serviceAuthRef from the fragment. clientStamp is cleared so a new one
     * is generated.
     */
    private void submitServiceAuth(String serviceAuthCode) {
        clientStamp = "";

        new MakeRequestTask(pin, amount, recipientAcc, serviceAuthCode).execute();
    }

    /**
     * A success logs a payment event with the amount as text, the currency, and the name of any
     * category tagged in TagTransactionFragment; any other status logs a failed-transaction event
     * that names the service.
     */
    private void sendFirebaseAnalyticsReport(int status, double amount) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        if (status == 1) {

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(amount));
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, Utils.getDefaultCurrency(app));
            if (TagTransactionFragment.taggedCategory != null) {
                bundle.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
            }
            mFirebaseAnalytics.logEvent("rra_payment", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("service", "RRA");
            mFirebaseAnalytics.logEvent("transaction_failed", bundle);
        }

    }

    /**
     * Clears only the digits; the dot views belong to the dialog layout and are discarded with it.
     */
    private void resetPin() {
        pin = "";
    }

    /**
     * Has a single PROCEED action with cancel hidden. Closing the dialog with back or an outside
     * tap sends no request and leaves the form as it was, while PROCEED calls proceeedWithRequest.
     */
    private void showConfirmationDialog(String summary) {

        final String title = "Make Payment";

        ContextThemeWrapper themedContext;
        themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder customDialog = new AlertDialog.Builder(themedContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_view_confirmation, null);

        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtSummary = (TextView) view.findViewById(R.id.summary);
        TextView txtPositive = (TextView) view.findViewById(R.id.action_ok);
        TextView txtNegative = (TextView) view.findViewById(R.id.action_cancel);


        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);
        txtPositive.setText("PROCEED");
        txtNegative.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtPositive.setTypeface(tf3);
        txtNegative.setTypeface(tf3);
        txtNegative.setVisibility(View.GONE);
        txtSummary.setLineSpacing(0, 1.3f);

        customDialog.setView(view);

        confirmationDialog = customDialog.create();
        Window window = confirmationDialog.getWindow();
        WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);

        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                proceeedWithRequest();

            }
        });

        confirmationDialog.show();
    }

    /**
     * Lists the user's accounts and ticks the one whose number matches the default account.
     * Tapping a row or its checkbox makes that account the default and closes profileDialog.
     */
    private class UserAccountsAdapter extends BaseAdapter {
        private Context context;
        private List<HashMap<String, String>> userAccounts = new ArrayList<>();

        public UserAccountsAdapter(Context context, List<HashMap<String, String>> userAccounts) {
            this.context = context;
            this.userAccounts = userAccounts;
        }

        @Override
        public int getCount() {
            return userAccounts.size();
        }

        @Override
        public Object getItem(int i) {
            return userAccounts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private ViewGroup getViewGroup(View convertView, ViewGroup parent) {

            return (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.user_account_layout, null);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(context);

            final HashMap<String, String> currentAccountMap = userAccounts.get(position);

            final AccountsViewHolder holder;

            // Rows are recycled through AccountsViewHolder. Fonts, texts, check state and
            // listeners are set on every call, so a reused row never keeps an earlier account's
            // data.
            if (view == null) {
                view = inflater.inflate(R.layout.user_account_layout, parent, false);

                holder = new AccountsViewHolder();
                holder.txtAccName = (TextView) view.findViewById(R.id.user_account_name);
                holder.txtAccNum = (TextView) view.findViewById(R.id.user_account_number);
                holder.chkAccount = (CheckBox) view.findViewById(R.id.checkbox_account);
                view.setTag(holder);
            } else {
                holder = (AccountsViewHolder) view.getTag();
            }

            holder.txtAccName.setTypeface(tf2);
            holder.txtAccNum.setTypeface(tf);

            holder.txtAccName.setText(currentAccountMap.get(User.ACC_NAME_KEY));
            holder.txtAccNum.setText(Utils.maskAccountNumber(currentAccountMap.get(User.ACC_NUM_KEY)));

            // Accounts are matched by account number, not by map identity.
            if (currentAccountMap.get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))) {
                holder.chkAccount.setChecked(true);
            } else {
                holder.chkAccount.setChecked(false);
            }

            view.setTag(holder);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    setDefaultAccount(currentAccountMap);

                    profileDialog.dismiss();
                }
            });

            holder.chkAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    setDefaultAccount(currentAccountMap);

                    profileDialog.dismiss();
                }
            });
            return view;
        }
    }

    /**
     * Caches the three row views so each inflated row looks them up only once.
     */
    private class AccountsViewHolder {
        TextView txtAccName;
        TextView txtAccNum;
        CheckBox chkAccount;
    }

}
