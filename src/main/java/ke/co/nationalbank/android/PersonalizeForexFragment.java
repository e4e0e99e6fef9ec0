/*
 * Presents the currency picker screen. On start it reads the saved comma-separated currency
 * selection into `myForexList` and builds a `PersonalizeForexAdapter` over that list and
 * `lstForexItems`. A background task then fetches rates from the server, keeps only EUR, USD and
 * GBP, and marks the saved ones as selected. When the task finishes the list refreshes and appears
 * in place of the progress bar. If nothing was loaded, a dialog is shown whose OK button closes
 * the host activity.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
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

public class PersonalizeForexFragment  extends Fragment
{
    private static final boolean DEBUG = false;

    private ListView listView;
    private View headerView;

    private MyApplication app;

    private PersonalizeForexAdapter personalizeForexAdapter;

    private int downSampleImageWidth;
    private int ONLINE_LOADER_ID = 1;

    public static final String ARG_CATEGORY_ID = "CATID";
    public static final String ARG_CATEGORY_NAME = "CATNAME";
    public static final String ARG_CATEGORY_IMG = "CATIMG";

    private Typeface tf, tf2;

    private int categoryID = 0;

    /**
     * Backing list shared with the adapter; cleared and refilled by `FetchForexTask`.
     */
    protected ArrayList<ForexItem> lstForexItems = new ArrayList<ForexItem>();

    private String imageUrl = "";
    private String categoryName = "";

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    private HomeCards homeCards;
    /**
     * Saved selection, shared with the adapter, which adds and removes codes as checkboxes change.
     */
    private ArrayList<String> myForexList = new ArrayList<>();

    public PersonalizeForexFragment()
    {
    }

    /**
     * Attaches an empty argument bundle; no category arguments are put in it.
     */
    public static PersonalizeForexFragment create()
    {
        PersonalizeForexFragment fragment = new PersonalizeForexFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Resources resources = getResources();
        downSampleImageWidth = resources.getInteger(R.integer.down_sample_image_width_news_slider);

        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.forex_fragment, container, false);

        listView = ((ListView) rootView.findViewById(android.R.id.list));

        return rootView;
    }

    /**
     * `initializeMyForex` must run before the fetch, because the task checks `myForexList` to mark
     * items selected; the adapter also needs that list at construction.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();

        homeCards = UserUtils.initializeHomeCards(getActivity());

        initializeMyForex();

        personalizeForexAdapter = new PersonalizeForexAdapter(getActivity(), app, lstForexItems, myForexList);

        fetchForex();

        listView.setAdapter(personalizeForexAdapter);
    }

    /**
     * Loads the header image only when `imageUrl` is non-empty, then adds the header above the
     * list rows.
     */
    private void setupListHeader()
    {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        headerView = inflater.inflate(R.layout.products_header_layout, null, false);

        Resources resources = getResources();
        int headerImageWidth = resources.getInteger(R.integer.down_sample_headline_image_width);


        ImageView imgHeaderImage = (ImageView) headerView.findViewById(R.id.header_image);
        TextView txtCategoryName = (TextView) headerView.findViewById(R.id.title_category);

        if (!imageUrl.equals(""))
        {
            Picasso.get()
                    .load(imageUrl)
                    .into(imgHeaderImage);
        }

        txtCategoryName.setTypeface(tf);

        txtCategoryName.setText(categoryName);

        listView.addHeaderView(headerView);
    }

    /**
     * `true` shows the list and header and hides the progress bar; `false` does the reverse. Any
     * exception, for instance when a view is not present, is caught and ignored, which can leave
     * visibility partly changed.
     */
    private void showList(boolean shouldShow)
    {
        try
        {
            ProgressBar progressBar=(ProgressBar) getView().findViewById(R.id.progressBar);
            if(shouldShow)
            {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
            }
            else
            {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Restores `app` if it is still null when the fragment resumes.
     */
    public void onResume()
    {
        super.onResume();

        if(app == null)
        {
            app = (MyApplication) getActivity().getApplication();
        }
    }

    private void fetchForex()
    {
        new FetchForexTask().execute();
    }

    /**
     * Clears first so a repeat call does not duplicate codes. It then splits the stored string on
     * commas and trims each part; for example "USD, EUR" gives [USD, EUR]. An empty stored string
     * leaves the list empty.
     */
    private void initializeMyForex()
    {
        myForexList.clear();

        String myForex = homeCards.getMyForex();
        if (!myForex.equals(""))
        {
            String[] forexCodes = myForex.split(",");
            for (String forexCode : forexCodes)
            {
                myForexList.add(forexCode.trim());
            }
        }
    }

    private AlertDialog resultDialog;
    private class FetchForexTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Runs on the UI thread before the fetch: shows the progress bar and empties the previous
         * items.
         */
        protected void onPreExecute()
        {
            showList(false);

            lstForexItems.clear();
        }

        /**
         * Runs on a background thread. Only STATUS 1 is read as success; any other status leaves
         * the list empty. Each entry's fields are keyed "1" to "6". An exception stops parsing and
         * is logged, leaving whatever items were already added.
         */
        protected Boolean doInBackground(String... params)
        {
            try
            {
                JSONObject jResponse = ServerCommunication.fetchForex(getActivity(), app);

                int status = jResponse.getInt("STATUS");
                if (status == 1)
                {
                    JSONArray jData = jResponse.getJSONArray("DATA");
                    for (int d = 0; d < jData.length(); d++)
                    {
                        JSONObject jForex = jData.getJSONObject(d);

                        long forexID = jForex.getLong("1");
                        String currencyCode = jForex.getString("2");
                        String currencyName = jForex.getString("3");
                        double buyingRate = jForex.getDouble("4");
                        double sellingRate = jForex.getDouble("5");
                        String updatedOn = jForex.getString("6");

                        ForexItem item = new ForexItem(forexID, currencyCode, currencyName, buyingRate, sellingRate, updatedOn);
                        // Marks currencies already in the saved selection so their checkboxes
                        // start ticked.
                        if (myForexList.contains(item.getCurrencyCode()))
                        {
                            item.setSelected(true);
                        }

                        // Entries with any other currency code are parsed and then discarded.
                        if (item.getCurrencyCode().equals("EUR") || item.getCurrencyCode().equals("USD") || item.getCurrencyCode().equals("GBP"))
                        {
                            lstForexItems.add(item);
                        }
                    }
                }

            }
            catch (Exception ex)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + ex);
            }
            return null;
        }

        /**
         * Decides success from whether `lstForexItems` is empty, not from the `success` argument.
         */
        protected void onPostExecute(Boolean success)
        {
            personalizeForexAdapter.notifyDataSetChanged();

            try
            {
                showList(true);

                // An empty list covers a failed request, a non-1 status, or a response with none
                // of the three kept codes; OK then finishes the whole activity.
                if (lstForexItems.isEmpty())
                {
                    resultDialog = new AlertDialog.Builder(getActivity()).create();

                    resultDialog.setTitle("Sorry");
                    resultDialog.setMessage("We experienced a problem while fetching forex data");
                    resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            resultDialog.dismiss();
                            getActivity().finish();
                        }
                    });
                    resultDialog.show();
                }
            }
            catch (Exception ex)
            {
            }
        }
    }
}
