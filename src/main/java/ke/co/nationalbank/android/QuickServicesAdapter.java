/*
 * Supplies a spinner with quick-service entries, each a map of strings. The closed spinner shows a
 * styled title, and each dropdown row shows a title and an icon. Both views reuse recycled rows
 * through holder objects stored in the view tag. Both read the entry name from the same map key
 * and upper-case it.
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

public class QuickServicesAdapter extends BaseAdapter {

	/**
	 * Each map must hold a name under Configs.QUICK_SERVICES_MAP_NAME_KEY. For dropdown rows, it
	 * must also hold a drawable resource id, written as decimal text, under
	 * Configs.QUICK_SERVICES_MAP_IMG_KEY.
	 */
	private List<HashMap<String, String>> services = new ArrayList<HashMap<String, String>>();
	private Context context;
	private Typeface tf, tf2;
	/**
	 * This is a colour resource id, resolved with ContextCompat.getColor each time a row is bound.
	 */
	private int textColor;

	private class DropdownViewHolder{
		TextView txtTitle;
		ImageView img;
	}

	private class ViewHolder{
		TextView txtTitle;
	}

	/**
	 * size is captured once in the constructor. getCount reads the list directly, so later changes
	 * to the list are not reflected in this field.
	 */
	protected int size;
	private MyApplication app;

	
	public QuickServicesAdapter(Context context, MyApplication app, ArrayList<HashMap<String, String>> services, int textColor) {
		
		this.context = context;
		this.services = services;
		this.app = app;
		tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");		
		this.textColor = textColor;

		if(this.services != null){
			size = this.services.size();
		}
	}

	@Override
	public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
        View view = convertView;

		// A new row is inflated and its holder saved in the tag. A recycled row returns its
		// holder, which skips the findViewById lookups.
		if(convertView == null){
			view = LayoutInflater.from(context).inflate(R.layout.spinner_quick_service_view, parent, false);

			holder = new ViewHolder();
			holder.txtTitle = (TextView) view.findViewById(R.id.title);

			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
    	
		HashMap<String, String> m = services.get(position);

		holder.txtTitle.setTypeface(tf);
		holder.txtTitle.setTextColor(ContextCompat.getColor(context, textColor));
		// A missing name makes toUpperCase throw NullPointerException.
		holder.txtTitle.setText(m.get(Configs.QUICK_SERVICES_MAP_NAME_KEY).toUpperCase());

        return view;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
    	DropdownViewHolder holder;
        View view = convertView;

        if(convertView == null){
        	view = LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_quick_service_item_layout, parent, false);
        	holder = new DropdownViewHolder();

			holder.txtTitle = (TextView) view.findViewById(R.id.title);
			holder.img = (ImageView) view.findViewById(R.id.img);

			view.setTag(holder);
        }else{
        	holder = (DropdownViewHolder) view.getTag();
        }
    	
		HashMap<String, String> m = services.get(position);

		holder.txtTitle.setTypeface(tf2);

		holder.txtTitle.setText(m.get(Configs.QUICK_SERVICES_MAP_NAME_KEY).toUpperCase());
		// The stored text is parsed with Integer.valueOf, so a missing or non-numeric value throws
		// NumberFormatException.
		holder.img.setImageResource(Integer.valueOf(m.get(Configs.QUICK_SERVICES_MAP_IMG_KEY)));

		view.setFocusable(false);

        return  view;
    }
}
