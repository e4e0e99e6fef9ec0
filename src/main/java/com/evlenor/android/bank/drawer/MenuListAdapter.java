/*
 * Backs the navigation drawer list. Each title becomes one row inflated from the drawer item
 * layout, and its child views are cached in a holder attached to the row, so recycled rows skip
 * the lookups. The constructor picks two header positions from the dial code and login state.
 * getView compares each position against them when setting separators. The lock check in getView
 * reads the static login flag on HomeActivity at draw time, not the constructor argument.
 */
package com.evlenor.android.bank.drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ke.co.nationalbank.android.HomeActivity;
import ke.co.nationalbank.android.R;

public class MenuListAdapter extends BaseAdapter {
 

	/**
	 * Defaults that the constructor reassigns on every path.
	 */
	protected int HEADER_POSITION_1 = 2;
	protected int HEADER_POSITION_2 = 133;
	
	String[] mTitle;
	int[] mIcon;

	Context context;
	private Typeface lightTypeface, regularTypeface;

	/**
	 * custDialCode must be non-null, since equals is called on it. Codes 250, 255, 256 and 257, or
	 * any code while logged out, give positions 133 and 88; for example, code 254 while logged in
	 * gives 2 and 133.
	 */
	public MenuListAdapter(Context context, String[] title, int[] icon, String custDialCode, boolean userLoggedIn){
		this.context = context;
		mTitle = title;
		mIcon = icon;
		
		if( custDialCode.equals("250") || custDialCode.equals("256") || custDialCode.equals("255") || custDialCode.equals("257") ){
			HEADER_POSITION_1 = 133;
			HEADER_POSITION_2 = 88;
		}else{
			if(userLoggedIn){
				HEADER_POSITION_1 = 2;
				HEADER_POSITION_2 = 133;
			}else{
				HEADER_POSITION_1 = 133;
				HEADER_POSITION_2 = 88;
			}
		}
		
		lightTypeface = Typeface
				.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
	}

	@Override
	public int getCount() {
		// The count comes from the title array alone, so the titles must be non-null.
		return mTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitle[position];
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable if the array changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its holder is stored with setTag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawer_list_item, parent,
					false);
			holder = new ViewHolder();

			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.drawer_title);
			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.drawer_icon);
			holder.imgLock = (ImageView) convertView
					.findViewById(R.id.drawer_lock);
			holder.layoutListItem = (RelativeLayout) convertView
					.findViewById(R.id.list_item_holder);
			holder.txtSeparator1 = (TextView) convertView
					.findViewById(R.id.separator_1);
			holder.txtSeparator2 = (TextView) convertView
					.findViewById(R.id.separator_2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Titles are parsed as HTML, so any markup in them is rendered.
		holder.txtTitle.setText(Html.fromHtml(mTitle[position]));
		if(HomeActivity.userLoggedIn){
			holder.imgLock.setVisibility(View.GONE);
		}else{
			if(position < HEADER_POSITION_1 ){
				holder.imgLock.setVisibility(View.VISIBLE);
			}else{
				holder.imgLock.setVisibility(View.GONE);
			}
		}
		
		// Whatever the branch above chose, every row ends with its lock and icon hidden.
		holder.imgLock.setVisibility(View.GONE);
		holder.imgIcon.setVisibility(View.GONE);
		
		if(position == HEADER_POSITION_1 || position == HEADER_POSITION_2 ){
			holder.txtSeparator1.setVisibility(View.GONE);
			holder.txtSeparator2.setVisibility(View.VISIBLE);
		}else{
			holder.txtSeparator1.setVisibility(View.VISIBLE);
			holder.txtSeparator2.setVisibility(View.GONE);

			// Non-header rows get a fixed height from the dimension resource, rounded to whole
			// pixels.
			int listItemHeight = context.getResources().getDimensionPixelOffset(R.dimen.drawer_list_item_height);
			holder.layoutListItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,listItemHeight));
			if(position == HomeActivity.currentDrawerPosition){

			}else{

			}
		}
		
		// Every row ends with the second separator shown and the first hidden, whichever branch
		// ran above.
		holder.txtSeparator2.setVisibility(View.VISIBLE);
		holder.txtSeparator1.setVisibility(View.GONE);

		holder.txtTitle.setTypeface(lightTypeface);
		return convertView;
	}

	private class ViewHolder {

		ImageView imgIcon, imgLock;
		TextView txtTitle, txtSeparator1, txtSeparator2;
		RelativeLayout layoutListItem;
	}
}
