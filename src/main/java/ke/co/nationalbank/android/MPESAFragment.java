/*
 * Runs a send-to-mobile-money form: the user picks a recipient number, an amount and a payment
 * source, then confirms before a request goes to the server. Setup is staged: onCreate loads
 * fonts, onCreateView binds views, and onActivityCreated starts InitializeFragmentTask, whose
 * onPostExecute wires every listener through initializeViews. Submitting runs showPassCodeLayout
 * (validation and summary), then the confirmation overlay, then proceeedWithRequest (PIN), then
 * submitRequest, then startSmsRetrieverListener, then MakeRequestTask. The server status then
 * decides the next step: wait for an SMS code and resend, open the masterpass flow, or hand the
 * result to TransactionStatusActivity. The UI thread and the background task share state through
 * fields such as pin, amount, serviceAuthRef and serviceStatus, and through the static mnoCode and
 * clientStamp.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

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
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

import widget.BezelImageView;

/**
 * The static fields in this class are shared by every instance and by other screens. topService,
 * mnoCode, clientStamp and the selectedRecipient fields can be written elsewhere before this
 * fragment reads them, and they keep their values after the fragment is gone.
 */
public class MPESAFragment extends Fragment {

    // Constants
    public static final String AIRTIME_MNO_AIRTEL = "AIRTAIRTEL";
    /**
     * topupOption compares its argument with the literal "AIRTSAF", the same text as this
     * constant. It then stores one of these two AIRTIME values in the static mnoCode through
     * setSelectedMno.
     */
    public static final String AIRTIME_MNO_SAFARICOM = "AIRTSAF";
    private static final boolean DEBUG = false;
    /**
     * These MNO_CODE values end up in mnoCode and are sent with every request. MNO_CODE_MTN_RWANDA
     * and MNO_CODE_MTN_UGANDA hold the same text, so a check on mnoCode alone cannot tell them
     * apart. The code therefore tests the user's dialing code first and compares mnoCode only
     * inside that branch.
     */
    public static final String MNO_CODE_AIRTEL = "3";
    public static final String MNO_CODE_AIRTEL_RWANDA = "167";
    public static final String MNO_CODE_AIRTEL_TANZANIA = "amcashin";
    public static final String MNO_CODE_AIRTEL_UGANDA = "28";
    public static final String MNO_CODE_MNO_YU = "1";
    public static final String MNO_CODE_MPESA = "2";
    public static final String MNO_CODE_MPESA_TANZANIA = "vmcashin";
    public static final String MNO_CODE_MTN_RWANDA = "MTN";
    public static final String MNO_CODE_MTN_UGANDA = "MTN";
    public static final String MNO_CODE_TIGO_RWANDA = "TGO";
    public static final String MNO_CODE_TIGO_TANZANIA = "tpcashin";
    public static final String SELECTED_MNO_LABEL_AIRTEL = "Send to Airtel Money";
    public static final String SELECTED_MNO_LABEL_MTN = "Send to MTN Money";
    public static final String SELECTED_MNO_LABEL_TIGO = "Send to Tigo Cash";
    /**
     * onActivityResult uses this value to tell the PasscodeActivity result apart from any other
     * result sent to this fragment.
     */
    private static final int REQUEST_CODE_PASSCODE = 522;
    /**
     * topService is read once in initializeViews to prefill the service code and recipient, and it
     * is set to null straight after. A later re-initialisation therefore does not apply the same
     * prefill again.
     */
    public static TopService topService;
    /**
     * mnoCode is static, so a value chosen on one screen stays for the next instance. It starts as
     * MNO_CODE_MPESA. setSelectedMno overwrites it, and so do initializeFragmentViews and
     * showPassCodeLayout for dialing codes they do not list. MakeRequestTask reads it on a
     * background thread when it builds the request.
     */
    public static String mnoCode = MNO_CODE_MPESA;
    private MyApplication app;
    private Category category;
    private int profileImageWidth, profileImageHeight;
    private Typeface tf, tf2, tf3;

    // Layouts
    private FrameLayout layoutContainer;
    private RelativeLayout spinner_accounts_holder;
    private LinearLayout layoutNumber1, layoutNumber2, layoutNumber3, layoutNumber4, layoutNumber5, layoutNumber6,
            layoutNumber7, layoutNumber8, layoutNumber9, layoutNumber0, layoutNumberDelete, layoutGo, layoutPinHolder,
            layoutType;
    private RelativeLayout relSafcom, relAirtel;
    private TextView txtSafcom, txtAirtel;
    private RelativeLayout layoutArrow;

    // TextViews
    private TextView txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5, txtNumber6, txtNumber7, txtNumber8,
            txtNumber9, txtNumber0;
    private TextView txtNumberExtras1, txtNumberExtras2, txtNumberExtras3, txtNumberExtras4, txtNumberExtras5,
            txtNumberExtras6, txtNumberExtras7, txtNumberExtras8, txtNumberExtras9, txtNumberExtras0;
    private TextView txtPhoneNumber;
    private TextView txtEnterPinLabel;
    private TextView txtLinkSubmit;
    private TextView txtRecipientImageAlt;
    private TextView txtAmountLine;
    private ImageView image_spinner_accounts;
    private ImageView img4;

    // ImageViews
    private ImageView imgNumberDelete;
    private ImageView imgPickFromContacts;
    private EditText txtAmount;
    private BezelImageView imgProfile, imgProfileDefault, imgRecipient, imgRecipientDefault;
    private AlertDialog passCodeDialog, confirmationDialog, recipientsDialog, resultDialog;

    // Other Views
    private ProgressDialog progressDialog;
    private RelativeLayout lineCancel;
    private RelativeLayout layoutRecipient;
    private AppCompatRadioButton radioSelf;
    private AppCompatRadioButton radioOther;
    private Button btnGo;
    private RelativeLayout linkSubmit;
    private RelativeLayout layoutTopView;
    private RelativeLayout layoutProfileAccount;
    private EditText txtRecipientAcc;
    private String recipientAcc;
    private Spinner spinnerUserAccounts;
    /**
     * paymentMethod is 1 for linked accounts and points and 2 for a bank card. A value of 2 makes
     * proceeedWithRequest skip the PIN and send "0", and it is also passed to the server and to
     * the summary text.
     */
    private int paymentMethod = 1;
    /**
     * Holds the dot drawables used for entered PIN digits. pinCircleDrawables refills it each time
     * it runs empty.
     */
    private Stack<Integer> stackPinCircleDrawables;
    private DecimalFormat decimalFormatter;
    /**
     * While clientStamp is non-blank, each request reuses it. MakeRequestTask generates a new one
     * only when it is blank. submitServiceAuth, the retry button, fetchMasterpassTransactionStatus
     * and showServiceStatusDialog clear it, so each of those starts a fresh stamp.
     */
    public static String clientStamp = "";
    /**
     * These four statics hand the contact picked on the contacts screen back to this fragment.
     * onResume reads them once when recipientSelected is true and clears that flag before using
     * them.
     */
    public static boolean recipientSelected = false;
    public static String selectedRecipientAcc = "";
    public static String selectedRecipientName = "";
    public static String selectedRecipientPhotoUri = "";
    private String jobCategory;
    private SharedPreferences.Editor editor;
    private SharedPreferences settings;

    // Variables
    private int spinnerBackgroundColor, spinnerTextColor;
    private int profileBackgroundColor;
    private int linkBackgroundResource;
    private int backBackgroundmage;
    /**
     * MakeRequestTask.doInBackground writes serviceStatus from the server reply, or sets it to 4
     * when the call throws. onPostExecute, showServiceStatusDialog and the analytics report then
     * read it on the UI thread.
     */
    private int serviceStatus;
    /**
     * SMSReceived is reset to false by submitRequest and set to true by the SMS broadcast
     * receiver. When the timer finishes, the retry dialog is offered only if this flag is still
     * false.
     */
    private boolean SMSReceived = false;
    /**
     * serviceAuthRef is emptied for each new submitRequest and filled from "svc_auth_ref" when the
     * server answers 301. The follow-up request, which carries the SMS code, sends it back.
     */
    private String serviceAuthRef = "";
    /**
     * masterpassCode stays empty until a 902 reply, when it gets the decrypted "ref". From then on
     * every request sends it, including fetchMasterpassTransactionStatus.
     */
    private String masterpassCode = "";
    private String transactionID = "";
    private double amount;
    private String recipientName = "";
    private String serviceCode = "MPS";
    private int position;
    /**
     * pin holds the digits typed on the keypad, the PIN cached on the user object, the PIN
     * returned by PasscodeActivity, or "0" for card payments. resetPin empties it after a final
     * server result.
     */
    private String pin = "";
    private boolean HMS_SMS_BROADCAST_PROCESSING_IN_PROGRESS = false;
    private boolean fetchedOnline = false;
    private int mShortAnimationDuration;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    int phoneType;

