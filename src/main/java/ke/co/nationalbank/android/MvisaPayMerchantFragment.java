/*
 * Runs a Visa QR payment or agent cash-out form: the user types or scans a recipient ID and an
 * amount, confirms a summary, gives a PIN, and the fragment sends the request and passes the
 * outcome to TransactionStatusActivity. A scanned QR fills the recipient, amount, currency, fee,
 * tip and reference fields, and keeps its payload in qrData and qrType, which travel with the
 * request; any edit of the recipient field empties them. IDs of ten characters or fewer are first
 * checked by a background validation call, while longer ones go straight to confirmation with the
 * service code switched to its non-v2 form. When the server answers 301, the payload is parked in
 * preferences and a 30-second timer waits for an authorization code delivered by broadcast. The
 * request is then resent with that code, or the user is offered a retry. Much of the state sits in
 * static fields shared with other screens, such as qrObject, recipientAcc and clientStamp, and in
 * TransactionStatusActivity's statics.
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
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.renlelix.encryption.MCrypt;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

import widget.BezelImageView;

/**
 * Lifecycle order matters here: onCreate loads fonts, onCreateView binds views, and
 * onActivityCreated sets up app and preferences before the init task wires the listeners, so no
 * handler runs before its fields exist.
 */
public class MvisaPayMerchantFragment extends Fragment{
	private RelativeLayout linkSubmit;
	private RelativeLayout linkCancel;
	private static final boolean DEBUG = false;


	private EditText txtAmount;
	private EditText txtAmountCurrency;
	private EditText txtTip;
	private EditText txtTipCurrency;
	private EditText txtConsumerRef;
	private EditText txtRecipientAcc;
	private EditText txtRecipientBillReference;
	private TextView txtUserAccountName;
	private TextView txtUserAccountNumber;
	private TextView txtQrLinkLabel;
	private TextView txtConvenience;
	private TextView txtTerminalId;
	private TextView txtFieldId;


	private TextView txtBillrefLine;
	private TextView txtOrLabel;
	private TextView txtLinkSubmit;
	private TextView txtConsumerRefline;
	private BezelImageView imgProfile;
	private ImageView imgProfileDefault;
	private ImageView imgRecipient;
	private LinearLayout additionalConsumerData;
	private RelativeLayout layoutProfileImage;
	private RelativeLayout layoutConvenienceFee;
	private RelativeLayout layoutTip;
	private RelativeLayout layoutRecipientImage;
	private RelativeLayout layoutProfileAccount;
	private ScrollView scroll_view;

	private ProgressDialog progressDialog;
	private AlertDialog resultDialog;

	private int profileImageWidth;
	private int profileImageHeight;

	/**
	 * Passed unchanged to both the validation call and the payment call; nothing in this class
	 * changes it.
	 */
	private int paymentMethod = 1;

	/**
	 * Static, so a QR parsed by another screen can be handed in; onResume applies it through
	 * checkForScannedQr. It is cleared after a successful payment and when the recipient image is
	 * tapped, so an old scan is not reapplied on the next resume.
	 */
	public static QR qrObject;
	/**
	 * Reset to static by recipientAccTextWatcher on any edit, overwritten by each scan, and saved
	 * to and restored from preferences across the 301 authorization round trip.
	 */
	private String qrType = QR.QR_TYPE_STATIC;
	/**
	 * A JSON array text of {"key","value"} objects, or empty when nothing has been scanned or
	 * validated; addQrDataEntry appends nothing while it is empty.
	 */
	private String qrData = "";

	private SharedPreferences.Editor editor;
	/**
	 * Set true by incomingActivationSmsReceiver and reset by startServiceAuthTimer; the timer's
	 * onFinish offers a retry only while it is still false.
	 */
	private boolean SMSReceived = false;
	/**
	 * Empty for a fresh request (submitRequest clears it), filled from svc_auth_ref on a 301
	 * reply, and sent again with the code on the resend.
	 */
	private String serviceAuthRef = "";

	/**
	 * Holds issuer text from validation, either " . " or "BANK <issuer>.", and is placed only in
	 * the validated confirmation message.
	 */
	private String countryCode = "";

	private boolean HMS_SMS_BROADCAST_PROCESSING_IN_PROGRESS = false;

	/**
	 * Copied from MvisaServiceActivity.selectedServiceCode on each submit, then rewritten from the
	 * v2 to the plain code for IDs longer than ten characters; MakeRequestTask sends whatever it
	 * holds.
	 */
	private String serviceCode;

	private MyApplication app;
	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;

	public static String recipientAcc = "";
	public static boolean recipientNameBoolean = false;
	public static String recipientName = "";
	/**
	 * Generated only while empty; showServiceStatusDialog, the retry button and submitServiceAuth
	 * clear it, so those paths build a new stamp on the next request.
	 */
	public static String clientStamp = "";
	/**
	 * The final total from submitRequest, fee and tip included; submitServiceAuth reuses it so the
	 * resend carries the same figure.
	 */
	private double amount;
	public static String recipientMobileNumber = "";

	public static String recipientAccLabel = "mVisa ID";
	public static String recipientNameLabel = "Name";
	public static String submitLabel = "Submit";

	/**
	 * Written on the background thread by MakeRequestTask, read in onPostExecute, and copied into
	 * TransactionStatusActivity and the analytics report.
	 */
	private int serviceStatus;
	private String serviceNarration;
	private SharedPreferences settings;

	public static ArrayList<Recipient> recipientsList = new ArrayList<Recipient>();


	private AlertDialog profileDialog;


	private AlertDialog recipientsDialog;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	private ArrayList<Recipient> storedRecipients = new ArrayList<Recipient>();

	private LinearLayout layoutPinHolder;
	private LinearLayout layoutNumber1, layoutNumber2, layoutNumber3, layoutNumber4, layoutNumber5, layoutNumber6, layoutNumber7, layoutNumber8, layoutNumber9, layoutNumber0, layoutNumberDelete, layoutGo;
	private TextView txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5, txtNumber6, txtNumber7, txtNumber8, txtNumber9, txtNumber0;
	private ImageView imgNumberDelete;
	private TextView txtNumberExtras1, txtNumberExtras2, txtNumberExtras3, txtNumberExtras4, txtNumberExtras5, txtNumberExtras6, txtNumberExtras7, txtNumberExtras8, txtNumberExtras9, txtNumberExtras0;
	private AlertDialog passCodeDialog;
	private TextView txtPhoneNumber;
	private TextView txtEnterPinLabel;
	/**
	 * Chosen in initializeFields from the service code and sent only with the validation call.
	 */
	String validationServiceCode = "";
	private Button btnGo;

	/**
	 * Refilled with six drawables whenever it runs dry; see pinCircleDrawables for the order.
	 */
	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();

	/**
	 * Filled digit by digit by the keypad, or at once from the cached user PIN or
	 * PasscodeActivity's temp PIN; resetPin empties it after every final result, while a 301 reply
	 * leaves it set for the resend.
	 */
	private String pin = "";

	private String transactionID = "";

	private String tipIndicator = "";
	private String currency = "";
	private String fieldStoreId = "";
	private String terminalId = "";
	/**
	 * Both fee fields start at "0", so the total math adds nothing until a scan replaces them; a
	 * scan that yields null makes the sums skip them.
	 */
	private String convenienceFee = "0";
	private String conveniencePercentage = "0";

	private String masterCardPan1 = "";
	private String npciid1 = "";

	/**
	 * Set only by setScannedMerchantID from the QR flags; the required-field checks and the extra
	 * qrData entries depend on them.
	 */
	private boolean enterBillref = false;
	private boolean enterConsumerref = false;



	/**
	 * Plain factory with no arguments; all per-screen input arrives through static fields such as
	 * recipientAcc and qrObject.
	 */
	public static MvisaPayMerchantFragment create() {
		MvisaPayMerchantFragment fragment = new MvisaPayMerchantFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// tf (light) is used for body text and fields, tf2 (regular) for titles, and tf3 (medium)
		// for buttons and keypad digits across every dialog in this class.
		tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Medium.ttf");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mvisa_pay_merchant, container, false);

		scroll_view = (ScrollView) rootView.findViewById(R.id.scroll_view);
		layoutConvenienceFee = (RelativeLayout) rootView.findViewById(R.id.convenienceFeelayout);
		layoutTip = (RelativeLayout) rootView.findViewById(R.id.tip_layout);
		additionalConsumerData = (LinearLayout) rootView.findViewById(R.id.additionalConsumerData);
		txtAmount = (EditText) rootView.findViewById(R.id.amount);
		txtTip = (EditText) rootView.findViewById(R.id.tip);
		txtRecipientAcc = (EditText) rootView.findViewById(R.id.recipient_acc);
		txtRecipientBillReference = (EditText) rootView.findViewById(R.id.bill_ref);
		txtFieldId = (TextView) rootView.findViewById(R.id.txt_field_id);
		txtTerminalId = (TextView) rootView.findViewById(R.id.txt_terminal_id);
		txtConsumerRef = (EditText) rootView.findViewById(R.id.consumer_ref);
		txtConsumerRefline  = (TextView) rootView.findViewById(R.id.consumer_ref_line);
		txtAmountCurrency = (EditText) rootView.findViewById(R.id.txt_currency);
		txtTipCurrency = (EditText) rootView.findViewById(R.id.tip_kes);
		txtBillrefLine = (TextView) rootView.findViewById(R.id.bill_ref_line);
		txtUserAccountName = (TextView) rootView.findViewById(R.id.user_account_name);
		txtUserAccountNumber = (TextView) rootView.findViewById(R.id.user_account_num);
		layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
		txtQrLinkLabel = (TextView) rootView.findViewById(R.id.qr_link_label);
		txtOrLabel = (TextView) rootView.findViewById(R.id.or_label);
		txtConvenience = (TextView) rootView.findViewById(R.id.txt_convenience);

		imgProfileDefault = (ImageView) rootView.findViewById(R.id.profile_image_default);
		imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
		layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.profile_image_holder);

