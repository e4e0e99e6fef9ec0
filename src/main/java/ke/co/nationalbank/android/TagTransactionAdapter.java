/*
 * Renders each TransactionCategory as a row with an image and a name. The row whose category ID
 * equals selectedCategoryID gets the nat_yellow_color background, white text and the normal image.
 * Every other row gets a light grey background, black text and the alternate image. The adapter
 * works directly on the list it was given: setData appends entries not already present and
 * refreshes, and getCount reads the live size. setSelectedCategoryID only stores the ID, and rows
 * change on their next redraw.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter bound to the list of categories a transaction can be tagged with.
 */
public class TagTransactionAdapter extends BaseAdapter {


    protected static final long ANIM_DEFAULT_SPEED = 1000L;
    protected ArrayList<TransactionCategory> items;
    private Typeface tf2,tf;
    private Context context;
    private MyApplication app;
    /**
     * Size of the list when the adapter was built. setData does not update it, and getCount reads
     * items.size() instead.
     */
    protected int size;
    private int layoutID;
    /**
     * -1 stands for no selection, so no row is highlighted unless a category uses that ID.
     */
    private int selectedCategoryID=-1;
    private int downSampleImageWidth = 300;
    private int downSampleImageHeight = 300;
    
    

    public TagTransactionAdapter(Context context, MyApplication app, ArrayList<TransactionCategory> items) {
        this.context = context;
        // The caller's list is stored by reference, so changes made to it elsewhere show up after
        // notifyDataSetChanged.
        this.items = items;
        this.app = app;
        layoutID = R.layout.tag_transaction_item_layout;
        final Resources res = context.getResources();
        downSampleImageWidth = res.getInteger(R.integer.down_sample_headline_image_width);
        downSampleImageHeight = res.getInteger(R.integer.down_sample_headline_image_width);
        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        if (items != null) {
            size = items.size();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled. A new view is inflated and its child views cached in a ViewHolder tag
        // only when there is no view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutID, parent, false);
            holder = new ViewHolder();
            holder.txtItem = (TextView) convertView.findViewById(R.id.item_name);
            holder.imgItem = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtItem.setTypeface(tf2);
        TransactionCategory currentTransactionCategory = items.get(position);
        
       // Default to the alternate (grey) category image
        holder.imgItem.setImageResource(currentTransactionCategory.getImageResourceAlt());
        holder.txtItem.setText(currentTransactionCategory.getName());

        holder.txtItem.setTextColor(context.getResources().getColor(R.color.nat_black_color));
        // Background, text colour and image are set in both branches. A recycled row would
        // otherwise keep the highlight of the category it showed before.
        if (selectedCategoryID==(currentTransactionCategory.getCategoryID())) {
            convertView.setBackgroundResource(R.color.nat_yellow_color);
        // Selected item uses the normal image instead of the grey one
        holder.imgItem.setImageResource(currentTransactionCategory.getImageResource());

            holder.txtItem.setTextColor(context.getResources().getColor(R.color.color_white));
        } else {
            convertView.setBackgroundResource(R.color.nat_light_grey_color);

            // Unselected item uses the grey image
            holder.imgItem.setImageResource(currentTransactionCategory.getImageResourceAlt());

            holder.txtItem.setTextColor(context.getResources().getColor(R.color.nat_black_color));
        }


        return convertView;
    }


    /**
     * contains relies on TransactionCategory equality, so duplicates are skipped. Example: items
     * [A, B] and data [B, C] give [A, B, C]. Null data only triggers a refresh.
     */
    public void setData(List<TransactionCategory> data) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                TransactionCategory object = data.get(i);
                if (!items.contains(object)) {
                    items.add(object);
                }
            }
        }
        this.notifyDataSetChanged();
    }


    private class ViewHolder {
        TextView txtItem;
        ImageView imgItem;
    }

    /**
     * Only stores the ID. The caller must call notifyDataSetChanged for the highlight to move.
     */
    public void setSelectedCategoryID(int categoryID)
    {
        selectedCategoryID=categoryID;
    }


}
