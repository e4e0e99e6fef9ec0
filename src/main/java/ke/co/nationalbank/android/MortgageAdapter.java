/*
 * Feeds a list view of property listings, each row showing a title, a location and up to three
 * images loaded with Picasso. The adapter keeps and grows the caller's list: setData appends and
 * setDataAtBeginning prepends listings not already present by Mortgage.equals, then both notify
 * the list to redraw. As rows are bound while scrolling down, each position is animated in once,
 * flying up from below the screen with a tilt and shrink. The animation eases out over a duration
 * derived from the scroll speed the SpeedScrollListener reports.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlelix.animations.SpeedScrollListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MortgageAdapter extends BaseAdapter {

    /**
     * Item count at construction, also used as the initial capacity of positionsMapper; getCount
     * reads the live list instead.
     */
    protected int size;
    /**
     * Kept by reference, not copied, so setData and setDataAtBeginning also change the caller's
     * list.
     */
    protected ArrayList<Mortgage> mortgageItems = new ArrayList<>();
    private Context context;
    protected static final long ANIM_DEFAULT_SPEED = 1000;
    protected SpeedScrollListener scrollListener;
    private int layoutID;
    private Typeface typefaceRegular;
    private Typeface typefaceLight;
    /**
     * Highest position animated so far; it starts at -1 so that position 0 is animated.
     */
    protected int previousPostition;
    /**
     * Records positions that have already played their entry animation, so scrolling back never
     * replays one.
     */
    protected SparseBooleanArray positionsMapper;
    private int downSampleImageWidth = 300;//Width of the image thumbnail
    private int downSampleImageHeight = 300;//Height of the image thumbnail

    /**
     * Screen size read once at construction; height is the starting vertical offset of the entry
     * animation.
     */
    protected int width;
    protected int height;
    protected double speed;
    protected long animDuration;
    protected Interpolator interpolator;

    public MortgageAdapter(Context context, SpeedScrollListener scrollListener, ArrayList<Mortgage> mortgageItems, int layoutID) {
        this.context = context;
        this.mortgageItems = mortgageItems;
        this.scrollListener = scrollListener;
        this.layoutID = layoutID;

        Resources resources = context.getResources();
        downSampleImageWidth = resources.getInteger(
                R.integer.down_sample_headline_image_width);
        downSampleImageHeight = resources.getInteger(
                R.integer.down_sample_headline_image_width);
        typefaceRegular = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Regular.ttf");
        typefaceLight = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Light.ttf");

        if (mortgageItems != null) {
            size = mortgageItems.size();
        }

        previousPostition = -1;
        positionsMapper = new SparseBooleanArray(size);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        defineInterpolator();
    }

    @Override
    public int getCount() {
        return mortgageItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mortgageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Protected so a subclass can swap the easing; the constructor calls it before any row is
     * bound.
     */
    protected void defineInterpolator() {
        interpolator = new DecelerateInterpolator();
    }

    /**
     * The rating bar and distance views are looked up here but hidden on every bind.
     */
    private class ViewHolder {
        TextView txtTitle, txtLocation, txtDistance;
        ImageView imgHeadline, imgHeadline2, imgHeadline3;
        RatingBar ratingBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // layoutID comes from the caller, so that layout must contain every id looked up
            // below, since each view is used unconditionally.
            convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgHeadline = (ImageView) convertView
                    .findViewById(R.id.headline_image);
            viewHolder.imgHeadline2 = (ImageView) convertView
                    .findViewById(R.id.headline_image_2);
            viewHolder.imgHeadline3 = (ImageView) convertView
                    .findViewById(R.id.headline_image_3);
            viewHolder.txtTitle = (TextView) convertView
                    .findViewById(R.id.headline_title);
            viewHolder.txtDistance = (TextView) convertView.findViewById(R.id.distance);
            viewHolder.txtLocation = (TextView) convertView.findViewById(R.id.location);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Mortgage mortgage = mortgageItems.get(position);

        viewHolder.txtTitle.setTypeface(typefaceRegular);
        viewHolder.txtLocation.setTypeface(typefaceLight);
        viewHolder.txtDistance.setTypeface(typefaceLight);

        // When the file name is null or empty, the headline view's image is cleared and its
        // visibility is left as it was.
        if (mortgage.getImageFileName() != null && !mortgage.getImageFileName().equals("")) {
            viewHolder.imgHeadline.setVisibility(View.VISIBLE);
            Picasso.get().load(mortgage.getImageFileName()).into(viewHolder.imgHeadline);
        } else {
            // Cancelling first stops a load still pending from the recycled row's earlier listing
            // from landing in this view after it is cleared.
            Picasso.get().cancelRequest(viewHolder.imgHeadline);
            viewHolder.imgHeadline.setImageDrawable(null);
        }
        viewHolder.txtLocation.setText(mortgage.getLocation());
        viewHolder.txtTitle.setText(mortgage.getTitle());
        // Rating and distance are hidden on every bind, so this adapter never shows them.
        viewHolder.ratingBar.setVisibility(View.GONE);
        viewHolder.txtDistance.setVisibility(View.GONE);

        // Entries 1 and 2 of the split list go to the second and third image views, and entry 0 is
        // not shown here. For example, "a.jpg,,b.jpg,c.jpg" becomes [a.jpg, b.jpg, c.jpg], so
        // b.jpg and c.jpg are displayed.
        ArrayList<String> destImages = getDestinationImages(mortgage.getImages());

        if (destImages.size() > 1 && !destImages.get(1).equals("")) {
            Picasso.get().load(destImages.get(1)).into(viewHolder.imgHeadline2);
        } else {
            Picasso.get().cancelRequest(viewHolder.imgHeadline2);
            viewHolder.imgHeadline2.setImageDrawable(null);
        }

        if (destImages.size() > 2 && !destImages.get(2).equals("")) {
            Picasso.get().load(destImages.get(2)).into(viewHolder.imgHeadline3);
        } else {
            Picasso.get().cancelRequest(viewHolder.imgHeadline3);
            viewHolder.imgHeadline3.setImageDrawable(null);
        }

        // Animates only a position that has not animated before and lies beyond the last animated
        // one, so rows that enter while scrolling up appear without animation.
        if (convertView != null && !positionsMapper.get(position) && position > previousPostition) {
            speed = scrollListener.getSpeed();

            // The duration is 15000 divided by the reported speed, capped at 1000 ms; a speed
            // below 1 truncates to 0 and uses the 1000 ms default. For example, speed 30 gives 500
            // ms, and speed 5 gives 3000, which is capped to 1000 ms.
            if((int)speed == 0){
                animDuration = ANIM_DEFAULT_SPEED;
            }else{
                animDuration = (long) ((1 / speed) * 15000);
            }

            if (animDuration > ANIM_DEFAULT_SPEED)
                animDuration = ANIM_DEFAULT_SPEED;

            previousPostition = position;

            // Start pose: shifted down by the full screen height, tilted 45° about the x axis and
            // shrunk to 70% width and 55% height; the animation returns each of these to rest.
            convertView.setTranslationX(0.0f);
            convertView.setTranslationY(height);
            convertView.setRotationX(45.0f);
            convertView.setScaleX(0.7f);
            convertView.setScaleY(0.55f);

            convertView.animate()
                    .rotationX(0.0f).rotationY(0.0f)
                    .translationX(0.0f).translationY(0.0f)
                    .setDuration(animDuration).scaleX(1.0f).scaleY(1.0f)
                    .setInterpolator(interpolator)
                    .setStartDelay(0)
                    .start();

            // Marked once the animation starts, so a rebind of the same position does not animate
            // it again.
            positionsMapper.put(position, true);

        }
        return convertView;
    }

    /**
     * Appends each incoming listing that Mortgage.equals does not match in the current list.
     * Listings added earlier in the same call count too, so duplicates within the input are also
     * skipped. Each contains check scans the whole list. A null list only triggers the redraw.
     */
    public void setData(List<Mortgage> listEvents) {
        if (listEvents != null) {
            for (int c = 0; c < listEvents.size(); c++) {
                Mortgage event = listEvents.get(c);
                if (!mortgageItems.contains(event)) mortgageItems.add(event);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts each new listing at index 0 in input order, so the batch ends up reversed at the
     * front: adding [A, B] to [X] gives [B, A, X].
     */
    public void setDataAtBeginning(List<Mortgage> listEvents) {
        if (listEvents != null) {
            for (int c = 0; c < listEvents.size(); c++) {
                Mortgage event = listEvents.get(c);
                if (!mortgageItems.contains(event)) mortgageItems.add(0, event);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Splits the comma-separated images string and drops pieces that are blank after trimming.
     * Kept pieces are not trimmed, so " b.jpg" keeps its leading space. images must be non-null,
     * or split throws NullPointerException.
     */
    private ArrayList<String> getDestinationImages(String images) {
        ArrayList<String> list = new ArrayList<>();
        String[] split = images.split(",");

        for (String st : split) {
            if (st != null && !st.trim().equals("")) {
                list.add(st);
            }
        }

        return list;
    }

    /**
     * Returns the live list; changes made through it show only after the adapter is notified.
     */
    public ArrayList<Mortgage> getEvents() {
        return mortgageItems;
    }

}
