/*
 * Shows one social feed, Facebook or Twitter, as a pull-to-refresh list. onCreate reads the page
 * position from the arguments that create stored. onActivityCreated turns that position into a
 * category id, divider colour and social handle from AppConfigs, builds the adapter over
 * lstSocialEvents and starts the first fetch. FetchEventsTask hides the list, queries
 * ServerCommunication off the main thread and parses the DATA array into Event objects. Back on
 * the main thread it either swaps those events into lstSocialEvents or shows a toast. A swipe on
 * the refresh layout runs the same fetch again.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlelix.animations.SpeedScrollListener;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialEventsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final boolean DEBUG = false;

    public static final String ARG_FRAGMENT_POSITION = "FRAGMENTPOSITION";
    public static final String ARG_CATEGORY_ID = "CATID";
    public static final String ARG_CATEGORY_NAME = "CATNAME";
    public static final String ARG_CATEGORY_IMG = "CATIMG";
    /**
     * Read from the arguments in onCreate; 0 selects Facebook and any other value selects Twitter.
     */
    protected int fragmentPosition;

    private MyApplication app;

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    private int categoryID;
    private String categoryName = "Posts";
    private String imageUrl = "";
    private int listViewDivider = R.color.button_color_1;

    private int ONLINE_LOADER_ID = 1;

    private int downSampleImageWidth;
    private Typeface tf;
    private Typeface tf2;

    /**
     * Backing list for socialEventAdapter. It is only refilled in place and never reassigned, so
     * the reference passed to the adapter stays the same.
     */
    protected ArrayList<Event> lstSocialEvents = new ArrayList<>();
    private SpeedScrollListener listener;
    private ListView listView;
    private TextView txtLine;
    private SwipeRefreshLayout layoutRefresh;
    private AlertDialog resultDialog;
    private int position;
    private AppConfigs appConfigs;
    private SocialEventAdapter socialEventAdapter;
    private View headerView;
    private String socialHandle;

    /**
     * Stores the page number in the arguments bundle rather than in a field, so the value is
     * restored with the fragment when it is recreated.
     */
    public static SocialEventsFragment create(int pageNumber) {
        SocialEventsFragment fragment = new SocialEventsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FRAGMENT_POSITION, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is null if the fragment was built without create, which makes this line
        // throw.
        fragmentPosition = getArguments().getInt(ARG_FRAGMENT_POSITION);

        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);

        // Both fonts load from the app's assets; a missing file there throws at this point.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.social_fragment, container,
                false);

        // Kept in fields because onActivityCreated and the fetch task use these views after
        // onCreateView returns.
        listView = rootView.findViewById(android.R.id.list);
        txtLine = rootView.findViewById(R.id.list_line);
        layoutRefresh = rootView.findViewById(R.id.list_swipe);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();

        // The social handle chosen below comes from this config, so it must be loaded first.
        appConfigs = UserUtils.initializeAppConfigs(getActivity());

        // Position 0 gives the Facebook category, the button_color_1 divider and the Facebook
        // page. Any other position gives the Twitter category, the blue_background divider and the
        // Twitter handle.
        if (SocialEventsActivity.PAGE_POSITION_FACEBOOK == fragmentPosition) {
            categoryID = Category.CATEGORY_ID_FACEBOOK;
            categoryName = Category.CATEGORY_NAME_FACEBOOK;
            listViewDivider = R.color.button_color_1;
            socialHandle = appConfigs.getFacebookPage();

        } else {
            categoryID = Category.CATEGORY_ID_TWITTER;
            categoryName = Category.CATEGORY_NAME_TWITTER;
            listViewDivider = R.color.blue_background;
            socialHandle = appConfigs.getTwitterHandle();

        }

        layoutRefresh.setColorScheme(R.color.swipe_1, R.color.swipe_2, R.color.swipe_3, R.color.swipe_4);
        // Pulling down the list calls onRefresh, which starts another FetchEventsTask.
        layoutRefresh.setOnRefreshListener(SocialEventsFragment.this);

        listener = new SpeedScrollListener();

        socialEventAdapter = new SocialEventAdapter(getActivity(), listener, app, lstSocialEvents);

        // The fetch starts before the adapter is set. Its results are applied in onPostExecute,
        // which runs on the main thread after this method returns, so setAdapter has already
        // happened by then.
        fetchEvents();

        listView.setAdapter(socialEventAdapter);
    }

    /**
     * Passing true shows the list and hides the progress bar; false does the reverse. Any
     * exception, such as getView returning null once the view is gone, is ignored, so a late call
     * does nothing.
     */
    protected void showList(boolean show) {

        try {

            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.loading_progress);

            if (show) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {

        super.onResume();

        // Re-reads the application if app is still null, so later code can rely on it after
        // resume.
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
    }

    ///////////////////////////////////EVENTS///////////////////////////////////////

    private void fetchEvents() {

        // Each call builds a new task with its own fetchedEvents list; the last task to finish
        // with results decides what the list shows.
        new FetchEventsTask().execute();
    }

    @Override
    public void onRefresh() {

        fetchEvents();
    }

    private class FetchEventsTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Per-task result list, filled in the background and read only in onPostExecute.
         */
        protected ArrayList<Event> fetchedEvents = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work: the refresh spinner turns on and
            // the list is swapped for the progress bar.
            layoutRefresh.setRefreshing(true);
            showList(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                JSONObject returnedJSON = ServerCommunication.fetchSocialEvents(getActivity(),
                        categoryID, socialHandle);

                // Only STATUS 1 counts as success; any other status leaves fetchedEvents empty,
                // which later shows the error toast.
                if (returnedJSON.getInt("STATUS") == 1) {

                    JSONArray data = returnedJSON.getJSONArray("DATA");

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject social_event = data.getJSONObject(i);

                        // Fields are read by numeric string keys. getLong or getString throws
                        // JSONException when a key is missing, which ends the loop at that entry.
                        long social_event_id = social_event.getLong("1");
                        String student_name = social_event.getString("3");
                        String social_event_details = social_event.getString("4");
                        String social_event_link = social_event.getString("5");
                        String event_date = social_event.getString("6");
                        String social_event_img_url = social_event.getString("7");

                        // Keys 8 and 9 pass through MyApplication.cleanFileNameString before use.
                        String social_event_splash_img_url = MyApplication.cleanFileNameString(
                                social_event.getString("8"));

                        String room_number = MyApplication.cleanFileNameString(social_event.getString("9"));

                        String social_event_extra_info = social_event.getString("10");

                        Event event = new Event(social_event_id, categoryID,
                                student_name, social_event_details, social_event_img_url,
                                social_event_link, event_date,
                                social_event_splash_img_url, room_number, social_event_img_url,
                                social_event_extra_info);

                        fetchedEvents.add(event);
                    }
                }

            } catch (IOException e) {
                // An IO or JSON failure is only logged, and events parsed before it stay in
                // fetchedEvents. For example, if the third entry lacks key 10, the first two
                // entries are still shown.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            }
            // The result is always null; onPostExecute judges success from fetchedEvents instead.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            try {

                // The spinner stops and the list shows whether or not the fetch produced anything.
                layoutRefresh.setRefreshing(false);
                showList(true);

                // A non-empty result replaces the whole list. An empty one leaves the previous
                // entries in place and shows a toast naming the current feed.
                if (!fetchedEvents.isEmpty()) {

                    lstSocialEvents.clear();
                    lstSocialEvents.addAll(fetchedEvents);
                    txtLine.setVisibility(View.VISIBLE);
                    socialEventAdapter.notifyDataSetChanged();
                } else {

                    if (categoryID == Category.CATEGORY_ID_FACEBOOK) {
                        Toast.makeText(getActivity(),
                                "We experienced a problem while fetching facebook feed",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(),
                                "We experienced a problem while fetching twitter feed",
                                Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    ///////////////////////////////////EVENTS///////////////////////////////////////
}
