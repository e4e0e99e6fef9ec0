/*
 * Shows the schools stored in shared preferences under "PS_SCHOOLS" and replaces them with server
 * search results as the user types. onActivityCreated loads the stored list into `schools`, gives
 * that same ArrayList to the adapter and attaches the listeners. Each text change or cancel tap
 * starts a SearchSchoolsTask, which collects results into its own list off the UI thread. Back on
 * the UI thread, the task copies them into `schools` only if it is still latestSearchTask. Because
 * the adapter holds the same list instance, the list must be refilled in place and never
 * reassigned. Tapping a result stores it in SchoolFeesFragment.selectedSchool.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's schools and searches for schools.
 */
public class SchoolsFragment extends Fragment {
    private static final boolean DEBUG = false;
    private DecimalFormat formatter;
    protected int RECIPIENTS_LOADER_ID = 1;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    public static boolean showKeyboard;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private ListView listView, listSearchResults;
    private MyApplication app;
    private Typeface tf, tf2, tfTitle;
    private int position, downSampleImageWidth;
    private TextView txtNoResults;
    private AlertDialog deleteDialog, resultDialog;
    /**
     * Shared by reference with searchedSchoolAdapter. It is changed only on the UI thread, in
     * populateSchools and onPostExecute, and each change is followed by a notifyDataSetChanged
     * through showOrHideSearchedSchools.
     */
    private ArrayList<School> schools = new ArrayList<>();
    private int categoryID = 0;
    private LinearLayout layoutMyStocks;
    private String imageUrl = "", categoryName = "";
    private ImageView imgSearchIcon, imgCancelFilter;
    private EditText txtFilterSearch;
    private ProgressBar progressBarSearch;
    private RelativeLayout layoutSearchResults;
    private SearchedSchoolAdapter searchedSchoolAdapter;
    /**
     * Set on the UI thread by every searchSchool call. onPostExecute compares against it, so only
     * the most recently started task may update the list.
     */
    private SearchSchoolsTask latestSearchTask;

    public SchoolsFragment() {
    }

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static SchoolsFragment create() {
        SchoolsFragment fragment = new SchoolsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);

        // getActivity() is non-null in onCreate because the fragment is already attached. tfTitle
        // is later applied to the no-results text.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tfTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // These views are used in onActivityCreated, which runs after onCreateView, so they are
        // assigned before any listener can fire.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.user_school_accounts_fragment, container, false);
        listView = (ListView) v.findViewById(android.R.id.list);
        listSearchResults = (ListView) v.findViewById(R.id.list_searched_schools);
        txtFilterSearch = (EditText) v.findViewById(R.id.filter_search_text);
        imgCancelFilter = (ImageView) v.findViewById(R.id.cancel_image);
        imgSearchIcon = (ImageView) v.findViewById(R.id.search_icon);
        progressBarSearch = (ProgressBar) v.findViewById(R.id.search_progress);
        txtNoResults = (TextView) v.findViewById(R.id.no_searched_results);
        layoutSearchResults = (RelativeLayout) v.findViewById(R.id.search_results_layout);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // settings must be assigned before populateSchools is called below, because that method
        // reads PS_SCHOOLS from it.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", android.content.Context.MODE_PRIVATE);
        editor = settings.edit();
        // A US-locale number format with ',' grouping, so 1234567 formats as "1,234,567". The
        // adapter receives it.
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
        txtNoResults.setTypeface(tfTitle);
        txtFilterSearch.setHint("SEARCH FOR A SCHOOL");
        app = (MyApplication) getActivity().getApplication();

        // Runs before the adapter is built. If the stored JSON yields no schools, `schools` stays
        // empty and showOrHideSearchedSchools shows the no-results text.
        populateSchools();

        searchedSchoolAdapter = new SearchedSchoolAdapter(getActivity(), app, schools, formatter);
        listSearchResults.setAdapter(searchedSchoolAdapter);
        layoutSearchResults.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        showOrHideSearchedSchools();

        txtFilterSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every keystroke starts its own search task. They run concurrently, but only the
            // most recently started one decides the list shown.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchCriteria = txtFilterSearch.getText().toString();
                searchSchool(searchCriteria);
            }
        });
        imgCancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires onTextChanged, which already starts one search. The explicit
                // call on the next line then becomes latestSearchTask, so its result is the one
                // shown.
                txtFilterSearch.setText("");
                searchSchool("");
                // onPreExecute runs synchronously inside executeOnExecutor. These visibility
                // changes therefore come after its changes and override them: the results panel
                // and cancel icon are hidden, and the search icon returns.
                layoutSearchResults.setVisibility(View.GONE);
                imgCancelFilter.setVisibility(View.GONE);
                imgSearchIcon.setVisibility(View.VISIBLE);
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    getActivity().getCurrentFocus().clearFocus();
                }

            }
        });
        listSearchResults.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> adapterView, View view, int viewPosition, long id) {

                // viewPosition indexes `schools` directly, because the adapter renders that list
                // in order and uses the position as the item id.
                SchoolFeesFragment.selectedSchool = schools.get(viewPosition);
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    getActivity().getCurrentFocus().clearFocus();
                }
            }
        });

        // Keeps the soft keyboard closed when the screen first appears, even though the search
        // field can take focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * An AsyncTask instance can execute only once, so each search needs a new task.
     * THREAD_POOL_EXECUTOR runs tasks in parallel instead of queuing them behind each other on the
     * default serial executor.
     */
    private void searchSchool(String key) {
        latestSearchTask = new SearchSchoolsTask();
        latestSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
    }

    /**
     * The adapter is notified only in the non-empty branch. In the empty branch the list is
     * hidden, so any stale rows are never visible.
     */
    private void showOrHideSearchedSchools() {
        if (schools.isEmpty()) {
            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>1");

            txtNoResults.setVisibility(View.VISIBLE);
            listSearchResults.setVisibility(View.GONE);
        } else {
            searchedSchoolAdapter.notifyDataSetChanged();
            txtNoResults.setVisibility(View.GONE);
            listSearchResults.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
    }

    /**
     * Returns true only when stored schools were found and copied in. An empty result leaves
     * `schools` as it was rather than clearing it.
     */
    private boolean populateSchools() {
        ArrayList<School> schoolsList = Utils.populateUserSchoolAccounts(settings.getString("PS_SCHOOLS", ""));
        boolean populationResult = false;

        if (!schoolsList.isEmpty()) {
            schools.clear();
            schools.addAll(schoolsList);
            populationResult = true;
        }
        return populationResult;
    }

    private class SearchSchoolsTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Each task fills its own list on the background thread, so concurrent tasks never write
         * into the shared `schools` list.
         */
        private ArrayList<School> searchedSchools = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so it can safely touch views. It shows the
            // spinner and the cancel icon while the search runs.
            searchedSchools.clear();
            progressBarSearch.setVisibility(View.VISIBLE);
            layoutSearchResults.setVisibility(View.VISIBLE);
            imgCancelFilter.setVisibility(View.VISIBLE);
            imgSearchIcon.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String searchCriteria = params[0];

            try {
                JSONObject json = ServerCommunication.searchSchools(getActivity(), app, searchCriteria);

                // Items are parsed only when the response status is 1. Any other status leaves
                // searchedSchools empty, and the screen then shows no results.
                if (json.getInt("status") == 1) {
                    // This local `schools` shadows the field, so the shared list is not touched
                    // from the background thread.
                    String schools = json.getString("schools");

                    JSONArray jsonSchools = new JSONArray(schools);

                    // A missing or badly typed field ends the loop, but items parsed before it are
                    // kept. For example, if the third item lacks "logo", the first two still
                    // appear.
                    try {

                        for (int i = 0; i < jsonSchools.length(); i++) {
                            JSONObject item = jsonSchools.getJSONObject(i);
                            long schoolID = item.getLong("id");
                            String schoolName = item.getString("name").trim();
                            String schoolAcc = item.getString("acc").trim();
                            String schoolLogo = item.getString("logo").trim();
                            String schoolLabel = item.getString("schacclabel");
                            String msisdn = item.getString("msisdn");

                            School school = new School(schoolID, schoolName, schoolAcc, schoolLogo, schoolLabel, msisdn, 0, "", "");
                            searchedSchools.add(school);
                        }

                    } catch (JSONException e) {
                        Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                    }

                }

            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            }
            // onPostExecute reads searchedSchools rather than this return value.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean results) {
            // Suppose typing "a" then "ab" starts task A then task B. If A finishes after B, it
            // returns here, so "a" results never overwrite "ab" results, and the spinner stays
            // until B finishes.
            if (this != latestSearchTask) {
                return;
            }
            progressBarSearch.setVisibility(View.INVISIBLE);
            imgSearchIcon.setVisibility(View.VISIBLE);
            // The list is cleared and refilled in place because the adapter holds this exact
            // instance.
            schools.clear();
            schools.addAll(searchedSchools);
            showOrHideSearchedSchools();
        }
    }
}
