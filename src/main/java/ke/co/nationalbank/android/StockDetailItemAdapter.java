/*
 * Builds one history row per Stock record. Each row shows a date split into two lines by
 * Utils.getStockDates, the value with a fixed currency prefix, and the percentage gain. The sign
 * of the absolute gain picks the text colour, the circle outline and the indicator icon. setData
 * appends records not already present and refreshes the list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A base adapter for interfacing data with the rendered view.
 */
public class StockDetailItemAdapter extends BaseAdapter {

	protected ArrayList<Stock> stockItems = new ArrayList<Stock>();
	private MyApplication app;
	private int layoutID;
	protected int size;
	protected static final long ANIM_DEFAULT_SPEED = 1000L;

	private Context context;

	private int downSampleImageWidth = 300;
	private int downSampleImageHeight = 300;
	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;

	public StockDetailItemAdapter(Context context, MyApplication app,
			ArrayList<Stock> data) {
		this.context = context;
		// The caller's list becomes the backing list. setData adds to it in place.
		this.stockItems = data;
		this.app = app;
		this.layoutID = R.layout.stock_detail_item_layout;

		Resources r = context.getResources();
		this.downSampleImageWidth = r
				.getInteger(R.integer.down_sample_headline_image_width);
		this.downSampleImageHeight = r
				.getInteger(R.integer.down_sample_headline_image_width);

		this.tf3 = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Medium.ttf");
		this.tf2 = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		this.tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");

		if (stockItems != null)
			size = stockItems.size();
	}

	@Override
	public int getCount() {
		return stockItems.size();
	}

	@Override
	public Object getItem(int position) {
		return stockItems.get(position);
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

			holder.layoutCircleHolder = (RelativeLayout) convertView
					.findViewById(R.id.timeline_circle);
			holder.txtImageAlt = (TextView) convertView
					.findViewById(R.id.image_alt);
			holder.txtDate = (TextView) convertView.findViewById(R.id.date);
			holder.txtSummary = (TextView) convertView
					.findViewById(R.id.summary);
			holder.txtAmount = (TextView) convertView
					.findViewById(R.id.amount);
			holder.txtDate2 = (TextView) convertView
					.findViewById(R.id.date_2);
			holder.imgGain = (ImageView) convertView
					.findViewById(R.id.image_gain);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		holder.txtSummary.setTypeface(tf);

		holder.txtDate.setTypeface(tf);
		holder.txtAmount.setTypeface(tf3);
		// This second setTypeface replaces the one just above, so the date shows in the regular
		// face.
		holder.txtDate.setTypeface(tf2);

		holder.txtImageAlt.setTypeface(tf2);
		// Set visible on every bind so the circle always shows.
		holder.txtImageAlt.setVisibility(View.VISIBLE);

		Stock statementItem = stockItems.get(position);

		// Utils.getStockDates must return at least two entries. Index 0 fills the first date line
		// and index 1 the second.
		ArrayList<String> dates = Utils.getStockDates(statementItem
				.getDate());

		holder.txtDate.setText(dates.get(0).toUpperCase());
		holder.txtDate2.setText(dates.get(1).toUpperCase());
		// The currency prefix is fixed here, not taken from the app settings.
		holder.txtAmount.setText("KES " + statementItem.getValue());
		holder.txtSummary.setText((statementItem.getPercentageGain() + "%"));
		// A recycled row may have had the summary hidden
		holder.txtSummary.setVisibility(View.VISIBLE);

		// The branch tests getGain, while the shown text is getPercentageGain. A positive gain
		// gets the credit styling, a negative one the red debit styling, and zero hides both the
		// summary and the indicator.
		if (statementItem.getGain() > 0) {// Credit
			holder.txtSummary.setTextColor(context.getResources().getColor(
					R.color.stock_positive));

			holder.txtImageAlt
					.setBackgroundResource(R.drawable.circle_outline_acc_acivity_list);
			holder.imgGain.setImageResource(R.drawable.credit_indicator_3);
			// The indicator is shown again here because the zero branch may have hidden it on a
			// recycled row.
			holder.imgGain.setVisibility(View.VISIBLE);

		} else if (statementItem.getGain() < 0) {
			holder.txtSummary.setTextColor(context.getResources().getColor(
					R.color.red_text_color));

			holder.txtImageAlt
					.setBackgroundResource(R.drawable.circle_outline_acc_acivity_red);
			holder.imgGain.setImageResource(R.drawable.debit_indicator_3);
			holder.imgGain.setVisibility(View.VISIBLE);

		} else {
			holder.txtSummary.setVisibility(View.GONE);

			holder.txtImageAlt
					.setBackgroundResource(R.drawable.circle_outline_acc_acivity_blue);

			holder.imgGain.setVisibility(View.GONE);
		}

		return convertView;

	}

	/**
	 * The parameter shadows the field, so this.stockItems is the backing list and stockItems is
	 * the input. New records are added only when that exact instance isn't already held.
	 */
	public void setData(ArrayList<Stock> stockItems) {

		if (stockItems != null) {
			for (int i = 0; i < stockItems.size(); i++) {
				Stock statementItem = stockItems.get(i);
				if (!this.stockItems.contains(statementItem))
					this.stockItems.add(statementItem);
			}
		}
		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		RelativeLayout layoutCircleHolder;
		TextView txtImageAlt;
		TextView txtDate;
		TextView txtSummary;
		TextView txtAmount;
		TextView txtDate2;
		ImageView imgGain;
	}

}
