/*
 * Shows one promo offer as a tappable image card, taking the offer by index from the shared
 * HomeFragment.offers list. create stores the index in the fragment arguments, onCreate loads the
 * fonts, and onCreateView inflates the layout and keeps the image and description views.
 * onActivityCreated then reads the index, looks up the offer, loads its image and wires the taps.
 * A tap passes the offer to OfferDetailsActivity through that activity's static field, starts it,
 * and logs an analytics event.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

public class OfferHomeFragment extends Fragment {

    public static final String ARG_OFFER_POSITION = "OFFERPOSITION";
    private static final boolean DEBUG = false;

    private MyApplication app;
    private Typeface tf, tf2;

    private Offer offer;
    private int position;
    private ImageView imageView;
    private TextView txtDesc;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The position is stored in the arguments Bundle rather than a field, because the framework
     * restores arguments when it recreates the fragment.
     */
    public static OfferHomeFragment create(int position) {
        OfferHomeFragment f = new OfferHomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_OFFER_POSITION, position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both faces are read from assets while the fragment is attached, so getActivity() is
        // non-null here.
        tf = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.home_offer_layout, container, false);

        imageView = rootView.findViewById(R.id.image);
        txtDesc = rootView.findViewById(R.id.description);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
        app = (MyApplication) this.getActivity().getApplication();

        // The light face is applied first; setTextTypeFaces replaces it with the regular face once
        // the offer lookup succeeds.
        txtDesc.setTypeface(tf);

        try {
            // An index past the end of HomeFragment.offers throws and lands in the catch below, so
            // the card then gets no image, text or click handling.
            position = getArguments().getInt(ARG_OFFER_POSITION);
            offer = HomeFragment.offers.get(position);
            setTextTypeFaces();

            initializeFragment();
            // The image and the whole root view both open the same offer, so a tap anywhere on the
            // card works.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOffer();
                }
            });
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOffer();
                }
            });
        } catch (Exception e) {
        }
    }

    private void openOffer() {
        try {
            // The static field must be set before startActivity so the new activity finds the
            // offer when it starts.
            OfferDetailsActivity.offer = offer;
            final Intent intent = new Intent(getActivity(), OfferDetailsActivity.class);
            getActivity().startActivity(intent);

            Bundle bundle = new Bundle();
            bundle.putString("title", offer.getTitle());
            bundle.putString("link", offer.getLink());
            // "Home" marks the source of the event; OffersAdapter logs the same event with
            // "Section".
            bundle.putString("item_opened_from", "Home");
            mFirebaseAnalytics.logEvent("open_promo_banner", bundle);
        } catch (Exception e) {
            // If logging fails after startActivity, the details screen is already open and the
            // toast still appears.
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
        }
    }

    private void setTextTypeFaces() {
        txtDesc.setTypeface(tf2);
    }

    private void initializeFragment() {
        Picasso.get()
                .load(offer.getImageUrl())
                .into(imageView);

        txtDesc.setText(offer.getHashTag());
        // The hashtag is set but the view is GONE, so it takes no space in the layout.
        txtDesc.setVisibility(View.GONE);
    }

}
