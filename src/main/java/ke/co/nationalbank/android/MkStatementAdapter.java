/*
 * Binds a list of statement items to reusable list rows, each showing a narration, a date, an
 * amount prefixed by the app's currency and a credit or debit icon chosen by comparing balances.
 * The constructor reads the app config, two Roboto fonts from assets and the screen size before
 * any row is built. getView reuses inflated rows through a holder stored in each row's tag. The
 * rest of the class shares an Event as plain text through send intents, either to a matched app or
 * through a custom grid dialog backed by an inner adapter, and turns screen names, hash tags and
 * links in a message into clickable spans.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

import com.renlelix.animations.SpeedScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * List adapter for statement rows; the row views come from the transaction item layout chosen in
 * the constructor.
 */
public class MkStatementAdapter extends BaseAdapter {

    protected static final long ANIM_DEFAULT_SPEED = 1000l;
    protected SpeedScrollListener scrollListener;
    protected Interpolator interpolator;
    /**
     * Set to -1 in the constructor.
     */
    protected int previousPostition;
    protected double speed;
    protected long animDuration;
    protected int width, height;
    /**
     * List size taken once in the constructor; it stays 0 when no list is passed and is not
     * refreshed when the list changes.
     */
    protected int size;
    private AlertDialog intentChooserDialog;
    /**
     * Created with the constructor's size as its initial capacity.
     */
    protected SparseBooleanArray positionsMapper;
    /**
     * The constructor replaces this empty list with the caller's own list reference, so the
     * adapter reads whatever that list holds at bind time.
     */
    protected ArrayList<MkStatementItem> events = new ArrayList<MkStatementItem>();
    private Context context;
    /**
     * Defaults of 300 that the constructor overwrites with integer resource values.
     */
    private int downSampleImageWidth = 300;
    private int downSampleImageHeight = 300;
    /**
     * tf2 (Roboto Regular) is the face applied to every text view in this class; tf holds Roboto
     * Light.
     */
    private Typeface tf, tf2;
    private int layoutID;
    private MyApplication app;
    private AppConfigs appConfigs;

    /**
     * Display.getWidth and getHeight are deprecated, hence the suppression; the context must be
     * stored first because resources, assets and the window service are all read through it.
     */
    @SuppressWarnings("deprecation")
    public MkStatementAdapter(Context c, MyApplication appInstance,
                              ArrayList<MkStatementItem> ky) {
        this.context = c;
        this.events = ky;
        app = appInstance;
        appConfigs = UserUtils.initializeAppConfigs(c);

        layoutID = R.layout.transaction_item_layout;
        Resources resources = context.getResources();
        downSampleImageWidth = resources
                .getInteger(R.integer.down_sample_headline_image_width);
        downSampleImageHeight = resources
                .getInteger(R.integer.down_sample_headline_image_width);
        tf2 = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Light.ttf");
        // With a null list, size keeps its default of 0, so the position map below starts with
        // zero capacity.
        if (events != null)
            size = events.size();
        previousPostition = -1;
        positionsMapper = new SparseBooleanArray(size);
        // Screen width and height in pixels of the default display, read once at construction.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        // Protected so a subclass can install a different interpolator; the default decelerates
        // toward the end of an animation.
        defineInterpolator();
    }

    @Override
    public int getCount() {
        // Uses the live list size rather than the size field, so items added to the caller's list
        // are counted.
        return events.size();
    }

