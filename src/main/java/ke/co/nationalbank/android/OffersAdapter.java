/*
 * Turns a list of offers into ListView rows, each showing an image and a title, and opens the
 * offer's details when a row is tapped. It keeps the caller's list by reference, so the caller
 * refills that list and calls notifyDataSetChanged to update the rows. getView reuses recycled
 * rows through a ViewHolder stored in the view tag. Each bind reloads the image with Picasso and
 * replaces the click listener so it points at the offer now at that position.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OffersAdapter extends BaseAdapter {

    private FirebaseAnalytics mFirebaseAnalytics;
    private Context context;
    /**
     * The empty initial list is replaced by the constructor argument.
     */
    protected ArrayList<Offer> offers = new ArrayList<>();
    private Typeface tf, tf2;
    private int downSampleImageWidth = 300;

    public OffersAdapter(Context context, ArrayList<Offer> offers) {
        this.context = context;
        this.offers = offers;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        downSampleImageWidth = context.getResources().getInteger(R.integer.down_sample_headline_image_width);
        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder views;
        // Inflation and view lookups happen only for new rows; recycled rows get their views back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.offer_item_layout, parent, false);
            views = new ViewHolder();
            views.txtDesc = convertView.findViewById(R.id.title);
            views.imageView = convertView.findViewById(R.id.img);
            convertView.setTag(views);
        } else {
            views = (ViewHolder) convertView.getTag();
        }
        final Offer offer = offers.get(position);
        // Picasso cancels any earlier request aimed at the same ImageView, so a recycled row does
        // not show a late image from its old offer.
        Picasso.get()
                .load(offer.getImageUrl())
                .into(views.imageView);

        views.txtDesc.setText(offer.getTitle());

        // A fresh listener is set on every bind so that a recycled row opens its current offer,
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The static field must be set before startActivity so OfferDetailsActivity
                    // can read the offer.
                    OfferDetailsActivity.offer = offer;
                    final Intent intent = new Intent(context, OfferDetailsActivity.class);
                    context.startActivity(intent);

                    Bundle bundle = new Bundle();
                    bundle.putString("title", offer.getTitle());
                    bundle.putString("link", offer.getLink());
                    // "Section" marks the source of the event, as opposed to "Home" in
                    // OfferHomeFragment.
                    bundle.putString("item_opened_from", "Section");
                    mFirebaseAnalytics.logEvent("open_promo_banner", bundle);
                } catch (Exception e) {
                    Toast.makeText(context, "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        });

        return convertView;
    }

    /**
     * Holds a row's views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView txtDesc;
        ImageView imageView;
    }
}
