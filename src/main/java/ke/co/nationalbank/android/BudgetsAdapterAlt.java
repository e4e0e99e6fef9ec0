/*
 * Shows budget categories as rows, each with the category name in upper case and an editable
 * amount, and writes every edit back into the matching TransactionCategory. The category list is
 * kept in a static field, so all instances share whichever list the latest constructor was given.
 * getView reuses row views through a ViewHolder stored in each view's tag. Each row keeps one
 * CustomWatcher at a time, and the watcher is swapped on every rebind so typing updates the
 * category the row currently shows.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BudgetsAdapterAlt extends BaseAdapter {
	
	private BudgetDetailsFragment budgetDetailsFragment;
	private MyApplication app;
	/**
	 * The list is public and static, and each constructor call replaces it. getCount reads its
	 * size each time it is called rather than caching it.
	 */
	public static ArrayList<TransactionCategory> lstCategoryBudgets = new ArrayList<TransactionCategory>();
	private Context context;
	private Typeface tf, tf2, tfThin;
	protected static final long ANIM_DEFAULT_SPEED = 1000;
	protected int size;
	private DecimalFormat formatter;
	private DecimalFormat formatterWhole;

	/**
	 * Loads three Roboto faces through the fragment's resources, so the fragment must already be
	 * attached when the adapter is built.
	 */
	public BudgetsAdapterAlt(BudgetDetailsFragment budgetDetailsFragment,
			MyApplication app,
			ArrayList<TransactionCategory> lstCategoryBudgets,
			DecimalFormat formatter,
			Context context) {
		
		this.budgetDetailsFragment = budgetDetailsFragment;
		BudgetsAdapterAlt.lstCategoryBudgets = lstCategoryBudgets;
		this.app = app;
		this.context = context;
		tf2 = Typeface.createFromAsset(budgetDetailsFragment.getResources().getAssets(), "fonts/Roboto-Bold.ttf");
		tf = Typeface.createFromAsset(budgetDetailsFragment.getResources().getAssets(), "fonts/Roboto-Light.ttf");
		tfThin = Typeface.createFromAsset(budgetDetailsFragment.getResources().getAssets(), "fonts/Roboto-Thin.ttf");
		
		if(lstCategoryBudgets != null)
			this.size = lstCategoryBudgets.size();
		this.formatter = formatter;
		this.formatterWhole= new DecimalFormat("#,###");
		
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return lstCategoryBudgets == null ? 0 : lstCategoryBudgets.size();
	}

	@Override
	public Object getItem(int position) {
		return lstCategoryBudgets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		try{
			// A new row is inflated and its views are looked up once. A recycled row gets the same
			// views back from the tag set below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.budget_child_item_layout_alt, null);

				holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
				holder.txtAmount = (EditText) convertView.findViewById(R.id.recipient_acc);
				
				holder.txtTitle.setTypeface(tf2);
				holder.txtAmount.setTypeface(tf);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TransactionCategory tc = lstCategoryBudgets.get(position);
			
			// Detach the previous item's watcher so a recycled row doesn't overwrite its amount
			if(holder.customWatcher != null)
				holder.txtAmount.removeTextChangedListener(holder.customWatcher);
			
			holder.txtTitle.setText(tc.getName().toUpperCase());
			// A zero or negative amount leaves the field empty. A positive one keeps its decimal
			// part, so 2500.0 shows as "2500.0".
			if(tc.getAmount() > 0){
				holder.txtAmount.setText(String.valueOf(tc.getAmount()));
			}else{
				holder.txtAmount.setText("");
			}
			
			// The watcher is added only after setText, so filling the field does not write back to
			// the category.
			CustomWatcher	customWatcher	=	new CustomWatcher(holder.txtAmount,tc);
			holder.txtAmount.addTextChangedListener(customWatcher);
			holder.customWatcher = customWatcher;
			
			
		}catch(Exception e){
			
		}
				
		return convertView;
	}
	
	/**
	 * Each row view carries one holder in its tag. customWatcher holds the listener now on
	 * txtAmount so it can be removed before the row is rebound.
	 */
	private class ViewHolder {
		TextView txtTitle;
		EditText txtAmount;
		CustomWatcher customWatcher;
		
	}
	
	/**
	 * Each watcher stays bound to one category for its whole life. A rebound row gets a new
	 * watcher instead of having this one moved to another category.
	 */
	class CustomWatcher	implements TextWatcher {
		
		private EditText												editText;
		private TransactionCategory		currentTransactionCategory;
		
		
		private CustomWatcher(EditText editText, TransactionCategory t){
			this.editText = editText;
			this.currentTransactionCategory = t;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			String	amount	=	editText.getText().toString().trim();
			
			// Blank or whitespace-only text resets the amount to 0.0. Text such as " 1500.50 " is
			// trimmed and parsed to 1500.5.
			if(!amount.equals("")){
				try{
					currentTransactionCategory.setAmount(Double.valueOf(amount));
				}catch(NumberFormatException e){
					// Incomplete input such as "-" or "." keeps the previous amount.
				}
			}else
				currentTransactionCategory.setAmount(0.0);
			
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count,
				int after) {
						
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before,
				int count) {
			
		}
					
	}

}
