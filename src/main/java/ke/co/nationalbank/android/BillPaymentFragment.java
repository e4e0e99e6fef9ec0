/*
 * Drives the bill-payment screen for one merchant, which another screen sets beforehand in the
 * static selectedMerchant, from form setup through to the server reply. Setup runs at once for the
 * MERCHANT_CODE_MPESA_PAY_BILL merchant. For any other merchant it first refreshes the application
 * object and configs on a background thread. Either way it then lays out the form, fills the
 * paying-account spinner and applies any scanned QR data. On submit the code validates the form,
 * shows a confirmation with an optional fee, obtains a PIN (cached, from a passcode screen, or "0"
 * for cards), fixes the service code and starts the SMS retriever before MakeRequestTask sends the
 * request. A 301 reply waits up to 30 seconds for an auth code by broadcast and otherwise asks for
 * it by hand; final outcomes go to TransactionStatusActivity through its static fields. Static
 * fields such as recipientAcc, merchantExtra, clientStamp and scheduledDate carry state between
 * these steps and across fragment instances.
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
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
import com.renlelix.views.LockableScrollView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.BezelImageView;

/**
 * State shared between the tasks, dialogs and listeners lives in the fields below. Several of them
 * are static, so other screens can set them before this one opens and they keep their values when
 * the fragment is recreated.
 */
public class BillPaymentFragment extends Fragment {

    private static final boolean DEBUG = false;
    /**
     * Set by a QR scan before this screen opens. checkForScannedQr applies it once and then sets
     * it back to null.
     */
    public static QR qrObject;
    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    /**
     * Formatter with grouping only ("#,###"). Its symbols are used to strip grouping separators
     * from the amount before parsing, and it prints the rounded point count in the redemption
     * summary.
     */
    private DecimalFormat decimalFormatter;
    private Spinner spinnerUserAccounts;
    private LockableScrollView scrollView;
    private ProgressDialog progressDialog;
    private RelativeLayout linkSubmit;
    private EditText txtAmount;
    private TextView txtAmountLine;
    private TextView txtMerchantExtraLine;
    private TextView txtRecipientAccLine;
    private TextView txtRecipientExtraLine;
    private TextView txtHolderLine;
    private TextView txtAmountLabel;
    private TextView txtRecipientAccountLabel;
    private TextView txtRecipientAccountExtra;
    private TextView bill;
    private RelativeLayout layoutRecipientExtraHolder;
    private RelativeLayout layoutCancel;
    private RelativeLayout layoutRecipientImage;
    private ImageView imgNumberDelete, img4, imgRecipient, image_service_2, image_spinner_accounts;
    private MyApplication app;
    private TextView txtUserAccountName;
    private TextView txtLinkSubmit;
    private TextView txtUserAccountNumber;
    private BezelImageView imgProfile;
    private BezelImageView imgProfileDefault;
    private RelativeLayout layoutProfileAccount;
    private RelativeLayout layoutProfileImage;
    /**
     * These hold resource ids, not resolved colours. determineColors sets them, and
     * setProfileBackground later resolves them through ContextCompat or setBackgroundResource.
     */
    private int profileBackgroundColor;
    private int profileBackgroundColor_2;
    private int profileBackgroundColor_3;
    private int spinnerBackgroundColor;
    private int spinnerTextColor;
    private int backBackgroundmage;
    private int linkBackgroundResource;
    private RelativeLayout layoutRecipient, spinner_accounts_holder;
    private int profileImageWidth;
    private int profileImageHeight;
    /**
     * Required input. onActivityCreated finishes the host activity when it is null, and most
     * methods below read it without a null check.
     */
    public static Merchant selectedMerchant;
    private EditText txtRecipientAcc;
    private EditText txtMerchantExtra;
    private AlertDialog passCodeDialog;
    private AlertDialog recipientsDialog;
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
    private TextView txtPhoneNumber;
    private TextView txtEnterPinLabel;
    private LinearLayout layoutPinHolder;
    private Button btnGo;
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
    private TextView txtTitleSetReminder;
    private EditText txtScheduledDate;
    private TextView txtScheduledDatePrefix;
    private TextView txtScheduledDateSuffix;
    private TextView txtScheduledDateTh;
    /**
     * Reminder day of month. It is 0 when none is set and is at most 31 once showPassCodeLayout
     * has validated it. Because it is static, the day typed on one payment is shown again by
     * setDestinationDetails next time.
     */
    public static int scheduledDate = 0;
    private SharedPreferences.Editor editor;
    /**
     * Flag appended to merchantInfo and sent with the request. MakeRequestTask resets it to
     * Configs.NO_FLAG for the first two merchant codes it checks.
     */
    public static String saveAcc = Configs.NO_FLAG;
    private String serviceNarration;
    private int serviceStatus;
    private SharedPreferences settings;
    private AlertDialog confirmationDialog;
    /**
     * Request stamp. MakeRequestTask generates it only when it is empty, and it is then reused
     * until cleared. It is cleared after every status dialog, before a service-auth resubmit, and
     * when the user retries.
     */
    public static String clientStamp = "";
    private AlertDialog resultDialog;
    /**
     * Amount parsed in submitRequest. It is kept here so a service-auth resubmit sends exactly the
     * same value as the first request.
     */
    private double amount;
    private String transactionID = "";
    /**
     * Saved biller entry this payment was started from, if any. On success showServiceStatusDialog
     * removes it from UserBillerAccountsFragment's list or zeroes its amount and reminder.
     */
    public static Recipient selectedUserBillerAccount;
    /**
     * Account or reference captured on submit. setDestinationDetails also restores it into the
     * field for the pay-bill merchant, and it moves focus to the amount when it is not empty.
     */
    public static String recipientAcc = "";
    /**
     * Pay-bill number captured on submit. For MERCHANT_CODE_MPESA_PAY_BILL it replaces the
     * merchant code that MakeRequestTask sends.
     */
    public static String merchantExtra = "";
    private String serviceCode = "BPS";
    private String transactionSuccessLabel;
    public static String recipientName = "";
    /**
     * Area code and area name for the 256 water merchant. Both stay empty until an area whose type
     * is not 0 is chosen.
     */
    public static String recipientExtra = "";
    public static String recipientExtra_Area = "";
    private int phoneType;
    /**
     * Payment method: 1 for ordinary accounts and points, 2 for cards. With 2, proceeedWithRequest
     * skips the PIN prompt and sends "0" as the PIN.
     */
    private int paymentMethod = 1;
    protected int RECIPIENTS_LOADER_ID = 1;
    private Spinner spinnerRecipientExtra;
    private ArrayList<Area> areas = new ArrayList<>();
    private boolean HMS_SMS_BROADCAST_PROCESSING_IN_PROGRESS = false;
    private boolean SMSReceived = false;
    /**
     * Reference read from a 301 reply. The task reads this field directly, so the auth-code
     * resubmit sends it back to the server.
     */
    private String serviceAuthRef = "";
    /**
     * Decrypted ref taken from a 902 reply. It is passed to Utils.openMasterPassModule and is sent
     * with every later request from this fragment.
     */
    private String masterpassCode = "";
    /**
     * InitializeFragmentTask replaces this instance. On the pay-bill path that task never runs, so
     * this default instance supplies the redeem rate used in the points summary.
     */
    public AppConfigs appConfigs = new AppConfigs();
    /**
     * Dot drawables, one popped per digit typed on the in-dialog keypad. pinCircleDrawables
     * refills the stack whenever it is empty.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<>();
    /**
     * PIN to send. It holds the digits typed so far, the cached PIN, or "0" for card payments, and
     * it is cleared after each final reply.
     */
    private String pin = "";

    /**
     * Factory with no arguments. All input reaches the fragment through static fields such as
     * selectedMerchant and qrObject.
     */
    public static BillPaymentFragment create() {
        return new BillPaymentFragment();
    }

