/*
 * Backs a spinner whose items are maps, each holding a period label under
 * Configs.DURATION_MAP_LABEL_KEY. The closed spinner row shows the uppercased label in a light
 * font and the given colour, with its summary line hidden. The dropdown rows show the same label
 * in a regular font. Both row kinds cache their text views in a holder kept in the view tag, so
 * recycled rows skip the findViewById lookups.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PeriodsAdapter extends BaseAdapter {

    /**
     * Snapshot of the list length taken once in the constructor; it stays 0 when periods is null,
     * and getCount never reads it.
     */
    protected int size;

    private Context context;
    private List<HashMap<String, String>> periods;
    private Typeface tf, tf2;
    private MyApplication app;
    /**
     * A colour resource id rather than a colour value; getView resolves it through ContextCompat
     * on each bind.
     */
    private int textColor;

    public PeriodsAdapter(Context context, MyApplication app, ArrayList<HashMap<String, String>> periods, int textColor) {
        this.context = context;
        this.periods = periods;
        this.app = app;
        // tf2 (regular) styles dropdown rows, tf (light) styles the closed spinner row.
        this.tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        this.tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        this.textColor = textColor;
        if (periods != null)
            this.size = periods.size();
    }

    @Override
    public int getCount() {
        // Reads the live list, so its result can differ from size if the list changes later.
        return periods.size();
    }

    @Override
    public Object getItem(int position) {
        return periods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    private class ViewHolder {
        TextView txtTitle, txtSummary;

    }

    private class DropdownViewHolder {
        TextView txtTitle;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available: inflate a new one and attach a
        // fresh holder to its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.spinner_duration_view, parent, false);
            holder = new ViewHolder();


            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtSummary = (TextView) convertView.findViewById(R.id.summary);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> period = periods.get(position);


        // Only the title is used here; for example, a label "last week" is shown as "LAST WEEK".
        holder.txtSummary.setVisibility(View.GONE);
        holder.txtTitle.setTypeface(tf);
        holder.txtTitle.setTextColor(ContextCompat.getColor(context, textColor));
        // Every map needs the label key; a missing key gives null and toUpperCase throws a
        // NullPointerException.
        holder.txtTitle.setText(period.get(Configs.DURATION_MAP_LABEL_KEY).toUpperCase());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropdownViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.period_dropdown_item_layout, parent, false);
            holder = new DropdownViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            // Dropdown rows use their own layout and holder type, so a recycled view here carries
            // a DropdownViewHolder, not a ViewHolder.
            holder = (DropdownViewHolder) convertView.getTag();
        }

        HashMap<String, String> period = periods.get(position);

        holder.txtTitle.setTypeface(tf2);
        holder.txtTitle.setText(period.get(Configs.DURATION_MAP_LABEL_KEY).toUpperCase());
        convertView.setFocusable(false);
        return convertView;
    }
}
