/*
 * Fragment that collects an airtime top-up (recipient number, operator, amount and paying
 * account), confirms it, and sends it to the server through MakeRequestTask. Setup runs in two
 * stages. onCreateView binds the views and picks a set of operator tabs from the user's dialing
 * code. onActivityCreated then starts InitializeFragmentTask, which refreshes the application
 * object and appConfigs off the main thread and only afterwards calls initializeViews to wire
 * listeners and defaults. A submit passes through validation in showPassCodeLayout, a confirmation
 * overlay, PIN resolution in proceeedWithRequest and submitRequest, which fixes the amount and
 * serviceCode before the request task runs. When the server answers 301, the fragment waits up to
 * 30 seconds for a broadcast carrying an authorisation code and resends with it, or offers a retry
 * dialog. Several public static fields are written outside the normal view flow, so each is read
 * and reset at fixed points.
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
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract.Contacts;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.renlelix.contacts.ContactsListActivity;
import com.renlelix.contacts.ContactsListFragment;
import com.renlelix.contacts.utilities.ImageLoader;
import com.renlelix.contacts.utilities.Utilities;
import com.renlelix.encryption.MCrypt;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import widget.BezelImageView;

/**
 * Holds the form state in instance fields that the listeners, the two AsyncTask subclasses, the
 * broadcast receivers and the CountDownTimer all read and write on the main thread.
 * airtimeMnoCode, serviceCode, paymentMethod, pin and serviceAuthRef decide what MakeRequestTask
 * sends.
 */
public class AirtimeFragment extends Fragment {

    // User details
    private Spinner spinnerUserAccounts;

    /**
     * Static, so these operator tabs belong to the most recently created view of any instance of
     * this fragment. onCreateView rebinds them every time, and setSelectedMno and the click
     * listeners work on whichever views were bound last.
     */
    private static LinearLayout layoutMno1, layoutMno2, layoutMno3, layoutMno4, layoutMnoHolder;

    // Action Views
    private RelativeLayout linkSubmit, lineCancel,relSafcom,relAirtel;
    /**
     * Request stamp that doInBackground generates only when this is empty, and then reuses for
     * every following request. Retries, service-auth resubmits, the status screen and the status
     * fetch set it back to "" so that the next request gets a fresh stamp.
     */
    public static String clientStamp = "";
    private TextView txtLinkSubmit,txtSafcom,txtAirtel;

    private Typeface typefaceLight, typefaceRegular,typefaceMedium;

    private MyApplication app;
    private static TextView txtMno1, txtMno2, txtMno3, txtMno4;

    public static final String SELECTED_MNO_LABEL_MTN = "Topup MTN";
    public static final String SELECTED_MNO_LABEL_AIRTEL = "Topup Airtel";
    public static final String SELECTED_MNO_LABEL_YU = "Topup Yu";
    public static final String SELECTED_MNO_LABEL_ORANGE = "Topup Orange";
    public static final String SELECTED_MNO_LABEL_UTL = "Topup UTL";
    public static final String SELECTED_MNO_LABEL_TIGO = "Topup Tigo";
    public static final String SELECTED_MNO_LABEL_VODACOM = "Topup Vodacom";
    public static final String SELECTED_MNO_LABEL_SMART = "Topup Smart";
    public static final String SELECTED_MNO_LABEL_ECONET = "Topup Econet";
    public static final String SELECTED_MNO_LABEL_SAFARICOM = "Topup Safaricom";

    private DecimalFormat decimalFormatter;
    private ProgressDialog progressDialog;
    private AlertDialog confirmationDialog;
    private AlertDialog profileDialog;
    private int providerOption;

    // transaction details
    private int paymentMethod = 1;
    /**
     * Set by incomingActivationSmsReceiver and cleared by submitRequest. The timer's onFinish
     * checks it to decide whether the authorisation code arrived before the 30-second window
     * closed.
     */
    private boolean SMSReceived = false;

    /**
     * serviceAuthRef starts empty on every submitRequest. It is filled from svc_auth_ref when the
     * server answers 301, and the follow-up request sends it back together with the received code.
     */
    private String serviceAuthRef = "", serviceNarration, transactionID = "";

    private String serviceCode, recipientAcc;
    private static final boolean DEBUG = false;


    private double amount;
    private AlertDialog resultDialog;
    private int serviceStatus;
    private AlertDialog passCodeDialog;


    /**
     * Prefix lists split from appConfigs in initializeAirtelMnoPrefixList. determineMNO tests them
     * in order, first yuPrefixArray and then airtelPrefixArray, so a number that matches both
     * resolves to the first list.
     */
    private String[] airtelPrefixArray, yuPrefixArray;

    /**
     * Delimiter for the comma-separated prefix strings in appConfigs. For example, "073,078"
     * splits into two prefixes.
     */
    public static final String AIRTEL_PREFIX_SEPARATOR = ",",
            YU_PREFIX_SEPARATOR = ",";
    /**
     * Operator codes used on the dialing-code-254 path. MakeRequestTask sends the selected code in
     * airtimeMnoCode. determineMNO returns AIRTIME_MNO_SAFARICOM when no prefix matches.
     */
    public static final String AIRTIME_MNO_AIRTEL = "AIRTAIRTEL", AIRTIME_MNO_SAFARICOM = "AIRTSAF",
            AIRTIME_MNO_YU = "1";
    /**
     * Operator codes for dialing code 256. Some values repeat in other groups (for example "27"
     * here and in AIRTIME_MNO_TIGO_TANZANIA). Every lookup first branches on the user's dialing
     * code, so the repeat never mixes up the operators.
     */
    public static final String AIRTIME_MNO_MTN_UGANDA = "27",
            AIRTIME_MNO_AIRTEL_UGANDA = "28",
            AIRTIME_MNO_ORANGE_UGANDA = "29",
            AIRTIME_MNO_UTL_UGANDA = "31";


    /**
     * Tab codes for dialing code 255. On that path initiliazeMnoSelectors hides the tab holder and
     * sets airtimeMnoCode to AIRTIME_MNO_TANZANIA instead.
     */
    public static final String AIRTIME_MNO_TIGO_TANZANIA = "27",
            AIRTIME_MNO_VODACOM_TANZANIA = "25",
            AIRTIME_MNO_AIRTEL_TANZANIA = "26";

    /**
     * Codes for dialing code 250. MakeRequestTask also builds the ussdDetails string from them;
     * for example, "MTNA" becomes "MTNA*MTNA".
     */
    public static final String AIRTIME_MNO_MTN_RWANDA = "MTNA",
            AIRTIME_MNO_TIGO_RWANDA = "TGOA",
            AIRTIME_MNO_AIRTEL_RWANDA = "ARTA";

    /**
     * Codes for dialing code 257, selected through the first two tabs. initiliazeMnoSelectors
     * makes AIRTIME_MNO_ECONET_BURUNDI the default.
     */
    public static final String AIRTIME_MNO_ECONET_BURUNDI = "87",
            AIRTIME_MNO_SMART_BURUNDI = "49";

    /**
     * Single operator code for dialing code 255. initiliazeMnoSelectors and setAirtimeSelf assign
     * it directly in place of a tab choice.
     */
    public static final String AIRTIME_MNO_TANZANIA = "TOP";

    /**
     * Preset top-up that initializeViews consumes once. It copies the preset's service code,
     * operator and recipient into the form, then sets this field to null so that a later
     * initialisation starts from defaults.
     */
    public static TopService topService;
    /**
     * Static points-redemption mode. When true, the amount field becomes a picker of options from
     * appConfigs, serviceCode becomes "LRAIRT", and the amount comes from selectedRedeemOption's
     * key instead of the typed text. setDefaultAccount switches it whenever the account spinner
     * changes.
     */
    public static boolean payViaSimbaPoints;

    /**
     * Flag with the selected contact's number, name and photo URI. onResume reads these once and
     * then clears the flag, so the same pick is never applied twice.
     */
    public static boolean recipientSelected;
    public static String selectedRecipientAcc = "", selectedRecipientName = "",
            selectedRecipientPhotoUri = "";
    private RelativeLayout spinner_accounts_holder;
    private LinearLayout layoutTopView;

    private String recipientName = "";
    private ImageView image_spinner_accounts;



    private RadioButton radioSelf, radioOther;


    /**
     * Factory that returns a plain instance. No arguments are put in a Bundle; the preset state
     * comes from the static fields instead.
     */
    public static AirtimeFragment create() {
        return new AirtimeFragment();
    }