    public BillPaymentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Three weights are loaded once per fragment. tf (light) is used for inputs, tf2 (regular)
        // for titles and names, and tf3 (medium) for keypad digits and dialog buttons.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get ui views
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.billpayment_fragment, container, false);

        // Views are only looked up here. Listeners, colours and content are attached later in
        // initializeViews, because those need the application object set in onActivityCreated.
        scrollView = (LockableScrollView) rootView.findViewById(R.id.scrollView);
        spinner_accounts_holder = (RelativeLayout) rootView.findViewById(R.id.spinner_accounts_holder);
        spinnerUserAccounts = (Spinner) rootView.findViewById(R.id.spinner_accounts);
        txtAmount = (EditText) rootView.findViewById(R.id.amount);
        txtRecipientAcc = (EditText) rootView.findViewById(R.id.recipient_acc);
        txtMerchantExtra = (EditText) rootView.findViewById(R.id.merchant_extra);
        image_spinner_accounts = (ImageView) rootView.findViewById(R.id.image_spinner_accounts);
        txtAmountLine = (TextView) rootView.findViewById(R.id.amount_line);
        txtMerchantExtraLine = (TextView) rootView.findViewById(R.id.merchant_extra_line);
        txtRecipientAccLine = (TextView) rootView.findViewById(R.id.recipient_acc_line);
        txtRecipientExtraLine = (TextView) rootView.findViewById(R.id.recipient_extra_line);
        txtHolderLine = (TextView) rootView.findViewById(R.id.spinner_accounts_holder_line);
        txtAmountLabel = (TextView) rootView.findViewById(R.id.amount_label);
        txtRecipientAccountLabel = (TextView) rootView.findViewById(R.id.recipient_acc_label);
        txtMerchantExtraLabel = (TextView) rootView.findViewById(R.id.merchant_extra_label);
        txtRecipientAccountExtra = (TextView) rootView.findViewById(R.id.recipient_account_extra);
        bill = (TextView) rootView.findViewById(R.id.bill);
        layoutRecipientExtraHolder = (RelativeLayout) rootView.findViewById(R.id.recipient_extra_holder);
        img4 = (ImageView) rootView.findViewById(R.id.mno);
        spinnerRecipientExtra = (Spinner) rootView.findViewById(R.id.spinner_recipient_extra);
        layoutCancel = (RelativeLayout) rootView.findViewById(R.id.link_cancel);
        txtUserAccountName = (TextView) rootView.findViewById(R.id.user_account_name);
        txtUserAccountNumber = (TextView) rootView.findViewById(R.id.user_account_num);
        layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
        txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
        linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
        imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
        imgProfileDefault = (BezelImageView) rootView.findViewById(R.id.profile_image_default);
        layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.profile_image_holder);
        imgRecipient = (ImageView) rootView.findViewById(R.id.image_service);

        // Hidden until setDestinationDetails decides which merchant image, if any, to show in it.
        image_service_2 = (ImageView) rootView.findViewById(R.id.image_service_2);
        image_service_2.setVisibility(View.GONE);
        layoutRecipientImage = (RelativeLayout) rootView.findViewById(R.id.recipient_image_holder);
        layoutRecipient = (RelativeLayout) rootView.findViewById(R.id.recipient_account_header);
        txtScheduledDate = (EditText) rootView.findViewById(R.id.scheduled_date);
        txtScheduledDatePrefix = (TextView) rootView.findViewById(R.id.scheduled_date_prefix);
        txtScheduledDateSuffix = (TextView) rootView.findViewById(R.id.scheduled_date_suffix);
        txtScheduledDateTh = (TextView) rootView.findViewById(R.id.schedule_date_th);
        txtTitleSetReminder = (TextView) rootView.findViewById(R.id.title_bill_reminder);

        // Merchant-name line under the account. It stays empty and hidden until a scanned QR fills
        // it. The pay-bill and till summaries add the name only when this text is not empty.
        txtRecipientAccountExtra.setVisibility(View.GONE);
        txtRecipientAccountExtra.setText("");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Application object holding the logged-in user, the payment sources, the cached PIN and
        // the reset-PIN timer.
        this.app = (MyApplication) getActivity().getApplication();
        decimalFormatter = new DecimalFormat("#,###");
        progressDialog = new ProgressDialog(getActivity());
        profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
        // These preferences hold the stored merchants list and the encrypted default account. The
        // editor is kept for both writes.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        // With no merchant there is nothing to show, so the host activity closes and setup stops
        // before any view is touched.
        if (selectedMerchant == null) {
            Log.e(">>", ">>>>>>>>>>>>>>>>  ");
            getActivity().finish();
            return;
        }
        Log.e(">>", ">>>>>>>>>>>>>>>>  ");

        // The pay-bill merchant is set up right away. Every other merchant first refreshes the
        // application object and AppConfigs in the background, and
        // InitializeFragmentTask.onPostExecute then makes the same two calls.
        if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
            initializeViews();
            checkForScannedQr();
        } else {
            initializeFragment();
        }


        // phoneType is sent with every bill-payment request in MakeRequestTask.
        if (Utils.isHmsAvailable(getActivity())) {
            phoneType = HomeActivity.PHONE_TYPE;
        } else {
            phoneType = 1;
        }

        phoneType = HomeActivity.PHONE_TYPE;

    }

    private void initializeFragment() {
        // The thread-pool executor runs this task alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Freezes the whole form, scrolling included, while the inline confirmation panel is shown.
     * enabled reverses it on both Proceed and Cancel.
     */
    public void disabled() {
        Utils.setViewAndChildrenEnabled(scrollView, false);
        scrollView.setScrollingEnabled(false);
    }

    public void enabled() {
        Utils.setViewAndChildrenEnabled(scrollView, true);
        scrollView.setScrollingEnabled(true);
    }

    /**
     * Order matters here. determineColors must run before setProfileAccountView, whose adapter and
     * setProfileBackground read the colour ids it sets. The watchers come last, so amount text
     * prefilled by setDestinationDetails is not regrouped, while text set later by
     * checkForScannedQr is.
     */
    private void initializeViews() {
        determineColors();
        setTextTypeFaces();

        // Tapping the account row, the avatar or the header all opens the paying-account spinner
        // popup.
        spinner_accounts_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                spinnerUserAccounts.performClick();
            }
        });

        linkSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onSubmitLinkClicked();
            }
        });

        layoutProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // Cancel closes the host activity without sending anything.
        layoutCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });


        layoutRecipientImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        initializeFragmentViews();
        setProfileAccountView();
        setDestinationDetails();
        setAmountTextWatcher();

        setScheduledDateTextWatcher();
    }

    /**
     * Gate before validation. A user with no accounts, or one who is not logged in, gets the
     * not-activated dialog and nothing is sent.
     */
    private void onSubmitLinkClicked() {
        if (app.getUser_2().getUserAccounts().isEmpty() || !app.getUser_2().isUserLoggedIn()) {
            Utils.showNotActivatedDialog(getActivity());
            return;
        }
        showPassCodeLayout();
    }

    private void initializeFragmentViews() {
        if (InitializeBillersActivity.payViaSimbaPoints) {
            txtAmount.setHint("AMOUNT");
        } else {
            txtAmount.setHint("AMOUNT");
        }
    }

    private void setTextTypeFaces() {
        txtRecipientAcc.setTypeface(tf);
        txtMerchantExtra.setTypeface(tf);
        txtAmount.setTypeface(tf);
        this.bill.setTypeface(tf2);
        txtScheduledDatePrefix.setTypeface(tf);
        txtScheduledDateSuffix.setTypeface(tf);
        txtTitleSetReminder.setTypeface(tf2);
        txtLinkSubmit.setTypeface(tf);

        txtRecipientAccountLabel.setTypeface(tf);
        txtMerchantExtraLabel.setTypeface(tf);
        txtAmountLabel.setTypeface(tf);
    }

    /**
     * Shapes the form for the selected merchant. It adds the optional area picker, sets the
     * account hint and input type, picks the merchant image, prefills the amount and decides where
     * focus lands.
     */
    private void setDestinationDetails() {

        // The area picker appears only when the user's dialing code is 256 and the merchant is
        // MERCHANT_CODE_NATIONAL_WATER_UGANDA. showPassCodeLayout applies the same test and
        // refuses to continue until an area is chosen.
        if (app.getUser_2().getDialingCode().equals("256") && selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_NATIONAL_WATER_UGANDA)) {

            layoutRecipientExtraHolder.setVisibility(View.VISIBLE);
            txtRecipientExtraLine.setVisibility(View.VISIBLE);

            areas = Utils.initilializeAreasList(getActivity());
            AreasAdapter dataAdapter = new AreasAdapter(getActivity(), areas);
            spinnerRecipientExtra.setAdapter(dataAdapter);
            dataAdapter.notifyDataSetChanged();

            spinnerRecipientExtra.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.e(">>>>>", ">>>>>>>");
                    // Entries of type 0 act as placeholders: picking one clears recipientExtra, so
                    // the area check fails. Any other entry stores its code for merchantInfo and
                    // its name for the confirmation summary.
                    Area area = areas.get(position);
                    if (area.getType() == 0) {
                        recipientExtra = "";
                        recipientExtra_Area = "";
                    } else {
                        recipientExtra = area.getCode();
                        recipientExtra_Area = area.getName();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Log.e(">>>>>", ">>>>>>>");
                }


            });

            layoutRecipientExtraHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    spinnerRecipientExtra.performClick();
                }
            });

        }

        txtRecipientAcc.setText("");
        // The account hint comes from the merchant's own account label, upper-cased.
        txtRecipientAcc.setHint(selectedMerchant.getMerchantAccountLabel().toUpperCase());

        txtMerchantExtraLabel.setVisibility(View.GONE);

        layoutRecipientImage.setVisibility(View.GONE);

        // Three cases. The pay-bill merchant shows the pay-bill field and restores the last
        // recipientAcc. A merchant with a fixed biller account fills and locks the account. Any
        // other merchant leaves the account for the user to type.
        if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
            txtMerchantExtra.setVisibility(View.VISIBLE);
            txtMerchantExtraLine.setVisibility(View.VISIBLE);

            txtMerchantExtra.setEnabled(true);
            txtMerchantExtra.setHint(Merchant.MERCHANT_CODE_LABEL_MPESA_PAY_BILL.toUpperCase());
            txtRecipientAcc.setText(recipientAcc);
            this.txtMerchantExtraLabel.setText("PAYBILL");

            layoutRecipientImage.setVisibility(View.GONE);

        } else if (!selectedMerchant.getBillerAccount().equals("")) {
            // A fixed biller account needs no pay-bill field, so that field is hidden and
            // disabled.
            txtMerchantExtra.setVisibility(View.GONE);
            txtMerchantExtraLine.setVisibility(View.GONE);

            txtMerchantExtra.setEnabled(false);

            txtRecipientAcc.setText(selectedMerchant.getBillerAccount().toUpperCase());
            txtRecipientAcc.clearFocus();
        } else {
            txtRecipientAcc.requestFocus();

            txtMerchantExtra.setVisibility(View.GONE);
            txtMerchantExtraLine.setVisibility(View.GONE);
        }

        // Restores the reminder day kept from an earlier submit. A value of 0 leaves both the day
        // and its suffix blank.
        if (scheduledDate > 0) {
            txtScheduledDate.setText(scheduledDate + "");
            txtScheduledDateTh.setText(Utils.getDate_th(scheduledDate));
        } else {
            txtScheduledDate.setText("");
            txtScheduledDateTh.setText("");
        }

        // A numeric entry type brings up the number keyboard. Any other type allows text with each
        // word capitalised. The merchant-specific branches below may override this.
        if (selectedMerchant.getMerchantAccEntryType() == Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER) {
            txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            txtRecipientAcc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        }

        // A merchant image URL takes priority and is loaded with Picasso. Otherwise the merchant
        // code picks a bundled drawable. Because the URL branch comes first, the pay-bill branch
        // below, which also fills the pay-bill number and caps the account at 20 characters, runs
        // only for a pay-bill merchant without an image URL.
        if (selectedMerchant.getMerchantImageUrl() != null && !selectedMerchant.getMerchantImageUrl().equals("")) {
            Picasso.get().load(selectedMerchant.getMerchantImageUrl()).into(image_service_2);
            image_service_2.setVisibility(View.VISIBLE);
            img4.setColorFilter(getActivity().getResources().getColor(R.color.nat_black_color));
            bill.setTextColor(getActivity().getResources().getColor(R.color.nat_black_color));

        } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
            txtMerchantExtra.setText(selectedMerchant.getMerchantExtra());
            image_service_2.setVisibility(View.VISIBLE);
            imgRecipient.setVisibility(android.view.View.GONE);
            img4.setColorFilter(getActivity().getResources().getColor(R.color.lightBlue));
            image_service_2.setImageResource(R.drawable.nat_paybill);
            txtRecipientAcc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

            txtRecipientAcc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

            bill.setTextColor(getActivity().getResources().getColor(R.color.nat_black_color));

            // The pay-bill label is shown only when the merchant already carries a pay-bill
            // number.
            if (!selectedMerchant.getMerchantExtra().equals("")) {
                txtMerchantExtraLabel.setVisibility(View.VISIBLE);
            }

        } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_TILL)) {
            // Till payments take a numeric account, and the title reads BUY GOODS.
            image_service_2.setImageResource(R.drawable.nat_buy_goods);
            txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
            image_service_2.setVisibility(View.VISIBLE);
            imgRecipient.setVisibility(android.view.View.GONE);
            image_service_2.setImageResource(R.drawable.nat_paybill);
            img4.setColorFilter(getActivity().getResources().getColor(R.color.nat_yellow_color));
            bill.setText("BUY GOODS");
            bill.setTextColor(getActivity().getResources().getColor(R.color.nat_black_color));
        } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_WITHDRAW)) {
            txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_BUY_FLOAT)) {
            imgRecipient.setImageResource(R.drawable.service_pay_bill_2);
            txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
            image_service_2.setVisibility(View.VISIBLE);
            imgRecipient.setVisibility(android.view.View.GONE);
        } else {
            imgRecipient.setImageResource(R.drawable.transaction_details_agent);
            image_service_2.setVisibility(View.VISIBLE);
            imgRecipient.setVisibility(android.view.View.GONE);
        }

        // A preset amount other than 0 is written into the field. The amount label is hidden in
        // both branches.
        if (selectedMerchant.getAmount() != 0) {
            txtAmount.setText(String.valueOf(selectedMerchant.getAmount()));
            txtAmountLabel.setVisibility(View.GONE);
        } else {
            txtAmount.setText("");
            txtAmountLabel.setVisibility(View.GONE);
        }

        // Focus jumps to the amount when the account is already known, either as the biller's
        // fixed account or as a remembered recipientAcc.
        if (!selectedMerchant.getBillerAccount().equals("")) {
            txtRecipientAccountLabel.setVisibility(View.GONE);
            txtAmount.requestFocus();
        } else if (!recipientAcc.equals("")) {
            txtRecipientAccountLabel.setVisibility(View.GONE);
            txtAmount.requestFocus();
        } else {
            txtRecipientAccountLabel.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the window to keep the soft keyboard shown. It runs when the recipient image is tapped,
     * after focus moves to the account field.
     */
    private void showKeyboard() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        );
    }

    /**
     * Fills the paying-account spinner from the user's payment sources and selects the default
     * account. It resets paymentMethod to 1 first, so a card chosen on an earlier screen does not
     * carry over.
     */
    private void setProfileAccountView() {

        paymentMethod = 1;
        // A logged-in user with no accounts gets no spinner, listeners or background colours.
        // onSubmitLinkClicked later blocks that user.
        if (this.app.getUser_2().isUserLoggedIn() && this.app.getUser_2().getUserAccounts().isEmpty()) {
            return;
        }

        boolean payViaSimbaPoints = InitializeBillersActivity.payViaSimbaPoints;

        if (!this.app.getUser_2().getUserImageUrl().equals("")) {
            imgProfile.setImageBitmap(
                    Utils.generateProfileImageBitmap(
                            this.app.getUser_2().getUserImageUrl(),
                            profileImageWidth,
                            profileImageHeight
                    )
            );

            imgProfile.setVisibility(View.VISIBLE);
            imgProfileDefault.setVisibility(View.GONE);
        }

        // The adapter shows getPaymentSources, and the selection listener below indexes that same
        // list.
        UserAccountsAdapter dataAdapter = new UserAccountsAdapter(getActivity(), this.app, this.app.getUser_2().getPaymentSources(), spinnerTextColor);

        spinnerUserAccounts.setPopupBackgroundResource(spinnerBackgroundColor);
        spinnerUserAccounts.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();

        // Every user account whose number equals the default account's number is selected. If
        // several match, the last one wins.
        for (int i = 0; i < this.app.getUser_2().getUserAccounts().size(); i++) {
            if (this.app.getUser_2().getUserAccounts().get(i).get(User.ACC_NUM_KEY).equals(this.app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))) {
                spinnerUserAccounts.setSelection(i);
            }
        }

        spinnerUserAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e(">>>>>", ">>>>>>>");
                // The chosen payment source decides paymentMethod. An ordinary account also
                // becomes the user's stored default.
                HashMap<String, String> account = app.getUser_2().getPaymentSources().get(position);
                setDefaultAccount(account);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e(">>>>>", ">>>>>>>");
            }


        });

        layoutProfileAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                spinnerUserAccounts.performClick();
            }
        });

        imgProfileDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                spinnerUserAccounts.performClick();
            }
        });

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                spinnerUserAccounts.performClick();
            }
        });

        imgRecipient.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                txtRecipientAcc.requestFocus();
                showKeyboard();
            }
        });

        setProfileBackground();
    }

    private TextView txtMerchantExtraLabel;

    /**
     * Sets resource ids only. Both branches of the till check give white spinner text.
     */
    private void determineColors() {
        backBackgroundmage = android.R.color.transparent;
        profileBackgroundColor = R.color.nat_black_color;
        profileBackgroundColor_2 = R.color.client_default_color;
        profileBackgroundColor_3 = R.color.color_white;
        linkBackgroundResource = R.drawable.rectangle_with_blue_background;
        spinnerBackgroundColor = R.color.nat_black_color;
        if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_TILL)) {
            spinnerTextColor = R.color.color_white;
        } else {
            spinnerTextColor = R.color.color_white;
        }

    }

    /**
     * Applies the ids from determineColors to the field underlines, label colours, input text and
     * hint colours, and the spinner-arrow tint. Only the arrow tint differs for the till merchant.
     */
    private void setProfileBackground() {
        txtAmountLine.setBackgroundResource(profileBackgroundColor_2);
        txtRecipientExtraLine.setBackgroundResource(profileBackgroundColor_2);
        txtRecipientAccLine.setBackgroundResource(profileBackgroundColor_2);
        txtMerchantExtraLine.setBackgroundResource(profileBackgroundColor_2);
        txtHolderLine.setBackgroundResource(profileBackgroundColor_2);

        txtRecipientAccountLabel.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
        txtMerchantExtraLabel.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
        txtAmountLabel.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
        txtRecipientAccountLabel.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));

        if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_TILL)) {

            txtRecipientAcc.setTextColor(ContextCompat.getColor(getActivity(), spinnerBackgroundColor));
            txtMerchantExtra.setTextColor(ContextCompat.getColor(getActivity(), spinnerBackgroundColor));
            txtAmount.setTextColor(ContextCompat.getColor(getActivity(), spinnerBackgroundColor));

            txtRecipientAcc.setHintTextColor(
                    ContextCompat.getColor(getActivity(), spinnerBackgroundColor)
            );

            txtMerchantExtra.setHintTextColor(
                    ContextCompat.getColor(getActivity(), spinnerBackgroundColor)
            );

            txtAmount.setHintTextColor(
                    ContextCompat.getColor(getActivity(), spinnerBackgroundColor)
            );


            image_spinner_accounts.setColorFilter(getActivity().getResources().getColor(R.color.pink));

        } else {

            txtRecipientAcc.setTextColor(ContextCompat.getColor(getActivity(), spinnerBackgroundColor));
            txtMerchantExtra.setTextColor(ContextCompat.getColor(getActivity(), spinnerBackgroundColor));
            txtAmount.setTextColor(ContextCompat.getColor(getActivity(), spinnerBackgroundColor));

            txtRecipientAcc.setHintTextColor(
                    ContextCompat.getColor(getActivity(), spinnerBackgroundColor)
            );

            txtMerchantExtra.setHintTextColor(
                    ContextCompat.getColor(getActivity(), spinnerBackgroundColor)
            );

            txtAmount.setHintTextColor(
                    ContextCompat.getColor(getActivity(), spinnerBackgroundColor)
            );

            image_spinner_accounts.setColorFilter(getActivity().getResources().getColor(R.color.nat_paybill_color));

        }

        layoutProfileAccount.setBackgroundResource(backBackgroundmage);

        // The popup background set here replaces the one set earlier in setProfileAccountView.
        spinnerUserAccounts.setPopupBackgroundResource(R.color.android_white);
    }

    /**
     * Shows the ordinal suffix from Utils.getDate_th beside the day as it is typed, and clears the
     * suffix when the field is emptied.
     */
    private void setScheduledDateTextWatcher() {
        txtScheduledDate.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String dateStr = txtScheduledDate.getText().toString();
                if (!dateStr.equals("")) {
                    int date = Integer.parseInt(dateStr);
                    txtScheduledDateTh.setText(Utils.getDate_th(date));
                } else {
                    txtScheduledDateTh.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Regroups the amount as the user types, so "1234" becomes "1,234", and keeps the cursor at
     * the same distance from the end of the text.
     */
    private void setAmountTextWatcher() {
        txtAmount.addTextChangedListener(new TextWatcher() {
            // Local formatters: one for whole numbers, and one that keeps up to two fraction
            // digits once a decimal separator has been typed.
            private DecimalFormat decimalFormatter = new DecimalFormat("#,###");
            private DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
            // onTextChanged sets these flags before afterTextChanged runs for the same edit, which
            // reads them.
            private boolean hasFractionalPart = false;
            private boolean endsWithDecimal = false;

            public void afterTextChanged(Editable s) {
                // The watcher detaches before setText so its own edit does not call it again. It
                // reattaches at the end even when parsing failed.
                txtAmount.removeTextChangedListener(this);
                try {
                    int inilen, endlen;
                    inilen = txtAmount.getText().length();

                    // Grouping separators are removed before parsing. An empty field makes parse
                    // throw ParseException, which is caught, so the text stays as it is.
                    String v = s.toString().replace(String.valueOf(
                            decimalFormatterFractionalPart.getDecimalFormatSymbols()
                                    .getGroupingSeparator()), "");
                    Number n = decimalFormatterFractionalPart.parse(v);
                    int cp = txtAmount.getSelectionStart();
                    // While the text ends with the decimal separator, or with a zero after it, it
                    // is not reformatted. Formatting "12." or "12.0" would drop those characters and
                    // stop the user from typing the fraction.
                    if (!endsWithDecimal && !(hasFractionalPart && v.endsWith("0"))) {
                        if (hasFractionalPart) {
                            txtAmount.setText(decimalFormatterFractionalPart.format(n));
                        } else {
                            txtAmount.setText(decimalFormatter.format(n));
                        }
                    }
                    endlen = txtAmount.getText().length();
                    // Example: typing "1234" leaves the cursor at 4. Reformatting gives "1,234",
                    // so inilen is 4, endlen is 5, and sel = 4 + (5 − 4) = 5, the end of the text.
                    int sel = (cp + (endlen - inilen));
                    if (sel > 0 && sel <= txtAmount.getText().length()) {
                        txtAmount.setSelection(sel);
                    } else {
                        // A cursor position outside the text falls back to one before the end.
                        txtAmount.setSelection(txtAmount.getText().length() - 1);
                    }
                } catch (NumberFormatException nfe) {
                    Log.e("ERROR>>>",">>>>>>>>>>>>>>>>exception -" );
                } catch (ParseException e) {
                    Log.e("ERROR>>>",">>>>>>>>>>>>>>>>exception -" );
                }

                txtAmount.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Examples: "12." sets both flags, "12.5" sets only hasFractionalPart, and "125"
            // clears both.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.toString().endsWith(String.valueOf(
                        decimalFormatterFractionalPart.getDecimalFormatSymbols()
                                .getDecimalSeparator()))) {
                    endsWithDecimal = true;
                    hasFractionalPart = true;
                } else if (s.toString().contains(String.valueOf(
                        decimalFormatterFractionalPart.getDecimalFormatSymbols()
                                .getDecimalSeparator()))) {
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
     * Validates the form, then builds the confirmation title and summary and shows the inline
     * confirmation panel. The PIN step comes only after Proceed, through proceeedWithRequest.
     */
    private void showPassCodeLayout() {
        // Captured into static fields that submitRequest_post, MakeRequestTask and the summaries
        // read later.
        recipientAcc = txtRecipientAcc.getText().toString().trim();
        merchantExtra = txtMerchantExtra.getText().toString().trim();
        String strAmount = txtAmount.getText().toString().trim();

        // The pay-bill merchant needs its pay-bill number as well as the account.
        if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL) && merchantExtra.equals("")) {
            Toast.makeText(getActivity(), "Please enter the " + selectedMerchant.getMerchantAccountLabel(), Toast.LENGTH_LONG).show();
            return;
        }

        if (recipientAcc.equals("")) {
            Toast.makeText(getActivity(), "Please enter the " + selectedMerchant.getMerchantAccountLabel(), Toast.LENGTH_LONG).show();
            return;
        }

        // After the empty check, the account reference must also pass Utils.isValidAccountRef.
        if (!Utils.isValidAccountRef(recipientAcc)) {
            Toast.makeText(getActivity(), "Please enter a valid " + selectedMerchant.getMerchantAccountLabel(), Toast.LENGTH_LONG).show();
            return;
        }

        if (strAmount.equals("")) {
            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
            return;
        }

        String strScheduledDate = txtScheduledDate.getText().toString();
        // Any numeric day up to 31 passes, 0 included. An empty field means no reminder.
        if (!strScheduledDate.equals("") && Integer.parseInt(strScheduledDate) > 31) {
            Toast.makeText(getActivity(), "Please enter a valid day", Toast.LENGTH_LONG).show();
            return;
        }

        if (app.getUser_2().getDialingCode().equals("256") && selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_NATIONAL_WATER_UGANDA)) {
            if (recipientExtra.equals("")) {
                Toast.makeText(getActivity(), "Please select the area", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Buy-float checks the agent number with the server first. ValidateMpeesaRecipientTask
        // shows its own confirmation, with the agent name, only on success.
        if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_BUY_FLOAT)) {
            validateMpesaRecipient(1, recipientAcc, strAmount);
            return;
        }

        String dialogTitle;
        String dialogSummary;
        // This service code is used only for the fee lookup. It stays BPS for points redemption
        // and for ordinary bills.
        String transactionServiceCode = "BPS";

        if (InitializeBillersActivity.payViaSimbaPoints) {

            // Grouping separators are stripped and the decimal separator is mapped to ".", so
            // "1,500" parses as 1500.0.
            double amount = Double.parseDouble(strAmount.toString().replace(
                    String.valueOf(decimalFormatter.getDecimalFormatSymbols()
                            .getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));

            // Points are rounded up. With a rate of 2, a bill of 1001 needs 500.5 points and the
            // summary shows 501. A rate of 0 leaves the figure out instead of dividing by it.
            if (appConfigs.getRedeemPayBillRate() != 0) {
                double points = amount / appConfigs.getRedeemPayBillRate();
                dialogSummary = "Redeem " + decimalFormatter.format(Math.ceil(points)) +
                        " points for paying a bill of " + Utils.getDefaultCurrency(app) + " " + strAmount +
                        " to " + selectedMerchant.getMerchantName() + " - " + recipientAcc;
            } else {
                dialogSummary = "Redeem points to make a payment of " + Utils.getDefaultCurrency(app) + " " + strAmount +
                        " to " + selectedMerchant.getMerchantName() + " - " + recipientAcc;
            }
            dialogTitle = "Redeem Simba Points";
        } else {
            if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
                dialogTitle = "Pay to M-PESA Pay Bill";

                String name = merchantExtra;
                // A merchant name shown from a scanned QR is added in brackets after the pay-bill
                // number.
                String merchantName = txtRecipientAccountExtra.getText().toString();
                if (!merchantName.equals("")) {
                    name += " (" + merchantName + ")";

                    dialogSummary = "Make a payment of " + Utils.getDefaultCurrency(app) + " " + strAmount + " " +
                            UserUtils.getAccountSummaryInfoAlt(paymentMethod, this.app.getUser_2()) +
                            " to M-PESA Pay Bill " + name + " for Account No " + recipientAcc;
                } else {
                    dialogSummary = "Make a payment of " + Utils.getDefaultCurrency(app) + " " + strAmount + " " +
                            UserUtils.getAccountSummaryInfoAlt(paymentMethod, this.app.getUser_2()) +
                            " to M-PESA Pay Bill " + merchantExtra + " for Account No " + recipientAcc;
                }

                transactionServiceCode = "MB2BPB";
            } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_TILL)) {
                dialogTitle = "Buy Goods";

                String merchantName = txtRecipientAccountExtra.getText().toString();

                if (!merchantName.equals("")) {
                    dialogSummary = "Pay " + Utils.getDefaultCurrency(app) + " " + strAmount + " " +
                            UserUtils.getAccountSummaryInfoAlt(paymentMethod, this.app.getUser_2()) +
                            " to " + merchantName + " - " + recipientAcc;
                } else {
                    dialogSummary = "Pay " + Utils.getDefaultCurrency(app) + " " + strAmount + " " +
                            UserUtils.getAccountSummaryInfoAlt(paymentMethod, this.app.getUser_2()) +
                            " to M-PESA Till " + recipientAcc;
                }

                transactionServiceCode = "MB2BPT";
            } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_WITHDRAW)) {
                dialogTitle = "Withdraw at M-PESA Agent";
                dialogSummary = "Withdraw " + Utils.getDefaultCurrency(app) + " " + strAmount + " at M-PESA agent " + recipientAcc
                        + " " + UserUtils.getAccountSummaryInfo(paymentMethod, this.app.getUser_2());
                transactionServiceCode = "MB2ABW";
            } else {
                if (app.getUser_2().getDialingCode().equals("256") && selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_NATIONAL_WATER_UGANDA)) {
                    dialogTitle = "Pay Bill";
                    dialogSummary = "Make a payment of " + Utils.getDefaultCurrency(app) + " " + strAmount + " " +
                            UserUtils.getAccountSummaryInfoAlt(paymentMethod, this.app.getUser_2())
                            + " to " + selectedMerchant.getMerchantName() + " for account " + recipientAcc +
                            " (Area: " + recipientExtra_Area + ")";

                } else {
                    dialogTitle = "Pay Bill";
                    dialogSummary = "Make a payment of " + Utils.getDefaultCurrency(app) + " " + strAmount + " " +
                            UserUtils.getAccountSummaryInfoAlt(paymentMethod, this.app.getUser_2())
                            + " to " + selectedMerchant.getMerchantName() + " - " + recipientAcc;
                }
            }
        }

        // A fee of "0" or "-1" adds no fee line. getTransactionFee returns "0" outside dialing
        // code 254.
        String fee = getTransactionFee(transactionServiceCode, strAmount);
        if (!fee.equals("0") && !fee.equals("-1")) {
            dialogSummary += "\n\nYou will be charged a fee of " + Utils.getDefaultCurrency(app) + " " + fee + ".";
        }

        showConfirmationDialogAlt(dialogTitle, dialogSummary);
    }

    /**
     * Looks up the fee text from UserUtils for a service code and amount string, using the card
     * lookup for card logins. Only dialing code 254 triggers a lookup at all.
     */
    private String getTransactionFee(String transactionServiceCode, String AmountStr) {
        String fee = "0";
        if (app.getUser_2().getDialingCode().equals("254")) {
            if (app.getUser_2().isUserLoggedInWithCard()) {
                fee = UserUtils.getTransactionFeeForCardService(getActivity(), transactionServiceCode, AmountStr);
            } else {
                fee = UserUtils.getTransactionFee(getActivity(), transactionServiceCode, AmountStr);
            }
        }
        return fee;
    }

    /**
     * Chooses where the PIN comes from. Card payments (paymentMethod 2) send "0". Otherwise the
     * application's cached PIN is reused, and without one the passcode screen opens and the flow
     * resumes in onActivityResult.
     */
    private void proceeedWithRequest() {
        if (paymentMethod == 2) {
            pin = "0";
            this.submitRequest();
            return;
        }

        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            this.submitRequest();
        } else {
            showPassCodeDialog();
        }
    }

    /**
     * Second stage, once a PIN is known. It parses the amount, stores the reminder day, clears
     * earlier service-auth state and fixes the service code. It then starts the SMS listener,
     * which sends the request.
     */
    private void submitRequest() {
        if (pin.equals("")) {
            Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
            return;
        }

        // Dismissing matters only when the in-dialog keypad built by showPassCodeDialog_bkp is
        // open.
        if (passCodeDialog != null) {
            passCodeDialog.dismiss();
        }

        try {
            // Uses the same separator handling as the summary: "1,234.50" becomes "1234.50", which
            // parses to 1234.5. Text that cannot be parsed stops the request with a toast.
            amount = Double.parseDouble(txtAmount.getText().toString().replace(
                    String.valueOf(decimalFormatter.getDecimalFormatSymbols()
                            .getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
            return;
        }

        String strScheduledDate = txtScheduledDate.getText().toString();
        if (!strScheduledDate.equals("")) {
            scheduledDate = Integer.parseInt(strScheduledDate);
        }

        // Clearing these means a new request does not reuse an old auth reference, and lets the
        // timer tell whether this request's SMS arrived.
        serviceAuthRef = "";
        SMSReceived = false;

        // Must run before the request task starts, because doInBackground reads serviceCode and
        // the success label is chosen here.
        setSelectedServiceCode();

        startSmsRetrieverListener();
    }


    /**
     * Sends the first request with an empty service-auth code. The values come from pin, amount
     * and the static recipientAcc.
     */
    private void submitRequest_post() {
        new MakeRequestTask(pin, amount, recipientAcc, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Picks a retriever according to which services framework is present. With neither present, a
     * toast is shown and no request is sent.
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
            Toast.makeText(getActivity(), "Google Play Services not available", Toast.LENGTH_LONG).show();
        }
    }


    private void startSmsRetrieverListener_Huawei() {

    }

    /**
     * A Play services version code below 10200000, or 0 when the package is not installed, skips
     * the retriever and sends at once. Otherwise the request is sent after the retriever start
     * either succeeds or fails, so a failed start never blocks the payment.
     */
    private void startSmsRetrieverListener_Android() {

        long v = 0;
        try {
            v = getActivity().getPackageManager()
                    .getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>v::" + v);
        if (v < 10200000) {
            submitRequest_post();
        } else {
            Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Successfully started retriever, expect broadcast intent
                    submitRequest_post();
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Failed to start retriever; submit anyway
                    submitRequest_post();
                }
            });
        }
    }

    /**
     * Precedence: points redemption first, then dialing code 250, then the merchant code. Each
     * service code comes paired with its own transactionSuccessLabel.
     */
    private void setSelectedServiceCode() {
        if (InitializeBillersActivity.payViaSimbaPoints) {
            serviceCode = "LRBP";
            transactionSuccessLabel = "SUCCESS";
        } else {
            if (app.getUser_2().getDialingCode().equals("250")) { //Rwanda
                serviceCode = "ESP";
                transactionSuccessLabel = "PAID BILL";
            } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
                serviceCode = "MB2BPB"; //pay to paybill
                transactionSuccessLabel = "IN PROGRESS";
            } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_TILL)) {
                serviceCode = "MB2BPT"; //pay to till
                transactionSuccessLabel = "IN PROGRESS";
            } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_BUY_FLOAT)) {
                serviceCode = "MB2BBAF";
                transactionSuccessLabel = "IN PROGRESS";
            } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_WITHDRAW)) {
                serviceCode = "MB2ABW"; //withdraw at agent
                transactionSuccessLabel = "IN PROGRESS";
            } else {
                serviceCode = "BPS";
                transactionSuccessLabel = "PAID BILL";
            }
        }
    }

    /**
     * Dismisses the shared progress dialog only when it is showing, so this can be called twice
     * without harm.
     */
    private void hideLoadingProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Refreshes the application object and loads AppConfigs off the UI thread behind a loading
     * dialog, then builds the views on the UI thread. Any exception while building them is caught
     * and ignored.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog initializeProgressDialog;

        public InitializeFragmentTask() {
            // The dialog is created in the constructor, so the task has to be constructed on the
            // UI thread.
            initializeProgressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            initializeProgressDialog.setMessage("Loading...");
            initializeProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            UserUtils.refreshApplicationObject(BillPaymentFragment.this.getActivity(), BillPaymentFragment.this.app);
            appConfigs = UserUtils.initializeAppConfigs(BillPaymentFragment.this.getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (initializeProgressDialog.isShowing()) {
                    initializeProgressDialog.dismiss();
                }
                initializeViews();
                checkForScannedQr();
            } catch (Exception e) {
            }
        }

    }


    /**
     * Lists the merchant's bill references in showSelectRecipientsDialog. Tapping a row copies its
     * name into the pay-bill field and its number into the account field, then closes the dialog.
     */
    private class RecipientsAdapter extends BaseAdapter {

        private List<Recipient> recipients;
        private Context context;

        public RecipientsAdapter(Context context, List<Recipient> recipients) {
            this.context = context;
            this.recipients = recipients;
        }

        @Override
        public int getCount() {
            return recipients.size();
        }

        @Override
        public Object getItem(int position) {
            return recipients.get(position);
        }

        private ViewGroup getViewGroup(View itemView, ViewGroup parent) {
            return (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_account_layout, null);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(context);
            final Recipient recipient = recipients.get(position);

            // A recycled row keeps its holder in the tag, so the views are looked up only on first
            // inflation.
            if (view == null) {
                view = inflater.inflate(R.layout.user_account_layout, parent, false);
                holder = new ViewHolder();

                holder.txtAccName = (TextView) view.findViewById(R.id.user_account_name);
                holder.txtAccNum = (TextView) view.findViewById(R.id.user_account_number);
                holder.chkRecipientAccount = (CheckBox) view.findViewById(R.id.checkbox_account);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // This layout is shared with the account list, so its checkbox is hidden here.
            holder.chkRecipientAccount.setVisibility(View.GONE);
            holder.txtAccName.setTypeface(tf2);
            holder.txtAccNum.setTypeface(tf);

            holder.txtAccName.setText(recipient.getRecipientName());
            holder.txtAccNum.setText(recipient.getRecipientNumber());
            view.setTag(holder);

            // The listener is rebound on every call because a recycled row may now show a
            // different recipient.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    txtMerchantExtra.setText(recipient.getRecipientName());
                    txtRecipientAcc.setText(recipient.getRecipientNumber());
                    recipientsDialog.dismiss();
                }
            });
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    private class ViewHolder {
        TextView txtAccName;
        TextView txtAccNum;
        CheckBox chkRecipientAccount;
    }

    /**
     * Sends one bill-payment request and routes the reply. The constructor copies its arguments,
     * so a resubmit differs only in the service-auth code it passes.
     */
    private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {

        private MCrypt mcrypt;
        private String pin;
        private String recipientAcc;
        private double amount;
        private String serviceAuthCode;
        private String dialogTitle;
        private String ref;
        private String statusMessage;
        private int saveUserBillerAccStatus = 0;

        public MakeRequestTask(String pin, double amount, String recipientAcc, String serviceAuthCode) {
            this.pin = pin;
            this.amount = amount;
            this.recipientAcc = recipientAcc;
            this.serviceAuthCode = serviceAuthCode;
            // The same MCrypt instance builds the client stamp and, on a 902 reply, decrypts ref.
            mcrypt = new MCrypt(app, true);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            try {
                String merchantCode = selectedMerchant.getMerchantCode();
                // A stamp is generated only when empty. A request sent again without clearing it
                // reuses the same stamp.
                if (clientStamp.equals("")) {
                    clientStamp = Utils.generateClientStamp(app, mcrypt);
                }

                // The first two merchant codes never send a save flag. The pay-bill merchant sends
                // the pay-bill number in place of its merchant code.
                if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_JAMBOJET) ||
                        selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_JUMIA)) {
                    saveAcc = Configs.NO_FLAG;
                } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
                    merchantCode = merchantExtra;
                }

                long reminderID = 0;

                // A reminder id of 0 means the payment is not tied to a bill reminder.
                if (selectedMerchant.getBillReminderID() != 0) {
                    reminderID = selectedMerchant.getBillReminderID();
                }

                String merchantInfo = "";
                // For dialing code 256, merchantInfo is code*name*area. Otherwise it is
                // code*name*user name*save flag. Fields are joined with "*".
                if (app.getUser_2().getDialingCode().equals("256")) {
                    merchantInfo = merchantCode + "*" + selectedMerchant.getMerchantName();
                    merchantInfo += "*" + recipientExtra;
                } else {
                    merchantInfo = merchantCode + "*" + selectedMerchant.getMerchantName() +
                            "*" + app.getUser_2().getName() +
                            "*" + saveAcc;
                }

                JSONObject json = ServerCommunication.makeBillPaymentServiceRequest(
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
                        recipientName,
                        amount,
                        merchantCode,
                        selectedMerchant.getMerchantCategoryID(),
                        selectedMerchant.getBillerID(),
                        merchantInfo,
                        reminderID,
                        saveAcc,
                        clientStamp,
                        serviceAuthRef,
                        serviceAuthCode,
                        masterpassCode,
                        paymentMethod,
                        phoneType
                );

                // The reply status decides what follows. 301 stores svc_auth_ref. 1 and 902 read
                // trxid and ref. 901 updates the top-service count for three service codes.
                // Anything else sets a failure title. A missing key throws into the catch below.
                serviceStatus = json.getInt("status");
                statusMessage = json.getString("message");

                if (serviceStatus == 301) {
                    serviceAuthRef = json.getString("svc_auth_ref");
                } else if (serviceStatus != 1 && serviceStatus != 902) {
                    if (serviceStatus == 901) {
                        if (serviceCode.equals("MB2BPB") || serviceCode.equals("MB2BPT") || serviceCode.equals("MB2BBAF")) {
                            UserUtils.addTransactionToTopServiceCount(getActivity(), serviceCode);
                        }
                    } else {
                        dialogTitle = "Failure";
                    }
                } else {
                    transactionID = json.getString("trxid");
                    ref = json.getString("ref");

                    // On success the service code, account and merchant details are joined with
                    // commas and recorded through UserUtils.addTransactionToTopServiceCount.
                    if (serviceCode.equals("BPS") || serviceCode.equals("MB2BPB") || serviceCode.equals("MB2BPT") || serviceCode.equals("MB2BBAF")) {
                        String serviceDetails = serviceCode + "," + recipientAcc + "," + merchantCode +
                                "," + selectedMerchant.getMerchantName() +
                                "," + selectedMerchant.getMerchantImageUrl() +
                                "," + selectedMerchant.getMerchantAccountLabel() +
                                "," + selectedMerchant.getMerchantCategoryID() +
                                "," + selectedMerchant.getMerchantAccEntryType() +
                                "," + selectedMerchant.getHasPresentment();
                        UserUtils.addTransactionToTopServiceCount(getActivity(), serviceDetails);
                    }

                    // A paid reminder is removed from the stored merchants list, and the reminders
                    // card is flagged to reload. This runs on the background thread.
                    if (selectedMerchant.getBillReminderID() != 0) {
                        persistUpdatedReminder();
                        AccountUpdatesFragment.reloadBillRemindersCard = true;
                    }
                }
            } catch (Exception e) {
                // Status 4 is used for a failure on this side. The message mentions the connection
                // when Utils.isOnline reports no network.
                serviceStatus = 4;
                dialogTitle = "Failure";
                statusMessage = "An error occurred.";
                Log.e("ERROR>>>",">>>>>>>>>>>>>>>>ERROR>>>" );
                if (!Utils.isOnline(getActivity())) {
                    statusMessage = "An error occurred. Kindly check your internet connection";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Status 404 shows the profile-reset dialog instead of a status screen.
                if (serviceStatus == 404) {
                    hideLoadingProgress();
                    Utils.showProfileResetDialog(getActivity());
                } else if (serviceStatus == 301) {
                    // A 301 reply leaves the progress dialog up. The auth timer then waits for the
                    // SMS, and after 30 seconds without it dismisses the dialog and asks for the
                    // code by hand.
                    startServiceAuthTimer();
                } else if (serviceStatus == 902) {
                    hideLoadingProgress();

                    // ref is decrypted with the same MCrypt and trimmed. The result is kept in
                    // masterpassCode so that later requests carry it.
                    masterpassCode = new String(mcrypt.decrypt(ref)).trim();
                    Utils.openMasterPassModule(getActivity(), masterpassCode);
                } else {
                    hideLoadingProgress();
                    // Only a success caches the PIN in the application and starts its reset-PIN
                    // timer. The local PIN is cleared on every path that reaches here.
                    if (serviceStatus == 1) {
                        app.getUser_2().setPin(pin);
                        app.startResetPinTimer();
                    }

                    resetPin();
                    showServiceStatusDialog(statusMessage, amount, "");
                }
            } catch (Exception e) {
                Log.e(">>>>>>>>>>>>>>>>>>>>>>",">>>>>>>exception>>>>" );
            }
        }
    }

    /**
     * Hands the outcome to TransactionStatusActivity through its static fields and logs analytics.
     * A success also updates the biller-account lists and closes this screen.
     */
    private void showServiceStatusDialog(String statusMessage, double amount, String voucherCode) {
        // Cleared so the next payment generates a fresh stamp.
        clientStamp = "";

        if (this.serviceStatus == 1) {
            BillersActivity.exitOnResume = true;

            // When the list shows only some of the user's biller accounts, the paid entry is
            // removed from it. When it shows all of them, the entry stays but its amount and
            // reminder id are set to 0.
            if (selectedUserBillerAccount != null &&
                    InitializeBillersActivity.fetchBillersRequestType != UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL) {

                UserBillerAccountsFragment.updateListView = true;
                PayMultipleBillsFragment.updateListView = true;
                UserBillerAccountsFragment.userBillerAccountsList.remove(selectedUserBillerAccount);
            } else if (selectedUserBillerAccount != null) {
                UserBillerAccountsFragment.updateListView = true;
                selectedUserBillerAccount.setAmount(0);
                selectedUserBillerAccount.setBillReminderID(0);
            }

            getActivity().finish();
        }

        TransactionStatusActivity.serviceStatus = this.serviceStatus;
        TransactionStatusActivity.statusMessage = statusMessage;
        TransactionStatusActivity.serviceNarration = statusMessage;
        TransactionStatusActivity.transactionID = transactionID;
        TransactionStatusActivity.serviceLabel = "PAY BILL";
        TransactionStatusActivity.amount = amount;
        TransactionStatusActivity.serviceCode = "BPS";
        TransactionStatusActivity.transactionCategoryID = selectedMerchant.getMerchantCategoryID();

        startActivity(new Intent(getActivity(), TransactionStatusActivity.class));
        sendFirebaseAnalyticsReport(serviceStatus, amount);

        // Status 1 or 901 closes the screen. Any other status leaves the form in place for another
        // attempt.
        if (this.serviceStatus == 1 || this.serviceStatus == 901) {
            getActivity().finish();
        }

    }

    /**
     * Wires the in-dialog keypad. Each digit appends to pin and adds a dot, delete removes both,
     * and Go closes the dialog and submits.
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

        // Go submits whatever digits are in pin. submitRequest rejects an empty PIN with a toast.
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passCodeDialog.dismiss();
                submitRequest();
            }
        });
    }

    /**
     * Pushes six drawables when the stack is empty and pops one per digit, so they come out in
     * reverse order of pushing: dot7, dot1, dot2, dot3, dot4, dot6. The seventh digit refills the
     * stack and starts again with dot7.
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
     * Adds one digit and one dot view to the holder. No length limit is applied here.
     */
    private void appendNumberToPIN(int number) {
        pin += String.valueOf(number);
        View imageView = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ((ImageView) imageView.findViewById(R.id.pin_entry)).setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(imageView);
    }

    /**
     * Removes the last digit and the last dot. On an empty PIN both checks are skipped, so extra
     * deletes do nothing. Drawables are not pushed back, so dots after a delete continue the
     * sequence.
     */
    private void removeNumbeFromPIN() {
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        }
        if (layoutPinHolder.getChildCount() > 0) {
            View imageView = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager) imageView.getParent()).removeView(imageView);
        }
    }

    /**
     * Builds the keypad dialog from passcode_layout, starting with an empty PIN, and shows it full
     * screen with the background dimmed.
     */
    private void showPassCodeDialog_bkp() {
        resetPin();
        getResources().getInteger(R.integer.down_sample_headline_image_width);

        ContextThemeWrapper styleContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(styleContext);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.passcode_layout, null);

        txtPhoneNumber = (TextView) view.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) view.findViewById(R.id.enter_pin_label);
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


        builder.setView(view);
        passCodeDialog = builder.create();
        WindowManager.LayoutParams lp = passCodeDialog.getWindow().getAttributes();


        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        //Remove notification bar
        this.passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        passCodeDialog.getWindow().setAttributes(lp);

        this.passCodeDialog.show();

    }

    /**
     * Sets the keypad fonts, shows the user's phone number and the PIN prompt, then attaches the
     * key listeners.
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

        txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());
        txtEnterPinLabel.setText("Enter Mobi PIN");

        this.setPassCodeClickListners();
    }

    /**
     * Shows the merchant's bill references in a list under a "Destination Account" header. The
     * dialog can be cancelled by tapping outside it.
     */
    private void showSelectRecipientsDialog() {
        getResources().getInteger(R.integer.down_sample_headline_image_width);
        RecipientsAdapter dataAdapter = new RecipientsAdapter(getActivity(), selectedMerchant.getBillReferences());
        ContextThemeWrapper styleContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(styleContext);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View profileAccountView = layoutInflater.inflate(R.layout.select_user_account, null);
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = vi.inflate(R.layout.user_accounts_header, null, false);
        ListView accountsList = (ListView) profileAccountView.findViewById(R.id.list_profile);
        accountsList.addHeaderView(headerView);
        accountsList.setAdapter(dataAdapter);
        TextView headerTitle = (TextView) headerView.findViewById(R.id.user_account_profile_summary);
        headerTitle.setText("Destination Account");
        headerTitle.setTypeface(tf2);
        builder.setView(profileAccountView);
        recipientsDialog = builder.create();
        Window window = recipientsDialog.getWindow();
        WindowManager.LayoutParams layoutParams = recipientsDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        recipientsDialog.setCancelable(true);
        recipientsDialog.setCanceledOnTouchOutside(true);
        recipientsDialog.show();
    }

    /**
     * Shows the confirmation as a view inside BillPaymentActivity.confirmScreen rather than as a
     * window dialog, with the form disabled underneath until Proceed or Cancel.
     */
    private void showConfirmationDialogAlt(String title, String summary) {

        BillPaymentActivity.confirmScreen.setVisibility(View.VISIBLE);

        disabled();
        // Inflated against the container for its layout params but not attached yet. It is added
        // at the end, once its texts and listeners are set.
        final View customDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view_confirmation_alt_2, BillPaymentActivity.confirmScreen, false);
        LinearLayout dialogLayout = (LinearLayout) customDialogView.findViewById(R.id.type);
        LinearLayout cancel = (LinearLayout) customDialogView.findViewById(R.id.cancel);
        LinearLayout proceed = (LinearLayout) customDialogView.findViewById(R.id.proceed);
        dialogLayout.setVisibility(View.GONE);

        TextView txtTitle = (TextView) customDialogView.findViewById(R.id.title);
        TextView txtSummary = (TextView) customDialogView.findViewById(R.id.summary);
        TextView txtPositiveLabel = (TextView) customDialogView.findViewById(R.id.action_ok);

        TextView txtNegativeLabel = (TextView) customDialogView.findViewById(R.id.action_cancel);
        TextView chkLabel = (TextView) customDialogView.findViewById(R.id.chktxt);
        AppCompatRadioButton pesalink = (AppCompatRadioButton) customDialogView.findViewById(R.id.radio_pesalink);
        AppCompatRadioButton rtgs = (AppCompatRadioButton) customDialogView.findViewById(R.id.radio_rtgs);
        AppCompatRadioButton eft = (AppCompatRadioButton) customDialogView.findViewById(R.id.radio_eft);
        LinearLayout linkSendPl = (LinearLayout) customDialogView.findViewById(R.id.linkpesalink);
        LinearLayout rtgsPL = (LinearLayout) customDialogView.findViewById(R.id.linkrtgs);
        LinearLayout eftPL = (LinearLayout) customDialogView.findViewById(R.id.linkeft);


        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);
        txtPositiveLabel.setText("PROCEED");
        txtNegativeLabel.setVisibility(View.GONE);
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtPositiveLabel.setTypeface(tf2);
        txtNegativeLabel.setTypeface(tf2);
        txtNegativeLabel.setVisibility(View.VISIBLE);
        txtSummary.setLineSpacing(0, (float) 1.3);

        // Proceed starts the PIN step first, then re-enables the form and removes the panel.
        // Cancel does only the last two.
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceeedWithRequest();
                enabled();
                BillPaymentActivity.confirmScreen.setVisibility(View.GONE);
                BillPaymentActivity.confirmScreen.removeView(customDialogView);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enabled();
                BillPaymentActivity.confirmScreen.setVisibility(View.GONE);
                BillPaymentActivity.confirmScreen.removeView(customDialogView);
            }
        });

        BillPaymentActivity.confirmScreen.addView(customDialogView);
    }

    /**
     * AlertDialog form of the confirmation. Its positive label dismisses the dialog and continues
     * with proceeedWithRequest.
     */
    private void showConfirmationDialog(String title, String summary) {
        ContextThemeWrapper styleContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(styleContext);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_view_confirmation, null);

        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtSummary = (TextView) view.findViewById(R.id.summary);
        TextView txtPositiveLabel = (TextView) view.findViewById(R.id.action_ok);
        TextView txtNegativeLabel = (TextView) view.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));

        txtTitle.setText(title);
        txtPositiveLabel.setText("PROCEED");
        txtNegativeLabel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtPositiveLabel.setTypeface(tf3);
        txtNegativeLabel.setTypeface(tf3);
        txtNegativeLabel.setVisibility(View.GONE);

        txtSummary.setLineSpacing(0, (float) 1.3);

        builder.setView(view);
        confirmationDialog = builder.create();
        Window window = confirmationDialog.getWindow();
        WindowManager.LayoutParams layoutParams = confirmationDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);

        txtPositiveLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();

                proceeedWithRequest();
            }
        });

        confirmationDialog.show();
    }

    /**
     * Restarts at HomeActivity in a new task, clearing the current one, with no transition
     * animation.
     */
    public void reloadApplication() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        getActivity().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Rewrites the stored PS_MERCHANTS list so the reminder just paid is dropped while every
     * merchant entry stays. Keys 1 to 6 are copied for each entry. Keys 7 to 9 are copied only
     * when all three exist and key 7 differs from the paid reminder id. A JSON error, such as a
     * missing key 1 to 6, leaves the stored list unchanged.
     */
    private void persistUpdatedReminder() {
        List<HashMap<String, String>> merchants = new ArrayList<HashMap<String, String>>();
        String strMerchants = settings.getString("PS_MERCHANTS", "");
        if (!strMerchants.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(strMerchants);
                for (int j = 0; j < jsonArray.length(); j++) {
                    HashMap<String, String> merchant = new HashMap<String, String>();
                    JSONObject userBillerJsonObj = jsonArray.getJSONObject(j);

                    merchant.put("1", userBillerJsonObj.getString("1"));
                    merchant.put("2", userBillerJsonObj.getString("2"));
                    merchant.put("3", userBillerJsonObj.getString("3"));
                    merchant.put("4", userBillerJsonObj.getString("4"));
                    merchant.put("5", userBillerJsonObj.getString("5"));
                    merchant.put("6", userBillerJsonObj.getString("6"));
                    if (userBillerJsonObj.has("7") && userBillerJsonObj.has("8")
                            && userBillerJsonObj.has("9")) {
                        long billReminderID = userBillerJsonObj.getLong("7");

                        // keep every reminder except the one just paid
                        if (selectedMerchant.getBillReminderID() != billReminderID) {
                            merchant.put("7", userBillerJsonObj.getString("7"));
                            merchant.put("8", userBillerJsonObj.getString("8"));
                            merchant.put("9", userBillerJsonObj.getString("9"));
                        }
                    }
                    merchants.add(merchant);
                }
                JSONArray mJSONArray = new JSONArray(merchants);
                editor.putString("PS_MERCHANTS", mJSONArray.toString());
                editor.commit();
            } catch (JSONException e) {
                Log.e(">>>",">>>>>>>>>an exception " );
            }
        }
    }

    /**
     * A 30-second wait for the service-auth SMS; the 1.5-second ticks do nothing. If no SMS has
     * arrived and the progress dialog is still up, the dialog is replaced by the manual code
     * prompt.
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
     * Cancelling before starting makes every 301 reply restart the full 30 seconds.
     */
    public void startServiceAuthTimer() {
        timer.cancel();
        timer.start();
    }

    /**
     * Builds the retry prompt, with RETRY and CANCEL actions, for an authorization code that did
     * not arrive in time.
     */
    private void showManualServiceAuthDialog_1() {
        String title = "Oops!";
        String summary = "Seems like we did not receive the Authorization Code in time.";
        String postiveLabel = "RETRY";
        String negativeLabel = "CANCEL";

        showResultDialog_RetryService(title, summary, postiveLabel, negativeLabel);
    }

    /**
     * Retry clears the stamp and runs the PIN step again, which repeats the whole request. Cancel
     * closes the host activity.
     */
    private void showResultDialog_RetryService(String title, String summary, String positiveLabel, String negativeLabel) {
        ContextThemeWrapper styleContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(styleContext);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_view, null);

        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtSummary = (TextView) view.findViewById(R.id.summary);
        TextView txtPositiveLabel = (TextView) view.findViewById(R.id.action_ok);
        TextView txtNegativeLabel = (TextView) view.findViewById(R.id.action_cancel);
        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));

        txtTitle.setText(title);
        txtPositiveLabel.setText(positiveLabel);
        txtNegativeLabel.setText(negativeLabel);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtPositiveLabel.setTypeface(tf);
        txtNegativeLabel.setTypeface(tf);

        txtSummary.setLineSpacing(0, (float) 1.4);

        builder.setView(view);
        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams layoutParams = resultDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtPositiveLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                clientStamp = "";
                proceeedWithRequest();
            }
        });

        txtNegativeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                getActivity().finish();
            }
        });

        resultDialog.show();
    }

    /**
     * Asks for the service-auth code by hand, using texts from Configs. There is a single action,
     * and the dialog can be cancelled by tapping outside it.
     */
    private void showManualServiceAuthDialog() {
        String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
        String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
        String postiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;


        ContextThemeWrapper styleContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(styleContext);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_view_manual_activation, null);

        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView summaryTxt = (TextView) view.findViewById(R.id.summary);
        TextView txtServiceAuthCodeLine = (TextView) view.findViewById(R.id.activation_code_line);
        TextView txtServiceAuthCode = (EditText) view.findViewById(R.id.activation_code);
        TextView txtPositiveLabel = (TextView) view.findViewById(R.id.action_ok);
        TextView txtNegativeLabel = (TextView) view.findViewById(R.id.action_cancel);

        txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);

        txtTitle.setText(title);
        summaryTxt.setText(summary);
        txtPositiveLabel.setText(postiveLabel);
        txtNegativeLabel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        summaryTxt.setTypeface(tf);
        txtPositiveLabel.setTypeface(tf3);
        txtNegativeLabel.setTypeface(tf3);

        txtNegativeLabel.setVisibility(View.GONE);
        summaryTxt.setLineSpacing(0, (float) 1.3);

        builder.setView(view);
        AlertDialog manualActivationDialog = builder.create();

        Window window = manualActivationDialog.getWindow();
        WindowManager.LayoutParams layoutParams = manualActivationDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        manualActivationDialog.setCancelable(true);
        manualActivationDialog.setCanceledOnTouchOutside(true);

        txtPositiveLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty code turns the underline red and keeps the dialog open. Typing again
                // restores the theme colour through the watcher below.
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

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtServiceAuthCodeLine.setBackgroundResource(R.color.theme_color_9);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Resends with a fresh stamp and the received code. serviceAuthRef from the 301 reply goes
     * along because the task reads that field. execute() queues the task on AsyncTask's serial
     * executor.
     */
    private void submitServiceAuth(String serviceAuthCode) {
        clientStamp = "";
        new MakeRequestTask(pin, amount, recipientAcc, serviceAuthCode).execute();
    }


    /**
     * A success logs pay_bill with the amount, the currency and any tagged expense category. Every
     * other status logs transaction_failed with the service code.
     */
    private void sendFirebaseAnalyticsReport(int serviceStatus, double amount) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        if (serviceStatus == 1) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(amount));
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, Utils.getDefaultCurrency(app));

            if (TagTransactionFragment.taggedCategory != null) {
                bundle.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
            }

            mFirebaseAnalytics.logEvent("pay_bill", bundle);
        } else {
            Bundle params = new Bundle();
            params.putString("service", serviceCode);
            mFirebaseAnalytics.logEvent("transaction_failed", params);
        }

    }

    /**
     * Receives the auth-code broadcast for the action registered in onResume. Setting SMSReceived
     * first stops the timer from showing the manual prompt.
     */
    private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SMSReceived = true;

            try {
                String serviceAuthCode = intent.getStringExtra("KCBSVCAUTHCODE");

                submitServiceAuth(serviceAuthCode);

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


    /**
     * Restores the application object if needed and registers the auth-code receiver. Each resume
     * registers it and each pause unregisters it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (app == null) {
            this.app = (MyApplication) getActivity().getApplication();
        }

        IntentFilter notificationIntentFilter = new IntentFilter("KCBBpsMessage.intent.MAIN");

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        getActivity().registerReceiver(incomingActivationSmsReceiver, notificationIntentFilter, Context.RECEIVER_NOT_EXPORTED);


        if (!Utils.isGmsAvailable(getActivity())) {
            if (Utils.isHmsAvailable(getActivity())) {
                Log.e(">>>>>>", ">>>>>>>registered HMS SMS Receiver::::");
            }
        }

    }


    /**
     * Unregisters what onResume registered, so the receiver is never registered twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(incomingActivationSmsReceiver);

        // Any exception from unregistering is logged and kept out of the pause path.
        try {
            if (otpSmsBroadcastReceiver_Huawei != null) {
                if (!Utils.isGmsAvailable(getActivity())) {
                    // Huawei devices need the SMS receiver unregistered explicitly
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
     * Points accounts and cards change only paymentMethod. Every other account becomes the user's
     * default in memory and in storage.
     */
    private void setDefaultAccount(HashMap<String, String> userAccount_) {
        if (userAccount_.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")) {
            paymentMethod = 1;
        } else if (userAccount_.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
            paymentMethod = 2;
        } else {
            paymentMethod = 1;
            app.getUser_2().setDefaultAccount(userAccount_);
            persistDefaultAccount(new JSONObject(userAccount_).toString());
        }
    }

    private void persistDefaultAccount(String account) {
        try {
            // The account JSON is encrypted with MCrypt and stored as hex under
            // PS_DEFAULT_ACCOUNT. commit writes synchronously, and a failure is only logged.
            MCrypt cipher = new MCrypt(app, true);
            byte[] encrypted = cipher.encrypt(account);
            String strEncryptedDefaultAcc = MCrypt.bytesToHex(encrypted);

            editor.putString("PS_DEFAULT_ACCOUNT", strEncryptedDefaultAcc);
            editor.commit();
        } catch (Exception e) {
            Log.e(">>>>>ACC>>>>",">>>>>>failed to persit default account" );
        }
    }

    /**
     * Opens the passcode screen with request code 522. onActivityResult picks up the PIN from
     * there.
     */
    private void showPassCodeDialog() {
        startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), 522);
        this.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Stores the PIN from the passcode screen and continues the same path as a cached PIN.
     */
    public void onPinEntered(String pin) {
        this.pin = pin;
        submitRequest();
    }

    /**
     * Checks the agent number for a buy-float payment before any money moves. On success it shows
     * the confirmation with the agent name from the reply, and otherwise it shows a failure
     * status.
     */
    private class ValidateMpeesaRecipientTask extends AsyncTask<Integer, Void, Boolean> {

        private ProgressDialog validateProgressDialog;
        private int type;
        private String recipientAcc;
        private String amountStr;
        private int status;
        private String message = "";
        private String dialogTitle;

        public ValidateMpeesaRecipientTask(int type, String recipientAcc, String amountStr) {
            this.type = type;
            this.recipientAcc = recipientAcc;
            this.amountStr = amountStr;
        }

        @Override
        protected void onPreExecute() {
            validateProgressDialog = new ProgressDialog(getActivity());
            validateProgressDialog.setMessage("Validating...");
            validateProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            try {
                MCrypt mCrypt = new MCrypt(app, true);
                // A local stamp is used, so the static clientStamp for the payment itself is left
                // untouched.
                String clientStamp = Utils.generateClientStamp(app, mCrypt);
                String requestBy = app.getUser_2().getPhoneNumber();

                // Only the agent number is checked here, so the amount is sent as 0.0.
                JSONObject json = ServerCommunication.validateMpesaRecipient(
                        getActivity(),
                        mCrypt,
                        app,
                        "MPB2BVALIDATE",
                        app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        app.getUser_2().getPhoneNumber(),
                        recipientAcc,
                        0.0,
                        clientStamp,
                        "",
                        "",
                        paymentMethod,
                        type,
                        ""
                );

                status = json.getInt("status");
                message = json.getString("message");

            } catch (Exception e) {
                status = 4;
                dialogTitle = "Failure";
                message = "An error occurred.";
                Log.e("ERROR>>>",">>>>>>>>>>>>>>>>ERROR>>>" );
                if (!Utils.isOnline(getActivity())) {
                    message = "An error occurred. Kindly check your internet connection";
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (validateProgressDialog.isShowing()) {
                    validateProgressDialog.dismiss();
                }

                if (status == 1) {
                    // message carries "*"-separated fields; the third is the agent name
                    String[] m = message.split("\\*");
                    // A reply with fewer than three fields throws here, and the catch below turns
                    // that into a failure status dialog.
                    String transactionServiceCode = "MB2BBAF";
                    String message = "Buy float of " + Utils.getDefaultCurrency(app) + " " + amountStr +
                            " for M-PESA agent " + m[2] + " - " + recipientAcc + " " + UserUtils.getAccountSummaryInfo(paymentMethod, app.getUser_2());
                    String fee = getTransactionFee(transactionServiceCode, amountStr);
                    if (!fee.equals("0") && !fee.equals("-1")) {
                        message += "\n\nYou will be charged a fee of " + Utils.getDefaultCurrency(app) + " " + fee + ".";
                    }
                    // Proceed continues through proceeedWithRequest, and setSelectedServiceCode
                    // then picks MB2BBAF for the payment.
                    showConfirmationDialogAlt("Buy M-PESA Float", message);
                } else {
                    // Any other status is shown as a failure through the usual status screen, with
                    // amount 0.
                    serviceStatus = 4;
                    showServiceStatusDialog(message, 0, "");
                }
            } catch (Exception e) {
                serviceStatus = 4;
                message = "An error occurred.";
                showServiceStatusDialog(message, 0, "");
            }
        }
    }

    /**
     * Public entry to the agent check. execute() runs it on AsyncTask's serial executor.
     */
    public void validateMpesaRecipient(int type, String recipientAcc, String amountStr) {
        new ValidateMpeesaRecipientTask(type, recipientAcc, amountStr).execute();
    }

    /**
     * The QR is applied only once. The static is cleared after use, so a recreated fragment does
     * not refill the form.
     */
    private void checkForScannedQr() {
        if (qrObject != null) {
            if (qrObject.getMerchantType().equals(QR.MERCHANT_TYPE_PAY_BILL)) {
                setScannedMerchantDetailsPayBill(qrObject);
            } else {
                setScannedMerchantDetails(qrObject);
            }
            qrObject = null;
        }
    }

    /**
     * Fills the account with the merchant number and shows the merchant name. With an amount other
     * than "0" it submits at once, which still runs the full validation and shows the
     * confirmation. Any failure clears the account.
     */
    private void setScannedMerchantDetails(QR qrObject) {
        try {
            String merchatCode = qrObject.getMerchantNumber();
            txtRecipientAcc.setText(merchatCode);

            txtRecipientAccountExtra.setText(qrObject.getMerchantName());
            txtRecipientAccountExtra.setVisibility(View.VISIBLE);
            if (qrObject.getAmount() != null && !qrObject.getAmount().equals("0")) {
                txtAmount.setText(qrObject.getAmount());
                onSubmitLinkClicked();
            } else {
                txtAmount.requestFocus();
            }
        } catch (Exception e) {
            txtRecipientAcc.setText("");
            Log.e(">>>>",">>>>an error occurred" );
        }
    }

    /**
     * Pay-bill QR codes put the merchant number into the pay-bill field and any amount other than
     * "0" into the amount. Focus then moves to the account, which the user still has to enter.
     */
    private void setScannedMerchantDetailsPayBill(QR qrObject) {
        try {
            String merchatCode = qrObject.getMerchantNumber();
            txtMerchantExtra.setText(merchatCode);

            txtRecipientAccountExtra.setText(qrObject.getMerchantName());
            txtRecipientAccountExtra.setVisibility(View.VISIBLE);
            if (qrObject.getAmount() != null && !qrObject.getAmount().equals("0")) {
                txtAmount.setText(qrObject.getAmount());

            }
            txtRecipientAcc.requestFocus();
        } catch (Exception e) {
            txtRecipientAcc.setText("");
            Log.e(">>>>",">>>>an error occurred" );
        }
    }

    /**
     * Cleared after every final reply, so a PIN typed for one request is never sent with the next.
     */
    private void resetPin() {
        pin = "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 522) {

            // the application object may have been cleared while the passcode screen was shown
            if (app == null) {
                this.app = (MyApplication) getActivity().getApplication();
            }

            // Only an OK result with a non-empty temporary PIN continues. A cancelled passcode
            // screen leaves the form as it was.
            if (resultCode == Activity.RESULT_OK) {
                if (app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
                    onPinEntered(app.getTempPin());
                }
            }

        }
    }


}
