/*
 * Drives a deposit screen. The user picks a funding account and enters an amount, then confirms on
 * an overlay. The fragment then gets a PIN from a separate passcode activity and sends one
 * transfer request on a background task. Setup runs in a fixed order: onCreateView binds views and
 * picks a mobile-operator tab row by the user's dialing code, and onActivityCreated loads
 * preferences and starts a background refresh of the app object and AppConfigs; only when that
 * finishes does initializeViews wire listeners and defaults. The response status decides what
 * happens next: a service-authorization round trip that waits for a broadcast or a 30-second
 * timeout, an external module, a profile reset dialog, or a status screen. Public static fields
 * carry recipient choices, a pending top service, the payment-source mode and the client stamp
 * across fragment instances.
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

public class DepositFragment extends Fragment {

    private static final boolean DEBUG = false;
    private MyApplication app;
    private Spinner spinnerUserAccounts;
    /**
     * Static, so it outlives this instance. setDefaultAccount sets it to true only for a payment
     * source of type "SIMBAPOINTS". setupAmountViews reads it to switch the amount field between
     * free typing and a pick list of redeem options. showConfirmationDialogAlt reads it to choose
     * the overlay title.
     */
    public static boolean payViaSimbaPoints;
    private EditText txtAmount, txtRecipientAcc;

    public static DepositFragment create() {
        DepositFragment fragment = new DepositFragment();
        return fragment;
    }

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    /**
     * Holds 1 for ordinary and "SIMBAPOINTS" sources and 2 for a "CARDNUM" source, as set by
     * setDefaultAccount. setProfileAccountView resets it to 1. MakeRequestTask sends it unchanged
     * as the last argument of the transfer request.
     */
    private int paymentMethod = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three typefaces are created once here, before any view exists, so setTextTypeFaces,
        // every dialog builder and RedeemOptionsAdapter can reuse them without reading the assets
        // again.
        typefaceLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        typefaceMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it twice.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.deposit_layout, container, false);

        // The application object is also fetched in onActivityCreated, onResume and
        // onActivityResult. Each of those paths can run on a new instance, and each reads user
        // data through app.getUser_2().
        app = (MyApplication) getActivity().getApplication();
        spinnerUserAccounts = (Spinner) rootView.findViewById (R.id.spinner_accounts);
        txtAmount = (EditText) rootView.findViewById(R.id.amount);

        txtRecipientAcc  = (EditText) rootView.findViewById(R.id.recipient_acc);
        txtRecipientImageAlt = (TextView) rootView.findViewById(R.id.recipient_image_alt);
        layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
        lineCancel = (RelativeLayout) rootView.findViewById(R.id.link_cancel);
        layoutTopView = (LinearLayout) rootView.findViewById(R.id.top_view);
        image_spinner_accounts = (ImageView) rootView.findViewById(R.id.image_spinner_accounts);

        linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
        txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);

        relSafcom = (RelativeLayout) rootView.findViewById(R.id.relSafcom);
        relAirtel = (RelativeLayout) rootView.findViewById(R.id.relAirtel);

        txtSafcom = (TextView) rootView.findViewById(R.id.txtSafcom);
        txtAirtel = (TextView) rootView.findViewById(R.id.txtAirtel);


        imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
        imgProfileDefault = (BezelImageView) rootView.findViewById(R.id.profile_image_default);
        layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.profile_image_holder);

        imgRecipient = (BezelImageView) rootView.findViewById(R.id.recipient_image);
        imgRecipientDefault = (BezelImageView) rootView.findViewById(R.id.recipient_image_default);
        layoutRecipientImage = (RelativeLayout) rootView.findViewById(R.id.recipient_image_holder);

        spinner_accounts_holder = (RelativeLayout) rootView.findViewById(R.id.spinner_accounts_holder);

        radioSelf = (RadioButton) rootView.findViewById(R.id.radio_self);
        radioOther = (RadioButton) rootView.findViewById(R.id.radio_other);
        imgPickFromContacts = (ImageView) rootView.findViewById(R.id.image_pick_contacts);

        // Chooses which tab row backs the four layoutMno/txtMno fields. "256" uses the four-tab
        // row. "250" and "255" use the three-tab row plus the fourth tab of the four-tab row.
        // Every other code uses the two-tab row plus tabs three and four of the four-tab row. In
        // every branch all four fields end up non-null, which later code relies on:
        // setTextTypeFaces and setSelectedMno touch txtMno1 to txtMno4 with no null checks.
        if (app.getUser_2().getDialingCode().equals("256")) {
            layoutMno1 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno1);
            layoutMno2 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno2);
            layoutMno3 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno3);
            layoutMno4 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno4);

            txtMno1 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_1);
            txtMno2 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_2);
            txtMno3 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_3);
            txtMno4 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_4);

            layoutMnoHolder = (LinearLayout) rootView.findViewById(R.id.mno_holder_4);

        } else {
            if (app.getUser_2().getDialingCode().equals("250") ||
                    app.getUser_2().getDialingCode().equals("255")) {

                layoutMno1 = (LinearLayout) rootView.findViewById(R.id.mno_holder_3_link_mno1);
                layoutMno2 = (LinearLayout) rootView.findViewById(R.id.mno_holder_3_link_mno2);
                layoutMno3 = (LinearLayout) rootView.findViewById(R.id.mno_holder_3_link_mno3);

                txtMno1 = (TextView) rootView.findViewById(R.id.mno_holder_3_label_mno_1);
                txtMno2 = (TextView) rootView.findViewById(R.id.mno_holder_3_label_mno_2);
                txtMno3 = (TextView) rootView.findViewById(R.id.mno_holder_3_label_mno_3);

                // There is no fourth tab in the three-tab row, so this borrows one from the
                // four-tab row. That keeps layoutMno4 and txtMno4 usable even though only
                // layoutMnoHolder is ever shown or hidden.
                layoutMno4 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno4);
                txtMno4 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_4);

                layoutMnoHolder = (LinearLayout) rootView.findViewById(R.id.mno_holder_3);
            } else {
                layoutMno1 = (LinearLayout) rootView.findViewById(R.id.mno_holder_2_link_mno1);
                layoutMno2 = (LinearLayout) rootView.findViewById(R.id.mno_holder_2_link_mno2);

                txtMno1 = (TextView) rootView.findViewById(R.id.mno_holder_2_label_mno_1);
                txtMno2 = (TextView) rootView.findViewById(R.id.mno_holder_2_label_mno_2);

                // The two-tab row has only two tabs. Tabs three and four come from the four-tab
                // row for the same reason as in the three-tab branch.
                layoutMno3 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno3);
                layoutMno4 = (LinearLayout) rootView.findViewById(R.id.mno_holder_4_link_mno4);

                txtMno3 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_3);
                txtMno4 = (TextView) rootView.findViewById(R.id.mno_holder_4_label_mno_4);

                layoutMnoHolder = (LinearLayout) rootView.findViewById(R.id.mno_holder_2);
            }

        }

        layoutProfileInfoHolder = (RelativeLayout) rootView.findViewById(R.id.profile_info_holder);


        return rootView;
    }

    private Typeface typefaceLight;
    private Typeface typefaceRegular;
    private Typeface typefaceMedium;

    private RelativeLayout layoutProfileAccount;
    private RelativeLayout linkSubmit;
    private TextView txtLinkSubmit;
    private RelativeLayout lineCancel;
    private ImageView image_spinner_accounts;
    private RelativeLayout relSafcom, relAirtel;

    private TextView txtSafcom, txtAirtel;


    private LinearLayout layoutTopView;

    private BezelImageView imgProfile;
    private BezelImageView imgProfileDefault;
    private RelativeLayout layoutProfileImage;

    private BezelImageView imgRecipient;
    private BezelImageView imgRecipientDefault;
    private RelativeLayout layoutRecipientImage;
    private TextView txtRecipientImageAlt;

    private RelativeLayout spinner_accounts_holder;
    private ImageView imgPickFromContacts;

    private LinearLayout layoutMno1, layoutMno2, layoutMno3, layoutMno4, layoutMnoHolder;
    private TextView txtMno1, txtMno2, txtMno3, txtMno4;

    private RelativeLayout layoutProfileInfoHolder;

    private RadioButton radioSelf;
    private RadioButton radioOther;

    /**
     * A pending service to prefill, set from outside before the fragment starts. initializeViews
     * reads its service code, its extra (the MNO code passed to topupOption) and its recipient,
     * then sets it to null so it is applied only once.
     */
    public static TopService topService;

    private ProgressDialog progressDialog;
    private DecimalFormat decimalFormatter;

    /**
     * These four statics carry a contact choice back from the contacts screen. onResume acts on
     * them only when recipientSelected is true and clears that flag first, so each choice is
     * applied exactly once.
     */
    public static String selectedRecipientAcc = "";
    public static String selectedRecipientName = "";
    public static String selectedRecipientPhotoUri = "";
    public static boolean recipientSelected;

    private int backBackgroundColor, profileBackgroundColor, spinnerBackgroundColor, linkBackgroundResource, spinnerTextColor;

    private SharedPreferences settings;

    private SharedPreferences.Editor editor;

    private int profileImageWidth, profileImageHeight;

    private AlertDialog confirmationDialog;

    /**
     * Holds the options parsed from AppConfigs by initilializeRedeemOptionsList.
     * RedeemOptionsAdapter reads it directly, so the list must be filled before
     * showRedeemOptionsDialog runs.
     */
    private ArrayList<RedeemOption> redeemOptionsList = new ArrayList<RedeemOption>();
    private RedeemOption selectedRedeemOption;
    private AlertDialog redeemOptionsDialog;

    /**
     * Static and shared by every request. MakeRequestTask generates a stamp only while this is
     * empty, so a non-empty value is reused. submitServiceAuth, the retry button and
     * showServiceStatusDialog clear it so that the next request gets a fresh one.
     */
    public static String clientStamp = "";
    /**
     * Written on the background thread in MakeRequestTask.doInBackground. It is read afterwards in
     * onPostExecute, showServiceStatusDialog and sendFirebaseAnalyticsReport. Status 4 marks a
     * local exception.
     */
    private int serviceStatus;
    private double amount;
    private String serviceCode;
    private String recipientAcc;

    /**
     * Filled from "svc_auth_ref" when a response has status 301, and sent with every later
     * request. That is how the follow-up request carrying the authorization code is tied to the
     * first one. submitAirtimeRequest clears it so that a fresh submission starts without a
     * reference.
     */
    private String serviceAuthRef = "";
    private CountDownTimer timer;

    private AlertDialog resultDialog;
    /**
     * Decrypted from the "ref" of a 902 response and sent with later requests. Until a 902 arrives
     * it stays empty.
     */
    private String masterpassCode = "";
    private String currency = "";
    /**
     * saveAcc and extra2 are never changed in this class; MakeRequestTask passes them to the
     * request as they are.
     */
    private String saveAcc = Configs.NO_FLAG;
    private String extra2 = Configs.FT_CURRENCY_FLAG_SAME_CURRENCY;

    public AppConfigs appConfigs  = new AppConfigs();

    private String recipientName = "";

    private String transactionID = "";

    private AlertDialog recipientsDialog;

    /**
     * Set by the broadcast receiver and cleared by startServiceAuthTimer. The timer's onFinish
     * shows the retry dialog only while this is still false.
     */
    private boolean SMSReceived = false;
    private String pin = "";
    private String airtimeMnoCode = "";

    /**
     * airtimeMnoCode holds one of these codes. The code is only compared with equals() inside the
     * per-dialing-code setSelectedMno helpers and written into the tracking string.
     * AIRTIME_MNO_TIGO_TANZANIA and AIRTIME_MNO_MTN_UGANDA share the value "27", but each is
     * compared only inside its own dialing-code helper, so they never meet.
     */
    public static final String AIRTIME_MNO_YU = "1";
    public static final String AIRTIME_MNO_TIGO_RWANDA = "TGOA";
    public static final String AIRTIME_MNO_MTN_RWANDA = "MTNA";
    public static final String AIRTIME_MNO_AIRTEL_RWANDA = "ARTA";
    public static final String AIRTIME_MNO_AIRTEL = "AIRTAIRTEL";
    public static final String AIRTIME_MNO_SAFARICOM = "AIRTSAF";
    public static final String AIRTIME_MNO_VODACOM_TANZANIA = "25";
    public static final String AIRTIME_MNO_AIRTEL_TANZANIA = "26";
    public static final String AIRTIME_MNO_TIGO_TANZANIA = "27";
    public static final String AIRTIME_MNO_TANZANIA = "TOP";
    public static final String AIRTIME_MNO_MTN_UGANDA = "27";
    public static final String AIRTIME_MNO_AIRTEL_UGANDA = "28";
    public static final String AIRTIME_MNO_ORANGE_UGANDA = "29";
    public static final String AIRTIME_MNO_UTL_UGANDA = "31";
    public static final String AIRTIME_MNO_ECONET_BURUNDI = "87";
    public static final String AIRTIME_MNO_SMART_BURUNDI = "49";
    public static final String SELECTED_MNO_LABEL_ORANGE = "Topup Orange";
    public static final String SELECTED_MNO_LABEL_VODACOM = "Topup Vodacom";
    public static final String SELECTED_MNO_LABEL_UTL = "Topup UTL";
    public static final String SELECTED_MNO_LABEL_ECONET = "Topup Econet";
    public static final String SELECTED_MNO_LABEL_SMART = "Topup Smart";
    public static final String SELECTED_MNO_LABEL_AIRTEL = "Topup Airtel";
    public static final String SELECTED_MNO_LABEL_MTN = "Topup MTN";
    public static final String SELECTED_MNO_LABEL_TIGO = "Topup Tigo";
    public static final String SELECTED_MNO_LABEL_SAFARICOM = "Topup Safaricom";
    public static final String SELECTED_MNO_LABEL_YU = "Topup Yu";

    /**
     * Both separators split a comma-separated prefix list from AppConfigs in
     * initializeAirtelMnoPrefixList.
     */
    public static final String YU_PREFIX_SEPARATOR = ",";
    public static final String AIRTEL_PREFIX_SEPARATOR = ",";
    /**
     * Filled by initializeAirtelMnoPrefixList and read by determineMNO. Both stay null until
     * initializeViews runs, and determineMNO checks for null before looping.
     */
    private String[] airtelPrefixArray;
    private String[] yuPrefixArray;
    private int providerOption;

    /**
     * The timer is built once, in the constructor, so that startServiceAuthTimer can cancel and
     * restart the same instance. It counts 30000 ms with a 1500 ms tick.
     */
    public DepositFragment() {
        // Falls back to the retry dialog when the service authorization SMS does not arrive in time
        timer = new CountDownTimer(30000, 1500) {
            // Ticks do nothing; only the end of the 30 seconds matters.
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (!SMSReceived) {
                    try {
                        // The retry dialog appears only while the progress dialog is still up,
                        // which means the request is still waiting for a code. Any exception
                        // thrown here is swallowed.
                        if (progressDialog != null &&
                                progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            showManualServiceAuthDialog();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        };

    }

    /**
     * Fixed resource ids. setProfileAccountView reads spinnerBackgroundColor for the spinner popup
     * and spinnerTextColor for the accounts adapter, so this must run before it. initializeViews
     * calls this first for that reason.
     */
    private void determineColors() {
        backBackgroundColor = R.color.client_default_color;
        profileBackgroundColor = R.color.lightBlue;
        linkBackgroundResource = R.drawable.rectangle_with_blue_background;
        spinnerBackgroundColor = R.color.theme_color_blue_shade_1;
        spinnerTextColor = R.color.color_white;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        decimalFormatter = new DecimalFormat("#,###");

        // A single progress dialog shared by MakeRequestTask, hideLoadingProgress and the timer's
        // onFinish. Creating it here, before initializeFragment, means none of them ever sees
        // null.
        progressDialog = new ProgressDialog(getActivity());

        // These down-sampling sizes are passed to Utils.generateProfileImageBitmap for both the
        // profile and the recipient images.
        profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);

        // The editor is kept open for the life of the fragment. persistDefaultAccount writes
        // through it and commits on each call.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Called last because the task it starts ends in initializeViews. That path uses settings,
        // editor, progressDialog and the image sizes assigned above.
        initializeFragment();
    }


    private void initializeFragment() {
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the UI thread from InitializeFragmentTask.onPostExecute, after appConfigs has been
     * refreshed. The order matters: colors and typefaces first, then listeners, and the MNO
     * defaults last.
     */
    private void initializeViews() {
        determineColors();
        setTextTypeFaces();



        linkSubmit.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {

                                              // A submit with no accounts, or without a logged-in
                                              // user, shows the not-activated dialog instead of
                                              // starting validation.
                                              if (app.getUser_2().getUserAccounts().isEmpty() ||
                                                      !app.getUser_2().isUserLoggedIn()) {

                                                  Utils.showNotActivatedDialog(getActivity());
                                              } else {
                                                  showPassCodeLayout();
                                              }
                                          }
                                      }
        );


        // Cancel finishes the hosting activity rather than popping the fragment.
        lineCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }
        );

        // Taps on the holder and on the profile views are forwarded to the hidden spinner, so the
        // whole header opens the account list.
        spinner_accounts_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerUserAccounts.performClick();
            }
        });

        // Tapping the recipient image switches to "other" mode, clears the recipient field and
        // asks the activity to check the contacts permission.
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

        // Must run before setProfileAccountView, because that calls setAirtimeSelf, which can call
        // determineMNO, which reads the prefix arrays built here from appConfigs.
        initializeAirtelMnoPrefixList();
        setProfileAccountView();
        setRadioClickListeners();
        setMnoClickListeners();
        setAmountTextWatcher();
        // setAirtimeSelf, initiliazeMnoSelectors and the topupOption call below all write
        // airtimeMnoCode, and the last call wins. For a user whose dialing code matches none of
        // the explicit branches, with no topService, the prefix-based choice from setAirtimeSelf
        // is overwritten by AIRTIME_MNO_SAFARICOM twice.
        initiliazeMnoSelectors();
        airtimelisteners();

        // A pending top service overrides the defaults. Its service code "ATS" checks the self
        // radio and any other code checks the other radio; its recipient then fills the field.
        if (topService != null) {
            serviceCode = topService.getServiceCode();

            // topupOption treats any value other than AIRTIME_MNO_SAFARICOM as the second option,
            // so an unknown extra selects AIRTIME_MNO_AIRTEL.
            topupOption(topService.getExtra());

            if (topService.getServiceCode().equals("ATS")) {
                radioOther.setChecked(false);
                radioSelf.setChecked(true);
            } else {
                radioOther.setChecked(true);
                radioSelf.setChecked(false);
            }
            txtRecipientAcc.setText(topService.getRecipientAcc());
            topService = null;
        } else {
            topupOption(AIRTIME_MNO_SAFARICOM);
        }
    }


    /**
     * These two tiles are separate from the layoutMno tab row. Each tap restyles both tiles
     * through topupOption, which also calls setSelectedMno.
     */
    public void airtimelisteners() {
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
     * Called at startup and again each time the user picks a payment source. In points mode the
     * field cannot take focus and a tap opens the redeem list, which is reloaded here. In the
     * other mode the click handler is removed, typing is re-enabled and the field is cleared.
     */
    private void setupAmountViews() {

        if (payViaSimbaPoints) {
            txtAmount.setFocusable(false);
            setAmountClickListener();
            initilializeRedeemOptionsList();


        } else {
            // Removing the listener matters when switching back from points mode; otherwise a tap
            // would still open the redeem dialog.
            txtAmount.setOnClickListener(null);
            txtAmount.setFocusable(true);
            txtAmount.setFocusableInTouchMode(true);
            txtAmount.setClickable(true);
            txtAmount.setText("");
        }
    }

    /**
     * Sets the tab labels and the default operator for each dialing code. The "255" branch hides
     * the tab row and writes AIRTIME_MNO_TANZANIA straight into airtimeMnoCode without calling
     * setSelectedMno, so no tab is highlighted.
     */
    private void initiliazeMnoSelectors() {

        if (app.getUser_2().getDialingCode().equals("250")) {
            txtMno1.setText("TIGO");
            txtMno2.setText("MTN");
            txtMno3.setText("AIRTEL");
            layoutMnoHolder.setVisibility(View.VISIBLE);
            setSelectedMno(AIRTIME_MNO_MTN_RWANDA);
        } else if (app.getUser_2().getDialingCode().equals("256")) {
            txtMno1.setText("MTN");
            txtMno2.setText("AIRTEL");
            txtMno3.setText("ORANGE");
            txtMno4.setText("UTL");
            layoutMnoHolder.setVisibility(View.VISIBLE);

            setSelectedMno(AIRTIME_MNO_MTN_UGANDA);
        } else if (app.getUser_2().getDialingCode().equals("255")) {
            txtMno1.setText("TIGO");
            txtMno2.setText("VODACOM");
            txtMno3.setText("AIRTEL");
            layoutMnoHolder.setVisibility(View.GONE);
            airtimeMnoCode = AIRTIME_MNO_TANZANIA;
        } else if (app.getUser_2().getDialingCode().equals("257")) {

            txtMno1.setText("ECONET");
            txtMno2.setText("SMART");
            layoutMnoHolder.setVisibility(View.VISIBLE);
            setSelectedMno(AIRTIME_MNO_ECONET_BURUNDI);

        } else {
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
     * Reformats the amount with grouping separators as the user types, keeping the cursor in
     * place. The separators come from the default locale's DecimalFormatSymbols.
     */
    private void setAmountTextWatcher() {

        txtAmount.addTextChangedListener(new TextWatcher() {
            DecimalFormat decimalFormatter = new DecimalFormat("#,###");
            DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
            boolean hasFractionalPart = false;
            boolean endsWithDecimal = false;

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // These flags are recorded before afterTextChanged runs. They tell it whether the
                // text ends with, or merely contains, the decimal separator.
                if(arg0.toString().endsWith(String.valueOf(decimalFormatterFractionalPart.
                        getDecimalFormatSymbols().getDecimalSeparator()))){
                    endsWithDecimal = true;
                    hasFractionalPart = true;
                } else if(arg0.toString().contains(String.valueOf(decimalFormatterFractionalPart.
                        getDecimalFormatSymbols().getDecimalSeparator()))){
                    hasFractionalPart = true;
                    endsWithDecimal = false;
                } else {
                    hasFractionalPart = false;
                    endsWithDecimal  = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The listener is detached while setText runs; otherwise each reformat would call
                // afterTextChanged again without end.
                txtAmount.removeTextChangedListener(this);

                try {
                    int inilen, endlen;
                    inilen = txtAmount.getText().length();

                    // Grouping separators are stripped before parsing. Empty or unparsable text
                    // throws ParseException, which is caught below, leaving the text and cursor
                    // untouched.
                    String v = arg0.toString().replace(String.valueOf(decimalFormatterFractionalPart.
                            getDecimalFormatSymbols().getGroupingSeparator()), "");
                    Number n = decimalFormatterFractionalPart.parse(v);

                    int cp = txtAmount.getSelectionStart();
                    // With '.' as separator: "1." is left alone so the trailing separator
                    // survives, and "1.50" is left alone so the trailing zero is not cut to "1.5".
                    // Otherwise "12345" becomes "12,345" and "1234.5" becomes "1,234.5".
                    if (!endsWithDecimal && !(hasFractionalPart && v.endsWith("0"))) {
                        if (hasFractionalPart) {
                            txtAmount.setText(decimalFormatterFractionalPart.format(n));
                        } else {
                            txtAmount.setText(decimalFormatter.format(n));
                        }
                    }

                    endlen = txtAmount.getText().length();
                    // The cursor moves by the change in length. Typing the fifth digit of "12345"
                    // at position 5 gives inilen 5 and endlen 6 ("12,345"), so sel is 6, the end
                    // of the text.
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

                // Reattached so the next keystroke is formatted.
                txtAmount.addTextChangedListener(this);
            }
        });
    }

    /**
     * Validates the form and opens the confirmation overlay; no request is sent yet. The recipient
     * field is read, formatted for the user's dialing code and stored in the recipientAcc field
     * before the amount checks run.
     */
    private void showPassCodeLayout() {
        recipientAcc = txtRecipientAcc.getText().toString();
        String amountString = txtAmount.getText().toString();
        MSISDNUtils.validatePhoneNumber(recipientAcc = MSISDNUtils.formatMSISDN(recipientAcc, app.getUser_2().getDialingCode()));

        if (amountString.equals("")) {
            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
            return;
        }

        // Only ',' is stripped here, not the locale's grouping separator, so "1,500" parses as
        // 1500.0.
        String amountStr = amountString.replace(",", "");
        double amount;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException nfe) {
            Toast.makeText(getActivity(), "Please enter a valid amount", Toast.LENGTH_LONG).show();
            return;
        }

        // Accepted range is 10 to 70000 inclusive. 9.99 and 70000.01 are rejected with a toast and
        // the method returns without changing this.amount.
        if (amount < 10) {
            Toast.makeText(getActivity(), "Please deposit KES 10 or more", Toast.LENGTH_LONG).show();
            return;
        } else if (amount > 70000) {
            Toast.makeText(getActivity(), "Please deposit up to KES 70,000", Toast.LENGTH_LONG).show();
            return;
        }

        // Stored in the field only after validation passes. MakeRequestTask later gets it from
        // submitAirtimeRequest or submitServiceAuth.
        this.amount = amount;

        // The summary shows the comma-free amount text and the masked number of the user's default
        // account. It is rendered as styled HTML by showConfirmationDialogAlt.
        showConfirmationDialogAlt("Deposit " + Utils.getDefaultCurrency(app) + " " + amountStr + "  from MPESA to  account :   " + Utils.maskAccountNumber(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY)));

    }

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
     * Restyles the two operator tiles. AIRTIME_MNO_SAFARICOM highlights the first tile, and any
     * other code highlights the second and selects AIRTIME_MNO_AIRTEL. Either way it ends by
     * calling setSelectedMno, which also restyles the tab row.
     */
    public void topupOption(String mno_code) {
        txtSafcom.setText("SAFARICOM");
        txtAirtel.setText("AIRTEL");

        if (mno_code.equals(AIRTIME_MNO_SAFARICOM)) {
            txtSafcom.setTextColor(getResources().getColor(R.color.color_white));
            txtAirtel.setTextColor(getResources().getColor(R.color.nat_grey_color));

            relSafcom.setBackgroundResource(R.drawable.rect_green);
            relAirtel.setBackgroundResource(R.drawable.rect_grey);
            setSelectedMno(AIRTIME_MNO_SAFARICOM);


        } else {

            txtSafcom.setTextColor(getResources().getColor(R.color.nat_grey_color));
            txtAirtel.setTextColor(getResources().getColor(R.color.color_white));

            relSafcom.setBackgroundResource(R.drawable.rect_grey);
            relAirtel.setBackgroundResource(R.drawable.rect_red);
            setSelectedMno(AIRTIME_MNO_AIRTEL);


        }


    }

    /**
     * Self mode is available only when the user has a stored phone number. The field is filled
     * with that number and locked, serviceCode becomes "ATS", and the profile image is reused for
     * the recipient. With no number, both radios and the contacts icon are hidden.
     */
    private void setAirtimeSelf() {


        if (!app.getUser_2().getPhoneNumber().equals("")) {
            txtRecipientAcc.setText(app.getUser_2().getPhoneNumber());
            txtRecipientAcc.setSelection(txtRecipientAcc.getText().length());
            radioSelf.setVisibility(View.VISIBLE);
            radioOther.setVisibility(View.VISIBLE);
            imgPickFromContacts.setVisibility(View.GONE);
            serviceCode = "ATS";
            txtRecipientAcc.setText(app.getUser_2().getPhoneNumber());
            txtRecipientAcc.setEnabled(false);
            radioSelf.setChecked(true);
            radioOther.setChecked(false);

            if (!app.getUser_2().getUserImageUrl().equals("")) {
                imgRecipient.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(),
                        profileImageWidth, profileImageHeight));
            }
            // "255" fixes the code to AIRTIME_MNO_TANZANIA. "250", "256" and "257" keep whatever
            // is selected. Every other dialing code picks the operator from the number's prefix
            // through determineMNO.
            if (app.getUser_2().getDialingCode().equals("255")) {
                airtimeMnoCode = AIRTIME_MNO_TANZANIA;
            } else if (!app.getUser_2().getDialingCode().equals("250") && !app.getUser_2().getDialingCode().equals("256") && !app.getUser_2().getDialingCode().equals("257")) {
                setSelectedMno(determineMNO(MSISDNUtils.formatMSISDN(app.getUser_2().getPhoneNumber(), app.getUser_2().getDialingCode())));
            }
        } else {
            radioSelf.setVisibility(View.GONE);
            radioOther.setVisibility(View.GONE);
            imgPickFromContacts.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to other mode, then lets the activity check the contacts permission. Opening the
     * contact list is left to setAirtimeOtherAndOpenContacts.
     */
    private void setAirtimeOther() {
        setTopupOtherOptions();

        ((DepositActivity) getActivity()).checkForContactsPermission();
    }

    /**
     * Clears and unlocks the recipient field and sets serviceCode to "ATO". It does not touch the
     * selected operator.
     */
    private void setTopupOtherOptions() {
        serviceCode = "ATO";
        txtRecipientAcc.setText("");
        txtRecipientAcc.setEnabled(true);
        radioOther.setChecked(true);
        radioSelf.setChecked(false);



    }

    /**
     * Public so the hosting activity can call it. It resets to other mode before opening the
     * contact list.
     */
    public void setAirtimeOtherAndOpenContacts() {
        setTopupOtherOptions();
        openContacts();
    }

    /**
     * The static flags on ContactsListActivity are set before the activity starts so that it reads
     * them at launch. The chosen contact comes back through the static selectedRecipient fields,
     * which onResume reads.
     */
    private void openContacts() {
        ContactsListActivity.invokingActivity = ContactsListActivity.INVOKING_ACTIVITY_AIRTIME;
        ContactsListActivity.OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK = false;
        ContactsListActivity.EXIT_ON_RESUME = false;
        startActivity(new Intent(getActivity(), ContactsListActivity.class));
    }

    /**
     * Wires each tab to the operator code for the user's dialing code, using the same branch order
     * as initiliazeMnoSelectors. Dialing codes not listed fall into the last branch and get two
     * tabs.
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

        } else {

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

    /**
     * Self, other and the contacts icon each reset the recipient mode. The contacts icon does not
     * open the list directly; it goes through setAirtimeOther like the other radio.
     */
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
     * Stores the code first, then resets all four tab labels to the default tab color. The country
     * helper then restores backgrounds and highlights the tab that matches. This full reset is why
     * all four txtMno fields must be bound in onCreateView.
     */
    public void setSelectedMno(String airtimeMnoCode) {
        this.airtimeMnoCode = airtimeMnoCode;

        txtMno1.setTextColor(ContextCompat.getColor(getActivity(), R.color.airtime_tab_color));
        txtMno2.setTextColor(ContextCompat.getColor(getActivity(), R.color.airtime_tab_color));
        txtMno3.setTextColor(ContextCompat.getColor(getActivity(), R.color.airtime_tab_color));
        txtMno4.setTextColor(ContextCompat.getColor(getActivity(), R.color.airtime_tab_color));

        if (app.getUser_2().getDialingCode().equals("250")) {
            setSelectedMno_Rwanda(this.airtimeMnoCode);
        } else if (app.getUser_2().getDialingCode().equals("256")) {
            setSelectedMno_Uganda(this.airtimeMnoCode);
        } else if (app.getUser_2().getDialingCode().equals("255")) {
            setSelectedMno_Tanzania(this.airtimeMnoCode);
        } else if (app.getUser_2().getDialingCode().equals("257")) {
            setSelectedMno_Burundi(this.airtimeMnoCode);
        } else {
            setSelectedMno_Kenya(this.airtimeMnoCode);
        }
    }

    /**
     * The country helpers all work the same way: reset every visible tab to its unselected
     * background, then highlight the one tab whose code equals the argument. A code that matches
     * none of them leaves every tab unselected.
     */
    public void setSelectedMno_Rwanda(String airtimeMnoCode) {

        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_airtime);
        layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_right_airtime);



        if (airtimeMnoCode.equals(AIRTIME_MNO_TIGO_RWANDA)) {
            layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime_selected);

            txtMno1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        } else if (airtimeMnoCode.equals(AIRTIME_MNO_MTN_RWANDA)) {
            layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_airtime_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        } else if (airtimeMnoCode.equals(AIRTIME_MNO_AIRTEL_RWANDA)) {
            layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_right_airtime_selected);
            txtMno3.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }

    public void setSelectedMno_Uganda(String airtimeMnoCode) {


        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_airtime);
        layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_center_airtime);
        layoutMno4.setBackgroundResource(R.drawable.tab_rectangle_right_airtime);

        if (airtimeMnoCode.equals(AIRTIME_MNO_MTN_UGANDA)) {
            layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime_selected);
            txtMno1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        } else if (airtimeMnoCode.equals(AIRTIME_MNO_AIRTEL_UGANDA)) {
            layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_airtime_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        } else if (airtimeMnoCode.equals(AIRTIME_MNO_ORANGE_UGANDA)) {
            layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_center_airtime_selected);
            txtMno3.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        } else if (airtimeMnoCode.equals(AIRTIME_MNO_UTL_UGANDA)) {
            layoutMno4.setBackgroundResource(R.drawable.tab_rectangle_right_airtime_selected);
            txtMno4.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }

    public void setSelectedMno_Tanzania(String airtimeMnoCode) {

        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_airtime);
        layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_right_airtime);

        if (airtimeMnoCode.equals(AIRTIME_MNO_TIGO_TANZANIA)) {
            layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime_selected);
            txtMno1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        } else if (airtimeMnoCode.equals(AIRTIME_MNO_VODACOM_TANZANIA)) {
            layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_center_airtime_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        } else if (airtimeMnoCode.equals(AIRTIME_MNO_AIRTEL_TANZANIA)) {
            layoutMno3.setBackgroundResource(R.drawable.tab_rectangle_right_airtime_selected);
            txtMno3.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }

    public void setSelectedMno_Burundi(String airtimeMnoCode) {

        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_right_airtime);


        if (airtimeMnoCode.equals(AIRTIME_MNO_ECONET_BURUNDI)) {
            layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime_selected);
            txtMno1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        } else if (airtimeMnoCode.equals(AIRTIME_MNO_SMART_BURUNDI)) {
            layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_right_airtime_selected);
            txtMno2.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }


    /**
     * Unlike the other helpers this one always highlights a tab: AIRTIME_MNO_AIRTEL selects the
     * second, and any other code, including AIRTIME_MNO_YU, selects the first.
     */
    public void setSelectedMno_Kenya(String airtimeMnoCode) {

        layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_airtime);
        layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_right_airtime);


        if (airtimeMnoCode.equals(AIRTIME_MNO_AIRTEL)) {
            layoutMno2.setBackgroundResource(R.drawable.tab_rectangle_right_airtime_selected_airtel);

            txtMno2.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        } else {
            layoutMno1.setBackgroundResource(R.drawable.tab_rectangle_left_alt_selected);

            txtMno1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }

    /**
     * Builds the account header: self recipient, profile image, account spinner and its listeners.
     * For a logged-in user with no accounts it returns at once, leaving the spinner without an
     * adapter or listener.
     */
    private void setProfileAccountView() {
        paymentMethod = 1;
        if (app.getUser_2().isUserLoggedIn() && app.getUser_2().getUserAccounts().isEmpty()) {
            return;
        }

        setAirtimeSelf();

        if (!app.getUser_2().getUserImageUrl().equals("")) {
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(),
                    profileImageWidth, profileImageHeight));

            imgProfile.setVisibility(View.VISIBLE);
            imgProfileDefault.setVisibility(View.GONE);
        }

        // The adapter is built from getPaymentSources, but the selection loops and the listener
        // below index getPaymentSourcesWithSimbaPoints, so a spinner position is read as an index
        // into that second list.
        DepositsAccountsAdapter spinnerUserAccountsAdapter = new DepositsAccountsAdapter(getActivity(), app, app.getUser_2().getPaymentSources(), spinnerTextColor);
        spinnerUserAccounts.setPopupBackgroundResource(spinnerBackgroundColor);
        spinnerUserAccounts.setAdapter(spinnerUserAccountsAdapter);
        spinnerUserAccountsAdapter.notifyDataSetChanged();


        // Neither loop breaks, so if several entries match, the last matching index becomes the
        // selection.
        if (payViaSimbaPoints) {
            for (int i = 0; i < app.getUser_2().getPaymentSourcesWithSimbaPoints().size(); i++) {
                if (app.getUser_2().getPaymentSourcesWithSimbaPoints().get(i).get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")) {
                    spinnerUserAccounts.setSelection(i);
                }
            }
        } else {
            for (int i = 0; i < app.getUser_2().getPaymentSourcesWithSimbaPoints().size(); i++) {
                if (app.getUser_2().getPaymentSourcesWithSimbaPoints().get(i).get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))) {
                    spinnerUserAccounts.setSelection(i);
                }
            }
        }

        spinnerUserAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Log.e(">>>>>", ">>>>>>>item selected");
                // Each pick updates the payment method and the amount field through
                // setDefaultAccount, and for ordinary accounts it also stores the default.
                HashMap<String,String> map= app.getUser_2().getPaymentSourcesWithSimbaPoints().get(position);
                setDefaultAccount(map);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.e(">>>>>", ">>>>>>>nothing selected");
            }
        });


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



    private void setProfileBackground() {
        layoutTopView.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Sole route to the PIN entry; the overlay's proceed button and the retry dialog both go
     * through it.
     */
    private void proceeedWithRequest() {
        showPassCodeDialog();
    }

    /**
     * serviceAuthRef is cleared so that a fresh submission is not linked to an earlier
     * authorization. The request then uses the PIN, amount and formatted recipient stored in
     * fields by earlier steps.
     */
    private void submitAirtimeRequest() {
        serviceAuthRef = "";
        setSelectedServiceCode();
        new MakeRequestTask(pin, amount, recipientAcc, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checked in this order: points mode first, then dialing codes "250", "255" and "256", then
     * the other radio, with "ATS" as the fallback.
     */
    private void setSelectedServiceCode() {
        if (payViaSimbaPoints) {
            serviceCode = "LRAIRT";
        } else if (app.getUser_2().getDialingCode().equals("250")) {
            serviceCode = "ESP";
        } else if (app.getUser_2().getDialingCode().equals("255")) {
            serviceCode = "BPS";
        } else if (app.getUser_2().getDialingCode().equals("256")) {
            serviceCode = "ATO";
        } else if (radioOther.isChecked()) {
            serviceCode = "ATO";
        } else {
            serviceCode = "ATS";
        }
    }

    /**
     * Dismisses only a dialog that is showing, so it can be called on any path without checking
     * first.
     */
    private void hideLoadingProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A "SIMBAPOINTS" source switches to points mode and a "CARDNUM" source sets payment method 2.
     * Neither replaces the default account. Any other type becomes the user's default account and
     * is saved encrypted. setupAmountViews then rebuilds the amount field for the new mode, which
     * also clears typed text when the mode is not points.
     */
    private void setDefaultAccount(HashMap<String, String> accountMap) {
        if (accountMap.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")) {
            paymentMethod = 1;
            payViaSimbaPoints = true;
        }else if(accountMap.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
            paymentMethod = 2;
            payViaSimbaPoints = false;
        } else {
            paymentMethod = 1;
            payViaSimbaPoints = false;
            app.getUser_2().setDefaultAccount(accountMap);
            persistDefaultAccount(new JSONObject(accountMap).toString());
        }
        setupAmountViews();
    }

    /**
     * The JSON text is encrypted with MCrypt, hex-encoded and stored under "PS_DEFAULT_ACCOUNT".
     * commit() writes synchronously. Any failure is logged and swallowed, so the in-memory default
     * can differ from the stored one.
     */
    private void persistDefaultAccount(String acc) {
        try {
            MCrypt mcrypt = new MCrypt(app, true);
            byte[] accByteArray = mcrypt.encrypt(acc);
            String  accIV = MCrypt.bytesToHex(accByteArray);
            editor.putString("PS_DEFAULT_ACCOUNT", accIV);
            editor.commit();
        } catch(Exception ex) {
            Log.e(">>>>>ACC>>>>",">>>>>>failed to persit default account");
        }
    }

    /**
     * The results go to TransactionStatusActivity through its static fields, so they must all be
     * assigned before startActivity. The stamp is cleared so that the next request generates a new
     * one.
     */
    private void showServiceStatusDialog(String message, double amount, String amountNarration) {

        clientStamp = "";
        TransactionStatusActivity.serviceStatus = serviceStatus;
        TransactionStatusActivity.statusMessage = message;
        TransactionStatusActivity.serviceNarration = message;
        TransactionStatusActivity.transactionID = transactionID;
        TransactionStatusActivity.serviceLabel = "DEPOSIT";
        TransactionStatusActivity.amount = amount;
        TransactionStatusActivity.serviceCode = "M2B";
        TransactionStatusActivity.transactionCategoryID = 10;
        startActivity(new Intent(getActivity(), TransactionStatusActivity.class));
        sendFirebaseAnalyticsReport(serviceStatus, amount);

        // Only statuses 1 and 901 close the deposit screen. Any other status leaves it open so the
        // user can try again.
        if (serviceStatus == 1 || serviceStatus == 901) {
            getActivity().finish();
            txtAmount.setText("");
        }
    }

    /**
     * Each AppConfigs string is split on a comma. For example, "a,b" gives two prefixes.
     */
    private void initializeAirtelMnoPrefixList() {

        airtelPrefixArray = appConfigs.getAirtelPrefixes().split(AIRTEL_PREFIX_SEPARATOR);
        yuPrefixArray = appConfigs.getYuPrefixes().split(YU_PREFIX_SEPARATOR);
    }

    /**
     * The number is formatted again for the dialing code before matching. Yu prefixes are checked
     * before Airtel prefixes, so a number matching both lists yields AIRTIME_MNO_YU. A number that
     * matches neither, or a call made before the arrays exist, yields AIRTIME_MNO_SAFARICOM.
     */
    public String determineMNO(String msisdn) {
        msisdn = MSISDNUtils.formatMSISDN(msisdn, app.getUser_2().getDialingCode());
        if(yuPrefixArray != null) {
            for (String yuPrefix : yuPrefixArray) {
                if (msisdn.startsWith(yuPrefix)) {
                    return AIRTIME_MNO_YU;
                }
            }
        }

        if(airtelPrefixArray != null) {
            for (String airtelPrefix : airtelPrefixArray) {
                if (msisdn.startsWith(airtelPrefix)) {
                    return AIRTIME_MNO_AIRTEL;
                }
            }
        }

        return AIRTIME_MNO_SAFARICOM;
    }

    /**
     * The anonymous ImageLoader sends each load through loadContactPhotoThumbnail. It is sized by
     * the theme's list item height and given an image cache with a 0.1f size argument, then asked
     * to load the URI into the recipient image.
     */
    private void loadSelectedRecipientImage(String selectedRecipientPhotoUri) {
        Log.i(">>>>>", ">>>>>"+selectedRecipientPhotoUri);
        ImageLoader mImageLoader = new ImageLoader(getActivity(), getListPreferredItemHeight()) {

            @Override
            protected Bitmap processBitmap(Object data) {
                return loadContactPhotoThumbnail((String) data, getImageSize());
            }
        };
        mImageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);
        mImageLoader.loadImage(selectedRecipientPhotoUri, imgRecipient);
    }

    /**
     * Applies a contact chosen on another screen, then registers the authorization-code receiver.
     * The receiver is registered only between onResume and onPause, so a code broadcast while the
     * fragment is paused is not received here.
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

            // Only "254" derives the operator from the contact's number. Other dialing codes keep
            // the tab already selected.
            if (app.getUser_2().getDialingCode().equals("254")) {
                setSelectedMno(determineMNO(MSISDNUtils.formatMSISDN(selectedRecipientAcc, app.getUser_2().getDialingCode())));
            }

            // The literal string "null" is treated like a missing URI, in the same way as an
            // actual null or an empty string.
            if (selectedRecipientPhotoUri != null &&
                    !selectedRecipientPhotoUri.equals("") &&
                    !selectedRecipientPhotoUri.equals("null")) {
                loadSelectedRecipientImage(selectedRecipientPhotoUri);
            } else {
                if (!selectedRecipientName.equals("")) {
                }
            }
            // Kept for the tracking string that MakeRequestTask builds.
            recipientName = selectedRecipientName;
        }

        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from within the app. The action
        // string must match the one used by whatever sends the authorization code.
        IntentFilter i = new IntentFilter("KCBAirtMessage.intent.MAIN");
        getActivity().registerReceiver(incomingActivationSmsReceiver, i, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(incomingActivationSmsReceiver);
    }

    /**
     * Resolves the theme's listPreferredItemHeight attribute and converts it to whole pixels using
     * the default display's metrics.
     */
    private int getListPreferredItemHeight() {
        final TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, typedValue, true);
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) typedValue.getDimension(metrics);
    }

    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
        // Runs on a background thread, so the Fragment may no longer be attached to an activity.
        if (!isAdded() || getActivity() == null) {
            return null;
        }

        AssetFileDescriptor afd = null;

        try {
            Uri thumbUri;
            // On Android 3.0 or later the photo data is already a Uri string.
            if (Utilities.hasHoneycomb()) {
                thumbUri = Uri.parse(photoData);
            } else {
                // Otherwise builds the thumbnail Uri from the contact Uri.
                final Uri contactUri = Uri.withAppendedPath(
                        ContactsListFragment.ContactsQuery.CONTENT_URI, photoData);

                thumbUri = Uri.withAppendedPath(contactUri, "photo");
            }
            // A missing thumbnail makes this throw FileNotFoundException. The catch below handles
            // that by returning null.
            afd = getActivity().getContentResolver().openAssetFileDescriptor(thumbUri, "r");

            FileDescriptor fileDescriptor = afd.getFileDescriptor();

            if (fileDescriptor != null) {
                // Decodes the image scaled to the requested size.
                return ImageLoader.decodeSampledBitmapFromDescriptor(
                        fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
            // The thumbnail file does not exist or cannot be opened for reading.
        } finally {
            // The finally block closes the descriptor on every path, including the early return of
            // a decoded bitmap.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // The descriptor may already be closed.
                }
            }
        }

        return null;
    }

    /**
     * Builds initials from the first character of the name and the character after the first
     * space. For "ab cd" that gives "ac", shown as "AC". A name without a space gives one letter.
     * Null or empty names leave the text unchanged.
     */
    private void setRecipientImageAlt(String name) {
        if (name != null && !name.equals("")) {
            String alt;
            if (name.contains(" ")) {
                alt = name.substring(0, 1) + name.substring(name.indexOf(" ") + 1, name.indexOf(" ") + 2);
            } else {
                alt = name.substring(0, 1);
            }

            txtRecipientImageAlt.setText(alt.toUpperCase());
        }
    }


    /**
     * Shows the confirmation as a view added to DepositActivity.confirmScreen rather than as a
     * dialog. The top view is disabled for as long as it is shown. Both buttons re-enable it, hide
     * the overlay and remove this view, so the overlay is torn down whichever button is pressed.
     */
    private void showConfirmationDialogAlt(String message) {

        String dialogTitle = "Deposit";
        if (payViaSimbaPoints) {
            dialogTitle = "Redeem Simba Points";
        }
        DepositActivity.confirmScreen.setVisibility(View.VISIBLE);
        disabled();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated against confirmScreen so it gets the right layout params, but not attached;
        // addView at the end attaches it after the listeners are set.
        final View dialogView = inflater.inflate(R.layout.dialog_view_confirmation_alt_2, DepositActivity.confirmScreen, false);

        final LinearLayout paybill = (LinearLayout) dialogView.findViewById(R.id.type);
        final LinearLayout dialogCancel = (LinearLayout) dialogView.findViewById(R.id.cancel);
        final LinearLayout dialogProceed = (LinearLayout) dialogView.findViewById(R.id.proceed);
        paybill.setVisibility(View.GONE);

        final TextView title = (TextView) dialogView.findViewById(R.id.title);
        final TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        final TextView actionOk = (TextView) dialogView.findViewById(R.id.action_ok);
        final TextView actionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);
        final TextView txtSelectProvider = (TextView) dialogView.findViewById(R.id.chktxt);

        final AppCompatRadioButton radioPesalink = (AppCompatRadioButton) dialogView.findViewById(R.id.radio_pesalink);
        final AppCompatRadioButton radioRTGS = (AppCompatRadioButton) dialogView.findViewById(R.id.radio_rtgs);
        final AppCompatRadioButton radioEFT = (AppCompatRadioButton) dialogView.findViewById(R.id.radio_eft);

        final LinearLayout layoutRadioPesalink = (LinearLayout) dialogView.findViewById(R.id.linkpesalink);
        final LinearLayout layoutRadioRTGS = (LinearLayout) dialogView.findViewById(R.id.linkrtgs);
        final LinearLayout layoutRadioEFT = (LinearLayout) dialogView.findViewById(R.id.linkeft);

        summary.setText(MyApplication.getStyledTextFromHtml(message));
        title.setText(dialogTitle);

        actionOk.setText("PROCEED");
        actionCancel.setVisibility(View.GONE);

        title.setTypeface(typefaceRegular);
        summary.setTypeface(typefaceLight);
        actionOk.setTypeface(typefaceRegular);
        actionCancel.setTypeface(typefaceRegular);
        // This later call overrides the GONE set a few lines earlier, so the cancel label ends up
        // visible.
        actionCancel.setVisibility(View.VISIBLE);
        summary.setLineSpacing(0.0f, 1.3f);

        // proceeedWithRequest runs before the overlay is removed. It only starts the passcode
        // activity, so the teardown that follows is not delayed.
        dialogProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceeedWithRequest();
                enabled();
                DepositActivity.confirmScreen.setVisibility(View.GONE);
                DepositActivity.confirmScreen.removeView(dialogView);
            }
        });

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enabled();
                DepositActivity.confirmScreen.setVisibility(View.GONE);
                DepositActivity.confirmScreen.removeView(dialogView);
            }
        });

        DepositActivity.confirmScreen.addView(dialogView);

    }

    /**
     * Utils.setViewAndChildrenEnabled is applied to the whole top view, so every input below it is
     * blocked or restored together.
     */
    public void disabled(){
        Utils.setViewAndChildrenEnabled(layoutTopView, false);
    }

    public void enabled(){
        Utils.setViewAndChildrenEnabled(layoutTopView, true);
    }

    /**
     * AlertDialog form of the confirmation, with only a proceed button. It is kept in
     * confirmationDialog so the button's handler can dismiss it before asking for the PIN.
     */
    private void showConfirmationDialog(String message) {

        String dialogTitle = "Buy Airtime";
        if (payViaSimbaPoints) {
            dialogTitle = "Redeem Simba Points";
        }

        final ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        TextView actionOk = (TextView) dialogView.findViewById(R.id.action_ok);
        TextView actionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        summary.setText(MyApplication.getStyledTextFromHtml(message));
        title.setText(dialogTitle);

        actionOk.setText("PROCEED");
        actionCancel.setVisibility(View.GONE);

        title.setTypeface(typefaceRegular);
        summary.setTypeface(typefaceLight);
        actionOk.setTypeface(typefaceMedium);
        actionCancel.setTypeface(typefaceMedium);
        actionCancel.setVisibility(View.GONE);
        summary.setLineSpacing(0.0f, 1.3f);

        builder.setView(dialogView);
        confirmationDialog = builder.create();
        Window dialogWindow = confirmationDialog.getWindow();
        WindowManager.LayoutParams lp = confirmationDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // The window is centered, and FLAG_DIM_BEHIND is cleared so the screen behind is not
        // dimmed; the other dialog builders here do the same.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);

        actionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                proceeedWithRequest();
            }
        });

        confirmationDialog.show();

    }

    /**
     * NEW_TASK with CLEAR_TASK discards the current task and starts HomeActivity as its new root,
     * with no animation.
     */
    public void reloadApplication() {
        Intent accountsIntent = new Intent(getActivity(), HomeActivity.class);
        getActivity().overridePendingTransition(0, 0);
        accountsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(accountsIntent);
    }

    /**
     * Receives the authorization code as the "KCBSVCAUTHCODE" extra. The flag is set before
     * anything else so that the timer's onFinish will not show the retry dialog even if submitting
     * the code fails.
     */
    private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SMSReceived = true;
            try {
                String activationCode = intent.getStringExtra("KCBSVCAUTHCODE");
                submitServiceAuth(activationCode);
                Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception ex) {
                Log.e("SmsReceiver", "Exception smsReceiver");
            }
        }
    };

    /**
     * cancel() comes first so that a repeat 301 restarts the full 30 seconds instead of leaving an
     * older countdown running.
     */
    public void startServiceAuthTimer() {
        timer.cancel();
        SMSReceived = false;
        timer.start();
    }

    private void showManualServiceAuthDialog() {
        showResultDialog_RetryService("Oops!", "Seems like we did not receive the Authorization Code in time.", "RETRY", "CANCEL");
    }

    /**
     * Retry clears the client stamp and goes back through the passcode screen, so a new PIN and a
     * new stamp are used. Cancel finishes the activity.
     */
    private void showResultDialog_RetryService(String title, String summary, String positiveLabel, String negativeLabel) {
        final ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view, null);
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
        TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
        TextView txtOK = (TextView) dialogView.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);
        txtOK.setText(positiveLabel);
        txtCancel.setText(negativeLabel);

        txtTitle.setTypeface(typefaceRegular);
        txtSummary.setTypeface(typefaceLight);
        txtOK.setTypeface(typefaceLight);
        txtCancel.setTypeface(typefaceLight);
        txtSummary.setLineSpacing(0.0f, 1.4f);

        builder.setView(dialogView);
        resultDialog = builder.create();
        Window dialogWindow = resultDialog.getWindow();
        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;

        dialogWindow.setAttributes(lp);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                clientStamp = "";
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
     * A dialog for typing the authorization code by hand, built from Configs strings. An empty
     * entry turns the underline red and keeps the dialog open. Typing resets the underline color,
     * and a non-empty code is submitted through submitServiceAuth.
     */
    private void showManualActivationDialog() {
        final String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
        final String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
        final String positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

        final ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_manual_activation, null);

        final TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
        final TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
        final EditText txtServiceAuthCode = (EditText) dialogView.findViewById(R.id.activation_code);
        final TextView txtServiceAuthCodeLine = (TextView) dialogView.findViewById(R.id.activation_code_line);
        final TextView actionOk = (TextView) dialogView.findViewById(R.id.action_ok);
        final TextView actionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);

        txtTitle.setText(title);
        txtSummary.setText(summary);
        actionOk.setText(positiveLabel);
        actionCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(typefaceRegular);
        txtSummary.setTypeface(typefaceLight);
        actionOk.setTypeface(typefaceMedium);
        actionCancel.setTypeface(typefaceMedium);
        actionCancel.setVisibility(View.GONE);
        txtSummary.setLineSpacing(0.0f, 1.3f);

        builder.setView(dialogView);
        final AlertDialog manualActivationDialog = builder.create();
        Window dialogWindow = manualActivationDialog.getWindow();
        WindowManager.LayoutParams lp = manualActivationDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        manualActivationDialog.setCancelable(true);
        // Back can dismiss it, but a touch outside cannot, so a stray tap does not drop the entry.
        manualActivationDialog.setCanceledOnTouchOutside(false);

        actionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String authCode = txtServiceAuthCode.getText().toString().trim();
                if (authCode.equals("")) {
                    txtServiceAuthCodeLine.setBackgroundResource(R.color.red_text_color);
                    return;
                }

                manualActivationDialog.dismiss();
                submitServiceAuth(authCode);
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
     * Sends a second request with the same PIN, amount and recipient, now carrying the code, and
     * the serviceAuthRef kept from the 301 response. The stamp is cleared first so this request
     * gets a new one. execute() uses AsyncTask's default serial executor, unlike the other
     * requests in this class.
     */
    private void submitServiceAuth(String serviceSvcAuth) {
        clientStamp = "";
        new MakeRequestTask(pin, amount, recipientAcc, serviceSvcAuth).execute();
    }

    /**
     * A status of 1 logs "buy_airtime" with the amount, the default currency and the tagged
     * category if one exists. Any other status logs "transaction_failed" with the current
     * serviceCode, which MakeRequestTask.doInBackground has set to "M2B".
     */
    private void sendFirebaseAnalyticsReport(int serviceStatus, double amount) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        if (serviceStatus == 1) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(amount));
            bundle.putString("currency", Utils.getDefaultCurrency(app));
            if (TagTransactionFragment.taggedCategory != null) {
                bundle.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
            }
            mFirebaseAnalytics.logEvent("buy_airtime", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("service", serviceCode);
            mFirebaseAnalytics.logEvent("transaction_failed", bundle);
        }
    }

    /**
     * Lists redeemOptionsList in a centered, undimmed dialog. The dialog is kept in
     * redeemOptionsDialog so that RedeemOptionsAdapter's click handlers can dismiss it.
     */
    private void showRedeemOptionsDialog() {
        int SpinnerImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);

        RedeemOptionsAdapter spinnerAdapter = new RedeemOptionsAdapter();
        final ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.select_user_account_alt, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.list_profile);
        listView.setAdapter(spinnerAdapter);
        TextView summary = (TextView) dialogView.findViewById(R.id.select_user_account_summary);
        summary.setText("Select Amount");
        summary.setTypeface(typefaceRegular);

        builder.setView(dialogView);
        redeemOptionsDialog = builder.create();
        Window dialogWindow = redeemOptionsDialog.getWindow();
        WindowManager.LayoutParams lp = redeemOptionsDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        redeemOptionsDialog.setCancelable(true);
        redeemOptionsDialog.setCanceledOnTouchOutside(true);
        redeemOptionsDialog.show();
    }

    /**
     * The AppConfigs string is split on '^' into options and each option on '*' into two fields,
     * so "a*b^c*d" yields two RedeemOption objects. An option without '*' throws, and the catch
     * keeps only the options parsed before it.
     */
    private void initilializeRedeemOptionsList() {
        redeemOptionsList.clear();

        try {
            String[] options = appConfigs.getRedeemAirtimeOptions().split("\\^");
            for (String option: options) {
                String[] optionElements = option.split("\\*");
                RedeemOption redeemOption = new RedeemOption(optionElements[0], optionElements[1]);
                redeemOptionsList.add(redeemOption);
            }
        } catch(Exception ex) {
            Log.i(">>>>>>>>>>>>", ">>>>>>>>>>exception>>>>>>>>>>>");
        }
    }

    /**
     * Sends one transfer request and sends the outcome to the right follow-up. Values come from
     * the constructor and from shared fields. Results are written to fields on the background
     * thread and read in onPostExecute on the UI thread.
     */
    private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {
        private String pin, ref, recipientAcc, serviceAuthCode, dialogTitle, statusMessage;
        private double amount;
        private MCrypt mcrypt;

        public MakeRequestTask(String pin, double amount, String recipientAcc, String serviceAuthCode) {
            this.pin = pin;
            this.amount = amount;
            this.recipientAcc = recipientAcc;
            this.serviceAuthCode = serviceAuthCode;
            // MCrypt is created once per task and used both to generate the client stamp and to
            // decrypt the 902 reference.
            mcrypt = new MCrypt(app, true);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            try {

                // An existing stamp is reused. Only an empty one triggers
                // Utils.generateClientStamp, and callers decide which case applies by clearing the
                // field or not.
                if (clientStamp.equals("")) {
                    clientStamp = Utils.generateClientStamp(app, mcrypt);
                }

                // Whatever serviceCode held before is replaced here, so the request, the tracking
                // check below and the failure analytics all see "M2B".
                serviceCode = "M2B";
                Log.e(">>>", ">>>>>>>>>>>>>>>>>>> service ::: " + serviceCode);

                JSONObject paymentResponse = ServerCommunication.makestkTransferServiceRequest(getActivity(),
                        mcrypt, app, serviceCode, app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin,
                        recipientAcc, amount, currency,
                        "M2B",
                        saveAcc, 10, clientStamp,
                        serviceAuthRef, serviceAuthCode, masterpassCode, extra2, paymentMethod);

                serviceStatus = paymentResponse.getInt("status");
                statusMessage = paymentResponse.getString("message");

                // Status 301 means authorization is required: only the reference is stored, and
                // onPostExecute starts the wait for the code.
                if (serviceStatus == 301) {
                    serviceAuthRef = paymentResponse.getString("svc_auth_ref");

                } else if (serviceStatus != 1 &&
                        serviceStatus != 901 &&
                        serviceStatus != 902) {
                    // Any status other than 1, 901, 902 and 301 counts as failure; trxid and ref
                    // are not read.
                    dialogTitle = "Failure";
                } else {
                    // Statuses 1, 901 and 902 must carry "trxid" and "ref". If either is missing,
                    // getString throws and the catch below turns the result into status 4.
                    transactionID = paymentResponse.getString("trxid");
                    ref = paymentResponse.getString("ref");

                    //Track Service
                    if (serviceCode.equals("ATS") || serviceCode.equals("ATO")) {
                        String serviceTopupDetails = (serviceCode + ",")
                                + (recipientAcc + ",")
                                + (airtimeMnoCode + ",")
                                + (recipientName + ",")
                                + selectedRecipientPhotoUri;

                        UserUtils.addTransactionToTopServiceCount(getActivity(), serviceTopupDetails);
                    }
                }
            } catch (Exception ex) {

                // Any exception, network or parsing, becomes status 4 with a generic message. An
                // extra hint is added when Utils.isOnline reports no connection.
                serviceStatus = 4;
                dialogTitle =  "Failure";
                statusMessage = "An error occurred.";
                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
                if (!Utils.isOnline(getActivity())) {
                    statusMessage = "An error occurred. Kindly check your internet connection";
                }
            }

            // The Boolean result is always null; onPostExecute ignores it and reads the fields
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {

                // 404 hides the progress dialog and shows the profile reset dialog.
                if (serviceStatus == 404) {
                    hideLoadingProgress();
                    Utils.showProfileResetDialog(getActivity());
                } else if (serviceStatus == 301) {
                    // The progress dialog stays up while the code is awaited, so that the timer's
                    // onFinish can tell the request is still pending.
                    startServiceAuthTimer();
                } else if(serviceStatus == 902) {

                    hideLoadingProgress();
                    // The "ref" of a 902 response is decrypted, trimmed and kept in
                    // masterpassCode, which goes out with later requests, before the external
                    // module opens.
                    masterpassCode = new String(mcrypt.decrypt(ref)).trim();

                    Utils.openMasterPassModule(getActivity(), masterpassCode);
                } else {

                    hideLoadingProgress();
                    // Only a successful request caches the PIN in the app and starts its reset
                    // timer. The local copy is cleared on every path that reaches the status
                    // screen.
                    if (serviceStatus == 1) {
                        app.getUser_2().setPin(pin);
                        app.startResetPinTimer();
                    }

                    resetPin();
                    showServiceStatusDialog(statusMessage, amount, "");
                }
            } catch (Exception ex) {
                Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
            }
        }
    }

    /**
     * Request code 522 links this launch to the check in onActivityResult. The PIN itself comes
     * back through app.getTempPin, not through the result intent.
     */
    private void showPassCodeDialog() {
        startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), 522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 522) {

            if (app == null) {
                app = (MyApplication) getActivity().getApplication();
            }

            if (resultCode == Activity.RESULT_OK) {
                // The request proceeds only with RESULT_OK and a non-empty temporary PIN. A
                // cancelled passcode screen leaves the form as it was.
                if (app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
                    onPinEntered(app.getTempPin());
                }
            }
        }
    }

    public void onPinEntered(String pin) {
        this.pin = pin;
        submitAirtimeRequest();
    }

    private void resetPin() {
        pin = "";
    }

    /**
     * Caches the row's views in its tag so a recycled row skips the findViewById calls.
     */
    private class ViewHolder {
        TextView txtAmountLabel;
        CheckBox chkAmount;
    }


    /**
     * Reads redeemOptionsList directly, so the item count follows the list's current size.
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
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.user_account_layout, null);
            return view;
        }

        @Override

        public View getView(int position, View list_view, ViewGroup parent) {

            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            DepositFragment.ViewHolder holder;
            // Rows are inflated only when no recycled view is passed in. Otherwise the holder is
            // taken from the view's tag.
            if (list_view == null) {
                list_view = mInflater.inflate(R.layout.duration_item, parent, false);

                holder = new DepositFragment.ViewHolder();
                holder.txtAmountLabel = (TextView) list_view.findViewById(R.id.duration_label);
                holder.chkAmount = (CheckBox) list_view.findViewById(R.id.checkbox);

                list_view.setTag(holder);
            } else {
                holder = (DepositFragment.ViewHolder) list_view.getTag();
            }

            final RedeemOption redeemOption = redeemOptionsList.get(position);
            // Options are compared by key, so the check mark follows the selected option even
            // though each call to getView returns a new row object.
            if (selectedRedeemOption != null &&
                    selectedRedeemOption.getKey().equals(redeemOption.getKey())) {
                holder.chkAmount.setChecked(true);
            } else {
                holder.chkAmount.setChecked(false);
            }

            holder.txtAmountLabel.setTypeface(typefaceRegular);
            holder.txtAmountLabel.setText(redeemOption.getLabel());

            list_view.setTag(holder);

            // Row and checkbox do the same thing. They record the choice, put its label in the
            // amount field (which runs the amount text watcher) and close the dialog.
            list_view.setOnClickListener(new View.OnClickListener() {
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
            return list_view;
        }

    }


    private void fetchMasterpassTransactionStatus() {
        clientStamp = "";
        serviceCode = "MSTPSSFTCHS";
        new MakeRequestTask(pin, amount, recipientAcc, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refreshes the application object and AppConfigs off the UI thread, then builds the views on
     * the UI thread. initializeViews runs only after appConfigs is replaced, because the prefix
     * and redeem-option parsing read from it.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Created when the task is constructed, so getActivity() must be non-null at that moment;
         * onActivityCreated guarantees it.
         */
        private ProgressDialog initializeProgressDialog = new ProgressDialog(getActivity());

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

                // Any exception from initializeViews is swallowed here, leaving a screen with only
                // the listeners wired before the failing step.
                initializeViews();
            } catch (Exception ex) {
            }
        }
    }
}
