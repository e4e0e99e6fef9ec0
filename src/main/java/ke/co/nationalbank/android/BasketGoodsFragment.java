/*
 * Shows a list of ForexItem rows fetched from the server, with a progress bar in place of the list
 * while the fetch runs. Once the host activity exists, the fragment builds a ForexAdapter over
 * lstForexItems and starts FetchForexTask. That task clears the list, parses the response into its
 * own buffer off the UI thread, then copies the rows into lstForexItems and refreshes the adapter
 * on the UI thread. lstForexItems is the one list the adapter and the task share, so it is only
 * changed in the task's UI-thread callbacks. An empty result, whatever its cause, ends in an
 * apology dialog.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasketGoodsFragment extends Fragment {
    public static final String ARG_CATEGORY_ID = "CATID";
    public static final String ARG_CATEGORY_NAME = "CATNAME";
    public static final String ARG_CATEGORY_IMG = "CATIMG";
    private static final boolean DEBUG = false;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private Typeface tf;
    private Typeface tf2;
    private int downSampleImageWidth;
    // This is the Adapter being used to display the list's data.
    private ForexAdapter forexAdapter;
    private   ListView listView;
    private View headerView;
    /**
     * Rows shown by forexAdapter, which is given this list when created; only FetchForexTask's
     * onPreExecute and onPostExecute change it, both on the UI thread.
     */
    protected ArrayList<ForexItem> lstForexItems = new ArrayList<ForexItem>();
    private AlertDialog resultDialog;
    private MyApplication app;
    private int ONLINE_LOADER_ID = 1;
    private int categoryID = 0;
    private String imageUrl ="";
    private String categoryName = "";
    private int position;
    /**
     * Returns a fragment with an empty arguments Bundle, so getArguments() is non-null but holds
     * none of the ARG_ keys.
     */
    public static BasketGoodsFragment create() {
        BasketGoodsFragment fragment = new BasketGoodsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BasketGoodsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing the ListView
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.forex_fragment, container, false);

        listView = (ListView) rootView.findViewById(android.R.id.list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();
        forexAdapter = new ForexAdapter(getActivity(), app, lstForexItems);

        // execute() runs onPreExecute synchronously on this thread, so the list is already hidden
        // and cleared before the adapter is attached below.
        fetchForex();

        listView.setAdapter(forexAdapter);


    }

    /**
     * Builds the category header and adds it to the list. The image is requested only when
     * imageUrl is non-empty, so with the default "" the ImageView keeps whatever the layout gives
     * it. The title gets the light font and categoryName.
     */
    private void setupListHeader() {
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = vi.inflate(R.layout.products_header_layout, null, false);
        int sampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        ImageView headerImage = (ImageView) headerView.findViewById(R.id.header_image);
        TextView txtTitle = (TextView) headerView.findViewById(R.id.title_category);


        if (!imageUrl.equals("")) {
            Picasso.get().load(imageUrl).into(headerImage);
        }
        txtTitle.setTypeface(tf);
        txtTitle.setText(categoryName);
        listView.addHeaderView(headerView);
    }



    private void showList(boolean showList) {
        //Toggles visibility of the listView and the progressBar
        //If showList == true then make the list View visible and hide the progress bar
        //If showList == false then make the progress bar visible and hide the list View
        try {
            // Any exception while toggling, such as getView() returning null once the view is
            // gone, is swallowed, and any visibility changes made before it are kept.
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
            if (showList) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                headerView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                headerView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }


    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the Application reference if it is missing on resume; onActivityCreated
        // normally sets it first.
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
    }


    private void fetchForex(){
        FetchForexTask fetchForexTask = new FetchForexTask();
        fetchForexTask.execute();
    }


    private class FetchForexTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Per-task buffer filled on the background thread; lstForexItems is left alone there
         * because the adapter reads it on the UI thread.
         */
        private final ArrayList<ForexItem> fetchedItems = new ArrayList<ForexItem>();

        @Override
        protected void onPreExecute() {
            showList(false);
            lstForexItems.clear();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            JSONObject responseObj = null;

            try {
                // A null response or a missing STATUS or DATA key throws and lands in the catch
                // below.
                responseObj = ServerCommunication.fetchForex(getActivity(), app);
                int responseStatus = responseObj.getInt("STATUS");
                // Only STATUS 1 is parsed; any other status leaves fetchedItems empty, which
                // onPostExecute reports with the dialog.
                if (responseStatus == 1) {
                    JSONArray forexArray = responseObj.getJSONArray("DATA");
                    for (int i = 0; i < forexArray.length(); i++) {
                        JSONObject forexObj = forexArray.getJSONObject(i);
                        // Each entry is an object keyed by the strings "1" to "6", read in the
                        // same order as the ForexItem constructor's parameters.
                        long itemID = forexObj.getLong("1");
                        String itemName = forexObj.getString("2");
                        String itemSymbol = forexObj.getString("3");
                        double buyPrice = forexObj.getDouble("4");
                        double sellPrice = forexObj.getDouble("5");
                        String itemImageUrl = forexObj.getString("6");

                        ForexItem forexItem = new ForexItem(itemID, itemName, itemSymbol, buyPrice, sellPrice, itemImageUrl);
                        fetchedItems.add(forexItem);
                    }
                }

            } catch (Exception ex) {
                // If entry k fails to parse, the entries before k stay in fetchedItems and are
                // still shown; entry k and the rest are dropped.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>2");
            }


            // Always returns null, so the responseStatus passed to onPostExecute carries nothing;
            // success is judged only by whether any rows arrived.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean responseStatus) {
            // Appends to the list cleared in onPreExecute; e.g. three parsed entries leave
            // lstForexItems with exactly three rows.
            lstForexItems.addAll(fetchedItems);
            // Inform the UI that the data has been updated
            forexAdapter.notifyDataSetChanged();
            try {
                showList(true);
                if (lstForexItems.isEmpty()) {
                    // Kept in the resultDialog field so the OK button's listener can dismiss it.
                    resultDialog = new AlertDialog.Builder(getActivity()).create();


                    resultDialog.setTitle("Sorry");
                    resultDialog.setMessage("We experienced a problem while fetching forex data");
                    resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    resultDialog.dismiss();
                                }
                            });
                    resultDialog.show();
                }
            } catch (Exception ex) {

            }
        }
    }
}
