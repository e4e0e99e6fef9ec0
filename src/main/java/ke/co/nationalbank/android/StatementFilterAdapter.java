/*
 * Shows the filter labels as a list of rows, each with a checkbox. A row's checkbox is ticked only
 * when its position equals StatementFilterActivity.selectedIndex. Tapping a row or its checkbox
 * turns the position into a period choice, based on StatementFilterActivity.type. That choice is
 * written to static fields that DashboardActivity, ExpenseTrackerFragment or AnalyticsFragment
 * read later. The hosting activity then closes, so the context passed in must be an Activity.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A base adapter for interfacing data with the rendered view.
 */
public class StatementFilterAdapter extends BaseAdapter {

	protected ArrayList<String> filterItems = new ArrayList<String>();
	private int layoutID;
	protected int size;
	protected static final long ANIM_DEFAULT_SPEED = 1000L;

	private Context context;

	private int downSampleImageWidth = 300;
	private int downSampleImageHeight = 300;
	private Typeface tf;
	private Typeface tf2;
	private Typeface tfThin;

	public StatementFilterAdapter(Context context,
			ArrayList<String> data) {
		this.context = context;
		// The adapter keeps the caller's list itself. getCount and getItem read it directly, so a
		// null list throws there even though the size guard below allows it.
		this.filterItems = data;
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

		// size is read once here and is not updated when the list changes later.
		if (filterItems != null)
			size = filterItems.size();
	}

	@Override
	public int getCount() {
		return filterItems.size();
	}

	@Override
	public Object getItem(int position) {
		return filterItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable identity of their own, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means there is no recycled row, so a new one is inflated and its
		// views are cached in a tag. Later binds reuse them through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.statement_filter_item, parent, false);
			holder = new ViewHolder();

			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtTitle.setTypeface(tf);

		String title = filterItems.get(position);
		holder.txtTitle.setText(title.toUpperCase());
		
		// Set on every bind because a recycled row may still show the tick from another position.
		holder.checkBox.setChecked(position == StatementFilterActivity.selectedIndex);

		// New listeners are attached on every bind so the captured position matches the row now
		// shown, not the one the view was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onFilterItemSelected(position);
			}
		});

		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onFilterItemSelected(position);
			}
		});

		return convertView;

	}

	private class ViewHolder {
		TextView txtTitle;
		CheckBox checkBox;
	}

	/**
	 * Position maps to a period code. For type 1, position 2 gives SpendingPeriod(3,
	 * last3MonthsLabel, 2), position 1 gives (2, lastMonthLabel, 1), and any other position gives
	 * (1, thisMonthLabel, position). When type is neither 1 nor 2, nothing is stored, but the
	 * activity still finishes.
	 */
	private void onFilterItemSelected(int statementPeriodPosition) {

		if (StatementFilterActivity.type == 1) {
			if (statementPeriodPosition == 2)// Show last 3 months
				DashboardActivity.selectedSpendingPeriod = new SpendingPeriod(3,
						StatementFilterActivity.last3MonthsLabel,
						statementPeriodPosition);

			else if (statementPeriodPosition == 1)// Show last month
				DashboardActivity.selectedSpendingPeriod = new SpendingPeriod(2,
						StatementFilterActivity.lastMonthLabel,
						statementPeriodPosition);

			else // Show this month
				DashboardActivity.selectedSpendingPeriod = new SpendingPeriod(1,
						StatementFilterActivity.thisMonthLabel,
						statementPeriodPosition);

			// Flags the expense tracker to rebuild with the new period the next time it resumes.
			ExpenseTrackerFragment.reloadOnResume = true;
		} else if (StatementFilterActivity.type == 2) {
			// Position 2 sets statementPeriod to 3, position 1 sets it to 2, and any other
			// position sets it to 1.
			if (statementPeriodPosition == 2)// Show six months
				AnalyticsFragment.statementPeriod = 3;
			else if (statementPeriodPosition == 1)// Show three months
				AnalyticsFragment.statementPeriod = 2;
			else // Show two months
				AnalyticsFragment.statementPeriod = 1;

			AnalyticsFragment.reloadOnResume = true;
			// The position is kept so the analytics screen can tell which row was chosen.
			AnalyticsFragment.statementPeriodPosition = statementPeriodPosition;
		}

		((Activity) context).finish();
	}

}
