/*
 * Lists stocks fetched from the server in a searchable ListView and marks those whose code is in
 * the user's saved list. When the host activity is created, the fragment reads the saved stock
 * codes into myStocksList and binds an adapter to lstStocks. It then starts FetchStocksTask, which
 * hides the list behind a progress bar, parses the server's JSON into Stock objects in the
 * background and flags matching codes as selected. After loading, lstStocksOriginal holds the full
 * set and lstStocks holds what the adapter draws; performSearch rebuilds lstStocks from the full
 * set on each edit of the search box.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PersonalizeStocksFragment#create} factory method to
 * create an instance of this fragment.
 */
public class PersonalizeStocksFragment extends Fragment {
    public static final String ARG_CATEGORY_ID = "CATID";
    public static final String ARG_CATEGORY_IMG = "CATIMG";
    public static final String ARG_CATEGORY_NAME = "CATNAME";
    /**
     * Static, so it is shared by every instance: if set before onActivityCreated runs, the search
     * box takes focus and the soft keyboard is forced visible once, and the flag is reset to false
     * at that point.
     */
    public static boolean showKeyboard = false;
    private static final boolean DEBUG = false;

    private int ONLINE_LOADER_ID = 1;

    private MyApplication app;
    private int categoryID = 0;
    private AlertDialog resultDialog;
    private int position;

    private ListView listView;
    private PersonalizeStockAdapter personalizeStockAdapter;
    /**
     * Full set loaded from the server, copied in onPostExecute; searching reads from it and never
     * changes it.
     */
    protected ArrayList<Stock> lstStocksOriginal = new ArrayList<>();
    /**
     * The list instance the adapter was built with, so it is cleared and refilled in place rather
     * than replaced; the adapter sees new contents only after notifyDataSetChanged.
     */
    protected ArrayList<Stock> lstStocks = new ArrayList<>();
    private EditText txtFilterSearch;
    private ImageView imgCancelFilter, imgSearchIcon;
    private int downSampleImageWidth;
    private String imageUrl = "";
    private Typeface tf, tf2, tfTitle;
    private String categoryName = "";

    private LinearLayout layoutMyStocks;

    private HomeCards homeCards;
    /**
     * Saved stock codes; filled by initializeMyStocks before the fetch starts so the background
     * loop can flag matching stocks.
     */
    private ArrayList<String> myStocksList = new ArrayList<>();

    // Loader callbacks
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    /**
     * Returns an instance with an empty arguments bundle; none of the ARG_ keys are put into it
     * here.
     */
    public static PersonalizeStocksFragment create() {
        PersonalizeStocksFragment fragment = new PersonalizeStocksFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PersonalizeStocksFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These calls need getActivity() to be non-null, which holds in onCreate for an attached
        // fragment.
        downSampleImageWidth = this.getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tfTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.personalize_stocks_fragment, container, false);

        // Uses the framework id android.R.id.list, so the inflated layout must give its ListView
        // that id.
        listView = (ListView) view.findViewById(android.R.id.list);
        txtFilterSearch = (EditText) view.findViewById(R.id.filter_search_text);
        imgCancelFilter = (ImageView) view.findViewById(R.id.cancel_image);
        imgSearchIcon = (ImageView) view.findViewById(R.id.search_icon);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = ((MyApplication) getActivity().getApplication());

        // Order matters: myStocksList must be filled before fetchStocks starts, because the
        // background loop checks each parsed code against it.
        homeCards = UserUtils.initializeHomeCards(getActivity());
        initializeMyStocks();

        personalizeStockAdapter = new PersonalizeStockAdapter(getActivity(), app, lstStocks, myStocksList);

        // execute() runs onPreExecute on this thread before returning, so the list is hidden and
        // both lists are emptied before setAdapter below; the results arrive later in
        // onPostExecute.
        fetchStocks();

        // Set up our adapter
        listView.setAdapter(personalizeStockAdapter);



        txtFilterSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText("") from the cancel button, so the list is
                // refiltered each time the text changes.
                imgCancelFilter.setVisibility(View.VISIBLE);
                imgSearchIcon.setVisibility(View.GONE);
                performSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        imgCancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText triggers onTextChanged, which shows the cancel icon again and refilters;
                // the two visibility calls that follow undo that, so they must come after setText.
                txtFilterSearch.setText("");
                imgCancelFilter.setVisibility(View.GONE);
                imgSearchIcon.setVisibility(View.VISIBLE);
                performSearch();
                // The keyboard is hidden only when some view holds focus, because the window token
                // is taken from that focused view.
                InputMethodManager imm = (InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    getActivity().getCurrentFocus().clearFocus();
                }
            }
        });

        if(showKeyboard) {
            showKeyboard = false;
            txtFilterSearch.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * A non-empty keyword keeps the stocks whose code or name contains it, with both sides
     * lower-cased, and hides the list when none match; an empty keyword restores every stock. For
     * example, keyword "eq" keeps a stock coded "EQTY" because "eqty" contains "eq".
     */
    private void performSearch() {
        String keyword = txtFilterSearch.getText().toString();

        lstStocks.clear();
        if(!keyword.equals("")) {
            for (Stock s : lstStocksOriginal) {
                if (s.getStockCode().toLowerCase().contains(keyword.toLowerCase()) ||
                        s.getStockName().toLowerCase().contains(keyword.toLowerCase())) {
                    lstStocks.add(s);
                }
            }

            if(!lstStocks.isEmpty()) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }


            imgCancelFilter.setVisibility(View.VISIBLE);
            imgSearchIcon.setVisibility(View.GONE);
            Log.i(">>>>>FILTER>>>", ">>>>>>>" + keyword);
        }else{
            lstStocks.addAll(lstStocksOriginal);
            listView.setVisibility(View.VISIBLE);
        }
        personalizeStockAdapter.notifyDataSetChanged();
    }


    /**
     * Inflates the header without a parent and adds it above the list rows; layoutMyStocks keeps a
     * handle to the container inside it.
     */
    private void setupListHeader() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.stocks_header_layout, null, false);
        layoutMyStocks = (LinearLayout) headerView.findViewById(R.id.layout_holder_my_stocks);

        listView.addHeaderView(headerView);
    }

    /**
     * true swaps the progress bar for the list and shows the search box only if lstStocks has
     * items; false hides the list and the search box and shows the progress bar. Any exception,
     * such as one caused by the view no longer existing, is caught so that the call does nothing.
     */
    private void showList(boolean show) {
        try {
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
            if (show) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if(!lstStocks.isEmpty())
                    getView().findViewById(R.id.filter_search_text_holder).setVisibility(View.VISIBLE);
                else
                    getView().findViewById(R.id.filter_search_text_holder).setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.filter_search_text_holder).setVisibility(View.GONE);
            }
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reassigns app only if onActivityCreated has not already set it.
        if(app == null)
            app = ((MyApplication) getActivity().getApplication());
    }


    private void fetchStocks() {

        FetchStocksTask fetchStocksTask = new FetchStocksTask();
        fetchStocksTask.execute();

    }

    private class FetchStocksTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work; clearing both lists means a
            // repeated fetch starts from nothing instead of appending to an earlier result.
            showList(false);
            lstStocks.clear();
            lstStocksOriginal.clear();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject mainJson = ServerCommunication.fetchStocks(getActivity());
                // Only STATUS 1 counts as success. Any other status leaves lstStocks empty, and a
                // parse error in one entry stops the loop and keeps only the entries read before
                // it.
                if(mainJson.getInt("STATUS") == 1) {

                    JSONArray datajson = mainJson.getJSONArray("DATA");
                    for (int a = 0; a < datajson.length(); a++) {
                        JSONObject json = datajson.getJSONObject(a);

                        // Fields are keyed by the strings "1" to "7" in the order the Stock
                        // constructor takes them; trim() removes surrounding spaces from the code
                        // so it can match entries in myStocksList.
                        long id = json.getLong("1");
                        String stockCode = json.getString("2").trim();
                        String stockName = json.getString("3");
                        double stockPrice = json.getDouble("4");
                        double volume = json.getDouble("5");
                        double sentimentIndex = json.getDouble("6");
                        String percentageChange = json.getString("7");

                        Stock stock = new Stock(id, stockCode, stockName, stockPrice, volume, sentimentIndex, percentageChange);

                        // The match is exact String equality, so the saved code must match the
                        // parsed code in case as well.
                        if(myStocksList.contains(stockCode)){
                            stock.setSelected(true);
                        }

                        lstStocks.add(stock);

                    }

                }
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            }
            // onPostExecute does not use this value; it decides what to show from whether
            // lstStocks is empty.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Copies what the background loop added to lstStocks, giving performSearch its full
            // source from this point.
            lstStocksOriginal.addAll(lstStocks);

            personalizeStockAdapter.notifyDataSetChanged();

            try {
                showList(true);

                // An empty list after loading, whether from a failed call, a status other than 1
                // or an empty DATA array, hides the list and shows a dialog whose OK button
                // finishes the host activity.
                if (lstStocks.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    // show dialog with network error
                    resultDialog = new AlertDialog.Builder(getActivity())
                            .create();
                    resultDialog.setTitle("Sorry");
                    resultDialog.setMessage("We experienced a problem while loading stocks");
                    resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    resultDialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                    resultDialog.show();
                }


            }catch (Exception ex){}
        }
    }

    /**
     * Fills the same list instance in place, so code that holds a reference to it, including the
     * adapter, sees the new codes.
     */
    private void initializeMyStocks() {

        myStocksList.clear();
        myStocksList.addAll(Utils.initializeMyStocksList(homeCards.getMyStocks()));
    }


}
