/*
 * Fetches the user's transactions and budgets on a background task and groups them by month into
 * static maps on DashboardActivity. It then totals the selected spending period per category and
 * shows the result as a pie or line chart plus one row per category. Startup runs in a fixed
 * order: onActivityCreated sets up preferences and the number formatter, then
 * InitializeFragmentTask refreshes the application object off the main thread and runs
 * initializeTasks on it. initializeDashboard either reuses the PIN cached on the user or opens
 * PasscodeActivity with request code 522, whose result reaches submitDashboardRequest through
 * onActivityResult and onPinEntered. Screens it opens get their data through static fields on
 * StatementFilterActivity, AccountActivityListFragment and AccountActivityListActivity, and
 * ExportPdfTask renders the dashboard layout to a PDF.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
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
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment whose data lives mostly in static fields of other classes, so two instances, or a
 * fetch still running while the screen is rebuilt, share and overwrite the same maps.
 */
public class ExpenseTrackerFragmentAlt extends Fragment {

    /**
     * Month keys taken from positions 1 and 0 of Utils.getSpendingMonthDateKeysAndLabels; they
     * index DashboardActivity.accountActivities and totalExpensesMap, so they must be set before
     * any fetch starts.
     */
    private String lastMonthDateKey;
    private String thisMonthDateKey;
    /**
     * Sum of the amounts in the selected period, reset to zero at the start of every
     * setupSpendingData call and then copied onto the selected SpendingPeriod.
     */
    private double periodTotalExpense;

    public static ExpenseTrackerFragmentAlt create(){
        return new ExpenseTrackerFragmentAlt();
    }
    private MyApplication app;
    private int budgetsPagerNumPages = 1;
    /**
     * Checked and cleared in onResume; when true, the totals, charts and category rows are rebuilt
     * for the current period from data already in memory, without a new server request.
     */
    public static boolean reloadOnResume = false;
    private AlertDialog resultDialog;

    /**
     * PIN used for the fetch; the empty string means none yet, and submitDashboardRequest refuses
     * to start a fetch while it is empty.
     */
    private String pin = "";

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Drawable ids handed out one at a time by pinCircleDrawables, which refills the stack
     * whenever it runs empty.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<>();

    private PieChart chartSpendingPie;
    private LineChart chartSpendingLine;
    /**
     * These lists are rebuilt together by setData and stay index-aligned: the pie entry with
     * x-index i, label i, colour i and category i all describe the same category, which the slice
     * tap listener relies on.
     */
    private ArrayList<Entry> spendingChart_yVals = new ArrayList<>();
    private ArrayList<String> spendingChart_xVals = new ArrayList<>();
    private ArrayList<TransactionCategory> spendingChart_transaction_categories = new ArrayList<>();
    private ArrayList<Integer> colors = new ArrayList<>();

    private AlertDialog passCodeDialog;

    private RelativeLayout layoutSpendingPeriod;
    private RelativeLayout layoutTotalExpense;
    private RelativeLayout layoutChartHolder;
    private LinearLayout layoutHolder;
    private LinearLayout layoutChartCenterView;
    private TextView txtSpendingPeriod;
    private TextView txtTotalExpense;
    private LinearLayout layoutExpenseTracker;

    /**
     * Header views shown only while ExportPdfTask captures the layout, so the title and summary
     * appear in the PDF but not on screen afterwards.
     */
    private LinearLayout layoutPdfTitleHolder;
    private TextView txtPdfTitle;
    private TextView txtPdfSummary;

    /**
     * Loading overlay shown for the length of a fetch; the retry layout appears only when a
     * successful fetch yields no months, and tapping it fetches again.
     */
    private LinearLayout layoutLoading;
    private LinearLayout layoutRetry;
    private TextView txtRetry1;
    private TextView txtRetry2;

    /**
     * Image links that switch the chart between line and pie; their listeners are attached in
     * setupSpendingSelectors, after the first successful fetch.
     */
    private ImageView linkChartTypeLine;
    private ImageView linkChartTypePie;

    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    private Typeface tfTitle;
    private DecimalFormat formatter;

    /**
     * The three selectable periods; the field is replaced by a new list in setupSpendingSelectors,
     * and MonthsAdapter reads it afresh on each call.
     */
    private ArrayList<SpendingPeriod> lstPeriods = new ArrayList<>();

    /**
     * Runs the statement request off the main thread. Its status field stays 0 if the request
     * throws before a status is read, which sends onPostExecute to the failure dialog.
     */
    private class FetchTransactionsTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Server status: 1 means success, 404 shows the profile reset dialog, and any other value
         * shows the retry dialog with statusMessage.
         */
        private int status;
        private String statusMessage;
        private ArrayList<MonthActivity> monthActivityData = new ArrayList<>();

        FetchTransactionsTask() { }

        @Override
        protected void onPreExecute() {
            // Clears the shared maps and rebuilds the category table so totals and budget amounts
            // from an earlier fetch do not carry over into this one.
            DashboardActivity.accountActivities.clear();
            DashboardActivity.totalExpensesMap.clear();
            DashboardActivity.lstCategoryBudgets = Utils.constructTransactionCategoriesArray(app);
            layoutLoading.setVisibility(View.VISIBLE);
            // Seeds both reference months with an empty list and a zero total, so later lookups by
            // thisMonthDateKey and lastMonthDateKey find a list even when the server returns
            // nothing for those months.
            DashboardActivity.accountActivities.put(thisMonthDateKey, new ArrayList<AccountActivity>());
            DashboardActivity.accountActivities.put(lastMonthDateKey, new ArrayList<AccountActivity>());
            DashboardActivity.totalExpensesMap.put(thisMonthDateKey, (double) 0);
            DashboardActivity.totalExpensesMap.put(lastMonthDateKey, (double) 0);
        }

