/*
 * Shows the user's saved transfer recipients in a list, lets the user filter them by name or
 * number, and lets them delete one after a confirmation dialog and a background server request.
 * Two static, shared lists drive the screen: userRecipientAccounts is the list the adapter
 * displays, and userRecipientAccountsOriginal is the unfiltered copy that every search rebuilds
 * the displayed list from. onCreate loads fonts, onCreateView finds the views, and
 * onActivityCreated wires everything together, so it must run after both. For most transfer types,
 * a digits-only search with no match offers a link that opens a funds transfer to that number.
 * After a confirmed delete, the task removes the recipient from both lists on success or shows an
 * error dialog otherwise.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.renlelix.encryption.MCrypt;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Expects userRecipientAccounts to be filled and UserRecipientsActivity.cashTransferType to be set
 * before onActivityCreated runs, because the snapshot and the choice of filtering both happen
 * there.
 */
public class UserRecipientsFragment extends Fragment {

	// Debugging
	private static final boolean DEBUG = false;

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	// Identifies a particular Loader being used in this component
	protected int RECIPIENTS_LOADER_ID = 1;

	private SharedPreferences settings;
	private Editor editor;
	private RecipientAdapter recipientAdapter;
	private ListView listView;
	private MyApplication app;
	private DecimalFormat formatter;
	private AlertDialog deleteDialog,resultDialog;
	private int categoryID = 0;

	private EditText txtFilterSearch;
	private ImageView imgCancelFilter;
	private ImageView imgSearchIcon;
	private TextView txtLinkFundsTransfer;
	private TextView txtLinkFundsTransferSummary;
	private RelativeLayout layoutFilter;
	private RelativeLayout linkFundsTransfer,linkFundsTransferHolder;

	// Fonts
	private Typeface tf;
	private Typeface tf2;
	private Typeface tfTitle;
	/**
	 * Set to 2 when Utils.isHmsAvailable is true and 1 otherwise, then sent with the delete
	 * request; for cashTransferType 7, 5, 6, 13 or 8 the assignment is skipped and it keeps its
	 * default of 0.
	 */
	int phoneType;
	
	/**
	 * Unfiltered copy used as the source for each search; it is static, so it is shared by every
	 * instance and outlives a re-created fragment.
	 */
	public static ArrayList<Recipient> userRecipientAccountsOriginal = new ArrayList<Recipient>();
	/**
	 * The adapter holds this exact list object, so searches clear and refill it in place rather
	 * than replacing it.
	 */
	public static ArrayList<Recipient> userRecipientAccounts = new ArrayList<Recipient>();
	/**
	 * When other code sets this, the next onResume refreshes the adapter once and resets it to
	 * false.
	 */
	public static boolean updateListView;
	public static boolean showKeyboard;

	/**
	 * Returns a fragment with an empty arguments bundle; no per-instance arguments are read
	 * anywhere.
	 */
	public static UserRecipientsFragment create() {
		final UserRecipientsFragment f = new UserRecipientsFragment();
		final Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fonts are loaded once per fragment and reused by both dialogs: tf2 for titles and
		// actions, tf for the delete summary.
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");
		tfTitle = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.user_biller_accounts_fragment, container, false);

		listView = (ListView) root.findViewById(android.R.id.list);

		txtFilterSearch = (EditText) root.findViewById(R.id.filter_search_text);
		imgCancelFilter = (ImageView) root.findViewById(R.id.cancel_image);
		imgSearchIcon = (ImageView) root.findViewById(R.id.search_icon);

		layoutFilter = (RelativeLayout) root
				.findViewById(R.id.filter_search_text_holder);

