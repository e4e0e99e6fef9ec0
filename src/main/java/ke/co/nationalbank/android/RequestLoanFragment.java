/*
 * Shows a loan request form, lets the user pick a loan type from a dialog, checks the typed
 * amount, duration, name, phone and email, and sends them to the server in a background task.
 * Static fields carry the chosen loan type, its summary text and a prefilled amount and duration
 * across instances; onActivityCreated copies them into the views and clears the prefilled amount
 * once shown. The amount field gets an extra watcher that re-inserts grouping commas as the user
 * types. submitRequest stores the parsed input in instance fields that RegisterTask reads on its
 * worker thread. When the server answers with STATUS 1, the email and name are saved to shared
 * preferences and to the application's user object, and the success dialog leads back to the home
 * screen.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Fragment for the request loan screen
 *
 */
public class RequestLoanFragment extends Fragment {
    
    public static final String SVC_ID = "FT";
	
	public static final String ARG_JOB_CATEGORY = "JOBCATEGORY";
	/**
	 * Static, so these values outlive a single fragment instance; loanTypeID is set when a row in
	 * the loan type dialog is clicked.
	 */
	public static long loanTypeID = 0;
	/**
	 * Shown in the loan type summary view by onActivityCreated until the user picks a type from
	 * the dialog.
	 */
	public static String loanTypeSummary = "Select Loan";
	public static String loanTypePosition = "";
	/**
	 * A raw number such as "250000"; onActivityCreated parses it, shows it as "250,000" and resets
	 * it to empty so it is applied once.
	 */
	public static String loanAmount = "";
	public static String loanDuration = "";
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	protected int RECIPIENTS_LOADER_ID = 1;
	private int downSampleImageWidth;
	
	private String jobCategory;
	private Category category;
	private LinearLayout linkSubmit;
	private MyApplication app;
	private AlertDialog resultDialog;
	private int position;
	private boolean fetchedOnline = false;
	private AlertDialog loanTypesDialog;
	private EditText txtName, txtAmount, txtDuration, txtPhoneNumber, txtEmail;
	private TextView txtLoanTypeSummary, txtAmountLabel, txtDurationLabel, txtRateLabel, txtLinkSubmit;
	private TextView txtLineName, txtLineIdNumber, txtLinePhoneNumber, txtLineEmail, txtLineDuration, txtLineAmount;
	private LinearLayout layoutLoanType;
	private ArrayList<LoanType> loanTypes = new ArrayList<LoanType>();
	private String recipientName = Recipient.RECIPIENT_DEFAULT_NAME_ACCOUNT_NUMBER;
	private String idNumber = "";
	/**
	 * Only narration starts as an empty string; the other three stay null until toggleButtonState
	 * or submitRequest read them from the input fields.
	 */
	private String emailAddress, names, phoneNumber, narration = "";
	/**
	 * amount and duration are parsed from the form in submitRequest just before the request task
	 * starts.
	 */
	private double amount, rate, duration;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private DecimalFormat formatter;
	private Typeface tf, tf2, tf3;
	private static final boolean DEBUG = false;
    
	public RequestLoanFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        
        // Fonts are loaded once per fragment: tf styles the inputs and the dialog rows, tf2 the
        // dialog header.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }
    
    /**
     * Builds the fragment with no arguments; its starting values come from the static fields
     * above.
     */
    public static RequestLoanFragment create() {
    	RequestLoanFragment f = new RequestLoanFragment();
        return f;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.request_loan_fragment, container, false);
        
        txtAmount = (EditText)layout.findViewById(R.id.amount);
        txtDuration = (EditText)layout.findViewById(R.id.duration);
        txtLoanTypeSummary = (TextView)layout.findViewById(R.id.loan_type_summary);
        txtName = (EditText)layout.findViewById(R.id.name);
        txtPhoneNumber = (EditText)layout.findViewById(R.id.phone_number);
        txtEmail = (EditText)layout.findViewById(R.id.email);
        
        txtAmount = (EditText)layout.findViewById(R.id.amount);
        txtDuration = (EditText)layout.findViewById(R.id.duration);
        
        linkSubmit = (LinearLayout) layout.findViewById(R.id.link_submit);
        txtLinkSubmit = (TextView) layout.findViewById(R.id.link_submit_label);
        