    /**
     * Loads the three Roboto typefaces from assets once per fragment instance. They are used later
     * by setTextTypeFaces, the dialogs and the redeem list rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typefaceLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");

        typefaceMedium = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Medium.ttf");

    }

    /**
     * Inflates the form and binds every view field before onActivityCreated runs. The operator tab
     * views come from one of three holders in the same layout, chosen by the user's dialing code.
     * No listeners are set here; they are attached only after InitializeFragmentTask finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.airtime_alt_3,
                container, false);
        app = (MyApplication) getActivity().getApplication();

        spinnerUserAccounts = (Spinner) rootView.findViewById(R.id.spinner_accounts);
        txtAmount = (EditText) rootView.findViewById(R.id.amount);
        txtRecipientAcc = (EditText) rootView.findViewById(R.id.recipient_acc);
        txtRecipientImageAlt = (TextView) rootView.findViewById(R.id.recipient_image_alt);

        layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
        lineCancel = (RelativeLayout) rootView.findViewById(R.id.link_cancel);
        layoutTopView =(LinearLayout)rootView.findViewById(R.id.top_view);

        image_spinner_accounts = (ImageView) rootView.findViewById(R.id.image_spinner_accounts);


        linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
        txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
        relSafcom = (RelativeLayout)rootView.findViewById(R.id.relSafcom);
        relAirtel = (RelativeLayout)rootView.findViewById(R.id.relAirtel);
       txtSafcom = (TextView)rootView.findViewById(R.id.txtSafcom);
        txtAirtel = (TextView) rootView.findViewById(R.id.txtAirtel);


        imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
        imgProfileDefault = (BezelImageView) rootView.findViewById(R.id.profile_image_default);
        layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.profile_image_holder);

        imgRecipient = (BezelImageView) rootView.findViewById(R.id.recipient_image);
        imgRecipientDefault = (BezelImageView) rootView.findViewById(R.id.recipient_image_default);
        layoutRecipientImage = (RelativeLayout) rootView.findViewById(R.id.recipient_image_holder);

        spinner_accounts_holder = (RelativeLayout) rootView.findViewById(R.id.spinner_accounts_holder);

        // radio btn
        radioSelf = (RadioButton) rootView.findViewById(R.id.radio_self);
        radioOther = (RadioButton) rootView.findViewById(R.id.radio_other);
        imgPickFromContacts = (ImageView) rootView.findViewById(R.id.image_pick_contacts);

        // For dialing code 256 all four tabs come from holder 4. For 250 and 255 the first three
        // come from holder 3. For any other code (treated as 254) the first two come from holder
        // 2.
        if (app.getUser_2().getDialingCode().equals("256")) { // uganda
            // show ug mnos
            layoutMno1 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno1);
            layoutMno2 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno2);
            layoutMno3 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno3);
            layoutMno4 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno4);
            txtMno1 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_1);
            txtMno2 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_2);
            txtMno3 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_3);
            txtMno4 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_4);
            layoutMnoHolder = (LinearLayout) rootView.findViewById(R.id.mno_holder_4);
        } else if (app.getUser_2().getDialingCode().equals("250") || app.getUser_2().getDialingCode().equals("255")) { // rw / tz
            // show rw / tz mnos
            layoutMno1 = (LinearLayout) rootView.findViewById(R.id.mno_holder_3_link_mno1);
            layoutMno2 = (LinearLayout) rootView.findViewById(R.id.mno_holder_3_link_mno2);
            layoutMno3 = (LinearLayout) rootView.findViewById(R.id.mno_holder_3_link_mno3);
            txtMno1 = (TextView) rootView.findViewById(R.id.mno_holder_3_label_mno_1);
            txtMno2 = (TextView) rootView.findViewById(R.id.mno_holder_3_label_mno_2);
            txtMno3 = (TextView) rootView.findViewById(R.id.mno_holder_3_label_mno_3);
            // The fourth tab is borrowed from holder 4 so that setTextTypeFaces and
            // setSelectedMno, which touch all four label fields regardless of country, have a view
            // to act on here.
            layoutMno4 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno4);
            txtMno4 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_4);
            layoutMnoHolder = (LinearLayout) rootView.findViewById(R.id.mno_holder_3);
        } else {
            // assume kenya
            // show kenya mnos
            layoutMno1 = (LinearLayout) rootView.findViewById(R.id.mno_holder_2_link_mno1);
            layoutMno2 = (LinearLayout) rootView.findViewById(R.id.mno_holder_2_link_mno2);
            txtMno1 = (TextView) rootView.findViewById(R.id.mno_holder_2_label_mno_1);
            txtMno2 = (TextView) rootView.findViewById(R.id.mno_holder_2_label_mno_2);
            // As on the 250/255 path, tabs 3 and 4 are taken from holder 4 so every txtMno and
            // layoutMno field refers to an inflated view, even though only two operators are
            // offered.
            layoutMno3 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno3);
            layoutMno4 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno4);
            txtMno3 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_3);
            txtMno4 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_4);
            layoutMnoHolder = (LinearLayout) rootView.findViewById(R.id.mno_holder_2);
        }

        layoutProfileInfoHolder = (RelativeLayout) rootView.findViewById(R.id.profile_info_holder);


        return rootView;
    }

    /**
     * Stores resource ids in fields, not colours. setProfileAccountView passes
     * spinnerBackgroundColor and spinnerTextColor to the account spinner, so initializeViews calls
     * this before that method.
     */
    private void determineColors() {
        backBackgroundmage = R.color.client_default_color;
        profileBackgroundColor = R.color.lightBlue;
        linkBackgroundResource = R.drawable.rectangle_with_blue_background;
        spinnerBackgroundColor = R.color.theme_color_blue_shade_1;
        spinnerTextColor = R.color.color_white;
    }


