package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter showing Area names in upper case. The closed view uses the light typeface and
 * hides the summary. Dropdown rows use the regular typeface.
 */
public class AreasAdapter extends BaseAdapter {
	
	private ArrayList<Area> areas = new ArrayList<Area>();
	
	private Typeface tf, tf2;
	private int size;
	private Context context;
	private BillPaymentFragment billPaymentFragment;


	public AreasAdapter(Context context, ArrayList<Area> areas) {
		this.context = context;
		this.areas = areas;

        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		
		if (this.areas != null) {
			size = this.areas.size();
		}
	}
	
	
	@Override
	public int getCount() {
		// The constructor accepts null, but this dereferences the list. It must be non-null once
		// the adapter is in use.
		return areas.size();
	}


	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Position is returned as the id, so ids shift if the list changes.
		return position;
	}

	private class ViewHolder {
		TextView txtTitle;
		TextView txtSummary;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // First let's verify the convertView is not null
        if (convertView == null) {
            // This a new view we inflate the new layout
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_duration_view, parent, false);
            // Now we can fill the layout with the right values
            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            TextView txtSummary = (TextView) convertView.findViewById(R.id.summary);

            holder = new ViewHolder();
            holder.txtTitle = txtTitle;
            holder.txtSummary = txtSummary;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Area area = areas.get(position);

        // The summary is hidden on every bind, because a recycled view could otherwise carry a
        // visible summary.
        holder.txtSummary.setVisibility(View.GONE);

        // Then set the data into the textview
        holder.txtTitle.setTypeface(tf);

        holder.txtTitle.setText(area.getName().toUpperCase());

        return convertView;
    }


    private class DropdownViewHolder {
        TextView txtTitle, txtSeparator;
    }

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		DropdownViewHolder holder = null;

		// First let's verify the convertView is not null
		if (convertView == null) {
			// This a new view we inflate the new layout
			convertView = LayoutInflater.from(context).inflate(R.layout.period_dropdown_item_layout, parent, false);
			// Now we can fill the layout with the right values
			TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
			TextView txtSeparator = (TextView) convertView.findViewById(R.id.separator);

			holder = new DropdownViewHolder();
			holder.txtTitle = txtTitle;
			holder.txtSeparator = txtSeparator;

			convertView.setTag(holder);
		} else {
			holder = (DropdownViewHolder) convertView.getTag();
		}

		// getName() must not be null, or toUpperCase() throws.
		Area area = areas.get(position);

		// Then set the data into the textview
		holder.txtTitle.setTypeface(tf2);

		holder.txtTitle.setText(area.getName().toUpperCase());

		convertView.setFocusable(false);

		// Only the first item shows the separator
		if (position == 0) {
			holder.txtSeparator.setVisibility(View.VISIBLE);
		} else {
			holder.txtSeparator.setVisibility(View.GONE);
		}

		return convertView;
	}

}
