/*
 * Runs one funds-transfer form inside a host activity. It reads the transfer kind and recipient
 * from fragment arguments and from static fields that other screens fill, and lets the user switch
 * between internal, other-bank and phone transfers. It then validates the entry and shows a
 * confirmation overlay inside the host activity's confirmScreen. Proceeding resolves a PIN, picks
 * a service code and posts MakeRequestTask to ServerCommunication. A 301 status starts a 30-second
 * wait for an authorization-code broadcast, with a manual entry dialog as fallback, and the code
 * resubmits the request. Final results reach TransactionStatusActivity through its static fields.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.renlelix.contacts.ContactsListActivity;
import com.renlelix.encryption.MCrypt;
import com.renlelix.views.LockableScrollView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

import widget.BezelImageView;

/**
 * The loader callbacks only take in recipient lists. Most state lives in fields shared across the
 * async tasks, listeners and dialogs below, so those steps depend on being called in order:
 * validation fills recipientAcc, currency and serviceCode, and later steps read them.
 */
public class FundsTransferFragment  extends Fragment implements LoaderManager.LoaderCallbacks<List<Recipient>>{
	private static final boolean DEBUG = false;
	private boolean HMS_SMS_BROADCAST_PROCESSING_IN_PROGRESS = false;
	/**
	 * Static so that another activity can fill it. selectBank clears it before opening the bank
	 * picker, and onResume reads it back when updateViews is set. setTransferMobile replaces it
	 * with Utils.formulatePesalinkBankObj, and showVerificationDialog rewrites its code and name
	 * in place.
	 */
	public  static Bank selectedBank;
	/**
	 * Read only for SWIFT. initializeFields closes the screen when the chosen bank has no relation
	 * and this is null. MakeRequestTask sends empty code and name parts when it is null.
	 */
	public  static Bank selectedIntermediaryBank;
	/**
	 * Current transfer kind, shared statically with the rest of the app. Radio listeners,
	 * onResume, the overlays and InitializeFragmentTask all reassign it, and
	 * setSelectedServiceCode, showPassCodeLayout and MakeRequestTask read it when the request is
	 * built.
	 */
	public static int cashTransferType;
	/**
	 * Request stamp. MakeRequestTask generates it only while it is empty, so a task run reuses a
	 * stamp left from an earlier run. showServiceStatusDialog, submitServiceAuth and the retry
	 * button reset it to "" so the next request gets a new one.
	 */
	public static String clientStamp = "";
	/**
	 * Rebuilt by formulateRecipientsList: first the user's own accounts other than the default,
	 * then the stored recipients from the loader.
	 */
	public static ArrayList<Recipient> recipientsList
	= new ArrayList<Recipient>();

	private TextView txtNational;
	private TextView txtOther;
	/**
	 * Sent as the last argument of makeFundsTransferServiceRequest and copied from
	 * HomeActivity.PHONE_TYPE in onActivityCreated.
	 */
	private int phoneType;
	private boolean  registeredOnPesalinkFlag = false;
	public static String selectedRecipientAcc = "";
	private Spinner spinnerUserAccounts;

	/**
	 * Set true when the user opens the bank picker or chooses a phone transfer, and false on
	 * internal transfers.
	 */
	public static boolean selectedOther;
	/**
	 * One-shot flag set from outside. onResume clears it and only then copies recipient and bank
	 * details back into the form.
	 */
	public static boolean updateViews;
	/**
	 * Argument keys written by create and read back in onActivityCreated. The two must use the
	 * same constants.
	 */
	public static final String ARG_CASH_TRANSFER_TYPE = "CASHTRANSFERTYPE";
	public static final String ARG_USER_RECIPIENT_ID = "USERRECIPIENTID";
	public static final String ARG_SAVE_ACC = "SAVEACC";
	public static final String ARG_ACTIVITY = "ACTVYTYPE";
	/**
	 * Charge options for SWIFT. The selected one becomes the twelfth '*' part of the SWIFT details
	 * string in MakeRequestTask.
	 */
	public static final String CHARGES_SHA = "SHA";
	public static final String CHARGES_BEN = "BEN";
	/**
	 * Transfer-kind codes held in cashTransferType. They are only compared for equality, so their
	 * numeric order carries no meaning: A2C is 13 while A2P is 6.
	 */
	public static final int CASH_TRANSFER_TYPE_MY_ACCOUNTS = 1;
	public static final int CASH_TRANSFER_TYPE_SAVED_ACCOUNTS = 2;
	public static final int CASH_TRANSFER_TYPE_KCB_ACCOUNT = 3;
	public static final int CASH_TRANSFER_TYPE_MOBILE = 4;
	public static final int CASH_TRANSFER_TYPE_PESALINK_A2A = 5;
	public static final int CASH_TRANSFER_TYPE_PESALINK_A2C = 13;
	public static final int CASH_TRANSFER_TYPE_PESALINK_A2P = 6;
	public static final int CASH_TRANSFER_TYPE_SWIFT = 7;
	public static final int CASH_TRANSFER_TYPE_MPESA_BANK_TO_BANK = 8;
	public static final int CASH_TRANSFER_TYPE_MVISA = 9;
	public static final int CASH_TRANSFER_TYPE_EFT = 10;
	public static final int CASH_TRANSFER_TYPE_RTGS = 11;
	public static final int CASH_TRANSFER_TYPE_CARD = 12;
	private RelativeLayout selectOption;
	private RelativeLayout relNational;
	private RelativeLayout relOther;
	private LockableScrollView scrollView;
	private AlertDialog confirmationDialog;
	/**
	 * 1 pays from an account and 2 from a card, as set by setDefaultAccount. With 2,
	 * proceeeedWithRequest sends the fixed PIN "0" and skips PIN entry.
	 */
	private int paymentMethod = 1;
	private LinearLayout service_request_layout;
	/**
	 * Cleared by submitRequest and set by incomingActivationSmsReceiver. The service-auth timer
	 * only offers the manual code dialog while it is still false.
	 */
	private boolean SMSReceived = false;
	/**
	 * Layout inflated by showConfirmationDialogAlt. Both branches of showPassCodeLayout and the
	 * validation task set it before the overlay is built.
	 */
	private int confirmationLayoutResource;
	/**
	 * Empty for a new request. A 301 reply stores svc_auth_ref here, and the code resubmission
	 * built from the authorization code sends it back.
	 */
	private String serviceAuthRef = "";
	private RelativeLayout parentView;
	/**
	 * Filled when a 902 reply arrives, by decrypting the reply's ref with the task's MCrypt. It is
	 * passed to openMasterPassModule and sent with every later request.
	 */
	private String masterpassCode = "";
	private String serviceCode;
	private String serviceNarration;
	private int serviceStatus;
	/**
	 * Parsed from the amount field in submitRequest. Resubmissions reuse it so the amount can't
	 * change between the first request and the auth-code retry.
	 */
	private double amount;
	/**
	 * Value sent as the destination. Depending on the path it holds a typed account, a formatted
	 * phone number or, for saved recipients, the recipient id as a string.
	 */
	public static String recipientAcc = "";
	/**
	 * Display name. showPassCodeLayout and the validation task overwrite it with "Customer" or the
	 * server's beneficiary name before the request is sent.
	 */
	public static String recipientName = "";
	/**
	 * Narration or reference typed by the user. It is required for the PESALINK and SWIFT types
	 * and appears in most details strings.
	 */
	public static String recipientRef = "";
	/**
	 * SWIFT beneficiary address and city. showPassCodeLayout reads them from the form, and
	 * MakeRequestTask places them in the details string.
	 */
	public static String selectedRecipientExtra1 = "";
	public static String selectedRecipientExtra2 = "";
	private Category category;
	private String jobCategory;
	/**
	 * 1 puts overlays into UserRecipientsActivity's static screens, and any other value uses
	 * FundsTransferActivity's. It comes from ARG_ACTIVITY.
	 */
	public int actType = 1;
	/**
	 * Flag from ARG_SAVE_ACC. When it equals Configs.NO_FLAG the recipient comes from the argument
	 * or static fields rather than from the typed account text.
	 */
	private String saveAcc = Configs.NO_FLAG;
	private LinearLayout confirmScreen;
	private ProgressDialog progressDialog;
	private MyApplication app;
	private TextView txtPhoneNumber;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	/**
	 * 0 means a new recipient. -2 marks an own account, whose number is masked and which is sent
	 * with OWN_ACC_FLAG. Any other value is a saved recipient id, which replaces recipientAcc as a
	 * string before sending.
	 */
	private long userRecipientID;
	private EditText txtAmount;
	private EditText txtRecipientAcc;
	private RelativeLayout layoutProfileImage;
	private BezelImageView imgProfile;
	private BezelImageView imgProfileDefault;
	private RelativeLayout layoutProfileAccount;
	private RadioButton radioChargesBen;
	private RadioButton radioChargesSha;

	private ImageView image_spinner_accounts;
	private EditText txtRecipientName;
	private EditText txtRecipientRef;
	private EditText txtRecipientAddress;
	private EditText txtRecipientCity;

	private RelativeLayout lineCancel;

	private TextView txtSummary;
	private ImageView imgDropdown;
	private Button btnGo;
	
	private ImageView imgNumberDelete;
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
	private LinearLayout layoutPinHolder;
	private LinearLayout layoutGo;
	private TextView txtEnterPinLabel;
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

	private AlertDialog passCodeDialog;
	private int position;
	/**
	 * Its grouping and decimal symbols tell submitRequest which characters to strip or swap before
	 * Double.parseDouble. Example in an English locale: "1,234.50" becomes "1234.50".
	 */
	private DecimalFormat decimalFormatter;
	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;
	private LinearLayout layoutBank;
	private LinearLayout layoutRadioHolder;
	private AppCompatRadioButton radioBankKCB;
	private AppCompatRadioButton radioBankOther;
	private AppCompatRadioButton radioMobile;

	private RelativeLayout layoutRadioBankKCB;
	private RelativeLayout layoutRadioBankOther;
	private RelativeLayout layoutRadioMobile;
	private RelativeLayout linkSubmit;
	private RelativeLayout layoutSelectBank;
	private RelativeLayout layoutSelectBankMobile;
	private RelativeLayout layoutSpinnerAccountsHolder;

	private TextView txtAmountLine;

	private TextView txtRecipientAccLine;

	private TextView txtRecipientNameLine;

	private TextView txtRecipientRefLine;

	private TextView txtRecipientAddressLine;

	private TextView txtRecipientCityLine;

	private TextView txtRadioBankLabel;

	private TextView txtRadioBankKCBLabel;
	private TextView txtRadioBankOtherLabel;
	private TextView txtRadioMobileLabel;

	private TextView txtSelectBank;
	private TextView txtSelectBankMobile;

	private Spinner spinnerAmountCurrency;

	private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
	private TextView txtLinkSubmit;

	public static boolean usepesalink;
	public static boolean userRegisteredOnPesalink;
	private int profileImageWidth;
	private int profileImageHeight;
	/**
	 * Bank choices for the verification spinner. Entries are stored in reverse of their order in
	 * the server's bank list.
	 */
	private ArrayList<HashMap<String, String>> durationMapList = new ArrayList<>();
	/**
	 * Default charges code. SWIFT setup resets it to BEN, and the two charge radios switch it.
	 */
	private String charges = CHARGES_BEN ;
	/**
	 * Set during validation. SWIFT takes the spinner choice and every other type takes
	 * Utils.getDefaultCurrency. It is also copied to TransactionStatusActivity.
	 */
	private String currency = "";
	private CurrenciesAdapter currenciesAdapter;
	/**
	 * Static list behind CurrenciesAdapter. initializeCurrencies clears it and fills it again on
	 * every SWIFT setup.
	 */
	public static ArrayList<String> currencies = new ArrayList<String>();

	protected int RECIPIENTS_LOADER_ID = 1;

