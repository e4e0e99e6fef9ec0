/*
 * Displays mortgage listings in a swipe-to-refresh list, filled by a loader that either takes the
 * local path or fetches properties from the server using the search text held in
 * MortgageTabbedActivity. The lifecycle drives the flow. onActivityCreated wires the list and
 * adapter to the shared mortgageItems list and then calls loadFragment, which starts one of two
 * loader ids. onLoadFinished merges results into that list and, after a local load, starts the
 * online load unless one has already returned rows. Swipe and reloadNews restart only the online
 * loader, and a tapped row reaches the details screen through a static field.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlelix.animations.SpeedScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a list of mortgages
 */
public class MortgageFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Mortgage>>,  SwipeRefreshLayout.OnRefreshListener {
    private static final boolean DEBUG = false; // Set this to false to disable logs.

    private MyApplication app;

    private int downSampleImageWidth;
    private Typeface tf;
    private Typeface tf2;
    /**
     * Categories
     */
    protected Category category;

    /**
     * Loader id
     */
    protected int ONLINE_LOADER_ID = 1;
    protected int LOCAL_LOADER_ID = 2;
    /**
     * Set once an online load returns rows; while it is false, each finished local load starts the
     * online loader. It lives only in this instance, so a new fragment fetches again.
     */
    protected boolean fetchedOnline = false;


    public static final String ARG_CATEGORY_ID = "CATEGORYID";
    private int categoryID;

    /**
     * Handed by reference to the adapter, so setData changes it in place and then notifies;
     * replacing this list object would leave the adapter showing the old one.
     */
    protected ArrayList<Mortgage> mortgageItems = new ArrayList<>();
    private SpeedScrollListener listener;
    private MortgageAdapter mortgageAdapter;
    private ListView listView;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    protected int listViewLayoutID;
    public static final int HEADLINES_TYPE_NEWS = 1;
    public static final int HEADLINES_TYPE_PROPERTIES = 2;
    public static final int HEADLINES_TYPE_SEARCH = 3;


    private SwipeRefreshLayout layoutRefresh;

    /**
     * The value is stored under ARG_CATEGORY_ID and read back by initializeFragment; a fragment
     * built without these arguments has null getArguments and that read throws.
     */
    public static MortgageFragment create(int pageNumber) {
        MortgageFragment fragment = new MortgageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        this.tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        this.tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide a ListView with android.R.id.list, a SwipeRefreshLayout
        // list_swipe and a ProgressBar progressBar, which showList looks up later.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.news_event_list, container, false);
        this.listView = (ListView) rootView.findViewById(android.R.id.list);
        this.layoutRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.list_swipe);
        return rootView;


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();

        listener = new SpeedScrollListener();

        layoutRefresh.setColorScheme(R.color.swipe_1, R.color.swipe_2, R.color.swipe_3, R.color.swipe_4);

        // Pull-to-refresh calls onRefresh on this fragment.
        layoutRefresh.setOnRefreshListener(this);

        // Must run before loadFragment, because it sets the categoryID that picks the loader.
        this.initializeFragment();

        this.mortgageAdapter = new MortgageAdapter(this.getActivity(), this.listener, this.mortgageItems,
                R.layout.headline_layout_3);

