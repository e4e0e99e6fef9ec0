/*
 * Runs an airtime top-up screen. It loads user and configuration data in the background, then sets
 * up the recipient, operator, amount and payment-source controls, many of which depend on the
 * user's dialing code. Submitting checks the recipient number, operator and amount, shows a
 * confirmation dialog, gets a PIN and runs MakeRequestTask against ServerCommunication. A status
 * 301 reply stores an auth reference and starts a 30 s timer that waits for a broadcast auth code;
 * either the receiver or a retry dialog sends the request again. Other replies open the
 * profile-reset dialog, pass a decrypted ref to Utils.openMasterPassModule, or send the result to
 * TransactionStatusActivity through its static fields. Several public static fields hold state
 * that outlives one fragment instance.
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
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.renlelix.contacts.ContactsListActivity;
import com.renlelix.contacts.ContactsListFragment;
import com.renlelix.contacts.utilities.ImageLoader;
import com.renlelix.contacts.utilities.Utilities;
import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONObject;

import widget.BezelImageView;

/**
 * Nothing is restored from savedInstanceState, so a recreated fragment rebuilds all of its state
 * through onCreateView, onActivityCreated and InitializeFragmentTask, in that order.
 */
public class AirtimeFragmentbkp extends Fragment{
    private static final boolean DEBUG = false;

    /**
     * Both separators split the comma-separated prefix strings from AppConfigs in
     * initializeAirtelMnoPrefixList. Each piece becomes one prefix that determineMNO tests with
     * startsWith.
     */
    public static final String AIRTEL_PREFIX_SEPARATOR = ",";
    public static final String YU_PREFIX_SEPARATOR = ",";
    /**
     * These three codes are what determineMNO returns and what is sent as the operator code in the
     * default dialing-code branch. setSelectedMno_Kenya highlights the second tab only for
     * AIRTIME_MNO_AIRTEL; any other code, AIRTIME_MNO_YU included, highlights the first tab.
     */
    public static final String AIRTIME_MNO_YU = "1";
    public static final String AIRTIME_MNO_SAFARICOM = "2";
    public static final String AIRTIME_MNO_AIRTEL = "3";
    public static final String AIRTIME_MNO_MTN_RWANDA = "MTNA";
    public static final String AIRTIME_MNO_TIGO_RWANDA = "TGOA";
    public static final String AIRTIME_MNO_AIRTEL_RWANDA = "ARTA";
    /**
     * This has the same value, "27", as AIRTIME_MNO_MTN_UGANDA. Any equals check against one of
     * the two constants therefore also matches the other. The 255 listeners and
     * setSelectedMno_Tanzania depend on this for the first tab.
     */
    public static final String AIRTIME_MNO_TIGO_TANZANIA = "27";
    public static final String AIRTIME_MNO_VODACOM_TANZANIA = "25";
    /**
     * setAirtimeSelf assigns this straight to airtimeMnoCode under dialing code 255, without
     * calling setSelectedMno. The tab highlight is therefore left as it was.
     */
    public static final String AIRTIME_MNO_TANZANIA = "TOP";
    public static final String AIRTIME_MNO_ECONET_BURUNDI = "87";
    public static final String AIRTIME_MNO_SMART_BURUNDI = "49";
    public static final String AIRTIME_MNO_MTN_UGANDA = "27";
    public static final String AIRTIME_MNO_AIRTEL_UGANDA = "28";
    public static final String AIRTIME_MNO_ORANGE_UGANDA = "29";
    public static final String AIRTIME_MNO_UTL_UGANDA = "31";
    public static final String AIRTIME_MNO_AIRTEL_TANZANIA = "26";
    public static final String SELECTED_MNO_LABEL_SAFARICOM = "Topup Safaricom";
    public static final String SELECTED_MNO_LABEL_AIRTEL = "Topup Airtel";
    public static final String SELECTED_MNO_LABEL_YU = "Topup Yu";
    public static final String SELECTED_MNO_LABEL_MTN = "Topup MTN";
    public static final String SELECTED_MNO_LABEL_TIGO = "Topup Tigo";
    public static final String SELECTED_MNO_LABEL_VODACOM = "Topup Vodacom";
    public static final String SELECTED_MNO_LABEL_ECONET = "Topup Econet";
    public static final String SELECTED_MNO_LABEL_SMART = "Topup Smart";
    public static final String SELECTED_MNO_LABEL_ORANGE = "Topup Orange";
    public static final String SELECTED_MNO_LABEL_UTL = "Topup UTL";

    /**
     * Holds the drawables for the dots added to the PIN row. pinCircleDrawables refills it with
     * six entries when it is empty and pops one per digit, so the seventh digit starts the cycle
     * again.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<>();

    /**
     * These public statics let other code pass in a picked recipient. onResume acts on them only
     * when recipientSelected is true, and clears that flag first so each pick is applied once.
     */
    public static boolean recipientSelected = false;
    public static String  selectedRecipientName = "";
    public static String selectedRecipientPhotoUri = "";
    public static String selectedRecipientAcc = "";

    private TextView txtLinkSubmit;
    private Button btnGo;
    private RelativeLayout linkSubmit;

    private RadioButton radioSelf;
    private RadioButton radioOther;

    /**
     * The operator views are static, so every instance of this class shares them and the last view
     * inflated replaces them. onCreateView always assigns all four labels and layouts, because
     * setTextTypeFaces and setSelectedMno touch all four whatever the dialing code.
     */
    private static TextView txtMno1;
    private static TextView txtMno2;
    private static TextView txtMno3;
    private static TextView txtMno4;
    private static LinearLayout layoutMno1;
    private static LinearLayout layoutMno2;
    private static LinearLayout layoutMno3;
    private static LinearLayout layoutMno4;
    private static LinearLayout layoutMnoHolder;

    private TextView txtNumber0;
    private TextView txtNumber1;
    private TextView txtNumber2;
    private TextView txtNumber3;
    private TextView txtNumber4;
    private TextView txtNumber5;
    private TextView txtNumber6;
    private TextView txtNumber7;
    private TextView txtNumber8;
    private TextView txtNumber9;
    private TextView txtNumberExtras0;
    private TextView txtNumberExtras1;
    private TextView txtNumberExtras2;
    private TextView txtNumberExtras3;
    private TextView txtNumberExtras4;
    private TextView txtNumberExtras5;
    private TextView txtNumberExtras6;
    private TextView txtNumberExtras7;
    private TextView txtNumberExtras8;
    private TextView txtNumberExtras9;
    private ImageView imgNumberDelete;
    private TextView txtPhoneNumber;
    private TextView txtEnterPinLabel;

    private RelativeLayout layoutProfileImage;
    private RelativeLayout layoutRecipientImage;
    private BezelImageView imgProfile;
    private BezelImageView imgRecipient;
    private TextView txtRecipientImageAlt;

    private RelativeLayout layoutProfileAccount;
    private Spinner spinnerUserAccounts;
    /**
     * Both sizes are read from integer resources in onActivityCreated. They are passed to
     * Utils.generateProfileImageBitmap for the profile and recipient images.
     */
    private int profileImageWidth;
    private int profileImageHeight;
    private RelativeLayout layoutProfileInfoHolder;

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
    private LinearLayout layoutNumberDelete;
    private LinearLayout layoutGo;
    private LinearLayout layoutPinHolder;

    /* Strings */
    private String recipientAcc;
    /**
     * The PIN comes from one of several places: the PIN cached on the user, app.getTempPin through
     * onActivityResult, or the keypad dialog. It is "0" for paymentMethod 2. resetPin clears it
     * after every result except 301, 902 and 404, so a resend after 301 still has it.
     */
    private String pin = "";
    /**
     * setAirtimeSelf and setTopupOtherOptions set this, and setSelectedServiceCode overwrites it
     * before each submitRequest. MakeRequestTask reads it when it runs, not when it is built, so
     * the code sent is the value at that moment.
     */
    private String serviceCode;
    private String recipientName = Recipient.RECIPIENT_DEFAULT_NAME_ACCOUNT_NUMBER;
    private String serviceNarration;
    /**
     * Filled from the "trxid" of a status 1 or 902 reply. showServiceStatusDialog copies it into
     * TransactionStatusActivity.
     */
    private String transactionID = "";
    /**
     * submitRequest clears this and a 301 reply sets it from "svc_auth_ref". Every request sends
     * it, so the resend made by submitServiceAuth carries the reference from the 301 reply.
     */
    private String serviceAuthRef = "";
    /**
     * A 902 reply sets this to the decrypted "ref". It is then sent with every later request made
     * by this fragment.
     */
    private String masterpassCode ="";
    /**
     * doInBackground creates a stamp only when this is empty, so requests reuse it until it is
     * cleared. showServiceStatusDialog, submitServiceAuth, the RETRY action and
     * fetchMasterpassTransactionStatus clear it. submitRequest does not clear it, so a new
     * submission after a 301 or 902 reply keeps the earlier stamp.
     */
    public static String clientStamp = "";

    /* Integers */
    private int paymentMethod = 1;
    int phoneType;
    /**
     * doInBackground writes this and onPostExecute reads it. 4 marks an exception while the
     * request was made or its reply parsed.
     */
    private int serviceStatus;

    /**
     * submitRequest parses this. It is kept so submitServiceAuth can resend the same amount and so
     * the status screen can show it.
     */
    private double amount;

    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    private AlertDialog passCodeDialog;
    private AlertDialog resultDialog;
    private AlertDialog confirmationDialog;
    private AlertDialog profileDialog;
    private AlertDialog recipientsDialog;
    private AlertDialog redeemOptionsDialog;

