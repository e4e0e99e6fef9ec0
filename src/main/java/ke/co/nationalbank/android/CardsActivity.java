/*
 * Shows the user's cards in a list, fetches their balances from the server and lets the user block
 * a selected card. Each request first sets selectedServiceCode: loadBalances sets "NETWTH" and
 * deactivateCard sets "CARDBLCK". It then goes through checkIfSessionActive, which either reuses
 * the cached PIN or opens PasscodeActivity and picks the PIN up again in onActivityResult.
 * processServiceRequest then runs MakeRequestTask on the thread pool. The task's onPostExecute
 * updates the static listCards and refreshes the list adapter, or shows a retry/cancel dialog
 * whose retry repeats the same operation.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class CardsActivity extends AppCompatActivity{

	/**
	 * Static, so its contents outlive each activity instance; the list adapter and the pager count
	 * both read this same list object, which is why results are copied into it in place rather
	 * than replacing the reference.
	 */
	public static ArrayList<HashMap<String, String>> listCards = new ArrayList<>();

	// Holds a reference to the selected card
	public static HashMap<String, String> selectedCardMap = null;
	private HashMap<String, String> selectedCard;

	private CardItemAdapter cardItemAdapter;

	// Required information for remote service call
	private String pin = "";
	/**
	 * Decides which branch MakeRequestTask takes, what the progress message says, what RETRY
	 * repeats, and whether a cancelled passcode closes the activity.
	 */
	private String selectedServiceCode;

	// Dialog to confirm safe card deactivation
	private AlertDialog confirmationDialog;
	// Dialog to capture authorization code
	private AlertDialog passCodeDialog;
	// Dialog to display failed transaction
	private AlertDialog resultDialog;

	// Reloads user balances when the activity resumes
	public static boolean reloadBalances = false;

	/**
	 * Supplies the user's identifiers, the cached PIN and the PIN timer; it is fetched again in
	 * onResume and onActivityResult when null.
	 */
	private MyApplication app;

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	// Font style
	private Typeface tf, tf2, tf3, tfLink;

	// Layouts
	private RelativeLayout layoutCards;
	private LinearLayout layoutAddCard;

	// TextViews
	private TextView txtAddCard;

	// ListView
	private ListView listView;

	// ViewPager and related objects
	private ViewPager cardsPager;
	private CardsPagerAdapter cardsPagerAdapter;
	/**
	 * Both values come from integer resources; the width becomes the pager's left and right
	 * padding and the margin the gap between pages.
	 */
	private int prevNextPageWidth;
	private int prevNextPageMargin;

	// Links
	private LinearLayout linkAddCard;

	private ActionBar actionBar;

	private FirebaseAnalytics mFirebaseAnalytics;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets window flags to match styling
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// The color only takes effect because the window was flagged just above to draw system bar
		// backgrounds.
		getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));


		// Load the fonts associated with this activity
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		tfLink = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

		// Attach xml layout to this activity
		setContentView(R.layout.cards_activity);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        app = (MyApplication) getApplication();

		settings = this.getSharedPreferences("exampleUSERNationalBankMeBankPrefs", MODE_PRIVATE);
		editor = settings.edit();
		
		// Associate action bar with this activity
		Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
		toolBar.setBackgroundResource(R.color.nat_black_color);
		TextView txtTitle = (TextView) toolBar.findViewById(R.id.toolbar_title);
		txtTitle.setTypeface(tf);
		txtTitle.setText("My Cards");
		txtTitle.setTextColor(getResources().getColor(android.R.color.white));
		// The toolbar must be installed here before getSupportActionBar can return an action bar
		// backed by it.
		setSupportActionBar(toolBar);
				
		actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Cards");

		// Instantiate the cards pager
		cardsPager = (ViewPager) findViewById(R.id.cards_pager);
		listView = (ListView) findViewById(R.id.listView);

		// Instantiate the add card layout
		layoutAddCard = (LinearLayout) findViewById(R.id.layout_add_card);

		// Instantiate the add card links
		linkAddCard = (LinearLayout) findViewById(R.id.layout_add_card);

		// Instantiate the text view for add card
		txtAddCard = (TextView) findViewById(R.id.label_add_card);

		// Initially hide the cards pager
		cardsPager.setVisibility(View.INVISIBLE);

		// Initializes the pager page width and margin
		prevNextPageWidth = getResources().getInteger(R.integer.cards_pager_prev_next_page_width);
		prevNextPageMargin = getResources().getInteger(R.integer.cards_pager_prev_next_page_margin);

		// Disable padding clipping so that areas of adjacent pages
		// are partly visible
		cardsPager.setClipToPadding(false);
		// With clipping off, the side padding leaves strips of the previous and next cards visible
		// beside the current one.
		cardsPager.setPadding(prevNextPageWidth, 0, prevNextPageWidth, 0);
		cardsPager.setPageMargin(prevNextPageMargin);
		cardsPagerAdapter = new CardsPagerAdapter(getSupportFragmentManager());

		cardsPager.setAdapter(cardsPagerAdapter);

		// The list adapter receives the shared listCards object itself, so later clear and addAll
		// calls followed by notifyDataSetChanged are enough to refresh it.
		cardItemAdapter = new CardItemAdapter(this,app,listCards);
		listView.setAdapter(cardItemAdapter);
        setTextViewOptions();
        // Starts the first fetch at once; if no PIN is cached, the passcode screen opens before
        // anything is listed.
        loadBalances();

		// Opens AddCardActivity; the list reloads on return only when reloadBalances has been set
		// to true by then.
		layoutAddCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent nextScreen = new Intent(CardsActivity.this, AddCardActivity.class);
				startActivity(nextScreen);
			}
		});

		sendGoogleAnalyticsReport();
	}

	/**
	 * Each of these senders logs one Firebase event with an empty bundle; sendAnalyticsData picks
	 * among them by service code.
	 */
	private void sendGoogleAnalyticsReport(){
		Bundle bundle = new Bundle();
		mFirebaseAnalytics.logEvent("view_my_cards_dashboard", bundle);
	}

	private void sendCardBalanceActivity(){
		Bundle bundle = new Bundle();
		mFirebaseAnalytics.logEvent("card_balance", bundle);
	}

	private void sendCardStatementActivity(){
		Bundle bundle = new Bundle();
		mFirebaseAnalytics.logEvent("card_statement", bundle);
	}

	private void sendAddCardActivity(){
		Bundle bundle = new Bundle();
		mFirebaseAnalytics.logEvent("add_card", bundle);
	}

	private void sendRemoveCardActivity(){
		Bundle bundle = new Bundle();
		mFirebaseAnalytics.logEvent("remove_card", bundle);
	}

	private void setActionBarTitle(String message) {
        // fromHtml parses the font tag so the title is drawn in white.
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" +message+"</font>"));
    }

	// Sets the font styles for the text views on this activity
	private void setTextViewOptions() {
		txtAddCard.setTypeface(tf);
	}
	
	/**
	 * Linear scan of listCards using an exact, case-sensitive match; empty maps are skipped, and
	 * an empty list returns false.
	 */
	public boolean aliasAlreadyUsed(String nickname) {
		boolean nicknameExists = false;
		for (HashMap<String, String> card : listCards) {
			if (!card.isEmpty() && card.get(Card.ALIAS_KEY_NAME).equals(nickname)) {
				nicknameExists = true;
				break;
			}
		}
		return  nicknameExists;
	}
	
	/**
	 * Exact string match on the stored number, so a spaced "1234 5678" does not match "12345678".
	 */
	public boolean cardAlreadyAdded(String cardNo) {
		boolean cardExists = false;
		for (HashMap<String, String> card : listCards) {
			if (!card.isEmpty() && card.get(Card.CARD_NUMBER_KEY_NAME).equals(cardNo)) {
				cardExists = true;
				break;
			}
		}
		return  cardExists;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up arrow just closes this activity instead of navigating up the hierarchy.
		switch (item.getItemId()) {
		case android.R.id.home:
			// Sends user back to prev activity
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * A status of 1 counts as success and is routed by service code; CARDSTAT and CARDENQ both log
	 * card_statement, and other codes such as NETWTH log nothing. Any other status logs
	 * transaction_failed with the service code attached.
	 */
	private void sendAnalyticsData(int transStatus) {
		if (transStatus == 1) {
			if (selectedServiceCode.equals("CARDBLCK")) {
				sendRemoveCardActivity();
			} 
			else if (selectedServiceCode.equals("CARDACT") || selectedServiceCode.equals("CRCARDADD")) {
				sendAddCardActivity();
			}
			else if (selectedServiceCode.equals("CARDSTAT")) {
				sendCardStatementActivity();
			}
			else if (selectedServiceCode.equals("CARDENQ")) {
				sendCardStatementActivity();
			}
		}
		else {
			Bundle bundle = new Bundle();
			bundle.putString("service", selectedServiceCode);
			
			mFirebaseAnalytics.logEvent("transaction_failed", bundle);
		}	
	}

	// Groups the digits of a card number in blocks of four
	private String formatCardNumber(CharSequence cardNumber) {
		// Non-digits are dropped and a space goes before every fifth, ninth and later group start;
		// for example "4111-1111-1111-1111" becomes "4111 1111 1111 1111", "123456" becomes "1234
		// 56", and an empty input gives "".
		StringBuilder formatted = new StringBuilder();
		int digitCount = 0;
		for (int i = 0; i < cardNumber.length(); i++) {
			if (Character.isDigit(cardNumber.charAt(i))) {
				// The digitCount > 0 check stops a leading space before the first digit.
				if (digitCount % 4 == 0 && digitCount > 0) {
					formatted.append(" ");
				}
				formatted.append(cardNumber.charAt(i));
				digitCount++;
			}
		}
		return formatted.toString();
	}

	// Restarts this activity without animation
	public void reloadActivity() {
		// Reuses the launching intent; CLEAR_TASK, which works only together with NEW_TASK, clears
		// the whole task, so activities below this one are removed as well. The zero transition
		// and NO_ANIMATION suppress the switch animation.
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}
	
	/**
	 * Builds one CardItemFragment per index in listCards; the fragment is given only its position.
	 */
	private class CardsPagerAdapter extends FragmentStatePagerAdapter {

		public CardsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Log.i(">>>", ">>>>>>>>>>>getItem: " + position);
			return CardItemFragment.create(position);
		}

		@Override
		public int getCount() {
			return listCards.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
		    // POSITION_NONE makes the pager discard and rebuild every page on each data change, so
		    // pages created for old indexes never remain after cards are removed or replaced.
		    return POSITION_NONE;
		}

		@Override
		public float getPageWidth(int position) {
			// Each page fills the whole width inside the padding; the neighbouring cards appear
			// only in the padding strips.
			return 1f;
		}
	}
	
	/**
	 * One instance is created per request. The background thread fills status, statusMessage and
	 * fetchedCards, and onPostExecute reads them on the UI thread. status starts at 0, so a
	 * request that throws before setting it takes the failure path.
	 */
	private class MakeRequestTask extends AsyncTask<String, Void, Boolean> {
		private String statusMessage;
		private int status;
		private ProgressDialog progressDialog;
		/**
		 * Starts empty, so a successful status without parsed balances leads to the "Could not
		 * fetch card details" dialog.
		 */
		private ArrayList<HashMap<String, String>> fetchedCards = new ArrayList<HashMap<String, String>>();
		
		@Override
        protected void onPreExecute() {
			progressDialog = new ProgressDialog(CardsActivity.this);
			// A block request keeps the add-card link visible, while a balance fetch hides it
			// until the result arrives.
			if (selectedServiceCode == "CARDBLCK") {
				progressDialog.setMessage("Processing...");
			}
			else {
				progressDialog.setMessage("Loading...");
				layoutAddCard.setVisibility(View.INVISIBLE);
			}
			progressDialog.show();
		}
		
		@Override
        protected Boolean doInBackground(String... params) {
			// Initialize MCrypt object
	        MCrypt mcrypt = new MCrypt(app, true);
	        try {
	        	// Checks if we are sending block card request
	        	if (selectedServiceCode == "CARDBLCK") {

	        		// The card's number and name are read from the static selectedCardMap using
	        		// the account keys and trimmed; deactivateCard only starts this path when that
	        		// map is non-null.
	        		String cardNo = selectedCardMap.get(User.ACC_NUM_KEY).trim();
    				String cardName = selectedCardMap.get(User.ACC_NAME_KEY).trim();
    				String stamp = Utils.generateClientStamp(app, mcrypt);
	        		
	        		// Sends the request for remote server processing
	        		JSONObject response = ServerCommunication.makeCardServiceRequest(
		                CardsActivity.this,
                        mcrypt,
                        app,
		                selectedServiceCode,
						app.getUser_2().getPhoneID(),
		                app.getUser_2().getImsi(),
		                app.getUser_2().getPhoneNumber(),
		                app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
		                pin, 
		                cardNo, 
		                0.00, 
		                cardNo, 
		                cardName, 
		                "0", 
		                "0", 
		                1, 
		                stamp, 
		                "", 
		                "", 
		                "", 
		                1);
		            // The block response carries its text under "message", whereas the fetch
		            // branch reads "status_desc".
		            status = response.getInt("status");
		            statusMessage = response.getString("message");
	        	}
	        	else {
	        		// Sends the request for remote server processing
	        		HashMap<String, String> cardsMap = new HashMap<String, String>();
		            JSONObject cardsObj = new JSONObject(cardsMap);
		            String cardsObjStr = cardsObj.toString();  
		            String cardsEncrypted = MCrypt.bytesToHex(mcrypt.encrypt(cardsObjStr));

					JSONObject response = ServerCommunication.fetchMyNetWorth(
		                	CardsActivity.this, 
		                	mcrypt, 
                            app,
		                	"NETWTH",
							app.getUser_2().getPhoneID(),
							app.getUser_2().getImsi(),
							app.getUser_2().getPhoneNumber(),
		                	app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), 
		                	pin, 
		                	app.getUser_2().getPhoneNumber(),
		                	cardsEncrypted, 
		                	ServiceUtils.FETCH_STATEMENT_REQ_TYPE_CARD);
		            
		            status = response.getInt("status");
		            statusMessage = response.getString("status_desc");
					if (status == 1) {
						// Balances are parsed from "acct_bal" only when the status is 1; otherwise
						// fetchedCards stays empty.
						fetchedCards = UserUtils.getUserCardBalances(response.getString("acct_bal"), mcrypt);
        			}
	        	}
		        
	        } catch (IOException e) {
	        	Log.e("APP ERROR>>>>>>>>>>>>", "APP 2>>>>>>>>>>>>>>>>>>>>>>>>>>");
            	// The catches only replace the message. If status was already set to 1 before a
            	// later read threw, onPostExecute still sees success with no cards and shows the
            	// fetch-failure text.
            	statusMessage = "Sorry, we could not process your request.";
            } catch (JSONException e) {
            	Log.e("APP ERROR>>>>>>>>>>>>", "APP 3>>>>>>>>>>>>>>>>>>>>>>>>>>");
            	statusMessage = "Sorry, we could not process your request.";
            } catch (Exception e) {
            	Log.e("APP ERROR>>>>>>>>>>>>", "APP 4>>>>>>>>>>>>>>>>>>>>>>>>>>");
            	statusMessage = "Sorry, we could not process your request.";
            }
			// The Boolean result is not used; onPostExecute reads the task's fields instead of its
			// argument.
			return null;
		}
		
		@Override
        protected void onPostExecute(final Boolean success) {   			
			try {
				if (progressDialog.isShowing()) {
	        		progressDialog.dismiss();
	        	}
				// The add-card link is shown and the pager hidden after every result, whether it
				// succeeded or failed.
				layoutAddCard.setVisibility(View.VISIBLE);
				// The pager is hidden after each result, so cards appear only in the list view.
				cardsPager.setVisibility(View.GONE);
	        	if (selectedServiceCode == "CARDBLCK") {
	        		if (status == 1) {
	        			// ArrayList.remove uses equals, so this drops the first card whose map
	        			// holds the same entries as selectedCardMap, not necessarily that exact
	        			// instance.
	        			listCards.remove(selectedCardMap);
	        			cardItemAdapter.notifyDataSetChanged();
	        		}
	        		else {
	        			showFailureResultDialog("Sorry", statusMessage);
	        		}
	        	}
	        	else {
	    			if (status == 1) {
						// A successful fetch confirms the PIN, so it is cached on the user and the
						// reset timer is started; checkIfSessionActive then skips the passcode
						// screen while the PIN is still cached.
						app.getUser_2().setPin(pin);
		                app.startResetPinTimer();
						if (!fetchedCards.isEmpty()) {
							// The shared list is emptied and refilled instead of being reassigned,
							// so the adapter keeps showing the same object.
							listCards.clear();
							listCards.addAll(fetchedCards);
							cardItemAdapter.notifyDataSetChanged();

						} else {
							statusMessage = "Could not fetch card details";
							showFailureResultDialog("Sorry", statusMessage);
						}

	    			}
	    			else {
	    				showFailureResultDialog("Sorry", statusMessage);
	    			}
	        	}
			} catch (Exception e) {
				// Any exception raised while updating the UI is logged and ignored, leaving the
				// screen as far as it got.
				Log.e("APP ERROR>>>>>>>>>>>>", "APP 7>>>>>>>>>>>");
			}
		}
	}
	
	/**
	 * RETRY repeats the operation named by selectedServiceCode, either blocking the card again or
	 * refetching balances; CANCEL closes the whole activity. The summary may contain HTML.
	 */
	private void showFailureResultDialog(String title, String summary) {
		AlertDialog.Builder builder;
		// The Holo light dialog theme is applied through a wrapper context, so only this dialog is
		// styled and the activity's theme is unchanged.
		final Context contextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		builder = new AlertDialog.Builder(contextThemeWrapper);
		LayoutInflater inflater = getLayoutInflater();
    	View view = inflater.inflate(R.layout.dialog_view_results, null);
        
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtSummary = (TextView) view.findViewById(R.id.summary);
        TextView txtOkButton = (TextView) view.findViewById(R.id.action_ok);
        TextView txtCancelButton = (TextView) view.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);
        txtOkButton.setText("RETRY");
        txtCancelButton.setText("CANCEL");

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOkButton.setTypeface(tf3);
        txtCancelButton.setTypeface(tf3);
        
        txtSummary.setLineSpacing(0, 1.3f);
      	
      	builder.setView(view);        	
	    resultDialog = builder.create();
	    Window dialogWindow = resultDialog.getWindow();
	    // The dialog is centred and the dim flag cleared, so the activity stays fully visible
	    // behind it.
	    WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
	    lp.gravity = Gravity.CENTER;
	    dialogWindow.setAttributes(lp);
	    // Removes alert dialog overlapping background
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        
        txtOkButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
	            resultDialog.dismiss();
	            if (selectedServiceCode == "CARDBLCK") {
	            	deactivateCard();
	            }
	            else {
	            	loadBalances();
	            }
			}
		});
	    
	    txtCancelButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
	            resultDialog.dismiss();
	            finish();
			}
		});
	    
	    resultDialog.show();
	}
	
	/**
	 * Only the first button is shown, labelled with messageDisplayed, and tapping it starts the
	 * block of selectedCardMap; dismissing happens through back or an outside touch, since the
	 * second button is GONE and cannot be tapped.
	 */
	public void showConfirmationDialog(String title, String summary, String messageDisplayed) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
    	View view = inflater.inflate(R.layout.dialog_view_confirmation, null);
        
        // Create confirmation dialog
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtSummary = (TextView) view.findViewById(R.id.summary);
        TextView txtActionButton1 = (TextView) view.findViewById(R.id.action_ok);
        TextView txtActionButton2 = (TextView) view.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);
        txtActionButton1.setText(messageDisplayed);
        txtActionButton2.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionButton1.setTypeface(tf3);
        txtActionButton2.setTypeface(tf3);
        
        txtSummary.setLineSpacing(0, 1.3f);
      	
      	builder.setView(view);
      	confirmationDialog = builder.create();
	    Window dialogWindow = confirmationDialog.getWindow();
	    WindowManager.LayoutParams lp = confirmationDialog.getWindow().getAttributes();
	    lp.gravity = Gravity.CENTER;
	    dialogWindow.setAttributes(lp);
	    // Removes alert dialog overlapping background
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);
	    
	    txtActionButton1.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		confirmationDialog.dismiss();
	            deactivateCard();
			}
		});
	    
	    txtActionButton2.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		confirmationDialog.dismiss();
			}
		});
	    
	    confirmationDialog.show();
	}

	private void deactivateCard() {
		// Does nothing while no card is selected, so a caller must set selectedCardMap before
		// confirming.
		if (selectedCardMap != null) {
			selectedServiceCode = "CARDBLCK";
			checkIfSessionActive("Block Card");
		}
	}

	private void loadBalances() {
		// "NETWTH" also tells onActivityResult to close the activity if the passcode is cancelled,
		// since there would be no cards to show.
		selectedServiceCode = "NETWTH";
		checkIfSessionActive("Fetch statement for account "+app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY));
	}

	// Checks if user pin is in session, if it is, proceed with request
	// processing, otherwise display passcode screen to collect user pin
	private void checkIfSessionActive(String transactionDetails) {
		// Check if session active
		if (!app.getUser_2().getPin().equals("")) {
			// A non-empty cached PIN counts as an active session and is reused without asking
			// again.
			pin = app.getUser_2().getPin();
			processServiceRequest();
		}
		else {
			showPassCodeDialog();
		}
	}

	// Processes the remote server request
	private void processServiceRequest() {
		// Closes any passcode dialog still showing before the request starts.
		if (passCodeDialog != null) {
			passCodeDialog.dismiss();
		}
		sendRequestToServer();
	}

	// Runs the remote server request in the background
    private void sendRequestToServer() {
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// queueing behind them on the default serial executor.
		Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
		new MakeRequestTask().executeOnExecutor(exec);
    }

	public void onPinEntered(String pin) {

		// The PIN is stored on the activity because MakeRequestTask reads the pin field when it
		// builds the request.
		this.pin = pin;

		processServiceRequest();
	}

	private void showPassCodeDialog() {
		Intent intent = new Intent(CardsActivity.this, PasscodeActivity.class);
		// The result comes back to onActivityResult under PASSCODE_REQUEST_CODE; the PIN itself is
		// returned through the application object, not through the intent.
		startActivityForResult(intent,PASSCODE_REQUEST_CODE);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}

	/**
	 * Only serves to match the passcode result to this launch in onActivityResult.
	 */
	private static final int PASSCODE_REQUEST_CODE = 522;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PASSCODE_REQUEST_CODE) {
			if (app == null) {
				app = (MyApplication) getApplication();
			}
			// The PIN is accepted only on RESULT_OK with a non-null, non-empty temporary PIN from
			// the application. A cancelled block request simply leaves the screen as it is.
			if (resultCode == RESULT_OK && app != null && app.getTempPin()!= null && app.getTempPin().length() > 0) {
				onPinEntered(app.getTempPin());
			}
			else {
				if (selectedServiceCode.equals("NETWTH")) {
					finish();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (app == null) {
			app = (MyApplication) getApplication();
		}

		// Public and static so it can be set from outside this class; it is cleared before
		// loading, so each set triggers exactly one reload.
		if (reloadBalances) {
			Log.e(">>>", ">>>>>>>listCards.size()............................."+listCards.size());
			reloadBalances = false;
			loadBalances();
		}
	}
	
	private void resetPin() {
		// Clears only this activity's copy; the PIN cached on the user object is left untouched.
		pin = "";
	}
	
}
