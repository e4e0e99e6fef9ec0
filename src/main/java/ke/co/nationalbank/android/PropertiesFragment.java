/*
 * Loads property listings from the server and shows them in a pull-to-refresh list.
 * onActivityCreated builds a number formatter and calls fetchProperties, which starts a first load
 * and connects swipe-to-refresh to the same load. Each load is a FetchPropertiesTask: it clears
 * the shared arrayList on the UI thread, parses the server's JSON into its own list in the
 * background, then appends that list to arrayList and builds a new adapter on the UI thread. The
 * views found in onCreateView must exist before fetchProperties runs, since it uses swipeRefresh
 * and listView.
 */
package ke.co.nationalbank.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesFragment extends Fragment {
    private ListView listView;
    private PropertiesAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    private MyApplication app;
    /**
     * Shared with the adapter by reference, and cleared or filled only in the task's UI-thread
     * callbacks.
     */
    private ArrayList<Property> arrayList = new ArrayList<>();
    private DecimalFormat formatter;

    public PropertiesFragment() {
    }

    public static PropertiesFragment create() {
        PropertiesFragment fragment = new PropertiesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.properties_fragment, container, false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.client_default_color),
                getResources().getColor(R.color.theme_color_2));

        listView = (ListView) rootView.findViewById(R.id.listView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();

        // US-locale formatter with comma grouping, passed to each new adapter.
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        fetchProperties();

    }

    private void fetchProperties() {
        try {
            // Posted so the spinner and the first load run on a later pass of the UI thread; with
            // no connection the spinner is turned off and nothing is fetched.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    try {
                        if (Utils.checkInternetConnection(getActivity())) {
                            new FetchPropertiesTask().execute();
                        } else
                            swipeRefresh.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // SWIPE TO REFRESH LIST
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Same check as the first load: fetch when connected, otherwise stop the
                    // spinner that the gesture started.
                    swipeRefresh.setRefreshing(true);
                    try {
                        if (Utils.checkInternetConnection(getActivity())) {
                            new FetchPropertiesTask().execute();
                        } else
                            swipeRefresh.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    private void populateList() {
        // A new adapter is created on every load, wrapping the same arrayList.
        adapter = new PropertiesAdapter(getActivity(), arrayList, formatter);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private class FetchPropertiesTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Filled on the background thread and passed on only in onPostExecute, so arrayList is
         * never touched off the UI thread.
         */
        private final ArrayList<Property> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Empties the visible list before the request; an existing adapter is notified so its
            // rows clear at once.
            arrayList.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(String... strs) {
            try {
                // The request arguments are fixed: BankLocation.TYPE_ALL, two zero coordinates and
                // an empty string.
                JSONObject result = ServerCommunication.fetchProperties(getActivity(), app,
                        BankLocation.TYPE_ALL, 0.0, 0.0, "");
                // Only status 1 is parsed; any other status leaves fetched empty, so the list ends
                // up empty.
                if (result.getInt("status") == 1) {
                    JSONArray jsonArray = result.getJSONArray("data");
                    for (int index = 0; index < jsonArray.length(); index++) {

                        try {
                            // Every key below is required. A missing key throws JSONException and
                            // skips only that entry, so three entries where the second lacks "lat"
                            // give two properties.
                            JSONObject jsonObject = jsonArray.getJSONObject(index);

                            String id = jsonObject.getString("id");
                            String cat = jsonObject.getString("cat");
                            String name = jsonObject.getString("name");
                            String desc = jsonObject.getString("desc");
                            String phone = jsonObject.getString("phone");
                            String email = jsonObject.getString("email");
                            String price = jsonObject.getString("price");
                            String link = jsonObject.getString("link");
                            String img = jsonObject.getString("img");
                            String loc = jsonObject.getString("loc");
                            String imgUrl = jsonObject.getString("imgurl");
                            String cur = jsonObject.getString("cur");
                            String lat = jsonObject.getString("lat");
                            String lng = jsonObject.getString("lng");

                            // Arguments are positional and must follow Property's constructor
                            // order.
                            Property property = new Property(id, cat, name, desc, phone, email, price, link, img, loc, imgUrl, cur, lat, lng);
                            fetched.add(property);
                        } catch (JSONException je) {
                            Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                        }

                    }
                }
                } catch (Exception e) {
                    // Any other failure, such as a network error or a top-level JSON error, stops
                    // parsing but keeps the entries already collected.
                    Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
                }
            // Always null; onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Runs on the UI thread after every fetch, whether it succeeded or not: the
                // spinner stops and the list shows whatever was collected.
                swipeRefresh.setRefreshing(false);
                arrayList.addAll(fetched);
                populateList();
            } catch (Exception e) {
            }
        }
    }

}
