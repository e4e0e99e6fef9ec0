/*
 * Supplies list rows for BankLocation items, each showing an upper-cased name and location in two
 * text views. getView inflates a row only when no recycled view is passed in, and it caches the
 * two text views in a ViewHolder stored in the view's tag. Typefaces are created once in the
 * constructor and applied again on each bind.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BankLocationAdapter extends BaseAdapter {

    protected static final long ANIM_DEFAULT_SPEED = 1000L;
    /**
     * Set once from the list size in the constructor and left at zero when the list is null;
     * getCount reads the list itself rather than this field.
     */
    protected int size;
    protected ArrayList<BankLocation> bankLocations = new ArrayList<BankLocation>();
    private Context context;
    private int layoutID;
    private Typeface tf;
    private Typeface tf2;
    private int downSampleImageWidth = 300;
    private int downSampleImageHeight = 300;

    public BankLocationAdapter(Context context, ArrayList<BankLocation> bankLocations) {

        this.context = context;
        // The caller's list reference is kept, not copied, so later changes to that list appear
        // once the list view refreshes.
        this.bankLocations = bankLocations;
        layoutID = R.layout.bank_location_item_layout;
        Resources resources = context.getResources();
        downSampleImageWidth = resources.getInteger(R.integer.down_sample_headline_image_width);
        downSampleImageHeight = resources.getInteger(R.integer.down_sample_headline_image_width);
        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        if(bankLocations != null) {
            size = bankLocations.size();
        }
    }

    @Override
    public int getCount() {
        return this.bankLocations.size();
    }

    @Override
    public Object getItem(int position) {
        return this.bankLocations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it carries no identity for a location beyond its place in the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        //Only inflate a new view when it is needed
        if (convertView == null) {
            // Inflated with parent but not attached (false), so the list view adds the row itself
            // while the layout params still come from the parent.
            convertView = LayoutInflater.from(this.context).inflate(layoutID, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.name);
            holder.txtLocation = (TextView) convertView.findViewById(R.id.location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtName.setTypeface(tf2);
        holder.txtLocation.setTypeface(tf);

        BankLocation location = this.bankLocations.get(position);
        // Both getters must return non-null values because toUpperCase is called on them directly;
        // toUpperCase uses the device's default locale.
        holder.txtName.setText(location.getName().toUpperCase());
        holder.txtLocation.setText(location.getLocation().toUpperCase());

        return convertView;
    }

    /**
     * A class that wraps up the various Views that will be used on the list, so that we do not have to
     * keep looking up each view on every getView() call.
     */
    private class ViewHolder {
        public TextView txtName;
        public TextView txtLocation;
    }

}
