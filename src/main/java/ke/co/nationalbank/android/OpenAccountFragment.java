/*
 * Collects a customer's name, ID number, phone number, date of birth and account type, then opens
 * an account in two server steps with a verification code in between. Submitting validates the
 * form, splits the name and runs InitiateOpenAccountTask, which fetches and RSA-decrypts an app
 * key before asking the server to start the opening. On status 1 it waits up to 30 seconds for the
 * code to arrive as a broadcast. If none arrives, it asks the user to type the code. Either path
 * calls openAccount, whose OpenAccountTask sends every field and shows a result dialog chosen by
 * the returned status.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
import com.renlelix.encryption.RSAEncryptor;
import com.renlelix.utils.Installation;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background tasks read this fragment's fields directly, so the form fields, name parts and
 * application key must be set before a task starts.
 */
@SuppressWarnings("deprecation")
public class OpenAccountFragment extends Fragment {

	/**
	 * Created in onCreate and used only by logAccountCreation to record the outcome of each
	 * opening attempt.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * Static, so these values outlive the fragment; initializeTextViews prefills three of them
	 * into the form, and both tasks read them while running.
	 */
	public static String names = "";
	public static String phoneNumber = "";
	public static String idNumber = "";
	public static String dob = "";
	/**
	 * "1" when the first account option is selected and "2" for the second; initializeTextViews
	 * resets it to "1" on every new view.
	 */
	public static String accountType = "";

	private EditText txtNames, txtIdNumber, txtPhoneNumber, dateOfBirth;
	private TextView txtConventional, txtAmanah;
	/**
	 * These views act as underlines whose background colour marks a field red after a failed
	 * submit and black once the user edits it; txtBirthLine is bound to the email_line id.
	 */
	private TextView txtLineName, txtLineIdNumber,
					 txtLinePhoneNumber, txtBirthLine, txtLinkSubmit;
	private RelativeLayout linkSubmit, linkCancel, linkConventionalAccount, linkAmanahAccount;
	/**
	 * One field is reused for every result dialog, and each OK or PROCEED handler dismisses
	 * whichever dialog this field holds at that moment.
	 */
	private AlertDialog resultDialog;
	/**
	 * Created in onActivityCreated and kept on screen across the first request, the wait for the
	 * code and the second request.
	 */
	private ProgressDialog progressDialog;	
	private AppCompatRadioButton radioConvetionalAccount, radioAmanahAccount;
	
	private Typeface robotoLight, robotoRegular, robotoMedium;


	private MyApplication app;
	
	/**
	 * Cleared when a new opening starts and set by the broadcast receiver; the timer's onFinish
	 * reads it to decide whether manual entry is needed.
	 */
	private boolean SMSReceived = false;
	
	/**
	 * Filled by onSubmitClicked just before the first request and read later by OpenAccountTask to
	 * build the customer detail.
	 */
	private String firstName = "", middleName = "", surname = "";
		
	private SharedPreferences settings;
	/**
	 * Created once in onActivityCreated, so every persist method depends on that callback having
	 * run first.
	 */
	private SharedPreferences.Editor editor;

	public static OpenAccountFragment create() {
		return new OpenAccountFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Typefaces are loaded from assets once per fragment here, so setTextViewOptions and the
		// manual dialog can reuse them.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

		robotoLight = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		robotoRegular = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		robotoMedium = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.open_account, container, false);

		txtNames = (EditText) root.findViewById(R.id.name);
		txtPhoneNumber = (EditText) root.findViewById(R.id.phone_number);
		txtIdNumber = (EditText) root.findViewById(R.id.id_number);
		dateOfBirth = (EditText) root.findViewById(R.id.date_of_birth);
		linkSubmit = (RelativeLayout) root.findViewById(R.id.link_submit);
		linkCancel = (RelativeLayout) root.findViewById(R.id.link_cancel);
		
		txtLinkSubmit = (TextView) root.findViewById(R.id.link_submit_label);

