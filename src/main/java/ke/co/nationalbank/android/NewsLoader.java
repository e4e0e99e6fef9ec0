/*
 * Builds the event list for one category on a background thread, choosing among stored items, a
 * search or article query, and a headline query from the two flags fixed at construction. Each
 * branch only adds to one list created first, and a single catch around them logs any failure.
 * Callers therefore always receive a list, which is empty or partly filled when a reply breaks
 * midway.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the events of one category for HeadlinesFragment. The local loader reads the items kept on
 * the device (Utils.saveNewsItem) for the category; the online loader asks the server: a news
 * section through fetchHeadlines (reply NEWS), a search or one article through fetchWeekly with
 * the category's search criteria (reply DATA). A failed fetch gives an empty list.
 */
public class NewsLoader extends AsyncTaskLoader<List<Event>> {

    private final Category category;
    /**
     * When online is false, searchOrArticle is ignored.
     */
    private final boolean online;
    private final boolean searchOrArticle;

    public NewsLoader(Context context, Category category, boolean online, boolean searchOrArticle) {
        super(context);
        this.category = category;
        this.online = online;
        this.searchOrArticle = searchOrArticle;
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a fresh load; no earlier result is kept and delivered instead.
        forceLoad();
    }

    @Override
    public List<Event> loadInBackground() {
        List<Event> events = new ArrayList<Event>();
        try {
            if (!online) {
                SharedPreferences prefs = getContext().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
                String stored = prefs.getString("PS_NEWS_EVENTS_JSON", "");
                // An empty default means nothing was stored, and the Gson parse is skipped.
                if (!stored.trim().equals("")) {
                    List<Event> saved = new Gson().fromJson(stored, new TypeToken<ArrayList<Event>>() {
                    }.getType());
                    for (Event event : saved) {
                        if (event.getCategoryID() == category.getCategoryID()) {
                            events.add(event);
                        }
                    }
                }
            } else if (searchOrArticle) {
                JSONObject reply = ServerCommunication.fetchWeekly(getContext(), category);
                // A STATUS other than 1 leaves the list empty without an error.
                if (reply.getInt("STATUS") == 1) {
                    JSONArray data = reply.getJSONArray("DATA");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject e = data.getJSONObject(i);
                        // The two replies number their fields differently: here keys 6, 7 and 5
                        // fill the fifth to seventh arguments and 6 repeats as the tenth, while
                        // the headline branch uses 7, 5, 6 and repeats 7; a missing key throws and
                        // ends the loop.
                        events.add(new Event(e.getLong("1"), e.getInt("2"), e.getString("3"), e.getString("4"),
                                e.getString("6"), e.getString("7"), e.getString("5"),
                                MyApplication.cleanFileNameString(e.getString("8")),
                                MyApplication.cleanFileNameString(e.getString("9")), e.getString("6"),
                                e.getString("10")));
                    }
                }
            } else {
                MyApplication app = (MyApplication) getContext().getApplicationContext();
                // Fixed coordinates are sent rather than the device's location, together with the
                // category's last event ID.
                JSONObject reply = ServerCommunication.fetchHeadlines(getContext(), 0.4, 37.85,
                        category.getCategoryID(), category.getLastEventID(),
                        UserUtils.initializeHomeCards(getContext()), app.getUser_2());
                if (reply.getInt("STATUS") == 1) {
                    // NEWS arrives as a string holding a JSON array, so it is parsed a second
                    // time, unlike DATA above.
                    JSONArray data = new JSONArray(reply.getString("NEWS"));
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject e = data.getJSONObject(i);
                        events.add(new Event(e.getLong("1"), e.getInt("2"), e.getString("3"), e.getString("4"),
                                e.getString("7"), e.getString("5"), e.getString("6"),
                                MyApplication.cleanFileNameString(e.getString("8")),
                                MyApplication.cleanFileNameString(e.getString("9")), e.getString("7"),
                                e.getString("10")));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("NewsLoader", "news of category " + category.getCategoryID() + ": " + e);
        }
        return events;
    }
}
