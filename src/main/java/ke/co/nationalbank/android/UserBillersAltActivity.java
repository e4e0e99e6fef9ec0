/*
 * Hosts an ExpandableListView whose groups expand and collapse on tap, backed by a
 * StockPortfolioAdapter over lstStocks. Fonts are loaded in onCreate, the layout and list view are
 * bound in onCreateView, and onActivityCreated builds the number formatter, settings, application
 * handle and adapter. The lifecycle runs onCreateView before onActivityCreated, so listView is set
 * by the time the click listener and adapter are attached to it.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class UserBillersAltActivity extends Fragment{

	private ImageView imgStockPortfolioChange;
	private RelativeLayout layoutHeader;
	private StockPortfolioAdapter stockPortfolioAdapter;
	protected ArrayList<Stock> lstStocks = new ArrayList<Stock>();
	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;
	private Typeface tfTitle;
	private MyApplication app;
	private SharedPreferences settings;
	private ExpandableListView listView;
	private SharedPreferences.Editor editor;
	private HomeCards homeCards;
	private TextView txtStockPortfolioInitialTrade;
	private TextView txtStockPortfolioInitialTradeLabel;
	private TextView txtStockPortfolioHeader;
	private TextView txtSeparatorHeader;
	private TextView txtSeparatorFooter;
	private TextView txtStockPortfolioChangeLabel;
	private TextView txtStockPortfolioChange;
	private DecimalFormat formatter;
	
	private AlertDialog stockPortfolioItemDetailsDialog;
	private AlertDialog resultDialog;
	private ArrayList<String> myStocksList = new ArrayList<String>();

	/**
	 * Factory that attaches an empty argument Bundle to a new instance.
	 */
	public static UserBillersAltActivity create(){
		
		Bundle args = new Bundle();
		
		UserBillersAltActivity fragment = new UserBillersAltActivity();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them after a
	 * configuration change or a process restart.
	 */
	public UserBillersAltActivity(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");
		tfTitle = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		
		
	}

	// onCreateView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.user_billers_alt, container,
				false);
		
		listView = (ExpandableListView) v.findViewById(R.id.stock_portfolio_list);

		return v;
	}

	// onActivityCreated
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// US-locale format with ',' as the grouping separator, e.g. 1234567.5 is formatted as
		// "1,234,567.5"; the cast assumes NumberFormat returns a DecimalFormat for this locale.
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		formatter.setDecimalFormatSymbols(symbols);
		
		settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs",
				Activity.MODE_PRIVATE);
		editor = settings.edit();
		
		app = (MyApplication) getActivity().getApplication();
		
		homeCards = UserUtils.initializeHomeCards(getActivity());
		
		// The adapter reads from lstStocks, and the click listener indexes the same list by group
		// position.
		stockPortfolioAdapter = new StockPortfolioAdapter(getActivity(), app, lstStocks, formatter);
		
		setupExpandableList();
		
		listView.setAdapter(stockPortfolioAdapter);
	}
	
	private void setupExpandableList(){
		
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// Assumes every group position is a valid index into lstStocks; get throws
				// IndexOutOfBoundsException otherwise.
				Stock selectedStock = lstStocks.get(groupPosition);
				
				if (parent.isGroupExpanded(groupPosition)) {
					
					listView.collapseGroup(groupPosition);
				} else {
	
					listView.expandGroup(groupPosition);
				}
				// Returning true marks the click as handled, so the list does not run its own
				// expand or collapse on top of this toggle.
				return true;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-reads the application handle only if it is still null.
		if (app == null) {

			app = (MyApplication) getActivity().getApplication();
		}
	}
}
