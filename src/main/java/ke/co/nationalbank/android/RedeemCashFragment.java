/*
 * Lets the user turn their points into a cash deposit to a chosen account and sends that request
 * to the server. onActivityCreated refreshes the application object in the background, then loads
 * app configs and builds the views: the redeemable-limit label, the account spinner and a
 * live-formatting amount field. Submitting parses the amount and shows a confirmation; proceeding
 * reuses the cached PIN or opens PasscodeActivity, then RepayMobiloanTask posts the request. A
 * status of 301 starts a 30-second wait for a broadcast carrying an authorization code, which
 * resubmits the request, while any other status opens TransactionStatusActivity and logs an
 * analytics event. The pin, amount, status, serviceAuthRef and the static clientStamp are shared
 * by the tasks, dialogs and receiver.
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
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spanned;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONObject;

import widget.BezelImageView;

/**
 * UI fragment for the redeem flow; most of its state lives in fields shared across async
 * callbacks, so those callbacks must run in the order described below.
 */
public class RedeemCashFragment extends Fragment {
	private static final boolean DEBUG = false;
	private MyApplication app;
	private Button btnGo;
	private AlertDialog passCodeDialog;
	private AlertDialog confirmationDialog;
	private AlertDialog resultDialog;
	private EditText txtAmount;
	private LinearLayout layoutGo;
	private LinearLayout layoutNumber1,layoutNumber2,layoutNumber3,layoutNumber4,layoutNumber5,layoutNumber6,layoutNumber7,
			layoutNumber8,layoutNumber9,layoutNumber0,layoutNumberDelete;
	private LinearLayout layoutPinHolder;
	private TextView txtNumber1,txtNumber2,txtNumber3,txtNumber4,txtNumber5,txtNumber6,txtNumber7,txtNumber8,txtNumber9,txtNumber0;
	private TextView txtNumberExtras1,txtNumberExtras2,txtNumberExtras3,txtNumberExtras4,txtNumberExtras5,txtNumberExtras6,txtNumberExtras7,
			txtNumberExtras8,txtNumberExtras9,txtNumberExtras0;
	private ImageView imgNumberDelete;
	private TextView txtPhoneNumber,txtEnterPinLabel;
	/**
	 * Digits of the PIN in progress, or the cached PIN copied from the user object; it is cleared
	 * after each final response but kept while a 301 authorization is pending.
	 */
	private String pin = "";
	/**
	 * Pool of dot drawables drawn from by pinCircleDrawables; it refills itself whenever it runs
	 * empty.
	 */
	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
	private TextView txtRedeemLabel;
	private Typeface tf,tf2,tf3;
	private ProgressDialog progressDialog;
	/**
	 * Last server status written by RepayMobiloanTask.doInBackground and read on the UI thread in
	 * onPostExecute, showServiceStatusDialog and the analytics report.
	 */
	private int status;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private AlertDialog profileDialog;
	private TextView txtLinkSubmit; 
	private BezelImageView imgProfileDefault;
	private BezelImageView imgProfile;
	private int downSampleImageWidth;
	private int profileImageWidth;
	private int profileImageHeight;
	private RelativeLayout layoutProfileImage;
	private RelativeLayout layoutProfileAccount;
	private Spinner spinnerUserAccounts;
	private RelativeLayout linkSubmit;
	/**
	 * Amount parsed by validateRequest; it is reused unchanged when the request is resent with an
	 * authorization code or after RETRY.
	 */
	private double amount;
	private Category category;
	private int position; 
	private String jobCategory;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	/**
	 * Payment method code sent to the server: 2 for a CARDNUM source and 1 for everything else
	 * (see setDefaultAccount).
	 */
	private int paymentMethod = 1;
	

	/**
	 * Factory that takes no arguments, so the fragment reads all of its inputs from the
	 * application object rather than from a Bundle.
	 */
	public static RedeemCashFragment create() {
		RedeemCashFragment fragment = new RedeemCashFragment();
		return fragment;
	}
	
