/*
 * Backs an expandable list in which each group is one month's activity and each child is one of
 * that month's transactions. A group row shows the month name, the credit and debit totals in the
 * app's default currency, and two ring-style pie charts giving each side's share of the month's
 * turnover. Tapping a chart or a total publishes the month and a transaction type through static
 * fields of TransactionsFragment, then starts TransactionsActivity. Child rows show an indicator
 * icon chosen by transaction type, the narration, a converted date and the amount in the
 * transaction's own currency. Both row kinds reuse recycled views through tag-held view holders,
 * and every bind resets text, typefaces, charts and listeners so a recycled row shows its current
 * item.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Group and child data come from the list copied at construction, and no method here adds to or
 * removes from it, so the set and order of groups is fixed for the adapter's lifetime.
 */
public class MonthlyActivityAdapter extends BaseExpandableListAdapter {

    /**
     * Group count captured at construction; getGroupCount reads the list directly instead.
     */
    protected int size;
    /**
     * The adapter's own list: the constructor copies the caller's elements into it, so later adds
     * or removals on the caller's list do not reach the adapter, though the MonthActivity objects
     * themselves are shared.
     */
    private ArrayList<MonthActivity> monthActivities = new ArrayList<>();
    private Context context;
    protected static final long ANIM_DEFAULT_SPEED = 1000;
    private MyApplication app;
    private Typeface typefaceRegular;
    private Typeface typefaceLight;
    private int downSampleImageWidth = 300;//Width of the image thumbnail
    private int downSampleImageHeight = 300;//Height of the image thumbnail
    /**
     * The caller supplies the largest credit and debit figures; highestAmount holds whichever is
     * larger.
     */
    private double highestCredit, highestDebit, highestAmount;
    /**
     * One formatter instance formats every amount, in group and child rows alike.
     */
    private DecimalFormat formatter;

    /**
     * The typefaces are loaded from assets once here, so binding rows does not reopen the font
     * files for every view.
     */
    public MonthlyActivityAdapter(Context context, MyApplication app, ArrayList<MonthActivity> monthActivities, double higestCredit, double highestDebit, DecimalFormat formatter) {
        this.context = context;
        this.monthActivities.addAll(monthActivities);
        this.highestCredit = higestCredit;
        this.highestDebit = highestDebit;
        // Example: a highest credit of 5000.0 and a highest debit of 7200.5 give highestAmount
        // 7200.5; equal values give the same number either way.
        if (this.highestCredit > this.highestDebit) {
            highestAmount = this.highestCredit;
        } else {
            highestAmount = this.highestDebit;
        }
        this.app = app;

        Resources resources = context.getResources();
        downSampleImageWidth = resources.getInteger(R.integer.down_sample_headline_image_width);
        downSampleImageHeight = resources.getInteger(R.integer.down_sample_headline_image_width);
        typefaceRegular = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Regular.ttf");
        typefaceLight = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Light.ttf");

        if (this.monthActivities != null) {
            size = this.monthActivities.size();
        }
        this.formatter = formatter;
    }

    /**
     * Caches the group row's views so findViewById runs only when a row is first inflated, not on
     * each rebind.
     */
    private class ViewHolder {
        TextView txtMonth, txtAmountCredits, txtAmountDebits;
        PieChart chartCredits, chartDebits;
    }

    /**
     * Same caching for transaction rows; txtTitle and txtNarration are looked up with the same
     * view id, so both refer to one TextView.
     */
    private class ChildViewHolder {
        TextView txtTitle, txtNarration, txtDate, txtAmount;
        TextView txtDate2, txtAmount2;
        ImageView imgCreditIndicator;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes from getTransactions(), while getChild indexes getTransactionsAlt(), so
        // every index below this count must also be valid in that second list.
        return monthActivities.get(groupPosition).getTransactions().size();
    }

