/*
 * Shows one bank account's statement for a chosen period: money in and out totals, a per-month
 * list and a flat statement list. On start it loads fonts and binds views, resets the period to
 * two months, and calls processAnalyticsRequest. That call either reuses the PIN cached on the
 * user or opens PasscodeActivity (request 522), in which case the flow resumes in
 * onActivityResult. FetchTransactionsTask then sends the request with userAccount's number and
 * statementPeriod, groups the returned lines into MonthActivity objects and, on the UI thread,
 * swaps them into monthActivities and rebuilds both list adapters. The period links, the account
 * picker dialog and the reloadOnResume flag all lead back to processAnalyticsRequest. userAccount,
 * statementPeriod, previousGroup and the fields it sets on StatementFilterActivity and
 * TransactionsFragment are static, so every instance shares them and they outlive the fragment.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the statement screen, its background tasks and its dialogs; the nested tasks
 * and adapters read and write its fields directly.
 */
public class AnalyticsFragment extends Fragment  {


    /**
     * Period codes sent to the server and stored under PS_STATEMENT_PERIOD. The three links map to
     * them in order, and sendGoogleAnalyticsReport turns them into 2, 3 and 6 month labels.
     */
    public static final int FULL_STAT_PERIOD_TWO_MONTH = 1;
    public static final int FULL_STAT_PERIOD_THREE_MONTH = 2;
    public static final int FULL_STAT_PERIOD_SIX_MONTH = 3;


    /**
     * Static flag read by onResume: when it is true it is cleared first and then a fresh request
     * is made, so each time it is set causes exactly one reload.
     */
    public static boolean reloadOnResume;
    /**
     * Account whose statement is fetched. It is static, so all instances share it and it survives
     * this fragment. onActivityCreated fills it from the user's default account only while it is
     * empty, and setSelectedAccount replaces it.
     */
    public static HashMap<String, String> userAccount = new HashMap<String, String>();

    //indicate the valid duration of time
    //to view full statement
    public static int statementPeriod = FULL_STAT_PERIOD_TWO_MONTH;
    /**
     * Passed to StatementFilterActivity as the selected row; reset to 0 together with
     * statementPeriod in onActivityCreated.
     */
    public static int statementPeriodPosition = 0;

    //Collapse and expand strings
    public static String MONTHLY_ACTIVITY_CLICK_TO_EXPAND = "Transactions";
    public static String MONTHLY_ACTIVITY_CLICK_TO_COLLAPSE = "Transactions";

    /**
     * Group last expanded in listViewTransactions, used to collapse it when another opens. It is
     * static, so its value carries over to later instances; -1 means no group has been expanded
     * yet.
     */
    public static int previousGroup = -1;

    //Smiley message
    public static String SMILEY_TITLE_GOOD = "Congrats";
    public static String SMILEY_TITLE_BAD = "Warning";
    public static String SMILEY_SUMMARY_GOOD = "Your debits are lower than your credits";
    public static String SMILEY_SUMMARY_BAD = "Your debits are greater than your credits";

    private static final boolean DEBUG = false;

    private ExpandableListView listViewTransactions;
    private int DRAWABLE_RES_SMILEY_GOOD =  R.drawable.smiley_good;
    private int DRAWABLE_RES_SMILEY_BAD = R.drawable.smiley_bad;

    private TextView txtLink1;
    private TextView txtLinkFilter;
    private TextView txtLink2;
    private TextView txtLink3;
    private TextView txtUserAccountInfo;


    private TextView txtSmileySeparator1;

    private TextView txtChartTitle;
    private TextView txtSmileySummary;
    private TextView txtStatusSummary;
    private TextView txtStatusAction;

    private TextView txtAccountNumber;
    private TextView money_in;
    private TextView money_in_title;

    private TextView money_out_title;

    private TextView money_out;

    private LinearLayout layoutTotals;
    private LinearLayout layoutServiceStatus;
    private LinearLayout layoutLinks;
    private LinearLayout linkFilter;
    private RelativeLayout linkFilterClick;
    private RelativeLayout layoutSmiley;
    private RelativeLayout layoutProfileAccount;
    private RelativeLayout layoutServiceRequest;

    private TextView txtCredits;
    private TextView txtDebits;

    /**
     * Currency text of the last parsed statement line. It is overwritten by every line, and
     * setupAltView puts it in front of both totals.
     */
    private String cur;

    private Typeface tf;
    private Typeface tf2;
    private Typeface tfLinks;

    private Typeface tf3;

    private int ONLINE_LOADER_ID = 1;

    private SharedPreferences.Editor editor;
    private SharedPreferences settings;

    private ImageView imgSmiley;

    /**
     * Months currently shown, in the order FetchTransactionsTask produced them. It is cleared when
     * a fetch starts and refilled when it ends. Whether it is empty decides if fetchTransactions
     * makes a request and if a cancelled PIN entry closes the screen.
     */
    private ArrayList<MonthActivity> monthActivities = new ArrayList<MonthActivity>();

    private StatementAdapter statementAdapter;

    /**
     * Index map kept as a SparseArray, which maps int keys without boxing them into a HashMap.
     */
    private SparseArray<Integer> arrayIndicesReversed = new SparseArray<Integer>();

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    /**
     * Running totals over all lines of the latest fetch. credits and debits are zeroed in
     * onPreExecute; moneyIn and moneyOut are zeroed only when a response arrives with status 1.
     */
    private double debits = 0;
    private double credits = 0;
    /**
     * Largest monthly credit total and debit total found while building the months; both are
     * handed to MonthlyActivityAdapter together with the month list.
     */
    private double highestCredit;
    private double highestDebit;
    private double moneyIn;
    private double moneyOut;

    private ArrayList<Datstatement> childlist = null;

    private LinearLayout layoutPinHolder;
    private ListView listView;

