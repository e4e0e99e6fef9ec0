/*
 * Shows the transactions of one category, either filtered from the dashboard's shared per-period
 * map or fetched from the server as a card statement after PIN entry. onActivityCreated decides
 * between these paths once: the card path applies when the category ID is
 * FETCH_CARD_STATEMENT_CATEGORY_ID and selectedCardMap is non-null. Both paths fill
 * lstAccountActivitiesOriginal and then copy it into lstAccountActivities, the list the adapter
 * displays, and performSearch refilters the displayed list from the original. The card path runs
 * from a stored or newly entered PIN through MakeCardServiceRequestTask, then parses the reply
 * line by line, and a failure opens a retry/cancel dialog. The static fields transactionCategory
 * and selectedCardMap are read without null checks here, so they must be set before the fragment's
 * activity is created.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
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
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivityListFragment extends Fragment {
    /**
     * Negative sentinel category IDs. Throughout this class, -1 selects the card-statement adapter
     * and fetch path, and for the adapter choice selectedCardMap must also be non-null.
     */
    public static final int FETCH_CARD_STATEMENT_CATEGORY_ID  = -1;
    public static final int MK_STATEMENT_CATEGORY_ID         = -2;

    /**
     * Looked up only in setupListHeader, so setupChart, displayChart and setChartData need that
     * header to have been inflated first.
     */
    private LineChart chart;
    /**
     * US-locale number format with ',' as the grouping separator, built in onActivityCreated and
     * handed to whichever adapter is created.
     */
    private DecimalFormat formatter;

    private ListView listView;
    /**
     * Only one of the two adapters is created per instance and the other stays null. Every
     * notifyDataSetChanged call therefore repeats the same category and selectedCardMap condition
     * that was used to create it.
     */
    private AccountActivityAdapter accountActivityAdapter;
    private CardActivityAdapter cardActivityAdapter;

    private MyApplication app;
    /**
     * Set just before the transaction status screen is opened from a list tap.
     */
    public static AccountActivity selectedAccountActivity;
    /**
     * Static and read directly in onActivityCreated, so the caller must assign it before the
     * fragment is attached. Category ID 0 means all categories in populateItems.
     */
    public static TransactionCategory transactionCategory;

    /**
     * One-shot flag: onResume clears it and rebuilds the list from the dashboard map.
     */
    public static boolean updateListView = false;
    /**
     * One-shot flag consumed in onActivityCreated to force the soft keyboard visible.
     */
    public static boolean showKeyboard = false;

    /**
     * The full, unfiltered set of entries. performSearch always filters from this list, so
     * clearing the search restores every entry.
     */
    protected ArrayList<AccountActivity> lstAccountActivitiesOriginal = new ArrayList<AccountActivity>();
    /**
     * The adapter is built with this same list object, so it is always refilled in place with
     * clear and addAll and never reassigned, followed by notifyDataSetChanged.
     */
    protected ArrayList<AccountActivity> lstAccountActivities = new ArrayList<AccountActivity>();
    private int downSampleImageWidth;

    /**
     * Read by the card task through User.ACC_NUM_KEY and User.ACC_NAME_KEY. Null disables the card
     * adapter choice in onActivityCreated and performSearch.
     */
    public static HashMap<String, String> selectedCardMap;

    /**
     * Merchant code to merchant name, filled by initializeMerchants before either adapter receives
     * it.
     */
    private HashMap<String, String> merchants = new HashMap<String, String>();

    /**
     * Orders entries by descending transaction ID, so IDs 3, 7, 5 sort as 7, 5, 3. It uses < and >
     * rather than subtraction, which avoids overflow on large IDs.
     */
    public static Comparator<AccountActivity> AccountActivityComparator = new Comparator<AccountActivity>() {

        @Override
        public int compare(AccountActivity first, AccountActivity second) {
            // A larger second ID returns a positive value, which places first after second and
            // gives the descending order.
            if(second.getTransactionID() > first.getTransactionID()){
                return 1;
            } else if(second.getTransactionID() < first.getTransactionID()){
                return -1;
            } else{
                return 0;
            }
        }
    };

    private ImageView imgNumberDelete;
    private int position;
    private LinearLayout layoutNumber2, layoutNumber3, layoutNumberDelete, layoutNumber4, layoutNumber5, layoutNumber6,
            layoutNumber7, layoutNumber8, layoutNumber9, layoutNumber0, layoutNumber1, layoutPinHolder, layoutGo;
    private TextView txtNumber1, txtNumber2, txtNumber3,
            txtNumber4, txtNumber5, txtNumber6, txtNumber7, txtNumber8, txtNumber9, txtNumber0,
            txtNumberExtras1, txtNumberExtras2, txtNumberExtras3, txtNumberExtras4, txtNumberExtras5,
            txtNumberExtras6, txtNumberExtras7, txtNumberExtras8, txtNumberExtras9, txtNumberExtras0;
    private Button btnGo;
    private LinearLayout layoutChartHolder;
    private AlertDialog resultDialog;
    private TextView txtPhoneNumber, txtEnterPinLabel;
    private AlertDialog passCodeDialog;
    /**
     * Pool of dot drawable IDs handed out one per entered digit. It is refilled when empty and is
     * kept across keypad dialogs.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<>();
    private Typeface typefaceLight, typefaceRegular, typefaceMedium;
    /**
     * The PIN sent with the card request. It comes from the stored user PIN, the in-dialog keypad
     * or the PasscodeActivity result, and is copied into each task when the task is created.
     */
    private String pin = "";
    private View headerView;
    private static final boolean DEBUG = false;


    /**
     * Attaches an empty arguments Bundle. All configuration reaches the fragment through its
     * static fields instead.
     */
    public static AccountActivityListFragment create(){
        AccountActivityListFragment fragment = new AccountActivityListFragment();
        Bundle b = new Bundle();

        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fonts are loaded from assets once per fragment creation and reused by the keypad and the
        // result dialog.
        downSampleImageWidth              = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        typefaceLight       = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        typefaceRegular   = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        typefaceMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.account_activity_list_fragment, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application object is needed by the adapters, MCrypt, the client stamp and the
        // server call.
        app = (MyApplication)  getActivity().getApplication();

        // The cast to DecimalFormat relies on the US NumberFormat instance being a DecimalFormat.
        // getDecimalFormatSymbols returns a copy, so the changed symbols only take effect through
        // the setDecimalFormatSymbols call below.
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols .setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        // Runs before the adapters are built because each adapter receives the merchants map.
        initializeMerchants();

        if(transactionCategory.getCategoryID() == AccountActivityListFragment.FETCH_CARD_STATEMENT_CATEGORY_ID && selectedCardMap != null){
            cardActivityAdapter = new CardActivityAdapter(getActivity(), app, lstAccountActivities, merchants, formatter);
            listView.setAdapter(cardActivityAdapter);
        } else {
            accountActivityAdapter = new AccountActivityAdapter(getActivity(), app, lstAccountActivities, merchants, formatter);
            listView.setAdapter(accountActivityAdapter);
        }

        setListItemClickListener();

        if(showKeyboard){
            showKeyboard = false;
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // The card path fills the list asynchronously and shows the progress bar in the task's
        // onPreExecute. The dashboard path shows the list at once and fills it synchronously.
        if(transactionCategory.getCategoryID() == AccountActivityListFragment.FETCH_CARD_STATEMENT_CATEGORY_ID && selectedCardMap != null){
            fetchCardStatement();
        } else {
            showList(true);
            populateItems();
        }
    }

    /**
     * Inflates the chart header, tints its holder with the category colour and adds it above the
     * list rows. listView must already be bound when this runs.
     */
    private void setupListHeader(){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.account_list_fragment_header, null, false);
        layoutChartHolder = (LinearLayout) headerView.findViewById(R.id.chart_holder);
        chart = (LineChart) headerView.findViewById(R.id.chart);
        layoutChartHolder.setBackgroundResource(transactionCategory.getCategoryColor());
        listView.addHeaderView(headerView);
    }

    /**
     * A null or empty query restores every entry. Otherwise an entry is kept when the query
     * appears, ignoring case, in any of six fields; for example "atm" keeps an entry whose
     * narration is "ATM cash". The list view is hidden when nothing matches.
     */
    public void performSearch(String searchText){
        lstAccountActivities.clear();
        if(searchText == null || searchText.equals("")){
            lstAccountActivities.addAll(lstAccountActivitiesOriginal);
            listView.setVisibility(LinearLayout.VISIBLE);
        }else {
            String pattern = searchText.toLowerCase();
            for (AccountActivity acc: lstAccountActivitiesOriginal) {
                // Each field is lowercased before comparison, and so is searchText.
                boolean containsMatch = Utils.getTransactionServiceLabel(acc.getServiceCode(), acc.getExtra()).toLowerCase().contains(pattern)
                        || acc.getNarration().toLowerCase().contains(pattern)
                        || acc.getExtra().toLowerCase().contains(pattern)
                        || acc.getDestination().toLowerCase().contains(pattern)
                        || acc.getUserAccount().toLowerCase().contains(pattern)
                        || acc.getDate().toLowerCase().contains(pattern);

                if(containsMatch){
                    lstAccountActivities.add(acc);
                }
            }
            if(!lstAccountActivities.isEmpty()){
                listView.setVisibility(LinearLayout.VISIBLE);
            }else {
                listView.setVisibility(LinearLayout.GONE);
            }
        }

        if(transactionCategory.getCategoryID() == AccountActivityListFragment.FETCH_CARD_STATEMENT_CATEGORY_ID && selectedCardMap != null){
            cardActivityAdapter.notifyDataSetChanged();
        } else {
            accountActivityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches between the list and the progress bar. The search box is shown only when the
     * displayed list has entries. getView() is null once the fragment has no view, and the catch
     * swallows the exception that follows, such as when a late task callback arrives.
     */
    private void showList(boolean showList){
        try{
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

            if(showList){
                listView.setVisibility(LinearLayout.VISIBLE);
                progressBar.setVisibility(LinearLayout.GONE);
                if(!lstAccountActivities.isEmpty()){
                    getView().findViewById(R.id.filter_search_text_holder).setVisibility(LinearLayout.VISIBLE);
                }else {
                    getView().findViewById(R.id.filter_search_text_holder).setVisibility(LinearLayout.GONE);
                }
            }else {
                listView.setVisibility(LinearLayout.GONE);
                progressBar.setVisibility(LinearLayout.VISIBLE);
                getView().findViewById(R.id.filter_search_text_holder).setVisibility(LinearLayout.GONE);
            }
        } catch (Exception ex){

        }
    }

    /**
     * A tap copies the chosen entry's details into static fields of TransactionStatusActivity and
     * then opens that screen. The Intent itself carries no extras.
     */
    public void setListItemClickListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                // Card-statement rows do not open the status screen.
                if(transactionCategory.getCategoryID() == AccountActivityListFragment.FETCH_CARD_STATEMENT_CATEGORY_ID){
                    return;
                }
                // Any failure while building or starting the status screen is swallowed, so the
                // tap simply does nothing.
                try {
                    MCrypt mcrypt = new MCrypt(app, true);
                    // itemPosition indexes the displayed (possibly filtered) list, not the
                    // original.
                    selectedAccountActivity = lstAccountActivities.get(itemPosition);
                    // The transaction ID string is passed through mcrypt.encrypt and then turned
                    // into hex by bytesToHex before it is handed on.
                    String encAccID = MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(selectedAccountActivity.getTransactionID())));

                    TransactionStatusActivity.serviceStatus = 80001;
                    TransactionStatusActivity.statusMessage = selectedAccountActivity.getNarration();
                    TransactionStatusActivity.serviceNarration = selectedAccountActivity.getNarration();
                    TransactionStatusActivity.transactionID = encAccID;
                    TransactionStatusActivity.serviceLabel = Utils.getTransactionServiceLabel(selectedAccountActivity.getServiceCode(), selectedAccountActivity.getExtra());
                    TransactionStatusActivity.amount = selectedAccountActivity.getAmount();
                    TransactionStatusActivity.serviceCode = selectedAccountActivity.getServiceCode();
                    TransactionStatusActivity.transactionCategoryID = selectedAccountActivity.getCategoryID();
                    Intent iTransactionStatus = new Intent(getActivity(), TransactionStatusActivity.class);
                    startActivity(iTransactionStatus);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // app is fetched again in case onResume runs before onActivityCreated has assigned it.
        if(app == null)app = (MyApplication) getActivity().getApplication();

        if(updateListView){
            updateListView = false;

            populateItems();
        }
    }

    /**
     * Rebuilds both lists from DashboardActivity.accountActivities for the selected spending
     * period. Period 1 takes the first key, period 2 takes the second key only if the map has more
     * than one key, and period 3 takes every key. Any other period, or period 2 with a single key,
     * leaves the list empty.
     */
    private void populateItems(){
        lstAccountActivitiesOriginal.clear();
        lstAccountActivities.clear();
        //convert map key set to list
        List<String> periodList = new ArrayList<String>(DashboardActivity.accountActivities.keySet());
        if(DashboardActivity.selectedSpendingPeriod.getPeriodID() == 1){
            ArrayList<AccountActivity> temp = new ArrayList<>();
            temp = DashboardActivity.accountActivities.get(periodList.get(0));
            for (AccountActivity activity: temp) {
                // Category 0 keeps every activity; any other category keeps only activities whose
                // category ID matches it.
                if(transactionCategory.getCategoryID() == 0){
                    lstAccountActivitiesOriginal.add(activity);
                }else if(activity.getCategoryID() == transactionCategory.getCategoryID()){
                    lstAccountActivitiesOriginal.add(activity);
                }
            }
        }else if(DashboardActivity.selectedSpendingPeriod.getPeriodID() == 2 && DashboardActivity.accountActivities.size() > 1){
            ArrayList<AccountActivity> temp = new ArrayList<>();
            temp = DashboardActivity.accountActivities.get(periodList.get(1));
            for (AccountActivity activity: temp) {
                if(transactionCategory.getCategoryID() == 0){
                    lstAccountActivitiesOriginal.add(activity);
                }else if(activity.getCategoryID() == transactionCategory.getCategoryID()){
                    lstAccountActivitiesOriginal.add(activity);
                }
            }
        }else if(DashboardActivity.selectedSpendingPeriod.getPeriodID() == 3){
            for (String period: periodList) {
                ArrayList<AccountActivity> temp = new ArrayList<>();
                temp = DashboardActivity.accountActivities.get(period);
                for (AccountActivity activity: temp) {
                    if(transactionCategory.getCategoryID() == 0){
                        lstAccountActivitiesOriginal.add(activity);
                    }else if(activity.getCategoryID() == transactionCategory.getCategoryID()){
                        lstAccountActivitiesOriginal.add(activity);
                    }
                }
            }
        }

        //sort list
        Collections.sort(lstAccountActivitiesOriginal, AccountActivityComparator);
        // Sorting happens before the copy into the displayed list, so both lists share the
        // descending ID order.
        displayActivityItems();
    }

    /**
     * Appends the original entries to the displayed list and notifies the active adapter. Both
     * callers clear the displayed list first, so entries are not duplicated.
     */
    private void displayActivityItems(){
        lstAccountActivities.addAll(lstAccountActivitiesOriginal);

        if(transactionCategory.getCategoryID() == AccountActivityListFragment.FETCH_CARD_STATEMENT_CATEGORY_ID && selectedCardMap != null){
            cardActivityAdapter.notifyDataSetChanged();
        } else {
            accountActivityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses the statement text one line per entry, splitting each line on single spaces. The
     * first three tokens form the date, the second-to-last token is the signed amount with commas
     * removed, and the last token is the description. Entries keep the order of the lines; no sort
     * is applied here.
     */
    private void populateCardStatementItems(String cardStatement){
        // On null or empty input the method returns before clearing, so whatever was already
        // displayed stays on screen.
        if(cardStatement == null || cardStatement.equals("")){
            Log.e(">>>", "Card Statement empty");
            return;
        }

        lstAccountActivitiesOriginal.clear();
        lstAccountActivities.clear();

        String[] statementAct = cardStatement.split("\n");
        for (String statement: statementAct) {
            try {
                String[] transactionItems = statement.split(" ");
                // For the line "A B C, X -1,250.50 Z", the amount token "-1,250.50" becomes
                // "-1250.50", the date becomes "A B C" once its trailing comma is dropped, and the
                // description becomes "Z".
                String amount = transactionItems[transactionItems.length - 2].trim().replaceAll(",", "");
                String date = transactionItems[0].trim() + " " + transactionItems[1].trim() + " " + transactionItems[2].trim();
                Double amountD = Double.parseDouble(amount);
                String txDescri = transactionItems[transactionItems.length - 1].trim();

                date = date.endsWith(",") ? date.substring(0, date.length() - 1) : date;

                // Every parsed entry gets transaction ID 1 and the current category ID, and the
                // whole raw line is passed to the constructor as well.
                AccountActivity accountActivity = new AccountActivity(1, transactionCategory.getCategoryID(), amountD, "", "", "", statement, "", date, txDescri);
                // The sign is moved into the type (1 for zero or positive, 2 for negative) because
                // the stored amount is made absolute just below. In the example above, -1250.50
                // becomes type 2 with an amount of 1250.50.
                if(amountD >= 0){
                    accountActivity.setType(1);
                }else {
                    accountActivity.setType(2);
                }
                accountActivity.setAmount(Math.abs(accountActivity.getAmount()));
                lstAccountActivitiesOriginal.add(accountActivity);
            } catch (Exception ex){
                Log.e(">>>", ">>>>>>>exception: " + ex);
            }
        }

        displayActivityItems();
    }

    /**
     * Styles the chart: white left axis and bottom x axis on a transparent background, no right
     * axis, legend or description, and touch, drag and pinch zoom enabled.
     */
    private void setupChart(){
        chart.getAxisLeft().setEnabled(true);
        chart.getAxisRight().setEnabled(false);
        chart .getXAxis().setEnabled(true);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setDrawGridBackground(false);
        chart.getXAxis().setAxisLineColor(Color.WHITE);
        chart.getXAxis().setTextColor(Color.WHITE);
        chart.getAxisLeft().setAxisLineColor(Color.WHITE);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.getAxisLeft().setGridColor(ContextCompat.getColor(getActivity(), R.color.color_white_shade_1));
        chart.getXAxis().setDrawGridLines(false);
        chart.setDescription("");
        chart.setNoDataTextDescription("");
        chart.setDrawMarkerViews(false);
        chart.getXAxis().setDrawLabels(true);
        chart.getXAxis().setDrawAxisLine(true);
        chart.getXAxis().setAxisLineColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        chart.getXAxis().setAxisLineColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(true);
        chart.getLegend().setEnabled(false);
    }

    /**
     * The chart must be configured and given data before the 2500 ms x-axis animation and the
     * redraw.
     */
    private void displayChart(){
        setupChart();
        setChartData( 45, 100);
        chart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        chart.invalidate();
    }

    /**
     * Builds one point per original entry, walking the list from its end so that the descending-ID
     * list is plotted in ascending ID order. For IDs 9, 7, 4 with amounts a, b, c, the points are
     * (c,0), (b,1), (a,2). Each x label is the entry's date, formatted by the card or non-card
     * date helper according to the category.
     */
    private void setChartData(int count, float range) {
        ArrayList<Float> chartVals = new ArrayList<Float>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        int entryHt = 0;
        for(int i = lstAccountActivitiesOriginal.size() - 1; i >= 0; i--){
            String date;
            if(transactionCategory.getCategoryID() == AccountActivityListFragment.FETCH_CARD_STATEMENT_CATEGORY_ID){
                date = Utils.formatChartDate_Card(lstAccountActivitiesOriginal.get(i).getDate());
            } else {
                date = Utils.formatChartDate(lstAccountActivitiesOriginal.get(i).getDate());
            }
            float activityValue = (float) lstAccountActivitiesOriginal.get(i).getAmount();
            xVals.add(date);
            // In this chart API, Entry takes the y value first and the x index second.
            yVals.add(new Entry(activityValue, entryHt));
            entryHt++;
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "");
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
        LineData data = new LineData(xVals, dataSets);

        // set data
        chart.setData(data);
    }

    /**
     * Fills merchants from a JSON string kept in private shared preferences under "PS_MERCHANTS".
     * Every child of the object under key "2" adds one entry mapping its trimmed "1" value to its
     * trimmed "3" value. A missing value returns true with the map unchanged. A parse error
     * returns false, and the map may be partly filled by then.
     */
    private boolean initializeMerchants(){
        String merchantsMap = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE).getString("PS_MERCHANTS", "");
        if(merchantsMap.equals("")){
            return true;
        }else {
            try {
                JSONObject fullObject = new JSONObject(merchantsMap);
                JSONObject secondObject = fullObject.getJSONObject("2");
                Iterator<String> iterator = secondObject.keys();
                while (iterator.hasNext()) {
                    JSONObject subObject = secondObject.getJSONObject(iterator.next());
                    String merchantCode = subObject.getString("1").trim();
                    String merchantName = subObject.getString("3").trim();
                    merchants.put(merchantCode, merchantName);
                }
            } catch (JSONException e) {
                Log.i("EXCEPTION>>>>>>>.", "EXCPTION>>>>>>>>>>>>>>>>>>>>>>>");
                return false;
            }
            return true;
        }
    }

    /**
     * fetch card statement
     */
    private void fetchCardStatement(){
        // A non-empty stored PIN is reused without prompting. Otherwise the passcode screen is
        // shown and the request is sent from onPinEntered. The retry button in the failure dialog
        // also re-enters here.
        if(!app.getUser_2().getPin().equals("")){
            pin = app.getUser_2().getPin();
            submitCardServiceRequest();
        }else {
            showPassCodeDialog();
        }
    }

    /**
     * Sends the card statement request off the UI thread and records the result in its own fields.
     * AsyncTask makes the fields written in doInBackground visible to onPostExecute.
     */
    private class MakeCardServiceRequestTask extends AsyncTask<Integer, Void, Boolean> {
        private int    status;
        private String statusMessage;
        private String dialogTitle;
        /**
         * Captured at construction, so later changes to the fragment's pin do not affect a request
         * that is already running.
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
        protected Boolean doInBackground(Integer... integers) {
            try
            {
                MCrypt mcrypt                  = new MCrypt(app, true);
                // A fresh client stamp is generated for every request.
                String clientStamp           = Utils.generateClientStamp(app, mcrypt);

                String accNumber        = selectedCardMap.get(User.ACC_NUM_KEY).trim();
                String accName_sending  = selectedCardMap.get(User.ACC_NAME_KEY).trim();
                JSONObject serverResponse = ServerCommunication.makeCardServiceRequest(getActivity(), mcrypt, app, "CARDSTAT",
                        app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, accNumber, 0d,
                        accNumber,  accName_sending, "", "", 1, clientStamp, "", "", "", 1);
                // On success (status 1), the message is run through Utils.formatCardStatement, and
                // that formatted text is what populateCardStatementItems later splits into lines.
                status           = serverResponse.getInt("status");
                statusMessage  = serverResponse.getString("message");
                if(status == 1){ //SUCCESS CASE
                    statusMessage = Utils.formatCardStatement(statusMessage);
                }
            }catch (Exception e)
            {
                // Any exception becomes status 4, which onPostExecute sends to the failure dialog.
                // When Utils.isOnline reports no connection, the message is replaced with a
                // connectivity hint.
                status = 4; //General Error
                dialogTitle = "Failure";
                statusMessage = "An error occurred.";
                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
                if(!Utils.isOnline(getActivity())) statusMessage = "An error occurred. Kindly check your internet connection";
            }
            // onPostExecute relies on the status and statusMessage fields, not on this return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            try {
                // The list is restored before branching, so the progress bar goes away in every
                // outcome.
                showList(true);
                // Status 404 opens the profile reset dialog. On status 1 the PIN is saved to the
                // user only then, so a rejected PIN is never stored, and the reset timer starts
                // before the statement is parsed. Any other status opens the retry/cancel dialog.
                if(status == 404){
                    Utils.showProfileResetDialog(getActivity());
                } else if(status == 1) {
                    app.getUser_2().setPin(pin);
                    app.startResetPinTimer();

                    populateCardStatementItems(statusMessage);
                }else {
                    showFailureResultDialog("Sorry", statusMessage);
                }
            } catch (Exception ex){
                Log.e(">>>>>", ">>>>>>>exception>>>>");
            }
        }
    }

    /**
     * Closes the in-dialog keypad if one exists, then starts a new task, since an AsyncTask
     * instance can be executed only once.
     */
    private void submitCardServiceRequest(){
        if(passCodeDialog != null) passCodeDialog.dismiss(); //dismiss PIN dialog
        MakeCardServiceRequestTask serviceTask = new MakeCardServiceRequestTask(pin);
        serviceTask.execute();
    }

    /**
     * Binds the digit, delete and Go views of the keypad dialog. It needs the fields assigned in
     * showPassCodeDialog_bkp first, otherwise it throws a NullPointerException.
     */
    private void setPassCodeClickListners(){
        layoutNumber1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(1);
            }
        });

        layoutNumber2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(2);
            }
        });

        layoutNumber3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(3);
            }
        });

        layoutNumber4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(4);
            }
        });

        layoutNumber5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(5);
            }
        });

        layoutNumber6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(6);
            }
        });

        layoutNumber7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(7);
            }
        });

        layoutNumber8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(8);
            }
        });

        layoutNumber9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(9);
            }
        });

        layoutNumber0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendNumberToPIN(0);
            }
        });

        layoutNumberDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeNumbeFromPIN();
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passCodeDialog.dismiss();
                submitCardServiceRequest();
            }
        });
    }

    /**
     * Adds the digit to the PIN and one dot view to the PIN holder, so the number of dots stays
     * equal to the PIN length.
     */
    private void appendNumberToPIN(int number){
        pin = pin + String.valueOf(number);
        View viewPinEntry = LayoutInflater.from(getActivity()).inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ImageView imgPinEntry = (ImageView) viewPinEntry.findViewById(R.id.pin_entry);
        imgPinEntry.setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(viewPinEntry);
    }

    private void removeNumbeFromPIN(){
        // Both removals are guarded, so pressing delete with nothing entered does nothing.
        if(pin.length() > 0) pin = pin.substring(0, pin.length() - 1);
        if(layoutPinHolder.getChildCount() > 0){
            View viewPinEntry = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount()-1);
            ViewManager parentView = (ViewManager) viewPinEntry.getParent();
            parentView.removeView(viewPinEntry);
        }
    }

    /**
     * Builds the in-dialog keypad: it clears the PIN, binds every view of the passcode layout,
     * styles them and attaches the listeners in setPassCodeViews, then shows a dimmed full-screen
     * dialog.
     */
    private void showPassCodeDialog_bkp() {
        resetPin();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View passcodeDialogView = inflater.inflate(R.layout.passcode_layout,  null);

        txtPhoneNumber = (TextView) passcodeDialogView.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) passcodeDialogView.findViewById(R.id.enter_pin_label);
        layoutPinHolder = (LinearLayout) passcodeDialogView.findViewById(R.id.pin_holder);
        txtNumber1 = (TextView) passcodeDialogView.findViewById(R.id.number_1);
        txtNumber2 = (TextView) passcodeDialogView.findViewById(R.id.number_2);
        txtNumber3 = (TextView) passcodeDialogView.findViewById(R.id.number_3);
        txtNumber4 = (TextView) passcodeDialogView.findViewById(R.id.number_4);
        txtNumber5 = (TextView) passcodeDialogView.findViewById(R.id.number_5);
        txtNumber6 = (TextView) passcodeDialogView.findViewById(R.id.number_6);
        txtNumber7 = (TextView) passcodeDialogView.findViewById(R.id.number_7);
        txtNumber8 = (TextView) passcodeDialogView.findViewById(R.id.number_8);
        txtNumber9 = (TextView) passcodeDialogView.findViewById(R.id.number_9);
        txtNumber0 = (TextView) passcodeDialogView.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView) passcodeDialogView.findViewById(R.id.number_delete_image);

        txtNumberExtras1 = (TextView) passcodeDialogView.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) passcodeDialogView.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) passcodeDialogView.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) passcodeDialogView.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) passcodeDialogView.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) passcodeDialogView.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) passcodeDialogView.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) passcodeDialogView.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) passcodeDialogView.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) passcodeDialogView.findViewById(R.id.number_extras_0);

        layoutNumber1 = (LinearLayout) passcodeDialogView.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) passcodeDialogView.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) passcodeDialogView.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) passcodeDialogView.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) passcodeDialogView.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) passcodeDialogView.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) passcodeDialogView.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) passcodeDialogView.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) passcodeDialogView.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) passcodeDialogView.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) passcodeDialogView.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) passcodeDialogView.findViewById(R.id.number_delete_holder);

        btnGo = (Button) passcodeDialogView.findViewById(R.id.go_button);
        setPassCodeViews();
        builder.setView(passcodeDialogView);
        passCodeDialog     = builder.create();

        // The window attributes are read and written back unchanged around the two added flags.
        WindowManager.LayoutParams wmlp = passCodeDialog.getWindow().getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(wmlp);

        passCodeDialog.show();
    }

    /**
     * Applies the fonts, fills in the user's phone number and the prompt, and then binds the
     * keypad listeners. It must run after every findViewById in the dialog builder.
     */
    private void setPassCodeViews(){
        txtNumber1.setTypeface(typefaceMedium);
        txtNumber2.setTypeface(typefaceMedium);
        txtNumber3.setTypeface(typefaceMedium);
        txtNumber4.setTypeface(typefaceMedium);
        txtNumber5.setTypeface(typefaceMedium);
        txtNumber6.setTypeface(typefaceMedium);
        txtNumber7.setTypeface(typefaceMedium);
        txtNumber8.setTypeface(typefaceMedium);
        txtNumber9.setTypeface(typefaceMedium);
        txtNumber0.setTypeface(typefaceMedium);

        txtNumberExtras1.setTypeface(typefaceLight);
        txtNumberExtras2.setTypeface(typefaceLight);
        txtNumberExtras3.setTypeface(typefaceLight);
        txtNumberExtras4.setTypeface(typefaceLight);
        txtNumberExtras5.setTypeface(typefaceLight);
        txtNumberExtras6.setTypeface(typefaceLight);
        txtNumberExtras7.setTypeface(typefaceLight);
        txtNumberExtras8.setTypeface(typefaceLight);
        txtNumberExtras9.setTypeface(typefaceLight);
        txtNumberExtras0.setTypeface(typefaceLight);

        txtPhoneNumber.setTypeface(typefaceLight);
        txtEnterPinLabel.setTypeface(typefaceRegular);

        txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());
        txtEnterPinLabel.setText("Enter Mobi PIN");

        setPassCodeClickListners();
    }

    /**
     * Refills six dot IDs when the pool is empty and pops one per digit. Stack.pop returns the
     * last one added first, so the dots appear as dot7, dot1, dot2, dot3, dot4, dot6, and the
     * seventh digit starts the cycle again with dot7.
     */
    private int pinCircleDrawables(){
        if(stackPinCircleDrawables.isEmpty()){
            stackPinCircleDrawables.add(R.drawable.dot6);
            stackPinCircleDrawables.add(R.drawable.dot4);
            stackPinCircleDrawables.add(R.drawable.dot3);
            stackPinCircleDrawables.add(R.drawable.dot2);
            stackPinCircleDrawables.add(R.drawable.dot1);
            stackPinCircleDrawables.add(R.drawable.dot7);
        }

        return stackPinCircleDrawables.pop().intValue();
    }

    /**
     * Shows a non-cancelable dialog with an HTML-styled message. RETRY dismisses it and calls
     * fetchCardStatement again, which reuses the stored PIN or prompts for one. CANCEL dismisses
     * it and finishes the host activity.
     */
    private void showFailureResultDialog(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view    = inflater.inflate(R.layout.dialog_view_results, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtSummary = (TextView) view.findViewById(R.id.summary);
        TextView txtActionOK = (TextView) view.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) view.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtActionOK.setText("RETRY");
        txtActionCancel.setText("CANCEL");
        txtTitle.setTypeface(typefaceRegular);
        txtSummary.setTypeface(typefaceLight);
        txtActionOK.setTypeface(typefaceMedium);
        txtActionCancel.setTypeface(typefaceMedium);

        txtSummary.setLineSpacing(0, 1.3f);
        builder.setView(view);
        resultDialog = builder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams parms = resultDialog.getWindow().getAttributes();
        // Centres the dialog, and clearing FLAG_DIM_BEHIND leaves the content behind it undimmed.
        parms.gravity = Gravity.CENTER; //this is layout_gravity
        window.setAttributes(parms);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);

        txtActionOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                fetchCardStatement();
            }
        });

        txtActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                getActivity().finish();
            }
        });

        resultDialog.show();
    }

    /**
     * Asks for the PIN on a separate screen. Request code 522 is the value onActivityResult
     * matches before reading the entered PIN.
     */
    private void showPassCodeDialog() {
        Intent intentPassCode = new Intent(getActivity(), PasscodeActivity.class);
        startActivityForResult(intentPassCode, 522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 522){
            if(app == null) app = (MyApplication) getActivity().getApplication();
            // The PIN is read from app.getTempPin(). A result other than OK, or an absent or empty
            // PIN, finishes the host activity instead of sending a request.
            if (resultCode == Activity.RESULT_OK  && null != app && app.getTempPin() != null && app.getTempPin().length() > 0){
                String pin = app.getTempPin();
                onPinEntered(pin);
            }else {
                getActivity().finish();
            }
        }
    }

    /**
     * Stores the entered PIN and sends the card request right away.
     */
    public void onPinEntered(String pin) {
        this.pin = pin;
        submitCardServiceRequest();
    }

    /**
     * Called before the keypad is built so that the PIN starts empty along with the freshly
     * inflated dot holder.
     */
    private void resetPin(){
        pin = "";
    }
}
