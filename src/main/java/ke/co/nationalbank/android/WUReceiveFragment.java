/*
 * Runs a flow in which the user enters an MTCN, an amount and an originating country, confirms the
 * payout details, supplies a PIN and then sends a receive request to the server in the background.
 * At startup, onActivityCreated opens the preferences and starts InitializeFragmentTask, which
 * refreshes the application object off the main thread; only after that are listeners, labels and
 * the country list set up. A submission passes through showPassCodeLayout (validation),
 * showConfirmationDialog, proceeedWithRequest (cached PIN or PIN pad), submitRequest and
 * MakeRequestTask. When the server answers 301, the fragment waits for an auth code, either from a
 * broadcast that is registered only while the fragment is resumed or from a retry offered after a
 * 30 second timer. Static fields such as selectedCountry, countryCodeSelected, clientStamp,
 * recipientAcc and the TransactionStatusActivity fields carry state between this fragment, the
 * country picker and the status screen.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

import widget.BezelImageView;

public class WUReceiveFragment extends Fragment {

    /**
     * The MTCN must be exactly this many characters long. showPassCodeLayout rejects any other
     * length, so a 9 or 11 character entry gets the "valid MTCN" toast.
     */
    public static final int WU_MTCN_LENGTH = 10;

    private static final boolean DEBUG = false;
    /**
     * Opened in onActivityCreated. The editor is kept in a field so that persistDefaultAccount can
     * reuse it without reopening the preferences.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private MyApplication app;

    private TextView txtCountry;
    private EditText txtAmount, txtRecipientAcc;
    private TextView txtRecipientName;
    private TextView txtCurrency;
    /**
     * Static, so the chosen country outlives any single fragment instance. This class only reads
     * it: in the validation step, in the confirmation text, in the country label and on
     * MakeRequestTask's background thread. While it is null, showPassCodeLayout stops the flow
     * with a toast.
     */
    public static Country selectedCountry;

    private Category category;

    private Button btnSubmit, btnGo;
    private BezelImageView imgProfile;
    private ImageView imgDefaultProfile,imgRecipient, imgSelectRecipient;
    private TextView txtMeLabel,txtUserAccountName, txtUserAccountNumber, txtSelectRecipientSeparator;

    private RelativeLayout layoutProfileImage,layoutRecipientImage, layoutProfileAccount, layoutRecipientInfoHolder;

    private Typeface tf, tf2, tf3;

    private String jobCategory;

    private ProgressDialog progressDialog;

    private int profileImageWidth;
    private int profileImageHeight;

    private AlertDialog profileDialog,confirmationDialog, resultDialog, passCodeDialog;
    private CheckBox chkTerms;

    /**
     * Empty at the start of a fresh request, because submitRequest clears it. It is filled from
     * "svc_auth_ref" when the server answers 301 and is sent back with the auth code in the
     * follow-up request that submitServiceAuth starts.
     */
    private String serviceAuthRef="";

    private AlertDialog recipientsDialog;
    private ArrayList<Country> lstCountries = new ArrayList<Country>();

 
    /**
     * Sent with every receive request. The failure analytics event also reports it.
     */
    private String serviceCode = "WUREC";
    public static boolean pushTagToServer = false;
    public static int scheduledDate = 0;

    protected int RECIPIENTS_LOADER_ID = 1;

    /**
     * onResume checks this flag and clears it, so the country label is refreshed once per new
     * selection and not on every resume.
     */
    public static boolean countryCodeSelected = false;


    private boolean fetchedOnline = false;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    private int position;

    private LinearLayout layoutPinHolder;
    private TextView txtEnterPinLabel, txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5,
            txtNumber6, txtNumber7, txtNumber8, txtNumber9, txtNumber0;
    private TextView txtNumberExtras0,txtNumberExtras1,txtNumberExtras2,txtNumberExtras3,
            txtNumberExtras4,txtNumberExtras5,txtNumberExtras6,txtNumberExtras7,
            txtNumberExtras8,txtNumberExtras9;
    private ImageView imgNumberDelete;
    private TextView txtPhoneNumber;
    private LinearLayout layoutNumber1,layoutNumber2,layoutNumber3,layoutNumber4,layoutNumber5,
            layoutNumber6,layoutNumber7,layoutNumber8,layoutNumber9,layoutNumber0,layoutNumberDelete
            ,layoutGo;
    /**
     * The drawables for the PIN dots. pinCircleDrawables refills the stack when it is empty and
     * pops one entry per typed digit.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
    /**
     * Holds either the digits typed on the PIN pad or the PIN cached on the user object. It is
     * cleared by resetPin when a request completes with any status other than 301 or 404. After a
     * 301 it stays set, so the auth-code request can reuse it.
     */
    private String pin = "";
    /**
     * Written on MakeRequestTask's background thread and read in its onPostExecute and in
     * showServiceStatusDialog. In the shown code, 1 means success, 301 means waiting for an auth
     * code, 404 leads to the profile reset dialog, and 4 is set locally when the request throws.
     */
    private int serviceStatus;
    /**
     * When this is empty, MakeRequestTask generates a new stamp. It is cleared when the status
     * screen is shown, before an auth-code request and on retry, so each of those later requests
     * gets a fresh stamp.
     */
    public static String clientStamp = "";
    /**
     * Set by submitRequest from the formatted amount text. submitServiceAuth reuses it, so the
     * auth-code request carries the same amount as the first request.
     */
    private double amount;
    /**
     * Captured from the MTCN field in showPassCodeLayout. The value as confirmed is therefore what
     * both the first request and the auth-code request send, even if the field is edited
     * afterwards.
     */
    public static String recipientAcc="";
    public static String recipientName="";

    /**
     * Gives the auth code 30 seconds to arrive. The ticks every 1.5 seconds do nothing. On expiry,
     * the retry dialog appears only if no code was received and the "Processing..." dialog is
     * still showing; that dialog is left open in the 301 case, which is what makes this check
     * meaningful.
     */
    private CountDownTimer timer = new CountDownTimer(30000, 1500) {

        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {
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
    /**
     * Set to false by startServiceAuthTimer and to true by the receiver. If the timer expires
     * after a code has already arrived, this flag stops the retry dialog from appearing.
     */
    private boolean SMSReceived = false;

    /**
     * Handles the auth-code broadcast. It marks the code as received before submitting, so the
     * timer cannot offer a retry in the meantime. It then starts a second MakeRequestTask with the
     * extra's value as the auth code and the stored PIN, amount and MTCN. Exceptions are only
     * logged, so a bad broadcast leaves the timer to handle the timeout.
     */
    private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SMSReceived = true;
            try {
                String message = intent.getStringExtra("KCBSVCAUTHCODE");
                submitServiceAuth(message);
                Log.i("Act>>","phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");

            } catch (Exception e) {
                Log.e("SmsReceiver", "Exception smsReceiver");

            }
        }
    };

    /**
     * The factory takes no arguments. Every input comes from the user or from static fields.
     */
    public static WUReceiveFragment create() {
        return new WUReceiveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three faces are loaded once per fragment and reused by every setTypeface call: tf is
        // the light face, tf2 the regular face and tf3 the medium face.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views here. Listeners, labels and the terms text are applied later by
        // initializeViews, after the asynchronous refresh, so the form is inert until then.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.wu_receive_fragment, container, false);

        txtCountry = (TextView) root.findViewById(R.id.country);
        txtAmount = (EditText) root.findViewById(R.id.amount);
        txtRecipientAcc = (EditText) root.findViewById(R.id.recipient_acc);
        txtRecipientName = (TextView) root.findViewById(R.id.recipient_name);
        txtCurrency = (TextView) root.findViewById(R.id.amount_currency);
        txtUserAccountName = (TextView) root.findViewById(R.id.user_account_name);
        txtUserAccountNumber = (TextView) root.findViewById(R.id.user_account_num);
        layoutProfileAccount = (RelativeLayout) root.findViewById(R.id.profile_account_header);

        btnSubmit = (Button) root.findViewById(R.id.submit_button);
        imgDefaultProfile = (ImageView) root.findViewById(R.id.default_profile_image);
        imgProfile = (BezelImageView) root.findViewById(R.id.profile_image);
        layoutProfileImage = (RelativeLayout) root.findViewById(R.id.profile_image_holder);
        imgRecipient = (ImageView) root.findViewById(R.id.recipient_image);
        layoutRecipientImage = (RelativeLayout) root.findViewById(R.id.recipient_image_holder);
        txtMeLabel = (TextView) root.findViewById(R.id.me_label);
        imgSelectRecipient = (ImageView) root.findViewById(R.id.select_dropdown_2);
        txtSelectRecipientSeparator = (TextView) root.findViewById(R.id.dropdown_separator_2);
        layoutRecipientInfoHolder = (RelativeLayout) root.findViewById(R.id.recipient_info_holder);
        chkTerms = (CheckBox) root.findViewById(R.id.checkbox_terms);
        return root;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Also re-fetched in onResume if it is still null. The request code and the adapters read
        // the user through this field.
        app = (MyApplication) getActivity().getApplication();
        progressDialog = new ProgressDialog(getActivity());

        // The target size used to downsample the profile picture in setProfileAccountView.
        profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        // Starts the asynchronous refresh. Every other setup step runs from its onPostExecute.
        initializeFragment();
    }

    private void initializeFragment() {
        // Runs on the thread pool executor, so this refresh does not wait in the default serial
        // AsyncTask queue behind other tasks.
        new InitializeFragmentTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called on the main thread from InitializeFragmentTask.onPostExecute. The user data read here
     * and below is therefore the refreshed copy.
     */
    private void initializeViews() {
        setTextTypeFaces();
        btnSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A user with no accounts gets the not-activated dialog instead of the payout
                // flow.
                if (app.getUser_2().getUserAccounts().isEmpty()){
                    Utils.showNotActivatedDialog(getActivity());
                    return;
                }
                showPassCodeLayout();
            }
        });

        layoutProfileImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setupUserAccountsProfileDialog();
            }
        });

        txtCountry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hands the picker its input through static fields: the same list object that
                // InitializeTask fills, and indicator 3. When the user returns, onResume updates
                // the label if countryCodeSelected was set.
                CountryCodesFragment.lstCountriesOriginal = lstCountries;
                CountryCodesFragment.invokedByIndicator = 3;
                Intent i = new Intent(getActivity(), CountryCodesActivity.class);
                startActivity(i);
            }
        });

        // The order of setup is: country list and terms text first, then the account header, then
        // the MTCN fields, and finally the amount formatter. The formatter is attached to
        // txtAmount once per initializeViews call.
        initializeFragmentViews();
        setProfileAccountView();
        setDestinationDetails();
        setAmountTextWatcher();

    }

    private void initializeCountries() {
        new InitializeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initializeFragmentViews() {
            // Resets the service code before the country list is loaded.
            serviceCode = "WUREC";
            initializeCountries();
            setTermsClickablePart();
}





    private void setTermsClickablePart() {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        spanTxt.append("I agree to ");

        spanTxt.append("Terms and Conditions");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Forces the box unchecked, so opening the terms never counts as accepting them;
                // showPassCodeLayout still requires a separate tick.
                chkTerms.setChecked(false);

                try {
                    // The viewer reads its address from this static field, so it must be set
                    // before startActivity. A failure to start the viewer only shows a toast.
                    ViewWebLinkActivity.url = " http://bank.example";
                    Intent intent = new Intent(getActivity(), ViewWebLinkActivity.class);
                    startActivity(intent);
                } catch (Exception exc) {
                    Toast.makeText(getActivity(),
                            "Sorry, a problem occurred while opening.",
                            Toast.LENGTH_LONG).show();
                }

            }
        }, spanTxt.length() - "Terms and Conditions".length(),
                spanTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.button_color_1)), spanTxt.length()
                - "Terms and Conditions".length(), spanTxt.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        chkTerms.setText(spanTxt);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps inside the checkbox
        // text.
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @SuppressWarnings("deprecation")
    private void setTextTypeFaces() {
        txtMeLabel.setTypeface(tf2);
        txtUserAccountName.setTypeface(tf2);
        txtUserAccountNumber.setTypeface(tf2);
        txtRecipientAcc.setTypeface(tf2);
        txtRecipientName.setTypeface(tf2);
        txtAmount.setTypeface(tf2);
        txtCurrency.setTypeface(tf2);
        txtCountry.setTypeface(tf2);
        btnSubmit.setTypeface(tf);
        chkTerms.setTypeface(tf);

    }

    private void setDestinationDetails() {
            // Clears any earlier MTCN and puts the prompt both in the field's hint and in the
            // label.
            txtRecipientName.setText("");
            txtRecipientAcc.setText("");

            txtRecipientAcc.setHint("Enter MTCN");
            txtRecipientName.setText("Enter MTCN");
    }


    private void setProfileAccountView() {
        // With no accounts, the header keeps its layout defaults and gets no click listener. The
        // submit button handles this case separately.
        if (app.getUser_2().getUserAccounts().isEmpty()) {

            return;
        }
        txtMeLabel.setText("Me - "+app.getUser_2().getPhoneNumber());
        txtMeLabel.setText("Me");
        // The currency shown next to the amount is the same one used in the confirmation text and
        // in analytics.
        txtCurrency.setText(Utils.getDefaultCurrency(app));
        txtUserAccountName.setText(app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY));
        // Only a masked form of the number is displayed. The full number stays in the user's
        // default account map and is what the request sends.
        txtUserAccountNumber.setText(Utils.maskAccountNumber(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY)));

        // An empty image URL means the user has no picture, so the default placeholder image is
        // shown instead of a decoded, downsampled bitmap.
        if (!app.getUser_2().getUserImageUrl().equals("")) {
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
            imgProfile.setVisibility(View.VISIBLE);
            imgDefaultProfile.setVisibility(View.GONE);
        } else {
            imgProfile.setVisibility(View.GONE);
            imgDefaultProfile.setVisibility(View.VISIBLE);
        }

        // The header and the profile image both open the same account picker.
        layoutProfileAccount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setupUserAccountsProfileDialog();
            }
        });

    }

    /**
     * Re-formats the amount with grouping separators while the user types. onTextChanged records
     * whether a decimal separator is present; afterTextChanged then rewrites the text. For
     * example, typing "1234" becomes "1,234" with comma grouping, and "1234.5" becomes "1,234.5".
     */
    private void setAmountTextWatcher() {
        txtAmount.addTextChangedListener(new TextWatcher() {

            DecimalFormat decimalFormatter = new DecimalFormat("#,###");
            DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
            boolean hasFractionalPart = false;
            boolean endsWithDotSign = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text ending in the separator, such as "1234.", sets endsWithDotSign. This leaves
                // the text alone so that formatting does not drop the separator before the
                // fractional digits are typed.
                if (s.toString().endsWith(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))) {
                    endsWithDotSign = true;
                    hasFractionalPart = true;
                } else if (s.toString().contains(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))) {
                    hasFractionalPart = true;
                    endsWithDotSign = false;
                } else {
                    hasFractionalPart = false;
                    endsWithDotSign = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is removed while setText runs, because setText would otherwise fire
                // this watcher again and recurse. It is re-added after the try block whether or
                // not parsing succeeded.
                txtAmount.removeTextChangedListener(this);
                try {
                    int inilen, endlen;
                    inilen = txtAmount.getText().length();

                    // Existing grouping separators are stripped before parsing, so "1,234" is read
                    // as 1234 and not cut off at the comma.
                    String v = s.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    Number n = decimalFormatterFractionalPart.parse(v);
                    int cp = txtAmount.getSelectionStart();
                    // Text with a fraction that ends in "0", such as "12.0" or "12.50", is left
                    // alone. Reformatting with "#,###.##" would turn these into "12" and "12.5"
                    // and undo the digit just typed.
                    if (endsWithDotSign == true || (hasFractionalPart == true && v.endsWith("0"))) {
                        //do nothing
                    } else if (hasFractionalPart == true) {

                        txtAmount.setText(decimalFormatterFractionalPart.format(n));
                    } else {
                        txtAmount.setText(decimalFormatter.format(n));
                    }
                    // Moves the cursor by as many characters as formatting added or removed. For
                    // example, in "1234" with the cursor at 4, the text becomes "1,234": inilen is
                    // 4, endlen is 5, and the cursor moves to 5.
                    endlen = txtAmount.getText().length();
                    int sellen = (cp + (endlen - inilen));
                    // A computed position of zero or below, or beyond the end, falls back to one
                    // character before the end.
                    if (sellen > 0 && sellen <= txtAmount.getText().length()) {
                        txtAmount.setSelection(cp + (endlen - inilen));
                    } else {
                        txtAmount.setSelection(txtAmount.getText().length() - 1);
                    }
                } catch (NumberFormatException nfe) {
                    Log.i("ERROR>>>",">>>>>>>>>>>>>>>>exception -");
                } catch (ParseException e) {
                    Log.i("ERROR>>>",">>>>>>>>>>>>>>>>exception -");
                }
                txtAmount.addTextChangedListener(this);
            }
        });
    }

    /**
     * Checks, in order: amount present, amount numeric, MTCN present, MTCN length, country chosen,
     * terms ticked. The first check that fails shows a toast and stops. If all pass, the method
     * shows the confirmation dialog; the PIN step follows from its PROCEED button.
     */
    private void showPassCodeLayout() {
        recipientAcc = txtRecipientAcc.getText().toString();
        recipientName = txtRecipientName.getText().toString();

        String amount = txtAmount.getText().toString();

        if (amount.equals("")) {
            Toast.makeText(
                    getActivity(),
                    "Please enter amount",
                    Toast.LENGTH_LONG).show();
            return;
        }
        try {
            DecimalFormat decimalFormatter = new DecimalFormat("#,###");
            // This parse only checks that the amount is numeric. submitRequest parses the text
            // again to get the value actually sent.
            Double.parseDouble(amount.replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));
        } catch (NumberFormatException nfe) {
            Toast.makeText(getActivity(), "Please enter a valid amount", Toast.LENGTH_LONG).show();
            return;
        }

        if (recipientAcc.equals("")) {
            Toast.makeText(
                    getActivity(),
                    "Please enter the MTCN",
                    Toast.LENGTH_LONG).show();
            return;
        } else if (recipientAcc.length() != WU_MTCN_LENGTH) {
            Toast.makeText(
                    getActivity(),
                    "Please enter a valid MTCN",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedCountry == null) {
            Toast.makeText(
                    getActivity(),
                    "Please select the originating country",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!chkTerms.isChecked()) {
            Toast.makeText(
                    getActivity(),
                    "Please accept terms and conditions to proceed",
                    Toast.LENGTH_LONG).show();
            return;
        }

        //show confirmation dialog
        String confirmationMessage = "Please confirm the payout details are correct\n\n"

                + "Account to Credit  " + app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY) + " " + Utils.maskAccountNumber(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY)) + "\n"
                + "MTCN  " + recipientAcc + "\n"
                + "Receive Amount  " + Utils.getDefaultCurrency(app) + " " + amount + "\n"

                + "Originating country  " + selectedCountry.getCountryName() + "\n";

        showConfirmationDialog(confirmationMessage);
    }

    /**
     * A PIN cached on the user object is used directly, so the request goes out without showing
     * the pad. Otherwise the PIN pad opens, and its Go button calls submitRequest.
     */
    private void proceeedWithRequest() {
        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            submitRequest();
        } else {
            showPassCodeDialog();
        }
    }

    private void submitRequest() {

        // An empty PIN shows a toast and returns, so the pad stays open for more digits.
        if (pin.equals("")) {
            Toast.makeText(
                    getActivity(),
                    "Please enter pin",
                    Toast.LENGTH_LONG).show();
            return;
        } else {
            if (passCodeDialog != null) {
                passCodeDialog.dismiss();
            }
        }


        DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###");
        // Strips grouping separators and turns the locale's decimal separator into "." so that
        // Double.parseDouble accepts the text. With comma grouping, "1,234.5" becomes 1234.5; in a
        // locale that groups with "." and uses "," as the decimal separator, "1.234,5" becomes
        // "1234.5".
        amount = Double.parseDouble(txtAmount.getText().toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()), "."));

            // A new submission starts without an auth reference. The follow-up after a 301 goes
            // through submitServiceAuth instead, which keeps the reference.
            serviceAuthRef="";
            new MakeRequestTask(pin, amount, recipientAcc,"").execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        // The flag is consumed here, so the label is refreshed only after a new pick.
        if (WUReceiveFragment.countryCodeSelected) {
            WUReceiveFragment.countryCodeSelected = false;
            setSelectedCountryViews();

        }

        // The receiver is registered only while the fragment is resumed. RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps from reaching it.
        IntentFilter filter = new IntentFilter("KCBWuMessage.intent.MAIN");
        getActivity().registerReceiver(this.incomingActivationSmsReceiver, filter,
                Context.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onPause() {
        super.onPause();
        // This must stay paired with the registration in onResume: unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        getActivity().unregisterReceiver(this.incomingActivationSmsReceiver);
    }

    private void setSelectedCountryViews() {
             // Reads selectedCountry directly and writes its name with a "Country: " prefix.
             txtCountry.setText("Country: "+selectedCountry.getCountryName());
    }



    /**
     * Records the date of the last successful receive, both in a static field on ServicesFragment
     * and in preferences. It is called from MakeRequestTask's background thread, where the
     * synchronous commit does not block the UI.
     */
    private void persistServiceOptions(String dateTime, String recipientName) {
        SharedPreferences settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        ServicesFragment.lastTime_7 = dateTime;
        editor.putString("PS_LAST_TIME_OPTION_7", dateTime);
        editor.commit();
    }

    /**
     * Supplies the rows of the account picker. Each row shows the account name, the masked number
     * and a checkbox that is ticked for the current default account. Tapping the row or its
     * checkbox makes that account the default and dismisses profileDialog, which
     * setupUserAccountsProfileDialog creates before the list can be tapped.
     */
    private class UserAccountsAdapter extends BaseAdapter {
        private Context context;
        private List<HashMap<String, String>> userAccounts;

        public UserAccountsAdapter(Context context, List<HashMap<String, String>> userAccounts) {
            ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
            this.context = context;
            this.userAccounts = userAccounts;
        }

        @Override
        public int getCount() {
            return userAccounts.size();
        }

        @Override
        public Object getItem(int position) {
            return userAccounts.get(position);
        }

        private ViewGroup getViewGroup(View convertView, ViewGroup parent) {
            return (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_account_layout, null);
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            final HashMap<String, String> acctMap = userAccounts.get(position);
            AccountsViewHolder holder = null;

            // New rows are inflated and given a holder; recycled rows reuse their holder, which
            // saves repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.user_account_layout, parent, false);

                holder = new AccountsViewHolder();
                holder.txtAccName = (TextView) convertView.findViewById(R.id.user_account_name);
                holder.txtAccNum = (TextView) convertView.findViewById(R.id.user_account_number);
                holder.chkAccount = (CheckBox) convertView.findViewById(R.id.checkbox_account);
                convertView.setTag(holder);

            } else {
                holder = (AccountsViewHolder) convertView.getTag();
            }

            holder.txtAccName.setTypeface(tf2);
            holder.txtAccNum.setTypeface(tf);

            holder.txtAccName.setText(acctMap.get(User.ACC_NAME_KEY));
            holder.txtAccNum.setText(Utils.maskAccountNumber(acctMap.get(User.ACC_NUM_KEY)));

            // Matches on account number. Both branches set the box, because a recycled row would
            // otherwise keep the ticked state of the account it showed before.
            if (acctMap.get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))) {
                holder.chkAccount.setChecked(true);
            } else {
                holder.chkAccount.setChecked(false);
            }

            convertView.setTag(holder);
            // Listeners are re-attached on every bind, so a recycled row acts on the account now
            // at this position and not on the one it first showed.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setDefaultAccount(acctMap);
                    profileDialog.dismiss();
                }
            });

            holder.chkAccount.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setDefaultAccount(acctMap);
                    profileDialog.dismiss();
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the three views of an account row, stored as the row's tag.
     */
    private class AccountsViewHolder {
        TextView txtAccName;
        TextView txtAccNum;
        CheckBox chkAccount;
    }


    private class ViewHolder {
        TextView txtAccName;
        TextView txtAccNum;
        CheckBox chkRecipientAccount;
    }

    /**
     * Builds the account picker dialog with a "Select Account" header above the list. The header
     * is added before setAdapter, because older Android versions reject addHeaderView after an
     * adapter is set. Because of the header, list positions are offset by one, but the adapter's
     * click listeners use their captured maps and not positions.
     */
    private void setupUserAccountsProfileDialog() {

        int imgWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);


        UserAccountsAdapter adapter = new UserAccountsAdapter(getActivity(), app.getUser_2().getUserAccounts());
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.select_user_account, null);
        View header = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.user_accounts_header, null, false);

        ListView historyList = (ListView) dialogView.findViewById(R.id.list_profile);

        historyList.addHeaderView(header);

        historyList.setAdapter(adapter);


        TextView txtProfileSummary = (TextView) header.findViewById(R.id.user_account_profile_summary);
        txtProfileSummary.setText("Select Account");
        txtProfileSummary.setTypeface(tf2);

        builder.setView(dialogView);
        profileDialog = builder.create();

        Window window = profileDialog.getWindow();
        WindowManager.LayoutParams wlp = profileDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clears the dim flag so the screen behind the dialog is not darkened. The dialog closes
        // with back or a tap outside.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        profileDialog.setCancelable(true);
        profileDialog.setCanceledOnTouchOutside(true);
        profileDialog.show();
    }

    /**
     * Updates the header, the in-memory user and the stored copy, in that order. The new default
     * therefore applies at once to the confirmation text and the request, and it survives
     * restarts.
     */
    private void setDefaultAccount(HashMap<String, String> acctMap) {
        txtUserAccountName.setText(acctMap.get(User.ACC_NAME_KEY));
        txtUserAccountNumber.setText(Utils.maskAccountNumber(acctMap.get(User.ACC_NUM_KEY)));
        app.getUser_2().setDefaultAccount(acctMap);

        persistDefaultAccount(new JSONObject(acctMap).toString());
    }

    /**
     * Serialises the account map to JSON, encrypts it with MCrypt, hex-encodes the bytes and
     * stores them under PS_DEFAULT_ACCOUNT. A failure is only logged, and the in-memory default
     * still applies for this session.
     */
    private void persistDefaultAccount(String acctMap) {
        try {
            MCrypt mcrypt = new MCrypt(app,true);
            String enc = MCrypt.bytesToHex(mcrypt.encrypt(acctMap));

            editor.putString("PS_DEFAULT_ACCOUNT", enc);
            editor.commit();
        } catch (Exception e) {
            Log.i(">>>>>ACC>>>>",">>>>>>failed to persit default account");
        }
    }


    /**
     * Hands the outcome to TransactionStatusActivity through its static fields and starts that
     * activity, then logs analytics. On status 1 it also finishes the host activity, so the
     * filled-in form is gone afterwards; other statuses keep it for another attempt. Clearing
     * clientStamp first gives the next request a new stamp.
     */
    private void showServiceStatusDialog(String msg, double amount, String serviceNarration) {
        clientStamp="";
        TransactionStatusActivity.serviceStatus = serviceStatus;
        TransactionStatusActivity.statusMessage = msg;
        TransactionStatusActivity.serviceNarration = msg;
        TransactionStatusActivity.transactionID = "";

        TransactionStatusActivity.serviceLabel = "RECEIVED CASH";
        TransactionStatusActivity.amount = amount;
        TransactionStatusActivity.serviceCode = "WUREC";
        TransactionStatusActivity.transactionCategoryID = 1;

        Intent intent = new Intent(getActivity(), TransactionStatusActivity.class);
        startActivity(intent);

        //send event to firebase analytics
        sendFirebaseAnalyticsReport(serviceStatus,amount);

        if (serviceStatus == 1) {
            getActivity().finish();
        }

    }

    /**
     * Listeners go on the holder layouts and not on the digit labels, so the whole key area
     * responds to taps. These must be installed after showPassCodeDialog has found the views,
     * because every listener refers to those fields.
     */
    private void setPassCodeClickListners() {

        layoutNumber1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                appendNumberToPIN(1);
            }
        });

        layoutNumber2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                appendNumberToPIN(2);
            }
        });
        layoutNumber3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                appendNumberToPIN(3);
            }
        });
        layoutNumber4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                appendNumberToPIN(4);
            }
        });
        layoutNumber5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                appendNumberToPIN(5);
            }
        });
        layoutNumber6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                appendNumberToPIN(6);
            }
        });
        layoutNumber7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                appendNumberToPIN(7);
            }
        });
        layoutNumber8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                appendNumberToPIN(8);
            }
        });
        layoutNumber9.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                appendNumberToPIN(9);
            }
        });
        layoutNumber0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                appendNumberToPIN(0);
            }
        });
        layoutNumberDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                removeNumbeFromPIN();
            }
        });
        btnGo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses the pad only when digits were entered. With an empty PIN,
                // submitRequest shows its toast and the pad stays open.
                if (!pin.equals("")) passCodeDialog.dismiss();
                submitRequest();
            }
        });

    }

    /**
     * Each digit is added to pin and also as a dot view in layoutPinHolder, so the number of dots
     * tracks the number of digits typed.
     */
    private void appendNumberToPIN(int number) {
        pin = pin + String.valueOf(number);

        View v = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ImageView imgNumberDisplay = (ImageView) v.findViewById(R.id.pin_entry);
        imgNumberDisplay.setImageResource(pinCircleDrawables());

        layoutPinHolder.addView(v);
    }

    /**
     * The string and the dot row are trimmed independently, and each is guarded. Delete on an
     * empty pad therefore does nothing.
     */
    private void removeNumbeFromPIN() {
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        }

        if (layoutPinHolder.getChildCount() > 0) {
            View view_inner = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager) view_inner.getParent()).removeView(view_inner);

        }
    }

    /**
     * resetPin runs first, so digits from an earlier attempt are not kept at the front of the new
     * PIN. Every call inflates a fresh pad and re-points the view fields and layoutPinHolder at
     * it.
     */
    private void showPassCodeDialog() {
        resetPin();
        int imgWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.passcode_layout, null);

        txtPhoneNumber = (TextView) v.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) v.findViewById(R.id.enter_pin_label);
        layoutPinHolder = (LinearLayout) v.findViewById(R.id.pin_holder);


        txtNumber1 = (TextView) v.findViewById(R.id.number_1);
        txtNumber2 = (TextView) v.findViewById(R.id.number_2);
        txtNumber3 = (TextView) v.findViewById(R.id.number_3);
        txtNumber4 = (TextView) v.findViewById(R.id.number_4);
        txtNumber5 = (TextView) v.findViewById(R.id.number_5);
        txtNumber6 = (TextView) v.findViewById(R.id.number_6);
        txtNumber7 = (TextView) v.findViewById(R.id.number_7);
        txtNumber8 = (TextView) v.findViewById(R.id.number_8);
        txtNumber9 = (TextView) v.findViewById(R.id.number_9);
        txtNumber0 = (TextView) v.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView) v.findViewById(R.id.number_delete_image);

        txtNumberExtras1 = (TextView) v.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) v.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) v.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) v.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) v.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) v.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) v.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) v.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) v.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) v.findViewById(R.id.number_extras_0);

        layoutNumber1 = (LinearLayout) v.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) v.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) v.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) v.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) v.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) v.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) v.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) v.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) v.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) v.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) v.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) v.findViewById(R.id.number_delete_holder);
        btnGo = (Button) v.findViewById(R.id.go_button);

        setPassCodeViews();
        builder.setView(v);
        passCodeDialog = builder.create();

        WindowManager.LayoutParams wlp = passCodeDialog.getWindow().getAttributes();
        // This dialog, unlike the others, dims the screen behind it and requests fullscreen.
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

        txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());
        txtEnterPinLabel.setText("Enter Mobi PIN");

        setPassCodeClickListners();
    }

    /**
     * Refills the stack in a fixed order when it is empty and pops from the top. Six digits
     * therefore get dot7, dot1, dot2, dot3, dot4 and dot6, in that order, and the seventh starts a
     * new cycle. resetPin does not touch the stack, so a new pad continues where the last one
     * stopped.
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

    /**
     * The only action is PROCEED, which dismisses the dialog and continues to the PIN step. Cancel
     * is hidden, so backing out is done with the back key or a tap outside.
     */
    private void showConfirmationDialog(String description) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_view_confirmation, null);
        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        TextView txtSummary = (TextView) v.findViewById(R.id.summary);
        TextView txtOk = (TextView) v.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) v.findViewById(R.id.action_cancel);
        txtSummary.setText(MyApplication.getStyledTextFromHtml(description));
        txtTitle.setText("Confirm Payout");
        txtOk.setText("PROCEED");
        txtCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        txtCancel.setVisibility(View.GONE);
        txtSummary.setLineSpacing(0.0f, 1.3f);
        builder.setView(v);
        confirmationDialog = builder.create();

        Window window = confirmationDialog.getWindow();
        WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);
        txtOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                proceeedWithRequest();
            }
        });

        confirmationDialog.show();

    }

    /**
     * Restarts at HomeActivity in a new, cleared task with animations turned off.
     */
    public void reloadApplication() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        getActivity().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Cancelling before starting makes a repeated 301 restart the full 30 second window. Resetting
     * SMSReceived stops a code from an earlier round from hiding the new timeout.
     */
    public void startServiceAuthTimer() {
        timer.cancel();
        SMSReceived = false;
        timer.start();
    }

    private void showManualServiceAuthDialog() {

            // The retry dialog shown when the timer expires without an auth code.
            String title = "Oops!";
            String description ="Seems like we did not receive the Authorization Code in time.";
            String positive = "RETRY";
            String negative = "CANCEL";

            showResultDialog_RetryService(title, description, positive, negative);
    }


    /**
     * RETRY clears the stamp and goes through proceeedWithRequest. That starts a fresh request
     * without an auth reference, using the cached PIN or the pad. CANCEL finishes the host
     * activity.
     */
    private void showResultDialog_RetryService(String title, String description, String positive, String negative) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_view, null);
        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        TextView txtSummary = (TextView) v.findViewById(R.id.summary);
        TextView txtOk = (TextView) v.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) v.findViewById(R.id.action_cancel);
        txtSummary.setText(MyApplication.getStyledTextFromHtml(description));
        txtTitle.setText(title);
        txtOk.setText(positive);
        txtCancel.setText(negative);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf);
        txtCancel.setTypeface(tf);


        txtSummary.setLineSpacing(0.0f, 1.4f);
        builder.setView(v);
        resultDialog = builder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        txtOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                clientStamp = "";
                proceeedWithRequest();
            }
        });
        txtCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                getActivity().finish();
            }
        });
        resultDialog.show();

    }


    /**
     * Lets the user type the auth code by hand. An empty entry turns the field red and keeps the
     * dialog open; typing restores the normal background; a non-empty code closes the dialog and
     * is submitted like a received one. A tap outside does not close it, but the back key does.
     */
    private void showManualServiceAuthDialog_1() {
        String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
        String description = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
        String positive = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_view_manual_activation, null);
        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        TextView txtSummary = (TextView) v.findViewById(R.id.summary);
        // The field is found as an EditText but held as a TextView. getText and setHint are all
        // that is used.
        TextView txtServiceAuthCode = (EditText) v.findViewById(R.id.activation_code);
        TextView txtOk = (TextView) v.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) v.findViewById(R.id.action_cancel);
        txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);

        txtTitle.setText(title);
        txtSummary.setText(description);
        txtOk.setText(positive);
        txtCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        txtCancel.setVisibility(View.GONE);
        txtSummary.setLineSpacing(0.0f, 1.3f);
        builder.setView(v);
        final AlertDialog manualActivationDialog = builder.create();

        final Window window = manualActivationDialog.getWindow();
        WindowManager.LayoutParams wlp = manualActivationDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        manualActivationDialog.setCancelable(true);
        manualActivationDialog.setCanceledOnTouchOutside(false);
        txtOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String authCode = txtServiceAuthCode.getText().toString().trim();
                if (authCode.equals("")) {
                    //invalid code
                    txtServiceAuthCode.setBackgroundResource(R.drawable.card_bg_edit_text_invalid_msisdn);
                } else {
                    manualActivationDialog.dismiss();
                    submitServiceAuth(authCode);
                }
            }
        });
        manualActivationDialog.show();
        txtServiceAuthCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtServiceAuthCode.setBackgroundResource(R.drawable.card_bg_edit_text_activate);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * submitRequest is not called here, so serviceAuthRef still holds the reference from the 301
     * response. The stored PIN, amount and MTCN go out again with the code.
     */
    private void submitServiceAuth(String authCode) {
        clientStamp="";
        new MakeRequestTask(pin, amount, recipientAcc,authCode).execute();
    }


    /**
     * On status 1, logs a receive event with the amount, the currency and, if one is tagged, the
     * expense category. Every other status logs a failure event with the service code.
     */
    private void sendFirebaseAnalyticsReport(int status, double amount) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        if (status == 1) {
            Bundle params = new Bundle();
            params.putString("value", String.valueOf(amount));
            params.putString("currency", Utils.getDefaultCurrency(app));
            if (TagTransactionFragment.taggedCategory != null)
                params.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
            firebaseAnalytics.logEvent("western_union_recieve", params);
        } else {
            Bundle params = new Bundle();
            params.putString("service", serviceCode);
            firebaseAnalytics.logEvent("transaction_failed", params);
        }
    }

    private void resetPin() {
        pin = "";
    }

    /**
     * Takes a snapshot of its inputs at construction. The Boolean result is always null; the
     * outcome reaches onPostExecute through serviceStatus and statusMessage. Inside this class,
     * pin and amount refer to the task's own fields and not to the fragment's.
     */
    private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {
        private String pin;
        private double amount;
        private String dialogTitle;
        private String statusMessage;
        private String recipientAcc;
        private String serviceAuthCode;

        public MakeRequestTask(String pin, double amount, String recipientAcc, String serviceAuthCode) {
            this.pin = pin;
            this.amount = amount;
            this.recipientAcc = recipientAcc;
            this.serviceAuthCode = serviceAuthCode;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is a shared instance. It stays open in the 301 case, and the
            // auth timer relies on that.
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                MCrypt mCrypt = new MCrypt(app ,true);
                // Generates a stamp only when none is pending. Callers that want a new one clear
                // it first.
                if (clientStamp.equals("")) {
                    clientStamp = Utils.generateClientStamp(app, mCrypt);
                }

                JSONObject response;

                // Read on the background thread. showPassCodeLayout checks it is non-null before
                // the first request; a null here would throw into the catch below and show as
                // status 4.
                String cntryName = WUReceiveFragment.selectedCountry.getCountryName();

                response = ServerCommunication.makeWUReceiveServiceRequest(getActivity(), mCrypt, app, serviceCode, app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, this.recipientAcc, this.amount, cntryName, 1, clientStamp, serviceAuthRef, this.serviceAuthCode);
                // A response without "status" or "message" throws JSONException, and the catch
                // turns it into status 4.
                serviceStatus = response.getInt("status");
                statusMessage = response.getString("message");
                if (serviceStatus == 301) {
                    // Kept in the fragment's field, so the auth-code request started later can
                    // send it back.
                    serviceAuthRef = response.getString("svc_auth_ref");
                } else if (serviceStatus == 1) {

                    // On success, the transaction id must be present; if it is missing, the catch
                    // turns the whole result into status 4. The status message is then saved as an
                    // inbox entry dated with today's medium-format date.
                    String trxID = response.getString("trxid");

                    Date date = new Date();
                    String todayDate = DateFormat.getMediumDateFormat(getActivity()).format(date);

                    InboxMessage message = new InboxMessage(
                            1L, InboxMessage.MESSAGE_TYPE_BILL_PAYMENT,
                            InboxMessage.MESSAGE_TYPE_BILL_PAYMENT_LABEL,
                            statusMessage,
                            todayDate);
                    Utils.saveInboxMessage(getActivity(), app, message);

                    // Uses "cust_name" when the response has it. Otherwise the name is parsed from
                    // the status message, with the current name as the fallback.
                    if (response.has("cust_name")) {
                        app.getUser_2().setName(response.getString("cust_name"));
                    } else {
                        app.getUser_2().setName(Utils.parseCustomerName(statusMessage, app.getUser_2().getName()));
                    }

                    persistServiceOptions(todayDate, app.getUser_2().getName());

                } else {
                    dialogTitle = "Failure";
                }
            } catch (Exception exception) {
                // Any failure, including a network error or a missing JSON key, becomes status 4
                // with a generic message. If the device is offline, the message asks the user to
                // check the connection instead.
                serviceStatus = 4;
                dialogTitle = "Failure";
                statusMessage = "An error occurred.";
                Log.e("ERROR>>>",">>>>>>>>>>>>>>>>ERROR>>>");

                if (!Utils.isOnline(getActivity()))
                    statusMessage = "An error occurred. Kindly check your internet connection";

            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // The 404 case closes the progress dialog and shows the profile reset dialog,
                // without the status screen. The 301 case leaves the dialog open and waits for the
                // auth code or the timeout.
                if (serviceStatus == 404) {
                    progressDialog.dismiss();
                    Utils.showProfileResetDialog(getActivity());
                } else if (serviceStatus == 301) {
                    startServiceAuthTimer();
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (serviceStatus == 1) {
                        // Caches the PIN that succeeded on the user object and starts the
                        // application's reset timer. proceeedWithRequest skips the pad while that
                        // PIN remains set.
                        app.getUser_2().setPin(pin);
                        app.startResetPinTimer();
                    }
                    // Clears the fragment's PIN; the task's own copy was already used above.
                    resetPin();

                    showServiceStatusDialog(statusMessage, amount, "");
                }
            }catch (Exception exception){
                // Exceptions here, for example from getActivity() returning null once the fragment
                // is detached, are only logged.
                Log.i(">>>>>>>>>>>>>>>>>>>>>>",">>>>>>>exception>>>>");
            }

        }
    }

    // loads the country list from the bundled assets
    private class InitializeTask extends
            AsyncTask<String, Void, Boolean> {
        /**
         * The dialog is created in onPreExecute with a themed context and dismissed in
         * onPostExecute.
         */
        private ProgressDialog fetchProgressDialog;

        @Override
        protected void onPreExecute() {
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            fetchProgressDialog = new ProgressDialog(ctw);
            fetchProgressDialog.setMessage("Loading...");
            fetchProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            InputStream json;
            try {
                // Reads the whole asset into a buffer sized by available(), decodes it as UTF-8
                // and parses it as a JSON array of objects.
                json = getActivity().getAssets().open("country_codes.json");
                int size = json.available();
                byte[] buffer = new byte[size];
                json.read(buffer);
                json.close();

                String str = new String(buffer, "UTF-8");

                JSONArray jsonArray = new JSONArray(str);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Each entry needs "code", "name" and "dial_code". A missing key aborts the
                    // loop, and countries already added stay in the list. Entries are appended
                    // without clearing, so the list grows on each run.
                    Country cntry = new Country(jsonObject.getString("code"), jsonObject.getString("name"), jsonObject.getString("dial_code"));
                    lstCountries.add(cntry);
                }

            } catch (IOException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (fetchProgressDialog.isShowing()) {
                fetchProgressDialog.dismiss();
            }

        }
    }

    // refreshes the application object before the views are set up
    private class InitializeFragmentTask extends
            AsyncTask<String, Void, Boolean> {
        /**
         * Created with getActivity() when the task is constructed, so the fragment must already be
         * attached. initializeFragment is called from onActivityCreated, which guarantees this.
         */
        private ProgressDialog initializeProgressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            initializeProgressDialog.setMessage("Loading...");
            initializeProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Refreshes the shared application object off the main thread before any view reads
            // user data.
            UserUtils.refreshApplicationObject(getActivity(), app);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (initializeProgressDialog.isShowing()) {
                    initializeProgressDialog.dismiss();
                }
            }catch (Exception exception){}

            // Called outside the try, so the views are wired up even if dismissing the dialog
            // throws.
            initializeViews();
        }
    }

}
