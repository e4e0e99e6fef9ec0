/*
 * Binds a list of Stock objects to rows. Each row shows the stock code, the name, the value and
 * the percentage gain. The text colour and a stats icon follow the sign of the gain. setData and
 * setDataAtBeginning merge new stocks into the backing list, skipping any already present, and
 * then refresh the list. getEvents returns that same list.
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

import java.util.ArrayList;
import java.util.List;

/**
 * A base adapter for interfacing data with the rendered view.
 */
public class StockAdapter extends BaseAdapter {

	protected ArrayList<Stock> stocks = new ArrayList<Stock>();
	private MyApplication app;
	private int layoutID;
	protected int size;
	protected static final long ANIM_DEFAULT_SPEED = 1000L;

	private Context context;

	private int downSampleImageWidth = 300;
	private int downSampleImageHeight = 300;
	private Typeface tf;
	private Typeface tf2;
	private Typeface tfThin;

	public StockAdapter(Context context, MyApplication app,
			ArrayList<Stock> data) {
		this.context = context;
		// The caller's list is used directly as the backing list. getCount, getItem and both merge
		// methods read or change it.
		this.stocks = data;
		this.app = app;
		this.layoutID = R.layout.stock_item_layout;

		Resources r = context.getResources();
		this.downSampleImageWidth = r
				.getInteger(R.integer.down_sample_headline_image_width);
		this.downSampleImageHeight = r
				.getInteger(R.integer.down_sample_headline_image_width);

		this.tf2 = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		this.tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
		this.tfThin = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Thin.ttf");

		if (stocks != null)
			size = stocks.size();
	}

	@Override
	public int getCount() {
		return stocks.size();
	}

	@Override
	public Object getItem(int position) {
		return stocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutID,
					parent, false);
			holder = new ViewHolder();

			holder.txtStockCode = (TextView) convertView
					.findViewById(R.id.stock_name);
			holder.txtStockSummary = (TextView) convertView
					.findViewById(R.id.stock_summary);
			holder.txtStockValue = (TextView) convertView
					.findViewById(R.id.stock_value);
			holder.txtStockValue2 = (TextView) convertView
					.findViewById(R.id.stock_value_2);
			holder.txtGain = (TextView) convertView
					.findViewById(R.id.stock_gain);
			holder.imgStockStats = (ImageView) convertView
					.findViewById(R.id.stats_image);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		holder.txtStockCode.setTypeface(tf);
		holder.txtStockValue.setTypeface(tf);
		holder.txtGain.setTypeface(tf);
		holder.txtStockValue2.setTypeface(tf);
		holder.txtStockSummary.setTypeface(tfThin);

		// Visibility is reset on every bind because the zero-gain branch below hides the stats
		// image, and a recycled row would otherwise keep it hidden. In both branches the second
		// value line is hidden and the value, gain and image are shown.
		if (StocksActivity.invokedFromStockPortfolio) {
			holder.txtStockValue2.setVisibility(View.GONE);

			holder.txtStockValue.setVisibility(View.VISIBLE);
			holder.txtGain.setVisibility(View.VISIBLE);
			holder.imgStockStats.setVisibility(View.VISIBLE);
		} else {
			holder.txtStockValue2.setVisibility(View.GONE);
			holder.txtStockValue.setVisibility(View.VISIBLE);
			holder.txtGain.setVisibility(View.VISIBLE);
			holder.imgStockStats.setVisibility(View.VISIBLE);
		}

		Stock stock = stocks.get(position);

		holder.txtStockCode.setText(stock.getStockCode());

		if (stock.getStockName() != null) {
			// A null name is replaced by an empty string so a recycled row doesn't keep the
			// previous stock's name.
			holder.txtStockSummary.setText(stock.getStockName());
		} else {
			holder.txtStockSummary.setText("");
		}

		// Doubles are concatenated as they are, so a value of 12.5 shows as "12.5" and a gain of
		// -3.0 shows as "-3.0%".
		holder.txtStockValue.setText(stock.getValue() + "");
		holder.txtGain.setText(stock.getPercentageGain() + "%");

		// This line is filled even though it stays hidden. It carries the app's default currency
		// before the value.
		holder.txtStockValue2.setText(Utils.getDefaultCurrency(app) + " "
				+ stock.getValue());

		// Above zero uses the positive colour and icon, and below zero the negative ones. Exactly
		// zero uses the theme colour and makes the image invisible while keeping its space.
		if (stock.getPercentageGain() > 0) {// Positive
			holder.txtGain.setTextColor(context.getResources().getColor(
					R.color.stock_positive));
			holder.imgStockStats.setImageResource(R.drawable.stock_stats_positive);
		} else if (stock.getPercentageGain() < 0) {
			holder.txtGain.setTextColor(context.getResources().getColor(
					R.color.stock_negative));
			holder.imgStockStats.setImageResource(R.drawable.stock_stats_negative);
		} else{
			holder.txtGain.setTextColor(context.getResources().getColor(
					R.color.theme_color_2));
			holder.imgStockStats.setVisibility(View.INVISIBLE);
		}

		return convertView;

	}

	/**
	 * Appends each stock not already present, in input order. Because Stock keeps identity
	 * equality, an equal but separate object is still added. The list is refreshed even when the
	 * input is null.
	 */
	public void setData(List<Stock> listTimelineItems) {

		if (listTimelineItems != null) {

			for (int i = 0; i < listTimelineItems.size(); i++) {

				Stock stock = listTimelineItems.get(i);

				if (!this.stocks.contains(stock))
					this.stocks.add(stock);
			}

		}
		this.notifyDataSetChanged();
	}

	/**
	 * Each stock is inserted at index 0 in turn, so the input order is reversed. With [C] already
	 * held, adding [A, B] gives [B, A, C].
	 */
	public void setDataAtBeginning(List<Stock> listTimelineItems) {

		if (listTimelineItems != null) {

			for (int i = 0; i < listTimelineItems.size(); i++) {

				Stock stock = listTimelineItems.get(i);

				if (!this.stocks.contains(stock))
					this.stocks.add(0, stock);
			}

		}
		this.notifyDataSetChanged();

	}

	/**
	 * Returns the live backing list, so changes to it affect the adapter directly.
	 */
	public ArrayList<Stock> getEvents() {
		return stocks;
	}

	private class ViewHolder {
		TextView txtStockCode;
		TextView txtStockSummary;
		TextView txtStockValue;
		TextView txtStockValue2;
		TextView txtGain;
		ImageView imgStockStats;
	}

}
