/*
 * Runs the loan request screen, where the user picks an amount, a duration and a destination
 * account, confirms, and has the request sent with a PIN. Once the activity exists,
 * InitializeFragmentTask refreshes the application object off the main thread, and initializeViews
 * then wires the spinners, the amount formatter and the submit link. validateRequest builds a
 * confirmation message, and PROCEED goes through proceeedWithRequest, which either uses the stored
 * PIN or opens PasscodeActivity and comes back through onActivityResult and onPinEntered.
 * RequestMobiloanTask sends the request; a 301 status keeps the progress dialog open and waits up
 * to 30 seconds for a broadcast carrying an authorization code, then resends the request with that
 * code. The fields pin, amount, duration, status and serviceAuthRef, and the static clientStamp,
 * carry state between these steps.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

import widget.BezelImageView;

public class RequestMobiloanFragment extends Fragment{
	
	/**
	 * Application object whose getUser_2() supplies accounts, the PIN, the dialing code and phone
	 * data; it is re-fetched in onResume and onActivityResult if it is still null.
	 */
	private MyApplication app;
	private Category category;
	private String jobCategory;
	/**
	 * Last server status, written by RequestMobiloanTask.doInBackground and read on the UI thread.
	 * 1 is success, 301 means an authorization code is required, 404 opens the profile reset
	 * dialog, and 4 is set locally when any exception occurs.
	 */
	private int status; 
	/**
	 * Set by the broadcast receiver and cleared by startServiceAuthTimer; the timer's onFinish
	 * shows the retry dialog only while it is false.
	 */
	private boolean SMSReceived = false;
	private boolean fetchedOnline = false;
	/**
	 * serviceAuthRef stays empty until a 301 response stores svc_auth_ref, and is then sent with
	 * every later request. pin holds the digits to send, either the stored PIN or the one returned
	 * by the passcode screen.
	 */
	private String serviceAuthRef = "", pin = "";
	/**
	 * Zero means no duration has been chosen, and validateRequest refuses to continue; otherwise
	 * it holds the numeric id of the selected duration entry.
	 */
	private long duration = 0;
	/**
	 * Parsed from the amount field in validateRequest, then sent by the task, shown on the status
	 * screen and reported to analytics.
	 */
	private double amount;
	private String durationLabel = "";
	
	private RelativeLayout layoutRecipientInfoHolder, layoutProfileAccount, layoutProfileImage, 
					spinner_accounts_holder,  linkSubmit, spinner_durations_holder;
	
	private Spinner spinnerDurations, spinnerUserAccounts;
	
	private BezelImageView imgProfile, imgProfileDefault;
	private static final boolean DEBUG = false;
    /**
     * Static, so it is shared by every instance of this fragment. doInBackground generates it only
     * when it is empty. The status dialog, the retry button and submitServiceAuth all clear it, so
     * each new attempt gets a fresh stamp.
     */
    public static String clientStamp = "";
    
    private Button btnGo;
    private int downSampleImageWidth, profileImageWidth, profileImageHeight;
    private EditText txtAmount;
    private TextView txtPhoneNumber, txtEnterPinLabel, txtLinkSubmit;
    
    private AlertDialog passCodeDialog, durationsDialog, confirmationDialog, resultDialog, profileDialog;
    private ProgressDialog progressDialog;
    
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    
    private LinearLayout layoutPinHolder, layoutNumber0, layoutNumber1, layoutNumber2, layoutNumber3, layoutNumber4, layoutNumber5,
    layoutNumber6, layoutNumber7, layoutNumber8, layoutNumber9, layoutGo, layoutNumberDelete;
    
    private TextView txtNumber0, txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5, txtNumber6, 
    				txtNumber7, txtNumber8, txtNumber9, txtNumberExtras0, txtNumberExtras1, txtNumberExtras2, 
    				txtNumberExtras3, txtNumberExtras4, txtNumberExtras5, txtNumberExtras6, txtNumberExtras7, 
    				txtNumberExtras8, txtNumberExtras9;

    private ImageView imgNumberDelete;
    
    /**
     * Shared with the durations spinner adapter, so a spinner position indexes this list directly;
     * initilializeDurationList refills it from preferences.
     */
    private ArrayList<HashMap<String, String>> durationMapList = new ArrayList<HashMap<String,String>>();
    
    /**
     * Source of drawable ids for the PIN dots; pinCircleDrawables refills it with six ids whenever
     * it is empty.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
	private int position;
	
	private Typeface tf, tf2, tf3;
	
	/**
	 * Factory with no arguments; the fragment takes all its data from the application object and
	 * preferences.
	 */
	public static RequestMobiloanFragment create(){
		return new RequestMobiloanFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
		// Three weights used across the screen: tf is light, tf2 regular and tf3 medium.
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.request_mobiloan_fragment, container, false);
		layoutRecipientInfoHolder = (RelativeLayout)v.findViewById(R.id.recipient_info_holder);
		txtAmount = (EditText)v.findViewById(R.id.amount);
		layoutProfileAccount = (RelativeLayout)v.findViewById(R.id.profile_account_header);
		imgProfileDefault = (BezelImageView)v.findViewById(R.id.profile_image_default);
		imgProfile = (BezelImageView)v.findViewById(R.id.profile_image);
		spinner_durations_holder = (RelativeLayout)v.findViewById(R.id.spinner_durations_holder);
		layoutProfileImage = (RelativeLayout)v.findViewById(R.id.profile_image_holder);
		txtLinkSubmit = (TextView)v.findViewById(R.id.link_submit_label);
		linkSubmit = (RelativeLayout)v.findViewById(R.id.link_submit);
		spinner_accounts_holder = (RelativeLayout)v.findViewById(R.id.spinner_accounts_holder);
		spinnerUserAccounts = (Spinner)v.findViewById(R.id.spinner_accounts);
		spinnerDurations = (Spinner)v.findViewById(R.id.spinner_durations);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication)getActivity().getApplication();
		// Private preferences holding the duration list and the encrypted default account; editor
		// is used only by persistDefaultAccount.
		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();		
		// Shared by every RequestMobiloanTask. It stays visible after a 301 response, and the
		// timer relies on that to tell that an authorization is still pending.
		progressDialog = new ProgressDialog(getActivity());
		
		profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
		profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
		// Must come after app and settings are assigned, because the task's onPostExecute builds
		// views that read both.
		initializeFragment();
	}
	
	private void initializeFragment(){
		// Uses the thread pool executor so the refresh is not queued behind other AsyncTasks on
		// the serial executor.
		new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Builds the duration list before initializeFragmentViews, which hands that same list to the
	 * durations adapter.
	 */
	private void initializeViews(){
		setTextTypeFaces();	
		initilializeDurationList();
		initializeFragmentViews();
		spinner_accounts_holder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spinnerUserAccounts.performClick();
			}
		});
		spinner_durations_holder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spinnerDurations.performClick();
			}
		});
		linkSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validateRequest();
			}
		});
		setAmountTextWatcher();
	}
	
	private void setAmountTextWatcher(){
		// Reformats the amount with grouping separators while the user types and keeps the cursor
		// in the matching spot.
		txtAmount.addTextChangedListener(new TextWatcher() {
        	
    		DecimalFormat decimalFormatter = new DecimalFormat("#,###");
        	DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
        	// Both flags are set in onTextChanged, which runs before afterTextChanged, so the
        	// formatting branch sees the state of the current edit.
        	boolean hasFractionalPart = false;
        	boolean endsWithDecimal = false;
			
        	@Override
        	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        	    // Uses the locale's decimal separator as reported by the formatter, so the check
        	    // matches whatever character the formatting step will produce.
        	    if(charSequence.toString().endsWith(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))){
        	        hasFractionalPart = true;
        	        endsWithDecimal = true;
        	    }else{
        	    	if(charSequence.toString().contains(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))){
        	    		hasFractionalPart = true;
        	    		endsWithDecimal = false;
        	    	}else{
        	    		hasFractionalPart = false;
        	    		endsWithDecimal = false;
        	    	}
        	    }
        	}

        	@Override
        	public void afterTextChanged(Editable editable) {
        	    // Detaches this watcher so the setText calls below do not call afterTextChanged
        	    // again recursively; it is reattached at the end, including after a parse failure.
        	    txtAmount.removeTextChangedListener(this);

        	    try {
        	    	int inilen, endlen;
        	        // Length before reformatting, used to shift the cursor by as many characters
        	        // as were added or removed.
        	        inilen = txtAmount.getText().length();

        	        // Strips grouping separators before parsing, so "1,2345" becomes "12345". An
        	        // empty field makes parse throw ParseException, which is caught, and the text
        	        // is left unchanged.
        	        String v = editable.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
        	        Number n = decimalFormatterFractionalPart.parse(v);

        	        int cp = txtAmount.getSelectionStart();
        	        // While the text ends with the separator, or with a zero after it, it is left exactly as typed.
        	        // Otherwise "#,###.##" is used once a separator is present and "#,###" when
        	        // none is, so "1234.5" becomes "1,234.5" and "1234" becomes "1,234".
        	        if(!endsWithDecimal && !(hasFractionalPart && v.endsWith("0"))){
	        	        if (hasFractionalPart) {
	        	        	txtAmount.setText(decimalFormatterFractionalPart.format(n));
	        	        } else {
	        	        	txtAmount.setText(decimalFormatter.format(n));
	        	        }
        	        }
        	        endlen = txtAmount.getText().length();
        	        // For example, typing "1234" with the cursor at 4 gives "1,234": 4 + (5 - 4) =
        	        // 5, so the cursor stays at the end.
        	        int sel = cp + (endlen - inilen);
        	        if (sel > 0 && sel <= txtAmount.getText().length()) {
        	        	txtAmount.setSelection(sel);
                    } else {
                    	// Used when the shifted position is 0 or past the end; the cursor goes
                    	// just before the last character.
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
        	public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
	
        	}
		});
	}
	
	private void setTextTypeFaces(){
		txtAmount.setTypeface(tf);
		txtLinkSubmit.setTypeface(tf);
	}
	
	private void initializeFragmentViews() {
		// With no accounts, the home screen is relaunched and the adapters are not built;
		// initializeViews still attaches its click listeners after this returns.
		if(app.getUser_2().getUserAccounts().isEmpty()){
			reloadApplication();
        	return;
		}
		
		// Shows the downsampled profile image only when a URL is set; otherwise the default image
		// stays visible.
		if(!app.getUser_2().getUserImageUrl().equals("")){
			imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
			imgProfile.setVisibility(View.VISIBLE);
			imgProfileDefault.setVisibility(View.GONE);
		}
		
		// The adapter lists payment sources, and the selection listener below indexes the same
		// list by position.
		UserAccountsAdapter accountsAdapter = new UserAccountsAdapter(getActivity(), app, app.getUser_2().getPaymentSources(), R.color.nat_yellow_color);
		spinnerUserAccounts.setAdapter(accountsAdapter);
		accountsAdapter.notifyDataSetChanged();
		// Selects the index whose account number equals the default account's; if several match,
		// the last match is the one selected.
		for (int i = 0; i < app.getUser_2().getUserAccounts().size(); i++) {
			if(app.getUser_2().getUserAccounts().get(i).get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))){
				spinnerUserAccounts.setSelection(i);
			}
		}
		spinnerUserAccounts.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
		        Log.e(">>>>>", ">>>>>>>item selected");
		        // Every selection becomes the user's default account and is persisted, so the
		        // account shown in the confirmation message follows the spinner.
		        HashMap<String, String> item = app.getUser_2().getPaymentSources().get(position);
		        setDefaultAccount(item);
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		        Log.e(">>>>>", ">>>>>>>nothing selected");
		    }
		});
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
		// Shares durationMapList with onItemSelected below, so position maps straight to a
		// duration entry.
		PeriodsAdapter periodsAdapater = new PeriodsAdapter(getActivity(), app, durationMapList, R.color.nat_black_color);
		spinnerDurations.setAdapter(periodsAdapater);
		periodsAdapater.notifyDataSetChanged();
		spinnerDurations.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
		        Log.e(">>>>>", ">>>>>>>item selected");
		        HashMap<String, String> durationMap = durationMapList.get(position);
		        // The entry's id must be numeric; Long.parseLong throws on anything else. The
		        // label is kept only for the confirmation text.
		        duration = Long.parseLong(durationMap.get(Configs.DURATION_MAP_ID_KEY));
		        durationLabel = durationMap.get(Configs.DURATION_MAP_LABEL_KEY);
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		        Log.e(">>>>>", ">>>>>>>nothing selected");
		    }
		});
	}

	private void hideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager) getActivity()
	            .getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs only when a view has focus; that view's window token is needed to hide the
		// keyboard, and the view then loses focus.
		if(getActivity().getCurrentFocus() != null){
			inputManager.hideSoftInputFromWindow((null == getActivity()
		            .getCurrentFocus()) ? null : getActivity().getCurrentFocus()
		            .getWindowToken(), 0);
			getActivity().getCurrentFocus().clearFocus();
		}
	}
	
	private void validateRequest(){
		String loanAmount = txtAmount.getText().toString();
		String message;
		// Counts digits only, so an empty field or one holding just a separator is rejected before
		// parsing.
		if(loanAmount.replaceAll("[^0-9]", "").equals("")){
			Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(duration == 0){
			Toast.makeText(getActivity(), "Please enter duration", Toast.LENGTH_LONG).show();
			return;
		}
		
		DecimalFormat decimalFormatter = new DecimalFormat("#,###");
		// Removes grouping separators and turns the locale's decimal separator into '.', so
		// Double.parseDouble accepts it: "1,234.5" becomes "1234.5".
		String v = loanAmount.toString().replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), ".");
		this.amount = Double.parseDouble(v);
		// The amount is printed as a double, so 1234 appears as "1234.0"; the account number is
		// masked by Utils.maskAccountNumber.
		message = "Request loan: " + Utils.getDefaultCurrency(app) + " " + amount + " for " + durationLabel + ". The money will be deposited into account " + app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY) + " " +  Utils.maskAccountNumber(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY));
		
		// The interest line is added only for dialing code 254 and only when the lookup does not
		// return "-1". The lookup key joins the service code and the duration id, so duration 30
		// gives "MLRQ30".
		if(app.getUser_2().getDialingCode().equals("254")){
			String transactionFee = UserUtils.getTransactionFee(getActivity(), "MLRQ" + duration, v);
			if(!transactionFee.equals("-1")){
				message = message + "\n\nYou will be charged an interest of " + Utils.getDefaultCurrency(app) + " " + transactionFee + ".";
			}
		}
		
		// Nothing is sent here; the request starts only when PROCEED in the dialog calls
		// proceeedWithRequest.
		showConfirmationDialog(message);
	}
	
	private void proceeedWithRequest(){
		// A stored PIN skips the passcode screen. Without one, the PIN arrives later through
		// onActivityResult and onPinEntered.
		if(!app.getUser_2().getPin().equals("")){
			pin = app.getUser_2().getPin();
			requestMobiloan();
		}else{
			showPassCodeDialog();
		}
	}
	
	private void requestMobiloan(){
		// A first attempt carries no authorization code, but serviceAuthRef still holds any
		// reference saved by an earlier 301 response.
		new RequestMobiloanTask(pin, "").execute();
	}
	
	/**
	 * Sends one loan request. Results go into the status and statusMessage fields, not into the
	 * Boolean result, and onPostExecute picks the next step from status.
	 */
	private class RequestMobiloanTask extends AsyncTask<Integer, Void, Boolean> {

		/**
		 * The PIN is copied when the task is built, so resetting the fragment's pin while the task
		 * runs does not change what is sent.
		 */
		private String dialogTitle, statusMessage, pin, serviceAuthCode;
		
		public RequestMobiloanTask(String pin, String serviceAuthCode) {
			this.pin = pin;
			this.serviceAuthCode = serviceAuthCode;
		}

    	@Override
    	protected void onPreExecute() {
    		progressDialog.setMessage("Processing...");// set message
    		progressDialog.setCanceledOnTouchOutside(false);
    		progressDialog.show();    		
    	}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try
            {	
				// A single MCrypt instance is used both to generate the stamp and to encrypt the
				// request.
				MCrypt mCrypt = new MCrypt(app, true);
				if(clientStamp.equals("")){
  				  clientStamp = Utils.generateClientStamp(app, mCrypt);
				}
				
				Log.i(">>>>>>>>>DURATION", "Duration>>>>" + duration);
				
				JSONObject serviceResults = ServerCommunication.makeRequestMobiloanServiceRequest(getActivity(), mCrypt, app , 
						"MLRQ" , app.getUser_2().getPhoneID(), app.getUser_2().getImsi(),
						app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
						pin, app.getUser_2().getPhoneNumber(), amount, duration, clientStamp, serviceAuthRef, serviceAuthCode);
				// A missing status or message key throws, which lands in the catch block and sets
				// status 4.
				status = serviceResults.getInt("status"); 
				statusMessage = serviceResults.getString("message");
				
				// The saved reference is sent back together with the code when submitServiceAuth
				// reissues the request.
				if(status == 301) {
					// the server asks for a service authorization code
					serviceAuthRef = serviceResults.getString("svc_auth_ref");
				}else{
					// Only a successful request counts toward the service usage tally; every other
					// status except 301 gets the "Failure" title.
					if (status == 1) {
	                	UserUtils.addTransactionToTopServiceCount(getActivity(), "MLRQ");
					}else{
						dialogTitle = "Failure";
					}
				}
			}
			catch (Exception e)
            {
				// Any failure, including a network error or a malformed response, becomes status 4
				// so onPostExecute follows the normal failure path; the message mentions
				// connectivity only when the device is offline.
				status = 4;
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
		protected void onPostExecute(Boolean result) {
			try{
				
				// On 301 the progress dialog is left open and the timer starts, waiting for the
				// code broadcast or for the 30-second timeout.
				if(status == 301){
					startServiceAuthTimer();
				}else{
					if(progressDialog.isShowing())
						progressDialog.dismiss();
					hideKeyboard();
					// The PIN field is cleared after every outcome except 301; after a 301 it is
					// still needed to resend the request with the code.
					resetPin();
					if(status == 404){
						Utils.showProfileResetDialog(getActivity());
					}else{
						if(status == 1){
							// Storing the PIN on the user makes proceeedWithRequest skip the
							// passcode screen for later requests while getPin() stays non-empty.
							app.getUser_2().setPin(pin);
							app.startResetPinTimer();
						}
						showServiceStatusDialog(statusMessage, amount, "");
					}
					// Reports every status except 301, including 404, which never reaches the
					// status screen.
					sendFirebaseAnalyticsReport(status, amount);
				}
				
			}catch(Exception e1){
				Log.i(">>>>>", ">>>>>>>exception>>>>");
			}
		}
	}
	
	/**
	 * Shows a loading dialog, refreshes the application object on a worker thread, then builds the
	 * views on the UI thread once fresh account data is in place.
	 */
	private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean>{
		 
        /**
         * Created when the task is constructed, which happens in onActivityCreated while the
         * activity is attached.
         */
        private ProgressDialog initializeProgressDialog = new ProgressDialog(getActivity());
        
        @Override
        protected void onPreExecute() {
        	initializeProgressDialog.setMessage("Loading..." );
        	initializeProgressDialog.show();
        }
 
        @Override
        protected Boolean doInBackground(String... arg0) {
            UserUtils.refreshApplicationObject(getActivity(), app);
            return null;
        }
 
        @Override
        protected void onPostExecute(Boolean result) {
        	try{
        		if(initializeProgressDialog.isShowing()){
        			initializeProgressDialog.dismiss();
        		}
        		// Views are wired only after the refresh, so the account and duration lists
        		// reflect the refreshed data.
        		initializeViews();
        	}catch(Exception e){
        		
        	}
        }	

	}
	
	/**
	 * Passes the outcome to TransactionStatusActivity through its static fields, which must be set
	 * before startActivity. The host activity is finished only on success, so after a failure the
	 * user comes back to this form.
	 */
	private void showServiceStatusDialog(String statusMessage, double amount, String narration){
		clientStamp = "";
		TransactionStatusActivity.serviceStatus = status;
		TransactionStatusActivity.statusMessage = statusMessage;
		TransactionStatusActivity.serviceNarration = statusMessage;			
		TransactionStatusActivity.transactionID = "";
		TransactionStatusActivity.serviceLabel = "LOAN";
		TransactionStatusActivity.amount = amount;
		TransactionStatusActivity.serviceCode = "MLRQ";
		TransactionStatusActivity.transactionCategoryID = 1;
		startActivity(new Intent(getActivity(), TransactionStatusActivity.class));
		if(status == 1){
			getActivity().finish();
		}
    }
	
	/**
	 * Wires the in-dialog keypad: digits append to pin, delete removes the last digit, and Go
	 * closes the dialog and sends the request.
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
				requestMobiloan();
			}
		});
	}
	
	/**
	 * Each digit also adds a dot view to the PIN holder, using the next drawable from the stack,
	 * so the dot count matches the PIN length.
	 */
	private void appendNumberToPIN(int number){
		pin = pin + String.valueOf(number);
		
		View childLayout = this.getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
		ImageView pinEntry = (ImageView)childLayout.findViewById(R.id.pin_entry);
		pinEntry.setImageResource(pinCircleDrawables());
		layoutPinHolder.addView(childLayout);
	}
	
	/**
	 * Both removals are guarded, so pressing delete with an empty PIN does nothing.
	 */
	private void removeNumbeFromPIN(){
		if(pin.length() > 0){
			pin = pin.substring(0, pin.length() - 1);
		}
		if(layoutPinHolder.getChildCount() > 0){
			View lastEntry = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager) lastEntry.getParent()).removeView(lastEntry);
		}
	}
	
	private void showPassCodeDialog_bkp(){
		// Starts from an empty PIN so the dots and the digits begin in step.
		resetPin();
		
		getResources().getInteger(R.integer.down_sample_headline_image_width);
		ContextThemeWrapper theme = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder adb = new AlertDialog.Builder(theme);
		LayoutInflater adbInflater = getActivity().getLayoutInflater();
		View eulaLayout = adbInflater.inflate(R.layout.passcode_layout, null);
		
		txtPhoneNumber = (TextView)eulaLayout.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView)eulaLayout.findViewById(R.id.enter_pin_label);
		txtPhoneNumber.setLineSpacing(0.0f, 1.1f);
		layoutPinHolder = (LinearLayout)eulaLayout.findViewById(R.id.pin_holder);

		txtNumber1 = (TextView)eulaLayout.findViewById(R.id.number_1);
		txtNumber2 = (TextView)eulaLayout.findViewById(R.id.number_2);
		txtNumber3 = (TextView)eulaLayout.findViewById(R.id.number_3);
		txtNumber4 = (TextView)eulaLayout.findViewById(R.id.number_4);
		txtNumber5 = (TextView)eulaLayout.findViewById(R.id.number_5);
		txtNumber6 = (TextView)eulaLayout.findViewById(R.id.number_6);
		txtNumber7 = (TextView)eulaLayout.findViewById(R.id.number_7);
		txtNumber8 = (TextView)eulaLayout.findViewById(R.id.number_8);
		txtNumber9 = (TextView)eulaLayout.findViewById(R.id.number_9);
		txtNumber0 = (TextView)eulaLayout.findViewById(R.id.number_0);
		
		imgNumberDelete = (ImageView) eulaLayout.findViewById(R.id.number_delete_image);
		
		txtNumberExtras1 = (TextView)eulaLayout.findViewById(R.id.number_extras_1);
		txtNumberExtras2 = (TextView)eulaLayout.findViewById(R.id.number_extras_2);
		txtNumberExtras3 = (TextView)eulaLayout.findViewById(R.id.number_extras_3);
		txtNumberExtras4 = (TextView)eulaLayout.findViewById(R.id.number_extras_4);
		txtNumberExtras5 = (TextView)eulaLayout.findViewById(R.id.number_extras_5);
		txtNumberExtras6 = (TextView)eulaLayout.findViewById(R.id.number_extras_6);
		txtNumberExtras7 = (TextView)eulaLayout.findViewById(R.id.number_extras_7);
		txtNumberExtras8 = (TextView)eulaLayout.findViewById(R.id.number_extras_8);
		txtNumberExtras9 = (TextView)eulaLayout.findViewById(R.id.number_extras_9);
		txtNumberExtras0 = (TextView)eulaLayout.findViewById(R.id.number_extras_0);
		
		layoutNumber1 = (LinearLayout)eulaLayout.findViewById(R.id.number_1_holder);
		layoutNumber2 = (LinearLayout)eulaLayout.findViewById(R.id.number_2_holder);
		layoutNumber3 = (LinearLayout)eulaLayout.findViewById(R.id.number_3_holder);
		layoutNumber4 = (LinearLayout)eulaLayout.findViewById(R.id.number_4_holder);
		layoutNumber5 = (LinearLayout)eulaLayout.findViewById(R.id.number_5_holder);
		layoutNumber6 = (LinearLayout)eulaLayout.findViewById(R.id.number_6_holder);
		layoutNumber7 = (LinearLayout)eulaLayout.findViewById(R.id.number_7_holder);
		layoutNumber8 = (LinearLayout)eulaLayout.findViewById(R.id.number_8_holder);
		layoutNumber9 = (LinearLayout)eulaLayout.findViewById(R.id.number_9_holder);
		layoutGo = (LinearLayout)eulaLayout.findViewById(R.id.go_holder);
		layoutNumber0 = (LinearLayout)eulaLayout.findViewById(R.id.number_0_holder);
		layoutNumberDelete = (LinearLayout)eulaLayout.findViewById(R.id.number_delete_holder);
		
		btnGo = (Button)eulaLayout.findViewById(R.id.go_button);	
		
		setPassCodeViews();
		
		adb.setView(eulaLayout);
		
		passCodeDialog = adb.create();
        
        // Dims what lies behind the dialog and shows it full screen.
        WindowManager.LayoutParams wmlp = passCodeDialog.getWindow().getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//for fullscreen
        passCodeDialog.getWindow().setAttributes(wmlp);
        passCodeDialog.show();
	}
	
	/**
	 * Must run after the keypad views are looked up, because it styles them and then attaches
	 * their click listeners.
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
	 * Stack pops the last id pushed, so digits one to six get dot7, dot1, dot2, dot3, dot4, dot6.
	 * The seventh digit finds the stack empty, refills it and gets dot7 again.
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
	
	@Override
	public void onResume() {
		super.onResume();
		// The broadcast path can run before onActivityCreated has assigned app, so it is fetched
		// here as well.
		if(app == null){
			app = (MyApplication) getActivity().getApplication();
		}
		IntentFilter intentFilter = new IntentFilter("KCBMlrqMessage.intent.MAIN");
		// Registered in onResume and unregistered in onPause, so codes are handled only while the
		// fragment is in the foreground; RECEIVER_NOT_EXPORTED limits it to broadcasts from this
		// app.
		getActivity().registerReceiver(incomingActivationSmsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(incomingActivationSmsReceiver);
	}
	
	/**
	 * Receives the authorization code broadcast and resends the request with it.
	 */
	private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
		 
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	// Set before reading the extra, so the timer skips the retry dialog even if reading or
        	// submitting the code throws.
        	SMSReceived = true;
        	try{	
				String activationSMS = intent.getStringExtra("KCBSVCAUTHCODE");
				submitServiceAuth(activationSMS);
				Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");
        	}catch (Exception e){
        		Log.e("SmsReceiver", "Exception smsReceiver");
        	}
        }
	};
	
	/**
	 * Renders the message as styled HTML with a single PROCEED action; closing the dialog with
	 * back or an outside touch sends nothing.
	 */
	private void showConfirmationDialog(String message){
		ContextThemeWrapper theme = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder adb = new AlertDialog.Builder(theme);
		LayoutInflater adbInflater = getActivity().getLayoutInflater();
		View eulaLayout = adbInflater.inflate(R.layout.dialog_view_confirmation, null);
		TextView txtTitle = (TextView) eulaLayout.findViewById(R.id.title);
		TextView txtSummary = (TextView) eulaLayout.findViewById(R.id.summary);
		TextView txtOk = (TextView) eulaLayout.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) eulaLayout.findViewById(R.id.action_cancel);
		txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
		txtTitle.setText("Request Loan");
		txtOk.setText("PROCEED");
		txtCancel.setVisibility(View.GONE);
		
		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		txtCancel.setVisibility(View.GONE);
		txtSummary.setLineSpacing(0.0f, 1.3f);
		
		adb.setView(eulaLayout);
		confirmationDialog = adb.create();
		Window window = confirmationDialog.getWindow();
        WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);
        
        txtOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				proceeedWithRequest();
			}
		});
        confirmationDialog.show();
	}
	
	/**
	 * Restarts the home activity in a cleared task with no animation.
	 */
	public void reloadApplication(){
		Intent intent = new Intent(getActivity(), HomeActivity.class);
    	getActivity().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
	}
	
	/**
	 * Updates the in-memory user first, then stores the account map as encrypted JSON so the
	 * choice outlives the process.
	 */
	private void setDefaultAccount(HashMap<String, String> account){
		app.getUser_2().setDefaultAccount(account);
		JSONObject defaultAccount = new JSONObject(account);
		persistDefaultAccount(defaultAccount.toString());
	}
	
	private void persistDefaultAccount(String accounts){
		try {
			MCrypt mcrypt = new MCrypt(app, true);
			// The encrypted bytes are stored as hex text; commit writes synchronously, and any
			// failure is only logged.
			String newAccount = MCrypt.bytesToHex( mcrypt.encrypt(accounts));
			editor.putString("PS_DEFAULT_ACCOUNT", newAccount);
			editor.commit();
		}catch (Exception e) {
			Log.e(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
		}
	}
	
	private void initilializeDurationList(){
		
		// When the key is missing, the empty string makes the JSONArray constructor throw, so the
		// list stays empty and the spinner shows nothing.
		String durations = settings.getString("PS_MOBILOAN_DURATIONS_STR", "");
		durationMapList.clear();
		try {
			JSONArray durationJSONArray = new JSONArray(durations);
			// Walking backward while inserting at index 0 keeps the array's order: [a,b,c] gives
			// [c], then [b,c], then [a,b,c]. An entry missing a key stops parsing and keeps only
			// the later entries.
			for (int i = durationJSONArray.length() -1 ; i >= 0; i--) {
				JSONObject durationJSONObject = durationJSONArray.getJSONObject(i);
				HashMap<String, String> durationMap = new HashMap<String, String>();
				durationMap.put(Configs.DURATION_MAP_ID_KEY, durationJSONObject.getString(Configs.DURATION_MAP_ID_KEY));
				durationMap.put(Configs.DURATION_MAP_LABEL_KEY, durationJSONObject.getString(Configs.DURATION_MAP_LABEL_KEY));
				durationMapList.add(0, durationMap);
			}
		} catch (Exception e) {
			Log.i(">>>>>>>>>>>>", ">>>>>>>>>>exception>>>>>>>>>>>");
		}
	}
	
	/**
	 * Success logs the amount and currency under request_mobiloan; any other status logs only the
	 * service code under transaction_failed.
	 */
	private void sendFirebaseAnalyticsReport(int status, double amount){
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		if(status == 1){
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(amount));
			params.putString(FirebaseAnalytics.Param.CURRENCY, Utils.getDefaultCurrency(app));
			firebaseAnalytics.logEvent("request_mobiloan", params);
		}else{
			Bundle params = new Bundle();
			params.putString("service", "MLRQ");
			firebaseAnalytics.logEvent("transaction_failed", params);
		}
	}
	/**
	 * Runs for 30 seconds; the 1.5-second ticks do nothing.
	 */
	private CountDownTimer timer = new CountDownTimer(30 * 1000, 1500) {

        public void onTick(long millisUntilFinished) {
        	
        }

        public void onFinish() {
            if(!SMSReceived){
            	// means we haven't received service auth sms so display an alert dialog to enter it manually
                try{
        	  		// The retry dialog appears only if the progress dialog is still up, which
        	  		// means no later response has closed it.
        	  		if(progressDialog != null && progressDialog.isShowing()){
        	  			progressDialog.dismiss();
        	  			showManualServiceAuthDialog(); 
        	  		}
              	}catch(Exception ez){}
            }
        }
    };
    
    /**
     * Cancelling first restarts the full 30-second window, and clearing the flag means a code that
     * arrived for an earlier attempt does not count.
     */
    public void startServiceAuthTimer(){
		timer.cancel();
		SMSReceived = false;
		timer.start();
	}
	
	private void showManualServiceAuthDialog(){
		showResultDialog_RetryService("Oops!", "Seems like we did not receive the Authorization Code in time.", "RETRY", "CANCEL");
	}
	
	/**
	 * RETRY clears the stamp and runs the PIN step again, which reuses the saved serviceAuthRef;
	 * CANCEL closes the host activity.
	 */
	private void showResultDialog_RetryService(String title, String summary, String positiveLabel, String negativeLabel){
		ContextThemeWrapper theme = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder adb = new AlertDialog.Builder(theme);
		LayoutInflater adbInflater = getActivity().getLayoutInflater();
		View eulaLayout = adbInflater.inflate(R.layout.dialog_view, null);
		TextView txtTitle = (TextView) eulaLayout.findViewById(R.id.title);
		TextView txtSummary = (TextView) eulaLayout.findViewById(R.id.summary);
		TextView txtOk = (TextView) eulaLayout.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) eulaLayout.findViewById(R.id.action_cancel);
		txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
		txtTitle.setText(title);
		txtOk.setText(positiveLabel);
		txtCancel.setText(negativeLabel);
		
		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf);
		txtCancel.setTypeface(tf);
		txtSummary.setLineSpacing(0.0f, 1.4f);
		
		adb.setView(eulaLayout);
		resultDialog = adb.create();
		Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        
        txtOk.setOnClickListener(new OnClickListener() {
			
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
	 * Lets the user type the authorization code by hand. An empty code turns the underline red and
	 * keeps the dialog open, and any edit restores the normal colour.
	 */
	private void showManualServiceAuthDialog_1(){
		String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
		String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
		String positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;
		ContextThemeWrapper theme = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder adb = new AlertDialog.Builder(theme);
		LayoutInflater adbInflater = getActivity().getLayoutInflater();
		View manualAuthLayout = adbInflater.inflate(R.layout.dialog_view_manual_activation, null);
		TextView txtTitle = (TextView) manualAuthLayout.findViewById(R.id.title);
		TextView txtSummary = (TextView) manualAuthLayout.findViewById(R.id.summary);
		TextView txtServiceAuthCodeLine = (TextView) manualAuthLayout.findViewById(R.id.activation_code_line);
		EditText txtServiceAuthCode = (EditText) manualAuthLayout.findViewById(R.id.activation_code);
		TextView txtOk = (TextView) manualAuthLayout.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) manualAuthLayout.findViewById(R.id.action_cancel);
		
		txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
		txtTitle.setText(title);
		txtSummary.setText(summary);
		txtOk.setText(positiveLabel);
		txtCancel.setVisibility(View.GONE);
		
		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		txtCancel.setVisibility(View.GONE);
		txtSummary.setLineSpacing(0.0f, 1.3f);
		adb.setView(manualAuthLayout);
		// Cannot be cancelled by an outside touch, only by back or by submitting a code.
		final AlertDialog manualActivationDialog = adb.create();
		
		Window window = manualActivationDialog.getWindow();
        WindowManager.LayoutParams wlp = manualActivationDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        manualActivationDialog.setCancelable(true);
        manualActivationDialog.setCanceledOnTouchOutside(false);
        
        txtOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String authCode = txtServiceAuthCode.getText().toString().trim();
				if(authCode.equals("")){
					txtServiceAuthCodeLine.setBackgroundResource(R.color.red_text_color);
				}else{
					manualActivationDialog.dismiss();
					submitServiceAuth(authCode);
				}
			}
		});
        manualActivationDialog.show();
        
        txtServiceAuthCode.addTextChangedListener(new TextWatcher() {
		     
			@Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
				txtServiceAuthCodeLine.setBackgroundResource(R.color.theme_color_9);
		    }
		     
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		     
		    @Override
		    public void afterTextChanged(Editable editable) { }
		});
	}
	
	/**
	 * Clears the stamp so the code-bearing request gets a fresh one, and sends the current pin
	 * field with the code.
	 */
	private void submitServiceAuth(String serviceAuthCode){	
		clientStamp = "";
		new RequestMobiloanTask(pin, serviceAuthCode).execute();
	}
	
	private void showPassCodeDialog(){
		Intent passCodeIntent = new Intent(getActivity(), PasscodeActivity.class);
        // Request code 522 is the only one onActivityResult handles.
        startActivityForResult(passCodeIntent, 522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}
	
	@Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 522) {
        	if(app == null){
    			app = (MyApplication) getActivity().getApplication();
    		}
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Continues only on RESULT_OK with a non-empty temporary PIN on the application
                // object; otherwise nothing is sent.
                if (null != app && null != app.getTempPin() && app.getTempPin().length() > 0) {
                	onPinEntered(app.getTempPin());
                }
            }
        }
    }
	
	public void onPinEntered(String enteredPin){
		pin = enteredPin;
		requestMobiloan();
	}
	
	/**
	 * Clears only the fragment's copy; any PIN stored on the user is left as it is.
	 */
	private void resetPin(){
		pin = "";
	}
}
