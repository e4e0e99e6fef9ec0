/*
 * Binds a list of Event items to social-style rows in an adapter view. Each row loads its image
 * through Picasso, turns screen names, hashtags and links in its text into clickable spans, and
 * wires its own share buttons. The events list is the one backing store: setData appends to it and
 * setDataAtBeginning prepends to it. Both skip events already present, trim the list to 60 and
 * notify the view. Share taps either go to an installed app chosen by activity name or open a
 * dialog whose grid lists every app that accepts plain-text sends. Rows in the list layout animate
 * in once per position, with a duration derived from the scroll listener's speed.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the events list passed to the constructor by reference, so setData, resetList and
 * getEvents all act on the same list the caller gave.
 */
public class SocialEventAdapter extends BaseAdapter {

    private Context context;
    protected ArrayList<Event> events = new ArrayList<>();
    private int layoutID;
    private Typeface tf2;
    private Typeface tf;
    /**
     * Event count at construction, used only as the initial capacity of positionsMapper; it stays
     * 0 when no list is given and is not updated as the list changes.
     */
    protected int size;
    protected int width;
    protected int height;
    /**
     * Highest position animated so far. It starts at -1 so that position 0 qualifies, and rows
     * reached by scrolling back to lower positions are not animated.
     */
    protected int previousPostition;
    private AlertDialog intentChooserDialog;
    /**
     * Marks positions that have already run their entry animation, so each position animates at
     * most once for the life of this adapter.
     */
    protected SparseBooleanArray positionsMapper;
    protected SpeedScrollListener scrollListener;
    protected double speed;
    protected long animDuration;
    /**
     * Fallback and upper bound for animDuration, in milliseconds as passed to setDuration.
     */
    protected static final long ANIM_DEFAULT_SPEED = 1000;
    protected Interpolator interpolator;
    /**
     * These defaults are replaced in the constructor by integer resources.
     */
    private int downSampleImageWidth = 300;
    private int downSampleImageHeight = 300;
    private AppConfigs appConfigs;
    private MyApplication app;

    public SocialEventAdapter(Context context, SpeedScrollListener scrollListener, MyApplication myApplication,
                              ArrayList<Event> dataset) {
        this.context = context;
        this.events = dataset;
        this.scrollListener = scrollListener;
        this.app = myApplication;

        // Read later by the share grid's click handler, which appends the configured handle to the
        // shared text.
        this.appConfigs = UserUtils.initializeAppConfigs(context);
        this.layoutID = R.layout.headline_layout_social;

        Resources resources = context.getResources();
        this.downSampleImageWidth = resources.getInteger(R.integer.down_sample_headline_image_width);
        this.downSampleImageHeight = resources.getInteger(R.integer.down_sample_headline_image_width);

        // Both fonts are loaded once here and reused on every bind. Regular is used for dates and
        // the dialog text, and Light for message text.
        this.tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        this.tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        if (events != null) {
            this.size = events.size();
        }
        this.previousPostition = -1;
        this.positionsMapper = new SparseBooleanArray(size);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The screen height becomes the starting Y offset of the entry animation, so a row begins
        // one full screen below its slot.
        this.width = wm.getDefaultDisplay().getWidth();
        this.height = wm.getDefaultDisplay().getHeight();
        // A subclass can override defineInterpolator to change the easing of the entry animation.
        defineInterpolator();
    }

    @Override
    public int getCount() {
        // Unlike getEventSize, this assumes events is not null.
        return events.size();
    }

    /**
     * Returns -1 when the event is absent. Matching uses Event.equals, as do the duplicate checks
     * in setData and setDataAtBeginning.
     */
    public int getEventPosition(Event currentEvent) {
        int pos = events.indexOf(currentEvent);
        return pos;
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when events are prepended.
        return position;
    }

