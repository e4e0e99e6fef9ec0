/*
 * Backs a list of loyalty offers. Each row shows the offer's image loaded through Picasso, its
 * name, and its price with comma grouping followed by the currency. Tapping a row opens the
 * offer's link through a VIEW intent. Rows enter with a slide-up, tilt and scale animation whose
 * length depends on the scroll speed read from the SpeedScrollListener. A position animates at
 * most once, and only when it lies further down than the last animated one; positionsMapper and
 * previousPostition track this.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelix.animations.SpeedScrollListener;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class LoyaltyOfferAdapter extends BaseAdapter {

    private Context context;
    private Typeface tf, tf2;
    protected int size;
    protected int previousPostition;
    protected SparseBooleanArray positionsMapper;
    private MyApplication app;
    protected static final long ANIM_DEFAULT_SPEED = 1000L;
    protected Interpolator interpolator;
    protected int width;
    protected int height;
    protected double speed;
    protected long animDuration;
    protected SpeedScrollListener scrollListener;
    protected ArrayList<LoyaltyOffer> loyaltyOffers = new ArrayList<LoyaltyOffer>();
    private DecimalFormat formatter;

    public LoyaltyOfferAdapter(Context context, SpeedScrollListener listener, MyApplication app, ArrayList<LoyaltyOffer> loyaltyOffers) {
        this.context = context;
        this.loyaltyOffers = loyaltyOffers;
        this.scrollListener = listener;
        this.app = app;

        Resources res = this.context.getResources();


        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        // size only serves as the initial capacity of positionsMapper and stays 0 for a null list;
        // getCount reads the live list instead.
        if (this.loyaltyOffers != null) {

            size = this.loyaltyOffers.size();

        }
        // Starting at -1 lets position 0 pass the position > previousPostition test on the first
        // bound row.
        previousPostition = -1;
        positionsMapper = new SparseBooleanArray(size);
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // height is how far below its resting place each row starts its entry animation.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        defineInterpolator();

        // The US locale fixes '.' as the decimal point, and the grouping separator is set to ','
        // explicitly, so 12500.5 formats as "12,500.5".
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return loyaltyOffers == null ? 0 : loyaltyOffers.size();
    }

    @Override
    public Object getItem(int position) {
        return loyaltyOffers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Holds the row's three child views on its tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView txtTitle;
        TextView txtPrice;
    }

    protected void defineInterpolator() {
        interpolator = new DecelerateInterpolator();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;


        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.loyalty_offer_item_layout, parent, false);

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtTitle.setTypeface(tf);
        holder.txtPrice.setTypeface(tf);

        final LoyaltyOffer currentLoyaltyOffer = loyaltyOffers.get(position);

        // With a null or empty URL, any pending Picasso load for this recycled ImageView is
        // cancelled and the view cleared, so the row neither keeps nor later receives the image of
        // the offer it showed before.
        if (currentLoyaltyOffer.getImageUrl() != null && !currentLoyaltyOffer.getImageUrl().equals("")) {

            Picasso.get()
                    .load(currentLoyaltyOffer.getImageUrl())
                    .into(holder.imageView);
        } else {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        holder.txtTitle.setText(currentLoyaltyOffer.getName());
        holder.txtPrice.setText(formatter.format(currentLoyaltyOffer.getPrice())
                + " " + currentLoyaltyOffer.getCurrency());

        if (convertView != null) {

            // Positions already animated are marked here, so scrolling back to a row or rebinding
            // it never replays the entry.
            if (!positionsMapper.get(position)) {
                if (position > previousPostition) {
                    // faster scrolling gives a shorter entry animation, capped at the default duration
                    speed = scrollListener.getSpeed();
                    // The duration is 15000 / speed ms, and casting speed to int treats any speed
                    // below 1 as zero, which gives the default. For example, speed 30 gives 500
                    // ms, while speed 10 gives 1500 ms, which the check below caps to 1000.
                    animDuration = ((int) speed == 0) ? ANIM_DEFAULT_SPEED : (long) ((1 / speed) * 15000);


                    if (animDuration > ANIM_DEFAULT_SPEED)
                        animDuration = ANIM_DEFAULT_SPEED;

                    // Start state: the row is pushed down by the full screen height, tilted 45
                    // degrees about X and scaled to 70% by 55%; animate() then returns it to its
                    // normal state.
                    previousPostition = position;
                    convertView.setTranslationX(0.0f);
                    convertView.setTranslationY(height);
                    convertView.setRotationX(45.0f);
                    convertView.setScaleX((float) .7);
                    convertView.setScaleY((float) .55);
                    convertView.animate().rotationX(0.0f).rotationY(0.0f).translationX(0.0f).translationY(0.0f).setDuration(animDuration).
                            scaleX(1.0f).scaleY(1.0f).setInterpolator(interpolator).setStartDelay(0).start();
                    positionsMapper.put(position, true);
                }
            }

        }

        // A new listener is set on every bind, so a recycled row opens the link of the offer it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If opening the link throws, for example when no app can handle the intent, a
                // toast is shown instead of the app crashing.
                try {
                    Intent viewIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse(currentLoyaltyOffer.getLink()));

                    context.startActivity(viewIntent);
                } catch (Exception e) {
                    Toast.makeText(context, "Sorry, a problem occurred while opening link.", Toast.LENGTH_LONG).show();
                }
            }
        });


        return convertView;
    }
}