        @SuppressWarnings("WrongConstant")
        @Override
        protected Boolean doInBackground(String... params) {
            try{
                // The same MCrypt instance is passed to the request and later used to decode the
                // account balances.
                MCrypt mc = new MCrypt(app, true);
                JSONObject json = ServerCommunication.fetchMyTransactions(getActivity(),
                        mc, app, "TRXFTCH", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        pin, app.getUser_2().getPhoneNumber(),
                        ServiceUtils.FETCH_TRANSACTIONS_TYPE_DEFAULT,
                        ServiceUtils.FETCH_TRANSACTIONS_CATEGORY_DEFAULT,
                        ServiceUtils.FETCH_TRANSACTIONS_SERVICE_DEFAULT, "");

                // A response without "status" or "status_desc" throws JSONException, which is
                // caught below and leaves status at 0.
                status = json.getInt("status");
                statusMessage = json.getString("status_desc");

                // Only on status 1 are the arrays read; for other statuses the shared maps keep
                // just the two seeded empty months.
                if (status == 1) {
                    JSONArray transactions_arr = json.getJSONArray("statement_array");
                    JSONArray budgets_arr = json.getJSONArray("budgets");

                    //Store transactions grouped by month, with running monthly totals
                    for (int f = transactions_arr.length()-1; f >= 0; f --) {
                        // The loop runs from the last array element to the first, so each month's
                        // list holds its transactions in the reverse of the server's order. The
                        // positional keys "1" to "9" are read into the id, category, category
                        // name, amount, voucher, narration, fees, balance after and creation date.
                        JSONObject current_statement_arr = transactions_arr.getJSONObject(f);
                        long statementID = current_statement_arr.getLong("1");
                        int category = current_statement_arr.getInt("2");
                        String category_name =  current_statement_arr.getString("3").trim();
                        double amount = current_statement_arr.getDouble("4");
                        String tranx_vouchar =    current_statement_arr.getString("5").trim();
                        String narration =   current_statement_arr.getString("6").trim();
                        String fees_charged =   current_statement_arr.getString("7");
                        String account_after =   current_statement_arr.getString("8");
                        String dateCreated =   current_statement_arr.getString("9").trim();

                        String defaultCurrency =  Utils.getDefaultCurrency(app);
                        // The month key is derived from the creation date, so every transaction
                        // dated in the same month lands in one list and one running total.
                        String month_date_key = Utils.getMonthFromMysqlDate(dateCreated).trim();
                        AccountActivity currentAccountActivity = new AccountActivity(
                                statementID, category, amount, category_name, tranx_vouchar,
                                narration, fees_charged, account_after, dateCreated, defaultCurrency);

                        // A month seen for the first time gets an empty list and a 0.00 total;
                        // this keeps the unboxing get below from reading a missing entry.
                        if (!DashboardActivity.accountActivities.containsKey(month_date_key)){
                            DashboardActivity.accountActivities.put(month_date_key, new ArrayList<AccountActivity>());
                            DashboardActivity.totalExpensesMap.put(month_date_key, 0.00);
                        }
                        // Running total per month: with amounts 500 and 250 in the same month, the
                        // stored total goes 0 → 500 → 750.
                        double totalExpense = DashboardActivity.totalExpensesMap.get(month_date_key);
                        totalExpense += amount;
                        DashboardActivity.accountActivities.get(month_date_key).add(currentAccountActivity);
                        DashboardActivity.totalExpensesMap.put(month_date_key, totalExpense);
                    }

                    // Each budget entry gives a category id under "2" and an amount under "3",
                    // which is written onto that category in the table rebuilt by onPreExecute.
                    // budgetsSet becomes true as soon as one budget is present.
                    for (int i = 0; i < budgets_arr.length(); i++) {
                        JSONObject current_budget_arr = budgets_arr.getJSONObject(i);
                        int categoryID = current_budget_arr.getInt("2");
                        double categoryAmount = current_budget_arr.getDouble("3");
                        DashboardActivity.budgetsSet = true;

                        DashboardActivity.lstCategoryBudgets.get(categoryID).setAmount(categoryAmount);
                    }

                    //Store A/C Balances
                    String account_bal = json.getString("acct_bal");
                    // Balances arrive as one string in "acct_bal" and are decoded with the same
                    // MCrypt instance used for the request.
                    DashboardActivity.myAccountBalances = UserUtils.getUserAccountBalances(account_bal, mc);

                }

            }  catch (IOException e) {
                Log.e(">>>>>>>>>>>>", "APP 12>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                statusMessage = "Sorry, we could not process your request.";
            } catch (JSONException e) {
                Log.e(">>>>>>>>>>>>", "APP 13>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                statusMessage = "Sorry, we could not process your request.";
            } catch (Exception e) {
                // All three handlers set the same message; only this general one checks
                // connectivity and appends the offline hint. status keeps whatever was read before
                // the failure.
                Log.e(">>>>>>>>>>>>", "APP 14>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                statusMessage = "Sorry, we could not process your request.";
                if (!Utils.isOnline(getActivity())) {
                    statusMessage += " Kindly check your internet connection";
                }
            }

            // The returned value is not used; onPostExecute decides everything from the status and
            // statusMessage fields.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Any exception while updating the UI is logged and the rest of the update is skipped,
            // leaving the screen as it was.
            try {
                layoutLoading.setVisibility(View.GONE);
                // 404 is handled before the success check and shows the profile reset dialog
                // instead of the failure dialog.
                if (status == 404) {
                    Utils.showProfileResetDialog(getActivity());
                } else if (status == 1) {

                    // Caching the PIN on the user lets a later initializeDashboard skip the
                    // passcode screen and fetch directly.
                    layoutChartHolder.setVisibility(View.VISIBLE);
                    app.getUser_2().setPin(pin);
                    app.startResetPinTimer();

                    // The map holds at least the seeded months after onPreExecute, so on status 1
                    // this branch is the one normally taken.
                    if (DashboardActivity.accountActivities.size() > 0) {
                        layoutRetry.setVisibility(View.GONE);
                        layoutChartHolder.setVisibility(View.VISIBLE);
                        // Picks the default period: this month if it has any transaction,
                        // otherwise last month, otherwise the three-month view. The third argument
                        // is read back through getPosition as the selected row in the filter
                        // screen.
                        if (!DashboardActivity.accountActivities.get(thisMonthDateKey).isEmpty()) {
                            DashboardActivity.selectedSpendingPeriod = new SpendingPeriod(1, StatementFilterActivity.thisMonthLabel, 0);
                        } else if (!DashboardActivity.accountActivities.get(lastMonthDateKey).isEmpty()) {
                            DashboardActivity.selectedSpendingPeriod = new SpendingPeriod(2, StatementFilterActivity.lastMonthLabel, 1);
                        } else {
                            DashboardActivity.selectedSpendingPeriod = new SpendingPeriod(3, StatementFilterActivity.last3MonthsLabel, 2);
                        }
                        setupMyTransactionViews();
                    } else {
                        layoutRetry.setVisibility(View.VISIBLE);
                        layoutChartHolder.setVisibility(View.GONE);
                    }
                    ((DashboardActivity) getActivity()).setDefaultUserAccount();
                    ((DashboardActivity) getActivity()).onTransactionsFetched(status, pin);
                    // The analytics event is logged only on the success path, after the host
                    // activity has been told about the fetch.
                    sendFirebaseAnalyticsReport();
                } else {
                    // Any status other than 1 or 404, including 0 from a failed request, shows the
                    // retry and cancel dialog.
                    showFailedToFetchMyActivityResultDialog("Sorry", statusMessage);
                }
            } catch (Exception e) {
                Log.e(">>>>>>>>>>>>", ">>>>>>>>>>>" + e);
            }
        }
    }

    /**
     * Created in setupSpendingSelectors from the current lstPeriods.
     */
    private MonthsAdapter monthsAdapter;

    /**
     * Exposes lstPeriods as a simple list of period labels.
     */
    class MonthsAdapter extends BaseAdapter {

        MonthsAdapter() {

        }

        @Override
        public int getCount() {
            // Reads the field at each call, so the count follows whichever list
            // setupSpendingSelectors last assigned.
            return lstPeriods.size();
        }

        @Override
        public Object getItem(int position) {
            return lstPeriods.get(position);
        }

        @Override
        public long getItemId(int id) {
            // Every row reports id 0, so callers cannot tell rows apart by id and must use the
            // position.
            return 0;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its label text is replaced.
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.spending_period_item, null);
            }

            TextView lbl = (TextView) convertView.findViewById(R.id.period_label);
            lbl.setText(lstPeriods.get(index).getPeriodLabel());

            return convertView;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fonts are loaded from assets once per fragment instance; tf2 and tf3 load the same font
        // file.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tfTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only binds views here; no data is loaded until onActivityCreated has an activity and
        // application to work with.
        View view = inflater.inflate(R.layout.expense_tracker_fragment, container, false);

        layoutPdfTitleHolder = (LinearLayout) view.findViewById(R.id.pdf_title_holder);
        txtPdfTitle = (TextView) view.findViewById(R.id.pdf_title);
        txtPdfSummary = (TextView) view.findViewById(R.id.pdf_summary);

        layoutSpendingPeriod = (RelativeLayout) view.findViewById(R.id.spending_period_holder);
        layoutTotalExpense = (RelativeLayout) view.findViewById(R.id.total_expense_holder);

        layoutChartHolder = (RelativeLayout) view.findViewById(R.id.chart_holder);
        layoutHolder = (LinearLayout) view.findViewById(R.id.layout_expense_tracker);

        layoutChartCenterView = (LinearLayout) view.findViewById(R.id.chart_center_view);
        chartSpendingPie = (PieChart) view.findViewById(R.id.pie_chart);
        chartSpendingLine = (LineChart) view.findViewById(R.id.line_chart);

        txtSpendingPeriod = (TextView) view.findViewById(R.id.spending_period_label);
        txtTotalExpense = (TextView) view.findViewById(R.id.label_total_expense);
        layoutExpenseTracker = (LinearLayout) view.findViewById(R.id.layout_expense_categories);

        linkChartTypeLine = (ImageView) view.findViewById(R.id.line_chart_image_link);
        linkChartTypePie = (ImageView) view.findViewById(R.id.pie_chart_image_link);

        layoutLoading = (LinearLayout) view.findViewById(R.id.loading_layout);
        layoutRetry = (LinearLayout) view.findViewById(R.id.retry_layout);
        txtRetry1 = (TextView) view.findViewById(R.id.retry_text_1);
        txtRetry2 = (TextView) view.findViewById(R.id.retry_text_2);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The application object and analytics instance need the host activity, which is why they
        // are taken here rather than in onCreate.
        app = (MyApplication) getActivity().getApplication();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Use shared preferences
        settings = getActivity().getSharedPreferences(
                "lukalaEVLENORNationalBankMeBankPrefs", android.content.Context.MODE_PRIVATE);
        editor = settings.edit();

        // A US-locale number format with comma grouping: 1234567.5 is shown as "1,234,567.5", with
        // at most three fraction digits by default.
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        // Starts the asynchronous startup; listeners and the first fetch are set up only when that
        // task finishes.
        initializeFragment();
    }

    private void initializeFragment() {
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting
        // behind them on the serial executor.
        new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initializeDateKeysAndlabels() {
        // The list holds the two month keys at positions 0 and 1, then three labels at positions 2
        // to 4, which are published on StatementFilterActivity for other screens.
        ArrayList<String> lst = Utils.getSpendingMonthDateKeysAndLabels();
        thisMonthDateKey = lst.get(0);
        lastMonthDateKey = lst.get(1);
        StatementFilterActivity.thisMonthLabel = lst.get(2);
        StatementFilterActivity.lastMonthLabel = lst.get(3);
        StatementFilterActivity.last3MonthsLabel = lst.get(4);
    }

    private void initializeTasks() {
        // Keys must be ready before initializeDashboard, because a fetch started there seeds the
        // shared maps under those keys.
        initializeDateKeysAndlabels();
        setTextTypeFaces();
        setupListeners();
        initializeDashboard();
    }

    private void setupSpendingSelectors() {
        ArrayList<String> accountActivityMonthsArr = new ArrayList<>(DashboardActivity.accountActivities.keySet());

        int thisMonthsSize = DashboardActivity.accountActivities.size();
        int lastMonthsSize = DashboardActivity.accountActivities.size();

        // Starts with this month's label; setupSpendingData replaces it with the selected period's
        // label right after.
        txtSpendingPeriod.setText(StatementFilterActivity.thisMonthLabel.toUpperCase());

        // The three periods are rebuilt on every successful fetch, each with position 0.
        lstPeriods = new ArrayList<>();
        lstPeriods.add(new SpendingPeriod(1, StatementFilterActivity.thisMonthLabel, 0));
        lstPeriods.add(new SpendingPeriod(2, StatementFilterActivity.lastMonthLabel, 0));
        lstPeriods.add(new SpendingPeriod(3, StatementFilterActivity.last3MonthsLabel, 0));

        monthsAdapter = new MonthsAdapter();
        monthsAdapter.notifyDataSetChanged();

        // Switching the chart type redraws from the category totals already computed and does not
        // recount the transactions.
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

        // Opening the duration picker writes its type, the currently selected row and its title
        // into StatementFilterActivity's static fields before starting it.
        layoutSpendingPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatementFilterActivity.type = 1;
                StatementFilterActivity.selectedIndex = DashboardActivity.selectedSpendingPeriod.getPosition();
                StatementFilterActivity.actionBarTitle = "Select Duration";
                Intent intent = new Intent(getActivity(), StatementFilterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Tapping the total opens the full activity list; tapping the retry layout repeats the whole
     * fetch, including the PIN check.
     */
    private void setupListeners() {
        layoutTotalExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransactionsList();
            }
        });

        layoutRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializeDashboard();
            }
        });
    }

    /**
     * Resume can come before onActivityCreated has set app, so it is fetched here when still null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        // The flag is cleared before recomputing so the reload happens once per request.
        if (reloadOnResume) {
            reloadOnResume = false;
            setupSpendingData();
        }
    }

    private void setTextTypeFaces() {
        txtSpendingPeriod.setTypeface(tf);
        txtTotalExpense.setTypeface(tfTitle);
        txtRetry1.setTypeface(tf2);
        txtRetry2.setTypeface(tf2);
    }

    /**
     * With a PIN cached on the user the fetch starts at once; otherwise PasscodeActivity is opened
     * and the fetch waits for onActivityResult.
     */
    private void initializeDashboard() {
        Log.e(">>>>>>", ">>>>>>>>>>>>>");
        if (!app.getUser_2().getPin().equals("")){
            pin = app.getUser_2().getPin();
            submitDashboardRequest();
        } else {
            String title = "Fetch statement for account " + app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY);
            showPassCodeDialog();
        }
    }

    /**
     * An empty PIN only shows a toast; otherwise any open keypad dialog is closed and a new fetch
     * is started.
     */
    private void submitDashboardRequest() {
        if (pin.equals("")) {
            Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
        } else {
            if (passCodeDialog != null) {
                passCodeDialog.dismiss();
            }

            new FetchTransactionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Selectors go first because setupSpendingData overwrites the period label that
     * setupSpendingSelectors sets.
     */
    private void setupMyTransactionViews() {
        setupSpendingSelectors();
        setupSpendingData();
    }

    /**
     * Recomputes the period total and each category's total and count from the grouped
     * transactions in memory, then redraws the pie and category rows.
     */
    private void setupSpendingData() {
        Log.e(">>>>>>>", ">>>>>>>>>>>>>>>>...........");
        ArrayList<String> accountActivityMonthsArr = new ArrayList<>(DashboardActivity.accountActivities.keySet());

        // Both the period total and every category total and count are reset first, so repeated
        // calls never add on top of earlier results.
        periodTotalExpense = 0;
        Utils.resetSpendingCategoryTotalExpenses(DashboardActivity.lstCategoryBudgets);

        // Period 1 sums this month: two transactions of 100 and 300 in category 5 give a period
        // total of 400, and category 5 gets total 400 and count 2.
        if (DashboardActivity.selectedSpendingPeriod.getPeriodID() == 1) {
            ArrayList<AccountActivity> accountActivitiesList = DashboardActivity.accountActivities.get(thisMonthDateKey);
            for (AccountActivity activity : accountActivitiesList) {
                periodTotalExpense += activity.getAmount();
                TransactionCategory transCategory = DashboardActivity.lstCategoryBudgets.get(activity.getCategoryID());
                transCategory.setTotalExpense(transCategory.getTotalExpense() + activity.getAmount());
                transCategory.setNumberTransactions(transCategory.getNumberTransactions() + 1);

            }
        } else if (DashboardActivity.selectedSpendingPeriod.getPeriodID() == 2) {
            // Last month is summed only when more than one month key exists; otherwise the period
            // total stays 0.
            if (accountActivityMonthsArr.size() > 1) {
                ArrayList<AccountActivity> accountActivitiesList = DashboardActivity.accountActivities.get(lastMonthDateKey);

                for (AccountActivity activity : accountActivitiesList) {
                    periodTotalExpense += activity.getAmount();
                    TransactionCategory transCategory = DashboardActivity.lstCategoryBudgets.get(activity.getCategoryID());
                    transCategory.setTotalExpense(transCategory.getTotalExpense() + activity.getAmount());
                    transCategory.setNumberTransactions(transCategory.getNumberTransactions() + 1);
                }

            }
        } else if (DashboardActivity.selectedSpendingPeriod.getPeriodID() == 3) {

            // Period 3 sums every month present in the map, not a fixed count of months, so it
            // covers whatever range the server returned.
            for (String monthkey : accountActivityMonthsArr) {
                ArrayList<AccountActivity> accountActivitiesList = DashboardActivity.accountActivities.get(monthkey);
                for (AccountActivity activity : accountActivitiesList) {

                    periodTotalExpense += activity.getAmount();
                    TransactionCategory transCategory = DashboardActivity.lstCategoryBudgets.get(activity.getCategoryID());
                    transCategory.setTotalExpense(transCategory.getTotalExpense() + activity.getAmount());
                    transCategory.setNumberTransactions(transCategory.getNumberTransactions() + 1);
                }
            }

        }

        // Stored on the selected period because the pie chart reads its centre figure from there.
        DashboardActivity.selectedSpendingPeriod.setTotalExpense(periodTotalExpense);

        String currency = Utils.getDefaultCurrency(app);
        // The label shows the currency followed by the formatted total; a total of 1234.5 shows as
        // the currency, a space and "1,234.5".
        String strTotalExpense = currency + " " + formatter.format(periodTotalExpense);
        txtTotalExpense.setText(strTotalExpense);
        txtSpendingPeriod.setText(DashboardActivity.selectedSpendingPeriod.getPeriodLabel().toUpperCase());

        // After a recompute the pie is always shown, whichever chart type was showing before.
        setupSpendingChart(DashboardActivity.SPENDING_CHART_TYPE_PIE);
        setupExpenseCategories();
    }

    /**
     * Rebuilds the category rows from scratch, adding only categories whose total for the period
     * is non-zero, in table order.
     */
    private void setupExpenseCategories() {
        layoutExpenseTracker.removeAllViews();
        for (int i = 0; i < DashboardActivity.lstCategoryBudgets.size(); i++) {
            int categoryKey = DashboardActivity.lstCategoryBudgets.keyAt(i);
            TransactionCategory transactionCategory = DashboardActivity.lstCategoryBudgets.get(categoryKey);
            if (transactionCategory.getTotalExpense() != 0) {
                addExpenseCategory(transactionCategory);
            }
        }
    }

    /**
     * Any chart type other than the line constant shows the pie.
     */
    private void setupSpendingChart(int chartType) {
        if (chartType == DashboardActivity.SPENDING_CHART_TYPE_LINE) {
            setupSpendingChartLine();
        } else {
            setupSpendingChartPie();
        }
    }

    /**
     * Configures the line chart and fills it with monthly totals per category.
     */
    private void setupSpendingChartLine() {
        // no description text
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

        // add data
        setData_Line(45, 100);

        // The X animation runs over 2500 ms.
        chartSpendingLine.animateX(2500);

        // get the legend (only possible after setting data)
        Legend l = chartSpendingLine.getLegend();

        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);
    }

    /**
     * Configures the pie chart, its slice tap handling, its data and its legend, then redraws it.
     */
    private void setupSpendingChartPie() {
        // Registers a one-time layout pass that positions the centre overlay over the pie hole
        // once the layout has sizes.
        setCenterViewMargins();

        chartSpendingPie.setUsePercentValues(false);
        chartSpendingPie.setDrawSliceText(false);
        chartSpendingPie.setCenterTextSize(20);
        chartSpendingPie.setDrawCenterText(false);
        String currency = Utils.getDefaultCurrency(app);
        chartSpendingPie.setCenterText(currency + "\n" + formatter.format(DashboardActivity.selectedSpendingPeriod.getTotalExpense()));
        // A hole radius of 80 leaves a thin ring of slices around a large centre where
        // layoutChartCenterView sits.
        chartSpendingPie.setHoleRadius(80f);
        chartSpendingPie.getLegend().setEnabled(true);
        chartSpendingPie.setDescription("");

        chartSpendingPie.setRotationAngle(0);
        // disable rotation of the chart by touch
        chartSpendingPie.setRotationEnabled(false);
        chartSpendingPie.getLegend().setStackSpace(20);

        chartSpendingPie.setTouchEnabled(true);

        // Tapping a slice opens the activity list for that slice's category.
        chartSpendingPie.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                if (e == null)
                    return;
                // The entry's x-index is the category's position in
                // spendingChart_transaction_categories, which setData builds in step with the
                // entries.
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

        // add data
        setData(45, 100);

        // animateX is called after animateXY, so both animation calls are made on the same chart.
        chartSpendingPie.animateXY(1500, 1500);
        chartSpendingPie.animateX(2500);

        // get the legend (only possible after setting data)
        Legend l = chartSpendingPie.getLegend();
        // The legend is styled after the data is set, since the legend entries come from the data.
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormToTextSpace(5);
        l.setFormSize(12);
        l.setWordWrapEnabled(true);
        l.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_color_2));
        l.setTypeface(tf);
        l.setYEntrySpace(10);

        chartSpendingPie.invalidate();
    }

    /**
     * Rebuilds the pie data from the current category totals; the two parameters are not read.
     */
    private void setData(int count, float range) {

        spendingChart_yVals.clear();
        spendingChart_xVals.clear();
        spendingChart_transaction_categories.clear();
        colors.clear();

        // categoryCount advances only for included categories, so x-indexes are contiguous. For
        // example, totals 0, 200 and 50 for keys 1, 2 and 3 give entries (200, 0) and (50, 1) with
        // categories [2, 3], and tapping x-index 1 opens category 3.
        int categoryCount = 0;
        for (int i = 0; i < DashboardActivity.lstCategoryBudgets.size(); i++) {
            int categoryKey = DashboardActivity.lstCategoryBudgets.keyAt(i);
            TransactionCategory transactionCategory = DashboardActivity.lstCategoryBudgets.get(categoryKey);
            if (transactionCategory.getTotalExpense() != 0) {
                colors.add(ContextCompat.getColor(getActivity(), transactionCategory.getCategoryColor()));

                spendingChart_xVals.add(transactionCategory.getName().toUpperCase());
                spendingChart_yVals.add(new Entry((float) transactionCategory.getTotalExpense(), categoryCount));
                spendingChart_transaction_categories.add(transactionCategory);

                categoryCount++;
            }
        }

        // create a dataset and give it a type
        PieDataSet dataSet = new PieDataSet(spendingChart_yVals, "");
        dataSet.setSliceSpace(8f);
        dataSet.setColors(colors);

        // instantiate pie data object now
        PieData data = new PieData(spendingChart_xVals, dataSet);

        chartSpendingPie.setData(data);
        // Slice values are not drawn; amounts appear in the category rows and the centre figure
        // instead.
        data.setDrawValues(false);

        // undo all highlights
        chartSpendingPie.highlightValues(null);

        chartSpendingPie.invalidate();
    }

    /**
     * Places the centre overlay vertically on the pie hole after the next layout pass.
     */
    private void setCenterViewMargins() {
        layoutChartHolder.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so each call of this method
                        // repositions the overlay exactly once.
                        layoutChartHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // The overlay's top is the hole centre minus half the overlay height: a
                        // centre at y 300 and a height of 100 give a top of 250.
                        float yPos = chartSpendingPie.getCenterCircleBox().y - layoutChartCenterView.getHeight() / 2f;
                        layoutChartCenterView.setTop((int) yPos);
                    }
                });
    }

    /**
     * Builds one line per category with a non-zero total in the selected period, with one point
     * per month; the two parameters are not read.
     */
    private void setData_Line(int count, float range) {
        ArrayList<String> monthsArr = new ArrayList<String>();
        ArrayList<LineDataSet> categoriesArr = new ArrayList<LineDataSet>();

        // X labels are the month keys in the map's iteration order, and every line uses the same
        // order for its x-indexes.
        List<String> accountActivityMonthsArr = new ArrayList<String>(DashboardActivity.accountActivities.keySet());
        for (int f = 0; f < accountActivityMonthsArr.size(); f++) {
            monthsArr.add(accountActivityMonthsArr.get(f));
        }

        for (int i = 0; i < DashboardActivity.lstCategoryBudgets.size(); i++) {
            int categoryKey = DashboardActivity.lstCategoryBudgets.keyAt(i);
            TransactionCategory transactionCategory = DashboardActivity.lstCategoryBudgets.get(categoryKey);
            if (transactionCategory.getTotalExpense() != 0) {
                ArrayList<Entry> yVals = new ArrayList<Entry>();
                // Each month's point sums that category's transactions in that month: 100 in the
                // first month and none in the second give entries (100, 0) and (0, 1).
                for (int f = 0; f < accountActivityMonthsArr.size(); f++) {
                    String accountActivityMonth = accountActivityMonthsArr.get(f);
                    ArrayList<AccountActivity> accountActivityArr = DashboardActivity.accountActivities.get(accountActivityMonth);
                    double accAmount = 0;
                    for (AccountActivity activity : accountActivityArr) {
                        // Matches on the table key, which is the same id used when totals were
                        // added in setupSpendingData.
                        if (activity.getCategoryID() == categoryKey)
                            accAmount += activity.getAmount();
                    }
                    yVals.add(new Entry((float) accAmount, f));
                }

                // Every line gets the same label, colour and dash style; only its data differs.
                LineDataSet set1;
                // create a dataset and give it a type
                set1 = new LineDataSet(yVals, "Stock price (Ksh)");
                set1.enableDashedLine(10f, 5f, 0f);
                set1.setColor(ContextCompat.getColor(getActivity(), R.color.stock_negative));
                set1.setCircleColor(ContextCompat.getColor(getActivity(), R.color.stock_negative));
                set1.setLineWidth(2.5f);
                set1.setCircleSize(4f);
                set1.setFillAlpha(65);
                set1.setFillColor(Color.BLACK);
                set1.setCircleColors(ColorTemplate.VORDIPLOM_COLORS);
                categoriesArr.add(set1); // add the datasets
            }
        }

        // Month labels and all category lines are set together, replacing any earlier line data.
        LineData data = new LineData(monthsArr, categoriesArr);
        chartSpendingLine.setData(data);

        chartSpendingLine.invalidate();
    }

    /**
     * Keypad views are bound in showPassCodeDialog_alt and stay null until then.
     */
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
    private LinearLayout layoutGo;
    private LinearLayout layoutNumberDelete;

    /**
     * Wires the keypad: each digit appends to the PIN, delete removes the last digit, and Go
     * closes the dialog and submits. It must run after the keypad views are bound.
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

        layoutGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passCodeDialog.dismiss();
                submitDashboardRequest();
            }
        });

    }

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

    /**
     * Holds one dot view per entered digit, added and removed in step with the PIN string.
     */
    private LinearLayout layoutPinHolder;

    /**
     * Each digit extends the PIN string and adds one dot, so the dot count follows the PIN length.
     */
    private void appendNumberToPIN(int number) {
        pin = pin + String.valueOf(number);
        View v3 = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry_alt, layoutPinHolder, false);
        layoutPinHolder.addView(v3);
    }

    /**
     * Removes the last digit and the last dot; each step is guarded, so pressing delete on an
     * empty PIN changes nothing.
     */
    private void removeNumbeFromPIN() {

        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length()-1);
        }
        if (layoutPinHolder.getChildCount() > 0) {
            View child = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager)child.getParent()).removeView(child);
        }
    }

    /**
     * Builds a keypad dialog for PIN entry; the PIN is cleared first so digits from an earlier
     * attempt are not kept.
     */
    private void showPassCodeDialog_alt(String title) {

        resetPin();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v2 = getActivity().getLayoutInflater().inflate(R.layout.passcode_layout_alt, null);

        txtEnterPinLabel = (TextView) v2.findViewById(R.id.enter_pin_label);
        layoutPinHolder = (LinearLayout) v2.findViewById(R.id.pin_holder);

        txtNumber1 = (TextView) v2.findViewById(R.id.number_1);
        txtNumber2 = (TextView) v2.findViewById(R.id.number_2);
        txtNumber3 = (TextView) v2.findViewById(R.id.number_3);
        txtNumber4 = (TextView) v2.findViewById(R.id.number_4);
        txtNumber5 = (TextView) v2.findViewById(R.id.number_5);
        txtNumber6 = (TextView) v2.findViewById(R.id.number_6);
        txtNumber7 = (TextView) v2.findViewById(R.id.number_7);
        txtNumber8 = (TextView) v2.findViewById(R.id.number_8);
        txtNumber9 = (TextView) v2.findViewById(R.id.number_9);
        txtNumber0 = (TextView) v2.findViewById(R.id.number_0);

        layoutNumber1 = (LinearLayout) v2.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) v2.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) v2.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) v2.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) v2.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) v2.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) v2.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) v2.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) v2.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) v2.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) v2.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) v2.findViewById(R.id.number_delete_holder);

        // Runs after every keypad view is bound, because it sets fonts and listeners on those
        // fields.
        setPassCodeViews();
        builder.setView(v2);

        // The window flags are added after create, when the dialog's window exists.
        passCodeDialog = builder.create();
        WindowManager.LayoutParams wmlp = passCodeDialog.getWindow().getAttributes();

        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        passCodeDialog.getWindow().setAttributes(wmlp);
        passCodeDialog.show();
    }

    /**
     * Applies fonts and the prompt text to the keypad, then attaches its click listeners.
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
     * Returns the next drawable id, refilling the stack when empty. Since pop takes the last
     * pushed id first, calls yield dot7, dot1, dot2, dot3, dot4, dot6, then the stack refills.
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
     * Restarts HomeActivity in a new task and clears the current one, with transition animations
     * turned off.
     */
    public void reloadApplication() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);

        getActivity().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Shows the failed-fetch dialog, which cannot be dismissed by back or outside touch. RETRY
     * runs initializeDashboard again, reusing a cached PIN or prompting, while CANCEL closes the
     * host activity.
     */
    @SuppressWarnings("deprecation")
    private void showFailedToFetchMyActivityResultDialog(String title, String summary) {
        ContextThemeWrapper mContextThemeWrapper = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContextThemeWrapper);
        View v2 = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_results, null);

        TextView lineItem1 = (TextView) v2.findViewById(R.id.title);
        TextView lineItem2 = (TextView) v2.findViewById(R.id.summary);
        TextView actionOk = (TextView) v2.findViewById(R.id.action_ok);
        TextView actionCancel = (TextView) v2.findViewById(R.id.action_cancel);

        // The summary is set from HTML through the application helper, so markup in the server's
        // message is rendered.
        lineItem2.setText(MyApplication.getStyledTextFromHtml(summary));
        lineItem1.setText(title);
        actionOk.setText("RETRY");
        actionCancel.setText("CANCEL");

        lineItem1.setTypeface(tf2);
        lineItem2.setTypeface(tf);
        actionOk.setTypeface(tf3);
        actionCancel.setTypeface(tf3);
        lineItem2.setLineSpacing(0, 1.3f);

        builder.setView(v2);
        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // The dim flag is cleared so the screen behind the dialog is not darkened.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);
        actionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                initializeDashboard();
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

    /**
     * Opens the full activity list with title "Activity" and a category built from zeros and an
     * empty name, passed through a static field.
     */
    private void showTransactionsList() {
        AccountActivityListActivity.actionBarTitle = "Activity";
        AccountActivityListFragment.transactionCategory = new TransactionCategory(0, 0, 0, "",
                R.color.client_default_color, R.color.client_default_color_darker, R.drawable.circle_outline_acc_acivity_list);
        Intent intent = new Intent(getActivity(), AccountActivityListActivity.class);
        startActivity(intent);
    }

    /**
     * Adds one category row with its name, currency and formatted total; tapping the row opens
     * that category's activity list.
     */
    private void addExpenseCategory(final TransactionCategory currentTransactionCategory) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.spending_category_item_layout, layoutExpenseTracker, false);
        View categoryLine = LayoutInflater.from(getActivity()).inflate(R.layout.recent_account_activity_separator_layout, layoutExpenseTracker, false);

        TextView txtCategoryName = (TextView) v.findViewById(R.id.title);
        TextView txtTotalExpense = (TextView) v.findViewById(R.id.amount);
        TextView txtCurrency = (TextView) v.findViewById(R.id.amount_2);

        txtCurrency.setTypeface(tf2);
        txtCurrency.setTypeface(tf);
        txtCategoryName.setTypeface(tf);

        txtCategoryName.setText(currentTransactionCategory.getName().toUpperCase());
        txtCurrency.setText(Utils.getDefaultCurrency(app));
        txtTotalExpense.setText(formatter.format(currentTransactionCategory.getTotalExpense()));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountActivityListActivity(currentTransactionCategory);
            }
        });

        // A separator is added before each row, so the list starts with a separator above the
        // first category.
        layoutExpenseTracker.addView(categoryLine);
        layoutExpenseTracker.addView(v);
    }

    /**
     * Hands the category and its name to the list screen through static fields before starting it;
     * any failure is logged and nothing opens.
     */
    private void openAccountActivityListActivity(TransactionCategory transactionCategory) {
        try {
            AccountActivityListFragment.transactionCategory = transactionCategory;
            AccountActivityListActivity.actionBarTitle = AccountActivityListFragment.transactionCategory.getName();
            Intent intent = new Intent(getActivity(), AccountActivityListActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        } catch(Exception ex) {
            Log.e(">>>>>", ">>>>>>>>>>");
        }
    }

    /**
     * Public entry for exporting; execute() runs the task on the serial executor.
     */
    public void exportPDF(int exportType) {
        new ExportPdfTask(exportType).execute();
    }

    /**
     * Logs the event with an empty parameter bundle.
     */
    private void sendFirebaseAnalyticsReport() {
        Bundle event = new Bundle();
        mFirebaseAnalytics.logEvent("view_acc_summary", event);
    }

    /**
     * Renders layoutHolder to a PDF, then opens the file or sends it by email depending on
     * exportType.
     */
    public class ExportPdfTask extends AsyncTask<String, Void, Boolean> {

        private String title;
        private String summary;
        private File filePdf;
        private int exportType;

        public ExportPdfTask(int exportType) {
            this.exportType = exportType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The pattern gives the weekday, the month abbreviation and the day in the default
            // locale, used as the PDF summary line.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd");
            title = "Account Summary & Spending";
            summary = sdf.format(Calendar.getInstance().getTime());
            // The header is filled and shown before the capture so it appears at the top of the
            // PDF.
            txtPdfTitle.setText(title);
            txtPdfSummary.setText(summary);
            layoutPdfTitleHolder.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... args) {

            // Only layoutHolder is captured, so the PDF holds exactly what that layout contains at
            // capture time.
            ArrayList<View> viewArray = new ArrayList<View>();
            viewArray.add(layoutHolder);

            // filePdf stays null when the PDF cannot be created, which onPostExecute reports with
            // a toast.
            filePdf = PDFUtils.createPDF(getActivity(), viewArray);

            return null;
        }

        @Override
        protected void onPostExecute(final Boolean succes) {
            super.onPostExecute(succes);
            // A null filePdf, when the PDF could not be created, shows a message. Any other
            // exception here ends the step without one.
            try {
                layoutPdfTitleHolder.setVisibility(View.GONE);
                if (filePdf == null) {
                    Toast.makeText(getActivity(), "Sorry, the PDF file could not be created.", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(getActivity(), "File saved at " + filePdf.getAbsolutePath(), Toast.LENGTH_LONG).show();

                // Export type EXPORT_TYPE_TO_FILE opens the file; any other value sends it by
                // email with the subject "title - summary".
                if (exportType == DashboardActivity.EXPORT_TYPE_TO_FILE) {
                    PDFUtils.openPdfFile(getActivity(), filePdf);
                } else {
                    PDFUtils.sendPdfFileToEmail(getActivity(), filePdf, title + " - " + summary);
                }

            } catch (Exception e) {
            }
        }

    }

    /**
     * Opens the passcode screen; request code 522 must match the one checked in onActivityResult.
     */
    @SuppressWarnings("WrongConstant")
    private void showPassCodeDialog() {
        Intent intent = new Intent(getActivity(), PasscodeActivity.class);
        startActivityForResult(intent, 522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

    }

    /**
     * Only request 522 is handled; other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 522) {
            if (app == null) {
                app = (MyApplication) getActivity().getApplication();
            }
            // A PIN is accepted only with RESULT_OK and a non-empty temporary PIN; any other
            // outcome, such as backing out, closes the host activity.
            if (resultCode == Activity.RESULT_OK && app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
                this.onPinEntered(app.getTempPin());
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Public hook that stores the PIN and starts the fetch; an empty PIN only shows the toast.
     */
    public void onPinEntered(String pin) {
        this.pin = pin;
        submitDashboardRequest();
    }

    /**
     * Clears the PIN so a new keypad entry starts empty.
     */
    private void resetPin() {
        pin = "";
    }

    /**
     * Refreshes the application object off the main thread, then runs the view setup back on the
     * main thread.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {
        public InitializeFragmentTask() {
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // The refresh runs before initializeTasks, so the first fetch sees the refreshed user
            // and account data.
            UserUtils.refreshApplicationObject(getActivity(), app);
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // An exception thrown during setup is dropped without a log, which leaves the
                // screen without listeners or data.
                initializeTasks();
            } catch (Exception ex) {
            }
        }
    }

}
