/*
 * Shows a list of account activities (newest date first) that can be filtered by search text, and
 * can replace it with a card statement fetched from the server. loadFragment copies
 * DashboardActivity.lstAccountActivities into two lists: lstAccountActivitiesOriginal stays the
 * full set, and lstAccountActivities is the filtered view handed to QuickTransactionsAdapter. A
 * statement fetch runs in this order: fetchCardStatement gets a PIN, either cached on the user or
 * from PasscodeActivity through onActivityResult and onPinEntered, then
 * MakeCardServiceRequestTask. On success the task calls populateCardStatementItems, which parses
 * the statement text into activities and plots them through displayActivityItems and displayChart.
 * The static fields transactionCategory and selectedCardMap are shared with other screens and must
 * be set before a fetch.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * performSearch rebuilds lstAccountActivities from lstAccountActivitiesOriginal, so the original
 * list must stay unfiltered.
 */
public class QuickTransactionsFragment extends Fragment {

	/**
	 * Negative IDs, so they cannot match a positive category ID. setChartData compares against
	 * FETCH_CARD_STATEMENT_CATEGORY_ID to pick the card date format.
	 */
	public static final int FETCH_CARD_STATEMENT_CATEGORY_ID = -1;
	public static final int MK_STATEMENT_CATEGORY_ID = -2;

	private static final boolean DEBUG = false;
	
	/**
	 * Read by populateCardStatementItems, which tags each parsed row with its category ID, and by
	 * setChartData, which picks the date formatter from it. A null value there throws
	 * NullPointerException.
	 */
	public static TransactionCategory transactionCategory;
	
	public static boolean updateListView = false;
	/**
	 * One-shot flag: onActivityCreated clears it as soon as it acts on it, so the soft keyboard is
	 * forced visible only once.
	 */
	public static boolean showKeyboard;
	public static AccountActivity selectedAccountActivity;
	/**
	 * Read in the background task for User.ACC_NUM_KEY and User.ACC_NAME_KEY. A missing key makes
	 * trim() throw, which the task turns into its generic failure status.
	 */
	public static HashMap<String, String> selectedCardMap;
	private AlertDialog resultDialog;
	
	protected ArrayList<AccountActivity> lstAccountActivitiesOriginal = new ArrayList<AccountActivity>();
	protected ArrayList<AccountActivity> lstAccountActivities = new ArrayList<AccountActivity>();

	private int position;
	private DecimalFormat formatter;
	private MyApplication app;
	private LineChart chart;	

	private ListView listView;
	private Button btnGo;

	/**
	 * Orders by transaction ID, largest first. For IDs 5 and 9, compare(5, 9) returns 1, so 9
	 * sorts ahead of 5. Equal IDs return 0. Relational tests are used instead of subtraction, so
	 * the result sign cannot overflow.
	 */
	public static Comparator<AccountActivity> AccountActivityComparator = new Comparator<AccountActivity>() {

		@Override
		public int compare(AccountActivity lhs, AccountActivity rhs) {
			int comparison = 0;
			if (rhs.getTransactionID() > lhs.getTransactionID()) {
				comparison = 1;
			} else if (rhs.getTransactionID() < lhs.getTransactionID()) {
				comparison = -1;
			}
			return comparison;
		}

	};
	
	/**
	 * Maps each merchant name to its merchant ID. initializeMerchants fills it and the adapter
	 * receives it.
	 */
	private HashMap<String, String> merchants = new HashMap<String, String>();
	private ImageView imgNumberDelete;


	private TextView txtNumber1;
	private TextView txtNumber2;
	private TextView txtNumber3;
	private TextView txtNumber4;
	private TextView txtNumber5;
	private TextView txtNumber6;
	private TextView txtNumber7;
	private TextView txtNumber8;
	private TextView txtNumber9;
	private TextView txtNumber0;
	private TextView txtEnterPinLabel;
	private TextView txtPhoneNumber;

