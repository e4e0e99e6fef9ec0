/*
 * Shows one promotional deal, taken from the static list HomeFragment.deals at the position stored
 * in the fragment's arguments by create. Fonts are loaded in onCreate and views are looked up in
 * onCreateView. onActivityCreated then applies the fonts, resolves the deal, fills the views and
 * attaches click listeners, so it depends on fields set by both earlier callbacks. Link-type deals
 * show a "view all" panel and open DealsActivity. Other deals show image, title, price and
 * discount, open DealDetailsActivity and log an analytics event.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

public class DealsHomeFragment extends Fragment {
	public static final String ARG_DEAL_POSITION = "DEALPOSITION";
	private static final boolean DEBUG = false;

	private ImageView imageView;
	private TextView txtTitle, txtDiscount, txtPriceInfo, txtLinkSubmit;
    private RelativeLayout layoutDeal, layoutLink;

	private Deal deal;
	private int position;
	private Typeface typefaceLight, typefaceRegular;
	private MyApplication app;
	private FirebaseAnalytics mFirebaseAnalytics;



	/**
	 * The position goes into the arguments bundle rather than a field, so it is still available
	 * when the framework recreates the fragment; create(2) leads onActivityCreated to show
	 * HomeFragment.deals.get(2).
	 */
	public static DealsHomeFragment create(int position) {
		DealsHomeFragment fragment = new DealsHomeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_DEAL_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		typefaceLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.home_deal_layout, container, false);
		
		imageView = (ImageView) rootView.findViewById(R.id.image);
		txtTitle = (TextView) rootView.findViewById(R.id.title);
		txtDiscount = (TextView) rootView.findViewById(R.id.discount);
		txtPriceInfo = (TextView) rootView.findViewById(R.id.price_info);
		layoutDeal = (RelativeLayout) rootView.findViewById(R.id.deal_layout);
		layoutLink = (RelativeLayout) rootView.findViewById(R.id.link_layout);
        txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_view_all_label);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

		app = (MyApplication) getActivity().getApplication();
		
		txtTitle.setTypeface(typefaceLight);
		txtDiscount.setTypeface(typefaceLight);
		txtPriceInfo.setTypeface(typefaceLight);
        txtLinkSubmit.setTypeface(typefaceRegular);

		// Any exception in this block is only logged, such as missing arguments or a position past
		// the end of the list. The fragment then keeps its inflated layout with no deal bound and
		// no click listeners.
		try {
			position = getArguments().getInt(ARG_DEAL_POSITION);
			// HomeFragment.deals must already be filled and hold an entry at this position, or get
			// throws into the catch below.
			deal = HomeFragment.deals.get(position);

			initializeFragment();
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handleUserClick();
				}
			});
			
			// getView returns the root inflated in onCreateView, so a tap anywhere on the page,
			// not only on the image, opens the deal.
			getView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handleUserClick();
				}
			});
			
		} catch (Exception e) {
			Log.e(">>>>>>exception",">>>>>>>>>......"+e);
		}
	}

    /**
     * Uses the same type test as initializeFragment, so the panel the user sees matches the screen
     * that opens.
     */
    private void handleUserClick() {
        if (deal.getType()==Deal.TYPE_LINK) {
            openDealsActivity();
        }
        else {
            openDeal();
        }
    }

    private void openDealsActivity() {
        try {
            // The cast below assumes the host is HomeActivity; any exception in this block,
            // including from that cast, ends in the toast.
            Intent intent = new Intent(getActivity(), DealsActivity.class);
            startActivity(intent);
            ((HomeActivity)getActivity()).sendGoogleAnalyticsReport("open_deals_section");
        }catch (Exception e){
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening offers.", Toast.LENGTH_LONG).show();
        }
    }

	private void openDeal() {
		try {
			// The deal reaches DealDetailsActivity through a static field rather than intent
			// extras, so it is assigned before the activity is started.
			DealDetailsActivity.deal = deal;
			Intent intent = new Intent(getActivity(), DealDetailsActivity.class);
			getActivity().startActivity(intent);


			// The analytics event records the deal's title and link and marks the home page as
			// where it was opened.
			Bundle bundle = new Bundle();
			bundle.putString("title",deal.getTitle());
			bundle.putString("link",deal.getLink());
			bundle.putString("item_opened_from","Home");
			mFirebaseAnalytics.logEvent("open_promo_banner", bundle);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
		}
	}

	private void initializeFragment() {
	
		if(deal.getType()==Deal.TYPE_LINK){
			layoutDeal.setVisibility(View.GONE);
			layoutLink.setVisibility(View.VISIBLE);
		}else{
			layoutDeal.setVisibility(View.VISIBLE);
			layoutLink.setVisibility(View.GONE);

			// Only the first image is loaded, and only when the list is non-empty and that entry
			// is neither null nor empty; checking isEmpty first keeps get(0) from throwing on an
			// empty list.
			if(!deal.getImages().isEmpty() && deal.getImages().get(0)!=null && !deal.getImages().get(0).equals("")){
				Picasso.get().load(deal.getImages().get(0)).into(imageView);
			}


			txtTitle.setText(deal.getTitle());
			// Price info is parsed as HTML, so markup in it renders as formatting rather than as
			// literal tags.
			txtPriceInfo.setText(Html.fromHtml(deal.getPriceInfo()));
			txtDiscount.setText(deal.getDiscount());

		}



	}

}