        this.listView.setScrollingCacheEnabled(false);
        this.listView.setAdapter(this.mortgageAdapter);
        this.listView.setOnScrollListener(this.listener);
        this.listView.setDivider(this.getResources().getDrawable(android.R.color.transparent));
        this.listView.setDividerHeight(this.getResources().getInteger(R.integer.events_list_view_divider));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The chosen row reaches the details screen through a static field rather than the
                // Intent, so it must be set before startActivity and holds only the latest tap.
                DestinationDetailsActivity.currentMortgage = (Mortgage) listView.getItemAtPosition(position);
                startActivity(new Intent(getActivity(), DestinationDetailsActivity.class));
            }
        });
        // Runs last so the adapter exists before any loader can deliver data to setData.
        this.loadFragment();
    }

    private void initializeFragment() {
        this.categoryID = this.getArguments().getInt(ARG_CATEGORY_ID);
        this.category = new Category(Category.CATEGORY_ID_NEWS, 1, Category.CATEGORY_NAME_NEWS, 1,
                1, 1, 1, 1);
        this.listViewLayoutID = R.layout.headline_layout_list;
    }

    /**
     * Hides the list behind the progress bar and empties it before loading. The search category
     * goes straight online; every other category starts with the local loader, whose completion
     * then triggers the online one. initLoader reuses an existing loader with the same id, so it
     * may redeliver that loader's last result instead of loading again.
     */
    private void loadFragment() {
        showList(false);
        this.mortgageItems.clear();
        if (this.categoryID == Mortgage.MORTGAGE_CATEGORY_SEARCH_PROPERTY) {
            this.getLoaderManager().initLoader(this.ONLINE_LOADER_ID, null, this);
        } else {
            this.getLoaderManager().initLoader(this.LOCAL_LOADER_ID, null, this);
        }
    }

    /**
     * Any exception, such as getView returning null before the view exists or after it is
     * destroyed, is swallowed, and the call then changes nothing.
     */
    protected void showList(boolean show) {
        try {
            ProgressBar progressBar = (ProgressBar) this.getView().findViewById(R.id.progressBar);
            if (show) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }


    @Override
    public Loader<List<Mortgage>> onCreateLoader(int id, Bundle args) {
        // The local loader gets null criteria, which makes loadInBackground return an empty list
        // without contacting the server.
        if (id == this.LOCAL_LOADER_ID) {
            return new MortgageLoader(getActivity(), null);
        } else {
            // The spinner starts here, so it shows for the first online load and for each restart;
            // onLoadFinished stops it.
            this.layoutRefresh.setRefreshing(true);
            // Defaulting to an empty string keeps the loader on the online path, since only null
            // selects the local path. The static value is read once per loader creation, so a new
            // search needs restartLoader.
            String searchCriteria = "";
            if (MortgageTabbedActivity.searchCriteria != null) {
                searchCriteria = MortgageTabbedActivity.searchCriteria;
            }
            return new MortgageLoader(getActivity(), searchCriteria);
        }
    }

    /**
     * Loads the properties: online (searchCriteria not null) from fetchProperties, whose rows
     * {id, cat, name, desc, phone, email, price, link, img, loc, imgurl, cur, lat, lng} become
     * Mortgages; locally (searchCriteria null) from the items saved by saveDestinationItem. A
     * failed fetch gives an empty list.
     */
    static class MortgageLoader extends AsyncTaskLoader<List<Mortgage>> {

        private final String searchCriteria;

        MortgageLoader(Context context, String searchCriteria) {
            super(context);
            this.searchCriteria = searchCriteria;
        }

        @Override
        protected void onStartLoading() {
            // Every start, including a return to the started state, runs a fresh background load;
            // no earlier result is kept to deliver instead.
            forceLoad();
        }

        @Override
        public List<Mortgage> loadInBackground() {
            List<Mortgage> mortgages = new ArrayList<Mortgage>();
            // Null criteria marks the local load, which returns the empty list here.
            if (searchCriteria == null) {
                return mortgages;
            }
            try {
                // Queries all location types with zero coordinates and the search text.
                JSONObject result = ServerCommunication.fetchProperties(getContext(),
                        (MyApplication) getContext().getApplicationContext(), BankLocation.TYPE_ALL, 0.0, 0.0,
                        searchCriteria);
                // Any status other than 1 leaves the list empty.
                if (result.getInt("status") == 1) {
                    JSONArray rows = result.getJSONArray("data");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // JSON keys are passed in the constructor's order: id, cat, name, loc,
                        // desc, lat, lng, email, phone, img, imgurl, price, cur, link, with the
                        // coordinates as strings. A missing key throws and ends the loop, so if
                        // the third of five rows lacks "price", only the first two rows are
                        // returned.
                        mortgages.add(new Mortgage(row.getLong("id"), row.getInt("cat"), row.getString("name"),
                                row.getString("loc"), row.getString("desc"), row.getString("lat"),
                                row.getString("lng"), row.getString("email"), row.getString("phone"),
                                row.getString("img"), row.getString("imgurl"), row.getString("price"),
                                row.getString("cur"), row.getString("link")));
                    }
                }
            } catch (Exception e) {
                // Network and parsing failures are only logged; the caller cannot tell them apart
                // from an empty result.
                Log.e(">>>>>", "properties: " + e);
            }
            return mortgages;
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Mortgage>> loader, List<Mortgage> data) {

        // Online branch: the spinner stops whether or not rows arrived. With rows, they are merged
        // and shown, the online fetch is marked done and the same list goes to the background
        // persist task. With no rows, the list stays hidden behind the progress bar and
        // fetchedOnline stays false.
        if(loader.getId() == this.ONLINE_LOADER_ID){
            this.layoutRefresh.setRefreshing(false);
            if (data.size() > 0) {
                this.setData(data);
                if (isResumed()) {
                    showList(true);
                } else {
                    showList(true);
                }
                this.fetchedOnline = true;
                this.saveEventsLocally(data);
            }
            Log.i(">>>>>", ">>>>finished loading");
        } else {
            // Local rows are shown if present; an empty local result keeps the progress bar up
            // until the online load delivers rows.
            if (data.size() > 0) {
                this.setData(data);
                if (isResumed()) {
                    showList(true);
                } else {
                    showList(true);
                }
            }

            // Chains the online load after the local one; after a fetch that returned rows this is
            // skipped, so a later local result does not trigger another request.
            if (!this.fetchedOnline) {
                this.getLoaderManager().initLoader(this.ONLINE_LOADER_ID, null, this);
            }
        }
    }

    /**
     * Appends only items not already present, compared by Mortgage.equals through contains, so
     * repeated loads add no duplicates and nothing is removed. For example, holding A and B and
     * receiving B and C gives A, B, C. A null list only redraws the adapter.
     */
    public void setData(List<Mortgage> data) {
        if (data != null) {
            for (Mortgage mI : data) {
                if (!this.mortgageItems.contains(mI)) {
                    this.mortgageItems.add(mI);
                }
            }
        }
        this.mortgageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Mortgage>> arg0) {
        // Passing null keeps the current items and only refreshes the adapter.
        this.setData(null);
    }

    /**
     * Saves events locally
     */
    private void saveEventsLocally(List<Mortgage> events) {
        // Runs the per-item save on an AsyncTask background thread instead of the main thread.
        new PersistEventsTask(events).execute();
    }

    public void saveDestinationItem(Mortgage item){

    }

    public class PersistEventsTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The constructor replaces this initial empty list with the caller's list reference, not a
         * copy.
         */
        List<Mortgage> eventsToSave = new ArrayList<Mortgage>();

        public PersistEventsTask(List<Mortgage> events) {
            this.eventsToSave = events;
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            // Search results are not persisted; for every other category each item is passed to
            // saveDestinationItem.
            if (categoryID != Mortgage.MORTGAGE_CATEGORY_SEARCH_PROPERTY) {
                for (Mortgage item : eventsToSave) {
                   saveDestinationItem(item);
                }
            }
            // The result is always null, and this task defines no onPostExecute.
            return null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the application reference if onActivityCreated has not set it.
        if(app == null){
            app = (MyApplication) getActivity().getApplication();
        }
    }

    /**
     * Like onRefresh but also shows a toast; restartLoader drops any running online load and calls
     * onCreateLoader again, so the current search text is read again.
     */
    public void reloadNews() {
        Toast.makeText(this.getActivity(), "Refreshing...", Toast.LENGTH_LONG).show();
        this.getLoaderManager().restartLoader(this.ONLINE_LOADER_ID, null, this);
    }


    @Override
    public void onRefresh() {

        // Restarts only the online loader, even in categories that began with the local one.
        this.getLoaderManager().restartLoader(this.ONLINE_LOADER_ID, null, this);

    }
}
