package ke.co.nationalbank.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Adapter with one row per category in a SparseArray. Row order follows the array's index, which
 * SparseArray keeps sorted by key (the category ID), not insertion order.
 */
public class SpendingCategoryAdapter extends BaseAdapter {

	private Context context;
    private MyApplication app;
	private DecimalFormat formatter;

	protected int size;

	private Typeface tf2, tf;

	protected static final long ANIM_DEFAULT_SPEED = 1000L;

	/**
	 * This is static but assigned in the constructor, so it holds the array passed in last; each
	 * adapter reads its own array. Since the reference is stored, later clear/put calls by the caller show up here.
	 */
	public static SparseArray<TransactionCategory> lstTransactionCategories = new SparseArray<TransactionCategory>();

	private SparseArray<TransactionCategory> categories;
	
	private int layoutID;
	
	private int downSampleImageWidth = 300, downSampleImageHeight = 300;
	
	public SpendingCategoryAdapter(Context context, MyApplication app, SparseArray<TransactionCategory> lstTransactionCategories, DecimalFormat formatter) {

		super();

        this.context = context;
        this.lstTransactionCategories = lstTransactionCategories;
        this.categories = lstTransactionCategories;
        this.app =app;
		this.formatter = formatter;		
				
		layoutID = R.layout.spending_category_item_layout;

		Resources resources = context.getResources();
		downSampleImageWidth = resources.getInteger(R.integer.down_sample_headline_image_width);
		downSampleImageHeight = resources.getInteger(R.integer.down_sample_headline_image_width);
		
		tf2 = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");  
		tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");  
		
		// size is a snapshot taken at construction. getCount reads the live array instead, so
		// categories added afterwards still get rows.
		if (lstTransactionCategories != null)
			size = lstTransactionCategories.size();

	}
	

    /**
	 * The number of items in the list is determined by the number of
	 * categories in the array.
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		
		return categories.size();
		
	}

	/**
	 * Returns the category shown at the given list position, or null when
	 * the position is out of range.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		
		if (position < 0 || position >= categories.size())
			return null;
		// valueAt takes an index from 0 to size-1, not a category ID. Position 0 is the category
		// with the smallest ID.
		return categories.valueAt(position);
	}

	/**
	 * Use the array index as a unique id.
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
        
        if (convertView == null) {
            // This a new view we inflate the new layout
            convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);

            // Now we can fill the layout with the right values
            holder = new ViewHolder();           
           
            holder.txtCircle = (TextView) convertView.findViewById(R.id.circle);
            holder.txtSummary = (TextView) convertView.findViewById(R.id.summary);
            holder.txtAmount = (TextView) convertView.findViewById(R.id.amount);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
           
        } else {
        	holder = (ViewHolder)convertView.getTag();       	
        }              
        
        // Fonts are applied on every bind, for recycled rows as well as new ones, so each row
        // always shows these typefaces.
        holder.txtAmount.setTypeface(tf2);
        holder.txtSummary.setTypeface(tf);
        holder.txtTitle.setTypeface(tf2);
        
        // position here already excludes the list header, because ListView offsets header rows
        // before asking this adapter.
        TransactionCategory transactionCategory = categories.valueAt(position);
        
        holder.txtTitle.setText(transactionCategory.getName());		
        // The caller's formatter decides the number format. With the fragment's Locale.US
        // formatter, 12345.5 shows as the currency prefix plus "12,345.5".
        holder.txtAmount.setText(Utils.getDefaultCurrency(app) + " "+ formatter.format(transactionCategory.getTotalExpense()));
        
		// Only exactly 1 is singular; 0 reads "0 transactions". %,d groups by the default locale,
		// e.g. 1500 becomes "1,500" in English.
		if (transactionCategory.getNumberTransactions() == 1)
			holder.txtSummary.setText(String.format("%,d", transactionCategory.getNumberTransactions()) + " transaction");
		else
			holder.txtSummary.setText(String.format("%,d", transactionCategory.getNumberTransactions()) + " transactions");
       
 
        
        holder.txtCircle.setBackgroundResource(transactionCategory.getCategoryCircleDrawable());
              
        return convertView;
	}
	

	/**
	 * Cached in the row's tag so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private class ViewHolder {
		
		// TextView
		TextView txtCircle;
		TextView txtSummary;
		TextView txtAmount;
		TextView txtTitle;
		
    }
}
