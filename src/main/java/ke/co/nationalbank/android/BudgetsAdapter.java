/*
 * Expandable-list adapter with one group row per budget category and a single child row for
 * editing that category's amount. Rows read categories by position from the static SparseArray
 * lstCategoryBudgets; each constructor call replaces it with the array passed in, so every
 * instance reads the most recently supplied one. The group row draws a bar for the share of the
 * budget spent next to a marker for how much of the month has passed. Its edit and delete links
 * ask the owning BudgetDetailsFragment to expand the row. The child row's save link writes the
 * typed amount into the category, and its cancel link asks the fragment to collapse the group.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;

public class BudgetsAdapter extends BaseExpandableListAdapter {

    /**
     * Static, so the array is shared across all adapter instances and replaced by each constructor
     * call.
     */
    public static SparseArray<TransactionCategory> lstCategoryBudgets = new SparseArray<TransactionCategory>();
    protected static final long ANIM_DEFAULT_SPEED = 1000;
    /**
     * Set once in the constructor and stays 0 for a null array; getGroupCount reads the array size
     * directly instead.
     */
    protected int size;
    private BudgetDetailsFragment budgetDetailsFragment;
    private Typeface tf, tf2, tfThin;
    private MyApplication app;
    private DecimalFormat formatterWhole;
    private DecimalFormat formatter;
    /**
     * Fonts are loaded through the fragment's resources, so the fragment must be attached when the
     * adapter is built.
     */
    public BudgetsAdapter(BudgetDetailsFragment budgetDetailsFragment, MyApplication app, SparseArray<TransactionCategory> items, DecimalFormat formatter) {
        this.budgetDetailsFragment = budgetDetailsFragment;
        lstCategoryBudgets = items;
        this.app = app;
        tf2 = Typeface.createFromAsset(budgetDetailsFragment.getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(budgetDetailsFragment.getResources().getAssets(), "fonts/Roboto-Light.ttf");
        tfThin = Typeface.createFromAsset(budgetDetailsFragment.getResources().getAssets(), "fonts/Roboto-Thin.ttf");

        if (lstCategoryBudgets != null)
            size = lstCategoryBudgets.size();

        this.formatter = formatter;
        formatterWhole = new DecimalFormat("#,###");

    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {


        final ChildViewHolder holder;


        // The view-holder pattern: the layout is inflated and its children looked up only for a
        // new row, and recycled rows reuse the holder stored in the tag.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(budgetDetailsFragment.getActivity()).inflate(R.layout.budget_child_item_layout, viewGroup, false);

            holder.txtLinkSaveLabel = (TextView) convertView.findViewById(R.id.action_save);
            holder.txtLinkCancelLabel = (TextView) convertView.findViewById(R.id.action_cancel);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.linkSave = (RelativeLayout) convertView.findViewById(R.id.link_action_save);
            holder.linkCancel = (RelativeLayout) convertView.findViewById(R.id.link_action_cancel);
            holder.txtAmount = (EditText) convertView.findViewById(R.id.amount);

            convertView.setTag(holder);

        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.txtLinkSaveLabel.setTypeface(tf);
        holder.txtLinkCancelLabel.setTypeface(tf);
        holder.txtTitle.setTypeface(tf2);

        // valueAt takes the position in key order, so group positions map to array slots rather
        // than to the SparseArray keys.
        TransactionCategory category = lstCategoryBudgets.valueAt(groupPosition);

        // The amount is shown truncated to a whole number, e.g. 1500.75 becomes "1500"; an amount
        // of 0 or less shows an empty field.
        if (category.getAmount() > 0) {
            holder.txtAmount.setText((long) category.getAmount() + "");
        } else {
            holder.txtAmount.setText("");
        }
        holder.txtTitle.setText("BUDGET AMOUNT (" + Utils.getDefaultCurrency(app) + ")");


        // Listeners are set on every bind because recycled views must capture the current
        // groupPosition and holder.
        holder.linkSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amt = holder.txtAmount.getText().toString();
                // Empty text leaves the amount unchanged; text that is not a number makes
                // Double.parseDouble throw NumberFormatException.
                if (!amt.equals("")) {
                    double amount = Double.parseDouble(amt);
                    // Writes into the shared category object in place; the group stays expanded
                    // and no data-set change is signalled here.
                    lstCategoryBudgets.valueAt(groupPosition).setAmount(amount);

                }
            }
        });
        holder.linkCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the fragment, which collapses this group without clearing its
                // recorded previous position.
                budgetDetailsFragment.expandGroup(groupPosition, false);
            }
        });
        return convertView;
    }


    @Override
    public TransactionCategory getGroup(int i) {
        return lstCategoryBudgets.get(i);
    }

    @Override
    public int getGroupCount() {
        // Read live from the array, so replacing or resizing it changes the count on the next
        // layout pass.
        return lstCategoryBudgets.size();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {


        final ViewHolder holder;


        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(budgetDetailsFragment.getActivity()).inflate(R.layout.budget_parent_item_layout, viewGroup, false);

            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtTotalExpenses = (TextView) convertView.findViewById(R.id.expenses_total);
            holder.txtBudgetTotal = (TextView) convertView.findViewById(R.id.budget_total);
            holder.txtBudgetsIndicator = (TextView) convertView.findViewById(R.id.budgets_indicator);
            holder.layoutBudgetsTodayIndicator = (LinearLayout) convertView.findViewById(R.id.budgets_today_indicator);
            holder.txtBudgetsSeparator = (TextView) convertView.findViewById(R.id.budget_total_separator);
            holder.txtSeparator = (TextView) convertView.findViewById(R.id.separator);
            holder.linkView = (LinearLayout) convertView.findViewById(R.id.link_view);
            holder.linkEdit = (LinearLayout) convertView.findViewById(R.id.link_edit);
            holder.linkDelete = (LinearLayout) convertView.findViewById(R.id.link_delete);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtTitle.setTypeface(tf2);
        holder.txtTotalExpenses.setTypeface(tf2);
        holder.txtTotalExpenses.setTypeface(tf2);
        holder.txtBudgetTotal.setTypeface(tf2);
        holder.txtBudgetsSeparator.setTypeface(tf2);

        // Same position-to-slot mapping as in getChildView, so group and child rows show the same
        // category.
        TransactionCategory category = lstCategoryBudgets.valueAt(groupPosition);


        holder.txtTitle.setText(category.getName().toUpperCase());

        // Percent of budget spent. An expense of 750 against 1000 gives 75. The value is capped at
        // 100. An amount of 0 gives Infinity, which is capped, or NaN when the expense is also 0,
        // which is treated as 0.
        float budgetsIndicatorWeight = (float) (category.getTotalExpense() / category.getAmount()) * 100;
        if (budgetsIndicatorWeight >= 100) {
            budgetsIndicatorWeight = 100;
        } else if (Float.isNaN(budgetsIndicatorWeight)) {
            budgetsIndicatorWeight = 0;
        }
        LinearLayout.LayoutParams budgetsIndicatorParams = (LinearLayout.LayoutParams) holder.txtBudgetsIndicator.getLayoutParams();
        budgetsIndicatorParams.weight = budgetsIndicatorWeight;
        holder.txtBudgetsIndicator.setLayoutParams(budgetsIndicatorParams);

        // Today's marker is the day of the month over the days in the month, times 100, using the
        // default time zone; day 15 of a 30-day month gives 50.
        Calendar calendar = Calendar.getInstance();
        float totalDaysCurrentMonth = (float) calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        float totalDaysElapsed = (float) calendar.get(Calendar.DAY_OF_MONTH);
        float todayRefWeight = (totalDaysElapsed / totalDaysCurrentMonth) * 100;


        LinearLayout.LayoutParams budgetsTodayIndicatorParams = (LinearLayout.LayoutParams) holder.layoutBudgetsTodayIndicator.getLayoutParams();
        budgetsTodayIndicatorParams.weight = todayRefWeight;
        holder.layoutBudgetsTodayIndicator.setLayoutParams(budgetsTodayIndicatorParams);


        // Green only when the month's share strictly exceeds the spent share: today 50 with 40
        // spent is green, while 50 or more spent is red, ties included.
        if (todayRefWeight > budgetsIndicatorWeight)
            holder.txtBudgetsIndicator.setBackgroundResource(R.drawable.card_bg_rect_loan_header_green);
        else
            holder.txtBudgetsIndicator.setBackgroundResource(R.drawable.card_bg_rect_loan_header_budgets_red);

        // The fragment's shared US formatter, so 12500 shows as "12,500".
        holder.txtTotalExpenses.setText(formatter.format(category.getTotalExpense()));
        holder.txtBudgetTotal.setText(formatter.format(category.getAmount()));


        // The separator is hidden while the group is expanded, so the child row joins it directly.
        if (isExpanded) {
            holder.txtSeparator.setVisibility(View.GONE);
        } else {
            holder.txtSeparator.setVisibility(View.VISIBLE);
        }

        // Edit and delete both expand this group; the fragment collapses whichever group was open
        // before.
        holder.linkEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                budgetDetailsFragment.expandGroup(groupPosition, true);
            }
        });
        holder.linkDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                budgetDetailsFragment.expandGroup(groupPosition, true);
            }
        });
        return convertView;
    }

    @Override
    public String getChild(int i, int i2) {
        return "";
    }

    @Override
    public long getChildId(int i, int i2) {
        return i2;
    }

    @Override
    public int getChildrenCount(int i) {
        // Every group has exactly one child, the amount editor; getChild's return value is not
        // used to build it.
        return 1;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    /**
     * Stable IDs here are simply the group and child positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return true;
    }

    /**
     * Caches the group row's child views so getGroupView skips the lookups on recycled rows.
     */
    private class ViewHolder {
        TextView txtTitle;
        TextView txtSeparator;
        TextView txtTotalExpenses;
        TextView txtBudgetTotal;
        TextView txtBudgetsIndicator;
        LinearLayout layoutBudgetsTodayIndicator;
        TextView txtBudgetsSeparator;
        LinearLayout linkView;
        LinearLayout linkEdit;
        LinearLayout linkDelete;
    }

    /**
     * Caches the editor row's views, including the amount field that the save listener reads.
     */
    private class ChildViewHolder {
        TextView txtLinkSaveLabel;
        TextView txtLinkCancelLabel;
        TextView txtTitle;
        RelativeLayout linkSave;
        RelativeLayout linkCancel;
        EditText txtAmount;
    }

}
