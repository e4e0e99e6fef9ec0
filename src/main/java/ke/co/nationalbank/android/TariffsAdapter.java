/*
 * Turns Tariff objects from a list shared with the caller into rows of tariff_item_layout. Each
 * row contains two alternative sub-layouts. getView writes the service name and charge into both
 * and then shows exactly one, based on the static TariffDetailsActivity.tariffTypeID. The charge
 * is trimmed and swapped for TariffActivity.FREE_LABEL when it matches FREE_INDICATOR. It is then
 * rendered as HTML. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TariffsAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * The constructor replaces this initial empty list with the caller's list.
	 */
	protected ArrayList<Tariff> tariffs = new ArrayList<Tariff>();
	private MyApplication app;
	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;

	public TariffsAdapter(Context context,MyApplication app,ArrayList<Tariff> tariffs) 
	{
		super();

		this.context = context;
		// Keeps the caller's reference, so entries the caller adds show after notifyDataSetChanged
		// without rebuilding the adapter.
		this.tariffs = tariffs;
		this.app = app;
		this.context.getResources();
		this.tf = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");
		this.tf2 = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
		this.tf3 = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Medium.ttf");
	}

	@Override
	public int getCount() 
	{
		return this.tariffs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.tariffs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent) 
	{
		ViewHolder holder = null;

		// Inflates only when the ListView has no recycled row to offer. The view lookups are
		// cached in the tag so recycled rows skip findViewById.
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.tariff_item_layout, parent, false);

			holder = new ViewHolder();

			/*header*/
			holder.layout1 = (RelativeLayout)convertView.findViewById(R.id.holder_1);
			holder.layout2 = (LinearLayout)convertView.findViewById(R.id.holder_2);
			holder.txtTitle = (TextView)convertView.findViewById(R.id.item_title);
			holder.txtTitle2 = (TextView)convertView.findViewById(R.id.item_title_2);
			holder.txtCharge = (TextView)convertView.findViewById(R.id.item_charge);
			holder.txtSummary2 = (TextView)convertView.findViewById(R.id.item_summary_2);

			convertView.setTag(holder);
		}//end if
		else holder = (ViewHolder) convertView.getTag();
		
		// Typefaces and line spacing are reapplied on every bind, including recycled rows.
		holder.txtTitle.setTypeface(tf2);
		holder.txtTitle2.setTypeface(tf3);
		holder.txtCharge.setTypeface(tf2);
		holder.txtSummary2.setTypeface(tf);
		holder.txtSummary2.setLineSpacing(0,1.5f);
		
		Tariff tf = this.tariffs.get(position);
		String charge = tf.getCharge().trim();
		
		// The comparison is exact and case-sensitive after trimming surrounding whitespace. A
		// match shows FREE_LABEL instead of the raw charge.
		if(charge.equals(TariffActivity.FREE_INDICATOR))charge = TariffActivity.FREE_LABEL;
		
		holder.txtTitle.setText(tf.getService());
		holder.txtTitle2.setText(tf.getService());
		// The charge is parsed as HTML, so markup in the server value is rendered and plain text
		// shows unchanged.
		holder.txtCharge.setText(Html.fromHtml(charge));
		holder.txtSummary2.setText(Html.fromHtml(charge));
		
		/*mobile banking, MK and internet banking tariffs use the first layout, all others the second*/
		if(TariffDetailsActivity.tariffTypeID == TariffActivity.TARIFF_TYPE_ID_MOBILE_BANKING || TariffDetailsActivity.tariffTypeID == TariffActivity.TARIFF_TYPE_ID_MK || TariffDetailsActivity.tariffTypeID == TariffActivity.TARIFF_TYPE_ID_INTERNET_BANKING)
		{
			// Both branches set both visibilities, because a recycled row may still carry the
			// opposite state from its last use.
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);
		}//end if
		else
		{
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.VISIBLE);
		}//end else

		return convertView;
	}//end getView()

	/**
	 * Caches the row's child views so they are found once per inflated row.
	 */
	private class ViewHolder 
	{
		RelativeLayout layout1;
		LinearLayout layout2;
		TextView txtTitle;
		TextView txtTitle2;
		TextView txtCharge;
		TextView txtSummary2;
	}//end class ViewHolder
}
