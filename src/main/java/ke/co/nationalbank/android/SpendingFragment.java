/*
 * Shows one period's spending by category as a pie chart in a list header above a per-category
 * list, and opens the transactions of a tapped slice or row. At activity creation it zeroes and
 * re-sums the totals in DashboardActivity.lstCategoryBudgets from
 * DashboardActivity.accountActivities for the chosen period, copies the non-zero categories into
 * lstTransactionCategories, which the adapter shares by reference, then builds chart entries from
 * that same array. Because the list and the chart both walk that array by index, a row position
 * and a slice x-index name the same category.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpendingFragment extends Fragment {

	/**
	 * Bundle key under which create stores the period ID and onCreate reads it back.
	 */
	public static final String ARG_PERIOD_ID = "PERIODID";

	public static boolean showKeyboard;

	private DecimalFormat formatter;
	private AlertDialog resultDialog;

	private double periodTotalExpense;

	private TextView txtSpendingHeader;
	private PieChart chartSpending;

	private SpendingCategoryAdapter spendingCategoryAdapter;

	private Typeface tf, tf2, tfTitle;

	private static final boolean DEBUG = false;
	private MyApplication app;

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	private int ONLINE_LOADER_ID = 1;

	private int categoryID = 0;

	private long periodID;

	private ListView listView;
	/**
	 * These three lists run in parallel: index i in each refers to the same category, and setData
	 * rebuilds all three together.
	 */
	private ArrayList<Entry> spendingChart_yVals = new ArrayList<Entry>();
	private ArrayList<String> spendingChart_xVals = new ArrayList<String>();
	private ArrayList<Integer> spendingChart_transaction_categories = new ArrayList<Integer>();

	/**
	 * Shared by reference with the adapter, so entries that setupList puts here show up in the
	 * list without a new adapter.
	 */
	private SparseArray<TransactionCategory> lstTransactionCategories = new SparseArray<TransactionCategory>();

	/**
	 * Build the fragment through this factory so onCreate finds the period ID in its arguments,
	 * which the framework keeps when the fragment is recreated.
	 */
	public static SpendingFragment create(long periodID) {
		SpendingFragment f = new SpendingFragment();

		Bundle args = new Bundle();
		args.putLong(ARG_PERIOD_ID, periodID);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		periodID = getArguments().getLong(ARG_PERIOD_ID);

		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");
		tfTitle = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.speding_fragment, container, false);
		
		listView = (ListView) root.findViewById(android.R.id.list);
		
		return root;
	}
	
    /**
	 * ******************************************************************* LIFE
	 * CYCLE OVERRIDE METHODS *****************************************************************
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// US number format with ',' grouping, so 1234567.5 formats as "1,234,567.5".
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols decimalFormatSymbols = formatter
				.getDecimalFormatSymbols();
		decimalFormatSymbols.setGroupingSeparator(',');
		formatter.setDecimalFormatSymbols(decimalFormatSymbols);

		app = (MyApplication) getActivity().getApplication();

		// The array is still empty here; the adapter sees what setupList adds later because it
		// holds the same reference.
		spendingCategoryAdapter = new SpendingCategoryAdapter(getActivity(),
				app, lstTransactionCategories, formatter);
		
		// The order matters: the header must exist first because later steps write to
		// txtSpendingHeader and chartSpending, totals must be summed before setupList filters on
		// them, and the chart reads the filtered array.
		setupListHeader();
		initializeTransactionCategories();
		setupList();
		setupSpendingByCategoryViews();
		setListItemClickListener();
	}
	
	
	public void setListItemClickListener(){
		//set listview item click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	    		// the list header occupies position 0
	    		openAccountActivityListActivity(position - 1);
	        }
	        
	      });
	}
	

	/**
	 * Entries are keyed by category ID, so the SparseArray keeps them sorted by ID and the list
	 * and chart share that order; categories whose total is zero are left out.
	 */
	private void setupList() {
		lstTransactionCategories.clear();

		for (int t = 0; t < DashboardActivity.lstCategoryBudgets.size(); t++) {

			int key = DashboardActivity.lstCategoryBudgets.keyAt(t);
			TransactionCategory transactionCategory = DashboardActivity.lstCategoryBudgets
					.get(key);

			if (transactionCategory.getTotalExpense() != 0)
				lstTransactionCategories.put(
						transactionCategory.getCategoryID(),
						transactionCategory);

		}

		listView.setAdapter(spendingCategoryAdapter);
	}

	private void setupListHeader() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View listHeader = inflater.inflate(R.layout.spending_fragment_header,
				null, false);

		chartSpending = (PieChart) listHeader.findViewById(R.id.chart);
		txtSpendingHeader = (TextView) listHeader
				.findViewById(R.id.spending_by_category);
		txtSpendingHeader.setTypeface(tfTitle);

		listView.addHeaderView(listHeader);
	}	
	
    @Override
    public void onResume() {
      super.onResume();
      // Fetches the application object again if it is not yet set.
      if (app == null)
    	  app = (MyApplication)getActivity().getApplication();
    }
    
	/**
	 *******************************************************************
	 * LIFE CYCLE OVERRIDE METHODS ****************************************************************
	 */

	/**
	 * ***************************************************************** CUSTOM
	 * METHODS ***************************************************************
	 */

	private void initializeTransactionCategories() {
		Log.i(">>>>>>>>>>>>>>>", ">>>>>>>>>>" + periodID);

		// Months follow the key-set order of accountActivities: the first key is read as this
		// month and the second as last month.
		List<String> year_months = new ArrayList<String>(
				DashboardActivity.accountActivities.keySet());

		periodTotalExpense = 0;

		// Zeroing first keeps totals from growing on every call, since each pass adds onto the
		// shared budget objects.
		Utils.resetSpendingCategoryTotalExpenses(DashboardActivity.lstCategoryBudgets);

		if (periodID == SpendingPeriod.PERIOD_ID_THIS_MONTH) {
			// For example, two activities of 100 and 250 in one category leave that category at
			// 350 with a count of 2, and periodTotalExpense at 350.
			for (AccountActivity hist : DashboardActivity.accountActivities
					.get(year_months.get(0))) {
				periodTotalExpense += hist.getAmount();

				// Expects every activity's category ID to have an entry in lstCategoryBudgets.
				TransactionCategory cat = DashboardActivity.lstCategoryBudgets
						.get(hist.getCategoryID());

				cat.setTotalExpense(cat.getTotalExpense() + hist.getAmount());
				cat.setNumberTransactions(cat.getNumberTransactions() + 1);
			}

			txtSpendingHeader.setText(Utils.getDefaultCurrency(app) + " "
					+ DashboardActivity.totalExpensesMap.get(year_months.get(0)));
		} else if (periodID == SpendingPeriod.PERIOD_ID_LAST_MONTH
				&& DashboardActivity.accountActivities.size() > 1) {
			// Reached only when a second month key exists; with a single key, a last-month request
			// falls to the else branch, which sums every month present.
			for (AccountActivity hist : DashboardActivity.accountActivities
					.get(year_months.get(1))) {
				periodTotalExpense += hist.getAmount();

				TransactionCategory cat = DashboardActivity.lstCategoryBudgets
						.get(hist.getCategoryID());

				cat.setTotalExpense(cat.getTotalExpense() + hist.getAmount());
				cat.setNumberTransactions(cat.getNumberTransactions() + 1);
			}

			txtSpendingHeader.setText(Utils.getDefaultCurrency(app) + " "
					+ DashboardActivity.totalExpensesMap.get(year_months.get(1)));
		} else {
			// Any other period ID, including PERIOD_ID_LAST_3_MONTHS, sums the activities of every
			// month key.
			for (String year_month : year_months) {
				for (AccountActivity hist : DashboardActivity.accountActivities
						.get(year_month)) {
					periodTotalExpense += hist.getAmount();

					TransactionCategory cat = DashboardActivity.lstCategoryBudgets
							.get(hist.getCategoryID());

					cat.setTotalExpense(cat.getTotalExpense() + hist.getAmount());
					cat.setNumberTransactions(cat.getNumberTransactions() + 1);
				}
			}
		}

	}

	private void setupSpendingByCategoryViews() {
		txtSpendingHeader.setText(Utils.getDefaultCurrency(app) + " "
				+ formatter.format(periodTotalExpense));
		txtSpendingHeader.setText("Spending");
		
		// Publishes the summed total on the shared selected period so other screens can read it.
		DashboardActivity.selectedSpendingPeriod.setTotalExpense(periodTotalExpense);

		setupSpendingChart(periodTotalExpense);
	}

	private void openAccountActivityListActivity(int adapterPos) {
		try {
            // The chosen category is handed over through a static field that the list screen
            // reads; any exception while picking it or starting the activity is logged and the tap
            // does nothing.
            AccountActivityListFragment.transactionCategory = lstTransactionCategories.valueAt(adapterPos);

			Intent intent = new Intent(getActivity(),
					AccountActivityListActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.right_slide_in,
					R.anim.right_slide_out);
		} catch (Exception e) {
			Log.e(">>>>>", ">>>>>>>>>>" + e);
		}
	}

	private void setupSpendingChart(double totalExpense) {
		chartSpending.setUsePercentValues(false);
		chartSpending.setCenterTextSize(20);
		chartSpending.setDrawCenterText(true);

		// The chart's center shows the period total in the same grouped format as the list
		// amounts.
		chartSpending.setCenterText("" + formatter.format(totalExpense));

		// Hole radius is a percentage of the pie's radius.
		chartSpending.setHoleRadius(54f);
		chartSpending.setDescription("");

		chartSpending.setDrawHoleEnabled(true);

		chartSpending.setRotationAngle(0);
		// enable rotation of the chart by touch
		chartSpending.setRotationEnabled(true);

		chartSpending.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, int dataSetIndex,
					Highlight highlight) {
				if (e == null){					
					return;
				}					
				// The x-index equals the category's position in lstTransactionCategories, because
				// setData numbers entries 0, 1, 2 in that array's order.
				openAccountActivityListActivity(e.getXIndex());
			}

			@Override
			public void onNothingSelected() {

			}
		});

		setData(45, 100);

		chartSpending.animateXY(1500, 1500);
		chartSpending.animateX(2500);

		chartSpending.invalidate();
	}

	private void setData(int count, float range) {

		// Clearing keeps a repeated call from appending a second copy of every slice.
		spendingChart_yVals.clear();
		spendingChart_xVals.clear();
		spendingChart_transaction_categories.clear();

		ArrayList<Integer> colors = new ArrayList<Integer>();

		int index = 0;

		// Walking keyAt then get visits entries in the same order as valueAt, which the list and
		// the click handler use.
		for (int t = 0; t < lstTransactionCategories.size(); t++) {

			int key = lstTransactionCategories.keyAt(t);
			TransactionCategory transactionCategory = lstTransactionCategories
					.get(key);

			spendingChart_xVals.add(transactionCategory.getName());

			// For example, categories with IDs 3 and 7 and totals 500 and 120 become entries (500,
			// 0) and (120, 1), labelled at x positions 0 and 1.
			spendingChart_yVals.add(new Entry(
					(float) transactionCategory.getTotalExpense(), index++));

			spendingChart_transaction_categories.add(transactionCategory
					.getCategoryID());

		}

		PieDataSet set1 = new PieDataSet(spendingChart_yVals, "");

		set1.setSliceSpace(8f);

		// Slices take their colors from the chart library's preset palette, in slice order.
		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		set1.setColors(colors);

		PieData data = new PieData(spendingChart_xVals, set1);

		chartSpending.setData(data);
		// undo all highlights
		chartSpending.highlightValues(null);
		chartSpending.invalidate();

	}

}