	private TextView txtNumberExtras1;
	private TextView txtNumberExtras2;
	private TextView txtNumberExtras3;
	private TextView txtNumberExtras4;
	private TextView txtNumberExtras5;
	private TextView txtNumberExtras6;
	private TextView txtNumberExtras7;
	private TextView txtNumberExtras8;
	private TextView txtNumberExtras9;
	private TextView txtNumberExtras0;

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
	private LinearLayout layoutNumber0;
	private LinearLayout layoutNumberDelete;
	private LinearLayout layoutGo;
	/**
	 * Supplies one dot image per typed PIN digit. pinCircleDrawables refills it whenever it is
	 * empty.
	 */
	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
	/**
	 * Holds the typed digits or the cached or returned PIN. submitCardServiceRequest passes its
	 * current value into a new task.
	 */
	private String pin = "";
	private AlertDialog passCodeDialog;
	private int downSampleImageWidth;
	private Typeface tf, tf2, tf3;

	/**
	 * Attaches an empty argument bundle. The fragment takes its input from the static fields
	 * instead.
	 */
	public static QuickTransactionsFragment create() {
		QuickTransactionsFragment fragment = new QuickTransactionsFragment();
		
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the light (tf), regular (tf2) and medium (tf3) Roboto faces once per fragment. The
		// passcode and failure dialogs reuse them.
		downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// listView is bound to android.R.id.list inside the inflated layout. The later methods
		// that touch listView rely on this having run.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.account_activity_list_fragment, container, false);

		listView = (ListView) rootView.findViewById(android.R.id.list);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		app = (MyApplication) getActivity().getApplication();		
		// US number format with ',' as the grouping separator, so 1234567.5 formats as
		// "1,234,567.5". The adapter receives it to render amounts.
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		formatter.setDecimalFormatSymbols(symbols);

		// Fills merchants before the adapter is built on the next lines.
		initializeMerchants();
		
		// Sorts the list by date string, newest first, using DateComparator.
		Collections.sort(lstAccountActivities, new DateComparator());
		quickTransactionsAdapter = new QuickTransactionsAdapter(getActivity(), app, lstAccountActivities, merchants, formatter);
		listView.setAdapter(quickTransactionsAdapter);
		
		setListItemClickListener();
		
		// Cleared before use so later recreations of the view do not force the keyboard again.
		if (showKeyboard) {
			showKeyboard = false;
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
	
	/**
	 * Both lists receive the same DashboardActivity entries and are sorted the same way, so the
	 * working list starts equal to the baseline. A new adapter is attached, then showList(true)
	 * hides the progress bar.
	 */
	public void loadFragment() {
		lstAccountActivitiesOriginal.clear();
		lstAccountActivitiesOriginal.addAll(DashboardActivity.lstAccountActivities);
		Collections.sort(lstAccountActivitiesOriginal, new DateComparator());
		lstAccountActivities.clear();
		lstAccountActivities.addAll(DashboardActivity.lstAccountActivities);
		Collections.sort(lstAccountActivities, new DateComparator());
		quickTransactionsAdapter = new QuickTransactionsAdapter(getActivity(), app, lstAccountActivities, merchants, formatter);
		listView.setAdapter(quickTransactionsAdapter);
		showList(true);
	}
	
	private QuickTransactionsAdapter quickTransactionsAdapter;
	/**
	 * Rebuilds the working list from the baseline on every call. A null or empty string restores
	 * everything; otherwise an entry is kept if any of six lower-cased fields contains the string.
	 * searchString itself is not lower-cased, so matching ignores case only when the caller passes
	 * lower case. For example, "atm" matches a narration "ATM Withdrawal", while "ATM" does not.
	 */
	public void performSearch(String searchString) {

		lstAccountActivities.clear();
		if (searchString == null || searchString.equals("")) {
			lstAccountActivities.addAll(lstAccountActivitiesOriginal);
			listView.setVisibility(View.VISIBLE);
		} else {
			for (AccountActivity accountActivity : lstAccountActivitiesOriginal) {
				if (Utils.getTransactionServiceLabel(accountActivity.getServiceCode(), accountActivity.getExtra()).toLowerCase().contains(searchString)
						|| accountActivity.getNarration().toLowerCase().contains(searchString)
						|| accountActivity.getExtra().toLowerCase().contains(searchString)
						|| accountActivity.getDestination().toLowerCase().contains(searchString)
						|| accountActivity.getUserAccount().toLowerCase().contains(searchString)
						|| accountActivity.getDate().toLowerCase().contains(searchString)) {
					lstAccountActivities.add(accountActivity);
				}
			}
			// The list is hidden when nothing matches. The adapter is still notified below, so it
			// reflects the emptied list.
			if (!lstAccountActivities.isEmpty()) {
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
			}
		}
		quickTransactionsAdapter.notifyDataSetChanged();
	}

	/**
	 * true shows the list and hides the progress bar. The search holder appears only when there
	 * are rows. false shows the loading state. Any exception, such as getView() returning null
	 * while the view does not exist, is caught and ignored.
	 */
	private void showList(boolean actionBarMenuItem) {

		try {
			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
			if (actionBarMenuItem) {
				listView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				if (!lstAccountActivities.isEmpty()) {
					getView().findViewById(R.id.filter_search_text_holder).setVisibility(View.VISIBLE);
				} else {
					getView().findViewById(R.id.filter_search_text_holder).setVisibility(View.GONE);
				}
			} else {
				listView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.filter_search_text_holder).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Restores the application reference if onActivityCreated has not set it.
		if (this.app == null) {
			app = (MyApplication) getActivity().getApplication();	
		}
	}
	
	/**
	 * Appends instead of replacing. This relies on populateCardStatementItems having cleared
	 * lstAccountActivities first, otherwise rows would be duplicated. The chart is built before
	 * the adapter is notified.
	 */
	private void displayActivityItems() {
		lstAccountActivities.addAll(lstAccountActivitiesOriginal);
		displayChart();
		quickTransactionsAdapter.notifyDataSetChanged();
	}

	/**
	 * Each line is split on single spaces: the first three tokens form the narration, the
	 * second-to-last is the amount and the last is the date. The whole line is also passed to the
	 * constructor, and every row gets transaction ID 1L. For example, "POS BUY SHOP, REF -250.50
	 * X" gives narration "POS BUY SHOP", amount -250.5 and date "X". A null or empty statement
	 * leaves both lists untouched.
	 */
	private void populateCardStatementItems(String cardStatement) {
		
		if (cardStatement != null && !cardStatement.equals("")) {
			lstAccountActivitiesOriginal.clear();
			lstAccountActivities.clear();

			String statementRows[] = cardStatement.split("\n");
			
			for (String statementRow : statementRows) {
				// A row with fewer than three tokens or a non-numeric amount throws here. It is
				// logged and skipped, and the remaining rows are still parsed.
				try {
					String rowArray[] = statementRow.split(" "); 
					String rowNarration = (rowArray[0].trim() + " " + rowArray[1].trim() + " " + rowArray[2].trim());
					double amount = Double.parseDouble(rowArray[rowArray.length - 2].trim());
					String date = rowArray[rowArray.length - 1].trim();
					rowNarration = rowNarration.endsWith(",") ? rowNarration.substring(0, rowNarration.length() - 1) : rowNarration;
					AccountActivity accountActivity = new AccountActivity(1L, transactionCategory.getCategoryID(), amount, "", "", "", statementRow, "", rowNarration, date);
					// Zero counts as type 1 together with positive amounts. Only negative amounts
					// get type 2.
					if (amount >= 0) {
						accountActivity.setType(1);
					} else {
						accountActivity.setType(2);
					}
					lstAccountActivitiesOriginal.add(accountActivity);
				} catch (Exception e) {
					Log.e(">>>", ">>>>>>>exception: ");
				}
				
			}
			
			displayActivityItems();
		} else {
			Log.e(">>>", "Card Statement empty");
		}
		
	}

	/**
	 * Styles the chart for a dark background: white axis lines and text, only the left y-axis, x
	 * labels at the bottom, no legend, no description, touch, drag and pinch zoom enabled.
	 * displayChart calls it on every display, so the settings are reapplied each time.
	 */
	private void setupChart() {
		// enable the left y-axis only
		chart.getAxisLeft().setEnabled(true);
		chart.getAxisRight().setEnabled(false);
		// enable the x-axis
		chart.getXAxis().setEnabled(true);
		chart.setBackgroundColor(Color.TRANSPARENT);
		chart.setDrawGridBackground(false);
		chart.getXAxis().setAxisLineColor(Color.WHITE);
		chart.getXAxis().setTextColor(Color.WHITE);
		chart.getAxisLeft().setAxisLineColor(Color.WHITE);
		chart.getAxisLeft().setTextColor(Color.WHITE);
		chart.getAxisLeft().setGridColor(ContextCompat.getColor(getActivity(), R.color.color_white_shade_1));
		chart.getXAxis().setDrawGridLines(false);
		// disable description text
		chart.setDescription("");
		chart.setNoDataTextDescription("");
		chart.setDrawMarkerViews(false);
		
		chart.getXAxis().setDrawLabels(true);
		chart.getXAxis().setDrawAxisLine(true);

		chart.getXAxis().setAxisLineColor(ContextCompat.getColor(getActivity(), android.R.color.white));
		chart.getXAxis().setAxisLineColor(ContextCompat.getColor(getActivity(), android.R.color.white));
		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		
		// enable touch gestures
		chart.setTouchEnabled(true);

		// enable scaling and dragging
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);

		// if disabled, scaling can be done on x- and y-axis separately
		chart.setPinchZoom(true);
		
		chart.getLegend().setEnabled(false);
	}
	
	/**
	 * Order matters: styling and data are set before the 2500 ms x-axis animation and the redraw.
	 */
	private void displayChart() {
		setupChart();
		setChartData(45, 100);
		chart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
		chart.invalidate();
	}

	/**
	 * Walks lstAccountActivitiesOriginal from its last element to its first, so the last element
	 * becomes x index 0. With three items, index 2 maps to x 0 and index 0 maps to x 2. Each Entry
	 * takes the amount as its value and j as its x index, matching the label at position j in xs.
	 */
	private void setChartData(int count, float range) {

		ArrayList<String> xs = new ArrayList<>();
		ArrayList<Entry> ys = new ArrayList<Entry>();
		// oldest entry first on the x-axis
		for (int i = lstAccountActivitiesOriginal.size() - 1, j = 0; i >= 0; i--, j++) {
			String date = "";
			// Card statement dates go through the card-specific chart date formatter; all other
			// categories use the general one.
			if (transactionCategory.getCategoryID() == FETCH_CARD_STATEMENT_CATEGORY_ID) {
				date = Utils.formatChartDate_Card(lstAccountActivitiesOriginal.get(i).getDate());
			} else {
				date = Utils.formatChartDate(lstAccountActivitiesOriginal.get(i).getDate());
			}
			float amount = (float) lstAccountActivitiesOriginal.get(i).getAmount();
			xs.add(date);
			ys.add(new Entry(amount, j));
		}
		
		LineDataSet set1;
		// create a dataset and give it a type
		set1 = new LineDataSet(ys, "");
		
		// A single white dataset with thin lines and small circles. Point values are not drawn, so
		// the chart shows only the shape and the axes.
		set1.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));
		set1.setCircleColor(ContextCompat.getColor(getActivity(), android.R.color.white));
		set1.setLineWidth(0.5f);
		set1.setCircleSize(2f);
		set1.setFillAlpha(65);
		set1.setFillColor(Color.BLACK);
		set1.setDrawValues(false);
		
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(xs, dataSets);

		// set data
		chart.setData(data);
	}
	
