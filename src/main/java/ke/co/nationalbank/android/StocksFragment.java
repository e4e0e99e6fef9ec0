/*
 * Loads the stock list from the server once per fragment instance and shows it in a ListView with
 * a text filter. FetchStocksTask fills lstStocksOriginal on a background thread. showStocks then
 * copies it into the static lstStocks, which is the list the adapter shows. performSearch rebuilds
 * lstStocks from lstStocksOriginal for each term. A term that arrives before any data exists is
 * kept in pendingSearchTerm and replayed by showStocks. A tapped stock either goes back to
 * StockPortfolioFragment, closing the activity, or opens StockDetailsActivity, depending on a
 * static flag in StocksActivity.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StocksFragment extends Fragment {

    public static final String ARG_CATEGORY_ID = "CATID";
    public static final String ARG_CATEGORY_NAME = "CATNAME";
    public static final String ARG_CATEGORY_IMG = "CATIMG";
    /**
     * One-shot flag. When it is true, onActivityCreated resets it to false and forces the soft
     * keyboard visible.
     */
    public static boolean showKeyboard = false;
    private static final boolean DEBUG = false;
    /**
     * Rows currently shown. The adapter and the item-click handler both index into this list. It
     * is static, so it is shared with any later fragment instance, which clears and refills it.
     */
    public static ArrayList<Stock> lstStocks = new ArrayList<Stock>();
    private StockAdapter stockAdapter;
    private ListView listView;
    private AlertDialog resultDialog;
    private int ONLINE_LOADER_ID = 1;
    private MyApplication app;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private Typeface tf, tf2, tfTitle;
    private LinearLayout layoutMyStocks;
    private int downSampleImageWidth;
    private int position;
    private int categoryID = 0;
    /**
     * Full, unfiltered result of the last fetch. It belongs to each instance, so a new fragment
     * starts empty and fetches again.
     */
    protected ArrayList<Stock> lstStocksOriginal = new ArrayList<Stock>();
    /**
     * Search term received before the stocks loaded. showStocks clears it and applies it once.
     */
    private String pendingSearchTerm;
    private String imageUrl = "", categoryName = "";

    public static StocksFragment create() {
        StocksFragment fragment = new StocksFragment();
        Bundle args = new Bundle();
        // The arguments bundle is attached empty. Nothing in this class reads an argument from it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tfTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.stocks_fragment, container, false);

        // The ListView uses the platform list id from stocks_fragment, and the click handler and
        // showList work through this reference.
        listView = (ListView) rootView.findViewById(android.R.id.list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        app = (MyApplication) getActivity().getApplication();
        // The adapter wraps the shared lstStocks, so later clear and addAll calls followed by
        // notifyDataSetChanged update the rows without building a new adapter.
        stockAdapter = new StockAdapter(getActivity(), app, lstStocks);

        // For a new instance the fetch is asynchronous, so its results arrive after setAdapter and
        // setListItemClickListener below have run.
        fetchStocks();
        listView.setAdapter(stockAdapter);
        setListItemClickListener();
        if(showKeyboard)
        {
            showKeyboard=false;
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void performSearch(String searchTerm) {
        // Before the stocks have loaded the term is kept; showStocks applies it.
        if (stockAdapter == null || lstStocksOriginal.isEmpty()) {
            pendingSearchTerm = searchTerm;
            return;
        }
        // lstStocks is rebuilt from the full list on every call, so both narrowing and widening a
        // term work. Example: with codes "ABC" and "XYZ", the term "b" matches "abc" and leaves
        // one row, while a null or empty term brings back both.
        lstStocks.clear();
        if (searchTerm != null && !searchTerm.equals("")) {
            // Match case-insensitively against the lowercased stock code and name
            String lowerSearchTerm = searchTerm.toLowerCase();
            for (final Stock stock : lstStocksOriginal) {
                if (stock.getStockCode().toLowerCase().contains(lowerSearchTerm)||stock.getStockName().toLowerCase().contains(lowerSearchTerm)) {
                    lstStocks.add(stock);
                }
            }
            // When no stock matches, the whole list is hidden rather than shown empty.
            if (!lstStocks.isEmpty()) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }
        } else {
            lstStocks.addAll(lstStocksOriginal);
            listView.setVisibility(View.VISIBLE);
        }

        stockAdapter.notifyDataSetChanged();
    }


    private void setupListHeader() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent and then added above the rows. layoutMyStocks
        // keeps a reference to its holder view.
        View listViewHeader = inflater.inflate(R.layout.stocks_header_layout, null, false);
        layoutMyStocks = (LinearLayout) listViewHeader.findViewById(R.id.layout_holder_my_stocks);

        listView.addHeaderView(listViewHeader);

    }



    /**
     * Runs the stock request off the main thread. onPreExecute and onPostExecute run on the main
     * thread, where they switch between the progress bar and the list or the error dialog.
     */
    private class FetchStocksTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Shows the progress bar and empties the previous results before the request starts,
            // so a failed fetch leaves the list empty.
            showList(false);
            lstStocksOriginal.clear();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {

            try {
                // A STATUS of 1 means the rows are in DATA, and each row's fields are keyed "1" to
                // "7" in the order the Stock constructor takes them. Any other status adds
                // nothing.
                JSONObject requestResponseJSONObject = ServerCommunication.fetchStocks(getActivity());
                int status = requestResponseJSONObject.getInt("STATUS");
                if (status == 1) {
                    JSONArray jsonArray = requestResponseJSONObject.getJSONArray("DATA");
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        long stockCode = object.getLong("1");
                        String stockTickerCode = object.getString("2");
                        String stockTickerName = object.getString("3");
                        double stockCurrentPrice = object.getDouble("4");
                        double stockPriceChange = object.getDouble("5");
                        double stockPriceChangePercentage = object.getDouble("6");
                        String stockLastUpdateTime = object.getString("7");
                        Stock stock = new Stock(stockCode, stockTickerCode, stockTickerName, stockCurrentPrice, stockPriceChange, stockPriceChangePercentage, stockLastUpdateTime);
                        lstStocksOriginal.add(stock);
                    }
                }

            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            // The returned value is not used. onPostExecute decides what to show from whether
            // lstStocksOriginal is empty.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean feedback) {
            try {
                // An empty result hides the list and shows a dialog whose OK button dismisses it
                // and finishes the activity, so the user leaves this screen.
                if (lstStocksOriginal.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    resultDialog = new AlertDialog.Builder(getActivity()).create();
                    resultDialog.setTitle("Sorry");
                    resultDialog.setMessage("We experienced a problem while loading stocks");
                    resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dailog,
                                            int which) {
                            resultDialog.dismiss();
                            getActivity().finish();
                        }
                    });
                    resultDialog.show();
                } else {
                    showStocks();

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * show=true hides the progress bar and shows the list, plus the filter holder only when there
     * are rows. show=false reverses this and always hides the filter holder.
     */
    private void showList(boolean show) {
        try {
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
            if (show) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (!lstStocks.isEmpty()) {
                    getView().findViewById(R.id.filter_search_text_holder).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.filter_search_text_holder).setVisibility(View.GONE);
                }

            } else {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.filter_search_text_holder).setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }

    }


    public void setListItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // position is used directly as an index into lstStocks, so lstStocks must
                    // match what the adapter is showing.
                    if(StocksActivity.invokedFromStockPortfolio) {
                        // The selection is passed back through static fields on
                        // StockPortfolioFragment, and then this activity finishes.
                        StockPortfolioFragment.selectedStockItem = lstStocks.get(position);
                        StockPortfolioFragment.stockItemSelected = true;
                        getActivity().finish();

                    }
                    else {
                        // The chosen stock is passed to StockDetailsActivity through its static
                        // field before that activity starts.
                        StockDetailsActivity.currentStock = lstStocks.get(position);
                        Intent showStockDetailsIntent = new Intent(getActivity(), StockDetailsActivity.class);
                        startActivity(showStockDetailsIntent);
                    }
                } catch (Exception ex) {
                    Log.e(">>>>>", ">>>>>>>>>>" + ex);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes sure app is set even if onResume runs before onActivityCreated has assigned it.
        if (app == null)
            app = (MyApplication) getActivity().getApplication();

    }


    private void fetchStocks() {
        // Only a fragment with no loaded stocks starts a request. One that already holds data just
        // redisplays it.
        if (lstStocksOriginal.isEmpty()) {
            FetchStocksTask task = new FetchStocksTask();
            task.execute();

        } else {
            showStocks();
        }

    }


    /**
     * Resets the rows to the full list and shows them, then replays any pending term. The pending
     * field is cleared before the call, so performSearch, which now finds data, filters the list
     * instead of storing the term again.
     */
    private void showStocks() {
        lstStocks.clear();
        lstStocks.addAll(lstStocksOriginal);
        showList(true);
        stockAdapter.notifyDataSetChanged();
        if (pendingSearchTerm != null) {
            String searchTerm = pendingSearchTerm;
            pendingSearchTerm = null;
            performSearch(searchTerm);
        }
    }


}