    /**
     * The timer gives the SMS code 30000 ms (30 s) to arrive after a 301 reply. Ticks every 1500
     * ms do nothing. If no SMS has arrived and the progress dialog is still up, onFinish swaps the
     * dialog for the retry prompt, and any exception from these dialog calls is swallowed.
     */
    private CountDownTimer timer = new CountDownTimer(30000, 1500) {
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

        public void onTick(long millisUntilFinished) {
        }
    };

    //SMS activation code broadcast receivers
    private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
        // The receiver sets SMSReceived before anything else, so the timer's onFinish no longer
        // offers a retry. It reads the code from the "KCBSVCAUTHCODE" extra and resubmits with the
        // stored pin, amount, recipient and serviceAuthRef. It is registered in onResume and
        // unregistered in onPause, so it only listens while the fragment is resumed.
        public void onReceive(Context context, Intent intent) {
            SMSReceived = true;
            try {
                String serviceAuthCode = intent.getStringExtra("KCBSVCAUTHCODE");//extract the message.
                submitServiceAuth(serviceAuthCode);
                Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception e) {
                Log.e("SmsReceiver", "Exception smsReceiver");
            }
        }
    };
    private BroadcastReceiver otpSmsBroadcastReceiver_Huawei = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public static MPESAFragment create() {
        return new MPESAFragment();
    }

    /**
     * Loads the three typefaces used throughout: tf is Roboto Light, tf2 is Roboto Regular and tf3
     * is Roboto Medium. They are ready before any dialog or view styling runs, because all of that
     * happens later in the lifecycle.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This only binds views and sets the first tile backgrounds; no click listeners are
        // attached here. Until InitializeFragmentTask finishes and calls initializeViews, taps on
        // the form have no effect.
        View rootView = inflater.inflate(R.layout.mpesa_alt_3, container, false);
        layoutContainer = (FrameLayout) rootView.findViewById(R.id.container);
        txtAmount = (EditText) rootView.findViewById(R.id.amount);
        txtRecipientAcc = (EditText)rootView.findViewById(R.id.recipient_acc);
        txtRecipientImageAlt = (TextView) rootView.findViewById(R.id.recipient_image_alt);
        txtAmountLine = (TextView) rootView.findViewById(R.id.amount_line);
        image_spinner_accounts = (ImageView)rootView.findViewById(R.id.image_spinner_accounts);
        img4 = (ImageView) rootView.findViewById(R.id.img4);
        img4.setColorFilter(getActivity().getResources().getColor(R.color.puple));
        layoutTopView = (RelativeLayout) rootView.findViewById(R.id.top_view);
        layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
        linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
        txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
        lineCancel = (RelativeLayout) rootView.findViewById(R.id.link_cancel);
        imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
        imgProfileDefault = (BezelImageView) rootView.findViewById(R.id.profile_image_default);
        //airtime service provider
        relSafcom = (RelativeLayout) rootView.findViewById(R.id.relSafcom);
        relAirtel = (RelativeLayout) rootView.findViewById(R.id.relAirtel);
        txtSafcom = (TextView) rootView.findViewById(R.id.txtSafcom);
        txtAirtel = (TextView) rootView.findViewById(R.id.txtAirtel);
        //end of service provider section
        imgRecipient = (BezelImageView) rootView.findViewById(R.id.recipient_image);
        imgRecipientDefault = (BezelImageView) rootView.findViewById(R.id.recipient_image_default);
        layoutRecipient = (RelativeLayout) rootView.findViewById(R.id.recipient_account_header);
        radioSelf = (AppCompatRadioButton) rootView.findViewById(R.id.radio_self);
        radioOther = (AppCompatRadioButton) rootView.findViewById(R.id.radio_other);
        layoutType = (LinearLayout) rootView.findViewById(R.id.type_holder);
        imgPickFromContacts = (ImageView) rootView.findViewById(R.id.image_pick_contacts);
        layoutArrow = (RelativeLayout) rootView.findViewById(R.id.arrow_holder);
        spinner_accounts_holder = (RelativeLayout) rootView.findViewById(R.id.spinner_accounts_holder);
        spinnerUserAccounts = (Spinner) rootView.findViewById(R.id.spinner_accounts);
        // The first tile starts green and the second grey. topupOption repaints them later and
        // also updates mnoCode.
        relSafcom.setBackgroundResource(R.drawable.rect_green);
        relAirtel.setBackgroundResource(R.drawable.rect_grey);
        return rootView;
    }
    /**
     * Called from initializeFragmentViews. Tapping the first tile changes nothing. Tapping the
     * second shows the "coming soon" dialog and leaves mnoCode unchanged.
     */
    public void airtimelisteners(){
        relSafcom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }

        });
        relAirtel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showComingsoonDialog();
            }

        });

    }
    /**
     * Repaints both tiles and stores the matching AIRTIME constant in the static mnoCode. Only the
     * exact text "AIRTSAF" selects the first tile. Any other non-null value, such as "AIRTAIRTEL",
     * selects the second. A null argument throws at tt.equals.
     */
    public void topupOption(String airtmno){

        txtSafcom.setText("SAFARICOM");
        txtAirtel.setText("AIRTEL");
        String tt = airtmno;
        if(tt.equals("AIRTSAF")){
            txtSafcom.setTextColor(getResources().getColor(R.color.color_white));
            txtAirtel.setTextColor(getResources().getColor(R.color.nat_grey_color));

            relSafcom.setBackgroundResource(R.drawable.rect_green);
            relAirtel.setBackgroundResource(R.drawable.rect_grey);

            setSelectedMno(AIRTIME_MNO_SAFARICOM);

        }else {
            txtSafcom.setTextColor(getResources().getColor(R.color.nat_grey_color));
            txtAirtel.setTextColor(getResources().getColor(R.color.color_white));

            relSafcom.setBackgroundResource(R.drawable.rect_grey);
            relAirtel.setBackgroundResource(R.drawable.rect_red);
            setSelectedMno(AIRTIME_MNO_AIRTEL);
        }

    }
    /**
     * Reuses the register dialog layout with its terms checkbox hidden; both buttons only dismiss.
     * The dialog is stored in resultDialog, replacing any earlier reference held there.
     */
    private void showComingsoonDialog(){
        ContextThemeWrapper themedContext;
        themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(themedContext);
        View confirmationDialogView = getLayoutInflater().inflate(R.layout.dialog_view_register, null);
        TextView titleTextView = (TextView) confirmationDialogView.findViewById(R.id.title);
        TextView summaryTextView = (TextView) confirmationDialogView.findViewById(R.id.summary);
        TextView okTextView = (TextView) confirmationDialogView.findViewById(R.id.action_ok);
        TextView cancelTextView = (TextView) confirmationDialogView.findViewById(R.id.action_cancel);
        CheckBox chkTxtView = (CheckBox) confirmationDialogView.findViewById(R.id.checkbox_terms);
        chkTxtView.setVisibility(View.GONE);

        summaryTextView.setText(MyApplication.getStyledTextFromHtml("Service coming soon"));
        titleTextView.setText("AIRTEL MONEY");
        okTextView.setText("OK");
        cancelTextView.setText("CANCEL");
        titleTextView.setTypeface(tf2);
        summaryTextView.setTypeface(tf);
        okTextView.setTypeface(tf2);
        cancelTextView.setTypeface(tf2);
        chkTxtView.setTypeface(tf);
        summaryTextView.setLineSpacing(0, (float) 1.3);
        dialogBuilder.setView(confirmationDialogView);
        resultDialog = dialogBuilder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        okTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }
    /**
     * The app, image sizes, preferences editor and decimalFormatter are all set before
     * initializeFragment runs. They must be, because the task's onPostExecute (through
     * initializeViews) and later submissions use them.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
        // The preferences editor created here is the one persistDefaultAccount writes through when
        // the user picks a linked account.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", getActivity().MODE_PRIVATE);
        editor = settings.edit();
        // The "#,###" pattern is not used to format here. showPassCodeLayout and submitRequest use
        // it only for its locale's grouping and decimal separators when they strip the amount text
        // before Double.parseDouble.
        decimalFormatter = new DecimalFormat("#,###");
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        initializeFragment();

        if (Utils.isHmsAvailable(getActivity())) {
            phoneType = HomeActivity.PHONE_TYPE;
        } else {
            phoneType = 1;
        }

        phoneType = HomeActivity.PHONE_TYPE;
    }

    /**
     * THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in the
     * default serial queue.
     */
    private void initializeFragment() {
        new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the UI thread from InitializeFragmentTask.onPostExecute, after the user object has
     * been refreshed. determineColors must run before the adapter is built, because the adapter
     * takes spinnerTextColor. initializeFragmentViews must run before any submission, because it
     * creates progressDialog and sets serviceCode.
     */
    private void initializeViews() {
        paymentMethod = 1;
        determineColors();
        setTextTypeFaces();
        initializeFragmentViews();
        linkSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Submission is allowed only for a logged-in user who has at least one account.
                // Anyone else gets the not-activated dialog, and no validation runs.
                if (!app.getUser_2().getUserAccounts().isEmpty() && app.getUser_2().isUserLoggedIn()) {
                    showPassCodeLayout();
                } else {
                    Utils.showNotActivatedDialog(getActivity());
                }
            }
        });

        lineCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        layoutRecipient.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setMPESAOther();
            }
        });

        imgRecipient.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setMPESAOther();
            }
        });

        intializeViews();
        setRadioClickListeners();
        setAmountTextWatcher();
        UserAccountsAdapter adapter = new UserAccountsAdapter(getActivity(), app, app.getUser_2().getPaymentSourcesWithCardAndSimbaPoints(), spinnerTextColor);
        spinnerUserAccounts.setPopupBackgroundResource(spinnerBackgroundColor);
        spinnerUserAccounts.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Selects the spinner row whose account number equals the default account's number,
        // matched by position in getUserAccounts. With two equal numbers the later index wins.
        // With no match the spinner keeps its initial position.
        for (int i = 0; i < app.getUser_2().getUserAccounts().size(); i++) {
            if (app.getUser_2().getUserAccounts().get(i).get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))) {
                spinnerUserAccounts.setSelection(i);
            }
        }

        // The chosen position is looked up in getPaymentSources and passed to setDefaultAccount.
        // That call decides paymentMethod and, for linked accounts, changes and saves the default
        // account.
        spinnerUserAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
                Log.e(">>>>>", ">>>>>>>item selected");
                HashMap<String, String> selectedAccount = app.getUser_2().getPaymentSources().get(position);
                setDefaultAccount(selectedAccount);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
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

        // The one-shot prefill from topService sets the service code and recipient. It ticks
        // "self" when the saved recipient equals the user's own number and "other" otherwise.
        // submitRequest later recomputes serviceCode through setSelectedServiceCode, so the copied
        // code does not survive to the request.
        if (topService != null) {
            serviceCode = topService.getServiceCode();

            if (topService.getRecipientAcc().equals(app.getUser_2().getPhoneNumber())) {
                radioOther.setChecked(false);
                radioSelf.setChecked(true);
            } else {
                radioOther.setChecked(true);
                radioSelf.setChecked(false);
            }

            txtRecipientAcc.setText(topService.getRecipientAcc());
            topService = null;
        }
    }

    /**
     * These fields hold resource IDs, not resolved colours. The values are fixed whatever the
     * operator.
     */
    private void determineColors() {
        backBackgroundmage = R.color.client_default_color;
        profileBackgroundColor = R.color.lightBlue;
        linkBackgroundResource = R.drawable.rectangle_with_blue_background;
        spinnerBackgroundColor = R.color.theme_color_blue_shade_1;
        spinnerTextColor = R.color.color_white;
    }

    /**
     * Creates the shared progressDialog and picks serviceCode from the dialing code. For example,
     * "256" with mnoCode "MTN" gives "B2MTN" and hides the "other" radio, while "256" with any
     * other operator gives "B2W". A dialing code not listed here gives "MPS" and also resets
     * mnoCode to MNO_CODE_MPESA.
     */
    private void initializeFragmentViews() {
        progressDialog = new ProgressDialog(getActivity());

        if (app.getUser_2().getDialingCode().equals("256")) {//Uganda
            if (mnoCode == "MTN") {
                serviceCode = "B2MTN";
                radioOther.setVisibility(View.INVISIBLE);
            } else {
                serviceCode = "B2W";
            }
        } else if (app.getUser_2().getDialingCode().equals("255")) {
            serviceCode = "BPS";
        } else if (app.getUser_2().getDialingCode().equals("250")) {
            serviceCode = "B2W";
        } else {
            serviceCode = "MPS";
            mnoCode = MNO_CODE_MPESA;
        }
        //airtime listeners

        airtimelisteners();
    }

    /**
     * Reformats the amount with grouping separators as the user types. The watcher removes itself
     * before calling setText and adds itself back at the end, because its own setText would
     * otherwise fire afterTextChanged again without end. A parse failure on text such as an empty
     * field is only logged, and the listener is still re-added.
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
                    // Strips the grouping separators before parsing. For example, "12,3456"
                    // becomes "123456", which parses to 123456 and is shown again as "123,456".
                    String v = s.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    Number n = decimalFormatterFractionalPart.parse(v);
                    int cp = txtAmount.getSelectionStart();
                    // Reformatting is skipped while the text ends with the decimal separator or
                    // has a fraction ending in "0". Formatting "12." or "1.50" would drop the
                    // trailing part and stop the user from typing it.
                    if (!endsWithDecimal && !(hasFractionalPart && v.endsWith("0"))) {
                        if (hasFractionalPart) {
                            txtAmount.setText(decimalFormatterFractionalPart.format(n));
                        } else {
                            txtAmount.setText(decimalFormatter.format(n));
                        }
                    }
                    endlen = txtAmount.getText().length();
                    // Moves the cursor by however much the text grew or shrank. For example,
                    // typing "1234" at the end gives inilen 4, cp 4 and "1,234" with endlen 5, so
                    // sel = 4 + 1 = 5, just after the last digit. An out-of-range result falls
                    // back to one before the end.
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

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // TextWatcher calls this before afterTextChanged, so the flags describe the new text.
            // "12." sets both flags, "12.5" sets only hasFractionalPart, and "12" clears both.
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

    private void showPassCodeLayout() {
        recipientAcc = txtRecipientAcc.getText().toString();
        String strAmount = txtAmount.getText().toString();
        // Checks run in this order: recipient present, recipient formatted with the user's dialing
        // code and then validated, amount present and a number, operator chosen. The first
        // failure shows a toast and stops.
        if (recipientAcc.equals("")) {
            Toast.makeText(getActivity(), "Please enter the phone number you wish to send to", Toast.LENGTH_LONG).show();
            return;
        } else {
            // The recipientAcc field now holds the number as formatted with the user's dialing
            // code, and the request sends that value. The text box keeps what the user typed.
            recipientAcc = MSISDNUtils.formatMSISDN(recipientAcc, app.getUser_2().getDialingCode());
            if (!MSISDNUtils.validatePhoneNumber(recipientAcc)) {
                Toast.makeText(getActivity(), "Please enter a valid phone number", Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (strAmount.equals("")) {
            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Only checks that the amount parses after the grouping separators are removed and the
            // decimal separator is turned into "." (for example, "1,234.50" becomes "1234.50").
            // The parsed value is thrown away, and submitRequest parses the text again the same
            // way.
            Double.parseDouble(strAmount.replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));
        } catch (NumberFormatException nfe) {
            Toast.makeText(getActivity(), "Please enter a valid amount", Toast.LENGTH_LONG).show();
            return;
        }

        // For these three dialing codes, an empty mnoCode blocks the send. Every other dialing
        // code overwrites mnoCode with MNO_CODE_MPESA, so the choice of operator is ignored there.
        if (app.getUser_2().getDialingCode().equals("250") || app.getUser_2().getDialingCode().equals("256") || app.getUser_2().getDialingCode().equals("255")) {//Rwanda, Uganda or Tanzania 250:Rwanda, 256:Uganda, 255:Tanzania
            if (mnoCode.equals("")) {
                Toast.makeText(getActivity(), "Please select the network operator", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            mnoCode = MNO_CODE_MPESA;
        }
        Log.i(">>>>>>>>>>", ">>>>>" + app.getUser_2().getDialingCode() + ">>>>>" + mnoCode);
        // Picks the word used for the recipient in the summary. The dialing code chooses the
        // branch first, which keeps the shared "MTN" code from being ambiguous. An operator code
        // not listed for that country keeps the plain "number".
        String recipientLabel = "number";
        if (app.getUser_2().getDialingCode().equals("250")) {
            if (mnoCode.equals(MNO_CODE_AIRTEL_RWANDA)) {
                recipientLabel = "Airtel number";
            } else if (mnoCode.equals(MNO_CODE_MTN_RWANDA)) {
                recipientLabel = "MTN number";
            } else if (mnoCode.equals(MNO_CODE_TIGO_RWANDA)) {
                recipientLabel = "Tigo number";
            }
        } else if (app.getUser_2().getDialingCode().equals("256")) {
            if (mnoCode.equals(MNO_CODE_AIRTEL_UGANDA)) {
                recipientLabel = "Airtel number";
            } else if (mnoCode.equals(MNO_CODE_MTN_UGANDA)) {
                recipientLabel = "MTN number";
            }
        } else if (app.getUser_2().getDialingCode().equals("255")) {
            if (mnoCode.equals(MNO_CODE_AIRTEL_TANZANIA)) {
                recipientLabel = "Airtel number";
            } else if (mnoCode.equals(MNO_CODE_MPESA_TANZANIA)) {
                recipientLabel = "MPESA number";
            } else if (mnoCode.equals(MNO_CODE_TIGO_TANZANIA)) {
                recipientLabel = "TIGO number";
            }
        } else {
            recipientLabel = "MPESA number";
        }
        // Builds the confirmation text, for example "Send <currency> 1,000 <account summary> to
        // MPESA number <formatted number>". strAmount goes in exactly as typed, grouping
        // separators included.
        String summary = "Send " + Utils.getDefaultCurrency(app) + " " + strAmount + " " + UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to " + recipientLabel + " " + recipientAcc;
        // The fee line is added only for dialing code "254", using the card fee lookup for card
        // logins and the normal lookup otherwise. A lookup result of "-1" leaves the fee sentence
        // out.
        if (app.getUser_2().getDialingCode().equals("254")) {//Kenya
            String transactionFee;
            if (app.getUser_2().isUserLoggedInWithCard()) {
                transactionFee = UserUtils.getTransactionFeeForCardService(getActivity(), "MPS", strAmount);
            } else {
                transactionFee = UserUtils.getTransactionFee(getActivity(), "MPS", strAmount);
            }
            if (!transactionFee.equals("-1")) {
                summary += "\n\n" + "You will be charged a fee of " + Utils.getDefaultCurrency(app) + " " + transactionFee + ".";
            }
        }
        // The confirmation appears as an overlay inside the hosting activity rather than as a
        // dialog; see showConfirmationDialogAlt.
        showConfirmationDialogAlt(summary);
    }

    /**
     * SIMBAPOINTS and other non-card sources set paymentMethod to 1, and CARDNUM sets it to 2.
     * Only the final branch makes the chosen source the user's default account and saves it.
     * Picking SIMBAPOINTS or a card therefore leaves the earlier default in place, and
     * MakeRequestTask sends that account's number.
     */
    private void setDefaultAccount(HashMap<String, String> paymentSource) {

        if (paymentSource.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")) {//Simba Points
            paymentMethod = 1;
        } else if (paymentSource.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {//Bank Card
            paymentMethod = 2;
        } else {//Linked Account
            paymentMethod = 1;
            app.getUser_2().setDefaultAccount(paymentSource);
            JSONObject accountObject = new JSONObject(paymentSource);
            String accountString = accountObject.toString();
            persistDefaultAccount(accountString);
        }

    }


    /**
     * Turns the account map into a JSON string, encrypts it with MCrypt, hex-encodes it and stores
     * it under "PS_DEFAULT_ACCOUNT". It uses commit, which writes synchronously. A failure is only
     * logged, and the in-memory default that setDefaultAccount already changed stays changed.
     */
    private void persistDefaultAccount(String accountString) {
        try {
            MCrypt mcrypt = new MCrypt(app, true);
            String accountStringEncoded = MCrypt.bytesToHex(mcrypt.encrypt(accountString));
            editor.putString("PS_DEFAULT_ACCOUNT", accountStringEncoded);
            editor.commit();
        } catch (Exception e) {
            Log.e(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
        }
    }

    /**
     * Chooses the PIN in this order: card payments send "0", then a PIN cached on the user is
     * reused, and otherwise PasscodeActivity is opened. The passcode path resumes later through
     * onActivityResult and onPinEntered, which both lead back into submitRequest.
     */
    private void proceeedWithRequest() {
        if (paymentMethod == 2) {
            pin = "0";
            submitRequest();
        } else if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            submitRequest();
        } else {
            showPassCodeDialog();
        }
    }

    private void setTextTypeFaces() {
        txtRecipientAcc.setTypeface(tf);
        txtAmount.setTypeface(tf);
        txtLinkSubmit.setTypeface(tf);
        radioSelf.setTypeface(tf);
        radioOther.setTypeface(tf);
    }

    /**
     * Fills in and ticks the user's own number and shows their photo on the recipient image when a
     * URL exists. A user with no stored number gets both radios hidden, so they can only type a
     * recipient.
     */
    private void setMPESASelf() {

        if (!app.getUser_2().getPhoneNumber().equals("")) {
            txtRecipientAcc.setText(app.getUser_2().getPhoneNumber());
            txtRecipientAcc.setSelection(txtRecipientAcc.getText().length());
            radioSelf.setVisibility(View.VISIBLE);
            radioOther.setVisibility(View.VISIBLE);
            imgPickFromContacts.setVisibility(View.GONE);
            radioSelf.setChecked(true);
            radioOther.setChecked(false);
            if (!app.getUser_2().getUserImageUrl().equals("")) {
                imgRecipient.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
            }
        } else {
            radioSelf.setVisibility(View.GONE);
            radioOther.setVisibility(View.GONE);
            imgPickFromContacts.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the recipient and ticks "other", then asks the hosting MPESAActivity to check
     * contacts permission. The contacts list itself opens through the public
     * setMPESAOtherAndOpenContacts.
     */
    private void setMPESAOther() {
        setMpesaOtherOptions();
        ((MPESAActivity) getActivity()).checkForContactsPermission();
    }

    private void setMpesaOtherOptions() {
        txtRecipientAcc.setText("");
        txtRecipientAcc.setFocusable(true);
        txtRecipientAcc.setClickable(false);
        txtRecipientAcc.setEnabled(true);
        radioOther.setChecked(true);
        radioSelf.setChecked(false);
    }

    public void setMPESAOtherAndOpenContacts() {
        setMpesaOtherOptions();
        openContacts();
    }

    /**
     * These static flags on ContactsListActivity are set before it starts. The contact the user
     * picks comes back through this fragment's static selectedRecipient fields, which onResume
     * reads.
     */
    private void openContacts() {
        ContactsListActivity.invokingActivity = ContactsListActivity.INVOKING_ACTIVITY_DEFAULT;
        ContactsListActivity.OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK = false;
        ContactsListActivity.EXIT_ON_RESUME = false;
        startActivity(
                new Intent(getActivity(), ContactsListActivity.class));
    }

    private void setRadioClickListeners() {
        radioSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMPESASelf();
            }
        });

        radioOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMPESAOther();
            }
        });

        imgPickFromContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMPESAOther();
            }
        });

        spinner_accounts_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerUserAccounts.performClick();
            }
        });
    }

    /**
     * A logged-in user with no accounts returns early, so neither the own-number prefill nor the
     * profile image is applied. A logged-in user with accounts, or a user who is not logged in,
     * continues to setMPESASelf.
     */
    private void intializeViews() {
        if (app.getUser_2().isUserLoggedIn()) {
            if (!app.getUser_2().getUserAccounts().isEmpty()) {

            } else {
                return;
            }
        } else {
            app.getUser_2().getPhoneNumber().equals("");
        }
        setMPESASelf();
        if (!app.getUser_2().getUserImageUrl().equals("")) {
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
            imgProfile.setVisibility(View.VISIBLE);
            imgProfileDefault.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses a colour set by operator. The MTN, Tigo and Airtel codes each have their own set,
     * and anything else uses the default. The chosen text-colour resource becomes the popup
     * background of the accounts spinner.
     */
    private void setProfileBackground() {
        int bcolor, bdrawableId, tcolor;
        if (mnoCode.equals(MNO_CODE_MTN_RWANDA) || mnoCode.equals(MNO_CODE_MTN_UGANDA)) {
            bcolor = R.color.button_color_17;
            tcolor = R.color.button_color_17_shade_1;
            bdrawableId = R.drawable.rectangle_border_17;
        } else if (mnoCode.equals(MNO_CODE_TIGO_RWANDA) || mnoCode.equals(MNO_CODE_TIGO_TANZANIA)) {
            bcolor = R.color.button_color_10;
            tcolor = R.color.button_color_10_shade_1;
            bdrawableId = R.drawable.rectangle_border_10;
        } else if (mnoCode.equals(MNO_CODE_AIRTEL_RWANDA) || mnoCode.equals(MNO_CODE_AIRTEL_UGANDA) || mnoCode.equals(MNO_CODE_AIRTEL_TANZANIA)) {
            bcolor = R.color.button_color_3;
            tcolor = R.color.button_color_3_shade_1;
            bdrawableId = R.drawable.rectangle_border_3;
        } else {
            bcolor = R.color.client_default_color;
            tcolor = R.color.theme_color_6;
            bdrawableId = R.drawable.rectangle_with_green_border;
        }
        spinnerUserAccounts.setPopupBackgroundResource(tcolor);
    }

    /**
     * An empty PIN only shows a toast. Otherwise the method closes the keypad dialog if one exists
     * and parses the amount the same way showPassCodeLayout checked it. It clears serviceAuthRef
     * and SMSReceived so that state from an earlier attempt cannot leak in. It then recomputes
     * serviceCode, which replaces any "MSTPSSFTCHS" left by a status fetch, and starts the SMS
     * listener, which in turn sends the request.
     */
    private void submitRequest() {
        if (pin.equals("")) {
            Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
        } else {
            if (passCodeDialog != null) {
                passCodeDialog.dismiss();
            }
            amount = Double.parseDouble( txtAmount.getText().toString().replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));
            serviceAuthRef = "";
            SMSReceived = false;
            setSelectedServiceCode();
            startSmsRetrieverListener();
        }
    }

    /**
     * Sends the first request with an empty auth code. The task copies pin, amount and
     * recipientAcc when it is built, so later edits to these fields do not change a request
     * already in flight.
     */
    private void submitRequest_post() {
        new MakeRequestTask(this.pin, this.amount, this.recipientAcc, "").executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // This method will start SMS listener
    private void startSmsRetrieverListener() {
        // GMS is checked before HMS. When neither is available, only a toast is shown and no
        // request is sent.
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

    private void startSmsRetrieverListener_Huawei() {
    }

    /**
     * versionCode stays 0 when the services package is not installed, so that case also takes the
     * direct-send branch below.
     */
    private void startSmsRetrieverListener_Android() {
        long versionCode = 0;
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            //unavailable
        }
        Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>v::" + versionCode);
        if (versionCode < 10200000) {//older Play services: send without the SMS retriever
            submitRequest_post();
        } else {
            // Get an instance of SmsRetrieverClient, used to start listening for a matching SMS message.
            SmsRetrieverClient client = SmsRetriever.getClient(getActivity());

            // The request goes out from the task's success listener and from its failure listener
            // alike. A failed retriever start only means the code will not be picked up
            // automatically; the timer's retry or manual entry still covers that case.
            Task<Void> task = client.startSmsRetriever();

            // The request is sent whether or not the retriever could be started.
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
    }

    /**
     * Uses the same dialing-code table as initializeFragmentViews. It does not reset mnoCode or
     * hide the radio. Example: "255" gives "BPS", "250" gives "B2W", and "254" gives "MPS".
     */
    private void setSelectedServiceCode() {
        if (app.getUser_2().getDialingCode().equals("256")) {//Uganda
            if (mnoCode == "MTN") {
                serviceCode = "B2MTN";
            } else {
                serviceCode = "B2W";
            }
        } else if (app.getUser_2().getDialingCode().equals("255")) {
            serviceCode = "BPS";
        } else if (app.getUser_2().getDialingCode().equals("250")) {
            serviceCode = "B2W";
        } else {
            serviceCode = "MPS";
        }
    }

    /**
     * progressDialog is created in initializeFragmentViews and shared by every MakeRequestTask.
     * This only dismisses it when it is currently showing.
     */
    private void hideLoadingProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Hands the result to TransactionStatusActivity through its static fields, which must all be
     * set before startActivity. It clears clientStamp so the next transaction gets a new stamp.
     * The category is 10 for dialing codes 250, 256 and 255 and 11 otherwise, and the label
     * follows mnoCode within each country. On status 1 the host activity finishes and the amount
     * is cleared.
     */
    private void showServiceStatusDialog(String message, double amount, String summary) {
        clientStamp = "";
        TransactionStatusActivity.serviceStatus = serviceStatus;
        TransactionStatusActivity.statusMessage = message;
        TransactionStatusActivity.serviceNarration = message;
        TransactionStatusActivity.transactionID = transactionID;
        TransactionStatusActivity.amount = amount;
        TransactionStatusActivity.serviceCode = "MPS";
        if (app.getUser_2().getDialingCode().equals("250")) {//Rwanda

            TransactionStatusActivity.transactionCategoryID = 10;
            if (mnoCode == MNO_CODE_TIGO_RWANDA) {
                TransactionStatusActivity.serviceLabel = "SENT TO TIGO";
            } else if (mnoCode == MNO_CODE_MTN_RWANDA) {
                TransactionStatusActivity.serviceLabel = "SENT TO MTN";
            } else {
                TransactionStatusActivity.serviceLabel = "SENT";
            }
        } else if (app.getUser_2().getDialingCode().equals("256")) {//Uganda
            TransactionStatusActivity.transactionCategoryID = 10;
            if (mnoCode == MNO_CODE_AIRTEL_UGANDA) {
                TransactionStatusActivity.serviceLabel = "SENT TO AIRTEL";
            } else if (mnoCode == MNO_CODE_MTN_UGANDA) {
                TransactionStatusActivity.serviceLabel = "SENT TO MTN";
            } else {
                TransactionStatusActivity.serviceLabel = "SENT";
            }
        } else if (app.getUser_2().getDialingCode().equals("255")) {//Tanzania

            TransactionStatusActivity.transactionCategoryID = 10;
            if (mnoCode == MNO_CODE_AIRTEL_TANZANIA) {
                TransactionStatusActivity.serviceLabel = "SENT TO AIRTEL";
            } else if (mnoCode == MNO_CODE_MPESA_TANZANIA) {
                TransactionStatusActivity.serviceLabel = "SENT TO M-PESA";
            } else if (mnoCode == MNO_CODE_TIGO_TANZANIA) {
                TransactionStatusActivity.serviceLabel = "SENT TO TIGO";
            } else {
                TransactionStatusActivity.serviceLabel = "SENT";
            }
        } else {
            TransactionStatusActivity.transactionCategoryID = 11;
            TransactionStatusActivity.serviceLabel = "SENT TO MPESA";
        }
        startActivity(
                new Intent(getActivity(), TransactionStatusActivity.class));

        sendFirebaseAnalyticsReport(serviceStatus, amount);//Google Analytics Report
        if (serviceStatus == 1) {
            getActivity().finish();
            txtAmount.setText("");
        }
    }

    /**
     * Each digit key appends its digit through appendNumberToPIN, and the delete key removes the
     * last one. The Go button closes the keypad dialog and calls submitRequest, which rejects an
     * empty PIN with a toast.
     */
    private void setPassCodeClickListners() {
        layoutNumber1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(1);
            }
        });
        layoutNumber2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(2);
            }
        });
        layoutNumber3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(3);
            }
        });
        layoutNumber4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(4);
            }
        });
        layoutNumber5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(5);
            }
        });
        layoutNumber6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(6);
            }
        });
        layoutNumber7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(7);
            }
        });
        layoutNumber8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(8);
            }
        });
        layoutNumber9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(9);
            }
        });
        layoutNumber0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(0);
            }
        });
        layoutNumberDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeNumbeFromPIN();
            }
        });
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passCodeDialog.dismiss();
                submitRequest();
            }
        });
    }

    /**
     * Appends the digit and adds one dot view for it, so the PIN length and the number of dots in
     * layoutPinHolder grow together. The dot's drawable comes from pinCircleDrawables.
     */
    private void appendNumberToPIN(int number) {
        pin += String.valueOf(number);
        View linePinEntry = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ImageView imgPinEntry = (ImageView) linePinEntry.findViewById(R.id.pin_entry);
        imgPinEntry.setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(linePinEntry);
    }

    /**
     * Removes the last PIN character and the last dot. Each step has its own guard, so pressing
     * delete on an empty PIN does nothing.
     */
    private void removeNumbeFromPIN() {
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        }
        int childCount = layoutPinHolder.getChildCount();
        if (childCount > 0) {
            View pinLastEntry = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager) pinLastEntry.getParent()).removeView(pinLastEntry);
        }
    }

    /**
     * Builds the in-app keypad dialog. resetPin runs first so digits start from an empty PIN. All
     * keypad fields must be bound before setPassCodeViews, because it styles them and attaches
     * their listeners.
     */
    private void showPassCodeDialog_bkp() {
        resetPin();
        int imageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder b = new AlertDialog.Builder(cw);
        View addListDialogView = getActivity().getLayoutInflater().inflate(R.layout.passcode_layout, null);
        txtPhoneNumber = (TextView) addListDialogView.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) addListDialogView.findViewById(R.id.enter_pin_label);
        txtPhoneNumber.setLineSpacing(0, (float) 1.1);
        layoutPinHolder = (LinearLayout) addListDialogView.findViewById(R.id.pin_holder);
        txtNumber1 = (TextView) addListDialogView.findViewById(R.id.number_1);
        txtNumber2 = (TextView) addListDialogView.findViewById(R.id.number_2);
        txtNumber3 = (TextView) addListDialogView.findViewById(R.id.number_3);
        txtNumber4 = (TextView) addListDialogView.findViewById(R.id.number_4);
        txtNumber5 = (TextView) addListDialogView.findViewById(R.id.number_5);
        txtNumber6 = (TextView) addListDialogView.findViewById(R.id.number_6);
        txtNumber7 = (TextView) addListDialogView.findViewById(R.id.number_7);
        txtNumber8 = (TextView) addListDialogView.findViewById(R.id.number_8);
        txtNumber9 = (TextView) addListDialogView.findViewById(R.id.number_9);
        txtNumber0 = (TextView) addListDialogView.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView) addListDialogView.findViewById(R.id.number_delete_image);
        txtNumberExtras1 = (TextView) addListDialogView.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) addListDialogView.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) addListDialogView.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) addListDialogView.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) addListDialogView.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) addListDialogView.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) addListDialogView.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) addListDialogView.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) addListDialogView.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) addListDialogView.findViewById(R.id.number_extras_0);
        layoutNumber1 = (LinearLayout) addListDialogView.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) addListDialogView.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) addListDialogView.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) addListDialogView.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) addListDialogView.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) addListDialogView.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) addListDialogView.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) addListDialogView.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) addListDialogView.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) addListDialogView.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) addListDialogView.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) addListDialogView.findViewById(R.id.number_delete_holder);
        btnGo = (Button) addListDialogView.findViewById(R.id.go_button);
        setPassCodeViews();
        b.setView(addListDialogView);
        passCodeDialog = b.create();
        WindowManager.LayoutParams params = passCodeDialog.getWindow().getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(params);
        passCodeDialog.show();
    }

    /**
     * Styles the digits with tf3, the letter hints with tf and the label with tf2, then attaches
     * the keypad listeners. This must run after the views are looked up in showPassCodeDialog_bkp.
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
     * Refills the stack with six drawables whenever it is empty. pop returns the last one pushed,
     * so digits show dot7, dot1, dot2, dot3, dot4 and dot6 in that order, and the seventh digit
     * starts again at dot7. removeNumbeFromPIN does not push a drawable back.
     */
    private int pinCircleDrawables() {
        if (stackPinCircleDrawables == null) {
            stackPinCircleDrawables = new Stack<Integer>();
        }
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
     * The image size passed to ImageLoader is the theme's list item height in pixels, from
     * getListPreferredItemHeight. A URI equal to "null" is skipped, so the placeholder or earlier
     * image stays.
     */
    private void loadSelectedRecipientImage(String photoUri) {
        // ImageLoader decodes the photo in a background thread and sets it on the ImageView from the UI thread.
        ImageLoader photoLoader = new ImageLoader(getActivity(), getListPreferredItemHeight()) {
            @Override
            protected Bitmap processBitmap(Object data) {
                // This gets called in a background thread and passed the data from ImageLoader.loadImage().
                return loadContactPhotoThumbnail((String) data, getImageSize());
            }
        };

        // Set a placeholder loading image for the image loader
        photoLoader.setLoadingImage(R.drawable.avatar_white);

        // Add a cache to the image loader
        photoLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);
        if (photoUri != "" && !photoUri.equals("null")) {
            photoLoader.loadImage(photoUri, imgRecipient);
        }
    }

    /**
     * app is fetched again here because it is null when onResume runs before onActivityCreated has
     * set it. A pending contact selection is consumed once: the flag is cleared, the number is
     * placed with the cursor at its end, and the photo loads when a usable URI exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(">>>>>>>", ">>>>>>>>>>................................................>>>>>>");
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        txtRecipientAcc.setEnabled(true);
        if (recipientSelected) {//set when a recipient was picked from contacts
            recipientSelected = false;

            txtRecipientAcc.setText(selectedRecipientAcc);
            txtRecipientAcc.setSelection(txtRecipientAcc.getText().length());
            if (selectedRecipientPhotoUri != null && selectedRecipientPhotoUri != ""
                    && !selectedRecipientPhotoUri.equals("null")) {
                loadSelectedRecipientImage(selectedRecipientPhotoUri);
            } else if (!selectedRecipientName.equals("")) {
            }
        }

        //register SMS Receiver
        IntentFilter smsIntentFilter = new IntentFilter("KCBMpsMessage.intent.MAIN");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver. It pairs
        // with the unregisterReceiver call in onPause, so the receiver is never registered twice.
        getActivity().registerReceiver(incomingActivationSmsReceiver, smsIntentFilter, Context.RECEIVER_NOT_EXPORTED);

        if (!Utils.isGmsAvailable(getActivity())) {
            if (Utils.isHmsAvailable(getActivity())) {
                Log.e(">>>>>>", ">>>>>>>registered HMS SMS Receiver::::");
            }
        }
    }

    /**
     * The HMS unregister runs only when GMS is missing and HMS is present. It sits in a try block,
     * so an exception, such as one for a receiver that was never registered, is logged and pause
     * carries on.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(incomingActivationSmsReceiver);

        try {
            if (otpSmsBroadcastReceiver_Huawei != null) {
                if (!Utils.isGmsAvailable(getActivity())) {
                    if (Utils.isHmsAvailable(getActivity())) {
                        getActivity().unregisterReceiver(otpSmsBroadcastReceiver_Huawei);
                        Log.e(">>>>>>", "HMS ::: SMS Receiver unregistered");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(">>>>>>", "HMS ::: exception while unregistering SMS Receiver::" + e);
        }
    }

    /**
     * Resolves the theme's listPreferredItemHeight into pixels with the current display metrics.
     * loadSelectedRecipientImage uses the result as the square decode size.
     */
    private int getListPreferredItemHeight() {
        final TypedValue typedValue = new TypedValue();

        // Resolve list item preferred height theme attribute into typedValue
        getActivity().getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, typedValue, true);

        // Create a new DisplayMetrics object
        final DisplayMetrics metrics = new DisplayMetrics();

        // Populate the DisplayMetrics
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Return theme value based on DisplayMetrics
        return (int) typedValue.getDimension(metrics);
    }

    /**
     * Returns null when the fragment is detached, when the photo is not found or when there is no
     * file descriptor; any of these leaves the placeholder shown. From Android 3.0 on, photoData
     * is parsed as a full URI. Below that it is treated as an ID appended to the contacts URI. The
     * descriptor is closed in finally on every path.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
        // Called in a background thread: skip the work if the Fragment is no longer attached to an activity.
        if (!isAdded() || getActivity() == null) {
            return null;
        }

        AssetFileDescriptor afd = null;

        try {
            Uri thumbUri;
            // If Android 3.0 and above, construct a photo content Uri in the typical way.
            if (Utilities.hasHoneycomb()) {
                thumbUri = Uri.parse(photoData);
            }
            // If below Android 3.0, append the photo content directory to the Uri, then the photo's data value (the photo ID)
            else {
                Uri contentUri = Uri.withAppendedPath(ContactsListFragment.ContactsQuery.CONTENT_URI, photoData);

                // Append the content Uri's path (Contacts/photos) to the base Uri
                thumbUri = Uri.withAppendedPath(
                        contentUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }

            // Retrieves a file descriptor for the photo thumbnail
            afd = getActivity().getContentResolver().openAssetFileDescriptor(thumbUri, "r");

            // Gets a FileDescriptor from the AssetFileDescriptor. A BitmapFactory object can decode the contents of a file
            // associated with a FileDescriptor
            FileDescriptor fileDescriptor = afd.getFileDescriptor();

            // Decode the photo file and return the result as a Bitmap, If the FileDescriptor is valid
            if (fileDescriptor != null) {
                // Decodes the bitmap
                return ImageLoader.decodeSampledBitmapFromDescriptor(fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
            /*If the file isn't found, fail silently. The method will return null.*/
        } finally {
            // If an AssetFileDescriptor was returned, try to close it
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    /*Close fails. This won't resolve the problem with missing images.*/
                }
            }
        }
        // If the decoding failed, returns null
        return null;
    }

    /**
     * Takes the first letter of the name and the letter after its first space, in upper case; for
     * example, "ab cd" becomes "AC" and "ab" becomes "A". A null or empty name leaves the text
     * unchanged.
     */
    private void setRecipientImageAlt(String name) {
        if (name != null && !name.equals("")) {
            // first letter of the first two words
            String initials;
            if (name.contains(" ")) {
                initials = name.substring(0, 1) + name.substring(name.indexOf(" ") + 1, name.indexOf(" ") + 2);
            } else {
                initials = name.substring(0, 1);
            }
            txtRecipientImageAlt.setText(initials.toUpperCase());
        }
    }

    /**
     * The progress dialog is created when the task is constructed on the UI thread, and it shows
     * in onPreExecute. doInBackground refreshes the application object off the UI thread and
     * always returns null. onPostExecute wires the form only after that refresh.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog initializeProgressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            initializeProgressDialog.setMessage("Loading...");
            initializeProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            UserUtils.refreshApplicationObject(getActivity(), app);
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (initializeProgressDialog.isShowing()) {
                    initializeProgressDialog.dismiss();
                }

                // An exception while wiring the views is logged and reported to the user, and the
                // form is then left without click listeners.
                initializeViews();
            } catch (Exception e) {
                Log.e(">>>>>>", "exception while initializing views::" + e);
                if (isAdded()) {
                    Toast.makeText(getActivity(), "An error occurred. Please try again", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Titles the dialog "Send Money" for dialing codes 250, 256, 255 and 257 and "Send Money to
     * M-PESA" otherwise. Only PROCEED is shown. Back or a tap outside cancels without sending, and
     * PROCEED dismisses the dialog and goes on to proceeedWithRequest.
     */
    private void showConfirmationDialog(String summary) {
        String title;
        if (app.getUser_2().getDialingCode().equals("250") || app.getUser_2().getDialingCode().equals("256") || app.getUser_2().getDialingCode().equals("255") || app.getUser_2().getDialingCode().equals("257")) {
            title = "Send Money";
        } else {
            title = "Send Money to M-PESA";
        }

        ContextThemeWrapper themedContext;
        themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(themedContext);
        View confirmationDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);
        TextView titleTextView = (TextView) confirmationDialogView.findViewById(R.id.title);
        TextView summaryTextView = (TextView) confirmationDialogView.findViewById(R.id.summary);
        TextView okTextView = (TextView) confirmationDialogView.findViewById(R.id.action_ok);
        TextView cancelTextView = (TextView) confirmationDialogView.findViewById(R.id.action_cancel);
        summaryTextView.setText(MyApplication.getStyledTextFromHtml(summary));
        titleTextView.setText(title);
        okTextView.setText("PROCEED");
        cancelTextView.setVisibility(View.GONE);
        titleTextView.setTypeface(tf2);
        summaryTextView.setTypeface(tf);
        okTextView.setTypeface(tf3);
        cancelTextView.setTypeface(tf3);
        cancelTextView.setVisibility(View.GONE);
        summaryTextView.setLineSpacing(0, (float) 1.3);
        dialogBuilder.setView(confirmationDialogView);
        confirmationDialog = dialogBuilder.create();

        Window window = confirmationDialog.getWindow();
        WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);

        okTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                confirmationDialog.dismiss();
                proceeedWithRequest();
            }
        });
        confirmationDialog.show();
    }

    /**
     * disabled and enabled switch the whole form tree off and on while the confirmation overlay is
     * visible, so the form cannot change under a pending confirmation.
     */
    public void disabled() {
        Utils.setViewAndChildrenEnabled(layoutTopView, false);
    }

    public void enabled() {
        Utils.setViewAndChildrenEnabled(layoutTopView, true);
    }

    /**
     * Puts the confirmation inside the static container MPESAActivity.confirmScreen and disables
     * the form. Proceed starts proceeedWithRequest before the form is re-enabled and the overlay
     * removed. Cancel only re-enables the form and removes the overlay. Each call inflates a new
     * view and removes only that one.
     */
    private void showConfirmationDialogAlt(String summary) {
        String title;
        if (app.getUser_2().getDialingCode().equals("250") || app.getUser_2().getDialingCode().equals("256") || app.getUser_2().getDialingCode().equals("255") || app.getUser_2().getDialingCode().equals("257")) {//Rwanda, Uganda, Tanzania, Burundi
            title = "Send Money";
        } else {
            title = "Send to M-PESA";
        }


        // The container is shown and the form disabled before the view is inflated and added, so
        // the form cannot be used while the overlay is being built.
        MPESAActivity.confirmScreen.setVisibility(View.VISIBLE);
        disabled();
        final View confirmationDialogView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_view_confirmation_alt_2, MPESAActivity.confirmScreen, false);
        // Create custom dialog object
        LinearLayout layoutType = (LinearLayout) confirmationDialogView.findViewById(R.id.type);
        LinearLayout layoutCancel = (LinearLayout) confirmationDialogView.findViewById(R.id.cancel);

        LinearLayout layoutProceed = (LinearLayout) confirmationDialogView.findViewById(R.id.proceed);
        layoutType.setVisibility(View.GONE);

        TextView titleTextView = (TextView) confirmationDialogView.findViewById(R.id.title);
        TextView summaryTextView = (TextView) confirmationDialogView.findViewById(R.id.summary);
        TextView okTextView = (TextView) confirmationDialogView.findViewById(R.id.action_ok);
        TextView cancelTextView = (TextView) confirmationDialogView.findViewById(R.id.action_cancel);
        TextView chkTxtView = (TextView) confirmationDialogView.findViewById(R.id.chktxt);
        AppCompatRadioButton rPesalink = (AppCompatRadioButton) confirmationDialogView.findViewById(R.id.radio_pesalink);
        AppCompatRadioButton rRTGS = (AppCompatRadioButton) confirmationDialogView.findViewById(R.id.radio_rtgs);
        AppCompatRadioButton rEFT = (AppCompatRadioButton) confirmationDialogView.findViewById(R.id.radio_eft);
        LinearLayout layoutLinkPesalink = (LinearLayout) confirmationDialogView.findViewById(R.id.linkpesalink);
        LinearLayout layoutRTGS = (LinearLayout) confirmationDialogView.findViewById(R.id.linkrtgs);
        LinearLayout layoutEFT = (LinearLayout) confirmationDialogView.findViewById(R.id.linkeft);

        summaryTextView.setText(MyApplication.getStyledTextFromHtml(summary));
        titleTextView.setText(title);
        okTextView.setText("PROCEED");
        cancelTextView.setVisibility(View.GONE);
        titleTextView.setTypeface(tf2);
        summaryTextView.setTypeface(tf);
        okTextView.setTypeface(tf2);
        cancelTextView.setTypeface(tf2);
        cancelTextView.setVisibility(View.VISIBLE);
        summaryTextView.setLineSpacing(0, (float) 1.3);

        layoutProceed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                proceeedWithRequest();
                enabled();
                MPESAActivity.confirmScreen.setVisibility(View.GONE);
                MPESAActivity.confirmScreen.removeView(confirmationDialogView);
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                enabled();

                MPESAActivity.confirmScreen.setVisibility(View.GONE);
                MPESAActivity.confirmScreen.removeView(confirmationDialogView);
            }
        });

        MPESAActivity.confirmScreen.addView(confirmationDialogView);
    }

    /**
     * Starts HomeActivity in a new, cleared task without animation, so every existing activity in
     * the task goes away, including the one hosting this fragment.
     */
    public void reloadApplication() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        getActivity().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * cancel before start means a second 301 reply restarts the full 30-second window instead of
     * running two timers.
     */
    public void startServiceAuthTimer() {
        timer.cancel();
        timer.start();
    }

    /**
     * Called when the timer runs out with no SMS. It shows the retry and cancel prompt built by
     * showResultDialog_RetryService rather than a code-entry field.
     */
    private void showManualServiceAuthDialog() {
        String title = "Oops!";
        String summary = "Seems like we did not receive the Authorization Code in time.";
        String positiveLabel = "RETRY";
        String negativeLabel = "CANCEL";
        showResultDialog_RetryService(title, summary, positiveLabel, negativeLabel);
    }

    /**
     * RETRY clears clientStamp so the resend gets a new stamp, then goes through
     * proceeedWithRequest, which may reuse the cached PIN or prompt again. CANCEL finishes the
     * host activity. A tap outside only closes the dialog.
     */
    private void showResultDialog_RetryService(String title, String summary, String positiveLabel, String negativeLabel) {
        ContextThemeWrapper themedContext;
        themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(themedContext);
        View addListDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view, null);
        TextView titleTextView = (TextView) addListDialogView.findViewById(R.id.title);
        TextView summaryTextView = (TextView) addListDialogView.findViewById(R.id.summary);
        TextView positiveButton = (TextView) addListDialogView.findViewById(R.id.action_ok);
        TextView negativeButton = (TextView) addListDialogView.findViewById(R.id.action_cancel);
        summaryTextView.setText(MyApplication.getStyledTextFromHtml(summary));
        titleTextView.setText(title);
        positiveButton.setText(positiveLabel);
        negativeButton.setText(negativeLabel);
        titleTextView.setTypeface(tf2);
        summaryTextView.setTypeface(tf);
        positiveButton.setTypeface(tf);
        negativeButton.setTypeface(tf);
        summaryTextView.setLineSpacing(0, (float) 1.4);
        dialogBuilder.setView(addListDialogView);
        resultDialog = dialogBuilder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resultDialog.dismiss();
                clientStamp = "";
                proceeedWithRequest();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resultDialog.dismiss();

                getActivity().finish();
            }
        });

        resultDialog.show();
    }

    /**
     * Lets the user type the auth code by hand. An empty code turns the underline red and keeps
     * the dialog open, and the next keystroke puts the normal colour back. A tap outside does not
     * dismiss it, while back still does because it is cancelable.
     */
    private void showManualServiceAuthDialog_1() {
        String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
        String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
        String positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

        ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(themedContext);
        View addListDialogView = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_view_manual_activation, null);
        TextView titleTextView = (TextView) addListDialogView.findViewById(R.id.title);
        TextView summaryTextView = (TextView) addListDialogView.findViewById(R.id.summary);
        final TextView txtServiceAuthCodeLine = (TextView) addListDialogView.findViewById(R.id.activation_code_line);
        final TextView txtServiceAuthCode = (EditText) addListDialogView.findViewById(R.id.activation_code);
        TextView positiveButton = (TextView) addListDialogView.findViewById(R.id.action_ok);
        TextView negativeButton = (TextView) addListDialogView.findViewById(R.id.action_cancel);
        txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
        titleTextView.setText(title);
        summaryTextView.setText(summary);
        positiveButton.setText(positiveLabel);
        negativeButton.setVisibility(View.GONE);
        titleTextView.setTypeface(tf2);
        summaryTextView.setTypeface(tf);
        positiveButton.setTypeface(tf3);
        negativeButton.setTypeface(tf3);
        negativeButton.setVisibility(View.GONE);
        summaryTextView.setLineSpacing(0, (float) 1.3);
        dialogBuilder.setView(addListDialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = alertDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String txtCode = txtServiceAuthCode.getText().toString().trim();
                if (txtCode.equals("")) {
                    txtServiceAuthCodeLine.setBackgroundResource(R.color.red_text_color);
                    return;
                }
                alertDialog.dismiss();
                submitServiceAuth(txtCode);
            }
        });

        alertDialog.show();
        txtServiceAuthCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtServiceAuthCodeLine.setBackgroundResource(R.color.theme_color_9);
            }
        });
    }

    /**
     * Sends the second request with the code from the SMS or manual entry, plus the pin, amount,
     * recipient and serviceAuthRef kept from the first. clientStamp is cleared so this request
     * gets a new stamp. It uses execute, which runs on AsyncTask's serial executor instead of the
     * thread pool used elsewhere.
     */
    private void submitServiceAuth(String serviceAuthCode) {
        clientStamp = "";
        new MakeRequestTask(pin, amount, recipientAcc, serviceAuthCode).execute();
    }

    /**
     * Status 1 logs "send_to_mpesa" with the amount, the currency and, when one is tagged, the
     * expense category. Every other status logs "transaction_failed" with the current serviceCode.
     */
    private void sendFirebaseAnalyticsReport(int serviceStatus, double amout) {
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        if (serviceStatus == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("value", String.valueOf(amout));
            bundle.putString("currency", Utils.getDefaultCurrency(app));
            if (TagTransactionFragment.taggedCategory != null) {
                bundle.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
            }
            firebaseAnalytics.logEvent("send_to_mpesa", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("service", serviceCode);
            firebaseAnalytics.logEvent("transaction_failed", bundle);
        }
    }

    /**
     * Resends with the status-fetch service code, the stored pin, amount and recipient, and the
     * masterpassCode obtained from a 902 reply. The next submitRequest puts serviceCode back
     * through setSelectedServiceCode.
     */
    private void fetchMasterpassTransactionStatus() {
        clientStamp = "";
        serviceCode = "MSTPSSFTCHS";

        new MakeRequestTask(this.pin, this.amount, this.recipientAcc, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The constructor copies the pin, amount, recipient and auth code, so each task sends the
     * values current when it was built. Server status, messages, serviceAuthRef and transactionID
     * are written back to the fragment's shared fields.
     */
    private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {
        private String pin;
        private double amount;
        private String recipientAcc;
        private String statusMessage;
        private String serviceAuthCode;
        private String dialogTitle;
        private String ref;
        private MCrypt mcrypt;

        public MakeRequestTask(String pin, double price, String recipientAcc, String serviceAuthCode) {
            this.pin = pin;
            this.amount = price;
            this.recipientAcc = recipientAcc;
            this.serviceAuthCode = serviceAuthCode;
            this.mcrypt = new MCrypt(app, true);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Runs off the UI thread. clientStamp is generated only when blank, and the result is
         * stored in the shared static for reuse. Dialing code "255" goes through the bill-payment
         * call, with category 10 and a partner code made of mnoCode twice (for example
         * "vmcashin*vmcashin"). Every other dialing code uses the service request with category
         * 11.
         */
        @Override
        protected Boolean doInBackground(Integer... args) {
            try {
                if (clientStamp.equals("")) {
                    clientStamp = Utils.generateClientStamp(app, this.mcrypt);
                }
                JSONObject response;
                if (app.getUser_2().getDialingCode().equals("255")) {
                    String accountType = Configs.NO_FLAG;
                    String sourcePartnerCode = mnoCode + "*" + mnoCode;
                    response = ServerCommunication.makeBillPaymentServiceRequest(getActivity(), mcrypt, app, serviceCode,  app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, recipientAcc, "", amount, mnoCode, 10, 0, sourcePartnerCode, 0, accountType, clientStamp, serviceAuthRef, serviceAuthCode, masterpassCode, paymentMethod, phoneType);
                } else {
                    response = ServerCommunication.makeServiceRequest(getActivity(), mcrypt, app, serviceCode, app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, recipientAcc, amount, mnoCode, 11, clientStamp, serviceAuthRef, serviceAuthCode, masterpassCode, paymentMethod, phoneType);
                }

                // A 301 reply stores the auth reference for the follow-up request. Replies 1, 901
                // and 902 store the transaction ID and ref. Any other status marks a failure. An
                // exception, including a missing JSON key, forces status 4 with a generic message,
                // and the message also mentions the connection when the device is offline.
                serviceStatus = response.getInt("status");
                statusMessage = response.getString("message");
                if (serviceStatus == 301) {
                    serviceAuthRef = response.getString("svc_auth_ref");
                } else if (serviceStatus == 1 || serviceStatus == 901 || serviceStatus == 902) {//(1, 901, 902)
                    transactionID = response.getString("trxid");
                    ref = response.getString("ref");
                    // Only "MPS" transfers are counted as top services. The key joins code,
                    // recipient, operator and name, for example "MPS,254700000000,2," when the
                    // name is empty.
                    if (serviceCode.equals("MPS")) {
                        String successfulTransactionKey = serviceCode + "," + recipientAcc + "," + mnoCode + "," + recipientName;
                        UserUtils.addTransactionToTopServiceCount(getActivity(), successfulTransactionKey);
                    }
                } else {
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
         * A 301 reply leaves the progress dialog up and starts the timer, and the SMS receiver or
         * the timer's retry prompt ends the wait. A 902 reply decrypts ref into masterpassCode and
         * opens that module. Any other status hides progress and clears the PIN. On 1 the PIN is
         * cached with a reset timer before the result screen opens.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (serviceStatus == 404) {
                    hideLoadingProgress();
                    Utils.showProfileResetDialog(getActivity());
                } else if (serviceStatus == 301) {
                    startServiceAuthTimer();
                } else if (serviceStatus == 902) {
                    hideLoadingProgress();
                    masterpassCode = new String(this.mcrypt.decrypt(ref)).trim();
                    Utils.openMasterPassModule(getActivity(), masterpassCode);
                } else {
                    hideLoadingProgress();
                    if (serviceStatus == 1) {
                        app.getUser_2().setPin(pin);
                        app.startResetPinTimer();
                    }
                    resetPin();
                    showServiceStatusDialog(statusMessage, amount, "");
                }
            } catch (Exception e) {
                Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
            }
        }
    }

    /**
     * Opens PasscodeActivity for a result with a slide transition. The entered PIN returns through
     * onActivityResult.
     */
    private void showPassCodeDialog() {
        startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), REQUEST_CODE_PASSCODE);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Only REQUEST_CODE_PASSCODE with RESULT_OK continues. The PIN is read from app.getTempPin
     * rather than from the intent, and a null or empty value sends nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(">>>>", "------Req code: " + requestCode + "; Res code: " + resultCode);
        if (requestCode == REQUEST_CODE_PASSCODE) {
            if (app == null) {
                app = (MyApplication) getActivity().getApplication();
            }
            if (resultCode == Activity.RESULT_OK) {
                if (app != null) {

                    if (app.getTempPin() != null && app.getTempPin().length() > 0) {
                        onPinEntered(app.getTempPin());
                    }
                }
            }
        }
    }

    /**
     * Stores the PIN and goes straight to submitRequest. It is public, so code outside this
     * fragment can supply a PIN as well.
     */
    public void onPinEntered(String pin) {
        this.pin = pin;
        submitRequest();
    }

    private void resetPin() {
        pin = "";
    }

    public Loader<List<Recipient>> onCreateLoader(int id, Bundle args) {
        return null;
    }

    /**
     * Writes the static mnoCode, so every instance and the next request see the new operator at
     * once.
     */
    public void setSelectedMno(String mnoCode1) {
        MPESAFragment.mnoCode = mnoCode1;
    }
}