		txtLineName = (TextView) root.findViewById(R.id.name_line);
		txtLineIdNumber = (TextView) root.findViewById(R.id.id_number_line);
		txtLinePhoneNumber = (TextView) root.findViewById(R.id.phone_number_line);
		txtBirthLine = (TextView) root.findViewById(R.id.email_line);

		linkConventionalAccount = (RelativeLayout) root.findViewById(R.id.rel_conventional_account);
		linkAmanahAccount = (RelativeLayout) root.findViewById(R.id.rel_amanah_account);
		
		txtConventional = (TextView) root.findViewById(R.id.txt_conventional);
		txtAmanah = (TextView) root.findViewById(R.id.txt_amanah);
		
		radioConvetionalAccount = (AppCompatRadioButton) root.findViewById(R.id.radio_conventional_account);
		radioAmanahAccount = (AppCompatRadioButton) root.findViewById(R.id.radio_amanah_account);


		return root;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);

		 // The back key can dismiss this dialog, but a touch outside cannot; once it is dismissed,
		 // the timer no longer offers manual code entry.
		 progressDialog = new ProgressDialog(getActivity());
    	progressDialog.setCancelable(true);
    	progressDialog.setCanceledOnTouchOutside(false);
    	
		// The application object carries the decrypted key and IV between the two requests and is
		// handed to MCrypt and Utils.getIMSI.
		app = (MyApplication) getActivity().getApplication();
		
		// The mask object is created for the date-of-birth field and is not stored.
		new DateInputMask(dateOfBirth);

		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs",
				Context.MODE_PRIVATE);
		editor = settings.edit();	

		// Both setup calls need the views found in onCreateView, and initializeTextViews also sets
		// the default account type.
		setTextViewOptions();

		initializeTextViews();

		linkSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onSubmitClicked();

			}
		});
		
		linkCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Cancel closes the host activity straight away, with no confirmation and no
				// saving of the typed fields.
				getActivity().finish();

			}
		});
		
		// keep the soft keyboard hidden
		getActivity().getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
	
	
	/**
	 * Applies the light typeface to the four inputs, the submit label and both account-option
	 * labels.
	 */
	private void setTextViewOptions() {

		txtNames.setTypeface(robotoLight);
		txtIdNumber.setTypeface(robotoLight);
		txtPhoneNumber.setTypeface(robotoLight);
		dateOfBirth.setTypeface(robotoLight);
		txtLinkSubmit.setTypeface(robotoLight);
		txtAmanah.setTypeface(robotoLight);
		txtConventional.setTypeface(robotoLight);

	}

	/**
	 * Prefills from the static fields, selects the first account type, and wires the option and
	 * underline listeners.
	 */
	private void initializeTextViews() {

		txtNames.setText(names);
		txtPhoneNumber.setText(phoneNumber);
		txtIdNumber.setText(idNumber);
		
		// The default selection must match the accountType value set below, because the tasks send
		// accountType and not the radio state.
		radioConvetionalAccount.setChecked(true);
		radioAmanahAccount.setChecked(false);
		
		accountType = "1";

		// The row handlers and the radio handlers below each set both buttons and accountType
		// together, so the checked button and the sent value always agree.
		linkConventionalAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				radioConvetionalAccount.setChecked(true);
				radioAmanahAccount.setChecked(false);
				accountType = "1";
			}
			
		});

		linkAmanahAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				radioConvetionalAccount.setChecked(false);
				radioAmanahAccount.setChecked(true);
				accountType = "2";
			}
			
		});

		radioAmanahAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				radioConvetionalAccount.setChecked(false);
				radioAmanahAccount.setChecked(true);
				accountType = "2";
			}
			
		});

		radioConvetionalAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				radioConvetionalAccount.setChecked(true);
				radioAmanahAccount.setChecked(false);
				accountType = "1";
			}
			
		});

		// Each of these watchers turns its underline black on any edit, undoing the red that
		// onSubmitClicked sets for an empty field.
		txtNames.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				txtLineName.setBackgroundResource(R.color.nat_black_color);
			}
		});

		txtIdNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				txtLineIdNumber.setBackgroundResource(R.color.nat_black_color);
			}
		});

		dateOfBirth.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				txtBirthLine.setBackgroundResource(R.color.nat_black_color);
			}
		});

		txtPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				txtLinePhoneNumber.setBackgroundResource(R.color.nat_black_color);
			}
		});
	}
	
	/**
	 * Writes the trimmed input back into the static fields, marks each empty field red, and only
	 * starts the first request when all four are filled and the phone number is valid.
	 */
	private void onSubmitClicked() {
		
		names = txtNames.getText().toString().trim();
	 	phoneNumber = txtPhoneNumber.getText().toString().trim();
	 	idNumber = txtIdNumber.getText().toString().trim();
	 	dob = dateOfBirth.getText().toString().trim();

		// Fields are checked after trim, so a field with only spaces counts as empty.
		if (names.equals("") || phoneNumber.equals("") || idNumber.equals("") || dob.equals("")) {
			
			if (names.equals("")) {

				txtLineName.setBackgroundResource(R.color.red_text_color);

			}

			if (idNumber.equals("")) {

				txtLineIdNumber.setBackgroundResource(R.color.red_text_color);

			}

			if (phoneNumber.equals("")) {

				txtLinePhoneNumber.setBackgroundResource(R.color.red_text_color);

			}

			if (dob.equals("")) {

				txtBirthLine.setBackgroundResource(R.color.red_text_color);
			}

		 	Toast.makeText(getActivity(), "Enter all fields", Toast.LENGTH_SHORT).show();

    	} else {

		    // The static phoneNumber is overwritten with the formatted number, so both requests
		    // send this form and a later view prefills it.
		    phoneNumber = MSISDNUtils.formatMSISDN(phoneNumber, "254");

			// An invalid number only turns its underline red, with no toast, and no request is
			// sent.
			if (!MSISDNUtils.validatePhoneNumber(phoneNumber)) {

				txtLinePhoneNumber.setBackgroundResource(R.color.red_text_color);

			} else {
				
		 		// Splits on single spaces. "John Kamau Otieno" gives first John, middle Kamau,
		 		// surname Otieno, "John Otieno" gives an empty middle name and "John" is also the
		 		// surname. Words after the third are not used here, and a double space yields an
		 		// empty part.
		 		String[] splited_names = names.split(" ");
		 		// names is known to be non-empty here, so the split gives at least one element and
		 		// index 0 and length - 1 are both valid.
		 		int length = splited_names.length;
		 		
		 		firstName = splited_names[0];
		 		
		 		if (splited_names.length > 2) {
		 			
		 			surname = splited_names[2];
		 			middleName = splited_names[1];
		 			
		 		} else {
		 			
		 			surname = splited_names[length - 1];
		 			middleName = "";
		 		}
		 		
				initiateOpenAccount();

			}
		}
	}	
	
	/**
	 * Runs the second request with a code that comes either from the broadcast receiver or from
	 * the manual entry dialog.
	 */
	private void openAccount(String verificationCode) {

		OpenAccountTask openAccountTask = new OpenAccountTask(verificationCode);
		openAccountTask.execute();
		
	}
	
	/**
	 * Uses the phone field's window token because any view in the fragment window is enough to
	 * close the keyboard.
	 */
	private void hideKeyboard() {
		
    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	if(txtPhoneNumber != null)
    	imm.hideSoftInputFromWindow(txtPhoneNumber.getWindowToken(), 0);
    } 

	/**
	 * Runs on the thread pool executor, so it does not wait behind other AsyncTasks queued on the
	 * default serial executor.
	 */
	private void initiateOpenAccount() {

		new InitiateOpenAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
	
	/**
	 * Fetches the app key, stores its key and IV on the application, then asks the server to start
	 * the opening; onPostExecute either starts the code wait or shows an error.
	 */
	private class InitiateOpenAccountTask extends AsyncTask<String, Void, Boolean> {
	
	    private String serverStatusMessage;
	    /**
	     * Starts at 4, so any path that never reads a server status ends in the error branch of
	     * onPostExecute.
	     */
	    private int status = 4;
	    
	    @Override
		protected void onPreExecute() {

	    	// Reset before each attempt, so a code received during an earlier attempt cannot stop
	    	// the manual-entry fallback.
	    	SMSReceived = false;
	    	progressDialog.setMessage("Processing...");
			progressDialog.show();

			hideKeyboard();
			
		}
		
		@Override
		protected Boolean doInBackground(String... inputArray) {

			try {
			
				String deviceId = Installation.id(getActivity());
				String imsi = Utils.getIMSI(getActivity(), app);
				String countryCode = "254";
				
				// Only the phone number and country code carry request data here; the other
				// arguments are fixed "0" or empty values.
				JSONObject serverResponse = ServerCommunication
					    .checkCustomerProduct(getActivity(), 
					    					  "0", 
					    					  "0", 
					    					  phoneNumber, 
					    					  "0", 
					    					  countryCode,
					    					  "");

				String encryptedAppKey = serverResponse.getString("appk");
				
				if (encryptedAppKey != null) {
				
					// the app key holds the secret key and IV, RSA-encrypted
		    		RSAEncryptor rsaEncryptor = new RSAEncryptor();
		    		String rsaDecryptedAppKey = new String(rsaEncryptor.decrypt(encryptedAppKey));

					if (!rsaDecryptedAppKey.equals("")) {

						// The decrypted text must split into exactly two parts, the secret key and
						// the IV; any other count skips the second request and status stays 4.
						String[] appKeyParts = rsaDecryptedAppKey.split(Configs.USER_KEYS_SEPARATOR);

						if (appKeyParts.length == 2) {
							
							app.setDefaultAppSecretKey(appKeyParts[0]);
							app.setDefaultAppIv(appKeyParts[1]);		
							
							// The key and IV are stored on the application before this request,
							// which receives that application object through MCrypt.
							serverResponse = ServerCommunication.initiateOpenAccount(getActivity(), 
							 													 new MCrypt(app, true), 
							 													 2, 
							 													 deviceId, 
							 													 imsi, 
							 													 phoneNumber, 
							 													 phoneNumber,
							 													 countryCode);

							status = serverResponse.getInt("status");
							serverStatusMessage = serverResponse.getString("message");
					
						}
					}
				}
			    
				
			} catch (IOException e) {
				
				  // Every failure sets the same user message, and status keeps its value, which is
				  // 4 unless a server response was already read.
				  Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
				  serverStatusMessage = "We were unable to verify your phone number";
					
			} catch (JSONException e) {
				
				  Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
				  serverStatusMessage = "We were unable to verify your phone number";
					
			} catch (Exception e) {
				
				  Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
				  serverStatusMessage = "We were unable to verify your phone number";
						
			}		
			
			// onPostExecute decides only from status and serverStatusMessage, not from the
			// returned value.
			return null;
			
		}
		
		@Override
	    protected void onPostExecute(final Boolean success) {
			
			try {
				
				// On success the progress dialog stays up while the timer runs, so the user sees
				// one continuous wait until the code arrives or 30 seconds pass.
				if (status == 1) {

					startVerificationTimer();
									
				} else {
					
					progressDialog.dismiss();

					// Status 1002 gets a fixed message, and otherwise a lost connection replaces
					// the server message, which may be empty if no response was read.
					if (status == 1002) {

						serverStatusMessage = "We were unable to verify your phone number.";

					} else if (!Utils.isOnline(getActivity())) {
						
						serverStatusMessage = "Please check network connectivity and try again";
					}

					resultDialog = new AlertDialog.Builder(getActivity()).create();
					resultDialog.setTitle("Sorry");
					resultDialog.setMessage(serverStatusMessage);
					resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
	
									resultDialog.dismiss();
	
								}
							});
					resultDialog.show();					
				}

			} catch (Exception e) {
				
				
			}
		}
	}	
	
	/**
	 * Saves the welcome flag in the background, then starts HomeActivity as a new task with any
	 * existing activities cleared.
	 */
	private void openHomeActivity() {
	
		persistWelcomeShown();
	
		Intent intent = new Intent(getActivity(), HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		| Intent.FLAG_ACTIVITY_NO_ANIMATION
		| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);

	}
	
	private void persistWelcomeShown() {

		PersistWelcomeShownReadTask persistWelcomeShownReadTask =
		new PersistWelcomeShownReadTask();
		persistWelcomeShownReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 

	}

	/**
	 * Runs the synchronous preference commit off the main thread; the returned value is not used.
	 */
	public class PersistWelcomeShownReadTask extends AsyncTask<String, Void, Boolean> {
	
		@Override
		protected Boolean doInBackground(String... inputArray) {

			saveWelcomeShownToPreferences();
						
			return null;
			
		}
		
	}
	
	/**
	 * commit writes to disk synchronously, so callers run it from doInBackground.
	 */
	private void saveWelcomeShownToPreferences() {
	
		editor.putBoolean("PS_WELCOME_SCREEN_SHOWN", true);
		editor.commit();
	
	}
	
	/**
	 * Called from onPostExecute, so this synchronous commit runs on the main thread.
	 */
	private void persistUserHasAccountFlag(int flag) {

		editor.putInt("PS_USER_HAS_ACC_KEY", flag);
		editor.commit();

	}
	
	/**
	 * Sends every collected field with the verification code, saves the phone number on status 1
	 * or 101, then shows a dialog and logs an analytics event for the status.
	 */
	private class OpenAccountTask extends AsyncTask<String, Void, Boolean> {
		
		private String accountNumber = "your account number";
	    private String serverStatusMessage;
	    private String verificationCode;
	    private int status;
	    
	    public OpenAccountTask(String verificationCode) {
	    	
	    	this.verificationCode = verificationCode;
	    }
	    
	    @Override
		protected void onPreExecute() {

			// The progress dialog is normally still visible from the first request, but it is
			// shown again after the manual dialog path or after the user dismissed it.
			if (!progressDialog.isShowing()) {
				
				progressDialog.show();
			}
			
		}
		
		@Override
		protected Boolean doInBackground(String... inputArray) {

			try {
			
				String deviceId = Installation.id(getActivity());
				String imsi = Utils.getIMSI(getActivity(), app);
				
				// The three name parts from onSubmitClicked are combined by Utils.customerDetail
				// and sent next to the full name string.
				String customerDetail = Utils.customerDetail(firstName, middleName, surname);
				
				JSONObject serverResponse = ServerCommunication.openMbenkiAccout(
											getActivity(), 
											new MCrypt(app, true), 
											"OPENACC", 
											deviceId, 
											imsi, 
											phoneNumber,
											names, 
											idNumber, 
											verificationCode, 
											customerDetail, 
											dob,
											accountType);
				
				status = serverResponse.getInt("status");
				serverStatusMessage = serverResponse.getString("message");
				
				// Only status 1 carries a cust_info object; accNum inside it is optional, so the
				// default text stays when it is missing.
				if (status == 1) {
				
					JSONObject jsonObject = serverResponse.getJSONObject("cust_info");
					
					if (jsonObject.has("accNum")) {
						
						accountNumber = jsonObject.getString("accNum");
					}
				}
				
				// The phone number is saved for both success statuses, 101 and 1, from the
				// background thread.
				if ((status == 101) || (status == 1)) {
					
					editor.putString("PS_USER_PHONE_NUMBER", phoneNumber);
					editor.commit();
				}
				

			} catch (JSONException e) {
				
				 Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
				 // Any failure forces status 4, which leads to the Sorry dialog and the
				 // open_account_failed event.
				 status = 4;
				 serverStatusMessage = "We experienced a problem while registering";
					
			} catch (IOException e) {
				
				  Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
				  status = 4;
				  serverStatusMessage = "We experienced a problem while registering";
					
			} catch (Exception e) {
				
				  Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
				  status = 4;
				  serverStatusMessage = "We experienced a problem while registering";
						
			}		
			
			return null;
			
		}
		
		@Override
	    protected void onPostExecute(final Boolean success) {
			
			try {
			
				if (progressDialog.isShowing()) {
					
					progressDialog.dismiss();
				}
				
				// Status 101 marks the user as having a verified account and sends them to
				// activation; status 1 only closes this screen.
				if (status == 101) {
					
					HomeFragment.reloadMap = true;
					
					persistUserHasAccountFlag(Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG);

					resultDialog = new AlertDialog.Builder(getActivity()).create();
					resultDialog.setTitle("Success");
					resultDialog.setMessage(serverStatusMessage);
					resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "PROCEED",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {

									resultDialog.dismiss();

									// These statics prepare ActivationFragment to run its customer
									// product check with this phone number instead of waiting for
									// a profile from an SMS.
									ActivationFragment.profileFetchedBySmsReceiver = false;
			    					ActivationFragment.forceChangePin = false;
			    					ActivationFragment.alreadyUsingApp = false;
			    					ActivationFragment.initiateCheckCustomerProduct = true;
			    					ActivationFragment.mobileNumberTemp = phoneNumber;

									// Clearing the task leaves activation as the only activity, so
									// back does not return to this form.
									Intent intent = new Intent(getActivity(), ActivationActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_NO_ANIMATION
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);

									startActivity(intent);
								}
							});

					// The dialog cannot be dismissed without its button, so the user always goes
					// through the navigation attached to it.
					resultDialog.setCancelable(false);
					resultDialog.setCanceledOnTouchOutside(false);
					resultDialog.show();
	
				} else if (status == 1) {


					// Status 1 succeeds without authorizing the account; OK closes the host
					// activity.
					resultDialog = new AlertDialog.Builder(getActivity()).create();
					resultDialog.setTitle("Success");
					resultDialog.setMessage(serverStatusMessage);
					resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {

									resultDialog.dismiss();
									getActivity().finish();
								}
							});

					resultDialog.setCancelable(false);
					resultDialog.setCanceledOnTouchOutside(false);
					resultDialog.show();					
								
				} else {
					
					// Any other status keeps the form open with its values, so the user can
					// correct them and submit again.
					resultDialog = new AlertDialog.Builder(getActivity()).create();
					resultDialog.setTitle("Sorry");
					resultDialog.setMessage(serverStatusMessage);
					resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
	
									resultDialog.dismiss();
	
								}
							});
	
					resultDialog.show();					
				}			

				// Logged after the dialog is built, with the same status the dialog was chosen
				// from.
				logAccountCreation(status);
				
			} catch (Exception e) {
				
				
			}
		}
	}	

	/**
	 * Receives the code through an internal broadcast and sets SMSReceived first, so the timer's
	 * onFinish will not show the manual dialog.
	 */
	private BroadcastReceiver incomingActivationSmsReceiver =
	new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			SMSReceived = true;

			try {

				// The code is read from a named string extra and passed on as is; a missing extra
				// gives null.
				String smsMessage = intent.getStringExtra("KCBSVCAUTHCODE");				
		        openAccount(smsMessage);

				Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");

			} catch (Exception e) {
				Log.e("SmsReceiver", "Exception smsReceiver");
			}
		}
	};
	
	 /**
	  * The receiver is registered here and removed in onPause, so a code broadcast while the
	  * fragment is paused is not delivered and the timer fallback applies.
	  */
	 @Override
		public void onResume() {
		 super.onResume();
		 
		 if (app == null) {
				
			 app = (MyApplication) getActivity().getApplication(); 
		 }
			
			// RECEIVER_NOT_EXPORTED accepts this action only from the app's own process or
			// package.
			IntentFilter filterActivation = new IntentFilter("KCBOpenAccMessage.intent.MAIN");
			getActivity().registerReceiver(incomingActivationSmsReceiver, filterActivation, Context.RECEIVER_NOT_EXPORTED);

	 }

	 @Override
	 public void onPause() {
		 super.onPause();

		 getActivity().unregisterReceiver(incomingActivationSmsReceiver);
	 }
	 
  // falls back to manual code entry when no SMS arrives in time
  private CountDownTimer timer = 
  new CountDownTimer(30000L, 1500L) {

    // Ticks every 1.5 seconds do nothing; only onFinish after 30 seconds has an effect.
    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {

	// Manual entry is offered only when no code arrived and the progress dialog is still up, so a
	// progress dialog dismissed with back means no prompt.
	if (!SMSReceived) {

		try {
			
			if (progressDialog != null) {
				
				if (progressDialog.isShowing()) {
					
					progressDialog.dismiss();
					
					showManualVerificationDialog();
  		}
  	}
  		
  	} catch (Exception e) {
  			
			
			}
		}	
	}
};
    