	private boolean fetchedOnline = false;
	private boolean showPesalinkRegisterDialog = false;
	/**
	 * Last non-empty recipient list from the loader. formulateRecipientsList appends it after the
	 * user's own accounts.
	 */
	private ArrayList<Recipient> storedRecipients = new ArrayList<Recipient>();
	/**
	 * Passed unchanged as extra2 in every funds-transfer request.
	 */
	private String extra2 = Configs.FT_CURRENCY_FLAG_SAME_CURRENCY;

	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
	/**
	 * PIN for the current request. proceeeedWithRequest and onPinEntered fill it, and the final
	 * status path clears it through resetPin.
	 */
	private String pin = "";
	/**
	 * trxid of the last reply with status 1, 901 or 902. It is shown by TransactionStatusActivity.
	 */
	private String transactionID = "";
	private AlertDialog recipientsDialog;
	private AlertDialog profileDialog;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	/**
	 * Packs the four launch values into the argument bundle. onActivityCreated reads them back
	 * with the matching ARG_ keys, so a fragment built without this factory would crash on the
	 * null arguments.
	 */
	public static FundsTransferFragment create(int cashTransferType, long userRecipientID, String saveAcc, int actType) {
		FundsTransferFragment f = new FundsTransferFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CASH_TRANSFER_TYPE, cashTransferType);
		args.putLong(ARG_USER_RECIPIENT_ID, userRecipientID);
		args.putString(ARG_SAVE_ACC, saveAcc);
		args.putInt(ARG_ACTIVITY, actType);
		f.setArguments(args);
		return f;
	}


	/**
	 * Loads the three Roboto weights once. tf is the light face used for form text, tf2 the
	 * regular face used for titles, and tf3 the medium face used for dialog buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
	}

	/**
	 * Only binds the layout's views to fields. Behaviour is attached later in initializeViews,
	 * after InitializeFragmentTask has refreshed the application object.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fundstransfer_fragment, container, false);
		scrollView = (LockableScrollView) rootView.findViewById(R.id.scrollView);
		service_request_layout = (LinearLayout)rootView.findViewById(R.id.service_request_layout);
		parentView = (RelativeLayout) rootView.findViewById(R.id.parentView);
		confirmScreen =  (LinearLayout) rootView.findViewById(R.id.confirmScreen);
		txtAmount = (EditText) rootView.findViewById(R.id.amount);
		txtRecipientAcc = (EditText) rootView.findViewById(R.id.recipient_acc);
		image_spinner_accounts = (ImageView)  rootView.findViewById(R.id.image_spinner_accounts);
		txtRecipientName = (EditText) rootView.findViewById(R.id.recipient_name);
		txtRecipientName.setTextColor(getActivity().getResources().getColor(R.color.client_default_color));
		txtRecipientRef = (EditText) rootView.findViewById(R.id.recipient_ref);
		txtRecipientAddress = (EditText) rootView.findViewById(R.id.recipient_address);
		txtRecipientCity = (EditText) rootView.findViewById(R.id.recipient_city);
		selectOption = (RelativeLayout) rootView.findViewById(R.id.selectOption);
		relNational = (RelativeLayout) rootView.findViewById(R.id.relNational);
		relOther = (RelativeLayout) rootView.findViewById(R.id.relOther);
		txtNational=(TextView) rootView.findViewById(R.id.txtNational);
		txtOther=(TextView) rootView.findViewById(R.id.txtOther);

		txtAmountLine = (TextView) rootView.findViewById(R.id.amount_line);
		txtRecipientAccLine = (TextView) rootView.findViewById(R.id.recipient_acc_line);
		txtRecipientNameLine = (TextView) rootView.findViewById(R.id.recipient_name_line);
		txtRecipientRefLine = (TextView) rootView.findViewById(R.id.recipient_ref_line);
		txtRecipientAddressLine = (TextView) rootView.findViewById(R.id.recipient_address_line);
		txtRecipientCityLine = (TextView) rootView.findViewById(R.id.recipient_city_line);

		txtRadioBankLabel = (TextView) rootView.findViewById(R.id.radio_bank_label);
		// The name field stays hidden. The name sent is set in code to "Customer" or to the
		// beneficiary name from validation.
		txtRecipientName.setVisibility(View.GONE);
		txtRecipientNameLine.setVisibility(View.GONE);

		txtSummary = (TextView) rootView.findViewById(R.id.summary);
		imgDropdown = (ImageView) rootView.findViewById(R.id.image_dropdown);
		layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
		imgProfileDefault = (BezelImageView) rootView.findViewById(R.id.profile_image_default);
		imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);

		layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.profile_image_holder);
		lineCancel = (RelativeLayout) rootView.findViewById(R.id.link_cancel);

		radioChargesBen = (RadioButton) rootView.findViewById(R.id.radio_charges_ben);
		radioChargesSha = (RadioButton) rootView.findViewById(R.id.radio_charges_sha);

		spinnerAmountCurrency = (Spinner) rootView.findViewById(R.id.spinner_currency);
		layoutSpinnerAccountsHolder = (RelativeLayout) rootView.findViewById(R.id.spinner_accounts_holder);
		txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
		linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
		spinnerUserAccounts = (Spinner) rootView.findViewById(R.id.spinner_accounts);

		layoutSelectBank = (RelativeLayout) rootView.findViewById(R.id.select_bank_holder);
		layoutSelectBankMobile = (RelativeLayout) rootView.findViewById(R.id.select_bank_holder_mobile);

		txtSelectBank =(TextView) rootView.findViewById(R.id.select_bank);
		txtSelectBankMobile = (TextView) rootView.findViewById(R.id.select_bank_mobile);
		layoutBank =  (LinearLayout) rootView.findViewById(R.id.bank_holder);
		layoutRadioHolder =  (LinearLayout) rootView.findViewById(R.id.radio_holder);


		radioBankKCB = (AppCompatRadioButton)  rootView.findViewById(R.id.radio_bank_kcb);
		radioBankOther = (AppCompatRadioButton) rootView.findViewById(R.id.radio_bank_other);
		radioMobile = (AppCompatRadioButton) rootView.findViewById(R.id.radio_mobile);

		layoutRadioBankKCB = (RelativeLayout) rootView.findViewById(R.id.radio_bank_kcb_holder);
		layoutRadioBankOther = (RelativeLayout) rootView.findViewById(R.id.radio_bank_other_holder);
		layoutRadioMobile = (RelativeLayout) rootView.findViewById(R.id.radio_mobile_holder);

		txtRadioBankKCBLabel = (TextView) rootView.findViewById(R.id.radio_bank_kcb_label);
		txtRadioBankOtherLabel = (TextView) rootView.findViewById(R.id.radio_bank_other_label);
		txtRadioMobileLabel = (TextView) rootView.findViewById(R.id.radio_mobile_label);

		// Enables every view under parentView, so the form starts usable even if it was left
		// disabled before.
		enabled();

		return rootView;
	}



	/**
	 * Reads the launch arguments into fields, seeds the bank radios and prefs, and stops early
	 * when a required bank is missing. Otherwise it starts InitializeFragmentTask, which builds
	 * the rest of the form.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication) getActivity().getApplication();
		cashTransferType = getArguments().getInt(ARG_CASH_TRANSFER_TYPE);
		userRecipientID = getArguments().getLong(ARG_USER_RECIPIENT_ID);
		saveAcc = getArguments().getString(ARG_SAVE_ACC);
		actType = getArguments().getInt(ARG_ACTIVITY);

		// Only the radio checks seeded here last. setTextfaces repaints both tabs once
		// InitializeFragmentTask finishes.
		if(cashTransferType == CASH_TRANSFER_TYPE_KCB_ACCOUNT) {
			radioBankOther.setChecked(false);
			radioBankKCB.setChecked(true);
			optionSelect(1);
		}else {
			radioBankOther.setChecked(true);
			radioBankKCB.setChecked(false);
			optionSelect(0);
		}

		progressDialog = new ProgressDialog(getActivity());
		profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
		profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);

		// Private preferences store. It holds PS_DEFAULT_ACCOUNT, written by
		// persistDefaultAccount, and PS_USER_PESALINK_REGISTERED, written after a successful
		// PESALINK transfer.
		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();

		decimalFormatter = new DecimalFormat("#,###");
		// SWIFT, MPESA_BANK_TO_BANK and MOBILE need selectedBank already set by an earlier screen.
		// Without it the host activity finishes, and the return stops initializeFragment from
		// touching a null bank.
		if((cashTransferType == CASH_TRANSFER_TYPE_SWIFT)&&(selectedBank == null)){
			getActivity().finish();
			return;
		}
		if((cashTransferType == CASH_TRANSFER_TYPE_MPESA_BANK_TO_BANK)&&(selectedBank == null)){
			getActivity().finish();
			return;
		}
		if((cashTransferType == CASH_TRANSFER_TYPE_MOBILE)&&(selectedBank == null)){
			getActivity().finish();
			return;
		}

		// The bank option block is shown only when the user's dialing code is "254". The same test
		// controls the fee line in showPassCodeLayout.
		if(app.getUser_2().getDialingCode().equals("254")){
			layoutBank.setVisibility(View.VISIBLE);
		}else{
			layoutBank.setVisibility(View.GONE);
		}
		initializeFragment();


		if (Utils.isHmsAvailable(getActivity()) ){
			phoneType = HomeActivity.PHONE_TYPE;
		}else{
			phoneType =1;
		}
		phoneType = HomeActivity.PHONE_TYPE;
	}

	/**
	 * Runs on the thread pool so it does not queue behind other AsyncTasks that use the default
	 * serial executor.
	 */
	private void  initializeFragment(){
		new InitializeFragmentTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Blocks with a "Loading..." dialog while UserUtils.refreshApplicationObject updates app off
	 * the UI thread. The view setup runs in onPostExecute, so every listener sees the refreshed
	 * user and accounts.
	 */
	private class InitializeFragmentTask extends AsyncTask<String,Void, Boolean > {
		private ProgressDialog initializeProgressDialog;
		@Override
		protected void onPreExecute() {
			
			initializeProgressDialog = new ProgressDialog(getActivity());
			initializeProgressDialog.setMessage("Loading...");
			initializeProgressDialog.show();


		}
		@Override
		protected Boolean doInBackground(String... params) {
			UserUtils.refreshApplicationObject(getActivity(), app);

			// The result is unused. onPostExecute works only from fields.
			return null;

		}
		@Override
		protected void onPostExecute(Boolean result) {
			try{
				if (initializeProgressDialog.isShowing()){initializeProgressDialog.dismiss();}

				Log.e("<< >>>>>>>>>" , "cashTransferType ::::: >>>>>>>>>>>>>>>>>>>> ::::"  + cashTransferType);
				initializeViews();
				// When the recipients screen was opened for a PESALINK transfer, the matching
				// setter is replayed. setBankOther and setBankOtherCard open the bank picker, and
				// setTransferMobile opens contacts. Other types just hide the reference field.
				if(UserRecipientsActivity.invokedFromPesalink){
					if(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2A){
						cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;
						txtRecipientRef.setVisibility(View.VISIBLE);
						txtRecipientRefLine.setVisibility(View.VISIBLE);
						setBankOther();
						enabled();
					}else
					if(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2C){
						cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2C;
						txtRecipientRef.setVisibility(View.VISIBLE);
						txtRecipientRefLine.setVisibility(View.VISIBLE);
						setBankOtherCard();
						enabled();
					}else {
						if(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2P){
							cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2P;
							selectedOther = true;
							txtRecipientRef.setVisibility(View.VISIBLE);
							txtRecipientRefLine.setVisibility(View.VISIBLE);
							setTransferMobile();
							enabled();
						}else{
							txtRecipientRef.setVisibility(View.GONE);
							txtRecipientRefLine.setVisibility(View.GONE);
						}
						
					}

				}
				// Ensures the narration field is visible for A2P and A2A whatever route led here,
				// because showPassCodeLayout requires it for these types.
				if(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2P ||
						cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2A) {
					txtRecipientRef.setVisibility(View.VISIBLE);
					txtRecipientRefLine.setVisibility(View.VISIBLE);
				}
			}catch (Exception e) {
				Log.e(">>>>>" , ">>>>>excption e:::");
			}

		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Runs on the default serial executor. The task sends the static recipientAcc, which
	 * showPassCodeLayout has just set from the account field.
	 */
	public void validatePesalinkRecipient(int type, String recipientAc, String amountStr, String serviceCode) {
		new ValidatePesalinkRecipientTask(type, recipientAc, amountStr, serviceCode).execute();
	}

	/**
	 * Asks the server who owns a PESALINK destination before anything is charged. The reply either
	 * lists the banks linked to a phone number, which leads to showVerificationDialog, or names an
	 * account holder, which leads to showConfirmationDialogAlt.
	 */
	private class ValidatePesalinkRecipientTask extends AsyncTask<Integer, Void, Boolean > {
		private ProgressDialog validateProgressDialog;
		JSONObject jsonObject;
		private int status;
		private String message = "";
		private int type;
		private String recipientAc;
		private String amountStr;
		String serviceCode;
		private String dialogTitle;
		public ValidatePesalinkRecipientTask(int type, 
				String recipientAc,
				String amountStr,
				String serviceCode){
			this.type = type;
			this.recipientAc = recipientAc;
			this.amountStr = amountStr;
			this.serviceCode = serviceCode;
		}

		@Override
		protected void onPreExecute() {
			validateProgressDialog = new ProgressDialog(getActivity());
			validateProgressDialog.setMessage("Validating...");
			validateProgressDialog.show();
		}
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {

				// Builds a fresh stamp each time. The local variable shadows the static
				// clientStamp, so validation never changes the stamp the later transfer uses.
				MCrypt mcrypt = new MCrypt(app, true);
				String clientStamp = Utils.generateClientStamp(app, mcrypt);
				Log.e("SVC>>>" , ">>>>>>>>>>>>>>>>SERVICE>>>"  + serviceCode + ">>>>> recipientAcc :::" + recipientAcc + ">>>> saveAcc " + saveAcc );

				app.getUser_2().getPhoneNumber();
				// The amount is sent as 0.0, so this call only looks up the recipient. The lookup
				// code chosen by the caller is PLNKLKPACA for accounts and PLNKLKP for phones, and
				// paymentMethod and the selected bank code come from fragment state.
				jsonObject = ServerCommunication.validatePesalink(getActivity(), 
						mcrypt, 
						app,  
						serviceCode, 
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
						type ,
						selectedBank.getBankCode());

				Log.e("jsonObject", ">>>>>>" + jsonObject.toString());

				// status stays 0 when the key is missing, and onPostExecute treats that as a
				// failure.
				if (jsonObject.has("status")){
					Log.e("status", ">>>>>>" + jsonObject.getInt("status"));
					status = jsonObject.getInt("status");
				}else{
					Log.e("ERROR>>>", ">>>>>27727272");
				}


				if (jsonObject.has("message")){
					Log.e("status", ">>>>>>" + jsonObject.getInt("status"));
					message = jsonObject.getString("message");
				}else{
					Log.e("ERROR>>>", ">>>>>656566565");
				}
			}catch (Exception e) {
				// Any exception, including a null reply, maps to status 4 with a generic message.
				// An extra hint is added when Utils.isOnline reports no connection.
				status = 4;
				this.dialogTitle = "Failure";
				message = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>" );
				e.printStackTrace();
				if (!Utils.isOnline(getActivity())) {
					message = "An error occurred. Kindly check your internet connection";
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{
				if (validateProgressDialog.isShowing()){
					validateProgressDialog.dismiss();
				}
				// With status 1 but no mvisarec key, the dialog is dismissed and nothing else is
				// shown.
				if (status == 1) {
					txtRecipientAcc.getText().toString();
					recipientName = "Customer";
					String amount = txtAmount.getText().toString(); 
					String prompt = "";


					if (jsonObject.has("mvisarec")){
						int recipientType = 0;
						JSONArray jsonArray = jsonObject.getJSONArray("mvisarec");
						Log.e(">>>>>>>> ", ">>>>> >>>  >>>>" + jsonArray .toString());
						String benmobile = "",benname = "", pesalinkMap = "";
						// The loop keeps values from later records over earlier ones. A record
						// carrying KBA_SELECTED_BANKS_LIST marks a phone recipient (type 1) and
						// replaces recipientAcc with its mobile. Any other record marks an account
						// holder (type 2).
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject explrObject = jsonArray.getJSONObject(i);
							if(explrObject.has("FT_TP_BENFINAME")){ benname = explrObject.optString("FT_TP_BENFINAME");}
							if(explrObject.has("KBA_BENFI_ACCT")){recipientAcc = explrObject.optString("KBA_BENFI_ACCT");
							}
							if(explrObject.has("KBA_SELECTED_BANKS_LIST")){
								Log.e(">>>>>>>> ", " Ingia hapa >>>>> >>> ");
								if(explrObject.has("KBA_BENFI_MOBILE")){	
									benmobile = explrObject.optString("KBA_BENFI_MOBILE");
									recipientAcc = benmobile;
									Log.e(">>>>", "KBA_BENFI_MOBILE >>>>> >>> " + recipientAcc);
								}if(explrObject.has("KBA_SELECTED_BANKS_LIST")){
									pesalinkMap = explrObject.optString("KBA_SELECTED_BANKS_LIST");
								}
								recipientType = 1;
							}else{
								recipientType = 2;
							}
						}
						recipientName = benname;
						Log.e(">>>>>>>> ", " Type >>>>> >>> " + recipientType);
						Log.e(">>>>>>>> ", " recipientAcc Final  >>>>> >>> " + recipientAcc);
						// Type 1 shows the bank chooser with the raw "code:name^..." list. Type 2
						// goes straight to the confirmation overlay with the default "Customer"
						// name replaced by the server's name.
						if(recipientType ==1  ) { //pesalink end-2-end
							prompt = "You are about to send to " + (!recipientName.equals("") ? (" : " + benname + " " + benmobile)
									: (" : " + benname + " " + benmobile)) + " .AMOUNT "
									+ Utils.getDefaultCurrency(app) + " " + amount + " ? ";
							showVerificationDialog(prompt,pesalinkMap);
						}else{
							String transactionNoteWithInfo = "Transfer " + currency + " " + amount + " "
									+ UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2())
									+ "  to "  + recipientName + " - " + recipientAcc + " ( " + selectedBank.getBankName() + " )";

							// The fee is looked up under PLNKA2A. A return of "-1" means no fee
							// line is added.
							String transactionFee = UserUtils.getTransactionFee(getActivity(), "PLNKA2A", amount);
							if (!transactionFee.equals("-1")) {
								transactionNoteWithInfo = transactionNoteWithInfo + "\n\nYou will be charged a fee of "
										+ currency + " " + transactionFee + ".";
							}
							showPesalinkRegisterDialog = false;
							confirmationLayoutResource = R.layout.dialog_view_confirmation_alt_2;
							showConfirmationDialogAlt(transactionNoteWithInfo);
						}
					}
				}else{
					// Any status but 1 goes to the status screen as a failure with the server's
					// message. Status 4 also keeps the activity open, because
					// showServiceStatusDialog only finishes on 1 or 901.
					serviceStatus = 4;
					showServiceStatusDialog(message,0,"");
				}
			} catch (Exception e) {
				serviceStatus = 4;
				message = "An error occurred.";
				showServiceStatusDialog("An error occurred.",0,"");
			}
		}
	}
	/**
	 * Wires the form after the application object is refreshed. The order matters:
	 * setProfileAccountView sets paymentMethod and the account spinner, initializeFields fills
	 * fields for the launch type, and setTextfaces finally repaints both tabs.
	 */
	private void initializeViews() {

		setTextTypeFaces();

		linkSubmit.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View view) {
				// Users without accounts, or who are not logged in, get the not-activated dialog
				// instead of validation.
				if((app.getUser_2().getUserAccounts().isEmpty() )||(!app.getUser_2().isUserLoggedIn())){
					Utils.showNotActivatedDialog(getActivity());
				}else{
					showPassCodeLayout();
				}

			}
		});

		lineCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});


		setProfileAccountView();
		initializeFields();
		setRadioClickListeners();
		setAmountTextWatcher();
		setClickListeners();
		setTextfaces();

		// Only SWIFT uses the currency spinner. Other types hide it and send the default currency.
		if((cashTransferType == CASH_TRANSFER_TYPE_SWIFT)){
			initializeCurrencies();
			currenciesAdapter = new CurrenciesAdapter(
					getActivity(),
					currencies);
			spinnerAmountCurrency.setAdapter(currenciesAdapter);
			currenciesAdapter.notifyDataSetChanged();
		}
		layoutSpinnerAccountsHolder.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the fields each transfer kind needs and copies the preselected recipient into them.
	 * When a recipient or bank is already fixed, it also locks the type selectors.
	 */
	private void initializeFields() {

		txtSummary.setVisibility(View.GONE);
		layoutRadioHolder.setVisibility(View.GONE);
		selectOption.setVisibility(View.VISIBLE);
		// SWIFT needs an intermediary bank when the beneficiary bank has no relation flag. It also
		// shows the address, city and reference fields and defaults charges to BEN.
		if(cashTransferType == CASH_TRANSFER_TYPE_SWIFT){
			if((selectedBank.getRelationExists() != Bank.RELATION_EXISTS_VALUE)&&(selectedIntermediaryBank == null)){
				Toast.makeText(getActivity(), "Please choose an intermediary bank", Toast.LENGTH_LONG).show();
				getActivity().finish();
			}
			serviceCode = "SWIFT";
			getActivity().setTitle("SWIFT");
			txtRecipientRef.setVisibility(View.VISIBLE);
			txtRecipientRefLine.setVisibility(View.VISIBLE);
			txtRecipientAddress.setVisibility(View.VISIBLE);
			txtRecipientCity.setVisibility(View.VISIBLE);
			txtRecipientRefLine.setVisibility(View.VISIBLE);
			txtRecipientAddressLine.setVisibility(View.VISIBLE);
			txtRecipientCityLine.setVisibility(View.VISIBLE);
			spinnerAmountCurrency.setVisibility(View.VISIBLE);
			charges = CHARGES_BEN;
			radioChargesBen.setChecked(true);
			radioChargesSha.setChecked(false);
			txtRecipientAcc.setText(recipientAcc);
			txtRecipientName.setText(recipientName.toUpperCase());
			txtRecipientAddress.setText(selectedRecipientExtra1);
			txtRecipientCity.setText(selectedRecipientExtra2);
			txtRecipientName.setText(recipientName);
		}else if((cashTransferType == CASH_TRANSFER_TYPE_MPESA_BANK_TO_BANK)||
				(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2A)||
				(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2P)||
				(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2C)||
				(cashTransferType == CASH_TRANSFER_TYPE_MOBILE)){
			radioBankKCB.setChecked(false);
			radioBankOther.setChecked(true);

			txtRecipientRef.setVisibility(View.GONE);
			txtRecipientAddress.setVisibility(View.GONE);
			txtRecipientCity.setVisibility(View.GONE);
			txtRecipientRefLine.setVisibility(View.GONE);
			txtRecipientAddressLine.setVisibility(View.GONE);
			txtRecipientCityLine.setVisibility(View.GONE);
			spinnerAmountCurrency.setVisibility(View.GONE);
			txtRecipientAcc.setText(recipientAcc);
			txtRecipientName.setText(recipientName.toUpperCase());

			// A saved recipient fixes the bank, so the bank name is shown as a summary and the
			// type tabs are hidden.
			if(userRecipientID != 0){
				txtSummary.setText(selectedBank.getBankName());
				txtSummary.setVisibility(View.VISIBLE);
				layoutRadioHolder.setVisibility(View.GONE);
				selectOption.setVisibility(View.GONE);
			}

		}else if((cashTransferType == CASH_TRANSFER_TYPE_KCB_ACCOUNT)){
			serviceCode = "IFT";
			txtRecipientRef.setVisibility(View.GONE);
			txtRecipientRef.setVisibility(View.GONE);
			txtRecipientAddress.setVisibility(View.GONE);
			txtRecipientCity.setVisibility(View.GONE);
			txtRecipientRefLine.setVisibility(View.GONE);
			txtRecipientAddressLine.setVisibility(View.GONE);
			txtRecipientCityLine.setVisibility(View.GONE);
			spinnerAmountCurrency.setVisibility(View.GONE);
			// -2 marks an own account, so only a masked number is displayed. The unmasked value
			// stays in recipientAcc.
			if(userRecipientID == -2){
				String accMasked = Utils.maskAccountNumber(recipientAcc);
				txtRecipientAcc.setText(accMasked);
			}else{
				txtRecipientAcc.setText(recipientAcc);
			}
			txtRecipientName.setText(recipientName.toUpperCase());
			txtRecipientName.setEnabled(true);
			txtRecipientAcc.setEnabled(true);

		}else{
			serviceCode = "IFT";
			txtRecipientRef.setVisibility(View.GONE);
			txtRecipientRef.setVisibility(View.GONE);
			txtRecipientAddress.setVisibility(View.GONE);
			txtRecipientCity.setVisibility(View.GONE);
			txtRecipientRefLine.setVisibility(View.GONE);
			txtRecipientAddressLine.setVisibility(View.GONE);
			txtRecipientCityLine.setVisibility(View.GONE);
			spinnerAmountCurrency.setVisibility(View.GONE);
			if(userRecipientID == -2){
				String accMasked = Utils.maskAccountNumber(recipientAcc);
				txtRecipientAcc.setText(accMasked);
			}else{
				txtRecipientAcc.setText(recipientAcc);
			}
			txtRecipientName.setText(recipientName.toUpperCase());
			txtRecipientName.setEnabled(true);
			txtRecipientAcc.setEnabled(true);
			txtRecipientAcc.setHint("RECIPIENT ACCOUNT");
			txtRecipientName.setHint("RECIPIENT NAME");
			// setBankKCB clears the fields through resetFields, so the recipient text set just
			// above is refilled by the lock step below when a recipient was preselected.
			setBankKCB();
		}

		Log.e("<< >>>>>>>>>" , ">>>>>>>>>>>>>>>>>>>> recipientAcc :::: >>>> " + recipientAcc);

		// A recipient chosen before this screen opened can't be edited here. Both fields are
		// disabled and the account is refilled, masked for own accounts.
		if((saveAcc == Configs.NO_FLAG && recipientAcc !="" )){
			txtRecipientName.setEnabled(false);
			txtRecipientAcc.setEnabled(false);
			if(userRecipientID == -2){
				String accMasked = Utils.maskAccountNumber(recipientAcc);
				txtRecipientAcc.setText(accMasked);
			}else{
				txtRecipientAcc.setText(recipientAcc);
			}
		}

		// A preselected recipient moves focus to the amount and disables all three transfer-type
		// radios, so the type can't drift from the recipient.
		if(userRecipientID != 0){ 
			txtAmount.requestFocus();

			radioBankKCB.setEnabled(false);
			radioBankOther.setEnabled(false);
			radioMobile.setEnabled(false);

			layoutRadioBankKCB.setEnabled(false);
			layoutRadioBankOther.setEnabled(false);
			layoutRadioMobile.setEnabled(false);
		}else{
			txtRecipientAcc.requestFocus();
		}
	}

	
	private void showKeyboard() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Both bank holders open the same picker. The accounts holder forwards taps to the spinner so
	 * the whole row opens the dropdown.
	 */
	private void setClickListeners() {
		layoutSelectBank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectBank();
			}
		});

		layoutSelectBankMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectBank();
			}
		});

		layoutSpinnerAccountsHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				spinnerUserAccounts.performClick();
			}
		});
	}

	@Override
	public Loader<List<Recipient>> onCreateLoader(int id, Bundle args) {
		return  null;
	}

	/**
	 * An empty result keeps the previous storedRecipients. A non-empty one replaces them and
	 * rebuilds recipientsList.
	 */
	@Override
	public void onLoadFinished(Loader<List<Recipient>> loader,
			List<Recipient> recipients) {
		if(recipients.size() > 0){
			storedRecipients.clear();
			storedRecipients.addAll(recipients);
			formulateRecipientsList();
		}else{
			Log.i("TAG>>>>>>>>>>>>>>>>", "+++>>>>>>>>>no recipients");
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Recipient>> loader) {
	}

	private void showContacts() {
		// Ask for the contacts permission first if it has not been granted yet
		if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
					PERMISSIONS_REQUEST_READ_CONTACTS);
		} else {
			selectFromContacts();
		}
	}

	/**
	 * When access is granted, showContacts runs again and now sees the permission, so it opens the
	 * contact list. A refusal only shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showContacts();
			} else {
				Toast.makeText(getActivity(), "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * The ContactsListActivity static flags are set before the launch so that screen knows it was
	 * opened from funds transfer and neither exits on resume nor opens another transfer. Start
	 * failures are swallowed.
	 */
	private void selectFromContacts() {
		try{
			ContactsListActivity.invokingActivity = ContactsListActivity.INVOKING_ACTIVITY_FUNDS_TRANSFER;
			ContactsListActivity.OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK = false;

			ContactsListActivity.EXIT_ON_RESUME  = false;
			Intent in = new Intent(getActivity(), ContactsListActivity.class);
			startActivity(in);
			getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
		}catch (Exception e) {
		}


	}

	/**
	 * Clears the bank and its label before opening InitializeExtFundsTransferActivity. onResume
	 * then shows whatever bank that screen stores in selectedBank, or nothing if none was chosen.
	 */
	private void selectBank(){
		txtSelectBank.setText("SELECT BANK");
		selectedBank = null;
		selectedOther = true;
		startActivity(new Intent(getActivity(), InitializeExtFundsTransferActivity.class));
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}
	/**
	 * Click Listeners
	 */
	private void setRadioClickListeners() {

		// The holder layouts and the radios themselves get the same handlers, so a tap anywhere on
		// a row acts the same way.
		layoutRadioBankKCB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cashTransferType = CASH_TRANSFER_TYPE_KCB_ACCOUNT;
				selectedOther = false;
				radioBankOther.setChecked(false);
				radioBankKCB.setChecked(true);
				optionSelect(0);
				setBankKCB();

			}
		});

		radioBankKCB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				cashTransferType = CASH_TRANSFER_TYPE_KCB_ACCOUNT;
				selectedOther = false;
				radioBankOther.setChecked(false);
				radioBankKCB.setChecked(true);
				optionSelect(0);
				setBankKCB();
			}
		});

		// Choosing the other-bank tab defaults to A2A, then opens the account/card/phone chooser
		// overlay, whose handlers set the final type.
		layoutRadioBankOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;
				showtransactDialog();
				radioBankOther.setChecked(true);
				radioBankKCB.setChecked(false);
				optionSelect(1);
			}
		});

		radioBankOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				radioBankOther.setChecked(true);
				radioBankKCB.setChecked(false);
				cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;
				optionSelect(1);
				showtransactDialog();
					
			}
		});

		relNational.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cashTransferType = CASH_TRANSFER_TYPE_KCB_ACCOUNT;
				selectedOther = false;
				txtRecipientRef.setVisibility(View.GONE);
				txtRecipientRefLine.setVisibility(View.GONE);
				relNational.setBackgroundResource(R.drawable.nat_rect_green_alt);
				relOther.setBackgroundResource(R.drawable.rect_grey);
				txtNational.setTextColor(getResources().getColor(R.color.color_white));
				txtOther.setTextColor(getResources().getColor(R.color.nat_black_color));
				setBankKCB();
			}
		});

		relOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOtherOptionsSelected();

			}
		});

		layoutRadioMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cashTransferType = CASH_TRANSFER_TYPE_MOBILE;
				setTransferMobile();
			}
		});
		radioMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cashTransferType = CASH_TRANSFER_TYPE_MOBILE;
				setTransferMobile();
			}
		});


		// The two charge radios act as one group by hand: each click sets charges and unchecks the
		// other.
		radioChargesBen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				charges = CHARGES_BEN;
				radioChargesBen.setChecked(true);
				radioChargesSha.setChecked(false);
			}
		});

		radioChargesSha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				charges = CHARGES_SHA;
				radioChargesBen.setChecked(false);
				radioChargesSha.setChecked(true);
			}
		});
	}

	/**
	 * Highlights the second tab, defaults to A2A and opens the chooser overlay. It matches the
	 * radioBankOther handler without touching the radios.
	 */
	private void onOtherOptionsSelected() {
		relNational.setBackgroundResource(R.drawable.rect_grey);
		relOther.setBackgroundResource(R.drawable.nat_rect_green_alt);
		txtNational.setTextColor(getResources().getColor(R.color.nat_black_color));
		txtOther.setTextColor(getResources().getColor(R.color.color_white));
		cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;
		showtransactDialog();		
	}

	// 0 highlights the National Bank tab, any other value the Other Bank tab
	private void optionSelect(int rpos) {

		if(rpos==0){
			relNational.setBackgroundResource(R.drawable.nat_rect_green_alt);
			relOther.setBackgroundResource(R.drawable.rect_grey);
			txtNational.setTextColor(getResources().getColor(R.color.color_white));
			txtOther.setTextColor(getResources().getColor(R.color.nat_black_color));

		}else{
			relNational.setBackgroundResource(R.drawable.rect_grey);
			relOther.setBackgroundResource(R.drawable.nat_rect_green_alt);
			txtNational.setTextColor(getResources().getColor(R.color.nat_black_color));
			txtOther.setTextColor(getResources().getColor(R.color.color_white));

		}
	}

	/**
	 * KCB
	 */
	private void setBankKCB() {
		// The type is also copied to UserRecipientsActivity so that screen sees the same kind. It
		// is set before resetFields so that method takes the account branch and repaints the first
		// tab.
		cashTransferType = CASH_TRANSFER_TYPE_KCB_ACCOUNT;
		UserRecipientsActivity.cashTransferType = CASH_TRANSFER_TYPE_KCB_ACCOUNT;
		radioBankKCB.setChecked(true);
		radioBankOther.setChecked(false);
		radioMobile.setChecked(false);
		resetFields();
		layoutSelectBank.setVisibility(View.GONE);
		layoutSelectBankMobile.setVisibility(View.GONE);
	}
	
	/**
	 * CARD
	 */
	private void setBankOtherCard() {
		// Switches to card transfers: it resets the form, shows the bank picker row, asks for a
		// card number and opens the bank picker at once.
		cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2C;
		UserRecipientsActivity.cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2C;
		radioBankKCB.setChecked(false);
		radioMobile.setChecked(false);
		radioBankOther.setChecked(true);
		optionSelect(1);
		resetFields();
		layoutSelectBank.setVisibility(View.VISIBLE);
		layoutSelectBankMobile.setVisibility(View.GONE);
		txtSelectBank.setText("SELECT BANK");
		txtRecipientAcc.setHint("CARD  NUMBER");	
		selectBank();
	}


	/**
	 * PESALINK
	 */
	private void setBankOther() {
		// Same steps as the card setter but asks for an account number. The picker opens
		// immediately, so onResume sees the chosen bank.
		cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;
		UserRecipientsActivity.cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;
		radioBankKCB.setChecked(false);
		radioMobile.setChecked(false);
		radioBankOther.setChecked(true);
		optionSelect(1);
		resetFields();
		layoutSelectBank.setVisibility(View.VISIBLE);
		layoutSelectBankMobile.setVisibility(View.GONE);
		txtSelectBank.setText("SELECT BANK");
		txtRecipientAcc.setHint("RECIPIENT ACCOUNT");	
		selectBank();
	}

	/**
	 * Callers set cashTransferType first, because it is copied to UserRecipientsActivity and
	 * decides resetFields' branch. Only MOBILE turns the account field into a contacts picker,
	 * while A2P leaves it editable. selectedBank becomes the generic bank from
	 * Utils.formulatePesalinkBankObj before contacts open.
	 */
	private void setTransferMobile(){
		selectedBank = null;
		UserRecipientsActivity.cashTransferType = cashTransferType;
		radioMobile.setChecked(true);
		radioBankKCB.setChecked(false);
		radioBankOther.setChecked(true);
		optionSelect(1);
		txtSelectBank.setText("");
		resetFields();
		layoutSelectBank.setVisibility(View.GONE);
		layoutSelectBankMobile.setVisibility(View.GONE);
		txtSelectBankMobile.setText("SELECT BANK");
		selectedBank = Utils.formulatePesalinkBankObj();
		showContacts();
	}
	
	/**
	 * Always paints the first tab as selected, whatever the current type. The type handlers
	 * repaint it later.
	 */
	private void setTextfaces() {
		txtNational.setTypeface(tf);
		txtOther.setTypeface(tf);
		txtNational.setText("NATIONAL BANK");
		txtOther.setText("OTHER BANK (PESALINK)");
		relNational.setBackgroundResource(R.drawable.nat_rect_green_alt);
		relOther.setBackgroundResource(R.drawable.rect_grey);
		txtNational.setTextColor(getResources().getColor(R.color.color_white));
		txtOther.setTextColor(getResources().getColor(R.color.nat_black_color));
	}

	/**
	 * Clears the recipient, amount and bank labels. For MOBILE, focus is removed from the account
	 * field and taps open contacts. Other types restore an editable field and drop the contacts
	 * listener.
	 */
	private void resetFields() {
		txtRecipientAcc.setText("");
		txtRecipientName.setText("");
		txtAmount.setText("");
		txtSelectBank.setText("");
		txtSelectBankMobile.setText("");

		if(cashTransferType == CASH_TRANSFER_TYPE_MOBILE){
			txtRecipientAcc.setHint("RECIPIENT NUMBER");
			txtRecipientAcc.setFocusable(false);
			txtRecipientAcc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showContacts();
				}
			});
		}else{
			txtRecipientAcc.setHint("RECIPIENT ACCOUNT");
			txtRecipientAcc.setOnClickListener(null);
			txtRecipientAcc.setFocusable(true);
			txtRecipientAcc.setFocusableInTouchMode(true);
			txtRecipientAcc.setClickable(true);
			txtRecipientAcc.setText("");
		}

		// Keeps the tab highlight in step with an internal transfer. Other types keep the
		// highlight their caller set.
		if(cashTransferType == CASH_TRANSFER_TYPE_KCB_ACCOUNT) {
			radioBankOther.setChecked(false);
			radioBankKCB.setChecked(true);
			optionSelect(0);
		} 
	}

	/**
	 * Maps cashTransferType to the service code that MakeRequestTask sends. MOBILE depends on the
	 * bank: a selectedBank whose code equals Bank.BANK_CODE_KCB gives IFTMSISDN, any other gives
	 * PLNKA2P, so selectedBank must be set. Unknown types fall back to IFT.
	 */
	private void setSelectedServiceCode() {
		if((cashTransferType == CASH_TRANSFER_TYPE_SWIFT)){
			serviceCode = "SWIFT";
		}else if((cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2A)){
			serviceCode = "PLNKA2A";   
		}else if((cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2C)){
			serviceCode = "PLNKA2C";
		}else if((cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2P)){
			serviceCode = "PLNKA2P";
		}else if((cashTransferType == CASH_TRANSFER_TYPE_MPESA_BANK_TO_BANK)){
			serviceCode = "MB2BB";
		}else if((cashTransferType == CASH_TRANSFER_TYPE_MOBILE)){
			if(selectedBank.getBankCode().equals(Bank.BANK_CODE_KCB)){
				serviceCode = "IFTMSISDN";
			}else{
				serviceCode = "PLNKA2P";
			}
			
		}else if((cashTransferType == CASH_TRANSFER_TYPE_KCB_ACCOUNT)){
			serviceCode = "IFT";
		}else if(cashTransferType == CASH_TRANSFER_TYPE_EFT){
			serviceCode = "EFT";
		}
		else if(cashTransferType == CASH_TRANSFER_TYPE_RTGS){
			 serviceCode = "RTGS";
		} else{
			serviceCode = "IFT";
		}
	}

	/**
	 * Adds thousands separators while the user types, while still allowing a decimal part.
	 * onTextChanged records whether the text has or ends with the locale's decimal separator, and
	 * afterTextChanged reformats the text and restores the cursor.
	 */
	private void setAmountTextWatcher() {

		txtAmount.addTextChangedListener(new TextWatcher() {
			// Two local formatters: integers are shown as "#,###" and amounts with a decimal part
			// as "#,###.##", in the default locale's symbols.
			DecimalFormat decimalFormatter = new DecimalFormat("#,###");
			DecimalFormat decimalFormatterFractionalPart = 
					new DecimalFormat("#,###.##");
			boolean hasFractionalPart = false;
			boolean endsWithDecimal = false;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if((s.toString()).endsWith
						(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols()
								.getDecimalSeparator()))){
					endsWithDecimal = true;
					hasFractionalPart = true;
				}else if((s.toString()).contains
						(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols()
								.getDecimalSeparator()))){
					hasFractionalPart = true;
					endsWithDecimal = false;
				}else{
					hasFractionalPart = false;
					endsWithDecimal = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The listener is removed while it rewrites the text, because setText would
				// otherwise call it again without end. Every path, including the parse errors,
				// adds it back at the end.
				txtAmount.removeTextChangedListener(this);

				try {
					int inilen, endlen;
					inilen = txtAmount.getText().length();

					String v = s.toString().replace
							(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");

					Number n = decimalFormatterFractionalPart.parse(v);
					int cp = txtAmount.getSelectionStart();
					// The text is not rewritten while it ends with the separator or while a
					// fractional part ends in 0. Example: "12." and "12.50" stay as typed, so the
					// user can keep typing. "1234" becomes "1,234".
					if(!endsWithDecimal && !(hasFractionalPart && v.endsWith("0"))) {
						if(hasFractionalPart){
							txtAmount.setText(decimalFormatterFractionalPart.format(n));
						}else{
							txtAmount.setText(decimalFormatter.format(n));
						}
					}
					endlen = txtAmount.getText().length();
					// The cursor moves by the length change. Example: typing the fourth digit of
					// "1234" gives inilen 4, endlen 5 and cp 4, so the cursor goes to 5 at the end
					// of "1,234".
					int sel = (cp + (endlen - inilen));
					if (sel > 0 && sel <= txtAmount.getText().length()) {
						txtAmount.setSelection(sel);
					} else {
						txtAmount.setSelection(txtAmount.getText().length() - 1);
					}
				} catch (NumberFormatException nfe) {
					Log.i
					("ERROR>>>", ">>>>>>>>>>>>>>>>exception -" + nfe );
				} catch (ParseException e) {
					Log.i
					("ERROR>>>", ">>>>>>>>>>>>>>>>exception -" + e );
				}
				txtAmount.addTextChangedListener(this);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});
	}

	/**
	 * Runs when the user taps submit. It settles recipientAcc and the displayed target, checks the
	 * required fields for the current type, and then either starts recipient validation (A2A, A2P)
	 * or builds the confirmation text with an optional fee line and opens the confirmation
	 * overlay.
	 */
	private void showPassCodeLayout() {
		String accToTransact;
		// For a preselected recipient the text shown comes from the static values. A saved
		// recipient is sent by id: recipientAcc becomes the id string and the old account text is
		// kept for display. Without a preselection the typed account is used.
		if(saveAcc == Configs.NO_FLAG){
			if(userRecipientID == -2){
				accToTransact = "account " + recipientName + " " + txtRecipientAcc.getText().toString();
			}else if(userRecipientID != 0){
				accToTransact = recipientAcc;
				recipientAcc = String.valueOf(userRecipientID);
			}else{
				accToTransact = recipientAcc;
			}
		}else{
			accToTransact = txtRecipientAcc.getText().toString();
			recipientAcc = accToTransact;
		}

		Log.e(">>>>>>>>>>>>>"," For transaction End :::: >>>>>>>>>>>>>>>>>>>>>>>>>> " +recipientAcc);

		// The name is set to "Customer" here. The empty and valid-name checks below run on this
		// value, and the validation task may replace it with the server's name.
		recipientName = "Customer";
		String amount = txtAmount.getText().toString();
		
		// Other-bank account transfers need a chosen bank before anything else, and they send in
		// the default currency.
		if(((cashTransferType == CASH_TRANSFER_TYPE_MPESA_BANK_TO_BANK)||(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2A))){
			if(selectedBank == null){
				Toast.makeText(getActivity(), "Please select the destination bank", Toast.LENGTH_LONG).show();
				return;
			}else{
				currency = Utils.getDefaultCurrency(app);
			}
		}
		if(((cashTransferType ==  CASH_TRANSFER_TYPE_PESALINK_A2C)||(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2A)||(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2P))){
			recipientRef = txtRecipientRef.getText().toString();
			if((recipientRef.equals(""))){
				Toast.makeText(getActivity(), "Please enter narration", Toast.LENGTH_LONG).show();
				return;
			}
		}
		if(recipientAcc.equals("")){
			if(cashTransferType == CASH_TRANSFER_TYPE_MOBILE){
				Toast.makeText(getActivity(), "Please choose the recipient mobile number", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "Please enter the recipient account", Toast.LENGTH_LONG).show();
			}
			return;
		}else if(recipientName.equals("")){
			Toast.makeText(getActivity(), "Please enter the recipient name", Toast.LENGTH_LONG).show();
			return;
		}
		if(((cashTransferType == CASH_TRANSFER_TYPE_MOBILE)||(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2P))){
			if(selectedBank == null){
				Toast.makeText(getActivity(), "Please select the destination bank", Toast.LENGTH_LONG).show();
				return;
			}else{
				currency = Utils.getDefaultCurrency(app);
			}
		}

		// Only digits count. Example: "," or "." alone fails, and "0" passes.
		if(amount.replaceAll("[^0-9]", "").equals("")){
			Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
			return;
		}else if(!Utils.isValidName(recipientName)){
			Toast.makeText(getActivity(), "Please enter a valid recipient name", Toast.LENGTH_LONG).show();
			return;
		}else if((cashTransferType == CASH_TRANSFER_TYPE_SWIFT)){
			selectedRecipientExtra1 = txtRecipientAddress.getText().toString();
			selectedRecipientExtra2 = txtRecipientCity.getText().toString();
			currency = (String)spinnerAmountCurrency.getSelectedItem();
			recipientRef = txtRecipientRef.getText().toString();
			if((recipientRef.equals(""))){
				Toast.makeText(getActivity(), "Please enter the reference", Toast.LENGTH_LONG).show();
				return;
			}else if(!Utils.isValidName(recipientRef)){
				Toast.makeText(getActivity(), "Please enter a valid reference", Toast.LENGTH_LONG).show();
				return;
			}else if(!Utils.isValidAddress(selectedRecipientExtra1)){
				Toast.makeText(getActivity(), "Please enter a valid address", Toast.LENGTH_LONG).show();
				return;
			}else if( !Utils.isValidName(selectedRecipientExtra2)){
				Toast.makeText(getActivity(), "Please enter a valid city name", Toast.LENGTH_LONG).show();
				return;
			}else if(currency.equals("")){
				Toast.makeText(getActivity(), "Please choose the currency", Toast.LENGTH_LONG).show();
				return;
			}
		}else{
			currency = Utils.getDefaultCurrency(app);
		}


		String transactionNote=null;
		// A2A and A2P return here and continue in ValidatePesalinkRecipientTask, which builds its
		// own confirmation. The other types build the note from the amount, the paying account
		// summary and the target, with bank and country for SWIFT.
		switch (cashTransferType) {
		case CASH_TRANSFER_TYPE_PESALINK_A2A:
			recipientAcc = txtRecipientAcc.getText().toString();
			validatePesalinkRecipient(1,recipientAcc,amount,"PLNKLKPACA");
			return;
		case CASH_TRANSFER_TYPE_PESALINK_A2P:
			recipientAcc = txtRecipientAcc.getText().toString();
			validatePesalinkRecipient(1,recipientAcc,amount,"PLNKLKP");
			return;
		case CASH_TRANSFER_TYPE_SWIFT:
			transactionNote = "Transfer " + currency + " " + amount + " "
					+ UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2())
					+ "  to "  + recipientName + " - " + accToTransact + " ( " + selectedBank.getBankName() + " - " + selectedBank.getCountry() + " )";
			break;
		case CASH_TRANSFER_TYPE_MPESA_BANK_TO_BANK:
			transactionNote = "Transfer " + currency + " " + amount + " " 
					+ UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2())
					+ "  to "  + recipientName + " - " + accToTransact + " ( " + selectedBank.getBankName() + " )";
			break;
		case CASH_TRANSFER_TYPE_MOBILE:
			transactionNote = "Transfer " + currency + " " + amount + " "
					+ UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2())
					+ "  to "  + recipientName + " - " + accToTransact + " ( " + selectedBank.getBankName() + " )";
			break;
		case CASH_TRANSFER_TYPE_PESALINK_A2C:
			transactionNote = "Transfer " + currency + " " + amount + " "
					+ UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2())
					+ "  to "  + recipientName + " - " + accToTransact + " ( " + selectedBank.getBankName() + " )";
			break;

		default:
			transactionNote = "Transfer " + currency + " " + amount + " "
					+ UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to " + accToTransact;
			break;
		}


		// Card logins look up the card-service fee and others the account fee, both under IFT. A
		// result of "-1" adds no fee line.
		if (app.getUser_2().getDialingCode().equals("254")) {
			String transactionFee = "";

			if (app.getUser_2().isUserLoggedInWithCard()) {
				transactionFee = UserUtils.getTransactionFeeForCardService(getActivity(), "IFT", amount);
			} else {
				transactionFee = UserUtils.getTransactionFee(getActivity(), "IFT", amount);
			}

			if (!transactionFee.equals("-1")) {
				transactionNote = transactionNote + "\n\nYou will be charged a fee of "
						+ currency + " " + transactionFee + ".";
			}
		}

		// The registration notice is needed only for A2P, or for MOBILE to a bank other than
		// BANK_CODE_KCB, and only while the user isn't registered. Example: A2P with
		// userRegisteredOnPesalink false sets the flag true. Both branches use the same layout.
		if(((cashTransferType != CASH_TRANSFER_TYPE_PESALINK_A2P)
				&& ((cashTransferType != CASH_TRANSFER_TYPE_MOBILE)
						|| selectedBank.getBankCode().equals(Bank.BANK_CODE_KCB)))
				|| userRegisteredOnPesalink){
			showPesalinkRegisterDialog = false;
			confirmationLayoutResource = R.layout.dialog_view_confirmation_alt_2;
		}else{
			showPesalinkRegisterDialog = true;
			confirmationLayoutResource = R.layout.dialog_view_confirmation_alt_2;
		}

		showConfirmationDialogAlt(transactionNote);

	}

	/**
	 * Card payments use the PIN "0". Otherwise the app's cached PIN is used, and without one
	 * PasscodeActivity is started, whose result comes back through onActivityResult and
	 * onPinEntered into submitRequest.
	 */
	private void proceeedWithRequest(){
		if(paymentMethod == 2){
			pin ="0";
			submitRequest();
		}else{
			if(!app.getUser_2().getPin().equals("")){
				pin = app.getUser_2().getPin();
				submitRequest();
			}else{
				showPassCodeDialog();
			}
		}
	}
	private void setTextTypeFaces() {
		txtRecipientAcc.setTypeface(tf);
		txtRecipientName.setTypeface(tf);
		txtRecipientRef.setTypeface(tf);
		txtRecipientAddress.setTypeface(tf);
		txtRecipientCity.setTypeface(tf);
		txtAmount.setTypeface(tf);
		txtSummary.setTypeface(tf);
		txtLinkSubmit.setTypeface(tf);
		radioBankKCB.setTypeface(tf);
		radioBankOther.setTypeface(tf);
		radioMobile.setTypeface(tf);
		txtRadioBankKCBLabel.setTypeface(tf);
		txtRadioBankOtherLabel.setTypeface(tf);
		txtRadioMobileLabel.setTypeface(tf);
		txtSelectBank.setTypeface(tf);
		txtSelectBankMobile.setTypeface(tf);
		txtRadioBankLabel.setTypeface(tf);
	}
	/**
	 * Fills the paying-account spinner from the user's payment sources and selects the default
	 * account. Logged-in users without accounts stop early, with no adapter or listeners, so later
	 * code must not expect the spinner to be filled.
	 */
	private void setProfileAccountView() {

		paymentMethod = 1;
		if((this.app.getUser_2().isUserLoggedIn() )&&
		(this.app.getUser_2().getUserAccounts().isEmpty())){
			return ;
		}
		if(!(this.app.getUser_2().getUserImageUrl().equals(""))){
			imgProfile.setImageBitmap(
					Utils.generateProfileImageBitmap(
							this.app.getUser_2().getUserImageUrl(), 
							profileImageWidth, 
							profileImageHeight));
			imgProfile.setVisibility(View.GONE);
			imgProfileDefault.setVisibility(View.GONE);
		}

		UserAccountsAdapter userAccountsAdapter = new UserAccountsAdapter
				(getActivity(), app, app.getUser_2().getPaymentSources(),
						R.color.color_white, false);
		spinnerUserAccounts.setAdapter(userAccountsAdapter);
		userAccountsAdapter.notifyDataSetChanged();

		// Compares each account number with the default's. The last match sets the spinner
		// position.
		for (int i = 0; 
				i < app.getUser_2().getUserAccounts().size(); i++) {
			if(app.getUser_2().getUserAccounts().get(i)
					.get(User.ACC_NUM_KEY)
					.equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))) {
				spinnerUserAccounts.setSelection(i);
			}
		}

		spinnerUserAccounts.setOnItemSelectedListener
		(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting an item, including the first selection Android reports after
				// setAdapter, reads the payment source at the same position and updates
				// paymentMethod and the default account.
				HashMap<String, String> userAccount = app.getUser_2()
						.getPaymentSources().get(position);
				setDefaultAccount(userAccount);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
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
		imgProfileDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinnerUserAccounts.performClick();
			}
		});
	}

	/**
	 * SIMBAPOINTS pays as an account without changing the default, CARDNUM switches to card
	 * payment, and any other type becomes the new default, both in memory and in prefs.
	 */
	private void setDefaultAccount(HashMap<String, String> userAccount) {
		if(userAccount.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")){
			paymentMethod = 1;
		}else if(userAccount.get(User.ACC_TYPE_KEY).equals("CARDNUM")){
			paymentMethod = 2;
		}else{
			paymentMethod = 1;
			app.getUser_2().setDefaultAccount(userAccount);
			persistDefaultAccount(new JSONObject(userAccount).toString());
		}
	}

	/**
	 * Stores the default account as MCrypt-encrypted hex under PS_DEFAULT_ACCOUNT. Any failure is
	 * silently dropped, leaving the previous stored value.
	 */
	private void persistDefaultAccount(String defaultAccount) {
		try{
			String encrypted = MCrypt.bytesToHex(new MCrypt(app, true).encrypt(defaultAccount));
			editor.putString("PS_DEFAULT_ACCOUNT", encrypted);
			editor.commit();
		}catch (Exception e) {
		}
	}

	/**
	 * Final step before the network call. It needs a PIN for logged-in users, parses the amount,
	 * clears the state left by a previous auth round, picks the service code and then starts the
	 * SMS listener, which posts the request itself.
	 */
	private void submitRequest(){
		if(((pin.equals("")))&&(app.getUser_2().isUserLoggedIn())){
			Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
			return;
		}
		if(passCodeDialog != null){passCodeDialog.dismiss();}
		// Strips grouping separators and turns the locale's decimal separator into '.'. Example:
		// "1,234.50" becomes "1234.50", parsed as 1234.5. Validation already made sure the text
		// holds a digit.
		String amountString = 
				txtAmount.getText().toString().replace(String.valueOf
						(decimalFormatter.getDecimalFormatSymbols().
								getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), ".");
		amount = Double.parseDouble(amountString);
		serviceAuthRef = "";
		SMSReceived = false;
		setSelectedServiceCode();


		startSmsRetrieverListener();

	}
	/**
	 * Builds the first request without an authorization code, using the pin, amount and
	 * recipientAcc already in the fields.
	 */
	private void submitRequest_post(){
		new MakeRequestTask(pin, amount, recipientAcc, "").
		executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * The request is only sent on the GMS path. When neither service is present a toast is shown
	 * and nothing is sent.
	 */
	private void startSmsRetrieverListener(){
		if(Utils.isGmsAvailable(getContext())) {
			Log.e(">>>>>>>",">>>>>>>>>>>>>GMS available::startSmsRetrieverListener_Android");
			startSmsRetrieverListener_Android();
		}else if(Utils.isHmsAvailable(getContext())) {
			Log.e(">>>>>>>", ">>>>>>>>>>>>>HMS available::startSmsRetrieverListener_Huawei");
			startSmsRetrieverListener_Huawei();
		}else {
			Log.e(">>>>>>>", ">>>>>>>>>>>>>Neither GMS nor HMS available::");
			Toast.makeText(getActivity(),"Google Play Services not available", Toast.LENGTH_LONG).show();
		}
	}

	private void startSmsRetrieverListener_Android(){
		long gmsVersion = 0;
		try {
			gmsVersion = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// version stays 0 and the request goes out without the SMS retriever
		}
		Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>v::" + gmsVersion);
		// Below version 10200000 the request goes out without the retriever. Otherwise it goes out
		// once the retriever task ends, whether it succeeded or failed, so a failing retriever
		// never blocks the transfer.
		if(gmsVersion < 10200000){
			submitRequest_post();
		}else{
			Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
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

	private void hideLoadingProgress(){
		if(progressDialog.isShowing()){progressDialog.dismiss();}
	}
	/**
	 * One network round for a transfer. The constructor captures the values to send,
	 * doInBackground builds the '*'-joined details and calls the server, and onPostExecute
	 * branches on the status: 404 means profile reset, 301 waits for a code, 902 opens the
	 * external payment module, and everything else shows the status screen.
	 */
	private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean > {
		private MCrypt mcrypt;
		private String pin;
		private double amount;
		private String recipientAcc;
		private String serviceAuthCode;
		private String dialogTitle;
		private String statusMessage;
		private String ref;

		public MakeRequestTask(String pin, 
				double amount, 
				String recipientAcc,
				String serviceAuthCode){
			this.pin = pin;
			this.amount = amount;
			this.recipientAcc = recipientAcc;
			this.serviceAuthCode = serviceAuthCode;
			// The MCrypt is made here on the UI thread. It is used for the request and later to
			// decrypt the 902 ref.
			mcrypt =  new MCrypt(app, true);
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
				if(clientStamp.equals("")){
					clientStamp = Utils.generateClientStamp(app, mcrypt);
				}
				// The details are '*'-joined parts, starting with the service code and name.
				// Example: IFT with name Customer gives "IFT*Customer". SWIFT adds bank, country,
				// relation, intermediary, address, city, charges, currency and reference, 14 parts
				// in all. EFT and any other unlisted type keep just the two parts.
				String details = serviceCode +"*" + recipientName;
				if((cashTransferType == CASH_TRANSFER_TYPE_SWIFT)){
					String intermediaryBankCode = "";
					String intermediaryBankName = "";
					if(selectedIntermediaryBank != null){
						intermediaryBankCode = selectedIntermediaryBank.getBankCode();
						intermediaryBankName = selectedIntermediaryBank.getBankName();
					}
					details = serviceCode +"*" + recipientName + "*" 
							+ selectedBank.getBankCode() + "*"
							+ selectedBank.getBankName() + "*"
							+ selectedBank.getCountry() + "*"
							+ selectedBank.getCountryCode() + "*"
							+ selectedBank.getRelationExists() + "*"
							+ intermediaryBankCode + "*"
							+ intermediaryBankName + "*"
							+ selectedRecipientExtra1 + "*"
							+ selectedRecipientExtra2 + "*"
							+ charges + "*" 
							+ currency + "*"
							+ recipientRef;
				}else if((cashTransferType == CASH_TRANSFER_TYPE_MPESA_BANK_TO_BANK)){
					// Has 9 parts: bank paybill and name, the sender's name, currency, reference,
					// saveAcc and bank code. The PESALINK, MOBILE and RTGS forms below add the
					// swift code as a tenth part.
					details = serviceCode +"*" + recipientName
							+ "*" +selectedBank.getPaybill()
							+ "*" +selectedBank.getBankName()
							+ "*" +app.getUser_2().getName()
							+ "*" +currency
							+ "*" +recipientRef
							+ "*" +saveAcc
							+ "*"	+ selectedBank.getBankCode();
				}else if((cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2A)||
						(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2C)||
						(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2P)){
					details = serviceCode +"*" + recipientName
							+ "*" +selectedBank.getPaybill()
							+ "*" +selectedBank.getBankName()
							+ "*" +app.getUser_2().getName()
							+ "*" +currency
							+ "*" +recipientRef
							+ "*" +saveAcc
							+ "*"	+ selectedBank.getBankCode()
							+ "*"+ selectedBank.getSwiftCode();
				}else if((cashTransferType == CASH_TRANSFER_TYPE_MOBILE)){
					details = serviceCode +"*" + recipientName
							+ "*" +selectedBank.getPaybill()
							+ "*" +selectedBank.getBankName()
							+ "*" +app.getUser_2().getName()
							+ "*" +currency
							+ "*" +recipientRef
							+ "*" +saveAcc
							+ "*"	+ selectedBank.getBankCode()
							+ "*"	+ selectedBank.getSwiftCode();
				}
				else if(cashTransferType == CASH_TRANSFER_TYPE_RTGS){
					 details = serviceCode +"*" + recipientName
							+ "*" +selectedBank.getPaybill()
							+ "*" +selectedBank.getBankName()
							+ "*" +app.getUser_2().getName()
							+ "*" +currency
							+ "*" +recipientRef
							+ "*" +saveAcc
							+ "*"	+ selectedBank.getBankCode()
							+ "*"	+ selectedBank.getSwiftCode();
				}
				Log.e(">>>" , ">>>>>>>recipientAcc.............................::: " + recipientAcc);

				Log.e(">>>" , ">>>>>>>phoneType............................." + phoneType);

				// Own-account transfers (userRecipientID -2) go out with OWN_ACC_FLAG. The fragment's
				// saveAcc stays as it was, so a request sent again reads the account as before.
				String saveFlag = saveAcc;
				if(userRecipientID == -2){
					saveFlag =  Configs.OWN_ACC_FLAG;
				}

				// 10 is the same category value that showServiceStatusDialog gives
				// TransactionStatusActivity. serviceAuthRef and serviceAuthCode are empty on a
				// first request and filled on the auth-code resubmission.
				JSONObject jsonObject = ServerCommunication.makeFundsTransferServiceRequest(getActivity(), 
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
						currency,
						details,
						saveFlag,
						10,
						clientStamp,
						serviceAuthRef,
						serviceAuthCode,
						masterpassCode,
						extra2,
						paymentMethod,
						phoneType);

				serviceStatus = jsonObject.getInt("status");
				statusMessage = jsonObject.getString("message");
				// 301 only stores the auth reference. 1, 901 and 902 carry a trxid and an
				// encrypted ref, and any other status is a failure.
				if(serviceStatus == 301){
					serviceAuthRef = jsonObject.getString("svc_auth_ref");
				}else if(
						(serviceStatus == 1)||
						(serviceStatus == 901)||
						(serviceStatus == 902)){

					FundsTransferFragment.this.transactionID = jsonObject.getString("trxid");
					this.ref = jsonObject.getString("ref");
					if((serviceCode.equals("MB2BB")||
							serviceCode.equals("IFTMSISDN")||
							serviceCode.equals("IFT")||
							serviceCode.equals("PLNKA2A")||
							serviceCode.equals("PLNKA2P")||
							serviceCode.equals("PLNKA2C"))){
						// Listed service codes add a usage entry such as "IFT,0123456,,Customer":
						// code, account, an empty part, then name.
						String serviceHeader = serviceCode +"," 
								+ recipientAcc +",,"  + 
								recipientName;
						UserUtils.addTransactionToTopServiceCount(getActivity(), serviceHeader);
					}

				}else{
					this.dialogTitle = "Failure";
				}

				if((serviceCode.equals("MSTPSSFTCHS"))){
					if(jsonObject.has("userk")){
						String userk = jsonObject.getString("userk").trim();
						Utils.saveUserK(getActivity(), userk);
					}
				}
			}catch (Exception e) {
				// A missing key or network error gives status 4 with a generic message, plus an
				// internet hint when Utils.isOnline reports offline.
				serviceStatus = 4;
				dialogTitle = "Failure";
				statusMessage = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>" + e);
				e.printStackTrace();
				if (!Utils.isOnline(getActivity())) {
					statusMessage = "An error occurred. Kindly check your internet connection";
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(serviceStatus == 404){
					hideLoadingProgress();
					Utils.showProfileResetDialog(getActivity());
				}else if(serviceStatus == 301){
					startServiceAuthTimer();
				}else if(serviceStatus == 902){
					hideLoadingProgress();					
					// The decrypted ref is kept in masterpassCode, so later requests carry it.
					FundsTransferFragment.this.masterpassCode = 
							new String(mcrypt.decrypt(ref)).trim();
					openMasterPassModule(masterpassCode);

				}else{
					hideLoadingProgress();
					// After success the PIN is cached on the user and the reset timer restarts, so
					// the next transfer can skip PIN entry until it runs out. A successful
					// PESALINK transfer records registration in prefs, so later confirmations skip
					// the registration notice.
					if(serviceStatus == 1){
						app.getUser_2().setPin(pin);
						app.startResetPinTimer();
						editor = settings.edit();
						if (serviceCode.equals("PLNKA2A") ||
								serviceCode.equals("PLNKA2C") ||
								serviceCode.equals("PLNKA2P")) {
							showPesalinkRegisterDialog = false;
							userRegisteredOnPesalink = true;
							editor.putBoolean("PS_USER_PESALINK_REGISTERED", true);
							editor.commit();
						}
					}
					// The fragment's own copy of the PIN is cleared whatever the outcome.
					resetPin();
					showServiceStatusDialog(statusMessage, amount,"");
				}
			} catch (Exception e) {
				Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>" + e);
			}
		}
	}


	/**
	 * Hands the outcome to TransactionStatusActivity through its static fields, which must be set
	 * before the activity starts. The service code shown is always IFT. The stamp is cleared so
	 * the next request gets a new one, and the activity finishes only on 1 or 901, so failures
	 * return to a filled form.
	 */
	private void showServiceStatusDialog(String message,double amount, String trxID){

		clientStamp = "";
		TransactionStatusActivity.serviceStatus = serviceStatus;
		TransactionStatusActivity.statusMessage = message;
		TransactionStatusActivity.serviceNarration = message;
		TransactionStatusActivity.transactionID = transactionID;
		TransactionStatusActivity.serviceLabel = "CASH TRANSFER";
		TransactionStatusActivity.amount = amount;
		TransactionStatusActivity.serviceCode= "IFT";
		TransactionStatusActivity.transactionCategoryID = 10;
		TransactionStatusActivity.transactionCurrency = currency;
		startActivity(new Intent(getActivity(), TransactionStatusActivity.class));
		sendFirebaseAnalyticsReport(serviceStatus, amount);

		if((serviceStatus == 1) || 
				(serviceStatus == 901)){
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

		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				passCodeDialog.dismiss();
				submitRequest();

			}
		});
	}


	private void appendNumberToPIN(int number) {
		pin = pin + String.valueOf(number);
		LayoutInflater linf = getActivity().getLayoutInflater();
		final View inflator = linf.inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
		ImageView imgCircle = ((ImageView)inflator.findViewById(R.id.pin_entry));

		imgCircle.setImageResource(pinCircleDrawables());
		layoutPinHolder.addView(inflator);
	}

	private void removeNumbeFromPIN() {
		if(pin.length() > 0){
			pin = pin.substring(0, pin.length() -1);
		}
		if(layoutPinHolder.getChildCount() > 0){
			View last= layoutPinHolder.getChildAt(layoutPinHolder.getChildCount()-1);
			((ViewManager)last.getParent()).removeView(last);
		}
	}

	private void showPassCodeDialog_bkp() {
		resetPin();

		getResources().getInteger(R.integer.down_sample_headline_image_width);

		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.passcode_layout, null);
		txtPhoneNumber = (TextView) dialogView.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView) dialogView.findViewById(R.id.enter_pin_label);

		txtPhoneNumber.setLineSpacing(0, 1.1f);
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

		dialogBuilder.setView(dialogView);
		passCodeDialog = dialogBuilder.create();
		WindowManager.LayoutParams lp = passCodeDialog.getWindow().getAttributes();

		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		passCodeDialog.getWindow().setAttributes(lp);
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


	private int pinCircleDrawables() {
		if(stackPinCircleDrawables.isEmpty()){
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
	 * Runs when returning from the bank picker, contacts or passcode screens. The form update
	 * happens only once per updateViews, while the auth-code receiver is registered on every
	 * resume and removed in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(app == null){
			app = (MyApplication)getActivity().getApplication();
		}


		if (updateViews) {
			updateViews = false;
			if(UserRecipientsActivity.invokedFromPesalink ){

				optionSelect(1);
			}

			if((cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2P) ||
					(cashTransferType == CASH_TRANSFER_TYPE_MOBILE)) {

				// Phone destinations are normalised with the user's dialing code before being
				// shown and later sent.
				recipientAcc = MSISDNUtils.formatMSISDN(recipientAcc, app.getUser_2().getDialingCode());
				if (recipientName != null){
					txtRecipientName.setText(recipientName.toUpperCase());
				}

				if (recipientAcc != null){
					txtRecipientAcc.setText(recipientAcc);
				}


				if (selectedBank != null) {
					txtSelectBank.setText(selectedBank.getBankName().toUpperCase());
					txtSelectBankMobile.setText(selectedBank.getBankName().toUpperCase());
				}

			}else if((cashTransferType == CASH_TRANSFER_TYPE_MPESA_BANK_TO_BANK) ||
					(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2A) ){
				if (selectedBank != null) {
					txtSelectBank.setText(selectedBank.getBankName().toUpperCase());
					txtSelectBankMobile.setText(selectedBank.getBankName().toUpperCase());
					// A bank with BANK_CODE_NO_PESALINK switches the transfer to
					// MPESA_BANK_TO_BANK, and any other bank keeps it as A2A.
					// setSelectedServiceCode then maps them to MB2BB or PLNKA2A.
					if(selectedBank.getBankCode().equals(Bank.BANK_CODE_NO_PESALINK )
							){
						cashTransferType = CASH_TRANSFER_TYPE_MPESA_BANK_TO_BANK;
					}else{
						cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;
					}
				}

			}else if((cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2C) ){
		    	txtSelectBank.setText(selectedBank.getBankName().toUpperCase());
		    	txtSelectBankMobile.setText(selectedBank.getBankName().toUpperCase());
				if(selectedBank.getBankCode().equals(Bank.BANK_CODE_NO_PESALINK )
						){
					cashTransferType = CASH_TRANSFER_TYPE_MPESA_BANK_TO_BANK;
				}else{
					cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2C;
				}
			}
			txtRecipientAcc.requestFocus();
		}

		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The action must match
		// whatever sends the authorization code.
		IntentFilter filter = new IntentFilter("KCBFtMessage.intent.MAIN");
		getActivity().registerReceiver(incomingActivationSmsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

		if(!Utils.isGmsAvailable(getActivity()) && Utils.isHmsAvailable(getActivity())) {

			Log.e(">>>>>>", ">>>>>>>registered HMS SMS Receiver::::");

		}
	}

	/**
	 * Unregisters the receiver added in onResume so it never outlives the visible fragment.
	 */
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(incomingActivationSmsReceiver);

		try{
			if(otpSmsBroadcastReceiver_Huawei != null && !Utils.isGmsAvailable(getActivity()) && Utils.isHmsAvailable(getActivity())){

				getActivity().unregisterReceiver(otpSmsBroadcastReceiver_Huawei);
				Log.e(">>>>>>","HMS ::: SMS Receiver unregistered");
			}
		}catch(Exception e){
			Log.e(">>>>>>","HMS ::: exception while unregistering SMS Receiver::" + e);
		}
	}


	/**
	 * Lets the user pick which of the phone owner's linked banks receives the money. The pick is
	 * written into the shared selectedBank, which setSelectedServiceCode and MakeRequestTask read
	 * later.
	 */
	private void showVerificationDialog(
			String message,
			String bankList) {
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_view_confirmation_alt_two, null);

		TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
		TextView txtOk = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialogView.findViewById(R.id.action_cancel);
		RelativeLayout layoutSpinnerAccounts = 
				(RelativeLayout) dialogView.findViewById(R.id.spinner_accounts_holder);
		final Spinner spinnerAccounts = 
				(Spinner) dialogView.findViewById(R.id.spinner_accounts);

		// bank list entries are "code:name" pairs separated by '^'
		String[] splsitBankList = bankList.split("[\\^]+");
		int count = 0;
		durationMapList.clear();

		for (int i = 0; i < splsitBankList.length; i++) {
			String bank = splsitBankList[i];
			// Repeated colons count as one split. An entry with no colon throws on the label
			// lookup, and the caller's catch then shows "An error occurred."
			String[] splitEle = bank.split("[:]+");
			HashMap<String, String> bankMap = new HashMap<String, String>();
			bankMap.put(Configs.PESALINK_MAP_ID_KEY, splitEle[0]);
			bankMap.put(Configs.PESALINK_MAP_LABEL_KEY, splitEle[1]);
			// The first entry seeds selectedBank. Because each map is inserted at index 0, the
			// spinner lists entries in reverse. Example: "01:A^02:B" gives the list [B, A], and
			// the spinner's first selection callback replaces A with B.
			if(count == 0){
				String bankCode = splitEle[0];
				String bankName = splitEle[1];
				selectedBank.setBankCode(bankCode);
				selectedBank.setBankName(bankName);
			}
			durationMapList.add(0, bankMap);
			count += 1;
		}
		PeriodsAdapter tagsAdapter = new PeriodsAdapter(
				getActivity(),
				app,
				durationMapList,
				R.color.nat_yellow_color);
		spinnerAccounts.setAdapter(tagsAdapter);
		tagsAdapter.notifyDataSetChanged();
		spinnerAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> selectedPair = durationMapList.get(position);
				String bankCode = selectedPair.get(Configs.PESALINK_MAP_ID_KEY);
				String bankName = selectedPair.get(Configs.PESALINK_MAP_LABEL_KEY);
				selectedBank.setBankCode(bankCode);
				selectedBank.setBankName(bankName);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});



		layoutSpinnerAccounts.setOnClickListener(
				new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						spinnerAccounts.performClick();
					}
				});

		txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
		txtSummary.setTextColor(getResources().getColor(R.color.nat_black_color));
		txtTitle.setTextColor(getResources().getColor(R.color.nat_yellow_color));
		txtTitle.setText("Send To Phone");
		txtOk.setText("PROCEED");
		txtCancel.setVisibility(View.VISIBLE);
		txtCancel.setText("CANCEL");


		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf3);
		txtCancel.setTypeface(tf3);

		txtCancel.setVisibility(View.VISIBLE);
		txtSummary.setLineSpacing(0, 1.3f);

		dialogBuilder.setView(dialogView);
		confirmationDialog = dialogBuilder.create();
		Window window = confirmationDialog.getWindow();
		WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);

		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A saved recipient is sent by id, so recipientAcc becomes the id string before
				// the PIN step. Own accounts (-2) and new recipients (0) keep the phone number
				// from validation.
				if(saveAcc == Configs.NO_FLAG){
					if(!((userRecipientID == -2) || 
							(userRecipientID == 0))){
						recipientAcc = String.valueOf(userRecipientID);
					}
				}
				confirmationDialog.dismiss();
				proceeedWithRequest();
			}
		});

		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();

			}
		});
		confirmationDialog.show();
	}

	
	
	private void showVerificationDialogV2(
			String message,
			String bankList) {

		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_view_confirmation, null);


		TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
		TextView txtOk = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialogView.findViewById(R.id.action_cancel);
		RelativeLayout layoutSpinnerAccounts = 
				(RelativeLayout) dialogView.findViewById(R.id.spinner_accounts_holder);
		final Spinner spinnerAccounts = 
				(Spinner) dialogView.findViewById(R.id.spinner_accounts);

		// bank list entries are "code:name" pairs separated by '^'
		String[] splsitBankList = bankList.split("[\\^]+");
		int count = 0;
		durationMapList.clear();

		for (int i = 0; i < splsitBankList.length; i++) {
			String bank = splsitBankList[i];
			String[] splitEle = bank.split("[:]+");
			HashMap<String, String> bankMap = new HashMap<String, String>();
			bankMap.put(Configs.PESALINK_MAP_ID_KEY, splitEle[0]);
			bankMap.put(Configs.PESALINK_MAP_LABEL_KEY, splitEle[1]);
			if(count == 0){
				String bankCode = splitEle[0];
				String bankName = splitEle[1];
				selectedBank.setBankCode(bankCode);
				selectedBank.setBankName(bankName);
			}
			durationMapList.add(0, bankMap);
			count += 1;
		}
		PeriodsAdapter tagsAdapter = new PeriodsAdapter(
				getActivity(),
				app,
				durationMapList,
				R.color.nat_yellow_color);
		spinnerAccounts.setAdapter(tagsAdapter);
		tagsAdapter.notifyDataSetChanged();
		spinnerAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> selectedPair = durationMapList.get(position);
				String bankCode = selectedPair.get(Configs.PESALINK_MAP_ID_KEY);
				String bankName = selectedPair.get(Configs.PESALINK_MAP_LABEL_KEY);
				selectedBank.setBankCode(bankCode);
				selectedBank.setBankName(bankName);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});



		layoutSpinnerAccounts.setOnClickListener(
				new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						spinnerAccounts.performClick();
					}
				});



		txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
		txtSummary.setTextColor(getResources().getColor(R.color.nat_black_color));
		txtTitle.setTextColor(getResources().getColor(R.color.nat_yellow_color));
		txtTitle.setText("Send To Bank");
		txtOk.setText("PROCEED");
		txtCancel.setVisibility(View.VISIBLE);
		txtCancel.setText("CANCEL");


		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf3);
		txtCancel.setTypeface(tf3);

		txtCancel.setVisibility(View.VISIBLE);
		txtSummary.setLineSpacing(0, 1.3f);

		dialogBuilder.setView(dialogView);
		confirmationDialog = dialogBuilder.create();
		Window window = confirmationDialog.getWindow();
		WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);

		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				proceeedWithRequest();
			}
		});

		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();

			}
		});
		confirmationDialog.show();
	}
	private void showConfirmationDialog(String message) {
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(confirmationLayoutResource, null);

		LinearLayout linearType = (LinearLayout) dialogView.findViewById(R.id.type);

		TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
		TextView txtOk = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialogView.findViewById(R.id.action_cancel);
		

		txtSummary.setTextColor(getResources().getColor(R.color.nat_black_color));
		txtTitle.setTextColor(getResources().getColor(R.color.nat_yellow_color));

		AppCompatRadioButton radio_pesalink =(AppCompatRadioButton) dialogView.findViewById(R.id.radio_pesalink);
		AppCompatRadioButton radio_rtgs =(AppCompatRadioButton) dialogView.findViewById(R.id.radio_rtgs);
		AppCompatRadioButton radio_eft =(AppCompatRadioButton) dialogView.findViewById(R.id.radio_eft);
		LinearLayout linkpesalink =(LinearLayout) dialogView.findViewById(R.id.linkpesalink);
		LinearLayout linkrtgs =(LinearLayout) dialogView.findViewById(R.id.linkrtgs);
		LinearLayout linkeft =(LinearLayout) dialogView.findViewById(R.id.linkeft);

		linkrtgs.setVisibility(View.GONE);
		linkeft.setVisibility(View.GONE);
		linkpesalink.setVisibility(View.GONE);

		if(cashTransferType==CASH_TRANSFER_TYPE_MPESA_BANK_TO_BANK || cashTransferType==CASH_TRANSFER_TYPE_RTGS
				|| cashTransferType==CASH_TRANSFER_TYPE_EFT || cashTransferType==CASH_TRANSFER_TYPE_PESALINK_A2A
				|| cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2A) {

			linearType.setVisibility(View.VISIBLE);
			linkpesalink.setVisibility(View.VISIBLE);

			linkrtgs.setVisibility(View.GONE);
			linkeft.setVisibility(View.GONE);

			radio_pesalink.setChecked(true);
			radio_rtgs.setChecked(false);
			radio_eft.setChecked(false);

			FundsTransferFragment.cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;

			radio_pesalink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					radio_pesalink.setChecked(true);
					radio_rtgs.setChecked(false);
					radio_eft.setChecked(false);

					cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;
				}
			});

			radio_rtgs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					radio_pesalink.setChecked(false);
					radio_rtgs.setChecked(true);
					radio_eft.setChecked(false);
					cashTransferType = CASH_TRANSFER_TYPE_RTGS;
				}
			});

			radio_eft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					radio_pesalink.setChecked(false);
					radio_rtgs.setChecked(false);
					radio_eft.setChecked(true);
					cashTransferType = CASH_TRANSFER_TYPE_EFT;
				}
			});
		}else{
			linearType.setVisibility(View.GONE);
			linkpesalink.setVisibility(View.GONE);
			linkrtgs.setVisibility(View.GONE);
			linkeft.setVisibility(View.GONE);
		}

		linkrtgs.setVisibility(View.GONE);
		radio_pesalink.setChecked(true);
		radio_pesalink.setEnabled(false);

		final CheckBox  txtCheckBox = (CheckBox) dialogView.findViewById(R.id.checkbox_terms);


		txtCheckBox.setVisibility(View.GONE);

		if(showPesalinkRegisterDialog){
			txtCheckBox.setTypeface(tf);

			SpannableStringBuilder spanBld = new SpannableStringBuilder();
			String part1 = "I agree to Pesalink ";
			String part2 = "Terms and Conditions";
			spanBld.append(part1);
			spanBld.append(part2);

			spanBld.setSpan(
					new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							try{
							txtCheckBox.setChecked(true);
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://bank.example"));
							startActivity(browserIntent);
							}catch (Exception e) {
								Toast.makeText(getActivity(),"Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
							}
						}
					}, spanBld.length()-20, spanBld.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			spanBld.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.button_color_1)),

					spanBld.length()-20, spanBld.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


			txtCheckBox.setText(spanBld);
			txtCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
		}


		txtSummary.setText(MyApplication.getStyledTextFromHtml(message));

		txtTitle.setText("CONFIRM");
		txtOk.setText("PROCEED");
		txtCancel.setVisibility(View.GONE);


		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf3);
		txtCancel.setTypeface(tf3);

		txtCancel.setVisibility(View.GONE);
		txtSummary.setLineSpacing(0, 1.3f);

		dialogBuilder.setView(dialogView);
		confirmationDialog = dialogBuilder.create();
		Window window = confirmationDialog.getWindow();
		WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);

		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				proceeedWithRequest();
			}
		});

		confirmationDialog.show();
	}

	/**
	 * Shows the confirmation inside the host activity's confirmScreen, chosen by actType, instead
	 * of a dialog. The form is disabled until Proceed or Cancel re-enables it, and the view is
	 * removed again on either button.
	 */
	private void showConfirmationDialogAlt(String message) {

		disabled();
		View customDialogView ;
		if(actType == 1){
			UserRecipientsActivity.confirmScreen.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			customDialogView = inflater.inflate(confirmationLayoutResource,
					UserRecipientsActivity.confirmScreen, false);
		}else{
			FundsTransferActivity.confirmScreen.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			customDialogView = inflater.inflate(confirmationLayoutResource,
					FundsTransferActivity.confirmScreen, false);
		}

		// Clears any leftover confirmation before the new one is added at the end of this method.
		if(actType == 1){
			UserRecipientsActivity.confirmScreen.removeAllViews();
		}
		else{
			FundsTransferActivity.confirmScreen.removeAllViews();

		}
		LinearLayout linearType = (LinearLayout) customDialogView.findViewById(R.id.type);
		LinearLayout linearCancel = (LinearLayout) customDialogView.findViewById(R.id.cancel);
		LinearLayout linearProceed = (LinearLayout) customDialogView.findViewById(R.id.proceed);
		final CheckBox  chekBox = (CheckBox)customDialogView.findViewById(R.id.checkbox);
		chekBox.setChecked(false);
		TextView txtTitle = (TextView) customDialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) customDialogView.findViewById(R.id.summary);
		TextView txtOk = (TextView) customDialogView.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) customDialogView.findViewById(R.id.action_cancel);
		final TextView txtChk = (TextView)customDialogView.findViewById(R.id.chktxt);

		txtChk.setVisibility(View.GONE);
		chekBox.setVisibility(View.GONE);


		final AppCompatRadioButton radio_pesalink =(AppCompatRadioButton) customDialogView.findViewById(R.id.radio_pesalink);
		AppCompatRadioButton radio_rtgs =(AppCompatRadioButton) customDialogView.findViewById(R.id.radio_rtgs);
		AppCompatRadioButton radio_eft =(AppCompatRadioButton) customDialogView.findViewById(R.id.radio_eft);
		LinearLayout linkpesalink =(LinearLayout) customDialogView.findViewById(R.id.linkpesalink);
		LinearLayout linkrtgs =(LinearLayout) customDialogView.findViewById(R.id.linkrtgs);
		LinearLayout linkeft =(LinearLayout) customDialogView.findViewById(R.id.linkeft);

		// The registration flag is reread from prefs each time, so a success in an earlier session
		// still counts.
		userRegisteredOnPesalink = settings.getBoolean("PS_USER_PESALINK_REGISTERED", false);		
		if(cashTransferType==CASH_TRANSFER_TYPE_MPESA_BANK_TO_BANK || cashTransferType==CASH_TRANSFER_TYPE_RTGS
				|| cashTransferType==CASH_TRANSFER_TYPE_EFT || cashTransferType==CASH_TRANSFER_TYPE_PESALINK_A2A
				|| cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2P
				|| cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2C) {
			// For A2A and RTGS the transfer-route radios are shown and the type is reset to A2A.
			// The radio handlers then switch cashTransferType to A2A, RTGS or EFT, which
			// setSelectedServiceCode reads at submit time.
			if(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2A || cashTransferType == CASH_TRANSFER_TYPE_RTGS) {
				linearType.setVisibility(View.VISIBLE);
				linkpesalink.setVisibility(View.VISIBLE);
				linkrtgs.setVisibility(View.GONE);
				linkeft.setVisibility(View.GONE);

				radio_pesalink.setChecked(true);
				radio_rtgs.setChecked(false);
				radio_eft.setChecked(false);
				FundsTransferFragment.cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;


				radio_pesalink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						radio_pesalink.setChecked(true);
						radio_rtgs.setChecked(false);
						radio_eft.setChecked(false);

						cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;
						if(userRegisteredOnPesalink ){
							txtChk.setVisibility(View.GONE);
							chekBox.setVisibility(View.GONE);
							usepesalink = false;
						}else{
							txtChk.setVisibility(View.GONE);
							chekBox.setVisibility(View.GONE);
							chekBox.setChecked(true);
							usepesalink=true;
							SpannableStringBuilder spanBl = new SpannableStringBuilder();
							String part1 = "You will be registered on Pesalink. ";
							String part2 = "You hereby accept Terms and Conditions";

							spanBl.append(part1);	
							spanBl.append(part2);

							spanBl.setSpan(
									new ClickableSpan() {
										@Override
										public void onClick(View widget) {
											try{

												Intent browserIntent = new Intent(Intent.ACTION_VIEW,

														Uri.parse("http://bank.example"));
												startActivity(browserIntent);
											}catch (Exception e) {
												Toast.makeText(getActivity(), "Sorry, a problem occurred while opening. ", Toast.LENGTH_LONG).show();
											}
										}


									}, spanBl.length()-38, spanBl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


							spanBl.setSpan(
									new ForegroundColorSpan(getResources().getColor(R.color.nat_black_color)),

									spanBl.length()-38, spanBl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

							txtChk.setText(spanBl);
							txtChk.setMovementMethod(LinkMovementMethod.getInstance());

						}

					}
				});
				radio_rtgs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						radio_pesalink.setChecked(false);
						radio_rtgs.setChecked(true);
						radio_eft.setChecked(false);
						cashTransferType = CASH_TRANSFER_TYPE_RTGS;
						txtChk.setVisibility(View.GONE);
						chekBox.setVisibility(View.GONE);
						usepesalink = false;
					}
				});
				radio_eft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						radio_pesalink.setChecked(false);
						radio_rtgs.setChecked(false);
						radio_eft.setChecked(true);
						cashTransferType = CASH_TRANSFER_TYPE_EFT;
						txtChk.setVisibility(View.GONE);
						chekBox.setVisibility(View.GONE);
						usepesalink = false;

					}
				});
			}else{
				linearType.setVisibility(View.GONE);
				linkpesalink.setVisibility(View.GONE);
				linkrtgs.setVisibility(View.GONE);
				linkeft.setVisibility(View.GONE);	
			}
		}
		else{
			linearType.setVisibility(View.GONE);
			linkpesalink.setVisibility(View.GONE);
			linkrtgs.setVisibility(View.GONE);
			linkeft.setVisibility(View.GONE);
		}

		// Unregistered users on any PESALINK type get usepesalink set and the registration text
		// prepared. The checkbox and its text stay hidden.
		if(((cashTransferType ==  CASH_TRANSFER_TYPE_PESALINK_A2C)||(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2A)||(cashTransferType == CASH_TRANSFER_TYPE_PESALINK_A2P)) && !userRegisteredOnPesalink){
			chekBox.setVisibility(View.GONE);
			txtChk.setVisibility(View.GONE);
			chekBox.setChecked(true);
			usepesalink=true;
			SpannableStringBuilder spanB = new SpannableStringBuilder();
			String part1 = "You will be registered on Pesalink. ";
			String part2 = "You hereby accept Terms and Conditions";
			spanB.append(part1);	
			spanB.append(part2);
			spanB.setSpan(
					new ClickableSpan() {
						@Override
						public void onClick(View widget) {

							try{
								Intent browserIntent = new Intent(Intent.ACTION_VIEW,

										Uri.parse("http://bank.example"));
								startActivity(browserIntent);

							}catch (Exception e) {
								Toast.makeText(getActivity(), "Sorry, a problem occurred while opening. ", Toast.LENGTH_LONG).show();
							}

						}

					}, spanB.length()-38, spanB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


			spanB.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.nat_black_color)),
					spanB.length()-38, spanB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtChk.setText(spanB);
			txtChk.setMovementMethod(LinkMovementMethod.getInstance());

		}

		txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
		txtTitle.setText("CONFIRM");
		txtOk.setText("PROCEED");
		txtCancel.setVisibility(View.GONE);
		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf2);
		txtCancel.setTypeface(tf2);

		txtCancel.setVisibility(View.VISIBLE);
		txtSummary.setLineSpacing(0, 1.3f);


		linearProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Proceed starts the PIN and request chain first, then re-enables the form and
				// removes this overlay.
				if(saveAcc == Configs.NO_FLAG){
					if(!((userRecipientID == -2) ||
							(userRecipientID == 0))){
						recipientAcc = String.valueOf(userRecipientID);
					}
				}
				proceeedWithRequest();
				enabled();

				if(actType == 1){
					UserRecipientsActivity.confirmScreen.setVisibility(View.GONE);
					UserRecipientsActivity.confirmScreen.removeView(customDialogView);
				}else{
					FundsTransferActivity.confirmScreen.setVisibility(View.GONE);
					FundsTransferActivity.confirmScreen.removeView(customDialogView);
				}

			}
		});
		linearCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enabled();
				if(actType == 1){
					UserRecipientsActivity.confirmScreen.setVisibility(View.GONE);
					UserRecipientsActivity.confirmScreen.removeView(customDialogView);
				}else{
					FundsTransferActivity.confirmScreen.setVisibility(View.GONE);
					FundsTransferActivity.confirmScreen.removeView(customDialogView); 
				}


			}
		});
		if(actType == 1){
			UserRecipientsActivity.confirmScreen.addView(customDialogView);
		}else{
			FundsTransferActivity.confirmScreen.addView(customDialogView);
		}

	}

	/**
	 * Only the enabled state differs between the two. Scrolling stays on in both.
	 */
	public void disabled() {
		Utils.setViewAndChildrenEnabled(parentView, false);
		scrollView.setScrollingEnabled (true);
	}


	public void enabled() {
		Utils.setViewAndChildrenEnabled(parentView, true);
		scrollView.setScrollingEnabled (true);
	}

	/**
	 * Shows the account/card/phone chooser in the host's transferScreen and hides confirmScreen.
	 * The type defaults to A2A until a row is tapped. Each row sets its type, reveals the
	 * narration field, removes the chooser and calls the matching setter, which opens the bank
	 * picker or contacts.
	 */
	private void showtransactDialog() {

		LinearLayout confirmScreen = actType == 1 ? UserRecipientsActivity.confirmScreen : FundsTransferActivity.confirmScreen;
		LinearLayout transferScreen = actType == 1 ? UserRecipientsActivity.transferScreen : FundsTransferActivity.transferScreen;
		confirmScreen.setVisibility(View.GONE);
		transferScreen.setVisibility(View.VISIBLE);


		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View customDialogView = inflater.inflate(R.layout.transfer_type_layout,
				transferScreen, false);

		AppCompatRadioButton radio_account =(AppCompatRadioButton) customDialogView.findViewById(R.id.radio_account);
        AppCompatRadioButton radio_card =(AppCompatRadioButton) customDialogView.findViewById(R.id.radio_card);
        AppCompatRadioButton radio_phone =(AppCompatRadioButton) customDialogView.findViewById(R.id.radio_phone);
		LinearLayout sendAccount =(LinearLayout) customDialogView.findViewById(R.id.sendAccount);
        LinearLayout sendCard =(LinearLayout) customDialogView.findViewById(R.id.sendCard);
        LinearLayout sendPhone =(LinearLayout) customDialogView.findViewById(R.id.sendPhone);

        sendAccount.setVisibility(View.VISIBLE);
        // The card row is hidden, so only account and phone can be chosen here.
        sendCard.setVisibility(View.GONE);
        sendPhone.setVisibility(View.VISIBLE);

		radio_account.setChecked(false);
        radio_phone.setChecked(false);
        radio_card.setChecked(false);
		cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;
		sendAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				radio_account.setChecked(true);
                radio_phone.setChecked(false);
                radio_card.setChecked(false);
				cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;

				txtRecipientRef.setVisibility(View.VISIBLE);
				txtRecipientRefLine.setVisibility(View.VISIBLE);
				if(actType == 1){
					UserRecipientsActivity.transferScreen.setVisibility(View.GONE);
					UserRecipientsActivity.transferScreen.removeView(customDialogView);
				}else{
					FundsTransferActivity.transferScreen.setVisibility(View.GONE);
					FundsTransferActivity.transferScreen.removeView(customDialogView);
				}
				setBankOther();

				enabled();
			}
		});

		radio_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				radio_account.setChecked(true);
                radio_phone.setChecked(false);
				radio_card.setChecked(false);
				cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2A;
				txtRecipientRef.setVisibility(View.VISIBLE);
				txtRecipientRefLine.setVisibility(View.VISIBLE);
				if(actType == 1){
					UserRecipientsActivity.transferScreen.setVisibility(View.GONE);
					UserRecipientsActivity.transferScreen.removeView(customDialogView);
				}else{
					FundsTransferActivity.transferScreen.setVisibility(View.GONE);
					FundsTransferActivity.transferScreen.removeView(customDialogView);
				}
				setBankOther();
				enabled();
			}
		});
        
        sendCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				radio_account.setChecked(false);
				radio_phone.setChecked(true);
				radio_card.setChecked(false);
				cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2C;
				txtRecipientRef.setVisibility(View.VISIBLE);
				txtRecipientRefLine.setVisibility(View.VISIBLE);
				if(actType == 1){
					UserRecipientsActivity.transferScreen.setVisibility(View.GONE);
					UserRecipientsActivity.transferScreen.removeView(customDialogView);
				}else{
					FundsTransferActivity.transferScreen.setVisibility(View.GONE);
					FundsTransferActivity.transferScreen.removeView(customDialogView);
				}
				setBankOtherCard();

				enabled();
			}
		});
        
        radio_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				radio_account.setChecked(false);
                radio_phone.setChecked(true);
				radio_card.setChecked(false);
				cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2C;
				txtRecipientRef.setVisibility(View.VISIBLE);
				txtRecipientRefLine.setVisibility(View.VISIBLE);
				if(actType == 1){
					UserRecipientsActivity.transferScreen.setVisibility(View.GONE);
					UserRecipientsActivity.transferScreen.removeView(customDialogView);
				}else{
					FundsTransferActivity.transferScreen.setVisibility(View.GONE);
					FundsTransferActivity.transferScreen.removeView(customDialogView);
				}
				setBankOtherCard();

				enabled();
			}
		});
       

		sendPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				radio_account.setChecked(false);
                radio_phone.setChecked(false);
				radio_card.setChecked(true);
				cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2P;
				selectedOther = true;
				txtRecipientRef.setVisibility(View.VISIBLE);
				txtRecipientRefLine.setVisibility(View.VISIBLE);
				
				if(actType == 1){
					UserRecipientsActivity.transferScreen.setVisibility(View.GONE);
					UserRecipientsActivity.transferScreen.removeView(customDialogView);
				}else{
					FundsTransferActivity.transferScreen.setVisibility(View.GONE);
					FundsTransferActivity.transferScreen.removeView(customDialogView);
				}
				
				setTransferMobile();
				

				enabled();
			}
		});

		radio_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				radio_account.setChecked(false);
                radio_phone.setChecked(false);
				radio_card.setChecked(true);
				cashTransferType = CASH_TRANSFER_TYPE_PESALINK_A2P;
				selectedOther = true;
				txtRecipientRef.setVisibility(View.VISIBLE);
				txtRecipientRefLine.setVisibility(View.VISIBLE);
				
				if(actType == 1){
					UserRecipientsActivity.transferScreen.setVisibility(View.GONE);
					UserRecipientsActivity.transferScreen.removeView(customDialogView);
				}else{
					FundsTransferActivity.transferScreen.setVisibility(View.GONE);
					FundsTransferActivity.transferScreen.removeView(customDialogView);
				}
				setTransferMobile();

				enabled();
			}
		});



		if(actType == 1){
			UserRecipientsActivity.transferScreen.addView(customDialogView);
		}else{
			FundsTransferActivity.transferScreen.addView(customDialogView);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 522 is the request code used by showPassCodeDialog. Only a result of OK with a non-empty
		// temporary PIN continues the transfer.
		if(requestCode == 522){
			if(app == null){ app = (MyApplication)getActivity().getApplication();}
			if(resultCode == Activity.RESULT_OK){
				if(	(app != null && 
						(app.getTempPin() != null)&&
						(app.getTempPin().length() > 0))){
					onPinEntered(app.getTempPin());
				}
			}
		}
	}

	/**
	 * Stores the PIN and resumes at submitRequest, skipping the validation and confirmation
	 * already done.
	 */
	public void onPinEntered(String pin){
		this.pin = pin;
		submitRequest();
	}

	private void resetPin() {
		pin = "";
	}


	private void openMpesaActivity(String code){ 
		MPESAFragment.clientStamp = "";
		MPESAFragment.mnoCode = code;
		MPESAFragment.selectedRecipientAcc = "";
		MPESAFragment.selectedRecipientName = "";
		MPESAFragment.selectedRecipientPhotoUri = "";
		MPESAFragment.recipientSelected = false;
		startActivity(new Intent(getActivity(), MPESAActivity.class));
	}

	private void setAirtimeOther(){
		setTopupOtherOptions();
		((UserRecipientsActivity) getActivity()).checkForContactsPermission();



	}


	private void setTopupOtherOptions(){
		txtRecipientAcc.setText("");
		txtRecipientAcc.setEnabled(true);
	}


	private void fetchRecipientAcc(String recipientAcc){
		setPhoneBookRecipientDetails(recipientAcc);
	}


	private void setPhoneBookRecipientDetails(String phoneNumber){
		FundsTransferFragment.recipientAcc = phoneNumber;
	}

	/**
	 * Own accounts other than the current default become account-number recipients. Names and
	 * numbers are trimmed, and the loaded recipients follow.
	 */
	private void formulateRecipientsList(){
		recipientsList.clear();

		for (int i = 0; i < app.getUser_2().getUserAccounts().size(); i++) {
			HashMap<String, String> userAccount = app.getUser_2().getUserAccounts().get(i);
			if(!(userAccount.get(User.ACC_NUM_KEY).equals(app.getUser_2()
					.getDefaultAccount().get(User.ACC_NUM_KEY)))) {
				String name = userAccount.get(User.ACC_NAME_KEY).trim();
				String accNumber = userAccount.get(User.ACC_NUM_KEY).trim();
				Recipient account = new Recipient(
						Recipient.RECIPIENT_TYPE_ACCOUNT_NUMBER,
						name,
						accNumber,
						"");
				recipientsList.add(account);
			}
		}
		recipientsList.addAll(storedRecipients);
	}
	private void showFailedToRetrieveUserDialog(String title, String message, String positiveButtonLabel){
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_view_results, null);

		TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
		TextView txtOk = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialogView.findViewById(R.id.action_cancel);


		txtSummary.setText(MyApplication.getStyledTextFromHtml(message));

		txtTitle.setText(title);
		txtOk.setText(positiveButtonLabel);
		txtCancel.setVisibility(View.GONE);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);

		txtOk.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		txtSummary.setLineSpacing(0, 1.3f);

		dialogBuilder.setView(dialogView);
		resultDialog = dialogBuilder.create();
		Window window = resultDialog.getWindow();
		WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);

		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				getActivity().finish();
			}
		});


		resultDialog.show();
	}

	private AlertDialog resultDialog;

	public void reloadApplication(){
		Intent in = new Intent(getActivity(), HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(in);
	}

	/**
	 * SWIFT offers seven currency codes and other types only KES. The list is shared statically
	 * and cleared first so repeat calls don't add duplicates.
	 */
	private void initializeCurrencies(){
		currencies.clear();
		if((cashTransferType == CASH_TRANSFER_TYPE_SWIFT)){
			currencies.add("AUD");
			currencies.add("CAD");
			currencies.add("CHF");
			currencies.add("EUR");
			currencies.add("GBP");
			currencies.add("KES");
			currencies.add("USD");
		}else{
			currencies.add("KES");
		}
	}

	/**
	 * Shows currency codes in the spinner. The closed view uses spinner_currency's TextView1, the
	 * dropdown uses text1 and hides text2, and recycled views are reused.
	 */
	class CurrenciesAdapter extends ArrayAdapter<String> {

		public CurrenciesAdapter(
				Context context, 
				List<String> items) {

			super(context, R.layout.spinner_currency, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.spinner_currency, null);
			}
			TextView txtCurrency = (TextView) convertView.findViewById(R.id.TextView1);
			String code = getItem(position);		
			txtCurrency.setText(code);

			return initView(position, convertView);
		}

		@Override
		public View getDropDownView(int position, 
									View convertView, 
									ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.spinner_dropdown_currency, null);
			}
			TextView txtCodeName ;
			TextView txtCodeNumericValue ;

			txtCodeName = (TextView) convertView.findViewById(android.R.id.text1);
			txtCodeNumericValue = (TextView) convertView.findViewById(android.R.id.text2);

			String code = getItem(position);
			txtCodeName.setText(code);
			txtCodeNumericValue.setVisibility(View.GONE);
			return initView(position, convertView);
		}
		private View initView(int position, View convertView) {

			return convertView;
		}
	}

	/**
	 * Cancel then start restarts the full 30-second wait even if a previous wait is still running.
	 */
	public void startServiceAuthTimer(){
		timer.cancel();
		timer.start();
	}
	/**
	 * Runs for 30000 ms. The 1500 ms ticks are ignored, and only onFinish matters.
	 */
	private CountDownTimer timer = new CountDownTimer(30000, 1500) {
		@Override
		public void onTick(long millisUntilFinished) {}
		@Override
		public void onFinish() {
			// Manual entry is offered only when no code broadcast arrived and the progress dialog
			// of the waiting request is still up. A dismissed dialog means the round already
			// ended.
			if(!SMSReceived){
				try{
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						showManualServiceAuthDialog();
					}
				}catch (Exception e) {
				}
			}
		}
	};

	/**
	 * A code broadcast resubmits the request with the code from the KCBSVCAUTHCODE extra.
	 * SMSReceived is set back to false by submitRequest, so a later request's timer can offer the
	 * manual dialog again.
	 */
	private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag is set before the extra is read, so the timer stays silent once any
			// broadcast arrives.
			SMSReceived = true;
			try{
				String svcAuthCode = intent.getStringExtra("KCBSVCAUTHCODE");
				submitServiceAuth(svcAuthCode);


			}catch (Exception e) {
				Log.e("SmsReceiver", "Exception smsReceiver");
			}
		}
	};



	private void showManualServiceAuthDialog_1(){



		showResultDialog_RetryService("Oops!",
				"Seems like we did not receive the Authorization Code in time.",
				"RETRY",
				"CANCEL");
	}

	private void showResultDialog_RetryService(String title, String message, String positiveButtonLabel,String negativeButtonLabel){
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_view, null);

		TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
		TextView txtOk = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

		txtSummary.setText(MyApplication.getStyledTextFromHtml(message));

		txtTitle.setText(title);
		txtOk.setText(positiveButtonLabel);
		txtCancel.setText(negativeButtonLabel);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);

		txtOk.setTypeface(tf);
		txtCancel.setTypeface(tf);
		txtSummary.setLineSpacing(0, 1.4f);

		dialogBuilder.setView(dialogView);
		resultDialog = dialogBuilder.create();
		Window window = resultDialog.getWindow();
		WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);

		txtOk.setOnClickListener(new View.OnClickListener() {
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
	 * Fallback when no code broadcast arrives in time. An empty code turns the underline red and
	 * keeps the dialog open, typing restores the colour, and a non-empty code goes to
	 * submitServiceAuth. Touching outside does not close it, but back still does.
	 */
	private void showManualServiceAuthDialog() {

		String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
		String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
		String positiveButtonLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_view_manual_activation, null);

		TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
		final TextView txtServiceAuthCodeLine = (TextView) dialogView.findViewById(R.id.activation_code_line);
		final EditText txtServiceAuthCode = (EditText) dialogView.findViewById(R.id.activation_code);

		TextView txtOk = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

		txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
		txtTitle.setText(title);
		txtSummary.setText(summary);
		txtOk.setText(positiveButtonLabel);
		txtCancel.setVisibility(View.GONE);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);

		txtOk.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		txtCancel.setVisibility(View.GONE);
		txtSummary.setLineSpacing(0, 1.3f);

		dialogBuilder.setView(dialogView);
		final AlertDialog manualActivationDialog = dialogBuilder.create();
		Window window = manualActivationDialog.getWindow();
		WindowManager.LayoutParams lp = manualActivationDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		manualActivationDialog.setCancelable(true);
		manualActivationDialog.setCanceledOnTouchOutside(false);

		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String serviceAuthCode = txtServiceAuthCode.getText().toString().trim();
				if(serviceAuthCode.equals("")){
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				txtServiceAuthCodeLine.setBackgroundResource(R.color.theme_color_9);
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
	 * Resends the same pin, amount and recipientAcc with the code and a fresh stamp.
	 * serviceAuthRef from the 301 reply is sent with it by the task.
	 */
	private void submitServiceAuth(String serviceAuth){
		clientStamp = "";
		new MakeRequestTask(pin, amount, recipientAcc, serviceAuth).execute();
	}

	/**
	 * Success logs the amount, default currency and any tagged expense category under swift, rtgs,
	 * eft or internal_funds_transfer, chosen by service code. Any other status logs
	 * transaction_failed with the service code.
	 */
	private void sendFirebaseAnalyticsReport(int serviceStatus, double amount){
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		if((serviceStatus == 1)){
			Bundle bundle = new Bundle();
			bundle.putString("value", String.valueOf(amount));
			bundle.putString
			("currency", Utils.getDefaultCurrency(app));
			if(TagTransactionFragment.taggedCategory != null){
				bundle.putString
				("expense_category", 
						TagTransactionFragment.taggedCategory.getName());
			}
			if(serviceCode.equals("SWIFT")){
				mFirebaseAnalytics.logEvent("swift", bundle);
			}else if(serviceCode.equals("RTGS")) {
				mFirebaseAnalytics.logEvent("rtgs", bundle);
			}else if(serviceCode.equals("EFT")) {
				mFirebaseAnalytics.logEvent("eft", bundle);
			}else{
				mFirebaseAnalytics.logEvent("internal_funds_transfer", bundle);
			}
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("service", serviceCode);

			mFirebaseAnalytics.logEvent("transaction_failed", bundle);
		}
	}

	private void fetchMasterpassTransactionStatus(){
		clientStamp = "";
		serviceCode = "MSTPSSFTCHS";
		new MakeRequestTask(pin, amount, recipientAcc, "").
		executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Starts PasscodeActivity with request code 522, which onActivityResult matches to resume the
	 * transfer.
	 */
	private void showPassCodeDialog(){
		Intent in = new Intent(getActivity(), PasscodeActivity.class);
		startActivityForResult(in, 522);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}

	public void openMasterPassModule(String code){
		Utils.openMasterPassModule(getActivity(), code);
	}

	public void confirmScreen() {
	}

	private void startSmsRetrieverListener_Huawei() {
	}

	private BroadcastReceiver otpSmsBroadcastReceiver_Huawei = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
}
