/*
 * Shows the user's account and card balances as generated rows, with a home-currency total, and
 * lets the user open a statement, load cash onto a card or block a card. On creation a background
 * task refreshes the application object, then fonts and rows are applied from the shared list
 * DashboardActivity.myAccountBalances. A refresh or a card block goes through
 * checkIfSessionActive, which either uses the stored PIN or opens PasscodeActivity under request
 * code 522 and continues in onActivityResult. FetchMyNetWorthTask then sends the request chosen by
 * selectedServiceCode, and its onPostExecute redraws the rows or offers a retry.
 * selectedServiceCode and selectedCardMap carry the chosen operation and card from the click that
 * set them to the dialogs and the task.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import widget.BezelImageView;

/**
 * Fields hold the views found in onCreateView and the state that click handlers, dialogs and the
 * background tasks share; the views are null until onCreateView has run.
 */
public class BalancesFragment extends Fragment {
	
	private LinearLayout layoutAccounts;
	private LinearLayout layoutCards;
	private LinearLayout layoutLoans;
	private LinearLayout layoutAccountHolder;
	private LinearLayout layoutAddCard;
	private LinearLayout layoutLoading;
	private TextView txtAccountsHeader;
	private TextView txtAccountTotalBalance;
	private TextView txtLoansTotalBalance;
	private TextView txtAddCard;
	private TextView txtCardsHeader;
	private TextView txtSeparator1;
	private TextView txtSeparator2;
	/**
	 * The four typefaces are loaded once in onCreate; tfMediumButton loads the same font file as
	 * tfMedium as a separate instance.
	 */
	private Typeface tfLight;
	private Typeface tfMedium;
	private Typeface tfMediumButton;
	private Typeface tfRegular;
	private LinearLayout layoutRetry;
	private TextView txtRetry1;
	private TextView txtRetry2;
	private LinearLayout selectedCardDetailsLayout;
	private AlertDialog confirmationDialog;
	private AlertDialog resultDialog;
	private AlertDialog profileDialog;
	
	private AlertDialog passCodeDialog;
	private MyApplication app;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	/**
	 * PIN sent with the next request, taken either from the user object or from the passcode
	 * screen's result.
	 */
	private String pin = "";
	/**
	 * Static card row chosen through a remove link; deactivateCard does nothing while it is null,
	 * and after a successful block the list entry equal to it is removed.
	 */
	public static HashMap<String, String> selectedCardMap;
	
	/**
	 * Static flag read by onResume, which clears it before reloading so that each raise triggers
	 * exactly one reload.
	 */
	public static boolean reloadBalancesOnResume;
	/**
	 * US-locale DecimalFormat with a comma grouping separator, used for every amount shown; for
	 * example 1234567.5 formats as "1,234,567.5".
	 */
	private DecimalFormat formatter;
	/**
	 * Either "NETWTH" or "CARDDEACT"; it picks the request the task sends, whether a progress
	 * dialog appears, and what the Retry button re-runs.
	 */
	private String selectedServiceCode;
	
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Factory with no arguments; the fragment takes all of its data from the application object
	 * and static fields.
	 */
	public static BalancesFragment create() {

		return new BalancesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	
		// getActivity() must be non-null here, since the fonts are read from the activity's
		// assets.
		tfLight = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Light.ttf");
		tfMedium = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Medium.ttf");
		tfMediumButton = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Medium.ttf");
		tfRegular = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// here we get the view from the xml layout file
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.balances_fragment, container, false);
		
		txtCardsHeader = (TextView) rootView.findViewById(R.id.card_balances_header);
		txtAccountsHeader = (TextView) rootView.findViewById(R.id.account_balances_header);
		txtAccountTotalBalance = (TextView) rootView.findViewById(R.id.account_total_amount);
		txtLoansTotalBalance = (TextView) rootView.findViewById(R.id.loans_total_amount);
		txtSeparator1 = (TextView) rootView.findViewById(R.id.separator_1);
		txtSeparator2 = (TextView) rootView.findViewById(R.id.separator_2);
		layoutAccounts = (LinearLayout) rootView.findViewById(R.id.layout_account_balances);
		layoutCards = (LinearLayout) rootView.findViewById(R.id.layout_card_balances);
		layoutLoans = (LinearLayout) rootView.findViewById(R.id.layout_loan_balances);
		layoutAccountHolder = (LinearLayout) rootView.findViewById(R.id.layout_accounts);
		layoutAddCard = (LinearLayout) rootView.findViewById(R.id.layout_add_card);
		txtAddCard = (TextView) rootView.findViewById(R.id.label_add_card);
		layoutLoading = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		layoutRetry = (LinearLayout) rootView.findViewById(R.id.retry_layout);
		txtRetry1 = (TextView) rootView.findViewById(R.id.retry_text_1);
		txtRetry2 = (TextView) rootView.findViewById(R.id.retry_text_2);
		
		
		return rootView;
	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		// These lookups need the activity, so they are done here and not in onCreate.
		app = ((MyApplication) getActivity().getApplication());
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

