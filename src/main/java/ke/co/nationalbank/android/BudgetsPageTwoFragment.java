/*
 * Compares this month's spending with the total of its budgets. It shows either a bar measured
 * against the day of the month, or a link to set budgets. initializeFragment takes the first month
 * key of DashboardActivity.accountActivities, gets its total from totalExpensesMap, and adds up
 * the budget amounts in DashboardActivity.lstCategoryBudgets, storing the results in totalExpenses
 * and budgetTotal. onActivityCreated then chooses the layout from those fields. The pie chart
 * methods build a one- or two-slice donut from the same two values.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BudgetsPageTwoFragment extends Fragment{
	
	private static final boolean	DEBUG	=	false;
	
	private SharedPreferences	settings;
	private SharedPreferences.Editor	editor;
	private MyApplication app;
	private Typeface tf, tf2	/* regular */, tfTitle;
	private	PieChart	chart;
	private LinearLayout	linkSetBudgets, layoutBudgetsInfo, layoutViewBudgets, layoutBudgetsTodayIndicator;
	
	private	TextView	txtHeader, txtViewBudgets, txtLeftLabel,
			txtTotalExpensesLabel, txtTotalBudgetLabel, txtTotalExpenses, txtTotalBudget,
			txtMonthName, txtBudgetsIndicator;
	
	private	DecimalFormat		formatter;
	/**
	 * Both values stay 0 when there are no months, which sends onActivityCreated to the
	 * set-budgets branch.
	 */
	private	double	totalExpenses = 0, budgetTotal = 0;
	private	List<String>	keys;	

	
	public BudgetsPageTwoFragment(){
		
	}
	
	public	static	BudgetsPageTwoFragment	create(){
		
		BudgetsPageTwoFragment	fragment	=	new	BudgetsPageTwoFragment();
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
				R.layout.budgets_two_fragment, container, false);	
				
		layoutBudgetsInfo	=	(LinearLayout)	rootView.findViewById(R.id.layout_budgets_info);
		linkSetBudgets = (LinearLayout)	rootView.findViewById(R.id.link_set_budgets);
		chart 	= 	(PieChart)	rootView.findViewById(R.id.chart);
		txtHeader	=	(TextView)	rootView.findViewById(R.id.header);
		
		txtTotalExpenses	=	(TextView)	rootView.findViewById(R.id.expenses_total);
		txtTotalExpensesLabel	=	(TextView)	rootView.findViewById(R.id.expenses_total_label);
		
		txtTotalBudget	=	(TextView)	rootView.findViewById(R.id.budget_total);
		txtTotalBudgetLabel	=	(TextView)	rootView.findViewById(R.id.budget_total_label);
		txtLeftLabel	=	(TextView)	rootView.findViewById(R.id.left_label);
		
		txtMonthName	=	(TextView)	rootView.findViewById(R.id.month_name);
		
		layoutViewBudgets = (LinearLayout)	rootView.findViewById(R.id.layout_view_budget);
		txtViewBudgets	=	(TextView)	rootView.findViewById(R.id.view_budget_text);
		
		layoutBudgetsTodayIndicator	=	(LinearLayout)	rootView.findViewById(R.id.budgets_today_indicator);
		txtBudgetsIndicator	=	(TextView)	rootView.findViewById(R.id.budgets_indicator);
				
		return	rootView;		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication)	getActivity().getApplication();
				
		settings	=	getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor	=	settings.edit();
	
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		
		DecimalFormatSymbols	symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		formatter.setDecimalFormatSymbols(symbols);
	
		// The order matters. setClickListeners calls getView, which returns the view only after
		// onCreateView. initializeFragment must run before the test below, because that test reads
		// budgetTotal.
		setTextTypeFaces();
		setClickListeners();
		initializeFragment();
		
		// Requiring budgetTotal above 0 also keeps setBudgetsIndicator from dividing by zero.
		if (DashboardActivity.budgetsSet && !DashboardActivity.totalExpensesMap.isEmpty() && budgetTotal > 0
){		
			linkSetBudgets	.setVisibility(View.GONE);
			layoutBudgetsInfo	.setVisibility(View.VISIBLE);
			
			// The month label uses the date of the first activity of the first month, so that
			// month's list must not be empty.
			keys = new ArrayList<String>(DashboardActivity.accountActivities.keySet());
			DashboardActivity.totalExpensesMap.get(keys.get(0));
			
			txtMonthName.setText(Utils.formatMysqlDate_Month(DashboardActivity.accountActivities.get(keys.get(0)).get(0).getDate()));
			
			// The pie chart is hidden in both branches, so only the bar indicator is drawn.
			if(DashboardActivity.accountActivities.size() > 0){
				chart.setVisibility(View.GONE);
				setBudgetsIndicator();
			}
			else{
				chart.setVisibility(View.GONE);				
			}
					
			// The info panel aligns the header and month to the left. The empty state centres
			// them.
			txtMonthName.setGravity(Gravity.LEFT);
			txtHeader.setGravity(Gravity.LEFT);
			
		}
		else{
			txtMonthName.setText(Utils.formatTimeNow_Month_Year(Utils.getTimeNow()));
			linkSetBudgets	.setVisibility(View.VISIBLE);
			layoutBudgetsInfo	.setVisibility(View.GONE);
			
			txtMonthName.setGravity(Gravity.CENTER_HORIZONTAL);
			txtHeader.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		
	}
	
	/**
	 * Sets two layout weights on a scale of 100. The first is the spent share of the budget,
	 * capped at 100, and the "left" label is hidden once spending reaches the budget. The second
	 * is today's share of the month. Example: 3000 spent of 4000 gives 75, and day 15 of a 30-day
	 * month gives 50. Since 50 is not above 75, the bar turns red. Spending only 1000 would give
	 * 25 and a green bar.
	 */
	private void setBudgetsIndicator() {
		
		// The quotient is cast to float and then scaled. For example, 4500 of 4000 gives 112.5
		// before the cap brings it to 100.
		float	w = (float) (totalExpenses / budgetTotal) * 100;	
		
		if(w >= 100){
			txtLeftLabel.setVisibility(View.GONE);
			w = 100;
		}
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtBudgetsIndicator.getLayoutParams();
		params.weight	=	w;
		
		txtBudgetsIndicator.setLayoutParams(params);
		
		// Today ...
		Calendar calendar = Calendar.getInstance();
		
		// days is a float so that the division below is not integer division. On the last day of
		// the month, w2 is exactly 100.
		float days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		float	w2 = calendar.get(Calendar.DAY_OF_MONTH) / days * 100;	
		
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) layoutBudgetsTodayIndicator.getLayoutParams();
		params2.weight	=	w2;
		
		layoutBudgetsTodayIndicator.setLayoutParams(params2);
		
		if(w2 > w)
			txtBudgetsIndicator.setBackgroundResource(R.drawable.card_bg_rect_loan_header_green);
		else
			txtBudgetsIndicator.setBackgroundResource(R.drawable.card_bg_rect_loan_header_budgets_red);
		
		
	}

	private	void	setTextTypeFaces(){
		
		txtHeader.setTypeface(tfTitle);
		txtMonthName	.setTypeface(tf2);
		
		txtTotalExpensesLabel.setTypeface(tf);
		txtTotalBudgetLabel.setTypeface(tf);
		
		txtTotalExpenses.setTypeface(tf2);
		txtTotalBudget.setTypeface(tf2);
			
		txtViewBudgets	.setTypeface(tfTitle);
		txtLeftLabel	.setTypeface(tf);
		
	}

	
	/**
	 * Only categories that already have expenses add their budget amount. For example, budgets of
	 * 2000 and 1500 plus a third of 1000 with no expense give 3500. The left label can go
	 * negative: 4000 spent of 3500 shows "-500 left".
	 */
	public	void	initializeFragment(){
		
		if(DashboardActivity.accountActivities.size() > 0){	// At least one month
		
			List<String> keys = new ArrayList<String>(
					DashboardActivity.accountActivities.keySet());
	
			// The Double is unboxed, so the first month key must have a total in totalExpensesMap.
			totalExpenses = DashboardActivity.totalExpensesMap.get(keys.get(0));
			// budgetTotal is reset before summing. Because the method is public and may be called
			// again, this keeps totals from piling up across calls.
			budgetTotal	=	0;
			
			for(int i	=	0 ; i < DashboardActivity.lstCategoryBudgets.size(); i++){
				
				int	key	=	DashboardActivity.lstCategoryBudgets.keyAt(i);
				TransactionCategory	transactionCategory	=	DashboardActivity.lstCategoryBudgets.get(key);
				
				if(transactionCategory.getTotalExpense() > 0){
					budgetTotal	+=	transactionCategory.getAmount();
				}
				
			}
			
			txtTotalExpenses
			.setText(Utils.getDefaultCurrency(app) + " "
					+ formatter.format(totalExpenses) + " / " + formatter.format(budgetTotal));
			txtTotalBudget
			.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(budgetTotal));
			txtLeftLabel
			.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(budgetTotal - totalExpenses) + " left");
		
		}
		
	}	
	
	/**
	 * Configures a donut with a 72 percent hole, no rotation and a centre text, fills it through
	 * setData, then animates it and sets the legend's form.
	 */
	private	void	setupChart(){
		        
		chart.setUsePercentValues(false);
		chart.setCenterTextSize(13f);
		chart.setDrawCenterText(true);
		
		chart.setHoleRadius(72f);
		
		chart.getLegend().setEnabled(false);
		
		chart.setDescription("");

		chart.setDrawHoleEnabled(true);
		chart.setRotationAngle(0);

		chart.setRotationEnabled(false);

		// add a selection listener
		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {				
			}

			@Override
			public void onNothingSelected() {
			}
		});

		setData(45, 100);

		chart.animateXY(1500, 1500);
		chart.animateX(2500);
		
		// get the legend
		Legend l = chart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setForm(Legend.LegendForm.SQUARE);
		l.setFormToTextSpace(15f);
		l.setFormSize(12f);
	
		chart.invalidate();
	}

	/**
	 * When spending reaches the budget, the chart gets a single expense slice. Otherwise there are
	 * two slices, and the expense slice's colour depends on whether half the budget is spent.
	 * Example: 600 of 1000 gives 60 percent, the button_color_7 colour and centre text "60.00%".
	 * 300 of 1000 gives 30 percent and the theme_primary colour.
	 */
	private void setData(int count, float range) {

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Integer> colors = new ArrayList<Integer>();

		double	percent = totalExpenses / budgetTotal * 100;
		
		if (percent >= 100){
		
			colors.add(getResources().getColor(R.color.button_color_7));
			
			xVals.add("Expense");	
			yVals1.add(new Entry((float) totalExpenses, 0));
			
		}else{
			
			if (percent >= 50)
				colors.add(getResources().getColor(R.color.button_color_7));
			else // Has not hit the halfway mark
				colors.add(getResources().getColor(R.color.theme_primary));
				
			colors.add(getResources().getColor(R.color.background_card_ui));
					
			xVals.add("Expense");
			xVals.add("Remaining");
					
			yVals1.add(new Entry((float) totalExpenses, 1));
			yVals1.add(new Entry((float) budgetTotal, 0));
		}
		
		// String.format uses the default locale, so the decimal separator here can differ from the
		// US formatter used for the amounts.
		chart.setCenterText(String.format("%.2f",percent) + "%");
		
		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(0f);
		
		dataSet.setColors(colors);

		PieData data = new PieData(xVals, dataSet);

		chart.setData(data);

		// undo all highlights
		chart.highlightValues(null);

		// update pie chart
		chart.invalidate();

	}
	
	/**
	 * Setting any click listener makes the root view clickable. Taps on empty space are then
	 * consumed by it instead of reaching views behind the fragment.
	 */
	private void setClickListeners(){
		
		this.getView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		linkSetBudgets.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				goToBudgetSettings();
			}			
		});
		
	}
	
	private void goToBudgetSettings() {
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