	/**
	 * Expects a JSON object whose key "2" holds merchant objects. In each one, field "1" is the
	 * name and field "3" is the ID, both trimmed. A repeated name keeps the last ID read. Returns
	 * false on a JSON error, keeping any merchants added before it. Returns true otherwise,
	 * including when the preference is empty.
	 */
	private boolean initializeMerchants() {
		SharedPreferences globalSettings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE); 
		String psMerchants = globalSettings.getString("PS_MERCHANTS", "");
		
		if (!psMerchants.equals("")) {			
			try {
				JSONObject data = new JSONObject(psMerchants);
				data = data.getJSONObject("2");
				Iterator iterator = data.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					JSONObject merchant = data.getJSONObject(key);					
					String merchName = merchant.getString("1").trim();	
					String merchId = merchant.getString("3").trim();
					merchants.put(merchName, merchId);
				}				
			} catch (JSONException e) {
				Log.i("EXCEPTION>>>>>>>.", "EXCPTION>>>>>>>>>>>>>>>>>>>>>>>");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A non-empty cached PIN is used directly. Otherwise the PIN comes back through
	 * onActivityResult. The RETRY button in the failure dialog also comes through here.
	 */
	private void fetchCardStatement() {
		
		if (!app.getUser_2().getPin().equals("")) {
			pin = app.getUser_2().getPin();
			submitCardServiceRequest();
		} else {
			showPassCodeDialog();
		}
	}
	
	/**
	 * Dismisses any open passcode dialog first. The task receives the PIN value current at this
	 * moment.
	 */
	private void submitCardServiceRequest() {

		if (passCodeDialog != null) {
			passCodeDialog.dismiss();
		}
		new MakeCardServiceRequestTask(pin).execute();
	}
	
	/**
	 * Each digit holder calls appendNumberToPIN with its own digit and the delete holder removes
	 * one digit. Go submits whatever has been typed; no length check is made here.
	 */
	private void setPassCodeClickListners() {
		layoutNumber1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(1);
			}
		});

		layoutNumber2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(2);
			}
		});

		layoutNumber3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(3);
			}
		});

		layoutNumber4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(4);
			}
		});

		layoutNumber5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(5);
			}
		});

		layoutNumber6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(6);
			}
		});

		layoutNumber7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(7);
			}
		});

		layoutNumber8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(8);
			}
		});

		layoutNumber9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(9);
			}
		});

		layoutNumber0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendNumberToPIN(0);
			}
		});

		layoutNumberDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeNumbeFromPIN();
			}
		});

		btnGo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				passCodeDialog.dismiss();
				submitCardServiceRequest();
			}
		});
	}	
	
	/**
	 * Adds the digit and one dot view, so the number of dots in layoutPinHolder tracks the PIN
	 * length.
	 */
	private void appendNumberToPIN(int number) {
		pin += String.valueOf(number);
		View padView = LayoutInflater.from(getActivity()).inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
		ImageView pinImage = (ImageView) padView.findViewById(R.id.pin_entry);
		pinImage.setImageResource(pinCircleDrawables());
		layoutPinHolder.addView(padView);
	}
	
	/**
	 * The PIN and the dot views are trimmed under separate guards, so delete on an empty entry
	 * does nothing.
	 */
	private void removeNumbeFromPIN() {
		if (pin.length() > 0) {
			pin = pin.substring(0, pin.length() - 1);
		}
		if (layoutPinHolder.getChildCount() > 0) {
			View padView = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
			ViewManager vgParent = (ViewManager)padView.getParent();
            vgParent.removeView(padView);
		}
	}

	
	/**
	 * Resets the PIN, inflates passcode_layout and binds every view, then calls setPassCodeViews,
	 * which needs those views bound. The dialog is shown dimmed and fullscreen.
	 */
	private void showPassCodeDialog_bkp() {

		resetPin();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		View passCodeView = LayoutInflater.from(getActivity()).inflate(R.layout.passcode_layout, null);

		txtPhoneNumber = (TextView) passCodeView.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView) passCodeView.findViewById(R.id.enter_pin_label);
		
		this.layoutPinHolder = (LinearLayout) passCodeView.findViewById(R.id.pin_holder);
		this.txtNumber1 = (TextView) passCodeView.findViewById(R.id.number_1);
		this.txtNumber2 = (TextView) passCodeView.findViewById(R.id.number_2);
		this.txtNumber3 = (TextView) passCodeView.findViewById(R.id.number_3);
		this.txtNumber4 = (TextView) passCodeView.findViewById(R.id.number_4);
		this.txtNumber5 = (TextView) passCodeView.findViewById(R.id.number_5);
		this.txtNumber6 = (TextView) passCodeView.findViewById(R.id.number_6);
		this.txtNumber7 = (TextView) passCodeView.findViewById(R.id.number_7);
		this.txtNumber8 = (TextView) passCodeView.findViewById(R.id.number_8);
		this.txtNumber9 = (TextView) passCodeView.findViewById(R.id.number_9);
		this.txtNumber0 = (TextView) passCodeView.findViewById(R.id.number_0);
		this.imgNumberDelete = (ImageView) passCodeView.findViewById(R.id.number_delete_image);
		
		this.txtNumberExtras1 = (TextView) passCodeView.findViewById(R.id.number_extras_1);
		this.txtNumberExtras2 = (TextView) passCodeView.findViewById(R.id.number_extras_2);
		this.txtNumberExtras3 = (TextView) passCodeView.findViewById(R.id.number_extras_3);
		this.txtNumberExtras4 = (TextView) passCodeView.findViewById(R.id.number_extras_4);
		this.txtNumberExtras5 = (TextView) passCodeView.findViewById(R.id.number_extras_5);
		this.txtNumberExtras6 = (TextView) passCodeView.findViewById(R.id.number_extras_6);
		this.txtNumberExtras7 = (TextView) passCodeView.findViewById(R.id.number_extras_7);
		this.txtNumberExtras8 = (TextView) passCodeView.findViewById(R.id.number_extras_8);
		this.txtNumberExtras9 = (TextView) passCodeView.findViewById(R.id.number_extras_9);
		this.txtNumberExtras0 = (TextView) passCodeView.findViewById(R.id.number_extras_0);
		
		this.layoutNumber1 = (LinearLayout) passCodeView.findViewById(R.id.number_1_holder);
		this.layoutNumber2 = (LinearLayout) passCodeView.findViewById(R.id.number_2_holder);
		this.layoutNumber3 = (LinearLayout) passCodeView.findViewById(R.id.number_3_holder);
		this.layoutNumber4 = (LinearLayout) passCodeView.findViewById(R.id.number_4_holder);
		this.layoutNumber5 = (LinearLayout) passCodeView.findViewById(R.id.number_5_holder);
		this.layoutNumber6 = (LinearLayout) passCodeView.findViewById(R.id.number_6_holder);
		this.layoutNumber7 = (LinearLayout) passCodeView.findViewById(R.id.number_7_holder);
		this.layoutNumber8 = (LinearLayout) passCodeView.findViewById(R.id.number_8_holder);
		this.layoutNumber9 = (LinearLayout) passCodeView.findViewById(R.id.number_9_holder);
		this.layoutGo = (LinearLayout) passCodeView.findViewById(R.id.go_holder);
		this.layoutNumber0 = (LinearLayout) passCodeView.findViewById(R.id.number_0_holder);
		this.layoutNumberDelete = (LinearLayout) passCodeView.findViewById(R.id.number_delete_holder);
		this.btnGo = (Button) passCodeView.findViewById(R.id.go_button);
		setPassCodeViews();
		builder.setView(passCodeView);
		
		passCodeDialog = builder.create();
		WindowManager.LayoutParams layoutParams = passCodeDialog.getWindow().getAttributes();
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		passCodeDialog.getWindow().setAttributes(layoutParams);
		passCodeDialog.show();
	}

	/**
	 * Needs the views bound and the fonts loaded, and reads the user's phone number from app. It
	 * finishes by attaching the key listeners.
	 */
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
		
		// Set Text values
		txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());
		txtEnterPinLabel.setText("Enter Mobi PIN");
		
		setPassCodeClickListners();
	}

	/**
	 * The refill pushes six drawables, so pops return dot7, dot1, dot2, dot3, dot4, dot6, then the
	 * stack refills. resetPin does not reset the stack, so a new entry continues the cycle where
	 * the previous one stopped.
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
	
	/**
	 * The message is rendered from HTML. The dialog cannot be dismissed by back or an outside
	 * touch, so the user must choose: RETRY calls fetchCardStatement again, CANCEL finishes the
	 * host activity.
	 */
	private void showFailureResultDialog(String title, String message) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_results, null);
		TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView txtMessage = (TextView) dialogView.findViewById(R.id.summary);
		TextView txtYes = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialogView.findViewById(R.id.action_cancel);
		txtMessage.setText(MyApplication.getStyledTextFromHtml(message));
		txtTitle.setText(title);
		txtYes.setText("RETRY");
		txtCancel.setText("CANCEL");
		
		txtTitle.setTypeface(tf2);
		txtMessage.setTypeface(tf);
		txtYes.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		
		txtMessage.setLineSpacing(0, 1.3f);
		builder.setView(dialogView);
		resultDialog = builder.create();
		Window window = resultDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
	    window.setAttributes(layoutParams);
	    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    resultDialog.setCancelable(false);
	    resultDialog.setCanceledOnTouchOutside(false);

		txtYes.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// User wants to retry
	        	resultDialog.dismiss();
	        	fetchCardStatement();
	        }
	    });
		
		txtCancel.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {        	
	        	// User cancels services > close activity
	        	resultDialog.dismiss();
	        	getActivity().finish();
	        }
	    });
				
		resultDialog.show();
	}
	
	/**
	 * Request code 522 is the one onActivityResult checks for. The slide animations apply to the
	 * activity transition.
	 */
	private void showPassCodeDialog() {
		Intent i = new Intent(getActivity(), PasscodeActivity.class);
		startActivityForResult(i, 522);
		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}
	
	/**
	 * Only request code 522 is handled. A result other than RESULT_OK, or an empty temporary PIN,
	 * finishes the host activity instead of fetching.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 522) {
			if (this.app == null) {
				this.app = (MyApplication) getActivity().getApplication();
			}
			if (resultCode == Activity.RESULT_OK && this.app != null && this.app.getTempPin() != null && this.app.getTempPin().length() > 0) {
				onPinEntered(app.getTempPin());
			} else {
				// PIN entry cancelled or empty
				getActivity().finish();
			}
		}
	}

	/**
	 * Public entry point that stores the PIN and starts the request at once.
	 */
	public void onPinEntered(String pin) {

		this.pin = pin;
		submitCardServiceRequest();
	}
	
	private void resetPin() {	
		this.pin = "";
	}
	
	/**
	 * onPreExecute shows the loading state. doInBackground only fills the status and message
	 * fields and returns null. onPostExecute branches on status, not on the returned value.
	 */
	private class MakeCardServiceRequestTask extends AsyncTask<Integer, Void, Boolean> {

		private int status;
		private String statusMessage;
		private String dialogTitle;
		/**
		 * Per-task copy of the PIN, so later edits to the fragment's pin do not change a request
		 * in flight.
		 */
		private String pin;

		public MakeCardServiceRequestTask(String pin) {
			this.pin = pin;
		}
		
		@Override
		protected void onPreExecute() {
			showList(false);
		}

		@Override
		protected Boolean doInBackground(Integer... statusIds) {

			try {
				// Generate clientstamp
				MCrypt mCrypt = new MCrypt(app, true);
				String clientStamp = Utils.generateClientStamp(app, mCrypt);
				String accNumber = selectedCardMap.get(User.ACC_NUM_KEY).trim();
				String accName = selectedCardMap.get(User.ACC_NAME_KEY).trim();

				// Sends a "CARDSTAT" request that uses the selected card number as both the source
				// and the destination account and carries the card name.
				JSONObject responseData = ServerCommunication.makeCardServiceRequest(getActivity(), mCrypt, app, "CARDSTAT",
						app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), 
						app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, accNumber, 0.0, accNumber, accName, "", "", 1, clientStamp, "", "","", 1);
				
				// Status 1 means the message holds the statement text, which is reformatted before
				// parsing. Any other status leaves the message as the server's text.
				status = responseData.getInt("status");
				statusMessage = responseData.getString("message");
				if (status == 1) {
					statusMessage = Utils.formatCardStatement(statusMessage);
				}
				
			} catch (Exception e) {
				// Any exception sets status 4, which falls to the failure dialog in onPostExecute.
				// When the device is offline, the message adds a connectivity hint.
				status = 4;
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

			try {
				showList(true);
				// Status 404 leads to the profile reset dialog instead of the failure dialog.
				if (status == 404) {
					Utils.showProfileResetDialog(getActivity());
				} else if (status == 1) {
					// The PIN is stored on the user only after a successful response, so
					// fetchCardStatement reuses only a PIN the server accepted.
					app.getUser_2().setPin(pin);
					app.startResetPinTimer();
					populateCardStatementItems(statusMessage);
				} else {
					showFailureResultDialog("Sorry", statusMessage);
				}
			} catch (Exception e) {
				Log.e(">>>>>", ">>>>>>>exception>>>>");
			}
		}
	}

	/**
	 * Compares the date strings in reverse character order, so "B" sorts before "A". The result is
	 * newest first only when the date strings sort character by character in time order.
	 */
	public class DateComparator implements Comparator<AccountActivity>
	{
	    public int compare(AccountActivity o1, AccountActivity o2) {
	    	return o2.getDate().compareTo(o1.getDate());
	    }
	}

	/**
	 * Called from onActivityCreated after the adapter is attached.
	 */
	public void setListItemClickListener() {
	}

}
