/*
 * Shows a list of events inside a ListFragment whose layout holds both the list and a progress
 * bar. onCreate reads a downsample width resource and loads two fonts. onActivityCreated fetches
 * the application object, attaches eventAdapter and shows the list at once. It also makes the
 * dividers transparent and adds top padding. onResume fetches the application object again only if
 * it is still unset.
 */
package ke.co.nationalbank.android;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;

public class PersonalFragment extends ListFragment {
    private static final boolean DEBUG = false;
    private MyApplication app;
    private Category category;
    private int position;
    public static final String ARG_JOB_CATEGORY = "JOBCATEGORY";
    private String jobCategory;
    private EventAdapter eventAdapter;

    private Typeface tf, tf2;

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private int downSampleImageWidth;
    private int ONLINE_LOADER_ID = 1;
    private boolean fetchedOnline = false;

    protected ArrayList<Event> newsEvents = new ArrayList<Event>();

    public PersonalFragment() {

    }

    /**
     * The fragment gets no arguments Bundle, so nothing under ARG_JOB_CATEGORY is provided from
     * here.
     */
    public static PersonalFragment create() {
        PersonalFragment fragment = new PersonalFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are read in onCreate, which runs before onCreateView and onActivityCreated in the
        // fragment lifecycle.
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.event_list, container, false);
        // The cast throws at runtime if the layout root is not a ViewGroup.
        return (ViewGroup) mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();

        getListView().setScrollingCacheEnabled(false);
        setListAdapter(eventAdapter);
        // Calling showList(true) straight away means the progress bar is hidden and no loading
        // state is shown from this method.
        showList(true);
        getListView().setDivider(getResources().getDrawable(android.R.color.transparent));
        getListView().setDividerHeight(getResources().getInteger(R.integer.events_list_view_divider));

        // Only top padding is set, taken in pixels from a dimension resource.
        getListView().setPadding(0, this.getResources().getDimensionPixelSize(R.dimen.top_margin_smaller), 0, 0);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (app == null)
            app = (MyApplication) getActivity().getApplication();
    }

    private void showList(boolean showList) {
        try {
            // The progress bar is found in the fragment's root view on every call, so the
            // event_list layout must contain R.id.progressBar.
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
            if (showList) {
                getListView().setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                getListView().setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }
}
