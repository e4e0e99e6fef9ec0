/*
 * Feeds an ExpandableListView with one group row per entry of the options list and exactly one
 * child row under each group. Both row kinds inflate their layout once and then reuse it through a
 * holder object kept in the view's tag, and both show the fixed text "HERE". The group count is
 * read from options only in the constructor, so the list must be filled before the adapter is
 * built, and entries added later are not counted.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UserBillerAltAdapter extends BaseExpandableListAdapter {
	
	protected static final long ANIM_DEFAULT_SPEED = 1000;

	private MyApplication app;
	private Context context;
	private ArrayList<Object> operators = new ArrayList<Object>();
	private ArrayList<String> options;
	private Typeface tf2;
	private Typeface tf;
	
	private DecimalFormat formatter;
	private DecimalFormat formatterWhole;
	/**
	 * Group count captured once in the constructor; it stays 0 when options is null, which also
	 * means getGroup is never asked for a position.
	 */
	protected int size;
	private Typeface tfThin;
	
	public UserBillerAltAdapter(Context context, MyApplication app,
			ArrayList<String> options, DecimalFormat formatter) {
		
		super();
		this.context = context;
		this.options=options;
		this.app=app;
		
		tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		tfThin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");

		if(this.options != null){
			size=this.options.size();
		}

		this.formatter=formatter;
		formatterWhole=new DecimalFormat("#,###");
	}
	
	/**
	 * Caches a group row's TextViews in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
        TextView txtName;
        TextView txtSeparator;
    }
	
	private class ChildViewHolder {
        TextView txtName;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
    	
    	final ChildViewHolder  holder;
    	
    	// A null view means there is no row to recycle; otherwise the tag set at first inflation
    	// holds the holder, which assumes the recycled view came from this method.
    	if(v == null) {
    		
    		v = LayoutInflater.from(context).inflate(R.layout.user_biller_alt_group, parent, false);
            holder = new ChildViewHolder();
            holder.txtName = (TextView) v.findViewById(R.id.name);

            v.setTag(holder);
        }
        else {

            holder = (ChildViewHolder) v.getTag();
        }
    	
    	holder.txtName.setTypeface(tf);
    	holder.txtName.setText("HERE");
    	
    	
        return v;
    }
	
    @Override
	public String getGroup(int pos) {
		return options.get(pos);
	}

	@Override
	public int getGroupCount() {
		return size;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v,
			ViewGroup parent) {
		
		final ViewHolder holder;
		
	
		if(v == null) {
    		
    		v = LayoutInflater.from(context).inflate(R.layout.user_biller_alt_child, parent, false);
            holder = new ViewHolder();

            holder.txtName = (TextView) v.findViewById(R.id.name);
            holder.txtSeparator = (TextView) v.findViewById(R.id.separator);

            v.setTag(holder);
        }
        else {

            holder = (ViewHolder) v.getTag();
        }
	
		holder.txtName.setText("HERE");
    	
    	// The separator is hidden under an expanded group and under a collapsed group at position
    	// 2, and shown otherwise; e.g. collapsed group 0 shows it, while expanded group 0 and
    	// collapsed group 2 do not.
    	if (isExpanded) {
    		
    		holder.txtSeparator.setVisibility(View.GONE);
    	}
    	else{
    		if(groupPosition == 2){
    			
    			holder.txtSeparator.setVisibility(View.GONE);
    		}
    		else{
    			
    			holder.txtSeparator.setVisibility(View.VISIBLE);
    		}
    	}
		
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		
		String child="";
		
		return child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {	
		
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Every group reports one child whatever its position, and that child always gets the
		// empty string from getChild.
		int size = 1;
		
		return size;
	}

}