    /**
     * indexOf compares with equals and returns -1 when the object is not in the list.
     */
    public int getEventPosition(Event e) {
        return events.indexOf(e);
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    protected void defineInterpolator() {
        this.interpolator = new DecelerateInterpolator();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        // The item is read up front; a position outside the list throws IndexOutOfBoundsException
        // from ArrayList.get.
        final MkStatementItem rowItem = events.get(position);
        ViewHolder holder = null;

        // A fresh row is inflated without attaching it to the parent, since the list view adds
        // returned rows itself; the holder caches the four child views so findViewById runs once
        // per inflated row.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutID, parent,
                    false);
            holder = new ViewHolder();
            holder.txtNarration = (TextView) row.findViewById(R.id.narration);
            holder.txtDate = (TextView) row.findViewById(R.id.date);
            holder.txtAmount = (TextView) row.findViewById(R.id.amount);
            holder.imgCreditIndicator = (ImageView) row.findViewById(R.id.credit_indicator);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }


        // Fonts are reapplied on every bind, whether the row is new or recycled.
        holder.txtNarration.setTypeface(tf2);
        holder.txtDate.setTypeface(tf2);
        holder.txtAmount.setTypeface(tf2);

        holder.imgCreditIndicator.setImageResource(determineImageResource(rowItem));
        holder.txtNarration.setText(rowItem.getTransactionName());
        // Currency and amount are joined by one space, e.g. currency "X" and amount 250 display as
        // "X 250".
        holder.txtAmount.setText(Utils.getDefaultCurrency(app) + " " + rowItem.getAmount());
        holder.txtDate.setText(Utils.formatMkStatementDate(rowItem.getDate()));

