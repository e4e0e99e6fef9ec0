/*
 * Shows the user's saved biller accounts in a list that a search box filters, and lets each
 * account be edited, given a reminder day or removed through a chain of dialogs. Two static lists
 * are shared: the adapter shows userBillerAccountsList and the filter rewrites it in place, while
 * userBillerAccountsListOriginal is the full snapshot the filter reads from. A tap leads to the
 * options dialog, then the edit or delete dialog, then a SaveUserBillerAccountChangesTask that
 * sends the change to the server. That task captures the account's previous values so a failed
 * request can restore them; a delete only removes the entry after success.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class UserBillerAccountsFragment extends Fragment{
	protected int RECIPIENTS_LOADER_ID = 1;
	private static final boolean DEBUG = false;
	
	private EditText txtFilterSearch;
	private ImageView imgCancelFilter;
	private ImageView imgSearchIcon;
	
	private RelativeLayout layoutFilter;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private MyApplication app;
	private Typeface tf, tf2;
	
	private ListView listView;
	private AlertDialog resultDialog, deleteDialog, editDialog;
	private DecimalFormat formatter;
	
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	/**
	 * The adapter is bound to this exact list instance, so filtering and deleting must mutate it
	 * in place; assigning a new list here would leave the adapter showing the old one.
	 */
	public static ArrayList<Recipient> userBillerAccountsList = new ArrayList<Recipient>();
	/**
	 * Copied from userBillerAccountsList in onActivityCreated and read by performSearch; it holds
	 * the same Recipient objects, so an edit made to an account shows in both lists.
	 */
	public static ArrayList<Recipient> userBillerAccountsListOriginal = new ArrayList<Recipient>();
	
	public static boolean showKeyboard;
	
	private UserBillerAccountAdapter userBillerAccountAdapter;
	/**
	 * Set to true after a successful save and cleared in onResume, which then refreshes the
	 * adapter once.
	 */
	public static boolean updateListView;
	
	public static int FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL = 1;
	public static int FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_TODAYS_BILLS = 2;
	public static int FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_TODAYS_BILLS_WITH_AMOUNT = 3;
	
	/**
	 * The task uses these to choose between the delete and the save server calls and between the
	 * "Deleting..." and "Saving..." progress messages.
	 */
	public static int SAVE_USER_BILLER_ACCOUNT_REQUEST_TYPE_UPDATE = 1;
	public static int SAVE_USER_BILLER_ACCOUNT_REQUEST_TYPE_DELETE = 2;
	
	
	

	/**
	 * The arguments bundle is empty; nothing in this class reads arguments.
	 */
	public static UserBillerAccountsFragment create() {
		UserBillerAccountsFragment fragment = new UserBillerAccountsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's view is attached to its container by the
		// fragment framework, not here.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.user_biller_accounts_fragment, container, false);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		
		
		txtFilterSearch = (EditText) rootView.findViewById(R.id.filter_search_text);
		imgCancelFilter = (ImageView) rootView.findViewById(R.id.cancel_image);
		imgSearchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
		
		layoutFilter = (RelativeLayout) rootView.findViewById(R.id.filter_search_text_holder);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// tf (light) is used for labels and body text, tf2 (regular) for titles and buttons in the
		// dialogs below.
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		settings = getActivity().getSharedPreferences("sampleOwnerNationalBankMeBankPrefs", getActivity().MODE_PRIVATE);
		editor = settings.edit();

		// A US-locale number format with comma grouping, so 1234567.5 formats as "1,234,567.5"; it
		// is handed to the adapter.
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

		symbols.setGroupingSeparator(',');
		formatter.setDecimalFormatSymbols(symbols);

		app = (MyApplication) getActivity().getApplication();
		
		// Clearing first keeps the snapshot from doubling up when the view is recreated; addAll
		// copies references, not accounts.
		userBillerAccountsListOriginal.clear();
		userBillerAccountsListOriginal.addAll(userBillerAccountsList);
		
		// The adapter receives the live list, so every later change to userBillerAccountsList
		// needs a notifyDataSetChanged to show up.
		userBillerAccountAdapter = new UserBillerAccountAdapter(this, app, userBillerAccountsList, formatter);
		listView.setAdapter(userBillerAccountAdapter);

		// Must run after the adapter is set, because the filter listeners call performSearch,
		// which notifies the adapter.
		setupFilters();
	}

	private void setupFilters() {
		txtFilterSearch.setHint("SEARCH BILLER");
		
		// afterTextChanged fires on every change, including the setText("") done by the cancel
		// button, so each keystroke rebuilds the list.
		txtFilterSearch.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The cancel icon is shown after any change, even one that leaves the box empty.
				imgCancelFilter.setVisibility(View.VISIBLE);
				imgSearchIcon.setVisibility(View.VISIBLE);
				
				String searchKey = txtFilterSearch.getText().toString();
				performSearch(searchKey);
			}
		});
		
		imgCancelFilter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// This setText fires the text watcher, which shows the cancel icon and filters
				// with ""; the following lines run afterwards, so hiding the icon here must stay
				// after this call.
				txtFilterSearch.setText("");
				imgCancelFilter.setVisibility(View.GONE);
				imgSearchIcon.setVisibility(View.VISIBLE);
				performSearch(null);

				hideKeyboard();
			}
		});
	}
	
	/**
	 * Rebuilds the shown list from the snapshot; a null or empty key restores every account,
	 * otherwise an account is kept when the lower-cased key is a substring of its lower-cased
	 * merchant code, merchant name, recipient number or recipient name. For example the key "Pow"
	 * becomes "pow" and matches a merchant named "City Power".
	 */
	public void performSearch(String searchKey){
		// Cleared first so matches are not appended to the results of the previous search.
		userBillerAccountsList.clear();
		
		if(searchKey == null || searchKey.equals("")){
			userBillerAccountsList.addAll(userBillerAccountsListOriginal);
			listView.setVisibility(View.VISIBLE);
		}
		else{
			// fields are compared in lower case, so the key must be too
			String lowerKey = searchKey.toLowerCase();
			for(Recipient mBill: userBillerAccountsListOriginal){
				if(mBill.getMerchant().getMerchantCode().toLowerCase().contains(lowerKey)
						|| mBill.getMerchant().getMerchantName().toLowerCase().contains(lowerKey)
						|| mBill.getRecipientNumber().toLowerCase().contains(lowerKey)
						|| mBill.getRecipientName().toLowerCase().contains(lowerKey)){
					userBillerAccountsList.add(mBill);
				}
			}	
			
			// With a non-empty key and no matches the list view is hidden rather than left empty.
			if(!userBillerAccountsList.isEmpty()){
				listView.setVisibility(View.VISIBLE);
			}
			else{
				listView.setVisibility(View.GONE);
			}
		}
		
		// Needed because the list was changed in place rather than replaced.
		userBillerAccountAdapter.notifyDataSetChanged();
	}

	/**
	 * Only acts when some view in the activity has focus; focus is cleared after hiding so the
	 * search box does not keep the cursor.
	 */
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = 
				(InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		
		if(getActivity().getCurrentFocus() != null){
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			getActivity().getCurrentFocus().clearFocus();
		}
	}
	

	
	/**
	 * A successful save sets updateListView while the task finishes; this refreshes the list once
	 * and resets the flag so later resumes skip the refresh.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(app == null){
			app = (MyApplication)getActivity().getApplication();
		}
		if(updateListView){
			updateListView = false;
			userBillerAccountAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroyView() {
		// Leave the shared list unfiltered so that the next snapshot holds every account.
		if(txtFilterSearch.getText().length() > 0){
			userBillerAccountsList.clear();
			// Clearing before addAll keeps the full list from being duplicated.
			userBillerAccountsList.addAll(userBillerAccountsListOriginal);
		}
		super.onDestroyView();
	}
	
	/**
	 * Builds the per-account options dialog. For the biller type tested below only one option is
	 * shown, titled "REMOVE", and it opens the delete confirmation. Other accounts get three
	 * options: the first ("SET REMINDER") and second both open the edit dialog, where the reminder
	 * day is set, and the third opens the delete confirmation.
	 */
	public void showUserBillerOptions(final Recipient userBillerAccount) {
		AlertDialog.Builder resultDialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_view_biller_account_options, null);

		LinearLayout option1Holder = (LinearLayout) dialogView.findViewById(R.id.holder_option_1);	
		LinearLayout option2Holder = (LinearLayout) dialogView.findViewById(R.id.holder_option_2);	
		LinearLayout option3Holder = (LinearLayout) dialogView.findViewById(R.id.holder_option_3);
		
		TextView title1 = (TextView) dialogView.findViewById(R.id.title_option_1);
		TextView title2 = (TextView) dialogView.findViewById(R.id.title_option_2);
		TextView title3 = (TextView) dialogView.findViewById(R.id.title_option_3);
		
		TextView separator2 = (TextView) dialogView.findViewById(R.id.separator_2);
		TextView separator3 = (TextView) dialogView.findViewById(R.id.separator_3);
		
		title1.setTypeface(tf2);
		title2.setTypeface(tf2);
		title3.setTypeface(tf2);
		
		if(userBillerAccount.getMerchant().getMerchantType() == Merchant.BILLER_TYPE_KCB_MPESA_BILLER){
			title1.setText("REMOVE");
			option2Holder.setVisibility(View.GONE);
			option3Holder.setVisibility(View.GONE);
			separator2.setVisibility(View.GONE);
			separator3.setVisibility(View.GONE);
		}
		else{
			title1.setText("SET REMINDER");
			title2.setText("EDIT DETAILS");
			title3.setText("REMOVE FROM MY BILLS");
			
			option2Holder.setVisibility(View.VISIBLE);
			option3Holder.setVisibility(View.VISIBLE);
			separator2.setVisibility(View.VISIBLE);
			separator3.setVisibility(View.VISIBLE);
		}
		
		resultDialogBuilder.setView(dialogView);
		// Kept in a field so the click listeners can dismiss it; the same field is later reused
		// for the task's failure dialog.
		resultDialog  = resultDialogBuilder.create();
		Window window = resultDialog.getWindow();
		final WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		// The dialog is centred and the screen behind it is not dimmed.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);
		resultDialog.show();
		
		option1Holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				// Repeats the type test used for the titles so option 1 does what its title says.
				if(userBillerAccount.getMerchant().getMerchantType() == Merchant.BILLER_TYPE_KCB_MPESA_BILLER){
					showDeleteDialog(userBillerAccount);
				}
				else{
					showEditUserBillerAccountDialog(userBillerAccount);
				}
			}
		});
		
		option2Holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				showEditUserBillerAccountDialog(userBillerAccount);
			}
		});
		
		option3Holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				showDeleteDialog(userBillerAccount);
			}
		});		
	}
	
	/**
	 * Pre-fills the edit dialog from the account and validates on SAVE. The order of checks is:
	 * both fields empty marks both fields; one empty marks that field; a day above 31, e.g. 32,
	 * shows a toast; a name rejected by Utils.isValidName marks the name field. Otherwise the
	 * change is sent.
	 */
	public void showEditUserBillerAccountDialog(final Recipient userBillerAccount) {
		AlertDialog.Builder resultDialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_edit_user_biller_account, null);
		
		TextView titleView = (TextView) dialogView.findViewById(R.id.title);
		TextView billerAccNoView = (TextView) dialogView.findViewById(R.id.biller_acc_label);
		TextView billerAccNameView = (TextView) dialogView.findViewById(R.id.biller_acc_name_label);
		TextView scheduledDatePrefixView = (TextView) dialogView.findViewById(R.id.scheduled_date_prefix);
		TextView scheduledDateSuffixView = (TextView) dialogView.findViewById(R.id.scheduled_date_suffix);
		final TextView txtScheduledDateTh = (TextView) dialogView.findViewById(R.id.schedule_date_th);
		
		final EditText txtBillerAcc = (EditText) dialogView.findViewById(R.id.biller_acc);
		final EditText txtBillerAccName = (EditText) dialogView.findViewById(R.id.biller_acc_name);
		final EditText txtScheduledDate = (EditText) dialogView.findViewById(R.id.scheduled_date);

		TextView actionOk = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView actionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);
		
		titleView.setText("Edit");
		actionOk.setText("SAVE");
		actionCancel.setText("CANCEL");

		titleView.setTypeface(tf2);
		billerAccNoView.setTypeface(tf);
		billerAccNameView.setTypeface(tf);
		scheduledDatePrefixView.setTypeface(tf);
		scheduledDateSuffixView.setTypeface(tf);
		actionOk.setTypeface(tf2);
		actionCancel.setTypeface(tf2);
		
		txtBillerAcc.setText(userBillerAccount.getRecipientNumber());
		// The name is left blank when it is empty or the literal text "null".
		if(!userBillerAccount.getRecipientName().equals("") && !userBillerAccount.getRecipientName().equals("null")){
			txtBillerAccName.setText(userBillerAccount.getRecipientName());
		}
		// A day of 0 means no reminder, so the day field and its suffix stay blank; any positive
		// day is shown with the suffix from Utils.getDate_th.
		if(userBillerAccount.getScheduledDate()>0){
			txtScheduledDate.setText(String.valueOf(userBillerAccount.getScheduledDate()));
			txtScheduledDateTh.setText(Utils.getDate_th(userBillerAccount.getScheduledDate()));
		}
	
		resultDialogBuilder.setView(dialogView);
		editDialog  = resultDialogBuilder.create();
		Window window = editDialog.getWindow();
		final WindowManager.LayoutParams wlp = editDialog.getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		editDialog.setCancelable(true);
		editDialog.setCanceledOnTouchOutside(true);
		
		actionOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String billerAcc = txtBillerAcc.getText().toString().trim();
				String billerAccName = txtBillerAccName.getText().toString().trim();
				String scheduledDate = txtScheduledDate.getText().toString().trim();
				
				// Invalid fields only get a warning background; the dialog stays open so the user
				// can correct them.
				if(billerAcc.equals("") && billerAccName.equals("")){
					txtBillerAcc.setBackgroundResource(R.drawable.card_bg_edit_text_invalid_msisdn);
					txtBillerAccName.setBackgroundResource(R.drawable.card_bg_edit_text_invalid_msisdn);
				}
				else if(billerAcc.equals("")){
					txtBillerAcc.setBackgroundResource(R.drawable.card_bg_add_card_invalid);
				}
				else if(billerAccName.equals("")){
					txtBillerAccName.setBackgroundResource(R.drawable.card_bg_add_card_invalid);
				}
				else if(!scheduledDate.equals("") && Integer.parseInt(scheduledDate) > 31){
					Toast.makeText(getActivity(), "Please enter a valid day", Toast.LENGTH_LONG).show();
				}
				else{
					if(Utils.isValidName(billerAccName)){
						editDialog.dismiss();
						// The task is built before the account is changed, so it captures the
						// previous number, name and day that onPostExecute restores if the request
						// fails.
						SaveUserBillerAccountChangesTask saveRestrictedUsersTask = 
								new SaveUserBillerAccountChangesTask(
										userBillerAccount,
										SAVE_USER_BILLER_ACCOUNT_REQUEST_TYPE_UPDATE,
										userBillerAccount.getRecipientNumber(), userBillerAccount.getRecipientName(), userBillerAccount.getScheduledDate());	
						
						// The account object is edited in place before the request, so it is
						// already in both lists with the new values; an empty day is stored as 0.
						userBillerAccount.setRecipientNumber(billerAcc);
						userBillerAccount.setRecipientName(billerAccName);
						
						
						if(!scheduledDate.equals("")){
							userBillerAccount.setScheduledDate(Integer.parseInt(scheduledDate));
						}
						else{
							userBillerAccount.setScheduledDate(0);
						}
						// Runs the request off the UI thread; the task passes no parameters.
						saveRestrictedUsersTask.execute();
					} 
					else{
						txtBillerAccName.setBackgroundResource(R.drawable.card_bg_add_card_invalid);
						
						Toast.makeText(getActivity(), "Please enter a valid name", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		actionCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialog.dismiss();
			}
		});
		
		// The text watchers are attached after the fields were pre-filled, so the pre-fill does
		// not trigger them.
		editDialog.show();
		
		txtBillerAcc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit restores the normal background, clearing a warning set by a failed
				// SAVE.
				txtBillerAcc.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		txtBillerAccName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				txtBillerAccName.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		txtScheduledDate.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Updates the suffix shown next to the day as the user types, and clears it when
				// the field is emptied.
				String inputtedDate = txtScheduledDate.getText().toString();
				if(!inputtedDate.equals("")){
					int qntyInt = Integer.parseInt(inputtedDate);
					txtScheduledDateTh.setText(Utils.getDate_th(qntyInt));
				}
				else{
					txtScheduledDateTh.setText("");
				}
			}
		});
		
	}
	
		
	/**
	 * Asks for confirmation before deleting. The cancel button is hidden, so the dialog is
	 * dismissed without deleting only by the back key or a touch outside, both of which are
	 * enabled below.
	 */
	private void showDeleteDialog(final Recipient userBillerAccount){
		AlertDialog.Builder resultDialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_view_confirmation, null);
		
		TextView titleView = (TextView) dialogView.findViewById(R.id.title);
		TextView summaryView = (TextView) dialogView.findViewById(R.id.summary);
		TextView actionOk = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView actionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);
		
		String summary = "Delete " + userBillerAccount.getMerchant().getMerchantName() + " account " 
				+ userBillerAccount.getRecipientNumber() + "?";
		// The summary is passed through the application's HTML styling helper before display.
		Spanned spannedSummary = MyApplication.getStyledTextFromHtml(summary);
		summaryView.setText(spannedSummary);
		
		titleView.setText("Please confirm");
		actionOk.setText("DELETE");
		actionCancel.setVisibility(View.GONE);
		
		titleView.setTypeface(tf2);
		summaryView.setTypeface(tf);
		actionOk.setTypeface(tf2);
		actionCancel.setTypeface(tf2);
		
		actionCancel.setText("CANCEL");
		
		summaryView.setLineSpacing(0.0f, 1.3f);
		
		resultDialogBuilder.setView(dialogView);
		deleteDialog  = resultDialogBuilder.create();
		Window window = deleteDialog.getWindow();
		final WindowManager.LayoutParams wlp = deleteDialog.getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		deleteDialog.setCancelable(true);
		deleteDialog.setCanceledOnTouchOutside(true);
		
		actionOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				// The current values are passed only because the constructor needs them; a failed
				// delete writes the same values back, so nothing changes.
				SaveUserBillerAccountChangesTask saveRestrictedUsersTask = 
						new SaveUserBillerAccountChangesTask(
								userBillerAccount,
								SAVE_USER_BILLER_ACCOUNT_REQUEST_TYPE_DELETE, 
								userBillerAccount.getRecipientNumber(), userBillerAccount.getRecipientName(), userBillerAccount.getScheduledDate());
				saveRestrictedUsersTask.execute();
			}
		});
		
		actionCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		
		deleteDialog.show();
	}
	
	
	/**
	 * Sends one update or delete for an account. onPreExecute shows a progress dialog on the UI
	 * thread, doInBackground calls the server and records the outcome in the status, statusMessage
	 * and dialogTitle fields, and onPostExecute reads those fields rather than the returned value.
	 */
	private class SaveUserBillerAccountChangesTask extends AsyncTask<Integer, Void, Boolean> {
		private String dialogTitle;
		private String statusMessage;
		/**
		 * 1 means success; 4 is set when the server call throws, and any other value from the
		 * server is also treated as failure.
		 */
		private int status;
		
		private Recipient userBillerAccount;
		private ProgressDialog progressDialog;
		private int requestType;
		
		private String currentUserBillerAcc, currentUserBillerAccName;
		private int currentScheduledDate;
		
		public SaveUserBillerAccountChangesTask(final Recipient userBillerAccount, int requestType,
				String currentUserBillerAcc, String currentUserBillerAccName, int currentScheduledDate){
			// The progress dialog uses the hosting activity, so the task is constructed while the
			// fragment is attached.
			this.progressDialog = new ProgressDialog(UserBillerAccountsFragment.this.getActivity());	
			this.currentUserBillerAcc = currentUserBillerAcc;
			this.currentUserBillerAccName = currentUserBillerAccName;
			this.currentScheduledDate = currentScheduledDate;
			this.requestType = requestType;
			this.userBillerAccount = userBillerAccount;
		}
		
		@Override
		protected void onPreExecute() {
			if(requestType == SAVE_USER_BILLER_ACCOUNT_REQUEST_TYPE_DELETE){
				this.progressDialog.setMessage("Deleting...");
			}
			else{
				this.progressDialog.setMessage("Saving...");
			}
			
			this.progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				if(requestType == SAVE_USER_BILLER_ACCOUNT_REQUEST_TYPE_DELETE){
					status = ServerCommunication.deleteUserBillerAccount(getActivity(), app, userBillerAccount.getUserBillerAccountID());
				}
				else{
					status = ServerCommunication.saveUserBillerAccount(getActivity(), app, userBillerAccount.getUserBillerAccountID(), 
							userBillerAccount.getRecipientNumber(), userBillerAccount.getRecipientName(), userBillerAccount.getScheduledDate());
				}
				
				if(status == 1){
					statusMessage = "Saved successfully";
					dialogTitle = "Success";
				}
				else{
					statusMessage = "Sorry, we experienced an error while proessing your request";
					dialogTitle = "Failure";
				}
			}
			catch(Exception e) {
				status = 4;
				statusMessage = "Sorry, we experienced an error while proessing your request";
				dialogTitle = "Failure";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
				
				 if (!Utils.isOnline(getActivity())) {
					 statusMessage = "An error occurred. Kindly check your internet connection";
				 }
			}
			
			return null;
		}
		/**
		 * Runs on the UI thread; the progress dialog is dismissed only if it is still showing.
		 */
		protected void onPostExecute(Boolean result) {
			try{
				if(this.progressDialog.isShowing()){
					this.progressDialog.dismiss();
				}
									
				if(status == 1){	
					// Makes the next onResume refresh the list as well.
					updateListView = true;
					if(requestType == SAVE_USER_BILLER_ACCOUNT_REQUEST_TYPE_DELETE){
						// A delete removes the entry from the shown list and the snapshot only
						// after the server has accepted it.
						userBillerAccountsList.remove(userBillerAccount);
						userBillerAccountsListOriginal.remove(userBillerAccount);
					}
					userBillerAccountAdapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_LONG).show();
				}
				else{
					// restore the values the account had before the failed request
					userBillerAccount.setRecipientNumber(currentUserBillerAcc);
					userBillerAccount.setRecipientName(currentUserBillerAccName);
					userBillerAccount.setScheduledDate(currentScheduledDate);
					
					// Reuses the resultDialog field, so the OK button dismisses this failure
					// dialog, not the options dialog.
					resultDialog = new AlertDialog.Builder(getActivity()).create();
					resultDialog.setTitle(dialogTitle);
					resultDialog.setMessage(statusMessage);
					resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {					
							resultDialog.dismiss();
						}
					});
					resultDialog.show();
				}
			}
			catch(Exception e){
				Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
			}
		}
	}	
}
