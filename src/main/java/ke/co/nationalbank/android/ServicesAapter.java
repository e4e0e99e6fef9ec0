/*
 * Adapts a list of string maps to a spinner, showing each entry's name uppercased. The collapsed
 * view uses the light font, the color passed in and a hidden dropdown icon. Dropdown rows use the
 * regular font and load, then hide, the image named by the entry. Both views reuse convertView and
 * keep their holder in the view tag to avoid repeated lookups.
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

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServicesAapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String , String>> services = new ArrayList<>();
	/**
	 * Set only when the list is non-null; getCount reads the list directly, so changes made later
	 * to the same list object are reflected there but not here.
	 */
	protected int size;
	private MyApplication app;
	private Typeface tf, tf2;
	/**
	 * A color resource id, not a color value: getView resolves it with ContextCompat.getColor.
	 */
	private int textColor;
	
	public ServicesAapter(Context context, MyApplication app, ArrayList<HashMap<String , String>> services, int textColor){
		this.context = context;
		this.services = services;
		this.app	=	app;
		tf2	=	Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		tf	=	Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		
		this.textColor = textColor;

		if(this.services != null){
			size = services.size();
		}
	}

	@Override
	public int getCount() {
		// The list must be non-null by the time the spinner asks for a count, because size() is
		// called on it directly.
		return services.size();
	}

	@Override
	public Object getItem(int pos) {
		return services.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		// Inflates only when no recycled view is offered; otherwise the holder stored in the tag
		// supplies the child views.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.spinner_quick_service_view_alt, parent, false);

			holder = new ViewHolder();

			holder.txtTitle = (TextView) view.findViewById(R.id.title);
			holder.image_dropdown = (ImageView) view.findViewById(R.id.image_dropdown);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		HashMap<String, String> item = services.get(position);

		holder.txtTitle.setTypeface(tf);
		holder.image_dropdown.setVisibility(View.GONE);
		holder.txtTitle.setTextColor(ContextCompat.getColor(context, textColor));
		// The name entry must be present, since toUpperCase on a missing value throws; for example
		// "airtime" is displayed as "AIRTIME".
		holder.txtTitle.setText(item.get(Configs.QUICK_SERVICES_MAP_NAME_KEY).toUpperCase());

		return view;
	}

	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		DropdownViewHolder holder;

		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.spinner_dropdown_quick_service_item_layout_alt, parent, false);

			holder = new DropdownViewHolder();

			holder.txtTitle = (TextView) view.findViewById(R.id.title);
			
			holder.img = (ImageView) view.findViewById(R.id.img);

			view.setTag(holder);
		}else{
			holder = (DropdownViewHolder) view.getTag();
		}

		HashMap<String, String> item = services.get(position);

		holder.txtTitle.setTypeface(tf2);
		holder.txtTitle.setText(item.get(Configs.QUICK_SERVICES_MAP_NAME_KEY).toUpperCase());
		
		// The image entry must be a decimal integer string holding a drawable id; anything else
		// makes Integer.valueOf throw NumberFormatException.
		holder.img.setImageResource((int) Integer.valueOf(item.get(Configs.QUICK_SERVICES_MAP_IMG_KEY)));
		holder.img.setVisibility(View.GONE);

		view.setFocusable(false);

		return view;
	}

	private class ViewHolder {
		TextView txtTitle;
		ImageView image_dropdown;
	}
	
	private class DropdownViewHolder {
		TextView txtTitle;
		ImageView img;
	}
}