        return row;
    }

    /**
     * Queries every activity that accepts a plain-text SEND intent and sends an explicit intent to
     * the first whose class name contains "facebook" but not "messenger"; NEW_TASK lets
     * startActivity work when the context is not an Activity.
     */
    private void shareArticle_Facebook(Event eventItem) {

        Intent facebookIntent = new Intent("android.intent.action.SEND");
        facebookIntent.setType("text/plain");
        facebookIntent.putExtra(Intent.EXTRA_SUBJECT, eventItem.getDescription());
        facebookIntent.putExtra(Intent.EXTRA_TEXT, eventItem.getDescription() + " - " + eventItem.getLink());

        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(facebookIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList)
        {
            ActivityInfo activityInfo = resolveInfo.activityInfo;

            if (activityInfo.name.contains("facebook") && !activityInfo.name.contains("messenger"))
            {
                ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                facebookIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                facebookIntent.setComponent(componentName);
                context.startActivity(facebookIntent);
                return;
            }
        }
        // Reached only when no resolved activity matched, including when the query returns an
        // empty list.
        Toast.makeText(context, "Facebook App not found", Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Same matching as the Facebook share, but picks the first class name containing "twitter" and
     * puts a fixed handle before the description.
     */
    private void shareArticle_Twitter(Event eventItem) {

        Intent twitterIntent = new Intent("android.intent.action.SEND");
        twitterIntent.setType("text/plain");

        twitterIntent.putExtra(Intent.EXTRA_SUBJECT, eventItem.getDescription());
        twitterIntent.putExtra(Intent.EXTRA_TEXT, "@sample_org " + eventItem.getDescription() + " - " + eventItem.getLink());

        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(twitterIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList)
        {
            ActivityInfo activityInfo = resolveInfo.activityInfo;

            if (activityInfo.name.contains("twitter"))
            {
                ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                twitterIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                twitterIntent.setComponent(componentName);
                context.startActivity(twitterIntent);
                return;
            }
        }
        Toast.makeText(context, "Twitter App not found", Toast.LENGTH_LONG)
                .show();
    }

    /**
     * The first intent built here is discarded and replaced by a ShareCompat intent; the cast
     * requires the context to be an Activity, and setPackage limits delivery to that one package.
     */
    private void shareArticle_GooglePlus(Event eventItem) {

        Intent googlePlusIntent = new Intent("android.intent.action.SEND");
        googlePlusIntent.setType("text/plain");

        googlePlusIntent.putExtra(Intent.EXTRA_SUBJECT, eventItem.getDescription());
        googlePlusIntent.putExtra(Intent.EXTRA_TEXT, eventItem.getDescription() + " - " + eventItem.getLink());

        googlePlusIntent = ShareCompat.IntentBuilder.from((Activity) context)
                .setType("text/plain")
                .setText(eventItem.getDescription() + " - " + eventItem.getLink())
                .getIntent()
                .setPackage("com.google.android.apps.plus");

        // If no activity in that package handles the intent, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        context.startActivity(googlePlusIntent);


    }

    /**
     * Builds a dialog whose grid lists every app that can take a plain-text SEND; the dialog is
     * kept in a field so the instance stays reachable after show().
     */
    private void showShareIntentChooserDialog(Event eventItem) {

        Intent socialIntent = new Intent("android.intent.action.SEND");
        socialIntent.setType("text/plain");
        // This intent only drives the app query; the text that is actually sent is built when a
        // grid item is clicked.
        socialIntent.putExtra(Intent.EXTRA_SUBJECT, eventItem.getTitle());

        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(socialIntent, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The cast requires an Activity context, both here and for the dialog window.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        View intentChooserView = inflater.inflate(R.layout.dialog_custom_share_intent_chooser, null);

        TextView txtDialogTitle = (TextView) intentChooserView.findViewById(R.id.title);
        GridView intentChooserGridView = (GridView) intentChooserView.findViewById(R.id.grid_apps);
        ShareIntentAppAdapter shareIntentAppAdapter = new ShareIntentAppAdapter(context, resolveInfoList, eventItem);
        intentChooserGridView.setAdapter(shareIntentAppAdapter);

        txtDialogTitle.setText("Share via");
        txtDialogTitle.setTypeface(tf2);

        builder.setView(intentChooserView);

        intentChooserDialog = builder.create();
        Window window = intentChooserDialog.getWindow();
        // Centres the dialog in the window.
        WindowManager.LayoutParams wlp = intentChooserDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        // Do not dim the screen behind the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back and taps outside both dismiss the dialog.
        intentChooserDialog.setCancelable(true);
        intentChooserDialog.setCanceledOnTouchOutside(true);
        intentChooserDialog.show();
    }

    /**
     * Runs three regex passes over the same text, each adding spans for its own pattern type;
     * spans from separate passes can cover overlapping ranges.
     */
    private SpannableString constructStatusMessage(String headlineMessage) {
        SpannableString message = new SpannableString(
                headlineMessage);

        // Pattern types: 1 = screen name, 2 = hash tag, 3 = link
        addLinks(message, headlineMessage, TextViewUtils.PATTERN_SCREEN_NAME,
                1);
        addLinks(message, headlineMessage, TextViewUtils.PATTERN_HASH_TAG,
                2);
        addLinks(message, headlineMessage, TextViewUtils.PATTERN_LINK, 3);

        return message;
    }

    /**
     * Each match gets its own clickable span over the half-open range start to end;
     * EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span; the passed
     * SpannableString is changed in place and returned.
     */
    private SpannableString addLinks(SpannableString ss,
                                     String content, Pattern pattern, int tag) {
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String matchStr = content.substring(start, end);
            ss.setSpan(new SocialNetworkClickableSpan(matchStr, tag), start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    private static class SocialViewHolder {
        ImageView imgIcon;
        TextView txtName;
    }

    /**
     * Inner (non-static) adapter for the share dialog grid, so rows can use the outer fonts and
     * app config; each cell is one resolved app.
     */
    private class ShareIntentAppAdapter extends BaseAdapter {
        private Context context;
        private List<ResolveInfo> activityList = new ArrayList<ResolveInfo>();
        private int commentUserImageWidth = 80;
        private Event currentEvent;

        public ShareIntentAppAdapter(Context context, List<ResolveInfo> resolveInfoList, Event eventItem) {
            this.context = context;
            this.activityList = resolveInfoList;
            // Read from an integer resource, replacing the default of 80.
            commentUserImageWidth = context.getResources().getInteger(R.integer.down_sample_image_height_news_slider);
            currentEvent = eventItem;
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

        /**
         * A new click listener is set on every bind and captures this position's ResolveInfo, so a
         * recycled cell always launches the app it currently shows.
         */
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            final ResolveInfo resolveInfo;
            SocialViewHolder holder;

            LayoutInflater inflater = LayoutInflater.from(context);

            if (row == null) {
                row = inflater.inflate(
                        R.layout.share_app_item_layout, parent,
                        false);
                holder = new SocialViewHolder();
                holder.txtName = (TextView) row.findViewById(R.id.app_name);
                holder.imgIcon = (ImageView) row.findViewById(R.id.app_icon);

                row.setTag(holder);
            } else {
                holder = (SocialViewHolder) row.getTag();
            }

            resolveInfo = activityList.get(position);

            holder.txtName.setTypeface(tf2);
            holder.imgIcon.setImageDrawable(resolveInfo.loadIcon(context.getPackageManager()));
            holder.txtName.setText(resolveInfo.loadLabel(context.getPackageManager()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");

                    intent.putExtra(Intent.EXTRA_SUBJECT, currentEvent.getTitle());
                    // The sent text is title, link and the configured handle, e.g. "T - L via H".
                    intent.putExtra(Intent.EXTRA_TEXT, currentEvent.getTitle() + " - " + currentEvent.getLink() + " via " +
                            appConfigs.getTwitterHandle());

                    // The intent is made explicit with the chosen app's package and activity
                    // class; NEW_TASK allows launching from a non-Activity context.
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(componentName);
                    context.startActivity(intent);
                }
            });
            return row;
        }
    }

    /**
     * Span stored per match; patternType follows the codes set in constructStatusMessage.
     */
    private class SocialNetworkClickableSpan extends ClickableSpan {
        private String clickedSpan;
        private int patternType;

        public SocialNetworkClickableSpan(String clickedSpan, int patternType) {
            this.clickedSpan = clickedSpan;
            this.patternType = patternType;
        }

        @Override
        public void onClick(View widget) {
            // Links open directly; screen names and hash tags open on Twitter
            if (patternType == 3) {
                // startActivity throws when no app can view the URI; the exception is caught and
                // shown as a toast instead of crashing.
                try {
                    Intent twitterURIIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedSpan));
                    context.startActivity(twitterURIIntent);


                } catch (Exception e) {
                    Toast.makeText(context, "Sorry an error occurred while opening link", Toast.LENGTH_LONG).show();
                }

            } else {
                try {
                    // Hash tags go to a search with the text URI-encoded, so "#tag" becomes
                    // q=%23tag; screen names are appended unencoded, so "@name" gives the path
                    // /@name.
                    Intent twitterScreenNameIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(patternType == 2
                            ? "https://twitter.com/search?q=" + Uri.encode(clickedSpan)
                            : "https://twitter.com/" + clickedSpan));
                    context.startActivity(twitterScreenNameIntent);
                } catch (Exception e) {
                    Toast.makeText(context, "Sorry an error occurred while opening link", Toast.LENGTH_LONG).show();
                }

            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Link text uses the app's blue colour and draws no underline; Resources.getColor(int)
            // is the older single-argument form.
            ds.setColor(context.getResources().getColor(R.color.blue_background));
            ds.setUnderlineText(false);
        }
    }

    private class ViewHolder {
        TextView txtNarration;
        TextView txtDate;
        TextView txtAmount;
        ImageView imgCreditIndicator;
    }

    /**
     * Strictly higher balance after the transaction means credit; equal or lower means debit, e.g.
     * 100 to 150 shows credit while 100 to 100 shows debit.
     */
    private int determineImageResource(MkStatementItem event) {

        if (event.getBalanceAfter() > event.getBalanceBefore()) {

            return R.drawable.credit_indicator;
        } else {
            return R.drawable.debit_indicator;
        }

    }

}
