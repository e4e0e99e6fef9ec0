/*
 * Hosts a pager of product category pages, with four separator bars that mark which page is
 * selected. create stores a type id in the arguments, and onActivityCreated reads it back, binds a
 * FragmentStatePagerAdapter on the child fragment manager and registers a page listener that
 * recolours the separators. Each page is a ProductsFragment built from the category at that index
 * in productCategories, whose id, name and image URL become that page's arguments. The page count
 * follows the size of productCategories.
 */
package ke.co.nationalbank.android;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ProductListFragment extends Fragment {

    /**
     * Bundle key for the type id: create writes it and onActivityCreated reads it back.
     */
    public static final String ARG_TYPE_ID = "TYPEID";

    private int typeID;

    /**
     * Type values passed to create; ProductsActivity uses PRODUCTS_PERSONAL_BANKING unless its
     * static field is changed.
     */
    public static int PRODUCTS_PERSONAL_BANKING = 1;

    public static String PRODUCTS_TITLE_PERSONAL_BANKING = "Personal Banking";

    public static String PRODUCTS_SUMMARY_PERSONAL_BANKING = "The banking partner suited to your lifestyle";

    public static int PRODUCTS_BUSINESS_BANKING = 2;

    public static String PRODUCTS_TITLE_BUSINESS_BANKING = "Business Banking";

    public static String PRODUCTS_SUMMARY_BUSINESS_BANKING = "For quick and convenient financial tools and business guidance";

    public static String PRODUCTS_TITLE_BIASHARA_SMART = "Biashara Smart";

    public static String PRODUCTS_SUMMARY_BIASHARA_SMART = "For quick and convenient financial tools and business guidance";

    private ViewPager productsPager; // The ViewPager widget.

    ProductsFragmentPagerAdapter productsFragmentPagerAdapter;

    /**
     * Backs the adapter: getCount returns its size and getItem indexes it by pager position, so
     * both must see the same list.
     */
    private ArrayList<ProductCategory> productCategories = new ArrayList<>();

    /** Creates a new instance of this fragment. **/
    public static ProductListFragment create(int typeID) {
        // The type id travels in the arguments bundle, so it survives the fragment being destroyed
        // and recreated by the system.
        ProductListFragment f = new ProductListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE_ID, typeID);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private TextView txtSeparator1, txtSeparator2, txtSeparator3, txtSeparator4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.product_list, container, false);

        productsPager = (ViewPager) rootView.findViewById(R.id.pager);
        txtSeparator1 = (TextView) rootView.findViewById(R.id.separator_1);
        txtSeparator2 = (TextView) rootView.findViewById(R.id.separator_2);
        txtSeparator3 = (TextView) rootView.findViewById(R.id.separator_3);
        txtSeparator4 = (TextView) rootView.findViewById(R.id.separator_4);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are only set by create, so building this fragment any other way would leave
        // getArguments null here.
        typeID = getArguments().getInt(ARG_TYPE_ID);

        productsFragmentPagerAdapter = new ProductsFragmentPagerAdapter(getChildFragmentManager());
        productsPager.setAdapter(productsFragmentPagerAdapter);
        // The listener reacts to page selection only, so the bars change as the user swipes
        // between pages.
        productsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // All four bars are reset to inactive first, so after the branch below exactly one
                // bar is highlighted.
                txtSeparator1.setBackgroundResource(R.color.products_screen_separator);
                txtSeparator2.setBackgroundResource(R.color.products_screen_separator);
                txtSeparator3.setBackgroundResource(R.color.products_screen_separator);
                txtSeparator4.setBackgroundResource(R.color.products_screen_separator);

                if (position == 0) {
                    txtSeparator1.setBackgroundResource(R.color.products_screen_separator_active);
                } else if (position == 1) {
                    txtSeparator2.setBackgroundResource(R.color.products_screen_separator_active);
                } else if (position == 2) {
                    txtSeparator3.setBackgroundResource(R.color.products_screen_separator_active);
                } else {
                    txtSeparator4.setBackgroundResource(R.color.products_screen_separator_active);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // ============= PAGER ADAPTER CLASS =================== //

    public class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public ProductsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The category is looked up by position, from 0 to getCount minus 1, and its id, name
            // and image URL become the page's arguments.
            return ProductsFragment.create(productCategories.get(position).getCategoryID(),
                    productCategories.get(position).getCategoryName(),
                    productCategories.get(position).getCategoryImageUrl());
        }

        @Override
        public int getCount() {
            return productCategories.size();
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Same step as the detail pager: the restored page's saved-state bundle gets the
            // Fragment class loader before the page is returned, and a failure is only logged.
            Object obj = super.instantiateItem(container, position);

            // Fix to keep bundle attributes from previous instance states
            try {
                Field field = Fragment.class
                        .getDeclaredField("mSavedFragmentState");
                field.setAccessible(true);
                Bundle args = (Bundle) field.get(obj);
                if (args != null)
                    args.setClassLoader(Fragment.class.getClassLoader());
            } catch (Exception e) {
                Log.w(">>>", "Could not get mSavedFragmentState field: " + e);
            }

            return obj;
        }

    }
}
