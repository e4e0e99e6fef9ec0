/*
 * Shows the M-PESA statement as a list. Once the activity exists, onActivityCreated clears the
 * shared accountActivities list, builds a US-style formatter and an adapter over that list, then
 * starts FetchAccountSummaryTask. The task shows a progress dialog and sends the "MKCSD" request
 * with the static pin on a background thread. It keeps at most 14 items, read from the end of the
 * returned array. Back on the UI thread, it either adds them to the list and refreshes the adapter
 * or shows a dialog whose button finishes the activity. A chart header is inflated but stays
 * hidden until displayChart runs.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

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
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MkAccountStatementFragment extends Fragment{

    private static final boolean DEBUG = false;
    private MyApplication app;

    private Typeface typefaceLight;
    private Typeface typefaceRegular;
    private Typeface typefaceMedium;
    private Typeface typefaceMediumAlt;

    /**
     * This is the one list the adapter reads. It is only changed in place with clear and addAll,
     * so the adapter keeps seeing it; assigning a new list here would leave the adapter on the old
     * one.
     */
    private ArrayList<AccountActivity> accountActivities = new ArrayList<>();

    /**
     * Static and public, so other code must set it before the fetch runs; it is sent with the
     * request and, on success, stored on the user.
     */
    public static String pin = "";

    private AccountActivityAdapter accountActivityAdapter;
    private ListView listView;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private DecimalFormat formatter;

    private LinearLayout layoutAccountSummaryHeader;
    private View headerView;

    private TextView txtChartTitle;

    private LineChart chart;
    private LinearLayout layoutChart;
    private AlertDialog resultDialog;
    /**
     * Static flags shared by all instances; onActivityCreated resets both to false.
     */
    public static boolean invokedPasscodeActivity = false;

    /**
     * Factory method that creates a new instance of this fragment.
     * @return A new instance of fragment MkAccountStatementFragment.
     */
    public static MkAccountStatementFragment create(int category) {
        MkAccountStatementFragment fragment = new MkAccountStatementFragment();
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public MkAccountStatementFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded once per fragment from the host activity's assets, so getActivity must be
        // non-null here; a missing font file makes createFromAsset throw. The Medium file is
        // loaded twice, as two separate Typeface objects.
        typefaceLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        typefaceMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        typefaceMediumAlt = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.mk_account_statement_fragment, container, false);
        // The layout must contain a view with android.R.id.list, or listView stays null and
        // setAdapter later throws NullPointerException.
        listView = (ListView) viewGroup.findViewById(android.R.id.list);

        return viewGroup;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared so that running this again on the same instance does not append a second copy of
        // the statement.
        accountActivities.clear();

        invokedPasscodeActivity = false;
        closeActivity = false;

        // Assigned before the task starts, since doInBackground and onPostExecute both read app.
        app = (MyApplication) getActivity().getApplication();

        // Must run before displayChart, which uses the headerView and chart set here.
        setupListHeader();

        // Create the number format
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        // With Locale.US and ',' grouping, 12345.5 formats as 12,345.5.
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        // Create an empty adapter we will use to display the loaded data.
        accountActivityAdapter = new AccountActivityAdapter(getActivity(), app, accountActivities, new HashMap<>(), formatter);
        // The adapter is bound to accountActivities itself, with an empty map and the formatter
        // above.
        listView.setAdapter(accountActivityAdapter);

        // Load from the server
        initializeFragment();
    }

    private void initializeFragment() {

        fetchAccountSummary();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores app if it is still null; no refetch happens here.
        if(app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
    }

    private void fetchAccountSummary() {
        // Each call creates a new task, because an AsyncTask instance can run only once.
        new FetchAccountSummaryTask().execute();
    }

    private void setupListHeader() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's layout parameters are dropped; it starts hidden.
        headerView = inflater.inflate(R.layout.account_list_fragment_header, null, false);

        chart = (LineChart) headerView.findViewById(R.id.chart);
        headerView.setVisibility(View.GONE);

    }

    /**
     * Sets the chart's look: only the left axis, white axis lines and text on a transparent
     * background, no x grid lines and no legend, with drag, scale and pinch zoom on.
     */
    private void setupChart() {

        chart.getAxisLeft().setEnabled(true);
        chart.getAxisRight().setEnabled(false);


        chart.getXAxis().setEnabled(true);

        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setDrawGridBackground(false);
        chart.getXAxis().setAxisLineColor(Color.WHITE);
        chart.getXAxis().setTextColor(Color.WHITE);
        chart.getAxisLeft().setAxisLineColor(Color.WHITE);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.getAxisLeft().setGridColor(ContextCompat.getColor(getActivity(), R.color.color_white_shade_1));
        chart.getXAxis().setDrawGridLines(false);
        chart.setDescription("");
        chart.setNoDataTextDescription("No data");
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
     * The order matters: the header is shown, the chart is styled, the data is set, and then it is
     * animated over 2500 ms; invalidate makes it redraw.
     */
    private void displayChart() {

        headerView.setVisibility(View.VISIBLE);
        chart.setVisibility(View.VISIBLE);
        setupChart();
        // Plots whatever accountActivities holds at this moment, so calling it before the fetch
        // finishes draws no points.
        setChartData(45, 100);

        chart.animateX(2500, Easing.EasingOption.EaseInOutQuart);

        chart.invalidate();
    }

    private void setChartData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();

        // Walks the list from its last item to its first. Each Entry keeps its list index i as the
        // x index, while the labels go into xVals in walking order.
        for(int i = accountActivities.size() - 1; i >= 0; i--) {

            String xVal = Utils.formatChartDate_Mk(accountActivities.get(i).getDate());
            // The amount is narrowed to float, which keeps about seven significant digits.
            float yVal = (float) accountActivities.get(i).getAmount();


            xVals.add(xVal);
            yVals.add(new Entry(yVal, i));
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

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        // set data
        chart.setData(data);
    }


    /**
     * Builds a Holo light dialog from a custom layout, with the title as plain text and the
     * summary parsed as HTML. Only OKAY is shown; it dismisses the dialog and finishes the host
     * activity. Pressing back or touching outside cancels the dialog without finishing.
     */
    private void showFailedToFetchMyActivityResultDialog(String title, String summary) {

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder resultDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);


        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_results, null);

        TextView txtTitle = (TextView) rootView.findViewById(R.id.title);
        TextView txtSummary = (TextView) rootView.findViewById(R.id.summary);

        TextView txtAction1 = (TextView) rootView.findViewById(R.id.action_ok);
        TextView txtAction2 = (TextView) rootView.findViewById(R.id.action_cancel);


        Spanned spannedResultSummary = MyApplication.getStyledTextFromHtml(summary);

        txtSummary.setText(spannedResultSummary);
        txtTitle.setText(title);
        txtAction1.setText("OKAY");
        txtAction2.setText("CANCEL");

        txtTitle.setTypeface(typefaceMedium);
        txtSummary.setTypeface(typefaceLight);
        txtAction1.setTypeface(typefaceMediumAlt);
        // Cancel stays hidden, though its listener is set the same way as OKAY's.
        txtAction2.setVisibility(View.GONE);


        txtSummary.setLineSpacing(0.0f, 1.3f);
        resultDialogBuilder.setView(rootView);
        resultDialog = resultDialogBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Removes the dim behind the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                resultDialog.dismiss();

                getActivity().finish();
            }
        });



        txtAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                resultDialog.dismiss();

                getActivity().finish();

            }
        });



        resultDialog.show();
    }

    /**
     * Fields set in doInBackground are read in onPostExecute; AsyncTask makes those writes visible
     * to the UI thread.
     */
    private class FetchAccountSummaryTask extends AsyncTask<String, Void, Boolean> {

        protected ArrayList<Event> fetchedEvents = new ArrayList<Event>();
        private ArrayList<AccountActivity> fetchedActivities = new ArrayList<>();

        /**
         * Stays 0 if the request or parsing fails before the status is read, which sends
         * onPostExecute to the failure dialog with the default message.
         */
        private int status;
        private String statusMessage = "An error occurred while fetching account summary";
        /**
         * Created with the activity current at the time the task is constructed, which happens on
         * the UI thread in fetchAccountSummary.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // Cleared on the UI thread; the fetched items are added back on the UI thread.
            accountActivities.clear();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                // A blocking network call on the background thread; the phone ID, IMSI and phone
                // number come from app's user_2, and the pin comes from the static field.
                JSONObject jsonObject = ServerCommunication.makeMkServiceRequest(getActivity(), new MCrypt(app, true), app, "MKCSD",
                        app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), pin,
                        0.0, 3, 0);


                status = jsonObject.getInt("status");
                // The message is read after the status, so if only the message is missing, status
                // is already set when the JSONException is caught.
                statusMessage = jsonObject.getString("message");


                // Only status 1 counts as success; any other value leaves fetchedActivities empty.
                if (status == 1) {

                    JSONArray jsonArray = jsonObject.getJSONArray("statement_array");


                    String currency = Utils.getDefaultCurrency(app);


                    // loop through the array objects, newest first, keeping at most 14 items
                    int count = 0;
                    // count rises after each add and the loop stops once it passes 13, so at most
                    // 14 items are kept: for a 20-element array, these are indices 19 down to 6.
                    for(int i = jsonArray.length() - 1; i >= 0; i--) {

                        JSONObject statementItemJSONObject = jsonArray.getJSONObject(i);

                        String transactionName = statementItemJSONObject.getString(MkUtils.CUSTOMER_MK_STATEMENT_ITEM_TRANSACTION_NAME_KEY);
                        String transactionDate = statementItemJSONObject.getString(MkUtils.CUSTOMER_MK_STATEMENT_ITEM_TRANSACTION_DATE_KEY);
                        double transactionAmount = statementItemJSONObject.getDouble(MkUtils.CUSTOMER_MK_STATEMENT_ITEM_TRANSACTION_AMOUNT_KEY);
                        double transactionBalanceBefore = statementItemJSONObject.getDouble(MkUtils.CUSTOMER_MK_STATEMENT_ITEM_TRANSACTION_BALANCE_BEFORE_KEY);
                        double transactionBalanceAfter = statementItemJSONObject.getDouble(MkUtils.CUSTOMER_MK_STATEMENT_ITEM_TRANSACTION_BALANCE_AFTER_KEY);

                        // The before and after balances are joined by '*' into one string; for
                        // example, 100.0 and 50.0 give "100.0*50.0".
                        AccountActivity accountActivity = new AccountActivity(1L, -2,
                                transactionAmount, "", "", "", transactionName, String.valueOf(transactionBalanceBefore) + "*" + String.valueOf(transactionBalanceAfter),
                                transactionDate, currency);

                        fetchedActivities.add(accountActivity);

                        count++;

                        // A JSONException on a later item ends parsing but keeps the items already
                        // added. Because status is already 1, onPostExecute then shows that
                        // partial list.
                        if(count > 13) {
                            break;
                        }
                    }

                }

            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }

            // Always null; onPostExecute decides by status, not by this value.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean updated) {
            try {
                // The progress dialog is closed first, whatever the outcome.
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (status == 1) {

                    // Added on the UI thread, then the adapter is told to redraw.
                    accountActivities.addAll(fetchedActivities);
                    accountActivityAdapter.notifyDataSetChanged();

                    // On success, the pin is stored on the user and a reset timer is started
                    // through app.
                    app.getUser_2().setPin(pin);
                    app.startResetPinTimer();

                }
                else {
                    showFailedToFetchMyActivityResultDialog("Sorry", statusMessage);
                }
            }
            catch (Exception e){
                // Any exception here, such as from showing the dialog after the fragment has lost
                // its activity, is logged and dropped.
                Log.i(">>>>>>>>", ">>>>>>>>>>");
            }
        }
    }

    /**
     * Static flag, reset to false in onActivityCreated.
     */
    public static boolean closeActivity = false;

}
