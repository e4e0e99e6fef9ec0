/*
 * Shows inbox messages as list rows, each with a coloured dot chosen by message type, a formatted
 * date, a title and a narration. Rows are recycled through a ViewHolder kept in the view tag, and
 * setData appends new messages to the shared list and refreshes the view.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MessagesAdapter extends BaseAdapter {

	/**
	 * Replaced in the constructor by the caller's list, which setData then adds to.
	 */
	protected ArrayList<InboxMessage> messages = new ArrayList<InboxMessage>();
	private Typeface tf, tf2;
	private MyApplication app;
	private int layoutID;
	private Context context;
	
	private int downSampleImageWidth = 300;
	private int downSampleImageHeight = 300;

	/**
	 * Count taken at construction only; setData does not update it, and getCount reads the list
	 * directly.
	 */
	protected int size;

	protected static final long ANIM_DEFAULT_SPEED = 1000L;

	public MessagesAdapter(Context c, MyApplication a,
			ArrayList<InboxMessage> messagesArray) {
		context = c;
		messages = messagesArray;
		app = a;
		layoutID = R.layout.message_item_layout;

		// Load image size to down sample from XML
		Resources r = context.getResources();
		downSampleImageWidth = r
				.getInteger(R.integer.down_sample_headline_image_width);
		downSampleImageHeight = r
				.getInteger(R.integer.down_sample_headline_image_width);

		tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

		if (messages != null)
			size = messages.size();

	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int pos) {

		return messages.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID.
		return position;
	}


	private class ViewHolder {

		ImageView imgCircle;
		TextView txtDate,txtTitle, txtNarration;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder = null;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates a row only when there is none to recycle; otherwise the holder stored in the
		// tag is reused.
		if (convertView == null) {
			v = inflater.inflate(layoutID, parent, false);

			holder = new ViewHolder();
			holder.imgCircle = (ImageView) v.findViewById(R.id.circle);
			holder.txtDate = (TextView) v.findViewById(R.id.date);
			holder.txtTitle = (TextView) v.findViewById(R.id.title);
            holder.txtNarration = (TextView) v.findViewById(R.id.narration);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.txtDate.setTypeface(tf);
		holder.txtNarration.setTypeface(tf);
		holder.txtTitle.setTypeface(tf2);


		InboxMessage currentMessage = messages.get(pos);

		if (currentMessage.getTitle() != null && currentMessage.getTitle().length() > 0)
			currentMessage.getTitle().substring(0, 1);
		
		// Maps the message type to a dot drawable: BE and LOAD_CARD share dot5, and any type not
		// listed falls back to dot2. Every branch sets an image, so a recycled row never keeps the
		// previous row's dot.
		if (currentMessage.getType() == InboxMessage.MESSAGE_TYPE_FUNDS_TRANSFER) {
			holder.imgCircle.setImageResource(R.drawable.dot3);
		}
		else if(currentMessage.getType() == InboxMessage.MESSAGE_TYPE_MPESA_TRANSFER){
            holder.imgCircle.setImageResource(R.drawable.dot6);
        } else if (currentMessage.getType() == InboxMessage.MESSAGE_TYPE_BILL_PAYMENT) {
			holder.imgCircle.setImageResource(R.drawable.dot4);
		}else if (currentMessage.getType() == InboxMessage.MESSAGE_TYPE_AIRTIME_TOPUP) {
			holder.imgCircle.setImageResource(R.drawable.dot1);
		}
        else if(currentMessage.getType() == InboxMessage.MESSAGE_TYPE_AB_WITHDRAWAL){
            holder.imgCircle.setImageResource(R.drawable.dot7);
        }else if (currentMessage.getType() == InboxMessage.MESSAGE_TYPE_BE) {
            holder.imgCircle.setImageResource(R.drawable.dot5);
        }else if (currentMessage.getType() == InboxMessage.MESSAGE_TYPE_LOAD_CARD) {
            holder.imgCircle.setImageResource(R.drawable.dot5);
        }
        else {
			holder.imgCircle.setImageResource(R.drawable.dot2);
		}

		holder.txtDate.setText(Utils.formatDate(currentMessage.getDate()));
		// Concatenating with an empty string shows a null title or narration as the text null
		// instead of throwing.
		holder.txtTitle.setText("" + currentMessage.getTitle());
		holder.txtNarration.setText("" + currentMessage.getNarration());

		return v;

	}

	/**
	 * Appends each message not already present, judged by equals, then refreshes the list; a null
	 * argument only refreshes.
	 */
	public void setData(List<InboxMessage> events) {

		if (events != null) {

			for (int i = 0; i < events.size(); i++) {

				InboxMessage event = events.get(i);
				if (!messages.contains(event)) {
					messages.add(event);
				}
			}
		}

		notifyDataSetChanged();
	}


}
