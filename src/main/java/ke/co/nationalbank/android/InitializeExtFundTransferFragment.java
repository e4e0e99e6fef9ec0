/*
 * Lets the user pick a destination bank and hands that choice to the funds transfer screens
 * through their static fields; for transfer type 7 the user first picks a country and may also
 * pick an intermediary bank. onActivityCreated binds three list views to adapters over the static
 * and instance lists, wires the text watchers and cancel buttons, and then either loads countries
 * from a bundled JSON asset or fetches banks at once. SearchBankBranchTask fetches bank lists
 * through ServerCommunication.fetchBankBranches, and each result replaces an "original" list. The
 * text watchers then filter the visible list from that original in memory. Picking a country
 * starts a bank fetch for that country, and picking a bank either finishes back to the EFT flow,
 * opens the SWIFT screen, or starts an intermediary search keyed on the chosen bank's country
 * code.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitializeExtFundTransferFragment extends Fragment {

    private static final boolean DEBUG = false;
    /**
     * banksOriginal holds the last fetched main bank list and is what filterBanks and
     * displayOriginalBanksList copy from, while banks is the list the main adapter actually shows.
     * Being static, both outlive this fragment instance, which is why onActivityCreated clears
     * them.
     */
    public static ArrayList<Bank> banksOriginal = new ArrayList<Bank>();
    public static ArrayList<Bank> banks = new ArrayList<Bank>();
    /**
     * Intermediary counterparts of banks and banksOriginal: intermediaryBanks backs the second
     * list view and intermediaryBanksOriginal is the unfiltered copy that filterIntermediaryBanks
     * reads from.
     */
    public static ArrayList<Bank> intermediaryBanks = new ArrayList<Bank>();
    public static ArrayList<Bank> intermediaryBanksOriginal = new ArrayList<Bank>();
    /**
     * Flags set from other classes; onResume resets fetchBanksOnResume to false before reloading,
     * so a set flag triggers exactly one refetch.
     */
    public static boolean updateListView, fetchBanksOnResume, showKeyboard;
    /**
     * Passed to SearchBankBranchTask to choose which widgets and which pair of lists the task
     * updates, and to searchBankBranch to choose the country code and channel sent to the server.
     */
    private static final int SEARCH_TYPE_DEFAULT = 1;
    private static final int SEARCH_TYPE_INTERMEDIARY = 2;
    /**
     * Channel strings sent to the server with a bank search; searchBankBranch uses INTERMEDIARY,
     * MPESA_LIST and INTERNATIONAL_LIST.
     */
    public static final String SEARCH_TYPE_PARAM_MPESA = "MPESA";
    public static final String SEARCH_TYPE_PARAM_LOCAL = "LOCAL";
    public static final String SEARCH_TYPE_PARAM_INTERNATIONAL = "INTERNATIONAL";
    public static final String SEARCH_TYPE_PARAM_INTERMEDIARY = "INTERMEDIARY";
    public static final String SEARCH_TYPE_PARAM_MPESA_LIST = "MPESALIST";
    public static final String SEARCH_TYPE_PARAM_INTERNATIONAL_LIST = "INTERNATIONALLIST";
    /**
     * Country code used for the main bank search: set from the country list click for type 7, and
     * forced to "KE" by searchBankBranch for every other type.
     */
    public static String selectedCountryCode;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    /**
     * Both bank adapters wrap the banks and intermediaryBanks lists directly, so any change to
     * those lists must be followed by notifyDataSetChanged for the list views to show it.
     */
    private BankAdapter bankBranchAdapter, intermediaryBankBranchAdapter;
    private CountryCodesAdapter countryCodesAdapter;
    private ProgressDialog progressDialog;
    private AlertDialog resultDialog;
    private int position, downSampleImageWidth;
    private TextView txtNoResultsTitle, txtNoResultsSummary;
    private ProgressBar loadingProgressBar, progressBarSearch, progressBarSearch2;
    private ImageView imgCancelFilter, imgCancelFilter2, imgCancelFilter3, imgSearchIcon, imgSearchIcon2, imgSearchIcon3;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    protected int RECIPIENTS_LOADER_ID = 1;
    private EditText txtFilterSearch, txtFilterSearch2, txtFilterSearch3;
    private MainFilterTextWatcher mainFilterTextWatcher;
    private IntermediaryFilterTextWatcher intermediaryFilterTextWatcher;
    private CountriesTextWatcher countriesTextWatcher;
    private RelativeLayout layoutSearchResults, layoutFilter, layoutFilter2, layoutFilter3;
    private LinearLayout layoutNoResults;
    private ListView listView, listIntermediary, listCountries;
    private int categoryID = 0;
    private String imageUrl = "", categoryName = "";
    private MyApplication app;
    private DecimalFormat formatter;
    /**
     * Destination bank chosen for type 7 when it has no existing relation; its country code keys
     * the intermediary search, and it is passed as the main bank when an intermediary is picked.
     */
    private Bank selectedBank;
    private Typeface tf, tf2, tfTitle;
    /**
     * lstCountriesOriginal holds every country parsed from the asset; lstCountries is the filtered
     * subset backing countryCodesAdapter and is refilled by performCountriesSearch.
     */
    private ArrayList<Country> lstCountriesOriginal = new ArrayList<>(), lstCountries = new ArrayList<>();

    public InitializeExtFundTransferFragment() {
    }

    /**
     * Factory that attaches an empty arguments bundle, so getArguments() returns a bundle rather
     * than null for fragments built here.
     */
    public static InitializeExtFundTransferFragment create() {
        InitializeExtFundTransferFragment fragment = new InitializeExtFundTransferFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        // Fonts are created once per fragment here: tfTitle and tf style the no-results title and
        // summary in onActivityCreated.
        downSampleImageWidth = resources.getInteger(R.integer.down_sample_image_width_news_slider);
        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Medium.ttf");
        tfTitle = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");
    }

    /**
     * Only inflates the layout and caches view references; all listeners and adapters are attached
     * in onActivityCreated, which runs after this and needs these fields set.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) layoutInflater.inflate(R.layout.initialize_ext_ft_fragment, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        txtFilterSearch = (EditText) rootView.findViewById(R.id.filter_search_text);
        imgCancelFilter = (ImageView) rootView.findViewById(R.id.cancel_image);
        imgSearchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        progressBarSearch = (ProgressBar) rootView.findViewById(R.id.search_progress);
        txtNoResultsTitle = (TextView) rootView.findViewById(R.id.no_searched_results_title);
        txtNoResultsSummary = (TextView) rootView.findViewById(R.id.no_searched_results_summary);
        layoutNoResults = (LinearLayout) rootView.findViewById(R.id.no_searched_results_holder);
        layoutSearchResults = (RelativeLayout) rootView.findViewById(R.id.search_results_layout);
        layoutFilter = (RelativeLayout) rootView.findViewById(R.id.filter_search_text_holder);
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        listIntermediary = (ListView) rootView.findViewById(R.id.list2);
        txtFilterSearch2 = (EditText) rootView.findViewById(R.id.filter_search_text_2);
        imgCancelFilter2 = (ImageView) rootView.findViewById(R.id.cancel_image_2);
        imgSearchIcon2 = (ImageView) rootView.findViewById(R.id.search_icon_2);
        progressBarSearch2 = (ProgressBar) rootView.findViewById(R.id.search_progress_2);
        layoutFilter2 = (RelativeLayout) rootView.findViewById(R.id.filter_search_text_holder_2);

        // Third group of views, used only by the country picker for transfer type 7.
        listCountries = (ListView) rootView.findViewById(R.id.list3);
        txtFilterSearch3 = (EditText) rootView.findViewById(R.id.filter_search_text_3);
        imgCancelFilter3 = (ImageView) rootView.findViewById(R.id.cancel_image_3);
        imgSearchIcon3 = (ImageView) rootView.findViewById(R.id.search_icon_3);
        layoutFilter3 = (RelativeLayout) rootView.findViewById(R.id.filter_search_text_holder_3);

        return rootView;
    }

    /**
     * Does the main setup in a fixed order: adapters are created before the lists are cleared and
     * notified, and watchers and listeners are attached before the first fetch is started.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settings = getActivity().getSharedPreferences("exampleUSERNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        // US-locale number format with a comma as grouping separator, so 1234567 would format as
        // "1,234,567".
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbol = formatter.getDecimalFormatSymbols();
        symbol.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbol);
        txtNoResultsTitle.setTypeface(tfTitle);
        txtNoResultsSummary.setTypeface(tf);

        app = (MyApplication) getActivity().getApplication();

        // The country list starts empty; InitializeCountriesListTask fills it once the asset has
        // been parsed.
        lstCountries.clear();
        countryCodesAdapter = new CountryCodesAdapter(getActivity(), app, lstCountries, true);
        listCountries.setAdapter(countryCodesAdapter);

        bankBranchAdapter = new BankAdapter(getActivity(), app, banks);
        intermediaryBankBranchAdapter = new BankAdapter(getActivity(), app, intermediaryBanks);
        listView.setAdapter(bankBranchAdapter);
        listIntermediary.setAdapter(intermediaryBankBranchAdapter);
        // The static bank lists may still hold entries from an earlier instance, so they are
        // emptied and both adapters are notified before any fetch result arrives.
        banksOriginal.clear();
        banks.clear();
        intermediaryBanks.clear();
        bankBranchAdapter.notifyDataSetChanged();
        intermediaryBankBranchAdapter.notifyDataSetChanged();

        // The watchers are kept in fields so the click handlers can detach them around
        // programmatic setText calls and re-attach them afterwards.
        mainFilterTextWatcher = new MainFilterTextWatcher(txtFilterSearch);
        intermediaryFilterTextWatcher = new IntermediaryFilterTextWatcher(txtFilterSearch2);
        countriesTextWatcher = new CountriesTextWatcher(txtFilterSearch3);

        txtFilterSearch.addTextChangedListener(mainFilterTextWatcher);
        txtFilterSearch2.addTextChangedListener(intermediaryFilterTextWatcher);
        txtFilterSearch3.addTextChangedListener(countriesTextWatcher);

        // setText("") fires MainFilterTextWatcher, which makes the cancel icon visible again, so
        // the icon is hidden after the text is cleared. displayOriginalBanksList then restores the
        // unfiltered list.
        imgCancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtFilterSearch2.setVisibility(View.GONE);
                listIntermediary.setVisibility(View.GONE);
                txtFilterSearch.setText("");
                imgCancelFilter.setVisibility(View.GONE);
                imgSearchIcon.setVisibility(View.VISIBLE);
                displayOriginalBanksList();
                hideKeyboard();
            }
        });
        // An empty query never reaches filterIntermediaryBanks through the watcher, so the full
        // intermediary list is restored by calling it with "" explicitly.
        imgCancelFilter2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtFilterSearch2.setText("");
                listIntermediary.setVisibility(View.GONE);
                imgCancelFilter2.setVisibility(View.GONE);
                imgSearchIcon2.setVisibility(View.VISIBLE);
                filterIntermediaryBanks("");
                hideKeyboard();
            }
        });
        // Same pattern for countries: clearing the text does not refilter through the watcher, so
        // performCountriesSearch("") restores all countries.
        imgCancelFilter3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtFilterSearch3.setText("");
                imgCancelFilter3.setVisibility(View.GONE);
                imgSearchIcon3.setVisibility(View.VISIBLE);
                performCountriesSearch("");
                hideKeyboard();
            }
        });
        // Tapping the no-results panel retries the full bank fetch.
        layoutNoResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchBanksList();
            }
        });
        setListItemClickListeners();
        // For transfer type 7, no banks are fetched yet; the bank fetch waits until a country is
        // picked from the country list. Every other type fetches banks at once with the fixed code
        // "KE".
        if (UserRecipientsActivity.cashTransferType == 7) {
            txtFilterSearch.setHint("SEARCH BANK");
            txtFilterSearch2.setHint("Choose intermediary bank");
            txtFilterSearch3.setHint("Search country");
            initializeCountriesList();
        } else {
            txtFilterSearch.setHint("SEARCH BANK");
            fetchBanksList();
        }
    }

    /**
     * Starts a full bank list fetch by passing an empty query to searchBankBranch. The progress
     * dialog is only created here, and onPostExecute dismisses it only if it is showing.
     */
    private void fetchBanksList() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        loadingProgressBar.setVisibility(View.VISIBLE);
        searchBankBranch("", SEARCH_TYPE_DEFAULT);
    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the soft keyboard for the focused
     * window and also clears focus, so the cursor leaves the search box.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    /**
     * Chooses the country code and channel for the request. An intermediary search uses the
     * selected bank's country with INTERMEDIARY. A type 7 search uses selectedCountryCode with
     * INTERNATIONAL_LIST. Every other search uses "KE" with MPESA_LIST and stores "KE" in
     * selectedCountryCode.
     */
    private void searchBankBranch(String query, int type) {
        InitializeExtFundTransferFragment.SearchBankBranchTask searchBankBranchTask = new InitializeExtFundTransferFragment.SearchBankBranchTask(type);
        String code, channel;
        if (type == SEARCH_TYPE_INTERMEDIARY) {
            if (selectedBank == null) {
                Toast.makeText(getActivity(), "Please choose the destination bank", Toast.LENGTH_LONG).show();
            }
            code = selectedBank.getCountryCode();
            channel = SEARCH_TYPE_PARAM_INTERMEDIARY;
        } else {
            if (UserRecipientsActivity.cashTransferType == 7) {
                code = selectedCountryCode;
                channel = SEARCH_TYPE_PARAM_INTERNATIONAL_LIST;
            } else {
                code = "KE";
                selectedCountryCode = "KE";
                channel = SEARCH_TYPE_PARAM_MPESA_LIST;
            }
        }
        // With the serial executor, overlapping searches run one after another, so the search
        // started last is the last to overwrite the lists.
        searchBankBranchTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, query, code, channel);
    }

    /**
     * searchType fixes which views and lists this run updates; searchedBankBranches is filled on
     * the background thread and is copied into the shared lists only in onPostExecute, on the UI
     * thread.
     */
    private class SearchBankBranchTask extends AsyncTask<String, Void, Boolean> {

        private int searchType;
        private ArrayList<Bank> searchedBankBranches = new ArrayList();

        public SearchBankBranchTask(int type) {
            this.searchType = type;
        }

        /**
         * For an intermediary search, the second list, its spinner and its cancel icon are shown
         * before results arrive, so the user sees the search in progress.
         */
        protected void onPreExecute() {
            searchedBankBranches.clear();
            if (searchType == SEARCH_TYPE_INTERMEDIARY) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                progressBarSearch2.setVisibility(View.VISIBLE);
                listIntermediary.setVisibility(View.VISIBLE);
                imgCancelFilter2.setVisibility(View.VISIBLE);
                imgSearchIcon2.setVisibility(View.INVISIBLE);
            } else {
                progressBarSearch.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String query = strings[0];
            String code = strings[1];
            String channel = strings[2];
            try {
                JSONObject banksJSON = ServerCommunication.fetchBankBranches(getActivity(), app, app.getUser_2().getDialingCode(), query, code, channel);
                int status = banksJSON.getInt("status");
                if (status == 1) {
                    JSONArray bankBranches = banksJSON.getJSONArray("bcodes");
                    try {
                        for (int i = 0; i < bankBranches.length(); i++) {
                            JSONObject bankBranch = bankBranches.getJSONObject(i);
                            try {
                                String bank_name = bankBranch.getString("bank").trim();
                                String bank_code = bankBranch.getString("bankcode").trim();
                                String rtgs_branch_code = bankBranch.getString("bankcode").trim();
                                String aba_branch_code = bankBranch.getString("code").trim();
                                String country_name = bankBranch.getString("country");
                                String countryCode = bankBranch.getString("countrycode");
                                int relation = bankBranch.getInt("relation");
                                Bank bank = new Bank(bank_name, bank_code, rtgs_branch_code, aba_branch_code, country_name, countryCode, relation, "");
                                searchedBankBranches.add(bank);
                            } catch (JSONException e) {
                                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                    }
                }
            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            }
            return null;
        }

        /**
         * Runs on the UI thread. An intermediary search replaces both intermediary lists with the
         * results and hides the list when it is empty. A default search replaces banksOriginal and
         * lets displayOriginalBanksList rebuild the visible list.
         */
        protected void onPostExecute(Boolean result) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e2) {
                }
            }
            loadingProgressBar.setVisibility(View.GONE);
            if (searchType == SEARCH_TYPE_INTERMEDIARY) {
                progressBarSearch2.setVisibility(View.INVISIBLE);
                imgSearchIcon2.setVisibility(View.VISIBLE);
                intermediaryBanks.clear();
                intermediaryBanks.addAll(searchedBankBranches);
                intermediaryBanksOriginal.clear();
                intermediaryBanksOriginal.addAll(searchedBankBranches);
                intermediaryBankBranchAdapter.notifyDataSetChanged();
                if (intermediaryBanks.isEmpty()) {
                    listIntermediary.setVisibility(View.GONE);
                } else {
                    listIntermediary.setVisibility(View.VISIBLE);
                    listIntermediary.setSelection(0);
                }
            } else {
                imgSearchIcon.setVisibility(View.VISIBLE);
                banksOriginal.clear();
                int cashTransferType = UserRecipientsActivity.cashTransferType;
                banksOriginal.addAll(searchedBankBranches);
                displayOriginalBanksList();
            }
        }
    }

    /**
     * With no fetched banks, shows the tap-to-retry no-results panel. Otherwise it copies every
     * fetched bank into the visible list, shows the filter box and scrolls to the top.
     */
    private void displayOriginalBanksList() {
        layoutSearchResults.setVisibility(View.VISIBLE);
        imgCancelFilter.setVisibility(View.GONE);
        if (banksOriginal.isEmpty()) {
            layoutNoResults.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            banks.clear();
            banks.addAll(banksOriginal);
            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>2");
            bankBranchAdapter.notifyDataSetChanged();
            layoutNoResults.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            layoutFilter.setVisibility(View.VISIBLE);
            listView.setSelection(0);
        }
    }

    private void setListItemClickListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index into banks, the filtered list the adapter shows. For type 7, a
                // bank with an existing relation goes straight to the SWIFT screen with no
                // intermediary. Any other bank becomes selectedBank and opens the intermediary
                // search.
                Bank bank = banks.get(position);
                if (UserRecipientsActivity.cashTransferType == 7) {
                    if (bank.getRelationExists() == Bank.RELATION_EXISTS_VALUE) {
                        openSWIFTFundsTransferScreen(bank, null);
                    } else {
                        selectedBank = bank;
                        layoutFilter2.setVisibility(View.VISIBLE);
                        layoutSearchResults.setVisibility(View.GONE);
                        // Watchers are detached while the box is set to a display string such as
                        // "Name(Country)", so the main list is not filtered by that text and the
                        // intermediary box is not hidden by MainFilterTextWatcher.
                        txtFilterSearch.removeTextChangedListener(mainFilterTextWatcher);
                        txtFilterSearch.setText(bank.getBankName() + "(" + bank.getCountry() + ")");
                        txtFilterSearch.addTextChangedListener(mainFilterTextWatcher);
                        txtFilterSearch2.removeTextChangedListener(intermediaryFilterTextWatcher);
                        txtFilterSearch2.setText("");
                        txtFilterSearch2.addTextChangedListener(intermediaryFilterTextWatcher);
                        txtFilterSearch2.setVisibility(View.VISIBLE);
                        txtFilterSearch2.requestFocus();
                        // The intermediary search reads selectedBank, so it must start after the
                        // assignment above.
                        searchBankBranch("", SEARCH_TYPE_INTERMEDIARY);
                        hideKeyboard();
                    }
                } else {
                    openEFTFundsTransferScreen(bank);
                }
            }
        });
        listIntermediary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the SWIFT screen with the destination bank and the picked intermediary. It
                // then writes the choice into the box with the watcher detached, so the list is
                // not refiltered by the display text.
                Bank bank = intermediaryBanks.get(position);
                layoutSearchResults.setVisibility(View.GONE);
                openSWIFTFundsTransferScreen(selectedBank, bank);
                txtFilterSearch2.removeTextChangedListener(intermediaryFilterTextWatcher);
                txtFilterSearch2.setText(bank.getBankName() + "(" + bank.getCountry() + ")");
                txtFilterSearch2.addTextChangedListener(intermediaryFilterTextWatcher);
            }
        });
        listCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectedCountryCode must be set before fetchBanksList, because searchBankBranch
                // reads it for type 7 searches.
                hideKeyboard();
                listCountries.setVisibility(View.GONE);
                layoutFilter3.setVisibility(View.GONE);
                selectedCountryCode = lstCountries.get(position).getCountryCode();
                fetchBanksList();
            }
        });
    }

    /**
     * Hands the bank to FundsTransferFragment through static fields, raises the update flags on
     * FundsTransferFragment and PesalinkActivity, then finishes this activity so the screen
     * underneath can read them.
     */
    private void openEFTFundsTransferScreen(Bank bank) {
        FundsTransferFragment.selectedBank = bank;
        FundsTransferFragment.updateViews = true;
        PesalinkActivity.updateViews = true;
        getActivity().finish();
    }

    /**
     * Resets the recipient fields to empty strings and 0, sets saveAcc to Configs.YES_FLAG, copies
     * the transfer type, and starts FundsTransferActivity. This activity is not finished, so back
     * navigation returns here.
     */
    private void openSWIFTFundsTransferScreen(Bank bank, Bank intermediaryBank) {
        FundsTransferFragment.selectedBank = null;
        FundsTransferFragment.selectedBank = bank;
        FundsTransferFragment.selectedIntermediaryBank = intermediaryBank;
        FundsTransferActivity.saveAcc = Configs.YES_FLAG;
        FundsTransferActivity.cashTransferType = UserRecipientsActivity.cashTransferType;
        FundsTransferFragment.recipientName = "";
        FundsTransferFragment.recipientAcc = "";
        FundsTransferActivity.userRecipientID = 0L;
        FundsTransferFragment.selectedRecipientExtra1 = "";
        FundsTransferFragment.selectedRecipientExtra2 = "";
        startActivity(new Intent(getActivity(), FundsTransferActivity.class));
    }

    /**
     * Re-reads the application object if it is null, then runs at most one refetch when another
     * class has set fetchBanksOnResume.
     */
    public void onResume() {
        super.onResume();
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        if (fetchBanksOnResume) {
            fetchBanksOnResume = false;
            fetchBanksList();
        }
    }

    public void handleGoBackAction() {
        getActivity().finish();
    }

    /**
     * Loads countries on the thread pool executor rather than the serial one used by bank
     * searches.
     */
    private void initializeCountriesList() {
        InitializeExtFundTransferFragment.InitializeCountriesListTask initializeCountriesListTask = new InitializeExtFundTransferFragment.InitializeCountriesListTask();
        initializeCountriesListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class InitializeCountriesListTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Both country lists are emptied before loading, so a second run does not duplicate
         * entries.
         */
        protected void onPreExecute() {
            lstCountriesOriginal.clear();
            lstCountries.clear();
            loadingProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                InputStream is = getActivity().getAssets().open("country_codes.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "UTF-8");
                JSONArray countryArray = new JSONArray(json);
                for (int i = 0; i < countryArray.length(); i++) {
                    JSONObject countryJSON = countryArray.getJSONObject(i);
                    Country country = new Country(countryJSON.getString("code"), countryJSON.getString("name"), countryJSON.getString("dial_code"));
                    lstCountriesOriginal.add(country);
                }
            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            return null;
        }

        /**
         * The parsed countries are published to the adapter's list here on the UI thread, not in
         * doInBackground.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            loadingProgressBar.setVisibility(View.GONE);
            listCountries.setVisibility(View.VISIBLE);
            layoutFilter3.setVisibility(View.VISIBLE);
            lstCountries.addAll(lstCountriesOriginal);
            countryCodesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches the query case-insensitively as a substring of the country code or name; for example
     * "an" keeps every country whose name contains "an" in any case. An empty or null query
     * restores all countries. Whatever the match count, the list and its filter box end up
     * visible.
     */
    public void performCountriesSearch(String query) {
        lstCountries.clear();
        if (query == null || query.equals("")) {
            lstCountries.addAll(lstCountriesOriginal);
        } else {
            String lowerQuery = query.toLowerCase();
            for (Country country : lstCountriesOriginal) {
                if (country.getCountryCode().toLowerCase().contains(lowerQuery) || country.getCountryName().toLowerCase().contains(lowerQuery)) {
                    lstCountries.add(country);
                }
            }
            if (!lstCountries.isEmpty()) {
                listCountries.setVisibility(View.VISIBLE);
            } else {
                listCountries.setVisibility(View.GONE);
            }
        }
        listCountries.setVisibility(View.VISIBLE);
        layoutFilter3.setVisibility(View.VISIBLE);
        countryCodesAdapter.notifyDataSetChanged();
    }

    /**
     * Any edit to the main box hides the intermediary box, list and cancel icon, because the
     * destination bank is being chosen again. Filtering runs only for non-empty text, so deleting
     * the text from the keyboard leaves the last filtered list in place until the cancel icon is
     * tapped.
     */
    class MainFilterTextWatcher implements TextWatcher {

        private EditText editText;

        public MainFilterTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i2, int i3) {
            imgCancelFilter.setVisibility(View.VISIBLE);
            txtFilterSearch2.setVisibility(View.GONE);
            listIntermediary.setVisibility(View.GONE);
            imgCancelFilter2.setVisibility(View.GONE);
            imgSearchIcon2.setVisibility(View.VISIBLE);
            String query = txtFilterSearch.getText().toString();
            if (query.length() > 0) {
                filterBanks(query);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Filters the intermediary list only for non-empty text; an empty list is restored through the
     * cancel icon handler.
     */
    class IntermediaryFilterTextWatcher implements TextWatcher {

        private EditText editText;

        public IntermediaryFilterTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i2, int i3) {
            String query = txtFilterSearch2.getText().toString();
            if (query.length() > 0) {
                filterIntermediaryBanks(query);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Shows the country cancel icon on every edit and filters only for non-empty text.
     */
    class CountriesTextWatcher implements TextWatcher {

        private EditText editText;

        public CountriesTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i2, int i3) {
            imgCancelFilter3.setVisibility(View.VISIBLE);
            String query = txtFilterSearch3.getText().toString();
            if (query.length() > 0) {
                performCountriesSearch(query);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Lowercases the query and keeps intermediary banks whose name or country contains it; for
     * example "ban" keeps a bank named "First Bank". An empty query restores every intermediary
     * bank from intermediaryBanksOriginal.
     */
    private void filterIntermediaryBanks(String s) {
        s = s.toLowerCase();
        if (s == null || s.equals("")) {
            intermediaryBanks.clear();
            intermediaryBanks.addAll(intermediaryBanksOriginal);
        } else {
            intermediaryBanks.clear();
            for (Bank bank : intermediaryBanksOriginal) {
                if (bank.getBankName().toLowerCase().contains(s) || bank.getCountry().toLowerCase().contains(s)) {
                    intermediaryBanks.add(bank);
                }
            }
        }
        intermediaryBankBranchAdapter.notifyDataSetChanged();
    }

    /**
     * Same matching as filterIntermediaryBanks, applied to the main list: for a non-empty query it
     * clears banks and then refills it from banksOriginal with the banks that match.
     */
    private void filterBanks(String s) {
        s = s.toLowerCase();
        if (s == null || s.equals("")) {
            banks.addAll(banksOriginal);
        } else {
            banks.clear();
            for (Bank bank : banksOriginal) {
                if (bank.getBankName().toLowerCase().contains(s) || bank.getCountry().toLowerCase().contains(s)) {
                    banks.add(bank);
                }
            }
        }
        bankBranchAdapter.notifyDataSetChanged();
    }

}
