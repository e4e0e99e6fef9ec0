/*
 * Binds the portfolio's stocks to an expandable list: each stock is a group row, and its
 * getChildItems() list supplies the child rows. Group rows show the code, name, price, share count
 * at cost, trade date and percentage gain, recomputed per stock from shares, cost and current
 * value. Child rows carry view, edit and delete links for their group's stock. View sets
 * StockDetailsActivity.currentStock before starting that activity, while edit and delete call into
 * StockPortfolioActivity, so the context passed in must be that activity. Both row types reuse
 * recycled views through holder objects kept in the view tag.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StockPortfolioAdapter extends BaseExpandableListAdapter {

	private MyApplication app;

	private Context context;
	/**
	 * The caller's list itself is kept, not a copy, so the group count and rows follow later
	 * changes to it once the list view redraws.
	 */
	private ArrayList<Stock> lstStocks;

	protected static final long ANIM_DEFAULT_SPEED = 1000L;

	/**
	 * Taken once in the constructor; it stays 0 when the list is null.
	 */
	protected int size;

	private DecimalFormat formatter, formatterWhole;

	private Typeface tf2;

	private Typeface tf;
	private Typeface tfThin;

	public StockPortfolioAdapter(Context context, MyApplication app,
			ArrayList<Stock> lstStocks, DecimalFormat formatter) {
		new ArrayList<Stock>();
		this.context = context;
		this.lstStocks = lstStocks;
		this.app = app;
		this.tf2 = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		this.tf = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/Roboto-Light.ttf");
		this.tfThin = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/Roboto-Thin.ttf");
		if (this.lstStocks != null)
			this.size = this.lstStocks.size();

		this.formatter = formatter;

		// Whole-number grouping for share counts; for example, 1500 prints as 1,500.
		this.formatterWhole = new DecimalFormat("#,###");
	}

	/**
	 * Caches the group row's views, so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		ImageView imgGroupIndicator;
		TextView txtGain, txtStockCode, txtStockSummary, txtStockValue,
				txtNumShares, txtTradeDate, txtSeparator;

	}

	private class ChildViewHolder {
		TextView txtLabelView, txtLabelEdit, txtLabelDelete;
		LinearLayout linkView, linkEdit, linkDelete;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.lstStocks.get(groupPosition).getChildItems().size();
	}

	@Override
	public StockPortfolioChildItem getChild(int groupPosition,
			int childPosition) {
		return this.lstStocks.get(groupPosition)
				.getChildItems().get(childPosition);
	}

	/**
	 * Ids are positions, which matches hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder childViewHolder;

		if (convertView == null) {
			LayoutInflater layoutInflator = LayoutInflater.from(this.context);
			convertView = layoutInflator.inflate(
					R.layout.stock_portfolio_child_item_layout, parent, false);

			childViewHolder = new ChildViewHolder();

			childViewHolder.txtLabelView = (TextView) convertView
					.findViewById(R.id.label_view);
			childViewHolder.txtLabelEdit = (TextView) convertView
					.findViewById(R.id.label_edit);
			childViewHolder.txtLabelDelete = (TextView) convertView
					.findViewById(R.id.label_delete);

			childViewHolder.linkView = (LinearLayout) convertView
					.findViewById(R.id.link_view);
			childViewHolder.linkEdit = (LinearLayout) convertView
					.findViewById(R.id.link_edit);
			childViewHolder.linkDelete = (LinearLayout) convertView
					.findViewById(R.id.link_delete);

			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		childViewHolder.txtLabelView.setTypeface(tf);
		childViewHolder.txtLabelEdit.setTypeface(tf);
		childViewHolder.txtLabelDelete.setTypeface(tf);

		StockPortfolioChildItem childItem = getChild(groupPosition,
				childPosition);

		// Listeners are set on every bind, not only on inflation, so a recycled row acts on its
		// current groupPosition.
		childViewHolder.linkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

				// StockDetailsFragment reads this static field when it fetches history, so it is
				// set before the activity starts.
				StockDetailsActivity.currentStock = getGroup(groupPosition);
				Intent stockDetailsIntent = new Intent(context,
						StockDetailsActivity.class);

				context.startActivity(stockDetailsIntent);
			}

		});

		childViewHolder.linkEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

				((StockPortfolioActivity) context)
						.editStockTradeDetails(getGroup(groupPosition));
			}

		});

		childViewHolder.linkDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

				((StockPortfolioActivity) context)
						.deleteStockTrade(getGroup(groupPosition));
			}

		});

		return convertView;
	}

	@Override
	public Stock getGroup(int groupPosition) {
		return this.lstStocks.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.lstStocks.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater layoutInflator = LayoutInflater.from(context);
			convertView = layoutInflator.inflate(
					R.layout.stock_portfolio_parent_item_layout, parent, false);

			holder = new ViewHolder();

			holder.imgGroupIndicator = (ImageView) convertView
					.findViewById(R.id.group_indicator);
			holder.txtStockCode = (TextView) convertView
					.findViewById(R.id.stock_name);
			holder.txtStockValue = (TextView) convertView
					.findViewById(R.id.stock_value);
			holder.txtGain = (TextView) convertView
					.findViewById(R.id.stock_gain);
			holder.txtNumShares = (TextView) convertView
					.findViewById(R.id.num_shares);
			holder.txtTradeDate = (TextView) convertView
					.findViewById(R.id.trade_date);
			holder.txtStockSummary = (TextView) convertView
					.findViewById(R.id.stock_summary);
			holder.txtSeparator = (TextView) convertView
					.findViewById(R.id.separator);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtStockCode.setTypeface(tf2);
		holder.txtStockValue.setTypeface(tf2);
		holder.txtGain.setTypeface(tf2);
		holder.txtNumShares.setTypeface(tf);
		holder.txtTradeDate.setTypeface(tf);
		holder.txtStockSummary.setTypeface(tf);

		Stock stock = lstStocks.get(groupPosition);

		// This is the gain for one stock. For example, 200 shares bought at 50 and now worth 45
		// give 10000 bought, 9000 current and a change of -1000, shown as -10.00% in the negative
		// color. A zero cost gives an infinite or NaN percentage rather than an exception.
		double totalBought = (stock.getNumberShares() * stock.getCostPerShare());
		double totalCurrent = (stock.getNumberShares() * stock.getValue());

		double change = totalCurrent - totalBought;
		double percentageChange = (change / totalBought) * 100;

		holder.txtStockCode.setText(stock.getStockCode());

		if (stock.getStockName() != null) {
			holder.txtStockSummary.setText(stock.getStockName());
		}

		holder.txtStockValue.setText(Utils.getDefaultCurrency(app) + " "
				+ formatter.format(stock.getValue()));

		holder.txtGain
				.setText(String.format("%.2f", percentageChange) + "%");

		holder.txtNumShares.setText(formatterWhole.format(stock
				.getNumberShares())
				+ " SHARES @ "
				+ Utils.getDefaultCurrency(app)
				+ " "
				+ formatter.format(stock.getCostPerShare()));

		// The trade date is hidden when it is empty or the literal text "null"; getTradeDate
		// itself must not return null, or equals throws.
		if (stock.getTradeDate().equals("") || stock.getTradeDate().equals("null")) {
			holder.txtTradeDate.setVisibility(View.GONE);
		} else {
			holder.txtTradeDate.setVisibility(View.VISIBLE);
			holder.txtTradeDate.setText(Utils.formatDate(stock.getTradeDate()));
		}

		// Change text color depending on gain
		if (percentageChange > 0) {
			holder.txtGain.setTextColor(context.getResources().getColor(
					R.color.stock_positive));
		} else if (percentageChange < 0) {
			holder.txtGain.setTextColor(context.getResources().getColor(
					R.color.stock_negative));
		} else {
			holder.txtGain.setTextColor(context.getResources().getColor(
					R.color.stock_neutral));
		}

		holder.imgGroupIndicator
				.setImageResource(isExpanded ? R.drawable.list_expanded
						: R.drawable.list_collapsed);

		// The separator is hidden under an expanded group and after the last group, and shown
		// between collapsed groups.
		if (isExpanded) {
			holder.txtSeparator.setVisibility(View.GONE);
		} else {
			if (groupPosition == lstStocks.size() - 1) {
				holder.txtSeparator.setVisibility(View.GONE);
			} else {
				holder.txtSeparator.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
