/*
 * Drives one bill or mobile-money payment screen. It builds the form from the static
 * selectedMerchant and any scanned QR, validates the entry, and shows a confirmation overlay with
 * an optional fee line. It then gets a PIN and sends the request through MakeRequestTask. Control
 * runs showPassCodeLayout, proceeedWithRequest, submitRequest, setSelectedServiceCode,
 * startSmsRetrieverListener and then submitRequest_post. A status 301 reply keeps svc_auth_ref and
 * waits 30 seconds for an authorization code from incomingActivationSmsReceiver or a retry; other
 * replies end in TransactionStatusActivity. State is shared through static fields of this and
 * other classes, and the static clientStamp is reused across resubmissions until a final result or
 * retry clears it.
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
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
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
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.BezelImageView;

/**
 * The confirmation overlay is added into the static UserBillerAccountsActivity.confirmScreen
 * container, so the host activity must provide it. The static fields below are read here and must
 * be set before onActivityCreated runs.
 */
public class BillPaymentFragmentAlt extends Fragment  {
	private static final boolean DEBUG = false;

	private MyApplication app;
	
	private DecimalFormat decimalFormatter;
	
	/**
	 * Bill amount parsed from txtAmount in submitRequest after grouping separators are removed.
	 * MakeRequestTask, submitServiceAuth and the status screen all take the amount from here.
	 */
	private double amount;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private ProgressDialog progressDialog;
	/**
	 * Set by incomingActivationSmsReceiver and cleared in submitRequest. The 30-second timer opens
	 * the retry dialog only while this is still false.
	 */
	private boolean SMSReceived = false;
    /**
     * Server reference from a status 301 reply. It is cleared on each new submitRequest and sent
     * again with the authorization code in the follow-up request.
     */
    private String serviceAuthRef = "";
    /**
     * Filled in onPostExecute from the decrypted ref of a status 902 reply, and passed on every
     * later MakeRequestTask.
     */
    private String masterpassCode = "";
    /**
     * Service code sent by MakeRequestTask. setSelectedServiceCode or
     * fetchMasterpassTransactionStatus overwrite it before each request, and failed results are
     * reported to analytics under its current value.
     */
    private String serviceCode = "BPS";
    private String serviceNarration;
    /**
     * Status of the last server reply, or 4 after an exception. Both async tasks write it, and
     * showServiceStatusDialog and the analytics report read it, so the last writer wins.
     */
    private int serviceStatus;
    /**
     * 1 for account or points payment, 2 for card. setDefaultAccount switches it, and
     * proceeedWithRequest skips PIN entry when it is 2.
     */
    private int paymentMethod = 1;
    
    private boolean HMS_SMS_BROADCAST_PROCESSING_IN_PROGRESS = false;
    
    protected int RECIPIENTS_LOADER_ID = 1;
	
