/*
 * Loads Biashara Smart products in the background and then opens the tabbed product screen with
 * them. fetchProducts starts FetchProductsTask. Its onPreExecute empties the shared static
 * products list and shows the progress bar, its doInBackground fills that list from the server,
 * and its onPostExecute hides the bar and calls setupContent. setupContent hands the same list
 * object to BiasharaSmartTabbedActivity before starting it, so the list must be filled first.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BiasharaSmartListFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance and outlives the fragment; each fetch clears and
	 * refills it.
	 */
	public static ArrayList<BiasharaSmartProduct> products = new ArrayList<BiasharaSmartProduct>();

	ProductsFragmentPagerAdapter productsFragmentPagerAdapter;
	private ViewPager productsPager;
	
	private TextView txtSeparator1;
	private TextView txtSeparator2;
	private TextView txtSeparator3;
	private TextView txtSeparator4;
	private TextView txtSeparator5;
	
	
	public static BiasharaSmartListFragment create() {
		BiasharaSmartListFragment fragment = new BiasharaSmartListFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.biashara_products_list, container, false);

		productsPager = (ViewPager) rootView.findViewById(R.id.pager);
		
		txtSeparator1 = (TextView) rootView.findViewById(R.id.separator_1);
		txtSeparator2 = (TextView) rootView.findViewById(R.id.separator_2);
		txtSeparator3 = (TextView) rootView.findViewById(R.id.separator_3);
		txtSeparator4 = (TextView) rootView.findViewById(R.id.separator_4);
		txtSeparator5 = (TextView) rootView.findViewById(R.id.separator_5);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs on first creation only; a recreated fragment does not fetch or open the tabbed
		// screen again.
		if (savedInstanceState == null) {
			fetchProducts();
		}
		
	}

	private void setupContent() {
		// Any exception while handing over the list or starting the activity is swallowed, and
		// this screen stays as it is.
		try {
			
			// Assigns the reference, not a copy, so the activity reads the very list this fragment
			// cleared and filled.
			BiasharaSmartTabbedActivity.products = products;
			Intent i = new Intent(getActivity(), BiasharaSmartTabbedActivity.class);
			startActivity(i);
			
			}
			catch (Exception e){
				
			}
	}

	// function to create an AsyncTask and fetch the products from server
	private void fetchProducts() {
		AsyncTask<String, Void, Boolean> fetchProductsTask = new FetchProductsTask();
		fetchProductsTask.execute();
	}

	// displays progress bar until progress is done, then shows actual
	// information
	private void showList(boolean result) {
		try {
			// getView() is null once the fragment's view is gone, for example when the task ends
			// after the user has left; the resulting exception is caught below and nothing
			// changes.
			ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progressBar);
			LinearLayout indicators = (LinearLayout) getView().findViewById(R.id.indicators);
	
			if (result) {
				productsPager.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				indicators.setVisibility(View.VISIBLE);
			} else {
				productsPager.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				indicators.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Ignore
		}
	}

	// async task for retrieving the products from the server
	private class FetchProductsTask extends
			AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// Clearing first keeps a second fetch from appending to the products of an earlier
			// one.
			products.clear();
			showList(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Runs off the main thread and appends to the shared list; the null return is never
			// read, since onPostExecute ignores its argument.
			products.addAll(ServerCommunication
					.fetchBiasharaSmartProducts(getActivity()));

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			showList(true);
			
			// Called only after the list is filled, because the tabbed activity builds its tabs
			// from it in onCreate.
			setupContent();

		}

	}

	public class ProductsFragmentPagerAdapter extends
			FragmentStatePagerAdapter {

		public ProductsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return BiasharaSmartFragment.create(position);
		}

		@Override
		public int getCount() {
			// One page per product, so an empty list gives zero pages.
			return products.size();
		}

		// sets the class loader on the fragment's saved state bundle
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reads Fragment's private saved-state bundle by reflection and gives it the framework
			// class loader; if the field is missing or not accessible, the exception is swallowed
			// and the page is returned unchanged.
			Object obj = super.instantiateItem(container, position);
			try {
				Field f = Fragment.class.getDeclaredField("mSavedFragmentState");
				f.setAccessible(true);
				Bundle b = (Bundle) f.get(obj);
				if (b != null)
					b.setClassLoader(Fragment.class.getClassLoader());
			} catch (Exception e) {
			}
			return obj;
		}

		@Override
		public float getPageWidth(int position) {

			// 1f makes each page span the full pager width.
			return 1f;
		}
	}
}