    protected void defineInterpolator() {
        interpolator = new DecelerateInterpolator();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only newly inflated rows look up their child views; recycled rows reuse the holder
        // stored in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);
            holder = new ViewHolder();

            holder.imgHeadline = (ImageView) convertView.findViewById(R.id.headline_image);
            holder.txtDate = (TextView) convertView.findViewById(R.id.date);
            holder.txtMessage = (TextView) convertView.findViewById(R.id.message);
            holder.txtCircle = (TextView) convertView.findViewById(R.id.circle);

            //shares
            holder.linkFacebook = (LinearLayout) convertView.findViewById(R.id.link_facebook);
            holder.linkTwitter = (LinearLayout) convertView.findViewById(R.id.link_twitter);
            holder.linkGooglePlus = (LinearLayout) convertView.findViewById(R.id.link_google_plus);
            holder.linkShare = (LinearLayout) convertView.findViewById(R.id.link_share);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //apply font and line spacing
        holder.txtMessage.setTypeface(tf);
        holder.txtDate.setTypeface(tf2);
        holder.txtMessage.setLineSpacing(0.0f, 1.3f);

        //image
        final Event currentEvent = events.get(position);

        // Hides the image for a null or empty file name or the literal text "null", so a recycled
        // row does not keep showing a previous event's picture.
        if (currentEvent.getImageFileName() != null && !currentEvent.getImageFileName().equals("")
                && !currentEvent.getImageFileName().equals("null")) {
            holder.imgHeadline.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(currentEvent.getImageFileName())
                    .into(holder.imgHeadline);
        } else {
            holder.imgHeadline.setVisibility(View.GONE);
        }

        //content
        holder.txtDate.setText(currentEvent.getDate());
        // Every <img ...> tag is removed before the text is scanned for clickable spans, and the
        // non-greedy match makes each removal end at that tag's first '>'. LinkMovementMethod on
        // the next line is what lets those spans receive taps.
        holder.txtMessage.setText(constructStatusMessage(currentEvent.getDescription().replaceAll("<img.+?>", "")));
        holder.txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
        holder.txtCircle.setBackgroundResource(determineCircleResource(currentEvent.getCategoryID()));

        // The entry animation runs only for the list layout, only for a position not yet animated,
        // and only when scrolling forward past previousPostition.
        if (layoutID == R.layout.headline_layout_list && convertView != null) {

            if (!positionsMapper.get(position)) {
                if (position > previousPostition) {
                    //save speed
                    speed = scrollListener.getSpeed();

                    //save duration
                    animDuration = (int) speed == 0 ? ANIM_DEFAULT_SPEED : (long) ((1 / speed) * 15000);
                    // The duration set just above is 15000 divided by the scroll speed, in
                    // milliseconds. A speed of 30 gives 500 ms, while a speed of 10 gives 1500,
                    // which is capped here at 1000. Any speed under 1 truncates to 0 in the int
                    // cast and takes the 1000 ms default.
                    if (animDuration > ANIM_DEFAULT_SPEED) {
                        animDuration = ANIM_DEFAULT_SPEED;
                    }

                    previousPostition = position;

                    // The row starts one screen height down, tilted 45 degrees on X and shrunk to
                    // 0.7 by 0.55, then animates back to its resting transform.
                    convertView.setTranslationX(0.0f);
                    convertView.setTranslationY(height);
                    convertView.setRotationX(45);
                    convertView.setScaleX(0.7f);
                    convertView.setScaleY(0.55f);

                    ViewPropertyAnimator animation1 = convertView.animate();
                    animation1.rotationX(0.0f)
                            .rotationY(0.0f)
                            .translationX(0.0f)
                            .translationY(0.0f)
                            .setDuration(animDuration)
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setInterpolator(interpolator)
                            .setStartDelay(0)
                            .start();

                    positionsMapper.put(position, true);
                }
            }
        }

        // Listeners are set on every bind, not only at inflation, so a recycled row's buttons act
        // on the event now bound to it rather than an earlier one.
        holder.linkFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArticle_Facebook(currentEvent);
            }
        });

        holder.linkTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArticle_Twitter(currentEvent);
            }
        });

        holder.linkGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArticle_GooglePlus(currentEvent);
            }
        });

        holder.linkShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareIntentChooserDialog(currentEvent);
            }
        });

        holder.imgHeadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the event to ArticleImagesActivity through its static fields, which must
                // be set before startActivity. The image file name serves as both the preview and
                // the images string, and pagination is turned off.
                ArticleImagesActivity.previewImageUrl = currentEvent.getImageFileName();
                ArticleImagesActivity.imagesStr = currentEvent.getImageFileName();
                ArticleImagesActivity.eventTitle = currentEvent.getDescription();
                ArticleImagesActivity.showPagination = false;

                Intent intent = new Intent(context, ArticleImagesActivity.class);

                context.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Appends headlines from from_index onward, skipping any equal to an existing event. For
     * example, existing [A,B] plus headlines [X,B,C] with from_index 1 gives [A,B,C]. The list is
     * then trimmed to 60, so when it is already full the appended items are the ones dropped.
     */
    public void setData(List<Event> headlines, int from_index) {
        if (headlines != null) {
            for (int i = from_index; i < headlines.size(); i++) {
                Event headline = headlines.get(i);

                if (events.contains(headline)) {
                    //already in the list so do nothing
                } else {
                    events.add(headline);
                }
            }
        }

        ensureEventsListSize();

        notifyDataSetChanged();
    }

    public void setDataAtBeginning(List<Event> headlines, int from_index) {
        if (headlines != null) {
            // Walks backward and inserts each item at index 0 so the block keeps its order. For
            // example, headlines [A,B,C] from 0 added to [X] inserts C, then B, then A at the
            // front, giving [A,B,C,X]. Trimming later drops entries from the end of the list.
            for (int i = headlines.size() - 1; i >= from_index; i--) {
                Event headline = headlines.get(i);

                if (events.contains(headline)) {
                    //already in the list so do nothing
                } else {
                    events.add(0, headline);
                }
            }
        }

        ensureEventsListSize();

        notifyDataSetChanged();
    }

    /**
     * Unlike resetList, this does not notify the view, so the caller must call
     * notifyDataSetChanged before the list is next drawn.
     */
    public void clearList() {
        this.events.clear();
    }

    public void resetList() {
        this.events.clear();

        notifyDataSetChanged();
    }

    /**
     * Sorts newest first by parsing getRawDate; compare returns 1 when t1 is earlier, which places
     * it after t2.
     */
    private void sortEvents() {
        try {
            Collections.sort(events, new Comparator<Event>() {

                // As a field of the comparator, one formatter is shared by every comparison in a
                // single sort.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                @Override
                public int compare(Event t1, Event t2) {
                    Date date1 = new Date();
                    Date date2 = new Date();

                    // If a parse throws, any date not yet parsed keeps the current time from its
                    // new Date(), so that event compares as if dated now.
                    try {
                        date1 = sdf.parse(t1.getRawDate());
                        date2 = sdf.parse(t2.getRawDate());
                    } catch (ParseException pe) {
                        Log.i(">>>>>", ">>>>>>>>>" + pe);
                    }

                    if (date1.getTime() < date2.getTime()) {

                        return 1;

                    } else if (date1.getTime() == date2.getTime()) {

                        return 0;

                    } else return -1;
                }
            });
        } catch (Exception ex) {
            Log.i(">>>>>", ">>>>>>>>>" + ex);
        }
    }

    /**
     * Keeps at most the first 60 events: with 75 events, indices 0 to 59 are copied back and 60 to
     * 74 are dropped. The contains check keeps duplicates out of the rebuilt list, in which case
     * fewer than 60 remain.
     */
    private void ensureEventsListSize() {
        if (events.size() > 60) {
            ArrayList<Event> temp = new ArrayList<>();
            temp.addAll(events);
            events.clear();

            for (int i = 0; i < 60; i++) {
                Event event = temp.get(i);

                if (events.contains(event)) {
                    //already in the list so do nothing
                } else {
                    events.add(event);
                }
            }
        }
    }

    /**
     * Null-aware count that returns 0 when no list was given.
     */
    public int getEventSize() {
        return events != null ? events.size() : 0;
    }

    private class ViewHolder {
        ImageView imgHeadline;
        TextView txtDate;
        TextView txtMessage;
        LinearLayout linkFacebook;
        LinearLayout linkTwitter;
        LinearLayout linkGooglePlus;
        LinearLayout linkShare;
        TextView txtCircle;
    }

    /**
     * Queries every activity that accepts a plain-text send and launches the first whose class
     * name contains "facebook" but not "messenger". The component is set directly so no chooser
     * appears, and a toast is shown if nothing matches.
     */
    private void shareArticle_Facebook(Event event) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, event.getDescription());
        share.putExtra(android.content.Intent.EXTRA_TEXT, event.getDescription() + " - " + event.getLink());

        PackageManager pm2 = context.getPackageManager();
        //for the facebook app
        List<ResolveInfo> resInfo = pm2.queryIntentActivities(share, 0);
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.name.contains("facebook")
                    && !info.activityInfo.name.contains("messenger")) {
                android.content.ComponentName name = new android.content.ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when context is not an
                // Activity.
                share.addCategory(Intent.CATEGORY_LAUNCHER);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setComponent(name);

                context.startActivity(share);
                return;
            }
        }

        Toast.makeText(context, "Facebook App not found", Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the same lookup as the Facebook share, matching "twitter" in the activity class name,
     * with the text prefixed by a fixed mention.
     */
    private void shareArticle_Twitter(Event event) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, event.getDescription());
        share.putExtra(android.content.Intent.EXTRA_TEXT, "@sample_org " + event.getDescription()
                + " - " + event.getLink());

        PackageManager pm2 = context.getPackageManager();
        //for the twitter app
        List<ResolveInfo> resInfo = pm2.queryIntentActivities(share, 0);
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.name.contains("twitter")) {
                android.content.ComponentName name = new android.content.ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                share.addCategory(Intent.CATEGORY_LAUNCHER);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setComponent(name);

                context.startActivity(share);
                return;
            }
        }

        Toast.makeText(context, "Twitter App not found", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the send intent through ShareCompat and restricts it to one package with setPackage.
     * Unlike the two methods above, there is no lookup and no toast fallback. The cast requires
     * context to be an Activity.
     */
    private void shareArticle_GooglePlus(Event event) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, event.getDescription());
        share.putExtra(android.content.Intent.EXTRA_TEXT, event.getDescription() + " - " + event.getLink());

        Intent shareIntent = ShareCompat.IntentBuilder.from((Activity) context)
                .setType("text/plain")
                .setText(event.getDescription() + " - " + event.getLink())
                .getIntent()
                .setPackage("com.google.android.apps.plus");

        context.startActivity(shareIntent);
    }


    /**
     * Shows a custom dialog in place of the system chooser: every activity that accepts a
     * plain-text send is listed in a grid, and tapping one sends the event through it. The
     * inflater cast requires context to be an Activity.
     */
    private void showShareIntentChooserDialog(Event event) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, event.getTitle());

        PackageManager pm = context.getPackageManager();
        // The query intent only needs the action and type for matching; the text actually shared
        // is built in the grid's click handler.
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

        AlertDialog.Builder empDifferentOptions = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_custom_share_intent_chooser, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        GridView grid = (GridView) view.findViewById(R.id.grid_apps);
        grid.setAdapter(new ShareIntentAppAdapter(context, activityList, event));

        title.setText("Share via");
        title.setTypeface(tf2);

        empDifferentOptions.setView(view);
        // Held in a field, the dialog is replaced by a new one each time the share button is
        // tapped.
        intentChooserDialog = empDifferentOptions.create();
        Window window = intentChooserDialog.getWindow();
        WindowManager.LayoutParams wlp = intentChooserDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing the dim keeps the list behind at full brightness, and touching outside or
        // pressing back dismisses the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        intentChooserDialog.setCancelable(true);
        intentChooserDialog.setCanceledOnTouchOutside(true);

        intentChooserDialog.show();
    }

    /**
     * Adapter for the share dialog's grid, with one cell per resolved activity showing its icon
     * and label.
     */
    private class ShareIntentAppAdapter extends BaseAdapter {
        private Context context;
        private List<ResolveInfo> activityList = new ArrayList<>();
        private int commentUserImageWidth = 80;
        private Event currentEvent;

        public ShareIntentAppAdapter(Context context, List<ResolveInfo> activityList, Event currentEvent) {
            this.context = context;
            this.activityList = activityList;
            this.commentUserImageWidth = context.getResources().getInteger(R.integer.down_sample_image_height_news_slider);
            this.currentEvent = currentEvent;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            SocialViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(context);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_app_item_layout, parent, false);
                holder = new SocialViewHolder();

                holder.txtName = (TextView) convertView.findViewById(R.id.app_name);
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.app_icon);

                convertView.setTag(holder);
            } else {
                holder = (SocialViewHolder) convertView.getTag();
            }

            final ResolveInfo package_info = activityList.get(position);
            holder.txtName.setTypeface(tf2);

            // Icon and label are loaded from PackageManager on every bind and are not cached.
            holder.imgIcon.setImageDrawable(package_info.loadIcon(context.getPackageManager()));

            holder.txtName.setText(package_info.loadLabel(context.getPackageManager()));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_SUBJECT, currentEvent.getTitle());
                    // The shared text is the event title and link, followed by the configured
                    // handle from appConfigs. The direct share methods above use the description
                    // instead of the title.
                    share.putExtra(android.content.Intent.EXTRA_TEXT, currentEvent.getTitle() + " - " +
                            currentEvent.getLink() + " via " + appConfigs.getTwitterHandle());

                    // With an explicit component, the tapped activity receives the intent
                    // directly.
                    android.content.ComponentName name = new android.content.ComponentName(package_info.activityInfo.applicationInfo.packageName, package_info.activityInfo.name);
                    share.addCategory(Intent.CATEGORY_LAUNCHER);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.setComponent(name);

                    context.startActivity(share);
                }
            });


            return convertView;
        }
    }


    private static class SocialViewHolder {
        ImageView imgIcon;
        TextView txtName;
    }

    /**
     * Applies three TextViewUtils patterns in turn to one SpannableString, and types 1, 2 and 3
     * tell each span whether it covers a screen name, a hashtag or a link. Offsets found in
     * message line up with s because s was built from that same text.
     */
    private SpannableString constructStatusMessage(String message) {
        SpannableString s = new SpannableString(message);
        s = addLinks(s, message, TextViewUtils.PATTERN_SCREEN_NAME, 1);
        s = addLinks(s, message, TextViewUtils.PATTERN_HASH_TAG, 2);
        s = addLinks(s, message, TextViewUtils.PATTERN_LINK, 3);

        return s;
    }

    private SpannableString addLinks(SpannableString s, String message, Pattern pattern, int patternType) {
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
            int matchStart = matcher.start();
            int matchEnd = matcher.end();
            String clickableText = message.substring(matchStart, matchEnd);

            SocialNetworkClickableSpan clickableSpan = new SocialNetworkClickableSpan(clickableText, patternType);
            s.setSpan(clickableSpan, matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return s;
    }

    /**
     * Click target for one matched substring; the pattern type decides where a tap leads.
     */
    private class SocialNetworkClickableSpan extends ClickableSpan {

        private int patternType;
        private String clickedSpan;

        public SocialNetworkClickableSpan(String clickedSpan, int patternType) {
            this.clickedSpan = clickedSpan;
            this.patternType = patternType;
        }

        @Override
        public void onClick(View widget) {

            //1 is twitter screen name, 2 is hashtag and 3 is link
            if (patternType == 3) {
                // Link text is parsed as a URI as it stands, and any exception from starting the
                // view ends in a toast.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedSpan));
                    context.startActivity(browserIntent);
                } catch (Exception ex) {
                    Toast.makeText(context, "Sorry an error occurred while opening link", Toast.LENGTH_LONG).show();
                }
            } else {
                //for the screen name and hashtags
                try {
                    // Hashtags go to a search URL with the tag URL-encoded, so "#news" becomes
                    // q=%23news. Screen names are appended to the site root exactly as matched.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(patternType == 2
                            ? "https://twitter.com/search?q=" + Uri.encode(clickedSpan)
                            : "https://twitter.com/" + clickedSpan));
                    context.startActivity(browserIntent);
                } catch (Exception ex) {
                    Toast.makeText(context, "Sorry an error occurred while opening link", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws matched text in the app's blue color with no underline, replacing
            // ClickableSpan's default link styling.
            ds.setColor(context.getResources().getColor(R.color.blue_background));//color for clickable text
            ds.setUnderlineText(false); // this remove the underline
        }
    }

    /**
     * Facebook-category events get the first circle drawable, and every other category, unknown
     * ones included, gets the second.
     */
    private int determineCircleResource(int categoryID) {
        if (categoryID == Category.CATEGORY_ID_FACEBOOK) {
            return R.drawable.social_circle_1;
        }

        return R.drawable.social_circle_2;
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the duplicate check,
     * the 60-item limit and notifyDataSetChanged.
     */
    public ArrayList<Event> getEvents() {
        return events;
    }

}
