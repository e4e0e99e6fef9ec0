/*
 * Turns a list of products into cards for a list view, one card per product, showing its title,
 * its summary, an image loaded by Picasso when a URL is set, and one row for each nested item.
 * Card views are reused, and a ViewHolder stored in the view's tag saves repeating the lookups.
 * Each bind clears and rebuilds the item rows and either loads the image or cancels the pending
 * load. setData appends new products to the same list and then refreshes the view. The fonts are
 * loaded once in the constructor and shared by every card.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductCardAdapter extends BaseAdapter {

	private int downSampleImageWidth = 300;
	private int downSampleImageHeight = 300;
	
	/**
	 * tf (light) is used for the summary and the item rows, and tf2 (regular) for the card title.
	 */
	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;
	private MyApplication app;
	
	/**
	 * Holds the caller's list itself, so the products that setData appends are also visible to
	 * whoever passed the list in.
	 */
	protected ArrayList<Product> products = new ArrayList<Product>();
	protected int size;
	private Context context;

	
	public ProductCardAdapter(Context context, MyApplication app, ArrayList<Product> products) {
		this.context = context;
		this.products = products;
		this.app = app;
		
		Resources res = context.getResources();
		
		downSampleImageWidth = res.getInteger(R.integer.down_sample_headline_image_width);
		downSampleImageHeight = res.getInteger(R.integer.down_sample_headline_image_width);
		
		//text fonts
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

		if (products != null){
			size = this.products.size();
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
		// Uses the position as the id, so an item's id changes if products are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		LayoutInflater inflater = LayoutInflater.from(context);
		final Product product = products.get(position);

		// Item rows are rebuilt on every bind, so a recycled card shows the rows of its current
		// product.
		if (view == null) {
			view = inflater.inflate(R.layout.product_card_layout, parent, false);

			holder = new ViewHolder();
			holder.txtTitle = (TextView) view.findViewById(R.id.title);
			holder.viewGroupItems = (ViewGroup) view.findViewById(R.id.items);
			holder.txtSummary = (TextView) view.findViewById(R.id.summary);
			holder.imgProduct = (ImageView) view.findViewById(R.id.item_image);
			
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}

		holder.viewGroupItems.removeAllViews();
	
		//add items to event card
		for (Product item : product.getItems()){
			// Inflating against the item container with attachToRoot false applies that
			// container's layout params, and the row is then added explicitly below.
			View itemView = inflater.inflate(R.layout.product_card_item_layout, holder.viewGroupItems, false);
			TextView txtTitle = (TextView) itemView.findViewById(R.id.item_title);
			txtTitle.setTypeface(tf);
			txtTitle.setText(item.getTitle());
			
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
	
			holder.viewGroupItems.addView(itemView);
		}

		holder.txtTitle.setTypeface(tf2);
		holder.txtSummary.setTypeface(tf);
		holder.txtTitle.setLineSpacing(0, 1.5f);
		
		// If the URL is null or empty, any load still pending for this reused ImageView is
		// cancelled. Otherwise an image requested for an earlier product could arrive late and
		// replace the cleared drawable.
		if (product.getImageUrl() != null && !product.getImageUrl().equals("")){
			//load image to view using Picasso
			Picasso.get()
			.load(product.getImageUrl())
			.into(holder.imgProduct);

		} else {
			Picasso.get().cancelRequest(holder.imgProduct);
			holder.imgProduct.setImageDrawable(null);
		}

		//set product title
		holder.txtTitle.setText(product.getTitle());
		holder.txtSummary.setText(product.getSummary());
		
		return view;
	}

	/**
	 * adds the given products that this adapter doesn't hold yet
	 */
	public void setData(List<Product> n_products){
		// Each new product is checked with contains, which uses title equality, against the list
		// as it grows. A duplicate title inside n_products is therefore added only once. Each
		// check scans the whole list. The refresh below runs even when n_products is null.
		if(n_products != null){
			for(int i = 0; i < n_products.size(); i++){
				Product product = n_products.get(i);
				if(!products.contains(product)){
					products.add(product);
				}
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * set item colors
	 */
	private void setItemViewColors(TextView txtTitle, TextView txtNumber, int position){
		// Positions 0 to 7 each get their own colour, and any other position keeps the position-0
		// colour. The title uses the same colour as the number except at position 0, where it is
		// white; for example, position 3 gives both views the position-3 colour.
		int colorId =  R.color.digest_item_color_position_0;
		if (position == 0){
			colorId = R.color.digest_item_color_position_0;
		}else if (position == 1){
			colorId = R.color.digest_item_color_position_1;
		}else if (position == 2){
			colorId = R.color.digest_item_color_position_2;
		}else if (position == 3){
			colorId = R.color.digest_item_color_position_3;
		}else if (position == 4){
			colorId = R.color.digest_item_color_position_4;
		}else if (position == 5){
			colorId = R.color.digest_item_color_position_5;
		}else if (position == 6){
			colorId = R.color.digest_item_color_position_6;
		}else if (position == 7){
			colorId = R.color.digest_item_color_position_7;
		}
		
		int titleColorId = colorId;
		if (position == 0){
			titleColorId = android.R.color.white;
		}
		
		txtNumber.setTextColor(context.getResources().getColor(colorId));
		txtTitle.setTextColor(context.getResources().getColor(titleColorId));
	}
	
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public ArrayList<Product> getEvents() {
		return products;
	}

	/**
	 * Filled once when a card view is inflated and kept in its tag, so a reused view skips the
	 * findViewById calls.
	 */
	private class ViewHolder {
		TextView txtTitle;
		ViewGroup viewGroupItems;
		TextView txtSummary;
		ImageView imgProduct;
	}

}
