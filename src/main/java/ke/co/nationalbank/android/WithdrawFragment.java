/*
 * Runs a cash-withdrawal screen. A background task first refreshes the application user and
 * configs, and the form is built from that data: payment-source spinner, ATM-or-agent radios,
 * agent code and a live-formatted amount. Submitting validates the input, shows a confirmation
 * with any fee, and then gets a PIN in one of three ways: the value "0" for card sources, a cached
 * PIN, or one returned from PasscodeActivity. MakeRequestTask then sends the request off the main
 * thread, reading the fragment's shared fields (serviceCode, type, serviceAuthRef, masterpassCode,
 * paymentMethod and the static clientStamp). Status 301 starts a 30-second wait for a broadcast
 * carrying an auth code, which resubmits; 902 opens the masterpass module; other results reach
 * TransactionStatusActivity through its static fields.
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
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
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
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONObject;

import widget.BezelImageView;

/**
 * Instances come from create(). Almost all state is kept in instance fields that are mutated by UI
 * callbacks and by AsyncTask callbacks on the main thread, while MakeRequestTask.doInBackground
 * reads several of them from a worker thread.
 */
public class WithdrawFragment extends Fragment {
	private Typeface tf; 
	private EditText txtAmount
					,txtRecipientAcc;
	private TextView txtRecipientAccLine;
	private Button btnGo;
	private ProgressDialog progressDialog;
    private MyApplication app;
    private RelativeLayout layoutProfileAccount
			,layoutProfileImage
			,layoutRecipientImage
			,layoutProfileInfoHolder;
	private BezelImageView imgProfileDefault
			,imgProfile;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private int position;
	private Spinner spinnerUserAccounts;
    /**
     * 1 for account and points sources, 2 for card sources, as set by setDefaultAccount; with 2,
     * proceeedWithRequest sends "0" as the PIN instead of asking for one.
     */
    private int paymentMethod = 1;
	private AlertDialog resultDialog
					,confirmationDialog;
	private static final boolean DEBUG = false;
	private TextView   txtNumber1
					  ,txtNumber2
			          ,txtNumber3
	        		  ,txtNumber4
					  ,txtNumber5
			          ,txtNumber6
	        		  ,txtNumber7
					  ,txtNumber8
					  ,txtNumber9
					  ,txtNumber0;
	private TextView txtNumberExtras1
					,txtNumberExtras2
					,txtNumberExtras3
					,txtNumberExtras4
					,txtNumberExtras5
					,txtNumberExtras6
					,txtNumberExtras7
					,txtNumberExtras8
					,txtNumberExtras9
					,txtNumberExtras0
					,txtEnterPinLabel
					,txtPhoneNumber;
	private LinearLayout  layoutNumber1 
			             ,layoutNumber2 
			             ,layoutNumber3 
			             ,layoutNumber4 
						 ,layoutNumber5 
			             ,layoutNumber6 
			             ,layoutNumber7 
			             ,layoutNumber8 
			             ,layoutNumber9
						 ,layoutNumber0
			             ,layoutNumberDelete
						 ,layoutGo
						 ,layoutPinHolder;
	/**
	 * Consumed once: if set before initializeViews runs, its service code and recipient prefill
	 * the form, and then it is cleared.
	 */
	public static TopService topService = null;	
	private ImageView imgNumberDelete;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private AlertDialog passCodeDialog;
    private AlertDialog profileDialog;
    private Typeface tf2;
    private Typeface tf3;
    private String serviceNarration;
    /**
     * Set by the broadcast receiver and cleared by startServiceAuthTimer; the timer's onFinish
     * shows the retry dialog only while this is still false.
     */
    private boolean SMSReceived = false;
    private int profileImageWidth;
    private int profileImageHeight;
    /**
     * Cleared for each fresh submission, filled from "svc_auth_ref" on status 301, and passed back
     * on the follow-up request so the server can link the auth code to it.
     */
    private String serviceAuthRef = "";
    /**
     * Filled on status 902 by decrypting the response "ref"; every later request in this fragment
     * sends it along.
     */
    private String masterpassCode = "";

    private String serviceCode;
    /**
     * Parsed in submitRequest and reused unchanged by submitServiceAuth and
     * fetchMasterpassTransactionStatus.
     */
    private double amount;
    /**
     * Holds one of the TYPE_ constants; MakeRequestTask uses the bill-payment request only for
     * TYPE_WITHDRAW_AT_MPESA and makeServiceRequest for the others.
     */
    private int type = 1;
    private static final int TYPE_WITHDRAW_AT_MPESA = 1;
    private static final int TYPE_WITHDRAW_AT_KCB 	= 2;
	private static final int TYPE_WITHDRAW_AT_ATM 	= 3;
	/**
	 * Cleared to "" in showPassCodeLayout; only the bill-payment request sends it.
	 */
	private String recipientName = Recipient.RECIPIENT_DEFAULT_NAME_ACCOUNT_NUMBER;
    public AppConfigs appConfigs = new AppConfigs();
    private boolean fetchedOnline = false;
    private String jobCategory;
    /**
     * Snapshot of the recipient field taken at confirmation time, so edits made after that do not
     * affect the request or its resubmissions.
     */
    private String recipientAcc = "";
    private Category category;
    
    private DecimalFormat decimalFormatter;
	
	private RelativeLayout linkSubmit;
	/**
	 * Written in doInBackground from the response "status", or 4 on any exception, then read by
	 * onPostExecute, showServiceStatusDialog and the analytics report.
	 */
	private int serviceStatus;
	private TextView txtLinkSubmit;
	/**
	 * Static, so it is shared by every instance. MakeRequestTask generates a stamp only when this
	 * is empty, which means a request keeps its stamp until submitServiceAuth, the RETRY button or
	 * showServiceStatusDialog clears it.
	 */
	public static String clientStamp = "";
	/**
	 * Refilled with six dot drawables whenever it runs empty, and popped once per digit, so
	 * successive digits cycle through the dot images.
	 */
	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
	/**
	 * Built digit by digit on the keypad or taken from the cache or the passcode activity;
	 * resetPin clears it after a final result.
	 */
	private String pin = "";
	private String transactionID= "";
	int phoneType;
	private RadioButton radioTypeAtm
						,radioTypeKcb;

