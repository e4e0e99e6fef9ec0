/*
 * Shows a spending dashboard. Once it has a PIN, it fetches account balances and statement lines,
 * then categorised transactions and budgets, and draws them as a pie or line chart with a
 * per-category budget list. Control runs from onActivityCreated through InitializeFragmentTask and
 * initializeTasks to initializeDashboard. That method either reuses the stored PIN or opens
 * PasscodeActivity and picks up again in onActivityResult. FetchMyNetWorthTask then starts
 * FetchTransactionsTask, whose success path calls setupMyTransactionViews. Results are kept in
 * static collections on DashboardActivity (accountActivities, totalExpensesMap,
 * lstCategoryBudgets, selectedSpendingPeriod), which the chart and list builders read back, and
 * other screens get their inputs through static fields set just before they start. ExportPdfTask
 * renders the dashboard layout to a PDF that is either opened or emailed.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fetch tasks cast the host activity to DashboardActivity, so the fetch path only works while
 * the fragment is attached to one. Most fields are view references bound in onCreateView; the
 * keypad fields are bound in showPassCodeDialog_alt instead.
 */
public class ExpenseTrackerFragment extends Fragment {

    /**
     * US-locale number format with ',' grouping, set in onActivityCreated. With the default
     * fraction settings, 1234.5678 formats as "1,234.568". The amounts in this fragment's labels
     * go through it, so it must be ready before any label is filled.
     */
    private DecimalFormat formatter;
    /**
     * Loaded from assets in onCreate; tf2 and tf3 come from the same font file.
     */
    private Typeface tf, tf2, tf3, tfTitle;

    private PieChart chartSpendingPie;
    private LineChart chartSpendingLine;
    private TextView txtSpendingPeriod, txtTotalExpense, txtbudget, txtRetry1, txtRetry2, txtPdfTitle, txtPdfSummary;

    private LinearLayout layoutNumber1, layoutNumber2, layoutNumber3, layoutNumber4, layoutNumber5,
            layoutNumber6, layoutNumber7, layoutNumber8, layoutNumber9, layoutNumber0, layoutNumberDelete,
            layoutGo, layoutChartCenterView, layoutRetry, layoutLoading, layoutPdfTitleHolder;
    private LinearLayout layoutExpenseTracker, layoutPinHolder, layoutHolder;
    private RelativeLayout layoutSpendingPeriod, layoutTotalExpense, layoutChartHolder, cretabudget;

    private TextView txtEnterPinLabel, txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5,
            txtNumber6, txtNumber7, txtNumber8, txtNumber9, txtNumber0;

    private ImageView linkChartTypeLine, linkChartTypePie;

    private MyApplication app;
    /**
     * passCodeDialog stays null unless showPassCodeDialog_alt has run, which is why
     * submitDashboardRequest checks it before dismissing. resultDialog holds the latest error
     * dialog so its own buttons can dismiss it.
     */
    private AlertDialog passCodeDialog, resultDialog;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Private preferences opened in onActivityCreated, where the editor is also obtained from
     * them.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    /**
     * Running sum built by setupSpendingData for the selected period. It is zeroed at the start of
     * each call and then copied onto DashboardActivity.selectedSpendingPeriod.
     */
    private double periodTotalExpense;
    private int budgetsPagerNumPages=1;

    /**
     * Static, so any class can set it. onResume clears it and rebuilds the spending views from the
     * cached data without a new network request.
     */
    public static boolean reloadOnResume = false;

    private MonthsAdapter monthsAdapter;

    /**
     * Current PIN. It comes from the stored user PIN, from the passcode activity result, or digit
     * by digit from the keypad. It is sent with both fetch requests and saved back to the user
     * after a successful transaction fetch. An empty string means no PIN has been entered.
     */
    private String pin = "";
    /**
     * Refilled by pinCircleDrawables whenever it is empty; each call pops one drawable.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<>();

    /**
     * Parallel lists rebuilt together by setData: index i in each list refers to the same pie
     * slice. That is how the slice-tap listener maps an entry's x index back to its category.
     */
    private ArrayList<Entry> spendingChart_yVals = new ArrayList<>();
    private ArrayList<String> spendingChart_xVals = new ArrayList<>();
    private ArrayList<TransactionCategory> spendingChart_transaction_categories = new ArrayList<>();
    private ArrayList<Integer> colors = new ArrayList<>();
    /**
     * Period choices with IDs 1, 2 and 3, matching the branches in setupSpendingData. Rebuilt in
     * setupSpendingSelectors and read by MonthsAdapter.
     */
    private ArrayList<SpendingPeriod> lstPeriods = new ArrayList<>();

