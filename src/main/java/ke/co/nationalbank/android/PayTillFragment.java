/*
 * Runs a payment form for the merchant built by Utils.formulateMpesaPayTillMerchantObj(). The user
 * picks a source account, enters the recipient number, amount and an optional day of the month,
 * confirms, and gives a PIN; MakeRequestTask then sends the request in the background. Setup
 * starts in onActivityCreated, whose InitializeFragmentTask refreshes app data off the main thread
 * and only then wires the views and applies any scanned QR. Submission runs through
 * onSubmitLinkClicked, showPassCodeLayout (validation and confirmation text), proceeedWithRequest
 * (choice of PIN source) and submitRequest. A 301 reply stores an auth reference and waits up to
 * 30 seconds for a broadcast carrying a code, which resends the request through submitServiceAuth;
 * final results reach TransactionStatusActivity through its static fields. Public static fields
 * such as selectedMerchant, recipientAcc and clientStamp hold form state that other classes can
 * see and that outlives a single instance.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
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

public class PayTillFragment extends Fragment {
	private static final boolean DEBUG = false;

	private Spinner spinnerUserAccounts;
	private EditText txtRecipientAcc;
	private EditText txtMerchantExtra, txtAmount;
	private TextView txtUserAccountName;
	private TextView txtUserAccountNumber;
	
	private TextView txtAmountLine, txtRecipientAccLine, txtRecipientExtraLine, txtMerchantExtraLine;
	
	private TextView txtLinkSubmit, txtMerchantExtraLabel;
	private RelativeLayout linkSubmit;

	private TextView txtAmountLabel, txtRecipientAccountLabel; 

	private BezelImageView imgProfile, imgProfileDefault;
	private RelativeLayout layoutProfileImage;
	
	private ImageView imgRecipient;
	private RelativeLayout layoutRecipientImage;
	
	private RelativeLayout layoutProfileAccount, layoutRecipient, layoutRecipientExtraHolder;
	
	private AlertDialog profileDialog;
	private AlertDialog recipientsDialog;
	
	private DecimalFormat decimalFormatter;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Selects how the payment is funded: 2 for a card source, which sends a fixed PIN of "0", and
	 * 1 for every other source. setProfileAccountView resets it to 1, and only setDefaultAccount
	 * changes it when the spinner selection changes.
	 */
	private int paymentMethod = 1;
	
	/**
	 * Numeric amount parsed by the last submitRequest; submitServiceAuth and
	 * fetchMasterpassTransactionStatus resend this value, so it must be set before either of them
	 * runs.
	 */
	private double amount;
	private MyApplication app;
	private int profileImageWidth, profileImageHeight;
	
	private int profileBackgroundColor, linkBackgroundResource;
	private int spinnerBackgroundColor, spinnerTextColor;

	/**
	 * Light, regular and medium typefaces from the app's assets, loaded in onCreate;
	 * setTextTypeFaces, the adapters and every dialog assume they are already set.
	 */
	private Typeface tf, tf2, tf3;
	
	private Button btnGo;
	
	/**
	 * Set by the broadcast receiver when a code arrives; the 30-second timer reads it to decide
	 * whether to offer the retry dialog. submitRequest clears it for each new payment.
	 */
	private boolean SMSReceived = false;
	/**
	 * Reference taken from a status 301 reply and sent with every later request, including the one
	 * that carries the received code.
	 */
	private String serviceAuthRef = "";
	/**
	 * Value decrypted from the ref of a 902 reply; every later MakeRequestTask call sends it.
	 */
	private String masterpassCode = "";
	/**
	 * Service code sent to the server. setSelectedServiceCode picks it per merchant and dialing
	 * code just before each request, and fetchMasterpassTransactionStatus forces it to
	 * MSTPSSFTCHS.
	 */
	private String serviceCode = "BPS";
	/**
	 * Result label that setSelectedServiceCode chooses together with serviceCode.
	 */
	private String transactionSuccessLabel;
	
	/**
	 * Takes no arguments: the merchant is built from Utils in onActivityCreated, and the rest of
	 * the form state comes from the static fields below.
	 */
	public static PayTillFragment create(){
		return new PayTillFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// The fonts are loaded here, before any view exists, because setTextTypeFaces and the
		// dialogs read tf, tf2 and tf3 later.
		this.tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		this.tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		this.tf3 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
 
		// Only looks views up; initializeViews applies listeners, colours and text once
		// InitializeFragmentTask has finished.
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.bill_payment_till, container, false);
  
		spinnerUserAccounts = (Spinner) rootView
				.findViewById(R.id.spinner_accounts);

		txtAmount = (EditText) rootView.findViewById(R.id.amount);
		txtRecipientAcc = (EditText) rootView.findViewById(R.id.recipient_acc);
		txtMerchantExtra = (EditText) rootView.findViewById(R.id.merchant_extra);

		txtAmountLine = (TextView) rootView.findViewById(R.id.amount_line);
		txtMerchantExtraLine = (TextView) rootView.findViewById(R.id.merchant_extra_line);
		txtRecipientAccLine = (TextView) rootView.findViewById(R.id.recipient_acc_line);
		txtRecipientExtraLine = (TextView) rootView.findViewById(R.id.recipient_extra_line);
		
		txtAmountLabel = (TextView) rootView.findViewById(R.id.amount_label);
		txtRecipientAccountLabel = (TextView) rootView.findViewById(R.id.recipient_acc_label);
		txtMerchantExtraLabel = (TextView) rootView.findViewById(R.id.merchant_extra_label);
		
		txtRecipientAccountExtra = (TextView) rootView.findViewById(R.id.recipient_account_extra);
		layoutRecipientExtraHolder = (RelativeLayout) rootView.findViewById(R.id.recipient_extra_holder);
		spinnerRecipientExtra = (Spinner) rootView.findViewById(R.id.spinner_recipient_extra);
		
		txtUserAccountName = (TextView) rootView
				.findViewById(R.id.user_account_name);
		txtUserAccountNumber = (TextView) rootView.findViewById(R.id.user_account_num);
		layoutProfileAccount = (RelativeLayout) rootView
				.findViewById(R.id.profile_account_header);
		
		txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
		linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
		
		imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
		imgProfileDefault = (BezelImageView) rootView
				.findViewById(R.id.profile_image_default);
		layoutProfileImage = (RelativeLayout) rootView
				.findViewById(R.id.profile_image_holder);

		imgRecipient = (ImageView) rootView.findViewById(R.id.recipient_image);
		layoutRecipientImage = (RelativeLayout) rootView
				.findViewById(R.id.recipient_image_holder);
		
		layoutRecipient = (RelativeLayout) rootView
				.findViewById(R.id.recipient_account_header);
		
		txtScheduledDate = (EditText) rootView.findViewById(R.id.scheduled_date);
		txtScheduledDatePrefix = (TextView) rootView.findViewById(R.id.scheduled_date_prefix);
		txtScheduledDateSuffix = (TextView) rootView.findViewById(R.id.scheduled_date_suffix);
		txtScheduledDateTh = (TextView) rootView.findViewById(R.id.schedule_date_th);
		txtTitleSetReminder = (TextView) rootView.findViewById(R.id.title_bill_reminder);
		
		// The extra recipient name starts hidden and empty. A scanned QR makes it visible with the
		// merchant name, and showPassCodeLayout uses its text whenever that text is not empty.
		txtRecipientAccountExtra.setVisibility(View.GONE);
		txtRecipientAccountExtra.setText("");
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		// app and selectedMerchant are assigned before initializeFragment because the task's
		// onPostExecute calls initializeViews, and that reads both.
		app = (MyApplication) getActivity().getApplication();
		selectedMerchant = Utils.formulateMpesaPayTillMerchantObj();
		
		Log.e(">>>>", ">>>>>>>>>>>>>> tll "+ selectedMerchant.getMerchantCode());

		// Formatter with grouping only. submitRequest and the points description also use its
		// symbols to strip grouping separators from the typed amount.
		decimalFormatter = new DecimalFormat("#,###");
		progressDialog = new ProgressDialog(getActivity());
		
		profileImageWidth = getResources().getInteger(
				R.integer.down_sample_profile_image_width);
		profileImageHeight = getResources().getInteger(
				R.integer.down_sample_profile_image_height);
		
		// The preferences and their editor must exist before any request, since setDefaultAccount
		// and persistUpdatedReminder write through editor.
		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
	
		initializeFragment();
		
		// phoneType is 2 when Utils.isHmsAvailable is true and 1 otherwise, and every
		// MakeRequestTask call sends it. It is set synchronously here, before the async
		// initialisation makes the form usable.
		if (Utils.isHmsAvailable(getActivity())){
			phoneType = 2;
		}else{
			phoneType = 1;
		}
		
	}

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	
	protected int RECIPIENTS_LOADER_ID = 1;
	
	/**
	 * Runs on the thread pool executor so the task does not queue behind other AsyncTasks on the
	 * default serial executor.
	 */
	private void initializeFragment() {
		new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Called only from InitializeFragmentTask.onPostExecute. determineColors must run first,
	 * because setProfileBackground and the spinner popup use the resource ids it stores.
	 */
	private void initializeViews() {
		determineColors();
		setTextTypeFaces();
		linkSubmit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				onSubmitLinkClicked();
			}
		});
		
		layoutProfileImage.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
		
		layoutRecipientImage.setOnClickListener(new OnClickListener() {			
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
	 * A request goes on only when the user has at least one account and is logged in; otherwise
	 * Utils.showNotActivatedDialog appears. setScannedMerchantDetails also calls this directly
	 * when a QR carries an amount.
	 */
	private void onSubmitLinkClicked() {
		if (!app.getUser_2().getUserAccounts().isEmpty() && app.getUser_2().isUserLoggedIn()) {
			showPassCodeLayout();
		}else{
			Utils.showNotActivatedDialog(getActivity());
		}
	}
	
	/**
	 * Shared static form state, so other classes and later instances see the values left here.
	 * showPassCodeLayout refreshes recipientAcc and merchantExtra from the text fields.
	 * MakeRequestTask creates clientStamp only when it is empty, and the retry, service-auth and
	 * status paths clear it. submitRequest stores scheduledDate, and setDestinationDetails shows
	 * it again.
	 */
	public  static Merchant selectedMerchant; 
	public static Recipient selectedUserBillerAccount;
	public static String saveAcc = Configs.NO_FLAG, clientStamp = "";
	public static String recipientAcc = "", merchantExtra = "";
	public static String recipientName="", recipientExtra = "", recipientExtra_Area = "";
	public static int scheduledDate = 0;
	
	private void initializeFragmentViews() {
		if (InitializeBillersActivity.payViaSimbaPoints) {
			txtAmount.setHint("AMOUNT");	
		}else{
			txtAmount.setHint("AMOUNT");
		}
	}

	private void setTextTypeFaces() {
		txtRecipientAcc.setTypeface(tf);
		txtMerchantExtra.setTypeface(tf);
		txtAmount.setTypeface(tf);
		txtScheduledDatePrefix.setTypeface(tf);
		txtScheduledDateSuffix.setTypeface(tf);
		txtTitleSetReminder.setTypeface(tf2);
		
		txtLinkSubmit.setTypeface(tf);
		txtRecipientAccountLabel.setTypeface(tf);
		txtMerchantExtraLabel.setTypeface(tf);
		txtAmountLabel.setTypeface(tf);
	}

	/**
	 * Area list behind the extra spinner; setDestinationDetails replaces it, and the spinner
	 * listener indexes it by the selected position.
	 */
	private ArrayList<Area> areas = new ArrayList<Area>();
	public static QR qrObject;
	/**
	 * InitializeFragmentTask.doInBackground replaces this; showPassCodeLayout reads
	 * getRedeemPayBillRate from it when paying with points.
	 */
	public AppConfigs appConfigs = new AppConfigs();
	
	private Spinner spinnerRecipientExtra;
	private TextView txtRecipientAccountExtra;
	
	/**
	 * Builds the recipient side of the form from selectedMerchant. It sets up an area picker for
	 * one merchant, the hint and prefill of the recipient field, whether the merchant extra field
	 * shows, the recipient image and input type, any preset amount, and which field gets focus.
	 */
	private void setDestinationDetails() {
		
		
		// The area picker appears only when the dialing code is "256" and the merchant is
		// MERCHANT_CODE_NATIONAL_WATER_UGANDA. For that case showPassCodeLayout then refuses to
		// continue while recipientExtra is empty.
		if (app.getUser_2().getDialingCode().equals("256") && selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_NATIONAL_WATER_UGANDA)) {
			layoutRecipientExtraHolder.setVisibility(View.VISIBLE);
			txtRecipientExtraLine.setVisibility(View.VISIBLE);
			areas = Utils.initilializeAreasList(getActivity());
		
			AreasAdapter adapter = new AreasAdapter(getActivity(), areas);
			spinnerRecipientExtra.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			spinnerRecipientExtra.setOnItemSelectedListener(new OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View arg1,
						int pos, long arg3) {
					Log.e(">>>>>", ">>>>>>>item selected");
					Area area = areas.get(pos);
					
					// An area of type 0 clears both values, so choosing it counts as no selection.
					// Picking it after a real area brings the "Please select the area" toast back
					// on submit.
					if (area.getType() == 0) {
						recipientExtra = "";
						recipientExtra_Area = "";
					}else{
						recipientExtra = area.getCode();
						recipientExtra_Area = area.getName();
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					Log.e(">>>>>", ">>>>>>>nothing selected");
				}
	
			});
			
			// A tap anywhere in the holder opens the area spinner's drop-down.
			layoutRecipientExtraHolder.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					spinnerRecipientExtra.performClick();
				}
			});
		}
		
		
		// The field is cleared first so the branches below decide what it shows: the saved
		// recipientAcc for the pay-bill merchant, the merchant's fixed biller account when one
		// exists, or nothing.
		txtRecipientAcc.setText("");
		txtRecipientAcc.setHint(selectedMerchant.getMerchantAccountLabel().toUpperCase());
		
		txtMerchantExtraLabel.setVisibility(View.GONE);
		layoutRecipientImage.setVisibility(View.VISIBLE);
		
		// For MERCHANT_CODE_MPESA_PAY_BILL the extra field is shown and enabled for the pay-bill
		// number, and the recipient image is hidden.
		if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
			
			txtMerchantExtra.setVisibility(View.VISIBLE);
			txtMerchantExtraLine.setVisibility(View.VISIBLE);
			
			txtMerchantExtra.setEnabled(true);
			txtMerchantExtra.setHint(Merchant.MERCHANT_CODE_LABEL_MPESA_PAY_BILL.toUpperCase());
			txtRecipientAcc.setText(recipientAcc);
			txtMerchantExtraLabel.setText("PAYBILL");
			layoutRecipientImage.setVisibility(View.GONE);
			
		}else if(!selectedMerchant.getBillerAccount().equals("")){
			txtMerchantExtra.setVisibility(View.GONE);
			txtMerchantExtraLine.setVisibility(View.GONE);
			
			txtMerchantExtra.setEnabled(false);
			
			txtRecipientAcc.setText(selectedMerchant.getBillerAccount().toUpperCase());
		}else{
			txtRecipientAcc.requestFocus();
			txtMerchantExtra.setVisibility(View.GONE);
			txtMerchantExtraLine.setVisibility(View.GONE);
		}
		
		// A day above 0 is shown with the suffix from Utils.getDate_th. A value of 0 means no day
		// and leaves both fields empty.
		if (scheduledDate > 0) {
			txtScheduledDate.setText("" + scheduledDate);
			txtScheduledDateTh.setText(Utils.getDate_th(scheduledDate));
		}else{
			txtScheduledDate.setText("");
			txtScheduledDateTh.setText("");
		}
		
		if (selectedMerchant.getMerchantAccEntryType() == Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER) {
			txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else{
			txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		// A non-empty image URL is loaded with Picasso and skips the per-code branches. In that
		// case the input type set above stays, and the pay-bill extra is not prefilled.
		if (selectedMerchant.getMerchantImageUrl() != null && !selectedMerchant.getMerchantImageUrl().equals("")) {
			
			Picasso.get().load(selectedMerchant.getMerchantImageUrl()).into(imgRecipient);
		}else if(selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)){
			txtMerchantExtra.setText(selectedMerchant.getMerchantExtra());
			imgRecipient.setImageResource(R.drawable.service_mpesa);
			// The pay-bill account number takes capitalised text up to 20 characters, where the
			// other codes take numbers only.
			txtRecipientAcc.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
			txtRecipientAcc.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
			// The PAYBILL label shows only when the merchant already carries an extra value.
			if (!selectedMerchant.getMerchantExtra().equals("")) {
				txtMerchantExtraLabel.setVisibility(View.VISIBLE);
			}
		}else if(selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_TILL)){
			imgRecipient.setImageResource(R.drawable.service_mpesa);	
			txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if(selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_WITHDRAW)){
			txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);	
		}else if(selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_BUY_FLOAT)){
			imgRecipient.setImageResource(R.drawable.service_mpesa);	
			txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else{
			imgRecipient.setImageResource(R.drawable.transaction_details_agent);
		}
			
		
		// A preset amount of 0 means there is none, so the field is cleared and its label hidden.
		if (selectedMerchant.getAmount() != 0) {
			txtAmount.setText(String.valueOf(selectedMerchant.getAmount()));
			txtAmountLabel.setVisibility(View.VISIBLE);
		}else{
			txtAmount.setText("");
			txtAmountLabel.setVisibility(View.GONE);
		}
		
		// When the recipient is already known, from the biller account or the saved recipientAcc,
		// its label is shown and focus moves to the amount.
		if ( !selectedMerchant.getBillerAccount().equals("")) {
			txtRecipientAccountLabel.setVisibility(View.VISIBLE);
			txtAmount.requestFocus();
		}else if (!recipientAcc.equals("")) {
			txtRecipientAccountLabel.setVisibility(View.VISIBLE);
			txtAmount.requestFocus();
		}else{
			txtRecipientAccountLabel.setVisibility(View.GONE);
		}
		
	}

	
	/**
	 * Asks the window to keep the soft keyboard visible; the recipient image's tap handler uses
	 * it.
	 */
	private void showKeyboard() {
		Activity activity = getActivity();
	    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Fills the source-account spinner and its tap targets. paymentMethod starts at 1, and the
	 * method returns before touching any view when a logged-in user has no accounts.
	 */
	private void setProfileAccountView() {
		paymentMethod = 1;

		if (app.getUser_2().isUserLoggedIn() && app.getUser_2().getUserAccounts().isEmpty()) {
			return;
		}

		// The profile picture replaces the default image only when the user has an image URL. The
		// bitmap is built at the downsample size read in onActivityCreated.
		if (!app.getUser_2().getUserImageUrl().equals("")) {
			imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
			imgProfile.setVisibility(View.VISIBLE);
			imgProfileDefault.setVisibility(View.GONE);
		}

		UserAccountsAltAdapter adapter = new UserAccountsAltAdapter(getActivity(), app, app.getUser_2().getPaymentSources(), R.color.button_color_12_shade_2, true);
		spinnerUserAccounts.setPopupBackgroundResource(spinnerBackgroundColor);
		spinnerUserAccounts.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Selects the spinner row whose account number matches the default account. The loop does
		// not stop at the first hit, so with duplicates the last match wins.
		for (int i = 0; i < app.getUser_2().getUserAccounts().size(); i++) {
			HashMap<String, String> itemDetail = app.getUser_2().getUserAccounts().get(i);
			if (itemDetail.get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))) {
				spinnerUserAccounts.setSelection(i);
			}
		}

		spinnerUserAccounts.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int pos, long arg3) {
				Log.e(">>>>>", ">>>>>>>item selected");
				// Each selection goes through setDefaultAccount, which sets paymentMethod and may
				// persist the account. The index is read from getPaymentSources, the list the
				// adapter was built from.
				HashMap<String, String> acc = app.getUser_2().getPaymentSources().get(pos);
				setDefaultAccount(acc);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Log.e(">>>>>", ">>>>>>>nothing selected");
			}

		});
		
		// The account header and both profile images all open the spinner, so the whole header
		// works as the account picker.
		layoutProfileAccount.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				spinnerUserAccounts.performClick();
			}
		});
		
		imgProfileDefault.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				spinnerUserAccounts.performClick();
			}
		});
		
		imgProfile.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				spinnerUserAccounts.performClick();
			}
		});
		
		// Tapping the recipient image focuses the recipient field and forces the keyboard up.
		imgRecipient.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				txtRecipientAcc.requestFocus();
				showKeyboard();
			}
		});
		
		// Colours are applied last, once the listeners are set and determineColors has stored the
		// resource ids.
		setProfileBackground();
	}
	
	/**
	 * Stores resource ids only; setProfileBackground and setProfileAccountView resolve them later.
	 */
	private void determineColors() {
		
		profileBackgroundColor = R.color.theme_color_5;
		linkBackgroundResource = R.drawable.rectangle_with_blue_border_;
		spinnerBackgroundColor = R.color.theme_color_blue_shade_1;	
		spinnerTextColor = R.color.client_default_color;

	}

	/**
	 * Uses the profile colour for the field underlines, labels, text, hints, submit label and
	 * account header, and the spinner colour for the drop-down background.
	 */
	private void setProfileBackground() {
		txtAmountLine.setBackgroundResource(profileBackgroundColor);
		txtRecipientExtraLine.setBackgroundResource(profileBackgroundColor);
		txtRecipientAccLine.setBackgroundResource(profileBackgroundColor);
		txtMerchantExtraLine.setBackgroundResource(profileBackgroundColor);

		txtRecipientAccountLabel.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
		txtMerchantExtraLabel.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
		txtAmountLabel.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
		txtRecipientAccountLabel.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
		
		txtRecipientAcc.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
		txtMerchantExtra.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
		txtAmount.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
		
		txtRecipientAcc.setHintTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
		txtMerchantExtra.setHintTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
		txtAmount.setHintTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
		
		txtLinkSubmit.setTextColor(ContextCompat.getColor(getActivity(), profileBackgroundColor));
		layoutProfileAccount.setBackgroundResource(profileBackgroundColor);
		
		spinnerUserAccounts.setPopupBackgroundResource(spinnerBackgroundColor);
	}
	
	/**
	 * Keeps the day suffix in step with the typed day; for example, typing 3 shows
	 * Utils.getDate_th(3), and an empty field clears the suffix.
	 */
	private void setScheduledDateTextWatcher() {
		txtScheduledDate.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {
			}
		
			@Override
			public void beforeTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {
			}
		
			@Override
			public void afterTextChanged(Editable e) {
				String strDate = txtScheduledDate.getText().toString();
				
				if (!strDate.equals("")) {
					int date = Integer.parseInt(strDate);
					txtScheduledDateTh.setText(Utils.getDate_th(date));
				}else{
					txtScheduledDateTh.setText("");
				}
			}
		});
	}
	
	/**
	 * Reformats the amount with grouping separators as it is typed and keeps the cursor at the
	 * same place relative to the end.
	 */
	private void setAmountTextWatcher() {
		txtAmount.addTextChangedListener(new TextWatcher() {

			// This watcher has its own formatters: one without decimals for whole amounts, and one
			// allowing up to two decimals once a separator is present.
			DecimalFormat decimalFormatter = new DecimalFormat("#,###");
			DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");

			boolean hasFractionalPart = false;
			boolean endsWithDecimal = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
 
				// Runs before afterTextChanged and records whether the text ends with, or just
				// contains, the locale's decimal separator. afterTextChanged uses these flags to
				// pick the formatter or leave the text alone.
				if (String.valueOf(s.toString()).endsWith(String.valueOf(decimalFormatterFractionalPart
						.getDecimalFormatSymbols().getDecimalSeparator()))) {
					endsWithDecimal = true;
					hasFractionalPart = true;
				} else if (String.valueOf(s.toString()).contains(
						String.valueOf(decimalFormatterFractionalPart
								.getDecimalFormatSymbols().getDecimalSeparator()))) {

					hasFractionalPart = true;
					endsWithDecimal = false;
				} else {

					hasFractionalPart = false;
					endsWithDecimal = false;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// eliminate recursive call momentarily
				txtAmount.removeTextChangedListener(this);

				try {
					int inilen, endlen;
					inilen = txtAmount.getText().length();

					// Grouping separators are stripped before parsing. With ',' for grouping and
					// '.' for decimals, "1,2345" becomes "12345" and is formatted back as
					// "12,345".
					String v = s.toString().replace(
							String.valueOf(decimalFormatterFractionalPart
									.getDecimalFormatSymbols()
									.getGroupingSeparator()), "");
					Number n = decimalFormatterFractionalPart.parse(v);
					int cp = txtAmount.getSelectionStart();
					// While the text ends with the separator, or with a zero after it, it is left
					// as typed. Formatting "12." or "12.0" would drop those characters, and such
					// decimals could never be entered.
					if (!endsWithDecimal && !(hasFractionalPart && v.endsWith("0"))) {
						if (hasFractionalPart) {
							txtAmount
									.setText(decimalFormatterFractionalPart
											.format(n));
						} else {
							txtAmount
									.setText(decimalFormatter.format(n));
						}
					}
					endlen = txtAmount.getText().length();
					// The cursor moves by the change in length. Typing a fourth digit after "123"
					// gives inilen 4; the text is reformatted to "1,234", so endlen is 5 and the
					// cursor moves from 4 to 5. A position outside 1..length falls back to one
					// before the end.
					int sel = (cp + (endlen - inilen));
					if (sel > 0 && sel <= txtAmount.getText().length()) {
						txtAmount.setSelection(sel);
					} else {
						txtAmount.setSelection(txtAmount.getText()
								.length() - 1);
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
	 * Validates the form and builds the confirmation text. The checks run in order and stop at the
	 * first failure: pay-bill number, recipient present, recipient accepted by
	 * Utils.isValidAccountRef, amount present, day not above 31, and an area chosen where the
	 * picker shows. The float merchant goes to server validation first; every other case opens
	 * showConfirmationDialog with a title, a description and a fee line.
	 */
	private void showPassCodeLayout() {
		// The typed recipient and extra are copied into the static fields here. MakeRequestTask
		// and submitServiceAuth read these copies, not the views.
		recipientAcc = txtRecipientAcc.getText().toString();
		merchantExtra = txtMerchantExtra.getText().toString();
		
		String amt = txtAmount.getText().toString();
		
		if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL) && merchantExtra.equals("")) {
			Toast.makeText(getActivity(),
					"Please enter the "+selectedMerchant.getMerchantAccountLabel(), Toast.LENGTH_LONG)
					.show();
			return;
		}
		
		if (recipientAcc.equals("")) {			
			Toast.makeText(getActivity(),
					"Please enter the "+selectedMerchant.getMerchantAccountLabel(), Toast.LENGTH_LONG)
					.show();
			return;
		}
		
		if (!Utils.isValidAccountRef(recipientAcc)) {
			Toast.makeText(getActivity(),
					"Please enter a valid "+selectedMerchant.getMerchantAccountLabel(), Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (amt.equals("")) {
			Toast.makeText(getActivity(), "Please enter amount",
					Toast.LENGTH_LONG).show();
			return;
		}

		String strDate = txtScheduledDate.getText().toString();
		// Only the upper bound is checked, so 0 passes. submitRequest stores the parsed day in
		// scheduledDate.
		if (!strDate.equals("") && Integer.parseInt(strDate) > 31) {
			Toast.makeText(getActivity(), "Please enter a valid day", Toast.LENGTH_LONG).show();
			return;
		}
		
		if (app.getUser_2().getDialingCode().equals("256") && selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_NATIONAL_WATER_UGANDA) ) {
			if (recipientExtra.equals("")) {
				Toast.makeText(getActivity(), "Please select the area",Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// MERCHANT_CODE_MPESA_BUY_FLOAT skips the local description and waits for
		// ValidateMpeesaRecipientTask, whose success path builds its own confirmation text.
		if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_BUY_FLOAT)) {
			validateMpesaRecipient(1, recipientAcc, amt);
		}else{
			String title = "";
			String serviceDesc = "";
			// This local serviceCode hides the field and only selects the fee lookup. The code
			// actually sent is chosen later by setSelectedServiceCode.
			String serviceCode = "BPS";
			
			if (InitializeBillersActivity.payViaSimbaPoints) {
				title = "Redeem Simba Points";
				// Grouping separators are removed and the decimal separator is turned into '.', so
				// "1,500.5" parses as 1500.5.
				double amtInPoints =  Double.parseDouble(amt.toString().replace(
						String.valueOf(decimalFormatter.getDecimalFormatSymbols()
								.getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));
				
				// Points are the amount divided by the redeem rate, rounded up, so 1,000 at rate 3
				// gives 333.33, shown as 334. A rate of 0 skips the division and uses a text
				// without a point count.
				if (appConfigs.getRedeemPayBillRate() != 0) {
					double pointsEquivalent = amtInPoints/appConfigs.getRedeemPayBillRate();
					serviceDesc = "Redeem "+decimalFormatter.format(Math.ceil(pointsEquivalent))+" points for paying a bill of " + Utils.getDefaultCurrency(app) + " "+amt+" to "+selectedMerchant.getMerchantName()+" - "+recipientAcc;
				}else{
					serviceDesc = "Redeem points to make a payment of " + Utils.getDefaultCurrency(app) + " "+amt+" to "+selectedMerchant.getMerchantName()+" - "+recipientAcc;
				}
				
			}else if(selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)){
				serviceCode = "MB2BPB";
				title = "Pay to M-PESA Pay Bill";
				
				String accountNumber = recipientAcc;
				
				String extra = txtRecipientAccountExtra.getText().toString();
				// A name from a scanned QR is shown in brackets after the account. Without one,
				// the pay-bill number from merchantExtra is named instead.
				if (!extra.equals("")) {
					accountNumber = recipientAcc + " ("+ extra +")";
					serviceDesc = "Make a payment of " + Utils.getDefaultCurrency(app) + " "+amt+" " + UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to M-PESA Pay Bill "+accountNumber+" for Account No " + recipientAcc;
				}else{
					serviceDesc = "Make a payment of " + Utils.getDefaultCurrency(app) + " "+amt+" " + UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to M-PESA Pay Bill "+merchantExtra+" for Account No " + recipientAcc;
				}
				
			}else if(selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_TILL)){
				serviceCode = "MB2BPT";
				title = "Buy Goods";
				
				String extra = txtRecipientAccountExtra.getText().toString();
				if (!extra.equals("")) {
					serviceDesc = "Pay " + Utils.getDefaultCurrency(app) + " "+amt+" " + UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to "+extra+" - "+recipientAcc;
				}else{
					serviceDesc = "Pay " + Utils.getDefaultCurrency(app) + " "+amt+" " + UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to M-PESA Till "+recipientAcc;
				}
				
			}else if(selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_WITHDRAW)){
				serviceCode = "MB2ABW";
				title = "Withdraw at M-PESA Agent";
				serviceDesc = "Withdraw " + Utils.getDefaultCurrency(app) + " "+amt+" at M-PESA agent " + recipientAcc + " " + UserUtils.getAccountSummaryInfo(paymentMethod, app.getUser_2());
			}else {
				
				title = "Pay Bill";
				if (app.getUser_2().getDialingCode().equals("256") && selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_NATIONAL_WATER_UGANDA)) {
					serviceDesc = "Make a payment of " + Utils.getDefaultCurrency(app) + " "+amt+" " + UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to "+selectedMerchant.getMerchantName()+" for account " + recipientAcc + " (Area: " + recipientExtra_Area + ")";
				}else{
					serviceDesc = "Make a payment of " + Utils.getDefaultCurrency(app) + " "+amt+" " + UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) + " to "+selectedMerchant.getMerchantName()+" - " + recipientAcc;
				}
			}
			
			// A fee of "-1" adds no fee line. For dialing codes other than "254",
			// getTransactionFee returns "0", so the line shows a zero fee.
			String charge = getTransactionFee(serviceCode, amt);
			if (!charge.equals("-1")) {
				serviceDesc += "\n\nYou will be charged a fee of " + Utils.getDefaultCurrency(app) + " " + charge + ".";
			}
			
			showConfirmationDialog(title, serviceDesc);
		}
	}
	
	/**
	 * Looks up the fee only for dialing code "254", using the card variant when the user logged in
	 * with a card. Any other dialing code yields "0".
	 */
	private String getTransactionFee(String svcCode, String amt) {
		if (app.getUser_2().getDialingCode().equals("254")) {
			if (app.getUser_2().isUserLoggedInWithCard()) {
				return UserUtils.getTransactionFeeForCardService(getActivity(), svcCode, amt);
			}else{
				return UserUtils.getTransactionFee(getActivity(), svcCode, amt);
			}
		}else{
			return "0";
		}
	}

	/**
	 * Chooses where the PIN comes from. Card payments (paymentMethod 2) send "0". Otherwise a PIN
	 * cached on the user is reused, and only when none is cached does PasscodeActivity start,
	 * returning through onActivityResult and onPinEntered.
	 */
	private void proceeedWithRequest() {
		if (paymentMethod == 2) {
			pin = "0";
			submitRequest();
		}else{
			if (!app.getUser_2().getPin().equals("")) {
				pin = app.getUser_2().getPin();
				submitRequest();
			}else{
				showPassCodeDialog();
			}
		}
	}
	
	/**
	 * Final step before sending. It needs a non-empty pin, parses the amount into the amount
	 * field, stores the day if one was typed, resets the service-auth state, picks serviceCode and
	 * runs MakeRequestTask on the thread pool. An amount that cannot be parsed shows a toast and
	 * sends nothing.
	 */
	private void submitRequest() {
		if (pin.equals("")) {
			Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
			return;
		}
		
		// passCodeDialog exists only after the in-fragment keypad has been shown; it is null when
		// the PIN came from elsewhere.
		if (passCodeDialog != null) {
			passCodeDialog.dismiss();
		}

		String amt = txtAmount.getText().toString();
		try {
			amount = Double.parseDouble(amt.toString().replace(
					String.valueOf(decimalFormatter.getDecimalFormatSymbols()
							.getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
			return;
		}
		
		String strDate = txtScheduledDate.getText().toString();
		if (!strDate.equals("")) {
			scheduledDate = Integer.parseInt(strDate);
		}
		
		// A new payment starts without any auth reference or received code left from an earlier 301.
		serviceAuthRef = "";
		SMSReceived = false;
		// Must run after the state reset and before the task starts, because doInBackground sends
		// whatever serviceCode holds at that moment.
		setSelectedServiceCode();
		new MakeRequestTask(pin, amount, recipientAcc, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Order of priority: paying with points gives LRBP, then dialing code "250" gives ESP, then
	 * the merchant code picks MB2BPB, MB2BPT, MB2BBAF or MB2ABW, and anything else falls back to
	 * BPS.
	 */
	private void setSelectedServiceCode() {
		if (InitializeBillersActivity.payViaSimbaPoints) {
			serviceCode = "LRBP";
			transactionSuccessLabel = "SUCCESS";
		} else if (app.getUser_2().getDialingCode().equals("250")) {
			serviceCode = "ESP";
			transactionSuccessLabel = "PAID BILL";
		}else if(selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)){
			serviceCode = "MB2BPB";
			transactionSuccessLabel = "IN PROGRESS";
		}else if(selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_TILL)){
			serviceCode = "MB2BPT";
			transactionSuccessLabel = "IN PROGRESS";
		}else if(selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_BUY_FLOAT)){
			serviceCode = "MB2BBAF";
			transactionSuccessLabel = "IN PROGRESS";
		}else if(selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_WITHDRAW)){
			serviceCode = "MB2ABW";
			transactionSuccessLabel = "IN PROGRESS";
		}else{
			serviceCode = "BPS";
			transactionSuccessLabel = "PAID BILL";
		}
	}
	
	private void hideLoadingProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The receiver is registered as not exported on each resume and removed on each pause, so
	 * codes arrive only while the fragment is in front. The pair must stay balanced, since
	 * unregistering a receiver that is not registered throws.
	 */
	@Override
	public void onResume() {

		super.onResume();

		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
		}

		IntentFilter mFilter = new IntentFilter("KCBBpsMessage.intent.MAIN");
		getActivity().registerReceiver(incomingActivationSmsReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(incomingActivationSmsReceiver);
	}

	/**
	 * SIMBAPOINTS and CARDNUM accounts only switch paymentMethod, to 1 and 2. Any other account
	 * becomes the user's default and is persisted encrypted.
	 */
	private void setDefaultAccount(HashMap<String, String> account) {
		if (account.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")) {
			paymentMethod = 1;
		} else if (account.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
			paymentMethod = 2;
		} else {
			paymentMethod = 1;
			app.getUser_2().setDefaultAccount(account);
			
			JSONObject json = new JSONObject(account);
			persistDefaultAccount(json.toString());
		}
	}

	/**
	 * Encrypts the account JSON with MCrypt, stores it as hex under PS_DEFAULT_ACCOUNT and commits
	 * synchronously. Any failure is logged, and the stored value stays as it was.
	 */
	private void persistDefaultAccount(String value) {
		String encryptedString;
		try {
			MCrypt mcrypt = new MCrypt(app, true);
			encryptedString = MCrypt.bytesToHex(mcrypt.encrypt(value));
			editor.putString("PS_DEFAULT_ACCOUNT", encryptedString);
			editor.commit();
		} catch (Exception e) {
			Log.e(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
		}
	}

	/**
	 * pin is built digit by digit on the keypad, or set by onPinEntered or from the cached user
	 * PIN, and resetPin empties it after each finished request. transactionID is filled from a
	 * status 1 or 902 reply.
	 */
	private String pin = "", transactionID = "";
	/**
	 * Last status from the server, or a local 4 on failure. Both background tasks write it, and
	 * showServiceStatusDialog reads it.
	 */
	private int serviceStatus;
	/**
	 * 1 or 2, as decided in onActivityCreated; sent with each payment request.
	 */
	int phoneType;
	
	private String serviceNarration;
	
	/**
	 * Hands the result to TransactionStatusActivity by setting its static fields before starting
	 * it, then logs an analytics event. On status 1 it sets BillersActivity.exitOnResume. If
	 * fetchBillersRequestType is not the ALL type, the paid account is removed from
	 * UserBillerAccountsFragment's list; otherwise its amount and reminder id are reset to 0.
	 */
	private void showServiceStatusDialog(String message, double amount, String label) {
		TransactionStatusActivity.serviceStatus = serviceStatus;
		
		// Cleared so the next payment gets a fresh client stamp.
		clientStamp = "";
		
		if (serviceStatus == 1) {
			BillersActivity.exitOnResume = true;
			
			if(selectedUserBillerAccount != null && InitializeBillersActivity.fetchBillersRequestType != UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL){
				UserBillerAccountsFragment.updateListView = true; 
				PayMultipleBillsFragment.updateListView = true;
				UserBillerAccountsFragment.userBillerAccountsList.remove(selectedUserBillerAccount);
			}else if(selectedUserBillerAccount != null){
				UserBillerAccountsFragment.updateListView = true;
				selectedUserBillerAccount.setAmount(0);
				selectedUserBillerAccount.setBillReminderID(0);
			}

			txtAmount.setText("");
		}
		TransactionStatusActivity.statusMessage = message;
		TransactionStatusActivity.serviceNarration = message;
		TransactionStatusActivity.transactionID = transactionID;
		
		TransactionStatusActivity.serviceLabel = "BUY GOODS";
		TransactionStatusActivity.amount = amount;
		TransactionStatusActivity.serviceCode = "BPS";
		TransactionStatusActivity.transactionCategoryID = selectedMerchant.getMerchantCategoryID();
 		
		Intent intent = new Intent(getActivity(), TransactionStatusActivity.class);
		startActivity(intent);

		sendFirebaseAnalyticsReport(serviceStatus, amount);

		// The amount field is cleared for statuses 1 and 901.
		if (serviceStatus == 1 || serviceStatus == 901) {
			txtAmount.setText("");
		}
	}
	
	/**
	 * Drawable ids for the PIN dots. The stack is refilled with six entries when empty, and each
	 * pop gives the next dot image.
	 */
	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
	private TextView txtPhoneNumber;
	private TextView txtEnterPinLabel;
	private LinearLayout layoutPinHolder;
	
	private TextView txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5, 
		txtNumber6, txtNumber7, txtNumber8, txtNumber9, txtNumber0;
	
	private TextView txtNumberExtras0, txtNumberExtras1, txtNumberExtras2, txtNumberExtras3, txtNumberExtras4, 
		txtNumberExtras5, txtNumberExtras6, txtNumberExtras7, txtNumberExtras8,
		txtNumberExtras9;
	
	private LinearLayout layoutNumber1, layoutNumber2, layoutNumber3, layoutNumber4, layoutNumber5, 
		layoutNumber6, layoutNumber7, layoutNumber8, layoutNumber9, layoutGo,
		layoutNumber0, layoutNumberDelete;

	private ImageView imgNumberDelete;
	
	private AlertDialog passCodeDialog;

	/**
	 * Builds the in-fragment keypad dialog. It resets the PIN, inflates passcode_layout, looks up
	 * every key and the Go button, wires them through setPassCodeViews, and shows the dialog full
	 * screen with the background dimmed.
	 */
	private void showPassCodeDialog_bkp() {
		resetPin();

		int imageWidth = getResources().getInteger(
				R.integer.down_sample_headline_image_width);

		ContextThemeWrapper themedContext;
		themedContext = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				themedContext);

		LayoutInflater inflater = getActivity()
				.getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.passcode_layout, null);

		txtPhoneNumber = (TextView) dialogLayout
				.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView) dialogLayout
				.findViewById(R.id.enter_pin_label);

		layoutPinHolder = (LinearLayout) dialogLayout
				.findViewById(R.id.pin_holder);
		
		txtNumber1 = (TextView) dialogLayout.findViewById(R.id.number_1);
		txtNumber2 = (TextView) dialogLayout.findViewById(R.id.number_2);
		txtNumber3 = (TextView) dialogLayout.findViewById(R.id.number_3);
		txtNumber4 = (TextView) dialogLayout.findViewById(R.id.number_4);
		txtNumber5 = (TextView) dialogLayout.findViewById(R.id.number_5);
		txtNumber6 = (TextView) dialogLayout.findViewById(R.id.number_6);
		txtNumber7 = (TextView) dialogLayout.findViewById(R.id.number_7);
		txtNumber8 = (TextView) dialogLayout.findViewById(R.id.number_8);
		txtNumber9 = (TextView) dialogLayout.findViewById(R.id.number_9);
		txtNumber0 = (TextView) dialogLayout.findViewById(R.id.number_0);
		
		imgNumberDelete = (ImageView) dialogLayout.findViewById(R.id.number_delete_image);
		
		txtNumberExtras1 = (TextView) dialogLayout.findViewById(R.id.number_extras_1);
		txtNumberExtras2 = (TextView) dialogLayout.findViewById(R.id.number_extras_2);
		txtNumberExtras3 = (TextView) dialogLayout.findViewById(R.id.number_extras_3);
		txtNumberExtras4 = (TextView) dialogLayout.findViewById(R.id.number_extras_4);
		txtNumberExtras5 = (TextView) dialogLayout.findViewById(R.id.number_extras_5);
		txtNumberExtras6 = (TextView) dialogLayout.findViewById(R.id.number_extras_6);
		txtNumberExtras7 = (TextView) dialogLayout.findViewById(R.id.number_extras_7);
		txtNumberExtras8 = (TextView) dialogLayout.findViewById(R.id.number_extras_8);
		txtNumberExtras9 = (TextView) dialogLayout.findViewById(R.id.number_extras_9);
		txtNumberExtras0 = (TextView) dialogLayout.findViewById(R.id.number_extras_0);
		
		layoutNumber1 = (LinearLayout) dialogLayout.findViewById(R.id.number_1_holder);
		layoutNumber2 = (LinearLayout) dialogLayout.findViewById(R.id.number_2_holder);
		layoutNumber3 = (LinearLayout) dialogLayout.findViewById(R.id.number_3_holder);
		layoutNumber4 = (LinearLayout) dialogLayout.findViewById(R.id.number_4_holder);
		layoutNumber5 = (LinearLayout) dialogLayout.findViewById(R.id.number_5_holder);
		layoutNumber6 = (LinearLayout) dialogLayout.findViewById(R.id.number_6_holder);
		layoutNumber7 = (LinearLayout) dialogLayout.findViewById(R.id.number_7_holder);
		layoutNumber8 = (LinearLayout) dialogLayout.findViewById(R.id.number_8_holder);
		layoutNumber9 = (LinearLayout) dialogLayout.findViewById(R.id.number_9_holder);
		layoutGo = (LinearLayout) dialogLayout.findViewById(R.id.go_holder);
		layoutNumber0 = (LinearLayout) dialogLayout.findViewById(R.id.number_0_holder);
		layoutNumberDelete = (LinearLayout) dialogLayout.findViewById(R.id.number_delete_holder);
		
		btnGo = (Button) dialogLayout.findViewById(R.id.go_button);
		
		setPassCodeViews();
		
		alertDialogBuilder.setView(dialogLayout);
		passCodeDialog = alertDialogBuilder.create();
		WindowManager.LayoutParams layoutParams = passCodeDialog.getWindow().getAttributes();
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		passCodeDialog.getWindow().setAttributes(layoutParams);
		passCodeDialog.show();

	}
	
	/**
	 * Applies fonts, shows the user's phone number and the prompt, then attaches the key
	 * listeners. The views must already have been looked up from the dialog layout.
	 */
	private void setPassCodeViews(){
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
	 * Each digit key appends its digit and the delete key removes the last one. Go dismisses the
	 * dialog and calls submitRequest, which rejects an empty PIN with a toast.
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
				passCodeDialog.dismiss();
				submitRequest();
			}
		});
	}

	/**
	 * Appends the digit to pin and adds one dot view to the holder, so the dots match the PIN
	 * length. For example, three taps give pin "123" and three dots.
	 */
	private void appendNumberToPIN(int number) {
		pin += String.valueOf(number);
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
		
		ImageView imgPin = (ImageView) view.findViewById(R.id.pin_entry);
		imgPin.setImageResource(pinCircleDrawables());
		
		layoutPinHolder.addView(view);
	}
	
	/**
	 * Removes one character and one dot. Both steps are guarded, so delete on an empty PIN does
	 * nothing.
	 */
	private void removeNumbeFromPIN() {
		if (pin.length() > 0) {
			pin = pin.substring(0, pin.length() - 1);
		}

		if (layoutPinHolder.getChildCount() > 0) {
			LinearLayout linearLayout = layoutPinHolder;
			View removeChild = linearLayout.getChildAt(linearLayout.getChildCount() - 1);

			ViewManager manager = (ViewManager) removeChild.getParent();
			manager.removeView(removeChild);
		}
	}
	
	/**
	 * A stack returns the last pushed id first, so the dots use dot7, dot1, dot2, dot3, dot4 and
	 * dot6 in turn, and the seventh digit starts the cycle again.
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
	 * Holds the three views of a recipient row so getView can reuse them without looking them up
	 * again.
	 */
	private class ViewHolder {
		TextView txtAccName;
		TextView txtAccNum;
		CheckBox chkRecipientAccount;
	}
	

	/**
	 * Shows the merchant's bill references in a list dialog under a "Destination Account" header.
	 * Tapping a row fills the form and closes the dialog.
	 */
	private void showSelectRecipientsDialog() {
		int imageWidth = getResources().getInteger(
				R.integer.down_sample_headline_image_width);

		RecipientsAdapter adapter = new RecipientsAdapter(getActivity(), selectedMerchant.getBillReferences());
		
		ContextThemeWrapper themedContext;
		themedContext = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				themedContext);

		LayoutInflater inflater = getActivity()
				.getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.select_user_account, null);
		
		LayoutInflater inflaterTitle = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View accountHeader = inflaterTitle.inflate(R.layout.user_accounts_header, null, false);
		
		ListView listView = (ListView) dialogLayout.findViewById(R.id.list_profile);
		listView.addHeaderView(accountHeader);
		listView.setAdapter(adapter);

		TextView txtHeader = (TextView) accountHeader.findViewById(R.id.user_account_profile_summary);
		txtHeader.setText("Destination Account");
		txtHeader.setTypeface(tf2);

		alertDialogBuilder.setView(dialogLayout);
		recipientsDialog = alertDialogBuilder.create();

		// set the dialog center of the screen
		Window window = recipientsDialog.getWindow();
		WindowManager.LayoutParams layoutParams = recipientsDialog
				.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		window.setAttributes(layoutParams);

		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		recipientsDialog.setCancelable(true);
		recipientsDialog.setCanceledOnTouchOutside(true);

		recipientsDialog.show();
 
	}
	
	
 
	/**
	 * Adapter over a list of Recipient objects; it keeps the list it was given rather than a copy.
	 */
	private class RecipientsAdapter extends BaseAdapter {
		private Context context;
		private List<Recipient> recipients = new ArrayList<Recipient>();
		
		public RecipientsAdapter(Context ctx, List<Recipient> list) {
			this.context = ctx;
			this.recipients = list;
		}

		@Override
		public int getCount() {
			return recipients.size();
		}

		@Override
		public Object getItem(int pos) {
			return recipients.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ViewGroup getViewGroup(View convertView, ViewGroup parent) {
			return (ViewGroup) LayoutInflater.from(parent.getContext())
					.inflate(R.layout.user_account_layout, null);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			LayoutInflater inflater = LayoutInflater.from(context);

			final Recipient currentUserAccount = recipients.get(position);

			// Rows are inflated only when there is no view to recycle; a recycled row gets its
			// holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_account_layout, parent, false); 

				viewHolder = new ViewHolder();

				viewHolder.txtAccName = (TextView) convertView.findViewById(R.id.user_account_name);
				viewHolder.txtAccNum = (TextView) convertView
						.findViewById(R.id.user_account_number);
				viewHolder.chkRecipientAccount = (CheckBox) convertView
						.findViewById(R.id.checkbox_account);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
		
			
			// The checkbox is always hidden, because rows here are picked with a tap.
			viewHolder.chkRecipientAccount.setVisibility(View.GONE);
			
			
			viewHolder.txtAccName.setTypeface(tf2);
			viewHolder.txtAccNum.setTypeface(tf);

			viewHolder.txtAccName.setText(currentUserAccount.getRecipientName());
			viewHolder.txtAccNum.setText(currentUserAccount.getRecipientNumber());

			convertView.setTag(viewHolder);
			
			
			// A tap puts the recipient name in the extra field and the number in the recipient
			// field, then closes recipientsDialog, which must already exist.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					txtMerchantExtra.setText(currentUserAccount.getRecipientName());
					txtRecipientAcc.setText(currentUserAccount.getRecipientNumber());
					recipientsDialog.dismiss();
					
				}
			});
			
			
			return convertView;

		}

	}
	
	
	private AlertDialog confirmationDialog;
	
	/**
	 * Shows the summary as styled HTML with only a PROCEED action. Back or a tap outside cancels,
	 * and PROCEED continues through proceeedWithRequest.
	 */
	private void showConfirmationDialog(String title, String message) {
		ContextThemeWrapper themedContext;
		themedContext = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				themedContext);

		LayoutInflater inflater = getActivity()
				.getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_view_confirmation, null);

		TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogLayout.findViewById(R.id.summary);  
		TextView txtOK = (TextView) dialogLayout.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialogLayout.findViewById(R.id.action_cancel);

		txtSummary.setText(MyApplication.getStyledTextFromHtml(message));

		txtTitle.setText(title);
		txtOK.setText("PROCEED");
		txtCancel.setVisibility(View.GONE);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOK.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		txtCancel.setVisibility(View.GONE);
		txtSummary.setLineSpacing(0f, 1.3f);

		alertDialogBuilder.setView(dialogLayout);
		confirmationDialog = alertDialogBuilder.create();

		// set the dialog center of the screen
		Window window = confirmationDialog.getWindow();
		WindowManager.LayoutParams layoutParams = confirmationDialog
				.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		window.setAttributes(layoutParams);

		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);

		txtOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				proceeedWithRequest();
			}
		});

		confirmationDialog.show();
	}
	
	/**
	 * Restarts at HomeActivity in a new, cleared task without animation.
	 */
	public void reloadApplication(){
		Intent intent = new Intent(getActivity(), HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	
	/**
	 * Rewrites the stored PS_MERCHANTS list after a reminder is paid. Each entry keeps keys "1" to
	 * "6". Keys "7" to "9" are kept only when all three exist and key 7 differs from the current
	 * merchant's reminder id. If any entry lacks one of keys "1" to "6", getString throws and
	 * nothing is written.
	 */
	private void persistUpdatedReminder() {
		List<HashMap<String, String>> modifiedMerchants = new ArrayList<HashMap<String, String>>();
		String merchantsString = settings.getString("PS_MERCHANTS", "");
		if (!merchantsString.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(merchantsString);
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, String> innerData = new HashMap<String, String>();
					
					JSONObject jsonOBJ = jsonArray.getJSONObject(i);
					innerData.put("1", jsonOBJ.getString("1"));
					innerData.put("2", jsonOBJ.getString("2"));
					innerData.put("3", jsonOBJ.getString("3"));
					innerData.put("4", jsonOBJ.getString("4"));
					innerData.put("5", jsonOBJ.getString("5"));
					innerData.put("6", jsonOBJ.getString("6"));
					
					if (jsonOBJ.has("7") && jsonOBJ.has("8") && jsonOBJ.has("9")) {
						long reminderID = jsonOBJ.getLong("7");
						
						// the paid reminder is dropped, all others are kept
						if (selectedMerchant.getBillReminderID() != reminderID) {
							innerData.put("7", jsonOBJ.getString("7"));
							innerData.put("8", jsonOBJ.getString("8"));
							innerData.put("9", jsonOBJ.getString("9"));
						}
					}
					
					modifiedMerchants.add(innerData);
				}

				JSONArray updatedMerchants = new JSONArray(modifiedMerchants);
				editor.putString("PS_MERCHANTS", updatedMerchants.toString());
				editor.commit();
			} catch (JSONException ex) {
				Log.e(">>>", ">>>>>>>>>an exception ");
			}
		}
	}
	

	private EditText txtScheduledDate;
	private TextView txtScheduledDatePrefix;
	private TextView txtScheduledDateSuffix;
	private TextView txtScheduledDateTh;
	private TextView txtTitleSetReminder;
	
	private void checkForScannedQr() {
		// Applies BillPaymentFragment.qrObject once. A PAY_BILL QR fills the pay-bill number and
		// any other QR fills the recipient number; the field is then set to null so the QR is not
		// applied again.
		if (BillPaymentFragment.qrObject != null) {
			if (BillPaymentFragment.qrObject.getMerchantType().equals(QR.MERCHANT_TYPE_PAY_BILL)) {
				setScannedMerchantDetailsPayBill(BillPaymentFragment.qrObject);
			}else{
				setScannedMerchantDetails(BillPaymentFragment.qrObject);
			}
			BillPaymentFragment.qrObject = null;
		}
	}

	/**
	 * Fills the recipient number and shows the QR's merchant name. When the QR's amount is neither
	 * null nor "0", the form is submitted at once through onSubmitLinkClicked; otherwise focus
	 * moves to the amount. Any exception clears the recipient field.
	 */
	private void setScannedMerchantDetails(QR qrObject) {
		try {
			String merchantNumber = qrObject.getMerchantNumber();

			txtRecipientAcc.setText(merchantNumber);
			txtRecipientAccountExtra.setText(qrObject.getMerchantName());
			txtRecipientAccountExtra.setVisibility(View.VISIBLE);

			if (qrObject.getAmount() != null && !qrObject.getAmount().equals("0")) {
				txtAmount.setText(qrObject.getAmount());
				
				onSubmitLinkClicked();
			}else{
				txtAmount.requestFocus();
			}

		} catch (Exception e) {
			txtRecipientAcc.setText("");
			Log.e(">>>>", ">>>>an error occurred");
		}
	}

	/**
	 * Fills the pay-bill number and merchant name and copies a non-zero amount. Focus is left on
	 * the account field for the user to complete, and it never submits by itself.
	 */
	private void setScannedMerchantDetailsPayBill(QR qrObject) {
		try {
			String merchantNumber = qrObject.getMerchantNumber();

			txtMerchantExtra.setText(merchantNumber);
			txtRecipientAccountExtra.setText(qrObject.getMerchantName());
			txtRecipientAccountExtra.setVisibility(View.VISIBLE);

			if (qrObject.getAmount() != null && !qrObject.getAmount().equals("0")) {
				txtAmount.setText(qrObject.getAmount());
			}

			txtRecipientAcc.requestFocus();

		} catch (Exception e) {
			txtRecipientAcc.setText("");
			Log.e(">>>>", ">>>>an error occurred");
		}
	}
	
	
	/**
	 * Asks the server to check a recipient with the MPB2BVALIDATE code before a float purchase.
	 * doInBackground only records status and message; onPostExecute chooses between the
	 * confirmation dialog and the status screen.
	 */
	private class ValidateMpeesaRecipientTask extends AsyncTask<Integer, Void, Boolean> {
		private ProgressDialog validateProgressDialog;
		
		private int type;
		private String recipientAcc;
		private String message = "", amountStr;
		private int status;
		private String dialogTitle;
		
		public ValidateMpeesaRecipientTask(int type, String recipientAcc, String amount) {
			this.type = type;
			this.recipientAcc = recipientAcc;
			amountStr = amount;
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
				MCrypt mcrypt = new MCrypt(app, true);
				// A fresh client stamp local to this call; the shared clientStamp field is left
				// untouched.
				String clientStamp = Utils.generateClientStamp(app, mcrypt);
				
				String msisdn = app.getUser_2().getPhoneNumber();

				JSONObject jsonResponse = ServerCommunication.validateMpesaRecipient(
						getActivity(),
						mcrypt,
						app,
						"MPB2BVALIDATE",
						app.getUser_2().getPhoneID(), 
						app.getUser_2().getImsi(),
						app.getUser_2().getPhoneNumber(),
						app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
						app.getUser_2().getPhoneNumber(), 
						recipientAcc, 
						0, 
						clientStamp,
						"",
						"",
						paymentMethod,
						type,
						""
					);

				status = jsonResponse.getInt("status");
				message = jsonResponse.getString("message");

			} catch (Exception ex) {
				// Any failure becomes status 4 with a generic message, plus a connectivity hint
				// when Utils.isOnline is false.
				status = 4;
				dialogTitle = "Failure";
				message = "An error occurred.";

				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>" + ex);
				if (!Utils.isOnline(getActivity())) {
					message += " Kindly check your internet connection";
				}
			};

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				
				if (validateProgressDialog.isShowing()) {
					validateProgressDialog.dismiss();
				}

				if (status == 1) {
					
					// The message is split on '*' and its third part is used as the agent name, so
					// "a*b*c" gives "c". Fewer than three parts throws, which the catch below
					// turns into a generic error.
					String[] strArray = message.split("\\*");
					
					String serviceDesc = "Buy float of " + Utils.getDefaultCurrency(app) + " " + amountStr + " for M-PESA agent "+strArray[2]+" - " + recipientAcc + " " + UserUtils.getAccountSummaryInfo(paymentMethod, app.getUser_2());
					String title = "Buy M-PESA Float";
					
					String charge = getTransactionFee("MB2BBAF", amountStr);
					if (!charge.equals("-1")) {
						serviceDesc += "\n\nYou will be charged a fee of " + Utils.getDefaultCurrency(app) + " " + charge + ".";
					}
					
					showConfirmationDialog(title, serviceDesc);
				}else{
					// Any status other than 1 is shown as status 4 with the server's message.
					serviceStatus = 4;
					showServiceStatusDialog(message, 0, "");
				}
				
			} catch (Exception ex) {
				serviceStatus = 4;
				message = "An error occurred.";
				showServiceStatusDialog("An error occurred.", 0, "");
			}

		}
	}
	
	
	/**
	 * Sends one payment request. The constructor captures the PIN, amount, recipient and an
	 * optional service-auth code. doInBackground builds the bill details and reads the reply into
	 * the fragment's fields, and onPostExecute acts on serviceStatus. It is started by
	 * submitRequest, submitServiceAuth and fetchMasterpassTransactionStatus.
	 */
	private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {

		private int saveUserBillerAccStatus = 0;
		private MCrypt mcrypt;
		
		private String pin;
		private double amount;
		private String recipientAcc;
		private String serviceAuthCode;
		
		private String ref;
		
		public MakeRequestTask(String pin, double amount, String accRef, String svcAuthCode) {
			this.pin = pin;
			this.amount = amount;
			recipientAcc = accRef;
			serviceAuthCode = svcAuthCode;

			// Created on the calling thread and used both to send the request and to decrypt the
			// 902 ref.
			mcrypt = new MCrypt(app, true);
		}

		private String statusMessage;
		private String dialogTitle;

		@Override
		protected void onPreExecute() {
			// The shared progressDialog stays up through a 301 reply, and the auth timer relies on
			// it still showing.
			progressDialog.setMessage("Processing...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				String billDetails = "";
				
				double finalAmount = amount;
				String merchantCode = selectedMerchant.getMerchantCode();
				
				// A stamp is generated only when none is stored, so a request sent again without
				// clearing clientStamp carries the same stamp. The retry and service-auth paths
				// clear it first.
				if (clientStamp.equals("")) {
					clientStamp = Utils.generateClientStamp(app, mcrypt);
				}

				// The MERCHANT_CODE_JAMBOJET and MERCHANT_CODE_JUMIA codes force saveAcc to
				// NO_FLAG. For the pay-bill merchant, the typed pay-bill number replaces the
				// merchant code in both the request and billDetails.
				if (selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_JAMBOJET)
						|| selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_JUMIA)){
					saveAcc = Configs.NO_FLAG;
				} else if(selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)){
					merchantCode = merchantExtra;
				}

				long reminderID = 0;
				if (selectedMerchant.getBillReminderID() != 0) {
					reminderID = selectedMerchant.getBillReminderID();
				}
				
				// billDetails joins its fields with '*'. For dialing code "256" it is
				// code*name*area code, so area Z gives "X*Y*Z"; otherwise it is code*name*user
				// name*saveAcc.
				if (app.getUser_2().getDialingCode().equals("256")) {
					billDetails = merchantCode + "*" + selectedMerchant.getMerchantName();
					billDetails += "*"+recipientExtra;
				}else{
					billDetails = merchantCode + "*" + selectedMerchant.getMerchantName() + "*" + app.getUser_2().getName() + "*" + saveAcc;
				}

				JSONObject jsonResponse = ServerCommunication
						.makeBillPaymentServiceRequest(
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
								finalAmount,
								merchantCode,
								selectedMerchant.getMerchantCategoryID(),
								selectedMerchant.getBillerID(),
								billDetails, 
								reminderID, 
								saveAcc, 
								clientStamp, 
								serviceAuthRef, 
								serviceAuthCode,
								masterpassCode,
								paymentMethod,
								phoneType);
				
				serviceStatus = jsonResponse.getInt("status");
				statusMessage = jsonResponse.getString("message");

				// A 301 stores the auth reference for the follow-up request. Statuses 1 and 902
				// read trxid and ref and count MB2BPT and MB2BBAF in the top services, while 901
				// counts MB2BPB, MB2BPT and MB2BBAF. Any other status only sets a failure title.
				if (serviceStatus == 301) {
					serviceAuthRef = jsonResponse.getString("svc_auth_ref");
				} else if(serviceStatus == 1 || serviceStatus == 902){
					transactionID = jsonResponse.getString("trxid");
					ref = jsonResponse.getString("ref");

					if (serviceCode.equals("MB2BPT") || serviceCode.equals("MB2BBAF")) {
						UserUtils.addTransactionToTopServiceCount(getActivity(), serviceCode);
					}
					
					// A payment tied to a reminder removes that reminder from the stored merchants
					// and flags the reminders card for reload.
					if(selectedMerchant.getBillReminderID() != 0){
						// update reminder details locally
						persistUpdatedReminder();
						AccountUpdatesFragment.reloadBillRemindersCard = true;
					}
				}else if(serviceStatus == 901){
					if(serviceCode.equals("MB2BPB") || serviceCode.equals("MB2BPT") || serviceCode.equals("MB2BBAF")){
						UserUtils.addTransactionToTopServiceCount(getActivity(), serviceCode);
					}
				}else {
					dialogTitle = "Failure";

				}
			} catch (Exception ex) {
				// Errors, including a missing key in the reply, become status 4 with a generic
				// message, plus a connectivity hint when offline.
				serviceStatus = 4;
				dialogTitle = "Failure";
				statusMessage = "An error occurred.";

				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
				if (!Utils.isOnline(getActivity())) {
					statusMessage += " Kindly check your internet connection";
				}
			}
			;
				
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				// A 404 shows the profile reset dialog. A 301 leaves the progress dialog up and
				// starts the 30-second wait for the code. A 902 decrypts ref into masterpassCode
				// and passes it to Utils.openMasterPassModule. Every other status hides the
				// progress dialog, clears the local PIN and shows the result.
				if (serviceStatus == 404) {
					hideLoadingProgress();
					Utils.showProfileResetDialog(getActivity());
				}else if(serviceStatus == 301){
					startServiceAuthTimer();
				}else if(serviceStatus == 902){
					hideLoadingProgress();
					masterpassCode = new String(mcrypt.decrypt(ref)).trim();
					Utils.openMasterPassModule(getActivity(), masterpassCode);
				}else{
					hideLoadingProgress();
					
					// On success the PIN is stored on the user object, which proceeedWithRequest
					// checks before asking for a PIN, and app.startResetPinTimer is started.
					if (serviceStatus == 1) {
						app.getUser_2().setPin(pin);
						app.startResetPinTimer();
					}
					
					resetPin();
					showServiceStatusDialog(statusMessage, amount, "");
				}
			} catch (Exception ex) {
				Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
			}
		}
	}
	
	private void resetPin() {
		pin = "";
	}

	
	/**
	 * Refreshes the application object and app configs off the main thread behind a Loading
	 * dialog. On the main thread it then wires the views and applies a scanned QR; exceptions
	 * there are swallowed, leaving the rest of that setup undone.
	 */
	private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {
		
		private ProgressDialog initializeProgressDialog;
		
		public InitializeFragmentTask() {
			// The dialog is built in the constructor, which runs on the thread that creates the
			// task: the main thread, in initializeFragment.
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
			
			try{
				if (initializeProgressDialog.isShowing()) {
					initializeProgressDialog.dismiss();
				}
				
				initializeViews();
				checkForScannedQr();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Receives the code broadcast while the fragment is resumed. It marks the code as received so
	 * the timer does not prompt, then resends the payment with the code from the intent extra.
	 */
	private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			SMSReceived = true;
			try{
				String svcAuthCode = intent.getStringExtra("KCBSVCAUTHCODE");
				submitServiceAuth(svcAuthCode);
			}catch(Exception e){
				Log.e("SmsReceiver", "Exception smsReceiver");
			}
		}
	};
	
	/**
	 * Waits 30 seconds; the 1.5-second ticks do nothing. If no code has arrived and the progress
	 * dialog is still showing, the dialog is dismissed and the retry dialog appears; if a code
	 * came in, nothing happens.
	 */
	private CountDownTimer timer =  new CountDownTimer(30000L, 1500L) {			
 
		@Override
		public void onTick(long millisUntilFinished) {
		}
 
		@Override
		public void onFinish() {
			if (!SMSReceived) {
				try{
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						showManualServiceAuthDialog();
					}
				}catch(Exception e){
				}
			}
		}
	};
	
	/**
	 * Cancelled before starting, so a second 301 restarts the full 30 seconds instead of running
	 * two waits.
	 */
	public void startServiceAuthTimer(){
		timer.cancel();
		timer.start();
	}
	
	private AlertDialog resultDialog;
	/**
	 * Offers to retry the payment or cancel when no code arrived in time.
	 */
	private void showManualServiceAuthDialog() {
		String dialogTitle = "Oops!";
		String dialogSummary = "Seems like we did not receive the Authorization Code in time.";
		String positiveLabel = "RETRY", negativeLabel = "CANCEL";

		showResultDialog_RetryService(dialogTitle, dialogSummary, positiveLabel, negativeLabel);
	}
	
	/**
	 * RETRY clears clientStamp so a new stamp is sent, then repeats proceeedWithRequest, which
	 * uses the card PIN or the cached PIN or asks again. CANCEL closes the host activity.
	 */
	private void showResultDialog_RetryService(String dialogTitle, String dialogSummary, String positiveLabel, String negativeLabel) {
		
		ContextThemeWrapper themedContext;
		themedContext = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				themedContext);

		LayoutInflater inflater = getActivity()
				.getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_view, null);

		TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogLayout.findViewById(R.id.summary);  
		TextView txtOK = (TextView) dialogLayout.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialogLayout.findViewById(R.id.action_cancel);

		txtSummary.setText(MyApplication.getStyledTextFromHtml(dialogSummary));

		txtTitle.setText(dialogTitle);
		txtOK.setText(positiveLabel);
		txtCancel.setText(negativeLabel);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOK.setTypeface(tf);
		txtCancel.setTypeface(tf);
		txtSummary.setLineSpacing(0f, 1.4f);

		alertDialogBuilder.setView(dialogLayout);
		resultDialog = alertDialogBuilder.create();

		// set the dialog center of the screen
		Window window = resultDialog.getWindow();
		WindowManager.LayoutParams layoutParams = resultDialog.getWindow()
				.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		window.setAttributes(layoutParams);

		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);

		txtOK.setOnClickListener(new OnClickListener() {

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
	 * Lets the user type the code by hand. An empty entry turns the underline red and keeps the
	 * dialog open, typing restores the colour, and a non-empty code closes the dialog and goes
	 * through submitServiceAuth.
	 */
	private void showManualServiceAuthDialog_1() {
		String dialogTitle = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
		String dialogSummary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
		String positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;
		
		ContextThemeWrapper themedContext;
		themedContext = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				themedContext);

		LayoutInflater inflater = getActivity()
				.getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_view_manual_activation, null);

		TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogLayout.findViewById(R.id.summary);  
		TextView txtActivationCodeLine = (TextView) dialogLayout.findViewById(R.id.activation_code_line);
		TextView txtServiceAuthCode = (EditText) dialogLayout.findViewById(R.id.activation_code);
		TextView txtOK = (TextView) dialogLayout.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialogLayout.findViewById(R.id.action_cancel);

		txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);

		txtTitle.setText(dialogTitle);
		txtSummary.setText(dialogSummary);
		txtOK.setText(positiveLabel);
		txtCancel.setVisibility(View.GONE);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOK.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		txtCancel.setVisibility(View.GONE);
		txtSummary.setLineSpacing(0f, 1.3f);

		alertDialogBuilder.setView(dialogLayout);
		AlertDialog manualActivationDialog = alertDialogBuilder.create();

		// set the dialog center of the screen
		Window window = manualActivationDialog.getWindow();
		WindowManager.LayoutParams layoutParams = manualActivationDialog
				.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		window.setAttributes(layoutParams);

		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		manualActivationDialog.setCancelable(true);
		manualActivationDialog.setCanceledOnTouchOutside(true);

		txtOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String svcAuthCode =  txtServiceAuthCode.getText().toString().trim();
				
				if (svcAuthCode.equals("")) {
					txtActivationCodeLine.setBackgroundResource(R.color.red_text_color);
					return;
				}
				
				manualActivationDialog.dismiss();
				submitServiceAuth(svcAuthCode);	
			}
		});

		manualActivationDialog.show();
		
		txtServiceAuthCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					txtActivationCodeLine.setBackgroundResource(R.color.theme_color_9);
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
	 * Resends the last request with the code: pin, amount and recipientAcc still hold the values
	 * from submitRequest, and serviceAuthRef holds the 301 reply's reference. clientStamp is
	 * cleared so a new one is generated. This runs on the default AsyncTask executor.
	 */
	private void submitServiceAuth(String serviceAuthCode) {
		clientStamp = "";
		new MakeRequestTask(pin, amount, recipientAcc, serviceAuthCode).execute();
	}
	
	/**
	 * Status 1 logs pay_bill with the amount, the currency and, when a category was tagged, its
	 * name. Any other status logs transaction_failed with the current serviceCode.
	 */
	private void sendFirebaseAnalyticsReport(int serviceStatus, double amountValue) {
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		
		if (serviceStatus == 1) {

			Bundle params = new Bundle();
			params.putString("value", String.valueOf(amountValue));
			params.putString("currency", Utils.getDefaultCurrency(app));
			if (TagTransactionFragment.taggedCategory != null) {
				params.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
			}

			firebaseAnalytics.logEvent("pay_bill", params);

		}else{
			Bundle params = new Bundle();
			params.putString("service", serviceCode);

			firebaseAnalytics.logEvent("transaction_failed", params);
		}
	}

	/**
	 * Sends the stored request again under MSTPSSFTCHS with a fresh stamp. serviceCode is set
	 * directly, bypassing setSelectedServiceCode, so a later submitRequest picks the code again.
	 */
	private void fetchMasterpassTransactionStatus() {
		clientStamp = "";
		serviceCode = "MSTPSSFTCHS";
		
		new MakeRequestTask(pin, amount, recipientAcc, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		Log.e(">>>", ">>>>>>>task to fetch status............................."+ serviceCode);
	}
	
	/**
	 * Request code 522 ties the PIN screen's result to onActivityResult.
	 */
	private void showPassCodeDialog() {
		startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), 522);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(">>>>", "------Req code: " + requestCode + "; Res code: " + resultCode);

		// The payment continues only for a RESULT_OK on request 522 with a non-empty
		// app.getTempPin(); any other result leaves it unsent.
		if (requestCode == 522) {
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
	 * Stores the entered PIN and sends the request; submitRequest checks that the PIN is not
	 * empty.
	 */
	public void onPinEntered(String pin) {
		this.pin = pin;
		submitRequest();
	}
	
	/**
	 * Runs the float validation on the default executor, and its result continues in the task's
	 * onPostExecute.
	 */
	public void validateMpesaRecipient(int type, String recipient, String amount) {
		new ValidateMpeesaRecipientTask(type, recipient, amount).execute();
	}
}
