/*
 * Displays mortgages in a swipe-to-refresh list and offers an action bar item that opens them on a
 * map. onCreate reads the category and enables the options menu. onActivityCreated binds the
 * adapter to mortgageItems and calls loadFragment, which picks the online loader for category 101
 * and the local one otherwise. Finished loads merge into mortgageItems, local completions start
 * the online load until one returns rows, and swipe or reloadNews restarts the online loader. Taps
 * and the map action hand data to other activities through static fields.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlelix.animations.SpeedScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of mortgages
 */
public class MortgageFragmentbak extends Fragment implements LoaderManager.LoaderCallbacks<List<Mortgage>>,
SwipeRefreshLayout.OnRefreshListener{
    private static final boolean DEBUG = false; // Set this to false to disable logs.

    private int downSampleImageWidth;
    private Typeface tf;
    private Typeface tf2;
    private SwipeRefreshLayout layoutRefresh;

    private int ONLINE_LOADER_ID = 1;
    private int LOCAL_LOADER_ID = 2;
    /**
     * Copied from MortgageTabbedActivity when category 101 loads and otherwise left empty; in this
     * class it appears only in log lines.
     */
    private String searchCriteria = "";
    /**
     * Becomes true after an online load returns rows, which stops later local completions from
     * starting another online load.
     */
    private boolean fetchedOnline = false;


    private SpeedScrollListener listener;
    private MortgageAdapter mortgageAdapter;
    private ListView listView;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    public static final String ARG_CATEGORY_ID = "CATEGORYID";
    private int categoryID;

    protected ArrayList<Mortgage> mortgageItems = new ArrayList<>();




    /**
     * Stores the category under ARG_CATEGORY_ID; onCreate reads it back, so the fragment must be
     * built here or given that argument some other way.
     */
    public static MortgageFragmentbak create(int categoryID) {
        MortgageFragmentbak mortgageFragment = new MortgageFragmentbak();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryID);
        mortgageFragment.setArguments(args);
        return mortgageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the map action.
        setHasOptionsMenu(true);
        // Read in onCreate so categoryID is known before loadFragment runs.
        this.categoryID = this.getArguments().getInt(ARG_CATEGORY_ID);
        this.downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        this.tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        this.tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The mortgage_fragment layout must provide android.R.id.list, list_swipe and progressBar.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mortgage_fragment, container, false);
        this.listView = (ListView) rootView.findViewById(android.R.id.list);
        this.layoutRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.list_swipe);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.listener = new SpeedScrollListener();

        layoutRefresh.setColorScheme(R.color.swipe_1, R.color.swipe_2, R.color.swipe_3, R.color.swipe_4);

        layoutRefresh.setOnRefreshListener(this);

        int headlineLayout = R.layout.headline_layout_3;

        this.mortgageAdapter = new MortgageAdapter(this.getActivity(), this.listener, this.mortgageItems,
                headlineLayout);
        this.listView.setScrollingCacheEnabled(false);

        // Clears the same list object the adapter was just given, so the adapter starts empty.
        this.mortgageItems.clear();

        this.listView.setAdapter(this.mortgageAdapter);
        // The progress bar stays up until onLoadFinished.
        this.showList(false);
        this.setOnListItemClickListener();

        this.listView.setOnScrollListener(this.listener);

        this.loadFragment();
    }




    private void loadFragment() {

        // Category 101 is the search page and goes online with the current search text; other
        // categories start with the local loader.
        if (this.categoryID == 101) {
            // A null search text becomes an empty string.
            if(MortgageTabbedActivity.searchCriteria != null){
                this.searchCriteria = MortgageTabbedActivity.searchCriteria;
            } else {
                this.searchCriteria = "";
            }
            Log.i(">>>>>", ">>>>search loader" + this.searchCriteria);
            this.getLoaderManager().initLoader(this.ONLINE_LOADER_ID, null, this);
        } else {
            Log.i(">>>>>", ">>>> local loader" + this.searchCriteria);
            this.getLoaderManager().initLoader(this.LOCAL_LOADER_ID, null, this);
        }
    }

    private void showList(boolean show) {
        try {
            // Any exception, such as a null view, is swallowed and leaves visibility unchanged.
            ProgressBar progressBar = (ProgressBar) this.getView().findViewById(R.id.progressBar);
            if (show) {
                this.listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                this.listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    private void displaySelectedEvent(int position) {
        Mortgage selectedItem = this.mortgageItems.get(position);
    }

    /**
     * Shows a dialog with sharing options
     * @param link The link to share
     * @param title The title to share
     */
    private void shareEvent(String link, String title) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, title + " - " + link + " via dhdhd");
        this.getActivity().startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    private void setOnListItemClickListener() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                try {
                    // The tapped item reaches the details screen through a static field, which
                    // must be set before startActivity.
                    DestinationDetailsActivity.currentMortgage = (Mortgage) listView.getItemAtPosition(position);
                    Intent destinationIntent = new Intent(getActivity(), DestinationDetailsActivity.class);
                    startActivity(destinationIntent);
                    // Checks the row after launching; any failure in this block is swallowed, so
                    // the tap then has no visible effect.
                    listView.setItemChecked(position, true);
                } catch (Exception e) {

                }
            }
        });
    }


    @Override
    public Loader<List<Mortgage>> onCreateLoader(int id, Bundle args) {
        if (id == this.LOCAL_LOADER_ID) {
            return null;
        } else {
            this.layoutRefresh.setRefreshing(true);
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Mortgage>> loader, List<Mortgage> data) {
        // Shows the list on every finished load, so an empty result shows an empty list instead of
        // the progress bar.
        this.showList(true);
        if(loader.getId() == this.ONLINE_LOADER_ID){
            // Online branch: the spinner stops regardless of data; with rows, they are merged, the
            // fetch is marked done and the rows are saved.
            this.layoutRefresh.setRefreshing(false);
            if (data.size() > 0) {
                this.setData(data);
                if (isResumed()) {
                    this.showList(true);
                } else {
                    this.showList(true);
                }
                this.fetchedOnline = true;
                this.saveEventsLocally(data);
                this.displayFirstEvent();
            }
            Log.i(">>>>>", ">>>>finished loading" + this.searchCriteria);
        } else {
            if (data.size() > 0) {
                this.setData(data);
                if (isResumed()) {
                    this.showList(true);
                } else {
                    this.showList(true);
                }
                this.displayFirstEvent();
            }

            // After a local load, the online load follows unless one has already returned rows.
            if (!this.fetchedOnline) {
                this.getLoaderManager().initLoader(this.ONLINE_LOADER_ID, null, this);
            }
        }
    }

    /**
     * Adds only items not already in the list, compared with Mortgage.equals through contains, and
     * keeps existing items. For example, holding A and B and receiving B and C leaves A, B, C.
     * Null input only refreshes the adapter.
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
        // Keeps the items and only redraws.
        this.setData(null);
    }

    /**
     * Saves events locally
     */
    private void saveEventsLocally(List<Mortgage> events) {
        // Runs on the calling thread, which is the main thread when called from onLoadFinished;
        // category 101 search results are not saved.
        if (this.categoryID != 101) {
            for (Mortgage item : events) {
                this.saveDestinationItem(item);
            }
        }
    }

    public void saveDestinationItem(Mortgage item){

    }



    @Override
    public void onResume() {
        super.onResume();
    }

    public void reloadNews() {
        Toast.makeText(this.getActivity(), "Refreshing...", Toast.LENGTH_LONG).show();
        // restartLoader drops any running online load and calls onCreateLoader again.
        this.getLoaderManager().restartLoader(this.ONLINE_LOADER_ID, null, this);
    }

    private int determineLayout() {

        return R.layout.headline_layout_1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_map:
                // Hands over the live list, not a copy, so the map sees later changes made here.
                MortgageMapActivity.mortageList = this.mortgageItems;
                Intent mapIntent = new Intent(this.getActivity(), MortgageMapActivity.class);

                this.startActivity(mapIntent);

                // Returning true marks the event handled; other items fall through to the default
                // handling.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the live backing list, so a caller's changes reach the adapter on its next notify.
     */
    public ArrayList<Mortgage> getMortgageItems() {
        return this.mortgageItems;
    }

    private void displayFirstEvent() {

    }

    @Override
    public void onRefresh() {

        // Swipe restarts only the online loader.
        this.getLoaderManager().restartLoader(this.ONLINE_LOADER_ID, null, this);

    }
}
