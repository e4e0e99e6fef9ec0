/*
 * Binds a list of Property objects to rows of R.layout.properties_layout. Each row keeps a
 * ViewHolder in its tag, so recycled rows skip inflation and view lookups. The adapter keeps a
 * reference to the caller's list rather than a copy, so later changes to that list appear after
 * notifyDataSetChanged.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PropertiesAdapter extends BaseAdapter {
	Context context;
	ArrayList<Property> propertyArrayList;
	private Typeface tf;
	private Typeface tfThin;
	private Typeface tf2;
	private DecimalFormat formatter;
	private DecimalFormat formatterWhole;

	public PropertiesAdapter(Context context, ArrayList<Property> infoList, DecimalFormat formatter) {
		this.context = context;
		this.propertyArrayList = infoList;
		// Only tf2 is set here, and it is applied to the three text fields when a row is inflated.
		tf2 = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Roboto-Light.ttf");
		this.formatter = formatter;
		formatterWhole = new DecimalFormat("#,###");
	}

	@Override
	public int getCount() {
		return propertyArrayList.size();
	}

	@Override
	public Object getItem(int pos) {
		return propertyArrayList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The row ID is the position itself.
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final ViewHolder holder;
			// A null convertView means there is no row to recycle: inflate one, look up its views
			// once and store them in a new holder.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.properties_layout, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);

				holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
				holder.txtAmount = (TextView) convertView.findViewById(R.id.amount);
				holder.txtPlace = (TextView) convertView.findViewById(R.id.place);

				holder.txtTitle.setTypeface(tf2);
				holder.txtAmount.setTypeface(tf2);
				holder.txtPlace.setTypeface(tf2);
				convertView.setTag(holder);

			} else
				holder = (ViewHolder) convertView.getTag();

			// Name and location are shown in upper case; the amount is the currency, a space, then
			// the price as formatted by Utils.getDecimalFormattedString.
			holder.txtTitle.setText(propertyArrayList.get(position).getName().toUpperCase());
			holder.txtAmount.setText(
					propertyArrayList.get(position).getCur() + " " + Utils.getDecimalFormattedString(propertyArrayList.get(position).getPrice()));
			String imgUrl = propertyArrayList.get(position).getImgUrl();
			holder.txtPlace.setText(propertyArrayList.get(position).getLoc().toUpperCase());
			// Picasso scales the image to the view's size and crops from the centre.
			Picasso.get().load(imgUrl).fit().centerCrop().into(holder.img);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} catch (Exception e) {
		}

		// Any exception while building or binding is swallowed, so the returned row may be only
		// partly filled, or null if inflation itself failed.
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView txtTitle;
		TextView txtAmount;
		TextView txtPlace;
	}

}
