/*
 * Shows a horizontally swiped set of product detail pages, one for each entry in the shared static
 * productList. onCreateView inflates the layout and keeps the pager, and onActivityCreated then
 * builds the pager adapter on the child fragment manager and attaches it, so the view must exist
 * before that step. Each page is a ProductDetailsFragment created from its index, and the page
 * count follows the list's size whenever the adapter asks.
 */
package ke.co.nationalbank.android;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ProductDetailsListFragment extends Fragment {

	/**
	 * Static, so every instance shares it and it outlives the fragment; getCount reads its size,
	 * so it must hold the products before the pager is bound.
	 */
	public static ArrayList<Product> productList = new ArrayList<>();
	private ViewPager productsPager; // The ViewPager widget.

	private ProductItemsFragmentPagerAdapter productItemsFragmentPagerAdapter;

	/** Creates a new instance of this fragment. **/
	public static ProductDetailsListFragment create() {
		ProductDetailsListFragment f = new ProductDetailsListFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.product_details_list, container, false);

		productsPager = (ViewPager) rootView.findViewById(R.id.pager);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Pages live in the child fragment manager, so they are tied to this fragment's lifecycle
		// rather than the activity's.
		productItemsFragmentPagerAdapter = new ProductItemsFragmentPagerAdapter(getChildFragmentManager());
		productsPager.setAdapter(productItemsFragmentPagerAdapter);
		productItemsFragmentPagerAdapter.notifyDataSetChanged();
	}

	// ============= PAGER ADAPTER CLASS =================== //

	public class ProductItemsFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public ProductItemsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Only the index is passed, so the detail page has to find its product in productList
			// by that position.
			return ProductDetailsFragment.create(position);
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public float getPageWidth(int position) {
			return 1f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);

			// Fix to keep bundle attributes from previous instance states
			try {
				// Reads Fragment's private saved-state bundle by reflection and gives it the
				// Fragment class loader, so restored values can be read back as their own classes.
				Field field = Fragment.class.getDeclaredField("mSavedFragmentState");
				field.setAccessible(true);
				Bundle args = (Bundle) field.get(obj);
				if (args != null)
					args.setClassLoader(Fragment.class.getClassLoader());
			} catch (Exception e) {
				// If the field is absent or unreadable the failure is only logged and the page is
				// still returned.
				Log.w(">>>>", "Could not get mSavedFragmentState field: " + e);
			}

			return obj;
		}

	}
}