/**
 * Cancelling first makes a repeated successful start restart the full 30-second window.
 */
public void startVerificationTimer() {

  timer.cancel();
  timer.start();

}  
   
  /**
   * Builds a custom code-entry dialog; OK with an empty code marks the field invalid, and a
   * non-empty code closes the dialog and starts OpenAccountTask.
   */
  private void showManualVerificationDialog() {
    	
		final String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE,
					 summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY,
					 positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;
		
		// The dialog is themed with the platform Holo light dialog style, without an action bar,
		// and is independent of the activity theme.
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
		android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	
		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_view_manual_activation, null);
	
		TextView titleText = (TextView) dialogView.findViewById(R.id.title),
				 summaryText = (TextView) dialogView.findViewById(R.id.summary),
				 txtServiceAuthCode = (EditText) dialogView.findViewById(R.id.activation_code),
				 okButton = (TextView) dialogView.findViewById(R.id.action_ok),
				 cancelButton = (TextView) dialogView.findViewById(R.id.action_cancel);

		txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
		titleText.setText(title);
		summaryText.setText(summary);
 	    okButton.setText(positiveLabel);
 	    cancelButton.setVisibility(View.GONE);
 	    
 	    titleText.setTypeface(robotoRegular);
 	    summaryText.setTypeface(robotoLight);
 	    okButton.setTypeface(robotoMedium);
 	    cancelButton.setTypeface(robotoMedium);	
 	    cancelButton.setVisibility(View.GONE);

 	    summaryText.setLineSpacing(0, (float) 1.3);
 	    
		alert.setView(dialogView);
		
		final AlertDialog manualActivationDialog = alert.create();
		Window window = manualActivationDialog.getWindow(); 	
		
		// Clearing FLAG_DIM_BEHIND leaves the form visible and undimmed behind the centred dialog.
		WindowManager.LayoutParams wlp = manualActivationDialog.getWindow().getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);		
		manualActivationDialog.setCancelable(true);
		manualActivationDialog.setCanceledOnTouchOutside(false);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String serviceAuthceCode = txtServiceAuthCode.getText().toString().trim();
		    	
		    	// An empty code keeps the dialog open with the invalid background, which the
		    	// watcher added below resets on the next edit.
		    	if (serviceAuthceCode.equals("")) {

		    		txtServiceAuthCode.setBackgroundResource(R.drawable.card_bg_edit_text_invalid_msisdn);
		    		
		    	} else {
		    	
		    		manualActivationDialog.dismiss();

		    		openAccount(serviceAuthceCode);
		    	}
										
			}
		});

		manualActivationDialog.show();
	
		// The watcher is added after show, but it still reacts to every later keystroke in the
		// field.
		txtServiceAuthCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

				txtServiceAuthCode.setBackgroundResource(R.drawable.card_bg_edit_text_activate);					

			}

		});
	}
	
  /**
   * Status 101 and 1 log separate events with an account_authorized flag; any other status logs a
   * failure event with an empty bundle.
   */
  private void logAccountCreation(int status) {
  
  	Bundle bundle = new Bundle();
  	
  	if (status == 101) {
  		
  		bundle.putString("account_authorized", "yes");
		mFirebaseAnalytics.logEvent("opened_authorized_account", bundle);
		
  	} else if (status == 1) {
  		
  		bundle.putString("account_authorized", "no");
		mFirebaseAnalytics.logEvent("opened_unauthorized_account", bundle);
		
  	} else {

  		mFirebaseAnalytics.logEvent("open_account_failed", bundle);
  	}
}

	
}
