/*
 * Binds a list of Transaction objects to rows of an AdapterView through BaseAdapter. getCount,
 * getItem and getItemId expose the list by position. getView inflates a row or recycles one,
 * caches the row's child views in a ViewHolder tag, then fills them from the transaction at that
 * position. The constructor loads three fonts once and getView reapplies them on every bind, while
 * amounts go through the DecimalFormat passed in and each narration is split into a title and a
 * summary.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TransactionAdapter extends BaseAdapter {
    protected static final long ANIM_DEFAULT_SPEED = 1000;

    private Context context;
    private int layoutID;

    private Typeface typefaceLight, typefaceRegular, typefaceMedium;
    /**
     * The 300 defaults apply only until the constructor overwrites both fields from an integer
     * resource.
     */
    private int downSampleImageWidth = 300, downSampleImageHeight = 300;
    /**
     * Snapshot of the list length taken in the constructor; nothing in this class updates it
     * afterwards, whereas getCount reads the list directly.
     */
    protected int size;
    private MyApplication app;

    /**
     * The constructor replaces this initial list with the caller's list reference, so the adapter
     * shares that list and later changes to it appear on the next bind.
     */
    protected ArrayList<Transaction> transactions = new ArrayList<Transaction>();
    private DecimalFormat formatter;
    public TransactionAdapter(Context context, MyApplication app, ArrayList<Transaction> transactions, DecimalFormat f) {
        this.context = context;
        this.transactions = transactions;
        this.app = app;

        layoutID = R.layout.stock_item_layout;

        Resources res = context.getResources();
        downSampleImageWidth = res.getInteger(R.integer.down_sample_headline_image_width);
        downSampleImageHeight = res.getInteger(R.integer.down_sample_headline_image_width);

        // Loading each font once here keeps asset reads out of getView, which reuses these three
        // Typeface objects for every row.
        typefaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        typefaceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

        if (transactions != null) size = this.transactions.size();

        formatter = f;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int i) {
        return transactions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, so an id stays tied to one transaction only while
        // the list order is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // looked-up children are stored in a ViewHolder tag; later binds of the same view then
        // skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.transaction_item_layout, viewGroup, false);

            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtSummary = (TextView) convertView.findViewById(R.id.summary);
            holder.txtDate = (TextView) convertView.findViewById(R.id.date);
            holder.txtDate2 = (TextView) convertView.findViewById(R.id.date_2);
            holder.txtAmount = (TextView) convertView.findViewById(R.id.amount);
            holder.txtAmount2 = (TextView) convertView.findViewById(R.id.amount_2);
            holder.imgCreditIndicator = (ImageView) convertView.findViewById(R.id.credit_indicator);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fonts are set on every bind rather than only after inflation, so a recycled row gets the
        // same styling as a fresh one.
        holder.txtSummary.setTypeface(typefaceLight);
        holder.txtDate.setTypeface(typefaceMedium);
        holder.txtDate2.setTypeface(typefaceLight);
        holder.txtAmount.setTypeface(typefaceRegular);
        holder.txtAmount2.setTypeface(typefaceLight);
        holder.txtTitle.setTypeface(typefaceRegular);

        Transaction t = transactions.get(i);
        // Both dates.get(0) and dates.get(1) are read below, so the list returned here must hold
        // at least two entries.
        ArrayList<String> dates = Utils.getT24Dates(t.getDate());
        holder.imgCreditIndicator.setImageResource(determineImageResource(t.getType()));

        // Narrations of the form "GROUP - DETAILS" are split into title and summary
        String narration = "";
        String groupOrMerchant = "";
        // For "KPLC - TOKEN", the split gives title KPLC and summary TOKEN, and any pieces after
        // the second are ignored. A narration like "ABC-" splits into one piece, so ar[1] throws
        // and the catch falls back to the full narration with an empty title.
        if (t.getNarration().contains("-")) {
            try {
                String ar[] = t.getNarration().split("-");
                groupOrMerchant = ar[0].trim();
                narration = ar[1].trim();
            } catch (Exception e) {
                Log.e(">>>>", ">>>>exception: "+e);
                narration = t.getNarration();
                groupOrMerchant = "";
            }
        } else {
            // Without a dash, the title falls back to the transaction direction, and any type
            // other than the credit constant is shown as DEBIT.
            groupOrMerchant = t.getType().equals(Transaction.TRANSACTION_TYPE_CREDIT)? "CREDIT" : "DEBIT";
            narration = t.getNarration();
        }

        holder.txtTitle.setText(groupOrMerchant.toUpperCase());
        holder.txtSummary.setText(narration.toUpperCase());
        holder.txtDate.setText(dates.get(0));
        holder.txtDate2.setText(dates.get(1).toUpperCase());
        // Grouping and decimal places are decided entirely by the DecimalFormat supplied to the
        // constructor.
        holder.txtAmount.setText(formatter.format(t.getAmount()));
        holder.txtAmount2.setText(t.getCurrency());

        return convertView;
    }

    private int determineImageResource(String type) {
        // Any type that is not the credit constant gets the debit indicator, not only explicit
        // debits.
        return type.equals(Transaction.TRANSACTION_TYPE_CREDIT) ? R.drawable.credit_indicator_7 : R.drawable.debit_indicator_7;
    }

    /**
     * Holds one row's child views; it is stored as the row's tag and read back when the row is
     * recycled.
     */
    private class ViewHolder {
        TextView txtTitle, txtSummary, txtDate, txtAmount, txtDate2, txtAmount2;
        ImageView imgCreditIndicator;
    }
}
