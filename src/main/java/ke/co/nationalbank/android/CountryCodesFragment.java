/*
 * Presents the country list to choose from and filters it by a search term. onActivityCreated
 * copies the static lstCountriesOriginal into lstCountries, the same list object the
 * CountryCodesAdapter displays, so performSearch only refills that list and notifies the adapter.
 * Tapping a row writes the chosen country into static fields of the screen chosen by
 * invokedByIndicator, then closes the host activity. lstCountriesOriginal must be filled before
 * the fragment starts, and performSearch needs onActivityCreated to have run so that listView and
 * the adapter exist.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;

public class CountryCodesFragment extends Fragment {

	public static final String ARG_CATEGORY_ID = "CATID";
	public static final String ARG_CATEGORY_NAME = "CATNAME";
	public static final String ARG_CATEGORY_IMG = "CATIMG";
	private static final boolean DEBUG = false;

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	private ListView listView;

	private int downSampleImageWidth;
	private int position;
	private ArrayList<Country> lstCountries = new ArrayList<Country>();
	private AlertDialog resultDialog;
	// the loader's unique id. Loader ids are specific to the Activity or
	// Fragment in which they reside.
	private int ONLINE_LOADER_ID = 1;
	private MyApplication app;
	private int categoryID = 0;
	private String imageUrl = "";
	private String categoryName = "";
	private CountryCodesAdapter countryCodesAdapter;
	private Typeface tf;
	private Typeface tf2;
	private Typeface tfTitle;
	/**
	 * Tells the click handler where to store the pick. Any value other than 2 or 3, including the
	 * default 1, goes to the activation screen branch.
	 */
	public static int invokedByIndicator = 1;
	public static final int INVOKED_FROM_ACTIVATION_SCREEN = 1;
	public static final int INVOKED_FROM_CASH_TRANSFERS_SCREEN = 2;
	public static final int INVOKED_FROM_WESTERN_UNION_SCREEN = 3;

	/**
	 * One-time request to force the soft keyboard open; it is consumed in onActivityCreated.
	 */
	public static boolean showKeyboard = false;

	/**
	 * Master list shared by all instances; filtering changes only lstCountries, never this list.
	 */
	public static ArrayList<Country> lstCountriesOriginal = new ArrayList<Country>();

	public static CountryCodesFragment create() {
		CountryCodesFragment f = new CountryCodesFragment();
		// The arguments bundle stays empty and nothing reads it.
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downSampleImageWidth = getResources().getInteger(
				R.integer.down_sample_image_width_news_slider);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");

		tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");

		tfTitle = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.country_codes_fragment, parent, false);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication) getActivity().getApplication();
		// Rebuilt from the master list on each creation, so a newly created fragment always starts
		// unfiltered.
		lstCountries.clear();
		lstCountries.addAll(lstCountriesOriginal);
		countryCodesAdapter = new CountryCodesAdapter(getActivity(), app,
				lstCountries, true);
		listView.setAdapter(countryCodesAdapter);
		setListItemClickListener();

		if (showKeyboard) {
			// Cleared before use, so the keyboard is forced only once and not on later
			// recreations.
			showKeyboard = false;
			getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Handle the search operation.
	 */
	public void performSearch(String searchTerm) {
		lstCountries.clear();
		// A null or empty term restores every country.
		if (searchTerm == null || searchTerm.equals("")) {
			lstCountries.addAll(lstCountriesOriginal);
			listView.setVisibility(View.VISIBLE);
		} else {
			// names and codes are compared in lower case
			String query = searchTerm.toLowerCase();
			// Matches a substring of either field. For example, the query "KE" becomes "ke" and
			// matches code "KE", name "Kenya" and also "Turkey".
			for (Country entry : lstCountriesOriginal) {
				if (entry.getCountryCode().toLowerCase()
						.contains(query)
						|| entry.getCountryName().toLowerCase()
								.contains(query)) {
					lstCountries.add(entry);
				}
			}

			if (!lstCountries.isEmpty()) {
				listView.setVisibility(View.VISIBLE);
			} else {
				// The list is hidden when nothing matches.
				listView.setVisibility(View.GONE);

			}
		}
		// The adapter reads the list it shares with this fragment only when redrawn, so it must be
		// notified after the refill.
		countryCodesAdapter.notifyDataSetChanged();
	}

	public void setListItemClickListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long ID) {
				try {
					// Each branch stores the pick in a static field and raises a companion flag,
					// and then the activity finishes.
					if (invokedByIndicator == INVOKED_FROM_CASH_TRANSFERS_SCREEN) {
						InitializeExtFundTransferFragment.selectedCountryCode = lstCountries
								.get(pos).getCountryCode();
						InitializeExtFundTransferFragment.fetchBanksOnResume = true;
					} else if (invokedByIndicator == INVOKED_FROM_WESTERN_UNION_SCREEN) {
						WUReceiveFragment.selectedCountry = lstCountries
								.get(pos);
						WUReceiveFragment.countryCodeSelected = true;
					} else {
						ActivationFragment.selectedCountry = lstCountries
								.get(pos);
						ActivationFragment.countryCodeSelected = true;
					}
					getActivity().finish();

				} catch (Exception e) {
					// Any failure is logged and the activity stays open.
					Log.e(">>>>>", ">>>>>>>>>>" + e);
				}

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches the application object again if app is still null.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
		}
	}
}
