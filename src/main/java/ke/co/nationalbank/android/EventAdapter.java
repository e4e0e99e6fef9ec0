/*
 * Backs a list of Event rows, binding each row's title, date, HTML description and optional image
 * into a recycled view reached through a ViewHolder. The adapter keeps the caller's list itself
 * rather than a copy, so setData, setDataAtBeginning, the 60-item trim and the clear methods all
 * change that list, and every later getCount, getItem and getView reads it. When inflated with the
 * headline list layout, getView also plays a one-time entry animation per row, and the shared
 * SpeedScrollListener's reported speed sets how long it runs.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelix.animations.SpeedScrollListener;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventAdapter extends BaseAdapter {
	/**
	 * Entry animation length in milliseconds when scroll speed is zero, and the upper bound for
	 * any speed-derived duration.
	 */
	protected static final long ANIM_DEFAULT_SPEED = 1000;
	private Context context;
	private MyApplication app;
	protected ArrayList<Event> events;
	private boolean showCategoryName;
	private int layoutID;
	private Typeface tf;
	private Typeface tf2;
	protected int size;
	protected SpeedScrollListener scrollListener;
	protected double speed;
	protected long animDuration;
	/**
	 * Highest position animated so far, starting at -1; a row animates only above it, so scrolling
	 * upwards plays nothing.
	 */
	protected int previousPostition;
	/**
	 * Positions whose entry animation has already run, checked so a row scrolled back into view is
	 * not animated again.
	 */
	protected SparseBooleanArray positionsMapper;
	protected Interpolator interpolator;
	protected int width;
	protected int height;
	private int downSampleImageWidth = 300;
	private int downSampleImageHeight = 300;

	public EventAdapter(Context context, SpeedScrollListener speedScrollListener, MyApplication app, int layout, ArrayList<Event> events, boolean showCategoryName) {
		this.events = new ArrayList<Event>();
		this.context = context;
		this.events = events;
		this.scrollListener = speedScrollListener;
		this.app = app;
		this.showCategoryName = showCategoryName;
		this.layoutID = layout;

		Resources res = context.getResources();
		downSampleImageWidth = res.getInteger(R.integer.down_sample_headline_image_width);
		downSampleImageHeight = res.getInteger(R.integer.down_sample_headline_image_width);

		tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		
		// Only this read is guarded; the other methods except getEventSize use events directly, so
		// callers are expected to pass a non-null list.
		if (events != null)
			this.size = events.size();
		
		previousPostition = -1;
		// size only seeds the initial capacity; the map grows as more positions are recorded.
		positionsMapper = new SparseBooleanArray(size);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		// The screen height in pixels becomes the starting Y offset of each row's entry animation.
		height = wm.getDefaultDisplay().getHeight();
		
		defineInterpolator();
	}

	@Override
	public int getCount() {
		return events.size();
	}

	/**
	 * Matches through Event.equals via indexOf and returns -1 when the event is not in the list.
	 */
	public int getEventPosition(Event event) {
		return events.indexOf(event);
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id shifts when setDataAtBeginning inserts rows
		// at the front.
		return position;
	}

	/**
	 * Called from the constructor; a subclass overriding it sets the easing used for every row
	 * animation.
	 */
	protected void defineInterpolator() {
		interpolator = new DecelerateInterpolator();
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Views are inflated only when none is offered for recycling; the holder stored as the tag
		// spares repeated findViewById lookups on later binds.
		if (convertView == null) {			
			convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);

			holder = new ViewHolder();
			holder.imgHeadline = (ImageView) convertView.findViewById(R.id.headline_image);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.headline_title);
			holder.txtDate = (TextView) convertView.findViewById(R.id.date);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.description);
			holder.layoutImages = (RelativeLayout) convertView.findViewById(R.id.headline_image_holder);

			convertView.setTag(holder);			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Typefaces and line spacing are reapplied on every bind, recycled views included.
		holder.txtTitle.setTypeface(tf2);
		holder.txtDescription.setTypeface(tf2);
		holder.txtDate.setTypeface(tf2);

		holder.txtDescription.setLineSpacing(0f, 1.3f);
		holder.txtTitle.setLineSpacing(0f, 1.2f);	

		Event event;

		event = events.get(index);

		// Null and empty file names both count as no image; rows with an image hide the
		// description, rows without one show it instead.
		if (event.getImageFileName() != null && !event.getImageFileName().equals("")) {
			holder.imgHeadline.setVisibility(View.VISIBLE);
			holder.txtDescription.setVisibility(View.GONE);
			Picasso.get().load(event.getImageFileName()).into(holder.imgHeadline);
		} else {
			// Cancelling matters for recycled views: a load started for the row's previous event
			// could otherwise finish later and put that image on this row.
			Picasso.get().cancelRequest(holder.imgHeadline);
			holder.imgHeadline.setImageDrawable(null);
			holder.imgHeadline.setVisibility(View.GONE);
			holder.txtDescription.setVisibility(View.VISIBLE);
		}

		holder.txtDate.setText(event.getDate());
		holder.txtTitle.setText(Html.fromHtml(event.getTitle()));
		// The lazy .+? removes each img tag on its own, so "a<img src=x>b<img src=y>c" becomes
		// "abc" and the text between tags stays.
		holder.txtDescription.setText(MyApplication.getStyledTextFromHtml(event.getDescription().replaceAll("<img.+?>","")));

		// Animate each row only once, when it first scrolls in downwards
		if (layoutID == R.layout.headline_layout_list) {
			// For example, once rows 0 to 7 have animated, previousPostition is 7; row 8 scrolling
			// in animates, while row 3 coming back fails both tests and stays still.
			if (convertView != null && !positionsMapper.get(index) && index > previousPostition) {
				this.speed = scrollListener.getSpeed();
				// Faster scrolling gives shorter animations: speed 30 gives 15000 / 30 = 500 ms,
				// speed 10 gives 1500 ms and is capped to 1000 below, and any speed under 1
				// truncates to 0 in the int cast and takes the default.
				this.animDuration = (int) speed == 0 ? ANIM_DEFAULT_SPEED : (long) (1 / speed * 15000);

				if (this.animDuration > ANIM_DEFAULT_SPEED) {
					this.animDuration = ANIM_DEFAULT_SPEED;
				}

				previousPostition = index;

				// The row starts one screen height below its place, tilted 45 degrees about the X
				// axis and shrunk to 70% width and 55% height, then animates back to its normal
				// position, angle and size.
				convertView.setTranslationX(0);
				convertView.setTranslationY(height);

				convertView.setRotationX(45);
				convertView.setScaleX(0.7f);
				convertView.setScaleY(0.55f);

				convertView.animate().rotationX(0).rotationY(0).translationX(0)
						.translationY(0)
						.setDuration(this.animDuration)
						.scaleX(1).scaleY(1)
						.setInterpolator(interpolator)
						.setStartDelay(0)
						.start();

				positionsMapper.put(index, true);
			}
		}

		return convertView;
	}

	/**
	 * Takes only products from index previousVisibleItemsSize onward and skips any already present
	 * by equals; for example 25 products with previousVisibleItemsSize 20 adds at most items 20 to
	 * 24, after which the list is cut to 60 and the view refreshed.
	 */
	public void setData(List<Event> products, int previousVisibleItemsSize) {
		if (products != null) {
			for (int count = previousVisibleItemsSize; count < products.size(); count++) {
				Event event = products.get(count);
				
				if (! this.events.contains(event)) {
					this.events.add(event);
				}
			}
		}
		
		ensureEventsListSize();
		
		notifyDataSetChanged();
	}
	
	public void setDataAtBeginning(List<Event> events, int previousVisibleItemsSize) {
		if (events != null) {
			// Walking from the last item down and inserting each at index 0 keeps the batch in
			// source order at the top: for [a, b, c] with previousVisibleItemsSize 0, c goes in
			// first, then b before it, then a, giving a, b, c ahead of the old rows.
			for (int count = events.size() - 1; count >= previousVisibleItemsSize; count--) {
				Event event = events.get(count);
				
				if (! this.events.contains(event)) {
					this.events.add(0, event);
				}
			}
		}
		
		ensureEventsListSize();
		
		notifyDataSetChanged();
	}

	/**
	 * Unlike resetList this does not call notifyDataSetChanged, so the list view keeps showing old
	 * rows until something notifies it.
	 */
	public void clearList() {
		this.events.clear();
	}
	
	public void resetList() {
		this.events.clear();
		
		notifyDataSetChanged();
	}
	
	private void sortEvents() {
		try {
			// Orders newest first: compare returns 1 when b1 is earlier, so later dates move to
			// the front. A failed parse leaves the unparsed value, and after a failure on b1 both
			// values, at the current time from new Date(), so an event whose raw date does not
			// match the pattern sorts as if dated now.
			Collections.sort(events, new Comparator<Event>() {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
				
				@Override
				public int compare(Event b1, Event b2) {
					Date myDate = new Date();
					Date myDate2 = new Date();
					try {
						myDate = sdf.parse(b1.getRawDate());
						myDate2 = sdf.parse(b2.getRawDate());
					} catch (ParseException e) {
						Log.i(">>>>>", ">>>>>>>>>" + e);
					}
					
					if (myDate.getTime() < myDate2.getTime())
						return 1;
					else if (myDate.getTime() == myDate2.getTime())
						return 0;
					else
						return -1;
				}
			});
		} catch (Exception e) {
			Log.i(">>>>>", ">>>>>>>>>" + e);
		}
	}
	
	// Keeps only the first 60 events
	private void ensureEventsListSize() {
		int menuItemsToDisplay = 60;
		
		if (this.events.size() > menuItemsToDisplay) {
			// The list is copied, cleared and refilled with its first 60 entries in order;
			// duplicates among those 60 are dropped, so the result can hold fewer than 60.
			ArrayList<Event> tempEventsList = new ArrayList<Event>();
			tempEventsList.addAll(this.events);
			
			this.events.clear();
			
			for (int count = 0; count < menuItemsToDisplay; count++) {
				Event event = tempEventsList.get(count);
				
				if (! this.events.contains(event)) {
					this.events.add(event);
				}
			}
		}
	}

	public int getEventSize() {		
		if (events != null)
			return events.size();
		else
			return 0;
	}

	/**
	 * Returns the live list, so changes made through it bypass the 60-item trim and
	 * notifyDataSetChanged.
	 */
	public ArrayList<Event> getEvents() {
		return events;
	}

	private class ViewHolder {
		ImageView imgHeadline;
		ImageView imgHeadline2;
		ImageView imgHeadline3;
		TextView txtTitle;
		TextView txtDate;
		TextView txtDescription;
		ImageView imgArrow;
		RelativeLayout layoutImages;
	}
}