		symbols.setGroupingSeparator(',');
		formatter.setDecimalFormatSymbols(symbols);

		
		// Separators start hidden; showBalances reveals separator 1 once at least one non-card row
		// has been added.
		txtSeparator1.setVisibility(View.GONE);
		txtSeparator2.setVisibility(View.GONE);
		
		// The initial rows are drawn only after the refresh task finishes, in its onPostExecute.
		initializeFragment();

		// Retry goes through the full PIN path, so it may open the passcode screen again.
		layoutRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBalances();
						
			}
		});
		
		layoutAddCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AddCardActivity.class);
				startActivity(i);
					
			}
		});
		
		
		// Tapping the accounts holder toggles the account list between shown and gone.
		layoutAccountHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(layoutAccounts.getVisibility()==View.GONE){
					layoutAccounts.setVisibility(View.VISIBLE);
				}else{
					layoutAccounts.setVisibility(View.GONE);
				}
					
			}
		});
								
				
	}

	private void initializeFragment(){
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// waiting in the serial default queue.
		new InitializeFragmentTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Touches views, so it must run on the UI thread; it is called from
	 * InitializeFragmentTask.onPostExecute.
	 */
	private void initializeTasks(){
		setTextTypeFaces();
		showBalances();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restores app in case onResume runs before it has been set.
		if(app==null){
			app = ((MyApplication) getActivity().getApplication());
		}
		
		if(reloadBalancesOnResume){
			reloadBalancesOnResume = false;
			
			loadBalances();
		}
				
	}
	
	private void setTextTypeFaces(){
		txtAccountsHeader.setTypeface(tfLight);
		txtCardsHeader.setTypeface(tfLight);
		txtAccountTotalBalance.setTypeface(tfLight);
		txtLoansTotalBalance.setTypeface(tfLight);
		txtAddCard.setTypeface(tfLight);
		txtRetry1.setTypeface(tfMedium);
    	txtRetry2.setTypeface(tfLight);
	}

	/**
	 * Marks the request as a net worth fetch; the user object's default account must be non-null
	 * or this throws before any request is made.
	 */
	private void loadBalances() {
		selectedServiceCode = "NETWTH";
		checkIfSessionActive("Fetch statement for account "
				+ app.getUser_2()
						.getDefaultAccount().get(User.ACC_NUM_KEY));
	}
	
	/**
	 * Re-entered both from the confirmation's Block button and from Retry after a failed block.
	 */
	private void deactivateCard() {
		if(selectedCardMap!=null){
			selectedServiceCode = "CARDDEACT";
			
			checkIfSessionActive("BLOCK CARD");
		}
	}

	/**
	 * An empty stored PIN sends the user to the passcode screen, and the request then continues
	 * from onActivityResult; otherwise it is sent straight away.
	 */
	private void checkIfSessionActive(String dialogTitle) {

		if (!app
				.getUser_2()
				.getPin().equals("")) {
			pin = app.getUser_2().getPin();
			processServiceRequest();
		}else{
			showPassCodeDialog();
		}
	}
	
	private void processServiceRequest(){
		// Closes any leftover passcode dialog before the request starts.
		if(passCodeDialog!=null){
			passCodeDialog.dismiss();
		}
		sendRequestToServer();
	}

	
	/**
	 * The null check covers calls made before onCreateView has found the view.
	 */
	public void showLoading() {
		if(layoutLoading!=null){
			layoutLoading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Redraws the rows from the current shared list without sending any request.
	 */
	public void fetchAccountBalances(int args, String accountNumber) {
		
		showBalances();
	
	}

	private void sendRequestToServer() {

		new FetchMyNetWorthTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Rebuilds all rows from the shared list; an empty list only shows the loading layout and
	 * leaves the cards and total as they were. Example with home code KES: accounts KES 1000.50,
	 * KES 250 and USD 40 plus one card give three account rows, one card row and the total "KES
	 * 1,250.5".
	 */
	public void showBalances(){
		layoutAccounts.removeAllViews();
		txtAccountsHeader.setVisibility(View.GONE);
		txtCardsHeader.setVisibility(View.GONE);
		if((DashboardActivity.myAccountBalances.isEmpty())){
			layoutLoading.setVisibility(View.VISIBLE);
		}else{
			layoutLoading.setVisibility(View.GONE);
			layoutAddCard.setVisibility(View.GONE);
			layoutRetry.setVisibility(View.GONE);
			layoutAccounts.removeAllViews();
			layoutCards.removeAllViews();
			// Set to true after any non-card row is added, and then shows the accounts header and
			// the first separator.
			boolean atLeastOneCard = false;
			double totalBalance = 0;
			// The total adds only the accounts in the user's home currency, the code it is labelled with.
			String currencyCode = Utils.getDefaultCurrency(app);
			for (HashMap<String, String> account : DashboardActivity.myAccountBalances) {
				
				try{
				
					// A missing type makes trim() throw, and the catch below skips that entry
					// entirely.
					String accountType = 
							account.get(User.ACC_TYPE_KEY).trim();
					// Cards get their own rows under the cards header and stay out of the total.
					if (accountType.equals("CARDNUM")) {
						addCardBalance(account);
						txtCardsHeader.setVisibility(View.VISIBLE);
						continue;
					}
				
				    String amt = account.get(User.ACC_AVAILABLE_BALANCE_KEY).trim();
				    String accountCurrencyCode = account.get(User.ACC_CUR_KEY);
				    // Double.valueOf throws on a null or non-numeric home-currency balance. The catch skips
				    // this account's row as well, because addAccountBalance comes after the sum.
				    if (currencyCode.equals(accountCurrencyCode)) {
				        totalBalance += Double.valueOf(amt);
				    }
				
					addAccountBalance(account);
					
					
					atLeastOneCard = true;
					
					
				}catch(Exception e){
					// The exception itself is not logged, so a skipped row leaves only this tag in
					// the log.
					Log.e(">>>>","Exception: ");
				}
				
				
				
			}
			
			// The total is written even when no account matched the home code, as "KES 0".
			addTotalbalance(String.valueOf(totalBalance), currencyCode);
			
			if(atLeastOneCard){
				txtAccountsHeader.setVisibility(View.VISIBLE);
				txtSeparator1.setVisibility(View.VISIBLE);
			}
		
			
		}
	}
	
	/**
	 * Parses the total's string form back to a double so the shared formatter applies grouping;
	 * for example "1250.5" becomes "KES 1,250.5".
	 */
	private void addTotalbalance(String amount, String fCurCode) {
		txtAccountTotalBalance.setText(fCurCode + " " + formatter.format(Double.parseDouble(amount)));
	}

	
	public void reloadApplication(){
		// Starts HomeActivity as a fresh task with the current task cleared and no animation.
		final Intent intent = new Intent(getActivity(), HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);
	 	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
	 			| Intent.FLAG_ACTIVITY_NO_ANIMATION);
	 	startActivity(intent);
	}
	
	/**
	 * Failure dialog whose RETRY button re-runs the operation named in selectedServiceCode and
	 * whose CANCEL button only closes it.
	 */
	private void showFailureResultDialog(String title, String message){
		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		View resultView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_results, null);
		
		TextView txtTitle = (TextView) resultView.findViewById(R.id.title);
		TextView txtMsg = (TextView) resultView.findViewById(R.id.summary);
		TextView txtOk = (TextView) resultView.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) resultView.findViewById(R.id.action_cancel);
		txtMsg.setText(MyApplication.getStyledTextFromHtml(message));
		txtTitle.setText(title);
		txtOk.setText("RETRY");
		txtCancel.setText("CANCEL");
		txtTitle.setTypeface(tfMedium);
		txtMsg.setTypeface(tfLight);
		txtOk.setTypeface(tfMediumButton);
		txtCancel.setTypeface(tfMediumButton);
		txtMsg.setLineSpacing(0, 1.3f);
		builder.setView(resultView);
		
		resultDialog = builder.create();
		Window dialogWindow = resultDialog.getWindow();
		
		WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		// The window behind the dialog is left undimmed.
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);

		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				resultDialog.dismiss();
				// Retrying a failed block re-sends it for the same selectedCardMap; any other
				// failure reloads balances.
				if(selectedServiceCode=="CARDDEACT"){
					deactivateCard();
				}else{
					loadBalances();
				}
				
			}
		});
		
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
			}
		});

		resultDialog.show();
	}
	
	/**
	 * Adds one clickable account row; the amount is prefixed with the home currency from
	 * Utils.getDefaultCurrency, and an empty or null balance leaves the amount text blank.
	 */
	private void addAccountBalance(final HashMap<String, String> account) {


		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.account_balance_item_layout, layoutAccounts, false);

		TextView  accountNameText = (TextView) view.findViewById(R.id.account_name);
		TextView  amountText = (TextView) view.findViewById(R.id.amount);
		TextView  accNumText = (TextView) view.findViewById(R.id.account_num);
		BezelImageView profileImage = (BezelImageView) view.findViewById(R.id.profile_image);
		RelativeLayout submitButton = (RelativeLayout) view.findViewById(R.id.link_submit);
		TextView  submitTitle = (TextView) view.findViewById(R.id.link_submit_label);
		
		
		// A user image is drawn at 200x200 only when the URL is non-empty; otherwise the layout's
		// default image stays.
		if (!app.getUser_2().getUserImageUrl().equals("")) {
			profileImage.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), 200, 200));
			profileImage.setPadding(0, 0, 0, 0);
		}
		
		
		amountText.setTypeface(tfLight);
		accNumText.setTypeface(tfLight);
		accountNameText.setTypeface(tfMedium);
		submitTitle.setTypeface(tfLight);
		
		// A missing account name throws here, before addView, so no row is added and the caller's
		// catch logs it.
		accountNameText.setText(account.get(User.ACC_NAME_KEY).toUpperCase());
		accNumText.setText("A/C " + account.get(User.ACC_NUM_KEY));
		if (account.get(User.ACC_AVAILABLE_BALANCE_KEY)!=null && 
				!account.get(User.ACC_AVAILABLE_BALANCE_KEY).equals("")) {
			amountText.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(Double.parseDouble(account.get(User.ACC_AVAILABLE_BALANCE_KEY))));
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The chosen account is handed over through a static field before the statement
				// screen is shown.
				AnalyticsFragment.userAccount = account;
				
				((DashboardActivity) getActivity())
				.displayStatementActivity();
				
			}
		});
		
		

		layoutAccounts.addView(view);

	}
	
	/**
	 * Adds a card row with statement, load-cash and remove actions; a missing or empty balance
	 * hides the amount and its label as INVISIBLE, so the row keeps its height.
	 */
	private void addCardBalance(final HashMap<String, String> account) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.card_balance_item_layout, layoutCards, false);

		TextView  cardNum = (TextView) view.findViewById(R.id.card_number);
		TextView  amountText = (TextView) view.findViewById(R.id.amount);
		TextView  amountLabel = (TextView) view.findViewById(R.id.amount_label);
		LinearLayout cardDetailsHolder = (LinearLayout) view.findViewById(R.id.card_details_holder);
		TextView  cardDetailsType = (TextView) view.findViewById(R.id.card_details_title);
		TextView  cardDetailsNo = (TextView) view.findViewById(R.id.card_details_number);
		LinearLayout amountLayout = (LinearLayout) view.findViewById(R.id.amount_holder);
		LinearLayout statementLink = (LinearLayout) view.findViewById(R.id.link_statement);
		LinearLayout loadCardLink = (LinearLayout) view.findViewById(R.id.link_load_card);
		LinearLayout cancelCardLink = (LinearLayout) view.findViewById(R.id.link_remove);
		
		RelativeLayout cardImageLayout = (RelativeLayout) view.findViewById(R.id.card_image);
		
		ImageView statementIcon = (ImageView) view.findViewById(R.id.image_statement);
		
		TextView  statementTitle = (TextView) view.findViewById(R.id.label_statement);
		TextView  loadCardTitle = (TextView) view.findViewById(R.id.label_load_card);
		TextView  cancelCardTitle = (TextView) view.findViewById(R.id.label_remove);

		
		amountText.setTypeface(tfLight);
		cardNum.setTypeface(tfLight);
		amountLabel.setTypeface(tfLight);
		
		statementTitle.setTypeface(tfLight);
		loadCardTitle.setTypeface(tfLight);
		cancelCardTitle.setTypeface(tfLight);


		cardNum.setText(Utils.maskCardNumberAlt2(account.get(User.ACC_NUM_KEY)));
		if (account.get(User.ACC_AVAILABLE_BALANCE_KEY)!=null && 
				!account.get(User.ACC_AVAILABLE_BALANCE_KEY).equals("")) {
			
			amountText.setText(
					Utils.getDefaultCurrency(app) 
						+ " "+ formatter.format(
							Double.parseDouble(account.get(User.ACC_AVAILABLE_BALANCE_KEY))));
			amountLabel.setVisibility(View.VISIBLE);
			amountText.setVisibility(View.VISIBLE);
		} else {
			amountLabel.setVisibility(View.INVISIBLE);
			amountText.setVisibility(View.INVISIBLE);
			

		}
		
		cardDetailsNo.setText(account.get(User.ACC_NUM_KEY));
		
		// The resource list is read by index: 0 is the card background, 1 the statement icon, 2
		// the amount colour, so it must hold at least three entries.
		ArrayList<Integer> accResArray = CardUtils.determineCardImageResources(account.get(User.ACC_NUM_KEY));
		
		final String cardType = CardUtils.determineCardType(account.get(User.ACC_NUM_KEY));

		
		cardImageLayout.setBackgroundResource(accResArray.get(0));
		statementIcon.setImageResource(accResArray.get(1));
		cardDetailsType.setText(cardType + " (" + account.get(User.ACC_NAME_KEY) + ")");
		amountText.setTextColor(ContextCompat.getColor(getActivity(), accResArray.get(2)));
		
		
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The statement screen's title, category and card are set through static fields
				// before the activity starts.
				AccountActivityListActivity.actionBarTitle = "Card Statement";
				AccountActivityListFragment.transactionCategory = new TransactionCategory(-1, 0, 0, "", 
						R.color.client_default_color, 
						R.color.client_default_color_darker,
						R.drawable.circle_outline_acc_acivity_list);
				AccountActivityListFragment.selectedCardMap = account;
				Intent i = new Intent(getActivity(), AccountActivityListActivity.class);
				startActivity(i);
				
				getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				
			
			}

		});
		
		loadCardLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The card number and alias go through static fields on the load-cash screen, and
				// the client stamp is reset to an empty string first.
				CardLoadCashFragment.clientStamp = "";
				CardLoadCashActivity.cardNumber = account.get(User.ACC_NUM_KEY);
				CardLoadCashActivity.cardAlias = account.get(User.ACC_NAME_KEY);

				Intent i = new Intent(getActivity(), CardLoadCashActivity.class);
				startActivity(i);
						
				
			}

		});
		
		cancelCardLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The card is stored before confirmation so that deactivateCard and the task act
				// on this card after Block is tapped.
				selectedCardMap = account;
				String alertMessage = "Remove "
						+ cardType + " (Name: "
						+ account.get(User.ACC_NAME_KEY) + ", Number: "
						+ account.get(User.ACC_NUM_KEY) + ")?";
				showConfirmationDialog("BLOCK CARD", alertMessage, "Block");
			}

		});
		

		layoutCards.addView(view);

	}
	
	/**
	 * Logs the "view_acc_summary" event with an empty parameter bundle.
	 */
	private void sendFirebaseAnalyticsReport(){
		Bundle bundle = new Bundle();
		
		mFirebaseAnalytics.logEvent("view_acc_summary", bundle);
		
	}
	
	/**
	 * Confirmation dialog with its cancel button hidden, so the back key or a touch outside is the
	 * way to back out; Block runs deactivateCard.
	 */
	private void showConfirmationDialog(String dialogTitle, String alertMessage, String proceedBtnTitle){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View confirmationView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);
		
		TextView txtTitle = (TextView) confirmationView.findViewById(R.id.title);
		TextView txtMsg = (TextView) confirmationView.findViewById(R.id.summary);
		TextView txtOk = (TextView) confirmationView.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) confirmationView.findViewById(R.id.action_cancel);
		txtMsg.setText(MyApplication.getStyledTextFromHtml(alertMessage));
		txtTitle.setText(dialogTitle);
		txtOk.setText(proceedBtnTitle);
		txtCancel.setVisibility(View.GONE);
		txtTitle.setTypeface(tfMedium);
		txtMsg.setTypeface(tfLight);
		txtOk.setTypeface(tfMediumButton);
		txtCancel.setTypeface(tfMediumButton);
		txtMsg.setLineSpacing(0, 1.3f);
		builder.setView(confirmationView);
		confirmationDialog = builder.create();
		Window dialogWindow = confirmationDialog.getWindow();
		
		WindowManager.LayoutParams lp = confirmationDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);

		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				confirmationDialog.dismiss();
				// Goes through the PIN check like a reload, so the block may first pass through
				// the passcode screen.
				deactivateCard();
				
			}
		});

		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
			}
		});
        
		
		

		confirmationDialog.show();
	}

	
	/**
	 * Opens the passcode screen under request code 522, which onActivityResult matches to resume
	 * the pending request.
	 */
	private void showPassCodeDialog() {

	
		Intent i = new Intent(getActivity(), PasscodeActivity.class);
		startActivityForResult(i, 522);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);


	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only an OK result with a non-empty temporary PIN continues; any other result drops the
	    // pending request silently.
	    if (requestCode == 522) {
	    	if(app==null){
				app = ((MyApplication) getActivity()
						.getApplication());
			}
	        if(resultCode == Activity.RESULT_OK){
	            if(app!=null && app.getTempPin()!=null && app.getTempPin().length()>0){
	            	onPinEntered(app.getTempPin());
	            }
	        }
	    }
	}
	
	/**
	 * Stores the entered PIN for this request; later requests check the user object's PIN again
	 * first.
	 */
	public void onPinEntered(String pinStr) {
		this.pin = pinStr;
		processServiceRequest();
	}

	/**
	 * Background task that refreshes the application object
	 */
	private class InitializeFragmentTask extends
			AsyncTask<String, Void, Boolean> {

		/**
		 * Progress dialog shown while the background task runs
		 * */
		private ProgressDialog initializeProgressDialog = new ProgressDialog(getActivity());

		/**
		 * The progress dialog blocks the screen until the application object refresh ends.
		 */
		@Override
		protected void onPreExecute() {

			initializeProgressDialog.setMessage("Loading...");
			initializeProgressDialog.show();

		}

		@Override
		protected Boolean doInBackground(
				String... args) {
			

			// Runs off the UI thread; the returned value is not used by onPostExecute.
			UserUtils.refreshApplicationObject(getActivity(), app);
			
			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 * *
		 */
		@Override
		protected void onPostExecute(Boolean setLocation) {
			// dismiss the dialog
			try{
				if (initializeProgressDialog.isShowing()) {
					initializeProgressDialog.dismiss();
				}
				// Fonts and balances are applied only after the application object is refreshed.
				// Exceptions here are logged, and a failure leaves the dialog state as it was.
				initializeTasks();

			}catch(Exception e){
				Log.e("APP ERROR>>>>>>>>>>>>","APP 6>>>>>>>>>>>", e);
			}

		}

	}
	
	

	/**
	 * Sends either the card block or the net worth fetch, chosen by selectedServiceCode at
	 * execution time, and updates the screen from the reply.
	 */
	private class FetchMyNetWorthTask extends
			AsyncTask<String, Void, Boolean> {

		/**
		 * Starts at 0, so any exception in doInBackground leaves it unequal to 1 and onPostExecute
		 * takes the failure path.
		 */
		private int status;
		private String statusMessage;

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			// Only a card block shows the progress dialog; a balance fetch uses the page's loading
			// layout instead.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Processing...");
			if(selectedServiceCode=="CARDDEACT"){
				progressDialog.show();
			}else{
				// A balance fetch empties the shared balance list before the request, so a failed
				// fetch leaves it empty and onPostExecute shows the retry layout instead.
				DashboardActivity.myAccountBalances.clear();
				layoutLoading.setVisibility(View.VISIBLE);
				layoutRetry.setVisibility(View.GONE);
				txtSeparator1.setVisibility(View.GONE);
				txtSeparator2.setVisibility(View.GONE);
			}
		}

		/**
		 * Sends either the card deactivation or the net worth request
		 * */
		@Override
		protected Boolean doInBackground(
				String... args) {
			
			// One MCrypt instance is shared by the client stamp, the request call and the payload
			// encoding for this request.
			MCrypt mcrypt = new MCrypt(app, true);
			try {
				if(selectedServiceCode=="CARDDEACT"){
					// A missing card number or alias throws here and falls to the generic catch
					// with the generic message.
					String cardNum = selectedCardMap
						.get(User.ACC_NUM_KEY).trim();
					
					String cardAlias = selectedCardMap
							.get(User.ACC_NAME_KEY).trim();
					String clientStamp = Utils.generateClientStamp(app, mcrypt);
					
					JSONObject json = ServerCommunication
							.makeCardServiceRequest(
										getActivity(),
										mcrypt,
										app,
										selectedServiceCode,
										app.getUser_2().getPhoneID(),
										app.getUser_2().getImsi(),
										app.getUser_2().getPhoneNumber(),
										app.getUser_2()
												.getDefaultAccount().get(User.ACC_NUM_KEY),
										pin,
										cardNum,
										0.0,
										cardNum,
										cardAlias,
										"0",
										"0",
										1, clientStamp, "", "", "", 1);
					// The block reply is read from "status" and "message", while the net worth
					// reply below reads its text from "status_desc".
					status = json.getInt("status");
					

					statusMessage = json.getString("message");
				}else{

							
					// Accounts are keyed by account number, so a duplicate number keeps only the
					// last map; the map is turned into JSON, encrypted and sent as hex.
					HashMap<String, HashMap<String, String>> accountDetailsMap = new HashMap<String, HashMap<String, String>>();
					for (HashMap<String, String> accBal : app.getUser_2().getUserAccounts()) {
						accountDetailsMap.put(
								accBal.get(User.ACC_NUM_KEY), accBal);
						
					}
					String encodedHex = MCrypt
							.bytesToHex(mcrypt.encrypt(new JSONObject(
									accountDetailsMap)
									.toString()));
					JSONObject json = ServerCommunication
							.fetchMyNetWorth(
									getActivity(),
									mcrypt,
									app,
									"NETWTH",
									app.getUser_2()
											.getPhoneID(),
									app.getUser_2().getImsi(), 
									app.getUser_2().getPhoneNumber(),
									app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
									pin,
									app.getUser_2().getPhoneNumber(),
									encodedHex,
									ServiceUtils.FETCH_STATEMENT_REQ_TYPE_ACCOUNT);
                    status = json.getInt("status");
					statusMessage = json.getString("status_desc");
					if (status == 1) {
						// Only a status of 1 replaces the shared list with the decrypted balances
						// from "acct_bal".
						DashboardActivity.myAccountBalances = UserUtils
								.getUserAccountBalances(
										json.getString("acct_bal"),
										mcrypt);

						
					}
					

				}
			} catch (IOException e) {

				Log.e("APP ERROR>>>>>>>>>>>>","APP 2>>>>>>>>>>>>>>>>>>>>>>>>>>");
				
				
				// Every failure type gets the same user-facing message; only the log tag tells
				// them apart.
				statusMessage = "Sorry, we could not process your request.";

			} catch (JSONException e) {
				
				Log.e("APP ERROR>>>>>>>>>>>>","APP 3>>>>>>>>>>>>>>>>>>>>>>>>>>");

				statusMessage = "Sorry, we could not process your request.";
				
		
			} catch (Exception e) {
				Log.e("APP ERROR>>>>>>>>>>>>","APP 4>>>>>>>>>>>>>>>>>>>>>>>>>>");

				statusMessage = "Sorry, we could not process your request.";
				
		
			}
			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 * *
		 */
		@Override
		protected void onPostExecute(Boolean setLocation) {
			// dismiss the dialog
			try{
				// progressDialog is always created in onPreExecute, so this check is reached even
				// when it was never shown.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				if(selectedServiceCode=="CARDDEACT"){
					if (status == 1) {
						// A successful block removes the card locally and redraws without fetching
						// balances again.
						DashboardActivity.myAccountBalances.remove(selectedCardMap);
						showBalances();
					} else {
						showFailureResultDialog("Sorry",
								statusMessage);
					}
				}else{
					// Drawing first matters: after a failed fetch the list is empty, so
					// showBalances shows the loading layout, and the lines below swap it for the
					// retry layout and the failure dialog.
					showBalances();
					if (status != 1) {
						layoutLoading.setVisibility(View.GONE);
						layoutRetry.setVisibility(View.VISIBLE);
						showFailureResultDialog("Sorry", statusMessage);
					}
				}
				

			}catch(Exception e){
				// Any exception while updating views, such as the fragment being detached, is only
				// logged.
				Log.e("APP ERROR>>>>>>>>>>>>","APP 7>>>>>>>>>>>");
			}

		}

	}


	
	
}
