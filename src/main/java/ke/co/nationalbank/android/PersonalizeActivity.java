/*
 * Lets the user choose which cards appear on the home screen and whether offer notifications are
 * on. onCreate binds the views and loads the current choices into homeCards through UserUtils. It
 * then fills in the checkboxes, hides rows that don't apply to four dialing codes and wires the
 * click handlers. Toggling a card checkbox copies its state into homeCards and commits every card
 * flag at once through one shared editor; the notification checkbox commits only its own key. The
 * stocks and forex rows open separate picker screens, and leaving by Back or Up restarts
 * HomeActivity in a fresh task.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Customize application cards
 *
 */
public class PersonalizeActivity extends AppCompatActivity {
	
	private ActionBar actionBar;
	
	/**
	 * Checked and cleared in onResume; when it is true, the checkboxes, counts and row visibility
	 * are rebuilt from homeCards.
	 */
	public static boolean updateCards;

	public static ArrayList<Offer> offerImages = new ArrayList<>();

	public static ArrayList<Product> recommendedProducts = new ArrayList<>();
	
	/**
	 * Light, regular and medium Roboto faces, in that order; setTextTypeFaces uses only the first
	 * two.
	 */
	private Typeface tf, tf2, tf3;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	/**
	 * Gives the user's dialing code, which decides the regional row hiding, and supplies the
	 * analytics tracker.
	 */
	private MyApplication app;
	/**
	 * The in-memory card choices; every card handler updates this first and then persists all of
	 * its flags together.
	 */
	private HomeCards homeCards;
	
	private TextView txtSummary, txtCards, txtNotifications;
	private TextView txtCardName1, txtCardName2, txtCardName3, txtCardName4;
	private TextView txtCardNumber1, txtCardNumber2, txtCardNumber3, txtCardNumber4;
	
	private TextView txtNotificationsOffers;
	private TextView txtCardNumberOffers;
	private TextView txtCardNumberDeals;
	private TextView txtCardNameOffers;
	private TextView txtCardNameDeals;
	
	private TextView txtCardSeparator1, txtCardSeparator2, txtCardSeparator3, txtCardSeparator4;
	private TextView txtCardSeparatorOffers;
	private TextView txtCardSeparatorDeals;
	private TextView txtNotificationsSeparator1;
	
	private CheckBox chkCard1, chkCard2, chkCard3, chkCard4; 
	private CheckBox chkNotificationsOffers;
	private CheckBox chkCardOffers;
	private CheckBox chkCardDeals;
	private RelativeLayout layoutCard1, layoutCard2, layoutCard3, layoutCard4;
	
	private RelativeLayout layoutNotificationsOffers;
	/**
	 * Customize Offers card
	 */
	private RelativeLayout layoutCardOffers;
	private RelativeLayout layoutCardDeals;
	
	/**
	 * Entry counts parsed from homeCards' comma-separated lists by retrieveCardNumberValues; all
	 * three are reset to zero on each call.
	 */
	private int numMyStocks = 0, numMyForex = 0, numMyHeadlines = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		// let the window draw the status bar background:
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// finally change the color
		window.setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
		
		// Must come before any findViewById below, or every lookup returns null.
		setContentView(R.layout.customize_cards_activity);
		
		app = (MyApplication) getApplication();
		
		// Loaded before initializeViews, which reads both homeCards and settings to set the
		// checkbox states.
		homeCards = UserUtils.initializeHomeCards(this);

		// The editor is created once and shared by every persist method,
		// including the background task.
		settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		actionBar.setTitle("Personalize");
		
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		
		txtSummary = (TextView) findViewById(R.id.summary);
		txtCards = (TextView) findViewById(R.id.section_name_cards);
		txtNotifications = (TextView) findViewById(R.id.section_name_notifications);
		txtCardName1 = (TextView) findViewById(R.id.card_name_1);
		txtCardName2 = (TextView) findViewById(R.id.card_name_2);
		txtCardName3 = (TextView) findViewById(R.id.card_name_3); 
		txtCardName4 = (TextView) findViewById(R.id.card_name_4);
		
		txtCardNameOffers = (TextView) findViewById(R.id.card_name_offers);
		txtCardNameDeals = (TextView) findViewById(R.id.card_name_deals);
		