		linkFundsTransfer = (RelativeLayout) root.findViewById(R.id.link_funds_transfer);
		linkFundsTransferHolder = (RelativeLayout) root.findViewById(R.id.link_funds_transfer_holder);
		txtLinkFundsTransfer = (TextView) root.findViewById(R.id.link_funds_transfer_label);
		txtLinkFundsTransferSummary = (TextView) root.findViewById(R.id.link_funds_transfer_summary);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		settings = getActivity().getSharedPreferences(
				"samplePERSONNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		// US number format with ',' grouping, so for example 1234567.5 formats as "1,234,567.5".
		formatter = (DecimalFormat) java.text.NumberFormat
				.getInstance(Locale.US);
		DecimalFormatSymbols otherSymbols = formatter
				.getDecimalFormatSymbols();
		otherSymbols.setGroupingSeparator(',');
		formatter.setDecimalFormatSymbols(otherSymbols);

		app = (MyApplication) getActivity().getApplication();

		// For cashTransferType 7, 5, 6, 13 or 8 nothing is set up here: no snapshot, no search
		// listeners, no transfer link, and phoneType is not assigned. The adapter below is still
		// bound.
		if(UserRecipientsActivity.cashTransferType==7 || UserRecipientsActivity.cashTransferType==5 || UserRecipientsActivity.cashTransferType==6 || UserRecipientsActivity.cashTransferType==13 || UserRecipientsActivity.cashTransferType==8){

		}else{
			
			// Snapshot the full list before the adapter binds, unless a re-created fragment
			// already has one. Searches rebuild userRecipientAccounts from this copy. Clearing
			// first stops a repeated onActivityCreated from doubling the entries.
			if (savedInstanceState == null || userRecipientAccountsOriginal.isEmpty()) {
				userRecipientAccountsOriginal.clear();
				userRecipientAccountsOriginal.addAll(userRecipientAccounts);
			}

			setupFilters();


			// Pre-fills the funds transfer screen's static fields with the typed number as the
			// account, a blank name, recipient ID 0, transfer type 3 and the save flag. Clearing
			// the selected banks stops the new screen from reusing an earlier selection.
			linkFundsTransferHolder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					try{
						// The link is only shown when the query is digits only, so the trimmed
						// text is used directly as the account number.
						String recipientNumber = txtFilterSearch.getText().toString().trim();

						FundsTransferFragment.selectedBank=null;
						FundsTransferFragment.selectedIntermediaryBank=null;
						
						FundsTransferActivity.saveAcc=Configs.YES_FLAG;
						FundsTransferActivity.cashTransferType=3;
						FundsTransferFragment.recipientName="";
						FundsTransferFragment.recipientAcc=recipientNumber;
						FundsTransferActivity.userRecipientID=0;
						FundsTransferFragment.selectedRecipientExtra1="";
						FundsTransferFragment.selectedRecipientExtra2="";
	
						Intent i = new Intent(UserRecipientsFragment.this.getActivity(),
								FundsTransferActivity.class);
						startActivity(i);						
					}catch(Exception e){
						Log.e(">>>>>", ">>>>>>>>>>");
					}

				}
			});


			if (Utils.isHmsAvailable(getActivity())) {
				phoneType = 2;
			} else {
				phoneType = 1;
			}
			
		}
	
		// Binding happens in every branch, so the list shows even when filtering is not set up.
		recipientAdapter = new RecipientAdapter(UserRecipientsFragment.this,
				app, userRecipientAccounts);
		listView.setAdapter(recipientAdapter);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// When there are no saved recipients, focus goes to the search box so the user can type a
		// number straight away.
		if (userRecipientAccounts.isEmpty()) {
			txtFilterSearch.requestFocus();
		}

	}

	private void setupFilters()
	{
		txtFilterSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Runs after every edit, including the setText("") made by the cancel button, so
			// clearing searches once with "" and once with null; both restore the full list.
			@Override
			public void afterTextChanged(Editable s) {
				// The cancel icon is shown on any change, even when the text becomes empty; the
				// cancel handler hides it again afterwards.
				imgCancelFilter.setVisibility(View.VISIBLE);
				imgSearchIcon.setVisibility(View.VISIBLE);
				String query = txtFilterSearch.getText().toString();

				performRecipientsSearch(query);

			}
		});

		imgCancelFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txtFilterSearch.setText("");
				imgCancelFilter.setVisibility(View.GONE);
				imgSearchIcon.setVisibility(View.VISIBLE);
				performRecipientsSearch(null);

				// Hide soft keyboard
				hideKeyboard();
			}
		});
	}	

	/**
	 * Null or empty restores the whole original list and hides the transfer link. Otherwise each
	 * recipient whose name or number contains the query, ignoring case, is kept; for example "07"
	 * matches number "0712". If nothing matches and the query is all digits, the link appears with
	 * "Transfer cash to <query>". It uses linkFundsTransferHolder and recipientAdapter, so it can
	 * only run after onActivityCreated.
	 */
	public void performRecipientsSearch(String query) {
		userRecipientAccounts.clear();

		if (!(query == null) && !query.equals("")) {
			// Names and numbers are compared in lower case
			String lowerQuery = query.toLowerCase();
			for (Recipient r : userRecipientAccountsOriginal) {
				// Both the name and the number must be non-null, or toLowerCase throws.
				if (r.getRecipientName().toLowerCase().contains(lowerQuery)
						|| r.getRecipientNumber().toLowerCase().contains(lowerQuery)) {
					userRecipientAccounts.add(r);
				}
			}

			if(!userRecipientAccounts.isEmpty()){
				linkFundsTransferHolder.setVisibility(View.GONE);
			}else{

				if(TextUtils.isDigitsOnly(query)){
					linkFundsTransferHolder.setVisibility(View.VISIBLE);
					txtLinkFundsTransferSummary.setText("Transfer cash to "+query);

				}else{
					linkFundsTransferHolder.setVisibility(View.GONE);
				}

			}
		} else {
			userRecipientAccounts.addAll(userRecipientAccountsOriginal);
			linkFundsTransferHolder.setVisibility(View.GONE);
		}

		recipientAdapter.notifyDataSetChanged();

	}

	/**
	 * Does nothing when no view has focus. The window token comes from the focused view, and
	 * clearing focus afterwards stops the search box from holding the cursor.
	 */
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getActivity().getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(), 0);
			getActivity().getCurrentFocus().clearFocus();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the application object if it is still null, because the delete task reads app
		// for the user's account and phone details.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
		}
		
		if(updateListView){
			updateListView=false;
			recipientAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called from outside this class; the adapter is given this fragment. It reuses a three-option
	 * layout but shows only the first option, "REMOVE". The dialog is stored in resultDialog so
	 * the option's click handler can dismiss it before opening the confirmation.
	 */
	public void showUserRecipientOptions(final Recipient userRecipient){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View promptView = inflater.inflate(
				R.layout.dialog_view_biller_account_options, null);

		LinearLayout option1Holder = (LinearLayout) promptView
				.findViewById(R.id.holder_option_1);
		LinearLayout option2Holder = (LinearLayout) promptView
				.findViewById(R.id.holder_option_2);
		LinearLayout option3Holder = (LinearLayout) promptView
				.findViewById(R.id.holder_option_3);

		TextView txtOption1 = (TextView) promptView
				.findViewById(R.id.title_option_1);
		TextView txtOption2 = (TextView) promptView
				.findViewById(R.id.title_option_2);
		TextView txtOption3 = (TextView) promptView
				.findViewById(R.id.title_option_3);
		TextView separator2 = (TextView) promptView
				.findViewById(R.id.separator_2);
		TextView separator3 = (TextView) promptView
				.findViewById(R.id.separator_3);

		// Set fonts
		txtOption1.setTypeface(tf2);
		txtOption2.setTypeface(tf2);
		txtOption3.setTypeface(tf2);

		txtOption1.setText("REMOVE");

		option2Holder.setVisibility(View.GONE);
		option3Holder.setVisibility(View.GONE);
		separator2.setVisibility(View.GONE);
		separator3.setVisibility(View.GONE);

		builder.setView(promptView);

		Window window;
		resultDialog = builder.create();
		window = resultDialog.getWindow();
		WindowManager.LayoutParams wlp = resultDialog.getWindow()
				.getAttributes();

		// The dialog is centred, and clearing FLAG_DIM_BEHIND leaves the list behind it undimmed.
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);
		resultDialog.show();

		option1Holder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				showDeleteDialog(userRecipient);
			}
		});
	}

	/**
	 * The summary says "payee" for RECIPIENT_TYPE_MVISA and "recipient" for any other type, for
	 * example "Delete recipient: <name> - <number>?".
	 */
	private void showDeleteDialog(final Recipient userRecipient) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View promptView = inflater.inflate(
				R.layout.dialog_view_confirmation, null);

		TextView txtTitle,txtSummary,txtActionOK,txtActionCancel;

		txtTitle = (TextView) promptView.findViewById(R.id.title);
		txtSummary = (TextView) promptView.findViewById(R.id.summary);

		txtActionOK = (TextView) promptView
				.findViewById(R.id.action_ok);
		txtActionCancel = (TextView) promptView
				.findViewById(R.id.action_cancel);
		txtSummary.setText(MyApplication.getStyledTextFromHtml("Delete "+
				(userRecipient.getType()==Recipient.RECIPIENT_TYPE_MVISA
				?"payee":"recipient")+": "+ userRecipient.getRecipientName()+" - "+
				userRecipient.getRecipientNumber()+"?"));
		txtTitle.setText("Please confirm");
		txtActionOK.setText("DELETE");
		// The cancel action is hidden, so the dialog is dismissed by tapping outside it or
		// pressing back, which setCancelable and setCanceledOnTouchOutside allow.
		txtActionCancel.setVisibility(View.GONE);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtActionOK.setTypeface(tf2);
		txtActionCancel.setTypeface(tf2);
		txtActionCancel.setText("CANCEL");
		txtSummary.setLineSpacing(0, 1.3f);

		builder.setView(promptView);

		Window window;
		deleteDialog = builder.create();
		window = deleteDialog.getWindow();
		WindowManager.LayoutParams wlp = deleteDialog.getWindow()
				.getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		deleteDialog.setCancelable(true);
		deleteDialog.setCanceledOnTouchOutside(true);

		// The dialog is dismissed first, then a new task is started with no parameters; the
		// recipient travels in the task's constructor.
		txtActionOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				deleteDialog.dismiss();

				// make removal request
				DeleteUserRecipientAccountTask deleteUserRecipientAccountTask = new DeleteUserRecipientAccountTask(
						userRecipient);
				deleteUserRecipientAccountTask
				.execute(new Integer[] {});
			}
		});

		txtActionCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});

		deleteDialog.show();
	}

	/**
	 * Status 1 means the server deleted the recipient, 4 is set locally when anything throws, and
	 * any other server value counts as failure. onPostExecute decides by the status field, not by
	 * the returned Boolean.
	 */
	private class DeleteUserRecipientAccountTask extends
	AsyncTask<Integer, Void, Boolean> {

		/**
		 * Created when the task is constructed, so the task must be built while the fragment is
		 * attached to an activity.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(getActivity());
		private int status;
		private String statusMessage;
		private String dialogTitle;
		private Recipient userRecipient;

		public DeleteUserRecipientAccountTask(Recipient userRecipient) {
			this.userRecipient = userRecipient;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Deleting...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			try {

				MCrypt mcrypt = new MCrypt(app, true);
				String clientStamp = Utils.generateClientStamp(app, mcrypt);

				String fromAccountNum = app.getUser_2()
						.getDefaultAccount().get(User.ACC_NUM_KEY);
				String agentPhone = app.getUser_2().getPhoneNumber();
				String recipientId = String.valueOf(userRecipient
						.getUserRecipientID());
				String transTypeString ="";

				// MVISA payees always use "MVISADELPAYEE". Other recipients depend on
				// cashTransferType: 7 gives "FTDELUSERRECSWFT"; 5, 6, 13 or 8 give
				// "FTDELUSERRECEFT"; anything else gives "FTDELUSERREC". For example, a non-MVISA
				// recipient with type 6 sends "FTDELUSERRECEFT".
				if(userRecipient.getType()==Recipient.RECIPIENT_TYPE_MVISA){
					transTypeString = "MVISADELPAYEE";
				}else{
					if(UserRecipientsActivity.cashTransferType==7){
						transTypeString = "FTDELUSERRECSWFT";
					}else if(UserRecipientsActivity.cashTransferType==5 || UserRecipientsActivity.cashTransferType==6 || UserRecipientsActivity.cashTransferType==13 || UserRecipientsActivity.cashTransferType==8){
						transTypeString ="FTDELUSERRECEFT";
					}else{
						transTypeString ="FTDELUSERREC";
					}					
				}
				
				// The request arguments are positional, so their order must match
				// makeMvisaServiceRequest; the recipient ID and name identify which entry the
				// server deletes.
				JSONObject jresponse = ServerCommunication
						.makeMvisaServiceRequest(
								getActivity(),
								mcrypt,
								app,
								transTypeString,
								app.getUser_2().getPhoneID(),
								app.getUser_2().getImsi(),
								app.getUser_2().getPhoneNumber(),
								fromAccountNum,
								agentPhone,
								recipientId,
								0,
								10,
								userRecipient.getRecipientName(),
								"",
								clientStamp,
								"",
								"", 
								phoneType);

				// getInt throws when "status" is missing or not numeric, which sends control to
				// the catch block with status 4.
				status = jresponse.getInt("status");
				if (status == 1) {
					statusMessage = "Deleted successfully";
					dialogTitle = "Success";

				} else {
					statusMessage = "Sorry, we experienced an error while proessing your request";
					dialogTitle = "Failure";
				}

			} catch (Exception ex) {
				status = 4;
				statusMessage = "Sorry, we experienced an error while processing your request";
				dialogTitle = "Failure";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");

				// When the device is offline, the generic error message is replaced with one that
				// asks the user to check the connection.
				if (!Utils.isOnline(getActivity())) {
					statusMessage = "An error occurred. Kindly check your internet connection";
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			try {

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// On success the recipient is removed from both lists, so a later search rebuilt
				// from the original copy cannot bring it back.
				if (status == 1) {

					Toast.makeText(getActivity(), statusMessage,
							Toast.LENGTH_LONG).show();

					userRecipientAccounts.remove(userRecipient);
					userRecipientAccountsOriginal.remove(userRecipient);
					recipientAdapter.notifyDataSetChanged();
				} else {
					// Failure reuses the resultDialog field, so the OK button dismisses this
					// dialog and not the options dialog.
					resultDialog = new android.app.AlertDialog.Builder(
							getActivity()).create();
					resultDialog.setTitle(dialogTitle);
					resultDialog.setMessage(statusMessage);
					resultDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							"OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							resultDialog.dismiss();

						}
					});
					resultDialog.show();
				}

			} catch (Exception ex) {
				Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");

			}
		}
	}
	

	
}
