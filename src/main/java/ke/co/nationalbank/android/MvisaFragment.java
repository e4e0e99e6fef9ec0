/*
 * Shows an mVisa dashboard: a list of recent transactions under a header that holds the profile
 * name, a masked number and links to pay a merchant, get cash or send money. Once the host
 * activity exists, the fragment builds the header and adapter, and a background task refreshes the
 * application object; on the main thread it then wires the header and requests the dashboard.
 * Dashboard and profile requests go through processRequest, which uses the PIN cached on the user
 * object or else opens a passcode screen whose result supplies the PIN. FetchRecentTask sends the
 * current serviceCode to the server and fills the transactions, payees and profile statics; its
 * post-execute step branches on that same field. A successful status caches the PIN and starts the
 * application's reset timer, and static fields share the profile, the payees and a
 * payment-in-progress flag with other screens.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlelix.animations.SpeedScrollListener;
import com.renlelix.encryption.MCrypt;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.BezelImageView;

public class MvisaFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	private MyApplication app;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private SwipeRefreshLayout layoutRefresh;
	private DecimalFormat formatter;
	/**
	 * Decides which request FetchRecentTask sends and which branch its onPostExecute takes; the
	 * field is read again when the task finishes, so the value at that moment decides how the
	 * result is shown.
	 */
	private String serviceCode = "MVISADASHB";
	private View headerView;
	private ListView listView;
	private BezelImageView imgProfile;
	private TextView txtProfileName,txtMobileNumber,txtPayMerchant,txtGetCash, txtSendMoney;
	private LinearLayout linkPayMerchant,linkGetCash, linkSendMoney;
	private AccountActivityAdapter accountActivityAdapter;
	private SpeedScrollListener listener;
	/**
	 * PIN sent with each request; filled from the cached user PIN, from the passcode screen's
	 * result, or digit by digit from the keypad, with an empty string meaning none entered.
	 */
	private String pin = "";
	/**
	 * Backs the adapter directly; a successful fetch that returns rows replaces its contents in
	 * place, so the adapter keeps the same list object.
	 */
	protected ArrayList<AccountActivity> mvisaTransactions = new ArrayList<AccountActivity>();
	private AlertDialog passCodeDialog, resultDialog;
	private TextView txtPhoneNumber,
	txtNumber0,txtNumber1,txtNumber2,txtNumber3,txtNumber4,
	txtNumber5,txtNumber6, txtNumber7,txtNumber8,txtNumber9,
	txtNumberExtras0,txtNumberExtras1,txtNumberExtras2,txtNumberExtras3,txtNumberExtras4,
	txtNumberExtras5,txtNumberExtras6,txtNumberExtras7,txtNumberExtras8,txtNumberExtras9,txtEnterPinLabel;
	private ImageView imgNumberDelete;
	private Typeface typefaceLight,typefaceMedium,typefaceRegular;
	private Button btnGo;
	private LinearLayout layoutNumber0, layoutNumber1,layoutNumber2,layoutNumber3,layoutNumber4,layoutNumber5,layoutNumber6,
	layoutNumber7, layoutNumber8,layoutNumber9, layoutNumberDelete, layoutGo;
	private LinearLayout layoutPinHolder;
	/**
	 * Supplies the drawable for each keypad dot; pinCircleDrawables refills it whenever it runs
	 * empty.
	 */
	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
	/**
	 * Full number from the last profile response, used for the number dialog and for sharing or
	 * copying; mvisaNumber holds only its last four characters.
	 */
	private String mvisaNumberUnmasked;
	/**
	 * Rebuilt from each successful response that contains "userrec" and left as it was when that
	 * key is absent.
	 */
	public static ArrayList<Recipient> mvisaPayeesOriginal = new ArrayList<Recipient>();
	/**
	 * When true at a successful dashboard load, the flag is cleared and the pay merchant screen is
	 * opened again.
	 */
	public static boolean paymentInProgress;
	/**
	 * Holds only the last four characters of the primary account; these are also written to
	 * preferences.
	 */
	public static String mvisaPrimaryAcc;
	public static String mvisaNumber;

	/**
	 * Factory that takes no arguments, so the fragment receives no bundle.
	 */
	public static MvisaFragment create(){
		return new MvisaFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The typefaces must be loaded here, because setupListHeader, called from
		// onActivityCreated, applies typefaceLight to the header.
		super.onCreate(savedInstanceState);
		
		//typefaces 
		typefaceLight = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Light.ttf");
		typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
		typefaceMedium = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Medium.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Only the list and the refresh layout are bound here; the header is attached once the
		// activity exists.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.news_event_list, container, false);
		listView= (ListView) rootView.findViewById(android.R.id.list);
		layoutRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.list_swipe);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Created here but not passed to the list or the adapter within this fragment.
		listener = new SpeedScrollListener();

		//fetch the application object
		app= (MyApplication) getActivity().getApplication();

		//shared preferences
		settings= getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		//allows editing of settings
		editor = settings.edit();

		//formatter
		formatter = Utils.getNumberFormatter();

		//refresh list view setting
		layoutRefresh.setColorSchemeResources(R.color.swipe_1,R.color.swipe_2,R.color.swipe_3,R.color.swipe_4);
		// A swipe triggers onRefresh, which reloads the dashboard.
		layoutRefresh.setOnRefreshListener(this);

		// The header is added before the adapter is set, as ListView needs on older platforms.
		setupListHeader(); //list view header

		// Wraps mvisaTransactions with an empty map; later updates change that list and notify the
		// adapter.
		accountActivityAdapter = new AccountActivityAdapter(getActivity(), app, mvisaTransactions, new HashMap<String, String>(), formatter);
		listView.setAdapter(accountActivityAdapter);
		
		// The header is wired and the dashboard loaded only after InitializeFragmentTask has
		// refreshed the application object.
		initializeFragment();
		
	}
	
	private void initializeFragment(){
		// The thread pool executor lets this task run alongside other AsyncTasks rather than
		// queueing on the default serial executor.
		InitializeFragmentTask exec = new InitializeFragmentTask();
		exec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Runs on the main thread after the application object has been refreshed; the profile views
	 * read that object, and the dashboard request comes last.
	 */
	private void initializeTasks(){
		setTextViewOptions();
		setProfileAccountView();
		setClickListeners();
		initializeSwipeRefreshLayout();
		loadMvisaDashboard();
	}

	private void setupListHeader(){
		// Inflated with no parent, then added as the list's first row so that it scrolls with the
		// transactions.
		headerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mvisa, null, false);
		imgProfile= (BezelImageView)headerView.findViewById(R.id.profile_image);
		txtProfileName= (TextView)headerView.findViewById(R.id.profile_name);
		txtMobileNumber= (TextView)headerView.findViewById(R.id.mobile_number);
		txtGetCash = (TextView)headerView.findViewById(R.id.link_get_cash_text);
		txtPayMerchant = (TextView)headerView.findViewById(R.id.link_pay_merchant_text);
		txtSendMoney = (TextView)headerView.findViewById(R.id.link_send_money_text);
		linkPayMerchant = (LinearLayout) headerView.findViewById(R.id.link_pay_merchant);
		linkSendMoney = (LinearLayout) headerView.findViewById(R.id.link_send_money);
		linkGetCash = (LinearLayout) headerView.findViewById(R.id.link_get_cash);

		//Typefaces
		txtMobileNumber.setTypeface(typefaceLight);
		txtProfileName.setTypeface(typefaceLight);
		txtPayMerchant.setTypeface(typefaceLight);
		txtSendMoney.setTypeface(typefaceLight);
		txtGetCash.setTypeface(typefaceLight);
		listView.addHeaderView(headerView);
	}

	private void initializeSwipeRefreshLayout(){
		// Resolves the action bar size attribute to a resource and reads it in pixels; for
		// example, 56dp at a density of 3 gives 168, which puts the spinner's resting place 168px
		// from the top.
		TypedValue typedValue = new TypedValue();
		getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
		int actionBarHeight = getResources().getDimensionPixelSize(typedValue.resourceId);
		layoutRefresh.setProgressViewOffset(false, 0, actionBarHeight);
	}
	
	/**
	 * Setting serviceCode before processRequest picks both the server request and the way its
	 * result is handled.
	 */
	private void loadMvisaDashboard(){
		serviceCode = "MVISADASHB";
		processRequest();
	}
	
	public void loadMvisaProfile(){
		// The profile request returns to a dialog showing the full mVisa number rather than to the
		// list.
		serviceCode = "MVISAPES";
		processRequest();
	}
	
	private void processRequest(){
		// An empty cached PIN sends the user to the passcode screen, and onActivityResult carries
		// on from there; otherwise the cached PIN is copied into pin and the fetch starts at once.
		if(app.getUser_2().getPin().equals("")) //not cached in app object
			showPassCodeDialog();
		else{
			String userPin = app.getUser_2().getPin();
			pin = userPin;
			fetchRecentTransactions();
		}
	}
	
	/**
	 * Clears the merchant client stamp and sets MvisaServiceActivity's static service code before
	 * starting it; any failure to start shows a toast instead of crashing.
	 */
	private void loadPayMerchantScreen(){
		MvisaPayMerchantFragment.clientStamp = "";
		try{
			MvisaServiceActivity.selectedServiceCode = "MVISAPAYv2";
			Intent intent = new Intent(getActivity(), MvisaServiceActivity.class);
			startActivity(intent);
		}catch(Exception e){
			Toast.makeText(getActivity(), "Sorry, a problem occurred while opening...", Toast.LENGTH_LONG).show();
		}
	}

	private void setClickListeners(){
		linkPayMerchant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPayMerchantScreen();
			}
		});

		// Opens the same service activity as pay merchant but sets a different service code.
		linkGetCash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MvisaPayMerchantFragment.clientStamp = "";
				try{
					MvisaServiceActivity.selectedServiceCode = "MVISACASHOUTv2";
					Intent intent = new Intent(getActivity(), MvisaServiceActivity.class);
					startActivity(intent);
				}catch(Exception e){
					Toast.makeText(getActivity(), "Sorry, a problem occurred while opening...", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		linkSendMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MvisaFundsTransferFragment.clientStamp = "";
				// Static settings on the recipients screen are set before it starts, so that it
				// opens for this transfer type and not for PesaLink.
				UserRecipientsActivity.cashTransferType = 9; 
				UserRecipientsActivity.invokedFromPesalink = false;
				Intent intent = new Intent(getActivity(),UserRecipientsActivity.class);
				startActivity(intent);
				
			}
		});
	}

	private void setProfileAccountView(){
		// The photo is drawn and the padding cleared only when an image URL exists; otherwise the
		// layout's default image and padding remain.
		if(!app.getUser_2().getUserImageUrl().equals("")){
			//set the user photo
			imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(),200,200));
			imgProfile.setPadding(0, 0,0,0);
		}
		
		setMvisaProfile();
	}
	
	private void setMvisaProfile(){
		// Both branches show the masked mvisaNumber; only the title changes, to a fixed label when
		// the user still has the default name.
		if(!app.getUser_2().getName().equals(User.DEFAULT_USER_NAME)){//name not default
			txtProfileName.setText(app.getUser_2().getName());
			txtMobileNumber.setText(Utils.maskAccountNumber(mvisaNumber)); //in mvisa, show registered mvisa number as subtext
		}else{
			txtProfileName.setText("mVisa Number");
			txtMobileNumber.setText(Utils.maskAccountNumber(mvisaNumber));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Gets the application object again if the field is null when the fragment resumes.
		if(app==null)
			app= (MyApplication) getActivity().getApplication();
	}

	private void setTextViewOptions(){
	}

	/**
	 * Each digit button appends that digit, delete removes the last one, and Go dismisses the
	 * dialog and fetches with whatever pin now holds.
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
				fetchRecentTransactions();
			}
		});

	}

	private void appendNumberToPIN(int number){
		// Each digit also adds one dot view to layoutPinHolder, so the number of dots follows the
		// length of pin.
		pin+= String.valueOf(number);
		
		//show a pin circle for the entered digit
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
		ImageView pinEntry = (ImageView) view.findViewById(R.id.pin_entry);

		// Dots come off the stack in reverse order of loading: after a refill the first six digits
		// get dot7, dot1, dot2, dot3, dot4 and dot6, and the seventh digit refills the stack
		// again.
		int pinCircleDrawable = pinCircleDrawables(); //drawable
		pinEntry.setImageResource(pinCircleDrawable);

		//add new pin entry item
		layoutPinHolder.addView(view);
	}
	
	private void removeNumbeFromPIN(){
		// Both the PIN and the dots are checked for emptiness, so delete on an empty entry does
		// nothing.
		if(pin.length()>0){
			pin= pin.substring(0, pin.length()-1);
		}
		
		if(layoutPinHolder.getChildCount() > 0){
			View childView = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
			
			// The dot is removed through its parent, which is layoutPinHolder.
			ViewManager parentViewGroup = (ViewManager) childView.getParent();
			parentViewGroup.removeView(childView);
		}
	}
	
	private void showPassCodeDialog_bkp(){
		// Builds a keypad dialog inside the fragment: it clears pin first, binds every keypad view
		// to its field, styles and wires them through setPassCodeViews, and shows the dialog
		// dimmed and fullscreen.
		resetPin();
		int screenWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
		ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(cw);
		View view = getActivity().getLayoutInflater().inflate(R.layout.passcode_layout, null);
		
		//Views
		txtPhoneNumber = (TextView) view.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView) view.findViewById(R.id.enter_pin_label);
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
		layoutNumberDelete = (LinearLayout) view.findViewById(R.id.number_delete_holder);
		btnGo = (Button) view.findViewById(R.id.go_button);
		
		// Must come after the views are bound, because setPassCodeViews uses each keypad field and
		// installs the click listeners.
		setPassCodeViews();

		builder.setView(view);

		//create dialog
		passCodeDialog = builder.create();

		//set the layout params
		WindowManager.LayoutParams layoutParams = passCodeDialog.getWindow().getAttributes();

		// Dims the screen behind the dialog and hides the status bar while the dialog is shown.
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


		passCodeDialog.getWindow().setAttributes(layoutParams);

		//show the dialog
		passCodeDialog.show();
		
	}
	
	/**
	 * Applies medium type to the digits and light type to the sub-labels, fills the phone and PIN
	 * labels, then attaches the keypad listeners.
	 */
	private void setPassCodeViews(){
		//set the typefaces of the keypad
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
		txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());
		txtEnterPinLabel.setText(Utils.getEnterPinLabel(app)); 
		// This second setText replaces the phone number set two lines above.
		txtPhoneNumber.setText("Check Loan Status");
		
		setPassCodeClickListners();
	}
	
	private int pinCircleDrawables(){
		// The stack refills only when empty, so dot colours keep cycling across digits and across
		// deletions.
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
	
	private void fetchRecentTransactions(){
		// Each fetch uses a new task on the thread pool, so its result fields start empty.
		FetchRecentTask task = new FetchRecentTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class FetchRecentTask extends AsyncTask<String, Void, Boolean>{
		/**
		 * Stays 0 when the request throws before a status is read, and onPostExecute treats 0 as a
		 * failure.
		 */
		private int status;
		private String statusMessage;
		private ArrayList<AccountActivity> fetchedTransactions = new ArrayList<AccountActivity>(); 
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//show refresh
			layoutRefresh.setRefreshing(true);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				// The number of rows to request comes from the configuration and is sent as a
				// string.
				String numTrans = String.valueOf(MvisaConfigs.DASHBOARD_NUM_TRANSACTIONS);

				// A new MCrypt instance is built for each request, and the phone number is passed
				// twice along with the default account number and pin.
				JSONObject responseObj = ServerCommunication.fetchMyTransactions(getActivity(),
						new MCrypt(app, true), app,serviceCode,
						app.getUser_2().getPhoneID(),app.getUser_2().getImsi(),
						app.getUser_2().getPhoneNumber(),
						app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
						pin, app.getUser_2().getPhoneNumber(),
						ServiceUtils.FETCH_TRANSACTIONS_TYPE_MVISA_TRANSACTIONS,
						ServiceUtils.FETCH_TRANSACTIONS_CATEGORY_DEFAULT,
						ServiceUtils.FETCH_TRANSACTIONS_SERVICE_DEFAULT,
						numTrans);

				// A missing status or status_desc key throws JSONException, which the catches
				// below turn into the generic message.
				status = responseObj.getInt("status");
				statusMessage = responseObj.getString("status_desc");

				// Only status 1 is parsed; "mvisaprofile" must be present, since getJSONObject
				// throws without it, while "statement_array" and "userrec" are optional.
				if(status == 1){
					//mvisa profile
					JSONObject mvisaProfileObj = responseObj.getJSONObject("mvisaprofile");
					
					JSONArray recentStatementArray;
					//confirm if the array exists
					if(responseObj.has("statement_array")){
						fetchedTransactions.clear();
						recentStatementArray = responseObj.getJSONArray("statement_array");					
						JSONObject obj;
						// Each row uses keys "1" to "9" by position; key "3" becomes the account
						// currency, while the display currency comes from the app's default.
						for(int i=0;i<recentStatementArray.length();i++){
							obj= recentStatementArray.getJSONObject(i);
							long transID = obj.getLong("1");
							int actType = obj.getInt("2");
							String accCurrency = obj.getString("3").trim();
							double amount= obj.getDouble("4");
							String firstAmount = obj.getString("5").trim();
							String secondAmount= obj.getString("6").trim();
							String accNarrative= obj.getString("7");
							String transNarrative= obj.getString("8");
							String trnDate = obj.getString("9").trim();
							String currency = Utils.getDefaultCurrency(app);
							Utils.getMonthFromMysqlDate(trnDate).trim();
							
							//create account activity class
							AccountActivity myAccountActObj = new AccountActivity(transID, actType,amount,accCurrency,firstAmount, secondAmount, accNarrative, transNarrative, trnDate, currency);
							fetchedTransactions.add(myAccountActObj); //add to array list
						}

					}
					
					//fetch mvisa users
					if(responseObj.has("userrec")){
						// The payee list is cleared only when "userrec" is present, so a response
						// without it keeps the earlier payees.
						mvisaPayeesOriginal.clear();
						final JSONArray userRecpientsArray= responseObj.getJSONArray("userrec"); 

						JSONObject obj;
						//iterate in reverse order
						for(int i= userRecpientsArray.length()- 1;i>=0;i--){
							obj= userRecpientsArray.getJSONObject(i);
							long recipientId= obj.getLong("id");
							String accName = obj.getString("name").trim();
							String accNumber = obj.getString("acc").trim();

							//create the payee
							Recipient payee = new Recipient(Recipient.RECIPIENT_TYPE_MVISA,accName, accNumber);
							payee.setUserRecipientID(recipientId);
							mvisaPayeesOriginal.add(payee); //add to list
						}
					}
					
					// The full number stays in the instance field for the dialog, while the
					// statics keep only the last four characters.
					mvisaNumberUnmasked = mvisaProfileObj.getString("mvisanumber").trim();
					mvisaPrimaryAcc = mvisaProfileObj.getString("mvisaprimaryacc").trim();
					
					mvisaNumber = Utils.getAccountLastFourChars(mvisaNumberUnmasked).trim();
					mvisaPrimaryAcc = Utils.getAccountLastFourChars(mvisaPrimaryAcc).trim();

					//persist
					persistMvisaProfile(mvisaNumber, mvisaPrimaryAcc);
				}


			}catch(JSONException e){
				// Each catch sets the same message; status keeps any value already read.
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				statusMessage = "An error occurred while initializing view";
			}catch (IOException e){
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				statusMessage = "An error occurred while initializing view";
			}catch( Exception e){
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				statusMessage = "An error occurred while initializing view";
			}

			// onPostExecute ignores this result and reads the task's fields instead.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			//dismiss refresh
			layoutRefresh.setRefreshing(false);
			
			try{
				//check request that was just made
				if(serviceCode.equals("MVISAPES")){ //mvisa number request
					// The profile request also counts USER_STATUS_ACTIVATED_ON_MVISA as success,
					// and then offers Share, Copy and Cancel for the full number.
					if(status==1 || status==User.USER_STATUS_ACTIVATED_ON_MVISA){ //successful request
						resultDialog = new AlertDialog.Builder(getActivity()).create();
						resultDialog.setTitle("mVisa Number");
						resultDialog.setMessage("Your mVisa number is " + mvisaNumberUnmasked);
						
						//buttons
						resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Share", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								resultDialog.dismiss();
								shareMvisaNumber(mvisaNumberUnmasked);
							}
						});
						
							resultDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Copy", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								resultDialog.dismiss();
								copyMvisaNumber(mvisaNumberUnmasked);
							}
						});
						
						resultDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								resultDialog.dismiss();
							}
						});
						
						resultDialog.show();
						
					}else{
						resultDialog = new AlertDialog.Builder(getActivity()).create();
						resultDialog.setTitle("Failed");
						resultDialog.setMessage(statusMessage);

						resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Okay", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								resultDialog.dismiss();
							}
						});

						resultDialog.show();
					}
					
				}else{ //transactions request
					if(status==1 ){ //successful request
						//check for payment in progress 
						checkForPaymentInProgress();
						
						//set mvisa profile on success
						setMvisaProfile();

						// An empty result keeps the rows already shown rather than clearing the
						// list.
						if(!fetchedTransactions.isEmpty()){
							mvisaTransactions.clear();
							mvisaTransactions.addAll(fetchedTransactions);
							accountActivityAdapter.notifyDataSetChanged();
						}
					}else if(status == User.USER_STATUS_NOT_ACTIVATED_ON_MVISA){
						// Not registered for mVisa yet: the onboarding screen registers the user.
						startActivity(new Intent(getActivity(), MvisaOnboardingActivity.class));
						getActivity().finish();
					}else{
						resultDialog = new AlertDialog.Builder(getActivity()).create();
						resultDialog.setTitle("Failed");
						resultDialog.setMessage(statusMessage);

						// Retry always reloads the dashboard, which goes through the PIN check
						// again.
						resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								resultDialog.dismiss();
								loadMvisaDashboard();
							}
						});

						resultDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								resultDialog.dismiss();
							}
						});

						resultDialog.show();
					}
				}
				
				
				// The PIN is cached only on status 1, for either request type, and the
				// application's reset timer starts each time.
				if(status==1){
					//cache pin in application
					app.getUser_2().setPin(pin);
					
					//initiate timer to reset pin in application 
					app.startResetPinTimer();
				}
			}catch(Exception e){
				// Any failure while showing results is only logged, leaving whatever UI state was
				// reached.
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}
		}
	}
	
	private void checkForPaymentInProgress(){
		// One-shot: the flag is cleared before opening the screen, so a later refresh does not
		// reopen it.
		if(paymentInProgress){
			paymentInProgress = false;
			loadPayMerchantScreen();
		}
	}
	
	private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean>{
		/**
		 * Built when the task is constructed on the main thread, so getActivity() must be non-null
		 * at that point.
		 */
		private ProgressDialog initializeProgressDialog = new ProgressDialog(getActivity());
		
		@Override
		protected void onPreExecute() {
			initializeProgressDialog.setMessage("Loading...");
			initializeProgressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// The application object is refreshed off the main thread; views are touched only in
			// onPostExecute.
			UserUtils.refreshApplicationObject(getActivity(), app);
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Any exception while dismissing the dialog or running initializeTasks is silently
			// ignored.
			try{
				//dismiss progress dialog...
				if(initializeProgressDialog.isShowing())
					initializeProgressDialog.dismiss();
				
				//load screen components
				initializeTasks();
			}catch(Exception e){}
		}
	}
	
	@Override
	public void onRefresh() {
		// Pulling to refresh always switches serviceCode back to the dashboard request.
		loadMvisaDashboard();
	}

	private void persistMvisaProfile(String mvisaNumber, String mvisaPrimaryAcc) throws  JSONException, Exception{
		// Marks the user as onboarded and stores the last-four values; commit writes
		// synchronously, which is done here on the background thread.
		editor.putBoolean("PS_MVISA_ONBOARDED", true);
		editor.putString("PS_MVISA_NUMBER", mvisaNumber);
		editor.putString("PS_MVISA_PRIMARY_ACCOUNT", mvisaPrimaryAcc);
		editor.commit();
	}

	private void shareMvisaNumber(String mVisaNumber){

		//share via social media
		Intent homeIntent= new Intent(android.content.Intent.ACTION_SEND);
		// A plain-text send intent shown through a chooser; the message carries the full unmasked
		// number.
		homeIntent.setType("text/plain");

		String shareMessage;
		shareMessage = "You can send me money through mVisa at my Visa number: "+mVisaNumber;

		homeIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Example Wallet App");
		homeIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);

		startActivity(Intent.createChooser(homeIntent,"Share via"));
	}

	/*
	 * copy mvisa number to clipboard
	 * 
	 */

	private void copyMvisaNumber(String mVisaNumber){
		// Replaces the current primary clip with the full number, labelled "mVisa Number".
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("mVisa Number", mVisaNumber);
		clipboard.setPrimaryClip(clip);
	}
	
	private void showPassCodeDialog(){
		Intent intent = new Intent(getActivity(), PasscodeActivity.class);
		// The request code given here must match the one checked in onActivityResult; the slide
		// animation applies to the new screen.
		startActivityForResult(intent, 522);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The passcode screen hands the PIN back through the application object's temporary PIN
		// rather than through the intent.
		if(requestCode == 522){
			if(app==null)
				app= (MyApplication) getActivity().getApplication();
			
			// Only an OK result with a non-empty temporary PIN continues; a cancel or an empty PIN
			// finishes the host activity.
			if(resultCode == Activity.RESULT_OK
					&& app!=null
					&& app.getTempPin()!=null
					&& app.getTempPin().length()>0){ //entered passcode
				//set pin
				onPinEntered(app.getTempPin());
				
			}else{ //cancelled
				getActivity().finish();
			}
		}
	}

	public void onPinEntered(String enteredPin){
		// Sets pin and fetches directly, bypassing the cached-PIN check in processRequest, with
		// serviceCode left as it was.
		pin = enteredPin;
		fetchRecentTransactions();
	}

	private void addRecentTransaction(AccountActivity accountActivity) {
	}
	
	private void resetPin() {
		pin = "";
		
	}
}
