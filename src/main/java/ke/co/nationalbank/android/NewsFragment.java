/*
 * Shows news events in a list. onCreate reads a downsample width and two asset typefaces, and
 * onCreateView inflates the event_list layout. onActivityCreated attaches eventAdapter, shows the
 * list in place of the progress bar, and sets transparent dividers and top padding.
 */
package ke.co.nationalbank.android;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;

public class NewsFragment extends ListFragment {

    private static final boolean DEBUG = false;

    private MyApplication app;
    private Typeface tf = null;
    private Typeface tf2 = null;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private String jobCategory;
    public static final String ARG_JOB_CATEGORY = "JOBCATEGORY";
    private Category category;
    /**
     * Image width read from an integer resource in onCreate.
     */
    private int downSampleImageWidth;

    private int ONLINE_LOADER_ID = 1;
    private boolean fetchedOnline = false;
    private EventAdapter eventAdapter;
    private int position;


    /**
     * Events meant to back the list.
     */
    protected ArrayList<Event> newsEvents = new ArrayList<Event>();


    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment NewsFragment.
     */
    public static NewsFragment create() {
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment after a
     * configuration change or process restore.
     */
    public NewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);

        // Both typefaces come from the app's assets. createFromAsset throws if either path is
        // missing.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.event_list, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Caches the application here, and onResume fills it again if it is still null.
        app = (MyApplication) getActivity().getApplication();

        initializeList();

        getListView().setScrollingCacheEnabled(false);

        setListAdapter(eventAdapter);
        showList(true);

        // Hide Divider
        getListView().setDivider(getResources().getDrawable(android.R.color.transparent));
        getListView().setDividerHeight(getResources().getInteger(R.integer.events_list_view_divider));

        // setup padding top of list
        getListView().setPadding(0, getResources().getDimensionPixelSize(R.dimen.top_margin_smaller), 0, 0);
    }

    /**
     * Shows either the list or the progress bar, never both. getListView throws before the content
     * view exists, and getView can return null. Any such exception is swallowed, so calling this
     * at those times does nothing.
     */
    private void showList(boolean show) {
        try {
            ListView jobList = getListView();
            ProgressBar progressIndicator = (ProgressBar) getView().findViewById(R.id.progressBar);
            if (show) {
                jobList.setVisibility(View.VISIBLE);
                progressIndicator.setVisibility(View.GONE);
            } else {
                jobList.setVisibility(View.GONE);
                progressIndicator.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Ignore failures while the views are not available
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
    }

    private void initializeList() {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }
}