		imgRecipient = (ImageView) rootView.findViewById(R.id.recipient_image);
		layoutRecipientImage = (RelativeLayout) rootView.findViewById(R.id.recipient_image_holder);



		txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
		linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
		linkCancel = (RelativeLayout) rootView.findViewById(R.id.link_cancel);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		app = (MyApplication) getActivity().getApplication();


		// The fee, tip and extra-data panels stay hidden until setScannedMerchantID shows the ones
		// a QR calls for.
		layoutConvenienceFee.setVisibility(View.GONE);
		layoutTip.setVisibility(View.GONE);
		additionalConsumerData.setVisibility(View.GONE);
		progressDialog = new ProgressDialog(getActivity());

		// Target size for down-sampling the profile picture in setProfileAccountView.
		profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
		profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);


		txtAmount.setFocusable(true);

		// The editor stores the parked QR payload on a 301 reply, and the receiver reads it back
		// through settings, so both must point at the same preferences file.
		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		// as MvisaActivity does: the number the dashboard stored, also when this screen opens first
		MvisaFragment.mvisaNumber = settings.getString("PS_MVISA_NUMBER", "").trim();

		// Runs last because the task's onPostExecute calls initializeViews, which reads app and
		// the number loaded just above.
		initializeFragment();




	}

	private void initializeFragment(){
		// THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queuing behind
		// them on the default serial executor.
		new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * Refreshes the application's user object off the UI thread behind a "Loading..." dialog, then
	 * wires the views on the UI thread; the Boolean result is always null and nothing reads it.
	 */
	private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean>{
		private ProgressDialog initializeProgressDialog;

		public InitializeFragmentTask(){
			initializeProgressDialog = new ProgressDialog(getActivity());
		}

		@Override
		protected void onPreExecute(){
			initializeProgressDialog.setMessage("Loading...");
			initializeProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			UserUtils.refreshApplicationObject(getActivity(), app);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Any exception from dismissing the dialog or wiring the views is caught here and not
			// reported.
			try{
				if(initializeProgressDialog.isShowing()){
					initializeProgressDialog.dismiss();
				}
				initializeViews();

			}catch (Exception e){}

		}
	}

	/**
	 * Fonts first, then the click handlers, then field setup; the recipient watcher is attached
	 * last so the text set by setRecipientFields does not reset the QR payload.
	 */
	private void initializeViews(){

		txtOrLabel.setVisibility(View.VISIBLE);

		setTextTypeFaces();
		linkSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user with no linked accounts gets the not-activated dialog and never reaches
				// validation or the PIN step.
				if(app.getUser_2().getUserAccounts().isEmpty()){
					Utils.showNotActivatedDialog(getActivity());
					return;
				}
				showPassCodeLayout();
			}
		});
		linkCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getActivity().finish();

			}
		});

		// Tapping the holder scans straight away and keeps the current fields; tapping the image
		// itself first clears the previous scan.
		layoutRecipientImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scanQrCode();

			}
		});

		imgRecipient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
			// qrObject is cleared so the next onResume does not reapply the old QR over the fields
			// being reset here.
			qrObject = null;
			txtAmountCurrency.setText("");
			txtTipCurrency.setText("");
			txtAmount.setText("");
			txtRecipientAcc.setText("");
			txtQrLinkLabel.setText("Scan QR");
			layoutConvenienceFee.setVisibility(View.GONE);
			layoutTip.setVisibility(View.GONE);
			additionalConsumerData.setVisibility(View.GONE);
			scanQrCode();
			}

			});



		setProfileAccountView();
		initializeFields();
		setRecipientFields();
		setAmountTextWatcher();

		txtRecipientAcc.addTextChangedListener(recipientAccTextWatcher);

		txtRecipientAcc.requestFocus();

	}

	private void initializeFields(){
		// Any service code other than MVISAPAYv2 is handled as agent cash-out, with its own labels
		// and validation code.
		if(MvisaServiceActivity.selectedServiceCode.equals("MVISAPAYv2")){
			recipientAccLabel = "MERCHANT ID";
			recipientNameLabel = "MERCHANT NAME";
			submitLabel = "SUBMIT";
			validationServiceCode = "MVISAPAYVLDT";
		}else{
			recipientAccLabel = "ENTER AGENT ID";
			recipientNameLabel = "AGENT NAME";
			submitLabel= "SUBMIT";
			validationServiceCode = "MVISACASHOUTVLDT";
		}

		txtRecipientAcc.setHint(recipientAccLabel);
		txtLinkSubmit.setText(submitLabel);

		if(app.getUser_2().getDialingCode().equals("250") && MvisaServiceActivity.selectedServiceCode.equals("MVISAPAYv2")){
			txtRecipientBillReference.setVisibility(View.VISIBLE);
			txtBillrefLine.setVisibility(View.VISIBLE);
		}
		else{
			txtRecipientBillReference.setVisibility(View.VISIBLE);
			txtBillrefLine.setVisibility(View.VISIBLE);
		}
	}

	private void setRecipientFields(){

		// The watcher is detached while the stored recipientAcc is written back, so this
		// programmatic text does not wipe qrData and qrType.
		txtRecipientAcc.removeTextChangedListener(recipientAccTextWatcher);
		txtRecipientAcc.setText(recipientAcc);
		txtRecipientAcc.addTextChangedListener(recipientAccTextWatcher);



	}

	/**
	 * Formats the amount field with grouping separators while the user types.
	 */
	private void setAmountTextWatcher(){
		txtAmount.addTextChangedListener(new TextWatcher() {
			// df formats whole numbers and dfnd allows up to two fraction digits; both use the
			// default locale's separators, which the parsing in showPassCodeLayout and
			// submitRequest also rely on.
			DecimalFormat df = new DecimalFormat("#,###");
			DecimalFormat dfnd = new DecimalFormat("#,###.##");
			boolean hasFractionalPart = false;
			boolean endsWithDecimal = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Records whether the text ends in or contains the decimal separator before
				// afterTextChanged reformats it; afterTextChanged reads these two flags.
				String decimalSeparator = String.valueOf(dfnd.getDecimalFormatSymbols().getDecimalSeparator());
				if(s.toString().endsWith(decimalSeparator)){
					endsWithDecimal = true;
					hasFractionalPart = true;
				}
				else if(s.toString().contains(decimalSeparator)){
					hasFractionalPart = true;
					endsWithDecimal = false;
				}
				else{
					hasFractionalPart = false;
					endsWithDecimal = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Detaching stops the setText calls below from re-entering this watcher in a loop.
				txtAmount.removeTextChangedListener(this);

				try{
					int initialLength = txtAmount.getText().length();
					// Grouping separators are stripped before parsing, so "1,2345" becomes
					// "12345", parses to 12345, and is shown as "12,345".
					String plainAmount = s.toString().replace(String.valueOf(dfnd.getDecimalFormatSymbols().getGroupingSeparator()), "");
					Number number = dfnd.parse(plainAmount);
					int cursorPosition = txtAmount.getSelectionStart();

					// Text ending in the separator, or in a zero after it, is left as typed.
					// Reformatting "12." would drop the separator, and the fraction could never be
					// entered.
					if(!endsWithDecimal && !(hasFractionalPart && plainAmount.endsWith("0"))){
						if(hasFractionalPart){
							txtAmount.setText(dfnd.format(number));
						}
						else{
							txtAmount.setText(df.format(number));
						}
					}

					// The cursor moves by the change in length: with the cursor at 5 in "12345",
					// the text becomes "12,345", one longer, so the cursor lands at 6, still after
					// the last digit.
					int newCursorPosition = cursorPosition + (txtAmount.getText().length() - initialLength);
					if(newCursorPosition > 0 && newCursorPosition <= txtAmount.getText().length()){
						txtAmount.setSelection(newCursorPosition);
					}
					else{
						txtAmount.setSelection(txtAmount.getText().length() - 1);
					}
				}catch(NumberFormatException e){
					Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -"+e);
				}catch(ParseException e){
					Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -"+e);
				}

				// The watcher is re-attached after both catch blocks, so text that fails to parse,
				// such as an empty field, stays as typed and later edits are still formatted.
				txtAmount.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		});
	}

	/**
	 * Checks the inputs, computes the display total, adds any bill and consumer references to the
	 * QR payload, then validates short IDs or goes straight to confirmation for long ones.
	 */
	private void showPassCodeLayout(){

		// The service code is re-read on each submit, because a scan of an agent QR can switch
		// selectedServiceCode to cash-out.
		serviceCode = MvisaServiceActivity.selectedServiceCode;

		recipientAcc = txtRecipientAcc.getText().toString();
		recipientName = txtQrLinkLabel.getText().toString();

		String AMOUNT = txtAmount.getText().toString();
		double dblAmount = 0;
		// Only digits count, so an amount of "." alone is treated as empty and stops here.
		if(AMOUNT.replaceAll("[^0-9]", "").equals("")){
			Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
			return;

		}
		else if(recipientAcc.equals("")){
			Toast.makeText(getActivity(), "Please enter the merchant ID or Scan a merchant QR", Toast.LENGTH_LONG).show();
			return;
		}

		recipientAcc = recipientAcc.trim();


		DecimalFormat df = new DecimalFormat("#,###");
		// Grouping separators are removed and the locale's decimal separator is turned into "." so
		// Double.parseDouble can read it: "1,500.50" becomes "1500.50".
		String dob = AMOUNT.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()), ".");
		dblAmount = Double.parseDouble(dob);
		// A tip counts only when the QR's tip indicator is "01" and the tip field is not empty.
		if(tipIndicator != null && tipIndicator.equals("01")){
			String tipAmount1 = txtTip.getText().toString();
			if(!tipAmount1.equals("")){
				String tipAmount2 = tipAmount1.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
				dblAmount = dblAmount + Double.parseDouble(tipAmount2);
			}

		}

		if(convenienceFee != null){
			dblAmount = dblAmount + Double.parseDouble(convenienceFee);
		}

		// The percentage is applied after the tip and fixed fee are added. Example: 1500.50 + tip
		// 50 + fee 20 = 1570.50, then 2% adds 31.41, giving 1601.91.
		if(conveniencePercentage != null){
			double  amount3 = Double.parseDouble(conveniencePercentage) * dblAmount / 100;
			dblAmount = dblAmount + amount3;
		}

		// This formatted total only appears in the confirmation text; submitRequest works the
		// total out again from the fields into amount, which is what gets sent.
		String AMOUNT1 = String.valueOf(dblAmount);
		AMOUNT1 = Utils.formatMoney(AMOUNT1);


		// A reference is required only when the scanned QR asked for it and the field is showing;
		// typed merchant IDs never set the flags.
		if(enterBillref && txtRecipientBillReference.getVisibility() == View.VISIBLE && txtRecipientBillReference.getText().toString().equals("")){
			Toast.makeText(getActivity(), "Please enter Bill reference", Toast.LENGTH_LONG).show();
			return;
		}
		else  if(enterConsumerref && txtConsumerRef.getVisibility() == View.VISIBLE && txtConsumerRef.getText().toString().equals("")){
			Toast.makeText(getActivity(), "Please enter Consumer ID", Toast.LENGTH_LONG).show();
			return;
		}

		// The typed value is added to the scanned QR's entry list and to the qrData that is sent.
		// A typed merchant ID has no scanned payload and gets no such entry.
		if(enterBillref && txtRecipientBillReference.getVisibility() == View.VISIBLE &&  !txtRecipientBillReference.getText().toString().equals("")){
			String billRef = txtRecipientBillReference.getText().toString().trim();
			// The entry goes both into the qrData string that is sent and into qrObject's own
			// list.
			addQrDataEntry("VISA_QR_BILL_NUMBER", billRef);
			if(qrObject != null){
				HashMap<String , String> itemQr = new HashMap<String, String>();
				itemQr.put("key", "VISA_QR_BILL_NUMBER");
				itemQr.put("value", billRef);
				qrObject.getListQR().add(itemQr);
				qrObject.convertArrayToJsonObject();
			}
		}

		if(enterConsumerref && txtConsumerRef.getVisibility() == View.VISIBLE &&  !txtConsumerRef.getText().toString().equals("")){
			String consumerID = txtConsumerRef.getText().toString().trim();
			addQrDataEntry("VISA_QR_CONSUMER_ID", consumerID);
			if(qrObject != null){
				HashMap<String , String> itemQr = new HashMap<String, String>();
				itemQr.put("key", "VISA_QR_CONSUMER_ID");
				itemQr.put("value", consumerID);
				qrObject.getListQR().add(itemQr);
				qrObject.convertArrayToJsonObject();
			}
		}


		// Example: "4123456789012" has 13 characters and goes straight to confirmation as
		// MVISAPAY, while "12345678" goes through validation under its v2 code. Codes other than
		// the two v2 ones are left as they are.
		if(recipientAcc.length() > 10){//Not mVisa ID
			if(serviceCode.equals("MVISACASHOUTv2")){
				serviceCode = "MVISACASHOUT";
			}
			else if(serviceCode.equals("MVISAPAYv2")){
				serviceCode = "MVISAPAY";

			}
			proceedwithoutValidation("", AMOUNT1);
		}
		else{
			// The 1 is passed on as the task's type and sent to the server unchanged.
			validateMpesaRecipient(1, recipientAcc, AMOUNT1);
		}
	}


	/**
	 * Appends one {"key","value"} object to the qrData array. When the stored text cannot be
	 * parsed, the error is logged and qrData keeps its old value.
	 */
	private void addQrDataEntry(String key, String value){
		// With no scanned or validated payload there is no array to extend, so typed references
		// are not added.
		if(qrData.isEmpty()) return;
		try{
			JSONArray qrDataTemp = new JSONArray(qrData);
			JSONObject itemQr = new JSONObject();
			itemQr.put("key", key);
			itemQr.put("value", value);
			qrDataTemp.put(itemQr);
			qrData = qrDataTemp.toString();
		}catch(Exception e){
			Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>exception -"+e);
		}
	}

	/**
	 * The first argument becomes the task's type, not a status.
	 */
	public void validateMpesaRecipient(int status, String accountNumber, String amount){
		new ValidateMpeesaRecipientTask(status, accountNumber, amount).execute();
	}


	/**
	 * Looks up the recipient on a background thread, copies any returned recipient records into
	 * qrData, then opens confirmation on status 1, the alias dialog on 103, or the status screen
	 * otherwise.
	 */
	private class ValidateMpeesaRecipientTask extends AsyncTask<Integer, Void, Boolean>{
		private ProgressDialog validateProgressDialog;
		private int status;
		private String message = "";
		/**
		 * This field shadows the fragment's static recipientAcc; a BENFI_VISA_ID from the server
		 * replaces it only here, and the confirmation text shows it.
		 */
		private String recipientAcc;
		private int type;
		private String amountStr;
		private String dialogTitle;

		public ValidateMpeesaRecipientTask(int type, String recipientAcc, String amountStr){
			this.type = type;
			this.recipientAcc = recipientAcc;
			this.amountStr = amountStr;

		}

		@Override
		protected void onPreExecute(){
			validateProgressDialog = new ProgressDialog(getActivity());
			validateProgressDialog.setMessage("Validating...");
			validateProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... floats) {
			try{
				MCrypt mcrypt = new MCrypt(app, true);
				// A new client token is made for each validation, separate from the clientStamp
				// field used for payments.
				String clientTransToken = Utils.generateClientStamp(app, mcrypt);

				app.getUser_2().getPhoneNumber();


				JSONObject serverResponse = ServerCommunication.validateMpesaRecipient( getActivity(), mcrypt, app, validationServiceCode,
						app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),  app.getUser_2().getPhoneNumber(),
						recipientAcc, 0, clientTransToken, "", "", paymentMethod, type,"");

				status = serverResponse.getInt("status");
				message = serverResponse.getString("message");

				// Returned records are appended after any payload already held, so a scanned QR
				// keeps its own entries and gains the lookup results.
				if(serverResponse.has("mvisarec")){
					JSONArray jsonArray = serverResponse.getJSONArray("mvisarec");

					JSONArray qrDataTemp = new JSONArray();
					if(!qrData.isEmpty()){
						qrDataTemp = new JSONArray(qrData);
					}

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						JSONObject itemQr = new JSONObject();
						if(object.has("BENFI_VISA_ID")){
							String visaIdRec = object.optString("BENFI_VISA_ID");
							itemQr.put("key", "BENFI_VISA_ID");
							itemQr.put("value", visaIdRec );

							    recipientAcc = visaIdRec;

						}
						if(object.has("BENFI_NAME")){
							// Written to the static recipientName, so the confirmation message
							// shows the name the server returned.
							recipientName = object.optString("BENFI_NAME");
							itemQr.put("key", "BENFI_NAME");
							itemQr.put("value", recipientName );

						}

						if(object.has("ISSUER_NAME")){
							itemQr.put("key", "ISSUER_NAME");
							itemQr.put("value", object.getString("ISSUER_NAME") );
							countryCode = object.optString("ISSUER_NAME");
							// org.json's optString gives the text "null" for a JSON null, which is
							// shown as " . "; any other issuer becomes "BANK <issuer>.".
							if(countryCode.equals("null")){
								countryCode = " . ";
							}
							else{
								countryCode = "BANK "+object.optString("ISSUER_NAME")+".";
							}

						}
						if(object.has("VISA_MER_COUNTRY_CODE")){
							itemQr.put("key", "VISA_MER_COUNTRY_CODE");
							itemQr.put("value", object.getString("VISA_MER_COUNTRY_CODE") );
						}
						if(object.has("VISA_AGENT_ID")){
							itemQr.put("key", "VISA_AGENT_ID");
							itemQr.put("value", object.getString("VISA_AGENT_ID") );
						}
						if(object.has("VISA_MERCHANT_ID")){
							itemQr.put("key", "VISA_MERCHANT_ID");
							itemQr.put("value", object.getString("VISA_MERCHANT_ID") );
						}
						if(itemQr.length() > 0)qrDataTemp.put(itemQr);

					}
					qrData = qrDataTemp.toString();
				}


			}catch(Exception e){
				// Status 4 with a generic message sends onPostExecute to the failure screen; if
				// the device is offline, the message also asks the user to check the connection.
				status = 4;
				message = "An error occurred.";
				dialogTitle = "Failure";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
				if(!Utils.isOnline(getActivity())){
					message = "An error occurred. Kindly check your internet connection";
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean isValid){

			try{
				if(validateProgressDialog.isShowing()){
					validateProgressDialog.dismiss();
				}
				// Status 1 continues to confirmation, 103 shows the alias notice with the server's
				// message, and any other value goes to the status screen as a failure with amount
				// 0.
				if(status == 1){

					String dialogTitle = "Pay with Visa:";
					String dialogMsg;
					// In this path the ID was at most ten characters, so serviceCode still holds
					// its v2 form; the bill-payment wording reads the bill reference straight from
					// the field.
					if(serviceCode.equals("MVISAPAYv2") || serviceCode.equals("MVISAPAY")){
						dialogMsg = "You are about to pay to: "+((!recipientName.equals("")) ?(recipientName+" - "+recipientAcc) :(" "+recipientAcc))+" "+countryCode +". AMOUNT: "+Utils.getDefaultCurrency(app)+" "+amountStr+" ?" ;
					}
					else if(serviceCode.equals("MVISAPAYBILL")){
						dialogMsg = "You are about to pay to: "+((!recipientName.equals("")) ?(recipientName+" - "+txtRecipientAcc.getText().toString()+" for Bill Ref "+txtRecipientBillReference.getText().toString()) :("  - "+txtRecipientAcc.getText().toString()+" for Bill Ref "+txtRecipientBillReference.getText().toString()))+" "+countryCode +" AMOUNT: "+Utils.getDefaultCurrency(app)+" "+amountStr+" ?";
					}
					else{
						dialogTitle = "Withdraw Cash :";
						dialogMsg = "You are about to withdraw cash from: "+((!recipientName.equals("")) ?(recipientName+" - "+recipientAcc) :(" "+recipientAcc))+"  "+countryCode +" AMOUNT: "+Utils.getDefaultCurrency(app)+" "+amountStr+" ? ";
					}
					showConfirmationDialog(dialogTitle, dialogMsg);
				}

				else if(status == 103){
					showMvisaAliasDialog("VISA ALIAS", message);

				}
				else{
					// Setting 4 makes TransactionStatusActivity and the analytics report treat
					// this as a failure.
					serviceStatus = 4;
					showServiceStatusDialog(message, 0,"");
				}

			}catch(Exception e){
				serviceStatus = 4;
				message = "An error occurred.";

				showServiceStatusDialog("An error occurred.", 0,"");
			}

		}

	}

	/**
	 * Builds the same three kinds of summary as the validated path, but without issuer text, since
	 * no lookup took place.
	 */
	private void proceedwithoutValidation(String reference, String AMOUNT){
		String dialogTitle = "Pay with Visa:";
		String dialogMsg;
		if(serviceCode.equals("MVISAPAYv2") || serviceCode.equals("MVISAPAY")){
			dialogMsg = "You are about to pay to: "+((!recipientName.equals("")) ?(recipientName+" - "+recipientAcc) :(" "+recipientAcc))+" AMOUNT: "+Utils.getDefaultCurrency(app)+" "+AMOUNT+" ?" ;
		}
		else if(serviceCode.equals("MVISAPAYBILL")){
			dialogMsg = "You are about to pay to: "+((!recipientName.equals("")) ?(recipientName+" - "+txtRecipientAcc.getText().toString()+" for Bill Ref "+txtRecipientBillReference.getText().toString()) :("  - "+txtRecipientAcc.getText().toString()+" for Bill Ref "+txtRecipientBillReference.getText().toString()))+"  AMOUNT: "+Utils.getDefaultCurrency(app)+" "+AMOUNT+" ?" ;
		}
		else{
			dialogTitle = "Withdraw Cash :";
			dialogMsg = "You are about to withdraw cash from: "+((!recipientName.equals("")) ?(recipientName+" - "+recipientAcc) :(" "+recipientAcc))+"  AMOUNT: "+Utils.getDefaultCurrency(app)+" "+AMOUNT+" ? ";
		}
		showConfirmationDialog(dialogTitle, dialogMsg);

	}

	private void proceeedWithRequest(){

		/**
		 *  if the user has a cached pin
		 *  go to submit request with pin
		 *  else
		 *  show passcode screen
		 */

		if (app.getUser_2().getPin().equals(""))
			showPassCodeDialog();
		else {
			// The cached PIN is set on the user after a successful payment, together with a reset
			// timer, so a later payment in that window skips the passcode screen.
			pin = app.getUser_2().getPin();
			submitRequest();
		}
	}


	private void setTextTypeFaces(){

		txtUserAccountName.setTypeface(tf2);
		txtUserAccountNumber.setTypeface(tf);
		txtRecipientAcc.setTypeface(tf);
		txtConsumerRef.setTypeface(tf);
		txtRecipientBillReference.setTypeface(tf);
		txtQrLinkLabel.setTypeface(tf);
		txtAmount.setTypeface(tf);
		txtConvenience.setTypeface(tf);
		txtTerminalId.setTypeface(tf);
		txtFieldId.setTypeface(tf);
		txtTip.setTypeface(tf);
		txtLinkSubmit.setTypeface(tf);
	}



	/**
	 * Does nothing for users with no accounts. Otherwise it shows the user's name, the masked
	 * number that onActivityCreated loaded into MvisaFragment.mvisaNumber, and a down-sampled
	 * profile picture when a URL exists.
	 */
	private void setProfileAccountView(){
		if(app.getUser_2().getUserAccounts().isEmpty()){

			return;
		}
		txtUserAccountName.setText(app.getUser_2().getName());
		String accountNumber = MvisaFragment.mvisaNumber;
		txtUserAccountNumber.setText(Utils.maskAccountNumber(accountNumber));

		if(!app.getUser_2().getUserImageUrl().equals("")){

			imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
			imgProfile.setVisibility(View.VISIBLE);
			imgProfileDefault.setVisibility(View.GONE);
		}

		layoutProfileAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		txtUserAccountNumber.setVisibility(View.GONE);

	}



	/**
	 * Sends the payment with the PIN, total, recipient and an optional authorization code. On 301
	 * it parks the QR payload and waits for a code; on 1 it saves an inbox message and the
	 * last-transaction date.
	 */
	private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean>{
		private double amount;
		private String recipientAcc;
		private String dialogTitle;
		private String statusMessage;
		private String pin;
		private String serviceAuthCode;

		public MakeRequestTask(String pin, double amount, String recipientAcc, String serviceAuthCode){
			this.pin = pin;
			this.amount = amount;
			this.recipientAcc = recipientAcc;
			this.serviceAuthCode = serviceAuthCode;

		}

		@Override
		protected void onPreExecute(){
			progressDialog.setMessage("Processing...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... floats) {
			try{
				MCrypt mcrypt = new MCrypt(app, true);
				// The stamp is made only while empty, so one held from an earlier attempt that was
				// not cleared is sent again.
				if(clientStamp.equals("")){
					clientStamp = Utils.generateClientStamp(app, mcrypt);
				}

				JSONObject serverResponse = ServerCommunication.makeMvisaPaymentServiceRequest(getActivity(), mcrypt ,
						app, serviceCode, app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(),
						app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
						pin, recipientAcc, amount, qrType, qrData, 10, clientStamp, serviceAuthRef, serviceAuthCode, "", paymentMethod);
				serviceStatus = serverResponse.getInt("status");
				statusMessage = serverResponse.getString("message");

				if(serviceStatus == 301){//service authentication pending
					serviceAuthRef = serverResponse.getString("svc_auth_ref");
					// The payload is saved so incomingActivationSmsReceiver can restore qrData and
					// qrType before resending, even if the fields changed meanwhile.
					editor.putString("PS_QR_DATA_TEMP", qrData);
					editor.putString("PS_QR_TYPE_TEMP", qrType);
					editor.commit();
				}else{
					if(serviceStatus == 1){
						transactionID = serverResponse.getString("trxid");
						Date today = new Date();
						// The device's medium date format is used for both the inbox entry and the
						// last-transaction preference.
						String todayDate= DateFormat.getMediumDateFormat(getActivity()).format(today);
						InboxMessage msg = new InboxMessage(1L, InboxMessage.MESSAGE_TYPE_FUNDS_TRANSFER, InboxMessage.MESSAGE_TYPE_FUNDS_TRANSFER_LABEL, statusMessage, todayDate);

						Utils.saveInboxMessage(getActivity(), app, msg);

						persistServiceOptions(todayDate, app.getUser_2().getName());

					}else{
						dialogTitle = "Failure";
					}
				}

			}catch(Exception e){
				serviceStatus = 4;
				dialogTitle = "Failure";
				statusMessage = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
				if(!Utils.isOnline(getActivity())){
					statusMessage = "An error occurred. Kindly check your internet connection";
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean isSaved){
			try{
				// 404 dismisses progress and shows the profile-reset dialog. 301 leaves the
				// progress dialog up while the timer runs. Every other status dismisses it and
				// opens the status screen.
				if(serviceStatus == 404){
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Utils.showProfileResetDialog(getActivity());
				}else if(serviceStatus == 301){//service authentication pending
					// The progress dialog stays showing on purpose: the timer's onFinish offers a
					// retry only while it is still visible.
					startServiceAuthTimer();
				}else{
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}

					if(serviceStatus == 1){

						// Success caches the PIN for later payments and clears qrObject, so the
						// scanned QR is not reapplied when the screen resumes.
						app.getUser_2().setPin(pin);
						app.startResetPinTimer();
						qrObject = null;
					}
					// The PIN is cleared after each final result, so a failed attempt needs the
					// PIN again unless a cached one exists.
					resetPin();

					showServiceStatusDialog(statusMessage, amount,"");
				}

			}catch(Exception e){
				Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>"+e);

			}
		}
	}

	/**
	 * Persists the last transaction time in SharedPreferences
	 */
	private void persistServiceOptions(String date, String name){
		// This opens a new editor on the same preferences file instead of reusing the fragment's
		// editor.
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE).edit();

		// The static copy lets ServicesFragment show the new date without rereading preferences.
		ServicesFragment.lastTime_4 = date;

		editor.putString("PS_LAST_TIME_OPTION_4", date);


		editor.commit();
	}


	/**
	 * Despite the name, this opens TransactionStatusActivity. Its static fields must be filled
	 * before startActivity, since that activity reads them. The "IFT" code and category 10 are
	 * sent whatever the service was.
	 */
	private void showServiceStatusDialog(String status, double serviceAmount, String refId){
		clientStamp = "";
		// The shared serviceStatus field is copied here, not a value passed in, so the caller must
		// set it first.
		TransactionStatusActivity.serviceStatus = serviceStatus;
		TransactionStatusActivity.statusMessage = status;
		TransactionStatusActivity.serviceNarration = status;
		TransactionStatusActivity.transactionID = transactionID;
		if(MvisaServiceActivity.selectedServiceCode.equals("MVISAPAYv2")){
			TransactionStatusActivity.serviceLabel = "PAYMENT SENT";
		}
		else{
			TransactionStatusActivity.serviceLabel = "WITHDRAW CASH";
		}
		TransactionStatusActivity.amount = serviceAmount;
		TransactionStatusActivity.serviceCode = "IFT";
		TransactionStatusActivity.transactionCategoryID = 10;

		Intent intent = new Intent(getActivity(), TransactionStatusActivity.class);
		startActivity(intent);

		// The report uses the same serviceStatus field, so the status screen and analytics always
		// agree.
		sendFirebaseAnalyticsReport(serviceStatus, serviceAmount);

		// Only success closes the hosting activity; after a failure the user returns to this form
		// with the fields still filled.
		if (serviceStatus == 1)
			getActivity().finish();
	}




	/*-----------------------------------------
	 *
	 * Passcode Dialog and pin methods
	 *
	 * -----------------------------------------
	 */


	private void setPassCodeClickListners(){
		// Each digit key adds its digit and a dot, the delete key removes the last digit and dot,
		// and Go closes the dialog and submits.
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

		// submitRequest rejects an empty PIN with a toast, so pressing Go with no digits sends
		// nothing.
		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				passCodeDialog.dismiss();

				submitRequest();

			}
		});
	}

	/**
	 * The code sets no length limit; every key press adds one digit and one dot view to the
	 * holder.
	 */
	private void appendNumberToPIN(int x){
		pin = pin + String.valueOf(x);

		// Inflated with the holder as parent for layout params but not attached, then added
		// explicitly below.
		View pinImage = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
		ImageView pinCircle = (ImageView) pinImage.findViewById(R.id.pin_entry);
		pinCircle.setImageResource(pinCircleDrawables());

		layoutPinHolder.addView(pinImage);
	}

	/**
	 * The PIN and the dots are trimmed separately, so pressing delete with nothing entered changes
	 * nothing.
	 */
	private void removeNumbeFromPIN(){
		if(pin.length() > 0){
			pin = pin.substring(0, pin.length() - 1);
		}
		if(layoutPinHolder.getChildCount() > 0){
			View lastView = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
			ViewManager vg = (ViewManager) lastView.getParent();
			vg.removeView(lastView);
		}
	}


	/**
	 * Builds an in-fragment keypad dialog; showPassCodeDialog, which proceeeWithRequest calls,
	 * opens PasscodeActivity instead.
	 */
	private void showPassCodeDialog_bkp(){

		// Clears any earlier digits so the new dots and PIN start empty together.
		resetPin();

		getResources().getInteger(R.integer.down_sample_headline_image_width);

		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		View view = getActivity().getLayoutInflater().inflate(R.layout.passcode_layout, null);

		txtPhoneNumber = (TextView) view.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView) view.findViewById(R.id.enter_pin_label);
		txtPhoneNumber.setLineSpacing(0, 1.1f);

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
		WindowManager.LayoutParams wmlp = passCodeDialog.getWindow().getAttributes();

		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		passCodeDialog.getWindow().setAttributes(wmlp);
		passCodeDialog.show();
	}

	/**
	 * Applies fonts and the prompt text, then wires the keypad; the views must already be bound by
	 * the caller.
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
		txtEnterPinLabel.setText("Enter Mobi PIN");

		setPassCodeClickListners();
	}

	/**
	 * Supplies the dot drawable for each new digit.
	 */
	private int pinCircleDrawables(){
		// When empty the stack is refilled with six drawables, so pops come in the reverse of the
		// add order: dot7, dot1, dot2, dot3, dot4, dot6, then dot7 again for a seventh digit.
		if(stackPinCircleDrawables.isEmpty()){
			stackPinCircleDrawables.add(R.drawable.dot6);
			stackPinCircleDrawables.add(R.drawable.dot4);
			stackPinCircleDrawables.add(R.drawable.dot3);
			stackPinCircleDrawables.add(R.drawable.dot2);
			stackPinCircleDrawables.add(R.drawable.dot1);
			stackPinCircleDrawables.add(R.drawable.dot7);
		}

		// The stack is not reset along with the PIN, so a new entry continues from wherever the
		// previous one stopped.
		return stackPinCircleDrawables.pop();
	}


	/**
	 * Registers the authorization receiver for as long as the screen is visible, then applies any
	 * QR left in the static qrObject.
	 */
	@Override
	public void onResume(){
		super.onResume();

		// app is filled again here because onResume can run without a new onActivityCreated.
		if(app == null){
			app = (MyApplication) getActivity().getApplication();
		}

		// RECEIVER_NOT_EXPORTED means only broadcasts from within this app reach the receiver.
		IntentFilter intent = new IntentFilter("KCBMvisaPayMessage.intent.MAIN");
		getActivity().registerReceiver(incomingActivationSmsReceiver, intent, Context.RECEIVER_NOT_EXPORTED);

		if(!Utils.isGmsAvailable(getActivity()) && Utils.isHmsAvailable(getActivity())){
			Log.e(">>>>>>", ">>>>>>>registered HMS SMS Receiver::::");
		}

		// Any QR still held in qrObject is applied again on every resume, including the return
		// from the scanner.
		checkForScannedQr();


	}

	@Override
	public void onPause(){
		super.onPause();
		// Paired with the registration in onResume; pausing stops delivery, so a code broadcast
		// while paused is not handled here.
		getActivity().unregisterReceiver(incomingActivationSmsReceiver);

		// Any exception while unregistering the HMS receiver is caught and logged so onPause still
		// completes.
		try{
			if(otpSmsBroadcastReceiver_Huawei != null && !Utils.isGmsAvailable(getActivity())&& Utils.isHmsAvailable(getActivity())){
				getActivity().unregisterReceiver(otpSmsBroadcastReceiver_Huawei);
				Log.e(">>>>>>", ">>>>>>>>>>>>>>>>>>>> HMS ::: SMS Receiver unregistered");
			}
		}catch (Exception e){
			Log.e(">>>>>>", "HMS ::: exception while unregistering SMS Receiver::"+e);
		}

	}


	/**
	 * PROCEED goes on to the PIN step through proceeeWithRequest; CANCEL only closes the dialog
	 * and leaves the form filled.
	 */
	private void showConfirmationDialog(String dialogTitle, String dialogMsg){

		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView summary = (TextView) view.findViewById(R.id.summary);

		TextView positiveButton = (TextView) view.findViewById(R.id.action_ok);
		TextView negativeButton = (TextView) view.findViewById(R.id.action_cancel);


		summary.setText(MyApplication.getStyledTextFromHtml(dialogMsg));

		summary.setTextColor(getResources().getColor(R.color.nat_black_color));
		title.setTextColor(getResources().getColor(R.color.nat_yellow_color));

		title.setText(dialogTitle);
		positiveButton.setText("PROCEED");
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setText("CANCEL");

		title.setTypeface(tf2);
		summary.setTypeface(tf);
		positiveButton.setTypeface(tf3);
		negativeButton.setTypeface(tf3);

		negativeButton.setVisibility(View.VISIBLE);

		summary.setLineSpacing(0, 1.3f);

		builder.setView(view);
		confirmationDialog = builder.create();
		Window window = confirmationDialog.getWindow();

		WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);


		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				proceeedWithRequest();

			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();

			}
		});

		confirmationDialog.show();
	}

	/**
	 * Shared by the confirmation and alias dialogs; each show replaces the reference, and the
	 * click handlers dismiss whichever is stored.
	 */
	private AlertDialog confirmationDialog;

	/**
	 * Same layout as the confirmation dialog, but with roles swapped: PROCEED only closes it,
	 * while CANCEL closes it and finishes the hosting activity.
	 */
	private void showMvisaAliasDialog(String dialogTitle, String dialogMsg){

		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView summary = (TextView) view.findViewById(R.id.summary);

		TextView positiveButton = (TextView) view.findViewById(R.id.action_ok);
		TextView negativeButton = (TextView) view.findViewById(R.id.action_cancel);


		summary.setText(MyApplication.getStyledTextFromHtml(dialogMsg));

		summary.setTextColor(getResources().getColor(R.color.nat_black_color));
		title.setTextColor(getResources().getColor(R.color.nat_yellow_color));

		title.setText(dialogTitle);
		positiveButton.setText("PROCEED");
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setText("CANCEL");

		title.setTypeface(tf2);
		summary.setTypeface(tf);
		positiveButton.setTypeface(tf3);
		negativeButton.setTypeface(tf3);

		negativeButton.setVisibility(View.VISIBLE);

		summary.setLineSpacing(0, 1.3f);

		builder.setView(view);
		confirmationDialog = builder.create();
		Window window = confirmationDialog.getWindow();

		WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);


		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();

			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				getActivity().finish();

			}
		});

		confirmationDialog.show();
	}

	/* ---------------------------------------------------------
	 *
	 *
	 *         QR CODE SCANNING
	 *
	 *
	 * ---------------------------------------------------------
	 */

	private void scanQrCode() {
		// The prompt differs by service; anything other than MVISAPAYv2 is treated as agent
		// cash-out.
		String prompt;
		if(MvisaServiceActivity.selectedServiceCode.equals("MVISAPAYv2")){
			prompt = Configs.SCAN_MVISA_MERCHANT_LABEL;
		}
		else{
			prompt = "Scan Agent Code";

		}

		// forSupportFragment sends the scan result to this fragment's onActivityResult rather than
		// to the activity.
		IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
		integrator.setCaptureActivity(ToolbarCaptureActivity.class);
		integrator.setPrompt(prompt);
		integrator.initiateScan();
	}

	/**
	 * Handles two kinds of result: request code 522 from the passcode screen, and the scanner's
	 * result for everything else.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 522 matches showPassCodeDialog. On RESULT_OK the PIN is read from the application's temp
		// PIN, and an empty one is ignored.
		if(requestCode == 522){
			if(app == null) app = (MyApplication) getActivity().getApplication();

			if(resultCode == Activity.RESULT_OK){
				if(app != null){
					if(app.getTempPin() != null && app.getTempPin().length() > 0){
						onPinEntered(app.getTempPin());
					}
				}
			}
		}
		else{


			// parseActivityResult returns null for requests that were not scans, which are then
			// ignored.
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

			if (scanResult != null) {
				if(scanResult.getContents() != null){
					try{
						// A QR that cannot be parsed throws from this constructor and only shows a
						// toast; the fields stay as they were.
						QR qr = new QR(scanResult.getContents(), app.getUser_2().getPhoneNumber());
						setScannedMerchantID(qr);
					}
					catch (Exception e) {
						Toast.makeText(getActivity(), "Could not scan>", Toast.LENGTH_LONG).show();

					}

				}
				else{
					// Null contents means the scan was cancelled or read nothing.
					Toast.makeText(getActivity(), "Could not scan>>", Toast.LENGTH_LONG).show();

				}

			}
		}
	}

	/**
	 * Lets a QR placed in the static qrObject by another screen fill the form.
	 */
	private void checkForScannedQr(){
		if(qrObject != null) setScannedMerchantID(qrObject);

	}

	/**
	 * Any change to the recipient field drops the scanned payload, so a typed ID is never sent
	 * with another merchant's QR data. Programmatic writes must detach this watcher first.
	 */
	TextWatcher recipientAccTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			qrData = "";
			qrType = QR.QR_TYPE_STATIC;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Copies a parsed QR into the form: fee, tip and currency panels, recipient, the reference
	 * flags and the amount. It stores the QR's type and payload last, and may submit at once when
	 * the QR carries an amount.
	 */
	private void setScannedMerchantID(QR qr1){
		// Detached for the whole method and re-attached at the end even after an exception, so
		// setting the merchant ID does not empty the payload.
		txtRecipientAcc.removeTextChangedListener(recipientAccTextWatcher);


		try{
			String merchantID = qr1.getMerchantNumber();
			String merchantName = qr1.getMerchantName();
			String AMOUNT = qr1.getAmount();

			// These fields come straight from the QR; a null leaves its panel hidden and makes the
			// total math skip it.
			convenienceFee = qr1.getConvenienceFee();
			conveniencePercentage = qr1.getConveniencePercentage();
			tipIndicator = qr1.getTipIndicator();
			currency = qr1.getCurrency();
			npciid1 = qr1.getNpciid1();
			masterCardPan1 = qr1.getMasterCardPan1();


			fieldStoreId = qr1.getBillId();
			terminalId = qr1.getTerminalId();


			Log.e(">>>>>>>", "QR Codes result :: >>> merchantID >> "+merchantID+" >>>>> ::  merchantName >> "+ merchantName +" >> amount :: >> "+AMOUNT);
			Log.e(">>>>>>>", "QR Codes result 2 :: >>> convenienceFee >> "+convenienceFee+" >>>>> ::  conveniencePercentage >> "+conveniencePercentage+" >> tipIndicator :: >> "+tipIndicator+" >>>>> ::  currency >> "+currency);

			// A QR with neither merchant number nor name, or one carrying either of the two other
			// identifiers, shows the invalid-code dialog, whose OK button clears the amount,
			// recipient and panels.
			if(merchantID == null && merchantName == null){
				showmvisaDialog("SCAN QR", "Invalid QR Code","OK");

			}
			if(npciid1 != null || masterCardPan1 != null){
				showmvisaDialog("SCAN QR", "Invalid QR Code","OK");

			}
			Log.e(">>>>", ">>>>>>>>> here 1");

			// The panels are set in order, so later checks win: a percentage replaces the
			// fixed-fee note, and a tip indicator of "01" shows the tip panel and hides the fee
			// panel.
			if(convenienceFee != null){
				Log.e(">>>>>>>", ">>>>>> run 1");
				layoutConvenienceFee.setVisibility(View.VISIBLE);
				layoutTip.setVisibility(View.GONE);
				additionalConsumerData.setVisibility(View.GONE);
				txtConvenience.setText("NOTE : A convenience fee of KES "+convenienceFee+" will be added to the transaction amount.");
			}
			Log.e(">>>>", ">>>>>>>>> here 2");
			if(conveniencePercentage != null){
				Log.e(">>>>>>>", ">>>>>> run 2");
				layoutConvenienceFee.setVisibility(View.VISIBLE);
				layoutTip.setVisibility(View.GONE);
				txtConvenience.setText("NOTE : "+conveniencePercentage+" % convenience fee of the amount will be added to the transaction amount");
			}

			Log.e(">>>>", ">>>>>>>>> here 3");
			if(tipIndicator != null){

				if(tipIndicator.equals("01")){
					layoutTip.setVisibility(View.VISIBLE);
					layoutConvenienceFee.setVisibility(View.GONE);
					additionalConsumerData.setVisibility(View.GONE);

				}

				txtAmount.setFocusable(true);
			}

			// The extra data panel needs both the store ID and the terminal ID.
			if(fieldStoreId != null && terminalId != null){
				additionalConsumerData.setVisibility(View.VISIBLE);
				txtTerminalId.setText("Terminal ID : "+terminalId);
				txtFieldId.setText("Field Store ID : "+fieldStoreId);

			}

			if(currency != null){
				Log.e(">>>>", ">>>>>>>>> here 33");
				txtAmountCurrency.setText(currency);
				Log.e(">>>>", ">>>>>>>>> here 333");
				txtTipCurrency.setText(currency);
				Log.e(">>>>", ">>>>>>>>> here 3333");
			}
			else{
				// Without a currency in the QR, both currency boxes show "KE".
				txtAmountCurrency.setText("KE");
				txtTipCurrency.setText("KE");
			}

			Log.e(">>>>", ">>>>>>>>> here 4");
			recipientAcc = merchantID;
			recipientName = merchantName;
			txtRecipientAcc.setText(merchantID);
			txtQrLinkLabel.setText(recipientName);
			txtRecipientBillReference.setVisibility(View.GONE);
			txtBillrefLine.setVisibility(View.GONE);
			// The reference fields are hidden first and shown only when the QR asks for them; the
			// flags set here drive the required checks in showPassCodeLayout.
			if(qr1.requestCustomerToEnterBillIDFlag()){
				txtRecipientBillReference.setVisibility(View.VISIBLE);
				txtBillrefLine.setVisibility(View.VISIBLE);
				enterBillref = true;
			}
			else{
				txtRecipientBillReference.setVisibility(View.GONE);
				txtBillrefLine.setVisibility(View.GONE);
				enterBillref = false;
			}


			if(qr1.requestCustomerToEnterConsumerIDFlag()){

				txtConsumerRefline.setVisibility(View.VISIBLE);
				txtConsumerRef.setVisibility(View.VISIBLE);
				enterConsumerref = true;
			}
			else{

				txtConsumerRefline.setVisibility(View.GONE);
				txtConsumerRef.setVisibility(View.GONE);
				enterConsumerref = false;
			}


			Log.e(">>>>>>>", "  debug here >>>>>>>> "+qr1.getAmount());
			// An amount of null or "0" leaves the amount editable. Any other value is filled in
			// and locked, and the flow goes straight to validation or confirmation.
			if(qr1.getAmount() == null || qr1.getAmount().equals("0")){
				Log.e(">>>>>>>", "  debug here >>>>>>>> 2");
				txtAmount.setFocusableInTouchMode(true);
				txtAmount.setFocusable(true);
			}
			else{
				// The amount watcher reformats this text, for example "1500" shows as "1,500".
				txtAmount.setText(qr1.getAmount());
				txtAmount.setFocusable(false);

				showPassCodeLayout();
				Log.e(">>>>>>>", "  debug here >>>>>>>> 1");

			}

			txtOrLabel.setVisibility(View.GONE);



			// An agent QR switches the shared service code to cash-out and changes the toolbar
			// title; this cast requires the host to be MvisaServiceActivity.
			if(qr1.getCategory() != null && qr1.getCategory().equals(QR.QR_CATEGORY_AGENT)){
				MvisaServiceActivity.selectedServiceCode = "MVISACASHOUTv2";
				((MvisaServiceActivity)getActivity()).setToolbarTitle("Cash Out");

			}
			// Stored while the watcher is still detached, so the setText calls above have not
			// emptied them.
			qrType = qr1.getQrType();
			qrData = qr1.getQrData();
		}catch(Exception e){
			Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>exception -"+e);

		}

		txtRecipientAcc.addTextChangedListener(recipientAccTextWatcher);

		// The 100 ms delay lets the newly shown panels lay out before the view scrolls to the
		// bottom.
		scroll_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);
	}




	/*-----------------------------------------
	 *
	 * SERVICE ACTIVATION AND AUTH METHODS
	 *
	 * -----------------------------------------
	 */

	private CountDownTimer timer =  new CountDownTimer(30000, 1500) {

		// Ticks every 1.5 seconds and does nothing; only the end of the 30 seconds matters.
		public void onTick(long millisUntilFinished) {
		}

		// After 30 seconds with no code received, and only while the processing dialog is still
		// up, it is dismissed and a retry is offered.
		public void onFinish() {

			if(!SMSReceived){//authorization code not received in time

				try{
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
						showManualServiceAuthDialog();
					}
				}catch(Exception e){}
			}
		}
	};

	/**
	 * Starts the wait timer for the service authorization code.
	 */
	public void startServiceAuthTimer(){
		// Cleared first so a code from an earlier attempt does not stop this wait from timing out.
		SMSReceived = false;
		// Cancelling before starting restarts the full 30 seconds when a second 301 arrives during
		// a running wait.
		timer.cancel();
		timer.start();
	}

	/**
	 * Shown when the timer ends without a code; RETRY starts the request over and CANCEL closes
	 * the screen.
	 */
	private void showManualServiceAuthDialog(){
		String dialogTitle = "Oops!";
		String dialogMsg = "Seems like we did not receive the Authorization Code in time.";

		showResultDialog_RetryService(dialogTitle, dialogMsg, "RETRY","CANCEL");


	}

	/**
	 * RETRY clears the client stamp and re-enters proceeeWithRequest, so it uses the cached PIN or
	 * opens the passcode screen. submitRequest then clears serviceAuthRef, making it a new
	 * request. CANCEL finishes the activity.
	 */
	private void showResultDialog_RetryService(String dialogTitle, String dialogMsg, String positiveButtonLabel, String negativeButtonLabel){

		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_view, null);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView summary = (TextView) view.findViewById(R.id.summary);
		TextView positiveButton = (TextView) view.findViewById(R.id.action_ok);
		TextView negativeButton = (TextView) view.findViewById(R.id.action_cancel);


		summary.setText(MyApplication.getStyledTextFromHtml(dialogMsg));

		title.setText(dialogTitle);
		positiveButton.setText(positiveButtonLabel);
		negativeButton.setText(negativeButtonLabel);

		title.setTypeface(tf2);
		summary.setTypeface(tf);
		positiveButton.setTypeface(tf);
		negativeButton.setTypeface(tf);


		summary.setLineSpacing(0, 1.4f);

		builder.setView(view);
		resultDialog = builder.create();
		Window window = resultDialog.getWindow();

		WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);


		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				clientStamp = "";

				proceeedWithRequest();

			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resultDialog.dismiss();

				getActivity().finish();
			}
		});

		resultDialog.show();
	}

	/**
	 * Lets the user type the authorization code by hand. An empty code turns the underline red and
	 * keeps the dialog open, and typing restores the underline's colour.
	 */
	private void showManualServiceAuthDialog_1(){
		String dialogTitle = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
		String dialogMsg = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
		String dialogPositiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_manual_activation, null);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView summary = (TextView) view.findViewById(R.id.summary);
		final TextView txtServiceAuthCodeLine = (TextView) view.findViewById(R.id.activation_code_line);
		final TextView txtServiceAuthCode = (EditText) view.findViewById(R.id.activation_code);

		TextView positiveButton = (TextView) view.findViewById(R.id.action_ok);
		TextView negativeButton = (TextView) view.findViewById(R.id.action_cancel);

		txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);

		title.setText(dialogTitle);
		summary.setText(dialogMsg);
		positiveButton.setText(dialogPositiveLabel);

		negativeButton.setVisibility(View.GONE);


		title.setTypeface(tf2);
		summary.setTypeface(tf);
		positiveButton.setTypeface(tf3);
		negativeButton.setTypeface(tf3);

		negativeButton.setVisibility(View.GONE);

		summary.setLineSpacing(0, 1.3f);

		builder.setView(view);


		final AlertDialog manualActivationDialog = builder.create();
		Window window = manualActivationDialog.getWindow();

		WindowManager.LayoutParams wlp = manualActivationDialog.getWindow().getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);


		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		manualActivationDialog.setCancelable(true);
		// Touching outside does not close it, but setCancelable(true) still lets the back button
		// dismiss it.
		manualActivationDialog.setCanceledOnTouchOutside(false);

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a non-empty, trimmed code closes the dialog and is sent.
				String authCode = txtServiceAuthCode.getText().toString().trim();
				if(authCode.equals("")){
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				txtServiceAuthCodeLine.setBackgroundResource(R.color.theme_color_9);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * Resends with the same pin, amount and recipientAcc plus the code. serviceAuthRef still holds
	 * the 301 reference, and a 301 reply does not clear the PIN, so both are still set.
	 */
	private void submitServiceAuth(String authCode){
		clientStamp = "";
		new MakeRequestTask(pin, amount, recipientAcc, authCode).execute();
	}

	/**
	 * Prefers Google Play Services, then HMS; with neither, it shows a toast and sends no request.
	 */
	private void startSmsRetrieverListener(){
		if(Utils.isGmsAvailable(getContext())){
			Log.e(">>>>>>>", ">>>>>>>>>>>>>GMS available::startSmsRetrieverListener_Android");

			startSmsRetrieverListener_Android();
		}
		else if(Utils.isHmsAvailable(getContext())){
			Log.e(">>>>>>>", ">>>>>>>>>>>>>HMS available::startSmsRetrieverListener_Huawei");
			startSmsRetrieverListener_Huawei();
		}
		else{
			Log.e(">>>>>>>", ">>>>>>>>>>>>>Neither GMS nor HMS available::");
			Toast.makeText(getActivity(), "Google Play Services not available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the SMS Retriever when Play Services allows it, then sends the request either way;
	 * the retriever only decides whether a code SMS can be picked up.
	 */
	private void startSmsRetrieverListener_Android() {
		long googlePlayServicesVersion = 0;
		try {
			googlePlayServicesVersion = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0 ).versionCode;

		} catch (PackageManager.NameNotFoundException e1) { }
		Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>v::"+googlePlayServicesVersion);

		// A missing Play Services package leaves the version at 0, and any version under 10200000
		// skips the retriever and sends at once.
		if(googlePlayServicesVersion < 10200000){

			submitRequest_post();
		}else{

			// Get an instance of SmsRetriever class and start SMS listener.
			Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();

			// Listen for success/failure of the start Task.
			task.addOnSuccessListener(new OnSuccessListener<Void>() {
				// On success the listener is running, so an authorization SMS that arrives can be
				// handled while the request is pending.
				@Override
				public void onSuccess(Void aVoid) {
					// Submit request to service.
					submitRequest_post();
				}
			});

			// A failure to start the retriever still sends the request; the user can then finish
			// through the retry dialog after the timeout.
			task.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					// Submit request to service.
					submitRequest_post();
				}
			});
		}
	}

	private void startSmsRetrieverListener_Huawei(){

	}


	/**
	 * Works out the final total into amount with the same steps as showPassCodeLayout, clears
	 * serviceAuthRef so this counts as a new request, then starts the SMS listener, which ends in
	 * submitRequest_post.
	 */
	private void submitRequest(){
		if(pin.equals("")){
			Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
			return;
		}

		// Closes the in-fragment keypad when one was shown; the PasscodeActivity path never
		// creates it.
		if(passCodeDialog != null)passCodeDialog.dismiss();

		DecimalFormat df = new DecimalFormat("#,###");
		String dob = txtAmount.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()), ".");
		// The same locale handling as in showPassCodeLayout: "2,000.50" becomes 2000.5 before the
		// tip and fees are added.
		amount = Double.parseDouble(dob);
		if(tipIndicator != null && tipIndicator.equals("01")){
			String tipAmount1 = txtTip.getText().toString();
			if(!tipAmount1.equals("")){
				String tipAmount2 = tipAmount1.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
				amount = amount + Double.parseDouble(tipAmount2);
			}

		}

		if(convenienceFee != null){
			amount = amount + Double.parseDouble(convenienceFee);
		}

		if(conveniencePercentage != null){
			double  amount3 = Double.parseDouble(conveniencePercentage) * amount / 100;
			amount = amount + amount3;
		}

		Log.e(">>>>>>>>>", "Final amount >>>>>>>> :: "+amount);

		serviceAuthRef = "";

		startSmsRetrieverListener();

	}

	private void submitRequest_post(){


		// Uses the thread pool so the payment is not queued behind other AsyncTasks; the empty
		// auth code marks this as the first attempt.
		new MakeRequestTask(pin, amount, recipientAcc, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


	}

	/**
	 * Called with the PIN from PasscodeActivity; it goes through the same checks and total
	 * calculation as a keypad entry.
	 */
	public void onPinEntered(String pin1){
		pin = pin1;
		submitRequest();
	}

	private void resetPin(){
		pin = "";

	}

	/**
	 *  Broadcast receiver that waits for the service authorization code forwarded from the incoming SMS
	 *
	 */
	private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {

		// Marks the code as received so the timer will not offer a retry, restores the QR payload
		// saved on the 301 reply, and resends with the code from the intent extra.
		@Override
		public void onReceive(Context context, Intent intent) {

			SMSReceived = true;

			try{
				// The payload is read back from what MakeRequestTask saved, so the resend carries
				// the same QR data as the first attempt.
				qrData = settings.getString("PS_QR_DATA_TEMP", "");
				qrType = settings.getString("PS_QR_TYPE_TEMP", QR.QR_TYPE_STATIC);


				String serviceAuthCode = intent.getStringExtra("KCBSVCAUTHCODE");

				submitServiceAuth(serviceAuthCode);

			}catch(Exception e){
				Log.e("SmsReceiver", "Exception smsReceiver");

			}
		}
	};

	/**
	 *  Receiver for SMS on HMS devices; it does not handle anything.
	 *
	 */
	private BroadcastReceiver otpSmsBroadcastReceiver_Huawei = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	/**
	 * Restarts at HomeActivity in a new, cleared task with no transition animation.
	 */
	public void reloadApplication(){
		Intent in = new Intent(getActivity(), HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(in);
	}

	/**
	 * Shows a one-button notice. Its OK button clears the amount, currency, recipient and extra
	 * panels; it does not touch qrObject, qrData or the fee fields.
	 */
	private void showmvisaDialog(String dialogTitle, String dialogMsg, String positive){

		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		View view = getLayoutInflater().inflate(R.layout.dialog_view_results, null);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView summary = (TextView) view.findViewById(R.id.summary);
		TextView positiveButton = (TextView) view.findViewById(R.id.action_ok);
		TextView negativeButton = (TextView) view.findViewById(R.id.action_cancel);


		summary.setText(MyApplication.getStyledTextFromHtml(dialogMsg));

		title.setText(dialogTitle);
		positiveButton.setText(positive);
		negativeButton.setVisibility(View.GONE);

		title.setTypeface(tf2);
		summary.setTypeface(tf);
		positiveButton.setTypeface(tf3);
		negativeButton.setTypeface(tf3);

		summary.setLineSpacing(0, 1.3f);

		builder.setView(view);
		resultDialog = builder.create();
		Window window = resultDialog.getWindow();

		WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);


		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtAmountCurrency.setText("");
				txtTipCurrency.setText("");
				txtAmount.setText("");
				txtRecipientAcc.setText("");
				txtQrLinkLabel.setText("Scan QR");
				layoutConvenienceFee.setVisibility(View.GONE);
				layoutTip.setVisibility(View.GONE);
				additionalConsumerData.setVisibility(View.GONE);
				resultDialog.dismiss();

			}
		});

		resultDialog.show();
	}

	private void sendFirebaseAnalyticsReport(int status, double amount){
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());


		// Success logs the amount and default currency, plus the tagged expense category if one is
		// set, under an event name picked by the service code.
		if(status == 1){
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(amount));
			params.putString(FirebaseAnalytics.Param.CURRENCY, Utils.getDefaultCurrency(app));
			if (TagTransactionFragment.taggedCategory != null)
				params.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
			if(MvisaServiceActivity.selectedServiceCode.equals("MVISAPAYv2")){
				firebaseAnalytics.logEvent("mvisa_pay_merchant", params);

			}
			else{
				firebaseAnalytics.logEvent("mvisa_cash_out", params);
			}
		}
		else{
			// Any other status logs a failure event naming only the service code.
			Bundle params = new Bundle();
			params.putString("service", MvisaServiceActivity.selectedServiceCode);
			firebaseAnalytics.logEvent("transaction_failed", params);
		}
	}

	/**
	 * Opens the passcode screen
	 */
	private void showPassCodeDialog(){
		// Opens the passcode screen; the PIN comes back through onActivityResult under request
		// code 522.
		Intent intent = new Intent(getActivity(), PasscodeActivity.class);
		startActivityForResult(intent, 522);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}
}
