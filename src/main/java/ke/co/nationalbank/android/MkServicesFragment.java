/*
 * Runs one money-service screen for the mobile account. The static serviceCode picks the
 * behaviour: MKLRS borrows, MKLPS repays, and MKM2B and MKB2M move money in and out. When the
 * activity is created, the views are styled and set up for that code, and a live
 * thousands-separator formatter is attached to the amount field. Pressing submit runs this chain:
 * validateRequest builds a summary, showConfirmationDialog shows it, proceeedWithRequest finds a
 * PIN, and MakeServiceRequestTask sends the request on a background thread. The outcome goes to
 * TransactionStatusActivity through its static fields. The fields amount, duration, amountSrc, pin
 * and status are shared across these steps. They are written on the UI thread and read by the
 * background task.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Stack;

import org.json.JSONObject;

import widget.BezelImageView;

public class MkServicesFragment extends Fragment {

	private MyApplication app;
	private int downSampleImageWidth;
	private int profileImageWidth, profileImageHeight;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private boolean fetchedOnline = false;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Outcome code of the last request, where 1 means success.
	 * MakeServiceRequestTask.doInBackground writes it, either from the server or as 4 on an
	 * exception. onPostExecute and showServiceStatusDialog read it on the UI thread.
	 */
	private int status;
	private AlertDialog confirmationDialog, passCodeDialog, resultDialog;
	/**
	 * Must be set from outside before onActivityCreated, because initializeViews calls equals on
	 * it and a null throws. A value other than the four handled codes closes the host activity.
	 * The background task and the status screen also read it.
	 */
	public static String serviceCode;

	/**
	 * PIN for the pending request. It comes from the stored user PIN or from PasscodeActivity, and
	 * resetPin clears it after each request completes.
	 */
	private String pin = "";
	private static final boolean DEBUG = false;
	private String jobCategory;
	private Category category;

	private LinearLayout layoutSource;
	private RadioButton radioMpesa;
	private RadioButton radioMk;
	private TextView txtSource;
	private BezelImageView imgProfileDefault;
	private BezelImageView imgProfile;
	private EditText txtAmount;
	private TextView txtAmountLine;
	private TextView txtUserAccountName;
	private TextView txtUserAccountNumber;
	private RelativeLayout layoutProfileImage;
	private RelativeLayout layoutProfileAccount;
	private RelativeLayout linkSubmit;
	private TextView txtLinkSubmit;

	private RelativeLayout layoutDurationInfoHolder;
	private Spinner spinnerDurations;

	/**
	 * Loan period sent with the request and used to build the fee key. validateRequest forces it
	 * to 1 for MKLRS, and no shown code sets any other value.
	 */
	private int duration = 1;
	/**
	 * Funding source sent with the request: 2 for radioMpesa, which is the default, and 1 for
	 * radioMk. validateRequest also uses it to word the MKLPS summary.
	 */
	private int amountSrc = 2;
	/**
	 * Parsed from the amount field in validateRequest. It is read later by MakeServiceRequestTask
	 * and copied to the status screen.
	 */
	private double amount;
	private String durationLabel = "one month";

	private Typeface tf, tf2, tf3;
	private TextView txtPhoneNumber;
	private LinearLayout layoutPinHolder;
	private TextView txtNumber1, txtNumber2, txtNumber3, txtNumber4,
			txtNumber5, txtNumber6, txtNumber7, txtNumber8, txtNumber9,
			txtNumber0;
	private ImageView imgNumberDelete;
	private TextView txtNumberExtras1, txtNumberExtras2, txtNumberExtras3,
			txtNumberExtras4, txtNumberExtras5, txtNumberExtras6,
			txtNumberExtras7, txtNumberExtras8, txtNumberExtras9,
			txtNumberExtras0;
	private LinearLayout layoutNumber1, layoutNumber2, layoutNumber3,
			layoutNumber4, layoutNumber5, layoutNumber6, layoutNumber7,
			layoutNumber8, layoutNumber9, layoutGo, layoutNumber0,
			layoutNumberDelete;
	private TextView txtEnterPinLabel;
	private Button btnGo;
	private Stack<Integer> stackPinCircleDrawables = new Stack<>();

	public static MkServicesFragment create() {
		return new MkServicesFragment();
	}

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	/**
	 * Loads the three typefaces once so that later view setup and dialogs can reuse them: tf is
	 * the light weight, tf2 regular and tf3 medium.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mk_services_fragment, container, false);
		layoutDurationInfoHolder = (RelativeLayout) rootView.findViewById(R.id.duration_info_holder);
		txtAmount = (EditText) rootView.findViewById(R.id.amount);
		txtAmountLine = (TextView) rootView.findViewById(R.id.amount_line);
		txtUserAccountName = (TextView) rootView.findViewById(R.id.user_account_name);
		txtUserAccountNumber = (TextView) rootView.findViewById(R.id.user_account_num);
		layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
		imgProfileDefault = (BezelImageView) rootView.findViewById(R.id.profile_image_default);
		imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
		layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.profile_image_holder);
		radioMpesa = (RadioButton) rootView.findViewById(R.id.radio_source_mpesa);
		radioMk = (RadioButton) rootView.findViewById(R.id.radio_source_mk);
		layoutSource = (LinearLayout) rootView.findViewById(R.id.source_holder);
		txtSource = (TextView) rootView.findViewById(R.id.source_label);
		txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
		linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
		spinnerDurations = (Spinner) rootView.findViewById(R.id.spinner_durations);
		return rootView;
	}
	
	/**
	 * Order matters here. app must be assigned before initializeViews reads the user. The views
	 * located in onCreateView must exist before styling. initializeViews may prefill txtAmount
	 * before setAmountTextWatcher runs, so a prefilled loan balance is not reformatted.
	 */
	@Override
	public void onActivityCreated(Bundle arg1) {
		super.onActivityCreated(arg1);
		app = (MyApplication) getActivity().getApplication();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		settings = getActivity().getSharedPreferences("sampleUserNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
		profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
		setTextTypeFaces();
		initializeViews();
		linkSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validateRequest();
			}
		});
		setAmountTextWatcher();
		setClickListeners();
	}

	/**
	 * Each handler checks its own button and unchecks the other by hand, so amountSrc and the
	 * visible choice always match.
	 */
	private void setClickListeners(){
		radioMpesa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				amountSrc = 2;
				radioMpesa.setChecked(true);
				radioMk.setChecked(false);
			}
		});

		radioMk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				amountSrc = 1;
				radioMk.setChecked(true);
				radioMpesa.setChecked(false);
			}
		});
	}

	private void setAmountTextWatcher(){
		txtAmount.addTextChangedListener(new TextWatcher() {
			// The first formatter prints whole numbers with grouping. The second also keeps up to
			// two decimals and is used to parse and to format amounts with a fractional part.
			DecimalFormat decimalFormatter = new DecimalFormat("#,###");
			DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");

			/*** Track Changes to the EditText **/
			boolean hasFractionalPart = false;
			// Both flags are set in onTextChanged, which runs before afterTextChanged for the same
			// edit. They describe the text that afterTextChanged is about to reformat.
			boolean endsWithDecimal = false;

			@Override
			public void afterTextChanged(Editable arg0) {
				// The listener is removed so that the setText calls below do not re-enter this
				// method. It is added back at the end, even when parsing fails.
				txtAmount.removeTextChangedListener(this);

				try {
					int inilen, endlen;
					inilen = txtAmount.getText().length();

					// Grouping separators are stripped before parsing, so typing a digit into
					// "12,345" gives "123456", which is reformatted to "123,456". Empty text
					// throws ParseException at parse, so the text and cursor are left unchanged.
					String v = arg0.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
					Number n = decimalFormatterFractionalPart.parse(v);

					int cp = txtAmount.getSelectionStart();
					// While the text ends with the decimal separator, no reformat happens.
					// Formatting "12." would drop the separator and give "12", and the user could
					// never type a fraction.
					if (!endsWithDecimal) {
						if (hasFractionalPart) {
							// Keeps as many fraction digits as were typed, capped at two. For
							// "1234.5" the length is 6 and the separator is at index 4, so 6 - 4 -
							// 1 = 1 and the result is "1,234.5". "1234.50" keeps its trailing zero
							// as "1,234.50".
							decimalFormatterFractionalPart.setMinimumFractionDigits(Math.min(2, v.length() - v.indexOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()) - 1));
							txtAmount.setText(decimalFormatterFractionalPart.format(n));
						} else {
							txtAmount.setText(decimalFormatter.format(n));
						}
					}
					endlen = txtAmount.getText().length();
					// Moves the cursor by the change in length that formatting caused. Typing a
					// fourth digit at the end of "123" gives "1234" (inilen 4, cp 4), which
					// formats to "1,234" (endlen 5). The cursor goes to 5, which is still the end.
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

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit to classify the text. A trailing separator sets both flags. A
				// separator anywhere else sets only hasFractionalPart. No separator clears both
				// flags.
				if (s.toString().endsWith(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))) {
					hasFractionalPart = true;
					endsWithDecimal = true;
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
	
	private void setTextTypeFaces(){
		txtAmount.setTypeface(tf);
		txtUserAccountName.setTypeface(tf2);
		txtUserAccountNumber.setTypeface(tf);
		radioMpesa.setTypeface(tf);
		radioMk.setTypeface(tf);
		txtSource.setTypeface(tf);
		txtLinkSubmit.setTypeface(tf);
	}
	
	/**
	 * Each known code picks a colour resource and a border drawable for the submit link, and only
	 * MKLPS shows the source chooser. An unknown code shows a toast, finishes the activity and
	 * returns before any profile setup.
	 */
	private void initializeViews(){
		int color, drawable;
		color = R.color.theme_color_blue;
		drawable = R.drawable.rectangle_with_blue_border;
		if(serviceCode.equals("MKLRS")){
			layoutSource.setVisibility(View.GONE);
			color = R.color.button_color_1;
			drawable = R.drawable.rectangle_border_1;
		}
		else if(serviceCode.equals("MKLPS")){
			layoutSource.setVisibility(View.VISIBLE);
			color = R.color.theme_color_blue;
			drawable = R.drawable.rectangle_with_blue_border;
			// Prefills the loan balance only when MKFragment.mkAccount is loaded. Otherwise the
			// field starts empty.
			if(MKFragment.mkAccount != null){
				txtAmount.setText(MKFragment.mkAccount.getCurrentLoan().getLoanBalance());
			}
		}
		else if(serviceCode.equals("MKM2B")){
			layoutSource.setVisibility(View.GONE);
			color = R.color.client_default_color;
			drawable = R.drawable.rectangle_with_green_border;
		}else if(serviceCode.equals("MKB2M")){
			layoutSource.setVisibility(View.GONE);
			color = R.color.client_default_color;
			drawable = R.drawable.rectangle_with_green_border;
		}else {
			Toast.makeText(getActivity(), "Sorry, an error occurred", Toast.LENGTH_LONG).show();
			getActivity().finish();
			return;
		}

		// The duration picker is hidden for every code, so the duration comes only from the field.
		layoutDurationInfoHolder.setVisibility(View.GONE);

		txtUserAccountName.setText(app.getUser_2().getName());
		txtUserAccountNumber.setText(app.getUser_2().getPhoneNumber());

		// The custom profile image replaces the default only when the image URL is non-empty.
		// Otherwise the default image stays visible.
		if(!app.getUser_2().getUserImageUrl().equals("")){
			imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
			imgProfile.setVisibility(View.VISIBLE);
			imgProfileDefault.setVisibility(View.GONE);
		}

		spinnerDurations.setPopupBackgroundResource(R.color.button_color_4_shade_1);
		// color is a colour resource id. It is resolved through ContextCompat for text, but passed
		// directly as a background resource for the line and header.
		txtAmount.setTextColor(ContextCompat.getColor(getActivity(), color));
		txtAmount.setHintTextColor(ContextCompat.getColor(getActivity(), color));
		txtLinkSubmit.setTextColor(ContextCompat.getColor(getActivity(), color));
		txtAmountLine.setBackgroundResource(color);
		linkSubmit.setBackgroundResource(drawable);	
		layoutProfileAccount.setBackgroundResource(color);	
	}

	/**
	 * Does nothing when no view has focus. Otherwise it hides the soft keyboard and clears focus
	 * from that view.
	 */
	private void hideKeyboard() {	
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		//Grab the window token from the currently focused view, if any.
		if (getActivity().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			getActivity().getCurrentFocus().clearFocus();
		}
	}

	/**
	 * Turns the amount text into the amount field and a human-readable summary for the current
	 * code. It then opens the confirmation dialog. No request is sent from here.
	 */
	private void validateRequest(){
		DecimalFormat decimalFormatter = new DecimalFormat( "#,###" );

		String amnt = txtAmount.getText().toString();
		String cOrDReason, dialogTitle = "";
		cOrDReason = "";

		// Only digits count as content, so text such as "," or "." alone is rejected with a toast
		// before any parsing.
		if(amnt.replaceAll("[^0-9]", "").equals("")){
			Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
			return;
		}

		// Borrowing is fixed to one period. This is set before the fee lookup and the message
		// below so that both use the same duration.
		if(serviceCode.equals("MKLRS")){
			duration = 1;
			durationLabel = "one month";
		}

		// Double.parseDouble always reads '.' as the decimal point, so grouping separators are
		// removed and the locale's decimal separator becomes '.'. For example, "1,500.50" becomes
		// "1500.50" and then 1500.5. The message
		// prints the double, so 1500 appears as "1500.0".
		String v = amnt.toString().replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), ".");
		amount = Double.parseDouble(v);

		if(serviceCode.equals("MKLRS")){			
			cOrDReason = "Borrow  "+ Utils.getDefaultCurrency(app) +" "+amount+" payable in a period of "+durationLabel+". The money will be deposited into your NAT M-PESA account.";
			// The fee key is "MLRQ" followed by the duration, which is "MLRQ1" here. It is looked
			// up with the normalised amount string v. A result of "-1" means no interest line is
			// added.
			String interest = UserUtils.getTransactionFee(getActivity(), "MLRQ"+duration, v);
			if(!interest.equals("-1")){
				cOrDReason += "\n\nYou will be charged an interest of "+Utils.getDefaultCurrency(app)+" "+interest+".";
			}
			dialogTitle = "Request Loan";
		}
		else if(serviceCode.equals("MKLPS")){
			String srcLabel = "";
			// The wording depends on amountSrc: 2 names the radioMpesa source and any other value
			// names the account. The request itself sends the number.
			if(amountSrc == 2){
				srcLabel = "MPESA";
			}else{
				srcLabel = "M-PESA account";
			}
			cOrDReason = "Repay "+Utils.getDefaultCurrency(app)+" "+amount+" using your "+srcLabel+".";
			dialogTitle = "Repay Loan";
		}
		else if(serviceCode.equals("MKM2B")){
			cOrDReason = "Send "+Utils.getDefaultCurrency(app)+" "+amount+" from your MPESA to your NAT M-PESA account .";
			dialogTitle = "Deposit from MPESA";
		}
		else if(serviceCode.equals("MKB2M")){
			cOrDReason = "Send "+Utils.getDefaultCurrency(app)+" "+amount+" from your NAT M-PESA account to your MPESA.";
			dialogTitle = "Withdraw to MPESA";
		}

		//Show Confirmation
		showConfirmationDialog(dialogTitle, cOrDReason);
	}

	/**
	 * If the user object already holds a PIN, the request is sent at once without a prompt.
	 * Otherwise PasscodeActivity is launched, and the request continues in onActivityResult.
	 */
	private void proceeedWithRequest(){

		//Make Request
		if(!app.getUser_2().getPin().equals("")){
			//pin exists. Use existing pin to complete request
			pin = app.getUser_2().getPin();
			makeServiceRequest();
		}else{
			//enter new pin
			showPassCodeDialog();
		}
	}

	/**
	 * A new task is created on each call because an AsyncTask instance can run only once. The task
	 * takes its own copy of pin at construction.
	 */
	private void makeServiceRequest(){
		MakeServiceRequestTask serviceRequest = new MakeServiceRequestTask(pin);
		serviceRequest.execute();
	}

	/**
	 * Sends the request off the UI thread and hands the result back through the fragment's status
	 * field and its own statusMessage and dialogTitle.
	 */
	private class MakeServiceRequestTask extends AsyncTask<Integer, Void, Boolean>{

		private ProgressDialog progressDialog;
		private String statusMessage, dialogTitle, pin;

		/**
		 * The ProgressDialog is built here with the activity, so the task must be created on the
		 * UI thread. makeServiceRequest does this from click and result handlers.
		 */
		public MakeServiceRequestTask(String pin) {
			progressDialog  = new ProgressDialog(getActivity());
			this.pin = pin;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Processing...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try{
				JSONObject jsonResponse = ServerCommunication.makeMkServiceRequest(getActivity(), new MCrypt(app, true), app, 
						serviceCode, app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), 
						app.getUser_2().getPhoneNumber(), pin, amount, duration, amountSrc);
				status = jsonResponse.getInt("status");
				statusMessage = jsonResponse.getString("message");

				// Only successful MKLRS and MKLPS requests are added to the top-services tally.
				if(status == 1){
					if(serviceCode.equals("MKLRS") || serviceCode.equals("MKLPS")){
						UserUtils.addTransactionToTopServiceCount(getActivity(), serviceCode);
					}
				}
				else{
					dialogTitle = "Failure";
				}
			}catch(Exception e){
				status = 4;
				dialogTitle = "Failure";
				statusMessage = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
				// Checks connectivity after a failure only to choose a more specific message. The
				// status stays 4 either way.
				if(!Utils.isOnline(getActivity())){
					statusMessage = "An error occurred. Kindly check your internet connection";
				}
			}
			// onPostExecute reads the status field and statusMessage, not this result.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				hideKeyboard();

				// Only a successful request stores the PIN on the user, so the next
				// proceeedWithRequest reuses it without a prompt. startResetPinTimer is called at
				// the same point.
				if(status == 1){
					app.getUser_2().setPin(pin);
					app.startResetPinTimer();
				}

				//set pin to ""
				resetPin();
				showServiceStatusDialog(statusMessage, amount, "");
			}catch(Exception e){
				Log.i(">>>", ">>>>>>>exception>>>>");
			}
		}
	}

	/**
	 * The static fields are filled before startActivity so that TransactionStatusActivity can read
	 * them when it starts. The server message serves as both status and narration, the transaction
	 * id is empty and the category is 1.
	 */
	private void showServiceStatusDialog(String serviceResponse, double amount, String cardNumber){
		TransactionStatusActivity.serviceStatus = status;
		TransactionStatusActivity.statusMessage = serviceResponse;
		TransactionStatusActivity.serviceNarration = serviceResponse;
		TransactionStatusActivity.transactionID = "";
		TransactionStatusActivity.serviceLabel = "REQUEST RECEIVED";
		TransactionStatusActivity.amount = amount;
		TransactionStatusActivity.serviceCode = serviceCode;
		TransactionStatusActivity.transactionCategoryID = 1;
		
		Intent serviceStatusActivity = new Intent(getActivity(), TransactionStatusActivity.class);
		startActivity(serviceStatusActivity);

		// On success, MKFragment is flagged to reload and the host activity closes. On failure the
		// screen stays open so the user can change the amount and submit again.
		if(status == 1){
			MKFragment.reloadFragment = true; 
			getActivity().finish();
		}
	}

	private void setPassCodeClickListners(){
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
				makeServiceRequest();
			}
		});
	}

	private void appendNumberToPIN(int number){
		pin = pin + String.valueOf(number);
		//add dot to pin entry layout
		View view = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
		ImageView imgPin = (ImageView) view.findViewById(R.id.pin_entry);
		imgPin.setImageResource(pinCircleDrawables());
		layoutPinHolder.addView(view);
	}

	private void removeNumbeFromPIN(){
		if(pin.length() > 0){
			pin = pin.substring(0, pin.length() - 1);
		}
		if(layoutPinHolder.getChildCount() > 0){
			int index = layoutPinHolder.getChildCount() - 1;
			View view = layoutPinHolder.getChildAt(index);
			ViewManager parent = (ViewManager)view.getParent();
			parent.removeView(view);
		}

	}

	private void showPassCodeDialog_bkp(){
		//reset pin
		resetPin();

		getResources().getInteger(R.integer.down_sample_headline_image_width);
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder adb = new AlertDialog.Builder(ctw);
		View adbLayout = getActivity().getLayoutInflater().inflate(R.layout.passcode_layout, null);

		txtPhoneNumber = (TextView) adbLayout.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView) adbLayout.findViewById(R.id.enter_pin_label);
		txtPhoneNumber.setLineSpacing(0, 1.1f);

		//pin dots
		layoutPinHolder = (LinearLayout) adbLayout.findViewById(R.id.pin_holder);

		txtNumber1 = (TextView) adbLayout.findViewById(R.id.number_1);
		txtNumber2 = (TextView) adbLayout.findViewById(R.id.number_2);
		txtNumber3 = (TextView) adbLayout.findViewById(R.id.number_3);
		txtNumber4 = (TextView) adbLayout.findViewById(R.id.number_4);
		txtNumber5 = (TextView) adbLayout.findViewById(R.id.number_5);
		txtNumber6 = (TextView) adbLayout.findViewById(R.id.number_6);
		txtNumber7 = (TextView) adbLayout.findViewById(R.id.number_7);
		txtNumber8 = (TextView) adbLayout.findViewById(R.id.number_8);
		txtNumber9 = (TextView) adbLayout.findViewById(R.id.number_9);
		txtNumber0 = (TextView) adbLayout.findViewById(R.id.number_0);
		imgNumberDelete = (ImageView) adbLayout.findViewById(R.id.number_delete_image);

		txtNumberExtras1 = (TextView) adbLayout.findViewById(R.id.number_extras_1);
		txtNumberExtras2 = (TextView) adbLayout.findViewById(R.id.number_extras_2);
		txtNumberExtras3 = (TextView) adbLayout.findViewById(R.id.number_extras_3);
		txtNumberExtras4 = (TextView) adbLayout.findViewById(R.id.number_extras_4);
		txtNumberExtras5 = (TextView) adbLayout.findViewById(R.id.number_extras_5);
		txtNumberExtras6 = (TextView) adbLayout.findViewById(R.id.number_extras_6);
		txtNumberExtras7 = (TextView) adbLayout.findViewById(R.id.number_extras_7);
		txtNumberExtras8 = (TextView) adbLayout.findViewById(R.id.number_extras_8);
		txtNumberExtras9 = (TextView) adbLayout.findViewById(R.id.number_extras_9);
		txtNumberExtras0 = (TextView) adbLayout.findViewById(R.id.number_extras_0);

		layoutNumber1 = (LinearLayout) adbLayout.findViewById(R.id.number_1_holder);
		layoutNumber2 = (LinearLayout) adbLayout.findViewById(R.id.number_2_holder);
		layoutNumber3 = (LinearLayout) adbLayout.findViewById(R.id.number_3_holder);
		layoutNumber4 = (LinearLayout) adbLayout.findViewById(R.id.number_4_holder);
		layoutNumber5 = (LinearLayout) adbLayout.findViewById(R.id.number_5_holder);
		layoutNumber6 = (LinearLayout) adbLayout.findViewById(R.id.number_6_holder);
		layoutNumber7 = (LinearLayout) adbLayout.findViewById(R.id.number_7_holder);
		layoutNumber8 = (LinearLayout) adbLayout.findViewById(R.id.number_8_holder);
		layoutNumber9 = (LinearLayout) adbLayout.findViewById(R.id.number_9_holder);
		layoutGo = (LinearLayout) adbLayout.findViewById(R.id.go_holder);
		layoutNumber0 = (LinearLayout) adbLayout.findViewById(R.id.number_0_holder);
		layoutNumberDelete = (LinearLayout) adbLayout.findViewById(R.id.number_delete_holder);

		btnGo = (Button) adbLayout.findViewById(R.id.go_button);

		setPassCodeViews();

		adb.setView(adbLayout);
		WindowManager.LayoutParams wmlp;
		passCodeDialog = adb.create();
		wmlp = passCodeDialog.getWindow().getAttributes();
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		passCodeDialog.getWindow().setAttributes(wmlp);
		passCodeDialog.show();
	}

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
		txtEnterPinLabel.setText(Utils.getEnterPinLabel(app));

		setPassCodeClickListners();
	}

	private int pinCircleDrawables(){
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
	 * Restores app if it was not yet assigned, because later handlers read it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(app == null){
			app = (MyApplication) getActivity().getApplication();
		}
	}

	/**
	 * Shows the summary with only a PROCEED action, since cancel is hidden. Back or a touch
	 * outside closes the dialog without sending anything. PROCEED closes it and calls
	 * proceeedWithRequest.
	 */
	private void showConfirmationDialog(final String dialogTitle, String message){
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder adb = new AlertDialog.Builder(ctw);
		View adbLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);

		TextView txtDialogTitle = (TextView) adbLayout.findViewById(R.id.title);
		TextView txtNumber = (TextView) adbLayout.findViewById(R.id.summary);
		TextView txtActionOK = (TextView) adbLayout.findViewById(R.id.action_ok);
		TextView txtActionCancel = (TextView) adbLayout.findViewById(R.id.action_cancel);

		// The message is shown through getStyledTextFromHtml rather than set as plain text.
		txtNumber.setText(MyApplication.getStyledTextFromHtml(message));
		txtDialogTitle.setText(dialogTitle);
		txtActionOK.setText("PROCEED");
		txtActionCancel.setVisibility(View.GONE);

		txtDialogTitle.setTypeface(tf2);
		txtNumber.setTypeface(tf);
		txtActionOK.setTypeface(tf3);
		txtActionCancel.setTypeface(tf3);

		txtActionCancel.setVisibility(View.GONE);

		txtNumber.setLineSpacing(0, 1.3f);

		adb.setView(adbLayout);

		WindowManager.LayoutParams wmlp;

		confirmationDialog = adb.create();
		Window window = confirmationDialog.getWindow();
		wmlp = confirmationDialog.getWindow().getAttributes();
		// Centres the dialog. Clearing FLAG_DIM_BEHIND below leaves the screen behind it undimmed.
		wmlp.gravity = Gravity.CENTER;

		window.setAttributes(wmlp);

		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);

		//Show Confirmation
		txtActionOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				proceeedWithRequest();
			}
		});

		confirmationDialog.show();
	}

	/**
	 * Starts HomeActivity as the root of a fresh task, clearing the current task, with animations
	 * turned off.
	 */
	public void reloadApplication(){
		Intent i = new Intent(getActivity(), HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}

	private void sendFirebaseAnalyticsReport(int status, double amount){
		if(status ==  1){
			Bundle bundle = new Bundle();
			bundle.putString("value", String.valueOf(amount));
			bundle.putString("currency", Utils.getDefaultCurrency(app));
			if(serviceCode.equals("MKLRS")){
				mFirebaseAnalytics.logEvent("kcb_mpesa_borrow", bundle);
			}else if(serviceCode.equals("MKLPS")){
				mFirebaseAnalytics.logEvent("kcb_mpesa_repay", bundle);
			}else if(serviceCode.equals("MKM2B")){
				mFirebaseAnalytics.logEvent("kcb_mpesa_deposit_from_mpesa", bundle);
			}
			else if(serviceCode.equals("MKB2M")){
				mFirebaseAnalytics.logEvent("kcb_mpesa_withdraw_to_mpesa", bundle);
			}
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("service", serviceCode);
			mFirebaseAnalytics.logEvent("transaction_failed", bundle);
		}
	}

	/**
	 * Request code that lets onActivityResult recognise the result from PasscodeActivity.
	 */
	private static final int PASSCODE_RESULT_CODE = 522;

	/**
	 * Launches PasscodeActivity for a result, not a dialog, and slides it in from the right.
	 */
	private void showPassCodeDialog(){
		Intent intent = new Intent(getActivity(), PasscodeActivity.class);
		startActivityForResult(intent, PASSCODE_RESULT_CODE);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}

	/**
	 * Continues only for this request code with RESULT_OK and a non-empty temporary PIN from app.
	 * A cancelled or empty result does nothing, and pin stays empty.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		if(requestCode==PASSCODE_RESULT_CODE){
			if(app == null)
				app = (MyApplication) getActivity().getApplication();
			if(resultCode == Activity.RESULT_OK) {
				if(app!=null){
					if(app.getTempPin() != null && app.getTempPin().length() > 0)
						onPinEntered(app.getTempPin());
				}
			}
		}
	}

	/**
	 * Takes the PIN from PasscodeActivity and sends the request immediately. The confirmation step
	 * has already passed.
	 */
	public void onPinEntered(String pin){
		this.pin = pin;
		makeServiceRequest();
	}

	/**
	 * Called after every completed request so that a later request never reuses the old PIN by
	 * accident.
	 */
	private void resetPin(){
		pin = "";
	}
}
