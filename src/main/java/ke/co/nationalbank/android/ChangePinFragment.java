/*
 * Runs a change-PIN screen: the user types the current PIN and a new PIN twice, the input is
 * checked locally, and a background task posts the change to the server. When the server replies
 * 301, the task keeps the returned auth reference and the fragment waits up to 30 seconds for a
 * broadcast carrying the SMS auth code. If none arrives, a manual entry dialog appears instead,
 * and either way a second request is sent with that code. PINs, phone number, dialing code and
 * product live in static fields that the task reads as they stand when it runs. On activation
 * success the profile is saved to preferences and OK restarts HomeActivity in a cleared task.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePinFragment extends Fragment {
	
	private EditText txtCurrentPin, txtNewPin, txtNewPinConfirm;
	private TextView txtCurrentPinLine, txtNewPinLine, txtNewPinConfirmLine, txtLinkSubmit;
	private LinearLayout linkSubmit;
	private MyApplication app;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private ProgressDialog progressDialog;
	private Typeface tf, tf2, tf3;
	private AlertDialog resultDialog;
	
	/**
	 * Filled and trimmed by changePin; ChangePinTask reads these strings, not the EditText
	 * widgets, from its background thread.
	 */
	public static String newPin = "", currentPin = "", newPinConfirm = "";
	
	/**
	 * Read by ChangePinTask and passed unchanged to ServerCommunication.changePin; this class does
	 * not assign it.
	 */
	public static int customerProduct;

	/**
	 * Cleared to empty before each auth-code submission and on retry; this class does not read it
	 * otherwise.
	 */
	public static String clientStamp = "";
	public static String dialingCode = "", phoneNumber ="";
	
	/**
	 * CURRENT_PIN is a one-shot prefill: initializeTextViews copies a non-empty value into the
	 * current-PIN field and then clears it, so a later view recreation starts empty.
	 */
	public static String currentPinHint = "Current PIN", CURRENT_PIN = "";
	
	public static String CHANGE_PIN_TITLE = "Change Pin", CURRENT_PIN_HINT = "Current PIN", ONE_TIME_PIN_HINT = "One Time PIN";
	public static String WRONG_CURRENT_PIN_MESSAGE = "The current pin entered is wrong. Please enter your current Mobi pin";
	public static String WRONG_ONE_TIME_PIN_MESSAGE = "The one time pin entered is wrong. Please enter the one time that was sent to you";
	
	/**
	 * Replaces the server's message whenever the reply status is 503.
	 */
	public static String wrongCurrentPinMessage = "The current pin entered is wrong. Please enter your current Mobi pin";
	
	public static ChangePinFragment create(){
		return new ChangePinFragment();
	}
	
	/**
	 * Set by the SMS broadcast receiver and checked by the timer, so the manual dialog opens only
	 * when no code arrived; reset on each changePin attempt.
	 */
	private boolean SMSReceived = false;
	/**
	 * Empty on the first request; holds the reference from a 301 reply so the follow-up request
	 * can send it back.
	 */
	private String serviceAuthRef = "";
	
	/**
	 * Sent to the server with every change request; assigned in onActivityCreated.
	 */
	int phoneType;

	private boolean HMS_SMS_BROADCAST_PROCESSING_IN_PROGRESS = false;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Loaded once and shared by the fields and every dialog: tf for body text, tf2 for dialog
		// titles, tf3 for dialog buttons.
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only looks up views; fonts, hints, listeners and preferences are applied in
		// onActivityCreated, once the activity exists.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.change_pin, container, false);
		
		txtCurrentPin = (EditText) rootView.findViewById(R.id.current_pin);
		txtNewPin = (EditText) rootView.findViewById(R.id.new_pin);
		txtNewPinConfirm = (EditText) rootView.findViewById(R.id.new_pin_confirm);
		
		txtCurrentPinLine = (TextView) rootView.findViewById(R.id.current_pin_line);
		txtNewPinLine = (TextView) rootView.findViewById(R.id.new_pin_line);
		txtNewPinConfirmLine = (TextView) rootView.findViewById(R.id.new_pin_confirm_line);
		
		txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
		linkSubmit = (LinearLayout) rootView.findViewById(R.id.link_submit);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// app, progressDialog, settings and editor must be set before any click, because the
		// submit path reaches ChangePinTask and persistProfile, which use them.
		app = (MyApplication) getActivity().getApplication();
		progressDialog = new ProgressDialog(getActivity());
		// Private preferences file, read by retrieveCustomerProduct and written through editor by
		// persistProfile.
		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		
		editor = settings.edit();
				
		setTextViewOptions();	
		
		initializeTextViews();
		
		linkSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				changePin();
				
			}
		});
		
		// Keeps the soft keyboard hidden on entry even though initializeTextViews gives a field
		// focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		
		if (Utils.isHmsAvailable(getActivity())) {
			this.phoneType = HomeActivity.PHONE_TYPE;			
		} else {
			this.phoneType = 1;
		}

		this.phoneType = HomeActivity.PHONE_TYPE;
		
	}
	

	private void setTextViewOptions() {
		
		txtCurrentPin.setTypeface(tf);
		txtNewPin.setTypeface(tf);
		txtNewPinConfirm.setTypeface(tf);
		txtLinkSubmit.setTypeface(tf);
		
	}
	
	private void initializeTextViews(){
		
		//Current Pin
		txtCurrentPin.setHint(currentPinHint.toUpperCase());
		
		// Example: with CURRENT_PIN = "1234" the field shows 1234 and focus jumps to the new PIN;
		// with "" the user starts in the current-PIN field.
		if(!CURRENT_PIN.equals("")){
			txtCurrentPin.setText(CURRENT_PIN);
			
			txtNewPin.requestFocus();
			
		}else{	
			txtCurrentPin.requestFocus();
		}
		
		CURRENT_PIN = "";
		
		// Each watcher turns its underline back to white as soon as the text changes, undoing the
		// red marking changePin sets on failed validation.
		txtCurrentPin.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				txtCurrentPinLine.setBackgroundResource(android.R.color.white);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		//New Pin
		txtNewPin.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				txtNewPinLine.setBackgroundResource(android.R.color.white);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		//New Pin Confirm
		txtNewPinConfirm.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				txtNewPinConfirmLine.setBackgroundResource(android.R.color.white);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
	}
			
	/**
	 * Checks run in order. If any field is empty, each empty underline turns red. Otherwise, after
	 * trimming, a new PIN under 4 characters fails, then a mismatch clears the confirmation field.
	 * Only when all checks pass does the SMS listener start, and that leads to the request.
	 * Example: new PIN "12 " with confirm "12" passes the empty test, trims to "12", and since 2 <
	 * 4 "Pin too short" is shown.
	 */
	private void changePin(){
		
		currentPin = txtCurrentPin.getText().toString();
		newPin = txtNewPin.getText().toString();
		newPinConfirm = txtNewPinConfirm.getText().toString();
		
		if (currentPin.equals("") || newPin.equals("") || newPinConfirm.equals(""))
		{	
			if (currentPin.equals("")) 
				txtCurrentPinLine.setBackgroundResource(R.color.red_text_color);
			if (newPin.equals("")) 
				txtNewPinLine.setBackgroundResource(R.color.red_text_color);
			if (newPinConfirm.equals("")) 
				txtNewPinConfirmLine.setBackgroundResource(R.color.red_text_color);
			
			Toast.makeText(getActivity(), "Please fill all the fields", Toast.LENGTH_LONG).show();
		}		
		else
		{
			currentPin = currentPin.trim();
			newPin = newPin.trim();
			newPinConfirm = newPinConfirm.trim();
			
			if (newPin.length() < 4)
			{
				txtNewPinLine.setBackgroundResource(R.color.red_text_color);
				Toast.makeText(getActivity(), "Pin too short", Toast.LENGTH_LONG).show();
			}
			else if (!newPin.equals(newPinConfirm))
			{
				txtNewPinLine.setBackgroundResource(R.color.red_text_color);
				Toast.makeText(getActivity(), "Please confirm password again", Toast.LENGTH_LONG).show();
				txtNewPinConfirm.setText("");			
			}
			else
			{
				
				// Clears state from an earlier attempt, so the first request goes out without an
				// auth reference and the timer cannot see a stale received flag.
				this.serviceAuthRef = "";
				this.SMSReceived = false;
				
				startSmsRetrieverListener();
								
			}
			
		}
		
	}
	
	/**
	 * Sends the first request with an empty auth code; the server may answer 301 to ask for the
	 * SMS code.
	 */
	private void submitRequest_post() {
		new ChangePinTask("").execute();
	}
	
	
	
	/**
	 * GMS is tested before HMS, so a device that has both takes the Android path.
	 */
	private void startSmsRetrieverListener() {
		
		if (Utils.isGmsAvailable(this.getContext())) {
			
			Log.e(">>>>>>>", ">>>>>>>>>>>>>GMS available::startSmsRetrieverListener_Android");
			startSmsRetrieverListener_Android();
			
		} else if (Utils.isHmsAvailable(this.getContext())) {
			
			Log.e(">>>>>>>", ">>>>>>>>>>>>>HMS available::startSmsRetrieverListener_Huawei");
			startSmsRetrieverListener_Huawei();
			
		} else {
			
			Log.e(">>>>>>>", ">>>>>>>>>>>>>Neither GMS nor HMS available::");			
			
			Toast.makeText(getActivity(), "Google Play Services not available", Toast.LENGTH_LONG).show();
		
		}
		
	}
	
	
	private void startSmsRetrieverListener_Android() {
		
		// Stays 0 when the Play Services package is not found, which sends the request at once
		// without starting the retriever.
		long long_version_code = 0L;
		
		try {
			PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0);

			long_version_code = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}

		Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>v::"+long_version_code);
		
		// Older Play Services versions have no SMS Retriever API
		if (long_version_code < 10200000) {
			
			submitRequest_post();
			
		} else {
			
			
			// Submits on both success and failure, so a failed retriever start never blocks the
			// PIN change; without an executor these listeners run on the main thread, where
			// AsyncTask.execute must be called.
			SmsRetrieverClient client = SmsRetriever.getClient(getActivity());

			Task<Void> task = client.startSmsRetriever();
			
			task.addOnSuccessListener(new OnSuccessListener<Void>() {
				
				@Override
				public void onSuccess(Void result) {
					
					submitRequest_post();
					
				}
			});
			
			task.addOnFailureListener(new OnFailureListener() {
				
				@Override
				public void onFailure(@NonNull Exception e) {
					
					submitRequest_post();
					
				}
			});
			
						
		}
		
	}
	
	private void startSmsRetrieverListener_Huawei() {
		
	}
	
	/**
	 * Each run shows the shared progress dialog, calls the server with the static PINs and the
	 * current serviceAuthRef, and leaves its outcome in status and statusMessage. doInBackground
	 * returns null, so onPostExecute decides from status alone.
	 */
	private class ChangePinTask extends AsyncTask<String, Void, Boolean>{
		
		/**
		 * Server status, or 4 when any exception was caught in doInBackground.
		 */
		private int status;
		private String statusMessage;
		
		private String serviceAuthCode;
		
		public ChangePinTask(String serviceAuthCode) {			
			this.serviceAuthCode = serviceAuthCode;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Processing...");
			progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... urls) {
			
			try {
								
				// Runs off the UI thread but calls getActivity() throughout, so the fragment must
				// stay attached until the reply is handled.
				UserUtils.refreshApplicationObject(getActivity(), app);
				
				String phoneId = Installation.id(getActivity());
				
				Log.e(">>>>", "check 1 phoneid: "+phoneId);
				
				String imsi = Utils.getIMSI(getActivity(), app);
				
				Log.e(">>>>", "check 1 imsi: " + imsi);
				
				// On the first call serviceAuthRef and serviceAuthCode are both empty; on the
				// follow-up they carry the 301 reference and the SMS or typed code.
				JSONObject response = ServerCommunication.changePin(getActivity(), new MCrypt(app, true), app, customerProduct, phoneId, imsi,  phoneNumber, currentPin, newPin
						, dialingCode, serviceAuthRef, this.serviceAuthCode, phoneType);
				
				status = response.getInt("status");
				statusMessage = response.getString("message");

				// 301: the server waits for the service auth code sent by SMS
				if(status == 301){
					// Stored on the fragment so the next ChangePinTask, started by the receiver or
					// the manual dialog, sends it back.
					serviceAuthRef = response.getString("svc_auth_ref");
				}else if(status == 503){
					statusMessage = wrongCurrentPinMessage;
				}else if(status == User.USER_STATUS_ACTIVATED){
					
					// Arrives encrypted; persistProfile decrypts it only to pick the default
					// account and stores this original string.
					String accounts = response.getString("accounts");
					
					persistProfile(phoneNumber, accounts, imsi);
					
					Utils.saveWelcomeShownToPreferences(ChangePinFragment.this.getActivity());
					
				}
												
			} catch (JSONException e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
				
				// Any failure, including a reply without status or message, becomes status 4 with
				// a generic message, which onPostExecute shows in an Oops dialog.
				status = 4;
				statusMessage = "Sorry an error occurred while processing request";
				
			} catch (IOException e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
				
				status = 4;
				statusMessage = "Sorry an error occurred while processing request";
				
			}catch (Exception e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
				
				status = 4;
				statusMessage = "Sorry an error occurred while processing request";
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {			
			
			try{
				
				// On 301 the progress dialog stays up through the 30-second wait; the timer or the
				// next task's onPostExecute dismisses it.
				if (status == 301)
					startServiceAuthTimer();
				else
				{
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					
					if (status == User.USER_STATUS_ACTIVATED) {						
						showResultDialog("Success", statusMessage, "OK", true);
					} else {
						showResultDialog("Oops", statusMessage, "OK", false);
					}
				}
				
			}catch(Exception ex){
				
			}
			
		}
    }
	
	private void openHomeActivity() {
		Intent intent = new Intent(getActivity(), HomeActivity.class);
		// NEW_TASK together with CLEAR_TASK drops the current back stack, so Back from
		// HomeActivity does not return to this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	
	/**
	 * Returns the stored product, or 1 when the key is absent.
	 */
	private int retrieveCustomerProduct() {
		return settings.getInt("PS_USER_CUSTOMER_PRODUCT", 1);
	}
		
	/**
	 * Builds a one-button dialog and keeps it in resultDialog for the OK handler. Only a success
	 * dialog navigates home on OK. Closing it with Back or an outside touch just dismisses it,
	 * with no navigation.
	 */
	private void showResultDialog(String title, String summary, String action, final boolean success) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_view_results, null);
		final TextView titleView = (TextView) layout.findViewById(R.id.title);
		final TextView summaryView = (TextView) layout.findViewById(R.id.summary);
		final TextView actionOkView = (TextView) layout.findViewById(R.id.action_ok);
		final TextView actionCancelView = (TextView) layout.findViewById(R.id.action_cancel);
		
		// The summary is rendered as styled HTML, so markup in server messages shows as
		// formatting.
		summaryView.setText(MyApplication.getStyledTextFromHtml(summary));
		titleView.setText(title);
		actionOkView.setText(action);		
		actionCancelView.setVisibility(View.GONE);
		
		titleView.setTypeface(tf2); 
		summaryView.setTypeface(tf);
		actionOkView.setTypeface(tf3);
		actionCancelView.setTypeface(tf3);
		
		summaryView.setLineSpacing(0.0f, 1.3f);
			
		builder.setView(layout);
		resultDialog = builder.create();
		
		Window window = resultDialog.getWindow();
		WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		// The screen behind the dialog is not dimmed.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);
		
		actionOkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				if (success) {
					openHomeActivity();
				}
			}
		});
				
		resultDialog.show();
	}
	
	/**
	 * Decrypts accounts, picks the default account from the JSON, re-encrypts it as hex, and saves
	 * the login state with one synchronous commit. A decrypt or JSON failure throws into
	 * doInBackground, which then reports status 4 even though the server reply was a success.
	 */
	private void persistProfile(String phoneNumber, String accounts, String simCardIMSI) throws Exception{
		MCrypt mCrypt = new MCrypt(app, true);
		String accountsDecrypted =  new String(mCrypt.decrypt(accounts)).trim();		
		String defaultAccount = MCrypt.bytesToHex(mCrypt.encrypt(Utils.getDefaultUserAccount(new JSONObject(accountsDecrypted))));
		
		Log.i(">>>>>ACCS>>>>>>", ">>>>>ACCS 112334>>>>>>"+defaultAccount+">>");
		
		editor.putBoolean("PS_USER_LOGGED_IN", true);
		editor.putString("PS_USER_PHONE_NUMBER", phoneNumber);
		editor.putString("PS_USER_ACCOUNTS", accounts);
		editor.putString("PS_DEFAULT_ACCOUNT", defaultAccount);
		editor.putString("PS_SIMCARD_IMSI", simCardIMSI);
		// commit blocks until written; this is acceptable because the caller runs on the task's
		// background thread.
		editor.commit();
	}
	
	/**
	 * Handles the broadcast registered in onResume. SMSReceived is set first so the timer will not
	 * open the manual dialog. The code is then read from an extra and sent at once in a new
	 * ChangePinTask; a missing extra gives a null code, which is still submitted.
	 */
	private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	        SMSReceived = true;
	        
	        try
	        {	            	         
	        	
	        	String svcAuthCode = intent.getStringExtra("KCBSVCAUTHCODE");
	        	
	        	submitServiceAuth(svcAuthCode);
	        	
	            Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");

	        }catch(Exception e){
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
	 * Cancelling before starting restarts the countdown from the full 30 seconds if another 301
	 * arrives during a wait.
	 */
	public void startServiceAuthTimer() {
		
		timer.cancel();
		timer.start();
		
	}
	
	// Falls back to manual entry when the auth code SMS does not arrive in time
	private CountDownTimer timer = new CountDownTimer(30000, 1500) {
		
		// Ticks do nothing; only onFinish acts, 30 seconds after start.
		@Override
		public void onTick(long millisUntilFinished) {			
		}
		
		@Override
		public void onFinish() {
			
			// The progress-dialog check means the manual prompt opens only while the request is
			// still pending; if a result already dismissed the dialog, the timer ends quietly.
			if (!SMSReceived)
			{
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
	
	private void showManualServiceAuthDialog_1() {
		
		String title = "Oops!";
		String summary =  "Seems like we did not receive the Authorization Code in time.";
		String positiveLabel = "RETRY";
		String negativeLabel = "CANCEL";
		
		showResultDialog_RetryService(title, summary, positiveLabel, negativeLabel);
		
	}
	
	/**
	 * Two-button dialog stored in resultDialog. RETRY clears clientStamp and reruns changePin with
	 * whatever the fields now hold, repeating validation and the SMS step. CANCEL finishes the
	 * host activity.
	 */
	private void showResultDialog_RetryService(String title, String summary, String positiveLabel, String negativeLabel) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_view, null);
		final TextView titleView = (TextView) layout.findViewById(R.id.title);
		final TextView summaryView = (TextView) layout.findViewById(R.id.summary);
		final TextView actionOkView = (TextView) layout.findViewById(R.id.action_ok);
		final TextView actionCancelView = (TextView) layout.findViewById(R.id.action_cancel);
		
		summaryView.setText(MyApplication.getStyledTextFromHtml(summary));
		titleView.setText(title);
		actionOkView.setText(positiveLabel);
		actionCancelView.setText(negativeLabel);		
		
		titleView.setTypeface(tf2); 
		summaryView.setTypeface(tf);
		actionOkView.setTypeface(tf);
		actionCancelView.setTypeface(tf);
		
		summaryView.setLineSpacing(0.0f, 1.4f);
		
		
		builder.setView(layout);
		resultDialog = builder.create();
		
		Window window = resultDialog.getWindow();
		WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
		
		
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);
		
		actionOkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				clientStamp = "";
				
				
				changePin();
				
			}
		});
		
		actionCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				
				getActivity().finish();
				
			}
		});
		
		
		resultDialog.show();
	}
	
	
	
	/**
	 * Lets the user type the auth code when the SMS did not arrive. Empty input only marks the
	 * field invalid and keeps the dialog open. Back dismisses it without resubmitting, but outside
	 * touches are ignored.
	 */
	private void showManualServiceAuthDialog() {
		
		final String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE; 
		final String summary =  Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
		String positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;
		
		final AlertDialog manualActivationDialog;

		
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_view_manual_activation, null);
		final TextView titleView = (TextView) layout.findViewById(R.id.title);
		final TextView summaryView = (TextView) layout.findViewById(R.id.summary);
		final EditText txtServiceAuthCode = (EditText) layout.findViewById(R.id.activation_code);
		final TextView actionOkView = (TextView) layout.findViewById(R.id.action_ok);
		final TextView actionCancelView = (TextView) layout.findViewById(R.id.action_cancel);
		
		txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
		
		titleView.setText(title);
		summaryView.setText(summary);
		actionOkView.setText(positiveLabel);	
		
		titleView.setTypeface(tf2); 
		summaryView.setTypeface(tf);
		actionOkView.setTypeface(tf3);
		actionCancelView.setTypeface(tf3);
		
		actionCancelView.setVisibility(View.GONE);
		
		summaryView.setLineSpacing(0.0f, 1.3f);
		
		builder.setView(layout);
		manualActivationDialog = builder.create();
		
		Window window = manualActivationDialog.getWindow();
		WindowManager.LayoutParams wlp = manualActivationDialog.getWindow().getAttributes();
		
		
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		manualActivationDialog.setCancelable(true);
		manualActivationDialog.setCanceledOnTouchOutside(false);
		
		actionOkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String serviceAuthCode = txtServiceAuthCode.getText().toString().trim();
				
				if (serviceAuthCode.equals("")) {
					txtServiceAuthCode.setBackgroundResource(R.drawable.card_bg_edit_text_invalid_msisdn);
				}else{
					manualActivationDialog.dismiss();
					// Dismisses first so the dialog cannot submit twice, then sends the typed code
					// with the stored serviceAuthRef.
					submitServiceAuth(serviceAuthCode);
				}
				
			}
		});
		
		
		// Reset the invalid highlight once the user edits the code.
		manualActivationDialog.show();
		
		//Reset the invalid highlight once the user edits the code
		txtServiceAuthCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				txtServiceAuthCode.setBackgroundResource(R.drawable.card_bg_edit_text_activate);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
				
	}
	
	/**
	 * Every auth-code submission, from SMS or manual entry, goes through here and reuses
	 * serviceAuthRef from the 301 reply.
	 */
	private void submitServiceAuth(String serviceAuthCode) {
		
		clientStamp = "";
		
		new ChangePinTask(serviceAuthCode).execute();
		
	}
		
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
		}
		
		//Register for receiving sms
		
		IntentFilter intentFilter = new IntentFilter("KCBPcpMessage.intent.MAIN");
		
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast. Registration is
		// paired with unregistering in onPause, so codes are accepted only while the screen is
		// resumed.
		getActivity().registerReceiver(incomingActivationSmsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		
		if ((!Utils.isGmsAvailable(getActivity())) && Utils.isHmsAvailable(getActivity())) {
			Log.e(">>>>>>", ">>>>>>>registered HMS SMS Receiver::::");
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		//unregister ANDROID SMS receiver
		
		getActivity().unregisterReceiver(incomingActivationSmsReceiver);
		
		//unregister HMS SMS receiver
		
		try {
			
			// Any exception from unregistering, for example for a receiver that is not registered,
			// is logged and swallowed so onPause still completes.
			if (otpSmsBroadcastReceiver_Huawei != null
					&& (!Utils.isGmsAvailable(getActivity()) && Utils.isHmsAvailable(getActivity()))) {
				
				getActivity().unregisterReceiver(otpSmsBroadcastReceiver_Huawei);
				
				Log.e(">>>>>>", ">>>>>>>>>>>>>>>>>>>> HMS ::: SMS Receiver unregistered");				
			}
			
		} 
		catch (Exception ex) {
			Log.e(">>>>>>", "HMS ::: exception while unregistering SMS Receiver::"+ex);
		}
		
	}

}
