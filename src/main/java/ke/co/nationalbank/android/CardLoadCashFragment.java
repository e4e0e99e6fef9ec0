/*
 * Runs a screen that loads cash onto a payment card. It reads a card number, alias and amount,
 * checks them, shows a confirmation prompt with any fee, gets a PIN and sends the request on a
 * background MakeRequestTask. The server status then picks the next step: 301 starts a 30-second
 * wait for an authorisation code that arrives by local broadcast and is resubmitted; 902 opens an
 * external module; other codes end in TransactionStatusActivity. Fields such as pin, amount,
 * cardNumber, serviceCode, serviceAuthRef and the static clientStamp carry state between these
 * steps, so the call order submitRequest, setSelectedServiceCode, startSmsRetrieverListener,
 * MakeRequestTask matters. Saved cards and the default account are stored encrypted in
 * SharedPreferences.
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
import android.widget.AutoCompleteTextView;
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
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONObject;

import widget.BezelImageView;

public class CardLoadCashFragment extends Fragment {
	
	private static final boolean DEBUG = false;
	private AlertDialog confirmationDialog;
	private AlertDialog profileDialog;
	private AlertDialog recipientsDialog;
	private ProgressDialog progressDialog;
	private AlertDialog resultDialog;
	private RelativeLayout linkSubmit;
	private TextView txtLinkSubmit;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	
	//pass code dialog layout
	private AlertDialog passCodeDialog;
	private Button btnGo;
	private LinearLayout layoutPinHolder;
	private ImageView imgNumberDelete;
	private TextView txtNumber1, txtNumber2, txtNumber3, txtNumber4,
			txtNumber5, txtNumber6, txtNumber7, txtNumber8, txtNumber9,
			txtPhoneNumber,txtNumber0, txtNumberExtras1, txtNumberExtras2,
			txtNumberExtras3, txtNumberExtras4, txtNumberExtras5,
			txtNumberExtras6, txtNumberExtras7, txtNumberExtras8,
			txtNumberExtras9,txtNumberExtras0, txtEnterPinLabel;
	private LinearLayout layoutNumber1, layoutNumber2, layoutNumber3,
			layoutNumber4, layoutNumber5, layoutNumber6, layoutNumber7,
			layoutNumber8, layoutNumber9, layoutNumber0, layoutGo, layoutNumberDelete;
	//end pass code dialog layout
	private int serviceStatus;

	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;
	private AutoCompleteTextView txtRecipientAcc;
	private EditText txtRecipientName;
	private Spinner spinnerUserAccounts;
	private EditText txtAmount;
	private BezelImageView imgProfile,imgProfileDefault;
	private int profileImageWidth ;
	private int profileImageHeight ;
	private MyApplication app;
	
	private DecimalFormat decimalFormatter;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	private Category category;
	private RelativeLayout layoutSpinnerAccounts, layoutProfileAccount,layoutProfileImage;
	
	/**
	 * Sent with every request. setDefaultAccount sets it to 2 for a CARDNUM source and to 1 for
	 * every other type.
	 */
	private int paymentMethod = 1;
	
	/**
	 * Set by the broadcast receiver and cleared at each submitRequest. The countdown's onFinish
	 * shows the retry dialog only while this is still false.
	 */
	private boolean SMSReceived = false;
	/**
	 * Reference read from a status-301 response and sent back on the follow-up request that
	 * carries the authorisation code. It is cleared at each fresh submitRequest so a new attempt
	 * never reuses an old reference.
	 */
	private String serviceAuthRef = "";
	/**
	 * Filled by decrypting the ref returned with status 902, then passed on every later request,
	 * including the status fetch in fetchMasterpassTransactionStatus.
	 */
	private String masterpassCode = "";
	
	/**
	 * True when the screen was opened for the user's own card. CardTextWatcher sets it to false
	 * once unmasked text is typed, and the analytics report uses it to choose the event name.
	 */
	private boolean loadingMyCard = true;
	private boolean loadingSavedCard = false;
	/**
	 * The card to load. It comes from the arguments, from typed text in showPassCodeLayout, or
	 * from onSavedCardSelected, and has its spaces stripped before it is validated.
	 */
	private String cardNumber = "";
	private String cardAlias = "";
	/**
	 * Each map holds ACC_NUM_KEY and ACC_NAME_KEY. The list is rebuilt from preferences by
	 * initilializeSavedCards and extended by saveCard, and the card field's dropdown adapter is
	 * built on it.
	 */
	private ArrayList<HashMap<String, String>> savedCardsList = new ArrayList<>();
	private CardAdapter cardAdapter;
	private boolean fetchedOnline = false;
	
	/**
	 * Name field text captured when the confirmation is built, stored with the card after a status
	 * 1 or 902 response.
	 */
	private String cardAliasToSave = "";
	

	public static final String ARG_CARD_NUMBER = "CARDNUMBER";
	public static final String ARG_CARD_ALIAS = "CARDALIAS";
	public static final String ARG_LOADING_MY_CARD = "LOADINGMYCARD";

	/**
	 * Pool of dot drawables for PIN entry. pinCircleDrawables refills it whenever it is empty.
	 */
	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();

	private String jobCategory;

	/**
	 * Static, so it is shared by every instance. MakeRequestTask generates it only when empty and
	 * then reuses it. It is cleared before retries, authorisation resubmissions, status fetches
	 * and after a result is shown, so those requests get a new stamp.
	 */
	public static String clientStamp = "";
	private CardTextWatcher cardTextWatcher;
	/**
	 * Parsed from the amount field in submitRequest; MakeRequestTask captures it when it is
	 * constructed.
	 */
	private double amount;
	
	private String serviceCode;
	private String recipientAcc;
	/**
	 * Empty means no PIN yet, and submitRequest refuses to send in that case. It is "0" for users
	 * who are not logged in and is cleared again by resetPin after a final result.
	 */
	private String pin = "";
	private int position;
	/**
	 * Filled from the trxid key of a status 1 or 902 response and handed to
	 * TransactionStatusActivity.
	 */
	private String transactionID = "";
	
	
	/**
	 * onCreate reads the arguments bundle with no null check, so the fragment must be built
	 * through this factory or be given the same three arguments in some other way.
	 */
	public static CardLoadCashFragment create(String cardNumber, String cardAlias,
			boolean loadingMyCard) {
		CardLoadCashFragment fragment = new CardLoadCashFragment();
		Bundle args = new Bundle();
		args.putString(ARG_CARD_NUMBER, cardNumber);
		args.putString(ARG_CARD_ALIAS, cardAlias);
		args.putBoolean(ARG_LOADING_MY_CARD, loadingMyCard);
		fragment.setArguments(args);
		return fragment;
	}

	public CardLoadCashFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cardNumber = getArguments().getString(ARG_CARD_NUMBER);
		cardAlias = getArguments().getString(ARG_CARD_ALIAS);
		loadingMyCard = getArguments().getBoolean(ARG_LOADING_MY_CARD);
		
		// tf (light) is used for body text and digit captions, tf2 (regular) for titles, and tf3
		// (medium) for buttons and keypad digits.
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.card_load_cash_fragment, container, false);

		layoutSpinnerAccounts = (RelativeLayout) rootView
				.findViewById(R.id.spinner_accounts_holder);
		spinnerUserAccounts = (Spinner) rootView
				.findViewById(R.id.spinner_accounts);
		txtAmount = (EditText) rootView.findViewById(R.id.amount);

		txtRecipientAcc = (AutoCompleteTextView) rootView
				.findViewById(R.id.recipient_acc);
		txtRecipientName = (EditText) rootView
				.findViewById(R.id.recipient_name);
		layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
		imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
		imgProfileDefault = (BezelImageView) rootView.findViewById(R.id.profile_image_default);
		layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.profile_image_holder);
		txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
		linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		app = (MyApplication) getActivity().getApplication();
		progressDialog = new ProgressDialog(getActivity());
		profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);;
		profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
		// The keys PS_SAVED_CARDS and PS_DEFAULT_ACCOUNT are read and written in this preferences
		// file through the shared editor.
		settings = getActivity().getSharedPreferences(
				"demoPrefsNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		this.editor = settings.edit();
		// Created here but attached to the card field only in initializeFragmentViews, and only
		// when the screen is not showing the user's own full card number.
		cardTextWatcher = new CardTextWatcher(txtRecipientAcc);
		// Whole-number pattern with grouping, e.g. 1234567 is formatted as "1,234,567" with the
		// default locale symbols. submitRequest also reads its separators to undo that formatting.
		decimalFormatter = new DecimalFormat("#,###");
		// Views are wired only after the background refresh finishes, so any listener that reads
		// app data sees the refreshed object.
		initializeFragment();
	}
	
	private void initializeFragment(){
		// Uses the thread pool rather than execute(), which queues tasks one at a time on
		// AsyncTask's serial executor, the same one MakeRequestTask.execute() uses.
		InitializeFragmentTask initFragmentTask = new InitializeFragmentTask();
		initFragmentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void initializeViews() {
		setTextTypeFaces();
		linkSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user with no accounts gets the not-activated dialog and cannot reach
				// validation.
				if (app.getUser_2().getUserAccounts().isEmpty()
						&& app.getUser_2().isUserLoggedIn()) {
					Utils.showNotActivatedDialog(getActivity());
					return;
				}
				showPassCodeLayout();
			}
		});
		// Saved cards must be loaded before initializeFragmentViews, because that method builds
		// the card dropdown adapter on savedCardsList.
		initilializeSavedCards();
		initializeFragmentViews();
		
		setAmountTextWatcher();
	}

	private void initilializeSavedCards() {
		// The stored value is the hex form of encrypted JSON, as written by saveCard. Any decrypt
		// or parse failure is caught and printed, leaving the list empty or holding the entries
		// read so far.
		String strJsonSavedCards = settings.getString(
				"PS_SAVED_CARDS", "");
		// Cleared first so that running this again does not duplicate entries.
		savedCardsList.clear();
		try {
			MCrypt mcrypt = new MCrypt(app, true);
			String decryptedJsonSavedCards = new String(
					mcrypt.decrypt(strJsonSavedCards)).trim();
			// Expected shape: an object keyed by card number, where each value holds ACC_NUM_KEY
			// and ACC_NAME_KEY. This matches what saveCard writes.
			JSONObject json = new JSONObject(decryptedJsonSavedCards);
			Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				HashMap<String, String> savedCard = new HashMap<String, String>();
				String key = iter.next();
				JSONObject cardJson = json.getJSONObject(key);
				savedCard.put(User.ACC_NUM_KEY,
						cardJson.getString(User.ACC_NUM_KEY));
				savedCard.put(User.ACC_NAME_KEY,
						cardJson.getString(User.ACC_NAME_KEY));
				savedCardsList.add(savedCard);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Appends the card in memory, then writes the whole list back. The map is keyed by card
	 * number, so saving the same number twice writes one JSON entry, and the later alias wins.
	 */
	private void saveCard(String cardNumber, String cardAlias) {
		
		HashMap<String, String> _savedCard = new HashMap<String, String>();
		_savedCard.put(User.ACC_NUM_KEY, cardNumber);
		_savedCard.put(User.ACC_NAME_KEY, cardAlias);
		savedCardsList.add(_savedCard);
		
		HashMap<String, HashMap<String, String>> resultsMap = new HashMap<String, HashMap<String, String>>();
		for(HashMap<String, String> _card :savedCardsList){
			String accNo = _card.get(User.ACC_NUM_KEY);
			resultsMap.put(accNo, _card);
		}

		// JSONObject's map constructor turns each nested HashMap into a nested JSON object, giving
		// the shape initilializeSavedCards expects.
		JSONObject _jsonSavedCards = new JSONObject(resultsMap);
		String jsonSavedCards = _jsonSavedCards.toString();
		String encryptedJsonSavedCards = "";
		try {
			MCrypt mcrypt = new MCrypt(app, true);
			// Hex-encodes the encrypted bytes so the result fits in a preference string;
			// initilializeSavedCards passes that hex string to decrypt.
			encryptedJsonSavedCards = MCrypt.bytesToHex(mcrypt
					.encrypt(jsonSavedCards));
			editor.putString("PS_SAVED_CARDS",
					encryptedJsonSavedCards);
			// commit() writes synchronously. When saveCard is called from
			// MakeRequestTask.doInBackground this happens on the background thread.
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Despite its name, this validates the form and builds the confirmation prompt; the PIN is
	 * resolved only after the user taps PROCEED.
	 */
	private void showPassCodeLayout() {

		recipientAcc = txtRecipientAcc.getText().toString();
		cardAliasToSave = txtRecipientName.getText().toString();
		String amount = txtAmount.getText().toString();

	
		// For another person's card, text containing x or * is a masked saved card, so cardNumber
		// keeps the value set by onSavedCardSelected. Any other text becomes the card number
		// itself.
		if (!loadingMyCard) {
			if (!recipientAcc.contains("x") && !recipientAcc.contains("*")) {
				loadingSavedCard = false;
				cardNumber = recipientAcc;
			} else {
				loadingSavedCard = true;
			}
		}

		// Removes the spaces CardTextWatcher inserts, e.g. "1234 5678 9012 3456" becomes 16 digits
		// before the length check.
		cardNumber = cardNumber.replace(" ", "");

		// Only digits count, so a field holding just "," or "." is treated as empty.
		if (amount.replaceAll("[^0-9]", "").equals("")) {
			Toast.makeText(getActivity(), "Please enter amount",
					Toast.LENGTH_LONG).show();
			return;
		}

		// After spaces are stripped the number must be exactly 16 characters;
		// Utils.isValidCardNumber then checks it further.
		if (cardNumber.equals("") || cardNumber.length() != 16) {
			Toast.makeText(getActivity(),
					"Please enter a valid card number recipient acc",
					Toast.LENGTH_LONG).show();
			return;
		}
		
		if(!Utils.isValidCardNumber(cardNumber)){
			Toast.makeText(getActivity(),
					"Please enter a valid card number recipient acc",
					Toast.LENGTH_LONG).show();
			return;	
		}

		// The amount appears as typed, grouping separators included. The account name and masked
		// number come from the current default account, which the spinner selection may have
		// changed.
		String prompt = "Load "
				+ Utils.getDefaultCurrency(app)
				+ " "
				+ amount
				+ " from account "
				+ app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY)
				+ " "
				+ Utils.maskAccountNumber(app.getUser_2().getDefaultAccount()
						.get(User.ACC_NUM_KEY)) + " to card "
				+ Utils.maskCardNumberAlt(cardNumber);

		// A fee line is added only for dialing code 254. The lookup differs for card logins and
		// normal logins, and "-1" from either lookup means no fee line is shown.
		if (app.getUser_2().getDialingCode().equals("254")) {
			// Kenya Rules
			String transactionFee;
			if (app.getUser_2().isUserLoggedInWithCard()) {
				transactionFee = UserUtils.getTransactionFeeForCardService(
						getActivity(), "CARDLCASH", amount);
			} else {
				transactionFee = UserUtils.getTransactionFee(getActivity(),
						"CARDLCASH", amount);
			}
			if (!transactionFee.equals("-1")) {
				prompt += "\n\nYou will be charged a fee of "
						+ Utils.getDefaultCurrency(app) + " " + transactionFee
						+ ".";
			}
		}

		showConfirmationDialog(prompt);
	}

	/**
	 * Reformats the amount field with grouping separators as the user types, keeping up to two
	 * fraction digits.
	 */
	private void setAmountTextWatcher() {
		txtAmount.addTextChangedListener(new TextWatcher() {

			// A separate formatter for this watcher that allows two fraction digits, e.g. 1234.5
			// is formatted as "1,234.5".
			DecimalFormat decimalFormatter_fractionalPart = new DecimalFormat(
					"#,###.##");
			boolean hasFractionalPart = false;
			boolean justDecimalPointTyped = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Classifies the new text: ending with the decimal separator means it was just
				// typed; containing it elsewhere means a fraction is present.
				if (s.toString()
						.endsWith(
								String.valueOf(decimalFormatter_fractionalPart
										.getDecimalFormatSymbols()
										.getDecimalSeparator()))) {
					hasFractionalPart = true;
					justDecimalPointTyped = true;
				} else if (s.toString()
						.contains(
								String.valueOf(decimalFormatter_fractionalPart
										.getDecimalFormatSymbols()
										.getDecimalSeparator()))) {
					hasFractionalPart = true;
					justDecimalPointTyped = false;
				} else {
					hasFractionalPart = false;
					justDecimalPointTyped = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Removed while editing so the setText calls below do not re-enter
				// afterTextChanged; it is added back at the end, even after a parse error.
				txtAmount.removeTextChangedListener(this);

				try {
					int inilen, endlen;
					inilen = txtAmount.getText().length();

					// Removes grouping separators before parsing, e.g. "12,3456" becomes "123456",
					// so extra separators from earlier edits do not break parsing.
					String v = s.toString().replace(
							String.valueOf(decimalFormatter_fractionalPart
									.getDecimalFormatSymbols()
									.getGroupingSeparator()), "");
					Number n = decimalFormatter_fractionalPart.parse(v);
					int cp = txtAmount.getSelectionStart();
					// Skips reformatting right after the separator or a trailing fraction zero is
					// typed, because formatting would erase them: "1.50" parses to 1.5 and would
					// be shown as "1.5".
					if (!justDecimalPointTyped && !(hasFractionalPart && v.endsWith("0"))) {
						if (hasFractionalPart) {
							txtAmount.setText(decimalFormatter_fractionalPart
									.format(n));
						} else {
							// No fraction: "1234567" parses and is shown as "1,234,567".
							txtAmount.setText(decimalFormatter
									.format(n));
						}
					}

					endlen = txtAmount.getText().length();
					// Moves the cursor by the change in length. Typing the fourth digit gives
					// "1234" with cursor 4; formatting gives "1,234", so inilen 4, endlen 5 and
					// sel 5.
					int sel = (cp + (endlen - inilen));
					if (sel > 0 && sel <= txtAmount.getText().length()) {
						txtAmount.setSelection(sel);
					} else {
						// place cursor at the end
						txtAmount.setSelection(txtAmount.getText().length() - 1);
					}
				} catch (NumberFormatException nfe) {
					// An empty field, e.g. after deleting every character, makes parse throw
					// ParseException, which is only logged; the text is left as it is.
					Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
				} catch (ParseException e) {
					Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
				}
				txtAmount.addTextChangedListener(this);
			}
		});
	}

	/**
	 * Picks the PIN source. A logged-in user with a cached PIN submits at once; one without a
	 * cached PIN goes to PasscodeActivity, which returns through onActivityResult; a user who is
	 * not logged in submits with "0".
	 */
	private void proceeedWithRequest() {
		if (app.getUser_2().isUserLoggedIn()) {
			if (!app.getUser_2().getPin().equals("")) {
				pin = app.getUser_2().getPin();
				submitRequest();
			} else {
				showPassCodeDialog();
			}
		} else {
			pin = "0";
			submitRequest();
		}
	}
	
	private void setTextTypeFaces() {
		txtRecipientAcc.setTypeface(tf);
		txtRecipientName.setTypeface(tf);
		txtAmount.setTypeface(tf);
		txtLinkSubmit.setTypeface(tf);
	}

	/**
	 * A logged-in user with no accounts returns early, leaving the card field, spinner and images
	 * unwired.
	 */
	@SuppressWarnings("deprecation")
	private void initializeFragmentViews() {

		if (app.getUser_2().isUserLoggedIn()
				&& app.getUser_2().getUserAccounts().isEmpty()) {
			return;
		}

		if (!loadingMyCard && !savedCardsList.isEmpty()) {

		}

		txtRecipientName.setText(cardAlias);
		
		// The user's image replaces the default one only when a URL is set; otherwise the default
		// image stays visible.
		if(!app.getUser_2().getUserImageUrl().equals("")){
			imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(
					app.getUser_2().getUserImageUrl(),
					profileImageWidth,profileImageHeight));
			
			imgProfile.setVisibility(View.VISIBLE);
			imgProfileDefault.setVisibility(View.GONE);
		}
		
		// Own card with at least 16 characters: the masked number is shown and no formatting
		// watcher is attached, so the mask is never reformatted. Every other case attaches
		// CardTextWatcher to the typed text.
		if (loadingMyCard && cardNumber.length() >= 16) {
			// myself side
			txtRecipientAcc.setText(Utils.maskCardNumberAlt(cardNumber));
			txtRecipientAcc.setEnabled(true);
			txtRecipientName.setEnabled(true);
			txtAmount.requestFocus();
		} else {

			 
			txtRecipientAcc.setEnabled(true);
			txtRecipientName.setEnabled(true);
			txtRecipientAcc.addTextChangedListener(cardTextWatcher);
		}
		
		// The adapter receives this fragment and the saved list, and supplies the card field's
		// dropdown suggestions.
		cardAdapter = new CardAdapter(this,
				savedCardsList);
		txtRecipientAcc.setAdapter(cardAdapter);

		UserAccountsAdapter adapter = new UserAccountsAdapter(
				getActivity(), app, app.getUser_2().getPaymentSources(),R.color.color_white);
		spinnerUserAccounts.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// get the pre-selected default account
		for (int i = 0; i < app.getUser_2().getUserAccounts().size(); i++) {
			if (app.getUser_2().getUserAccounts().get(i).get(User.ACC_NUM_KEY)
					.equals(app.getUser_2().getDefaultAccount()
							.get(User.ACC_NUM_KEY))) {
				spinnerUserAccounts.setSelection(i);
			}
		}

		// Each spinner selection, including the one Android reports after the first layout, goes
		// through setDefaultAccount, which may persist a new default account.
		spinnerUserAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				Log.e(">>>>>", ">>>>>>>item selected");
				HashMap<String, String> _account = app.getUser_2().getPaymentSources().get(position);
				setDefaultAccount(_account);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				Log.e(">>>>>", ">>>>>>>nothing selected");
			}

		});

		// The header and both profile images open the account spinner, so the whole header works
		// as a picker.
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

	private void changeAddCardViews(String cardNumber) {
		int cardNumberLength = cardNumber.replace(" ", "").length();
	}

	/**
	 * Keeps digits only and puts a space before every fourth digit after the first, e.g.
	 * "1234567890" becomes "1234 5678 90". Existing spaces and any other characters are dropped.
	 */
	private String formatCardNumber(CharSequence s) {

		StringBuilder formatted = new StringBuilder();
		int count = 0;

		for (int i = 0; i < s.length(); i++) {
			if (Character.isDigit(s.charAt(i))) {
				if (count % 4 == 0 && count > 0) {
					formatted.append(" ");
				}
				formatted.append(s.charAt(i));
				++count;
			}
		}
		return formatted.toString();
	}

	// Returns the position just before the digit that follows the given number of digits
	private int cursorAfterDigits(String formatted, int digits) {

		// Counts digits until the requested count is reached. For "1234 5678" and 4 digits it
		// returns 5, the index of '5', just after the space. A count at or beyond the number of
		// digits returns the full length.
		int seen = 0;
		for (int i = 0; i < formatted.length(); i++) {
			if (Character.isDigit(formatted.charAt(i))) {
				if (seen == digits)
					return i;
				seen++;
			}
		}
		return formatted.length();
	}

	private void submitRequest() {
		// An empty PIN stops here with a toast, before any state is reset.
		if (pin.equals("")) {
			Toast.makeText(getActivity(), "Please enter pin",
					Toast.LENGTH_LONG).show();
			return;
		}

		if(passCodeDialog!=null)
			passCodeDialog.dismiss();
		
		// Undoes the display formatting: removes grouping separators and turns the decimal
		// separator into '.', e.g. "1,234.50" becomes "1234.50" and then 1234.5.
		String _amount = txtAmount.getText().toString().replace(String.valueOf(decimalFormatter
				.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatter.getDecimalFormatSymbols().getDecimalSeparator()), ".");
		amount = Double.parseDouble(_amount);

		// Clears authorisation state so a new submission is not treated as the follow-up to an
		// earlier status 301.
		serviceAuthRef = "";
		SMSReceived = false;
		
		// Must run before the task starts, because doInBackground reads serviceCode from the
		// field.
		setSelectedServiceCode();
		
		startSmsRetrieverListener();
	}
	
	/**
	 * Sends the first attempt with an empty authorisation code on AsyncTask's serial executor.
	 */
	private void submitRequest_post(){
		
		new MakeRequestTask(
				pin,amount,recipientAcc,"").execute();
	}
	
	private void startSmsRetrieverListener(){
		// Stays 0 when the Play services package is missing, so that case takes the direct-submit
		// path.
		long v = 0;
		try {
			v = getActivity().getPackageManager().getPackageInfo(
					"com.google.android.gms", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>v::" + v);
		// Below 10200000 the request is sent at once. Otherwise the SMS retriever is started first
		// and the request is sent whether that start succeeds or fails.
		if (v < 10200000) {
			submitRequest_post();
		} else {
			final Task<Void> task = SmsRetriever.getClient(getActivity())
					.startSmsRetriever();
			task.addOnSuccessListener(new OnSuccessListener<Void>() {
				public void onSuccess(Void result) {
					submitRequest_post();
				}
			});
			task.addOnFailureListener(new OnFailureListener() {
				public void onFailure(Exception e) {
					submitRequest_post();
				}
			});
		}
	}
	
	private void setSelectedServiceCode(){
		// Credit cards use CRCARDLCASH and all other cards use CARDLCASH.
		// fetchMasterpassTransactionStatus later replaces the code with MSTPSSFTCHS.
		if(Utils.isCreditCard(cardNumber)){
			serviceCode = "CRCARDLCASH";
		}else{
			serviceCode = "CARDLCASH";
		}
	}

	private void hideLoadingProgress() {
		// Checks isShowing so the dialog is dismissed only while it is visible.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void setDefaultAccount(HashMap<String, String> _account) {

		// Only accounts that are neither SIMBAPOINTS nor CARDNUM become the app's default account
		// and are persisted. The other two types change paymentMethod alone.
		if (_account.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")) {
			paymentMethod = 1;
		} else if (_account.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
			paymentMethod = 2;
		} else {
			paymentMethod = 1;
			app.getUser_2().setDefaultAccount(_account);
			// persist the default account
			JSONObject json = new JSONObject(_account);
			String serializedAccount = json.toString();
			persistDefaultAccount(serializedAccount);
		}
	}

	/**
	 * Stores the account as hex-encoded encrypted JSON under PS_DEFAULT_ACCOUNT, in the same form
	 * saveCard uses. A failure is only logged and the in-memory default stays set.
	 */
	private void persistDefaultAccount(String defaultAccount) {
		String encryptedSerializedAccount = "";
		try {
			MCrypt mcrypt = new MCrypt(app, true);
			encryptedSerializedAccount = MCrypt.bytesToHex(mcrypt
					.encrypt(defaultAccount));
			editor.putString("PS_DEFAULT_ACCOUNT",
					encryptedSerializedAccount);
			editor.commit();
		} catch (Exception ex) {
			Log.e(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
		}
	}

	/**
	 * Hands the result to TransactionStatusActivity through its static fields, which must be set
	 * before startActivity, and clears clientStamp so the next request gets a new one.
	 */
	private void showServiceStatusDialog(String statusMessage, double amount,
			String bankingBranch) {

		clientStamp = "";
		
		TransactionStatusActivity.serviceStatus = serviceStatus;
		TransactionStatusActivity.statusMessage = statusMessage;
		TransactionStatusActivity.serviceNarration = statusMessage;
		TransactionStatusActivity.transactionID = transactionID;
		TransactionStatusActivity.serviceLabel = "LOAD CARD";
		
		TransactionStatusActivity.amount = amount;
		TransactionStatusActivity.serviceCode = "CARDLCASH";
		TransactionStatusActivity.transactionCategoryID = 10;

		startActivity(new Intent(getActivity(),TransactionStatusActivity.class));
		
		sendFirebaseAnalyticsReport(serviceStatus,amount,"CARDLCASH");
		
		// Only success closes the host activity; other statuses leave the form open so the user
		// can try again.
		if(serviceStatus == 1){
			getActivity().finish();
		}
	}

	/**
	 * Wires each keypad key to append its digit, Delete to drop the last digit, and Go to dismiss
	 * the dialog and submit the collected PIN.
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
				submitRequest();
			}
		});
	}

	/**
	 * Adds the digit and a matching dot view. The dot count always equals pin.length() because
	 * removeNumbeFromPIN removes one of each.
	 */
	private void appendNumberToPIN(int number) {
		pin += String.valueOf(number);
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.passcode_pin_entry, layoutPinHolder, false);
		ImageView imgPinEntry = (ImageView) v.findViewById(R.id.pin_entry);
		imgPinEntry.setImageResource(pinCircleDrawables());
		layoutPinHolder.addView(v);
	}

	/**
	 * The PIN and the dot row are each checked for emptiness on their own, so Delete on an empty
	 * PIN does nothing.
	 */
	private void removeNumbeFromPIN() {
		if (pin.length() > 0) {
			pin = pin.substring(0, pin.length() - 1);
		}
		if (layoutPinHolder.getChildCount() > 0) {
			View v = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
			((ViewManager) v.getParent()).removeView(v);
		}
	}

	/**
	 * Builds an in-app keypad dialog from passcode_layout. It clears the PIN first, and binds
	 * every key view to a field before setPassCodeViews, which dereferences them all when wiring
	 * listeners.
	 */
	private void showPassCodeDialog_bkp() {
		
		resetPin();
		
		int size = getResources().getInteger(
				R.integer.down_sample_headline_image_width);
		
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View layout = inflater
				.inflate(R.layout.passcode_layout, null);
		
		txtPhoneNumber = (TextView) layout.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView) layout.findViewById(R.id.enter_pin_label);
		
		txtPhoneNumber.setLineSpacing(0.0f,1.100f);

		layoutPinHolder = (LinearLayout) layout
				.findViewById(R.id.pin_holder);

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
		imgNumberDelete = (ImageView) layout
				.findViewById(R.id.number_delete_image);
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

		layoutNumber1 = (LinearLayout) layout
				.findViewById(R.id.number_1_holder);
		layoutNumber2 = (LinearLayout) layout
				.findViewById(R.id.number_2_holder);
		layoutNumber3 = (LinearLayout) layout
				.findViewById(R.id.number_3_holder);
		layoutNumber4 = (LinearLayout) layout
				.findViewById(R.id.number_4_holder);
		layoutNumber5 = (LinearLayout) layout
				.findViewById(R.id.number_5_holder);
		layoutNumber6 = (LinearLayout) layout
				.findViewById(R.id.number_6_holder);
		layoutNumber7 = (LinearLayout) layout
				.findViewById(R.id.number_7_holder);
		layoutNumber8 = (LinearLayout) layout
				.findViewById(R.id.number_8_holder);
		layoutNumber9 = (LinearLayout) layout
				.findViewById(R.id.number_9_holder);
		layoutGo = (LinearLayout) layout.findViewById(R.id.go_holder);
		layoutNumber0 = (LinearLayout) layout
				.findViewById(R.id.number_0_holder);
		layoutNumberDelete = (LinearLayout) layout
				.findViewById(R.id.number_delete_holder);
		btnGo = (Button) layout.findViewById(R.id.go_button);

		setPassCodeViews();
		builder.setView(layout);
		
		passCodeDialog = builder.create();
		
		// The attributes are read and written back unchanged; only the dim-behind and fullscreen
		// flags are added to the window.
		WindowManager.LayoutParams lp = passCodeDialog.getWindow().getAttributes();
		
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		passCodeDialog.getWindow().setAttributes(lp);
		
		passCodeDialog.show();
		
		
	}

	private void setPassCodeViews() {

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
	 * Refills the stack with six drawables when it is empty. pop returns the last one pushed, so
	 * dots appear as dot7, dot1, dot2, dot3, dot4, dot6, and the seventh digit starts again at
	 * dot7.
	 */
	private int pinCircleDrawables() {

		if (stackPinCircleDrawables.isEmpty()) {
			stackPinCircleDrawables.add(R.drawable.dot6);
			stackPinCircleDrawables.add(R.drawable.dot4);
			stackPinCircleDrawables.add(R.drawable.dot3);
			stackPinCircleDrawables.add(R.drawable.dot2);
			stackPinCircleDrawables.add(R.drawable.dot1);
			stackPinCircleDrawables.add(R.drawable.dot7);
		}
		return stackPinCircleDrawables.pop();
	}

	private int determineCardImageResource(String cardNumber) {
		return R.drawable.kcb_card;

	}
	

	/**
	 * Only PROCEED is shown; the user cancels with back or a touch outside. PROCEED dismisses the
	 * dialog and moves on to PIN resolution in proceeedWithRequest.
	 */
	private void showConfirmationDialog(String message) {
		
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		final View layout = inflater
				.inflate(R.layout.dialog_view_confirmation, null);
		
		TextView txtTitle = (TextView) layout.findViewById(R.id.title);
		TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
		TextView actionOk = (TextView) layout.findViewById(R.id.action_ok);
		TextView actionCancel = (TextView) layout.findViewById(R.id.action_cancel);
		
		txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
		
		String title = "Load Card";
		String positive = "PROCEED";
		txtTitle.setText(title);
		
		actionOk.setText(positive);
		actionCancel.setVisibility(View.GONE);
		
		txtTitle.setTypeface(tf2);
		
		txtSummary.setTypeface(tf);
		actionOk.setTypeface(tf3);
		actionCancel.setTypeface(tf3);
		
		actionCancel.setVisibility(View.GONE);
		
		txtSummary.setLineSpacing(0.0f,1.3f);
		builder.setView(layout);
		confirmationDialog = builder.create();
		
		Window window = confirmationDialog.getWindow();
		WindowManager.LayoutParams lp = confirmationDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);
		
		actionOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				proceeedWithRequest();
			}
		});
		confirmationDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets app again if it is null, since onActivityResult and the task callbacks dereference
		// it.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
		}
		IntentFilter intentFilter = new IntentFilter("KCBCardLCashMessage.intent.MAIN");
		// The receiver is not exported, so only broadcasts from this app reach it. It must stay
		// paired with the unregister call in onPause, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().registerReceiver(incomingActivationSmsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}


	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(incomingActivationSmsReceiver);
	}

	
	/**
	 * Shows a loading dialog, refreshes the application object off the main thread, then wires the
	 * views on the main thread.
	 */
	private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean>{

		private ProgressDialog initializeProgressDialog;

		public InitializeFragmentTask(){
			initializeProgressDialog = new ProgressDialog(getActivity());
		}

		@Override
		protected void onPreExecute() {
			String loadingMessage = "Loading...";
			initializeProgressDialog.setMessage(loadingMessage);
			initializeProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... passedParams) {
			UserUtils.refreshApplicationObject(getActivity(), app);
			// The result is ignored; onPostExecute only needs the refresh to have finished.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean resault) {
			try{
				// Any exception while wiring views is caught and ignored, so a failure leaves the
				// form partly initialised with no message.
				if(initializeProgressDialog.isShowing()){
					initializeProgressDialog.dismiss();
				}
				initializeViews();
			}catch(Exception ex){
				
			}
		}
	}
	
	/**
	 * Takes the PIN, amount, recipient and authorisation code as they are at construction time. It
	 * reads cardNumber, cardAlias, serviceCode, serviceAuthRef, masterpassCode and paymentMethod
	 * from the fragment when it runs.
	 */
	private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean>{


		private String statusMessage;
		private String pin;
		private double amount;
		private String recipientAcc;
		private String serviceAuthCode;
		private String dialogTitle;
		private String ref;
		private MCrypt mcrypt;

		public MakeRequestTask(String pin,double amount,String recipientAcc, String serviceAuthCode) {
			this.pin = pin;
			this.amount = amount;
			this.recipientAcc = recipientAcc;
			this.serviceAuthCode = serviceAuthCode;
			mcrypt = new MCrypt(app,true);
		}

		@Override
		protected void onPreExecute() {
			// The shared progress dialog stays open through a status 301 wait; the countdown's
			// onFinish or a later final result closes it.
			progressDialog.setMessage("Processing...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			try {
				
				// Generated once and reused on later requests until something clears it.
				if(clientStamp.equals("")){
					clientStamp = Utils.generateClientStamp(app,mcrypt);
				}
				
				// An empty alias falls back to the card number, and this changes the fragment
				// field for later requests.
				if(cardAlias.equals("")){
					cardAlias = cardNumber;
				}

				JSONObject jsonObject = ServerCommunication.makeCardServiceRequest(
						getActivity(),mcrypt, app, serviceCode,
						app.getUser_2().getPhoneID(), app.getUser_2()
								.getImsi(), app.getUser_2().getPhoneNumber(),

						app.getUser_2().getDefaultAccount()
								.get(User.ACC_NUM_KEY),
						pin,recipientAcc, amount,
						cardNumber,cardAlias,
						"", "",
						10,clientStamp,
						serviceAuthRef, serviceAuthCode, masterpassCode,
						paymentMethod);

				// A missing status, message, svc_auth_ref, trxid or ref throws JSONException. The
				// catch below turns that into status 4.
				serviceStatus = jsonObject.getInt("status");
				statusMessage = jsonObject.getString("message");

				if (serviceStatus == 301) {
					serviceAuthRef = jsonObject.getString("svc_auth_ref");
					
				} else if ((serviceStatus == 1) 
						|| (serviceStatus == 902)) {
					transactionID = jsonObject.getString("trxid");
					ref = jsonObject.getString("ref");
					
					if (serviceCode.equals("CARDLCASH")) {
					}else if (serviceCode.equals("CRCARDLCASH")) {
					}
					
					saveCard(cardNumber, cardAliasToSave);// remember the card for later loads
					
				}else {
					// Any status other than 1, 301 and 902 is marked as a failure. The server's
					// message is kept for the result screen.
					dialogTitle = "Failure";
				}

			} catch (Exception ex) {
				// Status 4 stands for a local error. The message mentions the internet connection
				// only when Utils.isOnline reports no connection.
				serviceStatus = 4;
				dialogTitle = "Failure";
				statusMessage = "An error occurred.";

				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");

				if (!Utils.isOnline(getActivity())) {
					statusMessage = "An error occurred. Kindly check your internet connection";
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{
				// 404 shows the profile-reset dialog. 301 keeps the progress dialog open and
				// starts the code-wait timer. 902 decrypts ref and opens the external module.
				// Every other status shows the result screen.
				if (serviceStatus == 404) {
					hideLoadingProgress();
					Utils.showProfileResetDialog(getActivity());
				
				} else if (serviceStatus == 301) {
					startServiceAuthTimer();
				} else if (serviceStatus == 902) {
					hideLoadingProgress();
					// Kept in the field so fetchMasterpassTransactionStatus can send it with the
					// status query.
					masterpassCode = new String(mcrypt.decrypt(ref)).trim();
					Utils.openMasterPassModule(getActivity(), masterpassCode);
				} else {
					hideLoadingProgress();
					if (serviceStatus == 1) {
						// Only success caches the PIN for reuse, starts the app's PIN reset timer
						// and tells CardsActivity to reload balances.
						app.getUser_2().setPin(pin);
						app.startResetPinTimer();
						CardsActivity.reloadBalances = true;
					}
					// Clears the PIN for every status in this branch, so a retry has to resolve
					// the PIN again.
					resetPin();
					showServiceStatusDialog(statusMessage, amount, "");
				}
			}catch(Exception ex){
				Log.i("CALL RESET>>>>", ">>>>>>>exception>>>>");
			}
		}

	}
	
	/**
	 * Formats typed card numbers into groups of four while keeping the cursor after the same
	 * digit. Masked saved-card text is left untouched.
	 */
	private class CardTextWatcher implements TextWatcher{

		private EditText txtCard;
		private boolean spaceDeleted;
		
		public CardTextWatcher(EditText txtCard){
			this.txtCard = txtCard;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// check if a space was deleted
			String txt = txtCard.getText().toString();
			// Masked text is skipped, so spaceDeleted keeps its last value there.
			if (!txt.contains("x") && !txt.contains("*")) {
				// count is the number of characters about to be replaced. On a plain insertion
				// count is 0, the slice is empty and the flag stays false.
				CharSequence y = s.subSequence(start, count + start);
				spaceDeleted = " ".equals(y.toString());
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Typed digits mean a new card, so both card flags are cleared and showPassCodeLayout
			// will take the number from the text.
			String text = txtCard.getText().toString();
			// check if the entered text is a mask
			if (!text.contains("x") && !text.contains("*")) {
				loadingSavedCard = false;
				loadingMyCard = false;
				
				// reset / change card views
				changeAddCardViews(text);
				int curLen = text.length();
				if (curLen == 4 || curLen == 9) {
				}
			}else{
				// you already know it's a saved card. so set the name of the already selected card
				txtRecipientName.setText(cardAlias);
				// Masked text belongs to a chosen saved card, so its alias is put back in the name
				// field and no formatting is done.
				return;
			}

			// This part should remain at the end of the method
			// do this to format as per payment requirements
			txtCard.removeTextChangedListener(this);
			// get the cursor position
			int cursorPosition = txtCard.getSelectionStart();
			// Counts the digits before the cursor in the new text. Typing a fifth digit gives
			// "12345" with cursor 5, so 5 digits; formatting gives "1234 5" and cursorAfterDigits
			// returns 6, the end.
			int digitsBeforeCursor = 0;
			for (int i = 0; i < cursorPosition; i++) {
				if (Character.isDigit(s.charAt(i))) {
					digitsBeforeCursor++;
				}
			}
			String finalString = formatCardNumber(s);
			txtCard.setText(finalString);
			txtCard.setSelection(cursorAfterDigits(finalString, digitsBeforeCursor));
			// Backspacing over a space in "1234 5" leaves "12345" with 4 digits before the cursor.
			// Formatting puts the space back with the cursor at 5, and stepping back one puts it
			// at 4, before the space.
			if (spaceDeleted) {
				txtCard.setSelection(txtCard.getSelectionStart() - 1);
				spaceDeleted = false;
			}
			txtCard.addTextChangedListener(this);

		}
		
	}
	
	public void reloadApplication() {
		// Restarts HomeActivity in a cleared task with no animation, dropping every activity above
		// it.
		Intent i = new Intent(getActivity(), HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	
	public void startServiceAuthTimer() {
		// Cancelling first makes a repeated 301 restart the full 30 seconds instead of continuing
		// an earlier countdown.
		timer.cancel();
		timer.start();
	}
	
	/**
	 * Waits 30 seconds for the authorisation code. The 1.5-second ticks do nothing; only onFinish
	 * acts.
	 */
	private CountDownTimer timer = new CountDownTimer(30000, 1500) {
		public void onTick(long millisUntilFinished) {
        }
        public void onFinish() {
        	// Acts only if no code has arrived and the progress dialog is still visible, then
        	// swaps it for the retry dialog.
        	if (!SMSReceived) {
        		try {
        			if (progressDialog != null) {
        				if (progressDialog.isShowing()) {
        					progressDialog.dismiss();
        					showManualServiceAuthDialog();
        				}
        			}
        		} catch (Exception ex) {
        		}
        	}
        }
     };
	
	
	private BroadcastReceiver incomingActivationSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Set before the code is read, so the pending countdown will not show the retry dialog
        	// even if reading the extra fails.
        	SMSReceived = true;
        	try {
				// The broadcast extra carries the authorisation code, which is resubmitted with
				// the current PIN, amount and recipient.
				String serviceAuthCode = intent.getStringExtra("KCBSVCAUTHCODE");
				submitServiceAuth(serviceAuthCode);
			} catch (Exception e) {
				Log.e("SmsReceiver", "Exception smsReceiver");
			}
        }
    };
	
	/**
	 * Shown when the code does not arrive in time; it offers RETRY or CANCEL.
	 */
	private void showManualServiceAuthDialog() {
		
		String title = "Oops!";
		String summary = "Seems like we did not receive the Authorization Code in time.";
		String positive = "RETRY";
		String negative = "CANCEL";

		showResultDialog_RetryService(title, summary, positive, negative);
	}
	
	/**
	 * RETRY clears clientStamp and runs the whole submission again through proceeedWithRequest,
	 * which also gets a new authorisation reference. CANCEL closes the host activity.
	 */
	private void showResultDialog_RetryService(String title,String summary, String positive, String negative) {
		
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		final View layout = inflater.inflate(R.layout.dialog_view, null);
		
		TextView txtTitle = (TextView) layout.findViewById(R.id.title);
		TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
		
		TextView actionOk = (TextView) layout.findViewById(R.id.action_ok);
		TextView actionCancel = (TextView) layout.findViewById(R.id.action_cancel);
		
		txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
		
		txtTitle.setText(title);
		actionOk.setText(positive);
		actionCancel.setText(negative);
		
		txtTitle.setTypeface(tf2);
		
		txtSummary.setTypeface(tf);
		actionOk.setTypeface(tf);
		actionCancel.setTypeface(tf);
		
		txtSummary.setLineSpacing(0.0f,1.400f);
		builder.setView(layout);
		resultDialog = builder.create();
		
		Window window = resultDialog.getWindow(); 
		WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);

		actionOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				clientStamp = "";
				proceeedWithRequest();
			}
		});
		
		actionCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				getActivity().finish();
			}
		});
		
		resultDialog.show();
	}
	
	
	
	private void showManualServiceAuthDialog_1() {

		// Builds a dialog for typing the authorisation code by hand; its title, summary, button
		// label and hint come from Configs.
		String title = Configs.SERVICE_AUTH_CODE_DIALOG_TITLE;
		String summary = Configs.SERVICE_AUTH_CODE_DIALOG_SUMMARY;
		String positive = Configs.SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL;

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = getActivity().getLayoutInflater();

		final View layout = inflater.inflate(
				R.layout.dialog_view_manual_activation, null);

		TextView txtTitle = (TextView) layout.findViewById(R.id.title);
		TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
		TextView txtServiceAuthCodeLine = (TextView) layout
				.findViewById(R.id.activation_code_line);
		TextView txtServiceAuthCode = (EditText) layout
				.findViewById(R.id.activation_code);
		TextView actionOk = (TextView) layout.findViewById(R.id.action_ok);
		TextView actionCancel = (TextView) layout
				.findViewById(R.id.action_cancel);

		txtServiceAuthCode.setHint(Configs.SERVICE_AUTH_CODE_HINT);

		txtTitle.setText(title);
		txtSummary.setText(summary);
		actionOk.setText(positive);
		actionCancel.setVisibility(View.GONE);

		txtTitle.setTypeface(tf2);

		txtSummary.setTypeface(tf);
		actionOk.setTypeface(tf3);
		actionCancel.setTypeface(tf3);

		actionCancel.setVisibility(View.GONE);

		txtSummary.setLineSpacing(0.0f, 1.3f);
		builder.setView(layout);
		AlertDialog manualActivationDialog = builder.create();

		Window window = manualActivationDialog.getWindow();
		WindowManager.LayoutParams lp = manualActivationDialog.getWindow()
				.getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		manualActivationDialog.setCancelable(true);
		// Touching outside does not close this dialog, so a half-typed code is not lost by
		// accident.
		manualActivationDialog.setCanceledOnTouchOutside(false);

		actionOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String serviceAuthCode = txtServiceAuthCode.getText()
						.toString().trim();
				// An empty code turns the underline red and keeps the dialog open; the watcher
				// below resets the colour on the next keystroke.
				if (serviceAuthCode.equals("")) {
					txtServiceAuthCodeLine
							.setBackgroundResource(R.color.red_text_color);
					return;
				}
				manualActivationDialog.dismiss();
				submitServiceAuth(serviceAuthCode);
			}
		});

		manualActivationDialog.show();

		txtServiceAuthCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				txtServiceAuthCodeLine
						.setBackgroundResource(R.color.theme_color_9);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}
	
	
	/**
	 * Clears clientStamp so the follow-up gets a new stamp. serviceAuthRef from the 301 response
	 * is still in the field and is sent with the code.
	 */
	private void submitServiceAuth(String serviceAuthCode) {
		clientStamp = "";
		new MakeRequestTask(
				pin,amount,recipientAcc,serviceAuthCode).execute();
		
	}
	
	/**
	 * Success logs load_own_card or load_other_card, with value, currency and the tagged expense
	 * category when one is set. Any other status logs transaction_failed with the service code.
	 */
	private void sendFirebaseAnalyticsReport(int serviceStatus,double amount, String serviceCode){
		
		  FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		  
		  if(serviceStatus == 1){
			  Bundle bundle = new Bundle();
			  bundle.putString("value", String.valueOf(amount));
			  bundle.putString(FirebaseAnalytics.Param.CURRENCY, Utils.getDefaultCurrency(app));
				
			  if(TagTransactionFragment.taggedCategory != null) {
				  bundle.putString("expense_category", TagTransactionFragment.taggedCategory.getName());
			  }
	 
			  if(loadingMyCard){
				  mFirebaseAnalytics.logEvent("load_own_card", bundle);
			  } else {
				  mFirebaseAnalytics.logEvent("load_other_card", bundle);
			  }
		  }else{
			  Bundle bundle = new Bundle();
			  bundle.putString("service", serviceCode);
			  mFirebaseAnalytics.logEvent("transaction_failed", bundle);
		  }
	 
		}
	
	/** After the MasterPass hand-off (902) returns to the host: fetches the load's final status. */
	void fetchMasterpassTransactionStatus() {
		
		// serviceCode stays MSTPSSFTCHS until the next submitRequest calls setSelectedServiceCode.
		// This task runs on the thread pool rather than the serial executor.
		clientStamp = "";
		serviceCode = "MSTPSSFTCHS";
		new MakeRequestTask(
				pin,amount,recipientAcc,"").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}
	
	
	/** Called when a savedCard is clicked in the dropdown **/
	public void onSavedCardSelected(HashMap<String, String> savedCard) {
		// showPassCodeLayout relies on these values when the card field shows a masked number.
		cardNumber = savedCard.get(User.ACC_NUM_KEY);
		cardAlias = savedCard.get(User.ACC_NAME_KEY);
	}
	
	/** Pass code **/
	private void showPassCodeDialog() {
		// Request code 522 ties the PasscodeActivity result to onActivityResult.
		startActivityForResult(new Intent(getActivity(),PasscodeActivity.class), 522);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i(">>>>", "------Req code: " + requestCode + "; Res code: " + resultCode);

		// Only request 522 with RESULT_OK and a non-empty temporary PIN goes on; any other result
		// leaves the form as it is.
		if (requestCode == 522) {
			if (app == null) {
				app = (MyApplication) getActivity().getApplication();
			}
			if (resultCode == Activity.RESULT_OK) {
				if ((app != null) && (app.getTempPin() != null) && (app.getTempPin().length() > 0)) {
					onPinEntered(app.getTempPin());
				}
			}
		}
	}
	
	/**
	 * Stores the PIN and submits straight away; submitRequest still rejects an empty PIN.
	 */
	public void onPinEntered(String pin) {
		this.pin = pin;
		submitRequest();
	}
	
	private void resetPin() {
		// An empty PIN is the "no PIN yet" state that submitRequest checks for.
		pin = "";
	}
	
}