    /**
     * Map keys for the current and previous month, taken from Utils in
     * initializeDateKeysAndlabels. FetchTransactionsTask seeds accountActivities and
     * totalExpensesMap under these keys, so they must be set before that task starts.
     */
    private String thisMonthDateKey, lastMonthDateKey;
    /**
     * Factory taking no arguments.
     */
    public static ExpenseTrackerFragment create() {
        return new ExpenseTrackerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is called here, so the fragment must already be attached. The fonts are
        // loaded once per fragment instance.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tfTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.expense_tracker_fragment, container, false);

        // Every view is bound here, before onActivityCreated starts the tasks that fill them.
        layoutPdfTitleHolder = (LinearLayout)rootView.findViewById(R.id.pdf_title_holder);
        txtPdfTitle = (TextView)rootView.findViewById(R.id.pdf_title);
        txtPdfSummary = (TextView)rootView.findViewById(R.id.pdf_summary);

        cretabudget = (RelativeLayout)rootView.findViewById(R.id.cretabudget);
        layoutSpendingPeriod = (RelativeLayout)rootView.findViewById(R.id.spending_period_holder);
        layoutTotalExpense = (RelativeLayout)rootView.findViewById(R.id.total_expense_holder);
        layoutChartHolder = (RelativeLayout)rootView.findViewById(R.id.chart_holder);
        layoutHolder = (LinearLayout)rootView.findViewById(R.id.layout_expense_tracker);
        layoutChartCenterView = (LinearLayout)rootView.findViewById(R.id.chart_center_view);
        chartSpendingPie = (PieChart)rootView.findViewById(R.id.pie_chart);
        chartSpendingLine = (LineChart)rootView.findViewById(R.id.line_chart);
        txtSpendingPeriod = (TextView)rootView.findViewById(R.id.spending_period_label);
        txtTotalExpense = (TextView)rootView.findViewById(R.id.label_total_expense);
        txtbudget = (TextView)rootView.findViewById(R.id.txtbudget);
        layoutExpenseTracker = (LinearLayout) rootView.findViewById(R.id.layout_expense_categories);
        linkChartTypeLine = (ImageView)rootView.findViewById(R.id.line_chart_image_link);
        linkChartTypePie = (ImageView)rootView.findViewById(R.id.pie_chart_image_link);
        layoutLoading = (LinearLayout)rootView.findViewById(R.id.loading_layout);
        layoutRetry = (LinearLayout)rootView.findViewById(R.id.retry_layout);
        txtRetry1 = (TextView)rootView.findViewById(R.id.retry_text_1);
        txtRetry2 = (TextView)rootView.findViewById(R.id.retry_text_2);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned here, and reassigned in onResume and onActivityResult if still null, because
        // the fetch tasks and initializeDashboard dereference it.
        app = (MyApplication)getActivity().getApplication();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        settings = getActivity().getSharedPreferences("sampleOwnerSampleBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        // The cast relies on NumberFormat.getInstance returning a DecimalFormat for Locale.US. The
        // changed grouping symbol only takes effect once the symbols are written back with
        // setDecimalFormatSymbols.
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        // Runs last so that app, settings and formatter are ready when initializeTasks runs on the
        // main thread after the background refresh.
        initializeFragment();

    }

    //initialize main
    private void initializeFragment() {
        // Runs on the thread-pool executor so it does not queue behind other AsyncTasks on the
        // default serial executor.
        new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //initialize keys and labels on first load
    private void initializeDateKeysAndlabels() {
        // The list is read by position. Entries 0 and 1 are the this-month and last-month map
        // keys. Entries 2 to 4 are the labels for this month, last month and the last three
        // months, stored on StatementFilterActivity's static fields for the period picker and the
        // period chosen after a fetch.
        ArrayList<String> result = Utils.getSpendingMonthDateKeysAndLabels();
        thisMonthDateKey = result.get(0);
        lastMonthDateKey = result.get(1);
        StatementFilterActivity.thisMonthLabel = result.get(2);
        StatementFilterActivity.lastMonthLabel = result.get(3);
        StatementFilterActivity.last3MonthsLabel = result.get(4);
    }

    /**
     * Order matters. The date keys and labels must exist before initializeDashboard can lead to
     * FetchTransactionsTask, and the listeners are attached before any data arrives so the retry
     * row works after a failed fetch.
     */
    private void initializeTasks() {
        initializeDateKeysAndlabels();
        setTextTypeFaces();
        setupListeners();
        initializeDashboard();
    }

    private void setupSpendingSelectors() {
        List<String> listOfDates = new ArrayList<>(DashboardActivity.accountActivities.keySet());

        int index1 = DashboardActivity.accountActivities.size();
        int index2 = DashboardActivity.accountActivities.size();

        // The header starts on the this-month label; setupSpendingData replaces it with the
        // selected period's label straight afterwards.
        String lblPeriod = StatementFilterActivity.thisMonthLabel;
        txtSpendingPeriod.setText(lblPeriod.toUpperCase());
        // A new list on each call, so repeated setup never duplicates the three entries. IDs 1 to
        // 3 are the same ones setupSpendingData branches on.
        lstPeriods = new ArrayList<>();
        lstPeriods.add(new SpendingPeriod(1, StatementFilterActivity.thisMonthLabel, 0));
        lstPeriods.add(new SpendingPeriod(2, StatementFilterActivity.lastMonthLabel, 0));
        lstPeriods.add(new SpendingPeriod(3, StatementFilterActivity.last3MonthsLabel, 0));

        // The adapter reads lstPeriods each time it draws, so it sees the list built just above.
        monthsAdapter = new MonthsAdapter();
        monthsAdapter.notifyDataSetChanged();

        // Both chart icons redraw from the current category totals. setupSpendingChart treats any
        // type other than SPENDING_CHART_TYPE_LINE as pie.
        linkChartTypePie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupSpendingChart(DashboardActivity.SPENDING_CHART_TYPE_PIE);
            }
        });

        linkChartTypeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupSpendingChart(DashboardActivity.SPENDING_CHART_TYPE_LINE);
            }
        });

        // Gives the picker its mode, the current selection position and a title through static
        // fields set before the activity starts. Nothing comes back through an activity result
        // here.
        layoutSpendingPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatementFilterActivity.type = 1;
                // Requires selectedSpendingPeriod to be non-null; FetchTransactionsTask sets it
                // before this listener is created.
                StatementFilterActivity.selectedIndex = DashboardActivity.selectedSpendingPeriod.getPosition();
                StatementFilterActivity.actionBarTitle = "Select Duration";
                Intent intent = new Intent(getActivity(), StatementFilterActivity.class);
                startActivity(intent);
            }
        });

    }

    private void setupListeners() {
        // Tapping the total opens the list of all activity rather than a single category.
        layoutTotalExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransactionsList();
            }
        });
        // Retry reruns the whole flow, reusing the stored PIN if one is set.
        layoutRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializeDashboard();
            }
        });
        cretabudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetBudgetsActivity.class );
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
        // Reassigns app if it is still null, because setupSpendingData reads it for the currency
        // label.
        if(app == null)
            app = (MyApplication)getActivity().getApplication();
        // The flag is cleared before reloading so a later resume does not reload again.
        // setupSpendingData assumes a successful fetch has already filled the spending maps and
        // selectedSpendingPeriod.
        if(reloadOnResume){
            reloadOnResume = false;
            setupSpendingData();
        }
    }

    private void setTextTypeFaces() {
        txtSpendingPeriod.setTypeface(tf);
        txtTotalExpense.setTypeface(tfTitle);
        txtRetry1.setTypeface(tf2);
        txtRetry2.setTypeface(tf2);
        txtbudget.setTypeface(tf);
        // The budget button's label is set in code rather than in the layout.
        txtbudget.setText("ADD / EDIT BUDGET");

    }

    private void initializeDashboard() {
        Log.e(">>>>>>", ">>>>>>>>>>>>>init expense tracker");
        // Requires getPin() to return non-null. A non-empty stored PIN skips the passcode screen;
        // an empty one opens PasscodeActivity, and the flow continues in onActivityResult.
        if(!app.getUser_2().getPin().equals("")){//pin already set
            pin = app.getUser_2().getPin();
            submitDashboardRequest();
        }else{
            String message = "Fetch statement for account "+app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY);
            // Opens PasscodeActivity for a result rather than the in-fragment keypad dialog.
            showPassCodeDialog();
        }
    }

    /**
     * Both fetch tasks start here. An empty PIN is refused; otherwise FetchMyNetWorthTask starts,
     * and its success path leads on to FetchTransactionsTask.
     */
    private void submitDashboardRequest(){
        //check if all fields are entered
        if (pin.equals("")) {// not entered
            // With an empty PIN only a toast appears; no request is made and no state changes.
            String message = "Please enter pin";
            Toast.makeText(getActivity(),  message, Toast.LENGTH_LONG).show();
        } else {
            //hide passcode dialog
            if(passCodeDialog != null)
                passCodeDialog.dismiss();
            //start dashboard process
            FetchMyNetWorthTask fetchMyNetWorthTask = new FetchMyNetWorthTask();
            // Runs on the thread-pool executor, like every fetch this fragment starts.
            fetchMyNetWorthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //Fetch my transactions
    private void fetchMytransactions() {
        // Called from FetchMyNetWorthTask.onPostExecute only after status 1, so transactions are
        // always fetched after balances.
        FetchTransactionsTask fetchAccountSummary = new FetchTransactionsTask();
        fetchAccountSummary.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Selectors come first because setupSpendingSelectors resets the period list and header label,
     * which setupSpendingData then overwrites with the selected period.
     */
    private void setupMyTransactionViews() {
        setupSpendingSelectors();
        setupSpendingData();
    }

    /**
     * Recomputes per-category totals for DashboardActivity.selectedSpendingPeriod from the cached
     * accountActivities, then redraws the total, the pie chart and the category list. It requires
     * FetchTransactionsTask to have filled the maps and the category list.
     */
    private void setupSpendingData(){


        Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>...........");
        List<String> listOfDates = new ArrayList<>(DashboardActivity.accountActivities.keySet());
        // Zeroed so each call sums from scratch.
        periodTotalExpense = 0;
//1 = THIS MONTH, 2 = LAST MONTH, 3 = LAST 3 MONTHS
        Utils.resetSpendingCategoryTotalExpenses(DashboardActivity.lstCategoryBudgets);
        //setup map
        if(DashboardActivity.selectedSpendingPeriod.getPeriodID() == 1){
            // Period 1 sums the this-month bucket. FetchTransactionsTask seeds that key, so the
            // lookup is non-null after a fetch. Each activity's category ID must exist in
            // lstCategoryBudgets, because the lookup result is used directly. For example,
            // activities of 200 and 300 in one category leave it with total 500 and 2
            // transactions, and periodTotalExpense at 500.
            for(AccountActivity activity : DashboardActivity.accountActivities.get(thisMonthDateKey)){
                periodTotalExpense += activity.getAmount();
                TransactionCategory category = DashboardActivity.lstCategoryBudgets.get(activity.getCategoryID());
                category.setTotalExpense(category.getTotalExpense()+activity.getAmount());
                category.setNumberTransactions(category.getNumberTransactions()+1);

            }
        }else if(DashboardActivity.selectedSpendingPeriod.getPeriodID() == 2 && DashboardActivity.accountActivities.size() >1){
            // Period 2 reads the last-month bucket only when the map holds more than one key;
            // otherwise every total stays at zero.
            for(AccountActivity activity : DashboardActivity.accountActivities.get(lastMonthDateKey)){
                periodTotalExpense += activity.getAmount();
                TransactionCategory category = DashboardActivity.lstCategoryBudgets.get(activity.getCategoryID());
                category.setTotalExpense(category.getTotalExpense()+activity.getAmount());
                category.setNumberTransactions(category.getNumberTransactions()+1);
            }
        }else if(DashboardActivity.selectedSpendingPeriod.getPeriodID() == 3){
            // Period 3 sums every bucket in accountActivities, whatever months the server
            // returned, not just three.
            for(String key : listOfDates){
                for(AccountActivity activity : DashboardActivity.accountActivities.get(key)){
                    periodTotalExpense += activity.getAmount();
                    TransactionCategory category = DashboardActivity.lstCategoryBudgets.get(activity.getCategoryID());
                    category.setTotalExpense(category.getTotalExpense()+activity.getAmount());
                    category.setNumberTransactions(category.getNumberTransactions()+1);

                    }
            }
        }

        // Stored on the shared period before the chart is drawn, because setupSpendingChartPie
        // reads this total back from selectedSpendingPeriod for its centre text.
        DashboardActivity.selectedSpendingPeriod.setTotalExpense(periodTotalExpense);
        //display values

        txtTotalExpense.setText(Utils.getDefaultCurrency(app)+" "+formatter.format(periodTotalExpense));
        txtSpendingPeriod.setText(DashboardActivity.selectedSpendingPeriod.getPeriodLabel().toUpperCase());
        // Each recomputation redraws as a pie, whatever chart type was last chosen.
        setupSpendingChart(DashboardActivity.SPENDING_CHART_TYPE_PIE);
        // The list is rebuilt after the totals because it filters and orders categories by the
        // totals just computed.
        setupExpenseCategories();
    }

    private void setupExpenseCategories() {

        // Cleared first, so repeated calls replace the rows instead of appending to them.
        layoutExpenseTracker.removeAllViews();
        ArrayList<TransactionCategory> lstTransactionCategoriesTemp = new ArrayList<>();
        double currentCategoryTotalExpense = 0;

        for(int i=0; i<DashboardActivity.lstCategoryBudgets.size(); i++){
            int key = DashboardActivity.lstCategoryBudgets.keyAt(i);
            TransactionCategory category = DashboardActivity.lstCategoryBudgets.get(key);
            //category has expenses or a budget
            if(category.getTotalExpense() != 0 || category.getAmount() != 0){
                // A category moves to the front only when it beats the largest total seen so far;
                // otherwise it is appended, so this is not a full sort. Totals 30, 50, 40 in key
                // order give 50, 30, 40, while 50, 30, 80 give 80, 50, 30. A budget-only category
                // (total 0) is appended.
                if(category.getTotalExpense() > currentCategoryTotalExpense){
                    lstTransactionCategoriesTemp.add(0, category);
                    currentCategoryTotalExpense = category.getTotalExpense();
                }else{
                    lstTransactionCategoriesTemp.add(category);
                }
            }
        }

        // Each category adds one separator and one row, in list order.
        for(TransactionCategory category : lstTransactionCategoriesTemp)
            addExpenseCategory(category);

    }

    /**
     * Only SPENDING_CHART_TYPE_LINE selects the line chart; any other value draws the pie.
     */
    private void setupSpendingChart(int type){
        if(type == DashboardActivity.SPENDING_CHART_TYPE_LINE){
            setupSpendingChartLine();
        }else{
            setupSpendingChartPie();
        }
    }

    /**
     * Enables touch, drag and pinch zoom on the line chart, fills it with per-month data and
     * animates it along x.
     */
    private void setupSpendingChartLine() {
        chartSpendingLine.setDescription("");
        chartSpendingLine.setNoDataTextDescription("No data");

        // enable touch gestures
        chartSpendingLine.setTouchEnabled(true);

        // enable scaling and dragging
        chartSpendingLine.setDragEnabled(true);
        chartSpendingLine.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        chartSpendingLine.setPinchZoom(true);

        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);

        // Fills the chart before the legend is read below, since the legend is built from the data
        // sets.
        setData_Line(45, 100);
        chartSpendingLine.animateX(2500);

        // get the legend (only possible after setting data)
        Legend l = chartSpendingLine.getLegend();
        l.setForm(Legend.LegendForm.LINE);
    }

    /**
     * Configures the pie, gives each category with spending one slice, and wires a slice tap to
     * that category's activity list.
     */
    private void setupSpendingChartPie() {
        // Registers a one-shot layout listener, so the overlay is positioned after the next layout
        // pass, once the pie has measured its centre circle.
        setCenterViewMargins();
        chartSpendingPie.setUsePercentValues(false);
        chartSpendingPie.setDrawSliceText(false);
        chartSpendingPie.setCenterTextSize(20f);
        chartSpendingPie.setDrawCenterText(false);
        // Reads the total that setupSpendingData stored on selectedSpendingPeriod, so that call
        // must come first.
        chartSpendingPie.setCenterText((Utils.getDefaultCurrency(app)+"\n"+formatter.format(DashboardActivity.selectedSpendingPeriod.getTotalExpense())));
        chartSpendingPie.setHoleRadius(80f);
        chartSpendingPie.getLegend().setEnabled(true);
        chartSpendingPie.setDescription("");
        chartSpendingPie.setRotationAngle(0);
        chartSpendingPie.setRotationEnabled(false);
        chartSpendingPie.getLegend().setStackSpace(20f);

        // enable touch gestures
        chartSpendingPie.setTouchEnabled(true);
        chartSpendingPie.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // A tap that resolves to no entry is ignored.
                if (e == null)
                    return;

                // The entry's x index is its position in the spendingChart lists set in setData,
                // so it picks the matching category. The category and its name go to the list
                // screen through static fields before it starts.
                AccountActivityListFragment.transactionCategory = spendingChart_transaction_categories.get(e.getXIndex());
                AccountActivityListActivity.actionBarTitle = AccountActivityListFragment.transactionCategory.getName();
                Intent intent = new Intent(getActivity(), AccountActivityListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // setData rebuilds the parallel lists the tap listener reads, so the listener and the
        // slices stay aligned after every redraw.
        setData(45, 100);
        chartSpendingPie.animateXY(1500, 1500);
        chartSpendingPie.animateX(2500);
        // get the legend (only possible after setting data)
        Legend l = chartSpendingPie.getLegend();
        // Legend styling is applied after setData, because the legend entries come from the data.
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormToTextSpace(5f);
        l.setFormSize(12f);
        l.setWordWrapEnabled(true);
        l.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_color_2));
        l.setTypeface(tf);
        l.setYEntrySpace((float)10);
        chartSpendingPie.invalidate();
    }

    /**
     * Builds the pie data from lstCategoryBudgets in key order. Each category with a non-zero
     * total gets a slice, a colour, an upper-case label and a place in
     * spendingChart_transaction_categories, all at the same index. For example, totals 0, 200 and
     * 50 give two slices: 200 at index 0 and 50 at index 1.
     */
    private void setData(int count, float range) {
        // All four lists are cleared together so their indexes never drift apart between redraws.
        spendingChart_yVals.clear();
        spendingChart_xVals.clear();
        spendingChart_transaction_categories.clear();
        colors.clear();
        int categoryCount = 0;
        for(int i=0; i<DashboardActivity.lstCategoryBudgets.size(); i++){
            int key = DashboardActivity.lstCategoryBudgets.keyAt(i);
            TransactionCategory category = DashboardActivity.lstCategoryBudgets.get(key);
            //only categories with expenses get a slice
            if(category.getTotalExpense() != 0){
                colors.add(ContextCompat.getColor(getActivity(), category.getCategoryColor()));
                spendingChart_xVals.add(category.getName().toUpperCase());
                // categoryCount is the slice's x index and also its position in every parallel
                // list.
                spendingChart_yVals.add(new Entry((float)category.getTotalExpense(),categoryCount));
                spendingChart_transaction_categories.add(category);
                categoryCount++;
            }
        }
        PieDataSet dataSet = new PieDataSet(spendingChart_yVals, "");
        dataSet.setSliceSpace(8f);
        dataSet.setColors(colors);

        PieData data = new PieData(spendingChart_xVals, dataSet);
        chartSpendingPie.setData(data);
        data.setDrawValues(false);
        // undo all highlights
        chartSpendingPie.highlightValues(null);
        chartSpendingPie.invalidate();
    }

    /**
     * Places layoutChartCenterView so its vertical middle sits on the pie's centre: top equals the
     * centre y minus half the view's height. A centre at 300 and a view 80 high give a top of 260.
     */
    private void setCenterViewMargins(){
        layoutChartHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the position is set once per
                // registration rather than on every later layout pass.
                layoutChartHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float top = chartSpendingPie.getCenterCircleBox().y - layoutChartCenterView.getHeight() / 2f;
                layoutChartCenterView.setTop((int)top);
            }
        });

    }

    /**
     * Builds one line for each category with spending. The x labels are the accountActivities keys
     * in the map's iteration order, and point j sums that category's amounts in month j. For
     * example, with keys A and B and a category that has 100 and 50 in A and nothing in B, its
     * line reads 150 then 0.
     */
    private void setData_Line(int count, float range) {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<LineDataSet> lineDataSets =  new ArrayList<>();

        List<String> listOfDates = new ArrayList<>(DashboardActivity.accountActivities.keySet());

        for (int j = 0; j < listOfDates.size(); j++)
            xVals.add(listOfDates.get(j));

        for(int i=0; i<DashboardActivity.lstCategoryBudgets.size(); i++){
            int key = DashboardActivity.lstCategoryBudgets.keyAt(i);
            TransactionCategory category = DashboardActivity.lstCategoryBudgets.get(key);
            //only categories with expenses get a line
            if(category.getTotalExpense() != 0) {
                ArrayList<Entry> yVals = new ArrayList<>();
                for (int j = 0; j < listOfDates.size(); j++) {
                    String dateKey = listOfDates.get(j);
                    float val = 0;
                    for (AccountActivity activity : DashboardActivity.accountActivities.get(dateKey)) {
                        // Compares against the lstCategoryBudgets key, which is the category ID
                        // each activity carries.
                        if (activity.getCategoryID() == key) {
                            val += activity.getAmount();
                        }
                    }
                    // A month with no matching activity still gets a zero point, so every line has
                    // one entry per x label.
                    yVals.add(new Entry(val, j));
                }

                LineDataSet set1;
                // create a dataset and give it a type
                set1 = new LineDataSet(yVals, "Stock price (Ksh)");

                // some formating is done here...
                set1.enableDashedLine(10f, 5f, 0f);
                // Every line gets the same colour and label; only the circle colours come from a
                // template list.
                set1.setColor(ContextCompat.getColor(getActivity(), R.color.stock_negative));
                set1.setCircleColor(ContextCompat.getColor(getActivity(), R.color.stock_negative));
                set1.setLineWidth(2.5f);
                set1.setCircleSize(4f);
                set1.setFillAlpha(65);
                set1.setFillColor(Color.BLACK);
                set1.setCircleColors(ColorTemplate.VORDIPLOM_COLORS);
                lineDataSets.add(set1);
            }
        }
        LineData lineData = new LineData(xVals, lineDataSets);
        // set data
        chartSpendingLine.setData(lineData);
        chartSpendingLine.invalidate();
    }

    /**
     * Attaches listeners to the keypad bound in showPassCodeDialog_alt. It must run after those
     * findViewById calls, since the layout fields are null until then.
     */
    private void setPassCodeClickListners(){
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


        layoutGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the PIN is checked, so an empty PIN leaves only the
                // toast on screen.
                passCodeDialog.dismiss();
                submitDashboardRequest();
            }
        });
    }

    /**
     * Appends the digit as text and adds one dot view to layoutPinHolder, so the number of dots
     * tracks pin.length().
     */
    private void appendNumberToPIN(int number){
        pin = pin + String.valueOf(number);
        View view = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry_alt, layoutPinHolder, false);
        layoutPinHolder.addView(view);
    }

    /**
     * Removes the last digit and the last dot. Both steps are guarded, so deleting from an empty
     * PIN changes nothing.
     */
    private void removeNumbeFromPIN(){
        if(pin.length() > 0)
            pin = pin.substring(0, pin.length()-1);
        if(layoutPinHolder.getChildCount() > 0) {
            View view = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager) view.getParent()).removeView(view);
        }
    }

    /**
     * Builds an in-fragment keypad dialog: clears the PIN, inflates the keypad, binds its views
     * and listeners through setPassCodeViews, then shows the dialog dimmed and fullscreen.
     */
    private void showPassCodeDialog_alt(String message){
        // Clears any earlier PIN so digits typed in this dialog start from nothing.
        resetPin();
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        View passcodeView = getActivity().getLayoutInflater().inflate(R.layout.passcode_layout_alt, null);

        txtEnterPinLabel = (TextView)passcodeView.findViewById(R.id.enter_pin_label);
        layoutPinHolder = (LinearLayout)passcodeView.findViewById(R.id.pin_holder);

        txtNumber1 = (TextView)passcodeView.findViewById(R.id.number_1);
        txtNumber2 = (TextView)passcodeView.findViewById(R.id.number_2);
        txtNumber3 = (TextView)passcodeView.findViewById(R.id.number_3);
        txtNumber4 = (TextView)passcodeView.findViewById(R.id.number_4);
        txtNumber5 = (TextView)passcodeView.findViewById(R.id.number_5);
        txtNumber6 = (TextView)passcodeView.findViewById(R.id.number_6);
        txtNumber7 = (TextView)passcodeView.findViewById(R.id.number_7);
        txtNumber8 = (TextView)passcodeView.findViewById(R.id.number_8);
        txtNumber9 = (TextView)passcodeView.findViewById(R.id.number_9);
        txtNumber0 = (TextView)passcodeView.findViewById(R.id.number_0);

        layoutNumber1 = (LinearLayout) passcodeView.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) passcodeView.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) passcodeView.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) passcodeView.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) passcodeView.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) passcodeView.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) passcodeView.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) passcodeView.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) passcodeView.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) passcodeView.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) passcodeView.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) passcodeView.findViewById(R.id.number_delete_holder);
        // Must follow the findViewById calls above, since it sets typefaces and listeners on those
        // fields.
        setPassCodeViews();

        builder1.setView(passcodeView);
        passCodeDialog = builder1.create();

        android.view.WindowManager.LayoutParams lp = passCodeDialog.getWindow().getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(lp);
        passCodeDialog.show();

    }

    /**
     * Styles the keypad first, then attaches its listeners.
     */
    private void setPassCodeViews() {
        txtNumber1.setTypeface(tf);
        txtNumber2.setTypeface(tf);
        txtNumber3.setTypeface(tf);
        txtNumber4.setTypeface(tf);
        txtNumber5.setTypeface(tf);
        txtNumber6.setTypeface(tf);
        txtNumber7.setTypeface(tf);
        txtNumber8.setTypeface(tf);
        txtNumber9.setTypeface(tf);
        txtNumber0.setTypeface(tf);
        txtEnterPinLabel.setTypeface(tf2);
        txtEnterPinLabel.setText("Enter Mobi PIN");
        setPassCodeClickListners();
    }

    /**
     * Adapter over lstPeriods that shows each period's label and reuses convertView when one is
     * given. It reads the field each time it draws, so replacing lstPeriods changes what it shows.
     */
    class MonthsAdapter extends BaseAdapter {

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.spending_period_item, null);
            }
            TextView txtTitle = (TextView) convertView.findViewById(R.id.period_label);
            SpendingPeriod selectedPeriod = lstPeriods.get(position);
            txtTitle.setText(selectedPeriod.getPeriodLabel());

            return convertView;
        }
        @Override
        public int getCount() {
            return lstPeriods.size();
        }

        @Override
        public Object getItem(int position) {
            return lstPeriods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports ID 0.
            return 0;
        }
    }

    /**
     * Refills the stack with six dot drawables when it is empty, then pops one. Since pop returns
     * the last item pushed, successive calls return dot7, dot1, dot2, dot3, dot4, dot6, then
     * repeat.
     */
    private int pinCircleDrawables(){
        if (stackPinCircleDrawables.isEmpty()) {
            stackPinCircleDrawables.add(R.drawable.dot6);
            stackPinCircleDrawables.add(R.drawable.dot4);
            stackPinCircleDrawables.add(R.drawable.dot3);
            stackPinCircleDrawables.add(R.drawable.dot2);
            stackPinCircleDrawables.add(R.drawable.dot1);
            stackPinCircleDrawables.add(R.drawable.dot7);
        }
        // Pop items from stack one by one
        return stackPinCircleDrawables.pop();
    }

    /**
     * Starts HomeActivity as a new task, clearing the existing task, with animations turned off.
     */
    public void reloadApplication(){
        //clear the task and restart from the home screen
        Intent i = new Intent(getActivity(), HomeActivity.class);
        getActivity().overridePendingTransition(0, 0);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    /**
     * Shows an error dialog whose message is rendered from HTML. RETRY reruns initializeDashboard
     * and CANCEL finishes the host activity.
     */
    private void showFailedToFetchMyActivityResultDialog(String title, String message) {
        ContextThemeWrapper currentContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(currentContext);
        View questionaire = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_results, null);
        TextView txtTitle = (TextView)questionaire.findViewById(R.id.title);
        TextView txtMessage = (TextView)questionaire.findViewById(R.id.summary);
        TextView txtOk = (TextView)questionaire.findViewById(R.id.action_ok);
        TextView txtCancel= (TextView)questionaire.findViewById(R.id.action_cancel);
        txtMessage.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtOk.setText("RETRY");
        txtCancel.setText("CANCEL");

        txtTitle.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        txtMessage.setLineSpacing(0,1.3f);

        builder1.setView(questionaire);
        resultDialog = builder1.create();

        Window window = resultDialog.getWindow();
        android.view.WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        resultDialog.getWindow().setAttributes(lp);

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Back and outside taps are disabled, so the user must pick one of the two buttons.
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                resultDialog.dismiss();
                // Retry reuses the stored PIN when one is set; otherwise it reopens the passcode
                // screen.
                initializeDashboard();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                resultDialog.dismiss();
                getActivity().finish();
            }
        });

        resultDialog.show();
    }

    /**
     * Opens the activity list titled Activity, passing a TransactionCategory built from zeros, an
     * empty name and default colours. It goes through the same static field that category taps
     * set.
     */
    private void showTransactionsList(){
        AccountActivityListActivity.actionBarTitle = "Activity";
        AccountActivityListFragment.transactionCategory = new TransactionCategory(0,0,0,"", R.color.client_default_color, R.color.client_default_color_darker, R.drawable.circle_outline_acc_acivity_list);
        Intent intent = new Intent(getActivity(),  AccountActivityListActivity.class);
        startActivity(intent);
        return;

    }

    /**
     * Adds a separator and one budget row for the category. The row shows the name, the amount
     * spent and the budget, a bar weighted by the percent of budget spent, and a marker weighted
     * by the percent of the month elapsed. The bar is green when spending lags the month and red
     * otherwise, and tapping the row opens that category's activity list.
     */
    private void addExpenseCategory(final TransactionCategory currentTransactionCategory){

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with the container as parent only to get layout params; both views are attached
        // at the end, separator first.
        final View budgetItemLayout = inflater.inflate(R.layout.spending_category_item_layout, layoutExpenseTracker, false);
        LayoutInflater inflater2 = LayoutInflater.from(getActivity());
        final View separaterLayout = inflater2.inflate(R.layout.recent_account_activity_separator_layout, layoutExpenseTracker, false);

        TextView txtTitle = (TextView) budgetItemLayout.findViewById(R.id.title);
        TextView txtAmount = (TextView) budgetItemLayout.findViewById(R.id.amount);
        TextView txtAmountCurr = (TextView) budgetItemLayout.findViewById(R.id.amount_2);
        TextView txtMine = (TextView) budgetItemLayout.findViewById(R.id.my);

        // INVISIBLE hides these views but keeps their space in the layout; the name is shown
        // through txtMine instead.
        txtTitle.setVisibility(View.INVISIBLE);
        txtAmount.setVisibility(View.INVISIBLE);
        txtAmountCurr.setVisibility(View.INVISIBLE);


        TextView txtBudgetsTotalExpenses = (TextView)budgetItemLayout.findViewById(R.id.expenses_total);
        TextView txtBudgetsTotalBudgets = (TextView)budgetItemLayout.findViewById(R.id.budget_total);
        TextView txtBudgetsTotalOutStandingAmount = (TextView)budgetItemLayout.findViewById(R.id.budgets_indicator);
        LinearLayout layoutBudgetsTodayIndicator = (LinearLayout) budgetItemLayout.findViewById(R.id.budgets_today_indicator);
        txtAmountCurr.setTypeface(tf2);
        txtAmountCurr.setTypeface(tf);
        txtTitle.setTypeface(tf);
        txtTitle.setText(currentTransactionCategory.getName().toUpperCase());
        txtMine.setText(currentTransactionCategory.getName().toUpperCase());
        txtAmountCurr.setText(Utils.getDefaultCurrency(app));
        txtAmount.setText(formatter.format(currentTransactionCategory.getTotalExpense()));
        // Percent of budget spent: 3000 spent against a 4000 budget gives 75. With a zero budget
        // the division gives infinity, which the clamp below turns into 100.
        // setupExpenseCategories only passes categories with spending or a budget, so 0 divided by
        // 0 does not occur here.
        float percentage = (float)(currentTransactionCategory.getTotalExpense()/currentTransactionCategory.getAmount())*100;
        if(percentage >= 100)
            percentage = 100;

        LinearLayout.LayoutParams txtBudgetsTotalOutStandingAmountParams = (LinearLayout.LayoutParams)txtBudgetsTotalOutStandingAmount.getLayoutParams();
        // Used as a layout weight, so the bar's share grows with spending and stops at 100.
        txtBudgetsTotalOutStandingAmountParams.weight = percentage;
        txtBudgetsTotalOutStandingAmount.setLayoutParams(txtBudgetsTotalOutStandingAmountParams);


        Calendar calendar = Calendar.getInstance();
        // Day-of-month progress: day 15 of a 30-day month gives 50.
        int actualMaxDay = calendar.getActualMaximum(Calendar.DATE);
        int currentDay = calendar.get(Calendar.DATE);
        float todayPercentage = ((float)currentDay/(float)actualMaxDay)*100;

        LinearLayout.LayoutParams layoutBudgetsTodayIndicatorParams = (LinearLayout.LayoutParams)layoutBudgetsTodayIndicator.getLayoutParams();
        layoutBudgetsTodayIndicatorParams.weight = todayPercentage;
        layoutBudgetsTodayIndicator.setLayoutParams(layoutBudgetsTodayIndicatorParams);

        // Green when the month has progressed further than spending, otherwise red. With 50 for
        // today and 75 spent the bar is red, and equal values are red as well.
        if((todayPercentage) > (percentage)){
            txtBudgetsTotalOutStandingAmount.setBackgroundResource(R.drawable.card_bg_rect_loan_header_green);
        }
        else
        {
            txtBudgetsTotalOutStandingAmount.setBackgroundResource(R.drawable.card_bg_rect_loan_header_budgets_red);

        }

        // The spent amount is shown with the currency; the budget is shown without it.
        txtBudgetsTotalExpenses.setText(Utils.getDefaultCurrency(app)+" "+formatter.format(currentTransactionCategory.getTotalExpense()));//total my expenses
        txtBudgetsTotalBudgets.setText(formatter.format(currentTransactionCategory.getAmount()));//total my Budgets

        budgetItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountActivityListActivity(currentTransactionCategory);
            }
        });
        // The separator goes in before each row, so the list begins with a separator.
        layoutExpenseTracker.addView(separaterLayout);
        layoutExpenseTracker.addView(budgetItemLayout);
    }

    /**
     * Passes the category and its name (as the title) through static fields, then opens the list
     * with a slide. Any exception is logged and swallowed, leaving the user on this screen.
     */
    private void openAccountActivityListActivity(TransactionCategory transactionCategory){
        try{
            AccountActivityListFragment.transactionCategory = transactionCategory;
            AccountActivityListActivity.actionBarTitle = AccountActivityListFragment.transactionCategory.getName();
            Intent intent = new Intent(getActivity(), AccountActivityListActivity.class );
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }catch (Exception e){Log.e(">>>>>", ">>>>>>>>>>");}
    }


    //region EXPORT TO PDF
    public void exportPDF(int exportType){
        // Uses the default serial executor, unlike the fetch tasks, which use the thread pool.
        new ExportPdfTask(exportType).execute();
    }
    /**
     * Shows the PDF header, renders layoutHolder to a file, then hides the header and either opens
     * the file or emails it, depending on exportType.
     */
    public class ExportPdfTask extends AsyncTask<String, Void, Boolean> {
        private File filePdf;
        private String title, summary;
        private int exportType;

        public ExportPdfTask(int exportType){
            this.exportType = exportType;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Formats today's date in the device's default locale, for example Mon Jan 05; it is
            // used in the header and in the email subject.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd");
            title = "Account Summary & Spending";
            summary = dateFormat.format(Calendar.getInstance().getTime());
            txtPdfTitle.setText(title);
            txtPdfSummary.setText(summary);
            // Made visible before the capture in doInBackground and hidden again in onPostExecute.
            layoutPdfTitleHolder.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... param){
            ArrayList<View> lstViews = new ArrayList<>();
            lstViews.add(layoutHolder);
            // The layout is passed to PDFUtils as a single-item list; filePdf is read back in
            // onPostExecute.
            filePdf = PDFUtils.createPDF(getActivity(), lstViews);
            // The Boolean result is always null, and onPostExecute does not use it.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
            try{
                layoutPdfTitleHolder.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "File saved at "+filePdf.getAbsolutePath(), Toast.LENGTH_LONG).show();
                // EXPORT_TYPE_TO_FILE opens the file; any other value emails it with the title and
                // date as the subject. Errors in this block are caught and ignored.
                if(exportType == DashboardActivity.EXPORT_TYPE_TO_FILE)
                    PDFUtils.openPdfFile(getActivity(), filePdf);
                else
                    PDFUtils.sendPdfFileToEmail(getActivity(), filePdf, title+" - "+summary);
            }catch (Exception e){}
        }
    }
    //endregion

    private void sendFirebaseAnalyticsReport(){
        Bundle bundle = new Bundle();
        // Logs a view_acc_summary event with no parameters; called after each successful
        // transaction fetch.
        mFirebaseAnalytics.logEvent("view_acc_summary", bundle);
    }


    /**
     * First network step. It sends the user's accounts and PIN, rebuilds
     * DashboardActivity.lstAccountActivities and myAccountBalances from the reply, and on success
     * starts FetchTransactionsTask.
     */
    private class FetchMyNetWorthTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Stays 0 until read from the response, so a failure before that point takes the
         * error-dialog path. 1 means success, and 404 leads to the profile reset dialog.
         */
        private int status;
        private String statusMessage;
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            // Shown until onPostExecute; outside taps do not close it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Cleared on the main thread before the request. The host activity is notified right
            // after clearing and again after a successful fetch.
            DashboardActivity.myAccountBalances.clear();
            DashboardActivity.lstAccountActivities.clear();
            ((DashboardActivity)getActivity()).onNetworthFetched();
            layoutLoading.setVisibility(View.VISIBLE);
            layoutRetry.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            MCrypt mcrypt = new MCrypt(app, true);
            try {

                JSONObject response;
                // Accounts are keyed by account number, so two accounts with the same number keep
                // only the last one. The map is serialised to JSON, encrypted and hex-encoded
                // before sending.
                HashMap<String, HashMap<String, String>> userAccounts = new HashMap<>();
                for(HashMap<String, String> account : app.getUser_2().getUserAccounts()){
                    userAccounts.put(account.get(User.ACC_NUM_KEY), account);
                }

                JSONObject jsonUserAccounts = new JSONObject(userAccounts);
                String encryptedUserAccounts = MCrypt.bytesToHex(
                        mcrypt.encrypt(jsonUserAccounts.toString()));
                response = ServerCommunication.fetchMyNetWorth(getActivity(), mcrypt, app, "NETWTH",
                        app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin,
                        app.getUser_2().getPhoneNumber(), encryptedUserAccounts, ServiceUtils.FETCH_STATEMENT_REQ_TYPE_ACCOUNT);
                // getInt throws JSONException if status is missing, which leaves status at 0 and
                // sets the generic message.
                status = response.getInt("status");
                statusMessage = response.getString("status_desc");

                if(status == 1){

                    JSONArray jsonAccountActivities = response.getJSONArray("statement_array");

                    // Walks the array from last to first, so lstAccountActivities ends up in the
                    // reverse of the server's order.
                    for( int i= jsonAccountActivities.length()-1;i >=0; i--) {

                        JSONObject currentObjectAccountActivity = jsonAccountActivities.getJSONObject(i);
                        double amountCredit = currentObjectAccountActivity.getDouble("2");//credit transactions
                        double amountDebit = currentObjectAccountActivity.getDouble("3");//debit transactions
                        double amountFinal;

                        int acctype = 0;//acc act type

                        //check for credit
                        if(amountCredit > 0){
                            acctype = 1;//credit
                            amountFinal = amountCredit;
                        }else{
                            acctype = 2;//debit
                            amountFinal = amountDebit;
                        }

                        String description = currentObjectAccountActivity.getString("7").trim();
                        String reference = currentObjectAccountActivity.getString("7").trim();
                        String channel = currentObjectAccountActivity.getString("8");
                        String detailsA = currentObjectAccountActivity.getString("1");

                        //other json keys
                        String dateAdded = currentObjectAccountActivity.getString("9").trim();

                        String currency = Utils.getDefaultCurrency(app);
                        String dateKey = Utils.getMonthFromMysqlDate(dateAdded).trim();


                        // Statement lines pass 1 for the first two constructor arguments, whereas
                        // FetchTransactionsTask passes the transaction and category IDs there.
                        AccountActivity accountActivity = new AccountActivity(1, 1, amountFinal, "", description, reference, channel, detailsA, dateAdded, currency);

                        accountActivity.setIsStatementFlag(true);
                        accountActivity.setType(acctype);//set account transactions

                        DashboardActivity.lstAccountActivities.add(accountActivity);
                    }

                    //set my accounts list
                    String accountBalancesJSON = response.getString("acct_bal");
                    // Balances arrive as a string and are parsed by UserUtils using the same
                    // MCrypt instance.
                    DashboardActivity.myAccountBalances = UserUtils.getUserAccountBalances(accountBalancesJSON, mcrypt);

                }
            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP 2>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                // Every failure uses the same user-facing message. status keeps its last value, so
                // a failure after status 1 was read still takes the success path in onPostExecute,
                // with whatever lines were parsed so far.
                statusMessage = "Sorry, we could not process your request.";
            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP 3 here>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                statusMessage = "Sorry, we could not process your request.";
                //an error occured while attempting to parse results
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP 4>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                statusMessage = "Sorry, we could not process your request.";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Dismissed before branching so the spinner never outlives the task.
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                if(status == 1){
                    ((DashboardActivity)getActivity()).onNetworthFetched();
                    fetchMytransactions();
                }else if(status == 404){
                    // Status 404 opens the profile reset dialog instead of the retry dialog.
                    Utils.showProfileResetDialog(getActivity());
                }else{
                    showFailedToFetchMyActivityResultDialog("Sorry", statusMessage);
                }

            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP 7>>>>>>>>>>>");
            }
        }
    }


    //Fetch statement asynctask
    private class FetchTransactionsTask extends AsyncTask<String, Void, Boolean> {
        private int status;
        private String statusMessage;
        private ArrayList<MonthActivity> monthActivityData = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Resets the shared maps and rebuilds the category list on the main thread before the
            // request. Seeding the two month keys means later lookups for this month and last
            // month are never null.
            DashboardActivity.accountActivities.clear();
            DashboardActivity.totalExpensesMap.clear();
            DashboardActivity.lstCategoryBudgets = Utils.constructTransactionCategoriesArray(app);
            layoutLoading.setVisibility(View.VISIBLE);
            DashboardActivity.accountActivities.put(thisMonthDateKey, new ArrayList<AccountActivity>());
            DashboardActivity.accountActivities.put(lastMonthDateKey, new ArrayList<AccountActivity>());
            DashboardActivity.totalExpensesMap.put(thisMonthDateKey, 0.0);
            DashboardActivity.totalExpensesMap.put(lastMonthDateKey, 0.0);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                MCrypt mcrypt = new MCrypt(app, true);
                JSONObject response = ServerCommunication.fetchMyTransactions(getActivity(), mcrypt, app, "TRXFTCH", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, app.getUser_2().getPhoneNumber(), ServiceUtils.FETCH_TRANSACTIONS_TYPE_DEFAULT,
                        ServiceUtils.FETCH_TRANSACTIONS_CATEGORY_DEFAULT, ServiceUtils.FETCH_TRANSACTIONS_SERVICE_DEFAULT, "");
                status = response.getInt("status");
                statusMessage = response.getString("status_desc");

                if(status == 1){
                    JSONArray jsonAccountActivities = response.getJSONArray("statement_array");
                    JSONArray jsonBudgets = response.getJSONArray("budgets");

                    // Read from last to first, so each month's list holds its transactions in the
                    // reverse of the server's order.
                    for( int i= jsonAccountActivities.length()-1;i >=0; i--) {

                        JSONObject currentObjectAccountActivity = jsonAccountActivities.getJSONObject(i);
                        long transactionId  = currentObjectAccountActivity.getLong("1");
                        int categoryID = currentObjectAccountActivity.getInt("2");
                        String reference = currentObjectAccountActivity.getString("3").trim();
                        double amount = currentObjectAccountActivity.getDouble("4");
                        String narration = currentObjectAccountActivity.getString("5").trim();
                        String partnerSource = currentObjectAccountActivity.getString("6").trim();
                        String detailsA = currentObjectAccountActivity.getString("7");
                        String detailsB = currentObjectAccountActivity.getString("8");
                        //other json keys
                        String dateAdded = currentObjectAccountActivity.getString("9").trim();

                        String currency = Utils.getDefaultCurrency(app);
                        String dateKey = Utils.getMonthFromMysqlDate(dateAdded).trim();


                        AccountActivity accountActivity = new AccountActivity(transactionId, categoryID, amount, reference, narration, partnerSource, detailsA, detailsB, dateAdded, currency);

                        // A month seen for the first time gets an empty list and a zero total.
                        if(!DashboardActivity.accountActivities.containsKey(dateKey)){
                            DashboardActivity.accountActivities.put(dateKey, new ArrayList<AccountActivity>());
                            DashboardActivity.totalExpensesMap.put(dateKey, 0.0);
                        }
                        // The month's total grows by each amount: amounts of 100 and 250 in the
                        // same month leave 350 in totalExpensesMap.
                        double currentTotalExpense = DashboardActivity.totalExpensesMap.get(dateKey)+amount;
                        DashboardActivity.accountActivities.get(dateKey).add(accountActivity);
                        DashboardActivity.totalExpensesMap.put(dateKey, currentTotalExpense);

                    }


                    for( int i= 0;i < jsonBudgets.length(); i++) {

                        JSONObject currentObjectBudgets = jsonBudgets.getJSONObject(i);
                        int categoryID = currentObjectBudgets.getInt("2");
                        double amount = currentObjectBudgets.getDouble("3");
                        DashboardActivity.budgetsSet = true;
                        // Each budget's category ID must exist in lstCategoryBudgets, because the
                        // lookup result is used directly. A repeated ID keeps the later amount,
                        // and budgetsSet becomes true once any budget arrives.
                        DashboardActivity.lstCategoryBudgets.get(categoryID).setAmount(amount);

                    }
                }

            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP 12>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                statusMessage = "Sorry, we could not process your request.";
            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP 13>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                statusMessage = "Sorry, we could not process your request.";
            }catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP 14>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                statusMessage = "Sorry, we could not process your request.";
                // Only the generic-exception path checks connectivity, switching to a message that
                // asks the user to check their internet connection.
                if( !Utils.isOnline(getActivity()))
                    statusMessage = "Sorry, we could not process your request. Kindly check your internet connection";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Hidden first, so the spinner disappears whatever the status.
                layoutLoading.setVisibility(View.GONE);
                if(status == 404){
                    Utils.showProfileResetDialog(getActivity());
                }else if(status == 1){
                    Log.e("APP ERROR>>>>>>>>>>>>", "APP here>>>>>>>>>>>>>>>>>>>>>>>>>>  3");
                    layoutChartHolder.setVisibility(View.VISIBLE);
                    // Saving the PIN lets initializeDashboard skip the passcode screen next time;
                    // the reset timer starts straight after.
                    app.getUser_2().setPin(pin);//keep passcode data for next request
                    app.startResetPinTimer();
                    // More than two keys means a month beyond the two seeded ones arrived.
                    // Together with the emptiness checks, this shows data when any month has
                    // transactions.
                    if(DashboardActivity.accountActivities.size() > 2
                            || !DashboardActivity.accountActivities.get(thisMonthDateKey).isEmpty()
                            || !DashboardActivity.accountActivities.get(lastMonthDateKey).isEmpty()){
                        cretabudget.setVisibility(View.VISIBLE);
                        layoutRetry.setVisibility(View.GONE);
                        layoutChartHolder.setVisibility(View.VISIBLE);
                        // Picks the most recent period with data: this month, else last month,
                        // else all months. For example, an empty current month and three lines
                        // last month selects period 2.
                        if (!DashboardActivity.accountActivities.get(thisMonthDateKey).isEmpty()) {
                            DashboardActivity.selectedSpendingPeriod = new SpendingPeriod(1, StatementFilterActivity.thisMonthLabel, 0);
                        } else if (!DashboardActivity.accountActivities.get(lastMonthDateKey).isEmpty()) {
                            DashboardActivity.selectedSpendingPeriod = new SpendingPeriod(2, StatementFilterActivity.lastMonthLabel, 1);
                        } else {
                            DashboardActivity.selectedSpendingPeriod = new SpendingPeriod(3, StatementFilterActivity.last3MonthsLabel, 2);
                        }
                        // Runs after selectedSpendingPeriod is set, which both setupSpendingData
                        // and the period listener require.
                        setupMyTransactionViews();
                    }else{
                        // No data: the chart and budget button are hidden and the retry row is
                        // shown.
                        cretabudget.setVisibility(View.GONE);
                        layoutRetry.setVisibility(View.VISIBLE);
                        layoutChartHolder.setVisibility(View.GONE);
                    }
                    ((DashboardActivity)getActivity()).onTransactionsFetched(status, pin);
                    sendFirebaseAnalyticsReport();
                }else{//failed
                    // Any status other than 1 or 404, including 0 after an exception, shows the
                    // retry dialog.
                    showFailedToFetchMyActivityResultDialog("Sorry", statusMessage);
                }

            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP 17>>>>>>>>>>>here :::");
            }
        }
    }

    //region PASSCODE
    private void showPassCodeDialog(){
        Intent intent = new Intent(getActivity(), PasscodeActivity.class );
        // 522 is the request code that onActivityResult checks.
        startActivityForResult(intent, 522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == 522) {
            if(app == null) {
                app = (MyApplication) getActivity().getApplication();
            }
            // A PIN is accepted only with RESULT_OK and a non-empty temporary PIN on the
            // application object. Any other outcome, including backing out, finishes the host
            // activity.
            if(resultCode == Activity.RESULT_OK && app != null && app.getTempPin() != null && app.getTempPin().length() > 0){
                onPinEntered(app.getTempPin());
            }else{
                getActivity().finish();
            }
        }
    }

    //callback function
    public void onPinEntered(String pin){
        // Public, so code outside this class can supply a PIN and start the fetch.
        this.pin = pin;
        submitDashboardRequest();
    }

    private void resetPin(){
        pin = "";
    }

    //endregion

    /**
     * Refreshes the application object off the main thread, then runs initializeTasks.
     * Exceptions from initializeTasks are logged and dropped.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the main thread; initializeTasks then runs on the main thread in
            // onPostExecute because it touches views.
            UserUtils.refreshApplicationObject(getActivity(), app);
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                initializeTasks();
            } catch (Exception ex) {
                Log.e("ERROR>>>", ">>>>>>>initializeTasks failed: " + ex);
            }
        }
    }

}