    private MyApplication app;
    private TextView txtStatus;
    private TextView txtStatusLabel;
    private TextView txtStatusAmountSeparator;
    private AlertDialog passCodeDialog;
    private TextView txtStatusAmountLabel;

    private TextView txtStatusAmount;


    private Button btnGo;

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
    private TextView txtPhoneNumber;
    private TextView txtEnterPinLabel;

    private ImageView imgNumberDelete;

    private LinearLayout layoutNumber1;
    private LinearLayout layoutNumber2;
    private LinearLayout layoutNumber3;
    private LinearLayout layoutNumber4;
    private LinearLayout layoutNumber5;
    private LinearLayout layoutNumber6;
    private LinearLayout layoutNumber7;
    private LinearLayout layoutNumber8;
    private LinearLayout layoutNumber9;
    private LinearLayout layoutGo;
    private LinearLayout layoutNumber0;

    private LinearLayout layoutNumberDelete;

    /**
     * PIN for the next request. It comes from the user's cached PIN, from PasscodeActivity's
     * result or from the keypad, and is cached on the user only after a response with status 1.
     */
    private String pin = "";
    /**
     * Server status_desc, or a generic sentence when the request throws; shown in the retry dialog
     * when no months come back.
     */
    private String statusMessage = "";

    private AlertDialog resultDialog;

    private AlertDialog profileDialog;

    /**
     * Pool of dot drawables handed out one per entered digit by pinCircleDrawables, which refills
     * it when it runs dry.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();

    private HashMap<String, Integer> mapMonthPositions = new HashMap<String, Integer>();
    /**
     * Server status of the latest fetch. It is zeroed in onPreExecute, so a request that throws
     * before reading it is never taken as status 1.
     */
    private int status;

    /**
     * US-locale number format with ',' grouping, shared by setupAltView and
     * MonthlyActivityAdapter.
     */
    private DecimalFormat formatter;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Factory with no arguments; all setup happens in the lifecycle callbacks.
     */
    public static AnalyticsFragment create() {
        return new AnalyticsFragment();
    }

