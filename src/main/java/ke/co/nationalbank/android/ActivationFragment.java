/*
 * Runs the phone-number activation screen. The user picks a country and a number, and the fragment
 * then runs a chain of AsyncTasks against ServerCommunication: a customer-product check, PIN entry
 * in PasscodeActivity, the activation request, and then a 40-second wait for an activation SMS. An
 * activation code can arrive through the app-local broadcast, the SMS User Consent result or the
 * public HMS entry point. It goes to FetchCustomerTask, which stores the profile and opens
 * HomeActivity or the change-PIN prompt; a broadcast tagged with action 2 goes to RegisterOnMkTask
 * instead. Progress between steps is kept in a private preferences file (temporary MSISDN,
 * product, dialing code, already-sent and pending flags), which later tasks read back instead of
 * fields. Public static flags let other screens steer this one. The tasks share phoneNumber, pin,
 * customerProduct, selectedCountry and progressAlertDialog, and each task reads or overwrites
 * them.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlenor.android.bank.receiver.SMSReceiverUtils;
import com.security.Secrets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the loader callback for the device owner's profile contact rows; onCreateLoader
 * and onLoadFinished are the loader methods it implements.
 */
public class ActivationFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String ARG_FRAGMENT_POSITION = "FRAGMENTPOSITION";
    public static final String ARG_JOB_CATEGORY = "JOBCATEGORY";
    private static final boolean DEBUG = false;
    /**
     * Request code for the system SMS consent screen; onActivityResult uses it to tell that result
     * apart from 522, the PasscodeActivity request.
     */
    private static final int SMS_CONSENT_REQUEST = 222;
    /**
     * The public static flags below are how other screens steer this one. They are read in
     * InitializeTask.onPostExecute and onResume, some are cleared there after use, and being
     * static they outlive any single fragment instance.
     */
    public static boolean activationRequestAlreadySent;
    public static boolean alreadyUsingApp;
    public static boolean countryCodeSelected;
    /**
     * Used only by onResume when profileFetchedBySmsReceiver is set, as the dial code and product
     * handed to the change-PIN prompt.
     */
    public static String customerDialCode_sms = "";
    public static int customerProduct_sms;
    public static boolean forceChangePin;
    public static boolean initiateCheckCustomerProduct;
    /**
     * Number used in place of the stored one when initiateCheckCustomerProduct is set;
     * InitializeTask copies it into phoneNumber and clears the flag before starting activation, so
     * it is consumed once.
     */
    public static String mobileNumberTemp = "";
    public static boolean profileFetchedBySmsReceiver;
    /**
     * Shared, mutable country behind every dial code in this screen. The dial-code watcher
     * replaces it on each keystroke, the home-country spinner edits its formatted code in place,
     * and setAlreadySelectedCountry may overwrite its dialing code, so any later
     * getFormattedDialingCode call sees those edits.
     */
    public static Country selectedCountry;
    protected int fragmentPosition;
    private MyApplication app;
    private Category category;
    private String jobCategory;
    private int position;
    private int downSampleImageWidth;
    private ProgressDialog progressDialog;
    private TextView txt1, txt2, txt3, txt4, txt5, txtsign;
    private RelativeLayout relup, relin, relcountry, relphone, relid, relregphone, relemail;
    private EditText email, idnumber, phone, regphone;
    private EditText country;
    private EditText dialcode;
    private RelativeLayout signin_frag, register_frag;
    private TextView t4, t5, t6;
    private Typeface tf3;
    private Typeface tfLink;
    private Typeface tfThin;
    protected FragmentActivity mActivity;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private LinearLayout layoutActivate;
    private LinearLayout linkActivate;
    private RelativeLayout linkHomeCountry;
    private LinearLayout layoutSkipNow;
    private RelativeLayout layoutManualActivation;
    private RelativeLayout layoutManualVerification;
    private RelativeLayout layoutRegisterOnMobi;
    private RelativeLayout layoutOpenAccount;
    private RelativeLayout layoutOpenMk;
    private RelativeLayout layoutNumberingOpenAccount;
    private RelativeLayout layoutNumberingRegisterOnMobi;
    private RelativeLayout layoutNumberingOpenMk;
    private LinearLayout layoutSummary;
    private TextView txtSkipNow, txtManualActivation, txtManualVerification;
    private TextView txtTerms;
    private TextView txtSummary;
    private TextView txtSummaryActivate;
    private TextView txtSummaryRegisterOnMobi;
    private TextView txtSummaryOpenAccount;
    private TextView txtSummaryRegisterOnMk;
    private TextView txtLinkActivate;
    private EditText txtPhoneNumber;
    private EditText txtPhoneNumberCode;
    private TextView txtNumber1;
    private TextView txtNumber2;
    private TextView txtNumber3;
    private TextView txtNumber4;
    private TextView txtNumber5;
    private TextView txtNumber6;
    private TextView txtNumber7;
    private TextView txtNumber8;
    private TextView txtNumber9;
    private TextView txtNumber0;
    private TextView txtPhoneNumberLine;
    private TextView txtPhoneNumberCodeLine;
    private TextWatcher phoneNumberCodeTextWatcher;
    private SharedPreferences.Editor editor;
    private SharedPreferences settings;
    private LayoutInflater inflater;
    private ArrayList<Country> lstCountries = new ArrayList<Country>();
    private TextView txtCountry;
    private Typeface tf;
    private Typeface tf2;
    /**
     * Last status returned by ActivateCustomerTask; it is written in the background step and again
     * on the UI thread for the statuses that start the timer.
     */
    private int activationStatus = 0;
    private LinearLayout layoutPinHolder;
    private LinearLayout layoutNumber1;
    private LinearLayout layoutNumber2;
    private LinearLayout layoutNumber3;
    private LinearLayout layoutNumber4;
    private LinearLayout layoutNumber5;
    private LinearLayout layoutNumber6;
    private LinearLayout layoutNumber7;
    private LinearLayout layoutNumber8;
    private LinearLayout layoutNumber9;
    private LinearLayout layoutNumber0;
    private LinearLayout layoutGo;
    private LinearLayout layoutNumberDelete;
    private AlertDialog confirmAlertDialog;
    private AlertDialog passCodeDialog;
    /**
     * Set when any activation code arrives and reset to false when a new activation or
     * registration request is sent; the timer's onFinish checks it so a late timeout does not open
     * the manual-activation dialog after a code was already received.
     */
    private boolean SMSReceived = false;
    private boolean fetchedOnline = false;
    /**
     * Full MSISDN sent with requests. validateAndActivate builds it from the typed digits and the
     * dial code, several tasks reload it from PS_USER_PHONE_NUMBER_TEMP, and the activation
     * broadcast overwrites it with the number carried in the intent.
     */
    private String phoneNumber = "";
    private EditText txtActivationCode;
    private AlertDialog manualActivationDialog;
    /**
     * The phone field's text exactly as typed, captured before the dial code is applied.
     */
    private String pNumber = "";
    private AlertDialog resultDialog;
    private TextView txtEnterPinLabel;
    private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
    /**
     * PIN in plain text for ActivateCustomerTask and FetchCustomerTask; onPinEntered sets it from
     * PasscodeActivity's result, and the in-dialog keypad builds it one digit at a time.
     */
    private String pin = "";
    private AlertDialog progressAlertDialog;
    private Spinner spinnerHomeCountries;
    private ArrayList<Country> homeCountriesCodes = new ArrayList<Country>();
    private AlertDialog homeCountriesDialog;
    private Country homeCountry;
    /**
     * Product number sent with requests. activateMobi sets it to 1 before the PIN step, and the
     * tasks reload it from PS_USER_CUSTOMER_PRODUCT, which defaults to 1 when the key is missing.
     */
    private int customerProduct = 1;
    /**
     * true while the sign-in tab is active and false on the sign-up tab; validateAndActivate goes
     * past the first check only when it is true.
     */
    private boolean type = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Loaded from preferences by InitializeTask. The first two choose which follow-up step
     * InitializeTask.onPostExecute runs, and userLoggedInMk decides in setPhoneCodeViews whether
     * the number and country fields are locked.
     */
    private boolean mkRegistrationInitiateRequestAlreadySent;
    private boolean mkRegistrationPending;
    private boolean userLoggedInMk;

    /**
     * JWS from the last successful attestation, or empty until mSuccessListener sets it;
     * CheckCustomerProductTask sends whatever value this holds at the time it runs.
     */
    private String safetyNetAttestationString = "";

    /**
     * Timestamp string appended to the attestation nonce; sendSafetyNetRequest replaces it with a
     * fresh value before each request.
     */
    private String trxk = String.valueOf(System.currentTimeMillis());

    /**
     * While true, a consent result arriving in onActivityResult is ignored; activateCustomer sets
     * it back to false before each attempt.
     */
    private boolean smsAutoReadTimeout = false;

    /**
     * Passed unchanged as the payment-method argument of the CIS service request in
     * FetchCustomerInfoTask.
     */
    private int paymentMethod = 1;

    /**
     * Device type sent with the CIS request; assigned in onActivityCreated.
     */
    int phoneType;

    /**
     * Takes no arguments; the fragment gets its inputs from preferences and static fields rather
     * than from an arguments Bundle.
     */
    public static ActivationFragment create() {
        ActivationFragment f = new ActivationFragment();
        return f;
    }

    /**
     * Loads the typefaces once per instance. Every view setup method and dialog builder below
     * reads these fields, and onCreate runs before onActivityCreated, so they exist by the time
     * any view is styled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tfLink = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tfThin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
    }

    /**
     * Only inflates the layout and binds view references; listeners, fonts and initial visibility
     * are set later in onActivityCreated, once the activity, the application object and the
     * preferences are available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activation_fragment, container, false);

        layoutSkipNow = (LinearLayout) v.findViewById(R.id.lineskip);
        layoutManualActivation = (RelativeLayout) v.findViewById(R.id.manual_activation_layout);
        layoutManualVerification = (RelativeLayout) v.findViewById(R.id.manual_verification_layout);
        txtManualActivation = (TextView) v.findViewById(R.id.manual_activation_text);
        txtManualVerification = (TextView) v.findViewById(R.id.manual_verification_text);
        email = (EditText) v.findViewById(R.id.email);
        txtSkipNow = (TextView) v.findViewById(R.id.skip_now_text);
        txtSummaryRegisterOnMk = (TextView) v.findViewById(R.id.summary_open_mk);
        txtTerms = (TextView) v.findViewById(R.id.terms_of_service);
        txtPhoneNumber = (EditText) v.findViewById(R.id.phonenumber);
        signin_frag = v.findViewById(R.id.signin_frag);
        register_frag = v.findViewById(R.id.register_frag);
        txtPhoneNumberCode = (EditText) v.findViewById(R.id.dialcode);
        txtCountry = (TextView) v.findViewById(R.id.country);
        txtPhoneNumberLine = (TextView) v.findViewById(R.id.t3);
        txtPhoneNumberCodeLine = (TextView) v.findViewById(R.id.t2);
        linkHomeCountry = v.findViewById(R.id.home_country_link);
        spinnerHomeCountries = (Spinner) v.findViewById(R.id.spinner_home_countries);
        txtSummary = (TextView) v.findViewById(R.id.summary);
        txtSummaryActivate = (TextView) v.findViewById(R.id.summary_activate);
        txtSummaryRegisterOnMobi = (TextView) v.findViewById(R.id.summary_register_on_mobi);
        txtSummaryOpenAccount = (TextView) v.findViewById(R.id.summary_open_account);
        layoutSummary = (LinearLayout) v.findViewById(R.id.layout_summary);
        layoutActivate = (LinearLayout) v.findViewById(R.id.layout_activate);
        layoutRegisterOnMobi = (RelativeLayout) v.findViewById(R.id.layout_register_on_mobi);
        layoutOpenAccount = (RelativeLayout) v.findViewById(R.id.layout_open_account);
        layoutOpenMk = (RelativeLayout) v.findViewById(R.id.layout_open_mk);
        layoutNumberingOpenAccount = (RelativeLayout) v.findViewById(R.id.open_account_numbering_layout);
        layoutNumberingRegisterOnMobi = (RelativeLayout) v.findViewById(R.id.register_on_mobi_numbering_layout);
        layoutNumberingOpenMk = (RelativeLayout) v.findViewById(R.id.open_mk_numbering_layout);
        txtLinkActivate = (TextView) v.findViewById(R.id.link_activate_label);
        linkActivate = v.findViewById(R.id.signin);
        relemail = v.findViewById(R.id.relemail);
        relid = v.findViewById(R.id.relid);
        relregphone = v.findViewById(R.id.relregphone);
        relin = v.findViewById(R.id.relin);
        relup = v.findViewById(R.id.relup);
        relcountry = v.findViewById(R.id.relcountry);
        relphone = v.findViewById(R.id.relphone);
        txt2 = v.findViewById(R.id.txt2);
        regphone = v.findViewById(R.id.regphone);
        idnumber = v.findViewById(R.id.idnumber);
        t4 = v.findViewById(R.id.t4);
        t5 = v.findViewById(R.id.t5);
        t6 = v.findViewById(R.id.t6);
        txt1 = v.findViewById(R.id.txt1);
        txt2 = v.findViewById(R.id.txt2);
        txt3 = v.findViewById(R.id.txt3);
        txt4 = v.findViewById(R.id.txt4);
        txt5 = v.findViewById(R.id.txt5);
        txtsign = v.findViewById(R.id.txtsign);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts in sign-in mode, matching the tab styling applied further down in this method.
        type = true;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        app = (MyApplication) getActivity().getApplication();
        // Installs a fresh User on the application object each time this screen is set up.
        User user = new User();
        app.setUser(user);

        // mActivity was stored in onAttach, which runs before this method, so the shared
        // progressDialog gets a live activity context here.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Loading...");
        // All persisted activation state lives in this private preferences file. editor is shared
        // by every persist method, and each of them calls commit, which writes synchronously, so a
        // later read sees the value at once.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        inflater = LayoutInflater.from(getActivity());
        // Fills homeCountriesCodes now, because setupHomeCountryViews hands this same list to the
        // spinner adapter at the end of this method.
        initializeKCBSubsidiaryCountryCodes();
        setTermsClickablePart();
        setTextViewOptions();
        // The activate link always runs validateAndActivate; whether anything is sent depends on
        // the current tab held in type.
        linkActivate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(">>>>>>>", ">>>>>>>>  part here");
                validateAndActivate();
            }
        });
        // On an app already in use, skipping just closes this screen. Otherwise FetchAppKeyTask
        // starts fetching keys in the background and HomeActivity is opened straight away.
        layoutSkipNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alreadyUsingApp) {
                    getActivity().finish();
                } else {
                    fetchAppKey();
                    openHomeActivity();
                }
            }
        });

        // Manual activation reuses the retry dialog rather than a code-entry form; the
        // registration and open-account links open other activities, and the last link opens the
        // product-2 registration dialog.
        layoutManualActivation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showManualActivationDialog();
            }
        });

        layoutManualVerification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showManualVerificationDialog();
            }
        });

        layoutRegisterOnMobi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegisterMobileBankingActivity();
            }
        });

        layoutOpenAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openNonCustomerOptionsActivity();
            }
        });

        layoutOpenMk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMkRegistrationDialog();
            }
        });
        // Creates phoneNumberCodeTextWatcher. It has to exist before InitializeTask's
        // onPostExecute calls setPhoneCodeViews, which detaches and reattaches this watcher.
        setTextListeners();
        // Loads preferences and the country list on a pool thread. Its onPostExecute runs on the
        // main thread only after this method returns, so the spinner, tabs and receivers set up
        // below are ready when it picks the next step.
        new InitializeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        txtTerms.setVisibility(View.VISIBLE);
        txt2.setTypeface(tf);
        email.setTypeface(tf);
        regphone.setTypeface(tf);
        idnumber.setTypeface(tf);
        // Initial sign-in tab styling; the relin listener and registered() apply the same view
        // state later.
        relemail.setVisibility(View.GONE);
        relregphone.setVisibility(View.GONE);
        relid.setVisibility(View.GONE);
        relcountry.setVisibility(View.VISIBLE);
        relphone.setVisibility(View.VISIBLE);
        txt2.setText("SIGN IN");
        type = true;
        txt1.setTextColor(getResources().getColor(R.color.theme_color_5));
        txt2.setBackgroundColor(getResources().getColor(R.color.theme_color_5));
        txt3.setTextColor(getResources().getColor(R.color.title_separator_alt));
        txt4.setBackgroundColor(getResources().getColor(R.color.title_separator_alt));
        // Sign-in tab: shows the country and phone rows, hides the registration fields, and sets
        // type to true so the activate link validates again.
        relin.setOnClickListener(v -> {
            relemail.setVisibility(View.GONE);
            relregphone.setVisibility(View.GONE);
            relid.setVisibility(View.GONE);
            relcountry.setVisibility(View.VISIBLE);
            relphone.setVisibility(View.VISIBLE);
            txt1.setTextColor(getResources().getColor(R.color.theme_color_5));
            txt2.setBackgroundColor(getResources().getColor(R.color.theme_color_5));
            txt3.setTextColor(getResources().getColor(R.color.title_separator_alt));
            txt4.setBackgroundColor(getResources().getColor(R.color.title_separator_alt));
            txtsign.setText("SIGN IN");
            type = true;
            register_frag.setVisibility(View.GONE);
            signin_frag.setVisibility(View.VISIBLE);
        });
        // Sign-up tab: shows the email, ID and phone rows and hides the country and phone rows,
        // including the home-country link that setSelectedCountryViews may have made visible.
        relup.setOnClickListener(v -> {
            relemail.setVisibility(View.VISIBLE);
            relregphone.setVisibility(View.VISIBLE);
            relid.setVisibility(View.VISIBLE);
            relcountry.setVisibility(View.GONE);
            relphone.setVisibility(View.GONE);
            linkHomeCountry.setVisibility(View.GONE);
            txt1.setTextColor(getResources().getColor(R.color.title_separator_alt));
            txt2.setBackgroundColor(getResources().getColor(R.color.title_separator_alt));
            txt3.setTextColor(getResources().getColor(R.color.theme_color_5));
            txt4.setBackgroundColor(getResources().getColor(R.color.theme_color_5));
            txtsign.setText("SIGN UP");
            type = false;
            register_frag.setVisibility(View.VISIBLE);
            signin_frag.setVisibility(View.GONE);
        });
        setupHomeCountryViews();

        txtPhoneNumber.requestFocus();

        // Receivers are registered for the whole life of the fragment and removed in onDestroy.
        registerSmsReceiver();

        if (Utils.isHmsAvailable(getActivity())) {
            phoneType = HomeActivity.PHONE_TYPE;
        } else {
            phoneType = 1;
        }

        phoneType = HomeActivity.PHONE_TYPE;
    }

    /**
     * Restores the sign-in tab state with the same steps as the relin listener.
     */
    public void registered() {
        relemail.setVisibility(View.GONE);
        relregphone.setVisibility(View.GONE);
        relid.setVisibility(View.GONE);
        relcountry.setVisibility(View.VISIBLE);
        relphone.setVisibility(View.VISIBLE);
        txt1.setTextColor(getResources().getColor(R.color.theme_color_5));
        txt2.setBackgroundColor(getResources().getColor(R.color.theme_color_5));
        txt3.setTextColor(getResources().getColor(R.color.title_separator_alt));
        txt4.setBackgroundColor(getResources().getColor(R.color.title_separator_alt));
        txtsign.setText("SIGN IN");
        type = true;
        register_frag.setVisibility(View.GONE);
        signin_frag.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the home-country list to the spinner. The selection is kept in homeCountry and also
     * written into selectedCountry, which is where later requests read the dial code from.
     */
    private void setupHomeCountryViews() {
        HomeCountryCodesAdapter adapter = new HomeCountryCodesAdapter(getActivity(),
                app, homeCountriesCodes);

        spinnerHomeCountries.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        spinnerHomeCountries.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // Position 0 is the placeholder Country added by
                    // initializeKCBSubsidiaryCountryCodes, so choosing it, or the initial
                    // selection the spinner reports, clears homeCountry, and validateAndActivate
                    // then asks the user to pick a country.
                    if (position == 0) {
                        homeCountry = null;
                        return;
                    }
                    homeCountry = homeCountriesCodes.get(position);
                    // Calls setFormattedDialingCode on the shared selectedCountry with the home
                    // country's code; later code that uses getFormattedDialingCode (requests,
                    // persisted dialing codes) reads from this same object.
                    selectedCountry.setFormattedDialingCode(homeCountry.getFormattedDialingCode());
                } catch (Exception e) {
                    // homeCountry is assigned before the dial-code update, so if that update
                    // throws, for example on a null selectedCountry, homeCountry stays set while
                    // the dial code is left unchanged.
                    Log.e(">>>>>", ">>>>>>>>>>");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.e(">>>>>", ">>>>>>>nothing selected");
            }
        });
    }

    /**
     * Fills the dial code, the country label and the number field from selectedCountry and the
     * stored phoneNumber, then enables or locks the fields.
     */
    private void setPhoneCodeViews() {
        // The watcher is detached first so the setText calls below do not re-resolve
        // selectedCountry through getDialingCodeCountry, which could pick another country sharing
        // the same code and would also rerun setSelectedCountryViews.
        txtPhoneNumberCode.removeTextChangedListener(phoneNumberCodeTextWatcher);
        if (selectedCountry != null) {
            txtPhoneNumberCode.setText(selectedCountry.getDialingCode());
            txtCountry.setText(selectedCountry.getCountryName().toUpperCase());
            app.getUser_2().setDialingCode(selectedCountry.getFormattedDialingCode());
        } else {
            // With no country chosen yet it falls back to MSISDNUtils' default, so later code such
            // as persistDialingCode has a country to read.
            selectedCountry = MSISDNUtils.getDefaultCountry();
            txtPhoneNumberCode.setText(selectedCountry.getDialingCode());
            txtCountry.setText(selectedCountry.getCountryName().toUpperCase());
            app.getUser_2().setDialingCode(selectedCountry.getFormattedDialingCode());
        }

        // Shows the stored MSISDN without its dial code.
        txtPhoneNumber.setText(MSISDNUtils.extractPhoneNumberFromNumberAndDialCode
                (selectedCountry.getFormattedDialingCode(), phoneNumber));

        // A number containing Configs.demoPhone is shown as the stored value minus its first three
        // characters, with a 0 appended; for example, a stored 123456789 appears as 4567890.
        if (phoneNumber.contains(Configs.demoPhone)) {
            String newPhoneNumber = phoneNumber.substring(3);
            newPhoneNumber = newPhoneNumber + "0";
            txtPhoneNumber.setText(newPhoneNumber);
        } else {
            txtPhoneNumber.setText(MSISDNUtils.extractPhoneNumberFromNumberAndDialCode
                    (selectedCountry.getFormattedDialingCode(), phoneNumber));
        }

        // Reattached only after all the text is set, so from here on the user's edits to the code
        // field pick the country again.
        txtPhoneNumberCode.addTextChangedListener(phoneNumberCodeTextWatcher);

        // When PS_USER_LOGGED_IN_MK was stored, the number, code and country fields are disabled
        // so the stored number cannot be edited on this screen.
        if (userLoggedInMk) {
            txtPhoneNumber.setEnabled(false);
            txtPhoneNumberCode.setEnabled(false);
            txtPhoneNumberCode.setClickable(false);

            txtCountry.setEnabled(false);
            txtCountry.setClickable(false);
        } else {
            txtPhoneNumber.setEnabled(true);
            txtPhoneNumberCode.setEnabled(true);
            txtPhoneNumberCode.setClickable(true);

            txtCountry.setEnabled(true);
            txtCountry.setClickable(true);
        }
    }

    /**
     * Applies fonts and spacing to the main screen's views; it relies on the typefaces loaded in
     * onCreate.
     */
    private void setTextViewOptions() {
        txtSummary.setTypeface(tf2);
        txtSummaryActivate.setTypeface(tfLink);
        txtSummaryRegisterOnMobi.setTypeface(tf2);
        txtSummaryRegisterOnMk.setTypeface(tf2);
        txtSummaryOpenAccount.setTypeface(tf2);
        txtSkipNow.setTypeface(tf);
        txtManualActivation.setTypeface(tf);
        txtManualVerification.setTypeface(tf);
        txtLinkActivate.setTypeface(tf2);
        txtTerms.setTypeface(tfThin);
        txtPhoneNumber.setTypeface(tf);
        txtPhoneNumberCode.setTypeface(tf);
        txtCountry.setTypeface(tf);
        txtTerms.setLineSpacing(0, 1.2F);
        txtSummary.setLineSpacing(0, 1.2F);
        txtPhoneNumber.setLetterSpacing(0.1F);
        txtPhoneNumberCode.setLetterSpacing(0.1F);
        txtLinkActivate.setLetterSpacing(0.2F);
    }

    /**
     * Installs the text watchers: the dial-code watcher resolves the country, and the others only
     * reset the underline colour of their field.
     */
    private void setTextListeners() {
        phoneNumberCodeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Looks the country up on every keystroke, so a partly typed code may match
                // nothing. The label then reads "Wrong Country" and selectedCountry is null until
                // a code that matches is entered.
                selectedCountry = Utils.getDialingCodeCountry(getActivity(), lstCountries, charSequence.toString());
                if (selectedCountry != null) {
                    txtCountry.setText(selectedCountry.getCountryName());
                    // Shows or hides the home-country selector for the newly matched code, and
                    // updates the dialing code on the shared User.
                    setSelectedCountryViews();
                    app.getUser_2().setDialingCode(selectedCountry.getFormattedDialingCode());
                } else {
                    txtCountry.setText("Wrong Country");
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        txtPhoneNumberCode.addTextChangedListener(phoneNumberCodeTextWatcher);
        txtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Editing the number clears the red underline that showInvalidMSISDN applies.
                txtPhoneNumberLine.setBackgroundResource(R.color.client_default_color);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Resets the email row's underline on each edit; the ID and registration-phone
                // watchers below do the same for their own lines.
                t4.setBackgroundResource(R.color.client_default_color);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        idnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                t5.setBackgroundResource(R.color.client_default_color);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        regphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                t6.setBackgroundResource(R.color.client_default_color);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Checks the number and starts the activation chain; the steps run in this order: product
     * check, PIN, activation request, then SMS.
     */
    private void validateAndActivate() {
        Log.e(">>>>>>>", ">>>>>>>>  part here 1 >>>>>" + type);
        // Only the sign-in tab gets past this check; on the sign-up tab the link just shows a
        // toast.
        if (type == true) {
            phoneNumber = txtPhoneNumber.getText().toString();
            pNumber = txtPhoneNumber.getText().toString();
            Log.e(">>>>>>>", ">>>>>>>>  part here 2 >>>>>");
            // An empty field stops here with the invalid-number dialog, before any formatting is
            // attempted.
            if (phoneNumber.equals("")) {
                showInvalidMSISDN("Phone number", "Please enter your mobile phone number");
            } else {
                Log.e(">>>>>>>", ">>>>>>>>  part here 2 >>>>>");
                // The home-country link is visible only for dial codes other than the five listed
                // in setSelectedCountryViews; for those codes a home country must be chosen before
                // continuing.
                if (linkHomeCountry.getVisibility() == View.VISIBLE) {
                    if (homeCountry == null) {
                        Toast.makeText(getActivity(), "Please select your home country", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // The MSISDN is built from getDialingCode, formatted and trimmed here, not
                        // from getFormattedDialingCode, which the home-country spinner has set to
                        // the home country's code.
                        String nationalCode = selectedCountry.getDialingCode();
                        nationalCode = MSISDNUtils.formatDialingCode(nationalCode).trim();
                        phoneNumber = MSISDNUtils.formatMSISDN(phoneNumber, nationalCode);
                    }
                } else {
                    phoneNumber = MSISDNUtils.formatMSISDN(phoneNumber, selectedCountry.getFormattedDialingCode());
                }
                // Only a number that passes validatePhoneNumber goes on;
                // initiateActivationRequest(false) persists it and hands over to the activity's
                // permission check.
                if (MSISDNUtils.validatePhoneNumber(phoneNumber)) {
                    Log.e(">>>>>>>", ">>>>>>>>  part here 3 >>>>>");
                    initiateActivationRequest(false);
                } else {
                    showInvalidMSISDN("Phone number", "Please enter a valid mobile phone number");
                }
            }
        } else {
            Toast.makeText(getActivity(), "Sign up", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a plain dialog with the given title and message, turns the phone underline red, and
     * adds a toast whose text is fixed whatever message is passed.
     */
    private void showInvalidMSISDN(String title, String message) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        resultDialog = builder.create();
        resultDialog.setTitle(title);
        resultDialog.setMessage(message);
        resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> resultDialog.dismiss());
        resultDialog.show();
        txtPhoneNumberLine.setBackgroundResource(R.color.red_text_color);
        Toast.makeText(getActivity(), "Please enter a valid mobile phone number", Toast.LENGTH_LONG).show();
    }

    /**
     * Records the welcome as shown (in the background) and starts HomeActivity in a cleared task,
     * so this screen and its activity leave the back stack.
     */
    private void openHomeActivity() {
        persistWelcomeShown();
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Starts HomeActivity on top of the current task with no flags and no welcome record, so back
     * navigation can still return here.
     */
    private void openHomeActivityWithoutPersistingWelcomeShown() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Passes its inputs to ChangePinFragment through static fields, which must be set before
     * startActivity; CURRENT_PIN is cleared, and the phone number comes from this fragment's field
     * rather than from the arguments.
     */
    private void openChangePinActivity(int customerProduct, String dialingCode) {
        ChangePinFragment.customerProduct = customerProduct;
        ChangePinFragment.dialingCode = dialingCode;
        ChangePinFragment.phoneNumber = phoneNumber;
        ChangePinFragment.currentPinHint = ChangePinFragment.ONE_TIME_PIN_HINT;
        ChangePinFragment.wrongCurrentPinMessage = ChangePinFragment.WRONG_ONE_TIME_PIN_MESSAGE;
        ChangePinFragment.CURRENT_PIN = "";

        Intent intent = new Intent(getActivity(), ChangePinActivity.class);
        startActivity(intent);
    }

    private void openNonCustomerOptionsActivity() {
        Intent intent = new Intent(getActivity(), NonCustomerOptionsActivity.class);
        startActivity(intent);
    }

    private void openRegisterMobileBankingActivity() {
        Intent intent = new Intent(getActivity(), RegisterMobileBankingActivity.class);
        startActivity(intent);
    }

    /**
     * Called once a PIN is known; it arms SMS listening first, and the listener path then sends
     * the activation request.
     */
    private void activateCustomer() {
        smsAutoReadTimeout = false;
        startSmsRetrieverListener();
    }

    private void activateCustomer_post() {
        new ActivateCustomerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * GMS is checked before HMS, so a device with both takes the consent path; with neither, only
     * a toast appears and no activation request is sent.
     */
    private void startSmsRetrieverListener() {
        if (Utils.isGmsAvailable(getContext())) {
            Log.e(">>>>>>>", ">>>>>>>>>>>>>GMS available::startSmsRetrieverListener_Android");
            startSmsRetrieverListener_Android();

        } else if (Utils.isHmsAvailable(getContext())) {
            Log.e(">>>>>>>", ">>>>>>>>>>>>>HMS available::startSmsRetrieverListener_Huawei");
            startSmsRetrieverListener_Huawei();
        } else {
            Log.e(">>>>>>>", ">>>>>>>>>>>>>Neither GMS nor HMS available::");
            Toast.makeText(getActivity(),
                    "Google Play Services not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * GMS
     */
    private void startSmsRetrieverListener_Android() {

        //check GMS version
        long v = 0;
        // If the package is not found, v stays 0 and falls into the branch that sends the request
        // without SMS consent.
        try {
            v = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>v::" + v);
        // Below this version code the consent API is not used and the activation request is sent
        // straight away.
        if (v < 10200000) {
            activateCustomer_post();
        } else {
            // startSmsUserConsent arms a one-shot listener for the next matching SMS. The request
            // is sent from the callbacks, so the listener is already waiting when the server's
            // message arrives.
            SmsRetrieverClient client = SmsRetriever.getClient(getActivity());
            Task<Void> task = client.startSmsUserConsent("NBK"); //“NBK” is the Sender ID
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    activateCustomer_post();
                    Log.e(">>>>", "Adeded listener for NBK smses");
                }

            });
            // A failure to start consent still sends the request; the code can then come only
            // through the app-local broadcast or manual entry.
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    activateCustomer_post();
                }
            });
        }

    }

    /**
     * Handles the Play services broadcast that follows startSmsUserConsent. On SUCCESS it opens
     * the system consent screen, whose result returns to onActivityResult under
     * SMS_CONSENT_REQUEST; any other status is ignored here.
     */
    private final BroadcastReceiver smsVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // The Status parcel that SmsRetriever puts under EXTRA_STATUS tells whether a
                // message was captured.
                com.google.android.gms.common.api.Status smsRetrieverStatus = (com.google.android.gms.common.api.Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (smsRetrieverStatus.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    // If no activity can show the consent screen, the exception is dropped and the
                    // progress dialog stays up until the 40-second timer replaces it with the
                    // manual-activation dialog.
                    try {
                        // Start activity to show consent dialog to user
                        startActivityForResult(consentIntent, SMS_CONSENT_REQUEST);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        }
    };

    /**
     * HMS
     */
    private void startSmsRetrieverListener_Huawei() {
    }

    private final BroadcastReceiver smsVerificationReceiver_Huawei = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    /**
     * Public entry for an SMS text delivered by another component. requireNonNull throws if the
     * fragment is detached, and a finishing activity or an empty message is ignored. The code is
     * extracted the same way as on the consent path, and SMSReceived is set so the timer will not
     * open the manual dialog.
     */
    public void showVerCode_Huawei(final String message) {

        if (Objects.requireNonNull(getActivity()).isFinishing() || TextUtils.isEmpty(message)) {
            return;
        }
        Log.e(">>>>>>>>>", ">>>>>>>>>>message received");
        String activationCode = SMSReceiverUtils.retrieveActivationCode(message);
        Log.e(">>>>>>>>>", ">>>>>>>>>>message...activationCode retrieved");
        SMSReceived = true;
        fetchCustomer(activationCode);
    }

    /**
     * Writes the welcome flag on a pool thread through PersistWelcomeShownReadTask.
     */
    private void persistWelcomeShown() {
        new PersistWelcomeShownReadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Both spans cover the last term.length() characters of the built text. The prefix is 39
     * characters long and the term 16, so the clickable, coloured range is [39, 55).
     */
    private void setTermsClickablePart() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String str1 = "By using Nat Mobile,you agree with the ";
        builder.append(str1);
        String term = "Terms of Service";
        builder.append(term);
        // Tapping the term opens the terms page in a browser through ACTION_VIEW.
        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                String open_url = "http://bank.example/terms-conditions/";
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(open_url));
                                startActivity(i);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Keeps the colour from the ForegroundColorSpan but removes the
                                // underline a ClickableSpan draws by default.
                                ds.setUnderlineText(false);
                            }
                        }, builder.length() - term.length(), builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.nat_yellow_color)),
                builder.length() - term.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtTerms.setText(builder);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the term is
        // drawn but does not respond.
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Uses the phone field's window token to close the soft keyboard; a null field skips the call.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (txtPhoneNumber != null) {
            inputManager.hideSoftInputFromWindow(txtPhoneNumber.getWindowToken(), 0);
        }
    }

    /**
     * Persists the number and product first, so tasks that reload PS_USER_PHONE_NUMBER_TEMP see
     * this attempt. A number containing Configs.demoPhone skips the server and goes home, or
     * closes the screen if the app is already in use; any other number goes to
     * ActivationActivity.checkPermissions, with permissionsFlag passed through.
     */
    private void initiateActivationRequest(boolean permissionsFlag) {
        persistActivationMSISDNAndProduct(phoneNumber, customerProduct);
        if (phoneNumber.contains(Configs.demoPhone)) {
            if (alreadyUsingApp) {
                getActivity().finish();
            } else {
                openHomeActivity();
            }
        } else {
            Log.e(">>>>", ">>>>>>phone 2:");
            ((ActivationActivity) getActivity()).checkPermissions(permissionsFlag);
        }
    }

    /**
     * Entry that the attestation success listener calls; registrationPending only changes how
     * statuses other than 715 are handled.
     */
    public void checkCustomerProduct_post(boolean registrationPending) {
        new CheckCustomerProductTask(registrationPending).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void checkCustomerProduct(boolean registrationPending) {
        checkCustomerProduct_post(false);
    }

    /**
     * Asks the server which product the number belongs to and stores any user and app keys it
     * returns. status and message are written in doInBackground and read in onPostExecute, which
     * AsyncTask runs in that order.
     */
    private class CheckCustomerProductTask extends AsyncTask<String, Void, Boolean> {
        private int status;
        private String message = "";
        private boolean registrationPending = false;

        public CheckCustomerProductTask(boolean registrationPending) {
            this.registrationPending = registrationPending;

        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Reads the MSISDN that initiateActivationRequest persisted rather than the field, and
            // sets it on the shared User before the request.
            phoneNumber = retrieveActivationMSISDN();//registration screen
            app.getUser_2().setPhoneNumber(phoneNumber);
            String IMSI = Utils.getIMSI(getActivity(), app);
            try {
                JSONObject jObj = ServerCommunication.checkCustomerProduct(
                        getActivity(),
                        "0",
                        IMSI,
                        phoneNumber,
                        "0",
                        selectedCountry.getFormattedDialingCode(),
                        safetyNetAttestationString
                );
                status = jObj.getInt("status");
                message = jObj.getString("status_desc");
                // message starts as status_desc and is replaced by message when the server sends
                // one; the dialog shows whichever value remains.
                if (jObj.has("message")) {
                    message = jObj.getString("message");
                }
                String userKey = null;
                String appKey = null;
                // The keys are stored, trimmed and marked synced only when both are present; a
                // reply with just one of them changes nothing locally.
                if (jObj.has("userk") && jObj.has("appk")) {
                    userKey = jObj.getString("userk");
                    appKey = jObj.getString("appk");
                }
                if (userKey != null && appKey != null) {
                    userKey = userKey.trim();
                    appKey = appKey.trim();
                    editor.putString("PS_USER_KEY", userKey);
                    editor.putString("PS_APP_KEY", appKey);
                    editor.putBoolean("PS_USER_KEY_SYNCED", true);
                    editor.commit();
                }

            } catch (IOException ex) {
                // Each failure type maps to status 5 with a generic message, plus a network hint
                // when the device is offline. With registrationPending false, status 5 ends in the
                // generic "Oops" dialog.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> a::" + ex);
                status = 5;
                message = "An error occurred while processing your request. Please try again.";
                boolean isOnline = Utils.isOnline(getActivity());
                if (!isOnline) {
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            } catch (JSONException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> a::" + ex);
                status = 5;
                message = "An error occurred while processing your request. Please try again.";
                boolean isOnline = Utils.isOnline(getActivity());
                if (!isOnline) {
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> a::" + ex);
                status = 5;
                message = "An error occurred while processing your request. Please try again.";
                boolean isOnline = Utils.isOnline(getActivity());
                if (!isOnline) {
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                hideProgressDialog();
                Log.i(">>>>>", ">>>>" + status + ">>>>>>>>>>>" + message);
                // 715 goes to the PIN step whether or not registration is pending. Every other
                // status is handled only when registrationPending is false; otherwise the progress
                // dialog just closes.
                if (status == 715) {
                    activateMobi();
                } else if (!registrationPending) {
                    // For 701 or 716, a number under dial code 254 is sent to the account-opening
                    // screen, while any other code continues to the PIN step.
                    if ((status == 701) || (status == 716)) {
                        if (selectedCountry.getFormattedDialingCode().equals("254")) {
                            onCustomerDoesNotExistOnMobi();
                        } else {
                            activateMobi();
                        }
                    } else if (status == 1004) {
                        hideKeyboard();
                        showResultDialog_Update_App("UPDATE APP", message, "UPDATE NOW");
                    } else if (message.equals(User.USER_STATUS_MESSAGE_CUSTOMER_BLOCKED)) {
                        activateMobi();
                    } else {
                        showResultDialog("Oops", message, "OKAY");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fixes the product to 1 and opens the PIN screen; the flow resumes in onActivityResult with
     * request code 522.
     */
    private void activateMobi() {
        customerProduct = 1;
        showEnterPassCodeDialog();
    }


    /**
     * Sends the activation request with the PIN. For the statuses that start the timer, the
     * progress dialog opened in onPreExecute stays up while the SMS is awaited; every other
     * outcome dismisses it and shows a dialog.
     */
    private class ActivateCustomerTask extends AsyncTask<String, Void, Boolean> {
        private int status;
        private String serverStatusMessage = "";

        @Override
        protected void onPreExecute() {
            // Clears SMSReceived before the new request, so a code from an earlier attempt cannot
            // suppress this attempt's timeout.
            SMSReceived = false;
            setupActivationProgressDialog();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Re-persists the number and product, then clears both already-sent flags before
                // the server is asked again.
                persistActivationMSISDNAndProduct(phoneNumber, customerProduct);
                resetPreferencesOnNewActivation();
                String deviceId = Installation.id(getActivity());
                String IMSI = Utils.getIMSI(getActivity(), app);
                app.getUser_2().setPhoneNumber(phoneNumber);
                // Refreshes the app and user keys from preferences before MCrypt is built for the
                // request.
                Utils.updateDefaultAppKey(getActivity(), app, settings);
                Utils.updateUserKeyLocally(getActivity(), editor, app, settings);
                JSONObject jObj = ServerCommunication.activateCustomer(
                        getActivity(),
                        new MCrypt(app, true),
                        app,
                        customerProduct,
                        deviceId,
                        IMSI,
                        phoneNumber,
                        pin,
                        selectedCountry.getFormattedDialingCode()
                );
                status = jObj.getInt("status");
                // The raw status is also saved as the profile PIN status, and FetchCustomerTask
                // reads it back. A 505 here therefore sends the user to the change-PIN prompt even
                // when the later fetch returns activated.
                activationStatus = status;
                persistProfilePinStatus(status);
                // Activated or 505 marks the request as sent and stores the dial code; any other
                // status keeps status_desc for the dialog.
                if (status == User.USER_STATUS_ACTIVATED || status == 505) {
                    persistActivationRequestAlreadySent();
                } else {
                    serverStatusMessage = jObj.getString("status_desc");
                }
            } catch (IOException ex) {
                // On failure only serverStatusMessage is set; status keeps its default value of 0.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "We were unable to verify your phone number";
            } catch (JSONException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "We were unable to verify your phone number";
            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "We were unable to verify your phone number";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Activated, 505 and 5 keep the progress dialog open and start the 40-second wait
                // for the activation SMS.
                if (status == User.USER_STATUS_ACTIVATED || status == 505 || status == 5) {
                    activationStatus = status;
                    startActivationTimer();
                } else if ((status == User.USER_STATUS_CUSTOMER_DOES_NOT_EXIST_ON_MOBI) ||
                        (status == User.USER_STATUS_DOES_NOT_HAVE_KCB_ACCOUNT)
                ) {
                    // The remaining branches each dismiss progressAlertDialog before showing their
                    // outcome dialog.
                    progressAlertDialog.dismiss();
                    hideKeyboard();
                    if (selectedCountry.getFormattedDialingCode().equals("254")) {
                        onCustomerDoesNotExistOnMobi();
                    } else {
                        showResultDialog("Oops", serverStatusMessage, "OK");
                    }
                } else if (status == 503) {
                    // 503 and unlisted statuses offer RETRY, which reopens the PIN screen, while
                    // 502 and 504 show only an OK dialog.
                    progressAlertDialog.dismiss();
                    showResultDialog_Retry("Oops", serverStatusMessage, "RETRY", "SKIP");
                } else if (status == 502 || status == 504) {
                    progressAlertDialog.dismiss();
                    showResultDialog("Oops", serverStatusMessage, "OK");
                } else if (status == 1004) {
                    progressAlertDialog.dismiss();
                    showResultDialog_Update_App("UPDATE APP", serverStatusMessage, "UPDATE NOW");
                } else {
                    progressAlertDialog.dismiss();
                    boolean isOnline = Utils.isOnline(getActivity());
                    if (!isOnline) {
                        serverStatusMessage = "We were unable to verify your phone number. Please check network connectivity and try again";
                    }
                    showResultDialog_Retry("Oops", serverStatusMessage, "RETRY", "SKIP");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requests the CIS service for the current number and, on status 1, stores date of birth and
     * gender, using empty strings for fields the server omits; every failure is dropped.
     */
    private class FetchCustomerInfoTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                MCrypt mcrypt = new MCrypt(app, true);
                String clientStamp = Utils.generateClientStamp(app, mcrypt);
                String deviceId = Installation.id(getActivity());
                String IMSI = Utils.getIMSI(getActivity(), app);
                app.getUser_2().setPhoneNumber(phoneNumber);
                Utils.updateDefaultAppKey(getActivity(), app, settings);
                Utils.updateUserKeyLocally(getActivity(), editor, app, settings);
                JSONObject jObj = null;
                // Most arguments are fixed values; phoneNumber, pin, paymentMethod and phoneType
                // come from the fragment's fields.
                double latitude = 0;
                String recipientPhoneNumber = phoneNumber;
                String narrative = "";
                int serviceId = 1;
                jObj = ServerCommunication.makeServiceRequest(
                        getActivity(),
                        mcrypt,
                        app,
                        "CIS",
                        deviceId,
                        IMSI,
                        phoneNumber,
                        phoneNumber,
                        pin,
                        recipientPhoneNumber,
                        latitude,
                        "",
                        serviceId,
                        clientStamp,
                        "",
                        narrative,
                        "",
                        paymentMethod,
                        phoneType
                );
                int status = jObj.getInt("status");
                // cust_info is read only on status 1; any other status stores nothing.
                if (status == 1) {
                    JSONObject jsObject = jObj.getJSONObject("cust_info");

                    String dob = "";
                    String gender = "";

                    if (jsObject.has("dob")) {
                        dob = jsObject.getString("dob");
                    }
                    if (jsObject.has("gender")) {
                        gender = jsObject.getString("gender");
                    }

                    persistCustomerInfo(dob, gender);
                }

            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Runs the preference write for the welcome flag off the main thread; it has no pre- or
     * post-execute step.
     */
    public class PersistWelcomeShownReadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... urls) {
            Utils.saveWelcomeShownToPreferences(getActivity());
            return null;
        }
    }

    /**
     * Completes product-2 registration with the verification code from SMS. The constructor runs
     * on the caller's thread and loads number, product and dialing code from preferences, so
     * doInBackground uses the values stored when registration began.
     */
    private class RegisterOnMkTask extends AsyncTask<String, Void, Boolean> {
        private int status;
        private String serverStatusMessage;
        private String verificationCode;
        private String dialingCode;

        public RegisterOnMkTask(String verificationCode) {
            phoneNumber = retrieveActivationMSISDN();
            customerProduct = retrieveCustomerProduct();
            dialingCode = retrieveDialingCode();
            this.verificationCode = verificationCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the existing progress dialog again if there is one; otherwise it builds and
            // shows a new one.
            if (progressAlertDialog != null) {
                progressAlertDialog.show();
            } else {
                setupActivationProgressDialog();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String deviceId = Installation.id(getActivity());
                String IMSI = Utils.getIMSI(getActivity(), app);
                app.getUser_2().setPhoneNumber(phoneNumber);
                Utils.updateDefaultAppKey(getActivity(), app, settings);
                Utils.updateUserKeyLocally(getActivity(), editor, app, settings);
                JSONObject jObj = ServerCommunication.registerOnMk(
                        getActivity(),
                        new MCrypt(app, true),
                        app,
                        2,
                        "MKVEREG",
                        deviceId,
                        IMSI,
                        phoneNumber,
                        phoneNumber,
                        this.verificationCode,
                        dialingCode

                );
                status = jObj.getInt("status");
                serverStatusMessage = jObj.getString("message");
                // Status 1 records registration as pending and clears the initiate flag; on the
                // next start, InitializeTask reads that state and resumes activation.
                if (status == 1) {
                    persistMkRegistrationPending();
                }
            } catch (IOException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "We were unable to verify your phone number";
            } catch (JSONException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "We were unable to verify your phone number";
            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "We were unable to verify your phone number";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                progressAlertDialog.dismiss();
                // Success shows a one-button dialog that leads home; failure offers RETRY, which
                // restarts registration through InitiateMkRegistrationTask.
                if (status == 1) {
                    showMkRegistrationResultDialog_Retry(true, "Success", serverStatusMessage, "Okay", "");
                } else {
                    showMkRegistrationResultDialog_Retry(false, "Oops", serverStatusMessage, "RETRY", "SKIP");
                }
            } catch (Exception e) {
            }
        }
    }

    private void fetchCustomer(String activationCode) {
        new FetchCustomerTask(activationCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void registerOnMk(String verificationCode) {
        new RegisterOnMkTask(verificationCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Exchanges an activation code for the profile and accounts, stores them, and routes to home
     * or the change-PIN prompt.
     */
    private class FetchCustomerTask extends AsyncTask<String, Void, Boolean> {
        private int status;
        private int profilePinStatus;
        private String serverStatusMessage;
        private String activationCode;
        private String dialingCode;

        public FetchCustomerTask(String activationCode) {
            this.activationCode = activationCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressAlertDialog != null) {
                progressAlertDialog.show();
            } else {
                setupActivationProgressDialog();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Reads number, product and dialing code from preferences, overwriting the phoneNumber
            // field, so the values are those stored when activation was requested.
            phoneNumber = retrieveActivationMSISDN();
            customerProduct = retrieveCustomerProduct();
            dialingCode = retrieveDialingCode();
            try {
                Log.e(">>>>>>>", ">>>>>>>>>>>>>> fetching profile accounts");
                String deviceId = Installation.id(getActivity());
                String IMSI = Utils.getIMSI(getActivity(), app);
                app.getUser_2().setPhoneNumber(phoneNumber);
                Utils.updateDefaultAppKey(getActivity(), app, settings);
                Utils.updateUserKeyLocally(getActivity(), editor, app, settings);
                JSONObject jObj = ServerCommunication.fetchProfileAccounts(
                        getActivity(),
                        new MCrypt(app, true),
                        app,
                        customerProduct,
                        deviceId,
                        IMSI,
                        phoneNumber,
                        pin,
                        activationCode,
                        dialingCode
                );
                status = jObj.getInt("status");
                serverStatusMessage = jObj.getString("message");
                if (status == User.USER_STATUS_ACTIVATED) {
                    // The stored PIN status, written by ActivateCustomerTask, is read only on
                    // activation and defaults to activated when the key is missing.
                    profilePinStatus = retrieveProfilePinStatus();
                    String accounts = jObj.getString("accounts");
                    String top = jObj.getString("top");
                    String name = jObj.getString("message");
                    // The name is the part of message before the first '*'; for example, "FIRST
                    // LAST*REST" splits into ["FIRST LAST", "REST"], and only "FIRST LAST" is
                    // stored.
                    String[] nameArr = name.split("\\*");
                    String mVisaProfile = "";
                    if (jObj.has("mvisaprofile")) {
                        mVisaProfile = jObj.getString("mvisaprofile");
                    }
                    // If decrypting or parsing the accounts throws inside persistProfile, the
                    // catch blocks below change the already-set activated status to 4, so the user
                    // sees the retry dialog instead of going home.
                    persistProfile(phoneNumber, accounts, nameArr[0], top, IMSI, mVisaProfile);
                }
            } catch (IOException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + ex);
                serverStatusMessage = "We were unable to verify your phone number";
                status = 4;
            } catch (JSONException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + ex);
                serverStatusMessage = "We were unable to verify your phone number";
                status = 4;
            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + ex);
                serverStatusMessage = "We were unable to verify your phone number";
                status = 4;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                progressAlertDialog.dismiss();
                if (status == User.USER_STATUS_ACTIVATED) {
                    // A stored PIN status of 505 sends an activated customer to change the PIN
                    // first; any other value opens HomeActivity.
                    if (profilePinStatus == 505) {
                        initiateChangePinRequest(customerProduct, dialingCode);
                    } else {
                        openHomeActivity();
                    }
                    if (customerProduct == 1) {
                        fetchCustomerInfo();
                    }
                } else if (status == User.USER_STATUS_CUSTOMER_DOES_NOT_EXIST_ON_MOBI || status == User.USER_STATUS_DOES_NOT_HAVE_KCB_ACCOUNT) {
                    // Not-found statuses go to account opening whatever the dial code, unlike in
                    // ActivateCustomerTask; 505 goes to change-PIN, 502 to 504 show an OK dialog,
                    // and everything else, including failure status 4, offers retry.
                    onCustomerDoesNotExistOnMobi();
                } else if (status == 505) {
                    initiateChangePinRequest(customerProduct, dialingCode);
                } else if (status == 502 || status == 503 || status == 504) {
                    showResultDialog("Oops", serverStatusMessage, "OK");
                } else {
                    showResultDialog_Retry("Oops", serverStatusMessage, "RETRY", "SKIP");
                }
            } catch (Exception e) {
                Log.e(">>>>>", "error in exception :::::::" + e);
            }
        }
    }

    /**
     * The prompt's only button opens ChangePinActivity with the given product and dial code.
     */
    private void initiateChangePinRequest(int customerProduct, String dialingCode) {
        showChangePinResultDialog("Change Pin",
                "You are on one time pin.\n\nPlease change your one time pin to be able to activate",
                "Change Pin", customerProduct, dialingCode);
    }

    /**
     * true shows only the open-account and product-2 links with their numbering; false hides
     * those, the register link and the summary block.
     */
    private void showSelfRegistrationLinks(boolean show) {
        if (show) {
            layoutOpenAccount.setVisibility(View.VISIBLE);
            layoutNumberingOpenAccount.setVisibility(View.VISIBLE);
            layoutOpenMk.setVisibility(View.VISIBLE);
            layoutNumberingOpenMk.setVisibility(View.VISIBLE);
        } else {
            layoutRegisterOnMobi.setVisibility(View.GONE);
            layoutNumberingRegisterOnMobi.setVisibility(View.GONE);
            layoutOpenAccount.setVisibility(View.GONE);
            layoutNumberingOpenAccount.setVisibility(View.GONE);
            layoutOpenMk.setVisibility(View.GONE);
            layoutNumberingOpenMk.setVisibility(View.GONE);
            layoutSummary.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the screen to its base state: the activate and skip links visible, the
     * self-registration links hidden, and the enter-code link chosen from the already-sent flags.
     */
    private void resetLinks() {
        layoutActivate.setVisibility(View.VISIBLE);
        layoutSkipNow.setVisibility(View.VISIBLE);
        showSelfRegistrationLinks(false);
        initializeEnterCodeViews();
    }

    /**
     * Hands the number to OpenAccountFragment through a static field before starting its activity.
     */
    private void onCustomerDoesNotExistOnMobi() {
        OpenAccountFragment.phoneNumber = phoneNumber;
        Intent intent = new Intent(getActivity(), OpenAccountActivity.class);
        startActivity(intent);
    }

    /**
     * Sets the static flag on GetStartedActivity, then starts it in a cleared task.
     */
    private void openGetStartedActivity() {
        GetStartedActivity.ACTIVATE_CARD_OPTION_ON_RESUME = true;
        Intent intent = new Intent(getActivity(), GetStartedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Copies the number into both registration fragments' static fields before opening the
     * non-customer options.
     */
    private void showJoinKCBLinks() {
        RegisterMobileBankingFragment.phoneNumber = phoneNumber;
        OpenAccountFragment.phoneNumber = phoneNumber;
        hideKeyboard();
        openNonCustomerOptionsActivity();
    }

    /**
     * The activation link wins when both flags are set; note that the activation flag here is the
     * static field, not the preference value.
     */
    private void initializeEnterCodeViews() {
        if (activationRequestAlreadySent) {
            layoutManualActivation.setVisibility(View.VISIBLE);
            layoutManualVerification.setVisibility(View.GONE);
        } else if (mkRegistrationInitiateRequestAlreadySent) {
            layoutManualVerification.setVisibility(View.VISIBLE);
            layoutManualActivation.setVisibility(View.GONE);
        } else {
            layoutManualActivation.setVisibility(View.GONE);
            layoutManualVerification.setVisibility(View.GONE);
        }
    }

    /**
     * Confirms the number before sending. OK goes straight to activateCustomer with whatever PIN
     * is held, and Cancel only closes the dialog.
     */
    private void showActivateConfirmationDialog_Legacy() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater factory = getActivity().getLayoutInflater();
        View layout = factory.inflate(R.layout.dialog_confirm_activation_phone_number, null);
        TextView txtTitle = (TextView) layout.findViewById(R.id.title);
        TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
        TextView txtPhoneNumber = (TextView) layout.findViewById(R.id.phone_number);
        TextView txtOk = (TextView) layout.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) layout.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml("We will send an activation code to the following number:"));
        txtPhoneNumber.setText(MyApplication.getStyledTextFromHtml(phoneNumber));
        txtTitle.setText("Phone Number Verification");
        txtOk.setText("OK");
        txtCancel.setText("Cancel");

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtPhoneNumber.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        txtSummary.setLineSpacing(0, 1.3F);

        builder.setView(layout);

        confirmAlertDialog = builder.create();

        // Centres the dialog and clears the dim flag; each custom dialog below repeats this window
        // setup.
        Window dialogWindow = confirmAlertDialog.getWindow();

        WindowManager.LayoutParams lp = confirmAlertDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        confirmAlertDialog.setCancelable(true);
        confirmAlertDialog.setCanceledOnTouchOutside(true);
        txtOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAlertDialog.dismiss();
                activateCustomer();
            }
        });
        txtCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAlertDialog.dismiss();
            }
        });
        confirmAlertDialog.show();
    }

    /**
     * Builds and shows the verification dialog and keeps it in progressAlertDialog, which the
     * timer, the tasks and onActivityResult later dismiss. Back cancels it, but a tap outside does
     * not.
     */
    private void setupActivationProgressDialog() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater factory = getActivity().getLayoutInflater();
        View layout = factory.inflate(R.layout.dialog_activation_progress, null);
        TextView txtTitle = (TextView) layout.findViewById(R.id.title);
        TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
        TextView txtPhoneNumber = (TextView) layout.findViewById(R.id.phone_number);

        txtTitle.setText("Phone Number Verification");
        txtSummary.setText(MyApplication.getStyledTextFromHtml("Please wait as we verify your phone number"));
        // Prefixes the MSISDN with '+'; a stored 123456 is shown as +123456.
        txtPhoneNumber.setText(MyApplication.getStyledTextFromHtml("+" + phoneNumber));

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);

        txtSummary.setLineSpacing(0, 1.3F);

        builder.setView(layout);

        progressAlertDialog = builder.create();

        Window dialogWindow = progressAlertDialog.getWindow();

        WindowManager.LayoutParams lp = progressAlertDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Cancelable by Back but not by a tap outside, so a stray tap does not hide the wait for
        // the SMS.
        progressAlertDialog.setCancelable(true);
        progressAlertDialog.setCanceledOnTouchOutside(false);
        progressAlertDialog.show();
    }

    /**
     * Retry dialog shared by activation failures and the timeout. It is stored in resultDialog,
     * which every result dialog builder overwrites.
     */
    private void showResultDialog_Retry(String title, String message, String okText, String cancelText) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater factory = getActivity().getLayoutInflater();
        View layout = factory.inflate(R.layout.dialog_view, null);
        TextView txtTitle = (TextView) layout.findViewById(R.id.title);
        TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
        TextView txtOk = (TextView) layout.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) layout.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtOk.setText(okText);
        txtCancel.setText(cancelText);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf);
        txtCancel.setTypeface(tf);

        txtSummary.setLineSpacing(0, 1.4F);

        builder.setView(layout);

        resultDialog = builder.create();

        Window dialogWindow = resultDialog.getWindow();

        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        // RETRY restarts activation from the PIN screen, which leads to a new
        // ActivateCustomerTask.
        txtOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                showEnterPassCodeDialog();
            }
        });
        // SKIP goes through openHomeActivity, which records the welcome as shown and clears the
        // task.
        txtCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openHomeActivity();
            }
        });
        resultDialog.show();
    }

    /**
     * On success the second button is hidden, so only OK remains and it goes home. On failure OK
     * retries registration and the second button goes home. Neither path records the welcome as
     * shown.
     */
    private void showMkRegistrationResultDialog_Retry(boolean success, String title, String message,
                                                      String okText, String cancelText) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater factory = getActivity().getLayoutInflater();
        View layout = factory.inflate(R.layout.dialog_view, null);
        TextView txtTitle = (TextView) layout.findViewById(R.id.title);
        TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
        TextView txtOk = (TextView) layout.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) layout.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtOk.setText(okText);
        txtCancel.setText(cancelText);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        if (success) {
            txtCancel.setVisibility(View.GONE);
        }

        txtSummary.setLineSpacing(0, 1.3F);

        builder.setView(layout);

        resultDialog = builder.create();

        Window dialogWindow = resultDialog.getWindow();

        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        txtOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                if (success) {
                    openHomeActivityWithoutPersistingWelcomeShown();
                } else {
                    initiateMkRegistration();
                }
            }
        });
        txtCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openHomeActivityWithoutPersistingWelcomeShown();
            }
        });
        resultDialog.show();
    }

    /**
     * One-button information dialog: the cancel view is hidden and gets no listener.
     */
    private void showResultDialog(String title, String message, String okText) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater factory = getActivity().getLayoutInflater();
        View layout = factory.inflate(R.layout.dialog_view_results, null);
        TextView txtTitle = (TextView) layout.findViewById(R.id.title);
        TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
        TextView txtOk = (TextView) layout.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) layout.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtOk.setText(okText);
        txtCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        txtSummary.setLineSpacing(0, 1.3F);

        builder.setView(layout);

        resultDialog = builder.create();

        Window dialogWindow = resultDialog.getWindow();

        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        txtOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    /**
     * Unlike the other result dialogs, the cancel view stays visible with whatever label the
     * layout gives it and simply dismisses; OK opens the store listing.
     */
    private void showResultDialog_Update_App(String title, String message, String okText) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater factory = getActivity().getLayoutInflater();
        View layout = factory.inflate(R.layout.dialog_view_results, null);
        TextView txtTitle = (TextView) layout.findViewById(R.id.title);
        TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
        TextView txtOk = (TextView) layout.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) layout.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtOk.setText(okText);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        txtSummary.setLineSpacing(0, 1.3F);

        builder.setView(layout);

        resultDialog = builder.create();

        Window dialogWindow = resultDialog.getWindow();

        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        txtOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                Utils.openAppOnGooglePlayStore(getActivity());
            }
        });
        txtCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    /**
     * The OK listener captures customerProduct and dialingCode, so ChangePinActivity is opened
     * with the values passed when the dialog was built.
     */
    private void showChangePinResultDialog(String title, String message, String okText, int customerProduct, final String dialingCode) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater factory = getActivity().getLayoutInflater();
        View layout = factory.inflate(R.layout.dialog_view_results, null);
        TextView txtTitle = (TextView) layout.findViewById(R.id.title);
        TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
        TextView txtOk = (TextView) layout.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) layout.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtOk.setText(okText);
        txtCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        txtSummary.setLineSpacing(0, 1.3F);

        builder.setView(layout);

        resultDialog = builder.create();

        Window dialogWindow = resultDialog.getWindow();

        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        txtOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                openChangePinActivity(customerProduct, dialingCode);
            }
        });
        resultDialog.show();
    }

    /**
     * Decrypts the account list only to find the default account, then stores that account
     * re-encrypted as hex, while the list itself is stored exactly as received. A failure in
     * decrypting or parsing throws before any put, so no profile key is written. Both dialing-code
     * keys get the same current value.
     */
    private void persistProfile(String phoneNumber, String accounts, String userNames,
                                String topServices, String IMSI, String mVisaProfile) throws JSONException, Exception {
        MCrypt mcrypt = new MCrypt(app, true);
        String decryptedAccounts = new String(mcrypt.decrypt(accounts));
        decryptedAccounts = decryptedAccounts.trim();

        JSONObject jObj = new JSONObject(decryptedAccounts);
        String defaultAccount = Utils.getDefaultUserAccount(jObj);
        defaultAccount = MCrypt.bytesToHex(mcrypt.encrypt(defaultAccount));

        editor.putBoolean("PS_USER_LOGGED_IN", true);
        editor.putString("PS_USER_NAME", userNames);
        editor.putString("PS_USER_PHONE_NUMBER", phoneNumber);
        editor.putString("PS_USER_ACCOUNTS", accounts);
        editor.putString("PS_DEFAULT_ACCOUNT", defaultAccount);
        editor.putString("PS_USER_TOP_SERVICES", topServices);
        editor.putString("PS_SIMCARD_IMSI", IMSI);
        editor.putString("PS_MVISA_PROFILE", mVisaProfile);
        editor.putString("PS_USER_DIALING_CODE", selectedCountry.getFormattedDialingCode());
        editor.putString("PS_USER_RESIDENCE_COUNTRY_DIALING_CODE", selectedCountry.getFormattedDialingCode());

        // Clears the already-sent flag in the same commit as the profile.
        editor.putBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);
        editor.commit();
        // Tags the analytics user with a product label and the country name from selectedCountry.
        mFirebaseAnalytics.setUserProperty("product", "MOBI Customers");
        mFirebaseAnalytics.setUserProperty("country", selectedCountry.getCountryName());

    }

    /**
     * Stores a product-2 login. It sets PS_USER_LOGGED_IN_MK, which InitializeTask reads to lock
     * the number fields and isCustomerProfileFetched counts as a fetched profile.
     */
    private void persistMkProfile(String phoneNumber, String mkAccountNo,
                                  String userNames, String IMSI) throws JSONException, Exception {
        editor.putBoolean("PS_USER_LOGGED_IN_MK", true);
        editor.putString("PS_USER_NAME", userNames);
        editor.putString("PS_USER_PHONE_NUMBER", phoneNumber);
        editor.putString("PS_USER_MK_ACCOUNT_NO", mkAccountNo);
        editor.putString("PS_SIMCARD_IMSI", IMSI);
        editor.putString("PS_USER_DIALING_CODE", selectedCountry.getFormattedDialingCode());

        editor.putBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);
        editor.commit();
        mFirebaseAnalytics.setUserProperty("product", "KCB M-PESA Customers");
        mFirebaseAnalytics.setUserProperty("country", selectedCountry.getCountryName());

    }

    /**
     * Mirrors Configs.APP_RELEASE into HomeActivity's static field and into preferences;
     * InitializeTask runs it in its background step.
     */
    private void persistAppRelease() {
        HomeActivity.APP_RELEASE = Configs.APP_RELEASE;
        editor.putInt("PS_APP_RELEASE_NUMBER", HomeActivity.APP_RELEASE);
        editor.commit();
    }

    /**
     * Temporary number and product that the background tasks read back. They are written before
     * each server step, so the stored values always match the latest attempt.
     */
    private void persistActivationMSISDNAndProduct(String MSISDN, int customerProduct) {
        editor.putString("PS_USER_PHONE_NUMBER_TEMP", MSISDN);
        editor.putInt("PS_USER_CUSTOMER_PRODUCT", customerProduct);
        editor.commit();
    }

    /**
     * Pending set to true and initiate-sent set to false together move the next start into
     * InitializeTask's pending branch.
     */
    private void persistMkRegistrationPending() {
        editor.putBoolean("PS_MK_REGISTRATION_PENDING", true);
        editor.putBoolean("PS_MK_REGISTRATION_INITIATE_REQUEST_ALREADY_SENT", false);
        editor.commit();
    }

    /**
     * Stores whatever status the activation request returned, not only success codes.
     */
    private void persistProfilePinStatus(int status) {
        editor.putInt("PS_USER_PROFILE_PIN_STATUS", status);
        editor.commit();
    }

    /**
     * A missing key reads as User.USER_STATUS_ACTIVATED.
     */
    private int retrieveProfilePinStatus() {
        return settings.getInt("PS_USER_PROFILE_PIN_STATUS", User.USER_STATUS_ACTIVATED);
    }

    /**
     * A profile counts as fetched when either product's login flag is set.
     */
    private boolean isCustomerProfileFetched() {
        boolean mobiFetched = settings.getBoolean("PS_USER_LOGGED_IN", false);
        boolean mkFetched = settings.getBoolean("PS_USER_LOGGED_IN_MK", false);
        return (mobiFetched || mkFetched);
    }

    /**
     * Returns an empty string when no activation has been stored.
     */
    private String retrieveActivationMSISDN() {
        return settings.getString("PS_USER_PHONE_NUMBER_TEMP", "");
    }

    private boolean retrieveMKRegistrationPending() {
        return settings.getBoolean("PS_MK_REGISTRATION_PENDING", false);
    }

    private boolean retrieveMKRegistrationInitiateRequestAlreadySent() {
        return settings.getBoolean("PS_MK_REGISTRATION_INITIATE_REQUEST_ALREADY_SENT", false);
    }

    private int retrieveCustomerProduct() {
        return settings.getInt("PS_USER_CUSTOMER_PRODUCT", 1);
    }

    private String retrieveDialingCode() {
        return settings.getString("PS_USER_DIALING_CODE", "");
    }

    /**
     * Set only after the server accepts activation; the dial code stored with it is the one
     * FetchCustomerTask reads back.
     */
    private void persistActivationRequestAlreadySent() {
        editor.putBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", true);
        editor.putString("PS_USER_DIALING_CODE", selectedCountry.getFormattedDialingCode());
        editor.commit();
    }

    /**
     * Clears both already-sent flags so a new activation does not inherit the previous attempt's
     * state.
     */
    private void resetPreferencesOnNewActivation() {
        editor.putBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);
        editor.putBoolean("PS_MK_REGISTRATION_INITIATE_REQUEST_ALREADY_SENT", false);
        editor.commit();
    }

    /**
     * Registration counterpart of persistActivationRequestAlreadySent, written when the server
     * accepts the initiation.
     */
    private void persistMkRegistrationInitiateRequestAlreadySent() {
        editor.putBoolean("PS_MK_REGISTRATION_INITIATE_REQUEST_ALREADY_SENT", true);
        editor.putString("PS_USER_DIALING_CODE", selectedCountry.getFormattedDialingCode());
        editor.commit();
    }

    /**
     * Uses ProfileQuery.PROJECTION; onLoadFinished depends on the order of its columns.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(),
                // Retrieve data rows for the device user's 'profile' contact.
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY), ProfileQuery.PROJECTION,
                null, null,
                // Show primary rows first.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        List<String> strings = new ArrayList<String>();

        String name = "";
        while (cursor.moveToNext()) {
            // The mimetype in column 7 decides how the other columns are read: for a name row,
            // column 3 comes first and column 2 second in the joined string.
            String mimeType = cursor.getString(7);
            if (mimeType.equals("vnd.android.cursor.item/email_v2")) {
                String emailAddress = cursor.getString(0);
                int type = cursor.getInt(1);

            } else {
                if (mimeType.equals("vnd.android.cursor.item/name")) {
                    String firstName = cursor.getString(3);
                    String secondName = cursor.getString(2);
                    name = firstName + " " + secondName;
                } else {
                    if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
                        String phone = cursor.getString(4);
                        int type = cursor.getInt(5);

                    } else {
                        if (mimeType.equals("vnd.android.cursor.item/photo")) {
                            final Uri imgUri = Uri.parse(cursor.getString(6));

                        }
                    }
                }
            }
        }
        cursor.close();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Written by FetchCustomerInfoTask; it holds empty strings when the server omitted a field.
     */
    private void persistCustomerInfo(String dob, String gender) {
        editor.putString("PS_USER_DOB", dob);
        editor.putString("PS_USER_GENDER", gender);
        editor.commit();
    }

    /**
     * Wires the in-dialog keypad. The views it uses are assigned only in
     * showEnterPassCodeDialog_Alt, which is why setPassCodeViews calls it only after those
     * lookups.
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
        // Go closes the keypad and starts activation with the digits entered so far.
        layoutGo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passCodeDialog.dismiss();
                activateCustomer();
            }
        });
    }

    /**
     * Each digit adds one dot view to layoutPinHolder, keeping the dot count equal to
     * pin.length(); tapping 4 and then 2 gives pin "42" and two dots.
     */
    private void appendNumberToPIN(int number) {
        pin = pin + String.valueOf(number);
        View pinEntry = inflater.inflate(R.layout.passcode_pin_entry_alt, layoutPinHolder, false);
        layoutPinHolder.addView(pinEntry);
    }

    /**
     * Removes the last digit and the last dot separately, each only if present, so the two stay in
     * step even when delete is pressed on an empty PIN.
     */
    private void removeNumbeFromPIN() {
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        }
        if (layoutPinHolder.getChildCount() > 0) {
            View lastChild = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager) lastChild.getParent()).removeView(lastChild);
        }
    }

    /**
     * In-dialog keypad version of the PIN step: it clears the previous PIN, hides the keyboard,
     * binds the keypad views and shows a dimmed full-screen dialog.
     */
    private void showEnterPassCodeDialog_Alt() {
        resetPin();
        hideKeyboard();
        getResources().getInteger(R.integer.down_sample_headline_image_width);

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater factory = getActivity().getLayoutInflater();
        View layout = factory.inflate(R.layout.passcode_layout_alt, null);
        txtEnterPinLabel = (TextView) layout.findViewById(R.id.enter_pin_label);
        layoutPinHolder = (LinearLayout) layout.findViewById(R.id.pin_holder);
        txtNumber1 = (TextView) layout.findViewById(R.id.number_1);
        txtNumber2 = (TextView) layout.findViewById(R.id.number_2);
        txtNumber3 = (TextView) layout.findViewById(R.id.number_3);
        txtNumber4 = (TextView) layout.findViewById(R.id.number_4);
        txtNumber5 = (TextView) layout.findViewById(R.id.number_5);
        txtNumber6 = (TextView) layout.findViewById(R.id.number_6);
        txtNumber7 = (TextView) layout.findViewById(R.id.number_7);
        txtNumber8 = (TextView) layout.findViewById(R.id.number_8);
        txtNumber9 = (TextView) layout.findViewById(R.id.number_9);
        txtNumber0 = (TextView) layout.findViewById(R.id.number_0);
        layoutNumber1 = (LinearLayout) layout.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) layout.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) layout.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) layout.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) layout.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) layout.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) layout.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) layout.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) layout.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) layout.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) layout.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) layout.findViewById(R.id.number_delete_holder);

        setPassCodeViews();


        builder.setView(layout);

        passCodeDialog = builder.create();

        WindowManager.LayoutParams lp = passCodeDialog.getWindow().getAttributes();
        // Keeps the dim and adds full-screen mode, unlike the centred, undimmed result dialogs.
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(lp);

        passCodeDialog.show();
    }

    private void setPassCodeViews() {
        txtNumber1.setTypeface(tf);
        txtNumber2.setTypeface(tf);
        txtNumber3.setTypeface(tf);
        txtNumber4.setTypeface(tf);
        txtNumber5.setTypeface(tf);
        txtNumber6.setTypeface(tf);
        txtNumber7.setTypeface(tf);
        txtNumber8.setTypeface(tf);
        txtNumber9.setTypeface(tf);
        txtNumber0.setTypeface(tf);
        txtEnterPinLabel.setTypeface(tf2);

        // Product 2 gets its own prompt; any other value gets the default label.
        if (customerProduct == 2) {
            txtEnterPinLabel.setText("Enter KCB M-PESA PIN");
        } else {
            txtEnterPinLabel.setText("Enter Mobi PIN");
        }

        setPassCodeClickListners();
    }

    /**
     * Pushes the default drawable when the stack is empty and then pops it, so with no other
     * pushes every call returns R.drawable.circle_passcode and leaves the stack empty.
     */
    private int pinCircleDrawables() {
        if (stackPinCircleDrawables.isEmpty()) {
            // Start element for the stack
            stackPinCircleDrawables.add(R.drawable.circle_passcode);
        }
        return (int) stackPinCircleDrawables.pop();
    }


    /**
     * Shows the retry dialog with a fixed message, so RETRY restarts from the PIN step instead of
     * asking for a code.
     */
    private void showManualActivationDialog() {
        showResultDialog_Retry("Oops", "Seems like we did not receive the Activation Reference in time.", "RETRY", "SKIP");
    }

    /**
     * Code-entry form for the activation reference; a valid code goes to FetchCustomerTask.
     */
    private void showManualActivationDialog_1() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater factory = getActivity().getLayoutInflater();
        View layout = factory.inflate(R.layout.dialog_view_manual_activation, null);
        TextView txtTitle = (TextView) layout.findViewById(R.id.title);
        TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
        final TextView txtActivationCodeLine = (TextView) layout.findViewById(R.id.activation_code_line);
        txtActivationCode = (EditText) layout.findViewById(R.id.activation_code);
        TextView txtOk = (TextView) layout.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) layout.findViewById(R.id.action_cancel);

        txtTitle.setText("Enter Activation Reference");
        txtSummary.setText("Please enter the activation reference you've received on SMS");
        txtOk.setText("PROCEED");
        txtCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);
        txtCancel.setVisibility(View.GONE);

        txtSummary.setLineSpacing(0, 1.3F);

        builder.setView(layout);

        manualActivationDialog = builder.create();

        Window dialogWindow = manualActivationDialog.getWindow();

        WindowManager.LayoutParams lp = manualActivationDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        manualActivationDialog.setCancelable(true);
        manualActivationDialog.setCanceledOnTouchOutside(true);
        txtOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank entry, after trimming, only turns the underline red and leaves the
                // dialog open.
                String activationCode = txtActivationCode.getText().toString().trim();
                if (activationCode.equals("")) {
                    txtActivationCodeLine.setBackgroundResource(R.color.red_text_color);
                } else {
                    manualActivationDialog.dismiss();
                    fetchCustomer(activationCode);
                }
            }
        });
        manualActivationDialog.show();
        // Added after show; any edit turns the underline back from red.
        txtActivationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtActivationCodeLine.setBackgroundResource(R.color.theme_color_9);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void showManualVerificationDialog() {
    }

    /**
     * One 40-second wait shared by activation and product-2 registration; the 2-second ticks do
     * nothing.
     */
    private CountDownTimer timer = new CountDownTimer(40000, 2000) {
        public void onTick(long millisUntilFinished) {
        }

        // Acts only if no code arrived and the progress dialog is still showing, so a task or a
        // declined consent that already dismissed the dialog ends the wait quietly.
        public void onFinish() {
            if (!SMSReceived) {
                try {
                    if (progressAlertDialog != null && progressAlertDialog.isShowing()) {
                        progressAlertDialog.dismiss();
                        showManualActivationDialog();
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * cancel before start restarts the full 40 seconds, so a second request does not inherit the
     * time left over from the first.
     */
    public void startActivationTimer() {
        timer.cancel();
        timer.start();
    }

    /**
     * Needs a non-null selectedCountry; InitializeTask calls it right after setPhoneCodeViews,
     * which supplies a default country.
     */
    private void persistDialingCode() {
        editor.putString("PS_USER_DIALING_CODE", selectedCountry.getFormattedDialingCode());
        editor.commit();
    }

    /**
     * Restores the country from the stored codes, both of which default to 254 when missing.
     */
    private void setAlreadySelectedCountry() {
        String dialingCode = settings.getString("PS_USER_DIALING_CODE", "254");
        String dialingCodeResidenceCountry = settings.getString("PS_USER_RESIDENCE_COUNTRY_DIALING_CODE", "254");

        selectedCountry = Utils.getDialingCodeCountry(getActivity(), lstCountries, dialingCode);
        // When the residence code differs, the country found for the dialing code gets the
        // residence country's dialing code; for example, dialing code A with residence code B
        // gives country A carrying B's code.
        if (!dialingCodeResidenceCountry.equals(dialingCode)) {
            selectedCountry.setDialingCode(Utils.getDialingCodeCountry(getActivity(), lstCountries, dialingCodeResidenceCountry).getDialingCode());
        }
    }

    /**
     * The placeholder Country at index 0 keeps the spinner's positions aligned with this list,
     * which is why onItemSelected treats position 0 as no selection.
     */
    private void initializeKCBSubsidiaryCountryCodes() {
        homeCountriesCodes.clear();
        homeCountriesCodes.add(new Country("", "Select Home Country", "+"));
        homeCountriesCodes.addAll(MSISDNUtils.fetchHomeCountries());
    }

    /**
     * Takes the number from the shared User, not from the field, and hides every activation link
     * while the registration dialog is open.
     */
    private void showMkRegistrationDialog() {
        String msisdn = app.getUser_2().getPhoneNumber();
        String registerText = "Register my mobile number " + msisdn;
        resetLinks();
        layoutManualActivation.setVisibility(View.GONE);
        layoutManualVerification.setVisibility(View.GONE);
        layoutActivate.setVisibility(View.GONE);
        layoutSkipNow.setVisibility(View.GONE);

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater factory = getActivity().getLayoutInflater();
        View layout = factory.inflate(R.layout.dialog_view_register, null);
        TextView txtTitle = (TextView) layout.findViewById(R.id.title);
        TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
        TextView txtOk = (TextView) layout.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) layout.findViewById(R.id.action_cancel);
        final CheckBox chkTerms = layout.findViewById(R.id.checkbox_terms);

        txtTitle.setText("Register for KCB M-PESA");
        txtSummary.setText(registerText);
        txtOk.setText("REGISTER");
        txtCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);
        chkTerms.setTypeface(tf);

        txtCancel.setVisibility(View.GONE);

        txtSummary.setLineSpacing(0, 1.3F);

        builder.setView(layout);

        manualActivationDialog = builder.create();

        // Any dismissal of this dialog, including the REGISTER button, reloads the activity
        // through ActivationActivity.reloadActivity.
        manualActivationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((ActivationActivity) getActivity()).reloadActivity();
            }
        });

        Window dialogWindow = manualActivationDialog.getWindow();

        WindowManager.LayoutParams lp = manualActivationDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        manualActivationDialog.setCancelable(true);
        manualActivationDialog.setCanceledOnTouchOutside(false);
        txtOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss runs before the terms check, so even with an unchecked box the dialog
                // closes and the reload fires; registration starts only when the box is checked.
                manualActivationDialog.dismiss();
                if (chkTerms.isChecked()) {
                    initiateMkRegistration();
                } else {
                    Toast.makeText(getActivity(), "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                }

            }
        });
        manualActivationDialog.show();


        SpannableStringBuilder builder2 = new SpannableStringBuilder();

        String str1 = "I agree to ";
        builder2.append(str1);
        String term = "Terms and Conditions";
        builder2.append(term);
        builder2.setSpan(new ClickableSpan() {
                             @Override
                             public void onClick(View widget) {
                                 // Tapping the link clears the box, and a failure to open a
                                 // browser shows a toast instead.
                                 chkTerms.setChecked(false);
                                 try {
                                     String open_url = "http://bank.example";
                                     Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(open_url));
                                     startActivity(i);
                                 } catch (Exception e) {
                                     Toast.makeText(getActivity(), "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                                 }
                             }
                         }, builder2.length() - term.length(), builder2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_color_1)),
                builder2.length() - term.length(), builder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The SPANNABLE buffer and LinkMovementMethod let the span inside the CheckBox label
        // receive taps.
        chkTerms.setText(builder2, TextView.BufferType.SPANNABLE);
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initiateMkRegistration() {
        new InitiateMkRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts product-2 registration. On status 1 it keeps the progress dialog up and starts the
     * timer, waiting for the broadcast with action 2 that calls registerOnMk.
     */
    private class InitiateMkRegistrationTask extends AsyncTask<String, Void, Boolean> {
        private int status;
        private String serverStatusMessage;

        @Override
        protected void onPreExecute() {
            SMSReceived = false;
            setupActivationProgressDialog();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Persists the number with the current customerProduct field, although the request
                // itself always sends product 2.
                persistActivationMSISDNAndProduct(phoneNumber, customerProduct);
                String deviceId = Installation.id(getActivity());
                String IMSI = Utils.getIMSI(getActivity(), app);
                app.getUser_2().setPhoneNumber(phoneNumber);
                Utils.updateDefaultAppKey(getActivity(), app, settings);
                Utils.updateUserKeyLocally(getActivity(), editor, app, settings);
                JSONObject jObj = ServerCommunication.initiateMkRegistration(
                        getActivity(),
                        new MCrypt(app, true),
                        app,
                        2,
                        deviceId,
                        IMSI,
                        phoneNumber,
                        phoneNumber,
                        selectedCountry.getFormattedDialingCode()
                );
                status = jObj.getInt("status");
                serverStatusMessage = jObj.getString("message");
                if (status == 1) {
                    persistMkRegistrationInitiateRequestAlreadySent();
                }
            } catch (IOException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "We were unable to verify your phone number";
            } catch (JSONException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "We were unable to verify your phone number";
            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "We were unable to verify your phone number";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Only status 1 waits for the SMS; any other result closes the progress dialog and
                // offers a retry.
                if (status == 1) {
                    startActivationTimer();
                } else {
                    progressAlertDialog.dismiss();
                    boolean isOnline = Utils.isOnline(getActivity());
                    if (!isOnline) {
                        serverStatusMessage = "We were unable to verify your phone number. Please check network connectivity and try again";
                    }
                    showMkRegistrationResultDialog_Retry(false, "Oops", serverStatusMessage, "RETRY", "SKIP");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Restores state from preferences and loads the country list in the background, then picks the
     * screen's starting step on the main thread.
     */
    private class InitializeTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Its own loading dialog, separate from the fragment's progressDialog and
         * progressAlertDialog.
         */
        private ProgressDialog progressDialog;
        private boolean profileFetched;
        private int profilePinStatus;
        private String dialingCode;

        @Override
        protected void onPreExecute() {
            ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            progressDialog = new ProgressDialog(cw);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                persistAppRelease();
                profileFetched = isCustomerProfileFetched();
                phoneNumber = retrieveActivationMSISDN();
                app.getUser_2().setPhoneNumber(phoneNumber);
                mkRegistrationInitiateRequestAlreadySent = retrieveMKRegistrationInitiateRequestAlreadySent();
                mkRegistrationPending = retrieveMKRegistrationPending();
                userLoggedInMk = settings.getBoolean("PS_USER_LOGGED_IN_MK", false);
                profilePinStatus = retrieveProfilePinStatus();
                customerProduct = retrieveCustomerProduct();
                dialingCode = retrieveDialingCode();
                // Reads country_codes.json in a single call sized by available().
                InputStream is = getActivity().getAssets().open("country_codes.json");

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                String json = new String(buffer, "UTF-8");


                JSONArray jsonArray = new JSONArray(json);

                // Each entry needs code, name and dial_code; a missing key throws and stops the
                // loop, keeping the countries added so far.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String countryCode = obj.getString("code");
                    String countryName = obj.getString("name");
                    String countryDCode = obj.getString("dial_code");
                    Country country = new Country(countryCode, countryName, countryDCode);
                    lstCountries.add(country);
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
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e("APP>>>>>>>>>>>>", "Exception e>>>>>>>>>>>>>>>>>>>>>>123>1");
            }

            // resetLinks runs first, so the dialogs and navigation below start from the base
            // layout.
            resetLinks();
            // A fetched profile with PIN status 505 takes priority: the change-PIN prompt appears
            // before any other step.
            if ((profileFetched) && (profilePinStatus == 505)) {
                initiateChangePinRequest(customerProduct, dialingCode);
            } else {
                // The remaining branches run only while the static activationRequestAlreadySent is
                // false. Pending registration resumes activation with permissionsFlag true; an
                // initiated registration restores the stored country; otherwise the country comes
                // from the device, and a request queued through initiateCheckCustomerProduct runs
                // once.
                if (!activationRequestAlreadySent) {
                    if (mkRegistrationPending) {
                        setAlreadySelectedCountry();
                        initiateActivationRequest(mkRegistrationPending);
                    } else if (mkRegistrationInitiateRequestAlreadySent) {
                        showManualVerificationDialog();
                        setAlreadySelectedCountry();
                    } else {
                        String countryName = Utils.getUserCountry(getActivity());
                        selectedCountry = Utils.getCountry(getActivity(), lstCountries, countryName);
                        if (initiateCheckCustomerProduct) {
                            initiateCheckCustomerProduct = false;
                            phoneNumber = mobileNumberTemp;
                            initiateActivationRequest(false);
                        }
                    }
                }
            }
            // Runs on every branch: setPhoneCodeViews fills in a default country when none is set,
            // and persistDialingCode then stores its code.
            setPhoneCodeViews();
            persistDialingCode();
        }
    }

    /**
     * Consumes static flags set by other screens while this one was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        // A profile fetched by the SMS receiver goes to change-PIN when forced or when the stored
        // status is 505, and otherwise opens HomeActivity.
        if (profileFetchedBySmsReceiver) {
            profileFetchedBySmsReceiver = false;
            if ((forceChangePin) || (retrieveProfilePinStatus() == 505)) {
                forceChangePin = false;
                initiateChangePinRequest(customerProduct_sms, customerDialCode_sms);
            } else {
                openHomeActivity();
            }
        } else if (countryCodeSelected) {
            // A country picked on another screen refreshes the code and number views and the
            // home-country selector.
            countryCodeSelected = false;
            setPhoneCodeViews();
            setSelectedCountryViews();
        }
    }

    /**
     * These five dial codes hide the home-country selector and clear any chosen home country; any
     * other code shows it, and validateAndActivate then requires a choice. For example, 256 hides
     * it and 1 shows it.
     */
    private void setSelectedCountryViews() {
        if (selectedCountry.getFormattedDialingCode().equals("254")
                || selectedCountry.getFormattedDialingCode().equals("250")
                || selectedCountry.getFormattedDialingCode().equals("255")
                || selectedCountry.getFormattedDialingCode().equals("256")
                || selectedCountry.getFormattedDialingCode().equals("257")
        ) {
            linkHomeCountry.setVisibility(View.GONE);
            homeCountry = null;
        } else {
            linkHomeCountry.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSmsReceiver();
    }

    private void registerSmsReceiver() {
        // The activation code from IncomingSms/SMSReceiverUtils comes as this app-only broadcast.
        getActivity().registerReceiver(incomingActivationSmsReceiver,
                new IntentFilter(SMSReceiverUtils.ACT_SMS_ACTION), Context.RECEIVER_NOT_EXPORTED);
        // The consent receiver is registered only when GMS is present; on other devices its
        // unregister attempt in onDestroy fails and is logged.
        if (Utils.isGmsAvailable(getContext())) {
            Log.e("APP>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>Registered GMS BroadCastReceiver");
            // smsRetreiver
            IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
            // Exported so Play services can deliver SMS_RETRIEVED_ACTION, and limited by
            // SmsRetriever.SEND_PERMISSION to senders that hold that permission.
            getActivity().registerReceiver(smsVerificationReceiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);

        } else if (Utils.isHmsAvailable(getContext())) {
            //Huawei
            Log.e("APP>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> >>>>>>>>> Registered HMS BroadCastReceiver");

        } else {
            Log.e("APP>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>No BroadCastReceiver Registered");
        }
    }

    private void unregisterSmsReceiver() {
        // Each receiver has its own try, because unregisterReceiver throws for a receiver that is
        // not currently registered. Without the split, a failure on one receiver would skip
        // the next.
        try {
            getActivity().unregisterReceiver(incomingActivationSmsReceiver);
        } catch (Exception e) {
            Log.e(">>>>>>", "exception while unregistering the activation SMS receiver::" + e);
        }
        try {
            if (null != smsVerificationReceiver) {
                getActivity().unregisterReceiver(smsVerificationReceiver);
                Log.e(">>>>>>", "GMS ::: SMS Receiver unregistered");
            }
        } catch (Exception e) {
            Log.e(">>>>>>", "GMS ::: exception while unregistering SMS Receiver::" + e);
        }

        try {
            if (null != smsVerificationReceiver_Huawei) {
                getActivity().unregisterReceiver(smsVerificationReceiver_Huawei);
                Log.e(">>>>>>", "HMS :::----------- SMS Receiver unregistered");
            }
        } catch (Exception e) {
            Log.e(">>>>>>", "HMS ::: exception while unregistering SMS Receiver::" + e);
        }
    }

    /**
     * Handles the app-local activation broadcast, which carries the number, the code and an action
     * in its extras.
     */
    private BroadcastReceiver incomingActivationSmsReceiver = new
            BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Set before routing, so the timer's onFinish stays quiet even if the request
                    // that follows fails.
                    SMSReceived = true;
                    try {
                        phoneNumber = intent.getStringExtra("KCBMSISDN");
                        String actCode = intent.getStringExtra("KCBACTCODE");

                        // Action 2 completes registration; any other value, and the default of 1,
                        // fetches the customer. FetchCustomerTask then replaces phoneNumber again
                        // from preferences.
                        int action = intent.getIntExtra("KCBACTION", 1);
                        if (action == 2) {
                            registerOnMk(actCode);
                        } else {
                            fetchCustomer(actCode);
                        }
                    } catch (Exception ex) {
                        Log.e("SmsReceiver", "Exception smsReceiver");
                    }
                }
            };

    private void fetchCustomerInfo() {
    }

    private void resetPin() {
        pin = "";
    }

    /**
     * PIN entry happens in PasscodeActivity under request code 522; the slide animation is applied
     * to the host activity.
     */
    private void showEnterPassCodeDialog() {
        Intent fingerPrintIntent = new Intent(getActivity(), PasscodeActivity.class);
        startActivityForResult(fingerPrintIntent, 522);

        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Resumes either the PIN step (522) or the SMS consent step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 522) {
            if (app == null) {
                app = (MyApplication) getActivity().getApplication();
            }
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                if (app != null) {
                    // The PIN comes back through app.getTempPin; a missing or empty value, or a
                    // result other than RESULT_OK, ends the flow without a message.
                    if ((app.getTempPin() != null) && (app.getTempPin().length() > 0)) {
                        onPinEntered(app.getTempPin());
                    }
                }
            }
        } else if (requestCode == SMS_CONSENT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // A consent result is ignored while smsAutoReadTimeout is set.
                if (smsAutoReadTimeout) {
                    Log.i("Act>>", "smsAutoReadTimeout:>>>>>>>>>>>>>>>>>>>>>>>return");
                    return;
                }
                // Get SMS message content
                String message = data.getStringExtra(
                        SmsRetriever.EXTRA_SMS_MESSAGE);
                Log.e(">>>>>>>>>", ">>>>>>>>>>>>>>> :::: message received");
                // After consent the full SMS text arrives in the result; the code is extracted and
                // FetchCustomerTask continues. A declined consent closes the progress dialog, so
                // the timer then finds no dialog and does nothing.
                String activationCode = SMSReceiverUtils.retrieveActivationCode(message);
                SMSReceived = true;
                fetchCustomer(activationCode);
            } else {
                if (progressAlertDialog != null) {
                    progressAlertDialog.dismiss();
                }
            }
        }
    }

    /**
     * Public entry for the PIN: it stores the PIN for ActivateCustomerTask and the fetch step,
     * then starts activation.
     */
    public void onPinEntered(String pin) {
        this.pin = pin;
        activateCustomer();
    }

    /**
     * Fetches app and user keys for use without activation; the request arguments are fixed
     * placeholders with dial code 254.
     */
    private class FetchAppKeyTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;
        private int status;
        private String message = "";

        public FetchAppKeyTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                MyApplication app = (MyApplication) getActivity().getApplication();
                JSONObject jObj = ServerCommunication.fetchAppKey(
                        getActivity(),
                        app,
                        "0",
                        "0",
                        "0",
                        "0",
                        "254"
                );
                status = jObj.getInt("status");
                message = jObj.getString("status_desc");
                if (jObj.has("message")) {
                    message = jObj.getString("message");
                }
                // Both keys must be present, or getString throws and the failure message is shown.
                // When present, they are stored whatever the status, and status 1 then opens
                // HomeActivity.
                String appKey = jObj.getString("appk");
                String userKey = jObj.getString("userk");
                appKey = appKey.trim();
                userKey = userKey.trim();
                editor.putString("PS_APP_KEY", appKey);
                editor.putString("PS_USER_KEY", userKey);
                editor.commit();
            } catch (IOException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + ex);
                status = 5;
                message = "An error occurred while processing your request. Please try again.";
                boolean isOnline = Utils.isOnline(getActivity());
                if (!isOnline) {
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            } catch (JSONException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + ex);
                status = 5;
                message = "An error occurred while processing your request. Please try again.";
                boolean isOnline = Utils.isOnline(getActivity());
                if (!isOnline) {
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + ex);
                status = 5;
                message = "An error occurred while processing your request. Please try again.";
                boolean isOnline = Utils.isOnline(getActivity());
                if (!isOnline) {
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean final_flag) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (status == 1) {
                    openHomeActivity();
                } else {
                    showResultDialog("Oops", message, "OKAY");
                }
            } catch (Exception ex) {
            }
        }
    }

    private void fetchAppKey() {
        new FetchAppKeyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the host for the ProgressDialog built in onActivityCreated; the cast requires a
     * FragmentActivity host.
     */
    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        mActivity = (FragmentActivity) a;
    }

    /**
     * Closes the shared progressDialog used by CheckCustomerProductTask and the attestation
     * failure listener; exceptions are logged, not thrown.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(">>>", ">>>>>>exception while hiding progress dialog:::" + e);
        }
    }

    //SAFENET
    private void sendSafetyNetRequest() {
        Log.e(">>>>", "Sending SafetyNet API request.");
        safetyNetAttestationString = "";
        trxk = String.valueOf(System.currentTimeMillis());
        // Clears the previous result, then builds the nonce from phoneNumber plus a fresh
        // timestamp; number 123 with trxk 1000 gives data "1231000", which makes a 31-byte nonce.
        String requestNonce = phoneNumber + trxk;
        byte[] nonce = getRequestNonce(requestNonce);

        //Obtain an instance of the SafetyNetClient and call the attest() method.
        Secrets s = new Secrets();
        // The listeners are bound to the activity, so the Task API drops them if that activity
        // stops before the result arrives.
        SafetyNet.getClient(getActivity()).attest(nonce, s.getSafeNetKey())
                .addOnSuccessListener(getActivity(), mSuccessListener)
                .addOnFailureListener(getActivity(), mFailureListener);
    }

    /**
     * Builds the attestation nonce: 24 random bytes followed by the bytes of the given data.
     *
     * @param data - Additional data to use in the request's nonce
     */
    private byte[] getRequestNonce(String data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        byte[] nonce = new byte[24];
        new SecureRandom().nextBytes(nonce);

        try {
            bytes.write(nonce);
            // getBytes uses the platform default charset.
            bytes.write(data.getBytes());
        } catch (IOException ex) {
            return null;
        }

        return bytes.toByteArray();
    }

    /**
     * Stores the signed attestation result and continues with the customer product check.
     */
    private com.google.android.gms.tasks.OnSuccessListener<SafetyNetApi.AttestationResponse> mSuccessListener =
            new com.google.android.gms.tasks.OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                @Override
                public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                    safetyNetAttestationString = attestationResponse.getJwsResult();
                    Log.e(">>>>>>", "Success! SafetyNet result::::: \n" + safetyNetAttestationString + "\n");
                    // Passes registrationPending false, so statuses other than 715 get the full
                    // handling.
                    checkCustomerProduct_post(false);
                }
            };

    /**
     * Logs the failure, distinguishing an ApiException from any other exception, and informs the user.
     */
    private com.google.android.gms.tasks.OnFailureListener mFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            // Closes the progress dialog that the product check would otherwise close; the flow
            // ends here with a toast.
            hideProgressDialog();
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                Log.e(">>>>", "Error here : " +
                        CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()) + ": " + apiException.getStatusMessage());
            } else {
                Log.e(">>>>", "ERROR! ::::  " + e.getMessage());
            }
            Toast.makeText(getActivity(), "Sorry, safetynet! a problem occurred while processing request.", Toast.LENGTH_LONG).show();

        }
    };

}