		txtCardNumber1 = (TextView) findViewById(R.id.card_number_1);
		txtCardNumber2 = (TextView) findViewById(R.id.card_number_2);
		txtCardNumber3 = (TextView) findViewById(R.id.card_number_3); 
		txtCardNumber4 = (TextView) findViewById(R.id.card_number_4);
		
		txtCardNumberOffers = (TextView) findViewById(R.id.card_number_offers);
		txtCardNumberDeals = (TextView) findViewById(R.id.card_number_deals);
		
		txtNotificationsOffers = (TextView) findViewById(R.id.notifications_name_1);
		
		txtCardSeparator1 = (TextView) findViewById(R.id.separator_card_1);
		txtCardSeparator2 = (TextView) findViewById(R.id.separator_card_2);
		txtCardSeparator3 = (TextView) findViewById(R.id.separator_card_3);
		txtCardSeparator4 = (TextView) findViewById(R.id.separator_card_4);
		
		txtCardSeparatorOffers = (TextView) findViewById(R.id.separator_card_offers);
		txtCardSeparatorDeals = (TextView) findViewById(R.id.separator_card_deals);
		
		txtNotificationsSeparator1 = (TextView) findViewById(R.id.separator_notifications_1);
		
		chkCard1 = (CheckBox) findViewById(R.id.checkbox_card_1);
		chkCard2 = (CheckBox) findViewById(R.id.checkbox_card_2);
		chkCard3 = (CheckBox) findViewById(R.id.checkbox_card_3);
		chkCard4 = (CheckBox) findViewById(R.id.checkbox_card_4);
		
		chkCardOffers = (CheckBox) findViewById(R.id.checkbox_card_offers);
		chkCardDeals = (CheckBox) findViewById(R.id.checkbox_card_deals);
		
		chkNotificationsOffers = (CheckBox) findViewById(R.id.checkbox_notifications_1);
		
		
		layoutCard1 = (RelativeLayout) findViewById(R.id.card_holder_1);
		layoutCard2 = (RelativeLayout) findViewById(R.id.card_holder_2);
		layoutCard3 = (RelativeLayout) findViewById(R.id.card_holder_3);
		layoutCard4 = (RelativeLayout) findViewById(R.id.card_holder_4);
		
		layoutCardOffers = (RelativeLayout) findViewById(R.id.card_holder_offers);
		layoutCardDeals = (RelativeLayout) findViewById(R.id.card_holder_deals);

		layoutNotificationsOffers = (RelativeLayout) findViewById(R.id.notifications_holder_1);
		
		// The text is set and then hidden at once, so the summary takes no space unless something
		// makes it visible again.
		txtSummary.setText("Please select preferred Home page info cards");
		txtSummary.setVisibility(View.GONE);
		
		// The three view-setup calls depend on the views bound above. The click listeners are
		// attached only after the checkboxes hold their stored values.
		setTextTypeFaces();
		
		initializeViews();
		
		setClickListeners();
		
		persistUserHasOpenedCustomize();
		
