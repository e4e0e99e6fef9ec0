/*
 * Runs a send-money screen: the user picks or types a recipient (a phone number or a card number),
 * enters an amount, confirms, gives a PIN, and background tasks post the transfer to the server.
 * Phone-number recipients are first checked by ValidateMpeesaRecipientTask, whose reply rewrites
 * recipientAcc before the confirmation dialog; card numbers go straight to confirmation. After
 * confirmation the PIN comes from the cached user object or from PasscodeActivity, and
 * submitRequest then starts the SMS listener, which launches MakeRequestTask. A 301 reply keeps
 * the progress dialog open while a 30-second timer waits for the authorization-code broadcast,
 * which triggers a second MakeRequestTask; any other reply is handed to TransactionStatusActivity
 * through its static fields. Much recipient state lives in public static fields, so it outlives
 * this instance and other screens can fill it before onResume.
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
import android.graphics.Bitmap;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.renlelix.contacts.ContactsListActivity;
import com.renlelix.encryption.MCrypt;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

import widget.BezelImageView;

public class MvisaFundsTransferFragment extends Fragment {

	private static final boolean DEBUG = false;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private EditText txtAmount, txtRecipientAcc,txtRecipientName;
	private Button btnGo;
	private Spinner spinnerCurrency, spinnerUserAccounts;
	private LinearLayout layoutProfileInfoHolder,  layoutPinHolder, layoutGo, layoutNumber1, layoutNumber2,
			layoutNumber3, layoutNumber4, layoutNumber5, layoutNumber6,
			layoutNumber7, layoutNumber8, layoutNumber9, layoutNumber0,
			layoutNumberDelete;
	private TextView txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5,
			txtNumber6, txtNumber7, txtNumber8, txtNumber9, txtNumber0,
			txtNumberExtras0, txtNumberExtras1, txtNumberExtras2,
			txtNumberExtras3, txtNumberExtras4, txtNumberExtras5,
			txtLinkSubmit, txtNumberExtras6, txtNumberExtras7, txtNumberExtras8,
			txtNumberExtras9,txtRecipientNamelIne;
	private Typeface typefaceLight, typefaceRegular, typefaceMedium;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	private ImageView imgNumberDelete, imgPickContacts;
	private RelativeLayout layoutProfileAccount, layoutProfileImage, layoutRecipientImage, linkSubmit, linkCancel, layoutSpinnerAccountsHolder;
	private BezelImageView imgProfileDefault, imgProfile, imgRecipient;
	private TextView txtPhoneNumber, txtEnterPinLabel, txtUserAccountName,
			txtUserAccountNumber, txtRecipientImageAlt;
	private AlertDialog resultDialog, passCodeDialog, profileDialog, recipientsDialog;
	private ProgressDialog progressDialog;
	/**
	 * Set by the authorization-code receiver and cleared in submitRequest; the timer's onFinish
	 * shows the retry dialog only while it is still false.
	 */
	private boolean SMSReceived = false;
	/**
	 * serviceStatus holds the last server status from either background task and is read by
	 * showServiceStatusDialog and the analytics report; the two image sizes come from integer
	 * resources in onActivityCreated.
	 */
	private int serviceStatus, profileImageWidth, profileImageHeight;
	/**
	 * Reference returned with a 301 reply and sent back with the follow-up request that carries
	 * the SMS code; submitRequest clears it so a new transfer never sends a reference from an
	 * earlier one.
	 */
	private String serviceAuthRef = "";
	/**
	 * Passed unchanged to the recipient validation call.
	 */
	private int paymentMethod = 1;
	private double amount;
	/**
	 * Request stamp that MakeRequestTask reuses while it is non-empty and regenerates when it is
	 * empty; it is cleared after a status screen, before a code resubmission and on retry, so each
	 * of those gets a fresh stamp.
	 */
	public static String clientStamp = "";
	private MyApplication app;
	private String serviceNarration, serviceCode = "";
	/**
	 * Non-zero when a saved recipient was chosen; showPassCodeLayout then sends this id instead of
	 * the typed account, and initializeFields locks the name field.
	 */
	public static long userRecipientID = 0;
	public static String saveAcc = Configs.NO_FLAG;
	public static final int PERMISSIONS_REQUEST_CODE = 6;
	private ArrayList<Recipient> storedRecipients = new ArrayList<Recipient>();
	public static ArrayList<Recipient> recipientsList = new ArrayList<Recipient>();
	/**
	 * Static recipient values shared by the text watcher, onResume and both tasks; after a
	 * successful validation recipientAcc holds the joined beneficiary string rather than the typed
	 * number.
	 */
	public static String recipientAcc = "", recipientName = "";
	public static String selectedRecipientPhotoUri = "";
	public static String recipientMobileNumber = "";
	/**
	 * One-shot flag that onResume checks and clears to pull a picked contact into the form.
	 */
	public static boolean recipientSelected = false;
	/**
	 * True when the recipient name must be filled in; showPassCodeLayout rejects an empty name
	 * only in that case.
	 */
	public static boolean recipientNameBoolean = false;

	private boolean HMS_SMS_BROADCAST_PROCESSING_IN_PROGRESS = false;
	/**
	 * Pool of dot drawables that pinCircleDrawables refills and pops, one per entered digit.
	 */
	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
	/**
	 * PIN for the current request. It is kept through a 301 reply because the follow-up request
	 * built by submitServiceAuth reads it, and resetPin clears it once a final status arrives.
	 */
	private String pin = "";
	private String transactionID = "";
 	/**
 	 * Waits 30 seconds for the authorization SMS after a 301 reply; the ticks every 1.5 seconds do
 	 * nothing. On finish it acts only if no code arrived and the progress dialog that
 	 * MakeRequestTask left open is still showing, and it replaces that dialog with the retry
 	 * dialog.
 	 */
 	private CountDownTimer timer = new CountDownTimer(30000, 1500) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			if (!SMSReceived) {
				try {
					if ((progressDialog != null) && (progressDialog.isShowing())) {
						progressDialog.dismiss();
						showManualServiceAuthDialog();
					}
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Receives the app-internal broadcast that carries the authorization code and resubmits the
	 * transfer with it through submitServiceAuth; it is registered in onResume and unregistered in
	 * onPause.
	 */
	private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SMSReceived = true;
			try {

				String serviceAuthCode = intent.getStringExtra("KCBSVCAUTHCODE");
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

	int phoneType;

	/**
	 * Factory with no arguments; all input arrives through the static fields and the application
	 * object.
	 */
	public static MvisaFundsTransferFragment create() {
		return new MvisaFundsTransferFragment();
	}

	/**
	 * The fonts are loaded once per instance here, so every later view setup and dialog reuses the
	 * same typefaces.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		typefaceLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		typefaceMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Only view lookups happen here; initializeViews attaches the listeners later, after the
		// application object has been refreshed.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mvisa_fundstransfer_fragment, container, false);
		txtAmount = (EditText) rootView.findViewById(R.id.amount);
		txtRecipientAcc = (EditText) rootView.findViewById(R.id.recipient_acc);
		txtRecipientNamelIne = (TextView) rootView.findViewById(R.id.recipient_name_line);
		txtRecipientName = (EditText) rootView.findViewById(R.id.recipient_name);
		spinnerCurrency = (Spinner) rootView.findViewById(R.id.spinner_currency);
		layoutProfileInfoHolder = (LinearLayout) rootView.findViewById(R.id.profile_info_holder);
		layoutSpinnerAccountsHolder = (RelativeLayout) rootView.findViewById(R.id.spinner_accounts_holder);
		txtUserAccountName = (TextView) rootView.findViewById(R.id.user_account_name);
		txtUserAccountNumber = (TextView) rootView.findViewById(R.id.user_account_num);
		layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
		imgProfileDefault = (BezelImageView) rootView.findViewById(R.id.profile_image_default);
		imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
		layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.profile_image_holder);
		imgRecipient = (BezelImageView) rootView.findViewById(R.id.recipient_image);
		txtRecipientImageAlt = (TextView) rootView.findViewById(R.id.recipient_image_alt);
		layoutRecipientImage = (RelativeLayout) rootView.findViewById(R.id.recipient_image_holder);
		imgPickContacts = (ImageView) rootView.findViewById(R.id.image_pick_contacts);
		txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
		linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
		linkCancel = (RelativeLayout) rootView.findViewById(R.id.link_cancel);
		spinnerUserAccounts = (Spinner) rootView.findViewById(R.id.spinner_accounts);
		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The progress dialog made here is shared: MakeRequestTask shows it, and the timer checks
		// whether it is still showing.
		app = (MyApplication) getActivity().getApplication();
		progressDialog = new ProgressDialog(getActivity());
		profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
		profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
		// The editor is kept for later writes; persistServiceOptions opens its own editor on the
		// same preferences file.
		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		// as MvisaActivity does: the number the dashboard stored, also when this screen opens first
		MvisaFragment.mvisaNumber = settings.getString("PS_MVISA_NUMBER", "").trim();
		// Starts the background refresh whose completion calls initializeViews, so listeners and
		// restored field values appear only after it finishes.
		initializeFragment();

		if (Utils.isHmsAvailable(getActivity())) {
			phoneType = HomeActivity.PHONE_TYPE;
		} else {
			phoneType = 1;
		}
		// The value left here is the phone type that MakeRequestTask sends with the transfer.
		phoneType = HomeActivity.PHONE_TYPE;
	}

	private void initializeFragment() {
		// Runs on the thread pool instead of the default serial executor, so it does not queue
		// behind other AsyncTasks.
		new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Called from InitializeFragmentTask.onPostExecute. The recipient field starts in phone-number
	 * mode, with the name field hidden.
	 */
	private void initializeViews() {
		setTextTypeFaces();

		txtRecipientName.setVisibility(View.GONE);
		txtRecipientNamelIne.setVisibility(View.GONE);
		txtRecipientAcc.setHint("MOBILE NUMBER");


		linkSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no linked accounts the activation dialog appears instead of the transfer
				// flow.
				if (app.getUser_2().getUserAccounts().isEmpty()) {
					Utils.showNotActivatedDialog(getActivity());
				} else {
					showPassCodeLayout();
				}
			}
		});


		linkCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});


		imgPickContacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPermission();
			}
		});

		// initializeFields runs before the recipient watcher below is added, so restoring the
		// saved account text does not trigger the watcher and empty the restored name.
		setProfileAccountView();

		initializeFields();

		setAmountTextWatcher();

		spinnerCurrency.setVisibility(View.GONE);

		layoutProfileInfoHolder.setVisibility(View.VISIBLE);
		layoutSpinnerAccountsHolder.setVisibility(View.VISIBLE);

		// On every edit, works out which kind of recipient is being typed and whether a name is
		// required.
		txtRecipientAcc.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Copies the text into the static field on each change, so any value set in
				// recipientAcc before a setText call is replaced by the field content.
				MvisaFundsTransferFragment.recipientAcc = txtRecipientAcc.getText().toString();

				// Input longer than ten characters is treated as a card number: the name field is
				// emptied and shown, and the hint changes; shorter input goes back to phone mode.
				// formatMSISDN then has the final say, so "254712345678" (twelve characters) first
				// shows the name field here and is hidden again there.
				if (MvisaFundsTransferFragment.recipientAcc.length() > 10) {
					MvisaFundsTransferFragment.recipientNameBoolean = true;

					txtRecipientName.setText("");
					txtRecipientName.setVisibility(View.VISIBLE);
					txtRecipientNamelIne.setVisibility(View.VISIBLE);
					txtRecipientAcc.setHint("VISA PAN NUMBER");
				} else {
					MvisaFundsTransferFragment.recipientNameBoolean = false;

					txtRecipientName.setText("");
					txtRecipientName.setVisibility(View.GONE);
					txtRecipientNamelIne.setVisibility(View.GONE);
					txtRecipientAcc.setHint("MOBILE NUMBER");
				}

				formatMSISDN();
			}
		});

	}

	private void setAirtimeOther() {
		setTopupOtherOptions();
	}

	/**
	 * Clearing the field runs the recipient watcher, which resets the name visibility before the
	 * contact picker opens.
	 */
	private void setTopupOtherOptions() {
		txtRecipientAcc.setText("");
		txtRecipientAcc.setEnabled(true);

		selectFromContacts();
	}

	/**
	 * Only READ_CONTACTS decides the branch, though the request also asks for READ_PHONE_STATE.
	 */
	public void checkPermission() {
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

			requestPermissions(
					new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE},
					PERMISSIONS_REQUEST_CODE);
		} else {
			setAirtimeOther();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_CODE: {
				// Only the first result is checked, which is the contacts permission in the order
				// requested; on denial nothing further happens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAirtimeOther();
				}
				break;
			}
			default:
				break;
		}
	}

	public void setAirtimeOtherAndOpenContacts() {
		setTopupOtherOptions();
		openContacts();
	}

	/**
	 * The static options on ContactsListActivity are assigned before startActivity, so they are
	 * already in place when the picker starts.
	 */
	private void openContacts() {
		ContactsListActivity.invokingActivity = ContactsListActivity.INVOKING_ACTIVITY_AIRTIME;
		ContactsListActivity.OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK = false;
		ContactsListActivity.EXIT_ON_RESUME = false;
		Intent i = new Intent(getActivity(), ContactsListActivity.class);
		startActivity(i);
	}

	/**
	 * Restores the static recipient values into the form. A saved recipient (non-zero id) shows
	 * its name read-only and moves focus to the amount; otherwise the name field is hidden and
	 * focus goes to the account field.
	 */
	private void initializeFields() {

		txtRecipientAcc.setText(recipientAcc);

		txtRecipientName.setText(recipientName.toUpperCase());


		if (MvisaFundsTransferFragment.userRecipientID != 0) {
			txtRecipientName.setEnabled(false);
			txtRecipientAcc.setEnabled(true);

			txtRecipientName.setVisibility(View.VISIBLE);
			txtRecipientNamelIne.setVisibility(View.VISIBLE);

			txtAmount.requestFocus();
		} else {
			txtRecipientName.setEnabled(true);
			txtRecipientAcc.setEnabled(true);

			txtRecipientAcc.requestFocus();

			txtRecipientName.setVisibility(View.GONE);
			txtRecipientNamelIne.setVisibility(View.GONE);
		}
	}

	/**
	 * Reformats the amount with grouping separators while it is typed and keeps the cursor at the
	 * same place relative to the digits.
	 */
	private void setAmountTextWatcher() {
		txtAmount.addTextChangedListener(new TextWatcher() {
			// Both formatters take their symbols from the default locale, so the separators
			// compared below follow the device locale.
			DecimalFormat decimalFormatter = new DecimalFormat("#,###");
			DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");

			boolean hasFractionalPart = false;
			boolean endsWithDecimal = false;

			// Runs before afterTextChanged and records whether the new text contains a decimal
			// separator and whether it ends with one.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().endsWith(String.valueOf(decimalFormatterFractionalPart
						.getDecimalFormatSymbols().getDecimalSeparator()))) {
					endsWithDecimal = true;
					hasFractionalPart = true;
				} else if (s.toString().contains(String.valueOf(decimalFormatterFractionalPart
						.getDecimalFormatSymbols().getDecimalSeparator()))) {
					hasFractionalPart = true;
					endsWithDecimal = false;
				} else {
					hasFractionalPart = false;
					endsWithDecimal = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The listener is removed while setText runs, otherwise the change would re-enter
				// this method; it is added back at the end, even after a parse error.
				txtAmount.removeTextChangedListener(this);
				try {
					int inilen, endlen;
					inilen = txtAmount.getText().length();

					// Existing grouping separators are stripped before parsing: "1,2345" becomes
					// "12345", which parses as 12345 and is shown as "12,345".
					String v = s.toString().replace(String.valueOf(decimalFormatterFractionalPart
							.getDecimalFormatSymbols().getGroupingSeparator()), "");
					// Empty text makes parse throw ParseException, which is caught below, so
					// clearing the field leaves it empty.
					Number n = decimalFormatterFractionalPart.parse(v);

					int cp = txtAmount.getSelectionStart();

					// a trailing decimal separator, or a trailing zero after it, is left as typed
					if (endsWithDecimal || (hasFractionalPart && v.endsWith("0"))) {

					} else {

						// Example: "1234.56" is shown as "1,234.56". "1,234.50" never reaches this
						// point, because formatting would drop the trailing zero the user just
						// typed.
						if (hasFractionalPart) {
							txtAmount.setText(decimalFormatterFractionalPart.format(n));
						} else {
							txtAmount.setText(decimalFormatter.format(n));
						}
					}

					endlen = txtAmount.getText().length();
					// The cursor moves by the change in length. Typing the fourth digit of "1234"
					// gives cp 4 and lengths going from 4 to 5, so sel is 5, the end of "1,234".
					int sel = (cp + (endlen - inilen));

					// A position outside the text falls back to one before the end.
					if (sel > 0 && sel <= txtAmount.getText().length()) {
						txtAmount.setSelection(sel);
					} else {
						txtAmount.setSelection(txtAmount.getText().length() - 1);
					}

				} catch (NumberFormatException nfe) {
					Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -" + nfe);

				} catch (ParseException e) {
					Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -" + e);
				}
				txtAmount.addTextChangedListener(this);
			}
		});
	}

	/**
	 * Validates the form and branches by recipient kind; a saved-recipient id, when set, replaces
	 * the typed account.
	 */
	private void showPassCodeLayout() {
		if (MvisaFundsTransferFragment.userRecipientID != 0){
			recipientAcc = String.valueOf(MvisaFundsTransferFragment.userRecipientID);
		}else{
			recipientAcc = txtRecipientAcc.getText().toString();
		}


		// The typed text is kept separately because recipientAcc may have been replaced by the
		// saved id above.
		String txtVisaId = txtRecipientAcc.getText().toString();


		recipientName = txtRecipientName.getText().toString();
		String recipientAmount = txtAmount.getText().toString();

		// Only digits count, so an amount of "." alone is rejected.
		if (recipientAmount.replaceAll("[^0-9]", "").equals("")) {
			Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
		} else if (recipientAcc.equals("")) {
			Toast.makeText(getActivity(), "Please enter the recipient account", Toast.LENGTH_LONG).show();
		}else if (recipientNameBoolean && recipientName.equals("")) {
			Toast.makeText(getActivity(), "Please enter the recipient name", Toast.LENGTH_LONG).show();
		}


		else {

			// phone numbers are validated with the server first, Visa numbers go straight to confirmation
			if (recipientAcc.startsWith("+") || recipientAcc.startsWith("254") || recipientAcc.startsWith("0")) {
				// Numbers starting with "+", "254" or "0" take the phone path, and everything else
				// is treated as a card number. The phone number is normalized with the user's
				// dialing code before validation.
				recipientAcc = MSISDNUtils.formatMSISDN(recipientAcc, app.getUser_2()
						.getDialingCode());
				validateMpesaRecipient(1,recipientAcc, recipientAmount);

				// Assigned on the main thread right after the task starts, so it is set before the
				// task's result can reach the main thread and lead on to MakeRequestTask.
				serviceCode = "MVISASENDv2";
			}else{
				serviceCode = "MVISASEND";
				proceedwithoutValidation(txtVisaId,recipientAmount);
			}

		}
	}

	/**
	 * Builds the confirmation text for a card recipient from the typed number and, when one is
	 * present, the name; no server call happens before the dialog.
	 */
	private void proceedwithoutValidation(String txtVisaId, String recipientAmount) {

		String phoneAccNum = "";
		if (!recipientName.equals("")){
			phoneAccNum = txtVisaId + " : " + recipientName;
			phoneAccNum = recipientName + ", Visa Number : " + txtVisaId;
		}else{
			phoneAccNum = " : " + txtVisaId;
		}

		String message = "You are about to send to " + phoneAccNum + "." +
				  "AMOUNT " + Utils.getDefaultCurrency(app) + " " + recipientAmount + " ? ";

		showConfirmationDialog(message);
	}

	/**
	 * A PIN cached in the user object is used directly; otherwise PasscodeActivity collects one,
	 * and the result comes back through onActivityResult.
	 */
	private void proceeedWithRequest() {
		if (!app.getUser_2().getPin().equals("")) {
			pin = app.getUser_2().getPin();
			submitRequest();
		} else {
			showPassCodeDialog();
		}
	}


	private void setTextTypeFaces() {

		txtUserAccountName.setTypeface(typefaceRegular);
		txtUserAccountNumber.setTypeface(typefaceRegular);
		txtRecipientAcc.setTypeface(typefaceLight);
		txtRecipientName.setTypeface(typefaceLight);
		txtAmount.setTypeface(typefaceLight);
		txtLinkSubmit.setTypeface(typefaceLight);
	}

	/**
	 * Nothing is shown when the user has no accounts. The header uses the user name and the masked
	 * number in MvisaFragment.mvisaNumber, which onActivityCreated reloads from preferences before
	 * this runs.
	 */
	private void setProfileAccountView() {
		if (app.getUser_2().getUserAccounts().isEmpty()) {
			return;
		}

		if (!app.getUser_2().getName().equals(User.DEFAULT_USER_NAME)) {

			txtUserAccountName.setText(app.getUser_2().getName());
			txtUserAccountNumber.setText(Utils.maskAccountNumber(MvisaFragment.mvisaNumber));

		} else {

			txtUserAccountNumber.setText(Utils.maskAccountNumber(MvisaFragment.mvisaNumber));

			txtUserAccountName.setText(Utils.maskAccountNumber(MvisaFragment.mvisaNumber));
			txtUserAccountName.setText(app.getUser_2().getName());
		}

		txtUserAccountNumber.setVisibility(View.GONE);


		if (!app.getUser_2().getUserImageUrl().equals("")) {
			Bitmap b = Utils.generateProfileImageBitmap(
					app.getUser_2().getUserImageUrl(), profileImageWidth,
					profileImageHeight);
			imgProfile.setImageBitmap(b);
			imgProfile.setVisibility(View.GONE);
			imgProfileDefault.setVisibility(View.GONE);
		}

		layoutProfileAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Entry point once a PIN exists: it parses the amount, resets the authorization state of any
	 * earlier attempt and starts the SMS listener, which in turn sends the request.
	 */
	private void submitRequest() {
		if (pin.equals("")) {
			Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
		} else {
			if (passCodeDialog != null) {
				passCodeDialog.dismiss();
			}

			DecimalFormat decimalFormatter = new DecimalFormat("#,###");
			// Turns the displayed amount back into a plain number: "1,234.56" loses its grouping
			// separator and keeps "." as the decimal point, giving 1234.56. showPassCodeLayout has
			// already rejected amounts with no digits.
			String parsedAmount = txtAmount.getText().toString().replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), ".");
			amount = Double.parseDouble(parsedAmount);
			serviceAuthRef = "";
			SMSReceived = false;
			startSmsRetrieverListener();
		}
	}

	/**
	 * This first request carries an empty authorization code; a code is only sent by
	 * submitServiceAuth, after a 301 reply.
	 */
	private void submitRequest_post() {
		new MakeRequestTask(pin, amount, recipientAcc, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Called from MakeRequestTask.doInBackground, so the synchronous commit does not block the
	 * main thread. The date goes both to the static ServicesFragment.lastTime_4 and to
	 * preferences.
	 */
	private void persistServiceOptions(String dateString,String name) {

		SharedPreferences.Editor editor = getActivity().getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE).edit();
		ServicesFragment.lastTime_4 = dateString;
		editor.putString("PS_LAST_TIME_OPTION_4", dateString);
		editor.commit();
	}

	/**
	 * Passes the outcome to TransactionStatusActivity through its static fields, which must be set
	 * before startActivity. On success this screen also finishes and sets
	 * MvisaPayeeActivity.finishOnResume.
	 */
	private void showServiceStatusDialog(String statusMessage,double amount, String phoneAcc) {
		// Cleared so the next transfer gets a new stamp.
		clientStamp = "";
		TransactionStatusActivity.serviceStatus = serviceStatus;
		TransactionStatusActivity.statusMessage = statusMessage;
		TransactionStatusActivity.serviceNarration = statusMessage;
		TransactionStatusActivity.transactionID = transactionID;
		TransactionStatusActivity.serviceLabel = "SEND MONEY";
		TransactionStatusActivity.amount = amount;
		TransactionStatusActivity.serviceCode = "IFT";
		TransactionStatusActivity.transactionCategoryID = 10;

		Intent intent = new Intent(getActivity(), TransactionStatusActivity.class);
		startActivity(intent);
		sendFirebaseAnalyticsReport(serviceStatus, amount);

		if (serviceStatus == 1) {
			getActivity().finish();
			MvisaPayeeActivity.finishOnResume = true;
		}
	}

	/**
	 * Wires the in-dialog keypad: each digit key appends to pin and adds a dot, delete removes
	 * both, and go submits. The layout fields must already be bound by showPassCodeDialog_bkp.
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

		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passCodeDialog.dismiss();
				submitRequest();

			}
		});

	}

	/**
	 * Each digit adds one dot view to layoutPinHolder, so the number of dots follows the PIN
	 * length.
	 */
	private void appendNumberToPIN(int n) {
		pin += String.valueOf(n);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View pinCircleView = inflater.inflate(
				R.layout.passcode_pin_entry, layoutPinHolder, false);
		ImageView dot = (ImageView) pinCircleView.findViewById(R.id.pin_entry);
		dot.setImageResource(pinCircleDrawables());
		layoutPinHolder.addView(pinCircleView);
	}

	/**
	 * Removes the last character and the last dot together; both checks make delete on an empty
	 * PIN do nothing.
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
	 * Builds the keypad dialog from passcode_layout and binds every keypad field that
	 * setPassCodeViews and setPassCodeClickListners use, so it must run before either of them.
	 * resetPin starts each dialog with an empty PIN.
	 */
	private void showPassCodeDialog_bkp() {

		resetPin();

		int profileImageWidth = getResources().getInteger(
				R.integer.down_sample_headline_image_width);

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctw);

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view = inflater.inflate(R.layout.passcode_layout, null);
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
		layoutNumberDelete = (LinearLayout) view
				.findViewById(R.id.number_delete_holder);
		btnGo = (Button) view.findViewById(R.id.go_button);
		setPassCodeViews();

		builder.setView(view);

		passCodeDialog = builder.create();
		WindowManager.LayoutParams lp = passCodeDialog.getWindow()
				.getAttributes();
		passCodeDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		passCodeDialog.getWindow().setAttributes(lp);
		passCodeDialog.show();
	}

	private void setPassCodeViews() {
		txtNumber1.setTypeface(typefaceMedium);
		txtNumber2.setTypeface(typefaceMedium);
		txtNumber3.setTypeface(typefaceMedium);
		txtNumber4.setTypeface(typefaceMedium);
		txtNumber5.setTypeface(typefaceMedium);
		txtNumber6.setTypeface(typefaceMedium);
		txtNumber7.setTypeface(typefaceMedium);
		txtNumber8.setTypeface(typefaceMedium);
		txtNumber9.setTypeface(typefaceMedium);
		txtNumber0.setTypeface(typefaceMedium);
		txtNumberExtras1.setTypeface(typefaceLight);
		txtNumberExtras2.setTypeface(typefaceLight);
		txtNumberExtras3.setTypeface(typefaceLight);
		txtNumberExtras4.setTypeface(typefaceLight);
		txtNumberExtras5.setTypeface(typefaceLight);
		txtNumberExtras6.setTypeface(typefaceLight);
		txtNumberExtras7.setTypeface(typefaceLight);
		txtNumberExtras8.setTypeface(typefaceLight);
		txtNumberExtras9.setTypeface(typefaceLight);
		txtNumberExtras0.setTypeface(typefaceLight);
		txtPhoneNumber.setTypeface(typefaceLight);
		txtEnterPinLabel.setTypeface(typefaceRegular);
		txtEnterPinLabel.setText("Enter Mobi PIN");

		setPassCodeClickListners();
	}

	/**
	 * Refills the stack with six drawables when it is empty, then pops one. Pops come out in
	 * reverse push order, so digits one to six get dot7, dot1, dot2, dot3, dot4 and dot6, and a
	 * seventh digit starts again at dot7.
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
	 * Launching the picker is wrapped in a try, so a failed launch leaves the form as it is.
	 */
	private void selectFromContacts() {
		try {
			Intent i = new Intent(getActivity(), ContactsListActivity.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
		} catch (Exception e) {

		}
	}


	@Override
	public void onResume() {
		super.onResume();

		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
		}

		// Applies a contact picked on another screen: whitespace is stripped, and
		// MSISDNUtils.formatPhoneNumber normalizes the number before it is shown.
		if (recipientSelected) {

			// Cleared first so later resumes do not apply the same pick again.
			recipientSelected = false;

			Log.e(">>>>> ", ">>>>>>>>> recipientAcc 1 : " + recipientAcc);

			if (!recipientAcc.equals("")) {
				recipientAcc = recipientAcc.trim();
				recipientAcc = recipientAcc.replaceAll("\\s", "");
			}

			recipientAcc = MSISDNUtils.formatPhoneNumber(recipientAcc);

			Log.e(">>>>> ", ">>>>>>>>> recipientAcc 2 : " + recipientAcc);

			formatMSISDN();

			txtRecipientAcc.setText(recipientAcc);
			// The order matters: setting the account text runs the recipient watcher, which
			// empties the name field, so the name must be set afterwards.
			txtRecipientName.setText(recipientName);
		}

		// Registered as not exported to other apps; onPause unregisters it, keeping each
		// registration paired with one unregistration.
		IntentFilter intentFilter = new IntentFilter("KCBMvisaSendMessage.intent.MAIN");
		getActivity().registerReceiver(incomingActivationSmsReceiver,
				intentFilter, Context.RECEIVER_NOT_EXPORTED);


		if (!Utils.isGmsAvailable(getActivity())) {
			if (Utils.isHmsAvailable(getActivity())) {
				Log.e(">>>>>>", ">>>>>>>registered HMS SMS Receiver::::");
			}
		}

	}

	/**
	 * Changes no text; it only decides whether a name is needed. Phone numbers in "+2547" form (13
	 * characters), "2547" form (12) or "07" form (10) hide the name field and clear
	 * recipientNameBoolean, and anything else shows the field and requires a name.
	 */
	public void formatMSISDN() {

		if (MvisaFundsTransferFragment.recipientAcc.startsWith("+2547") && MvisaFundsTransferFragment.recipientAcc.length() == 13) {
			txtRecipientName.setVisibility(View.GONE);
			txtRecipientNamelIne.setVisibility(View.GONE);
			MvisaFundsTransferFragment.recipientNameBoolean = false;
		}else if (MvisaFundsTransferFragment.recipientAcc.startsWith("2547") && MvisaFundsTransferFragment.recipientAcc.length() == 12) {
			txtRecipientName.setVisibility(View.GONE);
			txtRecipientNamelIne.setVisibility(View.GONE);
			MvisaFundsTransferFragment.recipientNameBoolean = false;
		} else if (MvisaFundsTransferFragment.recipientAcc.startsWith("07") && MvisaFundsTransferFragment.recipientAcc.length() == 10) {
			txtRecipientName.setVisibility(View.GONE);
			txtRecipientNamelIne.setVisibility(View.GONE);
			MvisaFundsTransferFragment.recipientNameBoolean = false;
		} else {
			txtRecipientName.setVisibility(View.VISIBLE);
			txtRecipientNamelIne.setVisibility(View.VISIBLE);
			MvisaFundsTransferFragment.recipientNameBoolean = true;
		}
	}

	/**
	 * Unregisters the receiver registered in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(incomingActivationSmsReceiver);

		// The second unregister is wrapped because unregistering a receiver that is not registered
		// throws IllegalArgumentException; the exception is logged instead of thrown.
		try {
			if (otpSmsBroadcastReceiver_Huawei != null) {
				if (!Utils.isGmsAvailable(getActivity())) {
					if (Utils.isHmsAvailable(getActivity())) {
						getActivity().unregisterReceiver(otpSmsBroadcastReceiver_Huawei);
						Log.e(">>>>>>", ">>>>>>>>>>>>>>>>>>>> HMS ::: SMS Receiver unregistered");
					}
				}
			}
		} catch (Exception e) {
			Log.e(">>>>>>", "HMS ::: exception while unregistering SMS Receiver::" + e);
		}
	}

	/**
	 * Used by both recipient paths. PROCEED continues to the PIN step; cancel or a touch outside
	 * only closes the dialog and leaves the form open for editing.
	 */
	private void showConfirmationDialog(String message) {

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);


		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialog_layout = inflater.inflate(R.layout.dialog_view_confirmation, null);
		TextView txtTitle = (TextView) dialog_layout.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialog_layout.findViewById(R.id.summary);
		TextView txtOK = (TextView) dialog_layout.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialog_layout.findViewById(R.id.action_cancel);
		txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
		txtSummary.setTextColor(getResources().getColor(R.color.nat_black_color));
		txtTitle.setTextColor(getResources().getColor(R.color.nat_yellow_color));
		txtTitle.setText("Send Money");
		txtOK.setText("PROCEED");
		txtCancel.setVisibility(View.VISIBLE);
		txtCancel.setText("CANCEL");
		txtTitle.setTypeface(typefaceRegular);
		txtSummary.setTypeface(typefaceLight);
		txtOK.setTypeface(typefaceMedium);
		txtCancel.setTypeface(typefaceMedium);
		txtCancel.setVisibility(View.VISIBLE);
		txtSummary.setLineSpacing(0, 1.3f);

		builder.setView(dialog_layout);

		// Stored in the field so the button listeners can dismiss it; showMvisaAliasDialog reuses
		// the same field.
		confirmationDialog = builder.create();
		final Window dialogWindow = confirmationDialog.getWindow();
		WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(wlp);
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);


		txtOK.setOnClickListener(new View.OnClickListener() {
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

	/**
	 * Holds whichever confirmation or alias dialog was built last.
	 */
	private AlertDialog confirmationDialog;

	/**
	 * NEW_TASK together with CLEAR_TASK makes HomeActivity the root of a fresh task and clears the
	 * activities of the existing one.
	 */
	public void reloadApplication() {
		Intent i = new Intent(getActivity(), HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}

	/**
	 * Cancelling before starting restarts the full 30 seconds if a countdown is already running.
	 */
	public void startServiceAuthTimer() {
		timer.cancel();
		timer.start();
	}

	/**
	 * Shown by the timer when no code arrived in time.
	 */
	private void showManualServiceAuthDialog() {

		showResultDialog_RetryService("Oops!","" +
				"Seems like we did not receive the Authorization Code in time."
				,"RETRY","CANCEL");
	}

	/**
	 * RETRY clears the stamp and reruns the PIN step, which sends a new request; CANCEL closes the
	 * dialog and finishes the activity.
	 */
	private void showResultDialog_RetryService(String title,String message, String positiveLabel, String negativeLabel) {

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);


		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialog_layout = inflater.inflate(R.layout.dialog_view, null);
		TextView txtTitle = (TextView) dialog_layout.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialog_layout.findViewById(R.id.summary);
		TextView txtOK = (TextView) dialog_layout.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialog_layout.findViewById(R.id.action_cancel);
		txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
		txtTitle.setText(title);
		txtOK.setText(positiveLabel);
		txtCancel.setText(negativeLabel);
		txtTitle.setTypeface(typefaceRegular);
		txtSummary.setTypeface(typefaceLight);
		txtOK.setTypeface(typefaceLight);
		txtCancel.setTypeface(typefaceLight);
		txtSummary.setLineSpacing(0, 1.4f);

		builder.setView(dialog_layout);

		resultDialog = builder.create();
		final Window dialogWindow = resultDialog.getWindow();
		WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(wlp);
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
	 * Lets the user type the authorization code by hand. Empty input turns the underline red and
	 * keeps the dialog open, and typing restores the colour; a non-empty code is submitted the
	 * same way as one received by SMS.
	 */
	private void showManualServiceAuthDialog_1() {

		String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
		String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
		String positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

		AlertDialog manualActivationDialog;

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialog_layout = inflater.inflate(R.layout.dialog_view_manual_activation, null);
		TextView txtTitle = (TextView) dialog_layout.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialog_layout.findViewById(R.id.summary);
		TextView txtServiceAuthCodeLine = (TextView) dialog_layout.findViewById(R.id.activation_code_line);
		EditText txtServiceAuthCode = (EditText) dialog_layout.findViewById(R.id.activation_code);
		TextView txtOK = (TextView) dialog_layout.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialog_layout.findViewById(R.id.action_cancel);
		txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
		txtTitle.setText(title);
		txtSummary.setText(summary);
		txtOK.setText(positiveLabel);
		txtCancel.setVisibility(View.GONE);
		txtTitle.setTypeface(typefaceRegular);
		txtSummary.setTypeface(typefaceLight);
		txtOK.setTypeface(typefaceMedium);
		txtCancel.setTypeface(typefaceMedium);
		txtCancel.setVisibility(View.GONE);
		txtSummary.setLineSpacing(0, 1.3f);

		builder.setView(dialog_layout);

		manualActivationDialog = builder.create();
		final Window dialogWindow = manualActivationDialog.getWindow();
		WindowManager.LayoutParams wlp = manualActivationDialog.getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(wlp);
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		manualActivationDialog.setCancelable(true);
		manualActivationDialog.setCanceledOnTouchOutside(false);

		txtOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String serviceAuthCode = txtServiceAuthCode.getText().toString().trim();
				if (serviceAuthCode.equals("")) {
					txtServiceAuthCodeLine.setBackgroundResource(R.color.red_text_color);
				} else {
					manualActivationDialog.dismiss();
					submitServiceAuth(serviceAuthCode);
				}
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
	 * Sends the follow-up request carrying the code and reuses pin, amount, recipientAcc and
	 * serviceAuthRef from the first request; the cleared stamp makes MakeRequestTask generate a
	 * new one.
	 */
	private void submitServiceAuth(String serviceAuthCode) {
		clientStamp = "";
		new MakeRequestTask(pin, amount, recipientAcc, serviceAuthCode).execute();
	}

	/**
	 * Chooses the SMS listener by which services are present; when neither is available a toast is
	 * shown and no request is sent.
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
			Toast.makeText(getActivity(), "Google Play Services not available",
					Toast.LENGTH_LONG).show();
		}
	}

	private void startSmsRetrieverListener_Android() {
		long v = 0;
		try {
			// A missing package leaves v at 0, which falls below the check that follows.
			v = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>v::" + v);
		// Below this version code the retriever is not started and the request is sent directly.
		if (v < 10200000) {
			submitRequest_post();
			return;
		}

		Task<Void> task = SmsRetriever.getClient(getActivity())
				.startSmsRetriever();

		// Both listeners send the request, so a failure to start the retriever does not block the
		// transfer.
		task.addOnSuccessListener(
				new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
						// Successfully started retriever, expect broadcast intent
						submitRequest_post();
					}
				});

		task.addOnFailureListener(
				new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						submitRequest_post();
					}
				});
	}

	private void startSmsRetrieverListener_Huawei() {


	}


	/**
	 * On success it logs the amount, the currency and any tagged category from
	 * TagTransactionFragment; any other status logs a failure event that names a fixed service
	 * code.
	 */
	private void sendFirebaseAnalyticsReport(int status, double amount) {
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

		if (status == 1) {
			Bundle bundle = new Bundle();
			bundle.putString("value", String.valueOf(amount));
			bundle.putString("currency", Utils.getDefaultCurrency(app));

			if (TagTransactionFragment.taggedCategory != null) {
				bundle.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
			}

			firebaseAnalytics.logEvent("mvisa_send_money", bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("service", "MVISASENDv2");
			firebaseAnalytics.logEvent("transaction_failed", bundle);
		}
	}

	/**
	 * Refreshes the application object off the main thread, then builds the views. The progress
	 * dialog is created in the constructor, on the thread that starts the task.
	 */
	private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog initializeProgressDialog;

		public InitializeFragmentTask() {
			initializeProgressDialog = new ProgressDialog(getActivity());
		}

		protected void onPreExecute() {
			initializeProgressDialog.setMessage("Loading...");
			initializeProgressDialog.show();
		}

		/**
		 * The Boolean result is always null, and onPostExecute does not read it.
		 */
		protected Boolean doInBackground(final String... args) {
			UserUtils.refreshApplicationObject(getActivity(), app);
			return null;
		}

		protected void onPostExecute(final Boolean success) {
			try {
				if (initializeProgressDialog.isShowing()) {
					initializeProgressDialog.dismiss();
				}

				// Runs on the main thread after the refresh, so view setup sees the refreshed user
				// data.
				initializeViews();

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Request code 522 links this launch to the check in onActivityResult.
	 */
	private void showPassCodeDialog() {
		Intent i = new Intent(getActivity(), PasscodeActivity.class);
		startActivityForResult(i, 522);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 522) {

			if (app == null) {
				app = (MyApplication) getActivity().getApplication();
			}

			if (resultCode == Activity.RESULT_OK) {
				if (app != null) {
					// The entered PIN is read from app.getTempPin(); a null or empty value stops
					// the flow here.
					if ((app.getTempPin() != null) && (app.getTempPin().length() > 0)) {
						onPinEntered(app.getTempPin());
					}
				}
			}
		}
	}

	/**
	 * Public, so a caller holding this fragment can supply a PIN and go straight on to
	 * submitRequest.
	 */
	public void onPinEntered(String pin) {

		this.pin = pin;
		submitRequest();
	}

	/**
	 * Starts the check on the default serial executor; the result arrives in onPostExecute on the
	 * main thread.
	 */
	public void validateMpesaRecipient(int type, String num, String amount) {
		new ValidateMpeesaRecipientTask(type, num, amount).execute();
	}

	/**
	 * Checks a phone-number recipient with the server. On status 1 with a recipient array it
	 * rewrites recipientAcc into the joined beneficiary string and shows the confirmation; 103
	 * offers card-id entry; any other status goes to the status screen as a failure.
	 */
	private class ValidateMpeesaRecipientTask extends AsyncTask<Integer, Void, Boolean> {

		private int status;
		private int type;
	    private ProgressDialog validateProgressDialog;
		private String message = "", dialogTitle;
		private String recipientAc, amountStr;
		JSONObject jsonObject;

		public ValidateMpeesaRecipientTask(int type,String recipientAccc, String amount) {
			this.type = type;
			this.recipientAc = recipientAccc;
			this.amountStr = amount;
		}

		protected void onPreExecute() {
			validateProgressDialog = new ProgressDialog(getActivity());
			validateProgressDialog.setMessage("Validating...");
			validateProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			try {

				MCrypt mCrypt = new MCrypt(app, true);

				// This stamp is local to this call; the static clientStamp is not touched.
				String clientStamp = Utils.generateClientStamp(app, mCrypt);

				String serviceName = "MVISASENDVLDT";
				String phoneID = app.getUser_2().getPhoneID();
				String imsi = app.getUser_2().getImsi();
				String msisdn = app.getUser_2().getPhoneNumber();
				String accID = app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY);
				String authPin = app.getUser_2().getPhoneNumber();

				// The recipient sent is the static recipientAcc, already normalized by
				// showPassCodeLayout.
				jsonObject = ServerCommunication.validateMpesaRecipient(getActivity(), mCrypt,app,serviceName,
						phoneID, imsi, msisdn, accID, authPin, MvisaFundsTransferFragment.recipientAcc, 0, clientStamp, "",
						"", paymentMethod, type,"");

				status = jsonObject.getInt("status");
				message = jsonObject.getString("message");

			} catch (Exception e) {
				// 4 is the local failure status, and the message depends on whether the device is
				// online.
				status = 4;
				dialogTitle = "Failure";
				message = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");

				if (!Utils.isOnline(getActivity())) {
					message = "An error occurred. Kindly check your internet connection";
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {



				if (validateProgressDialog.isShowing()) {
					validateProgressDialog.dismiss();
				}



				if (status == 1) {

					 String recipientAcc = txtRecipientAcc.getText().toString();

					 recipientName = txtRecipientName.getText().toString();

					 String recipientAmount = txtAmount.getText().toString();


					if (jsonObject.has("mvisarec")) {
						JSONArray jsonArrayMvisaReci = jsonObject.getJSONArray("mvisarec");

						String ISSUER_NAME = "";
						String BENFI_NAME = "";
						String BENFI_ALIAS_ID = "";
						String BENFI_ALIAS_NAME = "";
						String BENFI_VISA_ID = "";


						// When the array holds several objects, each key takes its value from the
						// last object that has it; missing keys stay empty.
						for (int i = 0; i < jsonArrayMvisaReci.length(); i++) {
							JSONObject jsonObjectTemp = jsonArrayMvisaReci.getJSONObject(i);

							if (jsonObjectTemp.has("ISSUER_NAME")) {
								ISSUER_NAME = jsonObjectTemp.optString("ISSUER_NAME");
							}
							if (jsonObjectTemp.has("BENFI_NAME")) {
								BENFI_NAME = jsonObjectTemp.optString("BENFI_NAME");
							}
							if (jsonObjectTemp.has("BENFI_ALIAS_ID")) {
								BENFI_ALIAS_ID = jsonObjectTemp.optString("BENFI_ALIAS_ID");
							}
							if (jsonObjectTemp.has("BENFI_ALIAS_NAME")) {
								BENFI_ALIAS_NAME = jsonObjectTemp.optString("BENFI_ALIAS_NAME");
							}
							if (jsonObjectTemp.has("BENFI_VISA_ID")) {
								BENFI_VISA_ID = jsonObjectTemp.optString("BENFI_VISA_ID");
							}

						}

						// the request carries the beneficiary details joined with '*'
						MvisaFundsTransferFragment.recipientAcc= BENFI_VISA_ID + "*" + BENFI_ALIAS_ID + "*" + BENFI_NAME+"*"+ISSUER_NAME;


						// With visa id "V", alias id "A", name "N" and issuer "I", recipientAcc is
						// now "V*A*N*I", which MakeRequestTask later sends as the recipient.
						String phoneAccNum = BENFI_VISA_ID;

						// The format depends on the name field, not on BENFI_NAME: a typed name
						// gives the beneficiary name, a label and the id, and otherwise only a
						// colon and the id are used.
						if (!recipientName.equals("")){
							phoneAccNum = BENFI_NAME + " " + BENFI_VISA_ID;

							phoneAccNum = BENFI_NAME + ", Visa Number : " + BENFI_VISA_ID;
						}else{
							phoneAccNum = " : " + BENFI_VISA_ID;
						}

						String message = "You are about to send to " + phoneAccNum + "." +
								"AMOUNT " + Utils.getDefaultCurrency(app) + " " + recipientAmount+ " ? ";

						showConfirmationDialog(message);
					}

				}else if (status == 103) {


					// Status 103 offers to switch the form to card-id entry.
					showMvisaAliasDialog("PHONE NOT LINKED",message,"ENTER VISA ID","CANCEL");

				} else {
					// Any other status is shown as a failure with the server's message.
					serviceStatus = 4;

					showServiceStatusDialog(message, 0,"");
				}

			} catch (Exception e) {
				serviceStatus = 4;
				message = "An error occurred.";
				showServiceStatusDialog("An error occurred.", 0,"");
			}
		}
	}

	/**
	 * Overload with PROCEED and CANCEL as the button labels.
	 */
	private void showMvisaAliasDialog(String title,String message) {
		showMvisaAliasDialog(title,message,"PROCEED","CANCEL");
 	}

	/**
	 * Same dialog handling as showConfirmationDialog, but PROCEED switches the form to card-id
	 * entry and CANCEL finishes the activity.
	 */
	private void showMvisaAliasDialog(String title,String message,String positive, String negative) {


		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);


		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialog_layout = inflater.inflate(R.layout.dialog_view_confirmation_2, null);
		TextView txtTitle = (TextView) dialog_layout.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialog_layout.findViewById(R.id.summary);
		TextView txtOK = (TextView) dialog_layout.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialog_layout.findViewById(R.id.action_cancel);
		txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
		txtSummary.setTextColor(getResources().getColor(R.color.nat_black_color));
		txtTitle.setTextColor(getResources().getColor(R.color.nat_yellow_color));
		txtTitle.setText(title);
		txtOK.setText(positive);
		txtCancel.setVisibility(View.VISIBLE);
		txtCancel.setText(negative);
		txtTitle.setTypeface(typefaceRegular);
		txtSummary.setTypeface(typefaceLight);
		txtOK.setTypeface(typefaceMedium);
		txtCancel.setTypeface(typefaceMedium);
		txtCancel.setVisibility(View.VISIBLE);
		txtSummary.setLineSpacing(0, 1.3f);

		builder.setView(dialog_layout);

		confirmationDialog = builder.create();
		final Window dialogWindow = confirmationDialog.getWindow();
		WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(wlp);
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);


		txtOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();

				// Clearing the account runs the recipient watcher, which puts the hint back into
				// phone mode; the lines below then set visibility, hint and the name flag for
				// card-id entry.
				txtRecipientName.setText("");
				txtRecipientAcc.setText("");

				txtRecipientName.setVisibility(View.VISIBLE);
				txtRecipientNamelIne.setVisibility(View.VISIBLE);

				txtRecipientAcc.setHint("VISA ID");

				MvisaFundsTransferFragment.recipientNameBoolean = true;
			}
		});

		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();

				getActivity().finish();
			}
		});

		confirmationDialog.show();
	}

	/**
	 * Posts the transfer. The constructor captures pin, amount, account and code, while
	 * serviceCode, recipientName, saveAcc, serviceAuthRef and clientStamp are read from the outer
	 * fields when it runs.
	 */
	private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {

		private String statusMessage;

		private String pin;
		private double amount;
		private String recipientAcc;
		private String serviceAuthCode;

		private String dialogTitle;

		public MakeRequestTask(String pin, double amount, String recipientAcc, String serviceAuthCode) {
			this.pin = pin;
			this.amount = amount;
			this.recipientAcc = recipientAcc;
			this.serviceAuthCode = serviceAuthCode;
		}

		/**
		 * Uses the shared progressDialog; on a 301 reply it stays open for the timer.
		 */
		protected void onPreExecute() {
			progressDialog.setMessage("Processing...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			try {

				MCrypt mCrypt = new MCrypt(app, true);

				// Generated only when empty, so a stamp that is already set is reused for this
				// request.
				if (clientStamp.equals("")) {
					clientStamp = Utils.generateClientStamp(app, mCrypt);
				}

				JSONObject jsonObject = ServerCommunication.makeMvisaServiceRequest(getActivity(), mCrypt, app,
						serviceCode, app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(),
						app.getUser_2().getDefaultAccount()
								.get(User.ACC_NUM_KEY), pin, recipientAcc, amount,
						10, recipientName, MvisaFundsTransferFragment.saveAcc, clientStamp, serviceAuthRef, serviceAuthCode,phoneType);

				// The status is written to the outer serviceStatus, which onPostExecute and
				// showServiceStatusDialog read.
				serviceStatus = jsonObject.getInt("status");
				statusMessage = jsonObject.getString("message");

				// 301: the server sends an authorization code by SMS before completing
				if (serviceStatus == 301) {
					serviceAuthRef = jsonObject.getString("svc_auth_ref");
				} else if (serviceStatus == 1) {
					// On success the transaction id is kept for the status screen, a message with
					// today's medium-format date is saved to the inbox, and the same date is
					// stored as the last use time.
					transactionID = jsonObject.getString("trxid");

					Date d = new Date();
					java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(getActivity());
					String dateString = dateFormat.format(d);

					InboxMessage inboxMessage = new InboxMessage(1, InboxMessage.MESSAGE_TYPE_FUNDS_TRANSFER,
							InboxMessage.MESSAGE_TYPE_FUNDS_TRANSFER_LABEL, statusMessage, dateString);
					Utils.saveInboxMessage(getActivity(), app, inboxMessage);

					persistServiceOptions(dateString,app.getUser_2().getName());
				}else{
					dialogTitle="Failure";
				}

			} catch (Exception e) {
				// Parse or network errors become status 4, with a message that depends on whether
				// the device is online.
				serviceStatus = 4;
				dialogTitle="Failure";
				statusMessage = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");

				if (!Utils.isOnline(getActivity())) {
					statusMessage = "An error occurred. Kindly check your internet connection";
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {


				// 404 dismisses the progress dialog and shows the profile reset dialog; no status
				// screen follows.
				if (serviceStatus == 404) {

					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Utils.showProfileResetDialog(getActivity());

				}else if (serviceStatus == 301) {
					// The progress dialog is left open here; the timer or the SMS receiver ends
					// the wait.
					MvisaFundsTransferFragment.this.startServiceAuthTimer();
				} else {

					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					if (serviceStatus == 1) {
						// The confirmed PIN is cached in the user object, so proceeedWithRequest
						// can skip the passcode screen next time; app.startResetPinTimer is
						// started right after.
						app.getUser_2().setPin(pin);
						app.startResetPinTimer();

					}

					// Clears the fragment's pin field; the task keeps its own copy for this call.
					resetPin();

					MvisaFundsTransferFragment.this.showServiceStatusDialog(statusMessage, amount,"");
				}

			} catch (Exception e) {
				Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>" + e);
			}
		}
	}

	/**
	 * Called before the keypad dialog is built and after a final status arrives.
	 */
	private void resetPin() {
		pin = "";
	}

}