    private BroadcastReceiver otpSmsBroadcastReceiver_Huawei = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
    	}
    };
	
	/**
	 * Areas shown in the area spinner when the dialing code is 256 and the merchant is
	 * MERCHANT_CODE_NATIONAL_WATER_UGANDA. Spinner positions index straight into this list, so the
	 * adapter must be built from the same instance.
	 */
	private ArrayList<Area> areas = new ArrayList<Area>();
	
	/**
	 * Must be set before onActivityCreated. When it is null the host activity is finished and
	 * nothing else is initialised.
	 */
	public static Merchant selectedMerchant;
	/**
	 * When not null and the payment succeeds, showServiceStatusDialog either removes it from
	 * UserBillerAccountsFragment.userBillerAccountsList or zeroes its amount and reminder id.
	 */
	public static Recipient selectedUserBillerAccount;
	
	public static QR qrObject;
	
	public AppConfigs appConfigs = new AppConfigs();
	
	// Stack of Integers (pin circle imgs)
	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
	
	/**
	 * Holds, depending on the path, the digits typed on the keypad, the PIN cached on the user,
	 * "0" for card payments, or the PIN returned by PasscodeActivity. resetPin clears it after
	 * each final result.
	 */
	private String pin = "";
		/**
		 * Sent as the last '*' field of recipientDetails and also as its own request argument. It
		 * is forced to Configs.NO_FLAG for JAMBOJET and JUMIA merchants.
		 */
		public static String saveAcc = Configs.NO_FLAG;
	// To prevent multiple submissions; if service has already been initiated once, use same clientStamp									
		public static String clientStamp = "";
			
		/**
		 * Account or till number read from txtRecipientAcc in showPassCodeLayout. Because it is
		 * static, setDestinationDetails can refill the field for MERCHANT_CODE_MPESA_PAY_BILL when
		 * the form is rebuilt.
		 */
		public static String recipientAcc = "";
	/**
	 * Pay bill number typed in txtMerchantExtra. For MERCHANT_CODE_MPESA_PAY_BILL it replaces the
	 * merchant code as merchantName in the request.
	 */
	public static String merchantExtra = "";
	
	public static String recipientName = "";
	/**
	 * Area code chosen in the area spinner, and empty while the placeholder row of type 0 is
	 * selected. recipientExtra_Area holds the matching name for the summary text.
	 */
	public static String recipientExtra = "";
	public static String recipientExtra_Area = "";
	
	private String transactionSuccessLabel;
	
	/**
	 * trxid of the last reply with status 1, 901 or 902, handed to TransactionStatusActivity with
	 * the result.
	 */
	private String transactionID = "";
	

	private TextView bill;

    private LockableScrollView scrollView;
    private RelativeLayout spinner_accounts_holder;

	private Spinner spinnerUserAccounts;
	private EditText txtRecipientAcc;
	
	
	private EditText txtAmount;
	
	private TextView txtAmountLine;
	private TextView txtMerchantExtraLine;
    private TextView txtRecipientAccLine;
    private TextView txtHolderLine;
    private TextView txtRecipientExtraLine;
	
	private TextView txtAmountLabel;
	private EditText txtMerchantExtra;

    private RelativeLayout layoutRecipientExtraHolder;
	
	private Spinner spinnerRecipientExtra;
	
	private TextView txtUserAccountName;
	private TextView txtUserAccountNumber;
	private RelativeLayout layoutProfileAccount;
	private TextView txtLinkSubmit;
	
	private BezelImageView imgProfile;
	private BezelImageView imgProfileDefault;
	private RelativeLayout layoutProfileImage;
	private ImageView imgRecipient;
    private ImageView image_service_2;
	private RelativeLayout layoutRecipientImage;
	
	private TextView txtMerchantExtraLabel;
	private EditText txtScheduledDate;
	private TextView txtScheduledDatePrefix;
	private TextView txtScheduledDateSuffix;
	private TextView txtScheduledDateTh;
	private TextView txtTitleSetReminder;
	
	private RelativeLayout linkSubmit;
	
	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;
	/**
	 * Day of month for the bill reminder, bounded above by 31 in showPassCodeLayout. 0 means none
	 * and leaves txtScheduledDate empty when the form is built.
	 */
	public static int scheduledDate = 0;
	
	private TextView txtRecipientAccountLabel;
	private TextView txtRecipientAccountExtra;
	private RelativeLayout layoutRecipient;
	
	/**
	 * Target size read from integer resources in onActivityCreated, used to downsample the user's
	 * profile image before showing it.
	 */
	private int profileImageWidth;
	private int profileImageHeight;
	
	// Dialogs
	private AlertDialog passCodeDialog;
	private AlertDialog recipientsDialog;
	private AlertDialog resultDialog;
	private AlertDialog confirmationDialog;
	private AlertDialog profileDialog;
	
	// PassCode UI Elements
	private TextView txtPhoneNumber;
	private TextView txtEnterPinLabel;
	private LinearLayout layoutPinHolder;
	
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
	
	//PassCode Buttons
	private Button btnGo;
	
	/**
	 * Resource ids, not resolved colours, set by determineColors. It must run before
	 * setProfileAccountView and setProfileBackground read them.
	 */
	private int backBackgroundmage;
	private int linkBackgroundResource;
	
	private int profileBackgroundColor;
	private int profileBackgroundColor_2;
	
	private int spinnerBackgroundColor;
	private int spinnerTextColor;
	
	/**
	 * Takes no arguments, because all input reaches the fragment through the static fields.
	 */
	public static BillPaymentFragmentAlt create() {
		BillPaymentFragmentAlt billPayFragment = new BillPaymentFragmentAlt();
		
		return billPayFragment;
	}
	
	public BillPaymentFragmentAlt() {
		
	}

    /**
     * Loads three font weights once. tf is used for most text, tf2 for titles and tf3 for keypad
     * digits and dialog buttons.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
	}
	
	
	/**
	 * Only binds views and hides the QR merchant-name line. Listeners and values are set later in
	 * initializeViews, after onActivityCreated has checked selectedMerchant.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.billpayment_fragment_2, container, false);
		
        scrollView = (LockableScrollView) root.findViewById(R.id.scrollView);

        spinner_accounts_holder = (RelativeLayout) root.findViewById(R.id.spinner_accounts_holder);
		spinnerUserAccounts = (Spinner) root.findViewById(R.id.spinner_accounts);
		txtAmount = (EditText) root.findViewById(R.id.amount);
		txtRecipientAcc = (EditText) root.findViewById(R.id.recipient_acc);
		txtMerchantExtra = (EditText) root.findViewById(R.id.merchant_extra);

		txtAmountLine = (TextView) root.findViewById(R.id.amount_line);
		txtMerchantExtraLine = (TextView) root.findViewById(R.id.merchant_extra_line);
		txtRecipientAccLine = (TextView) root.findViewById(R.id.recipient_acc_line);
        txtRecipientExtraLine = (TextView) root.findViewById(R.id.recipient_extra_line);
        txtHolderLine = (TextView) root.findViewById(R.id.spinner_accounts_holder_line);
		
		txtAmountLabel = (TextView) root.findViewById(R.id.amount_label);
		txtRecipientAccountLabel = (TextView) root.findViewById(R.id.recipient_acc_label);
		txtMerchantExtraLabel = (TextView) root.findViewById(R.id.merchant_extra_label);
		txtRecipientAccountExtra = (TextView) root.findViewById(R.id.recipient_account_extra);
		
		bill = (TextView) root.findViewById(R.id.bill);

        layoutRecipientExtraHolder = (RelativeLayout) root.findViewById(R.id.recipient_extra_holder);
		spinnerRecipientExtra = (Spinner) root.findViewById(R.id.spinner_recipient_extra);
		
		txtUserAccountName = (TextView) root.findViewById(R.id.user_account_name);		
		txtUserAccountNumber = (TextView) root.findViewById(R.id.user_account_num);
		layoutProfileAccount = (RelativeLayout) root.findViewById(R.id.profile_account_header);
		txtLinkSubmit = (TextView) root.findViewById(R.id.link_submit_label);
		linkSubmit = (RelativeLayout) root.findViewById(R.id.link_submit);
		
		imgProfile = (BezelImageView) root.findViewById(R.id.profile_image);
		imgProfileDefault = (BezelImageView) root.findViewById(R.id.profile_image_default);	
		layoutProfileImage = (RelativeLayout) root.findViewById(R.id.profile_image_holder);
		imgRecipient = (ImageView) root.findViewById(R.id.image_service);
        image_service_2 = (ImageView) root.findViewById(R.id.image_service_2);

        // The second service image is shown only by the branches of setDestinationDetails that
        // hide imgRecipient.
        image_service_2.setVisibility(View.GONE);

		layoutRecipientImage = (RelativeLayout) root.findViewById(R.id.recipient_image_holder);
		layoutRecipient = (RelativeLayout) root.findViewById(R.id.recipient_account_header);
		
		txtScheduledDate = (EditText) root.findViewById(R.id.scheduled_date);
		txtScheduledDatePrefix = (TextView) root.findViewById(R.id.scheduled_date_prefix);
		txtScheduledDateSuffix = (TextView) root.findViewById(R.id.scheduled_date_suffix);
		txtScheduledDateTh = (TextView) root.findViewById(R.id.schedule_date_th);
		txtTitleSetReminder = (TextView) root.findViewById(R.id.title_bill_reminder);
		
		// Stays hidden until a scanned QR fills it. showPassCodeLayout uses a non-empty value to
		// name the till or pay bill in the summary.
		txtRecipientAccountExtra.setVisibility(View.GONE);
		txtRecipientAccountExtra.setText("");
		
		return root;
	}
	
	/**
	 * Sets up the shared helpers first, because initializeViews needs app, decimalFormatter and
	 * the preferences editor.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		app = (MyApplication) getActivity().getApplication();
		
		// Grouping-only pattern. Its symbols supply the grouping and decimal separators stripped
		// from amounts, and it formats the rounded points count.
		decimalFormatter = new DecimalFormat("#,###");
		
		progressDialog = new ProgressDialog(getActivity());
		
		profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
		profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
		
		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		
		// With no merchant there is nothing to render, so the activity is closed and the rest of
		// the setup, including phoneType, is skipped.
		if (selectedMerchant == null) {
			Log.e(">>", ">>>>>>>>>>>>>>>>  ended here");
			getActivity().finish();
			
			return;
		}
		
		Log.e(">>", ">>>>>>>>>>>>>>>>  progressed here");

		// MERCHANT_CODE_MPESA_PAY_BILL builds the form at once and keeps the default AppConfigs.
		// Every other merchant first refreshes the application object and configs on a background
		// thread, and InitializeFragmentTask then builds the same form.
		if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
			initializeViews();
			checkForScannedQr();
		} else {
			initializeFragment();
		}
		
		// 2 = Huawei (HMS) device, 1 = Android (GMS) device
		if (Utils.isHmsAvailable(getActivity())) {
			phoneType = 2;
		} else {
			phoneType = 1;
		}
	}
	
	/**
	 * Runs on the thread pool, so it does not queue behind tasks started with execute on the
	 * serial executor.
	 */
	private void initializeFragment() {
		InitializeFragmentTask initLoginData_Task = new InitializeFragmentTask();
		initLoginData_Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Called once per view creation, from onActivityCreated or InitializeFragmentTask.
	 * determineColors must come first, because setProfileAccountView reads the resource ids it
	 * sets.
	 */
	private void initializeViews() {
		determineColors();
		
		setTextTypeFaces();
		
		// The whole holder row opens the account spinner, so taps beside the spinner also work.
		spinner_accounts_holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinnerUserAccounts.performClick();
			}
		});
		
		linkSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitLinkClicked();
			}
		});
		
		layoutProfileImage.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
				
			}
		});
		
		layoutRecipientImage.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
			}
		});
		
		initializeFragmentViews();
		
		setProfileAccountView();
		
		setDestinationDetails();
		
		setAmountTextWatcher();
		
		setScheduledDateTextWatcher();
	}
	
	/**
	 * A logged-in user with no accounts gets the not-activated dialog instead of validation.
	 * Everyone else goes on to showPassCodeLayout, which validates the form and shows the
	 * confirmation.
	 */
	private void onSubmitLinkClicked() {		
		if (app.getUser_2().getUserAccounts().isEmpty() && app.getUser_2().isUserLoggedIn()) {
			Utils.showNotActivatedDialog(getActivity());
		} else {
			showPassCodeLayout();
		}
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
		bill.setTypeface(tf2);
		txtScheduledDatePrefix.setTypeface(tf);
		txtScheduledDateSuffix.setTypeface(tf);
		txtTitleSetReminder.setTypeface(tf2);
		txtLinkSubmit.setTypeface(tf);
		txtRecipientAccountLabel.setTypeface(tf);
		txtMerchantExtraLabel.setTypeface(tf);
		txtAmountLabel.setTypeface(tf);
	}
		
	/**
	 * Builds the destination part of the form from selectedMerchant, the user's dialing code and
	 * the static recipientAcc and scheduledDate. It chooses hints, input types, images and which
	 * extra fields show.
	 */
	private void setDestinationDetails() {
		// Only dialing code 256 with MERCHANT_CODE_NATIONAL_WATER_UGANDA shows the area row.
		// Otherwise the row keeps its layout state and recipientExtra is not asked for.
		if (app.getUser_2().getDialingCode().equals("256") && selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_NATIONAL_WATER_UGANDA)) {
			layoutRecipientExtraHolder.setVisibility(View.VISIBLE);
            txtRecipientExtraLine.setVisibility(View.VISIBLE);
            areas = Utils.initilializeAreasList(getActivity());
			AreasAdapter adapter = new AreasAdapter(getActivity(), areas);
			spinnerRecipientExtra.setAdapter(adapter);

			adapter.notifyDataSetChanged();
			
			spinnerRecipientExtra.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					Log.e(">>>>>", ">>>>>>>item selected");
					
					// Type 0 marks the placeholder row. Selecting it empties both values, so
					// showPassCodeLayout then asks the user to select the area.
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
				public void onNothingSelected(AdapterView<?> parentView) {
					Log.e(">>>>>", ">>>>>>>nothing selected");
				 }

			});
			
			layoutRecipientExtraHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					spinnerRecipientExtra.performClick();
				}
			});
		} 
		
		// Cleared first so a leftover value does not survive. The branches below refill it from
		// recipientAcc or from the merchant's biller account.
		txtRecipientAcc.setText("");
		txtRecipientAcc.setHint(selectedMerchant.getMerchantAccountLabel().toUpperCase());

		txtMerchantExtraLabel.setVisibility(View.GONE);
		layoutRecipientImage.setVisibility(View.GONE);
		
		if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
			txtMerchantExtra.setVisibility(View.VISIBLE);
            txtMerchantExtraLine.setVisibility(View.VISIBLE);

            txtMerchantExtra.setEnabled(true);

			txtMerchantExtra.setHint(Merchant.MERCHANT_CODE_LABEL_MPESA_PAY_BILL.toUpperCase());
			txtRecipientAcc.setText(recipientAcc);
			
			txtMerchantExtraLabel.setText("PAYBILL");
			
			layoutRecipientImage.setVisibility(View.GONE);
		} else {
			// A merchant with a stored biller account gets it pre-filled and uppercased, and the
			// pay bill field is hidden and disabled. Otherwise the account field takes focus for
			// typing.
			if (!selectedMerchant.getBillerAccount().equals("")) {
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
		}

        // Restores the reminder day from the static field; for example, 5 gives "5" plus the
        // suffix from Utils.getDate_th(5).
        if (BillPaymentFragmentAlt.scheduledDate > 0) {
            txtScheduledDate.setText("" + BillPaymentFragmentAlt.scheduledDate);
            txtScheduledDateTh.setText(Utils.getDate_th(BillPaymentFragmentAlt.scheduledDate));
        } else {
            BillPaymentFragmentAlt.this.txtScheduledDate.setText("");
            BillPaymentFragmentAlt.this.txtScheduledDateTh.setText("");
        }
		
		// Numeric keyboard for number-only accounts; otherwise text with capitals forced. Some
		// merchant branches below override this choice.
		if (selectedMerchant.getMerchantAccEntryType() == Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER) {
			txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			txtRecipientAcc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		}

        // A non-empty merchant image URL takes priority, and the merchant-code branches run only
        // when it is empty. So for a merchant with a URL, the pay bill number prefill and the
        // 20-character limit below are not applied.
        if (selectedMerchant.getMerchantImageUrl() != null && !selectedMerchant.getMerchantImageUrl().equals("")) {
            Picasso.get().load(selectedMerchant.getMerchantImageUrl()).into(imgRecipient);
        } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
			txtMerchantExtra.setText(selectedMerchant.getMerchantExtra());
            image_service_2.setVisibility(View.VISIBLE);
            imgRecipient.setVisibility(View.GONE);

            imgRecipient.setImageResource(R.drawable.service_pay_bill_2);
			
			txtRecipientAcc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			// Caps the pay bill account reference at 20 characters.
			txtRecipientAcc.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
			
			if (!selectedMerchant.getMerchantExtra().equals("")) {
				txtMerchantExtraLabel.setVisibility(View.VISIBLE);
			}
		} else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_TILL)) {
            imgRecipient.setImageResource(R.drawable.service_pay_bill_2);
            txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
            image_service_2.setVisibility(View.VISIBLE);
            imgRecipient.setVisibility(View.GONE);

			bill.setText("BUY GOODS");
        } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_WITHDRAW)) {
			txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_BUY_FLOAT)) {
			imgRecipient.setImageResource(R.drawable.service_pay_bill_2);
			txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
            image_service_2.setVisibility(View.VISIBLE);
            imgRecipient.setVisibility(View.GONE);
		} else {
			imgRecipient.setImageResource(R.drawable.transaction_details_agent);
            image_service_2.setVisibility(View.VISIBLE);
            imgRecipient.setVisibility(View.GONE);
		}

        // A preset merchant amount such as 1500.0 is written as "1500.0". With '.' as the decimal
        // separator, the amount watcher leaves it unformatted because the fraction ends in 0.
        if (selectedMerchant.getAmount() != 0) {
            txtAmount.setText(String.valueOf(selectedMerchant.getAmount()));
            txtAmountLabel.setVisibility(View.GONE);
        } else {
            txtAmount.setText("");
            txtAmountLabel.setVisibility(View.GONE);
        }

		// Focus goes to the amount when the account is already known, either from the biller
		// account or from recipientAcc.
		if (!selectedMerchant.getBillerAccount().equals("")) {
			txtRecipientAccountLabel.setVisibility(View.GONE);			
		
			txtAmount.requestFocus();
		} else {
			if (!recipientAcc.equals("")) {
				txtRecipientAccountLabel.setVisibility(View.GONE);			
				
				txtAmount.requestFocus();
			} else {
				txtRecipientAccountLabel.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Forces the soft keyboard open for this window. It is used after the recipient image moves
	 * focus to the account field.
	 */
	private void showKeyboard() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}	
	
	/**
	 * Fills the source-account spinner from the user's payment sources, selects the saved default,
	 * and makes the profile header and both profile images open the spinner.
	 */
	private void setProfileAccountView() {
		// Reset to account payment on each build; the spinner listener may switch it to card.
		paymentMethod = 1;
		
		// A logged-in user with no accounts gets no adapter or listeners here; onSubmitLinkClicked
		// shows that user the not-activated dialog instead.
		if (this.app.getUser_2().isUserLoggedIn() && this.app.getUser_2().getUserAccounts().isEmpty()) {
			return;
		}
		
		if (!this.app.getUser_2().getUserImageUrl().equals("")) {			
			imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(this.app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
			imgProfile.setVisibility(View.VISIBLE);
			imgProfileDefault.setVisibility(View.GONE);
		}
		
		UserAccountsAdapter adapter = new UserAccountsAdapter(getActivity(), app, app.getUser_2().getPaymentSources(), spinnerTextColor);
		spinnerUserAccounts.setPopupBackgroundResource(spinnerBackgroundColor);
		spinnerUserAccounts.setAdapter(adapter);

		adapter.notifyDataSetChanged();
		
		// Selects the position whose account number matches the default account's number. If
		// several match, the last one stays selected.
		for (int i = 0; i < this.app.getUser_2().getUserAccounts().size(); i++) {
			String accNum = this.app.getUser_2().getUserAccounts().get(i).get(User.ACC_NUM_KEY);
			
			if (accNum.equals(this.app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))) {
				spinnerUserAccounts.setSelection(i);
			}
		}
		
		// The position indexes getPaymentSources, the same list the adapter was built from.
		spinnerUserAccounts.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				Log.e(">>>>>", ">>>>>>>item selected");
				
				HashMap<String, String> userAccountMap = app.getUser_2().getPaymentSources().get(position);
				setDefaultAccount(userAccountMap);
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
		
		imgProfileDefault.setOnClickListener(new View.OnClickListener() {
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
		
		
		imgRecipient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtRecipientAcc.requestFocus();
				
				showKeyboard();
			}
		});
		
		setProfileBackground();
	}
	
	/**
	 * Fixed colour scheme. All values are resource ids, resolved where they are used.
	 */
	private void determineColors() {
        backBackgroundmage = android.R.color.transparent;
        profileBackgroundColor = R.color.lightBlue;
        profileBackgroundColor_2 = R.color.client_default_color;
        linkBackgroundResource = R.drawable.rectangle_with_blue_background;
        spinnerBackgroundColor = R.color.color_white;
        spinnerTextColor = R.color.nat_yellow_color;
	}
	
	/**
	 * Applies profileBackgroundColor_2 to the field underlines, the labels, and the text and hint
	 * colours of the three inputs.
	 */
	private void setProfileBackground() {
        txtAmountLine.setBackgroundResource(profileBackgroundColor_2);
        txtRecipientExtraLine.setBackgroundResource(profileBackgroundColor_2);
        txtRecipientAccLine.setBackgroundResource(profileBackgroundColor_2);
        txtMerchantExtraLine.setBackgroundResource(profileBackgroundColor_2);
        txtHolderLine.setBackgroundResource(profileBackgroundColor_2);

        txtRecipientAccountLabel.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor_2));
        txtMerchantExtraLabel.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor_2));
        txtAmountLabel.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor_2));
        txtRecipientAccountLabel.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor_2));
        txtRecipientAcc.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor_2));
        txtMerchantExtra.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor_2));
        txtAmount.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor_2));

        txtRecipientAcc.setHintTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor_2));
        txtMerchantExtra.setHintTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor_2));
        txtAmount.setHintTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor_2));
		
		layoutProfileAccount.setBackgroundResource(backBackgroundmage);
		spinnerUserAccounts.setPopupBackgroundResource(R.color.android_white);
	}
	
	/**
	 * Keeps the ordinal suffix beside the reminder day in step with typing; for example, "3" shows
	 * Utils.getDate_th(3), and an empty field clears the suffix.
	 */
	private void setScheduledDateTextWatcher() {
		txtScheduledDate.addTextChangedListener(new TextWatcher() {

              @Override 
              public void afterTextChanged(Editable s) {
            	  String dateStr = txtScheduledDate.getText().toString();
                  if (!dateStr.equals("")) {
                	  int day = Integer.parseInt(dateStr);
                	  String th = Utils.getDate_th(day);
                	  txtScheduledDateTh.setText(th);
                  } else {
                	  txtScheduledDateTh.setText("");
                  }
              }

              @Override 
              public void beforeTextChanged(CharSequence s, int start, 
                int count, int after) {
              }

              @Override 
              public void onTextChanged(CharSequence s, int start, 
                int before, int count) {
              }

          }); 
	}
	
	/**
	 * Formats the amount with grouping separators as the user types, while still allowing a
	 * fraction to be entered.
	 */
	private void setAmountTextWatcher() {
		txtAmount.addTextChangedListener(new TextWatcher() {
			// Integer pattern, used when the text has no decimal separator. The second pattern
			// keeps up to two fraction digits.
			DecimalFormat decimalFormatter = new DecimalFormat("#,###");
	    	
	    	DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
	    	boolean hasFractionalPart = false;
	    	boolean endsWithDecimal = false;
	    	
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count){
	        	// The flags are computed from the raw text before afterTextChanged runs. For
	        	// example, "12." sets both flags, and "12.5" sets only hasFractionalPart.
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
	        public void beforeTextChanged(CharSequence s, int start, int count, int after){
	        	
	        }
	   
	         @Override
	        public void afterTextChanged(Editable s) {
	             // Removed while the text is rewritten, because setText would otherwise call this
	             // watcher again recursively. It is re-added after the try, so a parse failure
	             // cannot leave it detached.
	             txtAmount.removeTextChangedListener(this);
	             try {              
	                 int inilen, endlen;
	                 inilen = txtAmount.getText().length();
	                 
	                 // Existing grouping separators are stripped before parsing; for example,
	                 // "1,2345" becomes "12345".
	                 String v = s.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
		             
	                 // An empty field throws ParseException here, which skips both the rewrite and
	                 // the cursor move.
	                 Number n = decimalFormatterFractionalPart.parse(v);
	                 
	                 int cp = txtAmount.getSelectionStart();
	                 // A trailing decimal separator is left unformatted so the fraction can still be typed
	                 if (!endsWithDecimal && !(hasFractionalPart && v.endsWith("0"))) {
	                     // Text whose fraction ends in 0 is not rewritten either. Formatting with
	                     // "#,###.##" would turn "12.0" into "12" and block typing "12.05".
	                     if (hasFractionalPart) {
	                         txtAmount.setText(decimalFormatterFractionalPart.format(n));
	                     } else {
	                         txtAmount.setText(decimalFormatter.format(n));
	                     }              
	                 }
				     
	                 // Moves the cursor by the change in length. For example, "1234" with the
	                 // cursor at 4 becomes "1,234", so 4 + (5 - 4) puts the cursor at 5, after the
	                 // last digit.
	                 endlen = txtAmount.getText().length();
	                 int sel = (cp + (endlen - inilen));
	                 if (sel > 0 && sel <= txtAmount.getText().length()) {
	                     txtAmount.setSelection(sel);
	                 } else {
	                     // Falls back to just before the last character when the computed position
	                     // is 0 or past the end.
	                     txtAmount.setSelection(txtAmount.getText().length() - 1);
	                 }
	             } catch (NumberFormatException nfe) {
	            	 Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
	             } catch (ParseException e) {
	            	 Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
				}

	             txtAmount.addTextChangedListener(this);
	        }
	    });
	}
	
	/**
	 * Validates the form in order and stops at the first problem with a toast, then builds the
	 * confirmation summary. MERCHANT_CODE_MPESA_BUY_FLOAT instead validates the agent number on
	 * the server, and ValidateMpeesaRecipientTask shows its own confirmation.
	 */
	private void showPassCodeLayout() {
		// Copied into the static fields here, so later steps and MakeRequestTask use what was on
		// screen at confirmation time.
		recipientAcc = txtRecipientAcc.getText().toString().trim();
		merchantExtra = txtMerchantExtra.getText().toString().trim();
		String amountStr = txtAmount.getText().toString().trim();
		
		if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL) && merchantExtra.equals("")) {
			Toast.makeText(getActivity(), "Please enter the " + selectedMerchant.getMerchantAccountLabel(), Toast.LENGTH_LONG).show();
			
			return;
		}

		if (recipientAcc.equals("")) {
			Toast.makeText(getActivity(), "Please enter the " + selectedMerchant.getMerchantAccountLabel(), Toast.LENGTH_LONG).show();
			
			return;
		}

        if (!Utils.isValidAccountRef(recipientAcc)) {
            Toast.makeText(getActivity(), "Please enter a valid " + selectedMerchant.getMerchantAccountLabel(), Toast.LENGTH_LONG).show();

            return;
        }
		
		if (amountStr.equals("")) {
			Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
			
			return;
		}

		String scheduledDateStr = txtScheduledDate.getText().toString();
		// Only the upper bound is checked, so 32 is rejected while 0 passes. An empty field means
		// no reminder.
		if (!scheduledDateStr.equals("") && Integer.parseInt(scheduledDateStr) > 31) {
			Toast.makeText(getActivity(), "Please enter a valid day", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Requires a real area, not the placeholder row, for the area-based merchant.
		if (app.getUser_2().getDialingCode().equals("256") && selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_NATIONAL_WATER_UGANDA) && recipientExtra.equals("")) {
			Toast.makeText(getActivity(), "Please select the area", Toast.LENGTH_LONG).show();
			
			return;
		}
		
		if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_BUY_FLOAT)) {
			validateMpesaRecipient(1, recipientAcc, amountStr);
		} else {
			String summary = "";
			String title = "";
			// Local code used only for the fee lookup below. The request's serviceCode field is
			// set later by setSelectedServiceCode.
			String serviceCode = "BPS";

	        if (InitializeBillersActivity.payViaSimbaPoints) {
	            // Separators are normalised before parsing; for example, "1,050" becomes "1050",
	            // and a locale decimal separator becomes '.'.
	            double billAmount = Double.parseDouble(amountStr.toString().replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));
				// Points are rounded up, so the redeemed points cover the bill. For example, 1050
				// at a rate of 100 gives 10.5, shown as 11. A zero rate gives a summary without a
				// points count and skips the division.
				if (appConfigs.getRedeemPayBillRate() != 0) {
					double pointsToRedeem = (billAmount / appConfigs.getRedeemPayBillRate());
		        	double inclusiveMinimumPoints = Math.ceil(pointsToRedeem);
		        	
		        	String pointsToRedeemFormatted = decimalFormatter.format(inclusiveMinimumPoints);
		        	
		        	summary = "Redeem " + pointsToRedeemFormatted + " points for paying a bill of " + 
			                Utils.getDefaultCurrency(app) + " " + amountStr +
			                " to " + selectedMerchant.getMerchantName() + " - " + recipientAcc;
	            } else {
	            	summary = "Redeem points to make a payment of " + Utils.getDefaultCurrency(app) + " " + amountStr +
	            			" to " + selectedMerchant.getMerchantName() + " - " + recipientAcc;
	            }
	            
	            title = "Redeem Simba Points";
	        } else {
	        	if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
	          	 	serviceCode = "MB2BPB";		
	          	 	
	          	 	// When a QR merchant name is shown, it is added in brackets after the pay bill
	          	 	// number, as "NUMBER (NAME)".
	          	 	String payBillLabel = merchantExtra;
	          	 	String recipientAccountExtra = txtRecipientAccountExtra.getText().toString();
	          	 	if (!recipientAccountExtra.equals("")) {
	          	 		payBillLabel = payBillLabel + " (" + recipientAccountExtra + ")";
	          	 		
	          	 		summary = "Make a payment of " + Utils.getDefaultCurrency(app) + " " + amountStr + " " + 
						UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to M-PESA Pay Bill " + payBillLabel + " for Account No " +
	          	 		recipientAcc;
	          	 	} else {
	          		summary = "Make a payment of " + Utils.getDefaultCurrency(app) + " " + amountStr + " " +  
			    					    UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to M-PESA Pay Bill " + merchantExtra + " for Account No " +
			    					     recipientAcc;
	          	 	}
	          	 	
	          	 	title = "Pay to M-PESA Pay Bill";
	          	 	serviceCode = "MB2BPB";
	        	} else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_TILL)) {
	        		// A scanned till is named by its merchant name; otherwise the summary names
	        		// only the till number.
	        		String recipientAccountExtra = txtRecipientAccountExtra.getText().toString();
	          	 	if (!recipientAccountExtra.equals("")) {
	          	 		summary = "Pay " + Utils.getDefaultCurrency(app) + " " +
		          	 			amountStr + " " + UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) +
		          	 			" to " + recipientAccountExtra + " - " + recipientAcc;    
	          	 	} else {
	          	 		summary = "Pay " + Utils.getDefaultCurrency(app) + " " +
		          	 			amountStr + " " + UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to M-PESA Till " + recipientAcc;
	          	 	}     
	          	 	
	          	 	title = "Buy Goods";
	          	 	serviceCode = "MB2BPT";
	        	} else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_WITHDRAW)) {
	          	 	summary = "Withdraw " + Utils.getDefaultCurrency(app) + " " + 
		  	          	    amountStr + " at M-PESA agent " + recipientAcc + " " + UserUtils.getAccountSummaryInfo(paymentMethod, app.getUser_2());
	          	 	
	          	 	title = "Withdraw at M-PESA Agent";
	          	 	serviceCode = "MB2ABW";
	        	} else {
	        		if (app.getUser_2().getDialingCode().equals("256") && selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_NATIONAL_WATER_UGANDA)) {
	        			summary = "Make a payment of " + Utils.getDefaultCurrency(app) + " " + amountStr + " " +
						UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to " + selectedMerchant.getMerchantName() + " for account " + recipientAcc + " (Area: " + recipientExtra_Area + ")";
	        		} else {
	        			summary = "Make a payment of " + Utils.getDefaultCurrency(app) + " " + amountStr + " " + 
	        					UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to " + selectedMerchant.getMerchantName() + " - " + recipientAcc;
	        		}
	        		
	        		title = "Pay Bill";
	          	 	serviceCode = "BPS";
	        	}
	        }

			// The fee is looked up with the local service code. "-1" suppresses the fee line,
			// while any other value, including "0", is appended.
			String transactionFee = getTransactionFee(serviceCode, amountStr);
			if (!transactionFee.equals("-1")){
				summary = summary + "\n\nYou will be charged a fee of " + Utils.getDefaultCurrency(app) + " " + transactionFee + ".";
			}
			showConfirmationDialogAlt(title, summary);
		}
	}
	
	/**
	 * Returns "0" for users whose dialing code is not 254, so their summary shows a fee of 0. For
	 * 254 the fee comes from the card or the account fee lookup in UserUtils, depending on how the
	 * user logged in.
	 */
	private String getTransactionFee(String serviceCode, String amountStr) {
		String fee = "0";
		
		if (!app.getUser_2().getDialingCode().equals("254")) {
			return fee;
		}
		
		if (app.getUser_2().isUserLoggedInWithCard()) {
			fee = UserUtils.getTransactionFeeForCardService(getActivity(), serviceCode, amountStr);
		} else {
			fee = UserUtils.getTransactionFee(getActivity(), serviceCode, amountStr);
		}
		
		return fee;
	}
	
	/**
	 * Chooses the PIN source: card payments send "0", a PIN cached after an earlier success is
	 * reused, and otherwise PasscodeActivity opens and the flow resumes in onActivityResult.
	 */
	private void proceeedWithRequest() {
		// Payment method 2 is card; no PIN is required
		if (paymentMethod == 2) {
			pin = "0";
			
			submitRequest();
		} else {
			if (!app.getUser_2().getPin().equals("")) {
				pin = app.getUser_2().getPin();
				
				submitRequest();
			} else {
				showPassCodeDialog();
			}
		}
	}
	
	/**
	 * Sent with each request as set at the end of onActivityCreated, and 0 until then.
	 */
	int phoneType;
	
	/**
	 * Final checks before sending. It needs a PIN, re-parses the amount from the field, stores the
	 * reminder day, clears the previous authorization state, and picks the service code before the
	 * SMS listener start leads to submitRequest_post.
	 */
	private void submitRequest() {
		if (pin.equals("")) {
			Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
			
			return;
		}
		
		if (passCodeDialog != null) {
			passCodeDialog.dismiss();
		}		

		try {
			// Uses the same normalisation as the summary; for example, "1,234.50" parses to
			// 1234.5. Text that still fails to parse stops the request with a toast.
			amount = Double.parseDouble(txtAmount.getText().toString().replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
			return;
		}
		
		String scheduledDateStr = txtScheduledDate.getText().toString();
		if (!scheduledDateStr.equals("")) {
			scheduledDate = Integer.parseInt(scheduledDateStr);
		}
		
		// Cleared so a reference from an earlier 301 reply is not sent with a fresh request, and
		// so the timer waits for a new SMS.
		serviceAuthRef = "";
		SMSReceived = false;
		setSelectedServiceCode();
		
		startSmsRetrieverListener();
	}
	
	
	/**
	 * Sends with an empty authorization code; only submitServiceAuth passes a real one.
	 */
	private void submitRequest_post() {
		MakeRequestTask makeRequestTask = new MakeRequestTask(pin, amount, recipientAcc, "");
		makeRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Precedence: points redemption first, then dialing code 250 for any merchant, then the
	 * merchant code, with BPS as the default.
	 */
	private void setSelectedServiceCode() {
		if (InitializeBillersActivity.payViaSimbaPoints) {
			serviceCode = "LRBP";
			transactionSuccessLabel = "SUCCESS";
		} else {
			if (app.getUser_2().getDialingCode().equals("250")) {
				serviceCode = "ESP";
				transactionSuccessLabel = "PAID BILL";
		    } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
		    	 serviceCode = "MB2BPB";		
		    	 transactionSuccessLabel = "IN PROGRESS";
		    } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_TILL)) {
		    	serviceCode = "MB2BPT";
		    	transactionSuccessLabel = "IN PROGRESS";
		    } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_BUY_FLOAT)) {
		    	serviceCode = "MB2BBAF";
		    	transactionSuccessLabel = "IN PROGRESS";
		    } else if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_WITHDRAW)) {
		    	serviceCode = "MB2ABW";
		    	transactionSuccessLabel = "IN PROGRESS";
		    } else {
		    	serviceCode = "BPS";
		    	transactionSuccessLabel = "PAID BILL";
		    }
		}
	}
	
	/**
	 * Dismisses only while showing, so it can be called from several result paths.
	 */
	private void hideLoadingProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Sends one payment or authorization request on a background thread. The reply becomes a
	 * status screen, a 30-second authorization wait, a profile reset or the card module. Results
	 * travel through fields, because doInBackground always returns null.
	 */
	private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {
		private String pin = "";
	    private double amount;
	    private String recipientAcc = "";
	    private String serviceAuthCode = "";
	    private MCrypt mcrypt;
	    private String statusMessage;
	    private String ref;
	    private String dialogTitle;
	    private int saveUserBillerAccStatus = 0;

	    public MakeRequestTask(String pin, double amount, String recipientAcc, String serviceAuthCode) {
        	this.pin = pin;
        	this.amount = amount;
        	this.recipientAcc = recipientAcc;
        	this.serviceAuthCode = serviceAuthCode; 
        	
        	// Each task builds its own MCrypt; the same instance later decrypts the ref of a 902
        	// reply.
        	this.mcrypt = new MCrypt(app, true);
        }
	    
	    @Override
		protected void onPreExecute() {
			progressDialog.setMessage("Processing...");
			
			// Touches outside cannot close the dialog, because the 301 path leaves it showing for
			// the authorization timer to check.
			progressDialog.setCanceledOnTouchOutside(false);
			
			progressDialog.show();
		}
	    
	    @Override
		protected Boolean doInBackground(Integer... progress) {
	    	try {		    
	    		JSONObject serverResponse;

				String merchantName = selectedMerchant.getMerchantCode();
		    	// Paths that need a fresh stamp clear clientStamp first: showServiceStatusDialog,
		    	// submitServiceAuth, the retry button and fetchMasterpassTransactionStatus.
		    	if (clientStamp.equals("")) {
		    		clientStamp = Utils.generateClientStamp(app, mcrypt);
		    	}

				// merchantName starts as the merchant code, and MERCHANT_CODE_MPESA_PAY_BILL swaps
				// in the typed pay bill number. JAMBOJET and JUMIA merchants have saveAcc forced
				// to NO_FLAG.
				if (!selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_JAMBOJET) && !selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_JUMIA)) {

					if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
						merchantName = merchantExtra;
					}
				} else {
					saveAcc = Configs.NO_FLAG;
				}
		  
		    	long billReminderID = 0;
		    	// 0 means no linked reminder and is sent as is.
		    	if (selectedMerchant.getBillReminderID() != 0) {
		    		billReminderID = selectedMerchant.getBillReminderID();
		    	}
		    	
		    	String recipientDetails = "";
		    	
		    	// recipientDetails joins fields with '*'. For dialing code 256 it is
		    	// code*merchantName*areaCode, ending in '*' when no area was set. For others it is
		    	// code*merchantName*userName*saveAcc.
		    	if (app.getUser_2().getDialingCode().equals("256")) {
		    		recipientDetails = merchantName + "*" + selectedMerchant.getMerchantName();
		    		recipientDetails = recipientDetails + "*" + recipientExtra;
		    	} else {
		    		recipientDetails = merchantName + "*" + selectedMerchant.getMerchantName() + 
		    				"*" + app.getUser_2().getName() + "*" + saveAcc;
		    	}
		    	
		    	// The source account is always the user's default account number; paymentMethod
		    	// and phoneType are sent alongside it.
		    	serverResponse = ServerCommunication.makeBillPaymentServiceRequest(getActivity(), mcrypt, app, serviceCode, 
		    			app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, 
		    			recipientAcc, recipientName, amount, merchantName, selectedMerchant.getMerchantCategoryID(), selectedMerchant.getBillerID(), recipientDetails, 
		    			billReminderID, saveAcc, clientStamp, serviceAuthRef, serviceAuthCode, masterpassCode, paymentMethod, phoneType);

			
			serviceStatus = serverResponse.getInt("status");
			statusMessage = serverResponse.getString("message");
			
			// 301 keeps the reference needed for the follow-up request with the authorization
			// code. 1, 901 and 902 carry trxid and ref, and a missing key throws into the catch
			// below.
			if (serviceStatus == 301) {
				serviceAuthRef = serverResponse.getString("svc_auth_ref");
			} else if (serviceStatus == 1 || serviceStatus == 901 || serviceStatus == 902) {
				transactionID = serverResponse.getString("trxid");
                ref = serverResponse.getString("ref");

				// On these statuses, only MB2BPT and MB2BBAF count towards the top-services tally.
				if (serviceCode.equals("MB2BPT") || serviceCode.equals("MB2BBAF")) {
					// Add to Top-5 services
					UserUtils.addTransactionToTopServiceCount(getActivity(), serviceCode);
				}
				
				// A paid reminder is removed from the stored merchants, and the bill reminders
				// card is flagged to reload.
				if (selectedMerchant.getBillReminderID() != 0) {
					persistUpdatedReminder();
					
					AccountUpdatesFragment.reloadBillRemindersCard = true;
				}
			} else {
				if (serviceStatus == 901) {
					if (serviceCode.equals("MB2BPB") || serviceCode.equals("MB2BPT") || serviceCode.equals("MB2BBAF")) {
						UserUtils.addTransactionToTopServiceCount(getActivity(), serviceCode);
					}
				} else {
					dialogTitle = "Failure";
				}	
			}
	    	} catch (Exception e) {
	    		// Any failure, including a missing JSON key, becomes status 4 with a generic
	    		// message. The message names the internet connection when the device is offline.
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
		 * Runs on the UI thread, and each status leads to a different ending; exceptions here are
		 * only logged.
		 */
		@Override
	    protected void onPostExecute(Boolean result) {
			try {
				if (serviceStatus == 404) {
					hideLoadingProgress();
					Utils.showProfileResetDialog(getActivity());
		    	} else if (serviceStatus == 301) {
					// The progress dialog stays up. The timer shows the retry dialog after 30
					// seconds unless the SMS receiver has fired.
					startServiceAuthTimer();
				} else if (serviceStatus == 902) {
					hideLoadingProgress();
					// The trimmed decryption of ref becomes masterpassCode, which is also sent
					// with later requests.
					masterpassCode = new String(mcrypt.decrypt(ref)).trim();

					Utils.openMasterPassModule(getActivity(), masterpassCode);
				} else {
					hideLoadingProgress();
					
					if (serviceStatus == 1) {
						// Only a success caches the PIN on the user and starts the application's
						// reset-pin timer, letting proceeedWithRequest reuse the PIN.
						app.getUser_2().setPin(pin);
						app.startResetPinTimer();
					}
					
					// The local PIN is cleared whenever a final result is shown.
					resetPin();
					
					showServiceStatusDialog(statusMessage, amount, "");
				}
			} catch (Exception e) {
				Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
			}
	    }
	}
	
	/**
	 * Validates the float agent number on the server with service MPB2BVALIDATE before the float
	 * purchase is confirmed. type is the action from validateMpesaRecipient, which is 1 from
	 * showPassCodeLayout.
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
	    	// A separate progress dialog, so validation does not touch the shared progressDialog
	    	// that MakeRequestTask and the timer check.
	    	validateProgressDialog = new ProgressDialog(getActivity());
	    	validateProgressDialog.setMessage("Validating...");
	    	
	    	validateProgressDialog.show();
		}
	    
	    @Override
		protected Boolean doInBackground(Integer... progress) {
		   	
	    	MCrypt mcrypt;
	    	
	    	try {		    
	    		JSONObject serverResponse;
	    			
	    		mcrypt = new MCrypt(app, true);
	    		// Uses its own local stamp, so validation never changes the static clientStamp
	    		// used by the payment.
	    		String clientStamp = Utils.generateClientStamp(app, mcrypt);
		    	
		    	String serviceCode = "MPB2BVALIDATE";
		    	
		    	String defaultAccNum = app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY);
		    	String extra = "";

                // The amount is sent as 0.0, because only the recipient is checked here.
                serverResponse = ServerCommunication.validateMpesaRecipient(getActivity(), mcrypt, app, serviceCode, app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), defaultAccNum, app.getUser_2().getPhoneNumber(), recipientAcc, 0.0, clientStamp, "", extra, paymentMethod, type, "");
		    	
		    	status = serverResponse.getInt("status");
		    	message = serverResponse.getString("message");

	    	} catch (Exception e) {
	    		status = 4;
				
				dialogTitle = "Failure";
				message = "An error occurred.";
				
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>" + e);
	    		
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
				
				// Only status 1 leads to the confirmation. The message needs at least three '*'
				// tokens: "a*b*NAME" gives NAME, and fewer throws into the catch, which reports
				// "An error occurred.".
				if (status == 1) {
					String summary = "";
					// The agent name is the third '*'-separated token of the response message
					String[] messageTokens = message.split("\\*");
					
					summary = "Buy float of " + Utils.getDefaultCurrency(app) + " " + amountStr +
						    " for M-PESA agent " + messageTokens[2] + " - " + recipientAcc +
			                " " + UserUtils.getAccountSummaryInfo(paymentMethod, app.getUser_2());
					
					String serviceCode = "MB2BBAF";
					String transactionFee = getTransactionFee(serviceCode, amountStr);
					if (!transactionFee.equals("-1")){
						summary = summary + "\n\nYou will be charged a fee of " + Utils.getDefaultCurrency(app) + " " + transactionFee + ".";
					}
					
					showConfirmationDialogAlt("Buy M-PESA Float", summary);
				} else {
					// A rejected agent goes straight to the status screen as a failure with the
					// server message.
					serviceStatus = 4;
					showServiceStatusDialog(message, 0, "");
				}
			} catch (Exception e) {
				serviceStatus = 4;
				
				message = "An error occurred.";
				
				showServiceStatusDialog("An error occurred.", 0, "");
			}
	    }
	}

	/**
	 * Refreshes the application object and configs off the UI thread, then builds the form on the
	 * UI thread. Any exception while building is ignored.
	 */
	private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog initializeProgressDialog;
		
		public InitializeFragmentTask() {
			initializeProgressDialog = new ProgressDialog(getActivity());
		}
		
	    @Override
		protected void onPreExecute() {
	        initializeProgressDialog.setMessage("Loading...");
	        
	        initializeProgressDialog.show();
	    }
	    
	    @Override
		protected Boolean doInBackground(String... progress) {
		   	UserUtils.refreshApplicationObject(getActivity(), app);
		   	
		   	// Replaces the default AppConfigs; its redeem rate feeds the points summary in
		   	// showPassCodeLayout.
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
				
				// Runs after initializeViews, so a scanned QR overwrites the default field values.
				checkForScannedQr();
			} catch (Exception e) {
				
			}
	    }
	}
	
	/**
	 * Registers the authorization broadcast receiver, not exported, only while the fragment is
	 * resumed. onPause unregisters it, so a broadcast arriving while paused is not handled here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
		}
		
		IntentFilter intentFilter = new IntentFilter("KCBBpsMessage.intent.MAIN");
		getActivity().registerReceiver(incomingActivationSmsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		
		if (!Utils.isGmsAvailable(getActivity()) && Utils.isHmsAvailable(getActivity())) {
			Log.e(">>>>>>", ">>>>>>>registered HMS SMS Receiver::::");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Matches the registration in onResume. The HMS receiver is unregistered only on devices
		// with HMS but without GMS.
		getActivity().unregisterReceiver(incomingActivationSmsReceiver);
		
		try {
			if (otpSmsBroadcastReceiver_Huawei != null && !Utils.isGmsAvailable(getActivity()) && Utils.isHmsAvailable(getActivity())) {
				getActivity().unregisterReceiver(otpSmsBroadcastReceiver_Huawei);
				
				Log.e(">>>>>>", "HMS ::: SMS Receiver unregistered");
			}
		} catch (Exception e) {
			// no receiver to unregister
			
			Log.e(">>>>>>", "HMS ::: exception while unregistering SMS Receiver::" + e);
		}
	}
	
	/**
	 * Maps the chosen source to paymentMethod. SIMBAPOINTS stays 1 without changing the default,
	 * and CARDNUM becomes 2. Any other account becomes the user's default and is persisted.
	 */
	private void setDefaultAccount(HashMap<String, String> accountMap) {
		if (accountMap.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")) {
			paymentMethod = 1;
		} else if (accountMap.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {		
			paymentMethod = 2;
		} else {
			paymentMethod = 1;
		
			app.getUser_2().setDefaultAccount(accountMap);
			
			// Persist default account
			String defaultAccountJSONStr = new JSONObject(accountMap).toString();
			
			persistDefaultAccount(defaultAccountJSONStr);
		}
	}
	
	/**
	 * Stores the account JSON encrypted with MCrypt and converted with MCrypt.bytesToHex under
	 * PS_DEFAULT_ACCOUNT. commit writes synchronously, and a failure is only logged.
	 */
	private void persistDefaultAccount(String defaultAccountJSONStr) {
		try {
			String defaultAccountJSONStr_hex = MCrypt.bytesToHex(new MCrypt(app, true).encrypt(defaultAccountJSONStr));
			
			editor.putString("PS_DEFAULT_ACCOUNT", defaultAccountJSONStr_hex);
			editor.commit();
		} catch (Exception e) {
			Log.e(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
		}
	}
	
	/**
	 * Thirty-second wait for the authorization SMS, ticking every 1.5 seconds and doing nothing
	 * per tick. startServiceAuthTimer starts or restarts it.
	 */
	private CountDownTimer timer = new CountDownTimer(30000L, 1500L) {
        @Override
        public void onFinish() {
            // The retry dialog opens only if no SMS arrived and the progress dialog is still
            // showing, so a request that already finished is not interrupted.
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

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };
    
    /**
     * Resets the stamp, updates the biller account lists on success, publishes the result through
     * TransactionStatusActivity's static fields, opens it and reports to analytics. The host
     * activity finishes on status 1 or 901.
     */
    private void showServiceStatusDialog(String statusMessage, double amount, String narration) {
    	clientStamp = "";
    	
    	if (serviceStatus == 1) {	
    		BillersActivity.exitOnResume = true;
    		// When the fetch type is not FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL, the paid
    		// account is removed from the list. Otherwise it stays, with its amount and reminder
    		// id zeroed.
    		if (selectedUserBillerAccount != null && InitializeBillersActivity.fetchBillersRequestType != UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL) {
    			UserBillerAccountsFragment.updateListView = true;
    			PayMultipleBillsFragment.updateListView = true;
        			
    			UserBillerAccountsFragment.userBillerAccountsList.remove(selectedUserBillerAccount);
    		} else if (selectedUserBillerAccount != null) { // Set amount to 0 for the Recipient, for UI updates
    			UserBillerAccountsFragment.updateListView = true;
    			
    			selectedUserBillerAccount.setAmount(0);
    			selectedUserBillerAccount.setBillReminderID(0);
        	} 
    		
    		getActivity().finish();
    	}

        TransactionStatusActivity.serviceStatus = serviceStatus;
        TransactionStatusActivity.statusMessage = statusMessage;
        // The narration passed on is the status message itself, and the service code is always
        // reported as BPS.
        TransactionStatusActivity.serviceNarration = statusMessage;
        TransactionStatusActivity.transactionID = transactionID;

        TransactionStatusActivity.serviceLabel = "PAY BILL";
		TransactionStatusActivity.amount = amount;
		TransactionStatusActivity.serviceCode = "BPS";

		TransactionStatusActivity.transactionCategoryID = selectedMerchant.getMerchantCategoryID();

		Intent intent = new Intent(getActivity(), TransactionStatusActivity.class);
		startActivity(intent);
    		
    		// Send Firebase analytics event
        sendFirebaseAnalyticsReport(serviceStatus, amount);
    	
    	if (serviceStatus == 1 || serviceStatus == 901) {
    		getActivity().finish();
    	}
    }

    /**
     * Called from setPassCodeViews once the keypad views are bound. Each key appends its digit,
     * delete removes the last one, and Go closes the keypad and submits.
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

        // PassCode Go button action	
     	btnGo.setOnClickListener(new View.OnClickListener() { 	
     		@Override
     		public void onClick(View v) {
     			passCodeDialog.dismiss();

				submitRequest();
            }
        });
    }
    
    /**
     * Appends the digit and one dot view, so the dot count tracks the PIN length; for example,
     * keys 1, 2, 3 give "123" and three dots.
     */
    private void appendNumberToPIN(int number) {
		pin = pin + String.valueOf(number);
		
		View pinView = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
		
		ImageView pinCircle = (ImageView) pinView.findViewById(R.id.pin_entry);
	    pinCircle.setImageResource(pinCircleDrawables());
		
	    layoutPinHolder.addView(pinView);
	}
    
    /**
     * Removes the last digit and the last dot. Both guards make a delete on an empty PIN do
     * nothing.
     */
    private void removeNumbeFromPIN() {
		if (pin.length() > 0) {
			pin = pin.substring(0, pin.length() - 1);
		}
		
		if (layoutPinHolder.getChildCount() > 0) {
			View v = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
	    	((ViewManager) v.getParent()).removeView(v);
		}
	}

    /**
     * Builds the in-app keypad dialog, clearing the PIN first so each entry starts empty.
     */
    private void showPassCodeDialog_bkp() {
		resetPin();
    	
		int imageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
		
		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity() , android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder build = new AlertDialog.Builder(ctw);
        
        LayoutInflater dialogInflator = getActivity().getLayoutInflater();
        
        View dialogView = dialogInflator.inflate(R.layout.passcode_layout, null);
 		
        txtPhoneNumber = (TextView) dialogView.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) dialogView.findViewById(R.id.enter_pin_label);
        layoutPinHolder = (LinearLayout) dialogView.findViewById(R.id.pin_holder);
        
        txtNumber1 = (TextView) dialogView.findViewById(R.id.number_1);
        txtNumber2 = (TextView) dialogView.findViewById(R.id.number_2);
        txtNumber3 = (TextView) dialogView.findViewById(R.id.number_3);
        txtNumber4 = (TextView) dialogView.findViewById(R.id.number_4);
        txtNumber5 = (TextView) dialogView.findViewById(R.id.number_5);
        txtNumber6 = (TextView) dialogView.findViewById(R.id.number_6);
        txtNumber7 = (TextView) dialogView.findViewById(R.id.number_7);
        txtNumber8 = (TextView) dialogView.findViewById(R.id.number_8);
        txtNumber9 = (TextView) dialogView.findViewById(R.id.number_9);
        txtNumber0 = (TextView) dialogView.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView) dialogView.findViewById(R.id.number_delete_image);
        
        txtNumberExtras1 = (TextView) dialogView.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) dialogView.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) dialogView.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) dialogView.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) dialogView.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) dialogView.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) dialogView.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) dialogView.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) dialogView.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) dialogView.findViewById(R.id.number_extras_0);
        
        layoutNumber1 = (LinearLayout) dialogView.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) dialogView.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) dialogView.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) dialogView.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) dialogView.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) dialogView.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) dialogView.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) dialogView.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) dialogView.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) dialogView.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) dialogView.findViewById(R.id.number_0_holder);       
        layoutNumberDelete = (LinearLayout) dialogView.findViewById(R.id.number_delete_holder);       
        
        btnGo = (Button) dialogView.findViewById(R.id.go_button);
        
        setPassCodeViews();
        
        build.setView(dialogView); 
        
		passCodeDialog = build.create();
		
		// Dims the screen behind the keypad and hides the status bar while it shows.
		WindowManager.LayoutParams wmlp = passCodeDialog.getWindow().getAttributes();
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		passCodeDialog.getWindow().setAttributes(wmlp);
	    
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
     * Returns the next dot image from a stack that refills when empty. Pops run in reverse order
     * of adding (dot7, dot1, dot2, dot3, dot4, dot6), then the stack refills, so the images repeat
     * every six digits.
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
		
		return stackPinCircleDrawables.pop().intValue();
    }
    
    /**
     * Lists the merchant's stored bill references under a header. Tapping a row fills the pay bill
     * and account fields and closes the dialog.
     */
    private void showSelectRecipientsDialog() {
		int imageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
		
		RecipientsAdapter recipientsAdapter = new RecipientsAdapter(getActivity(), selectedMerchant.getBillReferences());
		
        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity() , android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder build = new AlertDialog.Builder(ctw);
        
        LayoutInflater dialogInflator = getActivity().getLayoutInflater();
        
        View dialogView = dialogInflator.inflate(R.layout.select_user_account, null);
        
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.user_accounts_header, null, false);
		
		ListView listProfile = (ListView) dialogView.findViewById(R.id.list_profile);
		// The header takes ListView position 0, but each row's click listener uses its own adapter
		// position, so the offset has no effect.
		listProfile.addHeaderView(header);
		listProfile.setAdapter(recipientsAdapter);
		
		TextView txtSectionHeader = (TextView) header.findViewById(R.id.user_account_profile_summary);
		txtSectionHeader.setText("Destination Account");
		txtSectionHeader.setTypeface(tf2);
        
        build.setView(dialogView); 
        
		recipientsDialog = build.create();
		
		Window dialogWindow = recipientsDialog.getWindow();
		WindowManager.LayoutParams lp = recipientsDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
		recipientsDialog.setCancelable(true);
		recipientsDialog.setCanceledOnTouchOutside(true);
	    
	    recipientsDialog.show();
    }
    
    /**
     * Shows the confirmation as an overlay in confirmScreen rather than a dialog, and disables the
     * form behind it. Proceed continues with proceeedWithRequest, and both buttons re-enable the
     * form and remove the overlay.
     */
    private void showConfirmationDialogAlt(String header, String message){
    	UserBillerAccountsActivity.confirmScreen.setVisibility(View.VISIBLE);
    	disabled();

		LayoutInflater li = LayoutInflater.from(getActivity());
		final View dialogView2 = li.inflate(R.layout.dialog_view_confirmation_alt_2, UserBillerAccountsActivity.confirmScreen, false);

		LinearLayout type    = (LinearLayout) dialogView2.findViewById(R.id.type);
		LinearLayout cancel  = (LinearLayout) dialogView2.findViewById(R.id.cancel);
		LinearLayout proceed = (LinearLayout) dialogView2.findViewById(R.id.proceed);
		
		type.setVisibility(View.GONE);
         
		TextView txtTitle = (TextView) dialogView2.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogView2.findViewById(R.id.summary);
		TextView txtOkBtn = (TextView) dialogView2.findViewById(R.id.action_ok);
		TextView txtCancelBtn = (TextView) dialogView2.findViewById(R.id.action_cancel);
        TextView chktxt = (TextView) dialogView2.findViewById(R.id.chktxt);

        AppCompatRadioButton radio_pesalink = (AppCompatRadioButton) dialogView2.findViewById(R.id.radio_pesalink);
        AppCompatRadioButton radio_rtgs = (AppCompatRadioButton) dialogView2.findViewById(R.id.radio_rtgs);
        AppCompatRadioButton radio_eft = (AppCompatRadioButton) dialogView2.findViewById(R.id.radio_eft);

        LinearLayout linkpesalink = (LinearLayout) dialogView2.findViewById(R.id.linkpesalink);
        LinearLayout linkrtgs = (LinearLayout) dialogView2.findViewById(R.id.linkrtgs);
        LinearLayout linkeft = (LinearLayout) dialogView2.findViewById(R.id.linkeft);
         
        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(header);

        txtOkBtn.setText("PROCEED");
        
        txtCancelBtn.setVisibility(View.GONE);
       
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOkBtn.setTypeface(tf2);
        txtCancelBtn.setTypeface(tf2);
        
        // Overrides the GONE above, so the cancel label is shown.
        txtCancelBtn.setVisibility(View.VISIBLE);
        
        txtSummary.setLineSpacing(0, (float) 1.3);

        proceed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The request starts before the overlay is removed; proceeedWithRequest may open
                // PasscodeActivity or send at once.
                proceeedWithRequest();
            	enabled();
            	UserBillerAccountsActivity.confirmScreen.setVisibility(View.GONE);
        		UserBillerAccountsActivity.confirmScreen.removeView(dialogView2);
             }
        });
       	 
         cancel.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
             	enabled();

             	UserBillerAccountsActivity.confirmScreen.setVisibility(View.GONE);
        		UserBillerAccountsActivity.confirmScreen.removeView(dialogView2);
              }
         });

         UserBillerAccountsActivity.confirmScreen.addView(dialogView2);
    }

	/**
	 * Blocks input and scrolling on the whole form while the overlay is up; enabled reverses both.
	 */
	public void disabled(){
		Utils.setViewAndChildrenEnabled(scrollView, false);
		scrollView.setScrollingEnabled(false);
	}
	
	public void enabled(){
		Utils.setViewAndChildrenEnabled(scrollView, true);
		scrollView.setScrollingEnabled(true);
	}
	
    /**
     * Dialog form of the confirmation. Tapping outside cancels it, and the Proceed label dismisses
     * it before proceeedWithRequest.
     */
    private void showConfirmationDialog(String title, String summary) {
		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity() , android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder build = new AlertDialog.Builder(ctw);
        
        LayoutInflater dialogInflator = getActivity().getLayoutInflater();
        
        View dialogView = dialogInflator.inflate(R.layout.dialog_view_confirmation, null);
 
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
		TextView txtOkBtn = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView txtCancelBtn = (TextView) dialogView.findViewById(R.id.action_cancel);
         
		txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);

        txtOkBtn.setText("PROCEED");
        
        txtCancelBtn.setVisibility(View.GONE);
       
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOkBtn.setTypeface(tf3);
        txtCancelBtn.setTypeface(tf3);
        
        txtCancelBtn.setVisibility(View.GONE);
        
        txtSummary.setLineSpacing(0, (float) 1.3);
         
        build.setView(dialogView); 
        
        confirmationDialog = build.create();
		
		Window dialogWindow = confirmationDialog.getWindow();
		WindowManager.LayoutParams lp = confirmationDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    
		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);
		
		txtOkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				proceeedWithRequest();
			}
		});
		
		confirmationDialog.show();
    }
    
    /**
     * Restarts at HomeActivity in a fresh task with no animation, clearing the back stack.
     */
    public void reloadApplication() {
    	Intent intent = new Intent(getActivity(), HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(intent);
    }
	
    /**
     * Rewrites PS_MERCHANTS without the reminder of the merchant just paid. Keys 1 to 6 are copied
     * for every entry. Keys 7 to 9 are kept only when all three exist and key 7 differs from
     * selectedMerchant's reminder id; for example, stored 42 against paid 42 drops them.
     */
    private void persistUpdatedReminder() {
    	ArrayList<Map<String, String>> merchantsObjList = new ArrayList<Map<String, String>>();
    	
		String jsonStr = settings.getString("PS_MERCHANTS", "");
		if (!jsonStr.equals("")) {
			try {	
				JSONArray jArray = new JSONArray(jsonStr);
		
				// Copy each stored merchant, dropping the reminder fields of the merchant just paid
				for (int i = 0; i < jArray.length(); i++) {
					Map<String, String> merchant = new HashMap<String, String>();
					JSONObject jObject = jArray.getJSONObject(i);
					
					merchant.put("1", jObject.getString("1"));
					merchant.put("2", jObject.getString("2"));
					merchant.put("3", jObject.getString("3"));
					merchant.put("4", jObject.getString("4"));
					merchant.put("5", jObject.getString("5"));
					merchant.put("6", jObject.getString("6"));
					
					if (jObject.has("7") && jObject.has("8") && jObject.has("9")) {
						long billReminderID = jObject.getLong("7");
						if (selectedMerchant.getBillReminderID() != billReminderID) {					
							merchant.put("7", jObject.getString("7"));
							merchant.put("8", jObject.getString("8"));
							merchant.put("9", jObject.getString("9"));
						}
					}
					
					merchantsObjList.add(merchant);
				}
				
				JSONArray merchantsJSON = new JSONArray(merchantsObjList);
				
				editor.putString("PS_MERCHANTS", merchantsJSON.toString());
				editor.commit();
			} catch (JSONException e) {
				// A malformed array, or an entry missing any of keys 1 to 6, aborts the whole
				// rewrite and leaves the stored list unchanged.
				Log.e(">>>", ">>>>>>>>>an exception ");
			}
		}
    }
    
    /**
     * Cancelling first means a second 301 reply restarts the full 30 seconds.
     */
    public void startServiceAuthTimer() {
		timer.cancel();
		
		timer.start();
	}
    
    /**
     * Offers a retry when the SMS did not arrive in time. Retry resubmits with a fresh stamp, and
     * cancel closes the activity.
     */
    private void showManualServiceAuthDialog() {
		String title = "Oops!";
		String summary = "Seems like we did not receive the Authorization Code in time.";
		String postitiveBtnText = "RETRY"; 
		String negativeBtnText = "CANCEL";
		
		showResultDialog_RetryService(title, summary, postitiveBtnText, negativeBtnText);
	}
    
    private void showResultDialog_RetryService(String title, String summary, String postiveLabel, String negativeLabel) {
		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity() , android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder build = new AlertDialog.Builder(ctw);
        
        LayoutInflater dialogInflator = getActivity().getLayoutInflater();
        
        View dialogView = dialogInflator.inflate(R.layout.dialog_view, null);
 
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
		TextView txtOkBtn = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView txtCancelBtn = (TextView) dialogView.findViewById(R.id.action_cancel);
         
		txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);

        txtOkBtn.setText(postiveLabel);
        txtCancelBtn.setText(negativeLabel);
        
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOkBtn.setTypeface(tf);
        txtCancelBtn.setTypeface(tf);
        
        txtSummary.setLineSpacing(0, (float) 1.4);
        
        build.setView(dialogView); 
        
        resultDialog = build.create();
		
		Window dialogWindow = resultDialog.getWindow();
		WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);
		
		txtOkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				
				// A retry is a new request, so the stamp is cleared before proceeedWithRequest
				// leads to another one.
				clientStamp = "";
				
				proceeedWithRequest();
			}
		});
		
		txtCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				
				getActivity().finish();
			}
		});
		
		resultDialog.show();
	}
    
    /**
     * Manual entry of the authorization code. An empty entry turns the underline red and keeps the
     * dialog open, typing restores the colour, and a non-empty code goes to submitServiceAuth.
     */
    private void showManualServiceAuthDialog_1() {
		String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
		String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
		String positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;
		
		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity() , android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder build = new AlertDialog.Builder(ctw);
        
        LayoutInflater dialogInflator = getActivity().getLayoutInflater();
        
        View dialogView = dialogInflator.inflate(R.layout.dialog_view_manual_activation, null);
 
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
		final TextView txtServiceAuthCodeLine = (TextView) dialogView.findViewById(R.id.activation_code_line);
		final TextView txtServiceAuthCode = (EditText) dialogView.findViewById(R.id.activation_code);
		TextView txtOkBtn = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView txtCancelBtn = (TextView) dialogView.findViewById(R.id.action_cancel);
         
        txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
        
		txtTitle.setText(title);
		txtSummary.setText(summary);

        txtOkBtn.setText(positiveLabel);
        
        txtCancelBtn.setVisibility(View.GONE);
       
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOkBtn.setTypeface(tf3);
        txtCancelBtn.setTypeface(tf3);
        
        txtCancelBtn.setVisibility(View.GONE);
        
        txtSummary.setLineSpacing(0, (float) 1.3);
         
        build.setView(dialogView); 
        
        final AlertDialog manualActivationDialog = build.create();
		
		Window dialogWindow = manualActivationDialog.getWindow();
		WindowManager.LayoutParams lp = manualActivationDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    
		manualActivationDialog.setCancelable(true);
		manualActivationDialog.setCanceledOnTouchOutside(true);
		
		txtOkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String serviceAuthCode = txtServiceAuthCode.getText().toString().trim();
				
				if (serviceAuthCode.equals("")) {
					txtServiceAuthCodeLine.setBackgroundResource(R.color.red_text_color);
					
					return;
				}
				
				manualActivationDialog.dismiss();
                
				submitServiceAuth(serviceAuthCode);
			}
		});
		
		manualActivationDialog.show();
		
		txtServiceAuthCode.addTextChangedListener(new TextWatcher() {
			 @Override
		     public void afterTextChanged(Editable arg0) {
				 
			 }
			 
			 @Override
		     public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			 }

			 @Override
			 public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				 txtServiceAuthCodeLine.setBackgroundResource(R.color.theme_color_9);
			 }
		});
	}
    
    /**
     * Sends the authorization code with a fresh stamp and the pin, amount and recipient kept from
     * submitRequest, while serviceAuthRef from the 301 reply is still set. It uses execute, so it
     * runs on the serial AsyncTask executor.
     */
    private void submitServiceAuth(String serviceAuthCode) {
		clientStamp = "";
		
		MakeRequestTask makeRequestTask = new MakeRequestTask(pin, amount, recipientAcc, serviceAuthCode);
		makeRequestTask.execute();
	}
    
    /**
     * Picks the SMS listener by platform, with GMS taking priority over HMS. With neither, only a
     * toast is shown and submitRequest_post is not called.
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
    
    private void startSmsRetrieverListener_Android() {
		// Play Services version code. It stays 0 when the package is missing, which takes the
		// direct-submit branch.
		long v = 0;
		try {
		    v = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0 ).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>v::" + v);
		// Older Play Services: submit directly without the SMS retriever
		if (v < 10200000) {
			submitRequest_post();
		} else {
			SmsRetrieverClient client = SmsRetriever.getClient(getActivity());
			
			// Starts SmsRetriever; the request is submitted whether or not the start succeeds
			Task<Void> task = client.startSmsRetriever();
			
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
    
    private void startSmsRetrieverListener_Huawei() {
    }
    
    /**
     * Success logs pay_bill with the amount, currency and the tagged category when one exists. Any
     * other status logs transaction_failed with the current serviceCode.
     */
    private void sendFirebaseAnalyticsReport(int serviceStatus, double amount) {
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		
		if (serviceStatus == 1) {
			// Log to Analytics
			Bundle params = new Bundle();
			params.putString("value", String.valueOf(amount));
			params.putString("currency", Utils.getDefaultCurrency(app));
			if (TagTransactionFragment.taggedCategory != null) {
				params.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
			}
			mFirebaseAnalytics.logEvent("pay_bill", params);
		} else {
			// Log to Analytics
			Bundle params = new Bundle();
			params.putString("service", serviceCode);
			
			mFirebaseAnalytics.logEvent("transaction_failed", params);
		}
	}
	
	/**
	 * Reuses MakeRequestTask with service MSTPSSFTCHS and a fresh stamp. The serviceCode field
	 * keeps this value until setSelectedServiceCode runs again.
	 */
	private void fetchMasterpassTransactionStatus() {
		clientStamp = "";
		serviceCode = "MSTPSSFTCHS";
		
		MakeRequestTask makeRequestTask = new MakeRequestTask(pin, amount, recipientAcc, "");
		makeRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		Log.e(">>>", ">>>>>>>task to fetch status............................." + serviceCode);
	}
	
	/**
	 * Consumes the QR stored on BillPaymentFragment.qrObject, not this class's field, and clears
	 * it so it is applied once.
	 */
	private void checkForScannedQr() {
		if (BillPaymentFragment.qrObject != null) {
			if (BillPaymentFragment.qrObject.getMerchantType().equals(QR.MERCHANT_TYPE_PAY_BILL)) {
				setScannedMerchantDetailsPayBill(BillPaymentFragment.qrObject);
			} else {
				setScannedMerchantDetails(BillPaymentFragment.qrObject);
			}
			
			BillPaymentFragment.qrObject = null;
		}
	}
	
	/**
	 * Till-style QR: the merchant number goes to the account field and the name to the extra line.
	 * An amount other than "0" is filled in and the flow jumps straight to onSubmitLinkClicked.
	 */
	private void setScannedMerchantDetails(QR qrObject) {
		try {
			String accNum = qrObject.getMerchantNumber();
			txtRecipientAcc.setText(accNum);
			
			txtRecipientAccountExtra.setText(qrObject.getMerchantName());
			txtRecipientAccountExtra.setVisibility(View.VISIBLE);
			
			String amount = qrObject.getAmount();
			
			if (amount == null || amount.equals("0")) {
				txtAmount.requestFocus();
			} else {
				txtAmount.setText(qrObject.getAmount());
				onSubmitLinkClicked();
			}
		} catch (Exception e) {
			txtRecipientAcc.setText("");
			Log.e(">>>>", ">>>>an error occurred");
		}
	}
	
	/**
	 * Pay bill QR: the merchant number fills the pay bill field, and focus moves to the account
	 * field the user must still type. There is no automatic submit.
	 */
	private void setScannedMerchantDetailsPayBill(QR qrObject) {
		try {
			String accNum = qrObject.getMerchantNumber();
			txtMerchantExtra.setText(accNum);
			
			txtRecipientAccountExtra.setText(qrObject.getMerchantName());
			txtRecipientAccountExtra.setVisibility(View.VISIBLE);
			
			String amount = qrObject.getAmount();
			
			if (amount != null && !amount.equals("0")) {
				txtAmount.setText(qrObject.getAmount());
			}
			
			txtRecipientAcc.requestFocus();
		} catch (Exception e) {
			txtRecipientAcc.setText("");
			Log.e(">>>>", ">>>>an error occurred");
		}
	}

	/**
	 * Opens PasscodeActivity with a slide transition. The entered PIN comes back through
	 * app.getTempPin in onActivityResult under request code 522.
	 */
	private void showPassCodeDialog() {
		Intent passcodeIntent = new Intent(getActivity(), PasscodeActivity.class);
		startActivityForResult(passcodeIntent, 522);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

	}


	/**
	 * Only request 522 with RESULT_OK and a non-empty temp PIN continues to submitRequest. A
	 * cancelled entry leaves the flow stopped with the confirmation already closed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(">>>>","------Req code: "+requestCode+"; Res code: "+resultCode);
		switch (requestCode) {
			case 522:
				if (app == null) {
					app = (MyApplication) getActivity().getApplication();
				}
				if (resultCode == Activity.RESULT_OK && app != null) {
					if (app.getTempPin() != null && app.getTempPin().length() > 0) {
						onPinEntered(app.getTempPin());
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Replaces any partly typed PIN with the given one before submitting.
	 */
	public void onPinEntered(String pin) {
		this.pin = pin;
		submitRequest();
	}
	
	/**
	 * Adapter for the bill references dialog. Rows reuse a ViewHolder, hide the checkbox and fill
	 * the form when tapped.
	 */
	private class RecipientsAdapter extends BaseAdapter {
        private List<Recipient> recipients = new ArrayList<Recipient>();
        private Context context;
        
        public RecipientsAdapter(Context context, List<Recipient> userAccounts) {
            this.context = context;
            this.recipients = userAccounts;
        }

        @Override
        public int getCount() {
            return recipients.size();
        }

        @Override
        public Object getItem(int position) {
            return recipients.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        private ViewGroup getViewGroup(View convertView, ViewGroup parent) {
            return (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.user_account_layout, null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            
            final Recipient currentRecipient = recipients.get(position);
            
            ViewHolder viewHolder ;
            
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.user_account_layout, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txtAccName = (TextView) convertView.findViewById(R.id.user_account_name);
                viewHolder.txtAccNum = (TextView) convertView.findViewById(R.id.user_account_number);
                viewHolder.chkRecipientAccount = (CheckBox) convertView.findViewById(R.id.checkbox_account);

                convertView.setTag(viewHolder);
            } else  {
                // view already defined, retrieve view holder
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            viewHolder.chkRecipientAccount.setVisibility(View.GONE);

            viewHolder.txtAccName.setTypeface(tf2);
            viewHolder.txtAccNum.setTypeface(tf);

            viewHolder.txtAccName.setText(currentRecipient.getRecipientName());
            viewHolder.txtAccNum.setText(currentRecipient.getRecipientNumber());
            
            convertView.setTag(viewHolder);
            
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					txtMerchantExtra.setText(currentRecipient.getRecipientName());
					txtRecipientAcc.setText(currentRecipient.getRecipientNumber());
					
					recipientsDialog.dismiss();
				}
			});

            return convertView;
        }
        
        private class ViewHolder {
        	TextView txtAccName;
        	TextView txtAccNum;
        	public CheckBox chkRecipientAccount;
        }
    }
	
	/**
	 * Runs on the serial executor through execute; action becomes the task's type.
	 */
	public void validateMpesaRecipient(int action, String recipientAcc, String amountStr) {
		ValidateMpeesaRecipientTask validateMpeesaRecipientTask = new ValidateMpeesaRecipientTask(action, recipientAcc, amountStr);
		validateMpeesaRecipientTask.execute();
	}
	
	/**
	 * Clears only the local PIN; the PIN cached on the user is left in place.
	 */
	private void resetPin() {
    	pin = "";
    }
	
	/**
	 * Marks the SMS as received, which stops the timer's retry dialog, and resubmits with the code
	 * from the KCBSVCAUTHCODE extra. A missing extra passes null to submitServiceAuth.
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
  
}