    private ProgressDialog progressDialog;

    private EditText txtAmount;

    private EditText txtRecipientAcc;
    /* AirTime Feature variables */
    private String airtimeMnoCode = "";
    /**
     * Set when a row of the redeem options dialog is tapped. Its key is parsed as the amount when
     * payViaSimbaPoints is on.
     */
    private RedeemOption selectedRedeemOption;
    private ArrayList<RedeemOption> redeemOptionsList = new ArrayList<RedeemOption>();

    /**
     * These stay null until initializeViews runs initializeAirtelMnoPrefixList, which is why
     * determineMNO checks them for null.
     */
    private String[] airtelPrefixArray;
    private String[] yuPrefixArray;

    /**
     * Built in onActivityCreated. submitRequest uses its default-locale symbols to strip grouping
     * separators and turn the decimal separator into '.' before parsing.
     */
    private DecimalFormat decimalFormatter;

    /* Booleans */
    private boolean SMSReceived = false;
    /**
     * This static is switched by setDefaultAccount when the spinner selection changes. It decides
     * how the amount is entered, the confirmation title and text, service code "LRAIRT", and
     * whether the amount comes from selectedRedeemOption.
     */
    public static boolean payViaSimbaPoints = false;

    /* Objects */
    private SharedPreferences settings;
    /**
     * Editor for the private preferences file. persistDefaultAccount commits the encrypted default
     * account through it.
     */
    private SharedPreferences.Editor editor;
    private MyApplication app;
    /**
     * InitializeFragmentTask replaces this default instance in its background step. Anything that
     * reads it before then sees a fresh AppConfigs.
     */
    public AppConfigs appConfigs = new AppConfigs();
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    // Falls back to manual authorization if no service auth SMS arrives in time
    private CountDownTimer timer = new CountDownTimer(30000, 1500) {
        // Each tick does nothing, so the 1500 ms interval has no effect; only the 30000 ms finish
        // matters.
        @Override
        public void onTick(long millisUntilFinished) {

        }

        // Runs 30 s after startServiceAuthTimer. If the broadcast receiver has not set
        // SMSReceived, and the progress dialog from the 301 request is still showing, it closes
        // that dialog and offers RETRY or CANCEL. Any exception is ignored.
        @Override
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
     * Registered in onResume for the "KCBAirtMessage.intent.MAIN" action and unregistered in
     * onPause. It sets SMSReceived before resending, so a timer that finishes later does not show
     * the retry dialog. The timer is not cancelled here and simply finds the flag set.
     */
    private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intentIn) {
            SMSReceived = true;
            try {
                // The auth code comes from the "KCBSVCAUTHCODE" extra and is resent with the
                // stored serviceAuthRef, PIN, amount and recipient.
                String accNum = intentIn.getStringExtra("KCBSVCAUTHCODE");
                submitServiceAuth(accNum);
                Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception e) {
                Log.e("SmsReceiver", "Exception smsReceiver");
            }
        }
    };

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay. Use
     * create() or this constructor, not one with arguments.
     */
    public AirtimeFragmentbkp() {
    }


    public static AirtimeFragmentbkp create() {
        AirtimeFragmentbkp fragment = new AirtimeFragmentbkp();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tf (light) is for body text, tf2 (regular) for titles and inputs, and tf3 (medium) for
        // keypad digits and action labels. They are loaded here because onCreateView and the
        // dialogs use them.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = (ViewGroup) inflater.inflate(R.layout.airtime, container, false);

        app = (MyApplication) getActivity().getApplication();
        spinnerUserAccounts = (Spinner)view.findViewById(R.id.spinner_accounts);
        /* Set <EditTexts> */
        txtAmount = (EditText)view.findViewById(R.id.amount);
        txtRecipientAcc = (EditText)view.findViewById(R.id.recipient_acc);
        txtRecipientImageAlt = (TextView)view.findViewById(R.id.recipient_image_alt);
        layoutProfileAccount = (RelativeLayout)view.findViewById(R.id.profile_account_header);

        /* Set <RelativeLayouts> */
        linkSubmit = (RelativeLayout)view.findViewById(R.id.link_submit);

        /* Set <TextViews> */
        txtLinkSubmit = (TextView)view.findViewById(R.id.link_submit_label);

        /* Set <ImageViews> */
        imgProfile = (BezelImageView)view.findViewById(R.id.profile_image);
        layoutProfileImage = (RelativeLayout)view.findViewById(R.id.profile_image_holder);
        imgRecipient = (BezelImageView)view.findViewById(R.id.recipient_image);
        layoutRecipientImage = (RelativeLayout)view.findViewById(R.id.recipient_image_holder);

        /* Set <RadioButtons> */
        radioSelf = (RadioButton)view.findViewById(R.id.radio_self);
        radioOther = (RadioButton)view.findViewById(R.id.radio_other);

        // The operator tab set follows the dialing code. "256" uses all four tabs of mno_holder_4.
        // "250" and "255" take three tabs from mno_holder_3 and borrow the fourth from
        // mno_holder_4. Every other code takes two from mno_holder_2 and the third and fourth from
        // mno_holder_4. Only layoutMnoHolder is made visible later, so the borrowed views exist
        // just to keep the shared code free of nulls.
        if (app.getUser_2().getDialingCode().equals("256")) {
            layoutMno1 = (LinearLayout)view.findViewById(R.id.mno_holder_4_link_mno1);
            layoutMno2 = (LinearLayout)view.findViewById(R.id.mno_holder_4_link_mno2);
            layoutMno3 = (LinearLayout)view.findViewById(R.id.mno_holder_4_link_mno3);
            layoutMno4 = (LinearLayout)view.findViewById(R.id.mno_holder_4_link_mno4);
            txtMno1 = (TextView)view.findViewById(R.id.mno_holder_4_label_mno_1);
            txtMno2 = (TextView)view.findViewById(R.id.mno_holder_4_label_mno_2);
            txtMno3 = (TextView)view.findViewById(R.id.mno_holder_4_label_mno_3);
            txtMno4 = (TextView)view.findViewById(R.id.mno_holder_4_label_mno_4);
            layoutMnoHolder = (LinearLayout)view.findViewById(R.id.mno_holder_4);
        }
        else if(app.getUser_2().getDialingCode().equals("250") || app.getUser_2().getDialingCode().equals("255")) {
            layoutMno1 = (LinearLayout)view.findViewById(R.id.mno_holder_3_link_mno1);
            layoutMno2 = (LinearLayout)view.findViewById(R.id.mno_holder_3_link_mno2);
            layoutMno3 = (LinearLayout)view.findViewById(R.id.mno_holder_3_link_mno3);
            txtMno1 = (TextView)view.findViewById(R.id.mno_holder_3_label_mno_1);
            txtMno2 = (TextView)view.findViewById(R.id.mno_holder_3_label_mno_2);
            txtMno3 = (TextView)view.findViewById(R.id.mno_holder_3_label_mno_3);
            layoutMno4 = (LinearLayout)view.findViewById(R.id.mno_holder_4_link_mno4);
            txtMno4 = (TextView)view.findViewById(R.id.mno_holder_4_label_mno_4);
            layoutMnoHolder = (LinearLayout)view.findViewById(R.id.mno_holder_3);

        }
        else {
            layoutMno1 = (LinearLayout)view.findViewById(R.id.mno_holder_2_link_mno1);
            layoutMno2 = (LinearLayout)view.findViewById(R.id.mno_holder_2_link_mno2);
            txtMno1 = (TextView)view.findViewById(R.id.mno_holder_2_label_mno_1);
            txtMno2 = (TextView)view.findViewById(R.id.mno_holder_2_label_mno_2);
            layoutMno3 = (LinearLayout)view.findViewById(R.id.mno_holder_4_link_mno3);
            layoutMno4 = (LinearLayout)view.findViewById(R.id.mno_holder_4_link_mno4);
            txtMno3 = (TextView)view.findViewById(R.id.mno_holder_4_label_mno_3);
            txtMno4 = (TextView)view.findViewById(R.id.mno_holder_4_label_mno_4);
            layoutMnoHolder = (LinearLayout)view.findViewById(R.id.mno_holder_2);
        }

        layoutProfileInfoHolder = (RelativeLayout)view.findViewById(R.id.profile_info_holder);

        return view;
    }

    /**
     * Order matters. app, the formatter, the progress dialog, the image sizes and the preferences
     * are all set before initializeFragment, because initializeViews, which runs later from
     * InitializeFragmentTask.onPostExecute, uses every one of them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        decimalFormatter = new DecimalFormat("#,###");
        progressDialog = new ProgressDialog(getActivity());

        /* Get the resolution of the down sampled profile image */
        profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);

        // The file is opened in MODE_PRIVATE. persistDefaultAccount writes the selected account
        // into it through editor.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        initializeFragment();

        if (Utils.isHmsAvailable(getActivity())) {
            phoneType = HomeActivity.PHONE_TYPE;
        } else {
            phoneType = 1;
        }
        phoneType = 1;

    }
    /**
     * Runs on THREAD_POOL_EXECUTOR, not the default serial executor, so the load does not wait
     * behind other AsyncTasks. initializeViews runs only when the task finishes.
     */
    private void initializeFragment() {
        new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Wires the screen after the background load. initializeAirtelMnoPrefixList must run before
     * setProfileAccountView, because that calls setAirtimeSelf, which may call determineMNO on the
     * prefix arrays. initiliazeMnoSelectors runs last and calls setSelectedMno with a default for
     * the dialing code, so after start-up that default is the selected operator even if
     * setAirtimeSelf chose another.
     */
    private void initializeViews() {
        setTextTypeFaces();

        linkSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user with no accounts gets the not-activated dialog instead of the
                // top-up flow.
                if (app.getUser_2().getUserAccounts().isEmpty() && app.getUser_2().isUserLoggedIn()) {
                    Utils.showNotActivatedDialog(getActivity());
                }
                else {
                    showPassCodeLayout();
                }


            }
        });

        // Tapping the recipient image, or its holder, switches to another recipient and asks the
        // host activity to check contacts permission.
        layoutRecipientImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAirtimeOther();
            }
        });

        imgRecipient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAirtimeOther();
            }
        });

        initializeFragmentViews();
        initializeAirtelMnoPrefixList();
        setProfileAccountView();
        setRadioClickListeners();
        setMnoClickListeners();
        setAmountTextWatcher();
        initiliazeMnoSelectors();

    }
    private void initializeFragmentViews() {
        setupAmountViews();

    }
    /**
     * In points mode the amount field cannot be focused, so it cannot be typed into; tapping it
     * opens a list of redeem options built from AppConfigs. In typing mode the field takes
     * keyboard input. setDefaultAccount calls this again on every spinner selection, so the
     * options list is rebuilt each time points mode is chosen.
     */
    private void setupAmountViews() {
        if (payViaSimbaPoints) {
            txtAmount.setFocusable(false);
            setAmountClickListener();
            initilializeRedeemOptionsList();
        }
        else {
            txtAmount.setFocusable(true);
            txtAmount.setFocusableInTouchMode(true);
            txtAmount.setClickable(false);
        }



    }
    /**
     * Sets the tab labels and default operator for each dialing code. "257" and the default branch
     * label only two tabs. Each branch ends by calling setSelectedMno, which sets airtimeMnoCode
     * and highlights the tab.
     */
    private void initiliazeMnoSelectors() {
        if (app.getUser_2().getDialingCode().equals("250")) {
            txtMno1.setText("TIGO");
            txtMno2.setText("MTN");
            txtMno3.setText("AIRTEL");
            layoutMnoHolder.setVisibility(View.VISIBLE);
            setSelectedMno(AIRTIME_MNO_MTN_RWANDA);
        }
        else if (app.getUser_2().getDialingCode().equals("256")) {
            txtMno1.setText("MTN");
            txtMno2.setText("AIRTEL");
            txtMno3.setText("ORANGE");
            txtMno4.setText("UTL");
            layoutMnoHolder.setVisibility(View.VISIBLE);
            setSelectedMno(AIRTIME_MNO_MTN_UGANDA);
        }
        else if (app.getUser_2().getDialingCode().equals("255")) {
            txtMno1.setText("TIGO");
            txtMno2.setText("VODACOM");
            txtMno3.setText("AIRTEL");
            layoutMnoHolder.setVisibility(View.VISIBLE);
            setSelectedMno(AIRTIME_MNO_VODACOM_TANZANIA);
        }
        else if (app.getUser_2().getDialingCode().equals("257")) {
            txtMno1.setText("ECONET");
            txtMno2.setText("SMART");
            layoutMnoHolder.setVisibility(View.VISIBLE);
            setSelectedMno(AIRTIME_MNO_ECONET_BURUNDI);
        }
        else {
            txtMno1.setText("SAFARICOM");
            txtMno2.setText("AIRTEL");
            layoutMnoHolder.setVisibility(View.VISIBLE);
            setSelectedMno(AIRTIME_MNO_SAFARICOM);
        }
    }
    private void setAmountClickListener() {
        txtAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRedeemOptionsDialog();
            }
        });
    }
    /**
     * Formats the amount as it is typed, with grouping separators. Before calling setText it
     * removes itself, so the edit does not call it again, and it adds itself back at the end.
     * onTextChanged runs first for the same edit and sets the two flags this method reads.
     */
    private void setAmountTextWatcher() {
        txtAmount.addTextChangedListener(new TextWatcher() {
            DecimalFormat decimalFormatter = new DecimalFormat("#,###");
            DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
            boolean hasFractionalPart = false;
            boolean endsWithDecimal = false;


            public void afterTextChanged(Editable s) {
                txtAmount.removeTextChangedListener(this);
                try {
                    int inilen, endlen;
                    inilen = txtAmount.getText().length();
                    // Grouping separators are stripped before parsing. Otherwise a value such as
                    // "1,2345", left from an earlier format, could not be parsed cleanly. The
                    // strings use the default-locale symbols.
                    String v = s.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    Number n = decimalFormatterFractionalPart.parse(v);
                    int cp = txtAmount.getSelectionStart();
                    // No reformat happens while the text ends with the decimal separator, or ends
                    // with "0" after one. Formatting "12." or "12.50" through "#,###.##" would
                    // drop the trailing '.' or '0' while the user is still typing.
                    if (!endsWithDecimal && !(hasFractionalPart && v.endsWith("0"))) {
                        if (hasFractionalPart) {
                            txtAmount.setText(decimalFormatterFractionalPart.format(n));
                        } else {
                            txtAmount.setText(decimalFormatter.format(n));
                        }
                    }
                    endlen = txtAmount.getText().length();
                    // The cursor moves by the change in length. Typing the fifth digit of "12345"
                    // with the cursor at 5 gives inilen 5 and endlen 6 ("12,345"), so sel = 5 + 1
                    // = 6, the end. If sel falls outside 1..length, the cursor goes to the last
                    // character instead.
                    int sel = (cp + (endlen - inilen));
                    if (sel > 0 && sel <= txtAmount.getText().length()) {
                        txtAmount.setSelection(sel);
                    } else {
                        txtAmount.setSelection(txtAmount.getText().length() - 1);
                    }
                } catch (NumberFormatException nfe) {
                    Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
                } catch (ParseException e) {
                    Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
                }

                txtAmount.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Reads only the decimal separator of the new text. Ending with it sets both flags;
            // containing it elsewhere sets hasFractionalPart only; having none clears both.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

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
        });
    }
    /**
     * Checks are made in order, and the first failure shows a toast and stops: empty recipient,
     * recipient invalid after MSISDNUtils.formatMSISDN with the user's dialing code, no operator,
     * no redeem option in points mode, then an empty amount. The formatted number is kept in
     * recipientAcc and is the value sent later.
     */
    private void showPassCodeLayout() {
        recipientAcc = txtRecipientAcc.getText().toString();
        String amountStr = txtAmount.getText().toString();

        if (recipientAcc.equals("")) {
            Toast.makeText(getActivity(), "Please enter the destination phone number", Toast.LENGTH_LONG).show();
            return;
        }
        recipientAcc = MSISDNUtils.formatMSISDN(recipientAcc, app.getUser_2().getDialingCode());

        if (!MSISDNUtils.validatePhoneNumber(recipientAcc)) {
            Toast.makeText(getActivity(), "Please enter a valid destination phone number", Toast.LENGTH_LONG).show();
            return;
        }

        if (airtimeMnoCode.equals("")) {
            Toast.makeText(getActivity(), "Please select the network operator", Toast.LENGTH_LONG).show();
            return;
        }

        // In points mode a selected option also fills the amount field with its label, so the
        // empty-amount check that follows passes once an option is chosen.
        if (payViaSimbaPoints && selectedRedeemOption == null) {
            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
            return;
        }
        if (amountStr.equals("")) {
            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
            return;
        }

        if (app.getUser_2().getDialingCode().equals("250")) {
            if (airtimeMnoCode.equals("")) {
                Toast.makeText(getActivity(), "Please select the network operator", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The points-mode message uses only the option label. Typing mode adds the default
        // currency, the typed amount as shown, with grouping separators, and a summary of the
        // paying account for the current paymentMethod.
        String confirmationMessage = "";
        if (payViaSimbaPoints) {
            double selectedAmount = Double.parseDouble(selectedRedeemOption.getKey());
            confirmationMessage = "Buy "  + selectedRedeemOption.getLabel() + " for " + recipientAcc;
        }
        else {
            confirmationMessage = "Buy "  + Utils.getDefaultCurrency(app) + " " + amountStr + " airtime for " + recipientAcc + " " + UserUtils.getAccountSummaryInfo(paymentMethod, app.getUser_2());
        }


        showConfirmationDialog(confirmationMessage);
    }
    /**
     * Called from PROCEED and RETRY. Card payments (paymentMethod 2) send "0" at once. Otherwise a
     * PIN cached on the user is used, and only when none is cached does PasscodeActivity open,
     * with its result arriving in onActivityResult.
     */
    private void proceeedWithRequest() {
        if (paymentMethod == 2) {
            pin = "0";
            submitRequest();
        }
        else {
            if (!app.getUser_2().getPin().equals("")) {
                pin = app.getUser_2().getPin();
                submitRequest();
            }
            else {
                showPassCodeDialog();
            }
        }
    }
    /**
     * All four operator labels get a typeface. This relies on onCreateView having assigned txtMno3
     * and txtMno4 in every dialing-code branch.
     */
    private void setTextTypeFaces() {
        txtLinkSubmit.setTypeface(tf);
        txtRecipientAcc.setTypeface(tf2);
        txtAmount.setTypeface(tf);
        radioSelf.setTypeface(tf);
        radioOther.setTypeface(tf);
        txtMno1.setTypeface(tf);
        txtMno2.setTypeface(tf);
        txtMno3.setTypeface(tf);
        txtMno4.setTypeface(tf);

    }
    /**
     * Fills the recipient with the user's own number and locks the field. It shows the profile
     * bitmap, or the padded default avatar when there is no image URL. The operator changes only
     * for "255", which sets "TOP" directly, and for dialing codes outside 250, 256 and 257, which
     * call determineMNO on the user's formatted number. The other three keep the current choice.
     */
    private void setAirtimeSelf() {
        serviceCode = "ATS";
        txtRecipientAcc.setText(app.getUser_2().getPhoneNumber());
        txtRecipientAcc.setEnabled(false);
        radioSelf.setChecked(true);
        radioOther.setChecked(false);

        if (!app.getUser_2().getUserImageUrl().equals("")) {
            imgRecipient.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
            imgRecipient.setPadding(0, 0, 0, 0);
            imgRecipient.setVisibility(View.VISIBLE);
            txtRecipientImageAlt.setVisibility(View.GONE);
        }
        else {
            imgRecipient.setImageResource(R.drawable.avatar_white_alt);
            imgRecipient.setVisibility(View.VISIBLE);
            txtRecipientImageAlt.setVisibility(View.GONE);
            imgRecipient.setPadding(getResources().getDimensionPixelSize(R.dimen.avatar_default_padding),
                    getResources().getDimensionPixelSize(R.dimen.avatar_default_padding),
                    getResources().getDimensionPixelSize(R.dimen.avatar_default_padding),
                    getResources().getDimensionPixelSize(R.dimen.avatar_default_padding));
        }

        if (app.getUser_2().getDialingCode().equals("255")) {
            airtimeMnoCode = AIRTIME_MNO_TANZANIA;
        }
        else if (app.getUser_2().getDialingCode().equals("250") || app.getUser_2().getDialingCode().equals("256") || app.getUser_2().getDialingCode().equals("257")){

        }
        else {
            setSelectedMno(determineMNO(MSISDNUtils.formatMSISDN(app.getUser_2().getPhoneNumber(), app.getUser_2().getDialingCode())));

        }
    }
    /**
     * The host must be an AirtimeActivity, because the cast throws ClassCastException for any
     * other activity.
     */
    private void setAirtimeOther() {
        setTopupOtherOptions();
        ((AirtimeActivity) getActivity()).checkForContactsPermission();
    }
    /**
     * Clears and unlocks the recipient field, sets service code "ATO" and shows the padded default
     * avatar. The selected operator is left unchanged.
     */
    private void setTopupOtherOptions() {
        serviceCode = "ATO";
        txtRecipientAcc.setText("");
        imgRecipient.setImageResource(R.drawable.avatar_white_alt);
        txtRecipientAcc.setEnabled(true);
        radioOther.setChecked(true);
        radioSelf.setChecked(false);
        imgRecipient.setPadding(getResources().getDimensionPixelSize(R.dimen.avatar_default_padding),
                getResources().getDimensionPixelSize(R.dimen.avatar_default_padding),
                getResources().getDimensionPixelSize(R.dimen.avatar_default_padding),
                getResources().getDimensionPixelSize(R.dimen.avatar_default_padding));

    }

    /**
     * Public entry that switches to another recipient and opens the contact list at once, without
     * the permission check made by setAirtimeOther.
     */
    public void setAirtimeOtherAndOpenContacts() {
        setTopupOtherOptions();
        openContacts();
    }
    /**
     * The static fields of ContactsListActivity are set before startActivity, so they are in place
     * when that activity starts.
     */
    private void openContacts() {

        ContactsListActivity.invokingActivity = ContactsListActivity.INVOKING_ACTIVITY_AIRTIME;
        ContactsListActivity.OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK = false;
        ContactsListActivity.EXIT_ON_RESUME  = false;
        Intent intent6 = new Intent(getActivity(), ContactsListActivity.class);
        startActivity(intent6);
    }
    /**
     * The number of tabs with listeners follows the dialing code: three for "250" and "255", four
     * for "256", two for "257" and for the default. A tab that is visible but has no listener does
     * nothing when tapped.
     */
    private void setMnoClickListeners() {
        if (app.getUser_2().getDialingCode().equals("250")) {
            layoutMno1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_TIGO_RWANDA);
                }
            });

            layoutMno2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_MTN_RWANDA);
                }
            });

            layoutMno3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_AIRTEL_RWANDA);
                }
            });
        }
        else if (app.getUser_2().getDialingCode().equals("256")) {
            layoutMno1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_MTN_UGANDA);
                }
            });

            layoutMno2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_AIRTEL_UGANDA);
                }
            });

            layoutMno3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_ORANGE_UGANDA);
                }
            });

            layoutMno4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_UTL_UGANDA);
                }
            });
        }
        else if (app.getUser_2().getDialingCode().equals("257")) {
            layoutMno1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_ECONET_BURUNDI);
                }
            });

            layoutMno2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_SMART_BURUNDI);
                }
            });


        }
        else if (app.getUser_2().getDialingCode().equals("255")) {
            // AIRTIME_MNO_MTN_UGANDA equals AIRTIME_MNO_TIGO_TANZANIA ("27"), so this tab sends
            // "27" and setSelectedMno_Tanzania highlights it.
            layoutMno1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_MTN_UGANDA);
                }
            });

            layoutMno2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_VODACOM_TANZANIA);
                }
            });

            layoutMno3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_AIRTEL_TANZANIA);
                }
            });
        }
        else {
            layoutMno1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_SAFARICOM);
                }
            });

            layoutMno2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_AIRTEL);
                }
            });
        }


    }
    private void setRadioClickListeners() {
        radioSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAirtimeSelf();
            }
        });

        radioOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAirtimeOther();
            }
        });
    }
    /**
     * Stores the code first, then resets all four labels to the default color, visible or not,
     * before the helper for the dialing code whitens and highlights the chosen tab. No check is
     * made that the code belongs to that dialing code.
     */
    public void setSelectedMno(String mnoCode) {
        airtimeMnoCode = mnoCode;

        txtMno1.setTextColor(ContextCompat.getColor(getActivity(), R.color.client_default_color));
        txtMno2.setTextColor(ContextCompat.getColor(getActivity(), R.color.client_default_color));
        txtMno3.setTextColor(ContextCompat.getColor(getActivity(), R.color.client_default_color));
        txtMno4.setTextColor(ContextCompat.getColor(getActivity(), R.color.client_default_color));

        if (app.getUser_2().getDialingCode().equals("250")) {
            setSelectedMno_Rwanda(airtimeMnoCode);
        }
        else if (app.getUser_2().getDialingCode().equals("256")) {
            setSelectedMno_Uganda(airtimeMnoCode);
        }
        else if (app.getUser_2().getDialingCode().equals("255")) {
            setSelectedMno_Tanzania(airtimeMnoCode);
        }
        else if (app.getUser_2().getDialingCode().equals("257")) {
            setSelectedMno_Burundi(airtimeMnoCode);
        }
        else {
            setSelectedMno_Kenya(airtimeMnoCode);
        }
    }
    /**
     * Each helper first resets every tab background it owns and then highlights the one matching
     * tab. A code matching no tab leaves all tabs unselected while airtimeMnoCode keeps that code.
     */
    public void setSelectedMno_Rwanda(String mnoCode) {
        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_alt);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_alt);
        layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_right_alt);

        if (mnoCode.equals(AIRTIME_MNO_TIGO_RWANDA)) {
            layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_alt_selected);
            txtMno1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
        else if (mnoCode.equals(AIRTIME_MNO_MTN_RWANDA)) {
            layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_alt_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
        else if (mnoCode.equals(AIRTIME_MNO_AIRTEL_RWANDA)) {
            layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_right_alt_selected);
            txtMno3.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }
    /**
     * The two middle tabs both use the center background, unselected and selected, since only the
     * first and last tabs have rounded ends.
     */
    public void setSelectedMno_Uganda(String mnoCode) {
        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_alt);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_alt);
        layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_center_alt);
        layoutMno4.setBackgroundResource(R.drawable.tab_rectangle_right_alt);

        if (mnoCode.equals(AIRTIME_MNO_MTN_UGANDA)) {
            layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_alt_selected);
            txtMno1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
        else if (mnoCode.equals(AIRTIME_MNO_AIRTEL_UGANDA)) {
            layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_alt_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
        else if (mnoCode.equals(AIRTIME_MNO_ORANGE_UGANDA)) {
            layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_center_alt_selected);
            txtMno3.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
        else if (mnoCode.equals(AIRTIME_MNO_UTL_UGANDA)) {
            layoutMno4.setBackgroundResource(R.drawable.tab_rectangle_right_alt_selected);
            txtMno4.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }
    /**
     * The code "TOP" that setAirtimeSelf stores under "255" matches none of these tabs. It never
     * reaches this method anyway, because setAirtimeSelf does not call setSelectedMno.
     */
    public void setSelectedMno_Tanzania(String mnoCode) {
        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_alt);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_alt);
        layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_right_alt);

        if (mnoCode.equals(AIRTIME_MNO_MTN_UGANDA)) {
            layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_alt_selected);
            txtMno1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
        else if (mnoCode.equals(AIRTIME_MNO_VODACOM_TANZANIA)) {
            layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_alt_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
        else if (mnoCode.equals(AIRTIME_MNO_AIRTEL_TANZANIA)) {
            layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_right_alt_selected);
            txtMno3.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }
    public void setSelectedMno_Burundi(String mnoCode) {
        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_alt);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_right_alt);

        if (mnoCode.equals(AIRTIME_MNO_ECONET_BURUNDI)) {
            layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_alt_selected);
            txtMno1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
        else if (mnoCode.equals(AIRTIME_MNO_SMART_BURUNDI)) {
            layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_right_alt_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }

    /**
     * Only two tabs exist here. AIRTIME_MNO_AIRTEL selects the second, and any other code,
     * AIRTIME_MNO_YU ("1") from determineMNO included, selects the first.
     */
    public void setSelectedMno_Kenya(String mnoCode) {
        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_alt);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_right_alt);

        if (mnoCode.equals(AIRTIME_MNO_AIRTEL)) {
            layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_right_alt_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
        else {
            layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_alt_selected);
            txtMno1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }

    /**
     * Resets paymentMethod to 1 and, when the user has no accounts, returns before setting up the
     * recipient or spinner. Otherwise it sets self mode and the profile image, fills the spinner
     * from getPaymentSourcesWithSimbaPoints, and preselects an entry. The spinner listeners are
     * set up only after the preselection.
     */
    private void setProfileAccountView() {
        paymentMethod = 1;
        if (app.getUser_2().getUserAccounts().isEmpty()) {
            return;
        }

        setAirtimeSelf();

        if(!app.getUser_2().getUserImageUrl().equals("")) {
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
            imgProfile.setPadding(0, 0, 0, 0);
        }
        final UserAccountsAltAdapter adapter = new UserAccountsAltAdapter(getActivity(), app, app.getUser_2().getPaymentSourcesWithSimbaPoints(), R.color.button_color_12_shade_1, true);
        spinnerUserAccounts.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        // The loops do not break, so when several entries match, the last one is selected. Points
        // mode matches on the "SIMBAPOINTS" type; otherwise the account number of the user's
        // default account is matched.
        if (payViaSimbaPoints) {
            for (int i = 0; i < app.getUser_2().getPaymentSourcesWithSimbaPoints().size(); i++) {
                if (app.getUser_2().getPaymentSourcesWithSimbaPoints().get(i).get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")) {
                    spinnerUserAccounts.setSelection(i);
                }
            }
        }
        else {
            for (int i = 0; i < app.getUser_2().getPaymentSourcesWithSimbaPoints().size(); i++) {
                if (app.getUser_2().getPaymentSourcesWithSimbaPoints().get(i).get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))) {
                    spinnerUserAccounts.setSelection(i);
                }
            }
        }

        // The index comes from the same list the adapter was built on, so position i maps to the
        // entry shown, provided that list does not change in between.
        spinnerUserAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e(">>>>>" , ">>>>>>>item selected");
                HashMap<String, String> selectedItem = app.getUser_2().getPaymentSourcesWithSimbaPoints().get(i);
                setDefaultAccount(selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.e(">>>>>" , ">>>>>>>nothing selected");
            }
        });

        // Tapping the account header or the profile image opens the spinner's drop-down.
        layoutProfileAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerUserAccounts.performClick();
            }
        });

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerUserAccounts.performClick();
            }
        });
    }
    /**
     * Needs a non-empty pin. It closes the keypad dialog if one exists and parses the amount: the
     * option key in points mode, or the typed text otherwise, where a failed parse shows a toast.
     * It clears serviceAuthRef and SMSReceived so a fresh auth round starts, chooses the service
     * code and starts MakeRequestTask with an empty auth code.
     */
    private void submitRequest() {
        if (pin.equals("")) {
            Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
            return;
        }

        if (passCodeDialog != null) {
            passCodeDialog.dismiss();
        }


        // With ',' as grouping and '.' as decimal, "1,234.50" becomes "1234.50". With '.' as
        // grouping and ',' as decimal, "1.234,50" becomes "1234,50", then "1234.50". Removing
        // grouping first is what keeps the second case from turning into "1.234.50".
        String amountString = txtAmount.getText().toString().replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), ".");
        if (payViaSimbaPoints) {
            amount = Double.parseDouble(selectedRedeemOption.getKey());
        }
        else {
            try {
                amount = Double.parseDouble(amountString);
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
                return;
            }
        }

        serviceAuthRef = "";
        SMSReceived = false;
        setSelectedServiceCode();
        new MakeRequestTask(pin, amount, recipientAcc, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Points mode decides first ("LRAIRT"). Then dialing codes "250", "255" and "256" each have a
     * fixed code. Only the remaining dialing codes choose between "ATO" and "ATS" from the radio
     * buttons.
     */
    private void setSelectedServiceCode() {
        if (payViaSimbaPoints) {
            serviceCode = "LRAIRT";
        }
        else {
            if (app.getUser_2().getDialingCode().equals("250")) {
                serviceCode = "ESP";
            }
            else if (app.getUser_2().getDialingCode().equals("255")) {
                serviceCode = "BPS";
            }
            else if (app.getUser_2().getDialingCode().equals("256")) {
                serviceCode = "ATO";
            }
            else if (radioOther.isChecked()) {
                serviceCode = "ATO";
            }
            else {
                serviceCode = "ATS";
            }
        }
    }

    private void hideLoadingProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * SIMBAPOINTS turns on points mode with paymentMethod 1, and CARDNUM sets paymentMethod 2.
     * Neither changes the user's default account, so requests still send that account's number.
     * Any other type becomes the default account and is stored in preferences. The amount views
     * are rebuilt every time because the entry mode may have changed.
     */
    private void setDefaultAccount(HashMap<String, String> accountSelected) {
        if (accountSelected.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")) {
            paymentMethod = 1;
            payViaSimbaPoints = true;

        }
        else if (accountSelected.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
            paymentMethod = 2;
            payViaSimbaPoints = false;

        }
        else {
            paymentMethod = 1;
            payViaSimbaPoints = false;
            app.getUser_2().setDefaultAccount(accountSelected);
            persistDefaultAccount(new JSONObject(accountSelected).toString());
        }
        setupAmountViews();
    }

    /**
     * The account map is stored as JSON, encrypted with MCrypt and hex-encoded under
     * "PS_DEFAULT_ACCOUNT". commit writes synchronously on the calling thread, the UI thread here.
     * Any failure is only logged, so the in-memory default still changes.
     */
    private void persistDefaultAccount(String accountJsonStr) {
        try {
            MCrypt mcrypt = new MCrypt(app, true);
            String encryptedData = MCrypt.bytesToHex(mcrypt.encrypt(accountJsonStr));
            editor.putString("PS_DEFAULT_ACCOUNT", encryptedData);
            editor.commit();
        } catch (Exception e) {
            Log.e(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
        }
    }
    /**
     * TransactionStatusActivity gets its data through static fields, which must be set before
     * startActivity. clientStamp is cleared so the next request gets a new stamp. The service code
     * sent is always "ATS", and category 12 matches the value used in the requests. Only status 1
     * finishes the host activity; on any other status the form stays open for another try.
     */
    private void showServiceStatusDialog(String statusMessage, double amount, String transactionId) {
        clientStamp = "";
        TransactionStatusActivity.serviceStatus = serviceStatus;
        TransactionStatusActivity.statusMessage = statusMessage;
        TransactionStatusActivity.serviceNarration = statusMessage;
        TransactionStatusActivity.transactionID = transactionID;
        TransactionStatusActivity.serviceLabel = "BUY AIRTIME";

        TransactionStatusActivity.amount = amount;
        TransactionStatusActivity.serviceCode = "ATS";
        TransactionStatusActivity.transactionCategoryID = 12;

        Intent intent5 = new Intent(getActivity(), TransactionStatusActivity.class);
        startActivity(intent5);
        sendFirebaseAnalyticsReport(serviceStatus, amount);

        if (serviceStatus == 1 ) {
            getActivity().finish();
        }
    }

    /**
     * Wires the keypad inflated by showPassCodeDialog_bkp, so it must run after those views are
     * found. Go closes the dialog and submits, and submitRequest rejects an empty pin.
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

                passCodeDialog.dismiss();
                submitRequest();
            }
        });
    }
    /**
     * Adds one digit to pin and one dot view to layoutPinHolder. Entered digits and drawn dots
     * therefore stay in step, and removeNumbeFromPIN keeps them that way.
     */
    private void appendNumberToPIN(int number) {
        pin = pin + String.valueOf(number);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View mView = inflater.inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ImageView pinEntryImage = (ImageView) mView.findViewById(R.id.pin_entry);
        pinEntryImage.setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(mView);
    }
    /**
     * Both removals are guarded, so deleting with nothing entered does nothing. removeView is
     * called on the dot's parent, which is layoutPinHolder.
     */
    private void removeNumbeFromPIN() {
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length()-1);
        }

        if (layoutPinHolder.getChildCount() > 0) {
            View view = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager) view.getParent()).removeView(view);
        }
    }
    /**
     * Builds a full-screen keypad dialog from passcode_layout. resetPin runs first so digits from
     * an earlier entry are dropped. layoutPinHolder and the keypad fields point at this new view
     * until the dialog is built again.
     */
    private void showPassCodeDialog_bkp() {
        resetPin();
        int defaultProfileImageResolution = getResources().getInteger(R.integer.down_sample_headline_image_width);
        Context context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.passcode_layout, null);
        txtPhoneNumber = (TextView)view.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView)view.findViewById(R.id.enter_pin_label);
        txtPhoneNumber.setLineSpacing(0, 1.1f);
        layoutPinHolder = (LinearLayout)view.findViewById(R.id.pin_holder);
        txtNumber1 = (TextView)view.findViewById(R.id.number_1);
        txtNumber2 = (TextView)view.findViewById(R.id.number_2);
        txtNumber3 = (TextView)view.findViewById(R.id.number_3);
        txtNumber4 = (TextView)view.findViewById(R.id.number_4);
        txtNumber5 = (TextView)view.findViewById(R.id.number_5);
        txtNumber6 = (TextView)view.findViewById(R.id.number_6);
        txtNumber7 = (TextView)view.findViewById(R.id.number_7);
        txtNumber8 = (TextView)view.findViewById(R.id.number_8);
        txtNumber9 = (TextView)view.findViewById(R.id.number_9);
        txtNumber0 = (TextView)view.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView)view.findViewById(R.id.number_delete_image);
        txtNumberExtras1 = (TextView)view.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView)view.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView)view.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView)view.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView)view.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView)view.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView)view.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView)view.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView)view.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView)view.findViewById(R.id.number_extras_0);

        layoutNumber1 = (LinearLayout)view.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout)view.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout)view.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout)view.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout)view.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout)view.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout)view.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout)view.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout)view.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout)view.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout)view.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout)view.findViewById(R.id.number_delete_holder);
        btnGo = (Button)view.findViewById(R.id.go_button);

        setPassCodeViews();
        builder.setView(view);

        passCodeDialog = builder.create();
        WindowManager.LayoutParams params = passCodeDialog.getWindow().getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(params);
        passCodeDialog.show();
    }
    /**
     * Medium typeface for the digits, light for the letter lines under them. It ends by wiring the
     * keypad listeners, so it must run after the keypad views are found.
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

        txtEnterPinLabel.setText("Enter Mobi PIN");

        setPassCodeClickListners();
    }
    /**
     * Pop returns the last entry pushed, so a refilled stack gives dot7, dot1, dot2, dot3, dot4,
     * dot6 in that order. The seventh digit finds the stack empty, refills it and gets dot7 again.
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
     * Splits the prefix strings from AppConfigs into arrays; a value such as "a,b" gives two
     * prefixes. The current appConfigs is used, so this must run after InitializeFragmentTask has
     * replaced it, as it does from initializeViews.
     */
    private void initializeAirtelMnoPrefixList() {
        airtelPrefixArray = appConfigs.getAirtelPrefixes().split(AIRTEL_PREFIX_SEPARATOR);
        yuPrefixArray = appConfigs.getYuPrefixes().split(YU_PREFIX_SEPARATOR);
    }

    /**
     * Formats the number with the user's dialing code, then tests the AIRTIME_MNO_YU prefixes
     * before the AIRTIME_MNO_AIRTEL ones. The first prefix that matches returns its code. When
     * nothing matches, or both arrays are null, the result is AIRTIME_MNO_SAFARICOM.
     */
    public String determineMNO(String accountNumberWith254) {

        String accountNumber = MSISDNUtils.formatMSISDN(accountNumberWith254, app.getUser_2().getDialingCode());

        String mnoCode = AIRTIME_MNO_SAFARICOM;

        //check if its yu
        if (yuPrefixArray != null) {
            for (String trPrefix : yuPrefixArray) {
                if (accountNumber.startsWith(trPrefix)) {
                    mnoCode = AIRTIME_MNO_YU;
                    return mnoCode;
                }
            }
        }

        if (airtelPrefixArray != null) {
            for(String trPrefix : airtelPrefixArray) {
                if (accountNumber.startsWith(trPrefix)) {
                    mnoCode = AIRTIME_MNO_AIRTEL;
                    return mnoCode;
                }
            }

        }

        return mnoCode;
    }
    /**
     * The thumbnail size is the theme's preferred list item height in pixels. ImageLoader calls
     * processBitmap off the UI thread, and it decodes the photo through loadContactPhotoThumbnail
     * into imgRecipient.
     */
    private void loadSelectedRecipientImage(String photoUri) {
        int imageSize = getListPreferredItemHeight();

        ImageLoader imageLoader = new ImageLoader(getActivity(), imageSize) {
            @Override
            protected Bitmap processBitmap(Object data) {
                // This gets called in a background thread and passed the
                // data
                // param, in this case, the file path string.
                return loadContactPhotoThumbnail((String) data, getImageSize());
            }
        };

        // Add a cache to the image loader
        imageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);
        imageLoader.loadImage(photoUri, imgRecipient);
    }

    /**
     * app is looked up again if it is null, since later code uses it. A picked recipient is
     * applied once: its number is copied, the operator is detected only under dialing code "254",
     * and the photo is loaded or, failing that, initials from the name are shown. The photo URI is
     * also checked against the text "null".
     */
    @Override
    public void onResume() {
        super.onResume();

        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        if (recipientSelected) {
            recipientSelected = false;
            txtRecipientAcc.setText(selectedRecipientAcc);

            if (app.getUser_2().getDialingCode().equals("254")) {
                setSelectedMno(determineMNO(MSISDNUtils.formatMSISDN(selectedRecipientAcc, app.getUser_2().getDialingCode())));
            }


            if (selectedRecipientPhotoUri != null && !selectedRecipientPhotoUri.equals("") && !selectedRecipientPhotoUri.equals("null")) {
                loadSelectedRecipientImage(selectedRecipientPhotoUri);
                imgRecipient.setVisibility(View.VISIBLE);
                txtRecipientImageAlt.setVisibility(View.GONE);
                imgRecipient.setPadding(0, 0, 0, 0);
            }
            else if (!selectedRecipientName.equals("")) {
                setRecipientImageAlt(selectedRecipientName);
                imgRecipient.setVisibility(View.GONE);
                txtRecipientImageAlt.setVisibility(View.VISIBLE);
            }
        }

        /* Register SMS reader */
        IntentFilter filter = new IntentFilter("KCBAirtMessage.intent.MAIN");
        getActivity().registerReceiver(incomingActivationSmsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this depends on onResume having registered it.
     */
    @Override
    public void onPause() {
        super.onPause();
        /* Unregister SMS reader */
        getActivity().unregisterReceiver(incomingActivationSmsReceiver);
    }
    /**
     * Resolves listPreferredItemHeight from the activity theme and converts it to whole pixels
     * with the current display metrics.
     */
    private int getListPreferredItemHeight() {

        // Resolve the theme's preferred list item height
        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, tv,
                true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final int listPreferredItemHeight = (int) tv.getDimension(displayMetrics);
        return listPreferredItemHeight;
    }
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
        // Ensures the Fragment is still added to an activity. As this method
        // is called in a background thread, there's the possibility the
        // Fragment is no longer attached and added to an activity. If so, no
        // need to spend resources loading the contact photo.
        if (!isAdded() || getActivity() == null) {
            return null;
        }

        // Starts as null so the finally block can tell whether a descriptor was opened and needs
        // closing.
        AssetFileDescriptor afd = null;

        // This "try" block catches an Exception if the file descriptor returned from the
        // Contacts Provider doesn't point to an existing file.
        Uri thumbUri;
        try {

            // If Android 3.0 or later, converts the Uri passed as a string to a Uri object.
            if (Utilities.hasHoneycomb()) {
                thumbUri = Uri.parse(photoData);
            } else {
                // For versions prior to 3.0, appends the string argument to the content
                // Uri for the
                // Contacts table.
                final Uri contactUri = Uri.withAppendedPath(
                        ContactsListFragment.ContactsQuery.CONTENT_URI, photoData);

                // Appends the photo directory to the contact Uri
                final Uri photoUri = Uri.withAppendedPath(contactUri,
                        ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                thumbUri = photoUri;
            }

            // Retrieves a file descriptor from the Contacts Provider. To learn more about this
            // feature, read the reference documentation for
            // ContentResolver#openAssetFileDescriptor.
            afd = getActivity().getContentResolver().openAssetFileDescriptor(thumbUri, "r");

            // Gets a FileDescriptor from the AssetFileDescriptor. A BitmapFactory object can
            // decode the
            // stream.
            final FileDescriptor fileDescriptor = afd.getFileDescriptor();

            if (fileDescriptor != null) {
                // Decodes a Bitmap from the image pointed to by the FileDescriptor, and
                // scales it
                // to the specified width and height
                return ImageLoader.decodeSampledBitmapFromDescriptor(
                        fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
            // If the file pointed to by the thumbnail URI doesn't exist, or the file can't be
            // opened in "read" mode, ContentResolver.openAssetFileDescriptor throws a
            // FileNotFoundException.
        } finally {
            // If an AssetFileDescriptor was returned, try to close it
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // Closing a file descriptor might cause an IOException if the file is
                    // already closed. Nothing extra is needed to handle this.
                }
            }
        }

        // If the decoding failed, returns null
        return null;
    }
    /**
     * Builds up to two initials: the first character, plus the character after the first space.
     * "ab cd" gives "AC" and "abc" gives "A". Null or empty input leaves the current text
     * unchanged.
     */
    private void setRecipientImageAlt(String display_name_or_acc_number) {
        if (display_name_or_acc_number != null && !display_name_or_acc_number.equals("")) {
            String imageAlt;
            if (display_name_or_acc_number.contains(" ")) {
                imageAlt = display_name_or_acc_number.substring(0, 1) + display_name_or_acc_number.substring(display_name_or_acc_number.indexOf(" ")+1, display_name_or_acc_number.indexOf(" ")+2);
            }
            else {
                imageAlt = display_name_or_acc_number.substring(0, 1);
            }
            txtRecipientImageAlt.setText(imageAlt.toUpperCase());
        }
    }
    /**
     * The title depends on points mode. The message is rendered as styled HTML, and only PROCEED
     * is shown. Tapping outside or pressing back cancels without sending anything; PROCEED closes
     * the dialog and continues to PIN handling.
     */
    private void showConfirmationDialog(String confirmationMsg) {
        String title = "Buy Airtime";
        if (payViaSimbaPoints) {
            title = "Redeem Simba Points";
        }
        Context context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_view_confirmation, null);
        TextView txtConfirmationTitle = (TextView) view.findViewById(R.id.title);
        TextView txtConfirmationSummary = (TextView) view.findViewById(R.id.summary);
        TextView txtPositiveAction = (TextView) view.findViewById(R.id.action_ok);
        TextView txtNegativeAction = (TextView) view.findViewById(R.id.action_cancel);

        txtConfirmationSummary.setText(MyApplication.getStyledTextFromHtml(confirmationMsg));
        txtConfirmationTitle.setText(title);
        txtPositiveAction.setText("PROCEED");
        txtNegativeAction.setVisibility(View.GONE);

        txtConfirmationTitle.setTypeface(tf2);
        txtConfirmationSummary.setTypeface(tf);
        txtPositiveAction.setTypeface(tf3);
        txtNegativeAction.setTypeface(tf3);

        txtNegativeAction.setVisibility(View.GONE);
        txtConfirmationSummary.setLineSpacing(0, 1.3f);

        builder.setView(view);

        confirmationDialog = builder.create();

        Window dialogWindow = confirmationDialog.getWindow();
        WindowManager.LayoutParams layoutParams = confirmationDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);
        txtPositiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                proceeedWithRequest();
            }
        });
        confirmationDialog.show();
    }

    /**
     * Starts HomeActivity in a new task and clears the old one, so this fragment's activity is
     * removed.
     */
    public void reloadApplication() {
        Intent mStartActivity = new Intent(getActivity(), HomeActivity.class);
        getActivity().overridePendingTransition(0, 0);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(mStartActivity);
    }

    /**
     * Cancelling before starting restarts the 30 s window. A second 301 reply therefore does not
     * leave two timers running.
     */
    public void startServiceAuthTimer() {
        timer.cancel();
        timer.start();
    }
    private void showManualServiceAuthDialog() {
        String title = "Oops!";
        String summary = "Seems like we did not receive the Authorization Code in time.";
        String positiveLabel = "RETRY";
        String negativeLabel = "CANCEL";

        showResultDialog_RetryService(title, summary, positiveLabel, negativeLabel);
    }
    /**
     * RETRY clears clientStamp and goes through proceeedWithRequest again. That reaches
     * submitRequest, which clears serviceAuthRef and SMSReceived, so the whole auth round starts
     * over. CANCEL closes the dialog and finishes the host activity.
     */
    private void showResultDialog_RetryService(String title, String summary, String positiveLabel, String negativeLabel) {
        Context context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_view, null);
        TextView txtServiceStatusTitle = (TextView) view.findViewById(R.id.title);
        TextView txtServiceStatusSummary = (TextView) view.findViewById(R.id.summary);
        TextView txtPositiveAction = (TextView) view.findViewById(R.id.action_ok);
        TextView txtNegativeAction = (TextView) view.findViewById(R.id.action_cancel);

        txtServiceStatusSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtServiceStatusTitle.setText(title);
        txtPositiveAction.setText(positiveLabel);
        txtNegativeAction.setText(negativeLabel);

        txtServiceStatusTitle.setTypeface(tf2);
        txtServiceStatusSummary.setTypeface(tf);
        txtPositiveAction.setTypeface(tf);
        txtNegativeAction.setTypeface(tf);

        txtServiceStatusSummary.setLineSpacing(0, 1.4f);

        builder.setView(view);

        resultDialog = builder.create();

        Window dialogWindow = resultDialog.getWindow();
        WindowManager.LayoutParams layoutParams = resultDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        txtPositiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                clientStamp = "";
                proceeedWithRequest();
            }
        });

        txtNegativeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                getActivity().finish();
            }
        });
        resultDialog.show();
    }
    /**
     * Offers manual entry of the auth code. An empty code turns the underline red and keeps the
     * dialog open, and typing resets the color. Touching outside does not close it. The trimmed
     * code is passed to submitServiceAuth.
     */
    private void showManualServiceAuthDialog_1() {

        String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
        String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
        String positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

        Context context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_view_manual_activation, null);
        TextView txtServiceStatusTitle = (TextView) view.findViewById(R.id.title);
        TextView txtServiceStatusSummary = (TextView) view.findViewById(R.id.summary);
        final TextView txtServiceAuthCodeLine = (TextView) view.findViewById(R.id.activation_code_line);

        // The field is found as an EditText but kept as a TextView variable. getText still returns
        // what was typed.
        final TextView txtServiceAuthCode = (EditText) view.findViewById(R.id.activation_code);
        TextView txtPositiveAction = (TextView) view.findViewById(R.id.action_ok);
        TextView txtNegativeAction = (TextView) view.findViewById(R.id.action_cancel);

        txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);

        txtServiceStatusTitle.setText(title);
        txtServiceStatusSummary.setText(summary);
        txtPositiveAction.setText(positiveLabel);
        txtNegativeAction.setVisibility(View.GONE);

        txtServiceStatusTitle.setTypeface(tf2);
        txtServiceStatusSummary.setTypeface(tf);
        txtPositiveAction.setTypeface(tf3);
        txtNegativeAction.setTypeface(tf3);


        txtNegativeAction.setVisibility(View.GONE);

        txtServiceStatusSummary.setLineSpacing(0, 1.3f);

        builder.setView(view);

        final AlertDialog manualActivationDialog = builder.create();

        Window dialogWindow = manualActivationDialog.getWindow();
        WindowManager.LayoutParams layoutParams = manualActivationDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        manualActivationDialog.setCancelable(true);
        manualActivationDialog.setCanceledOnTouchOutside(false);
        txtPositiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountNumber = txtServiceAuthCode.getText().toString().trim();

                if (accountNumber.equals("")) {
                    txtServiceAuthCodeLine.setBackgroundResource(R.color.red_text_color);
                    return;
                }
                manualActivationDialog.dismiss();
                submitServiceAuth(accountNumber);
            }
        });

        manualActivationDialog.show();

        txtServiceAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtServiceAuthCodeLine.setBackgroundResource(R.color.theme_color_9);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Resends the request with the current pin, amount and recipientAcc fields and the given code.
     * serviceAuthRef from the 301 reply is kept and clientStamp is cleared, so the resend gets a
     * new stamp. Unlike the other requests it uses execute(), the serial executor.
     */
    private void submitServiceAuth(String serviceAuthCode) {
        clientStamp = "";
        new AirtimeFragmentbkp.MakeRequestTask(pin, amount, recipientAcc, serviceAuthCode).execute();
    }

    /**
     * Status 1 logs "buy_airtime" with the value and currency, and adds the tagged category when
     * TagTransactionFragment has one. Every other status logs "transaction_failed" with the
     * current serviceCode.
     */
    private void sendFirebaseAnalyticsReport(int status, double value) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        if (status == 1) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(value)); // (double/long) Monetary value of the event
            params.putString(FirebaseAnalytics.Param.CURRENCY, Utils.getDefaultCurrency(app)); // (String) The ISO 4217 currency code for the value parameter
            if (TagTransactionFragment.taggedCategory != null) {
                params.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
            }
            firebaseAnalytics.logEvent("buy_airtime", params);
        }
        else {
            Bundle params = new Bundle();
            params.putString("service", serviceCode);
            firebaseAnalytics.logEvent("transaction_failed", params);
        }

    }