	private LinearLayout layoutType;
	private TextView txtType;
	
	public static WithdrawFragment create() {
        return new WithdrawFragment();
    }
		
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);        
		tf 	= Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.withdraw, container, false);
		
		 txtAmount  					= (EditText) rootView.findViewById(R.id.amount);
		 txtRecipientAcc 				= (EditText) rootView.findViewById(R.id.recipient_acc);
		 txtRecipientAccLine			= (TextView) rootView.findViewById(R.id.recipient_acc_line);
		 layoutProfileAccount 			= (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
		 imgProfile   					= (BezelImageView) rootView.findViewById(R.id.profile_image);
		 imgProfileDefault   			= (BezelImageView) rootView.findViewById(R.id.profile_image_default);
		 layoutProfileImage   			= (RelativeLayout)  rootView.findViewById(R.id.profile_image_holder);
		 layoutRecipientImage 			= (RelativeLayout)  rootView.findViewById(R.id.recipient_image_holder);
		 layoutProfileInfoHolder		= (RelativeLayout)  rootView.findViewById(R.id.profile_info_holder);
		 txtLinkSubmit					= (TextView)  		rootView.findViewById(R.id.link_submit_label);
		 linkSubmit						= (RelativeLayout)  rootView.findViewById(R.id.link_submit);
		 spinnerUserAccounts 			= (Spinner) rootView.findViewById(R.id.spinner_accounts);
		radioTypeAtm = (RadioButton) rootView.findViewById(R.id.radio_type_atm);
		radioTypeKcb = (RadioButton) rootView.findViewById(R.id.radio_type_kcb);

		layoutType =( LinearLayout) rootView.findViewById(R.id.type_holder);
		txtType                                = (TextView)  rootView.findViewById(R.id.type_label);

		 return rootView;
	}	

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	app = (MyApplication) getActivity().getApplication();
		progressDialog = new ProgressDialog(getActivity());
		profileImageWidth  = getResources().getInteger(R.integer.down_sample_profile_image_width);
		profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
        // persistDefaultAccount writes through this editor.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
	    editor = settings.edit();
		// Its separator symbols are what submitRequest strips before parsing; for example
		// "1,250.50" becomes "1250.50" and then 1250.5.
		decimalFormatter = new DecimalFormat("#,###");
		initializeFragment();

        // phoneType travels as the last argument of every service request in MakeRequestTask.
        if (Utils.isHmsAvailable(getActivity())) {
            phoneType = HomeActivity.PHONE_TYPE;
        }else{
            phoneType = 1;
        }

        phoneType = HomeActivity.PHONE_TYPE;
    }
    
    /**
     * Uses the thread-pool executor so the initial load is not queued behind other AsyncTasks on
     * the default serial executor.
     */
    private void initializeFragment(){
    	new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
	
    /**
     * Refreshes the application user and the app configs off the main thread. The Boolean result
     * is always null and is ignored, and onPostExecute swallows exceptions so a detached fragment
     * does not crash while building views.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean>{
    	/**
    	 * Created when the task is constructed, so getActivity() must be non-null at that point.
    	 */
    	private ProgressDialog initializeProgressDialog = new ProgressDialog(getActivity());
		@Override
    	protected void onPreExecute(){
    		initializeProgressDialog.setMessage("Loading...");
    		initializeProgressDialog.show();
    	}
		@Override
		protected Boolean doInBackground(String... arg0) {
			UserUtils.refreshApplicationObject(getActivity(), app);
			appConfigs = UserUtils.initializeAppConfigs(getActivity());
			return null;
		}
		@Override		
    	protected void onPostExecute(Boolean confirmed) {
        	 try{
        		 if(initializeProgressDialog.isShowing()){initializeProgressDialog.dismiss();}
        		 initializeViews();
        	 }catch(Exception e){}
        }
    }
    
	/**
	 * Wires the form only after user data is fresh. The submit link sends a logged-in user with no
	 * accounts to the not-activated dialog; everyone else goes to validation in
	 * showPassCodeLayout.
	 */
	private void initializeViews(){
		setTextTypeFaces();
		linkSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(app.getUser_2().getUserAccounts().isEmpty() && app.getUser_2().isUserLoggedIn()){
					Utils.showNotActivatedDialog(getActivity());
				}else{ showPassCodeLayout(); }
				}
        });

		setProfileAccountView();
		setTextListeners();
		setAmountTextWatcher();

		setRadioListeners();
		// The ATM/agent selector is shown only for dialing code "254"; for any other code the form
		// stays in agent mode.
		if (app.getUser_2().getDialingCode().equals("254")) {
			layoutType.setVisibility(View.VISIBLE);
		} else {
			layoutType.setVisibility(View.GONE);
		}
		// The listeners are already attached, so checking the agent radio fires
		// setWithdrawKCBAgent through its listener, which also unchecks the ATM radio; the
		// explicit call below sets agent mode even if the radio was already checked and no
		// callback fired.
		radioTypeKcb.setChecked(true);
		radioTypeAtm.setChecked(false);
		setWithdrawKCBAgent();

		// Runs after setWithdrawKCBAgent because showRecipientAcc(true) clears the recipient
		// field, which would wipe a prefilled value set earlier.
		if(topService != null){
			serviceCode = topService.getServiceCode();
			txtRecipientAcc.setText(topService.getRecipientAcc());
			topService = null;
		}
	}

	/**
	 * Each listener sets the other radio to the opposite state. The chain stops because setChecked
	 * with an unchanged value fires no callback: tapping ATM calls setWithdrawAtm, unchecks the
	 * agent radio, and that listener's attempt to check ATM again is a no-op.
	 */
	private void setRadioListeners() {
		radioTypeAtm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setWithdrawAtm();
				}
				radioTypeKcb.setChecked(!isChecked);
			}
		});

		radioTypeKcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setWithdrawKCBAgent();
				}
				radioTypeAtm.setChecked(!isChecked);
			}
		});
	}


	/**
	 * Showing the field clears it for a fresh agent code. Hiding it fills in the user's phone
	 * number, so recipientAcc is non-empty in ATM mode and passes the empty check in
	 * showPassCodeLayout.
	 */
	private void showRecipientAcc(boolean show) {
		if (show) {
			txtRecipientAcc.setText("");
			txtRecipientAcc.setVisibility(View.VISIBLE);
			txtRecipientAccLine.setVisibility(View.VISIBLE);
		} else {
			txtRecipientAcc.setText(app.getUser_2().getPhoneNumber());
			txtRecipientAcc.setVisibility(View.GONE);
			txtRecipientAccLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Selecting TYPE_WITHDRAW_AT_MPESA sends MakeRequestTask down the bill-payment request with a
	 * merchant built by Utils.
	 */
	private void setWithdrawMpesa() {
		serviceCode = "MB2ABW";
		type = TYPE_WITHDRAW_AT_MPESA;
		showRecipientAcc(true);
	}

	/**
	 * ATM mode sends service code "ATW" and uses the user's own phone number as recipient.
	 */
	private void setWithdrawAtm() {
		serviceCode = "ATW";
		type = TYPE_WITHDRAW_AT_ATM;
		showRecipientAcc(false);
	}

	/**
	 * Agent mode sends service code "ABW" with the agent code typed into the recipient field.
	 */
	private void setWithdrawKCBAgent() {
		serviceCode = "ABW";
		type = TYPE_WITHDRAW_AT_KCB;
		txtRecipientAcc.setHint("AGENT CODE");
		showRecipientAcc(true);
	}

	/**
	 * Inserts grouping separators as the user types. onTextChanged records whether the text holds
	 * a decimal separator and whether it ends with one; afterTextChanged reformats from those
	 * flags and moves the cursor by the change in length.
	 */
	private void setAmountTextWatcher(){
		txtAmount.addTextChangedListener(new TextWatcher() {
		    DecimalFormat decimalFormatter = new DecimalFormat("#,###");
		    DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
		    boolean hasFractionalPart = false;
		    boolean endsWithDecimal = false;

			@Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Separator symbols come from the default locale through the formatter, so the
				// same logic works where the decimal separator is a comma.
				if(s.toString().endsWith(String.valueOf(
						decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))){
					endsWithDecimal = true;
					hasFractionalPart = true;
				}else if(s.toString().contains(String.valueOf(
						decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))){
					hasFractionalPart = true;
					endsWithDecimal = false;
				}else{
					hasFractionalPart = false;
					endsWithDecimal = false;
				}				
			}

		    @Override
		    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		    }

		    @Override
		    public void afterTextChanged(Editable editable ) {
		    	// Detached during the rewrite because setText here would otherwise call back into
		    	// afterTextChanged recursively.
		    	txtAmount.removeTextChangedListener(this);
		        try {
		            int inilen, endlen, cursorPosition;
		            inilen = txtAmount.getText().length();
		            String v = editable.toString().replace(String.valueOf(
		            		decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
		            // Parsing an empty or non-numeric string throws ParseException, which is
		            // caught below, leaving the text as typed.
		            Number n = decimalFormatterFractionalPart.parse(v);
		            cursorPosition = txtAmount.getSelectionStart();
		   
		            // Reformatting is skipped while a fraction is still being typed, so "12." and
		            // "12.50" are not collapsed. "1234" becomes "1,234", and "1234.567" becomes
		            // "1,234.57" through the two-decimal pattern.
		            if(!endsWithDecimal && !(hasFractionalPart && v.endsWith("0"))){
		            if (hasFractionalPart) {
		            	txtAmount.setText(decimalFormatterFractionalPart.format(n));
		            }
		            else {
		            	txtAmount.setText(decimalFormatter.format(n));
		            }
		            }
		            endlen = txtAmount.getText().length();
		            // Shifts the cursor by the number of characters the reformat added or removed;
		            // typing the fourth digit of "1234" at position 4 gives "1,234", so the cursor
		            // moves to 5.
		            int currentPosition = cursorPosition + (endlen - inilen);
		            if (currentPosition > 0 && currentPosition <= txtAmount.getText().length()) {
		            	txtAmount.setSelection(currentPosition);
		            }
		            else {
		            	// Fallback when the shifted position is zero or past the end: the cursor
		            	// goes one character before the end.
		            	txtAmount.setSelection(txtAmount.getText().length()-1);
		            }
		        } catch (NumberFormatException nfe) {
		           Log.i("ERROR>>>",  ">>>>>>>>>>>>>>>>exception -");
		        } catch (ParseException e) {
		        	Log.i("ERROR>>>",  ">>>>>>>>>>>>>>>>exception -");
		        }

			    // Reattached after every edit, including those that ended in a caught parse error,
			    // so formatting continues.
			    txtAmount.addTextChangedListener(this);
		    }
		});
    }
    
	/**
	 * Validates the form and builds the confirmation text; it does not ask for the PIN itself. The
	 * amount check strips everything but digits, so "1,2a" passes as "12" while "," alone is
	 * rejected.
	 */
	private void showPassCodeLayout(){
		recipientAcc = txtRecipientAcc.getText().toString();
		recipientName = "";

		String amount = txtAmount.getText().toString();
		if(recipientAcc.equals("")){
			Toast.makeText(getActivity(), "Please the agent code", Toast.LENGTH_LONG).show();
			return;
		}else if(amount.replaceAll("[^0-9]", "").equals("")){
			Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
			return;
		}
		else{
			String confimationMessage;
			// ATM wording leaves out the recipient, since in ATM mode it holds the user's own
			// phone number.
			if (type == TYPE_WITHDRAW_AT_ATM) {
				confimationMessage = "Withdraw " + Utils.getDefaultCurrency(app) + " " + amount + " at an ATM " + UserUtils.getAccountSummaryInfo(paymentMethod, app.getUser_2());
			}else {
				confimationMessage = "Withdraw " + Utils.getDefaultCurrency(app) + " " + amount + " at agent " + recipientAcc + " " + UserUtils.getAccountSummaryInfo(paymentMethod, app.getUser_2());

			}

			// A local that shadows the field, derived from the radio state so the fee lookup
			// matches the code that setSelectedServiceCode will send.
			String serviceCode;
			if (app.getUser_2().getDialingCode().equals("254") && radioTypeAtm.isChecked()){
				serviceCode = "ATW";
			}else {
				serviceCode = "ABW";
			}
			if(app.getUser_2().getDialingCode().equals("254")){
				String feeAmount;
				// Card logins use the card fee table. A fee of "-1" from either lookup means no
				// fee line is added; for example ATW on 5,000 with fee "33" appends a line
				// charging 33 in the default currency.
				if(app.getUser_2().isUserLoggedInWithCard()){
					feeAmount = UserUtils.getTransactionFeeForCardService(getActivity(), serviceCode, amount);
				}else{
					feeAmount = UserUtils.getTransactionFee(getActivity(), serviceCode, amount);
				}

				if (!feeAmount.equals("-1")) {
					confimationMessage += "\n\n" + "You will be charged a fee of "
							+ Utils.getDefaultCurrency(app) +  " " + feeAmount + ".";
				}
			}
			showConfirmationDialog(confimationMessage);
		}
	}

	/**
	 * Picks the PIN source in order: card sources (paymentMethod 2) send "0", a cached PIN is
	 * reused as is, and otherwise PasscodeActivity is launched and the flow resumes in
	 * onActivityResult.
	 */
	private void proceeedWithRequest(){
		if(paymentMethod == 2){
			pin = "0";
			submitRequest();
		}else if(!app.getUser_2().getPin().equals("")) {
			pin = app.getUser_2().getPin();
			submitRequest();
		}else{
			showPassCodeDialog();
		}
	}

	/**
	 * tf for input text and tf2 for the type label and radios, matching the weights loaded in
	 * onCreate.
	 */
	private void setTextTypeFaces() {
		txtLinkSubmit.setTypeface(tf);
		txtRecipientAcc.setTypeface(tf);
		txtAmount.setTypeface(tf);

		txtType.setTypeface(tf2);
		radioTypeAtm.setTypeface(tf2);
		radioTypeKcb.setTypeface(tf2);
	}
	
	private void setTextListeners(){
        txtRecipientAcc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { 
            	String accNum = txtRecipientAcc.getText().toString();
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
	  * Resets paymentMethod to 1, then returns early for a logged-in user with no accounts,
	  * leaving the spinner without an adapter. The profile image is decoded at the down-sample
	  * size read in onActivityCreated.
	  */
	 private void setProfileAccountView(){
			paymentMethod = 1;
	        if(app.getUser_2().isUserLoggedIn() && app.getUser_2().getUserAccounts().isEmpty()){ return; }
			if(!app.getUser_2().getUserImageUrl().equals("")){
				imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
				imgProfile.setVisibility(View.VISIBLE);
				imgProfileDefault.setVisibility(View.GONE);
			}
	        // The spinner lists getPaymentSources, the same list onItemSelected indexes into, so a
	        // spinner position maps directly to a source.
	        UserAccountsAdapter userAccountsAdapter = new UserAccountsAdapter(getActivity(),
	        		app,app.getUser_2().getPaymentSources(),R.color.theme_color_4);
			spinnerUserAccounts.setAdapter(userAccountsAdapter);
			userAccountsAdapter.notifyDataSetChanged();
			// Preselects the index whose entry in getUserAccounts has the default account number;
			// setSelection is called for every match, so with duplicates the last match wins.
			for(int j=0;j<app.getUser_2().getUserAccounts().size();j++){
				String itemAccNum = app.getUser_2().getUserAccounts().get(j).get(User.ACC_NUM_KEY);
				String defaultAccNum = app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY);
				if(itemAccNum.equals(defaultAccNum)) spinnerUserAccounts.setSelection(j);
			}
			
			spinnerUserAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			       @Override
			      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	   Log.e(">>>>>", ">>>>>>>item selected");
			    	   HashMap<String, String> selectedAccountNumMap = app.getUser_2().getPaymentSources().get(position);
					      setDefaultAccount(selectedAccountNumMap);
			       }

			       @Override
			       public void onNothingSelected(AdapterView<?> parent) {
			    	   Log.e(">>>>>", ">>>>>>>nothing selected");
			       }
			});
		
			
			// The header and both profile images open the account dropdown, so the whole header
			// acts as the picker.
			layoutProfileAccount.setOnClickListener(new View.OnClickListener() {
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

			imgProfileDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					spinnerUserAccounts.performClick();
				}
			});
	 }

	 
	/**
	 * Rejects an empty PIN, then parses the amount by removing grouping separators and turning the
	 * locale decimal separator into ".", e.g. "1,250.50" into 1250.5. It also clears auth state
	 * left by earlier attempts and fixes the service code before starting the task.
	 */
	private void submitRequest(){ 
		if(pin.equals("")){
			Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
			return;
		}
		if(passCodeDialog != null){passCodeDialog.dismiss();}
		amount = Double.parseDouble(txtAmount.getText().toString().replace(String.valueOf(
        		decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(
        		decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));
		
		// A fresh submission must not carry the auth reference from an earlier 301 response.
		serviceAuthRef = "";
		SMSReceived = false;
		// Must run before the task starts, because doInBackground reads serviceCode and type from
		// the fields.
		setSelectedServiceCode();
		new MakeRequestTask(pin, amount, recipientAcc ,"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}

	/**
	 * Recomputes code and type from the radios, so at submission through submitRequest the code
	 * sent is ATW or ABW whatever initializeViews copied from topService.
	 */
	private void setSelectedServiceCode() {
		if (app.getUser_2().getDialingCode().equals("254") && radioTypeAtm.isChecked()) {
			serviceCode = "ATW";
			type = TYPE_WITHDRAW_AT_ATM;
		}else {
			serviceCode = "ABW";
			type = TYPE_WITHDRAW_AT_KCB;
		}
	}


	private void hideLoadingProgress(){
		 if(progressDialog.isShowing()){progressDialog.dismiss();}
	}

	/**
	 * The account type decides paymentMethod. Only entries that are neither SIMBAPOINTS nor
	 * CARDNUM become the user's default account and are saved; points and card sources change
	 * paymentMethod only.
	 */
	private void setDefaultAccount(HashMap<String, String> selectedAccountNumMap){
		if(selectedAccountNumMap.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")){
			paymentMethod = 1;
		}else if(selectedAccountNumMap.get(User.ACC_TYPE_KEY).equals("CARDNUM")){
			paymentMethod = 2;
		}else{
			paymentMethod = 1;
			app.getUser_2().setDefaultAccount(selectedAccountNumMap);
			String accountJson = new JSONObject(selectedAccountNumMap).toString();
			persistDefaultAccount(accountJson);
		}
	}
	
	/**
	 * Serializes the account map to JSON, encrypts it with MCrypt, hex-encodes it and stores it
	 * under PS_DEFAULT_ACCOUNT with a synchronous commit. A failure is only logged, and the
	 * in-memory default set by the caller stays in place.
	 */
	private void persistDefaultAccount(String accountJson){
		try {		
			MCrypt mcrypt = new MCrypt(app, true);			
			String encryptedJson = MCrypt.bytesToHex(mcrypt.encrypt(accountJson));
			editor.putString("PS_DEFAULT_ACCOUNT", encryptedJson);
			editor.commit();
		} catch (Exception e) {
			Log.e(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
		}
	}
	
	/**
	 * Hands the result to TransactionStatusActivity and reports it to analytics; clearing
	 * clientStamp first makes the next transaction get a new stamp.
	 */
	private void showServiceStatusDialog(String message, double amount, String narration){
        clientStamp = ""; //reset client stamp 
		if (serviceCode.equals("ATW")) {
			TransactionStatusActivity.serviceLabel ="ATM WITHDRAWAL";
		}
		else if(serviceStatus == 902) {
			TransactionStatusActivity.serviceLabel = "IN PROGRESS";
		}
		else {
			TransactionStatusActivity.serviceLabel = "CASH WITHDRAWN";
		}
		TransactionStatusActivity.serviceLabel = "WITHDRAW CASH";
			// The values travel in static fields instead of intent extras, so they must all be
			// assigned before startActivity.
			TransactionStatusActivity.serviceStatus = serviceStatus;
		    TransactionStatusActivity.statusMessage = message;
			TransactionStatusActivity.serviceNarration = message;
			TransactionStatusActivity.transactionID= transactionID;
		    TransactionStatusActivity.amount = amount;
			TransactionStatusActivity.serviceCode = "ABW";
			TransactionStatusActivity.transactionCategoryID = 1;
			Intent intent = new Intent(getActivity(), TransactionStatusActivity.class);
			startActivity(intent);
		sendFirebaseAnalyticsReport(serviceStatus, amount);
		// On status 1 or 901 the host activity is finished, so pressing back from the status
		// screen does not return to the filled form.
		if(serviceStatus == 1 || serviceStatus == 901 ){
			getActivity().finish();
		}
	}
	
	/**
	 * Wires the keypad built by showPassCodeDialog_bkp: digit cells append to the PIN, delete
	 * removes the last digit, and Go closes the dialog and submits whatever has been entered.
	 */
	private void setPassCodeClickListners(){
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
	 * Appends the digit and adds one dot view, keeping the number of dots in layoutPinHolder equal
	 * to pin.length().
	 */
	private void appendNumberToPIN(int pinDigit){
		pin += String.valueOf(pinDigit);	
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View pinItem = inflater.inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
		((ImageView)pinItem.findViewById(R.id.pin_entry)).setImageResource(pinCircleDrawables());
		layoutPinHolder.addView(pinItem);
	}
	
	/**
	 * Both removals are guarded, so deleting on an empty PIN does nothing; the last dot view is
	 * removed through its parent.
	 */
	private void removeNumbeFromPIN(){
		if(pin.length() > 0){ pin = pin.substring(0, pin.length()-1);}
		if(layoutPinHolder.getChildCount() > 0){
			View layoutLastDigit = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount()-1);
			((ViewManager)layoutLastDigit.getParent()).removeView(layoutLastDigit);
		}
	}
	
	/**
	 * Builds an in-dialog keypad as an alternative to PasscodeActivity. The PIN is cleared first
	 * so dots and digits start empty, and every view must be bound before setPassCodeViews, which
	 * styles them and attaches the listeners.
	 */
	private void showPassCodeDialog_bkp() {
		resetPin();
        int width = getResources().getInteger(R.integer.down_sample_headline_image_width);
    	ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);      
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.passcode_layout, null);
        txtPhoneNumber = (TextView)dialogView.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView)dialogView.findViewById(R.id.enter_pin_label);
        txtPhoneNumber.setLineSpacing(0, 1.1f);
        
       //pin containers
        layoutPinHolder  = (LinearLayout)dialogView.findViewById(R.id.pin_holder);
       //initialize number views
		txtNumber1 = (TextView) dialogView.findViewById(R.id.number_1);
		txtNumber2 = (TextView) dialogView.findViewById(R.id.number_2);
		txtNumber3 = (TextView) dialogView.findViewById(R.id.number_3);
		txtNumber4 = (TextView) dialogView.findViewById(R.id.number_4);
		txtNumber5 = (TextView) dialogView.findViewById(R.id.number_5);
		txtNumber6 = (TextView) dialogView.findViewById(R.id.number_6);
		txtNumber7 = (TextView) dialogView.findViewById(R.id.number_7);
		txtNumber8 = (TextView) dialogView.findViewById(R.id.number_8);
		txtNumber9 = (TextView) dialogView.findViewById(R.id.number_9);
		txtNumber0 = (TextView) dialogView.findViewById(R.id.number_0);
		imgNumberDelete = (ImageView) dialogView.findViewById(R.id.number_delete_image);
		txtNumberExtras1 = (TextView) dialogView.findViewById(R.id.number_extras_1);
		txtNumberExtras2 = (TextView) dialogView.findViewById(R.id.number_extras_2);
		txtNumberExtras3 = (TextView) dialogView.findViewById(R.id.number_extras_3);
		txtNumberExtras4 = (TextView) dialogView.findViewById(R.id.number_extras_4);
		txtNumberExtras5 = (TextView) dialogView.findViewById(R.id.number_extras_5);
		txtNumberExtras6 = (TextView) dialogView.findViewById(R.id.number_extras_6);
		txtNumberExtras7 = (TextView) dialogView.findViewById(R.id.number_extras_7);
		txtNumberExtras8 = (TextView) dialogView.findViewById(R.id.number_extras_8);
		txtNumberExtras9 = (TextView) dialogView.findViewById(R.id.number_extras_9);
		txtNumberExtras0 = (TextView) dialogView.findViewById(R.id.number_extras_0);
		layoutNumber1 = (LinearLayout) dialogView.findViewById(R.id.number_1_holder);
		layoutNumber2 = (LinearLayout) dialogView.findViewById(R.id.number_2_holder);
		layoutNumber3 = (LinearLayout) dialogView.findViewById(R.id.number_3_holder);
		layoutNumber4 = (LinearLayout) dialogView.findViewById(R.id.number_4_holder);
		layoutNumber5 = (LinearLayout) dialogView.findViewById(R.id.number_5_holder);
		layoutNumber6 = (LinearLayout) dialogView.findViewById(R.id.number_6_holder);
		layoutNumber7 = (LinearLayout) dialogView.findViewById(R.id.number_7_holder);
		layoutNumber8 = (LinearLayout) dialogView.findViewById(R.id.number_8_holder);
		layoutNumber9 = (LinearLayout) dialogView.findViewById(R.id.number_9_holder);
		
		layoutGo = (LinearLayout) dialogView.findViewById(R.id.go_holder);
		layoutNumber0 = (LinearLayout) dialogView.findViewById(R.id.number_0_holder);
		layoutNumberDelete = (LinearLayout) dialogView.findViewById(R.id.number_delete_holder);
		
		btnGo = (Button)dialogView.findViewById(R.id.go_button);
		setPassCodeViews();
        builder.setView(dialogView);
        passCodeDialog = builder.create();
        // The attributes are read and written back unchanged around the dim and fullscreen flags.
        WindowManager.LayoutParams lp = passCodeDialog.getWindow().getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(lp);
        passCodeDialog.show();        
	}
	
		
		/**
		 * Digits use the medium weight and the letters under them the light weight; listeners are
		 * attached here so they exist before the dialog is shown.
		 */
		private void setPassCodeViews(){
			//set number views typeface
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
			 setPassCodeClickListners();
			 txtEnterPinLabel.setText("Enter  PIN");
		}
		
	/**
	 * Pops in reverse order of insertion: dot7, dot1, dot2, dot3, dot4, dot6, and then the stack
	 * refills, so a seventh digit shows dot7 again.
	 */
	private int pinCircleDrawables(){
		if(stackPinCircleDrawables.isEmpty()){
			stackPinCircleDrawables.add(R.drawable.dot6); stackPinCircleDrawables.add(R.drawable.dot4);
			stackPinCircleDrawables.add(R.drawable.dot3); stackPinCircleDrawables.add(R.drawable.dot2);
			stackPinCircleDrawables.add(R.drawable.dot1); stackPinCircleDrawables.add(R.drawable.dot7);
		}
		return stackPinCircleDrawables.pop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(app == null){
	    	app = (MyApplication) getActivity().getApplication();
		}

		IntentFilter iff = new IntentFilter("KCBAbwMessage.intent.MAIN");
        getActivity().registerReceiver(incomingActivationSmsReceiver, iff,
                Context.RECEIVER_NOT_EXPORTED);
	}
	
	@Override
	public void onPause() {
		super.onPause();
        getActivity().unregisterReceiver(incomingActivationSmsReceiver);
	}
	
	/**
	 * Renders the message as styled HTML with only PROCEED visible; back or an outside tap
	 * cancels, and PROCEED closes the dialog before the PIN step in proceeedWithRequest.
	 */
	private void showConfirmationDialog(String confimationMessage){
    	ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar );      
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_view_confirmation, null);
        TextView title = (TextView)dialogView.findViewById(R.id.title);
        TextView summary = (TextView)dialogView.findViewById(R.id.summary);
        TextView actionOk = (TextView)dialogView.findViewById(R.id.action_ok);
        TextView actionCancel = (TextView)dialogView.findViewById(R.id.action_cancel);
        summary.setText(MyApplication.getStyledTextFromHtml(confimationMessage));
        title.setText("Withdraw Cash");
        actionOk.setText("PROCEED");
		actionCancel.setVisibility(View.GONE);

        title.setTypeface(tf2);
        summary.setTypeface(tf);
        actionOk.setTypeface(tf3);
        actionCancel.setTypeface(tf3);
		actionCancel.setVisibility(View.GONE);
        summary.setLineSpacing(0, 1.3f);
        builder.setView(dialogView);
        confirmationDialog = builder.create();
        Window window = confirmationDialog.getWindow();  
        WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();  
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);   
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);
        
        actionOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	confirmationDialog.dismiss();
            	proceeedWithRequest();
            }
        });
        
        confirmationDialog.show();    	
    }
			
	
	/**
	 * Restarts HomeActivity in a cleared task with no animation, discarding this activity stack.
	 */
	public void reloadApplication() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        getActivity().overridePendingTransition( 0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
	}	

	  
	 /**
	  * Pin, amount, recipient and auth code are captured at construction. serviceCode, type,
	  * serviceAuthRef, masterpassCode, paymentMethod and clientStamp are read from the fragment
	  * when the work runs.
	  */
	 private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {	
		String pin, recipientAcc, dialogTitle, serviceAuthCode;
		private double amount;
		private String statusMessage;
		private String ref;
		 private MCrypt mcrypt;

		public MakeRequestTask(String pin, double amount, String recipientAcc,String serviceAuthCode ){
			 this.pin = pin;
			 this.amount = amount;
			 this.recipientAcc = recipientAcc;
			 this.serviceAuthCode = serviceAuthCode;
			 // Created on the calling thread; the same instance encrypts the request and decrypts
			 // the 902 reference in onPostExecute.
			 mcrypt = new MCrypt(app, true);

		 }
	   	@Override           
		protected void onPreExecute() {
	    	progressDialog.setMessage("Processing...");
	        progressDialog.setCanceledOnTouchOutside(false);
	        progressDialog.show();
	    }
	        
	    @Override
	    protected Boolean doInBackground(Integer... arg0) {
	        JSONObject json = null;
	    	try {
	    		// generate client stamp only when none is pending
	    		if (clientStamp.equals("")) {
					clientStamp = Utils.generateClientStamp(app,mcrypt);
				}
				JSONObject jsonResponse = null;
				// The bill-payment path builds extraData as four fields joined by "*": merchant
				// code, merchant name, user name and partner flag.
				if (type == TYPE_WITHDRAW_AT_MPESA) {
					Merchant merchant = Utils.formulateMpesaWithdrawMerchantObj();
					String merchantCode = merchant.getMerchantCode();
					String partnerCode = Configs.NO_FLAG;
					String extraData = merchantCode + "*" + merchant.getMerchantName() + 
											"*" + app.getUser_2().getName() + "*" + partnerCode;
					
					jsonResponse = ServerCommunication.makeBillPaymentServiceRequest(getActivity(),mcrypt,app, serviceCode, 
	        				app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), 
	        	 		    app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
	        	 			pin, recipientAcc, recipientName, amount,  merchantCode 
	        	 			,merchant.getMerchantCategoryID(), merchant.getBillerID(), extraData, 0L, partnerCode, clientStamp,
							 serviceAuthRef, serviceAuthCode, masterpassCode, paymentMethod, phoneType);
				}else {
					jsonResponse = ServerCommunication.makeServiceRequest(getActivity(),mcrypt,app, serviceCode, 
							app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), 
				    		app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
							pin, recipientAcc, amount, ""
							, 1, clientStamp, serviceAuthRef, serviceAuthCode, masterpassCode, paymentMethod, phoneType);
				}

				json = 	jsonResponse;
				// A missing key or a null response throws, which lands in the catch below and
				// turns into status 4.
				serviceStatus = json.getInt("status");
				statusMessage = json.getString("message");
				// 301 means the server wants an auth code; only the reference is stored here, and
				// onPostExecute starts the wait.
				if(serviceStatus == 301){
					serviceAuthRef = json.getString("svc_auth_ref");
				}else if(serviceStatus == 1 || serviceStatus == 901 || serviceStatus == 902 ){
					transactionID = json.getString("trxid");
                    ref = json.getString("ref");
					if(serviceCode.equals("MB2ABW") || serviceCode.equals("ABW")
							|| serviceCode.equals("ATW")){
						String details = serviceCode+","+recipientAcc+",,";
						UserUtils.addTransactionToTopServiceCount(getActivity(), details); //update top service
					}
				}else if(serviceStatus == 901){
					if(serviceCode.equals("MB2ABW") || serviceCode.equals("ABW")
							|| serviceCode.equals("ATW")){
						UserUtils.addTransactionToTopServiceCount(getActivity(), "ABW"); //update top service
					}
				}else{ 
					dialogTitle = "Failure";
				}
	    		} catch (Exception e) { 
	    			serviceStatus = 4;
	    			dialogTitle = "Failure";
	    			statusMessage = "An error occurred.";
					Log.e("ERROR>>>",  ">>>>>>>>>>>>>>>>ERROR>>>");

					if(!Utils.isOnline(getActivity())){
	    			statusMessage = "An error occurred. Kindly check your internet connection";}
	    	}
	    	return null;
	    }
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	try {
		    	if(serviceStatus == 404){
					hideLoadingProgress();
					Utils.showProfileResetDialog(getActivity());
				}else if(serviceStatus == 301){ //Service Auth
					// The progress dialog is left showing on purpose: the timer's onFinish acts
					// only while it is still visible.
					startServiceAuthTimer();
				}
				else if (serviceStatus == 902) {
					hideLoadingProgress();
					masterpassCode = new String(mcrypt.decrypt(ref)).trim();
					Utils.openMasterPassModule(getActivity(), masterpassCode);
				}
		    	else{
					hideLoadingProgress();
			    	// Only a fully successful request caches the PIN and starts the timer that
			    	// resets it, so the next request within that window skips PIN entry.
			    	if(serviceStatus == 1){
			    		app.getUser_2().setPin(pin);
			    		app.startResetPinTimer();
			    	}
			    	resetPin();
		    		showServiceStatusDialog(statusMessage, amount,""); 
		    	}
			 } catch (Exception e) { 
				 	Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
			}	    
	    }
	 }

	
	
	/**
	 * Status 1 logs withdraw_at_agent with the amount as text (1250.5 gives "1250.5"), the
	 * currency, and the tagged category when one is set; any other status logs transaction_failed
	 * for ABW.
	 */
	private void sendFirebaseAnalyticsReport(int status,double amount){
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		if (status==1){
			Bundle bundle = new Bundle();
			bundle.putString("value",String.valueOf(amount));
			bundle.putString("currency", Utils.getDefaultCurrency(app));
			if(TagTransactionFragment.taggedCategory != null){bundle.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
			}
			mFirebaseAnalytics.logEvent("withdraw_at_agent", bundle);
		}else {
			Bundle bundle = new Bundle();
			bundle.putString("service", "ABW");
			mFirebaseAnalytics.logEvent("transaction_failed", bundle);
		}
	}

    /**
     * Marks the code as received and resubmits with the code from the intent extra; any exception
     * is only logged, so a bad broadcast leaves the timer running.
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
	  
	  /**
	   * Runs 30 seconds; ticks do nothing. When no code has arrived and the progress dialog is
	   * still up, it dismisses that dialog and offers a retry.
	   */
	  private CountDownTimer timer = new CountDownTimer(30000L, 1500L) {
		    @Override
		    public void onTick(long millisUntilFinished) {}
		    @Override
		    public void onFinish() {
		    	if(!SMSReceived){
				  try {
					  if(progressDialog != null && progressDialog.isShowing()){
						  progressDialog.dismiss();
						  showManualServiceAuthDialog();
					  }
				  } catch (Exception e) {}
		    		}
			  }
		};
		
		/**
		 * Cancels any running countdown before resetting the flag and starting again, so two
		 * overlapping waits cannot both fire.
		 */
		public void startServiceAuthTimer()
		{
			timer.cancel();
			SMSReceived = false;
            timer.start();
		}	
		
		/**
		 * Fixed labels for the timeout case; RETRY and CANCEL behave as set in
		 * showResultDialog_RetryService.
		 */
		private void showManualServiceAuthDialog(){
			String okLabel = "RETRY";
			String cancelLabel = "CANCEL";
			String title = "Oops!";
			String summary = "Seems like we did not receive the Authorization Code in time.";
			showResultDialog_RetryService(title, summary, okLabel, cancelLabel);

		}

		/**
		 * RETRY clears clientStamp and goes back through the PIN step, so the retried request gets
		 * a new stamp; CANCEL finishes the host activity.
		 */
		private void showResultDialog_RetryService(String title, String summary,String positiveLabel,String negativeLabel ){
			ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.dialog_view, null);
			TextView titleTextView = (TextView)dialogView.findViewById(R.id.title);
			TextView summaryTextView = (TextView)dialogView.findViewById(R.id.summary);
			TextView actionOk = (TextView)dialogView.findViewById(R.id.action_ok);
			TextView actionCancel = (TextView)dialogView.findViewById(R.id.action_cancel);
			summaryTextView.setText(MyApplication.getStyledTextFromHtml(summary));
			titleTextView.setText(title);
			actionOk.setText(positiveLabel);
			actionCancel.setText(negativeLabel);
			titleTextView.setTypeface(tf2);
			summaryTextView.setTypeface(tf);
			actionOk.setTypeface(tf);
			actionCancel.setTypeface(tf);
			summaryTextView.setLineSpacing(0, 1.4f);
			builder.setView(dialogView);
			resultDialog = builder.create();
			Window window = resultDialog.getWindow();
			WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
			wlp.gravity = Gravity.CENTER;
			window.setAttributes(wlp);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			resultDialog.setCancelable(true);
			resultDialog.setCanceledOnTouchOutside(true);

			actionOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resultDialog.dismiss();
					clientStamp = "";
					proceeedWithRequest();
				}
			});

			actionCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resultDialog.dismiss();
					getActivity().finish();
				}
			});

			resultDialog.show();
		}


	/**
	 * Manual entry of the auth code: an empty entry turns the underline red and keeps the dialog
	 * open, typing restores the underline colour, and a non-empty trimmed code is submitted.
	 */
	private void showManualServiceAuthDialog_1(){
        String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
        String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
        String positiveLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;
    	ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_view_manual_activation, null);
        TextView titleTextView = (TextView)dialogView.findViewById(R.id.title);
        TextView summaryTextView = (TextView)dialogView.findViewById(R.id.summary);
        final TextView txtServiceAuthCodeLine = (TextView)dialogView.findViewById(R.id.activation_code_line);
        final EditText txtServiceAuthCode = (EditText)dialogView.findViewById(R.id.activation_code);
        TextView actionOk = (TextView)dialogView.findViewById(R.id.action_ok);
        TextView actionCancel = (TextView)dialogView.findViewById(R.id.action_cancel);

        txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
        titleTextView.setText(title);
        summaryTextView.setText(summary);
        actionOk.setText(positiveLabel);
        actionCancel.setVisibility(View.GONE);
        
        titleTextView.setTypeface(tf2);
        summaryTextView.setTypeface(tf);
        actionOk.setTypeface(tf3);
        actionCancel.setTypeface(tf3);
        actionCancel.setVisibility(View.GONE);
        summaryTextView.setLineSpacing(0, 1.3f);
        builder.setView(dialogView);
        final AlertDialog manualActivationDialog = builder.create();
        Window window = manualActivationDialog.getWindow();  
        WindowManager.LayoutParams wlp = manualActivationDialog.getWindow().getAttributes();  
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);   
        manualActivationDialog.setCancelable(true);
        manualActivationDialog.setCanceledOnTouchOutside(false);
        
        actionOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 String servceAuthCode = txtServiceAuthCode.getText().toString().trim();
            	 if(servceAuthCode.equals("")){
            		 txtServiceAuthCodeLine.setBackgroundResource(R.color.red_text_color);
            	 }else{
                 manualActivationDialog.dismiss();
                 submitServiceAuth(servceAuthCode);}
            }
        });
        
        manualActivationDialog.show();  
        
        txtServiceAuthCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	txtServiceAuthCodeLine.setBackgroundResource(R.color.theme_color_9);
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
	  * Clears the stamp so a new one is generated, and reuses the stored PIN, amount and
	  * recipient; serviceAuthRef from the 301 response is still in its field, so it is sent with
	  * the code. Runs on the default serial executor.
	  */
	 private void submitServiceAuth(String serviceAuthCode){
		 clientStamp = ""; //generate new client stamp
		new MakeRequestTask(pin, amount, recipientAcc , serviceAuthCode).execute();	 
	 }
	 
	 /**
	  * Switches serviceCode to the status-fetch code and resends with the stored values, bypassing
	  * setSelectedServiceCode so the code is not overwritten.
	  */
	 private void fetchMasterpassTransactionStatus(){
		 clientStamp = "";// generate new client stamp
		 serviceCode = "MSTPSSFTCHS";
		 new MakeRequestTask(pin, amount, recipientAcc ,"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	 }


	/**
	 * launch passcode activity for result
	 */
	private void showPassCodeDialog() {
		// Request code 522 is the one onActivityResult checks; the PIN comes back through
		// app.getTempPin, not through the intent.
		Intent intent = new Intent(getActivity(), PasscodeActivity.class);
		startActivityForResult(intent, 522);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(">>>>", "------Req code: "+requestCode+"; Res code: "+resultCode);
		if (requestCode == 522) {
			if (app == null) {
				app = (MyApplication) getActivity().getApplication();
			}
			if (resultCode == Activity.RESULT_OK) {
				if (app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
					onPinEntered(app.getTempPin());
				}
			}
		}
	}

	/**
	 * Called when a pin has been entered
	 * @param pin entered pin
	 */
	public void onPinEntered(String pin) {
		// The field must be set before submitRequest, which reads it, and later auth-code
		// resubmissions reuse the same value.
		this.pin = pin;
		submitRequest();
	}

	/**
	 * Clear the entered pin
	 */
	private void resetPin() {
		// Only the string is cleared; the keypad dialog is rebuilt each time it opens, so its dots
		// start empty.
		pin = "";
	}

}
