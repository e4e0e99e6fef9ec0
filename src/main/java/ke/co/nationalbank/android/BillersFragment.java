/*
 * Lists billers parsed from a string kept in shared preferences under "PS_MERCHANTS", and filters
 * them as the user types. merchantListOriginal holds the full set. merchantList is the same list
 * object the adapter shows, so performSearch rebuilds it in place from the original and notifies
 * the adapter. onActivityCreated creates the adapter, loads the billers and then attaches the
 * filter, and performSearch relies on the adapter and list view existing. The hosting activity
 * passes a search query into performSearch once the fragment is set up.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

public class BillersFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Recipient>> {

  public static boolean showKeyboard;

  /**
   * Loader id; onCreateLoader below returns null for it.
   */
  protected int RECIPIENTS_LOADER_ID = 1;

  public final static String ARG_CATEGORY_ID = "CATID";
  public final static String ARG_CATEGORY_NAME = "CATNAME";
  public final static String ARG_CATEGORY_IMG = "CATIMG";

  private EditText txtFilterSearch;
  private ImageView imgCancelFilter, imgSearchIcon;
  private RelativeLayout layoutFilter;

  /**
   * Full parsed list, kept so that every search can start again from all billers.
   */
  private ArrayList<Merchant> merchantListOriginal = new ArrayList<Merchant>();
  /**
   * List shown on screen; the adapter holds this same instance, so it is only changed in place.
   */
  private ArrayList<Merchant> merchantList = new ArrayList<Merchant>();

  private ListView listView;
  private MerchantAdapter merchantAdapter;

  private MyApplication app;

  private SharedPreferences settings;
  private SharedPreferences.Editor editor;

  private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

  private static final boolean DEBUG = false;

  /**
   * Factory that attaches an empty argument bundle.
   */
  public static BillersFragment create() {
    BillersFragment fragment = new BillersFragment();

    Bundle args = new Bundle();
    fragment.setArguments(args);

    return  fragment;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.billers_fragment, container, false);
    listView = (ListView) v.findViewById(android.R.id.list);

    txtFilterSearch = (EditText)v.findViewById(R.id.filter_search_text);
    imgCancelFilter = (ImageView)v.findViewById(R.id.cancel_image);
    imgSearchIcon = (ImageView)v.findViewById(R.id.search_icon);
    layoutFilter = (RelativeLayout) v.findViewById(R.id.filter_search_text_holder);

    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Private preferences file from which fetchMerchants reads the stored biller list.
    settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
    editor = settings.edit();

    //get global application object
    app = (MyApplication)getActivity().getApplication();
    // The adapter is given merchantList itself, which is why later code clears and refills it
    // rather than replacing it.
    merchantAdapter = new MerchantAdapter(getActivity(), app, merchantList);
    listView.setAdapter(merchantAdapter);

    // Keeps the soft keyboard hidden when the screen opens; onResume sets this again.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    //show list and hide the loading animation
    showList(true);

    // Billers are loaded before the watcher is attached, so every text change filters a full list.
    setupMerchants();
    setupFilters();
  }

  private void setupFilters() {
    txtFilterSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Clearing the text with the cancel button also lands here: setText("") runs
        // performSearch("") and shows the cancel icon, and the click handler then hides it again.
        imgCancelFilter.setVisibility(View.VISIBLE);
        imgSearchIcon.setVisibility(View.VISIBLE);
        String filterText = txtFilterSearch.getText().toString();
        performSearch(filterText);
      }
    });

    imgCancelFilter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        txtFilterSearch.setText("");
        imgCancelFilter.setVisibility(View.GONE);
        imgSearchIcon.setVisibility(View.VISIBLE );
        performSearch(null);
        hideKeyboard();
      }
    });
  }

  /**
   * Null or empty text restores every biller. Otherwise it keeps billers whose code or name
   * contains the text, ignoring case: "tok" matches a biller named "Power Tokens". When nothing
   * matches, the list view is hidden.
   */
  public void performSearch(String filterText) {
    merchantList.clear();
    if(filterText == null || filterText.equals("")) {
      Log.e(">>>>>", ">>>>>>clear list:::::");
      merchantList.addAll(merchantListOriginal);
      listView.setVisibility(View.VISIBLE);
    }
    else {
      String query = filterText.toLowerCase();

      for(Merchant merchant: merchantListOriginal) {
        if(merchant.getMerchantCode().toLowerCase().contains(query) || merchant.getMerchantName().toLowerCase().contains(query)) {
          merchantList.add(merchant);
        }
      }
      if(!merchantList.isEmpty()) {
        listView.setVisibility(View.VISIBLE);
      }
      else {
        listView.setVisibility(View.GONE);
      }
    }

    merchantAdapter.notifyDataSetChanged();
  }

  /**
   * Hides the keyboard and clears focus only when some view has focus; with none focused it does
   * nothing.
   */
  private void hideKeyboard() {
    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // check if no view has focus:
    if (getActivity().getCurrentFocus()!=null) {
      inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

      getActivity().getCurrentFocus().clearFocus();
    }

  }

  /**
   * Exceptions are swallowed, for example when getView() is null because the view does not exist
   * yet.
   */
  private void showList(boolean showList) {
    try
    {
      ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

      if(showList)
      {
        //show the list and hide the progress bar
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
      }
      else
      {
        //make the progress bar visible and hide the list
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
      }
    }
    catch(Exception e)
    {
    }
  }

  @Override
  public void onResume() {
    super.onResume();


    //get global application object
    if(app == null) {
      app = (MyApplication)getActivity().getApplication();
    }


    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

  }

  /**
   * Both lists are cleared before loading, so repeated calls do not duplicate billers. finish()
   * does not return early, so on failure the copy and notify below still run on the empty list.
   */
  private void setupMerchants() {
    merchantListOriginal.clear();
    merchantList.clear();

    if(!fetchMerchants()) {
      Toast.makeText(getActivity(), "Sorry an error occurred", Toast.LENGTH_LONG).show();
      getActivity().finish();
    }

    //clone the list here
    merchantListOriginal.addAll(merchantList);

    merchantAdapter.notifyDataSetChanged();
  }

  /**
   * A missing key gives an empty string to Utils.populateBillers; the method returns true only
   * when at least one biller was parsed.
   */
  private boolean fetchMerchants() {
    String merchantStr = settings.getString("PS_MERCHANTS", "");

    merchantList.addAll(Utils.populateBillers(merchantStr));

    return !merchantList.isEmpty();
  }

  @Override
  public Loader<List<Recipient>> onCreateLoader(int id, Bundle args) {
    return null;
  }

  @Override
  public void onLoadFinished(Loader<List<Recipient>> loader, List<Recipient> data) {
    int size = data.size();

    // Reloads the billers from preferences; the loaded recipient data is only counted.
    setupMerchants();

    //show list and hide the loading animation
    showList(true);
  }

  @Override
  public void onLoaderReset(Loader<List<Recipient>> loader) {
  }

  /**
   * Starts HomeActivity as a new task with the old task cleared and no transition animation, so
   * the back stack is rebuilt from home.
   */
  public void reloadApplication() {
    Intent intentHome = new Intent(getActivity(), HomeActivity.class);
    getActivity().overridePendingTransition(0, 0);
    intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivity(intentHome);
  }


}