    /**
     * Sets up state that the later steps need: the grouping formatter used when submitRequest
     * strips separators, the shared progress dialog, the image sizes, and the preferences editor
     * used by persistDefaultAccount. It then starts the background initialisation, which builds
     * the interactive form when it finishes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();

        // Uses the default-locale symbols. submitRequest reads this formatter's grouping and
        // decimal separators to turn displayed text back into a parseable number.
        decimalFormatter = new DecimalFormat("#,###");

        progressDialog = new ProgressDialog(getActivity());

        profileImageWidth = getResources().getInteger(
                R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(
                R.integer.down_sample_profile_image_height);

        // Private preferences file that persistDefaultAccount writes the encrypted default account
        // into, under the key "PS_DEFAULT_ACCOUNT".
        settings = getActivity()
                .getSharedPreferences(
                        "lukalaEVLENORNationalBankMeBankPrefs",
                        Context.MODE_PRIVATE);
        editor = settings.edit();

        // request fetched in background
        initializeFragment();

        // phoneType is sent with every request by MakeRequestTask. After the assignment below it
        // always holds HomeActivity.PHONE_TYPE.
        if (Utils.isHmsAvailable(getActivity())) {
            phoneType = HomeActivity.PHONE_TYPE;
        } else {
            phoneType = 1;
        }
        phoneType = HomeActivity.PHONE_TYPE;
    }

    /**
     * Runs on the thread pool so that the refresh work in InitializeFragmentTask does not wait
     * behind other AsyncTasks on the default serial executor.
     */
    private void initializeFragment() {
        new InitializeFragmentTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the main thread after appConfigs has been refreshed; initializeAirtelMnoPrefixList
     * and the redeem-options list depend on it. The order matters. determineColors comes before
     * setProfileAccountView. setProfileAccountView may select an operator through setAirtimeSelf,
     * initiliazeMnoSelectors then applies the country default, and the topupOption call at the end
     * runs last, so its choice is what airtimeMnoCode holds when the form first appears.
     */
    private void initializeViews() {
        determineColors();
        setTextTypeFaces();

        // The submit button only proceeds to validation when the user has at least one account and
        // is logged in; otherwise it shows the not-activated dialog instead.
        linkSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (app.getUser_2().getUserAccounts().isEmpty()
                        || !app.getUser_2().isUserLoggedIn()) {
                    Utils.showNotActivatedDialog(getActivity());
                } else {
                    showPassCodeLayout();

                }
            }
        });

        // Cancel closes the whole hosting activity, not just this fragment.
        lineCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The holder and the profile header forward taps to the spinner so that a tap anywhere on
        // the account area opens its drop-down.
        spinner_accounts_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerUserAccounts.performClick();
            }
        });

        // Tapping the recipient image switches to "other" mode, which clears the number and asks
        // the activity for the contacts permission.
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

        // Must run after InitializeFragmentTask has replaced appConfigs, because it reads the
        // prefix strings from it. determineMNO relies on these arrays later.
        initializeAirtelMnoPrefixList();

        setProfileAccountView();

        setRadioClickListeners();

        setMnoClickListeners();

        setAmountTextWatcher();

        initiliazeMnoSelectors();

        airtimelisteners();

        // A preset top-up overrides the defaults. A preset service code of "ATS" checks the self
        // radio; any other code checks the other radio. The preset's number is then written into
        // the field, and the preset is dropped.
        if(topService != null){
            serviceCode = topService.getServiceCode();

            topupOption(topService.getExtra());

            if(topService.getServiceCode().equals("ATS")){
                radioOther.setChecked(false);
                radioSelf.setChecked(true);
            }
            else {
                radioOther.setChecked(true);
                radioSelf.setChecked(false);
            }

            txtRecipientAcc.setText(topService.getRecipientAcc());
            topService = null;
        }
        else{
           // Without a preset, the first of the two operator buttons is highlighted and made the
           // selected operator.
           topupOption(AIRTIME_MNO_SAFARICOM);

        }
    }

    /**
     * Wires the two standalone operator buttons. Each tap restyles both buttons through
     * topupOption and updates airtimeMnoCode.
     */
    public void airtimelisteners(){
        relSafcom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              topupOption(AIRTIME_MNO_SAFARICOM);
            }
        });

        relAirtel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               topupOption(AIRTIME_MNO_AIRTEL);
            }
        });
    }

    private void initializeFragmentViews() {
        setupAmountViews();

    }

    /**
     * Switches the amount field between two modes. In points mode the field cannot take focus, and
     * a tap opens the redeem-options picker, whose list is rebuilt from appConfigs each time. In
     * normal mode the click listener is removed, typing is re-enabled and the field is cleared.
     * setDefaultAccount calls this after every account change.
     */
    private void setupAmountViews() {
        if (payViaSimbaPoints) {
            // Not focusable, so the keyboard never opens; the amount can only come from the
            // picker, which also sets selectedRedeemOption.
            txtAmount.setFocusable(false);
            setAmountClickListener();
            initilializeRedeemOptionsList();
        } else {
            txtAmount.setOnClickListener(null);
            txtAmount.setFocusable(true);
            txtAmount.setFocusableInTouchMode(true);
            txtAmount.setClickable(true);

            txtAmount.setText("");
        }
    }

    /**
     * Sets the tab labels and the default operator for the user's country. For 255 the tab holder
     * is hidden and a single operator code is used. For 257 only two labels are set. Any code not
     * listed falls to the last branch with two tabs.
     */
    private void initiliazeMnoSelectors() {
        if (app.getUser_2().getDialingCode().equals("250")) {
            txtMno1.setText("TIGO");
            txtMno2.setText("MTN");
            txtMno3.setText("AIRTEL");
            layoutMnoHolder.setVisibility(View.VISIBLE);
            setSelectedMno(AIRTIME_MNO_MTN_RWANDA); // default for rwanda
        } else if (app.getUser_2().getDialingCode().equals("256")) {
            txtMno1.setText("MTN");
            txtMno2.setText("AIRTEL");
            txtMno3.setText("ORANGE");
            txtMno4.setText("UTL");
            layoutMnoHolder.setVisibility(View.VISIBLE);
            setSelectedMno(AIRTIME_MNO_MTN_UGANDA); // default for uganda
        }
        else if (app.getUser_2().getDialingCode().equals("255")) {
            txtMno1.setText("TIGO");
            txtMno2.setText("VODACOM");
            txtMno3.setText("AIRTEL");
            layoutMnoHolder.setVisibility(View.GONE);
            // setSelectedMno is not called on this path, so no tab is highlighted; only
            // airtimeMnoCode changes.
            airtimeMnoCode = AIRTIME_MNO_TANZANIA;
        } else if (app.getUser_2().getDialingCode().equals("257")) { // 257
            txtMno1.setText("ECONET");
            txtMno2.setText("SMART");
            layoutMnoHolder.setVisibility(View.VISIBLE);
            setSelectedMno(AIRTIME_MNO_ECONET_BURUNDI); // default for burundi
        }
        else {

            txtMno1.setText("SAFARICOM");
            txtMno2.setText("AIRTEL");
            layoutMnoHolder.setVisibility(View.VISIBLE);
            setSelectedMno(AIRTIME_MNO_SAFARICOM);
        }
    }

    /**
     * Used only in points mode; the amount is picked from a list instead of typed.
     */
    private void setAmountClickListener() {
        txtAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRedeemOptionsDialog();
            }
        });
    }

    /**
     * Live grouping formatter for the amount field. onTextChanged records whether the text has a
     * decimal part or ends in the decimal separator, and afterTextChanged reformats the text and
     * restores the cursor. For example, typing "12345" becomes "12,345" with the cursor moved from
     * 5 to 6. "12." and "1.50" are left as typed, so the user can go on entering decimals without
     * the formatter dropping the separator or the trailing zero.
     */
    private void setAmountTextWatcher() {
        txtAmount.addTextChangedListener(new TextWatcher() {
            // Local formatters shadow the fragment's decimalFormatter. The "#,###.##" pattern
            // keeps at most two decimal places when the text has a fractional part.
            DecimalFormat decimalFormatter = new DecimalFormat("#,###");
            DecimalFormat decimalFormatterFractionalPart = new DecimalFormat(
                    "#,###.##");
            boolean hasFractionalPart = false, endsWithDecimal = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the state before afterTextChanged runs. Ending in the separator (e.g.
                // "12.") sets both flags, containing it ("12.5") sets only hasFractionalPart, and
                // no separator clears both.
                if (s.toString().endsWith(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))) {
                    this.hasFractionalPart = true;
                    this.endsWithDecimal = true;
                } else if (s.toString().contains(String.valueOf(
                        decimalFormatterFractionalPart.getDecimalFormatSymbols()
                                .getDecimalSeparator()))) {
                    this.hasFractionalPart = true;
                    this.endsWithDecimal = false;
                } else {
                    this.hasFractionalPart = false;
                    this.endsWithDecimal = false;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener removes itself first because setText below would otherwise fire
                // this watcher again and recurse. It is re-added at the end even if parsing fails.
                txtAmount.removeTextChangedListener(this);

                try {
                    int originalLength = txtAmount.getText().length();

                    // Strips existing grouping separators before parsing, so "1,2345" is read as
                    // 12345 and regrouped correctly.
                    String givenstring = s.toString().replace(
                            String.valueOf(decimalFormatterFractionalPart
                                    .getDecimalFormatSymbols()
                                    .getGroupingSeparator()), "");

                    // An empty field makes parse throw ParseException, which the catch below
                    // absorbs, leaving the text unchanged.
                    Number n = decimalFormatterFractionalPart.parse(givenstring);
                    int cp = txtAmount.getSelectionStart();
                    // Reformats only when the text does not end in the separator and does not end
                    // in a fractional zero. For example, "1.50" would otherwise come back as
                    // "1.5".
                    if (!endsWithDecimal && !(hasFractionalPart && givenstring.endsWith("0"))) {
                        if (hasFractionalPart) {
                            txtAmount
                                    .setText(decimalFormatterFractionalPart.format(n));
                        } else {
                            txtAmount.setText(decimalFormatter.format(n));
                        }
                    }
                    int endLength = txtAmount.getText().length();
                    // Moves the cursor by the number of characters the reformat added or removed.
                    // If the result falls outside 1..length, it is placed one before the end
                    // instead.
                    int sel = cp + (endLength - originalLength);
                    if (sel > 0 && sel <= txtAmount.getText().length()) {
                        txtAmount.setSelection(sel);
                    } else {
                        txtAmount.setSelection(txtAmount.getText().length()
                                - 1);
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
     * Validates the form in order: recipient, operator, amount. The first failure shows a toast
     * and returns. The recipient is normalised with the user's dialing code before checking. On
     * success it builds the confirmation text and shows the overlay; nothing is sent to the server
     * yet.
     */
    private void showPassCodeLayout() {

        recipientAcc = txtRecipientAcc.getText().toString();

        String amountStr = txtAmount.getText().toString();

        if (recipientAcc.equals("")) {
            Toast.makeText(getActivity(), "Please enter the destination phone number",
                    Toast.LENGTH_LONG).show();
            return;
        } else {
            // recipientAcc keeps the normalised number. MakeRequestTask later sends this value,
            // not the raw text in the field.
            recipientAcc = MSISDNUtils.formatMSISDN(recipientAcc, app
                    .getUser_2().getDialingCode());
            if (!MSISDNUtils.validatePhoneNumber(recipientAcc)) {
                Toast.makeText(getActivity(),
                        "Please enter a valid destination phone number",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        // airtimeMnoCode starts as "" and is filled by setSelectedMno or directly on the 255 path,
        // so an empty value means no operator was set.
        if(airtimeMnoCode.equals("")){
            Toast.makeText(getActivity(),
                    "Please select the network operator",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // In points mode a redeem option must have been picked. Text typed into the amount field
        // alone is not enough, since submitRequest reads the amount from the option's key.
        if (payViaSimbaPoints && selectedRedeemOption == null) {
            Toast.makeText(getActivity(), "Please enter amount",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (amountStr.equals("")) {
            Toast.makeText(getActivity(), "Please enter amount",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (app.getUser_2().getDialingCode().equals("250")) {
            if (airtimeMnoCode.equals("")) {
                Toast.makeText(getActivity(),
                        "Please select the network operator",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        String selectedServiceNarration;
        if (payViaSimbaPoints) {
            double pointSelected = Double
                    .parseDouble(selectedRedeemOption.getKey());
            // Points-mode narration uses the option's label, e.g. "Buy <label> for <number>".
            selectedServiceNarration = "Buy "
                    + selectedRedeemOption.getLabel() + " for "
                    + recipientAcc;
        } else {
            // Normal narration, e.g. "Buy <currency> 1,000 airtime for <number> <account
            // summary>". The amount is the displayed text with its grouping, and the account
            // summary depends on paymentMethod.
            selectedServiceNarration = "Buy "
                    + Utils.getDefaultCurrency(app) + " "
                    + amountStr + " airtime for "
                    + recipientAcc
                    + " "
                    + UserUtils.getAccountSummaryInfo(paymentMethod,
                    app.getUser_2());
        }

        // Fee lookup only for dialing code 254, using the card or the account fee table depending
        // on how the user logged in. A result of "-1" adds no fee line.
        if (app.getUser_2().getDialingCode().equals("254")) {
            String transactionFee;
            if (app.getUser_2().isUserLoggedInWithCard()) {
                transactionFee = UserUtils.getTransactionFeeForCardService(
                        getActivity(), "ATS", amountStr);
            } else {
                transactionFee = UserUtils.getTransactionFee(getActivity(),
                        "ATS", amountStr);
            }

            if (!transactionFee.equals("-1")) {
                selectedServiceNarration += "\n\nYou will be charged a fee of "
                        + Utils.getDefaultCurrency(app) + " "
                        + transactionFee + ".";
            }
        }

        // Only the overlay's PROCEED button continues to proceeedWithRequest; cancelling leaves
        // the form as it was.
        showConfirmationDialogAlt(selectedServiceNarration);
    }

    /**
     * Chooses the PIN for the request. Card payment (paymentMethod 2) sends "0" without asking.
     * Otherwise a PIN already held in the user object is reused. Only when that is empty does the
     * passcode screen open, and its result comes back through onActivityResult and onPinEntered.
     */
    private void proceeedWithRequest() {
        if (paymentMethod == 2) {
            pin = "0";
            submitRequest();
        } else if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            submitRequest();
        } else { // user has not set password, ask for it now
            showPassCodeDialog();
        }
    }

    /**
     * Applies the light typeface to the form. txtMno3 and txtMno4 are touched on every country
     * path, which is why onCreateView binds them even for two-tab countries.
     */
    private void setTextTypeFaces() {
        txtLinkSubmit.setTypeface(typefaceLight);
        txtRecipientAcc.setTypeface(typefaceLight);
        txtAmount.setTypeface(typefaceLight);
        radioSelf.setTypeface(typefaceLight);
        radioOther.setTypeface(typefaceLight);
        txtMno1.setTypeface(typefaceLight);
        txtMno2.setTypeface(typefaceLight);
        txtMno3.setTypeface(typefaceLight);
        txtMno4.setTypeface(typefaceLight);
        txtSafcom.setTypeface(typefaceLight);
        txtAirtel.setTypeface(typefaceLight);

    }

    /**
     * Restyles the two standalone operator buttons: the chosen one gets the white label and its
     * coloured background, the other gets grey. It then records the choice through setSelectedMno.
     * Any option other than AIRTIME_MNO_SAFARICOM selects AIRTIME_MNO_AIRTEL.
     */
    public void topupOption(String option){
        txtSafcom.setText("SAFARICOM");
        txtAirtel.setText("AIRTEL");
        if(option.equals(AIRTIME_MNO_SAFARICOM)){
            txtSafcom.setTextColor(getResources().getColor(R.color.color_white));
            txtAirtel.setTextColor(getResources().getColor(R.color.nat_grey_color));
            relSafcom.setBackgroundResource(R.drawable.rect_green);
            relAirtel.setBackgroundResource(R.drawable.rect_grey);
            setSelectedMno(AIRTIME_MNO_SAFARICOM);
        } else{
            txtSafcom.setTextColor(getResources().getColor(R.color.nat_grey_color));
            txtAirtel.setTextColor(getResources().getColor(R.color.color_white));
            relSafcom.setBackgroundResource(R.drawable.rect_grey);
            relAirtel.setBackgroundResource(R.drawable.rect_red);
            setSelectedMno(AIRTIME_MNO_AIRTEL);
        }
    }

    /**
     * Switches to topping up the user's own number when one is on record. The number is written
     * into the locked recipient field and serviceCode is set to "ATS". The recipient image becomes
     * the profile image when there is one. For 254-style users the operator is inferred from the
     * number's prefix. With no stored number the radios are hidden but the contacts picker stays
     * visible.
     */
    private void setAirtimeSelf() {
        // check if user has phone number
        if (!app.getUser_2().getPhoneNumber().equals("")) {
            txtRecipientAcc.setText(app.getUser_2().getPhoneNumber());
            txtRecipientAcc.setSelection(txtRecipientAcc.getText().length());
            radioSelf.setVisibility(View.VISIBLE);
            radioOther.setVisibility(View.VISIBLE);
            imgPickFromContacts.setVisibility(View.VISIBLE);
            serviceCode = "ATS";
            txtRecipientAcc.setText(app.getUser_2().getPhoneNumber());
            // Locks the field so that the own number is not edited while "self" is selected;
            // setTopupOtherOptions unlocks it.
            txtRecipientAcc.setEnabled(false);
            radioSelf.setChecked(true);
            radioOther.setChecked(false);

            if (!app.getUser_2().getUserImageUrl().equals("")) {
                imgRecipient.setImageBitmap(Utils
                        .generateProfileImageBitmap(app.getUser_2()
                                        .getUserImageUrl(), profileImageWidth,
                                profileImageHeight));
            }

            // For 255 the single operator code is used; for 250, 256 and 257 the tab choice is
            // kept; for any other code the prefix lists decide.
            if (app.getUser_2().getDialingCode().equals("255")) {
                airtimeMnoCode = AIRTIME_MNO_TANZANIA;
            }
            else if (app.getUser_2().getDialingCode().equals("250") ||app.getUser_2().getDialingCode().equals("256")
                    || app.getUser_2().getDialingCode().equals("257")) {
                // operator is picked by the user in these countries
            } else {
                String selectedMno = determineMNO(MSISDNUtils.formatMSISDN(app.getUser_2().getPhoneNumber(), app.getUser_2().getDialingCode()));
                setSelectedMno(selectedMno);
            }
        } else {
            radioSelf.setVisibility(View.GONE);
            radioOther.setVisibility(View.GONE);
            imgPickFromContacts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The activity's permission check decides what happens next. The contacts list is opened only
     * through setAirtimeOtherAndOpenContacts.
     */
    private void setAirtimeOther() {
        setTopupOtherOptions();
        ((AirtimeActivity) getActivity()).checkForContactsPermission();
    }

    /**
     * Clears and unlocks the recipient field and sets serviceCode to "ATO". setSelectedServiceCode
     * recomputes serviceCode before sending anyway, from the dialing code or from the radio state.
     */
    private void setTopupOtherOptions() {
        serviceCode = "ATO";
        txtRecipientAcc.setText("");
        txtRecipientAcc.setEnabled(true);
        radioOther.setChecked(true);
        radioSelf.setChecked(false);
    }

    /**
     * Public entry point that resets to "other" mode and then opens the contacts list.
     */
    public void setAirtimeOtherAndOpenContacts() {
        setTopupOtherOptions();
        openContacts();
    }

    /**
     * Sets static flags on ContactsListActivity before starting it, so that the list knows it was
     * opened from this screen and should not open funds transfer or exit on resume. The picked
     * contact reaches this fragment through the static selectedRecipient fields read in onResume.
     */
    private void openContacts() {
        ContactsListActivity.invokingActivity = ContactsListActivity.INVOKING_ACTIVITY_AIRTIME;
        ContactsListActivity.OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK = false;
        ContactsListActivity.EXIT_ON_RESUME = false;
        startActivity(new Intent(getActivity(), ContactsListActivity.class));
    }

    /**
     * Attaches one listener per visible tab for the user's country; each listener passes its fixed
     * operator code to setSelectedMno. Tabs not wired here keep whatever listener they had, and
     * for two-tab countries tabs 3 and 4 get none.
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
        } else if (app.getUser_2().getDialingCode().equals("256")) {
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
        } else if (app.getUser_2().getDialingCode().equals("257")) {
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
        } else if (app.getUser_2().getDialingCode().equals("255")) {
            layoutMno1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedMno(AIRTIME_MNO_TIGO_TANZANIA);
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
        } else { // assume Kenya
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
                Log.e(">>>>>> clicked", ">>>>>>>>>>>>>>>>");

            }
        });

        imgPickFromContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAirtimeOther();
            }
        });
    }

    /**
     * Single entry point for changing the operator. It stores the code, resets all four labels to
     * the normal tab colour, and then lets the country-specific painter highlight the matching
     * tab. Codes repeat across countries (e.g. "27"), so the painter is chosen by dialing code,
     * not by the code itself.
     */
    public void setSelectedMno(String mno) {
        airtimeMnoCode = mno;
        txtMno1.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.airtime_tab_color));
        txtMno2.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.airtime_tab_color));
        txtMno3.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.airtime_tab_color));
        txtMno4.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.airtime_tab_color));
        if (app.getUser_2().getDialingCode().equals("250")) {
            setSelectedMno_Rwanda(airtimeMnoCode);
        } else if (app.getUser_2().getDialingCode().equals("256")) {
            setSelectedMno_Uganda(airtimeMnoCode);
        }else if (app.getUser_2().getDialingCode().equals("255")) { // Tz
            setSelectedMno_Tanzania(airtimeMnoCode);
        } else if (app.getUser_2().getDialingCode().equals("257")) { // Burundi
            setSelectedMno_Burundi(airtimeMnoCode);
        }
        else {
            setSelectedMno_Kenya(airtimeMnoCode);
        }
    }

    /**
     * Resets the three backgrounds to their unselected left, centre and right shapes, then
     * highlights the tab whose code matches. An unknown code leaves every tab unselected.
     */
    public void setSelectedMno_Rwanda(String mno) {
        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_airtime);
        layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_right_airtime);

        if (mno.equals(AIRTIME_MNO_TIGO_RWANDA)) {
            layoutMno1
                    .setBackgroundResource(R.drawable.tab_rectangle_left_airtime_selected);
            txtMno1.setTextColor(ContextCompat.getColor(getActivity(),
                    android.R.color.white));
        } else if (mno.equals(AIRTIME_MNO_MTN_RWANDA)) {
            layoutMno2
                    .setBackgroundResource(R.drawable.tab_rectangle_center_airtime_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(),
                    android.R.color.white));
        } else if (mno.equals(AIRTIME_MNO_AIRTEL_RWANDA)) {
            layoutMno3
                    .setBackgroundResource(R.drawable.tab_rectangle_right_airtime_selected);
            txtMno3.setTextColor(ContextCompat.getColor(getActivity(),
                    android.R.color.white));
        }
    }

    /**
     * Four-tab version: left, two centre and right shapes, with one of them highlighted.
     */
    public void setSelectedMno_Uganda(String mno) {
        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_airtime);
        layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_center_airtime);
        layoutMno4.setBackgroundResource(R.drawable.tab_rectangle_right_airtime);

        if (mno.equals(AIRTIME_MNO_MTN_UGANDA)) {
            layoutMno1
                    .setBackgroundResource(R.drawable.tab_rectangle_left_airtime_selected);
            txtMno1.setTextColor(ContextCompat.getColor(getActivity(),
                    android.R.color.white));
        } else if (mno.equals(AIRTIME_MNO_AIRTEL_UGANDA)) {
            layoutMno2
                    .setBackgroundResource(R.drawable.tab_rectangle_center_airtime_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(),
                    android.R.color.white));
        } else if (mno.equals(AIRTIME_MNO_ORANGE_UGANDA)) {
            layoutMno3
                    .setBackgroundResource(R.drawable.tab_rectangle_center_airtime_selected);
            txtMno3.setTextColor(ContextCompat.getColor(getActivity(),
                    android.R.color.white));
        } else if (mno.equals(AIRTIME_MNO_UTL_UGANDA)) {
            layoutMno4
                    .setBackgroundResource(R.drawable.tab_rectangle_right_airtime_selected);
            txtMno4.setTextColor(ContextCompat.getColor(getActivity(),
                    android.R.color.white));
        }
    }

    /**
     * Three-tab highlight for 255. initiliazeMnoSelectors hides these tabs for that code, but the
     * painter still runs when the tab listeners fire.
     */
    public void setSelectedMno_Tanzania(String mno) {
        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_airtime);
        layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_right_airtime);

        if (mno.equals(AIRTIME_MNO_TIGO_TANZANIA)) {
            layoutMno1
                    .setBackgroundResource(R.drawable.tab_rectangle_left_airtime_selected);
            txtMno1.setTextColor(ContextCompat.getColor(getActivity(),
                    android.R.color.white));
        } else if (mno.equals(AIRTIME_MNO_VODACOM_TANZANIA)) {
            layoutMno2
                    .setBackgroundResource(R.drawable.tab_rectangle_center_airtime_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(),
                    android.R.color.white));
        } else if (mno.equals(AIRTIME_MNO_AIRTEL_TANZANIA)) {
            layoutMno3
                    .setBackgroundResource(R.drawable.tab_rectangle_right_airtime_selected);
            txtMno3.setTextColor(ContextCompat.getColor(getActivity(),
                    android.R.color.white));
        }
    }

    /**
     * Two-tab version: left for the first code and right for the second.
     */
    public void setSelectedMno_Burundi(String mno) {
        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_right_airtime);

        if (mno.equals(AIRTIME_MNO_ECONET_BURUNDI)) {
            layoutMno1
                    .setBackgroundResource(R.drawable.tab_rectangle_left_airtime_selected);
            txtMno1.setTextColor(ContextCompat.getColor(getActivity(),
                    android.R.color.white));
        } else  if (mno.equals(AIRTIME_MNO_SMART_BURUNDI)) {
            layoutMno2
                    .setBackgroundResource(R.drawable.tab_rectangle_right_airtime_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(),
                    android.R.color.white));
        }
    }

    /**
     * Only the AIRTIME_MNO_AIRTEL code highlights the right tab. Every other code, including
     * AIRTIME_MNO_YU from determineMNO, highlights the left tab.
     */
    public void setSelectedMno_Kenya(String mno) {
        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_right_airtime);

        if (mno.equals(AIRTIME_MNO_AIRTEL)) {
            layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_right_airtime_selected_airtel);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(),android.R.color.white));
        } else {

                layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_alt_selected);
                txtMno1.setTextColor(ContextCompat.getColor(getActivity(),
                        android.R.color.white));

        }

    }

    /**
     * Fills the paying-account area and the recipient defaults. It returns early, leaving the
     * spinner empty, when a logged-in user has no accounts. Otherwise it applies "self" mode,
     * shows the profile image, fills the spinner, preselects the points source or the default
     * account, and attaches the selection listener that drives setDefaultAccount.
     */
    private void setProfileAccountView() {
        // Resets to account payment on each setup; a card or points selection in the spinner later
        // changes it through setDefaultAccount.
        paymentMethod = 1;
        if (app.getUser_2().isUserLoggedIn() && app.getUser_2().getUserAccounts().isEmpty()) {
            return;
        }

        setAirtimeSelf();

        if (!app.getUser_2().getUserImageUrl().equals("")) {
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(
                    app.getUser_2().getUserImageUrl(),
                    profileImageWidth, profileImageHeight));
            imgProfile.setVisibility(View.VISIBLE);
            imgProfileDefault.setVisibility(View.GONE);
        }

        // initiialize user accounts adapter
        UserAccountsAdapter userAccountsAdapter = new UserAccountsAdapter(
                getActivity(), app, app.getUser_2()
                .getPaymentSources(), spinnerTextColor);
        spinnerUserAccounts
                .setPopupBackgroundResource(spinnerBackgroundColor);
        spinnerUserAccounts.setAdapter(userAccountsAdapter);
        userAccountsAdapter.notifyDataSetChanged();

        // The loops do not break, so when several entries match, the last matching index is
        // selected.
        if (payViaSimbaPoints) {
            // mark simba points as selected
            for (int c = 0; c < app.getUser_2()
                    .getPaymentSourcesWithSimbaPoints().size(); c++) {
                if (app.getUser_2().getPaymentSourcesWithSimbaPoints()
                        .get(c).get(User.ACC_TYPE_KEY)
                        .equals("SIMBAPOINTS")) {
                    spinnerUserAccounts.setSelection(c);
                }
            }
        } else {
            // mark selected as default
            for (int c = 0; c < app.getUser_2()
                    .getPaymentSourcesWithSimbaPoints().size(); c++) {
                if (app.getUser_2().getPaymentSourcesWithSimbaPoints()
                        .get(c).get(User.ACC_NUM_KEY)
                        .equals(app.getUser_2().getDefaultAccount()
                                .get(User.ACC_NUM_KEY))) {
                    spinnerUserAccounts.setSelection(c);
                }
            }

        }

        // handle spinner selections
        spinnerUserAccounts
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // The spinner also fires this for the preselected position, so
                    // setDefaultAccount runs once during setup as well as on user choice.
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        Log.e(">>>>>", ">>>>>>>item selected");
                        HashMap<String, String> selectedAccount = app
                                .getUser_2()
                                .getPaymentSourcesWithSimbaPoints()
                                .get(position);
                        // Positions index into getPaymentSourcesWithSimbaPoints, the same list the
                        // preselection loops search.
                        setDefaultAccount(selectedAccount);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        Log.e(">>>>>", ">>>>>>>nothing selected");
                    }
                });

        // set listeners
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

        setProfileBackground();

    }

    /**
     * Clears the top view's background to transparent.
     */
    private void setProfileBackground() {
            layoutTopView.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Second stage after the PIN is known. It requires a non-empty PIN, closes any passcode
     * dialog, and turns the displayed amount into a double. It then resets the service-auth state,
     * fixes serviceCode, and starts the request through the SMS-retriever step. A non-numeric
     * amount stops with a toast before anything is sent.
     */
    private void submitRequest() {
        if (pin.equals("")) {
            Toast.makeText(getActivity(), "Please enter pin",
                    Toast.LENGTH_LONG).show();

        } else {

            if (passCodeDialog != null) {
                passCodeDialog.dismiss();
            }

            // Converts displayed text to a form Double.parseDouble accepts: drop grouping
            // separators and use "." as the decimal point. For example, "1,234.5" becomes
            // "1234.5".
            String amountStr = txtAmount.getText().toString().replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), ".");


            // In points mode the amount sent is the option key parsed as a double, not the label
            // shown in the field.
            if (payViaSimbaPoints) {
                amount = Double.parseDouble(selectedRedeemOption.getKey());
            } else {
                try {
                    amount = Double.parseDouble(amountStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Clearing these before each send means a stale authorisation reference from an
            // earlier 301 is never sent, and the timer only treats a newly received code as
            // arrival.
            serviceAuthRef = "";
            SMSReceived = false;

            // set service code
            setSelectedServiceCode();

            // The request itself is sent from submitRequest_post, reached through the retriever
            // callbacks or directly on older services.
            startSmsRetrieverListener();
        }
    }

    /**
     * Uses the thread pool; the pin, amount and recipient passed here are copied into the task and
     * are not re-read from the fragment.
     */
    private void submitRequest_post() {
        new MakeRequestTask(pin, amount, recipientAcc, "")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Picks the SMS-retriever path by available services. With neither service present, only a
     * toast is shown and no request is sent.
     */
    private void startSmsRetrieverListener() {
        // check for google play services availability
        if (Utils.isGmsAvailable(getContext())) {
            Log.e(">>>>>>>", ">>>>>>>>>>>>>GMS available::startSmsRetrieverListener_Android");
                startSmsRetrieverListener_Android();
        } else if (Utils.isHmsAvailable(getContext())) {
            Log.e(">>>>>>>", ">>>>>>>>>>>>>HMS available::startSmsRetrieverListener_Huawei");
                startSmsRetrieverListener_Huawei();
        } else {
            Log.e(">>>>>>>", ">>>>>>>>>>>>>Neither GMS nor HMS available::");
                  Toast.makeText(getActivity(), "Google Play Services not available", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Reads the installed Play services versionCode, which stays 0 if the package is missing.
     * Below 10200000 the request is sent at once. Otherwise the SMS retriever is started and the
     * request is sent from its success or failure callback, so the retriever is already listening
     * before the server can send the code.
     */
    private void startSmsRetrieverListener_Android() {
        long gmsVersion = 0;
        try {
            gmsVersion = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>v::" + gmsVersion);

        if (gmsVersion < 10200000) {
            submitRequest_post();
            return;
        }

        // Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        SmsRetrieverClient client = SmsRetriever.getClient(getActivity());

        Task<Void> task = client.startSmsRetriever();

        // the request is sent whether or not the retriever started
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                submitRequest_post();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                submitRequest_post();
            }
        });

    }

    /**
     * Empty, so on the HMS-only path no request is sent.
     */
    private  void startSmsRetrieverListener_Huawei() {
        // Huawei SMS retrieval is not implemented
   }

    /**
     * Decides the service code sent to the server, in precedence order: points mode gives
     * "LRAIRT", then dialing codes 250 ("ESP"), 255 ("BPS") and 256 ("ATO"), and only for other
     * codes the radio state ("ATO" for other, "ATS" for self). For example, a 254 user with
     * "other" checked sends "ATO".
     */
    private void setSelectedServiceCode() {
        if (payViaSimbaPoints) {
            serviceCode = "LRAIRT";
        } else if (app.getUser_2().getDialingCode().equals("250")) {
            serviceCode = "ESP";
        } else if (app.getUser_2().getDialingCode().equals("255")) { // TZ
            serviceCode = "BPS";
        }

        else if (app.getUser_2().getDialingCode().equals("256")) { // uganda
            serviceCode = "ATO";
        }
        else if (radioOther.isChecked()) { // other
            serviceCode = "ATO";
        } else {
            serviceCode = "ATS";
        }
    }

    /**
     * Sends one airtime request and handles the reply. The background step builds the call for the
     * user's country, stores the status and message, and records references. The main-thread step
     * picks the follow-up: profile reset, waiting for an authorisation code, opening the payment
     * module, or the result screen. Its result is always null; the outcome travels in fields.
     */
    private class MakeRequestTask extends
            AsyncTask<Integer, Void, Boolean> {

        /**
         * pin, recipientAcc and amount shadow the fragment's fields, so a running task keeps the
         * values it was created with. serviceCode, airtimeMnoCode, serviceAuthRef, masterpassCode
         * and paymentMethod are still read from the fragment when the request is built.
         */
        private String pin, recipientAcc, serviceAuthCode, dialogTitle,ref, statusMessage;
        private double amount;

        private MCrypt mcrypt;

        public MakeRequestTask(String pin, double amount,
                               String recipientAcc, String serviceAuthCode) {

            this.pin = pin;
            this.amount = amount;
            this.recipientAcc = recipientAcc;
            this.serviceAuthCode = serviceAuthCode;

            // One MCrypt per task, used for the client stamp, the outgoing request and decrypting
            // ref on status 902.
            mcrypt = new MCrypt(app, true);
        }

        /**
         * Shows the shared progress dialog. onPostExecute leaves it open for status 301, so it
         * stays visible while the authorisation timer runs.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                // The stamp is created only once and reused until a code path resets clientStamp
                // to "".
                if (clientStamp.equals("")) {
                    clientStamp = Utils.generateClientStamp(app, mcrypt);
                }

                // make server communication
                JSONObject response = null;


                // Dialing codes 250 and 255 go through the bill-payment call, with the operator
                // code as both MNO and ussdDetails, and Configs.NO_FLAG as the internal reference.
                // The 256 branch and the default branch make the same makeServiceRequest call.
                if (app.getUser_2().getDialingCode().equals("250") || app
                        .getUser_2().getDialingCode().equals("255")) { // rwa || TZ
                    // pass in mno and pass as ref
                    String internalRef = Configs
                            .NO_FLAG;

                    String ussdDetails = airtimeMnoCode + "" +
                            "*" + airtimeMnoCode;

                    response = ServerCommunication.makeBillPaymentServiceRequest(
                            getActivity(), mcrypt, app, serviceCode, app
                            .getUser_2().getPhoneID(), app.getUser_2()
                            .getImsi(), app.getUser_2()
                            .getPhoneNumber(), app.getUser_2()
                            .getDefaultAccount().get(User.ACC_NUM_KEY),
                            pin, recipientAcc, "",
                            amount, airtimeMnoCode,
                            12, 0L, ussdDetails, 0L,
                            internalRef, clientStamp, serviceAuthRef, serviceAuthCode,
                            masterpassCode, paymentMethod, phoneType);
                } else if (app.getUser_2().getDialingCode().equals("256")) { // uganda
                    response = ServerCommunication
                            .makeServiceRequest(
                                    getActivity(),
                                    mcrypt,
                                    app,
                                    serviceCode,
                                    app.getUser_2().getPhoneID(),
                                    app.getUser_2().getImsi(),
                                    app.getUser_2().getPhoneNumber(),
                                    app.getUser_2().getDefaultAccount()
                                            .get(User.ACC_NUM_KEY), pin,
                                    recipientAcc,
                                    amount,
                                    airtimeMnoCode,
                                    12,
                                    clientStamp, serviceAuthRef,
                                    serviceAuthCode, masterpassCode,
                                    paymentMethod, phoneType);
                } else {

                    response = ServerCommunication
                            .makeServiceRequest(
                                    getActivity(),
                                    mcrypt,
                                    app,
                                    serviceCode,
                                    app.getUser_2().getPhoneID(),
                                    app.getUser_2().getImsi(),
                                    app.getUser_2().getPhoneNumber(),
                                    app.getUser_2().getDefaultAccount()
                                            .get(User.ACC_NUM_KEY), pin,
                                    recipientAcc,
                                    amount,
                                    airtimeMnoCode,
                                    12,
                                    clientStamp, serviceAuthRef,
                                    serviceAuthCode, masterpassCode,
                                    paymentMethod, phoneType);
                }

                // A null response throws here and ends in the catch below with status 4.
                serviceStatus = response.getInt("status");
                statusMessage = response.getString("message");

                // 301 only saves the authorisation reference; the request is resent later with the
                // code by submitServiceAuth or the retry dialog.
                if (serviceStatus == 301) { // service auth required
                    serviceAuthRef = response.getString("svc_auth_ref");
                } else {
                    // Statuses 1, 901 and 902 all carry trxid and ref. Any other status is marked
                    // "Failure" with the server's message kept.
                    if (serviceStatus == 1 || serviceStatus == 901 || serviceStatus == 902) {
                        transactionID = response.getString("trxid");

                        ref = response.getString("ref");

                        // check if airtime_other
                        if (serviceCode.equals("ATS") || serviceCode.equals("ATO")) {
                            String selectedAirtimeMnoCanonical;
                            // Example record: "ATO,<number>,AIRTSAF,<name>,<photoUri>". It joins
                            // serviceCode, recipient, operator code, recipientName and
                            // selectedRecipientPhotoUri, which UserUtils counts for the
                            // top-services list.
                            selectedAirtimeMnoCanonical = serviceCode + ","
                                    + recipientAcc + "," + airtimeMnoCode + ","
                                    + recipientName + "," + selectedRecipientPhotoUri;

                            UserUtils.addTransactionToTopServiceCount(
                                    getActivity(), selectedAirtimeMnoCanonical);
                        }
                    } else {
                        dialogTitle = "Failure";
                    }
                }

            } catch (Exception e) {
                // set status failed
                serviceStatus = 4;
                // Any exception, from the network call or from missing JSON keys, becomes status 4
                // with a generic message. The message is replaced with a connection hint when the
                // device reports it is offline.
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
         * Runs on the main thread and chooses the follow-up by serviceStatus. Exceptions, for
         * example when the fragment is no longer attached, are logged and swallowed.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // 404 goes straight to the profile-reset dialog without the result screen or
                // analytics.
                if (serviceStatus == 404) {
                    hideLoadingProgress();
                    Utils.showProfileResetDialog(getActivity());
                } else if (serviceStatus == 301) {
                    // wait for the service auth code
                    startServiceAuthTimer();
                } else if (serviceStatus == 902) {
                    // 902 decrypts ref into masterpassCode and opens the payment module with it;
                    // masterpassCode is sent on later requests.
                    hideLoadingProgress();

                    masterpassCode = new String(mcrypt.decrypt(ref)).trim();
                    Utils.openMasterPassModule(getActivity(), masterpassCode);
                } else {
                    hideLoadingProgress();

                    // Reset PIN timer after a successful service request
                    if (serviceStatus == 1) {
                        // mark new pin as current pin
                        app.getUser_2().setPin(pin);
                        // Only status 1 stores the PIN on the user and restarts its reset timer,
                        // so a later request can skip the passcode screen until the timer clears
                        // it.
                        app.startResetPinTimer();
                    }

                    // The fragment's pin is cleared after every outcome handled here, including
                    // failures; the next submit gets its PIN again through proceeedWithRequest.
                    resetPin();

                    // show result dialog
                    showServiceStatusDialog(statusMessage, amount, "");
                }

            } catch (Exception ex) {
                Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
            }

        }
    }



    /**
     * Safe to call when the dialog is already closed.
     */
    private void hideLoadingProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs the data refresh off the main thread and only then builds the interactive form. A
     * "Loading..." dialog covers the gap. Any exception in initializeViews is swallowed, which can
     * leave the form only partly wired.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Created when the task is constructed, on the main thread inside initializeFragment.
         */
        private ProgressDialog initializeProgressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            initializeProgressDialog.setMessage("Loading...");
            initializeProgressDialog.show();
        }


        @Override
        protected Boolean doInBackground(String... params) {
            // request application refresh
            UserUtils.refreshApplicationObject(getActivity(), app);
            // Replaces the fragment's appConfigs. initializeViews reads prefixes and redeem
            // options from this object, so it must run after this line.
            appConfigs = UserUtils.initializeAppConfigs(getActivity());
            return null;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (initializeProgressDialog.isShowing()) {
                    initializeProgressDialog.dismiss();
                }

                initializeViews();
            } catch (Exception ex) {
                // do nothing
            }

        }
    }

    /**
     * Applies a spinner choice. A points source sets payViaSimbaPoints with account payment. A
     * "CARDNUM" source selects card payment (paymentMethod 2). Any other source becomes the user's
     * default account and is saved encrypted. The amount field is then switched to the mode the
     * choice needs.
     */
    private void setDefaultAccount(HashMap<String, String> selectedAccount) {

        if (selectedAccount.get(User.ACC_TYPE_KEY).equals(
                "SIMBAPOINTS")) {
            paymentMethod = 1;
            payViaSimbaPoints = true;
        } else if ((selectedAccount.get(User.ACC_TYPE_KEY).equals("CARDNUM"))) {
            paymentMethod = 2;
            payViaSimbaPoints = false;
        } else {
            paymentMethod = 1;
            payViaSimbaPoints = false;
            // Only real accounts become the default, so picking a card or points source leaves the
            // stored default unchanged.
            app.getUser_2().setDefaultAccount(selectedAccount);
            String accountJson = new JSONObject(selectedAccount).toString();
            persistDefaultAccount(accountJson);
        }

        // Rebuilds the amount field for the new mode. Returning to normal mode clears any amount
        // already entered.
        setupAmountViews();
    }

    /**
     * Encrypts the account JSON, stores it as hex and commits synchronously. A failure is only
     * logged; the in-memory default set by setDefaultAccount stays changed.
     */
    private void persistDefaultAccount(String accountJson) {
        try {
            MCrypt mcrypt = new MCrypt(app,
                    true);
            String encryptedAccountDetails = MCrypt.bytesToHex(mcrypt
                    .encrypt(accountJson));
            editor.putString("PS_DEFAULT_ACCOUNT",
                    encryptedAccountDetails);
            editor.commit();
        } catch (Exception ex) {
            Log.e(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
        }
    }

    private int phoneType;
    private RelativeLayout layoutProfileAccount, layoutProfileImage,
            layoutProfileInfoHolder, layoutRecipientImage;
    private BezelImageView imgProfile, imgProfileDefault, imgRecipient,
            imgRecipientDefault;
    private TextView txtRecipientImageAlt;
    private int profileImageWidth;
    /**
     * Resource ids set by determineColors; only the spinner background and text values are read in
     * the shown methods.
     */
    private int backBackgroundmage, profileBackgroundColor, linkBackgroundResource, profileImageHeight, spinnerBackgroundColor, spinnerTextColor;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private EditText txtAmount, txtRecipientAcc;
    /**
     * PIN for the next request. It is filled by proceeedWithRequest or onPinEntered, checked
     * non-empty in submitRequest, and cleared by resetPin after each result.
     */
    private String pin = "";
    private AlertDialog recipientsDialog;

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    /**
     * Selected operator code sent with every request. It starts as "", which showPassCodeLayout
     * treats as no selection.
     */
    private String airtimeMnoCode = "";

    private ImageView imgPickFromContacts;
    /**
     * Set only by tapping a row or checkbox in the redeem picker; its key is the amount sent in
     * points mode.
     */
    private RedeemOption selectedRedeemOption;
    private AlertDialog redeemOptionsDialog;
    /**
     * Rebuilt from appConfigs by initilializeRedeemOptionsList; RedeemOptionsAdapter reads it
     * directly.
     */
    private ArrayList<RedeemOption> redeemOptionsList = new ArrayList<RedeemOption>();

    /**
     * Filled from the decrypted ref on status 902 and passed on every later request.
     */
    private String masterpassCode = "";

    public AppConfigs appConfigs = new AppConfigs();

    /**
     * 30-second window (ticks every 1.5 s, ignored) for the authorisation code after status 301.
     * startServiceAuthTimer cancels and restarts it, so each 301 gets a full window.
     */
    private CountDownTimer timer = new CountDownTimer(30000, 1500) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        // Shows the retry dialog only if no code arrived and the progress dialog from the 301
        // request is still open. The dialog is dismissed first so the two do not overlap.
        @Override
        public void onFinish() {
            // show manual dialog, if sms not captured by receiver
            if (!SMSReceived) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();

                        // offer to retry the service
                        showManualServiceAuthDialog();
                    }
                } catch (Exception ex) {
                    // do nothing
                }
            }
        }
    };
    private boolean HMS_SMS_BROADCAST_PROCESSING_IN_PROGRESS = false;

    /**
     * Applies a contact picked on another screen, then registers the authorisation-code receiver.
     * The registration here is matched by the unregister in onPause, so the receiver is only live
     * while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        // app may still be null if onResume runs before onActivityCreated has assigned it.
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }

        // Consumes the pick once by clearing the flag before applying it. For dialing code 254 the
        // operator is then inferred from the number's prefix.
        if (recipientSelected) {
            recipientSelected = false;

            txtRecipientAcc.setText(selectedRecipientAcc);

            if (app.getUser_2().getDialingCode().equals("254")) {
                // determine mno
                String recipientMsisdn = MSISDNUtils.formatMSISDN(
                        selectedRecipientAcc, app.getUser_2().getDialingCode());

                String mno = determineMNO(recipientMsisdn);
                setSelectedMno(mno);
            }

            // Load image
            if (selectedRecipientPhotoUri != null
                    && !selectedRecipientPhotoUri.equals("")
                    && !selectedRecipientPhotoUri.equals("null")) {
                loadSelectedRecipientImage(selectedRecipientPhotoUri);
            } else if (!selectedRecipientName.equals("")) {
            }
            // recipientName goes into the top-services record written after a successful request.
            recipientName = selectedRecipientName;
        }

        // register otp receiver
		getActivity().registerReceiver(incomingActivationSmsReceiver, new IntentFilter("KCBAirtMessage.intent.MAIN"), Context.RECEIVER_NOT_EXPORTED);
		// Registered as not exported, so only broadcasts from this app reach the receiver.
		if (!Utils.isGmsAvailable(getActivity()) && Utils.isHmsAvailable(getActivity())) {
			Log.e(">>>>>>", ">>>>>>>registered HMS SMS Receiver::::");
		}
    }

    /**
     * Must unregister the receiver registered in onResume. The try/catch absorbs the exception
     * unregisterReceiver throws for a receiver that was never registered.
     */
    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(incomingActivationSmsReceiver);
		try {
			if (otpSmsBroadcastReceiver_Huawei != null && !Utils.isGmsAvailable(getActivity()) && Utils.isHmsAvailable(getActivity())) {
				getActivity().unregisterReceiver(otpSmsBroadcastReceiver_Huawei);
				Log.e(">>>>>>", "HMS ::: SMS Receiver unregistered");
			}
		} catch (Exception e) {
			Log.e(">>>>>>", "HMS ::: exception while unregistering SMS Receiver::" + e);
		}

    }

    /**
     * Resolves the theme's preferred list-item height to pixels; loadSelectedRecipientImage uses
     * it as the thumbnail size for the ImageLoader.
     */
    private int getListPreferredItemHeight() {
        final TypedValue typedValue = new TypedValue();

        // Resolve list item preferred height theme attribute into typedValue
        getActivity().getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, typedValue, true);

        // Create a new DisplayMetrics object
        final DisplayMetrics metrics = new DisplayMetrics();

        // Populate the DisplayMetrics
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        // Return theme value based on DisplayMetrics
        return (int) typedValue.getDimension(metrics);
    }

    /**
     * Called from ImageLoader's background thread. It returns null if the fragment is detached, if
     * the photo file is missing, or if no descriptor is returned.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
        // Ensures the Fragment is still added to an activity. As this method is
        // called in a background thread, the Fragment may no longer be
        // attached to the Activity.
        if (!isAdded() || getActivity() == null) {
            return null;
        }
        // Instantiates an AssetFileDescriptor. Given a content Uri pointing to
        // an image file, the ContentResolver can return an AssetFileDescriptor
        // for the file.
        AssetFileDescriptor afd = null;

        // This "try" block catches an Exception if the file descriptor
        // returned from the Contacts Provider doesn't point
        // to an existing file.
        try {
            Uri thumbUri;
            // If Android 3.0 or later
            if (Utilities.hasHoneycomb()) {
                // Sets the URI from the incoming PHOTO_THUMBNAIL_URI
                thumbUri = Uri.parse(photoData);
            } else {
                // Prior to Android 3.0, constructs a photo Uri using
                // _ID
                // The contact Uri
                final Uri contactUri = Uri
                        .withAppendedPath(
                                ContactsListFragment.ContactsQuery.CONTENT_URI,
                                photoData);

                // The photo Uri
                thumbUri = Uri.withAppendedPath(contactUri,
                        Contacts.Photo.CONTENT_DIRECTORY);
            }

            // Retrieves a file descriptor from the Contacts Provider.
            afd = getActivity().getContentResolver().openAssetFileDescriptor(
                    thumbUri, "r");

            // Gets a FileDescriptor from the AssetFileDescriptor. This
            // object can be used as input
            // to BitmapFactory.decodeFileDescriptor().
            FileDescriptor fileDescriptor = afd.getFileDescriptor();

            // If the file exists
            if (fileDescriptor != null) {
                // Decodes a Bitmap from the image pointed to by the
                // descriptor, using the size values
                // set by the ImageView.
                return ImageLoader.decodeSampledBitmapFromDescriptor(
                        fileDescriptor, imageSize, imageSize);
                // If the file isn't found
            } else {
                return null;
            }

        } catch (FileNotFoundException e) {
            // Assume a null (no data) image if the image file
            // doesn't exist
            return null;

        } finally {
            // If an AssetFileDescriptor was returned, try to close it
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // Unable to close the file descriptor
                }
            }
        }
    }

    /**
     * Loads the picked contact's thumbnail into imgRecipient through ImageLoader, which caches the
     * bitmap using 10% of memory under the activity's fragment manager. The bitmap itself is
     * decoded by loadContactPhotoThumbnail.
     */
    private void loadSelectedRecipientImage(String photoUri) {

        Log.i(">>>>>", ">>>>>" + photoUri);
        // initialize loader and set its parameters
        ImageLoader mImageLoader = new ImageLoader(getActivity(),
                getListPreferredItemHeight()) {

            @Override
            protected Bitmap processBitmap(Object data) {
                // This gets called in a background thread and passed the data
                // from ImageLoader.loadImage().
                return loadContactPhotoThumbnail((String) data,
                        getImageSize());
            }
        };

        // add cache in the background
        mImageLoader.addImageCache(
                getActivity().getSupportFragmentManager(), 0.1f);
        mImageLoader.loadImage(photoUri, imgRecipient);

    }

    /**
     * Builds initials from the first character and the character after the first space, then
     * uppercases them. For example, "ab cd" gives "AC" and "ab" gives "A". Null or empty names
     * leave the text unchanged.
     */
    private void setRecipientImageAlt(String recipientName) {
        if (recipientName != null && !recipientName.equals("")) {
            String alt = recipientName;
            if (alt.contains(" ")) {
                // The second initial is taken with substring(indexOf(" ") + 1, indexOf(" ") + 2),
                // which needs at least one character after the first space.
                alt = alt.substring(0, 1)
                        + alt.substring(alt.indexOf(" ") + 1,
                        alt.indexOf(" ") + 2);

            } else {
                alt = alt.substring(0, 1);
            }
            txtRecipientImageAlt.setText(alt.toUpperCase());
        }
    }

    /**
     * Disables the form while the confirmation overlay is shown; enabled() undoes it when either
     * overlay button is pressed.
     */
    public void disabled(){
        Utils.setViewAndChildrenEnabled(layoutTopView, false);

    }

    public void enabled(){
        Utils.setViewAndChildrenEnabled(layoutTopView, true);

    }

    /**
     * Shows the confirmation as a view added to the activity's static confirmScreen container, not
     * as a dialog. The form underneath is disabled until PROCEED or cancel removes the view and
     * re-enables it.
     */
    private void showConfirmationDialogAlt(String message){
        String title = "Buy Airtime";

        if (payViaSimbaPoints) {
            title = "Redeem Simba Points";
        }

        AirtimeActivity.confirmScreen.setVisibility(View.VISIBLE);
        disabled();

        LayoutInflater inflater_new = LayoutInflater.from(getActivity());
        // Inflated with confirmScreen as parent for layout params but not attached; addView at the
        // end attaches it after the listeners are set.
        final View customDialogView = inflater_new.inflate(R.layout.dialog_view_confirmation_alt_2, AirtimeActivity.confirmScreen, false);

        LinearLayout type = (LinearLayout) customDialogView.findViewById(R.id.type);
        LinearLayout cancel = (LinearLayout) customDialogView.findViewById(R.id.cancel);
        LinearLayout proceed = (LinearLayout) customDialogView.findViewById(R.id.proceed);

        // The transfer-type section of the shared layout is hidden. The radio and link views found
        // below are bound but not used.
        type.setVisibility(View.GONE);


        TextView txtTitle = (TextView) customDialogView
                .findViewById(R.id.title);
        TextView txtMessage = (TextView) customDialogView
                .findViewById(R.id.summary);
        TextView txtOK = (TextView) customDialogView
                .findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) customDialogView
                .findViewById(R.id.action_cancel);
        TextView chktxt = (TextView) customDialogView
                .findViewById(R.id.chktxt);

        AppCompatRadioButton radio_pesalink = (AppCompatRadioButton) customDialogView.findViewById(R.id.radio_pesalink);
        AppCompatRadioButton radio_rtgs = (AppCompatRadioButton) customDialogView.findViewById(R.id.radio_rtgs);
        AppCompatRadioButton radio_eft = (AppCompatRadioButton) customDialogView.findViewById(R.id.radio_eft);

        LinearLayout linkpesalink = (LinearLayout) customDialogView.findViewById(R.id.linkpesalink);
        LinearLayout linkrtgs = (LinearLayout) customDialogView.findViewById(R.id.linkrtgs);
        LinearLayout linkeft = (LinearLayout) customDialogView.findViewById(R.id.linkeft);


        txtMessage.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtOK.setText("PROCEED");
        txtCancel.setVisibility(View.GONE);


        // set typeface
        txtTitle.setTypeface(typefaceRegular);
        txtMessage.setTypeface(typefaceLight);
        txtOK.setTypeface(typefaceRegular);
        txtCancel.setTypeface(typefaceRegular);
        // This later call wins over the GONE set above, so the cancel label ends up visible.
        txtCancel.setVisibility(View.VISIBLE);
        // reduce spacing
        txtMessage.setLineSpacing(0, 1.3f);


        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request path starts before the overlay is removed; proceeedWithRequest may
                // open the passcode screen or send the request straight away.
                proceeedWithRequest();
                enabled();
                AirtimeActivity.confirmScreen.setVisibility(View.GONE);
                AirtimeActivity.confirmScreen.removeView(customDialogView);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enabled();
                AirtimeActivity.confirmScreen.setVisibility(View.GONE);
                AirtimeActivity.confirmScreen.removeView(customDialogView);
            }
        });

        AirtimeActivity.confirmScreen.addView(customDialogView);
    }

    /**
     * Dialog version of the confirmation. It has no cancel button; back or a tap outside dismisses
     * it, and OK dismisses it before continuing to proceeedWithRequest.
     */
    private void showConfirmationDialog(String message) {

        String title = "Buy Airtime";
        // show result dialog
        if (payViaSimbaPoints) {
            title = "Redeem Simba Points";
        }

        ContextThemeWrapper confirmationDialogThemeWrapper = new ContextThemeWrapper(
                getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        AlertDialog.Builder dBuilder = new AlertDialog.Builder(confirmationDialogThemeWrapper);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_view_confirmation, null);

        // get views
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtMessage = (TextView) view.findViewById(R.id.summary);
        TextView txtOK = (TextView) view.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) view.findViewById(R.id.action_cancel);

        // set message
        txtMessage.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtOK.setText("PROCEED");
        txtCancel.setVisibility(View.GONE);

        // set typeface
        txtTitle.setTypeface(typefaceRegular);
        txtMessage.setTypeface(typefaceLight);
        txtOK.setTypeface(typefaceMedium);
        txtCancel.setTypeface(typefaceMedium);
        txtCancel.setVisibility(View.GONE);
        // reduce spacing
        txtMessage.setLineSpacing(0, 1.3f);

        dBuilder.setView(view);
        confirmationDialog = dBuilder.create();

        Window dialogWindow = confirmationDialog.getWindow();
        WindowManager.LayoutParams lp = confirmationDialog.getWindow()
                .getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);

        // set on ok click listener
        txtOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                proceeedWithRequest();
            }
        });

        confirmationDialog.show();
    }

    /**
     * Restarts HomeActivity as the root of a new task, clearing the back stack without a
     * transition.
     */
    public void reloadApplication() {
        Intent i = new Intent(getActivity(),
                HomeActivity.class);
        getActivity().overridePendingTransition(0, 0);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    /**
     * Cancelling first means a second 301 restarts the full 30-second window instead of being
     * ignored by an already running timer.
     */
    public void startServiceAuthTimer() {
        timer.cancel();
        // start timer
        timer.start();
    }

    /**
     * Shown by the timer when no code arrived; its RETRY resends and its CANCEL closes the
     * activity.
     */
    private void showManualServiceAuthDialog() {
        String title = "Oops!";
        String message = "Seems like we did not receive the Authorization Code in time.";
        String positiveLabel = "RETRY";
        String negativeLabel = "CANCEL";

        showResultDialog_RetryService(title, message, positiveLabel, negativeLabel);
    }

    /**
     * RETRY clears clientStamp so the resend gets a new stamp, then runs proceeedWithRequest
     * again. That clears serviceAuthRef and SMSReceived before sending. CANCEL ends the activity.
     */
    private void showResultDialog_RetryService(String title, String message,
                                               String positiveButtonLabel, String negativeButtonLabel) {
        ContextThemeWrapper resultDialogThemeWrapper = new ContextThemeWrapper(
                getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        AlertDialog.Builder dBuilder = new AlertDialog.Builder(resultDialogThemeWrapper);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_view, null);

        // get views
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtMessage = (TextView) view.findViewById(R.id.summary);
        TextView txtOK = (TextView) view.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) view.findViewById(R.id.action_cancel);

        // set message
        txtMessage.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtOK.setText(positiveButtonLabel);
        txtCancel.setText(negativeButtonLabel);

        // set typeface
        txtTitle.setTypeface(typefaceRegular);
        txtMessage.setTypeface(typefaceLight);
        txtOK.setTypeface(typefaceLight);
        txtCancel.setTypeface(typefaceLight);
        // reduce spacing
        txtMessage.setLineSpacing(0, 1.4f);

        dBuilder.setView(view);
        resultDialog = dBuilder.create();

        Window dialogWindow = resultDialog.getWindow();
        WindowManager.LayoutParams lp = resultDialog.getWindow()
                .getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        // set on ok click listener
        txtOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                clientStamp = "";
                // retry service
                proceeedWithRequest();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                getActivity().finish();
            }
        });

        resultDialog.show();
    }

    /**
     * Dialog for typing the authorisation code by hand. An empty entry turns the underline red and
     * keeps the dialog open. Typing resets the colour. A non-empty code is sent through
     * submitServiceAuth.
     */
    private void showManualServiceAuthDialog_1() {
        String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
        String message = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
        String positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

        ContextThemeWrapper manualActivationDialogThemeWrapper = new ContextThemeWrapper(
                getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        AlertDialog.Builder dBuilder = new AlertDialog.Builder(manualActivationDialogThemeWrapper);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_view_manual_activation, null);

        // get views
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtMessage = (TextView) view.findViewById(R.id.summary);
        final TextView txtActivationCodeLine = (TextView) view.findViewById(R.id.activation_code_line);
        final EditText txtActivationCode = (EditText) view.findViewById(R.id.activation_code);
        TextView txtOK = (TextView) view.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) view.findViewById(R.id.action_cancel);

        // set message
        txtActivationCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
        txtTitle.setText(title);
        txtMessage.setText(message);
        txtOK.setText(positiveLabel);
        txtCancel.setVisibility(View.GONE);

        // set typeface
        txtTitle.setTypeface(typefaceRegular);
        txtMessage.setTypeface(typefaceLight);
        txtOK.setTypeface(typefaceMedium);
        txtCancel.setTypeface(typefaceMedium);
        txtCancel.setVisibility(View.GONE);
        // reduce spacing
        txtMessage.setLineSpacing(0, 1.3f);

        dBuilder.setView(view);
        final AlertDialog manualActivationDialog = dBuilder.create();

        Window dialogWindow = manualActivationDialog.getWindow();
        WindowManager.LayoutParams lp = manualActivationDialog.getWindow()
                .getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        manualActivationDialog.setCancelable(true);
        manualActivationDialog.setCanceledOnTouchOutside(false);

        // set on ok click listener
        txtOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String activationCode = txtActivationCode.getText()
                        .toString().trim();

                if (activationCode.equals("")) {
                    txtActivationCodeLine
                            .setBackgroundResource(R.color.red_text_color);
                } else {
                    manualActivationDialog.dismiss();
                    // submit activation code
                    submitServiceAuth(activationCode);
                }

            }
        });

        manualActivationDialog.show();

        // TextWatcher
        txtActivationCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                txtActivationCodeLine
                        .setBackgroundResource(R.color.theme_color_9);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Resends the last request with the received code. A new stamp is forced, and the
     * serviceAuthRef saved from the 301 goes with it. It uses execute, the serial executor, unlike
     * the other sends.
     */
    private void submitServiceAuth(String serviceAuthCode) {
        clientStamp = "";
        new MakeRequestTask(pin, amount, recipientAcc,
                serviceAuthCode).execute();
    }

    /**
     * Logs "buy_airtime" with amount, currency and any tagged expense category when status is 1.
     * Every other status logs "transaction_failed" with the service code.
     */
    private void sendFirebaseAnalyticsReport(int serviceStatus, double amount) {
        // Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics
                .getInstance(getActivity());

        if (serviceStatus == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("value", String.valueOf(amount));
            bundle.putString("currency", Utils.getDefaultCurrency(app));

            if(TagTransactionFragment.taggedCategory != null){
                bundle.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
            }

            mFirebaseAnalytics.logEvent(
                    "buy_airtime", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("service",
                    serviceCode);

            mFirebaseAnalytics.logEvent("transaction_failed",
                    bundle);
        }
    }

    /**
     * Passes the result to TransactionStatusActivity through its static fields before starting it,
     * because no Intent extras are used. The stamp is cleared so the next request is new.
     * Analytics are reported, and on status 1 or 901 this activity is finished and the amount
     * cleared.
     */
    private void showServiceStatusDialog(String statusMessage, double amount,
                                         String narration) {
        clientStamp = "";

        TransactionStatusActivity.serviceStatus = serviceStatus;
        TransactionStatusActivity.statusMessage = statusMessage;
        TransactionStatusActivity.serviceNarration = statusMessage;
        TransactionStatusActivity.transactionID = transactionID;
        TransactionStatusActivity.serviceLabel = "AIRTIME";
        TransactionStatusActivity.amount = amount;
        // The status screen is always told "ATS" and category 12, whatever serviceCode was sent.
        TransactionStatusActivity.serviceCode = "ATS";
        TransactionStatusActivity.transactionCategoryID = 12;

        startActivity(new Intent(getActivity(),
                TransactionStatusActivity.class));

        sendFirebaseAnalyticsReport(serviceStatus, amount);

        if (serviceStatus == 1 || serviceStatus == 901) {
            getActivity().finish();

            // clear amount
            txtAmount.setText("");
        }
    }

    /**
     * Must run after appConfigs is refreshed. Splitting "a,b" gives two prefixes.
     */
    private void initializeAirtelMnoPrefixList() {
        airtelPrefixArray = appConfigs
                .getAirtelPrefixes().split(AIRTEL_PREFIX_SEPARATOR);

        yuPrefixArray = appConfigs.getYuPrefixes()
                .split(YU_PREFIX_SEPARATOR);
    }

    /**
     * Guesses the operator from the number's prefix. The number is normalised first, yu prefixes
     * are tested before airtel ones, and anything unmatched is AIRTIME_MNO_SAFARICOM. Example: a
     * normalised number starting with a listed airtel prefix returns AIRTIME_MNO_AIRTEL.
     */
    public String determineMNO(String recipientAcc) {

        // Callers may pass numbers that are already normalised; formatting again keeps the prefix
        // comparison on one format.
        recipientAcc = MSISDNUtils.formatMSISDN(recipientAcc, app.getUser_2()
                .getDialingCode());

        if (yuPrefixArray != null) {
            for (String prefix : yuPrefixArray) {
                if (recipientAcc.startsWith(prefix)) {
                    return AIRTIME_MNO_YU;
                }
            }
        }

        if (airtelPrefixArray != null) {
            for (String prefix : airtelPrefixArray) {
                if (recipientAcc.startsWith(prefix)) {
                    return AIRTIME_MNO_AIRTEL;
                }
            }
        }

        // default
        return AIRTIME_MNO_SAFARICOM;
    }

    /**
     * Request code 522 is what onActivityResult matches to pick up the entered PIN.
     */
    private void showPassCodeDialog() {
        startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), 522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Handles only request 522. A RESULT_OK with a non-empty temporary PIN on the application
     * object continues the send; cancelling or an empty PIN leaves the form waiting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 522) {
            if (app == null) {
                app = (MyApplication) getActivity().getApplication();
            }

            if (resultCode == Activity.RESULT_OK) {
                if (app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
                    onPinEntered(app.getTempPin());
                }
            }
        }
    }

    /**
     * Public path for a PIN obtained elsewhere; stores it and goes straight to submitRequest.
     */
    public void onPinEntered(String pin) {
        this.pin = pin;
        submitRequest();
    }

    /**
     * Shows the redeem options in a list dialog. Picking a row stores it and closes the dialog
     * through RedeemOptionsAdapter.
     */
    private void showRedeemOptionsDialog() {
        int maxImageWidth = getResources().getInteger(
                R.integer.down_sample_headline_image_width);

        RedeemOptionsAdapter redeemOptionsAdapter = new RedeemOptionsAdapter();

        ContextThemeWrapper dialogThemeWrapper = new ContextThemeWrapper(
                getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogThemeWrapper);

        // inflate view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.select_user_account_alt, null);

        // get views
        ListView mList = (ListView) view.findViewById(R.id.list_profile);

        // listview
        mList.setAdapter(redeemOptionsAdapter);

        TextView txtSelectLabel = (TextView) view.findViewById(R.id.select_user_account_summary);
        txtSelectLabel.setText("Select Amount");
        txtSelectLabel.setTypeface(typefaceRegular);

        builder.setView(view);

        redeemOptionsDialog = builder.create();
        Window window = redeemOptionsDialog.getWindow();
        WindowManager.LayoutParams lp = redeemOptionsDialog.getWindow()
                .getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        redeemOptionsDialog.setCancelable(true);
        redeemOptionsDialog.setCanceledOnTouchOutside(true);
        redeemOptionsDialog.show();
    }

    /**
     * Adapter over redeemOptionsList. Each row shows the option label with a checkbox ticked for
     * the current selection. A tap on the row or on its checkbox selects the option, shows its
     * label in the amount field and closes the dialog.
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
        public long getItemId(int id) {
            return id;
        }

        private ViewGroup getViewGroup(View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(
                    R.layout.user_account_layout, null);
            return viewGroup;
        }

        /**
         * Reuses recycled rows through ViewHolder. The checkbox state is set explicitly on every
         * bind so a recycled row never keeps an old tick.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.duration_item, parent,
                        false);

                holder = new ViewHolder();
                holder.txtAmountLabel = (TextView) convertView
                        .findViewById(R.id.duration_label);

                holder.chkAmount = (CheckBox) convertView
                        .findViewById(R.id.checkbox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RedeemOption redeemOption = redeemOptionsList.get(position);

            // Compares by key, so the tick survives the list being rebuilt with new RedeemOption
            // objects.
            if (selectedRedeemOption != null
                    && selectedRedeemOption.getKey().equals(
                    redeemOption.getKey())) {
                holder.chkAmount.setChecked(true);
            } else {
                holder.chkAmount.setChecked(false);
            }

            holder.txtAmountLabel.setTypeface(typefaceRegular);
            holder.txtAmountLabel.setText(redeemOption.getLabel());
            convertView.setTag(holder);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedRedeemOption = redeemOption;
                    txtAmount.setText(redeemOption.getLabel());
                    redeemOptionsDialog.dismiss();
                }
            });

            // handle checkbox click
            holder.chkAmount
                    .setOnClickListener(new View.OnClickListener() {

                        // The checkbox consumes its own taps, so it needs the same handler as the
                        // row.
                        @Override
                        public void onClick(View v) {
                            selectedRedeemOption = redeemOption;
                            txtAmount.setText(redeemOption.getLabel());
                            redeemOptionsDialog.dismiss();
                        }
                    });
            return convertView;
        }

    }

    /**
     * Caches the label and checkbox of a recycled row to skip repeated findViewById calls.
     */
    private class ViewHolder {
        TextView txtAmountLabel;
        CheckBox chkAmount;
    }

    /**
     * Parses appConfigs' redeem string into options. Entries are split on "^" and fields on "*",
     * for example "a*b^c*d" gives two options. The first two fields of each entry go to
     * RedeemOption. A bad entry throws, the rest are skipped, and the options already added are
     * kept.
     */
    private void initilializeRedeemOptionsList() {
        // Cleared first so that repeated calls from setupAmountViews do not add duplicates.
        redeemOptionsList.clear();
        // intialize list
        try {
            String redeemOptionsStr = appConfigs.getRedeemAirtimeOptions();
            String[] redeemOptions = redeemOptionsStr.split("\\^");
            for (String redeemOption : redeemOptions) {
                String[] params = redeemOption.split("\\*");
                RedeemOption option = new RedeemOption(params[0], params[1]);
                redeemOptionsList.add(option);
            }
        } catch (Exception e) {
            Log.i(">>>>>>>>>>>>", ">>>>>>>>>>exception>>>>>>>>>>>");
        }
    }

    /**
     * Switches serviceCode to the status-fetch code and resends with the current pin, amount and
     * recipient under a fresh stamp.
     */
    private void fetchMasterpassTransactionStatus() {
        clientStamp = "";
        serviceCode = "MSTPSSFTCHS";

        new MakeRequestTask(pin, amount, recipientAcc, "")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears only the fragment's copy; a PIN stored on the user object by a successful request is
     * kept.
     */
    private void resetPin() {
        pin = "";
    }


    /**
     * Receives the authorisation code broadcast while the fragment is resumed. SMSReceived is set
     * first, so the timer will not offer a retry. The code is then resent through
     * submitServiceAuth, and errors are only logged.
     */
    private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            SMSReceived = true;

            try {
                // get token sent in SMS
                String serviceAuthCode = intent.getStringExtra("KCBSVCAUTHCODE");

                // submit service auth
                submitServiceAuth(serviceAuthCode);

                Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception ex) {
                Log.e("SmsReceiver", "Exception smsReceiver");
            }
        }

    };

    // Huawei SMS receiver
    private BroadcastReceiver otpSmsBroadcastReceiver_Huawei = new BroadcastReceiver() {
        // onReceive is empty, and onResume never registers this receiver.
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


}
