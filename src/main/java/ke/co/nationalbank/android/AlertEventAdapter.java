/*
 * Backs a list of alert events, where each row shows an event's title, summary and date, a link
 * that appears only when the event has a URL, and a share button. getView inflates or recycles a
 * row, binds the event at that position, and attaches click handlers that open the link or send
 * the event through a share chooser. The adapter holds the event list by reference, so
 * setDataAtBeginning and any caller of getEvents change the same list the rows read from.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlertEventAdapter extends BaseAdapter {
	
	private int downSampleImageWidth = 300; 
	private int downSampleImageHeight = 300; 
	
	private Context context;
	private Typeface tf, tf2;
	private MyApplication app;
	protected ArrayList<AlertEvent> alertEvents;		
	protected int size;
	public AlertEventAdapter(Context context, MyApplication app, int resource,ArrayList<AlertEvent> objects) {
		this.context = context;		
		this.alertEvents = objects;		
		this.app = app;	
		
		Resources r = this.context.getResources();
		downSampleImageWidth = r.getInteger(R.integer.down_sample_headline_image_width);
		downSampleImageHeight = r.getInteger(R.integer.down_sample_headline_image_width);
		
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");	
		tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		
		if (this.alertEvents != null)
			size = alertEvents.size();

	}
	
	public int getCount() {		
		return this.alertEvents.size();
	}

	public Object getItem(int position) {		
		return this.alertEvents.get(position);
	}

	public long getItemId(int position) {		
		return position;
	}
	
	/**
	 * Kept on each row through setTag, so a recycled row reuses these child views instead of
	 * repeating the findViewById lookups.
	 */
	private class ViewHolder {
		TextView txtTitle;
		TextView txtSummary;
		TextView txtDate;
		TextView txtUrl;
		ImageView imgShare;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		
		final ViewHolder holder;		
		LayoutInflater mInflater = LayoutInflater.from(context);	
			
		// A null convertView means there is no row to recycle, so a new one is inflated without
		// attaching it to parent, because the list view attaches rows itself.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.alert_headline_layout, parent, false);
			holder = new ViewHolder();			
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtSummary = (TextView) convertView.findViewById(R.id.summary);
			holder.txtDate = (TextView) convertView.findViewById(R.id.date);
			holder.txtUrl = (TextView) convertView.findViewById(R.id.url);			
			holder.imgShare = (ImageView) convertView.findViewById(R.id.share_image);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txtTitle.setTypeface(tf);
		holder.txtSummary.setTypeface(tf2);
		holder.txtDate.setTypeface(tf2);
		holder.txtUrl.setTypeface(tf2);
		
		holder.txtSummary.setLineSpacing(0, 1.5f);
						
		final AlertEvent currentEvent = this.alertEvents.get(position);
		
		//Views bound before a failing field keep their text
		try {
			holder.txtSummary.setText(currentEvent.getSummary());
			holder.txtDate.setText(currentEvent.getDate());
			// A null title shows as empty text. The English locale makes uppercasing independent
			// of the device locale, so a lowercase i never becomes a dotted capital under a
			// Turkish locale.
			holder.txtTitle.setText(currentEvent.getTitle() != null ? currentEvent.getTitle().toUpperCase(Locale.ENGLISH) : "");
			// Replaces the plain summary with its HTML-rendered form, so markup shows as styling
			// rather than as tags.
			holder.txtSummary.setText(Html.fromHtml(currentEvent.getSummary()));
		}	
		catch(Exception ex) {}
		
		// Both branches are needed because a recycled row may still carry the previous event's
		// visibility. GONE also removes the link's space from the layout.
		if (currentEvent.getUrl() != null && !currentEvent.getUrl().equals(""))
			holder.txtUrl.setVisibility(View.VISIBLE);
		else
			holder.txtUrl.setVisibility(View.GONE);
		
		// Listeners are set on every call, not only on inflation, so a recycled row acts on its
		// current event rather than on the one it showed before.
		holder.imgShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareEvent(currentEvent);

			}
		});
		
		holder.txtUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any failure to parse or launch, such as no installed app able to handle the
					// URL, is caught and reported in a toast that includes the URL.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentEvent.getUrl()));
					context.startActivity(intent);					
				} catch (Exception e) {
					Toast.makeText(context,
							"Sorry an error occurred while opening that link>>" + currentEvent.getUrl(), Toast.LENGTH_LONG).show();
				}
			}
		});		
		
		return convertView;
	}	
	
	/**
	 * Each event that is not already present, judged by AlertEvent's equals, is inserted at index
	 * 0, so a batch lands reversed in front of the old rows: input [A, B] on list [C] gives [B, A,
	 * C]. A null argument adds nothing but still refreshes the list.
	 */
	public void setDataAtBeginning(List<AlertEvent> alertEventsData) {
		if (alertEventsData != null)
			for (int i = 0; i < alertEventsData.size(); i++){
				AlertEvent event = alertEventsData.get(i);
				if (!alertEvents.contains(event)) {
					alertEvents.add(0, event);
				}
			}
		notifyDataSetChanged();
	}	
		
	private void shareEvent(AlertEvent currentEvent2) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentEvent2.getTitle());
		
		// With a link, the text is the summary, " - ", the URL, then the tag, so summary Rates and
		// URL u give "Rates - u via @sample_bank". Without a link the URL part is dropped.
		if (currentEvent2.getUrl() != null && !currentEvent2.getUrl().equals(""))
			shareIntent.putExtra(Intent.EXTRA_TEXT, currentEvent2.getSummary() + " - " + currentEvent2.getUrl() + " via @sample_bank");
		else
			shareIntent.putExtra(Intent.EXTRA_TEXT, currentEvent2.getSummary() + " via @sample_bank");
			
		context.startActivity(Intent.createChooser(shareIntent, "Share via"));
	}

	/**
	 * Returns the live list, not a copy. A caller that changes it must call notifyDataSetChanged
	 * for the rows to update.
	 */
	public ArrayList<AlertEvent> getEvents() {		
		return this.alertEvents;
	}

}
