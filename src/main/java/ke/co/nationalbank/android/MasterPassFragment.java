/*
 * Drives a screen that sends money from one of the user's bank accounts to a phone number, which
 * is either the user's own number or one picked from the device contacts. The submit button leads
 * through showPassCodeLayout (validation and summary), then showConfirmationDialog and
 * proceeedWithRequest. From there it goes to an optional PIN keypad dialog, then submitRequest,
 * and finally MakeRequestTask, which posts to the server on a background thread. The returned
 * status picks the next step: a profile reset dialog, a wait for an authorization code, the next
 * module, or a transaction status screen. Static fields such as mnoCode, clientStamp and the
 * selected-recipient values are shared with other screens and outlive any one instance. Status 301
 * arms a 30-second timer, and an auth-code broadcast received only between onResume and onPause
 * starts a new request task.
 */
package ke.co.nationalbank.android;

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
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

import widget.BezelImageView;

/**
 * Fragment that owns every view, dialog and request task of the send flow, and keeps the entered
 * PIN, amount and recipient in fields so a later retry or auth-code request can reuse them.
 */
public class MasterPassFragment extends Fragment {

	/**
	 * Application object that supplies the signed-in user through getUser_2; it is set in
	 * onActivityCreated and set again in onResume if still null.
	 */
	private MyApplication     app;
	private EditText txtAmount, txtRecipientAcc, txtRecipientName, txtPin;
	private TextView txtUserAccountName, txtUserAccountNumber, txtCurrency, txtRecipientImageAlt, txtMeLabel,
			txtNumberExtras1, txtNumberExtras2, txtNumberExtras3, txtNumberExtras4, txtNumberExtras5, txtNumberExtras6,
			txtNumberExtras7, txtNumberExtras8, txtNumberExtras9, txtNumberExtras0,
			txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5, txtNumber6, txtNumber7, txtNumber8,
			txtNumber9, txtNumber0, txtPhoneNumber, txtEnterPinLabel;

	private RadioButton radioSelf, radioOther;

	private LinearLayout layoutNumberDelete, layoutNumber1, layoutNumber2, layoutNumber3, layoutNumber4,
			layoutNumber5, layoutNumber6, layoutNumber7, layoutNumber8, layoutNumber9, layoutNumber0, layoutGo,
	layoutPinHolder;
	private static LinearLayout layoutMnoHolder, layoutMno1, layoutMno2;

	private Button btnSubmit, btnGo;
	private ImageView imgNumberDelete;
	private static final boolean DEBUG = false; // Set this to false to disable logs.

	/**
	 * Static hand-off from another screen: when recipientSelected is true, onResume copies these
	 * three values into the recipient views and clears the flag. Whoever sets the flag must fill
	 * these values before this fragment resumes.
	 */
	public static boolean recipientSelected = false;
	public static String selectedRecipientName = "", selectedRecipientAcc = "", selectedRecipientPhotoUri = "";

	/**
	 * Request code passed to requestPermissions in setMPESAOther and matched in
	 * onRequestPermissionsResult.
	 */
	public static final int PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE = 7;

	private RelativeLayout layoutProfileAccount, layoutProfileImage, layoutRecipientImage, layoutProfileInfoHolder;
	private static TextView txtMno1, txtMno2, txtMno3, txtSelectedMnoLabel;
	private ProgressDialog progressDialog;
	private BezelImageView imgProfile, imgRecipient;
	private Typeface tf, tf2, tf3;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private AlertDialog profileDialog, passCodeDialog, confirmationDialog, resultDialog, recipientsDialog;

	private int position;
	private int serviceStatus;
	/**
	 * serviceCode starts as "MPS". doInBackground replaces it for every dialing code except 255,
	 * and sendFirebaseAnalyticsReport reads it when reporting a failure.
	 */
	private String serviceAuthRef = "", serviceCode = "MPS", serviceNarration;
	private double amount;
	private int profileImageWidth, profileImageHeight;
	private Category category;
	private String jobCategory;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	/**
	 * recipientAcc holds the number after MSISDN formatting in showPassCodeLayout, and both
	 * submitRequest and submitServiceAuth send that formatted value.
	 */
	private String recipientAcc, recipientName = Recipient.RECIPIENT_DEFAULT_NAME_ACCOUNT_NUMBER;

	/**
	 * Set to false when the auth wait starts and to true by the broadcast receiver; the timer's
	 * onFinish reads it to decide whether to offer a retry.
	 */
	private boolean SMSReceived = false;
	private boolean fetchedOnline = false;

	public MasterPassFragment() { }

	/**
	 * Factory that takes no arguments, so the fragment carries no arguments bundle.
	 */
	public static MasterPassFragment create() {
		return new MasterPassFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the three weights used across the screen: tf (light) for amounts and keypad hints,
		// tf2 (regular) for labels, tf3 (medium) for keypad digits and dialog buttons. getActivity
		// must be non-null here, which holds once the fragment is attached.
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates and binds views. Listeners and user data are wired later in
		// onActivityCreated, because they need the application object.
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mpesa, container, false);

