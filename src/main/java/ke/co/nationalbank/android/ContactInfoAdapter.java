/*
 * Feeds a list of AppConfigs entries into rows inflated from a social headline layout, reusing
 * each row's child views through a ViewHolder kept in the row's tag. The constructor captures
 * fonts, screen size and the scroll listener. getView then applies the light font to each row and,
 * only when the adapter's layout is the plain list layout, slides new rows up from the bottom with
 * a duration that depends on scroll speed. positionsMapper and previousPostition persist between
 * calls, so each position animates at most once, and only while the list moves forward.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelix.animations.SpeedScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoAdapter extends BaseAdapter {

	private AlertDialog intentChooserDialog;
	private int downSampleImageWidth = 300;
	private int downSampleImageHeight = 300;
	/**
	 * Duration in milliseconds used when scroll speed reads as zero; it equals the cap applied to
	 * computed durations in getView.
	 */
	protected static final long ANIM_DEFAULT_SPEED = 1000L;

	protected ArrayList<AppConfigs> contacts;
	private Context context;

	/**
	 * Marks positions that have already played the entry animation; a missing key reads as false,
	 * so a new position counts as not yet animated.
	 */
	protected SparseBooleanArray positionsMapper;
	protected SpeedScrollListener scrollListener;

	protected Interpolator interpolator;
	protected long animDuration;

	protected double speed;
	private MyApplication app;

	/**
	 * size stays 0 when the constructor gets a null list; previousPostition starts at -1 so that
	 * position 0 counts as moving forward.
	 */
	protected int width, height, previousPostition, size;

	private Typeface tf;
	private Typeface tf2;
	private int layoutID;

	public ContactInfoAdapter(Context context,
			SpeedScrollListener scrollListener, MyApplication app,
			ArrayList<AppConfigs> data) {

		ArrayList<AppConfigs> sponsors = new ArrayList<AppConfigs>();
		this.context = context;
		this.contacts = data;
		this.scrollListener = scrollListener;
		this.app = app;
		layoutID = R.layout.headline_layout_social;
		Resources res = context.getResources();
		downSampleImageWidth = res
				.getInteger(R.integer.down_sample_headline_image_width);
		downSampleImageHeight = res
				.getInteger(R.integer.down_sample_headline_image_width);
		tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		tf2 = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
		if (contacts != null) {
			size = contacts.size();
		}
		previousPostition = -1;
		// The size is only an initial capacity; the map grows as positions are added.
		positionsMapper = new SparseBooleanArray(size);
		WindowManager w = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));

		width = w.getDefaultDisplay().getWidth();
		// height is the starting vertical offset that places an animated row a full screen below
		// its resting place.
		height = w.getDefaultDisplay().getHeight();
		defineInterpolator();

	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	public int getEventPosition(Event event) {
		return contacts.indexOf(event);
	}

	@Override
	public Object getItem(final int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	protected void defineInterpolator() {
		interpolator = new DecelerateInterpolator();
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		View rootView = convertView;
		// ViewHolder
		final ViewHolder holder;

		if (rootView == null) {

			rootView = LayoutInflater.from(context).inflate(layoutID, parent,
					false);
			holder = new ViewHolder();
			holder.imgHeadline = (ImageView) rootView
					.findViewById(R.id.headline_image);
			holder.txtTitle = (TextView) rootView
					.findViewById(R.id.headline_title);

			holder.txtDate = (TextView) rootView.findViewById(R.id.date);
			holder.txtDescription = (TextView) rootView
					.findViewById(R.id.description);

			holder.linkFacebook = (LinearLayout) rootView
					.findViewById(R.id.link_facebook);
			holder.linkTwitter = (LinearLayout) rootView
					.findViewById(R.id.link_twitter);
			holder.linkGooglePlus = (LinearLayout) rootView
					.findViewById(R.id.link_google_plus);
			holder.linkShare = (LinearLayout) rootView
					.findViewById(R.id.link_share);

			// Storing the holder on the row lets a recycled convertView skip the findViewById
			// lookups.
			rootView.setTag(holder);

		} else {
			holder = (ViewHolder) rootView.getTag();
		}
		// Fonts and line spacing are applied on every call, whether the row is new or recycled.
		holder.txtTitle.setTypeface(tf2);
		holder.txtDescription.setTypeface(tf2);
		holder.txtDate.setTypeface(tf2);
		holder.txtDescription.setLineSpacing(0, 1.3f);

		AppConfigs currentContact = contacts.get(position);

		if (layoutID == R.layout.headline_layout_list && rootView != null) {
			// A row animates only when its position has not animated before and is beyond the last
			// animated one, so scrolling back up shows rows without motion.
			if (!positionsMapper.get(position)) {

				if (position > previousPostition) {
					speed = scrollListener.getSpeed();
					// Faster scrolling gives shorter animations. Speed 30 gives 1/30*15000 = 500
					// ms, and speed 10 gives 1500 ms, which the next line caps at 1000. Any speed
					// below 1 truncates to 0 and falls back to ANIM_DEFAULT_SPEED.
					animDuration = (int) speed == 0 ? ANIM_DEFAULT_SPEED
							: (long) (1 / speed * 15000);
					if (animDuration > 1000)
						animDuration = (long) 1000;
					previousPostition = position;
					// Start pose: shifted down one screen height, tilted 45 degrees about the X
					// axis and shrunk; the animator below returns every one of these properties to
					// rest.
					rootView.setTranslationX(0);
					rootView.setTranslationY((float) height);
					rootView.setRotationX(45f);
					rootView.setScaleX(0.7f);
					rootView.setScaleY(0.55f);

					ViewPropertyAnimator viewPropertyAnimator = rootView
							.animate().rotationX(0f).rotationY(0f)
							.translationX(0).translationY(0)
							.setDuration(animDuration).scaleX(1.0f)
							.scaleY(1.0f).setInterpolator(interpolator)
							.setStartDelay(0);
					viewPropertyAnimator.start();
					positionsMapper.put(position, true);
				}
			}
		}
		return rootView;
	}

	public void setData(List<Event> events, int startIndex) {
		notifyDataSetChanged();
	}

	/**
	 * Holds the row's child views so they are looked up once, when the row is inflated.
	 */
	private class ViewHolder {
		ImageView imgHeadline;
		TextView txtTitle, txtDate, txtDescription;

		LinearLayout linkFacebook, linkTwitter, linkGooglePlus, linkShare;
	}

}
