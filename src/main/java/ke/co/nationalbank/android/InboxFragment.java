/*
 * Shows the stored inbox messages in a list. onCreate loads fonts, onCreateView inflates the
 * layout and finds its views, and onActivityCreated attaches an adapter over the empty messages
 * list and starts the loader. These must run in that order, since onActivityCreated uses the views
 * found earlier. The loader reads a JSON string from shared preferences on a background thread and
 * lets Gson turn it into InboxMessage objects. onLoadFinished then swaps the progress bar for the
 * list and either passes the messages to the adapter or shows the empty-state layout.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlelix.animations.SpeedScrollListener;

import java.util.ArrayList;
import java.util.List;

public class InboxFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<InboxMessage>>
{

    public static final String ARG_FRAGMENT_POSITION = "FRAGMENTPOSITION";
    private static final boolean DEBUG = false;

    /**
     * Loader id used by restartLoader; there is only one loader in this fragment.
     */
    protected int MESSAGES_LOADER_ID = 1;

    private int downSampleImageWidth;
    private Typeface tf;
    private Typeface tf2;
    private Typeface tfHomeLinks;

    private RelativeLayout layoutNoMessages;
    private TextView txtNoMessages;
    private TextView txtLine;
    private ListView listView;
    private MyApplication app;
    private SpeedScrollListener listener;
    protected MessagesAdapter messagesAdapter;
    protected ArrayList<InboxMessage> messages = new ArrayList<InboxMessage>();
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    protected boolean fragmentVisible = false;

    /**
     * Takes no arguments and puts none into the fragment.
     */
    public static InboxFragment create()
    {

        InboxFragment fragment = new InboxFragment();
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getResources() needs the fragment to be attached, which it is by onCreate.
        downSampleImageWidth = this.getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        this.tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        this.tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        this.tfHomeLinks = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout must contain all four ids below, or the fields stay null and
        // onActivityCreated or onLoadFinished fails on them.
        View articlesView = inflater.inflate(R.layout.inbox_fragment, container, false);
        listView = (ListView) articlesView.findViewById(android.R.id.list);
        layoutNoMessages = (RelativeLayout) articlesView.findViewById(R.id.no_saved_articles_holder);
        txtNoMessages = (TextView) articlesView.findViewById(R.id.no_saved_articles);
        txtLine = (TextView) articlesView.findViewById(R.id.list_line);

        return articlesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();

        listener = new SpeedScrollListener();
        // The adapter starts over the empty messages list; the loaded data reaches it later
        // through setData.
        messagesAdapter = new MessagesAdapter(getActivity(), app, messages);
        listView.setScrollingCacheEnabled(false);
        listView.setAdapter(messagesAdapter);
        listView.setOnScrollListener(listener);

        txtNoMessages.setTypeface(tf);

        // Runs after the adapter is attached, so onLoadFinished always has an adapter to fill.
        loadFragment();
    }

    private void loadFragment()
    {
        // The progress bar stays up and the list stays hidden until the loader delivers.
        showList(false);
        // restartLoader drops any existing loader with this id and makes a new one, so each call
        // reads storage again instead of reusing an earlier result.
        getLoaderManager().restartLoader(this.MESSAGES_LOADER_ID, null, this);
    }

    protected void showList(boolean showList)
    {
        try
        {
            // getView() is null before onCreateView returns or after the view is destroyed; the
            // catch below then absorbs the failure.
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
            if (showList)
            {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else
            {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e)
        {
            // the view may not be available yet; nothing to toggle
        }
    }

    @Override
    public void onLoadFinished(Loader<List<InboxMessage>> loader, List<InboxMessage> data)
    {
        // Shown in both branches, so the spinner disappears even when there are no messages.
        showList(true);

        if (data.size() > 0)
        {
            // Only this branch touches the adapter and txtLine; with no messages the adapter keeps
            // its current contents and txtLine keeps its current visibility.
            messagesAdapter.setData(data);
            layoutNoMessages.setVisibility(View.GONE);
            txtLine.setVisibility(View.VISIBLE);
        } else
        {
            layoutNoMessages.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-reads the application object only when the field is still null.
        if (app == null)
            app = (MyApplication) getActivity().getApplication();
    }

    @Override
    public void onLoaderReset(Loader<List<InboxMessage>> loader)
    {
    }

    @Override
    public Loader<List<InboxMessage>> onCreateLoader(int id, Bundle args)
    {
        // Reads back the messages Utils.saveInboxMessage keeps, oldest first.
        return new AsyncTaskLoader<List<InboxMessage>>(getActivity())
        {
            @Override
            protected void onStartLoading()
            {
                // No result is cached, so every start of the loader forces a fresh read of
                // storage.
                forceLoad();
            }

            @Override
            public List<InboxMessage> loadInBackground()
            {
                // The preference file name and key must match what the writer uses; when the key
                // is missing, the default "" takes the empty-list path below.
                String stored = getContext().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE)
                        .getString("PS_INBOX_MESSAGES_JSON", "");
                // Blank or whitespace-only storage, for example "  ", trims to "" and returns an
                // empty list without calling Gson.
                if (stored.trim().equals(""))
                    return new ArrayList<InboxMessage>();
                // The anonymous TypeToken subclass keeps the generic type ArrayList<InboxMessage>,
                // so Gson builds InboxMessage objects and fills their fields by name instead of
                // returning generic maps.
                return new Gson().fromJson(stored, new TypeToken<ArrayList<InboxMessage>>()
                {
                }.getType());
            }
        };
    }

}
