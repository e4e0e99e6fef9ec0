/*
 * Spinner adapter that renders a list of Product titles in upper case. getView fills the closed
 * spinner and getDropDownView fills each dropdown row. The constructor's alternate flag picks one
 * matching pair of layouts for both views. Both views cache their TextViews in a holder stored in
 * the row's tag, so recycled rows skip findViewById.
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

public class ApplyNowProductAdapter extends BaseAdapter {
	
	/**
	 * The list is held by reference. getCount reads its size live, so changes made by the caller
	 * show after notifyDataSetChanged.
	 */
	protected ArrayList<Product> products;

	protected static final long ANIM_DEFAULT_SPEED = 1000;

    private Context context;

	private Typeface tf, tf2;
	protected int size;
	
	private int downSampleImageWidth = 300, downSampleImageHeight = 300;
    private int layoutID, dropdownLayoutID;
	private MyApplication app;
    boolean differentHeaderPosition;

	public ApplyNowProductAdapter(Context context, MyApplication app, ArrayList<Product> products, 
			boolean alternate, boolean pDifferentHeaderPosition) {
		this.context = context;
		this.products = products;
		this.app = app;

		Resources res = context.getResources();
        downSampleImageWidth = res.getInteger(R.integer.down_sample_headline_image_width);
        downSampleImageHeight = res.getInteger(R.integer.down_sample_headline_image_width);
        
        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		
		if (this.products != null) {
			size = this.products.size();
		}

        differentHeaderPosition = pDifferentHeaderPosition;

		// alternate chooses the _alt layout pair; otherwise the plain pair is used for both the
		// closed and dropdown views.
		if (alternate) {
	        layoutID = R.layout.apply_product_item_layout_alt;
	        dropdownLayoutID = R.layout.spinner_dropdown_item_layout_alt;
		}
		else {
            layoutID = R.layout.apply_product_item_layout;
            dropdownLayoutID = R.layout.spinner_dropdown_item_layout;
		}
	}

	@Override
	public int getCount() {
		return products.size();
	}


	@Override
	public Object getItem(int position) {
		return products.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they are not stable if the list is reordered.
		return position;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated and its holder tagged only when convertView is null; recycled rows
        // reuse the tagged holder.
        ViewHolder holder = null;

        // First let's verify the convertView is not null
        if (convertView == null) {
            // This a new view we inflate the new layout
            convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);
            // Now we can fill the layout with the right values
            TextView txtName = (TextView)convertView.findViewById(R.id.name);

            holder = new ViewHolder();
            holder.txtName = txtName;

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

		// Color and typeface are set on every bind, not only on inflation, so a recycled row never
		// keeps styling from an earlier use.
		holder.txtName.setTextColor(context.getResources().getColor(android.R.color.white));

        holder.txtName.setTypeface(tf);

        Product product = products.get(position);

		// Titles are upper-cased for display, e.g. "Savings Account" shows as "SAVINGS ACCOUNT";
		// the stored Product is unchanged.
		holder.txtName.setText(product.getTitle().toUpperCase());
		
        return convertView;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

		DropdownViewHolder holder = null;

		// First let's verify the convertView is not null
		if (convertView == null) {
			// This a new view we inflate the new layout
			convertView = LayoutInflater.from(context).inflate(dropdownLayoutID, parent, false);
			// Now we can fill the layout with the right values
			TextView txtName = (TextView) convertView.findViewById(R.id.name);
			TextView txtSeparator = (TextView) convertView.findViewById(R.id.separator);

			holder = new DropdownViewHolder();
			holder.txtName = txtName;
			holder.txtSeparator = txtSeparator;

			convertView.setTag(holder);
		}
		else {
			holder = (DropdownViewHolder) convertView.getTag();
		}

        holder.txtName.setTypeface(tf);

		holder.txtName.setTextColor(context.getResources().getColor(R.color.client_default_color));

        Product product = products.get(position);

		holder.txtName.setText(product.getTitle().toUpperCase());

        // The separator shows only on row 0, and only when differentHeaderPosition is set. It is
        // hidden explicitly otherwise, because a recycled row may have been row 0.
        if (differentHeaderPosition && position == 0) {
            holder.txtSeparator.setVisibility(View.VISIBLE);
        }
        else {
            holder.txtSeparator.setVisibility(View.GONE);
        }

        return convertView;
    }

	/**
	 * Returns the same live list the adapter renders, not a copy.
	 */
	public ArrayList<Product> getEvents() {
		return products;
	}

	private class DropdownViewHolder {
		TextView txtName, txtSeparator;
	}
	
	private class ViewHolder {
		TextView txtName;
	}

}
