/*
 * Shows one month's transactions as a list, under a header with the month name, credit and debit
 * totals, and two pie charts. The month and the credit/debit/all filter come from the static
 * fields monthActivity and type, which must be set before the host activity is created.
 * onActivityCreated fills statementTransactions from the month, builds the header and charts, then
 * attaches the adapter. If monthActivity is null, the host activity is finished instead.
 */
package ke.co.nationalbank.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("InflateParams")
public class TransactionsFragment extends ListFragment {
	
	/**
	 * Shared static source of data for every instance. It is read in onActivityCreated and by each
	 * header and chart helper.
	 */
	public static MonthActivity monthActivity;
	
	/**
	 * Filter for populateTransactions. Any value other than the credit or debit constant shows all
	 * transactions.
	 */
	public static String type = Transaction.TRANSACTION_TYPE_ALL;
	
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	
	private View headerView;
	
	/**
	 * tf is the light face, used for the month label and the chart centre text. tf2 is the regular
	 * face, used for the two amount labels.
	 */
	private Typeface tf;
	private Typeface tf2;
	
	/**
	 * Backing list handed to the adapter. It is cleared and refilled in place, so the adapter
	 * keeps the same list instance.
	 */
	private ArrayList<Transaction> statementTransactions = new ArrayList<Transaction>();
	private TransactionAdapter transactionAdapter;
	
	private MyApplication app;
	
	private DecimalFormat formatter;
	
	private AlertDialog resultDialog;
	
	private ListView listView;
	
	// Debugging
	private static final boolean D = false;
	
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	
	/**
	 * Create a new instance of TransactionsFragment.
	 */
	public static TransactionsFragment create() {
		final TransactionsFragment fragment = new TransactionsFragment();
        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set fonts
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.transactions_fragment, container, false);
				
		// the ListView widget
		listView = (ListView) rootView.findViewById(android.R.id.list);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        app = (MyApplication) getActivity().getApplication();
        
		settings = getActivity().getSharedPreferences("sampleDevNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		
		editor = settings.edit();
		
		// US-locale number format with ',' as the grouping separator. For example, 1234567.5
		// formats as "1,234,567.5".
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
		
		// Without a month there is nothing to show. The host activity is closed and no list,
		// header or adapter is set up.
		if (monthActivity == null){
			getActivity().finish();
			return;
		}
		
		populateTransactions();
        
        // set the Adapter to display the transactions
        transactionAdapter = new TransactionAdapter(getActivity(), app, statementTransactions, formatter);
        
        // The header is added before setAdapter because older platform versions reject
        // addHeaderView once an adapter is set.
        setupListHeader();
        
        listView.setAdapter(transactionAdapter);
	}
	
	private void populateTransactions(){
		// Clearing first keeps a repeated call from adding the same transactions twice.
		statementTransactions.clear();
		 if (type.equals(Transaction.TRANSACTION_TYPE_CREDIT)){
			 for(Transaction transaction:monthActivity.getTransactionsAlt()){
				 if (transaction.getType().equals(Transaction.TRANSACTION_TYPE_CREDIT)){
					 statementTransactions.add(transaction);
				 }
			 }
		 }else if (type.equals(Transaction.TRANSACTION_TYPE_DEBIT)){
			 for(Transaction transaction:monthActivity.getTransactionsAlt()){
				 if (transaction.getType().equals(Transaction.TRANSACTION_TYPE_DEBIT)){
					 statementTransactions.add(transaction);
				 }
			 }
		 }else{
			 // The fallback branch copies every transaction unfiltered, whatever the value of
			 // type.
			 statementTransactions.addAll(monthActivity.getTransactionsAlt());
		 }
	}
	
	/**
	 * Inflates the month summary layout and fills the labels with the currency and formatted
	 * totals. It draws one chart per side and then adds the view as the list's header.
	 */
	private void setupListHeader(){
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.monthly_activity_layout, null, false);
		
		TextView monthLabelTextView = (TextView) headerView.findViewById(R.id.month_name);
		TextView amountCreditTextView = (TextView) headerView.findViewById(R.id.amount_credit);
		TextView amountDebitTextView = (TextView) headerView.findViewById(R.id.amount_debit);
		PieChart pieChartCredit = (PieChart) headerView.findViewById(R.id.pie_chart_credit);
		PieChart pieChartDebit = (PieChart) headerView.findViewById(R.id.pie_chart_debit);
		
		monthLabelTextView.setTypeface(tf);
		amountCreditTextView.setTypeface(tf2);
		amountDebitTextView.setTypeface(tf2);
			