    @Override
    public Transaction getChild(int groupPosition, int childPosition) {
        return monthActivities.get(groupPosition).getTransactionsAlt().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within a group, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        // Inflates only when no recycled view is offered; passing false for attachToRoot lets the
        // list attach the row itself while the parent still supplies layout params.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.transaction_item_layout, parent, false);
            viewHolder = new ChildViewHolder();
            viewHolder.txtTitle = (TextView) convertView
                    .findViewById(R.id.narration);
            viewHolder.txtNarration = (TextView) convertView.findViewById(R.id.narration);
            viewHolder.txtDate = (TextView) convertView
                    .findViewById(R.id.date);
            viewHolder.txtDate2 = (TextView) convertView
                    .findViewById(R.id.date_2);
            viewHolder.txtAmount = (TextView) convertView
                    .findViewById(R.id.amount);
            viewHolder.txtAmount2 = (TextView) convertView
                    .findViewById(R.id.amount_2);
            viewHolder.imgCreditIndicator = (ImageView) convertView
                    .findViewById(R.id.credit_indicator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Typefaces are applied on every bind, not only at inflation, so fresh and recycled rows
        // end up with the same fonts.
        viewHolder.txtNarration.setTypeface(typefaceRegular);
        viewHolder.txtDate.setTypeface(typefaceRegular);
        viewHolder.txtAmount.setTypeface(typefaceRegular);

        Transaction transaction = getChild(groupPosition, childPosition);

        // Only an exact match to the credit type constant gets the credit indicator; any other
        // type string gets the debit one.
        viewHolder.imgCreditIndicator.setImageResource(determineImageResource(transaction.getType()));

        viewHolder.txtNarration.setText(transaction.getNarration());
        viewHolder.txtDate.setText(Utils.convertT24DateStringToDate(transaction.getDate()).toUpperCase() + "");
        // The amount text is the transaction's own currency, a space, then the formatter's output;
        // for example, USD and 1500.5 with a pattern such as #,##0.00 give "USD 1,500.50".
        viewHolder.txtAmount.setText(transaction.getCurrency() + " " + formatter.format(transaction.getAmount()));

        return convertView;
    }

    @Override
    public int getGroupCount() {
        return monthActivities.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public MonthActivity getGroup(int groupPosition) {
        return monthActivities.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.monthly_activity_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtMonth = (TextView) convertView
                    .findViewById(R.id.month_name);
            viewHolder.txtAmountCredits = (TextView) convertView.findViewById(R.id.amount_credit);
            viewHolder.txtAmountDebits = (TextView) convertView.findViewById(R.id.amount_debit);
            viewHolder.chartCredits = (PieChart) convertView.findViewById(R.id.pie_chart_credit);
            viewHolder.chartDebits = (PieChart) convertView.findViewById(R.id.pie_chart_debit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txtMonth.setTypeface(typefaceLight);
        viewHolder.txtAmountCredits.setTypeface(typefaceRegular);
        viewHolder.txtAmountDebits.setTypeface(typefaceRegular);

        final MonthActivity monthActivity = getGroup(groupPosition);

        viewHolder.txtMonth.setText(monthActivity.getMonth().toUpperCase());
        // Group totals use the app-wide default currency from Utils, not a per-transaction
        // currency.
        viewHolder.txtAmountCredits.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(monthActivity.getTotalCredits()));
        viewHolder.txtAmountDebits.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(monthActivity.getTotalDebits()));
        // Both charts are rebuilt on every bind because a recycled row still carries the previous
        // month's slices and centre text.
        setupPieChart(viewHolder.chartCredits, monthActivity, true);
        setupPieChart(viewHolder.chartDebits, monthActivity, false);

        // Listeners are replaced on each bind and close over this bind's final monthActivity, so a
        // recycled row opens the month it currently shows rather than the month it was created
        // for.
        viewHolder.chartCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransactions(monthActivity, Transaction.TRANSACTION_TYPE_CREDIT);
            }
        });

        viewHolder.chartDebits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransactions(monthActivity, Transaction.TRANSACTION_TYPE_DEBIT);
            }
        });

        // The amount texts repeat the chart taps, so either target opens the same list filtered by
        // type.
        viewHolder.txtAmountCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransactions(monthActivity, Transaction.TRANSACTION_TYPE_CREDIT);
            }
        });

        viewHolder.txtAmountDebits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransactions(monthActivity, Transaction.TRANSACTION_TYPE_DEBIT);
            }
        });

        return convertView;
    }

    private void openTransactions(MonthActivity monthActivity, String type) {
        // The selected month and type are passed through static fields, so they must be assigned before the
        // activity starts and reads it.
        TransactionsFragment.monthActivity = monthActivity;
        TransactionsFragment.type = type;

        Intent intent = new Intent(context, TransactionsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Calls equals on the argument, so a null type throws NullPointerException.
     */
    private int determineImageResource(String type) {
        if (type.equals(Transaction.TRANSACTION_TYPE_CREDIT)) {
            return R.drawable.credit_indicator_7;
        } else {
            return R.drawable.debit_indicator_7;
        }
    }

    /**
     * Configures one of the two ring charts. The chart's side picks the colour and the numerator
     * of the centre percentage; legend, description, rotation and touch are turned off;
     * setChartData then supplies the two slices.
     */
    private void setupPieChart(PieChart mChart, MonthActivity monthActivity, boolean isCreditChart) {
        mChart.setUsePercentValues(false);
        mChart.setDrawSliceText(false);
        mChart.setCenterTextSize(20f);

        int color;
        // In both branches secondValue is the month's credits and thirdValue its debits, so the
        // denominator is always the month's total turnover.
        double firstValue, secondValue, thirdValue;
        if (isCreditChart) {
            color = ContextCompat.getColor(context, R.color.client_default_color);
            firstValue = monthActivity.getTotalCredits();
            secondValue = monthActivity.getTotalCredits();
            thirdValue = monthActivity.getTotalDebits();
        } else {
            color = ContextCompat.getColor(context, R.color.red_text_color);
            firstValue = monthActivity.getTotalDebits();
            secondValue = monthActivity.getTotalCredits();
            thirdValue = monthActivity.getTotalDebits();
        }
        mChart.setDrawCenterText(true);
        // Example: credits 300 and debits 100 give 300/400, shown as 75% on the credit chart, and
        // 100/400, shown as 25% on the debit chart. With both totals zero the division yields NaN,
        // and Math.round(NaN) returns 0, so the text reads 0%.
        mChart.setCenterText(Math.round((firstValue / (secondValue + thirdValue)) * 100) + "%");
        mChart.setCenterTextColor(color);
        mChart.setCenterTextTypeface(typefaceLight);
        // A 96% hole leaves a thin ring around the centre percentage.
        mChart.setHoleRadius(96f);

        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
        mChart.setDescription("");
        mChart.setRotationEnabled(false);
        mChart.setTouchEnabled(false);
        // When a non-null entry is selected, the listener sets the shared static
        // AccountActivityListActivity.actionBarTitle; a null entry or an empty selection changes
        // nothing.
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                if (e == null) {
                    return;
                } else {
                    AccountActivityListActivity.actionBarTitle = "Activity";
                }
            }

            @Override
            public void onNothingSelected() {

            }

        });

        // Data is attached before the legend's form and position are set; the legend disabled
        // above keeps these settings.
        setChartData(mChart, monthActivity, isCreditChart);
        legend = mChart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormToTextSpace(15f);
        legend.setFormSize(12f);
        mChart.invalidate();
    }

    /**
     * Builds a two-slice data set. Slice 0 is this chart's side (credits or debits) in that side's
     * colour, and slice 1 is the rest of the month's total in the neutral colour, so the coloured
     * arc's share matches the centre percentage.
     */
    private void setChartData(PieChart chart, MonthActivity monthActivity, boolean isCreditChart) {
        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.clear();

        float valueOne, valueTwo;
        // Values are narrowed to float because chart entries hold floats.
        valueTwo = (float) (monthActivity.getTotalCredits() + monthActivity.getTotalDebits());

        String name;
        if (isCreditChart) {
            valueOne = (float) (monthActivity.getTotalCredits());
            colors.add(ContextCompat.getColor(context, R.color.client_default_color));
            name = "CREDIT";
        } else {
            valueOne = (float) (monthActivity.getTotalDebits());
            colors.add(ContextCompat.getColor(context, R.color.red_text_color));
            name = "DEBIT";
        }
        colors.add(ContextCompat.getColor(context, R.color.chart_neutral));
        // valueTwo starts as credits plus debits and then has this side subtracted, leaving the
        // other side's total; for example, on the debit chart with credits 300 and debits 100,
        // valueOne is 100 and valueTwo is 300.
        valueTwo = valueTwo - valueOne;
        yVals1.add(new Entry(valueOne, 0));
        Log.e(">>>>>> ", ">>>>>>>value: " + valueOne);
        Log.e(">>>>>> ", ">>>>>>>total-value: " + valueTwo);
        xVals.add(name);
        // The second x label is the literal text NaN; slice text and values are switched off for
        // this chart.
        xVals.add("NaN");

        yVals1.add(new Entry(valueTwo, 1));

        // create pie data set
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(0f);

        dataSet.setColors(colors);

        // instantiate pie data object now
        PieData data = new PieData(xVals, dataSet);
        data.setDrawValues(false);

        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);

        // update pie chart
        chart.invalidate();
    }

}
