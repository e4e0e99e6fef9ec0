/*
 * Binds a list of Deal objects to an Android list view, inflating deal_item_layout rows and
 * reusing them through a ViewHolder kept as each row's tag. Each bound row shows the deal's first
 * image through Picasso, plus its title, discount and HTML price info in a Roboto Light font.
 * Tapping a row hands an Offer to OfferDetailsActivity and logs an analytics event. The share
 * label opens a plain-text share chooser. The adapter holds the caller's list itself, so getCount
 * and getView always read that list's current contents.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DealsAdapter extends BaseAdapter {

    private Context context;
    private Typeface tf, tf2;
    /**
     * The constructor replaces this default with the caller's list by reference, so a caller that
     * changes the list afterwards should notify the adapter before the view redraws.
     */
    protected ArrayList<Deal> deals = new ArrayList<>();

    private FirebaseAnalytics mFirebaseAnalytics;

    private int downSampleImageWidth = 300;

    /**
     * Fonts and the analytics instance are created once here rather than per row, because getView
     * runs for every row that scrolls into view.
     */
    public DealsAdapter(Context context, ArrayList<Deal> deals) {
        this.context = context;
        this.deals = deals;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        downSampleImageWidth = context.getResources().getInteger(R.integer.down_sample_headline_image_width);

        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public int getCount() {
        return deals.size();
    }

    @Override
    public Object getItem(int position) {
        return deals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a different deal once items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available. Inflating with attachToRoot false
        // leaves attaching the row to the ListView, and storing the holder as the tag lets
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {

            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.deal_item_layout, parent, false);

            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtDiscount = (TextView) convertView.findViewById(R.id.discount);
            holder.txtPriceInfo = (TextView) convertView.findViewById(R.id.price_info);
            holder.txtLinkGetDeal = (TextView) convertView.findViewById(R.id.link_get_deal_label);
            holder.txtLinkShare = (TextView) convertView.findViewById(R.id.link_share_label);
            holder.linkGetDeal = (RelativeLayout) convertView.findViewById(R.id.link_get_deal);
            holder.linkShare = (RelativeLayout) convertView.findViewById(R.id.link_share_deal);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Deal deal = deals.get(position);

        holder.txtTitle.setTypeface(tf);
        holder.txtDiscount.setTypeface(tf);
        holder.txtPriceInfo.setTypeface(tf);
        holder.txtLinkShare.setTypeface(tf);
        holder.txtLinkGetDeal.setTypeface(tf);




        // The first image URL must be non-null and non-empty before it reaches Picasso. When the
        // check fails nothing is loaded, and any pending load is cancelled and the image cleared.
        if (!deal.getImages().isEmpty() && deal.getImages().get(0) != null && !deal.getImages().get(0).equals("")) {
            Picasso.get().load(deal.getImages().get(0)).into(holder.imageView);
        } else {
            // Rows are recycled, so without this cancel, a request still running for the row's
            // previous deal could finish later and show that deal's image here.
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        holder.txtTitle.setText(deal.getTitle());
        // Price info is parsed as HTML, so markup in it renders as styled text rather than
        // appearing literally.
        holder.txtPriceInfo.setText(Html.fromHtml(deal.getPriceInfo()));
        holder.txtDiscount.setText(deal.getDiscount());

        // A new listener is set on every bind, replacing the one left from the row's previous
        // deal. It captures the final deal, so a tap always opens the deal at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The offer goes to the details screen through a static field, not the intent,
                    // so it must be set before startActivity. A deal with no images opens with no
                    // image.
                    OfferDetailsActivity.offer = new Offer(2, deal.getTitle(), deal.getDescription(),
                            deal.getImages().isEmpty() ? null : deal.getImages().get(0), deal.getLink(), deal.getDiscount(), deal.getPhoneNumber(),
                            deal.getPhoneNumber(), "Visit partner site");
                    Intent intent = new Intent(context, OfferDetailsActivity.class);
                    context.startActivity(intent);

                    // The analytics event is logged only after startActivity returns normally. If
                    // anything earlier throws, the catch shows the toast and nothing is logged.
                    Bundle params2 = new Bundle();
                    params2.putString("title", deal.getTitle());
                    params2.putString("link", deal.getLink());
                    params2.putString("item_opened_from", "Section");
                    mFirebaseAnalytics.logEvent("open_promo_banner", params2);


                }catch (Exception e){
                    Toast.makeText(context, "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        });
        holder.linkShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The subject joins the title and discount, so a title "Spa Day" with discount
                    // "20% off" gives "Spa Day - 20% off". The body is the deal's summary.
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                    shareIntent.setType("text/plain");
                    String s = deal.getSummary();

                    String shareBody;
                    shareBody = s;
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, deal.getTitle() + " - "+ deal.getDiscount());
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    // The chooser lets the user pick the receiving app each time. A failure to
                    // start it falls to the toast below.
                    context.startActivity(Intent.createChooser(shareIntent, "Spread the cheer"));

                }catch (Exception e){
                    Toast.makeText(context, "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Filled once when a row is inflated, then reused each time that row is rebound.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView txtTitle, txtPriceInfo, txtDiscount, txtLinkGetDeal;
        TextView txtLinkShare;
        RelativeLayout linkGetDeal;
        RelativeLayout linkShare;
        

    }


}
