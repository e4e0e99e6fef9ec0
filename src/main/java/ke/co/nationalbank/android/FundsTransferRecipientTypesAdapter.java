/*
 * Backs a spinner of recipient type strings with two row layouts. The closed spinner shows the
 * type as given, in light Roboto, and each drop-down row shows it upper-cased in regular Roboto.
 * Each layout is recycled through its own holder class stored in the view tag. Both read the list
 * passed in directly, so changes to it appear after notifyDataSetChanged.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FundsTransferRecipientTypesAdapter extends BaseAdapter {
    private Context context;
    protected ArrayList<String> types;
    private ArrayList<String> selectedTypes = new ArrayList<>();

    /**
     * Set once at construction; getCount reads the live list instead, so the two can differ after
     * the list changes.
     */
    protected int size;

    private MyApplication app;

    private Typeface tf, tf2;

    public FundsTransferRecipientTypesAdapter(Context context, MyApplication app, ArrayList<String> types) {
        this.context = context;
        this.types = types;
        this.app = app;

        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");


        if (this.types != null) {
            size = this.types.size();
        }

    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView txtTitle;
    }

    /**
     * Kept separate from ViewHolder so that each view method casts the tag to the same holder type
     * it stored there.
     */
    private class DropdownViewHolder {
        TextView txtTitle;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // get selected entry
        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.spinner_ft_recipient_type_view, parent,
                    false);

            // well set up the ViewHolder
            holder = new ViewHolder();

            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);

            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            holder = (ViewHolder) convertView.getTag();
        }


        final String type = types.get(position);

        holder.txtTitle.setTypeface(tf);
        holder.txtTitle.setText(type);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropdownViewHolder holder;
        // get selected entry
        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.ft_recipient_types_dropdown_item_layout, parent,
                    false);

            // well set up the ViewHolder
            holder = new DropdownViewHolder();

            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);

            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            holder = (DropdownViewHolder) convertView.getTag();
        }


        final String type = types.get(position);

        holder.txtTitle.setTypeface(tf2);
        // Upper-cases with the default locale, so "bank account" shows as BANK ACCOUNT while the
        // closed view keeps the original case.
        holder.txtTitle.setText(type.toUpperCase());

        convertView.setFocusable(false);

        return convertView;
    }

}
