/*
 * Runs a school-fees payment screen for the school held in the static selectedSchool. It validates
 * the entered registration number, student name and amount, shows a confirmation, picks a PIN
 * source, and posts the payment through MakeRequestTask on a background thread. When the server
 * answers status 301, the fragment keeps the returned auth reference and starts a 30-second timer.
 * A broadcast carrying an auth code then resends the request through submitServiceAuth; if no code
 * arrives in time, a retry dialog appears instead. Instance fields such as pin, amount,
 * serviceAuthRef, serviceCode and serviceStatus are shared between the UI callbacks and the task.
 * selectedSchool must be set before the fragment's activity is created.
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
import android.widget.CheckBox;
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
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONObject;

import widget.BezelImageView;

public class SchoolFeesFragment extends Fragment
{	
	private static final boolean DEBUG = false;

	/**
	 * Static, so the values outlive a single task or instance. showPassCodeLayout fills
	 * studentRegNo and studentName from the text fields, and both submitRequest_post and
	 * submitServiceAuth hand them to MakeRequestTask.
	 */
	public static String studentRegNo = "";
	public static String studentName = "";
	/**
	 * Generated on demand in MakeRequestTask.doInBackground when empty, then reused by later
	 * requests until something clears it. showServiceStatusDialog, submitServiceAuth, the RETRY
	 * button and fetchMasterpassTransactionStatus all reset it to empty so the next request gets a
	 * fresh one.
	 */
	public static String clientStamp = "";
	public static int scheduledDate;
	private Category category;
	private int position;
	private	DecimalFormat decimalFormatter;
	private String jobCategory;
	
	private EditText txtStudentRegNo;
	private EditText txtStudentName;
	private EditText txtAmount;
	private Spinner spinnerUserAccounts;
	private TextView txtSchoolName;
	/**
	 * Read throughout the fragment without null checks; onActivityCreated finishes the activity
	 * when it is null. Its stored reg no, name and amount prefill the form, and on status 1 its
	 * amount and invoice ID are set back to 0.
	 */
	public static School selectedSchool;
	private TextView txtSchoolAccNumber;
	
	private ImageView imgNumberDelete;
	
	private RelativeLayout layoutProfileAccount;
	
	private BezelImageView imgProfile;
	private BezelImageView imgProfileDefault;
	private RelativeLayout layoutProfileImage;
	private int profileImageWidth, profileImageHeight;
	private ImageView imgSchool;
	/**
	 * Set by setDefaultAccount from the chosen spinner entry: 2 for CARDNUM, 1 for anything else.
	 * With 2, proceeedWithRequest sends "0" as the PIN and never asks for one.
	 */
	private int paymentMethod = 1; //simba account/card account
	
	private TextView txtNumber0;
	private TextView txtNumber1;
	private TextView txtNumber2;
	private TextView txtNumber3;
	private TextView txtNumber4;
	private TextView txtNumber5;
	private TextView txtNumber6;
	private TextView txtNumber7;
	private TextView txtNumber8;
	private TextView txtNumber9;
	
	private TextView txtNumberExtras0;
	private TextView txtNumberExtras1;
	private TextView txtNumberExtras2;
	private TextView txtNumberExtras3;
	private TextView txtNumberExtras4;
	private TextView txtNumberExtras5;
	private TextView txtNumberExtras6;
	private TextView txtNumberExtras7;
	private TextView txtNumberExtras8;
	private TextView txtNumberExtras9;
	
	private TextView txtPhoneNumber;
	private TextView txtEnterPinLabel;
	private LinearLayout layoutPinHolder;
	
	private LinearLayout layoutNumber1;
	private LinearLayout layoutNumber2;
	private LinearLayout layoutNumber3;
	private LinearLayout layoutNumber4;
	private LinearLayout layoutNumber5;
	private LinearLayout layoutNumber6;
	private LinearLayout layoutNumber7;
	private LinearLayout layoutNumber8;
	private LinearLayout layoutNumber9;
	private LinearLayout layoutGo;
	private LinearLayout layoutNumber0;
	private LinearLayout layoutNumberDelete;
	
	private Button btnGo;
	
	/**
	 * Cleared in submitRequest and set true by incomingActivationSmsReceiver. The countdown timer
	 * shows the retry dialog only while it is still false.
	 */
	private boolean SMSReceived = false;
	
	private MyApplication app;
	private SharedPreferences settings;
	private ProgressDialog progressDialog;
	private SharedPreferences.Editor editor;
	
	private RelativeLayout layoutCancel;
	private TextView txtLinkSubmit;
	
	private ImageView image_spinner_accounts;
	private RelativeLayout linkSubmit;
	
	private AlertDialog passCodeDialog;
	private AlertDialog confirmationDialog;
	private AlertDialog profileDialog;
	private AlertDialog resultDialog;
	
	/**
	 * Cleared for each new submission in submitRequest and filled from svc_auth_ref when the
	 * server returns 301. It is sent with every request, so the follow-up carrying the auth code
	 * also carries the reference from the first reply.
	 */
	private String serviceAuthRef = "";
	/**
	 * Filled on status 902 by decrypting the reply's ref field, then sent as an argument of every
	 * later request.
	 */
	private String masterpassCode = "";
	
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	protected int RECIPIENTS_LOADER_ID = 1;
	
	private Typeface tf; 
	private Typeface tf2;
	private Typeface tf3;
	private boolean fetchedOnline = false;
	private double amount;
	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();	
	/**
	 * PIN for the current request. It comes from the keypad digits, the PIN stored on the user,
	 * PasscodeActivity through onActivityResult, or "0" for card payments. resetPin empties it
	 * after each finished request.
	 */
	private String pin = "";
	private String transactionID = "";
	/**
	 * Written by MakeRequestTask.doInBackground on a worker thread and read afterwards in
	 * onPostExecute and showServiceStatusDialog. The value 4 is set locally when the request
	 * throws.
	 */
	private int serviceStatus;
	private String serviceNarration;
	/**
	 * LKARO for payments and MSTPSSFTCHS for the status fetch. It is read by MakeRequestTask when
	 * it runs, not when the task is built.
	 */
	private String serviceCode = "LKARO";
	
	private Stack<Integer> stackCircleDrawables = new Stack<Integer>();
	
	/**
	 * Sent as the last argument of every service request.
	 */
	int phoneType;


	public static SchoolFeesFragment create() 
	{
		SchoolFeesFragment fragment = new SchoolFeesFragment();
		return fragment;
	}
	
	
	
	
	/**
	 * Loads three fonts once per fragment: tf light, tf2 regular, tf3 medium. All the setTypeface
	 * calls in this class reuse them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Medium.ttf");
	}
	
	
	/**
	 * Only binds views. This code attaches no click listeners until InitializeFragmentTask has
	 * finished and called initializeViews.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.school_fees_payment, container, false);

				
		txtAmount = (EditText) rootView.findViewById(R.id.amount);
		txtStudentRegNo = (EditText) rootView.findViewById(R.id.student_reg_no);
		txtStudentName = (EditText) rootView.findViewById(R.id.student_name);
		image_spinner_accounts = (ImageView)rootView.findViewById(R.id.image_spinner_accounts);
		
		
		txtSchoolName = (TextView) rootView.findViewById(R.id.school_name);
		txtSchoolAccNumber = (TextView) rootView.findViewById(R.id.school_acc_number);
		
		layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
		imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
		imgProfileDefault = (BezelImageView) rootView.findViewById(R.id.profile_image_default);
		layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.profile_image_holder);
			
		imgSchool = (ImageView) rootView.findViewById(R.id.school_image);
		
		layoutCancel = (RelativeLayout) rootView.findViewById(R.id.link_cancel);
		txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
		linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);	
		
		spinnerUserAccounts = (Spinner) rootView.findViewById(R.id.spinner_accounts);
		
		return rootView;
	}
	
	
	/**
	 * The app, progress dialog, preferences and formatter are set before the selectedSchool check.
	 * That way they exist even on the early-return path, where the activity is simply finished.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication) getActivity().getApplication();
		progressDialog = new ProgressDialog(getActivity());
		
		profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
		profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
		
		// The same preference store where persistDefaultAccount writes PS_DEFAULT_ACCOUNT through
		// editor.
		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		
		// In submitRequest this formatter is used only for its locale grouping and decimal
		// symbols, never to format text.
		decimalFormatter = new DecimalFormat("#,###");
		
		// Returning here skips initializeFragment, so none of the view setup that dereferences
		// selectedSchool runs.
		if(selectedSchool==null)
		{
			Log.e(">>>>>", ">>>>>selected school null");
			getActivity().finish();
			return;
		}
		initializeFragment();

        // After these steps phoneType holds HomeActivity.PHONE_TYPE, and that value goes out with
        // each request.
        if (Utils.isHmsAvailable(getActivity())){
            phoneType = HomeActivity.PHONE_TYPE;
        }else{
            phoneType = 1;
        }
        phoneType = HomeActivity.PHONE_TYPE;
	}
	

	
	/**
	 * Runs on the shared thread pool. The task's progress dialog covers the UI until the
	 * application object is refreshed and initializeViews runs on the main thread.
	 */
	private void initializeFragment() 
	{
		new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	/**
	 * setProfileAccountView runs before setDestinationDetails, and setAmountTextWatcher runs last.
	 * Text prefilled by setDestinationDetails is therefore not reformatted by the watcher.
	 */
	private void initializeViews() 
	{
		setTextTypeFaces();
		
		linkSubmit.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				// A logged-in user with no accounts gets the not-activated dialog. Anyone else
				// moves on to field validation and confirmation.
				if(app.getUser_2().getUserAccounts().isEmpty() && app.getUser_2().isUserLoggedIn())
				{
					Utils.showNotActivatedDialog(getActivity());
					return;
				}
                showPassCodeLayout();
			}
		});
		
		layoutCancel.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				getActivity().finish();
			}
		});
		
		// Sets serviceCode to LKARO before any request can be made.
		initializeFragmentViews();
		
		setProfileAccountView();
		setDestinationDetails();
		setAmountTextWatcher();
	}
	
	


	private void setTextTypeFaces() 
	{
		txtLinkSubmit.setTypeface(tf);
		
		txtStudentRegNo.setTypeface(tf);
		txtStudentName.setTypeface(tf);
		txtSchoolName.setTypeface(tf2);
		txtSchoolAccNumber.setTypeface(tf2);
		txtAmount.setTypeface(tf);
	}
	
	
	/**
	 * Prefills the form from selectedSchool. A stored reg no also reveals the name field and moves
	 * focus to the amount, so a returning user only types the amount.
	 */
	private void setDestinationDetails() 
	{
		txtSchoolName.setText(selectedSchool.getSchoolName());
		txtStudentRegNo.setText("");
		// The hint uses the school's own label for the account field, upper-cased.
		txtStudentRegNo.setHint(selectedSchool.getSchoolAccountLabel().toUpperCase());
		txtSchoolAccNumber.setText(selectedSchool.getSchoolAccountNo());
		
		if(!selectedSchool.getStudentRegNo().equals(""))
		{
			txtStudentName.setVisibility(TextView.VISIBLE);
			txtStudentRegNo.setText(selectedSchool.getStudentRegNo());
			txtStudentRegNo.clearFocus();
			txtAmount.requestFocus();
		}
		else
		{
			txtStudentRegNo.requestFocus();
		}
		
		if(!selectedSchool.getStudentName().equals(""))
		{
			txtStudentName.setText(selectedSchool.getStudentName());
		}
		
		if(selectedSchool.getAmount()!=0)
		{
			// Set before the amount watcher is installed, so this text keeps the exact
			// String.valueOf form and gets no grouping separators.
			txtAmount.setText(String.valueOf(selectedSchool.getAmount()));
		}
	}
	
	
	/**
	 * Resets paymentMethod to 1 and fills the payer spinner from the user's payment sources. A
	 * logged-in user with no accounts returns early, which leaves the spinner without an adapter
	 * or listener. The profile image replaces the default only when an image URL is present.
	 */
	private void setProfileAccountView() 
	{            
        paymentMethod = 1;
        
        if(app.getUser_2().isUserLoggedIn() && app.getUser_2().getUserAccounts().isEmpty())
		{    
			return;
		}
        if(!app.getUser_2().getUserImageUrl().equals(""))
        {
        	imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
    		imgProfile.setVisibility(BezelImageView.VISIBLE);
    		imgProfileDefault.setVisibility(BezelImageView.GONE);
        }
    	
    	UserAccountsAdapter adapter = new UserAccountsAdapter(getActivity(), app, app.getUser_2().getPaymentSources(), R.color.color_white); 
		spinnerUserAccounts.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// Selects the index in getUserAccounts whose account number equals the default account's.
		// If several match, the last one found is selected.
		for(int i=0; i<app.getUser_2().getUserAccounts().size(); i++)
		{
			if(app.getUser_2().getUserAccounts().get(i).get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY)))
			{
				spinnerUserAccounts.setSelection(i);
			}
		}
		
		spinnerUserAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				Log.e(">>>>>", ">>>>>>>item selected");
				
				// position indexes getPaymentSources, the same list the adapter was built from.
				HashMap<String,String> selectedAccount = app.getUser_2().getPaymentSources().get(position);
				setDefaultAccount(selectedAccount);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				Log.e(">>>>>", ">>>>>>>nothing selected");
				
			}
		});
		
		// The header and both profile images all open the spinner dropdown, so any of them lets
		// the user change the paying account.
		layoutProfileAccount.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				spinnerUserAccounts.performClick();
			}
		});
		
		imgProfile.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				spinnerUserAccounts.performClick();
			}
		});
		
		imgProfileDefault.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				spinnerUserAccounts.performClick();
			}
		});
	}
	
	
	/**
	 * Formats the amount as the user types. onTextChanged records whether the text ends with, or
	 * contains, the decimal separator. afterTextChanged then reads those flags, because Android
	 * calls the two methods in that order for each edit.
	 */
	private void setAmountTextWatcher() 
	{
		txtAmount.addTextChangedListener(new TextWatcher() 
		{			
			// Carry state from onTextChanged to afterTextChanged for the same edit.
			boolean endsWithDecimal = false;
			boolean hasFractionalPart = false;
			DecimalFormat decimalFormatter= new DecimalFormat("#,###");
			// Keeps up to two fraction digits and rounds beyond that, so 1.234 is shown as 1.23.
			DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				if(s.toString().endsWith(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator())))
				{
					endsWithDecimal = true;
					hasFractionalPart = true;
				}
				else if(s.toString().contains(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator())))
				{
					hasFractionalPart = true;
					endsWithDecimal = false;
				}
				else
				{
					hasFractionalPart = false;
					endsWithDecimal = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				 // Removed while the text is rewritten so that setText does not call this method
				 // again. It is added back after the try block, even when parsing fails.
				 txtAmount.removeTextChangedListener(this);   
			        try{
			            int inilen,endlen;
			            inilen=txtAmount.getText().length();
			            // Strips grouping separators before parsing. "1,2500" becomes "12500",
			            // which is then shown as "12,500".
			            String v=s.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
			            // Empty text makes parse throw ParseException. That is caught below, so
			            // clearing the field leaves it empty.
			            Number n = decimalFormatterFractionalPart.parse(v);
			            int cp = txtAmount.getSelectionStart();
			            // Skips reformatting while the text ends with the separator or has a
			            // fraction ending in 0. Otherwise "12." would become "12" and "12.50"
			            // would become "12.5", and the user could not finish typing. Example:
			            // "1234.5" has a fraction, so it is shown as "1,234.5".
			            if(!endsWithDecimal && !(hasFractionalPart && v.endsWith("0")))
			            {
			            	  if(hasFractionalPart)
					            {
					            	 txtAmount.setText(decimalFormatterFractionalPart.format(n));
					            }
					            else
					            {
					            	txtAmount.setText(decimalFormatter.format(n));
					        	}
			            }
			            endlen=txtAmount.getText().length();
			            // Shifts the cursor by the change in length. Typing "12500" with the
			            // cursor at 5 gives "12,500" (length 6), so the cursor goes to 5 + 1 = 6.
			            int sel = (cp + (endlen - inilen));
			            if (sel > 0 && sel <= txtAmount.getText().length()) 
			            {
			            	txtAmount.setSelection(sel);
			            } 
			            else 
			            {
			            	// When the shifted position is 0 or past the end, the cursor goes to
			            	// one before the end.
			            	txtAmount.setSelection(txtAmount.getText().length() - 1);
			            }
			        } catch (NumberFormatException nfe) 
			        {
			        	Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
			        } catch (ParseException e) 
			        {
			        	Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
			        }
			 
			        txtAmount.addTextChangedListener(this);
			}
		});
	}
	
	
	/**
	 * Chooses the PIN source. Card payments send "0", a PIN already stored on the user is reused,
	 * and otherwise PasscodeActivity is launched and the request continues later in
	 * onActivityResult.
	 */
	private void proceeedWithRequest() 
	{
		if(paymentMethod==2)
		{
			pin = "0";
			submitRequest();
		}
		else if(!app.getUser_2().getPin().equals(""))
        {
        	pin = app.getUser_2().getPin();
        	submitRequest();
        }
		else
		{
			showPassCodeDialog();
		}
	}
	
	
	/**
	 * Parses the amount and starts the SMS listener, which in turn posts the request. An empty PIN
	 * or an unparsable amount stops here with a toast, before any request is made.
	 */
	private void submitRequest() 
	{
		if(pin.equals(""))
		{
			Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
			return;
		}
		if(passCodeDialog!=null)
		{
			passCodeDialog.dismiss();
		}
		
		// Strips grouping separators before parsing: "12,500" becomes 12500.0. Double.parseDouble
		// accepts only '.' as the decimal point, so the locale's decimal separator becomes '.'.
		try {
			amount = Double.parseDouble(txtAmount.getText().toString().replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
			return;
		}

		// Each new submission starts without the previous auth reference or SMS flag. serviceCode
		// goes back to LKARO even if a status fetch had changed it.
		serviceAuthRef = "";
		SMSReceived = false;
		setSelectedServiceCode();

		startSmsRetrieverListener();
	}

	/**
	 * Uses the static reg no and name captured in showPassCodeLayout and an empty auth code, and
	 * runs on the shared thread pool.
	 */
	private void submitRequest_post() {
		new MakeRequestTask(pin, amount, studentRegNo, studentName, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Tries Google Play Services first, then HMS. When neither is available only a toast is shown,
	 * and no request is posted.
	 */
	private void startSmsRetrieverListener(){
		if (Utils.isGmsAvailable(getContext())) {
			Log.e(">>>>>>>", ">>>>>>>>>>>>>GMS available::startSmsRetrieverListener_Android");
			startSmsRetrieverListener_Android();
		}
		else if (Utils.isHmsAvailable(getContext())){
			Log.e(">>>>>>>", ">>>>>>>>>>>>>HMS available::startSmsRetrieverListener_Huawei");
			startSmsRetrieverListener_Huawei();
		}
		else {
			Log.e(">>>>>>>", ">>>>>>>>>>>>>Neither GMS nor HMS available::");
			Toast.makeText(getActivity(), "Google Play Services not available", Toast.LENGTH_LONG).show();
		}
		
	}


	private void startSmsRetrieverListener_Huawei(){


	}

	private BroadcastReceiver otpSmsBroadcastReceiver_Huawei = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {


		}
	};

	private boolean HMS_SMS_BROADCAST_PROCESSING_IN_PROGRESS = false;
	
	
	/**
	 * A missing Play Services package leaves versionCode at 0, which takes the immediate-post
	 * branch below.
	 */
	private void startSmsRetrieverListener_Android()
	{
		long versionCode = 0;
		try {
			versionCode = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        }
		catch(PackageManager.NameNotFoundException e)
		{ }
		
		Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>v::"+versionCode);
		
		// older Play Services builds lack the SMS Retriever API
		if(versionCode < 10200000)
		{
			submitRequest_post();
		}
		else
		{
			// The success and failure listeners both post the request. The payment therefore goes
			// out whether or not the retriever started; only the task completion is awaited.
			Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
			task.addOnSuccessListener(new OnSuccessListener<Void>() 
			{
				@Override
				public void onSuccess(Void aVoid) 
				{
					submitRequest_post();
				}
			});
			task.addOnFailureListener(new OnFailureListener() 
			{
			   @Override
			   public void onFailure(Exception e) 
			   {
				   submitRequest_post();
			   }
			});
		}
	}




	
	
	/**
	 * Sends one service request and routes the reply by status code. The constructor fixes pin,
	 * amount, reg no, name and auth code. serviceCode, serviceAuthRef, masterpassCode,
	 * paymentMethod, phoneType, clientStamp and selectedSchool are read from the fragment when
	 * doInBackground runs. doInBackground always returns null; results travel through fields.
	 */
	private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean>
	{
		private String dialogTitle;
		private int saveUserBillerAccStatus = 0;
		private String ref;
		private String statusMessage;
		private String pin;
		private double amount;
		private String serviceAuthCode;
		private String studentRegNo;
		private String studentName;
		private MCrypt mcrypt;
		
		public MakeRequestTask(String pin,
				double amount, String studentRegNo, String studentName, String serviceAuthCode) 
		{
			this.pin = pin;
			this.amount = amount;
			this.studentRegNo = studentRegNo;
			this.studentName = studentName;
			this.serviceAuthCode = serviceAuthCode;
			this.mcrypt = new MCrypt(app, true);
		}

		@Override
		protected void onPreExecute() 
		{
			// The dialog is not dismissed on status 301. It stays up while the timer waits for the
			// auth code.
			progressDialog.setMessage("Processing...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) 
		{
			try
			{
				// One client stamp is shared by consecutive requests until a caller clears it.
				if(clientStamp.equals(""))
					clientStamp = Utils.generateClientStamp(app, mcrypt);
				
				// Asks the server to save the biller account when the school had no stored reg no,
				// or when the entered one differs. Stored "S100" with entered "S101" gives
				// YES_FLAG; the same value gives NO_FLAG.
				String saveUserBillerAccount = Configs.NO_FLAG;
				if(selectedSchool.getStudentRegNo().equals(""))
				{
					saveUserBillerAccount = Configs.YES_FLAG;
				}
				else if(!selectedSchool.getStudentRegNo().equals(studentRegNo))
				{
					saveUserBillerAccount = Configs.YES_FLAG;
				}
				
				// With reg no S100 and name N, aliasName is "S100^N" and narration is "S100*"
				// followed by the school name.
				String aliasName = studentRegNo+"^"+studentName;
				String narration = studentRegNo+"*"+selectedSchool.getSchoolName();
				
				// The 7 here matches the transactionCategoryID that showServiceStatusDialog hands
				// to TransactionStatusActivity.
				JSONObject jsonObject = ServerCommunication.makeLipakaroServiceRequest
						(getActivity(),
						mcrypt,
						app, 
						serviceCode, 
						app.getUser_2().getPhoneID(), 
						app.getUser_2().getImsi(), 
						app.getUser_2().getPhoneNumber(), 
						app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
						pin, 
						aliasName,
						amount, 
						selectedSchool,
						7, 
						narration, 
						app.getUser_2().getName(), 
						saveUserBillerAccount, 
						clientStamp,
				        serviceAuthRef,serviceAuthCode,
				        masterpassCode,
				        paymentMethod,phoneType
						);
				
				
				// A missing status or message key throws JSONException. The catch below turns that
				// into status 4.
				serviceStatus = jsonObject.getInt("status");
			    statusMessage = jsonObject.getString("message");
			    
				if(serviceStatus == 301)
				{
					// Stored on the fragment so the follow-up request from submitServiceAuth sends
					// it back.
					serviceAuthRef = jsonObject.getString("svc_auth_ref");
				}
				else if(serviceStatus == 1 || serviceStatus == 902)
				{
					transactionID = jsonObject.getString("trxid");
					ref = jsonObject.getString("ref");
					// Only payments count toward the top-service tally; a status fetch under
					// MSTPSSFTCHS does not.
					if(serviceCode.equals("LKARO"))
					UserUtils.addTransactionToTopServiceCount(getActivity(), serviceCode);
				}
				else
				{
					dialogTitle = "Failure";
				}
			}
			catch (Exception e) 
			{
				// Any failure, whether network, JSON or crypto, becomes status 4, which
				// onPostExecute handles in its final branch as a failed transaction.
				serviceStatus = 4;
				dialogTitle = "Failure";
				statusMessage = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
				
				if(!Utils.isOnline(getActivity()))
				{
					statusMessage = "An error occurred. Kindly check your internet connection";
				}
			}
			return null;
		}
		
		/**
		 * 404 shows the profile reset dialog. 301 leaves the progress dialog up and starts the
		 * auth timer. 902 decrypts ref into masterpassCode and opens that module. Every other
		 * status ends the request and shows the status screen.
		 */
		@Override
		protected void onPostExecute(Boolean result) 
		{
			try
			{
				
				if(serviceStatus == 404)
				{
					hideLoadingProgress();
					Utils.showProfileResetDialog(getActivity());
				}
				else if(serviceStatus == 301)
				{
					// The timer's onFinish only offers a retry if this progress dialog is still
					// showing.
					startServiceAuthTimer();
				}
				else if(serviceStatus == 902)
				{
					hideLoadingProgress();
					masterpassCode = new String(mcrypt.decrypt(ref)).trim();
					Utils.openMasterPassModule(getActivity(), masterpassCode);
				}
				else
				{
					hideLoadingProgress();
					if(serviceStatus == 1)
					{
						// The PIN is saved on the user only after status 1, so a later payment
						// skips PasscodeActivity. The reset timer is started at the same point.
						app.getUser_2().setPin(pin);
						app.startResetPinTimer();
					}
					// Clears the fragment's copy of the PIN after every finished request, whatever
					// the outcome.
					resetPin();
					showServiceStatusDialog(statusMessage, amount,"");
				}
			}
			catch(Exception h)
			{
				Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
			}
		}
	}
	
	
	private void hideLoadingProgress() 
	{
		if(progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}
	
	
	/**
	 * The progress dialog is built when the task is constructed in initializeFragment.
	 * doInBackground refreshes the application object off the main thread, and onPostExecute
	 * dismisses the dialog before wiring the views.
	 */
	private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean>
	{
		private ProgressDialog initializeProgressDialog = new ProgressDialog(getActivity());
		
		@Override
		protected void onPreExecute() {
			
			initializeProgressDialog.setMessage("Loading...");
			initializeProgressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) 
		{
			UserUtils.refreshApplicationObject(getActivity(), app);
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			
			try{
			if(initializeProgressDialog.isShowing())
			{
				initializeProgressDialog.dismiss();
			}
			initializeViews();
			}
			catch(Exception h)
			{
				
			}
		}
	}

	/**
	 * Registers the auth-code receiver as not exported, so broadcasts from outside this app do not
	 * reach it. onPause unregisters it, so codes are handled only while the fragment is resumed.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// app may still be null if onResume runs before onActivityCreated has set it.
		if(app==null)
			app = (MyApplication) getActivity().getApplication();

		IntentFilter filter = new IntentFilter("KCBLkaroMessage.intent.MAIN");
		getActivity().registerReceiver(incomingActivationSmsReceiver, filter,Context.RECEIVER_NOT_EXPORTED);


		if (!Utils.isGmsAvailable(getActivity()) && Utils.isHmsAvailable(getActivity())){
			Log.e(">>>>>>", ">>>>>>>registered HMS SMS Receiver::::");

		}
	}
	
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Matches the registration in onResume; unregistering without a prior registration throws
		// IllegalArgumentException.
		getActivity().unregisterReceiver(incomingActivationSmsReceiver);
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The try keeps that from escaping onPause.
		try {
			if (otpSmsBroadcastReceiver_Huawei != null && !Utils.isGmsAvailable(getActivity()) && Utils.isHmsAvailable(getActivity())) {

				getActivity().unregisterReceiver(otpSmsBroadcastReceiver_Huawei);
				Log.e(">>>>>>", ">>>>>>>>>>>>>>>>>>>> HMS ::: SMS Receiver unregistered");

			}
		}
		catch(Exception x){
			Log.e(">>>>>>","HMS ::: exception while unregistering SMS Receiver::"+x);
		}
	}
	
	/**
	 * SMSReceived is set before anything else, so the timer skips the retry dialog even if
	 * resubmission throws. The auth code from the intent extra goes to submitServiceAuth along
	 * with the stored serviceAuthRef.
	 */
	private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			SMSReceived = true;
			try
			{
				String authCode = intent.getStringExtra("KCBSVCAUTHCODE");
				submitServiceAuth(authCode);
				Log.i("Act>>", "phone no; fetch profile:>>>>>>>>>>>>>>>>>>>>>>>");
			}
			catch(Exception h)
			{
				Log.e("SmsReceiver", "Exception smsReceiver");
			}
		}
	};
	
	

	
	/**
	 * Copies the fields into the static reg no and name and validates them in order: amount, then
	 * reg no, then name. The first failure shows a toast and stops. It then builds the
	 * confirmation text from the raw amount string, which keeps any grouping separators.
	 */
	private void showPassCodeLayout() 
	{
		studentRegNo = txtStudentRegNo.getText().toString();
		String amount = txtAmount.getText().toString();
		studentName = txtStudentName.getText().toString();
		
		if(amount.equals(""))
		{
			Toast.makeText(getActivity(), "Please enter the amount", Toast.LENGTH_LONG).show();
			return;
		}
		if(studentRegNo.equals(""))
		{
			Toast.makeText(getActivity(), "Please enter the student "+selectedSchool.getSchoolAccountLabel(), Toast.LENGTH_LONG).show();
			return;
		}
		if(!Utils.isValidName(studentName))
		{
			Toast.makeText(getActivity(), "Please enter a valid student name", Toast.LENGTH_LONG).show();
			return;
		}
		
		String confirmationMessage = "Pay school fees " + Utils.getDefaultCurrency(app) + " "+amount+" "+UserUtils.getAccountSummaryInfoAlt(paymentMethod, app.getUser_2()) +" to "+selectedSchool.getSchoolName()+" for "+studentName+" - "+selectedSchool.getSchoolAccountLabel() + " " +studentRegNo;
		
		//append the transaction fee, if one applies
		if(app.getUser_2().getDialingCode().equals("254"))
		{
			String serviceFee;
			
			if(app.getUser_2().isUserLoggedInWithCard())
			{
				serviceFee = UserUtils.getTransactionFeeForCardService(getActivity(), "LKARO", amount);
			}
			else
			{
				serviceFee = UserUtils.getTransactionFee(getActivity(), "LKARO", amount);
			}
			
			if(!serviceFee.equals("-1"))
			{
				confirmationMessage = confirmationMessage+"\n\nYou will be charged a fee of "+Utils.getDefaultCurrency(app) + " "+serviceFee+".";
			}
		}
		
		showConfirmationDialog(confirmationMessage);
	}

	/**
	 * SIMBAPOINTS and CARDNUM change only paymentMethod. Any other type becomes the user's default
	 * account and is persisted. MakeRequestTask sends getDefaultAccount, so choosing points or a
	 * card keeps the last default account number.
	 */
	private void setDefaultAccount(HashMap<String,String> selectedAccount) 
	{
		if(selectedAccount.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS"))
		{
			paymentMethod = 1;
		}
		else if(selectedAccount.get(User.ACC_TYPE_KEY).equals("CARDNUM"))
		{
			paymentMethod = 2;
		}
		else
		{
			paymentMethod = 1;
			app.getUser_2().setDefaultAccount(selectedAccount);
			String json = new JSONObject(selectedAccount).toString();
			persistDefaultAccount(json);
		}
	}

	/**
	 * Stores the account map as JSON, encrypted with MCrypt and hex-encoded. commit writes
	 * synchronously; a failure is only logged, and the in-memory default is still changed.
	 */
	private void persistDefaultAccount(String json) 
	{
	        try
	        {
	        	String encryptedBillerAccount = MCrypt.bytesToHex(new MCrypt(app, true).encrypt(json));
	        	editor.putString("PS_DEFAULT_ACCOUNT", encryptedBillerAccount);
	        	editor.commit();
	        }
	        catch(Exception h)
	        {
	        	Log.e(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
	        }
	}

	/**
	 * Clears clientStamp so the next request gets a new one. On status 1 it raises refresh flags
	 * for other screens, zeroes the school's amount and invoice, and finishes the activity. The
	 * results reach TransactionStatusActivity through static fields, which is why they are all
	 * assigned before startActivity. The narration argument fills both statusMessage and
	 * serviceNarration.
	 */
	private void showServiceStatusDialog(String serviceNarration, double transactionAmount, String serviceStatusMessage) 
	{	
		clientStamp = "";
		
		if(serviceStatus == 1)
		{
			BillersActivity.exitOnResume = true;
			UserSchoolsFragment.updateListView = true;
			PayMultipleBillsFragment.updateListView = true;
			
			selectedSchool.setAmount(0);
			selectedSchool.setInvoiceID(0);
			
			getActivity().finish();
		}
			
		TransactionStatusActivity.serviceStatus = serviceStatus;
		TransactionStatusActivity.statusMessage = serviceNarration;
		TransactionStatusActivity.serviceNarration = serviceNarration;
		TransactionStatusActivity.transactionID = transactionID;
		TransactionStatusActivity.serviceLabel = "SCHOOL FEES";
		TransactionStatusActivity.amount = transactionAmount;
		TransactionStatusActivity.serviceCode = "LKARO";
		TransactionStatusActivity.transactionCategoryID = 7;
		startActivity(new Intent(getActivity(), TransactionStatusActivity.class));

		sendFirebaseAnalyticsReport(serviceStatus, transactionAmount);
		
		if(serviceStatus == 1)
		{
			getActivity().finish();
		}
	}
	
	

	

	/**
	 * Wires the in-fragment keypad. Digits append to pin, delete removes the last digit, and GO
	 * dismisses the dialog and calls submitRequest.
	 */
	private void setPassCodeClickListners() 
	{
		layoutNumber1.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				appendNumberToPIN(1);
			}
		});
		
		layoutNumber2.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				appendNumberToPIN(2);
			}
		});
		
		layoutNumber3.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				appendNumberToPIN(3);
			}
		});
		
		layoutNumber4.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				appendNumberToPIN(4);
			}
		});
		
		layoutNumber5.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				appendNumberToPIN(5);
			}
		});
		
		layoutNumber6.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				appendNumberToPIN(6);
			}
		});
		
		layoutNumber7.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				appendNumberToPIN(7);
			}
		});
		
		layoutNumber8.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				appendNumberToPIN(8);
			}
		});
		
		layoutNumber9.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				appendNumberToPIN(9);
			}
		});
		
		layoutNumber0.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				appendNumberToPIN(0);
			}
		});
		
		layoutNumberDelete.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				removeNumbeFromPIN();
			}
		});
		
		btnGo.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				passCodeDialog.dismiss();
				submitRequest();
			}
		});
	}
	
	
	/**
	 * Each digit adds one dot view, so the dot count in layoutPinHolder tracks the PIN length.
	 */
	private void appendNumberToPIN(int pinNUmber) 
	{
		pin = pin+String.valueOf(pinNUmber);
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View passCodeEntryView = layoutInflater.inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
		ImageView circlePinEntry = (ImageView)passCodeEntryView.findViewById(R.id.pin_entry); 
		circlePinEntry.setImageResource(pinCircleDrawables());
		layoutPinHolder.addView(passCodeEntryView);
		
	}
	
	
	/**
	 * The PIN and the dots are trimmed under separate checks, so a press on an empty PIN changes
	 * nothing.
	 */
	private void removeNumbeFromPIN() 
	{
		if(pin.length()>0)
		{
			pin = pin.substring(0,pin.length()-1);
		}
		if(layoutPinHolder.getChildCount() > 0)
		{
			View v = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
			((ViewManager) v.getParent()).removeView(v);
		}
	}
	
	
	/**
	 * Refills the stack when it is empty. pop returns the last item added, so dots appear as dot7,
	 * dot1, dot2, dot3, dot4, dot6, then the cycle repeats.
	 */
	private int pinCircleDrawables() 
	{
		if (stackPinCircleDrawables.isEmpty()) 
		{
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
	 * Builds the keypad as a full-screen dialog inside the fragment. The PIN is cleared first,
	 * then views are bound, then setPassCodeViews applies fonts and listeners.
	 */
	private void showPassCodeDialog_bkp() 
	{
		resetPin();
		
		int dialogPadding = getResources().getInteger(R.integer.down_sample_headline_image_width);
		
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		LayoutInflater inflater =  getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.passcode_layout, null);
		
		txtPhoneNumber = (TextView) layout.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView) layout.findViewById(R.id.enter_pin_label);
		layoutPinHolder = (LinearLayout) layout.findViewById(R.id.pin_holder);
		
		txtNumber1 = (TextView) layout.findViewById(R.id.number_1);
		txtNumber2 = (TextView) layout.findViewById(R.id.number_2);
		txtNumber3 = (TextView) layout.findViewById(R.id.number_3);
		txtNumber4 = (TextView) layout.findViewById(R.id.number_4);
		txtNumber5 = (TextView) layout.findViewById(R.id.number_5);
		txtNumber6 = (TextView) layout.findViewById(R.id.number_6);
		txtNumber7 = (TextView) layout.findViewById(R.id.number_7);
		txtNumber8 = (TextView) layout.findViewById(R.id.number_8);
		txtNumber9 = (TextView) layout.findViewById(R.id.number_9);
		txtNumber0 = (TextView) layout.findViewById(R.id.number_0);
		
		imgNumberDelete = (ImageView) layout.findViewById(R.id.number_delete_image);
		
		txtNumberExtras1 = (TextView) layout.findViewById(R.id.number_extras_1);
		txtNumberExtras2 = (TextView) layout.findViewById(R.id.number_extras_2);
		txtNumberExtras3 = (TextView) layout.findViewById(R.id.number_extras_3);
		txtNumberExtras4 = (TextView) layout.findViewById(R.id.number_extras_4);
		txtNumberExtras5 = (TextView) layout.findViewById(R.id.number_extras_5);
		txtNumberExtras6 = (TextView) layout.findViewById(R.id.number_extras_6);
		txtNumberExtras7 = (TextView) layout.findViewById(R.id.number_extras_7);
		txtNumberExtras8 = (TextView) layout.findViewById(R.id.number_extras_8);
		txtNumberExtras9 = (TextView) layout.findViewById(R.id.number_extras_9);
		txtNumberExtras0 = (TextView) layout.findViewById(R.id.number_extras_0);
		
		layoutNumber1 = (LinearLayout) layout.findViewById(R.id.number_1_holder);
		layoutNumber2 = (LinearLayout) layout.findViewById(R.id.number_2_holder);
		layoutNumber3 = (LinearLayout) layout.findViewById(R.id.number_3_holder);
		layoutNumber4 = (LinearLayout) layout.findViewById(R.id.number_4_holder);
		layoutNumber5 = (LinearLayout) layout.findViewById(R.id.number_5_holder);
		layoutNumber6 = (LinearLayout) layout.findViewById(R.id.number_6_holder);
		layoutNumber7 = (LinearLayout) layout.findViewById(R.id.number_7_holder);
		layoutNumber8 = (LinearLayout) layout.findViewById(R.id.number_8_holder);
		layoutNumber9 = (LinearLayout) layout.findViewById(R.id.number_9_holder);
		
		layoutGo = (LinearLayout) layout.findViewById(R.id.go_holder);
		layoutNumber0 = (LinearLayout) layout.findViewById(R.id.number_0_holder);
		layoutNumberDelete = (LinearLayout) layout.findViewById(R.id.number_delete_holder);
		
		btnGo = (Button) layout.findViewById(R.id.go_button);
		
		setPassCodeViews();
		
		
		builder.setView(layout); // this is set the view from XML inside AlertDialog
		
		passCodeDialog = builder.create();
		
		WindowManager.LayoutParams WMLP = passCodeDialog.getWindow().getAttributes();
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		passCodeDialog.getWindow().setAttributes(WMLP);
		passCodeDialog.show();
	}
	
	/**
	 * Request code 522 must match the check in onActivityResult, where the entered PIN is read
	 * back.
	 */
	private void showPassCodeDialog() 
	{
		Intent passCodeintent = new Intent(getActivity(), PasscodeActivity.class);
		startActivityForResult(passCodeintent, 522);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}


	/**
	 * Proceeds only for request 522 with RESULT_OK and a non-empty temp PIN on the app. A
	 * cancelled or empty result sends nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i(">>>>","------Req code: "+requestCode+"; Res code: "+resultCode);
			if(requestCode==522)
			{
				if(app==null) {

					app = (MyApplication) getActivity().getApplication();
				}
				if(resultCode == Activity.RESULT_OK)
				{
					if(app!=null && app.getTempPin()!=null && app.getTempPin().length()>0) {

						onPinEntered(app.getTempPin());
					}
				}


			}

	}


	/**
	 * Goes through submitRequest, which parses the amount field again rather than reusing an
	 * earlier value.
	 */
	public void onPinEntered(String enteredPin) {
		this.pin = enteredPin;
		submitRequest();

	}

	/**
	 * Needs the views bound in showPassCodeDialog_bkp; before that they are still null.
	 */
	private void setPassCodeViews() 
	{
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
		
		txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());
		txtEnterPinLabel.setText("Enter Mobi PIN");
		setPassCodeClickListners();
	}
	
	
	/**
	 * Renders the message as styled HTML and shows only PROCEED. The dialog is cancelable, so back
	 * or a touch outside dismisses it without paying.
	 */
	private void showConfirmationDialog(String confirmationMessage) 
	{
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		LayoutInflater inflater =  getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_view_confirmation, null);
		
		TextView titleView = (TextView) layout.findViewById(R.id.title);
		TextView summaryView = (TextView) layout.findViewById(R.id.summary);
		TextView okView = (TextView) layout.findViewById(R.id.action_ok);
		TextView cancelView = (TextView) layout.findViewById(R.id.action_cancel);
		
		summaryView.setText(MyApplication.getStyledTextFromHtml(confirmationMessage));
		titleView.setText("Pay Fees");
		okView.setText("PROCEED");
		cancelView.setVisibility(View.GONE);
		
		
		titleView.setTypeface(tf2);
		summaryView.setTypeface(tf);
		okView.setTypeface(tf3);
		cancelView.setTypeface(tf3);
		
		cancelView.setVisibility(View.GONE);
		summaryView.setLineSpacing(0.0f, 1.3f);
		
		builder.setView(layout);
		confirmationDialog = builder.create();
		
		Window window = confirmationDialog.getWindow();
		WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);
		
		okView.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				confirmationDialog.dismiss();
				proceeedWithRequest();
			}
		});
		
		confirmationDialog.show();
	}

	private void resetPin()
	{
		pin = "";
	}
	
	
	/**
	 * CLEAR_TASK with NEW_TASK removes the current task's activities, so HomeActivity starts
	 * alone.
	 */
	public void reloadApplication()
	{
		Intent i = new Intent(getActivity(), HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}
	
	
	/**
	 * Same refill-and-pop cycle as the PIN dots. Circles come out as 3, 6, 5, 4, 7, 2, 1, then
	 * repeat.
	 */
	private int contactCircleDrawables() 
	{
		if (stackCircleDrawables.isEmpty()) 
		{
			stackCircleDrawables.add(R.drawable.contact_image_circle_1);
			stackCircleDrawables.add(R.drawable.contact_image_circle_2);
			stackCircleDrawables.add(R.drawable.contact_image_circle_7);
			stackCircleDrawables.add(R.drawable.contact_image_circle_4);
			stackCircleDrawables.add(R.drawable.contact_image_circle_5);
			stackCircleDrawables.add(R.drawable.contact_image_circle_6);
			stackCircleDrawables.add(R.drawable.contact_image_circle_3);
		}

		return stackCircleDrawables.pop();
	}

	/**
	 * Cancelling first restarts the full 30-second wait. A second 301 reply therefore does not
	 * leave two timers running.
	 */
	public void startServiceAuthTimer() 
	{	
		timer.cancel();
		timer.start();
	}
	
	
	// waits for the authorization code SMS before offering a retry
	private CountDownTimer timer = new CountDownTimer(30000, 1500) 
	{
		public void onTick(long millisUntilFinished) 
		{
			
		}
		
		// Fires after 30000 ms; the 1500 ms ticks do nothing. The retry dialog appears only if no
		// SMS arrived and the progress dialog is still up.
		public void onFinish() 
		{
			if(!SMSReceived)
			{
				try
				{
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
						showManualServiceAuthDialog();
					}
				}
				catch(Exception y)
				{
					
				}
			}
		}
	};
	
	
	/**
	 * Shows fixed retry texts through the shared retry dialog.
	 */
	private void showManualServiceAuthDialog() 
	{
		String title = "Oops!";
		String summary = "Seems like we did not receive the Authorization Code in time.";
		String positiveButtonLabel = "RETRY";
		String negativeLabel = "CANCEL";
		
		showResultDialog_RetryService(title, summary, positiveButtonLabel, negativeLabel);
	}
	
	
	/**
	 * RETRY clears clientStamp and runs the whole flow again through proceeedWithRequest.
	 * submitRequest then also clears serviceAuthRef. CANCEL finishes the activity, while back or
	 * an outside touch only closes the dialog.
	 */
	private void showResultDialog_RetryService(String title, String summary, String positiveButtonLabel, String negativeLabel) 
	{
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		LayoutInflater inflater =  getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_view, null);
		
		TextView titleView = (TextView) layout.findViewById(R.id.title);
		TextView summaryView = (TextView) layout.findViewById(R.id.summary);
		TextView okView = (TextView) layout.findViewById(R.id.action_ok);
		TextView cancelView = (TextView) layout.findViewById(R.id.action_cancel);
		
		summaryView.setText(MyApplication.getStyledTextFromHtml(summary));
		titleView.setText(title);
		okView.setText(positiveButtonLabel);
		cancelView.setText(negativeLabel);
		
		titleView.setTypeface(tf2);
		summaryView.setTypeface(tf);
		okView.setTypeface(tf);
		cancelView.setTypeface(tf);
		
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
		
		
		okView.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				resultDialog.dismiss();
				clientStamp = "";
				proceeedWithRequest();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				resultDialog.dismiss();
				getActivity().finish();
			}
		});
		
		resultDialog.show();
	}
	
	
	/**
	 * Manual entry of the auth code. An empty entry turns the underline red and keeps the dialog
	 * open. Typing restores the underline colour. A trimmed, non-empty code is sent through
	 * submitServiceAuth.
	 */
	private void showManualServiceAuthDialog_1() 
	{
		String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
		String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
		String positiveButtonLabel = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;
		
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		LayoutInflater inflater =  getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_view_manual_activation, null);
		
		final TextView titleView = (TextView) layout.findViewById(R.id.title);
		final TextView summaryView = (TextView) layout.findViewById(R.id.summary);
		final TextView txtServiceAuthCodeLine = (TextView) layout.findViewById(R.id.activation_code_line);
		final TextView txtServiceAuthCode = (EditText) layout.findViewById(R.id.activation_code);
		final TextView okView = (TextView) layout.findViewById(R.id.action_ok);
		final TextView cancelView = (TextView) layout.findViewById(R.id.action_cancel);
		
		txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);
		titleView.setText(title);
		summaryView.setText(summary);
		okView.setText(positiveButtonLabel);
		cancelView.setVisibility(View.GONE);
		
		titleView.setTypeface(tf2);
		summaryView.setTypeface(tf);
		okView.setTypeface(tf3);
		cancelView.setTypeface(tf3);
		cancelView.setVisibility(View.GONE);
		
		summaryView.setLineSpacing(0.0f, 1.3f);
		
		builder.setView(layout);
		final AlertDialog manualActivationDialog = builder.create();
		
		Window window = manualActivationDialog.getWindow();
		WindowManager.LayoutParams wlp = manualActivationDialog.getWindow().getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		manualActivationDialog.setCancelable(true);
		// An outside touch cannot close this dialog, but setCancelable(true) still lets back close
		// it.
		manualActivationDialog.setCanceledOnTouchOutside(false);
		
		okView.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				String authCode = txtServiceAuthCode.getText().toString().trim();
				if(authCode.equals(""))
				{
					txtServiceAuthCodeLine.setBackgroundResource(R.color.red_text_color);
					return;
				}
				manualActivationDialog.dismiss();
				submitServiceAuth(authCode);
			}
		});
		
		manualActivationDialog.show();
		
		txtServiceAuthCode.addTextChangedListener(new TextWatcher() 
		{			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				txtServiceAuthCodeLine.setBackgroundResource(R.color.theme_color_9);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});	
	}
	
	
	/**
	 * Resends the payment with the auth code, reusing the PIN and amount from the first submit and
	 * a fresh client stamp. It runs through execute rather than the thread pool.
	 */
	private void submitServiceAuth(String authCode) 
	{
		clientStamp = "";
		new MakeRequestTask(pin, amount, studentRegNo, studentName, authCode).execute();
	}
	
	
	/**
	 * Status 1 logs lipa_karo with the amount as a string, the currency and, when a tag category
	 * is set, its name. Any other status logs transaction_failed with the current serviceCode.
	 */
	private void sendFirebaseAnalyticsReport(int serviceStatus, double transactionAmount) 
	{
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		
		if(serviceStatus == 1)
		{
			Bundle params = new Bundle();
		    params.putString("value", String.valueOf(transactionAmount));
		    params.putString("currency", Utils.getDefaultCurrency(app));
		    
		    if(TagTransactionFragment.taggedCategory!=null)
		    {
		    	params.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
		    }
		    
		    mFirebaseAnalytics.logEvent("lipa_karo", params);
		}
		else
		{
			Bundle params = new Bundle();
		    params.putString("service", serviceCode);
		    mFirebaseAnalytics.logEvent("transaction_failed", params);
		}
	}
	
	
	/**
	 * Switches serviceCode to MSTPSSFTCHS with a fresh client stamp. It stays that way until
	 * submitRequest calls setSelectedServiceCode.
	 */
	private void fetchMasterpassTransactionStatus() 
	{
		clientStamp = "";
		serviceCode = "MSTPSSFTCHS";
		new MakeRequestTask(pin, amount, studentRegNo, studentName, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		Log.e(">>>", ">>>>>>>task to fetch status............................."+serviceCode);
	}
	
	
	private class ViewHolder 
	{
		TextView txtAccName;
		TextView txtAccNum;
		CheckBox chkRecipientAccount;
	}

	/**
	 * Called on each submitRequest so a payment never goes out under the status-fetch code.
	 */
	private void setSelectedServiceCode() 
	{
		serviceCode = "LKARO";
	}

	private void initializeFragmentViews() 
	{
		serviceCode = "LKARO";	
	}
	
}
