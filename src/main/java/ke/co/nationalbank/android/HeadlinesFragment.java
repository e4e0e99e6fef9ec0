/*
 * Shows one category's list of news events, with the first event pulled out as a large top-story
 * header above the rows. create() builds the fragment with a category position and a headlines
 * type. onActivityCreated reads those, picks the category from a static list in NewsActivity or
 * MortgageTabbedActivity, wires up the list and starts a loader. News and property lists load the
 * local copy first, then load online unless an online load has already returned events, and save
 * online results back locally. Search and open-article lists go straight online and are not saved.
 * Tapping a row or the header hands the events to FullEventActivity through its static fields.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlelix.animations.SpeedScrollListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HeadlinesFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<Event>>, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle keys written by create() and read back in initializeFragment, which must run before
     * anything uses category or listViewLayoutID.
     */
    public static final String ARG_CATEGORY_POSITION = "CATEGORYPOSITION";
    public static final String ARG_HEADLINES_TYPE = "HEADLINESTYPE";
    /**
     * Any type value other than 2, 3 or 4 takes the news path: the category comes from
     * NewsActivity.categories and rows use headline_layout_list.
     */
    public static final int HEADLINES_TYPE_NEWS = 1;
    public static final int HEADLINES_TYPE_PROPERTIES = 2;
    public static final int HEADLINES_TYPE_SEARCH = 3;
    public static final int HEADLINES_TYPE_OPEN_NEWS_ARTICLE = 4;
    private static final boolean DEBUG = false;
    protected int categoryPosition;
    protected int headlinesType;
    protected EventAdapter eventAdapter;
    protected Category category;
    protected int listViewLayoutID;
    /**
     * Loader ids passed to restartLoader. onCreateLoader and onLoadFinished branch on them, and
     * any id other than LOCAL_LOADER_ID is handled as the online load.
     */
    protected int ONLINE_LOADER_ID = 1;
    protected int LOCAL_LOADER_ID = 2;
    /**
     * Set once an online load returns events. While it is false, each finished local load starts
     * an online load.
     */
    protected boolean fetchedOnline = false;
    /**
     * List handed to the EventAdapter when it is built; loadFragment clears it before each fresh
     * load.
     */
    protected ArrayList<Event> newsEvents = new ArrayList<Event>();
    protected boolean fragmentVisible = false;
    private ListView listView;
    private View headerView;
    private ImageView imgTopStory;
    private TextView txtTopStoryHeader1;
    private TextView txtTopStoryHeader2;
    /**
     * Event shown in the header. openArticle puts it at index 0 of the events it passes on, so a
     * tap's index lines up with ListView positions that count the header row.
     */
    private Event newsEventsHeaderEvent;
    private TextView txtTopStoryLabel;
    private ImageView imgHeaderEventImage;
    private TextView txtHeaderEventTitle;
    private TextView txtHeaderEventDate;
    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private int downSampleImageWidth;
    private SpeedScrollListener listener;
    private FirebaseAnalytics mFirebaseAnalytics;
    private MyApplication app;
    private SwipeRefreshLayout layoutRefresh;

    /**
     * Both values go into the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so they are read back in initializeFragment.
     */
    public static HeadlinesFragment create(int pos, int type) {
        HeadlinesFragment headlines = new HeadlinesFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_POSITION, pos);
        args.putInt(ARG_HEADLINES_TYPE, type);
        headlines.setArguments(args);
        return headlines;
    }

    /**
     * The three fonts are loaded here because addListHeader, called later from onActivityCreated,
     * applies them to the header texts.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downSampleImageWidth = getResources().getInteger(
                R.integer.down_sample_image_width_news_slider);
        tf3 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Medium.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                ke.co.nationalbank.android.R.layout.news_event_list, container,
                false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        layoutRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.list_swipe);
        return rootView;
    }

    /**
     * Order matters here. initializeFragment sets listViewLayoutID and category before the adapter
     * is built and before loadFragment creates a loader with that category, and the header is
     * added before setAdapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        app = (MyApplication) getActivity().getApplication();
        listener = new SpeedScrollListener();
        layoutRefresh.setColorSchemeResources(R.color.swipe_1, R.color.swipe_2, R.color.swipe_3, R.color.swipe_4);
        layoutRefresh.setOnRefreshListener(this);
        initializeFragment();

        // Once onCreateView has found the list view, this is replaced by the layout chosen in
        // initializeFragment: mortgage rows for the property, search and open-article types, plain
        // headline rows for news.
        int rowLayoutId = R.layout.headline_layout_grid;
        if (listView != null) {
            rowLayoutId = listViewLayoutID;
        }
        eventAdapter = new EventAdapter(getActivity(),
                listener, app, rowLayoutId, newsEvents, false);
        listView.setScrollingCacheEnabled(false);
        addListHeader();
        listView.setAdapter(eventAdapter);
        setOnListItemClickListener();
        listView.setOnScrollListener(listener);
        loadFragment();
    }

    /**
     * The position indexes a static list, so it must be a valid index in that list when this runs.
     */
    private void initializeFragment() {
        categoryPosition = getArguments().getInt(ARG_CATEGORY_POSITION);
        headlinesType = getArguments().getInt(ARG_HEADLINES_TYPE);

        if (headlinesType == HEADLINES_TYPE_PROPERTIES) {
            category = MortgageTabbedActivity.categories.get(categoryPosition);
            listViewLayoutID = R.layout.headline_layout_list_mortgage;
        } else if (headlinesType == HEADLINES_TYPE_SEARCH) {
            category = NewsActivity.searchCategories.get(categoryPosition);
            listViewLayoutID = R.layout.headline_layout_list_mortgage;
            // Search and open-article categories restart from a last event id of zero every time
            // the fragment is set up.
            category.setLastEventID(0L);
        } else if (headlinesType == HEADLINES_TYPE_OPEN_NEWS_ARTICLE) {
            category = NewsActivity.searchCategories.get(categoryPosition);
            listViewLayoutID = R.layout.headline_layout_list_mortgage;
            category.setLastEventID(0L);
        } else {
            category = NewsActivity.categories.get(categoryPosition);
            listViewLayoutID = R.layout.headline_layout_list;
        }
    }

    /**
     * Shows the progress bar, empties the backing list and restarts the first loader. Search and
     * open-article types load online at once; the rest load locally, and that result then starts
     * the online load in onLoadFinished.
     */
    private void loadFragment() {
        showList(false);
        newsEvents.clear();
        if (headlinesType == HEADLINES_TYPE_SEARCH
                || headlinesType == HEADLINES_TYPE_OPEN_NEWS_ARTICLE) {
            getLoaderManager().restartLoader(ONLINE_LOADER_ID, null, this);
        } else {
            getLoaderManager().restartLoader(LOCAL_LOADER_ID, null, this);
        }
    }

    /**
     * Passing true hides the progress bar and shows the list; false does the reverse.
     */
    protected void showList(boolean userverData) {
        // Any exception, for example from a null getView() before the view exists or after it is
        // gone, is caught and the visibility is left unchanged.
        try {
            View view = getView();
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            if (userverData) {
                // Show list
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                // Show progress bar
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the top-story header without a parent and adds it to the list, where it takes
     * position 0 and shifts every event row down by one.
     */
    private void addListHeader() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(
                ke.co.nationalbank.android.R.layout.headlines_header, null,
                false);
        imgTopStory = (ImageView) headerView
                .findViewById(ke.co.nationalbank.android.R.id.headline_image);
        txtTopStoryHeader1 = (TextView) headerView
                .findViewById(ke.co.nationalbank.android.R.id.headline_title);
        txtTopStoryHeader2 = (TextView) headerView
                .findViewById(ke.co.nationalbank.android.R.id.headline_title_2);
        txtTopStoryLabel = (TextView) headerView
                .findViewById(ke.co.nationalbank.android.R.id.label);
        txtTopStoryHeader1.setTypeface(tf3);
        txtTopStoryHeader2.setTypeface(tf);
        txtTopStoryLabel.setTypeface(tf2);
        listView.addHeaderView(headerView);
    }

    /**
     * Loads the event image with Picasso only when the image name is non-null and non-empty, then
     * splits the title on spaces into two header lines.
     */
    private void setTopStory(Event newsEvent) {
        // set image
        newsEventsHeaderEvent = newsEvent;
        if (newsEventsHeaderEvent.getImageFileName() != null
                && !newsEventsHeaderEvent.getImageFileName().equals("")) {
            Picasso.get().load(newsEventsHeaderEvent.getImageFileName())
                    .into(imgTopStory);
        }
        // break top story into two lines
        String topStoryTitle01 = "";
        String topStoryTitle02 = "";
        String[] titleArrayIn = newsEventsHeaderEvent.getTitle().split(" ");
        if (titleArrayIn.length > 1) {
            topStoryTitle01 = titleArrayIn[0].trim() + " "
                    + titleArrayIn[1].trim();
        } else if (titleArrayIn.length > 0) {
            topStoryTitle01 = titleArrayIn[0].trim();
        }
        // Example: with a ten-word title, words 0 and 1 form the first line. The loop appends
        // words 2 to 7 and breaks once i reaches 7, so the second line holds six words with a
        // leading space, and words 8 and 9 are dropped.
        if (titleArrayIn.length > 2) {
            for (int i = 2; i < titleArrayIn.length; i++) {
                topStoryTitle02 = topStoryTitle02 + " "
                        + titleArrayIn[i].trim();
                if (i > 6) {
                    break;
                }
            }
        }
        // Both lines pass through Html.fromHtml, so markup in the title is rendered rather than
        // shown as text.
        txtTopStoryHeader1.setText(Html.fromHtml(topStoryTitle01.toUpperCase()));
        txtTopStoryHeader2.setText(Html.fromHtml(topStoryTitle02.toUpperCase()));
        txtTopStoryLabel.setText("TOP STORY");
        // A header tap opens index 0, which openArticle maps to the header event.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openArticle(0);
            }

        });
    }

    private void setOnListItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openArticle(position);
            }
        });
    }

    /**
     * Copies the adapter's events into FullEventActivity.quickEvents with the header event first,
     * picks the one at the given position and sets the activity's static fields before
     * startActivity. Any exception, such as an out-of-range position, is logged, and nothing after
     * it runs.
     */
    private void openArticle(int currentCategoryEventPosition) {
        try {
            FullEventActivity.quickEvents = new ArrayList<Event>(
                    eventAdapter.getEvents());
            // With no top story set yet, nothing is inserted and index 0 is the adapter's first
            // event.
            if (newsEventsHeaderEvent != null) {
                FullEventActivity.quickEvents.add(0, newsEventsHeaderEvent);
            }

            // Positions count the header row, as quickEvents does with the header event first.
            Event currentEvent = FullEventActivity.quickEvents
                    .get(currentCategoryEventPosition);
            FullEventActivity.currentEvent = currentEvent;
            FullEventActivity.currentCategoryEventPosition = currentCategoryEventPosition;
            FullEventActivity.returnHomeOnBackPressed = true;
            Intent intent = new Intent(getActivity(), FullEventActivity.class);
            startActivity(intent);
            listView.setItemChecked(currentCategoryEventPosition, true);
            // Firebase
            Bundle bundle = new Bundle();
            // Logs a view_item analytics event with the event's id, title and category name, and
            // marks where it was opened from as Section.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(currentEvent.getEventID()));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, currentEvent.getTitle());
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, currentEvent.getCategoryName());
            bundle.putString("item_opened_from", "Section");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception e) {
            Log.e(">>>>>", ">>>>>>>>>ERROR>>>>" + e);
        }
    }

    /**
     * The local id builds a NewsLoader with both flags false. Any other id turns on the refresh
     * spinner and builds one whose third argument is true and whose fourth is true for the search
     * and open-article types.
     */
    @Override
    public Loader<List<Event>> onCreateLoader(int id, Bundle args) {
        if (id == LOCAL_LOADER_ID) {
            return new NewsLoader(getActivity(), category, false, false);
        }
        layoutRefresh.setRefreshing(true);
        Log.e(">>>>>", ">>>>>>>>>here searching 123>>>>");
        Log.i(">>>>", ">>>>>>>>cat >>>>" + category.getCategoryID() + ">>>>>>>>" + headlinesType);
        return new NewsLoader(getActivity(), category, true, headlinesType == HEADLINES_TYPE_SEARCH
                || headlinesType == HEADLINES_TYPE_OPEN_NEWS_ARTICLE);
    }

    @Override
    public void onLoadFinished(Loader<List<Event>> loader, List<Event> events) {
        // A non-empty online result replaces the top story and is passed to setDataAtBeginning
        // with 1 as the second argument. It is saved locally for news and property types, and for
        // the open-article type the first event is opened at once. An empty online result only
        // shows the list.
        if (loader.getId() == ONLINE_LOADER_ID) {
            layoutRefresh.setRefreshing(false);
            if (events.size() > 0) {
                setTopStory(events.get(0));
                eventAdapter.setDataAtBeginning(events, 1);
                if (isResumed()) {
                    showList(true);
                } else {
                    showList(true);
                }
                fetchedOnline = true;
                saveEventsLocally(events);
                if (headlinesType == HEADLINES_TYPE_OPEN_NEWS_ARTICLE) {
                    openArticle(0);
                }
            } else {
                showList(true);
            }
        } else {
            // Local results fill the header and adapter only when non-empty. Either way, the
            // online load follows unless one has already returned events.
            if (events.size() > 0) {
                setTopStory(events.get(0));
                eventAdapter.setData(events, 1);
                if (isResumed()) {
                    showList(true);
                } else {
                    showList(true);
                }
            }
            if (!fetchedOnline) {
                getLoaderManager().restartLoader(ONLINE_LOADER_ID, null, this);
            }
        }
        // hide event header if no events returned
        if (eventAdapter.getCount() == 0) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the adapter's data when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<List<Event>> loader) {
        eventAdapter.setData(null, 0);
    }

    /**
     * Saves in the background only for news and property lists; search and open-article results
     * are not written.
     */
    protected void saveEventsLocally(List<Event> eventsToSave) {
        if (headlinesType != HEADLINES_TYPE_SEARCH
                && headlinesType != HEADLINES_TYPE_OPEN_NEWS_ARTICLE) {
            (new PersistEventsTask(eventsToSave)).execute();
        }
    }

    /**
     * Reads the application object again if app is still null, since it is first set in
     * onActivityCreated.
     */
    public void onResume() {
        super.onResume();
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
    }

    /**
     * Does the same as a swipe refresh but can be started from outside, and shows a toast first.
     */
    public void reloadNews() {
        Toast.makeText(getActivity(), "Refreshing...",
                Toast.LENGTH_LONG).show();
        getLoaderManager().restartLoader(ONLINE_LOADER_ID, null, this);
    }

    /**
     * The swipe gesture restarts the online loader; onCreateLoader turns the spinner on and
     * onLoadFinished turns it off.
     */
    @Override
    public void onRefresh() {
        getLoaderManager().restartLoader(ONLINE_LOADER_ID, null, this);
    }

    /**
     * Saves a list of events through Utils.saveNewsItem off the main thread. It keeps the list
     * passed to its constructor rather than a copy.
     */
    public class PersistEventsTask extends AsyncTask<String, Void, Boolean> {

        List<Event> eventsToSave = new ArrayList<Event>();

        public PersistEventsTask(List<Event> eventsIn) {
            eventsToSave = eventsIn;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Event newsItem;
            // Walks from the last event to the first, so the first event in the list is saved
            // last.
            for (int i = eventsToSave.size() - 1; i >= 0; i--) {
                newsItem = eventsToSave.get(i);
                Utils.saveNewsItem(getActivity(), newsItem);
            }
            return null;
        }

    }


}
