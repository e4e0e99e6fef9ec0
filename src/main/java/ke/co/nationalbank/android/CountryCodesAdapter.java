/*
 * Binds Country entries to rows that show the country name and, when the adapter is built with
 * showDialingCode, the dialing code. Rows are recycled through a ViewHolder stored in the row tag.
 * The list is held by reference, so changes the caller makes to it appear after
 * notifyDataSetChanged.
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

public class CountryCodesAdapter extends BaseAdapter {

	private int downSampleImageWidth = 300;
	private int downSampleImageHeight = 300;
	protected static final long ANIM_DEFAULT_SPEED = 1000L;

	/**
	 * The list object the caller passed in. getCount and getView read it live, while size keeps
	 * only the count taken at construction.
	 */
	protected ArrayList<Country> countries;
	private Context context;

	private MyApplication app;

	protected int size;
	private boolean showDialingCode;

	private Typeface tf;
	private Typeface tf2;
	private int layoutID;

	public CountryCodesAdapter(Context context,
			MyApplication app, ArrayList<Country> data, boolean showDialingCode) {

		ArrayList<AppConfigs> sponsors = new ArrayList<AppConfigs>();
		this.context = context;
		this.countries = data;
		this.app = app;
		this.showDialingCode = showDialingCode;
		layoutID = R.layout.country_code_item_layout;
		Resources res = context.getResources();
		downSampleImageWidth = res
				.getInteger(R.integer.down_sample_headline_image_width);
		downSampleImageHeight = res
				.getInteger(R.integer.down_sample_headline_image_width);
		tf2 = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
		if (countries != null) {
			size = countries.size();
		}

	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(final int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so an id follows the row's place in the list, not the
		// country.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		View rootView = convertView;
		// ViewHolder
		final ViewHolder holder;
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(layoutID, parent,
					false);
			holder = new ViewHolder();
			holder.txtCountryName = (TextView) rootView
					.findViewById(R.id.country_name);
			holder.txtPhoneCode = (TextView) rootView
					.findViewById(R.id.phone_code);
			rootView.setTag(holder);
		} else {
			// On a recycled row, the holder was attached when the row was first inflated.
			holder = (ViewHolder) rootView.getTag();
		}
		holder.txtCountryName.setTypeface(tf2);
		holder.txtPhoneCode.setTypeface(tf);
		Country currentCountry = countries.get(position);
		holder.txtCountryName.setText(currentCountry.getCountryName());
		// Visibility is set in both branches because a recycled row may still carry another row's
		// state. The "" + turns a null dialing code into the text "null".
		if (showDialingCode) {
			holder.txtPhoneCode.setVisibility(View.VISIBLE);
			holder.txtPhoneCode.setText(""+currentCountry.getDialingCode());
		}
		else {
			holder.txtPhoneCode.setVisibility(View.GONE);
		}

		return rootView;
	}

	/**
	 * Filled once per inflated row and reused on every later bind.
	 */
	private class ViewHolder {
		TextView txtPhoneCode, txtCountryName;
	}

}
