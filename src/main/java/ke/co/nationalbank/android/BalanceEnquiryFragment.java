/*
 * Runs a balance enquiry for the user's default account and hands the result to
 * TransactionStatusActivity. After the activity is created, a background task refreshes the
 * application object, then the views are wired: the account spinner, the profile header and the
 * submit link. Submitting sends the enquiry with a cached PIN, or first opens PasscodeActivity to
 * get one. A 301 reply means the server wants an authorization code, which arrives by broadcast
 * and triggers a second request; a 30-second timer offers a retry if the code does not come.
 * Request outcome fields are written on a background thread and read afterwards on the UI thread.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import widget.BezelImageView;

public class BalanceEnquiryFragment extends Fragment {

	public static final String ARG_JOB_CATEGORY = "JOBCATEGORY";
	private RelativeLayout linkSubmit;
	private TextView txtLinkSubmit;

	private String jobCategory;
	private Category category;
	private int position;

	private static final boolean DEBUG = false;

	private Typeface tf, tf2, tf3;

	private RelativeLayout layoutProfileImage;
	private BezelImageView imgProfile;
	private BezelImageView imgProfileDefault;
	private RelativeLayout layoutProfileAccount;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	private AlertDialog profileDialog;
	private Spinner spinnerUserAccounts;
	private AlertDialog recipientsDialog;

	private ProgressDialog progressDialog;
	private MyApplication app;
	private AlertDialog passCodeDialog;
	private AlertDialog resultDialog;

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private int profileImageWidth, profileImageHeight;
	/**
	 * Either 1 or 2, chosen by setDefaultAccount from the selected account type and sent with
	 * every request; it stays 1 until a selection changes it.
	 */
	private int paymentMethod = 1;

	protected int RECIPIENTS_LOADER_ID = 1;
	/**
	 * This class only ever assigns it the empty string; the request task builds its stamp in a
	 * local variable of the same name.
	 */
	public static String clientStamp = "";
	/**
	 * Reset to false by each fresh submit and set to true by the broadcast receiver; the timer's
	 * onFinish reads it to decide whether to show the timeout dialog.
	 */
	private boolean SMSReceived = false;
	/**
	 * Written in MakeRequestTask.doInBackground and read in onPostExecute and
	 * showServiceStatusDialog. The values handled here are 1 for success, 301 for code required,
	 * 404 for profile reset, 901 (which also closes the screen) and 4 for a local exception.
	 */
	private int serviceStatus;
	/**
	 * Filled from svc_auth_ref on a 301 reply and sent with every later request, so the follow-up
	 * that carries the code goes out with the matching reference.
	 */
	private String serviceAuthRef = "";
	private boolean fetchedOnline = false;
	private ArrayList<Recipient> recipientsList = new ArrayList<Recipient>();
	private String recipientAcc = "";
	private String amount = "";
	private String recipientName = Recipient.RECIPIENT_DEFAULT_NAME_ACCOUNT_NUMBER;
	/**
	 * Empty means no PIN is known yet; submitRequest refuses to send while it is empty.
	 */
	private String pin = "";
	/**
	 * Sent to the server with each request.
	 */
	int phoneType;

	public static BalanceEnquiryFragment create() {
		BalanceEnquiryFragment fragment = new BalanceEnquiryFragment();
		return fragment;
	}

	public BalanceEnquiryFragment() {
		// Empty constructor required for Fragment subclasses
	}

	/**
	 * Loads the three font weights once per fragment: tf (light) for body text and buttons, tf2
	 * (regular) for dialog titles, tf3 (medium) for the manual-code dialog buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tf = android.graphics.Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		tf2 = android.graphics.Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		tf3 = android.graphics.Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");
	}

	/**
	 * Only inflates the layout and looks up views. Listeners are attached later in
	 * initializeViews, after the application object is refreshed, so taps before then do nothing.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.balance_enquiry_fragment, container,
				false);
		spinnerUserAccounts = (Spinner) view.findViewById(R.id.spinner_accounts);
		layoutProfileAccount = (RelativeLayout) view
				.findViewById(R.id.profile_account_header);
		linkSubmit = (RelativeLayout) view.findViewById(R.id.link_submit);
		txtLinkSubmit = (TextView) view.findViewById(R.id.link_submit_label);
		imgProfile = (BezelImageView) view.findViewById(R.id.profile_image);
		imgProfileDefault = (BezelImageView) view
				.findViewById(R.id.profile_image_default);
		layoutProfileImage = (RelativeLayout) view
				.findViewById(R.id.profile_image_holder);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// app must be set before initializeFragment, because the task and the views it wires read
		// the user from it.
		this.app = (MyApplication) getActivity().getApplication();
		progressDialog = new ProgressDialog(getActivity());

		// we get the images and display them according to the screen size of the
		// device
		profileImageWidth = getResources().getInteger(
				R.integer.down_sample_profile_image_width);
		profileImageHeight = getResources().getInteger(
				R.integer.down_sample_profile_image_height);

		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs",
				Context.MODE_PRIVATE);
		// The editor is kept as a field because persistDefaultAccount writes through it.
		editor = settings.edit();

		// Runs on the thread-pool executor, so the refresh does not wait behind other AsyncTasks
		// queued on the default serial executor.
		initializeFragment();
		if (Utils.isHmsAvailable(getActivity()))
			phoneType = HomeActivity.PHONE_TYPE;
		else
			phoneType = 1;
		phoneType = HomeActivity.PHONE_TYPE;
	}

	private void initializeFragment() {
		InitializeFragmentTask reloadTask = new InitializeFragmentTask();
		reloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Called from InitializeFragmentTask.onPostExecute on the UI thread, once the user data has
	 * been refreshed.
	 */
	private void initializeViews() {
		setTextTypeFaces();

		linkSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A user with no accounts gets the not-activated dialog, and no request is made.
				if (app.getUser_2().getUserAccounts().isEmpty()) {
					Utils.showNotActivatedDialog(getActivity());
					return;
				}

				// A PIN is stored on the user object after a successful enquiry, so a later tap
				// reuses it and skips the passcode screen.
				if (!app.getUser_2().getPin().equals("")) {
					pin = app.getUser_2().getPin();
					submitRequest();
				} else
					showPassCodeLayout();
			}
		});
		setProfileAccountView();
	}

	/**
	 * Clears the recipient and amount fields before asking for the PIN. It is also reached from
	 * the Retry button of the timeout dialog.
	 */
	private void showPassCodeLayout() {
		// display pass code entry/valid dialog
		recipientAcc = "";
		recipientName = "";
		amount = "";
		String acc = app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY);
		String title = "Check balance for account " + acc;

		showPassCodeDialog();
	}

	private void setTextTypeFaces() {
		txtLinkSubmit.setTypeface(tf);
	}

	/**
	 * Returns early when there are no accounts, which leaves the default image showing and the
	 * spinner without an adapter.
	 */
	private void setProfileAccountView() {

		if (app.getUser_2().getUserAccounts().isEmpty())
			return;

		// A non-empty image URL replaces the default placeholder with the user's image,
		// downsampled to the size read in onActivityCreated.
		if (!app.getUser_2().getUserImageUrl().equals("")) {
			imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2()
					.getUserImageUrl(), profileImageWidth, profileImageHeight));
			imgProfile.setVisibility(View.VISIBLE);
			imgProfileDefault.setVisibility(View.GONE);
		}

		UserAccountsAdapter profileAdapter = new UserAccountsAdapter(
				getActivity(), app, app.getUser_2().getPaymentSources(),
				R.color.theme_color_4);
		spinnerUserAccounts.setAdapter(profileAdapter);
		profileAdapter.notifyDataSetChanged();

		// set the default account selected
		HashMap<String, String> userDefaultAccountHash;
		// Selects the row whose account number equals the default account's. If several rows
		// match, the last one wins; if none match, the spinner keeps its first row.
		for (int i = 0; i < app.getUser_2().getUserAccounts().size(); i++) {
			userDefaultAccountHash = app.getUser_2().getUserAccounts().get(i);
			String defaultAccNum = userDefaultAccountHash.get(User.ACC_NUM_KEY);
			String userAccNum = app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY);
			if (defaultAccNum.equals(userAccNum))
				spinnerUserAccounts.setSelection(i);
		}

		spinnerUserAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position,
					long arg3) {
				Log.e(">>>>>", ">>>>>>>item selected");
				HashMap<String, String> accountMap = app.getUser_2().getPaymentSources()
						.get(position);
				setDefaultAccount(accountMap);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Log.e(">>>>>", ">>>>>>>nothing selected");
			}

		});

		// The header, the placeholder image and the profile image all open the spinner's dropdown,
		// so any of them can be used to change accounts.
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
	}

	/**
	 * The receiver is registered as not exported, so only broadcasts from this app reach it. It is
	 * paired with unregisterReceiver in onPause, so a code broadcast while the screen is paused is
	 * not received, and the timer may then show the retry dialog.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (app == null)
			app = (MyApplication) getActivity().getApplication();

		// Register the service auth code receiver.
		IntentFilter iff = new IntentFilter("KCBBalenqMessage.intent.MAIN");
		getActivity().registerReceiver(incomingActivationSmsReceiver, iff, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(incomingActivationSmsReceiver);
	}

	/**
	 * Every request from here has amount 0.0 and an empty authorization code. Resetting
	 * SMSReceived means a code received in an earlier round does not stop the timeout dialog from
	 * appearing in this one.
	 */
	private void submitRequest() {
		if (pin.equals("")) {
			Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (passCodeDialog != null)
			passCodeDialog.dismiss();
		SMSReceived = false;

		MakeRequestTask requestTask = new MakeRequestTask(pin,
				0.0, recipientAcc, "");
		requestTask.execute();
	}

	/**
	 * Saves the enquiry date label both in ServicesFragment's static field and in preferences.
	 * commit writes synchronously, which is acceptable here because it is called from
	 * doInBackground.
	 */
	private void persistServiceOptions(String lastTime, String customerName) {
		String KCBLukalaPrefsName = "lukalaEVLENORNationalBankMeBankPrefs";
		SharedPreferences settings = getActivity().getSharedPreferences(
				KCBLukalaPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		ServicesFragment.lastTime_8 = lastTime;
		editor.putString("PS_LAST_TIME_OPTION_8", lastTime);
		editor.commit();
	}

	/**
	 * A SIMBAPOINTS row sets method 1 and a CARDNUM row sets method 2; neither becomes the default
	 * account. Any other type becomes the new default, both in memory and in encrypted
	 * preferences, with method 1. For example, picking a card row sets paymentMethod to 2 but the
	 * enquiry still uses the previous default account number. The map must contain ACC_TYPE_KEY,
	 * or equals throws.
	 */
	private void setDefaultAccount(HashMap<String, String> accMap) {
		String accType = accMap.get(User.ACC_TYPE_KEY);
		if (accType.equals("SIMBAPOINTS"))
			paymentMethod = 1;
		else if (accType.equals("CARDNUM"))
			paymentMethod = 2;
		else {
			paymentMethod = 1;
			// default to simba points
			app.getUser_2().setDefaultAccount(accMap);
			JSONObject accountJsonObj = new JSONObject(accMap);
			String defaultAccStr = accountJsonObj.toString();
			persistDefaultAccount(defaultAccStr);
		}
	}

	/**
	 * Stores the account JSON encrypted with MCrypt and hex-encoded under PS_DEFAULT_ACCOUNT. A
	 * failure is only logged, and the in-memory default set by the caller remains changed.
	 */
	private void persistDefaultAccount(String defaultAcc) {
		try {
			byte[] cipherAccBytes = new MCrypt(app, true).encrypt(defaultAcc);
			String cipherAccHex = MCrypt.bytesToHex(cipherAccBytes);
			editor.putString("PS_DEFAULT_ACCOUNT", cipherAccHex);
			editor.commit();
		} catch (Exception e) {
			Log.e(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
		}
	}

	/**
	 * Passes the result through TransactionStatusActivity's static fields, so they must all be set
	 * before startActivity. Status 1 is shown to that screen as 70001, and other codes are passed
	 * unchanged. On 1 or 901 the host activity finishes, so going back does not return to this
	 * screen.
	 */
	private void showServiceStatusDialog(String serviceResponseMsg,
			double amountsChar, String serviceNarration) {

		clientStamp = "";
		if (serviceStatus == 1)
			TransactionStatusActivity.serviceStatus = 70001;
		else
			TransactionStatusActivity.serviceStatus = serviceStatus;
		// we set the payment category to balance enquiry
		TransactionStatusActivity.statusMessage = serviceResponseMsg;
		TransactionStatusActivity.serviceNarration = serviceResponseMsg;
		TransactionStatusActivity.transactionID = "";
		TransactionStatusActivity.serviceLabel = "BALANCE";
		TransactionStatusActivity.amount = amountsChar;
		TransactionStatusActivity.serviceCode = "BALENQ";
		TransactionStatusActivity.transactionCategoryID = 1;
		Intent intent = new Intent(getActivity(), TransactionStatusActivity.class);
		startActivity(intent);
		sendFirebaseAnalyticsReport(serviceStatus, amountsChar);
		if (serviceStatus == 1
				|| serviceStatus == 901)
			getActivity().finish();
	}

	
	/**
	 * Starts HomeActivity as the root of a new task, clearing the existing one, with no transition
	 * animation.
	 */
	public void reloadApplication() {
		Intent reloadIntent = new Intent(getActivity(), HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);
		reloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				|
				// Clear History
				Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(reloadIntent);
	}

	/**
	 * A success logs account_balance with the amount, the default currency and the tagged expense
	 * category when one is set; the amount is always 0.0 from this screen's requests. Any other
	 * status logs transaction_failed with service BALENQ.
	 */
	private void sendFirebaseAnalyticsReport(int serviceStatus,
			double selectedAmount) {
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics
				.getInstance(getActivity());
		if (serviceStatus == 1) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.VALUE,
					String.valueOf(selectedAmount));
			bundle.putString(FirebaseAnalytics.Param.CURRENCY,
					Utils.getDefaultCurrency(app));
			if (TagTransactionFragment.taggedCategory != null)
				bundle.putString("expense_category",
						TagTransactionFragment.taggedCategory.getName());
			mFirebaseAnalytics.logEvent("account_balance", bundle);
		} else {

			Bundle bundle = new Bundle();
			bundle.putString("service", "BALENQ");
			mFirebaseAnalytics.logEvent("transaction_failed", bundle);
		}
	}

	/**
	 * Cancelling before starting restarts the full 30-second window, so a second 301 does not
	 * leave two countdowns running.
	 */
	public void startServiceAuthTimer() {
		timer.cancel();
		timer.start();
	}

	/**
	 * Runs for 30 seconds in total; the 1.5-second ticks do nothing. onFinish acts only if no code
	 * has arrived and the progress dialog is still showing, which is the sign that a 301 request
	 * is still waiting. Any exception raised while showing the dialog is ignored.
	 */
	private CountDownTimer timer = new CountDownTimer(30000,
			1500) {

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
	 * SMSReceived is set before the extra is read, so the timeout dialog stays suppressed even if
	 * the resubmission throws and only the log line results.
	 */
	private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			SMSReceived = true;
			try {
				String serviceAuthCode = intent
						.getStringExtra("KCBSVCAUTHCODE");
				submitServiceAuth(serviceAuthCode);

				Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>" );
			} catch (Exception e) {
				Log.e("SmsReceiver", "Exception smsReceiver");
			}
		}

	};

	/**
	 * The timeout dialog shown when no authorization code arrives within the timer window.
	 */
	private void showManualServiceAuthDialog() {
		String title = "Oops!";
		String summary = "Seems like we did not receive the Authorization Code in time.";
		String labelPositive = "RETRY";
		String labelNegative = "CANCEL";
		showResultDialog_RetryService(title, summary, labelPositive, labelNegative);
	}

	/**
	 * Retry clears clientStamp and restarts from the passcode step; Cancel finishes the host
	 * activity. Touching outside or pressing back closes the dialog without running either action,
	 * and leaves the user on this screen.
	 */
	private void showResultDialog_RetryService(final String alertTitle_1,
			String alertSummary_1, String positiveButton, String negativeButton) {

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_view, null);
		TextView alertTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView alertSummary = (TextView) dialogView.findViewById(R.id.summary);
		TextView btnClose = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView btnCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

		alertSummary.setText(MyApplication.getStyledTextFromHtml(alertSummary_1));
		alertTitle.setText(alertTitle_1);
		btnClose.setText(positiveButton);
		btnCancel.setText(negativeButton);
		alertTitle.setTypeface(tf2);
		alertSummary.setTypeface(tf);
		btnClose.setTypeface(tf);
		btnCancel.setTypeface(tf);

		alertSummary.setLineSpacing(0, (float) 1.4);

		builder.setView(dialogView);
		resultDialog = builder.create();
		Window wind = resultDialog.getWindow();
		WindowManager.LayoutParams wl = resultDialog.getWindow().getAttributes();
		wl.gravity = Gravity.CENTER;
		wind.setAttributes(wl);
		wind.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				clientStamp = "";
				showPassCodeLayout();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				getActivity().finish();
			}
		});
		resultDialog.show();
	}

	/**
	 * Lets the user type the code by hand. A blank trimmed entry marks the field invalid and keeps
	 * the dialog open; any typing restores the normal background. A non-blank code closes the
	 * dialog and resubmits it.
	 */
	private void showManualServiceAuthDialog_1() {
		final String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
		final String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
		String labelPositive = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_view_manual_activation,
				null);
		TextView alertTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView alertSummary = (TextView) dialogView.findViewById(R.id.summary);
		final TextView txtServiceAuthCode = (EditText) dialogView
				.findViewById(R.id.activation_code);
		TextView btnClose = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView btnCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

		txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
		alertTitle.setText(title);
		alertSummary.setText(summary);
		btnClose.setText(labelPositive);
		btnCancel.setVisibility(View.GONE);
		alertTitle.setTypeface(tf2);
		alertSummary.setTypeface(tf);
		btnClose.setTypeface(tf3);
		btnCancel.setTypeface(tf3);
		btnCancel.setVisibility(View.GONE);

		alertSummary.setLineSpacing(0, (float) 1.3);
		builder.setView(dialogView);
		final AlertDialog manualActivationDialog = builder.create();
		Window wind = manualActivationDialog.getWindow();
		WindowManager.LayoutParams wl = manualActivationDialog.getWindow()
				.getAttributes();
		wl.gravity = Gravity.CENTER;
		wind.setAttributes(wl);
		wind.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		manualActivationDialog.setCancelable(true);
		manualActivationDialog.setCanceledOnTouchOutside(false);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = txtServiceAuthCode.getText().toString().trim();
				if (code.equals("")) {
					txtServiceAuthCode
							.setBackgroundResource(R.drawable.card_bg_edit_text_invalid_msisdn);
					return;
				}
				manualActivationDialog.dismiss();
				submitServiceAuth(code);
			}
		});

		manualActivationDialog.show();

		txtServiceAuthCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				txtServiceAuthCode
						.setBackgroundResource(R.drawable.card_bg_edit_text_activate);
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
	 * Shows a blocking "Loading..." dialog while the application object is refreshed off the UI
	 * thread, then wires the views.
	 */
	private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog initializeProgressDialog;

		public InitializeFragmentTask() {
			// Built in the constructor because the dialog needs the activity, and the task is
			// constructed on the UI thread.
			initializeProgressDialog = new ProgressDialog(getActivity());
		}

		@Override
		protected void onPreExecute() {
			initializeProgressDialog.setMessage("Loading...");
			initializeProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			UserUtils.refreshApplicationObject(getActivity(), app);
			// The result is not used; onPostExecute wires the views whatever the refresh did.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Exceptions here are swallowed, so if initializeViews throws, the submit link stays
			// without a listener.
			try {
				if (initializeProgressDialog.isShowing())
					initializeProgressDialog.dismiss();
				initializeViews();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * One instance is created per server round. It captures the PIN, amount and code, and leaves
	 * its outcome in the fragment's serviceStatus and in its own statusMessage.
	 */
	private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {

		private String pin;
		private double amount;
		private String recipientAcc;
		private String statusMessage;
		private String dialogTitle;
		private String serviceAuthCode;

		public MakeRequestTask(String pin, double amount, String recipientAcc,
				String serviceAuthCode) {
			this.pin = pin;
			this.amount = amount;
			this.recipientAcc = recipientAcc;
			this.serviceAuthCode = serviceAuthCode;
		}

		@Override
		protected void onPreExecute() {

			progressDialog.setMessage("Processing...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... urls) {

			try {

				// A new cipher instance and client stamp are made for each request, including the
				// follow-up that carries the code.
				MCrypt mcrypt = new MCrypt(app, true);
				String clientStamp = Utils.generateClientStamp(app, mcrypt);
				// The default account number replaces whatever recipient the constructor was
				// given, so the request sends that account as both source and recipient.
				recipientAcc = app.getUser_2().getDefaultAccount()
						.get(User.ACC_NUM_KEY);
				JSONObject jsonParams = ServerCommunication.makeServiceRequest(
						getActivity(), mcrypt, app, "BALENQ", app.getUser_2()
								.getPhoneID(), app.getUser_2().getImsi(), app.getUser_2()
								.getPhoneNumber(), app.getUser_2().getDefaultAccount()
								.get(User.ACC_NUM_KEY), pin, recipientAcc, amount, "", 1,
						clientStamp, serviceAuthRef, serviceAuthCode, "", paymentMethod, phoneType);

				serviceStatus = jsonParams.getInt("status");
				statusMessage = jsonParams.getString("message");
				// On 301 only the reference is kept for the follow-up. On 1 the reply is saved as
				// an inbox message dated with the medium date format, the customer name is
				// updated, and the date is persisted. Any other status is marked as a failure.
				if (serviceStatus == 301) {
					serviceAuthRef = jsonParams.getString("svc_auth_ref");
				} else if (serviceStatus == 1) {
					Date dateNow = new Date();
					String dateLabel = DateFormat
							.getMediumDateFormat(getActivity()).format(dateNow);
					InboxMessage message = new InboxMessage(1,
							InboxMessage.MESSAGE_TYPE_BE,
							InboxMessage.MESSAGE_TYPE_BE_LABEL, statusMessage, dateLabel);
					Utils.saveInboxMessage(getActivity(), app, message);
					// The name comes from cust_name when the reply has it; otherwise
					// Utils.parseCustomerName is given the message and the current name.
					if (jsonParams.has("cust_name"))
						app.getUser_2().setName(jsonParams.getString("cust_name"));
					else {
						// default the name to whatever the user has.
						app.getUser_2().setName(
								Utils.parseCustomerName(statusMessage, app.getUser_2()
										.getName()));
					}
					persistServiceOptions(dateLabel, app.getUser_2().getName());
				} else {
					dialogTitle = "Failure";
				}
			} catch (Exception e) {
				// Any failure, including a reply missing status or message, becomes status 4 with
				// a generic message, extended with a connection hint when the device is offline.
				serviceStatus = 4;
				dialogTitle = "Failure";
				statusMessage = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>1");
				if (!Utils.isOnline(getActivity()))
					statusMessage = "An error occurred. Kindly check your internet connection";
			}
			// The outcome travels through fields rather than the return value.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			try {
				// 404 shows the profile reset dialog, and 301 means the server wants a service
				// authorization code. On 301 the progress dialog is left showing. The
				// timer's onFinish checks that dialog to tell whether a request is still waiting
				// for its code.
				if (serviceStatus == 404) {
					progressDialog.dismiss();
					Utils.showProfileResetDialog(getActivity());
				} else if (serviceStatus == 301) {
					startServiceAuthTimer();
				} else {

					// On any other status the progress dialog is closed and the status screen
					// opens, including for 4 and other failures.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					showServiceStatusDialog(statusMessage, amount,
							"Amount Transferred");

					if (serviceStatus == 1) {
						// Caching the PIN on the user object lets the next submit skip the
						// passcode screen.
						app.getUser_2().setPin(pin);

						app.startResetPinTimer();
					}
				}
			} catch (Exception e) {
				Log.e(">>>>", ">>>>>>>exception>>>>2");
			}
		}
	}

	/**
	 * The second round sends the same PIN together with the code; serviceAuthRef still holds the
	 * reference from the 301 reply. The progress dialog left open by the first round is shown
	 * again by onPreExecute.
	 */
	private void submitServiceAuth(String serviceAuthCode) {
		clientStamp = "";
		MakeRequestTask requestTask = new MakeRequestTask(pin,
				0.0, recipientAcc, serviceAuthCode);
		requestTask.execute();
	}

	/**
	 * Request code 522 is matched in onActivityResult.
	 */
	private void showPassCodeDialog() {

		Intent intent = new Intent(getActivity(), PasscodeActivity.class);
		startActivityForResult(intent, 522);
		getActivity().overridePendingTransition(R.anim.right_slide_in,
				R.anim.right_slide_out);
	}

	/**
	 * The PIN is read from the application's temporary PIN, not from the result intent. Only
	 * RESULT_OK with a non-empty temporary PIN proceeds; a cancel or an empty PIN does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(">>>>", "------Req code: " + requestCode + "; Res code: " + resultCode);

		if (requestCode == 522) {
			if (app == null)
				app = (MyApplication) getActivity().getApplication();
			if (resultCode == Activity.RESULT_OK) {
				if (app != null && app.getTempPin() != null
						&& app.getTempPin().length() > 0)
					onPinEntered(app.getTempPin());
			}
		}
	}

	/**
	 * Can also be called directly with a PIN; an empty string leads to the "Please enter pin"
	 * toast in submitRequest.
	 */
	public void onPinEntered(String enteredPass) {
		// carry out operations needing passcode
		pin = enteredPass;
		submitRequest();
	}

	/**
	 * After this, submitRequest refuses to send until a PIN is set again.
	 */
	private void resetPin() {
		pin = "";
	}
}
