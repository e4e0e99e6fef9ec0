/*
 * Shows forex rates in a ListView. Once the host activity exists, it wraps the fragment's own
 * lstForexItems in a ForexAdapter, starts an AsyncTask that fetches JSON through
 * ServerCommunication, and attaches the adapter. Before running, the task hides the list behind a
 * progress bar and empties the list. It then parses each DATA entry into a ForexItem on a
 * background thread. On the UI thread it refreshes the adapter and shows the list, and if no rows
 * survived it shows a dialog whose OK button closes the activity.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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

public class ForexFragment extends Fragment {
    public static final String ARG_CATEGORY_ID = "CATID";
    public static final String ARG_CATEGORY_IMG = "CATIMG";
    public static final String ARG_CATEGORY_NAME = "CATNAME";

    private static final boolean DEBUG = false;
    private ListView listView;
    private MyApplication app;
    private ForexAdapter forexAdapter;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    private int ONLINE_LOADER_ID = 1;
    private int categoryID = 0;
    private int position;

    /**
     * Passed by reference to the adapter, and cleared and refilled by the fetch task. The field
     * must keep this same instance, or the adapter would go on showing the old list.
     */
    protected ArrayList<ForexItem> lstForexItems = new ArrayList<>();

    private int downSampleImageWidth;
    private Typeface tf, tf2;

    private String imageUrl = "";
    private String categoryName = "";

    private View headerView;
    private AlertDialog resultDialog;

    /**
     * Create a new instance of the {@link ForexFragment}.
     */
    public static ForexFragment create() {
        // The arguments start as an empty Bundle; none of the ARG_ keys are put into it here.
        ForexFragment fragment = new ForexFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = getResources();
        downSampleImageWidth = resources.getInteger(R.integer.down_sample_image_width_news_slider);

        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the root view
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.forex_fragment, container, false);
        // The list uses the platform list id inside forex_fragment. showList later looks up a
        // progressBar in the same root view.
        listView = (ListView)rootView.findViewById(android.R.id.list);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = ((MyApplication) getActivity().getApplication());

        // Built here rather than in onCreate because it needs both the activity and the
        // application object. Each time this callback runs, a new fetch starts.
        forexAdapter = new ForexAdapter(getActivity(), app, lstForexItems);

        // execute runs onPreExecute at once, before setAdapter below. onPostExecute is posted to
        // the UI thread later, so by the time it refreshes, the adapter is already attached.
        fetchForex();

        //set the adapter
        listView.setAdapter(forexAdapter);
    }

    /**
     * Builds a header from products_header_layout, with imageUrl loaded through Picasso and
     * categoryName as its title, and adds it above the list rows.
     */
    private void setupListHeader() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.products_header_layout, null, false);
        //set the imageview
        int pageImgWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        ImageView imageView = (ImageView)headerView.findViewById(R.id.header_image);
        TextView textView = (TextView)headerView.findViewById(R.id.title_category);

        // Picasso is called only for a non-empty url.
        if (!imageUrl.equals("")) {
            Picasso.get().load(imageUrl).into(imageView);
        }

        textView.setTypeface(tf);
        textView.setText(categoryName);


        listView.addHeaderView(headerView);
    }


    /**
     * Switches between the list and the progress bar, and shows or hides the header together with
     * the list. Any exception is swallowed, so a failure part-way leaves the earlier lines
     * applied. For example, with headerView null, the list and bar still switch before the header
     * line throws.
     */
    private void showList(boolean show) {
        try {
            ProgressBar p = (ProgressBar) getView().findViewById(R.id.progressBar);
            if (show) {
                listView.setVisibility(View.VISIBLE);
                p.setVisibility(View.GONE);

                headerView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
                p.setVisibility(View.VISIBLE);

                headerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fills in the application object only if onActivityCreated has not already set it.
        if (app == null) {
            app = ((MyApplication) getActivity().getApplication());
        }

    }


    //fetch details online
    private class FetchForexTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showList(false);
            // Runs on the UI thread inside execute, so the shared list is empty before the
            // background thread starts appending to it.
            lstForexItems.clear();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                //connect to server
                JSONObject json = ServerCommunication.fetchForex(getActivity(), app);

                // A STATUS other than 1 leaves the list empty without any exception, which also
                // ends in the error dialog.
                int status = json.getInt("STATUS");

                if (status == 1) {
                    JSONArray dealsArray = json.getJSONArray("DATA");



                    // Keys are the strings "1" to "6", read in order as id, code, name, buying
                    // rate, selling rate and date. For example, an entry whose "2" is " USD "
                    // becomes code USD after ForexItem trims it.
                    for (int i = 0; i < dealsArray.length(); i++) {
                        JSONObject innerObj = dealsArray.getJSONObject(i);

                        long currencyID = innerObj.getLong("1");
                        String currencyCode = innerObj.getString("2");
                        String currencyName = innerObj.getString("3");
                        double currencyBuying = innerObj.getDouble("4");
                        double currencySelling = innerObj.getDouble("5");
                        String currencyDate = innerObj.getString("6");


                        ForexItem forexItem = new ForexItem(currencyID, currencyCode, currencyName, currencyBuying, currencySelling, currencyDate);

                        // Appends on the background thread to the list the adapter reads; the
                        // adapter is told about the change only in onPostExecute.
                        lstForexItems.add(forexItem);

                    }

                }
            } catch (Exception e) {
                // Any parse or network error stops the loop. Rows added before the error are
                // dropped, so the empty list triggers the dialog.
                lstForexItems.clear();
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            }

            // The result is always null, and onPostExecute decides between list and dialog only by
            // whether the list is empty.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Refreshes first, so the new rows are already in place when the list becomes visible.
            forexAdapter.notifyDataSetChanged();

            try {
                showList(true);

                if (lstForexItems.isEmpty()) {
                    resultDialog = new AlertDialog.Builder(getActivity()).create();

                    resultDialog.setTitle("Sorry");
                    resultDialog.setMessage("We experienced a problem while fetching forex data");
                    resultDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resultDialog.dismiss();
                            // Closing the dialog also finishes the host activity, so a failed or
                            // empty fetch returns the user to the previous screen.
                            getActivity().finish();
                        }
                    });

                    resultDialog.show();
                }

            } catch (Exception e) {

            }

        }
    }

    /**
     * Each call creates a new task, because an AsyncTask instance can be executed only once.
     */
    private void fetchForex() {
        FetchForexTask productsTask = new FetchForexTask();
        productsTask.execute();
    }
}
