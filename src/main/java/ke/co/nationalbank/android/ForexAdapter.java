/*
 * Binds a list of ForexItem objects to a ListView. Each row is an inflated forex_item_layout
 * showing the currency code and the buying and selling rates to two decimals. The adapter reads
 * the list it was given on every call, not a copy, so the owner can clear or fill that list and
 * then call notifyDataSetChanged. Rows are recycled through a ViewHolder kept in each view's tag,
 * and the three Roboto typefaces are loaded once in the constructor and applied on every bind.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class ForexAdapter extends BaseAdapter {
    //animation speed for list rows
    protected static final long ANIM_DEFAULT_SPEED = 1000;

    private Context context;
    protected ArrayList<ForexItem> forexItems;
    private ArrayList<ForexItem> selectedForexItems = new ArrayList<>();

    /**
     * Captured once at construction. getCount reads the live list instead, so this number does not
     * follow later changes to the list.
     */
    protected int size;

    private MyApplication app;

    private Typeface tf, tf2, tf3;
    private DecimalFormat formatter;

    private int layoutID;

    public ForexAdapter(Context context, MyApplication app, ArrayList<ForexItem> forexItems) {
        this.context = context;
        this.forexItems = forexItems;
        this.app = app;
        layoutID = R.layout.forex_item_layout;

        context.getResources();
        tf3 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");


        if (this.forexItems != null) {
            size = this.forexItems.size();
        }

        // The pattern 0.00 always gives two decimals and at least one integer digit: 103.5 prints
        // as 103.50 and 0.456 as 0.46. With no grouping symbol in the pattern, 1234.5 prints as
        // 1234.50 without a thousands separator. The decimal separator still comes from the
        // default locale's symbols.
        formatter = new DecimalFormat("0.00");
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

    }

    @Override
    public int getCount() {
        // Counts the live list, so rows the fragment appends after construction appear once
        // notifyDataSetChanged is called.
        return forexItems.size();
    }

    @Override
    public Object getItem(int position) {
        return forexItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever the rows before it
        // change.
        return position;
    }

    private class ViewHolder {
        TextView txtForexName, txtForexBuying, txtForexSelling, txtForexBuyingLabel, txtForexSellinglabel;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // get selected entry
        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutID, parent,
                    false);

            // well set up the ViewHolder
            holder = new ViewHolder();

            holder.txtForexName = (TextView) convertView.findViewById(R.id.forex_name);
            holder.txtForexBuying = (TextView) convertView.findViewById(R.id.forex_buying);
            holder.txtForexSelling = (TextView) convertView.findViewById(R.id.forex_selling);

            holder.txtForexBuyingLabel = (TextView) convertView.findViewById(R.id.forex_buying_label);
            holder.txtForexSellinglabel = (TextView) convertView.findViewById(R.id.forex_selling_label);

            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            holder = (ViewHolder) convertView.getTag();
        }


        // Typefaces are applied on every bind, not only at inflation, so a recycled row always has
        // them. The code is set in medium weight, and the rates and labels in light.
        holder.txtForexName.setTypeface(tf3);
        holder.txtForexBuying.setTypeface(tf);
        holder.txtForexSelling.setTypeface(tf);
        holder.txtForexBuyingLabel.setTypeface(tf);
        holder.txtForexSellinglabel.setTypeface(tf);

        final ForexItem forexItem = forexItems.get(position);

        // Only the code and the two rates are written into the row; the item's name, date and id
        // are not shown.
        holder.txtForexName.setText(forexItem.getCurrencyCode());
        holder.txtForexBuying.setText(formatter.format(forexItem.getBuying()));
        holder.txtForexSelling.setText(formatter.format(forexItem.getSelling()));

        return convertView;
    }

    /**
     * Returns the same list instance the adapter reads, so any change made through it affects what
     * is displayed.
     */
    public ArrayList<ForexItem> getEvents() {
        return forexItems;
    }

}
