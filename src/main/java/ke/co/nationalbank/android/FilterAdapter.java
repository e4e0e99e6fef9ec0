/*
 * Feeds an expandable filter list in which each Filter is a group and its FilterItems are the
 * children. Selections are not kept in the adapter: tapping a child writes its id and name to
 * static fields on DealsActivity, the price group's range bar writes its thumb values to
 * DealsActivity.selectedPriceFrom and selectedPriceTo, and getGroupView reads those same fields
 * back to show the chosen label or restore the thumbs. A further helper attaches a TextWatcher
 * that regroups the digits of an amount field as the user types.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class FilterAdapter extends BaseExpandableListAdapter {	
	protected static final long ANIM_DEFAULT_SPEED = 1000;
	private Context context;
	private MyApplication app;
	private Typeface tf;
	private Typeface tf2;
	private Typeface tfThin;
	private ArrayList<Filter> lstFilters = new ArrayList<Filter>();
	protected int size;

	public FilterAdapter(Context context, MyApplication app, ArrayList<Filter> lstFilters) {
		this.context = context;
		this.lstFilters = lstFilters;

		tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        tfThin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
		
		if (this.lstFilters != null)
			this.size = this.lstFilters.size();
		
		formatter = new DecimalFormat("#,###");
		this.app = app;
	}
		
	@Override
	public int getChildrenCount(int groupPosition) {
		return lstFilters.get(groupPosition).getItems().size();
	}

	@Override
	public FilterItem getChild(int groupPosition, int childPosition) {
		return lstFilters.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;

		if (convertView == null) {            
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_child_item_layout, parent, false);

			holder = new ChildViewHolder();

            holder.txtName = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);            
        } else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		holder.txtName.setTypeface(tf);
		
		final FilterItem filterItem = getChild(groupPosition, childPosition);

        holder.txtName.setText(filterItem.getName());
		
		// A new listener is set on every bind so a recycled row acts on the group and item it now
		// shows; the final captures fix those values for the click.
		convertView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Filter filter = lstFilters.get(groupPosition);
				
				// Only category and vendor groups react; a tap in a price group changes nothing.
				// An id of 0 stores an empty label, which getGroupView shows as a blank selection,
				// and since the adapter is not notified the label changes only on the group's next
				// getGroupView call.
				if (filter.getType() == Filter.FILTER_TYPE_CATEGORIES) {
					DealsActivity.selectedCategoryID = filterItem.getId();
                    
                    if(filterItem.getId() != 0)
                        DealsActivity.selectedCategoryLabel = filterItem.getName();
                    else
                        DealsActivity.selectedCategoryLabel = "";
				} else if (filter.getType() == Filter.FILTER_TYPE_VENDORS) {
                    DealsActivity.selectedVendorID = filterItem.getId();
                    
                    if(filterItem.getId() != 0)
                        DealsActivity.selectedVendorLabel = filterItem.getName();
                    else
                        DealsActivity.selectedVendorLabel = "";
                }
			}
		});        

		return convertView;
	}

	@Override
	public Filter getGroup(int groupPosition) {
		return lstFilters.get(groupPosition);
	}

	@Override
	public int getGroupCount() {		
		return lstFilters.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}	

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View vi = convertView;
		
		if (convertView == null) {            
            vi = LayoutInflater.from(context).inflate(R.layout.filter_parent_item_layout, parent, false);

			holder = new ViewHolder();
			
			holder.txtName = (TextView) vi.findViewById(R.id.name);
            holder.txtSelectedItem = (TextView) vi.findViewById(R.id.selected_item);
            holder.txtSeparator = (TextView) vi.findViewById(R.id.separator);
			holder.rangeBarPrice = (RangeSeekBar) vi.findViewById(R.id.rangebar_price);

            vi.setTag(holder);            
        } else {
			holder = (ViewHolder) convertView.getTag();
		}
					
		holder.txtName.setTypeface(tf2);
		holder.txtSelectedItem.setTypeface(tf);

        final Filter filter = lstFilters.get(groupPosition);

        holder.txtName.setText(filter.getName());
		
		long priceFrom = 0;
		long priceTo = 0;
		
		if (filter.getType() == Filter.FILTER_TYPE_PRICE) {
            holder.txtSelectedItem.setVisibility(View.GONE);
            holder.rangeBarPrice.setVisibility(View.VISIBLE);

            // A saved lower bound of -1 or 0 counts as unset, so the lower thumb then sits at 100.
            priceFrom = (DealsActivity.selectedPriceFrom != -1 && DealsActivity.selectedPriceFrom != 0) ? DealsActivity.selectedPriceFrom : 100;
			
			// A positive price on item 1 sets the range maximum, otherwise the fixed range 100 to
			// 140000 applies; with no saved selection and item 1 priced 50000, the bar spans 100
			// to 50000 with both thumbs at the ends.
			if (filter.getItems().size() > 1 && filter.getItems().get(1).getPrice() > 0) {
				priceTo = (DealsActivity.selectedPriceTo != -1) ? DealsActivity.selectedPriceTo : (filter.getItems().get(1).getPrice());
				
				holder.rangeBarPrice.setRangeValues(Long.valueOf(100), Long.valueOf(filter.getItems().get(1).getPrice()));
				holder.rangeBarPrice.setSelectedMinValue(priceFrom);
				holder.rangeBarPrice.setSelectedMaxValue(priceTo);
			} else {
				priceTo = (DealsActivity.selectedPriceTo != -1) ? DealsActivity.selectedPriceTo : 140000;
				
				holder.rangeBarPrice.setRangeValues(Long.valueOf(100), Long.valueOf(140000));
				holder.rangeBarPrice.setSelectedMinValue(priceFrom);
				holder.rangeBarPrice.setSelectedMaxValue(priceTo);
			}
			
			// Reattaching the listener on each bind ties it to this bar, so moving the thumbs
			// writes straight to the static price fields.
			setPriceRangeOptions(holder.rangeBarPrice);
		} else {
            holder.txtSelectedItem.setVisibility(View.VISIBLE);
            holder.rangeBarPrice.setVisibility(View.GONE);
        }
        
        // equals is called on the static labels, so each must be non-null when reached; price
        // groups fall through to empty text, which is hidden anyway.
        if (filter.getType() == Filter.FILTER_TYPE_CATEGORIES && !DealsActivity.selectedCategoryLabel.equals("")) {
            holder.txtSelectedItem.setText(DealsActivity.selectedCategoryLabel);
        } else if (filter.getType() == Filter.FILTER_TYPE_VENDORS && !DealsActivity.selectedVendorLabel.equals("")){
            holder.txtSelectedItem.setText(DealsActivity.selectedVendorLabel);
        } else {
            holder.txtSelectedItem.setText("");
        }

        // The separator is hidden under an expanded group and below the last group, so it only
        // shows between collapsed groups.
        if (isExpanded){
            holder.txtSeparator.setVisibility(View.GONE);
        } else {
            if (groupPosition == lstFilters.size() - 1)
                holder.txtSeparator.setVisibility(View.GONE);
            else
                holder.txtSeparator.setVisibility(View.VISIBLE);
        }

		return vi;
	}

	private DecimalFormat formatter;

	private void setAmountTextWatcher(final EditText editText) {
    	editText.addTextChangedListener(new TextWatcher() {
    		
    		// Set by onTextChanged from where the decimal separator sits; text ending in the
    		// separator is left unformatted so digits can still be typed after it.
    		boolean hasFractionalPart = false;
    		boolean endsWithDecimal = false;
    		DecimalFormat decimalFormatter = new DecimalFormat("#,###");
    		DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
    		
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			if (s.toString().endsWith(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))) {
    				hasFractionalPart = true;
    				endsWithDecimal = true;
    			} else if (s.toString().contains(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))) {                         
    				hasFractionalPart = true;
    				endsWithDecimal = false;
    			} else {
    				hasFractionalPart = false;
    				endsWithDecimal = false;
    			}
    		}
    				
    		@Override
    		public void afterTextChanged(Editable s) {
    			// Detaching first stops the setText calls below from firing this watcher again and
    			// recursing.
    			editText.removeTextChangedListener(this);
    			
    			try {
    				int inilen, endlen;
    				
    				inilen = editText.getText().length();
    				
    				// Grouping separators are stripped before parsing, so "1,234" is read as 1234.
    				String v = s.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
    				
    				Number n = decimalFormatterFractionalPart.parse(v);
    				
    				int cp = editText.getSelectionStart();
    								
    				if (! endsWithDecimal) {
    					if (hasFractionalPart) { 
    						// Fraction digits shown match those typed, up to two: in a locale
    						// using ',' and '.', "1234.5" has one digit after the separator and
    						// becomes "1,234.5".
    						decimalFormatterFractionalPart.setMinimumFractionDigits(Math.min(2, v.length() - v.indexOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()) - 1));
    						editText.setText(decimalFormatterFractionalPart.format(n));
    					} else {
    						editText.setText(decimalFormatter.format(n));
    					}    						    						
    				}
    				
    				endlen = editText.getText().length();
    				
    				// keep the cursor at the same place relative to the reformatted text
    				int sel = (cp + (endlen - inilen));								
    				// For example, typing 1234 with the cursor at 4 yields "1,234"; the length
    				// grows from 4 to 5, so the cursor moves to 5. A result outside the text falls
    				// back to one before the end.
    				if (sel > 0 && sel <= editText.getText().length()) {
    					editText.setSelection(sel);
    				} else {
    					editText.setSelection(editText.getText().length() - 1);
    				}
    			} catch (NumberFormatException nfe){
    				Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
    			} catch (ParseException e) {
    				Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
    			}
    			
    			editText.addTextChangedListener(this);
    		}
    		
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	});
    }
    
    /**
     * Each bind replaces the listener, which only stores the two values; nothing here refreshes
     * the list or applies the filter.
     */
    private void setPriceRangeOptions(RangeSeekBar<Long> rb) {
    	rb.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Long minValue, Long maxValue) {
				
				DealsActivity.selectedPriceFrom = minValue;
				DealsActivity.selectedPriceTo = maxValue;
			}
		});
    }

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtSelectedItem;
		TextView txtSeparator;
		RangeSeekBar<Long> rangeBarPrice;
	}
	
	private class ChildViewHolder {
		TextView txtName;
	}
}