        txtLineName = (TextView) layout.findViewById(R.id.name_line);
        txtLineIdNumber = (TextView) layout.findViewById(R.id.id_number_line);
        txtLinePhoneNumber = (TextView) layout.findViewById(R.id.phone_number_line);
        txtLineEmail = (TextView) layout.findViewById(R.id.email_line);
        txtLineAmount = (TextView) layout.findViewById(R.id.amount_line);
        txtLineDuration = (TextView) layout.findViewById(R.id.duration_line);
        layoutLoanType = (LinearLayout) layout.findViewById(R.id.loan_type_holder);
		
        return layout;
    }
    
    /**
     * Runs after onCreateView, so the view fields are already bound, and the activity is available
     * for the application object and the preferences.
     */
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	app = (MyApplication)getActivity().getApplication();
    	// The editor kept here is reused later by persistUserEntry on the request task's thread.
    	settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
    	editor = settings.edit();
    
    	// Must follow the app assignment, because it reads the current user from the application
    	// object.
    	initializeTextViews();
    	
    	txtLoanTypeSummary.setText(loanTypeSummary);
    	txtDuration.setText(loanDuration);
    	
    	// Formats with US symbols and a comma for grouping; submitRequest strips this same comma
    	// before parsing the amount.
    	formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
        
        if(!loanAmount.equals("")){
        	txtAmount.setText(formatter.format(Double.parseDouble(loanAmount)));
        	loanAmount = "";
        }
        
        // These watchers call toggleButtonState after each edit; the amount field also gets the
        // formatting watcher added below.
        setTextWatcher(txtDuration);
        setTextWatcher(txtAmount);
        setTextWatcher(txtName);
    	setTextWatcher(txtPhoneNumber);
    	setTextWatcher(txtEmail);

    	setAmountTextWatcher();
    	
        linkSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				submitRequest();
			}
		});
        
        layoutLoanType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showLoanTypesDialog();
			}
		});
    }
    
    /**
     * The name is filled in only when it differs from the default placeholder; email and phone are
     * copied as they are.
     */
    private void initializeTextViews(){
    	txtName.setTypeface(tf);
    	txtEmail.setTypeface(tf);
    	txtAmount.setTypeface(tf);
    	txtDuration.setTypeface(tf);
    	txtPhoneNumber.setTypeface(tf);
    	txtLinkSubmit.setTypeface(tf);
        
        if(!app.getUser_2().getName().equals(User.DEFAULT_USER_NAME))
        	txtName.setText(app.getUser_2().getName());
        
        txtEmail.setText(app.getUser_2().getEmailAddress());
        txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());
    }
    
    /**
     * Opens the home screen with a plain intent on top of the current activity.
     */
    private void openHomeActivity(){
		Intent intent = null;
		
		intent = new Intent(getActivity(), HomeActivity.class);
		
		startActivity(intent);
	}
    
    /**
     * set the amount text change listener that keeps the amount formatted with grouping separators
     */
    private void setAmountTextWatcher() {
    	// onTextChanged sets the two flags and afterTextChanged, which runs after it for the same
    	// edit, reads them to decide whether to reformat.
    	txtAmount.addTextChangedListener(new TextWatcher() {
    		// Formats whole numbers with grouping only, e.g. 1234567 becomes "1,234,567".
    		DecimalFormat decimalFormatter = new DecimalFormat("#,###");
    		// Keeps at most two fraction digits, e.g. 1234.567 becomes "1,234.57".
    		DecimalFormat decimalFormatterFractionalPart = new DecimalFormat(
                    "#,###.##");
    		boolean hasFractionalPart = false;
    		boolean endsWithDecimal = false;
    		
    		
    		@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
    			
    			String value = s.toString();
    			
    			 // A value ending in the separator, such as "1234.", is left as typed;
    			 // reformatting it would drop the dot and give "1,234".
    			 if(value.endsWith(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))) {
    				 endsWithDecimal = true;
    				 hasFractionalPart = true;
    			 } else if (value.contains(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))) {
                     hasFractionalPart = true;
                     endsWithDecimal = false;
                 } else {
                     hasFractionalPart = false;
                     endsWithDecimal = false;
                 }
    		}
    		
            public void afterTextChanged(Editable s) {
            	
            	// Detached first so the setText calls below do not run this watcher again from
            	// inside itself.
            	txtAmount.removeTextChangedListener(this);
            	
                try {
                	int inilen, endlen;  
                	
                	// Length before reformatting, used below to move the cursor by the number of
                	// commas added or removed.
                	inilen = txtAmount.getText().length();
                	
                	// Commas are stripped before parsing, e.g. "12,3456" becomes "123456" and is
                	// then shown as "123,456"; empty text makes parse throw ParseException, which
                	// is caught and leaves the text alone.
                	String v = s.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
                	Number n = decimalFormatterFractionalPart.parse(v);
                	int cp = txtAmount.getSelectionStart();
                	
                	// A fraction ending in 0, such as "12.0" on the way to "12.05", is not
                	// reformatted, since formatting would shorten it to "12".
                	if(!endsWithDecimal && !(hasFractionalPart && v.endsWith("0"))){
                		if (hasFractionalPart) {
                			txtAmount.setText(decimalFormatterFractionalPart.format(n));
                		} else {
                			txtAmount.setText(decimalFormatter.format(n));
                		}
                	}

                	endlen = txtAmount.getText().length();  
                	// For "1234" with the cursor at 4, reformatting gives "1,234", so sel = 4 + (5
                	// - 4) = 5 and the cursor stays at the end.
                	int sel = (cp + (endlen - inilen));
                	if (sel > 0 && sel <= txtAmount.getText().length()) {  
                		txtAmount.setSelection(sel);	
                	} else {  
                		// Out-of-range positions, including 0, put the cursor before the last
                		// character.
                		txtAmount.setSelection(txtAmount.getText().length()-1);  
                	}
                	
                } catch (NumberFormatException nfe) {
                	Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -" + nfe );
                } catch (ParseException e) {
                	Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -" + e );
                }
                
                // Reattached so the next keystroke is formatted again.
                txtAmount.addTextChangedListener(this);
                
                toggleButtonState();
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after){} 
        });
    }
    
    /**
     * set text change listener
     * @param txtField
     */
    private void setTextWatcher(EditText txtField){
    	// Only afterTextChanged does any work, once per completed edit.
    	txtField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				
				toggleButtonState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
    }
    
    /**
     * reads the current input into the user detail fields
     */
    private void toggleButtonState(){
    	// Copies the current name, phone and email into the fields that submitRequest and
    	// RegisterTask also use.
    	String amountStr = txtAmount.getText().toString();
    	String durationStr = txtDuration.getText().toString();
    	names = txtName.getText().toString();
    	phoneNumber =  txtPhoneNumber.getText().toString();
    	emailAddress = txtEmail.getText().toString();
    	
    	if(!names.equals("") && !phoneNumber.equals("") && !emailAddress.equals("") && 
			!amountStr.equals(""))
        	durationStr.equals("");
    }
    
    /**
     * submit the loan request
     */
	private void submitRequest(){
    	// Checks run in order and the first failing one shows a toast and returns without sending
    	// anything.
    	String amountStr = txtAmount.getText().toString();
    	String durationStr = txtDuration.getText().toString();
    	
    	// "250,000" becomes "250000" so Double.parseDouble can read it below.
    	String v = amountStr.toString().replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");//remove the comma
    		
    	// Requires at least one digit, so a lone "," or "." is rejected.
    	if(v.replaceAll("[^0-9]", "").equals("")){
    		Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
			
			return;
		}
    	
    	if(durationStr.equals("")){
    		Toast.makeText(getActivity(), "Please enter the duration in months", Toast.LENGTH_LONG).show();
			
			return;
		}
    	
		names = txtName.getText().toString();
		phoneNumber =  txtPhoneNumber.getText().toString();
		emailAddress = txtEmail.getText().toString();
		
    	if(names.equals("")){
    		Toast.makeText(getActivity(), "Please enter your name", Toast.LENGTH_LONG).show();
			
			return;
		}
    	
    	if(!Utils.isValidName(names)){
    		Toast.makeText(getActivity(), "Please enter a valid name", Toast.LENGTH_LONG).show();
			
			return;
    	}
    	
    	if(phoneNumber.equals("")){
    		Toast.makeText(getActivity(), "Please enter either your mobile number", Toast.LENGTH_LONG).show();
			
			return;
		}
    	
    	// Email is optional; it is validated only when something was entered.
    	if(!emailAddress.equals("") && !Utils.isValidEmail(emailAddress)){
    		Toast.makeText(getActivity(), "Please enter a valid email address", Toast.LENGTH_LONG).show();
			
			return;
		}

		// For "250,000.50" and "12", amount is 250000.5, duration is 12.0 and narration is
		// "Amount: 250,000.50, Duration: 12 months".
		amount = Double.parseDouble(v);
		duration = Double.parseDouble(durationStr);
		narration = "Amount: " + amountStr + ", Duration: " + durationStr + " months";
		
		// The fields set above must be in place before the task starts, because its worker thread
		// reads them.
		new RegisterTask().execute();
	}
	
	/**
     * show dialog for loan types
     */
	private void showLoanTypesDialog(){
		getResources().getInteger(R.integer.down_sample_headline_image_width);
		
		// The loan types the calculator offers.
		loanTypes.clear();
		// Each entry gets an empty third value and a rate of 0.
		loanTypes.add(new LoanType(CalculatorFragment.LOAN_TYPE_PERSONAL_LOAN, CalculatorFragment.LOAN_TYPE_NARRATION_PERSONAL, "", 0));
		loanTypes.add(new LoanType(CalculatorFragment.LOAN_TYPE_MORTGAGE, CalculatorFragment.LOAN_TYPE_NARRATION_HOME, "", 0));
		LoanTypesAdapter adapter = new LoanTypesAdapter(getActivity(), loanTypes);
		ContextThemeWrapper themedContext;
		// The Holo light dialog theme without an action bar styles the dialog built from this
		// context.
		themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);		
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.select_user_account, null);
		
		ListView listProfile = (ListView) layout.findViewById(R.id.list_profile);
		LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater2.inflate(R.layout.loan_type_dialog_header, null, false);
        
        TextView loanTypeHeader = (TextView) headerView.findViewById(R.id.loan_type_header);
        TextView loanTypeRateHeader = (TextView) headerView.findViewById(R.id.loan_type_rate_header);
        
        loanTypeHeader.setTypeface(tf2);
        loanTypeRateHeader.setTypeface(tf2);
        
        // The rate header is hidden, matching the adapter, which hides the rate text in every row.
        loanTypeRateHeader.setVisibility(View.GONE);
        // The header is added before setAdapter; older platform versions reject addHeaderView once
        // an adapter is set.
        listProfile.addHeaderView(headerView);
        
		listProfile.setAdapter(adapter);	
		
		alertDialogBuilder.setView(layout);
		// Kept in a field so a row's click listener can dismiss it.
		loanTypesDialog = alertDialogBuilder.create();
		
		Window window = loanTypesDialog.getWindow();
		WindowManager.LayoutParams wlp = loanTypesDialog.getWindow().getAttributes();
		
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		
		// Clearing the dim flag leaves the form behind the dialog undimmed.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		loanTypesDialog.setCancelable(true);
		loanTypesDialog.setCanceledOnTouchOutside(true);
		loanTypesDialog.show();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Gets the application object again if the field is null when the fragment resumes.
		if(app == null)
			app = (MyApplication)getActivity().getApplication();
	}
	
	/**
	 * Caches a row's two text views in the row's tag so reused rows skip findViewById.
	 */
	private class ViewHolder {
        TextView txtLoanTypeName;
        TextView txtLoanTypeRate;
    }
	
	/**
	 * Shares the list passed in, so it sees the entries showLoanTypesDialog added to the
	 * fragment's list.
	 */
	private class LoanTypesAdapter extends BaseAdapter {
		private Context context;
		private List<LoanType> loanTypes = new ArrayList<LoanType>();
		
		public LoanTypesAdapter(Context context, List<LoanType> loanTypes) {
			this.context = context;
			this.loanTypes = loanTypes;
		}

		@Override
		public int getCount() {
			return loanTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return loanTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewHolder holder = null;
			final LoanType currentLoanType = loanTypes.get(position);
			
			// A recycled row already carries its ViewHolder in its tag, so only new rows are
			// inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.loan_type_layout, parent, false);
				holder = new ViewHolder();
				
				holder.txtLoanTypeName = (TextView) convertView.findViewById(R.id.loan_type);
				holder.txtLoanTypeRate = (TextView) convertView.findViewById(R.id.loan_type_rate);
				
				convertView.setTag(holder);
			}else {
		        holder = (ViewHolder) convertView.getTag();
			}
	    	
			holder.txtLoanTypeName.setTypeface(tf);
			holder.txtLoanTypeRate.setTypeface(tf);
			
			holder.txtLoanTypeName.setText(currentLoanType.getLoanTypeName());
			holder.txtLoanTypeRate.setText(currentLoanType.getRate() + "%");
			
			holder.txtLoanTypeRate.setVisibility(View.GONE);
			convertView.setTag(holder);
	        
	        // Clicks are handled on the row view itself, so the header row added to the list does
	        // not shift which loan type is chosen.
	        convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						loanTypesDialog.dismiss();
						
						// The static fields keep the choice beyond this dialog; any exception here
						// is swallowed and the dialog stays dismissed.
						loanTypeID = currentLoanType.getLoanTypeID();
						RequestLoanActivity.LOAN_TYPE_NARRATION = currentLoanType.getLoanTypeName();
						
						txtLoanTypeSummary.setText(currentLoanType.getLoanTypeName());
						
					} catch (Exception e) {
					}
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Task for submitting the customer's loan request registration to the server
	 *
	 */
	private class RegisterTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Created when the task is constructed on the UI thread, because it needs the activity as
		 * its context.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(getActivity());
		private int status;
		private String statusMessage;
		
		@Override
        protected void onPreExecute() {
            progressDialog.setMessage("Registering...");
            progressDialog.show();
        }
		
		@Override
		protected Boolean doInBackground(String... details) {
			
			try {

				// The chosen loan type name is what is passed in the id number slot of the
				// registration call.
				idNumber = RequestLoanActivity.LOAN_TYPE_NARRATION;
				
				JSONObject json =  ServerCommunication.registerCustomer(getActivity(), 
						Configs.REGISTRATION_TYPE_APPLY_LOAN_REQUEST, phoneNumber, names, 
						emailAddress, idNumber, narration);

				// A STATUS of 1 is treated as success; any other value leads to the "Sorry"
				// dialog.
				status = json.getInt("STATUS");
				statusMessage = json.getString("STATUS_MESSAGE");
				
				if( status == 1 ){
					// Saved on the worker thread, before onPostExecute runs.
					persistUserEntry();
				}
				
			} catch (IOException e) {

				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
				
				// Network or JSON failures become status 4 with a generic message, which
				// onPostExecute shows in the "Sorry" dialog.
				status = 4;
				statusMessage = "We experienced a problem while registering";
				
			} catch (JSONException e) {

				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
				
				status = 4;
				statusMessage = "We experienced a problem while registering";
				
			}
			
			// onPostExecute ignores this return value and decides from status and statusMessage
			// instead.
			return null;
		}

		@Override
        protected void onPostExecute(Boolean resultBool) {
            try {
				// The progress dialog is closed before either result dialog is shown.
				if (progressDialog.isShowing()) progressDialog.dismiss();

				if (status == 1) {

					// On success, pressing OK closes the dialog and opens the home screen.
					resultDialog = new AlertDialog.Builder(getActivity()).create();
					resultDialog.setTitle("Success");

					resultDialog.setMessage(statusMessage);

					resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", 
							new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							// dismiss the dialog and go back home
							resultDialog.dismiss();
							
							openHomeActivity();
						}
					});

					resultDialog.show();
				} else {

					// On failure, pressing OK only closes the dialog and the form stays filled in.
					resultDialog = new AlertDialog.Builder(getActivity()).create();
					resultDialog.setTitle("Sorry");

					resultDialog.setMessage(statusMessage);

					resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", 
							new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							// there is nothing to be done, dismiss the dialog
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
	 * Writes through the shared editor; commit writes synchronously, which runs on the request
	 * task's worker thread.
	 */
	private void persistUserEntry(){
		// An empty email is not saved, so an earlier stored email is kept.
		if(!emailAddress.equals("")){
			editor.putString("PS_USER_EMAIL_ADDRESS", emailAddress);
			app.getUser_2().setEmailAddress(emailAddress);
		}
		
		// The name is stored only for users who are not logged in and only when it is non-empty.
		if(!app.getUser_2().isUserLoggedIn() && !names.equals("")){
			editor.putString("PS_USER_NAME", names);
			app.getUser_2().setName(names);
		}
		editor.commit();
	}
	
}
