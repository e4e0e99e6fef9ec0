/*
 * Lists the products of one category under a header showing the category image and name, and
 * refreshes the list on swipe. onActivityCreated reads the category id, name and image URL from
 * the arguments set by create, builds the card adapter over lstProducts, starts a fetch, adds the
 * header and then sets the adapter. FetchProductsTask loads that category's products in the
 * background through ServerCommunication. Back on the main thread it either replaces lstProducts
 * and notifies the adapter, or shows a toast when nothing came back.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	public static final String ARG_CATEGORY_ID = "CATID";

	public static final String ARG_CATEGORY_IMG = "CATIMG";

	public static final String ARG_CATEGORY_NAME = "CATNAME";

	private int position;

	private Typeface tf2, tf;

	private SwipeRefreshLayout layoutRefresh;

	private ProgressBar loadingProgress;

	private ListView listView;

	private ProductCardAdapter productCardAdapter;

	// Device image downsample width, taken from application Resources
	private int downSampleImageWidth;

	private View headerView;

	/**
	 * Shared by reference with ProductCardAdapter, so it is changed in place (cleared and
	 * refilled) rather than replaced.
	 */
	protected ArrayList<Product> lstProducts = new ArrayList<>();

	private MyApplication app;

	private static final boolean DEBUG = false;

	private AlertDialog resultDialog;

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	private int ONLINE_LOADER_ID = 1;

	private int categoryID = 0;

	private String imageUrl = "", categoryName = "";

	/** Creates a new instance of this fragment. **/
	public static ProductsFragment create(int categoryID, String categoryName, String categoryImage) {
		ProductsFragment f = new ProductsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_ID, categoryID);
		args.putString(ARG_CATEGORY_IMG, categoryImage);
		args.putString(ARG_CATEGORY_NAME, categoryName);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		downSampleImageWidth = res.getInteger(R.integer.down_sample_image_width_news_slider);
		// Fonts are loaded from assets once per fragment; this needs the activity to be attached,
		// which it is during onCreate.
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.products_fragment, container, false);

		listView = (ListView) rootView.findViewById(android.R.id.list);

		loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_progress);

		layoutRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.list_swipe);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		layoutRefresh.setColorSchemeResources(R.color.swipe_1, R.color.swipe_2, R.color.swipe_3, R.color.swipe_4);
		layoutRefresh.setOnRefreshListener(this);

		categoryID = getArguments().getInt(ARG_CATEGORY_ID);
		imageUrl = getArguments().getString(ARG_CATEGORY_IMG);
		categoryName = getArguments().getString(ARG_CATEGORY_NAME);

		app = (MyApplication) getActivity().getApplication();

		productCardAdapter = new ProductCardAdapter(getActivity(), app, lstProducts);

		// The fetch runs asynchronously, so the header and adapter below are set up before any
		// results arrive.
		fetchProducts();
		// The header is added before setAdapter, which ListView required on older platform
		// versions.
		setupListHeader();

		listView.setAdapter(productCardAdapter);

		setListItemClickListener();
	}

	private void setupListHeader() {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.products_header_layout, null, false);

		int downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);

		ImageView headerImage = (ImageView) headerView.findViewById(R.id.header_image);
		TextView tvCategoryTitle = (TextView) headerView.findViewById(R.id.title_category);

		if (!imageUrl.equals("")) {
			// Picasso loads the image asynchronously into the header view; with an empty URL the
			// header image is left unset.
			Picasso.get().load(imageUrl).into(headerImage);
		}

		tvCategoryTitle.setTypeface(tf);
		tvCategoryTitle.setText(categoryName);

		// The header takes list position 0, so item click positions are one higher than the
		// matching index in lstProducts.
		listView.addHeaderView(headerView);

	}

	public void setListItemClickListener() {

		// listens for list item clicks
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
		}
	}

	private void fetchProducts() {
		(new FetchProductsTask()).execute();
	}

	@Override
	public void onRefresh() {
		// Each refresh starts a new task; with plain execute the tasks run one after another, and
		// each one replaces the list when it finishes.
		fetchProducts();
	}

	private class FetchProductsTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Results gather in a buffer owned by the task, so lstProducts is only changed on the main
		 * thread in onPostExecute.
		 */
		ArrayList<Product> fetchedProducts = new ArrayList<>();

		@Override
		protected void onPreExecute() {

			layoutRefresh.setRefreshing(true);
			loadingProgress.setVisibility(View.VISIBLE);

		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Runs off the main thread; the Boolean result is not used, and onPostExecute decides
			// what to do from fetchedProducts alone.
			fetchedProducts.addAll(ServerCommunication.fetchProducts(getActivity(), categoryID));
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {

				layoutRefresh.setRefreshing(false);
				loadingProgress.setVisibility(View.GONE);

				// An empty result is treated as a failure: the products already shown are kept and
				// a toast names the category.
				if (!fetchedProducts.isEmpty()) {
					lstProducts.clear();
					lstProducts.addAll(fetchedProducts);
					productCardAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), "We experienced a problem while fetching " + categoryName + " products", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
			}

		}
	}

}