	/**
	 * Loads the three Roboto weights once per fragment instance: tf is used for body text, tf2 for
	 * titles and tf3 for buttons and keypad digits.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");
	}
	
	/**
	 * Only looks up views here; listeners and text are attached later in initializeViews, after
	 * the background refresh has finished.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.redeem_cash_fragment, container, false);
		txtAmount = (EditText)rootView.findViewById(R.id.amount);
		txtRedeemLabel = (TextView) rootView.findViewById(R.id.redeem_label);
		layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
		imgProfileDefault = (BezelImageView) rootView.findViewById(R.id.profile_image_default);
		imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
		layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.profile_image_holder);
		txtLinkSubmit = (TextView)rootView.findViewById(R.id.link_submit_label);
		linkSubmit = (RelativeLayout)rootView.findViewById(R.id.link_submit);
		spinnerUserAccounts = (Spinner) rootView.findViewById(R.id.spinner_accounts);
		return rootView;
	}
	
	/**
	 * Runs once the host activity exists, because it needs the Application object,
	 * SharedPreferences and a ProgressDialog bound to that activity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication)getActivity().getApplication();
		// The editor obtained here is the one persistDefaultAccount writes the encrypted default
		// account through.
		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();	
		progressDialog = new ProgressDialog(getActivity());
		profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
		profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
		// Starts the asynchronous refresh; the views stay without listeners until
		// InitializeFragmentTask.onPostExecute calls initializeViews.
		initializeFragment();
		// phoneType is passed as the last argument of every redeem request.
		if(Utils.isHmsAvailable(getActivity())){
			phoneType = HomeActivity.PHONE_TYPE;
		}else {
			phoneType = 1;
		}
		phoneType = HomeActivity.PHONE_TYPE;
	}
	
	private void initializeFragment(){
		new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Called on the UI thread after appConfigs has been replaced, because the label text depends
	 * on the redeem cash rate.
	 */
	private void initializeViews(){
		// Upper limit shown to the user: points times rate, so for example 2000 points at a rate
		// of 0.5 gives 1000, shown as "1,000". customerSimbaPoints is a static field that defaults
		// to 0, which yields a limit of 0.
		double maxRedeemablePoints = customerSimbaPoints * appConfigs.getRedeemCashRate();
	    setTextTypeFaces();
	    initializeFragmentViews();
		linkSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validateRequest();
			}
		});
		setAmountTextWatcher();
		// "#,###" prints no fraction digits, so the limit is rounded to a whole number for
		// display.
		DecimalFormat formatter = new DecimalFormat("#,###");
		txtRedeemLabel.setText(String.format("Redeem your points for up to "+Utils.getDefaultCurrency(app)+ " "+formatter.format(maxRedeemablePoints)));
		txtRedeemLabel.setLineSpacing(0, 1.4f);
	}
	
	/**
	 * Binds the profile header and the account spinner from the refreshed user object; if the user
	 * has no accounts, the app is restarted at HomeActivity instead.
	 */
	private void initializeFragmentViews(){
		if(app.getUser_2().getUserAccounts().isEmpty()){
			reloadApplication();
			return;
		}
		// The default image stays visible unless the user has a non-empty image URL.
		if(!app.getUser_2().getUserImageUrl().equals("")){
			Bitmap bitmapMask = Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight);
			imgProfile.setImageBitmap(bitmapMask);
			imgProfile.setVisibility(View.VISIBLE);
			imgProfileDefault.setVisibility(View.GONE);
		}
		
		UserAccountsAdapter accountAdapter = new UserAccountsAdapter(getActivity(),app,app.getUser_2().getPaymentSources(),R.color.button_color_2_shade_2);
		spinnerUserAccounts.setAdapter(accountAdapter);
		accountAdapter.notifyDataSetChanged();
		// Preselects the spinner row whose index in getUserAccounts has the same account number as
		// the default account; if several rows match, the last one wins.
		for (int i = 0; i < app.getUser_2().getUserAccounts().size(); i++) {
		    if(app.getUser_2().getUserAccounts().get(i).get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))){
		    	spinnerUserAccounts.setSelection(i);
		    	}
		    }
		// The selected position indexes getPaymentSources, the same list the adapter was built
		// from, and setDefaultAccount decides what the choice means.
		spinnerUserAccounts.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				Log.e(">>>>>", ">>>>>>>item selected");
				HashMap<String, String> data = app.getUser_2().getPaymentSources().get(position);
				setDefaultAccount(data);
		    }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.e(">>>>>", ">>>>>>>nothing selected");
			}
		});
		// Tapping the header or the profile picture opens the spinner's dropdown.
		layoutProfileAccount.setOnClickListener(new OnClickListener() {
			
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

	}
	
	/**
	 * Checks the amount field and builds the confirmation text; nothing is sent until the user
	 * taps PROCEED.
	 */
	private void validateRequest(){
		String amountString = txtAmount.getText().toString();
		if(amountString.equals("")){
			Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
			return;
		}
		DecimalFormat formatter = new DecimalFormat("#,###");
	    String myString = amountString.toString();
	    // Removes the locale grouping separator and turns the locale decimal separator into '.',
	    // so "1,234.5" becomes "1234.5", which parses to 1234.5.
	    String replaced = myString.replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(formatter.getDecimalFormatSymbols().getDecimalSeparator()), ".");
	    try {
	    	// Text that still fails to parse, such as a lone ".", triggers the same toast as an
	    	// empty field.
	    	amount = Double.parseDouble(replaced);
	    } catch (NumberFormatException nfe) {
	    	Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
	    	return;
	    }

		// Points are derived as amount divided by rate, so 1000 at a rate of 0.5 shows "2,000
		// points"; the account number is masked before display.
		showConfirmationDialog("Redeem "+" "+formatter.format(amount/appConfigs.getRedeemCashRate())+" points for "+Utils.getDefaultCurrency(app)+" "+amount+
				". This amount will be deposited into your account "+app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY)+" "
				+Utils.maskAccountNumber(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))+".");
	}
	
	/**
	 * Reuses a PIN cached on the user object when one exists, skipping the passcode screen;
	 * otherwise the PIN comes back through onActivityResult.
	 */
	private void proceeedWithRequest(){
		if(!app.getUser_2().getPin().equals("")){
			pin = app.getUser_2().getPin();
			repayMobiloan();				
		}else {
			showPassCodeDialog();
		}
	}
	
	/**
	 * Reformats the amount with thousands separators as the user types and keeps the cursor at the
	 * same place relative to the digits.
	 */
	private void setAmountTextWatcher(){
		txtAmount.addTextChangedListener(new TextWatcher() {
		    private DecimalFormat decimalFormatter = new DecimalFormat("#,###");
		    private DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
		    private boolean hasFractionalPart = false;
		    private boolean endsWithDecimal = false;

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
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
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		        // The watcher detaches itself while calling setText, because otherwise its own
		        // edit would fire it again without end.
		        txtAmount.removeTextChangedListener(this);
		        try {
		            int inilen, endlen;
		            inilen = txtAmount.getText().length();
		            // Grouping separators are removed before parsing so the text can be regrouped
		            // from scratch.
		            String v = s.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
		            Number n = decimalFormatterFractionalPart.parse(v);
		            int cp = txtAmount.getSelectionStart();
		            // A trailing decimal separator is left as typed until more digits follow
		            if (!endsWithDecimal) {
		                if (hasFractionalPart) {
		                	// "#,###.##" keeps at most two fraction digits, so "1234.567" becomes
		                	// "1,234.57".
		                	// A trailing zero in the fraction is left as typed so more digits can follow.
		                	if (!v.endsWith("0")) {
		                		txtAmount.setText(decimalFormatterFractionalPart.format(n));
		                	}
		                } else {
		                	// Integer input is regrouped, so "1234" becomes "1,234".
		                	txtAmount.setText(decimalFormatter.format(n));
		                }
		            }
		            endlen = txtAmount.getText().length();
		            // Moves the cursor by the change in length: typing the 4 in "123" leaves it at
		            // 4, and the new text "1,234" is one longer, so it lands at 5, after the last
		            // digit.
		            int sel = (cp + (endlen - inilen));
		            if (sel > 0 && sel <= txtAmount.getText().length()) {
		            	txtAmount.setSelection(sel);
		            } else {
		            	txtAmount.setSelection(txtAmount.getText().length() - 1);
		            }
		        }catch (NumberFormatException nfe) {
		        	Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
		        }
		        catch (ParseException e) {
		        	Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
		        }
		        txtAmount.addTextChangedListener(this);
		    }
		});

	}
	
	private void setTextTypeFaces(){
		txtAmount.setTypeface(tf);
		txtRedeemLabel.setTypeface(tf);
		txtLinkSubmit.setTypeface(tf);
	}
	
	/**
	 * Dismisses the soft keyboard from whichever view has focus and clears that focus; it does
	 * nothing when no view is focused.
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getActivity().getCurrentFocus() != null){
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			getActivity().getCurrentFocus().clearFocus();
		}
	}
	
	/**
	 * Static, so its value outlives this fragment; it is generated on first use and cleared after
	 * a final response, on RETRY and before an authorization resubmit, so each new attempt gets a
	 * fresh stamp.
	 */
	public static String clientStamp = "";
	public static double customerSimbaPoints;
	private boolean SMSReceived = false;
	/**
	 * Reference returned with a 301 status; it is sent with the authorization code when the
	 * request is resubmitted.
	 */
	private String serviceAuthRef = "";
	int phoneType;
	
	/**
	 * First submission of a request; it carries an empty authorization code.
	 */
	private void repayMobiloan(){
		new RepayMobiloanTask(pin, "").execute();
	}
	
	/**
	 * Sends the redeem request off the UI thread and routes the result; the Boolean result is
	 * always null and is not used.
	 */
	private class RepayMobiloanTask extends AsyncTask<Integer, Void, Boolean> {
		private String pin;
		private String dialogTitle,statusMessage;
		private String serviceAuthCode;
		
		public RepayMobiloanTask(String pin,String serviceAuthCode){
			this.pin = pin;
			this.serviceAuthCode = serviceAuthCode;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Processing...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Any exception, including a JSON field missing from the response, is turned into
			// status 4 with a generic message.
			JSONObject jasonResponse;
			try {
				MCrypt mcrypt = new MCrypt(app,true);
				// Generated only when empty, so a resent request keeps the stamp unless a caller
				// has cleared it first.
				if(clientStamp.equals("")){
					clientStamp = Utils.generateClientStamp(app,mcrypt);
				}
				jasonResponse = ServerCommunication.makeServiceRequest(getActivity(),mcrypt,app, "LRCSH", 
						app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(),
						app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, app.getUser_2().getPhoneNumber(), 
						amount, "", 1, clientStamp, serviceAuthRef,serviceAuthCode,"",paymentMethod,phoneType);
				status = jasonResponse.getInt("status");
				statusMessage = jasonResponse.getString("message");
				// 301: the server waits for an authorization code sent by SMS
				if(status == 301){
					serviceAuthRef = jasonResponse.getString("svc_auth_ref");
				}else if(status == 1){
					// Success increments this service's usage count through UserUtils.
					UserUtils.addTransactionToTopServiceCount(getActivity(), "LRCSH");
				}else {
					dialogTitle = "Failure";
				}
			} catch (Exception e) {
				status = 4;
				dialogTitle = "Failure";
				statusMessage = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
				// The error message mentions the internet connection only when Utils reports the
				// device as offline.
				if(!Utils.isOnline(getActivity())){
					statusMessage = "An error occurred. Kindly check your internet connection";
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
			    // For 301 the progress dialog stays up and the timer decides what happens next;
			    // the PIN is kept so the authorization resubmit can reuse it.
			    if(status == 301){
			    	startServiceAuthTimer();
			    }else {
			    	if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					hideKeyboard();
					// Clears the typed PIN after every final outcome.
					resetPin();
					// 404 shows the profile reset dialog instead of the status screen.
					if(status == 404){
						Utils.showProfileResetDialog(getActivity());
					}else {
						if(status == 1){
							// Only a successful PIN is cached on the user and a reset timer
							// started, which is what lets proceeedWithRequest skip the passcode
							// next time.
							app.getUser_2().setPin(pin);
							app.startResetPinTimer();
						}
						showServiceStatusDialog(statusMessage, amount, "");
					}
					// Every final outcome is reported, while a 301 is not reported until the
					// request completes.
					sendFirebaseAnalyticsReport(status, amount);
			    }
			} catch (Exception e) {
				Log.i(">>>>>>>>", ">>>>>>>exception>>>>");
			}
		}
	}
	
	/**
	 * Passes results to TransactionStatusActivity through its static fields, which must be set
	 * before startActivity; the tranxID parameter is not used, as transactionID is always set to
	 * "".
	 */
	private void showServiceStatusDialog(String message,double amount,String tranxID){
		clientStamp = "";
		TransactionStatusActivity.serviceStatus = status;
		TransactionStatusActivity.statusMessage = message;
		TransactionStatusActivity.serviceNarration = message;
		TransactionStatusActivity.transactionID = "";
		TransactionStatusActivity.serviceLabel = "REQUEST RECEIVED";
		TransactionStatusActivity.amount = amount;
		TransactionStatusActivity.serviceCode = "MLRQ";
		TransactionStatusActivity.transactionCategoryID = 1;
		Intent i = new Intent(getActivity(),TransactionStatusActivity.class);
		startActivity(i);
		// Only a successful request closes the host activity; after a failure the user returns to
		// this form.
		if(status == 1){
			getActivity().finish();
		}
	}
	
	/**
	 * Refreshes the application object in the background with a blocking "Loading..." dialog, then
	 * builds the views on the UI thread.
	 */
	private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Created when the task is constructed, on the UI thread, inside onActivityCreated.
		 */
		private ProgressDialog initializeProgressDialog = new ProgressDialog(getActivity());
		@Override
		protected void onPreExecute() {
			initializeProgressDialog.setMessage("Loading...");
			initializeProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			UserUtils.refreshApplicationObject(getActivity(),app);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(initializeProgressDialog.isShowing()){
					initializeProgressDialog.dismiss();
				}
				// Configs must be loaded before initializeViews, which reads the redeem rate from
				// them; any exception here is swallowed and leaves the views unbound.
				appConfigs = UserUtils.initializeAppConfigs(getActivity());
				initializeViews();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Default instance used until InitializeFragmentTask swaps in the loaded configs.
	 */
	public AppConfigs appConfigs = new AppConfigs();
	protected int RECIPIENTS_LOADER_ID = 1;
	private boolean fetchedOnline = false;
	
	/**
	 * Wires the in-dialog keypad: each digit cell appends its digit, delete removes the last one,
	 * and Go closes the dialog and sends the request with the PIN typed so far.
	 */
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
				repayMobiloan();
			}
		});
	}
	
	/**
	 * Appends the digit to pin and adds one bullet view, so the number of bullets tracks the PIN
	 * length.
	 */
	private void appendNumberToPIN(int number){
		pin += String.valueOf(number);
		View pinBulletItem = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
		ImageView pinEntryImageView = (ImageView) pinBulletItem.findViewById(R.id.pin_entry);
		pinEntryImageView.setImageResource(pinCircleDrawables());
		layoutPinHolder.addView(pinBulletItem);
	}
	
	/**
	 * Both the string and the bullet row are checked for emptiness, so pressing delete on an empty
	 * PIN does nothing.
	 */
	private void removeNumbeFromPIN(){
		if(pin.length() > 0){
			pin = pin.substring(0, pin.length() - 1);
		}
		if(layoutPinHolder.getChildCount() > 0){
			View view = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount()-1);
			((ViewManager) view.getParent()).removeView(view);
		}
	}
	
	/**
	 * Builds the keypad as a fullscreen in-fragment dialog; resetPin is called first so earlier
	 * digits do not leak into the new entry.
	 */
	private void showPassCodeDialog_bkp(){
		resetPin();
		getResources().getInteger(R.integer.down_sample_headline_image_width);
		ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cw);
		View PassCodeDialogView = getActivity().getLayoutInflater().inflate(R.layout.passcode_layout, null);
		txtPhoneNumber = (TextView)PassCodeDialogView.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView)PassCodeDialogView.findViewById(R.id.enter_pin_label);
		txtPhoneNumber.setLineSpacing(0, 1.1f);
		layoutPinHolder = (LinearLayout)PassCodeDialogView.findViewById(R.id.pin_holder);
		txtNumber1 = (TextView)PassCodeDialogView.findViewById(R.id.number_1);
		txtNumber2 = (TextView)PassCodeDialogView.findViewById(R.id.number_2);
		txtNumber3 = (TextView)PassCodeDialogView.findViewById(R.id.number_3);
		txtNumber4 = (TextView)PassCodeDialogView.findViewById(R.id.number_4);
		txtNumber5 = (TextView)PassCodeDialogView.findViewById(R.id.number_5);
		txtNumber6 = (TextView)PassCodeDialogView.findViewById(R.id.number_6);
		txtNumber7 = (TextView)PassCodeDialogView.findViewById(R.id.number_7);
		txtNumber8 = (TextView)PassCodeDialogView.findViewById(R.id.number_8);
		txtNumber9 = (TextView)PassCodeDialogView.findViewById(R.id.number_9);
		txtNumber0 = (TextView)PassCodeDialogView.findViewById(R.id.number_0);
		imgNumberDelete = (ImageView)PassCodeDialogView.findViewById(R.id.number_delete_image);
		txtNumberExtras1 = (TextView)PassCodeDialogView.findViewById(R.id.number_extras_1);
		txtNumberExtras2 = (TextView)PassCodeDialogView.findViewById(R.id.number_extras_2);
		txtNumberExtras3 = (TextView)PassCodeDialogView.findViewById(R.id.number_extras_3);
		txtNumberExtras4 = (TextView)PassCodeDialogView.findViewById(R.id.number_extras_4);
		txtNumberExtras5 = (TextView)PassCodeDialogView.findViewById(R.id.number_extras_5);
		txtNumberExtras6 = (TextView)PassCodeDialogView.findViewById(R.id.number_extras_6);
		txtNumberExtras7 = (TextView)PassCodeDialogView.findViewById(R.id.number_extras_7);
		txtNumberExtras8 = (TextView)PassCodeDialogView.findViewById(R.id.number_extras_8);
		txtNumberExtras9 = (TextView)PassCodeDialogView.findViewById(R.id.number_extras_9);
		txtNumberExtras0 = (TextView)PassCodeDialogView.findViewById(R.id.number_extras_0);
		layoutNumber1 = (LinearLayout)PassCodeDialogView.findViewById(R.id.number_1_holder);
		layoutNumber2 = (LinearLayout)PassCodeDialogView.findViewById(R.id.number_2_holder);
		layoutNumber3 = (LinearLayout)PassCodeDialogView.findViewById(R.id.number_3_holder);
		layoutNumber4 = (LinearLayout)PassCodeDialogView.findViewById(R.id.number_4_holder);
		layoutNumber5 = (LinearLayout)PassCodeDialogView.findViewById(R.id.number_5_holder);
		layoutNumber6 = (LinearLayout)PassCodeDialogView.findViewById(R.id.number_6_holder);
		layoutNumber7 = (LinearLayout)PassCodeDialogView.findViewById(R.id.number_7_holder);
		layoutNumber8 = (LinearLayout)PassCodeDialogView.findViewById(R.id.number_8_holder);
		layoutNumber9 = (LinearLayout)PassCodeDialogView.findViewById(R.id.number_9_holder);
		layoutGo = (LinearLayout)PassCodeDialogView.findViewById(R.id.go_holder);
		layoutNumber0 = (LinearLayout)PassCodeDialogView.findViewById(R.id.number_0_holder);
		layoutNumberDelete = (LinearLayout)PassCodeDialogView.findViewById(R.id.number_delete_holder);
		btnGo = (Button)PassCodeDialogView.findViewById(R.id.go_button);
		
		setPassCodeViews();
		
		alertDialogBuilder.setView(PassCodeDialogView);
		passCodeDialog = alertDialogBuilder.create();
		WindowManager.LayoutParams lp = passCodeDialog.getWindow().getAttributes();
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		passCodeDialog.getWindow().setAttributes(lp);
		passCodeDialog.show();

	}
	
	/**
	 * Applies the typefaces to every keypad label, sets the prompt text and then attaches the key
	 * listeners.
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
	 * pop returns the last item pushed, so the dots come out in the order dot7, dot1, dot2, dot3,
	 * dot4, dot6; the seventh digit finds the stack empty and the cycle starts again.
	 */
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
	 * The receiver is registered only while the fragment is resumed and is not exported, so other
	 * apps cannot deliver the authorization broadcast to it.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if(app == null){
			app = (MyApplication)getActivity().getApplication();
		}
		IntentFilter filterActivationReceiver = new IntentFilter("KCBLredeemMessage.intent.MAIN");
		getActivity().registerReceiver(incomingActivationSmsReceiver, filterActivationReceiver,
				Context.RECEIVER_NOT_EXPORTED);
	}
	
	/**
	 * Mirrors the registration in onResume; a code broadcast while paused is missed, and the
	 * 30-second timer then offers RETRY.
	 */
	@Override
	public void onPause(){
		super.onPause();
		getActivity().unregisterReceiver(incomingActivationSmsReceiver);
	}
	
	/**
	 * Shows the summary text as HTML, with a single PROCEED action that goes on to the PIN step;
	 * back or an outside tap cancels the request.
	 */
	private void showConfirmationDialog(String message){
		ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cw);
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);
		TextView txtConfirmationTitle = (TextView)dialogView.findViewById(R.id.title);
		TextView txtConfirmationSummary = (TextView)dialogView.findViewById(R.id.summary);
		TextView txtConfirmationPriActionLabel = (TextView)dialogView.findViewById(R.id.action_ok);
		TextView txtConfirmationSecActionLabel = (TextView)dialogView.findViewById(R.id.action_cancel);
		
		Spanned styledText = MyApplication.getStyledTextFromHtml(message);
		txtConfirmationSummary.setText(styledText);
		txtConfirmationTitle.setText("Redeem Cash");
		txtConfirmationPriActionLabel.setText("PROCEED");
		txtConfirmationSecActionLabel.setVisibility(View.GONE);
		
		txtConfirmationTitle.setTypeface(tf2);
		txtConfirmationSummary.setTypeface(tf);
		txtConfirmationPriActionLabel.setTypeface(tf3);
		txtConfirmationSecActionLabel.setTypeface(tf3);
		txtConfirmationSecActionLabel.setVisibility(View.GONE);
		txtConfirmationSummary.setLineSpacing(0, 1.3f);
		
		alertDialogBuilder.setView(dialogView);
		confirmationDialog = alertDialogBuilder.create();
		Window window = confirmationDialog.getWindow();  
        WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);
		txtConfirmationPriActionLabel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				proceeedWithRequest();
			}
		});
		
		confirmationDialog.show();
	}
	
	/**
	 * A SIMBAPOINTS or CARDNUM choice only sets paymentMethod; any other account type becomes the
	 * default account, is persisted and resets paymentMethod to 1.
	 */
	private void setDefaultAccount(HashMap<String, String> data){
		if(data.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")){
			paymentMethod = 1;
		}else if(data.get(User.ACC_TYPE_KEY).equals("CARDNUM")){
			paymentMethod = 2;
		}else {
			paymentMethod = 1;
			app.getUser_2().setDefaultAccount(data);
			JSONObject jsonDefaultAccounts = new JSONObject(data);
			String strDefaultAccount = jsonDefaultAccounts.toString();
			persistDefaultAccount(strDefaultAccount);
		}
	}
	
	/**
	 * Stores the account JSON encrypted with MCrypt and hex-encoded; commit writes synchronously,
	 * and a failure is only logged, leaving the in-memory default set.
	 */
	private void persistDefaultAccount(String defaultAccountData){
		try {
			MCrypt mcrypt = new MCrypt(app,true);
			byte[] encrypted = mcrypt.encrypt(defaultAccountData);
			String encryptedData = MCrypt.bytesToHex(encrypted);
			editor.putString("PS_DEFAULT_ACCOUNT", encryptedData);
			editor.commit();
		} catch (Exception e) {
			Log.e(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
		}
	}
	
	/**
	 * Restarts the app at HomeActivity in a fresh task with no animation; it is used when the user
	 * has no accounts.
	 */
	public void reloadApplication(){
		Intent i  = new Intent(getActivity(),HomeActivity.class);
        getActivity().overridePendingTransition(0, 0);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	
	/**
	 * Status 1 logs a value and currency event, and any other final status, including 4 and 404,
	 * logs a failure event tagged with the service code.
	 */
	private void sendFirebaseAnalyticsReport(int status,double amount){
    	FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    	if(status == 1){
    		Bundle bundle = new Bundle();
        	bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(amount));
        	bundle.putString(FirebaseAnalytics.Param.CURRENCY, Utils.getDefaultCurrency(app));
        	mFirebaseAnalytics.logEvent("repay_mobiloan", bundle);
    	}else {
    		Bundle bundle = new Bundle();
        	bundle.putString("service", "LRCSH");
        	mFirebaseAnalytics.logEvent("transaction_failed", bundle);
		}
	}
	
	/**
	 * Single 30-second timer that waits for the authorization broadcast; ticks every 1.5 s are
	 * ignored.
	 */
	private CountDownTimer timer = new CountDownTimer(30000L,1500L) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
        	// The retry dialog appears only if no code arrived and the progress dialog is still
        	// up; if it was already dismissed, nothing happens.
        	if(!SMSReceived){
        		try {
					if(progressDialog != null){
						if(progressDialog.isShowing()){
			        		progressDialog.dismiss();
			        		showManualServiceAuthDialog();
			        	}
					}
				} catch (Exception e) {}
        	}
        }
    };

    /**
     * Clears the received flag and cancels before starting, so a second 301 restarts the full 30
     * seconds instead of running two windows.
     */
    public void startServiceAuthTimer(){
    	SMSReceived = false;
    	timer.cancel();
    	timer.start();
    }
    
    /**
     * Timeout message with RETRY and CANCEL actions.
     */
    private void showManualServiceAuthDialog(){
		String title = "Oops!";
		String summary = "Seems like we did not receive the Authorization Code in time.";
		String priLabel = "RETRY";
		String secLabel = "CANCEL";
		showResultDialog_RetryService(title, summary, priLabel, secLabel);
    }

	/**
	 * RETRY clears clientStamp and runs the PIN step again, which reuses a cached PIN when the
	 * user object holds one; CANCEL closes the host activity.
	 */
	private void showResultDialog_RetryService(String title, String summary, String priLabel,String secLabel){
		ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cw);
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view, null);
		TextView txtResultTitle = (TextView)dialogView.findViewById(R.id.title);
		TextView txtResultSummary = (TextView)dialogView.findViewById(R.id.summary);
		TextView txtResultPriActionLabel = (TextView)dialogView.findViewById(R.id.action_ok);
		TextView txtResultSecActionLabel = (TextView)dialogView.findViewById(R.id.action_cancel);
		
		
		Spanned styledText = MyApplication.getStyledTextFromHtml(summary);
		txtResultSummary.setText(styledText);
		txtResultTitle.setText(title);
		txtResultPriActionLabel.setText(priLabel);
		txtResultSecActionLabel.setText(secLabel);
		
		txtResultTitle.setTypeface(tf2);
		txtResultSummary.setTypeface(tf);
		txtResultPriActionLabel.setTypeface(tf);
		txtResultSecActionLabel.setTypeface(tf);
		
		txtResultSummary.setLineSpacing(0, 1.4f);
		
		alertDialogBuilder.setView(dialogView);
		resultDialog = alertDialogBuilder.create();
		Window window = resultDialog.getWindow();  
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);
		txtResultPriActionLabel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				clientStamp = "";
				proceeedWithRequest();
			}
		});
		
		txtResultSecActionLabel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				getActivity().finish();
			}
		});
		
		resultDialog.show();
	}
	
	/**
	 * Receives the authorization code broadcast and resubmits the request at once.
	 */
	private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { 
        	// Set before submitting so that a timer finishing later does not show the retry
        	// dialog.
        	SMSReceived = true;
        	try {
        		String smsReceived = intent.getStringExtra("KCBSVCAUTHCODE");
        		submitServiceAuth(smsReceived);
        		Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");
        	} catch (Exception e) {
            	Log.e("SmsReceiver", "Exception smsReceiver");
            }
        }
    };
    
    /**
     * Dialog where the user can type the authorization code by hand; an empty code turns the
     * underline red and blocks submission, and typing restores its normal color.
     */
    private void showManualServiceAuthCodeDialog(){
		String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
		String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
		String priLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;
		ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cw);
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_manual_activation, null);
		final TextView txtMActivationTitle = (TextView)dialogView.findViewById(R.id.title);
		TextView txtMActivationSummary = (TextView)dialogView.findViewById(R.id.summary);
		final TextView txtMActivationCodeLine = (TextView)dialogView.findViewById(R.id.activation_code_line);
		final TextView txtMActivationCode = (EditText)dialogView.findViewById(R.id.activation_code);
		TextView txtMActivationPriActionLabel = (TextView)dialogView.findViewById(R.id.action_ok);
		TextView txtMActivationSecActionLabel = (TextView)dialogView.findViewById(R.id.action_cancel);
		txtMActivationCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
		
		txtMActivationTitle.setText(title);
		txtMActivationSummary.setText(summary);
		txtMActivationPriActionLabel.setText(priLabel);
		txtMActivationSecActionLabel.setVisibility(View.GONE);
		
		txtMActivationTitle.setTypeface(tf2);
		txtMActivationSummary.setTypeface(tf);
		txtMActivationPriActionLabel.setTypeface(tf3);
		txtMActivationSecActionLabel.setTypeface(tf3);
		txtMActivationSecActionLabel.setVisibility(View.GONE);
		txtMActivationSummary.setLineSpacing(0, 1.3f);
		
		alertDialogBuilder.setView(dialogView);
		final AlertDialog manualActivationDialog = alertDialogBuilder.create();
		Window window = manualActivationDialog.getWindow();  
        WindowManager.LayoutParams wlp = manualActivationDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		manualActivationDialog.setCancelable(true);
		manualActivationDialog.setCanceledOnTouchOutside(false);
		txtMActivationPriActionLabel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code = txtMActivationCode.getText().toString().trim();
				if(!code.equals("")){
					manualActivationDialog.dismiss();
					submitServiceAuth(code);										
				}else {
					txtMActivationCodeLine.setBackgroundResource(R.color.red_text_color);
				}
			}
		});
		manualActivationDialog.show();
		txtMActivationCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				txtMActivationCodeLine.setBackgroundResource(R.color.theme_color_9);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    }
    
    /**
     * Resubmits with the same PIN and amount together with the code; serviceAuthRef from the 301
     * response goes along, and a new clientStamp is generated.
     */
    private void submitServiceAuth(String serviceAuthCode){
    	clientStamp = "";
		new RepayMobiloanTask(pin,serviceAuthCode).execute();
    }
    
    /**
     * Request code 522 is the value onActivityResult checks for.
     */
    private void showPassCodeDialog(){
		Intent intent = new Intent(getActivity(), PasscodeActivity.class);
		startActivityForResult(intent,522);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }
    
    /**
     * The PIN is read from the application's temporary PIN rather than from the result Intent; a
     * cancelled result or an empty PIN sends nothing.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == 522) {
			if(app == null){
				app = (MyApplication)getActivity().getApplication();
			}
			if(resultCode == Activity.RESULT_OK){
				if(app!= null){
					if(!(app.getTempPin() == null) && app.getTempPin().length() > 0){
						onPinEntered(app.getTempPin());
					}
				}
			}
		}
	}
    
    /**
     * Entry point for a PIN obtained outside this fragment; it sends the request at once.
     */
    public void onPinEntered(String passcodePin){
		pin = passcodePin;
		repayMobiloan();
	}
    
    private void resetPin(){
		pin = "";
	}
}
