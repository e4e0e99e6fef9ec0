/*
 * Feeds a list of Country objects to a spinner. The closed spinner shows the country name in the
 * light font, while each dropdown row shows it upper-cased in the regular font and shows a
 * separator on the first row only. Both row kinds use a view holder kept in the view's tag, so a
 * recycled view skips findViewById and only gets new text, typeface and visibility.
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

public class HomeCountryCodesAdapter extends BaseAdapter
{

    private Context context;
    /**
     * tf (Roboto Light) is used by getView and tf2 (Roboto Regular) by getDropDownView; both are
     * loaded once here instead of on every row bind.
     */
    private Typeface tf, tf2;
    protected ArrayList<Country> countries = new ArrayList<Country>();
    /**
     * Taken once in the constructor, 0 when the list is null, and not updated if the list changes
     * later.
     */
    protected int size;
    private MyApplication app;

    public HomeCountryCodesAdapter(Context context, MyApplication app, ArrayList<Country> countries)
    {
        this.context = context;
        // The caller's list is stored by reference, not copied.
        this.countries = countries;
        this.app = app;
        this.tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        this.tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        if (this.countries != null)
            size = this.countries.size();
        else
            size = 0;
    }

    /**
     * Caches the title view for the closed spinner row, stored in the row's tag.
     */
    private class ViewHolder
    {

        TextView txtTitle;

    }

    /**
     * The dropdown row needs a second cached view for the separator, so it has its own holder
     * type; the two holders must not be mixed, because each getTag() cast expects its own type.
     */
    private class DropdownViewHolder
    {

        TextView txtTitle;
        TextView txtSeparator;

    }

    @Override
    public int getCount()
    {
        return countries.size();
    }

    @Override
    public Object getItem(int position)
    {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so it does not follow a country if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_country_code_view, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            // store the holder with the view.
            convertView.setTag(holder);
        } else
        {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            holder = (ViewHolder) convertView.getTag();
        }

        // position must be a valid index into countries, or get throws.
        Country country = countries.get(position);

        holder.txtTitle.setTypeface(tf);
        holder.txtTitle.setText(country.getCountryName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        DropdownViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.country_dropdown_item_layout, parent, false);
            holder = new DropdownViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtSeparator = (TextView) convertView.findViewById(R.id.separator);
            // store the holder with the view.
            convertView.setTag(holder);
        } else
        {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            holder = (DropdownViewHolder) convertView.getTag();
        }

        Country country = countries.get(position);

        holder.txtTitle.setTypeface(tf2);
        // toUpperCase() with no argument follows the device's default locale.
        holder.txtTitle.setText(country.getCountryName().toUpperCase());

        // Both branches are needed because views are recycled: a view first bound at position 0
        // would otherwise keep its visible separator when reused for another row.
        if (position == 0)
            holder.txtSeparator.setVisibility(View.VISIBLE);
        else
            holder.txtSeparator.setVisibility(View.GONE);

        convertView.setFocusable(false);
        return convertView;
    }
}
