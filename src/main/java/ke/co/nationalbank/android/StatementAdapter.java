/*
 * Feeds a ListView with one row per MonthActivity: a formatted month header, plus one inflated
 * detail row per transaction stacked in a LinearLayout. Rows are recycled through a ViewHolder
 * kept in the view's tag, while the detail rows are rebuilt on every bind. All amounts share one
 * DecimalFormat built in the constructor.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class StatementAdapter extends BaseAdapter
{
    /**
     * US-locale format with ',' grouping: 1234567.5 becomes "1,234,567.5", and at most three
     * fraction digits are kept, so 12.3456 becomes "12.346".
     */
    private DecimalFormat formatter;
    Context context;
    Typeface lightTypeface;
    Typeface regularTypeface;
    Typeface mediumTypeface;
    /**
     * Held by reference, so changes made by the caller appear after notifyDataSetChanged.
     */
    ArrayList<MonthActivity> statementArrayList;
    public StatementAdapter(Context context,ArrayList<MonthActivity> statementArrayList)
    {
        this.context = context;
        this.statementArrayList = statementArrayList;
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

    }
    @Override
    public int getCount()
    {
        return statementArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.statementArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        try
        {
            lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

            // Inflates only when no recycled view is given; the header's letter spacing and
            // typeface are set once here.
            if (view == null) {

                LayoutInflater viewInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                view = viewInflater.inflate(R.layout.trans_main_row, null);
                holder.date = view.findViewById(R.id.date);
                holder.detail_holder = view.findViewById(R.id.detail_holder);
                holder.date.setLetterSpacing(0.15f);
                holder.date.setTypeface(mediumTypeface);
                view.setTag(holder);

            } else {
                // A recycled view carries its holder in the tag set at inflation.
                holder = (ViewHolder) view.getTag();
            }
        holder.date.setText(Utils.formatDate_Month(statementArrayList.get(position).getDate()));

            ArrayList<Datstatement> data = statementArrayList.get(position).getTransactions();
            // A recycled row still holds the previous month's transaction rows; without clearing,
            // the new ones would be appended after them.
            holder.detail_holder.removeAllViews();
        for(int i = 0;i<data.size();i++){
            LayoutInflater inflater = LayoutInflater.from(context);
            // The parent is passed only for layout params; the row is attached by the explicit
            // addView below.
            View detailRowView = inflater.inflate(R.layout.trans_detail_row, holder.detail_holder, false);
            TextView summaryTV = detailRowView.findViewById(R.id.summary);
            TextView amountTV = detailRowView.findViewById(R.id.amount);
            TextView dateTV = detailRowView.findViewById(R.id.date);
            TextView title = detailRowView.findViewById(R.id.title);
            ImageView imageView = detailRowView.findViewById(R.id.imgStatement);

            amountTV.setTypeface(regularTypeface);
            dateTV.setTypeface(regularTypeface);
            summaryTV.setTypeface(lightTypeface);
            title.setTypeface(regularTypeface);
            Log.e("JSON",">>>>>>>>>>>> narration >>>> "+data.get(i).getNarration());
            title.setText(Utils.getTitleFromStatementNarration(data.get(i).getNarration()).toUpperCase());
            Log.e("JSON",">>>>>>>>>>>> date >>>> "+data.get(i).getDate());
            // Currency code, a space, then the grouped amount; for example, 2500 shows as the code
            // followed by "2,500".
            amountTV.setText(data.get(i).getCurrency() + " " + formatter.format(data.get(i).getAmount()));
            summaryTV.setText(data.get(i).getNarration());
            dateTV.setText(Utils.formatStatementDate(data.get(i).getDate()).toUpperCase());
            // A type containing "+" anywhere gets the positive arrow; every other type gets the
            // negative one.
            if(data.get(i).getType().contains("+")){
                imageView.setImageResource(R.drawable.ic_arrow_positive);
            }else {
                imageView.setImageResource(R.drawable.ic_arrow_negative);
            }

            holder.detail_holder.addView(detailRowView);
        }
        }catch (Exception e)
        {
            // Any failure while binding is logged, and the view is returned as it stands.
            Log.e("Excep", ">>>>>>>>>:::: " + e);
            e.printStackTrace();
        }

        return view;
    }

    private class ViewHolder {
        TextView date;
        LinearLayout detail_holder;
    }
}