		monthLabelTextView.setText(monthActivity.getMonth().toUpperCase());
		amountCreditTextView.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(monthActivity.getTotalCredits()));
		amountDebitTextView.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(monthActivity.getTotalDebits()));
		
		setupPieChart(pieChartCredit, monthActivity, true);
		setupPieChart(pieChartDebit, monthActivity, false);
		
		getListView().addHeaderView(headerView);
	}
	
	/**
	 * Styles a donut chart whose centre text is this side's share of credits plus debits. With
	 * credits 3000 and debits 1000, the credit chart shows "75%" in the client colour and the
	 * debit chart shows "25%" in red. If both totals are zero, the division yields NaN and
	 * Math.round(NaN) is 0, so both centres read "0%".
	 */
	private void setupPieChart(PieChart pieChart, MonthActivity monthActivity, boolean setupCredit){
		pieChart.setUsePercentValues(false);
		pieChart.setDrawSliceText(false);
		pieChart.setCenterTextSize(20);
		pieChart.setDrawCenterText(true);
		
		int color;
		double fraction;
		if (setupCredit){
			color = ContextCompat.getColor(getActivity(), R.color.client_default_color);
			fraction = monthActivity.getTotalCredits();
			fraction = fraction / (monthActivity.getTotalCredits() + monthActivity.getTotalDebits());
		}else{
			color = ContextCompat.getColor(getActivity(), R.color.red_text_color);
			fraction = monthActivity.getTotalDebits();
			fraction = fraction / (monthActivity.getTotalCredits() + monthActivity.getTotalDebits());
		}
		
		pieChart.setCenterText(Math.round(fraction * 100) + "%");
		pieChart.setCenterTextColor(color);
		pieChart.setCenterTextTypeface(tf);
		// A 96% hole leaves only a thin ring around the centre percentage.
		pieChart.setHoleRadius(96f);
		pieChart.getLegend().setEnabled(false);
		pieChart.setDescription("");
		pieChart.setRotationEnabled(false);
		pieChart.setTouchEnabled(false);
		
		pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				// A null entry is ignored. Otherwise the listener only sets the static title used
				// by AccountActivityListActivity.
				if (e == null)
		            return;
				
				AccountActivityListActivity.actionBarTitle = "Activity";
			}

			@Override
			public void onNothingSelected() {
			}
		});
		
		
		setChartData(pieChart, monthActivity, setupCredit);
		
		
		Legend l = pieChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setForm(Legend.LegendForm.SQUARE);
		l.setFormToTextSpace(15f);
		l.setFormSize(12f);
		
		pieChart.invalidate();
	}
	
	/**
	 * Builds a two-slice data set: this side's total in its own colour, and the remainder of
	 * credits plus debits in the neutral colour. For credits 3000 and debits 1000, the credit
	 * chart gets slices 3000 ("CREDIT") and 1000 ("NaN"). The colour list order matches the entry
	 * indices 0 and 1.
	 */
	private void setChartData(PieChart pieChart, MonthActivity monthActivity, boolean setupCredit){
		ArrayList<Entry> values= new ArrayList<Entry>();
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		
		colors.clear();
		
		String valueLabel;
		float totalAmount = (float) (monthActivity.getTotalCredits() + monthActivity.getTotalDebits());
		float amount = 0f;
		if (setupCredit){
			amount = (float) monthActivity.getTotalCredits();
			colors.add(ContextCompat.getColor(getActivity(), R.color.client_default_color));
			valueLabel = "CREDIT";
		}else{
			amount = (float) monthActivity.getTotalDebits();
			colors.add(ContextCompat.getColor(getActivity(), R.color.red_text_color));
			valueLabel = "DEBIT";
		}
		colors.add(ContextCompat.getColor(getActivity(), R.color.chart_neutral));
		
		labels.add(valueLabel);
		labels.add("NaN");
		
		float nanAmount = totalAmount - amount;
		values.add(new Entry(amount, 0));
		values.add(new Entry(nanAmount, 1));
		
		PieDataSet dataSet = new PieDataSet(values, "");
		dataSet.setSliceSpace(0f);
		dataSet.setColors(colors);
		
		PieData data = new PieData(labels, dataSet);
		pieChart.setData(data);
		
		// Slice values are hidden, so the centre text is the only number shown.
		data.setDrawValues(false);

		// Clears any highlighted slice left from earlier data before redrawing.
		pieChart.highlightValues(null);
		pieChart.invalidate();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restores the application reference if it was lost before resume.
		if (app == null)
			app = (MyApplication) getActivity().getApplication();
	}
}