    /**
     * Loads the fonts once per instance. getActivity() must be non-null here, which holds once the
     * fragment is attached. tf2 and tf3 are loaded from the same medium file; tf3 is used for
     * dialog buttons and keypad digits.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tfLinks =  Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /**
     * Only inflates the layout and binds views. Listeners and data are set in onActivityCreated,
     * which runs after this, so none of these fields can be used before then.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.analytics_fragment, container, false);

        listViewTransactions =(ExpandableListView) rootView.findViewById(R.id.transactions_list);

        listView =(ListView) rootView.findViewById(R.id.listView);

        txtStatus = (TextView) rootView.findViewById(R.id.status_transaction_status);
        txtStatusLabel = (TextView) rootView.findViewById(R.id.status_service_label);

        txtAccountNumber = (TextView) rootView.findViewById(R.id.accountNumber);

        money_in = (TextView) rootView.findViewById(R.id.money_in);
        money_out = (TextView) rootView.findViewById(R.id.money_out);

        money_in_title = (TextView) rootView.findViewById(R.id.money_in_title);
        money_out_title = (TextView) rootView.findViewById(R.id.money_out_title);

        txtStatusAmountLabel = (TextView) rootView.findViewById(R.id.status_amount_label);
        txtStatusAmount = (TextView) rootView.findViewById(R.id.status_amount);
        txtStatusSummary = (TextView) rootView.findViewById(R.id.status_summary);
        txtStatusAction = (TextView) rootView.findViewById(R.id.status_action);
        txtStatusAmountSeparator = (TextView) rootView.findViewById(R.id.status_amount_separator);

        layoutServiceStatus = (LinearLayout) rootView.findViewById(R.id.service_status_layout);

        txtUserAccountInfo = (TextView) rootView.findViewById(R.id.user_account_info);

        layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_info_holder);

        layoutLinks = (LinearLayout) rootView.findViewById(R.id.links_holder);
        txtLink1 = (TextView)rootView.findViewById(R.id.link_1);
        txtLink2 = (TextView)rootView.findViewById(R.id.link_2);
        txtLink3 = (TextView)rootView.findViewById(R.id.link_3);

        txtLinkFilter = (TextView)rootView.findViewById(R.id.link_filter_label);
        linkFilter = (LinearLayout) rootView.findViewById(R.id.link_filter);
        linkFilterClick = (RelativeLayout) rootView.findViewById(R.id.link_filter_click);


        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // The application object holds the user, the cached PIN and the temporary PIN returned by
        // PasscodeActivity.
        app = (MyApplication) getActivity().getApplication();

        //Preferences
        settings = getActivity().getSharedPreferences(
                "lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);


        editor = settings.edit();

        // NumberFormat.getInstance(Locale.US) returns a DecimalFormat, which allows the cast. With
        // ',' as the grouping separator, 1234567.5 formats as 1,234,567.5, with up to three
        // fraction digits by default.
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        //        retrieve default account
        if (userAccount.isEmpty()){
            userAccount = app.getUser_2().getDefaultAccount();
        }

        layoutServiceStatus.setVisibility(View.GONE);
        settings.getInt("PS_STATEMENT_PERIOD", FULL_STAT_PERIOD_TWO_MONTH);
        // Each start begins at the two-month period and the first filter row, whatever value is
        // stored under PS_STATEMENT_PERIOD.
        statementPeriod = FULL_STAT_PERIOD_TWO_MONTH;
        statementPeriodPosition = 0;

        //filter
        linkFilterClick.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {


                // StatementFilterActivity takes its setup from static fields, so they are set
                // before the intent is started.
                StatementFilterActivity.type = 2;
                StatementFilterActivity.selectedIndex = statementPeriodPosition;
                StatementFilterActivity.actionBarTitle = "Select Duration";
                Intent intent = new Intent(getActivity(), StatementFilterActivity.class);

                startActivity(intent);

            }
        });


        // Relies on userAccount having been filled just above; a missing number shows as the text
        // null.
        txtAccountNumber.setText("A/C " + " " + userAccount.get(User.ACC_NUM_KEY));

        // initializeFragment starts the background app refresh, then initializeTasks starts the
        // fetch. Both use the thread pool, so the two tasks can run at the same time.
        initializeFragment();
        initializeTasks();

    }

    /**
     * Shows a Loading dialog while UserUtils refreshes the application object off the UI thread;
     * its result is not used.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog initializeProgressDialog = null;

        public InitializeFragmentTask() {
            // Built in the constructor so that the dialog is bound to the activity current when
            // the task is created on the UI thread.
            initializeProgressDialog = new ProgressDialog(AnalyticsFragment.this.getActivity());
        }

        @Override
        protected void onPreExecute() {

            initializeProgressDialog.setMessage("Loading...");
            initializeProgressDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            UserUtils.refreshApplicationObject(AnalyticsFragment.this.getActivity(), app);
            // Always returns null; onPostExecute only dismisses the dialog and ignores the value.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Any exception from checking or dismissing the dialog is swallowed, so the task ends
            // without error.
            try {
                if (initializeProgressDialog.isShowing()) {
                    initializeProgressDialog.dismiss();
                }
            } catch (Exception ex) {
            }
        }
    }

    private void initializeFragment() {
        new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Fonts and link state are set before fetchTransactions, because the fetch can finish and show
     * data at any time after it starts.
     */
    private void initializeTasks() {

        setTextTypeFaces();
        initializeLinks();
        setLinkClickListeners();
        fetchTransactions();
    }
    /**
     * Logs the view_full_statement event with a period label. Any code other than three or six
     * months, including 1, is reported as 2 Months.
     */
    private void sendGoogleAnalyticsReport(int duration){
        String durationString  = "2 Months";

        if ( duration == FULL_STAT_PERIOD_THREE_MONTH){

            durationString  = "3 Months";
        }
        else if ( duration == FULL_STAT_PERIOD_SIX_MONTH){

            durationString  = "6 Months";
        }

        Bundle bundle = new Bundle();
        bundle.putString("statement_period", durationString);
        mFirebaseAnalytics.logEvent("view_full_statement", bundle);
    }
    /**
     * Called after every successful fetch to reattach the listeners to listViewTransactions, which
     * has just been given a new adapter.
     */
    private void setupExpandableList() {


        //BEGIN:: collapse open group
        listViewTransactions.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                    // The month is passed to TransactionsActivity through TransactionsFragment's
                    // static fields, which are set before the activity starts. Returning true
                    // consumes the click, so a group opens TransactionsActivity instead of
                    // expanding.
                    TransactionsFragment.monthActivity = monthActivities.get(groupPosition);
                    TransactionsFragment.type = Transaction.TRANSACTION_TYPE_ALL;
                    Intent intent = new Intent(getActivity(), TransactionsActivity.class);
                    startActivity(intent);
                return true;

            }
        });
        //END:: collapse open group

        listViewTransactions.setOnGroupExpandListener(new OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                // Keeps at most one group open: expanding group 3 while group 1 is open collapses
                // 1 and records 3 in previousGroup.
                if (groupPosition != previousGroup) {
                    listViewTransactions.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
                listViewTransactions.setSelectedGroup(groupPosition);
            }
        });


        listViewTransactions.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Returning true consumes the child click; the looked-up month is not used any
                // further.
                MonthActivity mActivity = monthActivities.get(groupPosition);

                return true;
            }
        });


    }

    @Override
    public void onResume() {

        super.onResume();

        // Restores app if it was null, before anything below uses it.
        if (app == null) {

            app = (MyApplication) getActivity().getApplication();

        }
        // The flag is cleared before the request so a later resume does not reload again.
        if (reloadOnResume) {
            reloadOnResume = false;
            processAnalyticsRequest();
        }
    }

    /**
     * Needs the views bound in onCreateView and the fonts from onCreate.
     */
    private void setTextTypeFaces() {
        txtLinkFilter.setTypeface(tf);
        txtStatus.setTypeface(tf);
    txtStatusAmount.setTypeface(tf2);
    txtStatusAmountLabel.setTypeface(tf);
    txtStatus.setTypeface(tf);
    txtStatusLabel.setTypeface(tf);
    txtStatusSummary.setTypeface(tf);
        txtStatusAction.setTypeface(tf2);

        txtLink1.setTypeface(tf);
        txtLink2.setTypeface(tf);
        txtLink3.setTypeface(tf);

    }

    /**
     * Orders lines newest first by swapping the operands: compare(one, two) compares two's date
     * with one's.
     */
    public class TransactionComparator implements Comparator<Datstatement> {
        @Override
        public int compare(Datstatement one, Datstatement two){

            return two.getDate().compareTo(one.getDate());
        }
    }

    /**
     * Orders months by descending month key by swapping the operands, in the same way as
     * TransactionComparator.
     */
    public class MonthlyActivityComparator implements Comparator<MonthActivity> {
        @Override
        public int compare(MonthActivity one, MonthActivity two){

            return two.getMonthKey().compareTo(one.getMonthKey());
        }
    }

    /**
     * Highlights the link that matches statementPeriod. Any value other than the six or three
     * month code selects the first link.
     */
    private void initializeLinks(){

        if (statementPeriod == FULL_STAT_PERIOD_SIX_MONTH){
            higlightLink(txtLink3);
        }
        else if (statementPeriod == FULL_STAT_PERIOD_THREE_MONTH){
            higlightLink(txtLink2);

        }
        else
        {
            higlightLink(txtLink1);

        }
    }

    private void setProfileAccountView()
    {
        // With no accounts the app is restarted from HomeActivity and nothing else is set up.
        if ( app.getUser_2().getUserAccounts().isEmpty()){
            reloadApplication();
            return;
        }

        // The label uses the user's default account name with userAccount's masked number; tapping
        // it opens the account picker.
        txtUserAccountInfo.setText( "Acc: " + app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY) + "  "+ Utils.maskAccountNumber(userAccount.get(User.ACC_NUM_KEY)));

        layoutProfileAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                setupUserAccountsProfileDialog( );

            }
        });
    }

    /**
     * Requests only while no months are loaded, so it does nothing once data is shown. Because
     * onPreExecute clears the list, a failed fetch leaves it empty and a retry goes through.
     */
    private void fetchTransactions() {

        if (monthActivities.isEmpty()) {
            processAnalyticsRequest();
        }
    }
    /**
     * Same period as now: defers to fetchTransactions, which reloads only when nothing is shown.
     * Otherwise statementPeriod is changed before the request, because FetchTransactionsTask reads
     * it when it runs.
     */
    private void fetchTransactions_Period( int duration) {


        if (duration == statementPeriod){
            fetchTransactions();
            return;
        }

        statementPeriod = duration;

        processAnalyticsRequest();
    }
    private void processAnalyticsRequest() {

        // Clears the month-position map before every request, whichever PIN path follows.
        mapMonthPositions.clear();
        // A cached non-empty PIN on the user skips PIN entry. Otherwise PasscodeActivity is
        // started, and the request continues from onActivityResult once a PIN comes back.
        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            submitRequest();

        } else {

            String message = "Fetch statement for account"+
                    " "
                    + app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY)  ;

            showPassCodeDialog();
        }

    }

    private void submitRequest() {
        // An empty PIN produces a toast and no request.
        if (pin.equals("")) {
            //show error
            Toast.makeText(getActivity(), "Please enter pin",
                    Toast.LENGTH_LONG).show();

            return;
        }
        // passCodeDialog exists only after showPassCodeDialog_alt has run; until then it is null
        // and this step is skipped.
        if (passCodeDialog != null) {
            passCodeDialog.dismiss();
        }

        // Starts a new task on the thread pool, so the network call runs off the UI thread.
        new FetchTransactionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



    }

    /**
     * Shows the totals as currency, a space, then the formatted number; for example, moneyIn
     * 1234567.5 shows the currency followed by 1,234,567.5.
     */
    private void setupAltView() {

        money_in.setTypeface(tf2);
        txtAccountNumber.setTypeface(tf2);
        money_out.setTypeface(tf2);
        money_in_title.setTypeface(tf);
        money_out_title.setTypeface(tf);

        money_in.setText(cur  + " " + formatter.format(moneyIn));
        money_out.setText(cur + " " + formatter.format(moneyOut));

        listView.setVisibility(View.VISIBLE);

    }


    /**
     * Dialog that cannot be cancelled, so the user must choose RETRY or CANCEL. RETRY goes through
     * fetchTransactions, which requests again because this dialog only appears when
     * monthActivities is empty. CANCEL finishes the host activity.
     */
    private void showResultDialog_Retry(String title, String summary) {

        android.view.ContextThemeWrapper ctw = new android.view.ContextThemeWrapper(
                getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        Builder alert = new AlertDialog.Builder(ctw);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(
                R.layout.dialog_view_results, null);

        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtSummary = (TextView) view.findViewById(R.id.summary);
        TextView txtAction = (TextView) view.findViewById(R.id.action_ok);
        TextView txtAction2 = (TextView) view.findViewById(R.id.action_cancel);


        // The summary is parsed as HTML, so markup in statusMessage is rendered instead of shown
        // literally.
        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);

        txtAction.setText("RETRY");
        txtAction2.setText("CANCEL");

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtAction.setTypeface(tf3);
        txtAction2.setTypeface(tf3);

        txtSummary.setLineSpacing(0, 1.3f);

        alert.setView(view);
        resultDialog = alert.create();
        // Gravity is applied by reading the window attributes, changing them and writing them
        // back.
        Window window = resultDialog.getWindow();
        LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // Disable dialog background dimming
        window.clearFlags(LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);

        txtAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                resultDialog.dismiss();

                fetchTransactions();


            }
        });
        txtAction2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                resultDialog.dismiss();
                getActivity().finish();


            }
        });


        resultDialog.show();
    }



    /**
     * Lists the user's accounts. Tapping a row or its checkbox dismisses this dialog and calls
     * setSelectedAccount. Back or a touch outside cancels it and leaves the account unchanged.
     */
    private void setupUserAccountsProfileDialog( ) {

        Resources resources = getResources();
        resources.getInteger(R.integer.down_sample_headline_image_width);



        // The adapter is given the user's own account list and reads userAccount on each bind to
        // tick the current account.
        UserAccountsAdapter accountsAdapter = new UserAccountsAdapter(this.getActivity(),
                app.getUser_2().getUserAccounts());



        android.view.ContextThemeWrapper ctw = new android.view.ContextThemeWrapper(
                this.getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        Builder alert = new AlertDialog.Builder(ctw);

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View view = inflater.inflate(
                R.layout.select_user_account_alt, null);

        ListView listViewProfile = (ListView) view.findViewById(R.id.list_profile);
        listViewProfile.setAdapter(accountsAdapter);
        TextView txtTitle = (TextView) view.findViewById(R.id.select_user_account_summary);
        txtTitle.setText("Select Account");
        txtTitle.setTypeface(tf2);
        alert.setView(view);
        profileDialog = alert.create();

        Window window = profileDialog.getWindow();
        LayoutParams lp = profileDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // Disable dialog background dimming
        window.clearFlags(LayoutParams.FLAG_DIM_BEHIND);

        profileDialog.setCancelable(true);
        profileDialog.setCanceledOnTouchOutside(true);

        profileDialog.show();
    }

    /**
     * Switches the static userAccount and the user's default account, then refetches for the
     * current period through processAnalyticsRequest, so the same PIN rules apply.
     */
    private void setSelectedAccount(HashMap<String, String> account) {

        txtUserAccountInfo.setText( "Acc: " + account.get(User.ACC_NAME_KEY) + "  "+ Utils.maskAccountNumber(account.get(User.ACC_NUM_KEY)));

        // change to default account
        userAccount = account;
        app.getUser_2().setDefaultAccount(userAccount);
        JSONObject accountjsonObject = new JSONObject(account);

        // refresh
        processAnalyticsRequest();
    }
    /**
     * Encrypts the JSON text with MCrypt, hex-encodes the bytes and stores them under
     * PS_DEFAULT_ACCOUNT. commit writes synchronously on the calling thread. Any exception is only
     * logged and nothing is stored.
     */
    private void persistDefaultAccount(String jsonUserAccount) {

        try {
            String encryptedUserAccount = MCrypt.bytesToHex(new MCrypt(app,
                    true).encrypt(jsonUserAccount));
            editor.putString("PS_DEFAULT_ACCOUNT", encryptedUserAccount);
            editor.commit();
        } catch (Exception e) {

            android.util.Log.e(">>>>>ACC>>>>", ">>>>>>failed >>> 6");
        }
    }
    /**
     * NEW_TASK combined with CLEAR_TASK replaces the whole task with a fresh HomeActivity, so the
     * back stack, this screen included, is dropped.
     */
    public void reloadApplication() {

        Intent intent = new Intent(getActivity(), HomeActivity.class);
        getActivity().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

    }


    /**
     * Each link first fetches for its period, then highlights itself, stores the period and logs
     * the event.
     */
    private void setLinkClickListeners() {




        // The empty listener makes the holder clickable, so taps between the links are consumed
        // and do nothing.
        layoutLinks.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        txtLink1.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                // fetchTransactions_Period compares against the old statementPeriod, so tapping
                // the link that is already active reloads only when nothing is shown.
                fetchTransactions_Period(FULL_STAT_PERIOD_TWO_MONTH);
                higlightLink(txtLink1);
                persistStatementPeriod(FULL_STAT_PERIOD_TWO_MONTH);

            }
        });
        txtLink2.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                fetchTransactions_Period(FULL_STAT_PERIOD_THREE_MONTH);
                higlightLink(txtLink2);
                persistStatementPeriod(FULL_STAT_PERIOD_THREE_MONTH);
            }
        });
        txtLink3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                fetchTransactions_Period(FULL_STAT_PERIOD_SIX_MONTH);

                higlightLink(txtLink3);
                persistStatementPeriod(FULL_STAT_PERIOD_SIX_MONTH);
            }
        });

    }


        /**
         * Resets all three links to the default colour and light font, then marks the given link
         * with the highlight colour and medium font, so exactly one link is highlighted after each
         * call.
         */
        private void higlightLink(TextView link){
            txtLink1.setTextColor(ContextCompat.getColor((getActivity()),R.color.analytics_links_default));
            txtLink2.setTextColor(ContextCompat.getColor((getActivity()),R.color.analytics_links_default));
            txtLink3.setTextColor(ContextCompat.getColor((getActivity()),R.color.analytics_links_default));
            txtLink1.setTypeface(tf);
            txtLink2.setTypeface(tf);
            txtLink3.setTypeface(tf);

            link.setTextColor(ContextCompat.getColor((getActivity()),R.color.analytics_links_highlighted));
            link.setTypeface(tf2);

        }

    /**
     * The save runs in the background while the analytics event is logged on the UI thread.
     * execute() uses AsyncTask's serial executor, so saves run in the order they are called.
     */
    private void persistStatementPeriod( int duration){
        new PersistStatementPeriodTask(duration).execute();
        sendGoogleAnalyticsReport(duration);
    }

    /**
     * Writes the period under PS_STATEMENT_PERIOD. commit runs on the worker thread, keeping the
     * disk write off the UI thread. On an exception it only logs, and the period is not saved.
     */
    public class PersistStatementPeriodTask extends
            AsyncTask<String, Void, Boolean> {

        private int period;

        public PersistStatementPeriodTask(int period) {
            this.period = period;
        }

        @Override
        protected Boolean doInBackground(String... param) {

            try {
                editor.putInt("PS_STATEMENT_PERIOD", period);
                editor.commit();
            } catch (Exception e) {

                Log.e(">>>>>", "an exception occurred>>>>>>>>");
            }

            return null;
        }



    }

    //PASSCODE
    private void setPassCodeClickListners(){

        // Needs the keypad views bound by showPassCodeDialog_alt; each digit holder appends its
        // own digit to pin.
        layoutNumber1.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                appendNumberToPIN(1);
            }
        });
        layoutNumber2.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                appendNumberToPIN(2);
            }
        });
        layoutNumber3.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                appendNumberToPIN(3);
            }
        });
        layoutNumber4.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                appendNumberToPIN(4);
            }
        });
        layoutNumber5.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                appendNumberToPIN(5);
            }
        });
        layoutNumber6.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                appendNumberToPIN(6);
            }
        });
        layoutNumber7.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                appendNumberToPIN(7);
            }
        });
        layoutNumber8.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                appendNumberToPIN(8);
            }
        });
        layoutNumber9.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                appendNumberToPIN(9);
            }
        });
        layoutNumber0.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                appendNumberToPIN(0);
            }
        });

        layoutNumberDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                removeNumbeFromPIN();
            }
        });

        // Dismisses the dialog and submits. submitRequest rejects an empty PIN with a toast, by
        // which point the dialog is already closed.
        btnGo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                passCodeDialog.dismiss();
                submitRequest();
            }
        });

    }
    /**
     * Adds the digit to pin and one circle to layoutPinHolder, so the number of circles follows
     * pin's length. No length limit is applied here.
     */
    private void appendNumberToPIN(int number){

        pin = pin + String.valueOf(number);
        //append pin circle
        //inflate pin entry view
        View view = getActivity().getLayoutInflater().inflate( R.layout.passcode_pin_entry, layoutPinHolder, false);
        ImageView imgPinCircle = (ImageView)view.findViewById(R.id.pin_entry);
        imgPinCircle.setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(view);

    }

    /**
     * Fonts and listeners for the keypad. It must run after the keypad fields are bound, which
     * showPassCodeDialog_alt does first.
     */
    private void setPassCodeViews(){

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
     * Both guards make delete on an empty PIN do nothing; otherwise one character and one circle
     * are removed together.
     */
    private void removeNumbeFromPIN(){

        //remove pin
        if (pin.length() > 0){
            pin =  pin.substring(0, pin.length() - 1);
        }
        //remove pin circle
        //get last child pin entry view
        if (layoutPinHolder.getChildCount() > 0){
            // The last circle is removed through its parent, which is layoutPinHolder.
            View lastChild = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager)lastChild.getParent()).removeView(lastChild);
        }


    }
    /**
     * Builds the keypad dialog. It clears pin, binds every keypad field from a newly inflated
     * layout, and then calls setPassCodeViews, which applies fonts and listeners and so must
     * follow the binding. requestMessage is shown above the keypad.
     */
    private void showPassCodeDialog_alt(final String requestMessage) {
        this.resetPin();
        Resources resources = getResources();
        resources.getInteger(R.integer.down_sample_headline_image_width);

        android.view.ContextThemeWrapper ctw = new android.view.ContextThemeWrapper(
                getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alert = new AlertDialog.Builder(ctw);

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.passcode_layout,
                null);



        txtPhoneNumber = (TextView)view.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) view.findViewById(R.id.enter_pin_label);
        txtPhoneNumber.setLineSpacing(0, 1.1f);

        txtPhoneNumber.setText(requestMessage);

        layoutPinHolder = (LinearLayout) view
                .findViewById(R.id.pin_holder);

        txtNumber1 = (TextView) view.findViewById(R.id.number_1);
        txtNumber2 = (TextView) view.findViewById(R.id.number_2);
        txtNumber3 = (TextView) view.findViewById(R.id.number_3);
        txtNumber4 = (TextView) view.findViewById(R.id.number_4);
        txtNumber5 = (TextView) view.findViewById(R.id.number_5);
        txtNumber6 = (TextView) view.findViewById(R.id.number_6);
        txtNumber7 = (TextView) view.findViewById(R.id.number_7);
        txtNumber8 = (TextView) view.findViewById(R.id.number_8);
        txtNumber9 = (TextView) view.findViewById(R.id.number_9);
        txtNumber0 = (TextView) view.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView) view.findViewById(R.id.number_delete_image);


        txtNumberExtras1 = (TextView) view.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) view.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) view.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) view.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) view.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) view.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) view.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) view.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) view.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) view.findViewById(R.id.number_extras_0);


        layoutNumber1 = (LinearLayout) view.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) view.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) view.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) view.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) view.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) view.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) view.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) view.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) view.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) view.findViewById(R.id.go_holder);

        layoutNumber0 = (LinearLayout) view.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) view.findViewById(R.id.number_delete_holder);
        btnGo = (Button) view.findViewById(R.id.go_button);


        setPassCodeViews();

        alert.setView(view);



        passCodeDialog = alert.create();
        // The attributes are read and written back unchanged; the two flags dim the screen behind
        // the dialog and hide the status bar.
        WindowManager.LayoutParams wmlp = passCodeDialog.getWindow()
                .getAttributes();

        // Dim behind
        passCodeDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Hide status bar
        passCodeDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(wmlp);


        passCodeDialog.show();

    }

    /**
     * When the stack is empty it pushes six dots. pop returns the last pushed first, so circles
     * appear as dot7, dot1, dot2, dot3, dot4, dot6, and then the cycle restarts. resetPin does not
     * clear the stack, so a new entry continues where the last one stopped.
     */
    private int pinCircleDrawables(){

        if (stackPinCircleDrawables.isEmpty()){
            stackPinCircleDrawables.add(R.drawable.dot6);
            stackPinCircleDrawables.add(R.drawable.dot4);
            stackPinCircleDrawables.add(R.drawable.dot3);
            stackPinCircleDrawables.add(R.drawable.dot2);
            stackPinCircleDrawables.add(R.drawable.dot1);
            stackPinCircleDrawables.add(R.drawable.dot7);
        }
        return  stackPinCircleDrawables.pop();
    }
    /**
     * Sends the statement request, turns the response into months off the UI thread, then shows
     * them or the retry dialog. Each instance keeps its own result lists, and they reach
     * monthActivities only in onPostExecute.
     */
    private class FetchTransactionsTask extends
            AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;
        private ArrayList<MonthActivity> monthActivityData = new ArrayList<MonthActivity>();
        private ArrayList<MonthActivity> monthActivityResult = new ArrayList<MonthActivity>();
        private HashMap<String, Integer> monthPositions = new HashMap<String, Integer>();

        public FetchTransactionsTask( ) {
            // responsible for displaying indeterminate progress
            super();

            // Created in the constructor, on the UI thread, against the activity current when the
            // task is made.
            progressDialog = new ProgressDialog(AnalyticsFragment.this.getActivity());


        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the request. Clearing monthActivities and the totals
            // here means a failed fetch leaves the list empty, and onPostExecute treats that as
            // failure.
            progressDialog.setMessage("Processing...");
            progressDialog.show();


            monthActivities.clear();
            monthActivityData.clear();
            credits = 0;
            debits = 0;
            status = 0;

        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {


                // Reads userAccount, pin and statementPeriod when the worker thread runs, so a
                // change made after submitRequest but before this point is included in the
                // request.
                JSONObject responseJSON = ServerCommunication.fetchAnalyticsData(AnalyticsFragment.this.getActivity(), new MCrypt(app,
                        true), app, "STATS",
                        app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(),
                        userAccount.get(User.ACC_NUM_KEY),
                        pin, app.getUser_2().getPhoneNumber(), 0.0, statementPeriod);

                // getInt and getString throw JSONException when the field is missing, and the
                // catch below turns that into the generic message.
                status = responseJSON
                        .getInt("status");
                statusMessage = responseJSON
                        .getString("status_desc");

                //process response


                // 1 means the request succeeded
                if (status == 1) {

                    // The money totals are reset only for a status 1 response; otherwise they keep
                    // the previous fetch's values.
                    moneyIn = 0;
                    moneyOut = 0;

                    JSONObject statements = responseJSON
                            .getJSONObject("statement");
                    Log.e("APP>>>>>>>>>>>>", "APP Analytics>>>>>>>>>>>>>>>>>>>>>>>>>" + statements);


                    // Copies each entry out as text under its key so the entries can be reordered
                    // before parsing.
                    Map<String, String> mapUnsorted = new HashMap<String, String>();
                    Iterator<String> statementIterator = statements.keys();
                    while (statementIterator.hasNext()) {
                        String key = statementIterator.next();
                        mapUnsorted.put(key, statements.getString(key));
                    }

                    // Copy all data from hashMap into TreeMap
                    SortedMap<String, String> sortedMap = new TreeMap<String, String>(new Comparator<String>() {
                        @Override
                        public int compare(String one, String two) {
                            if (one.length() != two.length()) {
                                return one.length() - two.length();
                            }
                            return one.compareTo(two);
                        }
                    });
                    // Keys are ordered by length, then as text, so numeric keys come out in
                    // numeric order and "2" sorts before "10". Month order and the last-written
                    // month date both depend on this order.
                    sortedMap.putAll(mapUnsorted);

                    ArrayList<String> sortedKeys = new ArrayList<String>(sortedMap.keySet());

                    for (int i = 0; i < sortedKeys.size(); i++) {

                        // Each value is itself a JSON object with numbered fields. A missing field
                        // throws JSONException, which stops the parse for every line.
                        JSONObject statement = new JSONObject(sortedMap.get(sortedKeys.get(i)));
                        String ref = statement.getString("1");
                        double amount = statement.getDouble("2");
                        double txtBalance = statement.getDouble("3");
                        String date = statement.getString("9").trim();
                        String currency = statement.getString("6").trim();
                        String description =  statement.getString("8");

                        cur = currency;


                        String type = Transaction.TRANSACTION_TYPE_DEBIT;

                        // A positive amount is a credit. Zero or a negative amount is a debit, and
                        // for those lines the value of field "3" replaces the amount in the line
                        // and in the debit totals.
                        if (amount > 0) {
                            type = Transaction.TRANSACTION_TYPE_CREDIT;
                        }
                        else{
                            amount = txtBalance;
                        }
                        Transaction transaction = new Transaction(ref, type,
                                amount, currency, date, description);


                        Datstatement statementItem = new Datstatement(ref, amount, currency, description, type, date);


                        // Lines whose dates give the same month key share one MonthActivity; the
                        // name, short name and year only label a new month.
                        String key = Utils.getMonthFromDate(transaction.getDate()).trim();

                        String monthName = Utils.formatDate_Month(transaction.getDate()).trim();
                        String monthName_short = Utils.formatDate_Month_Shortname(transaction.getDate()).trim();
                        String yearName = Utils.formatDate_Month_Year(transaction.getDate()).trim();

                        int monthIndex;
                        // monthPositions maps a month key to its index in this task's
                        // monthActivityData. Each task has its own map, so a key from another
                        // fetch cannot point at the wrong month or past the end of the list.
                        if (monthPositions.containsKey(key)) {
                            monthIndex = monthPositions.get(key);
                        } else {
                            MonthActivity activity = new MonthActivity(monthName,monthName_short, key, yearName);
                            monthActivityData.add(activity);
                            monthPositions.put(key,
                                    monthActivityData.size() - 1);
                            monthIndex = monthActivityData.size() - 1;
                        }

                        // The month receives both the Datstatement and the Transaction built from
                        // the same line.
                        monthActivityData.get(monthIndex).addTransaction(statementItem);
                        monthActivityData.get(monthIndex).addTransaction(transaction);


                        monthActivityData.get(monthIndex).setDate(date);

                        if (transaction.getType().equals(
                                Transaction.TRANSACTION_TYPE_CREDIT)) {
                            // Credits raise both credits and moneyIn. For example, a 100 credit
                            // and a 40 debit give moneyIn 100 and moneyOut 40.
                            credits += transaction.getAmount();
                            monthActivityData.get(monthIndex).addCreditAmount(amount);

                            moneyIn += transaction.getAmount();


                        } else {
                            debits += transaction.getAmount();
                            moneyOut += transaction.getAmount();
                            monthActivityData.get(monthIndex).addDebitAmount(amount);
                        }


                    }

                    // Walks the month list from last to first, so months come out in the reverse
                    // of the order they were first seen. That order follows the statement keys in
                    // numeric order, not the month keys. For example, keys "1", "2", "10" are
                    // processed in that order.
                    for (int i = monthActivityData.size() - 1; i >= 0; i--) {


                        // Sorts the lines in each month newest first before the month is added to
                        // the result.
                        Collections.sort(monthActivityData.get(i).getTransactions(), new TransactionComparator() );

                        monthActivityResult.add(monthActivityData.get(i));

                        // Keeps the largest monthly totals; MonthlyActivityAdapter receives them
                        // with the months.
                        if (monthActivityData.get(i).getTotalCredits() > highestCredit){
                            highestCredit = monthActivityData.get(i).getTotalCredits();
                        }
                        if (monthActivityData.get(i).getTotalDebits() > highestDebit){
                            highestDebit = monthActivityData.get(i).getTotalDebits();
                        }
                    }

                }
                Log.e("APP>>>>", "APP ACTIVITY>>>>>>>>>>>>>>>>>>>>>>>>>>1::::" + monthActivityResult.size());
            } catch (IOException e) {


                // monthActivityResult is filled only after every line has parsed, so a failure
                // part way through shows no months and leads to the retry dialog with this
                // message.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>1" );

                statusMessage = "Sorry, we could not process your request.";



            } catch (JSONException e) {

                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>2" );

                statusMessage = "Sorry, we could not process your request.";



            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>3");
                statusMessage = "Sorry, we could not process your request.";

            }

            // Always returns null; onPostExecute reads the fields filled above instead of the
            // result.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {

                // Any exception in this method is logged and the screen is left as it is.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Replaces the shown months with this task's result; an empty result means nothing
                // came back and the retry path runs.
                monthActivities.clear();
                monthActivities.addAll(monthActivityResult);
                if (!monthActivities.isEmpty()) {

                    linkFilter.setVisibility(View.VISIBLE);

                    // New adapters are created on every successful fetch; both lists are shown.
                    statementAdapter = new StatementAdapter(AnalyticsFragment.this.getActivity(), new ArrayList<MonthActivity>(monthActivities));

                    setupAltView();
                    listView.setAdapter(statementAdapter);

                    statementAdapter.notifyDataSetChanged();
                    // The months' credit and debit pies above the statement; a month opens its transactions.
                    listViewTransactions.setAdapter(new MonthlyActivityAdapter(getActivity(), app, new ArrayList<MonthActivity>(monthActivities), highestCredit, highestDebit, formatter));
                    setupExpandableList();
                    listViewTransactions.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);

                    Log.e("APP LIST>>>>>>>>>>>>", "APP>>>>>>>>>>>size:::" + monthActivities.size() );

                } else {


                    // With status 1 and no lines, the server's own status_desc is shown.
                    showResultDialog_Retry( "Sorry",statusMessage);

                }





                // Caches the PIN on the user only after status 1, so later requests skip PIN
                // entry; startResetPinTimer is called on each such fetch.
                if ((status == 1)) {

                    app.getUser_2().setPin(pin);
                    app.startResetPinTimer();

                }


            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>4" + ex);
            }



        }
    }
    /**
     * Request code 522 is matched in onActivityResult. The slide animation applies to this
     * transition only.
     */
    private void showPassCodeDialog() {

        Intent intent = new Intent(getActivity(), PasscodeActivity.class);

        startActivityForResult(intent, 522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request 522 are handled; any other request code is ignored.
        if (requestCode == 522) {
            if (app == null) {
                app = (MyApplication) getActivity().getApplication();
            }
            if (resultCode == Activity.RESULT_OK) {
                // PasscodeActivity returns the PIN through app's temporary PIN, not through the
                // intent. A null or empty value counts as no PIN.
                if (app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
                    onPinEntered(app.getTempPin());
                    return;
                }
            }
            // no pin and nothing to show: leave the screen
            if (monthActivities.isEmpty()) {
                getActivity().finish();
            }
        }
    }

    /**
     * Public entry that sets the PIN and submits; submitRequest still refuses an empty one.
     */
    public void onPinEntered(String pin){
        this.pin = pin;
        submitRequest();
    }

    private void resetPin() {
        pin = "";
    }


    /**
     * Adapter for the account picker. It reads the user's account list and the static userAccount,
     * and row clicks call back into the fragment.
     */
    private class UserAccountsAdapter extends BaseAdapter {

        private List<HashMap<String, String>> userAccounts = new ArrayList<HashMap<String, String>>();
        private Context context;

        public UserAccountsAdapter(Context context,
                                   List<HashMap<String, String>> accts) {
            this.context = context;
            this.userAccounts = accts;
        }

        @Override
        public int getCount() {
            return userAccounts.size();
        }

        @Override
        public Object getItem(int position) {
            return userAccounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Inflates a row with no parent, so the row's root layout params are not applied.
         */
        private ViewGroup getViewGroup(View view, ViewGroup viewGroup) {
            return (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.period_dropdown_item_layout, null);
        }






        /**
         * Caches a row's views in its tag, so recycled rows skip the lookups.
         */
        class AccountsViewHolder {

            TextView txtAccName;
            TextView txtAccNum;
            CheckBox chkAccount;
        }

        /**
         * Reuses convertView through its AccountsViewHolder tag. Text, fonts and the checkbox are
         * set on every call, because a recycled row may still show another account.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            AccountsViewHolder holder = null;
            LayoutInflater inflater = LayoutInflater.from(context);

            final HashMap<String, String> currentAccountMap = userAccounts.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.period_dropdown_item_layout,
                        parent, false);
                holder = new AccountsViewHolder();
                holder.txtAccName = (TextView) convertView
                        .findViewById(R.id.user_account_name);
                holder.txtAccNum = (TextView) convertView
                        .findViewById(R.id.user_account_number);

                holder.chkAccount = (CheckBox) convertView
                        .findViewById(R.id.checkbox_account);

                convertView.setTag(holder);
            } else {
                holder = (AccountsViewHolder) convertView.getTag();
            }

            holder.txtAccName.setTypeface(tf);
            holder.txtAccNum.setTypeface(tf);


            holder.txtAccName.setText(currentAccountMap
                    .get(User.ACC_NAME_KEY));
            holder.txtAccNum.setText(Utils.maskAccountNumber( currentAccountMap
                    .get(User.ACC_NUM_KEY)));


            // Ticks the row whose number matches userAccount's. Calling equals on a null account
            // number in currentAccountMap throws NullPointerException.
            if (currentAccountMap.get(User.ACC_NUM_KEY).equals( userAccount.get(User.ACC_NUM_KEY)) ) {

                holder.chkAccount.setChecked(true);
            } else {

                holder.chkAccount.setChecked(false);
            }

            convertView.setTag(holder);

            // Listeners are set again on every bind so they capture this position's account rather
            // than the one the recycled row showed before.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    profileDialog.dismiss();

                    setSelectedAccount(currentAccountMap);

                }
            });

            holder.chkAccount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    profileDialog.dismiss();

                    setSelectedAccount(currentAccountMap);
                }
            });

            return convertView;
        }

    }
}