		sendGoogleAnalyticsReport();
	}

	private void sendGoogleAnalyticsReport() {
		MyApplication application = (MyApplication) getApplication();
		// The screen name is set on the tracker before the view hit is built and sent, so the hit
		// carries this name.
		Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
		tracker.setScreenName("Customize Cards Screen");
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Counts the comma-separated entries in the stored stock, forex and headline lists and shows
	 * the stock and forex counts in brackets. For example "A,B,C" gives 3 and the label "[ 3 ]",
	 * while an empty list shows "[ + ]".
	 */
	private void retrieveCardNumberValues() {
		numMyStocks = 0;
		numMyForex = 0;
		numMyHeadlines = 0;
		
		// The empty check matters because "".split(",") returns one empty element, which would
		// otherwise count as 1.
		if (!homeCards.getMyStocks().equals("")) {
			String[] temp = homeCards.getMyStocks().split(",");
			if (temp != null) numMyStocks = temp.length;
		}
		if (!homeCards.getMyForex().equals("")) {
			String[] temp = homeCards.getMyForex().split(",");
			if (temp != null) numMyForex = temp.length;
		}
		if (!homeCards.getMyHeadlines().equals("")) {
			String[] temp = homeCards.getMyHeadlines().split(",");
			if (temp != null) numMyHeadlines = temp.length;
		}
		
		if (numMyStocks != 0) {
			// Card 2 is the stocks row and card 3 the forex row, matching the names set in
			// initializeViews.
			txtCardNumber2.setText("[ " + String.valueOf(numMyStocks) + " ]");
		} else {
			txtCardNumber2.setText("[ + ]");
		}
		if (numMyForex != 0) {
			txtCardNumber3.setText("[ " + String.valueOf(numMyForex) + " ]");
		} else {
			txtCardNumber3.setText("[ + ]");
		}
	}

	/**
	 * Recounts the lists, names the rows and loads each checkbox from homeCards or settings. It
	 * then applies the regional visibility rule. Called from onCreate and again from onResume when
	 * updateCards is set.
	 */
	private void initializeViews() {
		
		retrieveCardNumberValues();
		
		txtCardName1.setText("Map");
		txtCardName2.setText("Stocks");
		txtCardName3.setText("Forex");
		txtCardName4.setText("Forex calculator");
		
		txtCardNameDeals.setText("Deals");
		txtCardNameOffers.setText("Offers");

		txtNotificationsOffers.setText("Receive offers");

		
		chkCard1.setChecked( homeCards.showMap() );
		chkCard2.setChecked( homeCards.showStocks() );
		chkCard3.setChecked( homeCards.showForex() );
		chkCard4.setChecked( homeCards.showForexCalculator() );

		chkCardOffers.setChecked(homeCards.showOffers());
		chkCardDeals.setChecked(homeCards.showDeals());
		
		showCardNumberValues();

		// The offer notification switch defaults to on when the key has never been written.
		chkNotificationsOffers.setChecked(settings.getBoolean("PS_OFFER_NOTIFICATIONS_ON", true));
		
		// Rwanda, Uganda, Tanzania and Burundi dialing codes
		if (app.getUser_2().getDialingCode().equals("250")
				|| app.getUser_2().getDialingCode().equals("256")
				|| app.getUser_2().getDialingCode().equals("255")
				|| app.getUser_2().getDialingCode().equals("257") ) {
			
			// For these four codes the stocks, forex calculator, offers and offer-notification
			// rows are hidden together with their separators. The map, forex and deals rows stay
			// visible.
			layoutCard2.setVisibility(View.GONE);
			layoutCard4.setVisibility(View.GONE);
			
			layoutCardOffers.setVisibility(View.GONE);
			layoutNotificationsOffers.setVisibility(View.GONE);
			
			txtCardSeparator2.setVisibility(View.GONE);
			txtCardSeparator4.setVisibility(View.GONE);
			
			txtCardSeparatorOffers.setVisibility(View.GONE);
			txtNotificationsSeparator1.setVisibility(View.GONE);
			
		} else {
			
			layoutCard2.setVisibility(View.VISIBLE);
			// The forex calculator row is shown only while the forex card is checked, the same
			// rule handleCardClick_3 applies on later toggles.
			layoutCard4.setVisibility(chkCard3.isChecked() ? View.VISIBLE : View.GONE);

			layoutCardOffers.setVisibility(View.VISIBLE);
			layoutNotificationsOffers.setVisibility(View.VISIBLE);
			
			txtCardSeparator2.setVisibility(View.VISIBLE);
			txtCardSeparator4.setVisibility(chkCard3.isChecked() ? View.VISIBLE : View.GONE);

			txtCardSeparatorOffers.setVisibility(View.VISIBLE);
			txtNotificationsSeparator1.setVisibility(View.VISIBLE);
			
		}
	}


	private void showCardNumberValues() {
	}


	private void setTextTypeFaces() {
		txtSummary.setTypeface(tf2);
		txtCards.setTypeface(tf2);
		txtNotifications.setTypeface(tf2);
		txtCardName1.setTypeface(tf2);
		txtCardName2.setTypeface(tf2);
		txtCardName3.setTypeface(tf2);
		txtCardName4.setTypeface(tf2);

		txtCardNameDeals.setTypeface(tf2);
		txtCardNameOffers.setTypeface(tf2);

		txtNotificationsOffers.setTypeface(tf2);
		
		txtCardNumber1.setTypeface(tf);
		txtCardNumber2.setTypeface(tf);
		txtCardNumber3.setTypeface(tf);
		txtCardNumber4.setTypeface(tf);
		txtCardNumberOffers.setTypeface(tf);
	}

	private void openCustomizeStocksActivity() {
		Intent intent = new Intent(this, PersonalizeStocksActivity.class);
		startActivity(intent);
	}
	
	private void openCustomizeForexActivity() {
		Intent intent = new Intent(this, PersonalizeForexActivity.class);
		startActivity(intent);
	}
	
	private void openCustomizeHeadlinesActivity() {
		Intent intent = new Intent(this, PersonalizeHeadlinesActivity.class);
		startActivity(intent);
	}
	
	private void setClickListeners() {

		// Tapping the stocks row does not toggle it; it opens the stock picker only while the card
		// is enabled.
		layoutCard2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if (chkCard2.isChecked()) {
					openCustomizeStocksActivity();
				}
				
				
			}});
		
		layoutCard3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if (chkCard3.isChecked()) {
					openCustomizeForexActivity();
				}
				
			}});
		
		layoutCard1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// A row tap does not toggle the checkbox by itself, so the state is flipped by
				// hand before it is copied into homeCards. A tap on the checkbox itself, handled
				// below, already sees the new state.
				chkCard1.setChecked( !chkCard1.isChecked() );
				homeCards.setShowMap(chkCard1.isChecked());
				persistHomeCardOptions();
				
			}});
		
		chkCard1.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				homeCards.setShowMap(chkCard1.isChecked());
				persistHomeCardOptions();
			}
		});
		
		
		/***********************	STOCKS	*************************/
		
		chkCard2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Checking stocks saves the flag and then opens the picker to choose stocks;
				// unchecking only saves.
				homeCards.setShowStocks(chkCard2.isChecked());
				persistHomeCardOptions();
				if (chkCard2.isChecked()) {
					openCustomizeStocksActivity();
				}
				
				showCardNumberValues();
			}
		});
		
		
		/***********************	FOREX	*************************/
		
		chkCard3.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				handleCardClick_3();
			}
		});		
		// The forex row goes through the same handler as its checkbox without flipping the
		// checkbox first. A row tap therefore re-saves the current state and, if it is checked,
		// reopens the forex picker.
		layoutCard3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				handleCardClick_3();
			}
		});
		
		
		chkCard4.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				handleCardClick_4();
			}
		});		
		layoutCard4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flipped here before the handler runs, because the handler reads the checkbox
				// state.
				chkCard4.setChecked( !chkCard4.isChecked() );
				handleCardClick_4();
			}
		});
		
		layoutCardOffers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chkCardOffers.setChecked(!chkCardOffers.isChecked());
				handleCardClick_offers();
			}
		});
		
		chkCardOffers.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleCardClick_offers();
			}
		});

		layoutCardDeals.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chkCardDeals.setChecked(!chkCardDeals.isChecked());
				handleCardClick_deals();
			}
		});

		chkCardDeals.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleCardClick_deals();
			}
		});

		layoutNotificationsOffers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chkNotificationsOffers.setChecked(!chkNotificationsOffers.isChecked());
				handleNotiticationsOffers();
			}
		});
		
		chkNotificationsOffers.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleNotiticationsOffers();
			}
		});
		
	}

	/**
	 * Same four codes as the visibility check in initializeViews; true means the forex calculator
	 * row must stay hidden.
	 */
	private boolean isRegionalDialingCode() {
		String code = app.getUser_2().getDialingCode();
		return code.equals("250") || code.equals("256") || code.equals("255") || code.equals("257");
	}

	private void handleNotiticationsOffers() {
		persistOffersNotificationsOption(chkNotificationsOffers.isChecked());
	}

	/**
	 * Saves the forex flag and updates the calculator row. For example, checking it with code
	 * "254" shows the calculator row and opens the forex picker, while code "256" keeps the row
	 * hidden but still opens the picker. Unchecking hides the row but leaves the stored calculator
	 * flag as it was.
	 */
	private void handleCardClick_3() {
		homeCards.setShowForex(chkCard3.isChecked());
		persistHomeCardOptions();
		if (chkCard3.isChecked()) {
			makeForexCalculatorCardVisible(!isRegionalDialingCode());
			openCustomizeForexActivity();
		} else {
			makeForexCalculatorCardVisible(false);
		}
		showCardNumberValues();
	}
	
	private void handleCardClick_4() {
		homeCards.setShowForexCalculator(chkCard4.isChecked());
		persistHomeCardOptions();
	}
	
	private void handleCardClick_offers() {
		homeCards.setShowOffers(chkCardOffers.isChecked());
		persistHomeCardOptions();
	}

	private void handleCardClick_deals() {
		homeCards.setShowDeals(chkCardDeals.isChecked());
		persistHomeCardOptions();
	}

	private void makeForexCalculatorCardVisible(boolean showForexCalculatorCard) {
		if (showForexCalculatorCard) {
			layoutCard4.setVisibility(View.VISIBLE);
			txtCardSeparator4.setVisibility(View.VISIBLE);
		} else {
			layoutCard4.setVisibility(View.GONE);
			txtCardSeparator4.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The Up arrow leaves the same way as Back, through reloadApplication, instead of the
		// default parent navigation.
		switch (item.getItemId()) {

		case android.R.id.home:
		      reloadApplication();
		      return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		reloadApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before rebuilding so a later resume doesn't rebuild again unless the flag is set
		// anew.
		if (updateCards) {
			updateCards = false;
			initializeViews();
		}
	}

	/**
	 * Writes all nine card flags from homeCards on every change, including ones this screen never
	 * edits, which are copied back unchanged. commit() writes synchronously before returning.
	 */
	private void persistHomeCardOptions() {
		editor.putBoolean("PS_HOME_CARDS_SHOW_STOCKS", homeCards.showStocks());
		editor.putBoolean("PS_HOME_CARDS_SHOW_FOREX", homeCards.showForex());
		editor.putBoolean("PS_HOME_CARDS_SHOW_FOREXCALC", homeCards.showForexCalculator());
		editor.putBoolean("PS_HOME_CARDS_SHOW_MAP", homeCards.showMap());
		editor.putBoolean("PS_HOME_CARDS_SHOW_HEADLINES", homeCards.showHeadlines());
		editor.putBoolean("PS_HOME_CARDS_SHOW_MORTGAGE", homeCards.showMortgage());
		editor.putBoolean("PS_HOME_CARDS_SHOW_HF_STOCK", homeCards.showKCBStock());

		editor.putBoolean("PS_HOME_CARDS_SHOW_OFFERS", homeCards.showOffers());
		editor.putBoolean("PS_HOME_CARDS_SHOW_DEALS", homeCards.showDeals());

		editor.commit();
	}
	
	/**
	 * Writes and commits one notification flag straight away; it does not touch homeCards.
	 */
	private void persistStocksNotificationsOption(boolean option) {
		editor.putBoolean("PS_STOCK_PORTFOLIO_NOTIFICATIONS_ON", option);
		editor.commit();
	}
	
	private void persistNewsNotificationsOption(boolean option) {
		editor.putBoolean("PS_NOTIFICATIONS_ON", option);
		editor.commit();
	}

	private void persistOffersNotificationsOption(boolean option) {
		editor.putBoolean("PS_OFFER_NOTIFICATIONS_ON", option);
		editor.commit();
	}
	
	/**
	 * Starts HomeActivity as the root of a new task, clearing the back stack.
	 * overridePendingTransition(0, 0) and FLAG_ACTIVITY_NO_ANIMATION suppress the transition, and
	 * this screen is finished before the start call.
	 */
	public void reloadApplication() {
		Intent intent = new Intent(this, HomeActivity.class);
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}
	
	/**
	 * Records on a background thread that the user has opened this screen, writing through the
	 * same editor as the other persist methods.
	 */
	private class PersistUserHasOpenedCustomizeTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			editor.putBoolean("PS_USER_HAS_OPENED_CUSTOMIZE_CARDS", true);
			editor.commit();
			return null;
		}
	}

	private void persistUserHasOpenedCustomize() {
		new PersistUserHasOpenedCustomizeTask().execute();
	}
}