/****************Classes******************/
    private class ViewHolder {
        /**
         * Holds a row's label and checkbox so recycled rows skip findViewById.
         */
        TextView txtAmountLabel;

        CheckBox chkAmount;
    }

    /**
     * Reads redeemOptionsList directly, so it reflects the last run of
     * initilializeRedeemOptionsList.
     */
    private class RedeemOptionsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return redeemOptionsList.size();
        }

        @Override
        public Object getItem(int position) {
            return redeemOptionsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private ViewGroup getViewGroup(View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater.from(parent.getContext()));
            return (ViewGroup) inflater.inflate(R.layout.user_account_layout, null);
        }

        /**
         * Reuses convertView with its ViewHolder when one is given. A row is checked when its key
         * equals the selected option's key. Tapping the row or its checkbox selects that option,
         * writes its label into the amount field and closes redeemOptionsDialog, which must
         * already be assigned by then.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.duration_item, parent, false);

                holder = new ViewHolder();

                holder.txtAmountLabel = (TextView) convertView.findViewById(R.id.duration_label);

                holder.chkAmount = (CheckBox) convertView.findViewById(R.id.checkbox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }




            final RedeemOption redeemOption = redeemOptionsList.get(position);

            if (selectedRedeemOption != null && selectedRedeemOption.getKey().equals(redeemOption.getKey())) {
                holder.chkAmount.setChecked(true);
            } else {
                holder.chkAmount.setChecked(false);
            }

            holder.txtAmountLabel.setTypeface(tf2);
            holder.txtAmountLabel.setText(redeemOption.getLabel());

            convertView.setTag(holder);


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedRedeemOption = redeemOption;
                    txtAmount.setText(redeemOption.getLabel());
                    redeemOptionsDialog.dismiss();
                }
            });

            holder.chkAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedRedeemOption = redeemOption;
                    txtAmount.setText(redeemOption.getLabel());
                    redeemOptionsDialog.dismiss();
                }
            });


            return convertView;
        }
    }
    /**
     * pin, amount, recipientAcc and the auth code are copied when the task is built. serviceCode,
     * airtimeMnoCode, serviceAuthRef, masterpassCode, paymentMethod and phoneType are read from
     * the fragment when the request runs. Each task creates its own MCrypt, which later decrypts a
     * 902 ref.
     */
    private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {
        private MCrypt mcrypt;
        private String pin;
        private double amount;
        private String recipientAcc;
        private String serviceAuthCode;
        private String statusMessage;
        private String dialogTitle;
        private String ref;

        public MakeRequestTask(String pin, double amount, String recipientAcc, String serviceAuthCode) {
            this.pin = pin;
            this.amount = amount;
            this.recipientAcc = recipientAcc;
            this.serviceAuthCode = serviceAuthCode;
            mcrypt = new MCrypt(app, true);
        }
        /**
         * Uses the fragment's shared progressDialog. After a 301 reply it stays open until the
         * timer finishes or the resend completes.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            try {

                // The stamp is created only when none exists, so a request following one that did
                // not reach showServiceStatusDialog reuses the same stamp.
                if (clientStamp.equals("")) {
                    clientStamp = Utils.generateClientStamp(app, mcrypt);
                }

                JSONObject responseObj;

                // Dialing codes "250" and "255" use the bill-payment call, with bankAccountInfo
                // made from the operator code twice: "MTNA" gives "MTNA*MTNA". Every other code
                // uses makeServiceRequest. The "256" branch and the default branch pass the same
                // arguments.
                if (app.getUser_2().getDialingCode().equals("250") || app.getUser_2().getDialingCode().equals("255")) {
                    String serviceISO = Configs.NO_FLAG;
                    String bankAccountInfo = airtimeMnoCode + "*" + airtimeMnoCode;
                    responseObj =
                            ServerCommunication.makeBillPaymentServiceRequest(
                                    getActivity(),
                                    mcrypt,
                                    app,
                                    serviceCode,
                                    app.getUser_2().getPhoneID(),
                                    app.getUser_2().getImsi(),
                                    app.getUser_2().getPhoneNumber(),
                                    app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                                    pin,
                                    recipientAcc,
                                    "",
                                    amount,
                                    airtimeMnoCode,
                                    12,
                                    0L,
                                    bankAccountInfo,
                                    0L,
                                    serviceISO,
                                    clientStamp,
                                    serviceAuthRef,
                                    serviceAuthCode,
                                    masterpassCode,
                                    paymentMethod,
                                    phoneType);
                }
                else {
                    if (app.getUser_2().getDialingCode().equals("256")) {
                        responseObj = ServerCommunication.makeServiceRequest(
                                getActivity(),
                                mcrypt,
                                app,
                                serviceCode,
                                app.getUser_2().getPhoneID(),
                                app.getUser_2().getImsi(),
                                app.getUser_2().getPhoneNumber(),
                                app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                                pin,
                                recipientAcc,
                                amount,
                                airtimeMnoCode,
                                12,
                                clientStamp,
                                serviceAuthRef, serviceAuthCode, masterpassCode, paymentMethod, phoneType);
                    }
                    else {
                        responseObj = ServerCommunication.makeServiceRequest(
                                getActivity(),
                                mcrypt,
                                app,
                                serviceCode,
                                app.getUser_2().getPhoneID(),
                                app.getUser_2().getImsi(),
                                app.getUser_2().getPhoneNumber(),
                                app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                                pin,
                                recipientAcc,
                                amount,
                                airtimeMnoCode,
                                12,
                                clientStamp,
                                serviceAuthRef, serviceAuthCode, masterpassCode, paymentMethod, phoneType);
                    }
                }
                // A 301 reply stores the auth reference. Status 1 or 902 stores the transaction id
                // and ref; when serviceCode is "ATS" or "ATO" it also bumps the top-service count
                // under "ATS". Any other status sets the failure title. An exception sets status
                // 4, and the message mentions the connection when the device is offline. The
                // Boolean result is always null and is never used.
                serviceStatus = responseObj.getInt("status");
                statusMessage = responseObj.getString("message");

                if (serviceStatus == 301) {
                    serviceAuthRef = responseObj.getString("svc_auth_ref");
                    return null;
                }
                else if (serviceStatus == 1 || serviceStatus == 902) {
                    transactionID = responseObj.getString("trxid");
                    ref = responseObj.getString("ref");
                    if (serviceCode.equals("ATS") || serviceCode.equals("ATO")) {
                        UserUtils.addTransactionToTopServiceCount(getActivity(), "ATS");
                    }
                }

                else {
                    dialogTitle = "Failure";
                }
            } catch (Exception e) {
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

        /**
         * 404 hides the progress dialog and opens profile reset. 301 leaves it showing and starts
         * the auth timer. 902 decrypts ref into masterpassCode, which later requests send, and
         * opens that module. Any other status hides progress; on 1 it caches the PIN, clears pin
         * and opens the status screen. Exceptions here are only logged.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // 404 hides the progress dialog and opens the profile reset dialog.
                if (serviceStatus == 404) {
                    hideLoadingProgress();
                    Utils.showProfileResetDialog(getActivity());
                }
                else if (serviceStatus == 301) {
                    startServiceAuthTimer();
                }
                else if (serviceStatus == 902) {
                    hideLoadingProgress();
                    masterpassCode = new String(mcrypt.decrypt(ref)).trim();
                    Utils.openMasterPassModule(getActivity(), masterpassCode);
                }
                else {
                    hideLoadingProgress();
                    if (serviceStatus == 1) {
                        // Caching the PIN on the user lets proceeedWithRequest skip
                        // PasscodeActivity on the next top-up while the cache lasts.
                        // app.startResetPinTimer runs right after.
                        app.getUser_2().setPin(pin);
                        app.startResetPinTimer();
                    }
                    resetPin();
                    showServiceStatusDialog(statusMessage, amount, "");
                }
            }
            catch (Exception e) {
                Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
            }

        }
    }
    /**
     * The progress dialog is created in the constructor, which runs on the UI thread from
     * initializeFragment. The background step refreshes the application object and replaces
     * appConfigs. onPostExecute always runs initializeViews, even if closing the dialog throws,
     * and the views already exist because onCreateView ran before onActivityCreated.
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
            UserUtils.refreshApplicationObject(getActivity(), app);

            appConfigs = UserUtils.initializeAppConfigs(getActivity());

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (initializeProgressDialog.isShowing()) {
                    initializeProgressDialog.dismiss();
                }
            } catch (Exception e) {}
            initializeViews();
        }
    }
    /**
     * Sends with its own service code "MSTPSSFTCHS", a new stamp and the fields left from the
     * previous request. A status 1 reply does not bump the top-service count, since that only
     * happens for "ATS" and "ATO".
     */
    private void fetchMasterpassTransactionStatus() {
        clientStamp = "";
        serviceCode = "MSTPSSFTCHS";
        new AirtimeFragmentbkp.MakeRequestTask(pin, amount, recipientAcc, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Rebuilds the list from the config string; "50*Fifty^100*Hundred" gives two options with keys
     * "50" and "100". An entry without '*' throws and is caught, which keeps the options parsed
     * before it and drops the rest. Keys are later parsed as doubles for the amount.
     */
    private void initilializeRedeemOptionsList() {
        redeemOptionsList.clear();

        try {
            // Options are separated by '^', each option as "key*label"
            String[] redeemOptionsArray = appConfigs.getRedeemAirtimeOptions().split("\\^");

            for (String option : redeemOptionsArray) {
                String[] entry = option.split("\\*");
                RedeemOption redeemOption = new RedeemOption(entry[0], entry[1]);
                redeemOptionsList.add(redeemOption);
            }
        } catch (Exception e) {
            Log.i(">>>>>>>>>>>>", ">>>>>>>>>>exception>>>>>>>>>>>");
        }


    }
    /**
     * Builds a new adapter over the shared options list each time. redeemOptionsDialog is assigned
     * before show, so a row tap can close it.
     */
    private void showRedeemOptionsDialog() {
        int defaultProfileImageResolution = getResources().getInteger(R.integer.down_sample_headline_image_width);

        RedeemOptionsAdapter adapter = new RedeemOptionsAdapter();

        Context context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.select_user_account_alt, null);
        final ListView listProfile = (ListView) view.findViewById(R.id.list_profile);
        listProfile.setAdapter(adapter);

        TextView txtSelectUserAccountsSummary = (TextView) view.findViewById(R.id.select_user_account_summary);
        txtSelectUserAccountsSummary.setText("Select Amount");
        txtSelectUserAccountsSummary.setTypeface(tf2);


        builder.setView(view);

        redeemOptionsDialog = builder.create();

        Window dialogWindow = redeemOptionsDialog.getWindow();
        WindowManager.LayoutParams layoutParams = redeemOptionsDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        redeemOptionsDialog.setCancelable(true);
        redeemOptionsDialog.setCanceledOnTouchOutside(true);

        redeemOptionsDialog.show();
    }
    /**
     * Request code 522 is the one onActivityResult checks. The slide animation plays as
     * PasscodeActivity opens.
     */
    private void showPassCodeDialog() {
        Intent intent = new Intent(getActivity(), PasscodeActivity.class);
        startActivityForResult(intent, 522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }
    /**
     * Only request 522 is handled. app is looked up again if it is null. The request goes ahead
     * only when the result is RESULT_OK and app.getTempPin is non-empty; in any other case nothing
     * is submitted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(">>>>", "------Req code: " + requestCode + "; Res code: " + resultCode);
        switch (requestCode) {
            case 522:
                if (app == null) {
                    app = (MyApplication) getActivity().getApplication();
                }
                if (resultCode == Activity.RESULT_OK && app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
                    onPinEntered(app.getTempPin());
                }
                break;
        }
    }
    /**
     * Public so a caller outside this class can supply a PIN. It replaces any PIN already entered
     * and submits at once.
     */
    public void onPinEntered(String pin) {
        this.pin = pin;
        submitRequest();
    }

    /**
     * Clears the PIN that submitRequest would send. It runs before a keypad dialog is built and
     * after a final result.
     */
    private void resetPin() {
        pin = "";
    }

}
