/*
 * Shows the current month's total expenses beside the previous month's, plus a link that opens the
 * transaction list once budgets are set. All data comes from static fields on DashboardActivity.
 * The first key of accountActivities is treated as the current month and the second as the
 * previous one, and totalExpensesMap gives each month's total. onCreate loads the fonts,
 * onCreateView finds the views, and onActivityCreated fills them, so it needs both earlier steps
 * done. The bar chart is made visible only when at least two months exist.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BudgetsPageOneFragment extends Fragment{
	
	private static final boolean	DEBUG	=	false;
	
	private SharedPreferences	settings;
	private SharedPreferences.Editor	editor;
	private MyApplication app;
	/**
	 * tf (light) is used for labels and the month name, and tf2 for amounts. tf2 and tfTitle load
	 * the same regular font file.
	 */
	private Typeface tf, tf2	/* regular */, tfTitle;
	private BarChart	chart;
	private LinearLayout	layoutSetBudgets;
	
	private	TextView	txtHeader;
	private	TextView	txtTotalExpensesLabel, txtTotalPreviousExpensesLabel, txtTotalExpenses, txtTotalPreviousExpenses,
				txtSetBudgets, txtMonthName;
	private	DecimalFormat		formatter;
	/**
	 * initializeFragment sets these from the first two month keys. The previous total is 0 when
	 * there is only one month.
	 */
	private	double	totalExpense, totalPreviousExpense;
	private	List<String>	keys;
	private	String	monthName	=	"";

	
	public BudgetsPageOneFragment(){
		
	}
	
	public	static	BudgetsPageOneFragment	create(){
		
		BudgetsPageOneFragment	fragment	=	new	BudgetsPageOneFragment();
		return	fragment;		
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tfTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		
	}
	
	@Override
	public View	onCreateView(LayoutInflater	inflater, ViewGroup	container,
			Bundle	savedInstanceState){
		
		//Inflate a view 
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.budgets_one_fragment, container, false);	
				
		chart 	= 	(BarChart)	rootView.findViewById(R.id.chart);
		layoutSetBudgets	=	(LinearLayout)	rootView.findViewById(R.id.layout_set_budget);
		txtSetBudgets	=	(TextView)	rootView.findViewById(R.id.set_budget_text);
		txtHeader	=	(TextView)	rootView.findViewById(R.id.header);
		
		txtTotalExpenses	=	(TextView)	rootView.findViewById(R.id.expenses_total);
		txtTotalExpensesLabel	=	(TextView)	rootView.findViewById(R.id.expenses_total_label);
		
		txtTotalPreviousExpenses	=	(TextView)	rootView.findViewById(R.id.previous_expenses_total);
		txtTotalPreviousExpensesLabel	=	(TextView)	rootView.findViewById(R.id.previous_expenses_total_label);
		
		txtMonthName	=	(TextView)	rootView.findViewById(R.id.month_name);
				
		return	rootView;		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication)	getActivity().getApplication();
				
		settings	=	getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor	=	settings.edit();
	
		// Uses US formatting with ',' grouping whatever the device locale. Up to three fraction
		// digits are kept, so 12345.5 renders as "12,345.5".
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		
		DecimalFormatSymbols	symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		formatter.setDecimalFormatSymbols(symbols);
	
		// Typefaces can only be set after onCreateView has assigned the TextViews.
		// initializeFragment must run after app and formatter exist, because it formats amounts
		// with the app's currency.
		setTextTypeFaces();
		
		initializeFragment();
		
		// Rebuilds the key list into the field, which setChartData reads at indexes 0 and 1. The
		// month label uses the date of the first activity of the first month, so that month's list
		// must not be empty.
		keys = new ArrayList<String>(DashboardActivity.accountActivities.keySet());
		if(!keys.isEmpty()){
		DashboardActivity.totalExpensesMap.get(keys.get(0));
		
		txtMonthName.setText(Utils.formatMysqlDate_Month(DashboardActivity.accountActivities.get(keys.get(0)).get(0).getDate()));
		}
		
		// A comparison needs two or more months. With one month or none, the chart is removed from
		// the layout entirely.
		if(DashboardActivity.accountActivities.size() > 1){	
			chart.setVisibility(View.VISIBLE);
			setupChart();		
		}
		else{
			chart.setVisibility(View.GONE);
		}
		
	}
	
	private	void	setTextTypeFaces(){
		
		txtHeader.setTypeface(tfTitle);
		txtMonthName	.setTypeface(tf);
		
		txtTotalExpensesLabel.setTypeface(tf);
		txtTotalPreviousExpensesLabel.setTypeface(tf);
		
		txtTotalExpenses.setTypeface(tf2);
		txtTotalPreviousExpenses.setTypeface(tf2);
			
		txtSetBudgets	.setTypeface(tfTitle);
		
	}

	
	/**
	 * Fills the two totals and the link only when at least one month exists. Otherwise the amount
	 * texts stay as the layout defines them.
	 */
	private	void	initializeFragment(){
		
		if(DashboardActivity.accountActivities.size() > 0){	// At least one month
		
			// This local list is separate from the keys field, which onActivityCreated fills
			// afterwards.
			List<String> keys = new ArrayList<String>(
					DashboardActivity.accountActivities.keySet());
	
			// The Double is unboxed into a double, so each month key used here must have an entry
			// in totalExpensesMap. For example, totals 8000 and 6500 display as "8,000" and
			// "6,500" after the currency prefix.
			totalExpense = DashboardActivity.totalExpensesMap.get(keys.get(0));
			
			if(keys.size() > 1){	// At least two months
				totalPreviousExpense = DashboardActivity.totalExpensesMap.get(keys.get(1));
	
			} else {
				totalPreviousExpense = 0;
			}
			
			txtTotalExpenses
			.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(totalExpense));
			txtTotalPreviousExpenses
			.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(totalPreviousExpense));
		
		}
		
		// Both branches make the link visible. Only its label and its click action depend on
		// whether budgets are set.
		if(DashboardActivity.budgetsSet){		
			layoutSetBudgets	.setVisibility(View.VISIBLE);
		
			txtSetBudgets	.setText("View Transactions");
			
			layoutSetBudgets.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					showTransactionsList();
				}
			});
		
		}
		else{
			
			layoutSetBudgets	.setVisibility(View.VISIBLE);
			txtSetBudgets	.setText("Set Budget");
			
			layoutSetBudgets.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
				}
			});
		
		}
		
	}
	
	/**
	 * Puts a category with zero ids and amounts and an empty name into a static field before
	 * starting the list activity.
	 */
	private void showTransactionsList() {
		AccountActivityListFragment.transactionCategory = new TransactionCategory(0, 0, 0, "", R.color.client_default_color, R.color.client_default_color_darker, R.drawable.circle_outline_acc_acivity_list);
		startActivity(new Intent(getActivity(), AccountActivityListActivity.class));
		
	}
	
	private	void	setupChart(){
		        
		chart.invalidate(); // refresh
	
	}
	
	/**
	 * Builds one bar data set holding two bars: the previous month at x index 0 and the current
	 * month at index 1, labelled with three-letter month names. keys must hold at least two
	 * entries before this runs.
	 */
	private void	setChartData(int count, float range) {
		
		int	colorPrimaryDark	=	getResources().getColor(R.color.button_color_7);
		
		//Xaxis labels
        ArrayList<String> xVals	=	new ArrayList<String>();
        
        xVals.add(Utils.formatMysqlDate_Month(DashboardActivity.accountActivities.get(keys.get(1)).get(0).getDate(), "MMM"));
        xVals.add(Utils.formatMysqlDate_Month(DashboardActivity.accountActivities.get(keys.get(0)).get(0).getDate(), "MMM"));
        
        // y vals
        ArrayList<BarEntry> vals1 = new ArrayList<BarEntry>();
		        
        vals1.add(new BarEntry(
        		DashboardActivity.totalExpensesMap.get(keys.get(1)).floatValue(), 0));
        vals1.add(new BarEntry(
        		DashboardActivity.totalExpensesMap.get(keys.get(0)).floatValue(), 1));
 	
        BarDataSet set1 = new BarDataSet(vals1, "Expense");
		
        set1.setColor(colorPrimaryDark);
        // Leaves half of each bar's slot as empty space, which narrows the bars.
        set1.setBarSpacePercent(50f);
        
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        
        BarData	data	=	new	BarData(xVals, dataSets);
        
        data.setGroupSpace(110f);
                
        chart.setData(data);
        // The bars grow vertically over 700 ms. invalidate then redraws the chart with the new
        // data.
        chart.animateY(700);
        chart.invalidate(); // refresh
	}

	@Override
	public	void	onResume(){
		// Apart from this, app is only assigned in onActivityCreated. Here it is fetched again if
		// it is missing.
		super.onResume();
		if(app == null)
			app = (MyApplication)	getActivity().getApplication();
	}
	
}
