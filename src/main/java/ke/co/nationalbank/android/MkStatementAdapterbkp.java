/*
 * Binds a list of MkStatementItem rows into views inflated from the statement item layout, showing
 * the date, the narration, the amount with the default currency, and the balance after the
 * transaction. getView reuses views through a ViewHolder stored as the view tag. An entry
 * animation runs only when layoutID equals the headline list layout; positionsMapper and
 * previousPostition make each position animate at most once, and only while scrolling forward.
 * Private helpers share an Event in three ways: through a chooser dialog whose grid is backed by
 * ShareIntentAppAdapter, directly to an app found by activity-name substring, or as spannable text
 * whose matches open through SocialNetworkClickableSpan.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

import com.renlelix.animations.SpeedScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MkStatementAdapterbkp extends BaseAdapter {
	private Context context;
	/**
	 * Backing list read directly by getCount, getItem and getView, so the adapter holds the
	 * caller's list rather than its own copy.
	 */
	protected ArrayList<MkStatementItem> events;
	private int layoutID;
	protected SpeedScrollListener scrollListener;
	private AlertDialog intentChooserDialog;
	private AppConfigs appConfigs;
	private Typeface tf;
	private Typeface tf2;
	/**
	 * These defaults only apply until the constructor overwrites them from integer resources.
	 */
	private int downSampleImageWidth = 300;
	private int downSampleImageHeight = 300;
	private MyApplication app;

	/**
	 * Last scroll speed read from scrollListener; it sets the animation duration in getView.
	 */
	protected double speed;

	// animation
	protected long animDuration;
	/**
	 * Item count captured once at construction and used only as the initial capacity of
	 * positionsMapper; it stays 0 when the list is null.
	 */
	protected int size;
	/**
	 * Highest position animated so far; starting at -1 lets position 0 pass the position >
	 * previousPostition test.
	 */
	protected int previousPostition;
	/**
	 * Records positions that have already animated, so scrolling back over them does not replay
	 * the entry animation.
	 */
	protected SparseBooleanArray positionsMapper;
	/**
	 * Display size captured at construction; height is the starting Y offset, so an animated row
	 * rises from one screen height below.
	 */
	protected int width;
	protected int height;

	protected Interpolator interpolator;
	/**
	 * Used as the upper bound, in milliseconds, on the computed animation duration.
	 */
	protected static final long ANIM_DEFAULT_SPEED = 1000L;

	/**
	 * Loads app configs, both typefaces, the image sizes and the display size up front, so getView
	 * does no asset or resource loading.
	 */
	public MkStatementAdapterbkp(Context context,MyApplication app,
			ArrayList<MkStatementItem> mkStatementItems) {
		this.context = context;
		this.events = mkStatementItems;
		this.scrollListener = scrollListener;
		this.app = app;

		appConfigs = UserUtils.initializeAppConfigs(context);
		layoutID = R.layout.mk_statement_item_layout;

		Resources resources = context.getResources();

		downSampleImageWidth = resources
				.getInteger(R.integer.down_sample_headline_image_width);
		downSampleImageHeight = resources
				.getInteger(R.integer.down_sample_headline_image_width);

		// tf2 (Regular) is applied to amounts, balances and share labels, and tf (Light) to
		// narration and date.
		tf2 = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		tf = Typeface
				.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

		if (events != null) {
			size = events.size();
		}
		previousPostition = -1;
		// Sized from size, so an empty or null list gives an initial capacity of 0; the array
		// still grows as positions are added.
		positionsMapper = new SparseBooleanArray(size);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// Called from the constructor, so a subclass override runs before that subclass's own
		// field initializers have executed.
		defineInterpolator();

	}

	@Override
	public int getCount() {
		return events.size();
	}

	public int getEventPosition(Event event) {
		return events.indexOf(event);
	}

	@Override
	public Object getItem(int position) {

		return events.get(position);
	}

	/**
	 * Ids are list positions, so an id names a different item once the list is reordered or
	 * changes.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Protected hook for the interpolator used by the entry animation in getView.
	 */
	protected void defineInterpolator() {
		interpolator = new DecelerateInterpolator();
	}

	/**
	 * Inflates and caches views only when convertView is null; recycled views reuse their tagged
	 * ViewHolder, and every call rebinds text and typefaces from the item at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(layoutID, parent, false);

			holder = new ViewHolder();

			holder.txtDate = (TextView) convertView.findViewById(R.id.date);
			holder.txtNarration = (TextView) convertView.findViewById(R.id.narration);
			holder.txtAmount = (TextView) convertView.findViewById(R.id.amount);
			holder.txtSummary = (TextView) convertView.findViewById(R.id.balance);

			if (position % 2 == 0) {
				holder.layoutLeft.setVisibility(View.GONE);
				holder.layoutRight.setVisibility(View.VISIBLE);

			} else {
				holder.layoutLeft.setVisibility(View.VISIBLE);
				holder.layoutRight.setVisibility(View.GONE);
			}
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		
		// Typefaces are reapplied on every bind, not just at inflation, so recycled views also get
		// them.
		holder.txtNarration.setTypeface(tf);
		holder.txtDate.setTypeface(tf);
		holder.txtAmount.setTypeface(tf2);
		holder.txtSummary.setTypeface(tf2);

		// A 1.3 multiplier with no extra spacing widens the narration's line gaps by 30 percent.
		holder.txtNarration.setLineSpacing(0, 1.3f);

		MkStatementItem item = events.get(position);


		holder.txtDate.setText(Utils.formatMkStatementDate(item.getDate()));
		holder.txtNarration.setText(item.getTransactionName());
		// The double is concatenated directly, so with a currency string CUR an amount of 1500
		// shows as "CUR 1500.0", with no grouping or fixed decimals.
		holder.txtAmount.setText(Utils.getDefaultCurrency(app) + " " + item.getAmount());
		holder.txtSummary.setText("Bal: " + Utils.getDefaultCurrency(app) + " "+ item.getBalanceAfter());


		// The entry animation is limited to views inflated from the headline list layout.
		if (layoutID == R.layout.headline_layout_list) {
			// The row animates only if this position has not animated yet and lies beyond the last
			// animated one, which means only when scrolling forward.
			if (convertView != null && !positionsMapper.get(position)
					&& position > previousPostition) {
				speed = scrollListener.getSpeed();
				// Speeds below 1 truncate to 0 and get the fixed 1000 ms, which also avoids
				// dividing by zero.
				if ((int) speed == 0) {
					animDuration = 1000;
				} else {
					// Duration falls as speed rises: speed 5 gives 3000 ms, which the cap below
					// lowers to 1000, and speed 30 gives 500 ms.
					animDuration = (long) ((1.0d / speed) * 15000);
				}
				if (animDuration > ANIM_DEFAULT_SPEED) {
					animDuration = ANIM_DEFAULT_SPEED;
				}

				previousPostition = position;

				// Start state is one screen height down, tilted 45 degrees around X and scaled to
				// 0.7 by 0.55; the animation then returns the row to its normal position, rotation
				// and scale.
				convertView.setTranslationX(0);
				convertView.setTranslationY(height);
				convertView.setRotationX(45.0f);
				convertView.setScaleX(0.7f);
				convertView.setScaleY(0.55f);

				convertView.animate().rotationX(0.0f).rotationY(0.0f)
						.translationX(0).translationY(0)
						.setDuration(animDuration).scaleX(1.0f).scaleY(1.0f)
						.setInterpolator(interpolator).setStartDelay(0).start();

				// Marked only after the animation has started, so the next getView for this
				// position skips it.
				positionsMapper.put(position, true);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout layoutLeft, layoutRight;


		TextView txtAmount, txtDate, txtSummary,txtNarration;

	}

	/**
	 * Grid adapter over the resolved share targets; tapping a row starts that exact activity with
	 * a text built from currentEvent.
	 */
	private class ShareIntentAppAdapter extends BaseAdapter {

		private Context context;

		private List<ResolveInfo> activityList = new ArrayList<ResolveInfo>();
		private int commentUserImageWidth = 80;

		/**
		 * The Event being shared; every row in the grid sends this same event.
		 */
		private Event currentEvent;

		public ShareIntentAppAdapter(Context context,
				List<ResolveInfo> appList, Event event) {
			this.context = context;
			this.activityList = appList;

			commentUserImageWidth = context.getResources().getInteger(
					R.integer.down_sample_image_height_news_slider);

			currentEvent = event;
		}

		@Override
		public int getCount() {
			return activityList.size();
		}

		@Override
		public Object getItem(int position) {
			return activityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(context);

			SocialViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.share_app_item_layout, parent, false);
				holder = new SocialViewHolder();
				holder.txtName = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.app_icon);

				convertView.setTag(holder);
			} else {
				holder = (SocialViewHolder) convertView.getTag();
			}

			// Declared final so the click listener created below captures the app resolved for
			// this bind.
			final ResolveInfo resolvedApp = activityList.get(position);

			// Reads tf2 from the enclosing adapter, which this non-static inner class can reach.
			holder.txtName.setTypeface(tf2);

			holder.imgIcon.setImageDrawable(resolvedApp
					.loadIcon(context.getPackageManager()));
			holder.txtName.setText(resolvedApp.loadLabel(context
					.getPackageManager()));

			// A new listener is set on every bind, so a recycled row always launches the app it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_SEND);
					myIntent.setType("text/plain");
					myIntent.putExtra(Intent.EXTRA_SUBJECT,
							currentEvent.getTitle());
					// Text is "title - link via handle", with the handle taken from appConfigs.
					myIntent.putExtra(Intent.EXTRA_TEXT, currentEvent.getTitle()
							+ " - " + currentEvent.getLink() + " via "
							+ appConfigs.getTwitterHandle());

					// Targets the resolved activity by package and class name, so the system
					// chooser is skipped.
					ActivityInfo activity = resolvedApp.activityInfo;
					ComponentName name = new ComponentName(
							activity.applicationInfo.packageName, activity.name);
					myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					// FLAG_ACTIVITY_NEW_TASK allows startActivity to work when context is not an
					// Activity.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					myIntent.setComponent(name);
					context.startActivity(myIntent);

				}
			});

			return convertView;
		}

	}

	/**
	 * Static, so it holds no reference to the enclosing adapter.
	 */
	private static class SocialViewHolder {
		ImageView imgIcon;
		TextView txtName;
	}

	/**
	 * Queries plain-text send handlers and starts the first whose activity class name contains
	 * "facebook" but not "messenger"; both checks are case-sensitive, and the toast shows when no
	 * handler matches.
	 */
	private void shareArticle_Facebook(final Event event) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, event.getDescription());
		sharingIntent.putExtra(Intent.EXTRA_TEXT, event.getDescription() + " - "
				+ event.getLink());

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(sharingIntent,
				0);
		// List order decides the target when several activities match, because the loop returns on
		// the first one.
		for (final ResolveInfo app : activityList) {

			if ((app.activityInfo.name).contains("facebook")) {

				if (!app.activityInfo.name.contains("messenger")) {
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(
							activity.applicationInfo.packageName, activity.name);
					sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					sharingIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sharingIntent.setComponent(name);
					context.startActivity(sharingIntent);
					return;
				}
			}
		}

		Toast.makeText(context, "Facebook App not found", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Same lookup as the Facebook helper, matching "twitter" in the activity class name, with a
	 * fixed handle prefixed to the shared text.
	 */
	private void shareArticle_Twitter(final Event event) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, event.getDescription());
		sharingIntent.putExtra(
				Intent.EXTRA_TEXT,
				"@acme_lender "
						+ event.getDescription() + " - " + event.getLink());

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(sharingIntent,
				0);
		for (final ResolveInfo app : activityList) {
			if ((app.activityInfo.name).contains("twitter")) {
				final ActivityInfo activity = app.activityInfo;
				final ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				sharingIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sharingIntent.setComponent(name);
				context.startActivity(sharingIntent);
				return;
			}
		}

		Toast.makeText(context, "Twitter App not found", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Requires context to be an Activity because of the cast, and restricts the share intent to a
	 * single package.
	 */
	private void shareArticle_GooglePlus(final Event event) {

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, event.getDescription());
		sharingIntent.putExtra(Intent.EXTRA_TEXT, event.getDescription() + " - "
				+ event.getLink());

		Intent shareIntent = ShareCompat.IntentBuilder.from((Activity) context)
				.setType("text/plain")
				.setText(event.getDescription() + " - " + event.getLink())
				.getIntent().setPackage("com.google.android.apps.plus");
		context.startActivity(shareIntent);

	}

	/**
	 * Lists every plain-text send handler in a grid inside a custom dialog, keeps that dialog in
	 * intentChooserDialog, and leaves the actual sending to ShareIntentAppAdapter's click handler.
	 */
	private void showShareIntentChooserDialog(final Event event) {

		/* Intent */

		Intent myIntent = new Intent(Intent.ACTION_SEND);
		// This intent carries no text; it only serves to query which activities can receive the
		// share.
		myIntent.setType("text/plain");
		myIntent.putExtra(Intent.EXTRA_SUBJECT, event.getTitle());

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(myIntent, 0);

		/* Alert Dialog */

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

		// Needs context to be an Activity because of the cast to get its layout inflater.
		final LayoutInflater inflater = ((Activity) context)
				.getLayoutInflater();
		View convertView = inflater.inflate(
				R.layout.dialog_custom_share_intent_chooser, null);

		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		GridView gridAppList = (GridView) convertView
				.findViewById(R.id.grid_apps);

		gridAppList.setAdapter(new ShareIntentAppAdapter(context, activityList,
				event));

		txtTitle.setText("Share via");
		txtTitle.setTypeface(tf2);

		dialogBuilder.setView(convertView);

		intentChooserDialog = dialogBuilder.create();
		// Centers the dialog and clears the dim flag, so the content behind stays undimmed.
		Window window = intentChooserDialog.getWindow();
		WindowManager.LayoutParams wlp = intentChooserDialog.getWindow()
				.getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		intentChooserDialog.setCancelable(true);
		intentChooserDialog.setCanceledOnTouchOutside(true);
		intentChooserDialog.show();

	}

	/**
	 * Opens the matched text: pattern type 3 opens it as a link, 2 as a hashtag search, and any
	 * other value, such as the 1 used for screen names, as a profile page.
	 */
	private class SocialNetworkClickableSpan extends ClickableSpan {

		private String clickedSpan;
		private int patternType;

		public SocialNetworkClickableSpan(String clickedString, int pattType) {
			clickedSpan = clickedString;
			patternType = pattType;
		}

		@Override
		public void onClick(View widget) {

			// Type 3 opens the matched text itself as the URI, and any failure, such as there
			// being no handler, becomes a toast.
			if (patternType == 3) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(clickedSpan));
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context,
							"Sorry an error occurred while opening link",
							Toast.LENGTH_LONG).show();
				}
			} else {
				try {
					// The query is encoded, so "#news" becomes q=%23news; the profile URL appends
					// the raw match unencoded.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(patternType == 2
									? "https://twitter.com/search?q=" + Uri.encode(clickedSpan)
									: "https://twitter.com/" + clickedSpan));
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context,
							"Sorry an error occurred while opening link",
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Spans draw in blue_background with no underline, whatever color the TextView has.
			ds.setColor(context.getResources()
					.getColor(R.color.blue_background));
			ds.setUnderlineText(false);

		}
	}

	/**
	 * Runs three passes over the same text, for screen names, then hashtags, then links; text
	 * matched by more than one pattern gets several spans.
	 */
	private SpannableString constructStatusMessage(String status) {
		SpannableString spannableStatus = new SpannableString(status);
		spannableStatus = addLinks(spannableStatus, status,
				TextViewUtils.PATTERN_SCREEN_NAME, 1);
		spannableStatus = addLinks(spannableStatus, status,
				TextViewUtils.PATTERN_HASH_TAG, 2);
		spannableStatus = addLinks(spannableStatus, status,
				TextViewUtils.PATTERN_LINK, 3);
		return spannableStatus;
	}

	private SpannableString addLinks(SpannableString spannedStatus,
			String status, Pattern pattern, int pattType) {
		// Matches run on the plain string, and the offsets stay valid because the SpannableString
		// holds the same characters.
		Matcher matcher = pattern.matcher(status);
		while (matcher.find()) {
			int startPosition = matcher.start();
			int endPosition = matcher.end();
			String clickedString = status
					.substring(startPosition, endPosition);

			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
			spannedStatus.setSpan(new SocialNetworkClickableSpan(
					clickedString, pattType), startPosition, endPosition,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannedStatus;
	}

	/**
	 * The Facebook category id maps to the first circle drawable, and every other id maps to the
	 * second.
	 */
	private int determineCircleResource(int catID) {

		if (catID == Category.CATEGORY_ID_FACEBOOK) {
			return R.drawable.social_circle_1;
		}

		return R.drawable.social_circle_2;
	}
}