		txtAmount = (EditText) rootView.findViewById(R.id.amount);
		txtRecipientAcc = (EditText) rootView.findViewById(R.id.recipient_acc);
		txtRecipientName = (EditText) rootView.findViewById(R.id.recipient_name);
		txtPin = (EditText) rootView.findViewById(R.id.pin);
		txtCurrency = (TextView) rootView.findViewById(R.id.amount_currency);
		txtRecipientImageAlt = (TextView) rootView.findViewById(R.id.recipient_image_alt);
		txtUserAccountName = (TextView) rootView.findViewById(R.id.user_account_name);
		txtUserAccountNumber = (TextView) rootView.findViewById(R.id.user_account_num);
		layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
		btnSubmit = (Button) rootView.findViewById(R.id.submit_button);
		imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
		layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.profile_image_holder);
		imgRecipient = (BezelImageView) rootView.findViewById(R.id.recipient_image);
		layoutRecipientImage = (RelativeLayout) rootView.findViewById(R.id.recipient_image_holder);
		txtMeLabel = (TextView) rootView.findViewById(R.id.me_label);
		radioSelf = (RadioButton) rootView.findViewById(R.id.radio_self);
		radioOther = (RadioButton) rootView.findViewById(R.id.radio_other);
		layoutProfileInfoHolder = (RelativeLayout) rootView.findViewById(R.id.profile_info_holder);

		return rootView;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		app = (MyApplication) getActivity().getApplication();

		profileImageWidth  = this.getResources().getInteger(R.integer.down_sample_profile_image_width);
		profileImageHeight = this.getResources().getInteger(R.integer.down_sample_profile_image_height);
		// The same preferences file is opened again by persistServiceOptions. The editor kept here
		// is reused by persistDefaultAccount.
		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor   = settings.edit();
		
		// Order matters: setTextTypeFaces needs the views bound in onCreateView, and
		// initializeFragment must create progressDialog before any request task can show it.
		setTextTypeFaces();
		initializeFragment();
		
		// Submit only starts validation; nothing is sent until the confirmation dialog's PROCEED
		// and, when needed, the PIN dialog's Go.
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				app.getUser_2().getUserAccounts().isEmpty();
				showPassCodeLayout();
			}
		});
		
		layoutProfileImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupUserAccountsProfileDialog();
			}
		});
		
		// Tapping the recipient image area or the image itself switches to another recipient and
		// opens the contact picker, as the Other radio button does.
		layoutRecipientImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMPESAOther();
			}
		});
		
		imgRecipient.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMPESAOther();
			}
		});

		// setProfileAccountView returns early when the user has no accounts, so in that case the
		// self recipient, currency and account header are left as the layout defines them.
		setProfileAccountView();
		setRadioClickListeners();
		setAmountTextWatcher();
		setMnoClickListeners();
	}

	private void initializeFragment(){
		progressDialog = new ProgressDialog(getActivity());
	}

	/**
	 * Reformats the amount with grouping separators as the user types. For example, typing 12345
	 * becomes "12,345" where ',' is the grouping separator, and "1234.5" becomes "1,234.5".
	 */
	private void setAmountTextWatcher(){
		txtAmount.addTextChangedListener(new TextWatcher() {
			DecimalFormat decimalFormatter = new DecimalFormat("#,###");
			DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
			boolean hasFractionalPart = false;
			boolean endsWithDecimal = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged runs before afterTextChanged, and it records whether the text ends
				// with, or only contains, the locale's decimal separator. Those flags then choose
				// the formatter and whether to reformat at all.
				if(s.toString().endsWith(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))){
					hasFractionalPart = true;
					endsWithDecimal = true;
				}else if(s.toString().contains(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))){
					hasFractionalPart = true;
					endsWithDecimal = false;
				}else{
					hasFractionalPart = false;
					endsWithDecimal = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// The listener is removed before setText so that the reformat does not call
				// afterTextChanged again in a loop; it is re-added at the end on every path,
				// including the exception paths.
				txtAmount.removeTextChangedListener(this);

				try {
					int inilen, endlen;
					// The length is taken before reformatting so the cursor can be moved by
					// however many separators were added or removed.
					inilen = txtAmount.getText().length();

					// Grouping separators are stripped before parsing, since the user's text
					// already has them from the last pass. Empty text cannot be parsed, so it
					// throws ParseException, which is caught, and the text is left unchanged.
					String v = s.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
					Number n = decimalFormatterFractionalPart.parse(v);
					int cp = txtAmount.getSelectionStart();
					// While the text ends with the decimal separator, or with a zero after it, it is
					// left alone. Reformatting "12." would drop the trailing separator, and the user
					// could never type the fraction.
					if(!endsWithDecimal && !(hasFractionalPart && v.endsWith("0"))){
						if (hasFractionalPart) {
							txtAmount.setText(decimalFormatterFractionalPart.format(n));

						} else {
							txtAmount.setText(decimalFormatter.format(n));
						}
					}
					endlen = txtAmount.getText().length();
					// Moves the cursor by the length change. For example, "1234" with the cursor
					// at 4 becomes "1,234" (length 5), so sel = 4 + 1 = 5 and the cursor stays
					// after the last digit.
					int sel = (cp + (endlen - inilen));
					if (sel > 0 && sel <= txtAmount.getText().length()) {
						txtAmount.setSelection(sel);
					} else {
						// When the shifted position is 0 or past the end, the cursor is placed one
						// character before the end instead.
						txtAmount.setSelection(txtAmount.getText().length() - 1);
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
	 * Validates in a fixed order: number present, number valid after formatting, amount has a
	 * digit, then operator chosen. The first failure shows a toast and returns, so no dialog
	 * opens. On success it builds the summary and opens the confirmation dialog.
	 */
	private void showPassCodeLayout(){

		recipientAcc  = txtRecipientAcc.getText().toString();
		recipientName = txtRecipientName.getText().toString();
		String inputAmount = txtAmount.getText().toString();
		
		if(recipientAcc.equals("")){
			Toast.makeText(getActivity(), "Please enter the phone number you wish to send to", Toast.LENGTH_LONG).show();
			return;
		}
		
		// The raw entry is turned into full form using the user's dialing code before validation,
		// so both the check and the summary use the formatted number.
		recipientAcc = MSISDNUtils.formatMSISDN(recipientAcc, app.getUser_2().getDialingCode());
		
		if(!MSISDNUtils.validatePhoneNumber(recipientAcc)){
			Toast.makeText(getActivity(), "Please enter a valid phone number", Toast.LENGTH_LONG).show();
			return;
		}
		else if(inputAmount.replaceAll("[^0-9]", "").equals("")){
			Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
			return;
		}
		else if(!app.getUser_2().getDialingCode().equals("250"
				) && !app.getUser_2().getDialingCode().equals("256")
				&& !app.getUser_2().getDialingCode().equals("255")){
			mnoCode = MNO_CODE_MPESA;
		}
		else if(mnoCode.equals("")){
			Toast.makeText(getActivity(), "Please select the network operator", Toast.LENGTH_LONG).show();
			return;
		}
		
		Log.i(">>>>>>>>>>", ">>>>>"+ app.getUser_2().getDialingCode()+ ">>>>>"+mnoCode);

		// The recipient label in the summary depends on both the dialing code and mnoCode. A code
		// that matches none of a country's constants gets the plain "number", and dialing codes
		// outside the three keep the default label.
		String mnoCodeLabel = "MPESA number";
		if(app.getUser_2().getDialingCode().equals("250"
				)){
			if(mnoCode.equals(MNO_CODE_AIRTEL_RWANDA))
				mnoCodeLabel = "Airtel number";
			else if(mnoCode.equals(MNO_CODE_MTN_RWANDA))
				mnoCodeLabel = "MTN number";
			else if(mnoCode.equals(MNO_CODE_TIGO_RWANDA))
				mnoCodeLabel = "Tigo number";
			else
				mnoCodeLabel = "number";
		}
		else if(app.getUser_2().getDialingCode().equals("256")){
			if(mnoCode.equals(MNO_CODE_AIRTEL_UGANDA))
				mnoCodeLabel = "Airtel number";
			else if(mnoCode.equals(MNO_CODE_MTN_UGANDA))
				mnoCodeLabel = "MTN number";
			else
				mnoCodeLabel = "number";
		}
		else if(app.getUser_2().getDialingCode().equals("255")){
			if(mnoCode.equals(MNO_CODE_MPESA_TANZANIA))
				mnoCodeLabel = "MPESA number";
			else if(mnoCode.equals(MNO_CODE_AIRTEL_TANZANIA))
				mnoCodeLabel = "Airtel number";
			else if(mnoCode.equals(MNO_CODE_TIGO_TANZANIA))
				mnoCodeLabel = "MPESA number";
			else
				mnoCodeLabel = "number";
		}
		
		// The default account's number is masked in the summary. The text is later rendered as
		// styled HTML by the confirmation dialog.
		String summaryMessage = "Send "+ Utils.getDefaultCurrency(app) +
				" "+inputAmount+ " from account "+ app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY)
				+" "+Utils.maskAccountNumber(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))+
				" to "+ mnoCodeLabel +" "+recipientAcc;

		showConfirmationDialog(summaryMessage);
	}

	/**
	 * If no PIN is cached on the user, opens the keypad dialog. Otherwise the cached PIN goes into
	 * the pin field and the request is sent with no prompt. The retry dialog reuses this same
	 * path.
	 */
	private void proceeedWithRequest(){
		if(app.getUser_2().getPin().equals("")){
			showPassCodeDialog();
		}
		else{
			pin = app.getUser_2().getPin();
			submitRequest();
		}
	}
	
	private void setTextTypeFaces(){
		txtMeLabel.setTypeface(tf2);
		txtUserAccountName.setTypeface(tf2);
		txtUserAccountNumber.setTypeface(tf2);
		txtRecipientAcc.setTypeface(tf2);
		txtRecipientName.setTypeface(tf2);
		txtAmount.setTypeface(tf);
		txtCurrency.setTypeface(tf);
		btnSubmit.setTypeface(tf);
		// The button text is set in code, so it replaces whatever label the layout gives the
		// button.
		btnSubmit.setText("Send");
		radioSelf.setTypeface(tf);
		radioOther.setTypeface(tf);
	}

	/**
	 * Fills in the user's own number and disables both fields so the self recipient cannot be
	 * edited. The recipient image is the user's profile image when a URL is set, otherwise the
	 * default avatar.
	 */
	private void setMPESASelf(){
		txtRecipientAcc.setText(app.getUser_2().getPhoneNumber());
		txtRecipientName.setText("My number");

		txtRecipientAcc.setEnabled(false);
		txtRecipientName.setEnabled(false);
		radioSelf.setChecked(true);
		radioOther.setChecked(false);

		if (!app.getUser_2().getUserImageUrl().equals("")) {
			imgRecipient.setImageBitmap(
					Utils.generateProfileImageBitmap(
							app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight)
					);
		} else {
			imgRecipient.setImageResource(R.drawable.avatar);
		}
	}

	/**
	 * Clears the recipient, enables only the number field (the name is filled from a picked
	 * contact), and opens the contact picker once contacts permission is held. If permission is
	 * missing, it asks first and onRequestPermissionsResult opens the picker.
	 */
	private void setMPESAOther(){
		txtRecipientAcc.setText("");
		txtRecipientName.setText("");
		imgRecipient.setImageResource(R.drawable.avatar);

		txtRecipientAcc.setEnabled(true);
		txtRecipientName.setEnabled(false);
		radioOther.setChecked(true);
		radioSelf.setChecked(false);

		if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) !=
				PackageManager.PERMISSION_GRANTED) {
			// Calling the fragment's own requestPermissions sends the result to this fragment's
			// onRequestPermissionsResult, not the activity's.
			requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS},
					PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE);
		} else {
			openContacts();
		}
	}


	/**
	 * Sets static flags on ContactsListActivity before launching it. The picked contact comes back
	 * through recipientSelected and the selected* fields, which onResume reads when this screen
	 * returns.
	 */
	private void openContacts(){
		ContactsListActivity.invokingActivity = ContactsListActivity.INVOKING_ACTIVITY_DEFAULT;
		ContactsListActivity.OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK = false;
		ContactsListActivity.EXIT_ON_RESUME = false;
		startActivity(new Intent(getActivity(), ContactsListActivity.class));
	}
	
	private void setRadioClickListeners(){
		radioSelf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMPESASelf();
			}
		});
		
		radioOther.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMPESAOther();
			}
		});
	}
	
	/**
	 * Fills the sender header from the default account, selects the self recipient, and makes the
	 * header open the account picker. It does nothing when the user has no accounts.
	 */
	private void setProfileAccountView(){
		if (app.getUser_2().getUserAccounts().isEmpty()) {
			return;
		}
		txtMeLabel.setText("Me - " + app.getUser_2().getPhoneNumber());
		txtMeLabel.setText("From");
		setMPESASelf();
		txtCurrency.setText(Utils.getDefaultCurrency(app));
		txtUserAccountName.setText(app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY));
		txtUserAccountNumber.setText(Utils.maskAccountNumber(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY)));
		
		if(!app.getUser_2().getUserImageUrl().equals("")){
			imgProfile.setImageBitmap(
					Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight)
					);
		}
		
		layoutProfileAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupUserAccountsProfileDialog();
			}
		});
	}
	
	/**
	 * Rejects an empty PIN with a toast, closes the keypad, parses the amount and starts a task
	 * with an empty auth code. Parsing strips grouping and turns the decimal separator into '.':
	 * "12,345.5" becomes "12345.5", and with '.' grouping and ',' decimal, "1.234,5" becomes
	 * "1234.5".
	 */
	private void submitRequest(){
		if(pin.equals("")){
			Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(passCodeDialog != null){ passCodeDialog.dismiss(); }

		DecimalFormat decimalFormatter = new DecimalFormat("#,###");
		String amountWithCommas = txtAmount.getText().toString();
		amount = Double.parseDouble(amountWithCommas.replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));

		// Clears the stored auth reference so a new send does not carry one over from an earlier
		// 301 response.
		serviceAuthRef = "";
		new MakeRequestTask(pin, amount, recipientAcc, "").execute();
	}

	/**
	 * Stores the last-use time in the static ServicesFragment.lastTime_1 and in preferences under
	 * PS_LAST_TIME_OPTION_1. It runs from doInBackground, so commit's synchronous write happens
	 * off the main thread.
	 */
	private void persistServiceOptions(String lastPSTime, String lastPSName){
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE).edit();
		ServicesFragment.lastTime_1 = lastPSTime;
		editor.putString("PS_LAST_TIME_OPTION_1", ServicesFragment.lastTime_1);
		editor.commit();
	}

	/**
	 * Sends one request. The constructor captures the inputs; doInBackground writes the outer
	 * serviceStatus and this task's statusMessage and dialogTitle, and onPostExecute reads them.
	 * doInBackground returns null, so onPostExecute branches on serviceStatus and ignores its
	 * argument.
	 */
	private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {

		private String pin, recipientAcc, statusMessage, dialogTitle, serviceAuthCode;
		private double amount;

		public MakeRequestTask(String pin, double amount, String recipientAcc, String serviceAuthCode) {
			this.pin = pin;
			this.amount = amount;
			this.recipientAcc = recipientAcc;
			this.serviceAuthCode = serviceAuthCode;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog opens before the network call. It stays open through a 301
			// status until the auth code arrives or the timer gives up.
			progressDialog.setMessage("Processing...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			try {
				JSONObject jsonObject;
				MCrypt mCrypt;

				// A fresh MCrypt is built per task and passed to both stamp generation and the
				// server call.
				mCrypt = new MCrypt(app, true);

				// Generate the client stamp
				if(clientStamp.equals("")){
					clientStamp = Utils.generateClientStamp(app, mCrypt);
				}

				// For every dialing code except 255, serviceCode is overwritten for this and later
				// requests; under 255 it keeps its current value, "MPS" unless changed before.
				if( !app.getUser_2().getDialingCode().equals("255")){
					Log.e("API>>>", ">>>>>>>>>>>>>>>>MNO Code: "+mnoCode);
					serviceCode = "MSTPSSFTCHS";
				}
				else{
					String flag = Configs.NO_FLAG;
					String mnoCodes = mnoCode + "*" + mnoCode;
				}

				// Sends the device identifiers, the default account number, the PIN, the recipient
				// and the amount captured by this task.
				jsonObject = ServerCommunication.makeMasterPassServiceRequest(getActivity(), mCrypt, app,
						serviceCode,
						app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), 
						app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin,
						recipientAcc, amount
				);


				// A response missing "status" or "message" makes getInt or getString throw, which
				// the catch below turns into status 4.
				serviceStatus = jsonObject.getInt("status");
				statusMessage = jsonObject.getString("message");

				// On 301, onPostExecute starts the auth wait instead of showing a result.
				if(serviceStatus == 301){
					serviceAuthRef = "";
				}
				else if(serviceStatus == 1){
					transactionID = "";
					Date today = new Date();
					java.text.DateFormat formatter = DateFormat.getMediumDateFormat(getActivity());
					String dateString = formatter.format(today);

					// Save the inbox message
					InboxMessage messageMPESA = new InboxMessage(1L, 
							InboxMessage.MESSAGE_TYPE_MPESA_TRANSFER, InboxMessage.MESSAGE_TYPE_MPESA_TRANSFER_LABEL,
							statusMessage, dateString);
					Utils.saveInboxMessage(getActivity(), app, messageMPESA);

					// Parse the customer name if it's in the narration so that it can be used next
					if (jsonObject.has("cust_name")) {
						app.getUser_2().setName(jsonObject.getString("cust_name"));
					}
					else {
						app.getUser_2().setName(
								Utils.parseCustomerName(statusMessage, app.getUser_2().getName())
						);
					}

					persistServiceOptions(dateString, app.getUser_2().getName());
				}
				else{
					// Any status other than 1 or 301 keeps the server's message and gets the title
					// "Failure"; for 1 and 301 the title stays null.
					dialogTitle = "Failure";
				}
			}
			catch (Exception e) {
				// Any exception, including a network or JSON failure, becomes status 4 with a
				// generic message, and the message names the connection when the device is
				// offline.
				serviceStatus = 4;

				dialogTitle   = "Failure";
				statusMessage = "An error occurred.";

				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>"+e);

				if( !Utils.isOnline(getActivity()) ){
					statusMessage = "An error occurred. Kindly check your internet connection";
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try{
				// Status 404 opens the profile reset dialog. The progress dialog stays up only for
				// 301, while the auth code is awaited.
				if (serviceStatus == 404) {
					if (progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Utils.showProfileResetDialog(getActivity());
				}
				else if(serviceStatus == 301){
					startServiceAuthTimer();
				}
				else{
					if (progressDialog.isShowing()){
						progressDialog.dismiss();
					}

					// On success the host activity is cast to MasterPassActivity to open the next
					// module. Any other host throws, and the catch below only logs it. The PIN is
					// then cached on the user and the application's reset timer is started.
					if(serviceStatus == 1){

						((MasterPassActivity) getActivity()).openMasterPassModule(statusMessage);
						app.getUser_2().setPin(pin);
						app.startResetPinTimer();
					}
					else{
						// Every non-success status, including the status 4 set on exceptions, goes
						// to the status screen with the message and title set in doInBackground.
						showServiceStatusDialog(statusMessage, amount, dialogTitle);
					}
				}
			}
			catch(Exception e){
				Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
			}
		}

	}
	
	/**
	 * Builds the account picker: a list of the user's accounts under a header titled "Select
	 * Account". The dialog is kept in profileDialog so the adapter's row clicks can dismiss it.
	 */
	private void setupUserAccountsProfileDialog() {
		int height = this.getResources().getInteger(R.integer.down_sample_headline_image_width);
		UserAccountsAdapter accountsAdapter = new UserAccountsAdapter(getActivity(), app.getUser_2().getUserAccounts());
		
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater dialogInflater = getActivity().getLayoutInflater();
        View listLayoutView = dialogInflater.inflate(R.layout.select_user_account, null);
        
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customView = layoutInflater.inflate(R.layout.user_accounts_header, null, false);
		ListView listView = (ListView) listLayoutView.findViewById(R.id.list_profile);
		listView.addHeaderView(customView);
		listView.setAdapter(accountsAdapter);
		
		TextView txtProfileSummary = (TextView) customView.findViewById(R.id.user_account_profile_summary);
		
		txtProfileSummary.setText("Select Account");
		
		txtProfileSummary.setTypeface(tf2);

        dialogBuilder.setView(listLayoutView);
		profileDialog = dialogBuilder.create();
        // window and wlp are shared fields that every dialog builder here overwrites, so they only
        // describe the dialog built last.
        window = profileDialog.getWindow();
        wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the picker undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        profileDialog.setCancelable(true);
        profileDialog.setCanceledOnTouchOutside(true);
        profileDialog.show();
	}
	
	private Window window;
    private WindowManager.LayoutParams wlp;
	
	/**
	 * Holds a row's views so recycled rows skip the findViewById lookups.
	 */
	private class AccountsViewHolder{
    	TextView txtAccName, txtAccNum;
    	CheckBox chkAccount;
    }
    
    /**
     * Adapter over the user's account maps. Each map is read with User.ACC_NAME_KEY and
     * User.ACC_NUM_KEY, and the adapter's id for a row is its list position.
     */
    private class UserAccountsAdapter extends BaseAdapter {
    	private Context context;
    	private List<HashMap<String, String>> userAccounts = new ArrayList<HashMap<String, String>>();
     
    	public UserAccountsAdapter(Context acontext, List<HashMap<String, String>> auserAccounts) {
            this.context = acontext;
            this.userAccounts = auserAccounts;
    	}
     
    	@Override
        public int getCount() {
        	return userAccounts.size();
    	}
     
        @Override
        public Object getItem(int position) {
            return userAccounts.get(position);
        }
     
        @Override
        public long getItemId(int position) {
            return position;
        }
     
        private ViewGroup getViewGroup(View vprofile, ViewGroup aparent) {
            return (ViewGroup) LayoutInflater.from(aparent.getContext())
                    .inflate(R.layout.user_account_layout, null);
        }
     
        @Override
        public View getView(int position, View vprofile, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);

            final HashMap<String, String> currentAccountMap = userAccounts.get(position);
 
            final AccountsViewHolder accViewHolder;
            // A recycled row reuses the holder stored in its tag; a new row is inflated and gets a
            // new holder.
            if (vprofile == null) {
                vprofile = inflater.inflate(R.layout.user_account_layout, parent, false);
                accViewHolder = new AccountsViewHolder();
                accViewHolder.txtAccName = (TextView) vprofile.findViewById(R.id.user_account_name);
                accViewHolder.txtAccNum = (TextView) vprofile.findViewById(R.id.user_account_number);
                accViewHolder.chkAccount = (CheckBox) vprofile.findViewById(R.id.checkbox_account);
                vprofile.setTag(accViewHolder);
            } else {
                accViewHolder = (AccountsViewHolder) vprofile.getTag();
            }
            
            accViewHolder.txtAccName.setTypeface(tf2);
            accViewHolder.txtAccNum.setTypeface(tf);
            
            accViewHolder.txtAccName.setText(currentAccountMap.get(User.ACC_NAME_KEY));
            accViewHolder.txtAccNum.setText(Utils.maskAccountNumber(currentAccountMap.get(User.ACC_NUM_KEY)));
            
            // Set default account check
			if(currentAccountMap.get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))){
				accViewHolder.chkAccount.setChecked(true);
			}
			else{
				accViewHolder.chkAccount.setChecked(false);
			}
			
			vprofile.setTag(accViewHolder);
			// Listeners are set again on every bind so a recycled row acts on the account it now
			// shows. The row and its checkbox do the same thing: choose the account and close the
			// picker.
			vprofile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setDefaultAccount(currentAccountMap);
					profileDialog.dismiss();
				}
			});
			
			accViewHolder.chkAccount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setDefaultAccount(currentAccountMap);
					profileDialog.dismiss();
				}
			});
     
            return vprofile;
        }
     
    }
    
    /**
     * Updates the header, makes the map the user's default account in memory, then saves it as
     * JSON.
     */
    private void setDefaultAccount(HashMap<String, String> selectedAccountMap){
    	txtUserAccountName.setText(selectedAccountMap.get(User.ACC_NAME_KEY));
        txtUserAccountNumber.setText(Utils.maskAccountNumber(selectedAccountMap.get(User.ACC_NUM_KEY)));
        app.getUser_2().setDefaultAccount(selectedAccountMap);
        
        // Pesist the default account
        persistDefaultAccount(new JSONObject(selectedAccountMap).toString());
    }
    
    /**
     * The JSON is encrypted and hex-encoded before being stored under PS_DEFAULT_ACCOUNT. On
     * failure only a log line is written, and the in-memory default set by the caller stays
     * changed.
     */
    private void persistDefaultAccount(String accountObjectJSON){
    	try{
    		MCrypt mCrypt = new MCrypt(app, true);
    		accountObjectJSON = MCrypt.bytesToHex( mCrypt.encrypt(accountObjectJSON) );
        	editor.putString("PS_DEFAULT_ACCOUNT", accountObjectJSON);
        	editor.commit();
    	}catch(Exception e){
    		Log.i(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
    	}
    }
	
	/**
	 * Passes the outcome to TransactionStatusActivity through its static fields, which must all be
	 * set before startActivity. It clears the client stamp so the next request makes a new one.
	 * The category is 10 for dialing codes 250, 256 and 255, and 11 for all others.
	 */
	private void showServiceStatusDialog(String statusMessage, double amount, String dialogTitle){
		clientStamp = "";
		TransactionStatusActivity.serviceStatus = serviceStatus;
		TransactionStatusActivity.statusMessage = statusMessage;
		TransactionStatusActivity.serviceNarration = statusMessage;
		TransactionStatusActivity.transactionID = transactionID;
		TransactionStatusActivity.amount = amount;
		TransactionStatusActivity.serviceCode = "MPS";

		if (app.getUser_2().getDialingCode().equals("250")) {
			TransactionStatusActivity.transactionCategoryID = 10;
			// The label names the operator held in mnoCode; a code that matches none of that
			// country's constants gives just "SENT".
			if (mnoCode == MasterPassFragment.MNO_CODE_TIGO_RWANDA) {
				TransactionStatusActivity.serviceLabel = "SENT TO TIGO";
			}
			else if (mnoCode == MasterPassFragment.MNO_CODE_MTN_RWANDA) {
				TransactionStatusActivity.serviceLabel = "SENT TO MTN";
			}
			else {
				TransactionStatusActivity.serviceLabel = "SENT";
			}
		}
		else if (app.getUser_2().getDialingCode().equals("256")) {
			TransactionStatusActivity.transactionCategoryID = 10;
			if (mnoCode == MasterPassFragment.MNO_CODE_AIRTEL_UGANDA) {
				TransactionStatusActivity.serviceLabel = "SENT TO AIRTEL";
			}
			else if (mnoCode == MasterPassFragment.MNO_CODE_MTN_UGANDA) {
				TransactionStatusActivity.serviceLabel = "SENT TO MTN";
			}
			else {
				TransactionStatusActivity.serviceLabel = "SENT";
			}
		}
		else if (app.getUser_2().getDialingCode().equals("255")) {
			TransactionStatusActivity.transactionCategoryID = 10;
			if (mnoCode == MasterPassFragment.MNO_CODE_AIRTEL_TANZANIA) {
				TransactionStatusActivity.serviceLabel = "SENT TO AIRTEL";
			}
			else if (mnoCode == MasterPassFragment.MNO_CODE_MPESA_TANZANIA) {
				TransactionStatusActivity.serviceLabel = "SENT TO MPESA";
			}
			else if (mnoCode == MasterPassFragment.MNO_CODE_TIGO_TANZANIA) {
				TransactionStatusActivity.serviceLabel = "SENT TO TIGO";
			}
			else {
				TransactionStatusActivity.serviceLabel = "SENT";
			}
		}
		else {
			TransactionStatusActivity.transactionCategoryID = 11;
			TransactionStatusActivity.serviceLabel = "SENT TO MPESA";
		}

		Intent resultIntent = new Intent(getActivity(), TransactionStatusActivity.class);
		startActivity(resultIntent);

		// Reports to analytics after starting the status screen, then finishes the host activity
		// only when the status is 1.
		sendFirebaseAnalyticsReport(serviceStatus, amount);

		if(serviceStatus == 1){
			getActivity().finish();
		}
	}

	/**
	 * Turns the theme's listPreferredItemHeight into pixels using the display metrics. The result
	 * sets the size of the recipient photo thumbnail.
	 */
	private int getListPreferredItemHeight() {
		final TypedValue typedValue = new TypedValue();

		getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);

		final DisplayMetrics metrics = new DisplayMetrics();

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (int) typedValue.getDimension(metrics);
	}

	/**
	 * Clears the PIN and inflates a new keypad layout each time, so every keypad and dot field
	 * points at the latest dialog's views.
	 */
	private void showPassCodeDialog(){

		resetPin();

		int height = this.getResources().getInteger(R.integer.down_sample_headline_image_width);

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
		LayoutInflater dialogInflater = getActivity().getLayoutInflater();
		View passcodeLayoutView = dialogInflater.inflate(R.layout.passcode_layout, null);

		txtPhoneNumber = (TextView) passcodeLayoutView.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView) passcodeLayoutView.findViewById(R.id.enter_pin_label);
		txtPhoneNumber.setLineSpacing(0f, 1.1f);

		layoutPinHolder = (LinearLayout) passcodeLayoutView.findViewById(R.id.pin_holder);

		txtNumber1 = (TextView) passcodeLayoutView.findViewById(R.id.number_1);
		txtNumber2 = (TextView) passcodeLayoutView.findViewById(R.id.number_2);
		txtNumber3 = (TextView) passcodeLayoutView.findViewById(R.id.number_3);
		txtNumber4 = (TextView) passcodeLayoutView.findViewById(R.id.number_4);
		txtNumber5 = (TextView) passcodeLayoutView.findViewById(R.id.number_5);
		txtNumber6 = (TextView) passcodeLayoutView.findViewById(R.id.number_6);
		txtNumber7 = (TextView) passcodeLayoutView.findViewById(R.id.number_7);
		txtNumber8 = (TextView) passcodeLayoutView.findViewById(R.id.number_8);
		txtNumber9 = (TextView) passcodeLayoutView.findViewById(R.id.number_9);
		txtNumber0 = (TextView) passcodeLayoutView.findViewById(R.id.number_0);

		imgNumberDelete 	= (ImageView) passcodeLayoutView.findViewById(R.id.number_delete_image);

		txtNumberExtras1 = (TextView) passcodeLayoutView.findViewById(R.id.number_extras_1);
		txtNumberExtras2 = (TextView) passcodeLayoutView.findViewById(R.id.number_extras_2);
		txtNumberExtras3 = (TextView) passcodeLayoutView.findViewById(R.id.number_extras_3);
		txtNumberExtras4 = (TextView) passcodeLayoutView.findViewById(R.id.number_extras_4);
		txtNumberExtras5 = (TextView) passcodeLayoutView.findViewById(R.id.number_extras_5);
		txtNumberExtras6 = (TextView) passcodeLayoutView.findViewById(R.id.number_extras_6);
		txtNumberExtras7 = (TextView) passcodeLayoutView.findViewById(R.id.number_extras_7);
		txtNumberExtras8 = (TextView) passcodeLayoutView.findViewById(R.id.number_extras_8);
		txtNumberExtras9 = (TextView) passcodeLayoutView.findViewById(R.id.number_extras_9);
		txtNumberExtras0 = (TextView) passcodeLayoutView.findViewById(R.id.number_extras_0);

		layoutNumber1 = (LinearLayout) passcodeLayoutView.findViewById(R.id.number_1_holder);
		layoutNumber2 = (LinearLayout) passcodeLayoutView.findViewById(R.id.number_2_holder);
		layoutNumber3 = (LinearLayout) passcodeLayoutView.findViewById(R.id.number_3_holder);
		layoutNumber4 = (LinearLayout) passcodeLayoutView.findViewById(R.id.number_4_holder);
		layoutNumber5 = (LinearLayout) passcodeLayoutView.findViewById(R.id.number_5_holder);
		layoutNumber6 = (LinearLayout) passcodeLayoutView.findViewById(R.id.number_6_holder);
		layoutNumber7 = (LinearLayout) passcodeLayoutView.findViewById(R.id.number_7_holder);
		layoutNumber8 = (LinearLayout) passcodeLayoutView.findViewById(R.id.number_8_holder);
		layoutNumber9 = (LinearLayout) passcodeLayoutView.findViewById(R.id.number_9_holder);
		layoutGo = (LinearLayout) passcodeLayoutView.findViewById(R.id.go_holder);
		layoutNumber0 = (LinearLayout) passcodeLayoutView.findViewById(R.id.number_0_holder);
		layoutNumberDelete = (LinearLayout) passcodeLayoutView.findViewById(R.id.number_delete_holder);

		btnGo   = (Button) passcodeLayoutView.findViewById(R.id.go_button);

		setPassCodeViews();

		dialogBuilder.setView(passcodeLayoutView);
		passCodeDialog = dialogBuilder.create();
		// The keypad dialog dims what is behind it and runs fullscreen, unlike the other dialogs,
		// which clear the dim flag.
		wlp = passCodeDialog.getWindow().getAttributes();
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		passCodeDialog.getWindow().setAttributes(wlp);
		passCodeDialog.show();
	}

	/**
	 * Styles the keypad: digits in the medium face, the hint text under them in the light face. It
	 * then wires the key listeners.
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
	 * Each digit key appends its digit, delete removes the last one, and Go closes the dialog and
	 * submits. submitRequest then toasts if the PIN is empty.
	 */
	private void setPassCodeClickListners(){

		layoutNumber1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(1);
			}
		});
		layoutNumber2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(2);
			}
		});
		layoutNumber3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(3);
			}
		});
		layoutNumber4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(4);
			}
		});
		layoutNumber5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(5);
			}
		});
		layoutNumber6.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(6);
			}
		});
		layoutNumber7.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(7);
			}
		});
		layoutNumber8.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(8);
			}
		});
		layoutNumber9.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(9);
			}
		});
		layoutNumber0.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(0);
			}
		});
		layoutNumberDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				removeNumbeFromPIN();
			}
		});

		btnGo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				passCodeDialog.dismiss();
				submitRequest();
			}
		});
	}

	/**
	 * The dot drawables are handed out in pop order: dot7, dot1, dot2, dot3, dot4, dot6. The stack
	 * refills when empty, and resetPin does not reset it, so the sequence carries on across PIN
	 * entries.
	 */
	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
	private String pin = "";

	/**
	 * Clears only the PIN text; the dots live in the layout that showPassCodeDialog inflates fresh
	 * each time.
	 */
	private void resetPin(){
		pin = "";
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
	 * No length limit applies. Each press adds one digit and one dot view, so pressing 1 then 2
	 * gives pin "12" and two dots.
	 */
	private void appendNumberToPIN(int digit){

		pin = pin+ String.valueOf(digit);
		View v = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);

		ImageView imgPinEntry = (ImageView) v.findViewById(R.id.pin_entry);
		imgPinEntry.setImageResource(pinCircleDrawables());

		layoutPinHolder.addView(v);
	}

	/**
	 * Removes the last digit and the last dot, each only if one exists, so pressing delete on an
	 * empty entry does nothing.
	 */
	private void removeNumbeFromPIN(){
		if(pin.length() > 0){
			pin = pin.substring(0, pin.length()-1);
		}

		if(layoutPinHolder.getChildCount() > 0){
			View v = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount()-1);
			((ViewManager)v.getParent()).removeView(v);
		}
	}

	/**
	 * Starts HomeActivity as the only activity in a new task, with no transition animation.
	 */
	public void reloadApplication(){
		Intent i = new Intent(getActivity(), HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}

	/**
	 * Cancelling before starting makes a second 301 restart the full 30 seconds, not run two
	 * countdowns.
	 */
	public void startServiceAuthTimer(){
		SMSReceived = false;
		timer.cancel();
		timer.start();
	}

	/**
	 * Waits 30000 ms; the 1500 ms ticks do nothing. On finish, if no auth code arrived and the
	 * progress dialog is still up, it closes the dialog and offers a retry, and any exception is
	 * swallowed.
	 */
	private CountDownTimer timer = new CountDownTimer(30000L, 1500) {
		@Override
		public void onTick(long millisUntilFinished) { }
		@Override
		public void onFinish() {
			try{
				if( !SMSReceived  ){
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
						showManualServiceAuthDialog();
					}
				}
			}catch(Exception e){ }
		}
	};

	/**
	 * Offers RETRY or CANCEL through the shared retry dialog when the auth code has not arrived in
	 * time.
	 */
	private void showManualServiceAuthDialog(){
		showResultDialog_RetryService("Oops!", "Seems like we did not receive the Authorization Code in time.", 
				"RETRY", "CANCEL"
				);
	}
	/**
	 * Sets the flag first so the timer will not offer a retry, then reads the auth code extra and
	 * starts a new request task. It is registered as not exported in onResume and unregistered in
	 * onPause.
	 */
	private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) { 
			SMSReceived = true;
			try{
				String serviceAuthCode = intent.getStringExtra("KCBSVCAUTHCODE");
				submitServiceAuth(serviceAuthCode);

				Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");

			}catch(Exception e) {
				Log.e("SmsReceiver", "Exception smsReceiver");
			}
		}
	};

	/**
	 * Cleared when a request succeeds and handed to the status screen.
	 */
	private String transactionID = "";
	/**
	 * Static stamp reused across requests until it is cleared (see doInBackground).
	 */
	public static String clientStamp = "";

	/**
	 * RETRY clears the client stamp and reruns proceeedWithRequest, which reuses the cached PIN or
	 * asks for one. CANCEL finishes the host activity. Back or a tap outside only closes the
	 * dialog.
	 */
	private void showResultDialog_RetryService(String title, String summary, String positiveLabel, String negativeLabel){

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
		LayoutInflater dialogInflator = getActivity().getLayoutInflater();
		View layoutView = dialogInflator.inflate(R.layout.dialog_view, null);

		// Instantiating dialog views
		final TextView txtTitle  = (TextView) layoutView.findViewById(R.id.title);
		final TextView txtSummary = (TextView) layoutView.findViewById(R.id.summary);
		final TextView txtActionOK = (TextView) layoutView.findViewById(R.id.action_ok);
		final TextView txtActionCancel = (TextView) layoutView.findViewById(R.id.action_cancel);

		txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
		txtTitle.setText(title);
		txtActionOK.setText(positiveLabel);
		txtActionCancel.setText(negativeLabel);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtActionOK.setTypeface(tf);
		txtActionCancel.setTypeface(tf);

		txtSummary.setLineSpacing(0f, 1.4f);

		dialogBuilder.setView(layoutView);
		resultDialog = dialogBuilder.create();
		window = resultDialog.getWindow();
		wlp = resultDialog.getWindow().getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);

		txtActionOK.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				resultDialog.dismiss();
				// Retry
				clientStamp = "";
				proceeedWithRequest();
			}
		});

		txtActionCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				resultDialog.dismiss();
				// Cancel
				getActivity().finish();
			}
		});
		resultDialog.show();
	}
	/**
	 * Dialog for typing the auth code by hand. An empty trimmed entry marks the field invalid and
	 * keeps the dialog open; otherwise it closes and submits the code.
	 */
	private void showManualServiceAuthDialog_1(){

		final String dialogTitle = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
		final String dialogSummary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
		final String positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);

		LayoutInflater dialogInflator = getActivity().getLayoutInflater();
		View layoutView = dialogInflator.inflate(R.layout.dialog_view_manual_activation, null);

		// Instantiating dialog views
		final TextView txtTitle  = (TextView) layoutView.findViewById(R.id.title);
		final TextView txtSummary = (TextView) layoutView.findViewById(R.id.summary);
		final TextView txtServiceAuthCode = (EditText) layoutView.findViewById(R.id.activation_code);
		final TextView txtActionOK = (TextView) layoutView.findViewById(R.id.action_ok);
		final TextView txtActionCancel = (TextView) layoutView.findViewById(R.id.action_cancel);

		txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);

		txtTitle.setText(dialogTitle);
		txtSummary.setText(dialogSummary);
		txtActionOK.setText(positiveLabel);
		txtActionCancel.setVisibility(View.GONE);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtActionOK.setTypeface(tf3);
		txtActionCancel.setTypeface(tf3);
		txtActionCancel.setVisibility(View.GONE);

		txtSummary.setLineSpacing(0f, 1.3f);

		dialogBuilder.setView(layoutView);
		final AlertDialog manualActivationDialog = dialogBuilder.create();
		window = manualActivationDialog.getWindow();
		wlp = manualActivationDialog.getWindow().getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		manualActivationDialog.setCancelable(true);
		manualActivationDialog.setCanceledOnTouchOutside(false);
		txtActionOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String activationCode = txtServiceAuthCode.getText().toString().trim();
				if(activationCode.equals("")){
					txtServiceAuthCode.setBackgroundResource(R.drawable.card_bg_edit_text_invalid_msisdn);
					return;
				}
				manualActivationDialog.dismiss();
				submitServiceAuth(activationCode);
			}
		});

		manualActivationDialog.show();

		// Any edit puts back the normal field background after an invalid-entry mark.
		txtServiceAuthCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				txtServiceAuthCode.setBackgroundResource(R.drawable.card_bg_edit_text_activate);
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
	 * Starts a request with the current pin, amount and recipientAcc fields, so these must still
	 * hold the first attempt's values. The client stamp is cleared so a new one is made.
	 */
	private void submitServiceAuth(String serviceAuthCode){
		clientStamp = "";
		new MakeRequestTask(pin, amount, recipientAcc, serviceAuthCode).execute();
	}

	/**
	 * A success logs "send_to_mpesa" with the amount as a string, the default currency and, when a
	 * category is tagged, its name. Any other status logs "transaction_failed" with the current
	 * serviceCode.
	 */
	private void sendFirebaseAnalyticsReport(int serviceStatus, double transactionAmount){
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

		if(serviceStatus == 1){
			Bundle params = new Bundle();
			params.putString("value", String.valueOf(transactionAmount));
			params.putString("currency", Utils.getDefaultCurrency(app));
			if(TagTransactionFragment.taggedCategory != null)
				params.putString("expense_category", TagTransactionFragment.taggedCategory.getName());

			mFirebaseAnalytics.logEvent("send_to_mpesa", params);
		}
		else{
			Bundle params = new Bundle();
			params.putString("service", serviceCode);
			mFirebaseAnalytics.logEvent("transaction_failed", params);
		}
	}

	/**
	 * Shows a recipient picked elsewhere and registers the auth-code receiver. Registration here
	 * pairs with unregistering in onPause, so codes only arrive while the screen is in the
	 * foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(app == null ){
			app = (MyApplication) getActivity().getApplication();
		}

		if(recipientSelected){
			recipientSelected = false;

			txtRecipientName.setText(this.selectedRecipientName);
			txtRecipientAcc.setText(this.selectedRecipientAcc);

			String photoUri = this.selectedRecipientPhotoUri;

			// With a usable photo URI, the photo replaces the initial letter; otherwise the
			// recipient name's initial is shown in place of the image.
			if(photoUri != null && photoUri != "" && !photoUri.equals("null") ){
				loadSelectedRecipientImage(this.selectedRecipientPhotoUri);
				imgRecipient.setVisibility(View.VISIBLE);
				txtRecipientImageAlt.setVisibility(View.GONE);
			}
			else{
				setRecipientImageAlt(selectedRecipientName);
				imgRecipient.setVisibility(View.GONE);
				txtRecipientImageAlt.setVisibility(View.VISIBLE);
			}
		}

		getActivity().registerReceiver(
				incomingActivationSmsReceiver,
				new IntentFilter("KCBMpsMessage.intent.MAIN"), Context.RECEIVER_NOT_EXPORTED
		);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must match the registration in onResume; unregistering a receiver that is not registered
		// throws.
		getActivity().unregisterReceiver(incomingActivationSmsReceiver);
	}

	/**
	 * Loads the contact photo through an ImageLoader whose processBitmap decodes the thumbnail on
	 * its worker at the list item height. The default avatar shows while loading.
	 */
	private void loadSelectedRecipientImage(String photoUri){

		ImageLoader imgLoader = new ImageLoader(getActivity(), getListPreferredItemHeight()) {
			@Override
			protected Bitmap processBitmap(Object data) {
				return loadContactPhotoThumbnail((String) data, getImageSize());
			}
		};

		imgLoader.setLoadingImage(R.drawable.avatar);
		imgLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);

		if(photoUri != "" && !photoUri.equals("null")){
			imgLoader.loadImage(photoUri, imgRecipient);
		}
	}

	/**
	 * Returns the decoded thumbnail, or null when the fragment is detached, the file cannot be
	 * opened, or the descriptor is null.
	 */
	private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
		// Ensures the Fragment is still added to an activity. As this method is called in a
		// background thread, there's the possibility the Fragment is no longer attached and
		// added to an activity. If so, no need to spend resources loading the contact photo.
		if (!isAdded() || getActivity() == null) {
			return null;
		}

		// Instantiates an AssetFileDescriptor. Given a content Uri pointing to an image file, the
		// ContentResolver can return an AssetFileDescriptor for the file.
		AssetFileDescriptor afd = null;

		// This "try" block catches an Exception if the file descriptor returned from the Contacts
		// Provider doesn't point to an existing file.
		try {
			Uri thumbUri;
			// If Android 3.0 or later, converts the Uri passed as a string to a Uri object.
			if (Utilities.hasHoneycomb()) {
				thumbUri = Uri.parse(photoData);
			} else {
				// For versions prior to Android 3.0, appends the string argument to the content
				// Uri for the Contacts table.
				final Uri contactUri = Uri.withAppendedPath(ContactsListFragment.ContactsQuery.CONTENT_URI, photoData);

				// Appends the content Uri for the Contacts.Photo table to the previously
				// constructed contact Uri to yield a content URI for the thumbnail image
				thumbUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			}
			// Retrieves a file descriptor from the Contacts Provider.
			afd = getActivity().getContentResolver().openAssetFileDescriptor(thumbUri, "r");

			// Gets a FileDescriptor from the AssetFileDescriptor. A BitmapFactory object can
			// decode the contents of a file pointed to by a FileDescriptor into a Bitmap.
			FileDescriptor fileDescriptor = afd.getFileDescriptor();

			if (fileDescriptor != null) {
				// Decodes a Bitmap from the image pointed to by the FileDescriptor, and scales it
				// to the specified width and height
				return ImageLoader.decodeSampledBitmapFromDescriptor(fileDescriptor, imageSize, imageSize);
			}
		} catch (FileNotFoundException e) {
			// If the file pointed to by the thumbnail URI doesn't exist, or the file can't be
			// opened in "read" mode, ContentResolver.openAssetFileDescriptor throws a
			// FileNotFoundException.
			if (DEBUG) {
				Log.d("TAG LOG", "Contact photo thumbnail not found for contact " + photoData
						+ ": " + e.toString());
			}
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
	 * Shows the uppercased first character of the name, for example "alice" gives "A"; a null or
	 * empty name leaves the text unchanged.
	 */
	private void setRecipientImageAlt(String recipientName){
		if(recipientName == null || recipientName.equals("")){
			return;
		}
		String initial =  recipientName.substring( 0, 1 );
		txtRecipientImageAlt.setText(initial.toUpperCase());
	}

	/**
	 * The title depends on the dialing code. Only PROCEED is shown, and it continues to
	 * proceeedWithRequest; back or a tap outside closes the dialog and nothing is sent.
	 */
	private void showConfirmationDialog(String summaryMessage){

		String title;
		if(app.getUser_2().getDialingCode().equals("250") || app.getUser_2().getDialingCode().equals("256")){
			title = "Send Money";
		}
		else{
			title = "Send Money to MPESA";
		}

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
		LayoutInflater dialogInflator = getActivity().getLayoutInflater();
		View layoutView = dialogInflator.inflate(R.layout.dialog_view_confirmation, null);

		// Instantiating dialog views
		final TextView txtTitle  = (TextView) layoutView.findViewById(R.id.title);
		final TextView txtSummary = (TextView) layoutView.findViewById(R.id.summary);
		final TextView txtActionOK = (TextView) layoutView.findViewById(R.id.action_ok);
		final TextView txtActionCancel = (TextView) layoutView.findViewById(R.id.action_cancel);

		txtSummary.setText(MyApplication.getStyledTextFromHtml(summaryMessage));
		txtTitle.setText(title);
		txtActionOK.setText("PROCEED");
		txtActionCancel.setVisibility(View.GONE);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtActionOK.setTypeface(tf3);
		txtActionCancel.setTypeface(tf3);
		txtActionCancel.setVisibility(View.GONE);

		txtSummary.setLineSpacing(0f, 1.3f);

		dialogBuilder.setView(layoutView);
		confirmationDialog = dialogBuilder.create();
		window = confirmationDialog.getWindow();
		wlp = confirmationDialog.getWindow().getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);
		txtActionOK.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				confirmationDialog.dismiss();
				// Proceed with transaction
				proceeedWithRequest();
			}
		});
		confirmationDialog.show();

	}

	/**
	 * Only a granted contacts permission opens the picker. A denial or a cancelled request (empty
	 * results) leaves the recipient cleared and the number field editable for typing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openContacts();
				}
				return;
			}
		}
	}


	/*************** MNO DIRECT STARTS **************/
	public static final String MNO_CODE_AIRTEL_TANZANIA  = "amcashin";
	/**
	 * Operator codes checked under dialing code 255 when building the summary label and the status
	 * label.
	 */
	public static final String MNO_CODE_MPESA_TANZANIA   = "vmcashin";
	public static final String MNO_CODE_TIGO_TANZANIA    = "tpcashin";

	/**
	 * Text constants for a selected operator; nothing shown in this class reads them.
	 */
	public static final String SELECTED_MNO_LABEL_AIRTEL = "Send to Airtel Money";
	public static final String SELECTED_MNO_LABEL_MTN    = "Send to MTN Money";
	public static final String SELECTED_MNO_LABEL_TIGO   = "Send to Tigo Cash";

	/**
	 * Static and shared, with MNO_CODE_MPESA as default; showPassCodeLayout sets it back to that
	 * value for dialing codes outside 250, 256 and 255.
	 */
	public static String mnoCode = MasterPassFragment.MNO_CODE_MPESA;
	/*************** MNO DIRECT ENDS **************/

	private void setMnoClickListeners() {

	}

	/**
	 * Operator codes checked under dialing code 256.
	 */
	public static final String MNO_CODE_AIRTEL_UGANDA = "28";
	public static final String MNO_CODE_MTN_UGANDA    = "MTN";

	/**
	 * Operator codes checked under dialing code 250.
	 */
	public static final String MNO_CODE_AIRTEL_RWANDA = "167";
	public static final String MNO_CODE_TIGO_RWANDA   = "TGO";
	public static final String MNO_CODE_MTN_RWANDA    = "MTN";

	/**
	 * General operator codes; MNO_CODE_MPESA is the default for mnoCode.
	 */
	public static final String MNO_CODE_MNO_YU  = "1";
	public static final String MNO_CODE_MPESA   = "2";
	public static final String MNO_CODE_AIRTEL  = "3";

	/**
	 * Returns null for any id and arguments.
	 */
	public Loader<List<Recipient>> onCreateLoader(int id, Bundle args) {
		return null;
	}
}
