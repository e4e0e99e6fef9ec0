/*
 * Binds a list of AccountActivity records to list rows, picking one of three row styles from the
 * record's category ID: card entries (-1), entries with a narration (-2), and every other
 * category, which gets a service label, a destination and, where possible, a merchant logo or the
 * user's profile picture. getView reuses rows through a ViewHolder kept in the view tag and sets
 * every visibility it depends on in each branch, because a recycled row may come from any branch.
 * The caller's merchant map turns a bill-payment key into a logo URL, and the shared DecimalFormat
 * formats each amount. Contact helpers look up a phone number's thumbnail and decode it at a
 * bounded size.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelix.contacts.ContactsListFragment;
import com.renlelix.contacts.utilities.ImageLoader;
import com.renlelix.contacts.utilities.Utilities;
import com.squareup.picasso.Picasso;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import widget.BezelImageView;

public class AccountActivityAdapter extends BaseAdapter {
    protected static final long ANIM_DEFAULT_SPEED = 1000L;
    /**
     * The adapter keeps the caller's list reference, and getCount and getItem read it on every
     * call.
     */
    protected ArrayList<AccountActivity> accountActivities = new ArrayList<>();
    /**
     * Size captured once at construction; it stays 0 for a null list and is not refreshed when the
     * list changes.
     */
    protected int size;
    private int downSampleImageWidth = 300;
    private int downSampleImageHeight = 300;
    private Context context;
    private MyApplication app;
    private int layoutID;
    /**
     * Maps a bill-payment merchant key, the first '*'-separated part of a record's extra, to a
     * logo URL.
     */
    private HashMap<String, String> merchantsMap = new HashMap<>();
    private DecimalFormat formatter;
    private Stack<Integer> stackCircleDrawables = new Stack<Integer>();
    private Typeface typefaceRegular, typefaceMedium, typefaceLight;

    public AccountActivityAdapter(Context context, MyApplication app, ArrayList<AccountActivity> accountActivities,
                                  HashMap<String, String> merchantsMap, DecimalFormat formatter) {
        this.context = context;
        this.accountActivities = accountActivities;
        this.merchantsMap = merchantsMap;
        this.app = app;
        layoutID = R.layout.stock_item_layout;
        Resources resources = context.getResources();
        downSampleImageWidth = resources.getInteger(R.integer.down_sample_headline_image_width);
        downSampleImageHeight = resources.getInteger(R.integer.down_sample_headline_image_width);
        // Fonts are loaded from assets once per adapter and reused for every row instead of per
        // getView call.
        typefaceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        typefaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        if (this.accountActivities != null) {
            size = this.accountActivities.size();
        }
        this.formatter = formatter;
    }

    @Override
    public int getCount() {
        // Reads the list size on every call rather than the size field.
        return accountActivities.size();
    }

    @Override
    public Object getItem(int position) {
        return accountActivities.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // No row to reuse: inflate one and cache its child views in a ViewHolder on the tag, so
        // later reuses skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.account_activity_layout, parent, false);
            vh = new ViewHolder();
            vh.image = (BezelImageView) convertView.findViewById(R.id.image);
            vh.txtImageAlt = (TextView) convertView.findViewById(R.id.image_alt);
            vh.txtDate = (TextView) convertView.findViewById(R.id.date);
            vh.txtSummary = (TextView) convertView.findViewById(R.id.summary);
            vh.txtAmount = (TextView) convertView.findViewById(R.id.amount);
            vh.txtAmount2 = (TextView) convertView.findViewById(R.id.amount_2);
            vh.txtDate2 = (TextView) convertView.findViewById(R.id.date_2);
            vh.txtTimelineSeparator = (TextView) convertView.findViewById(R.id.timeline_separator);
            vh.layoutTimelineCircle = (RelativeLayout) convertView.findViewById(R.id.timeline_circle);
            convertView.setTag(vh);

        } else {
            // A recycled row keeps its earlier text, backgrounds and visibilities until the code
            // below overwrites them.
            vh = (ViewHolder) convertView.getTag();
        }
        // Fonts are reapplied on every bind; txtDate is set twice and keeps the later, regular
        // face.
        vh.txtSummary.setTypeface(typefaceLight);
        vh.txtDate.setTypeface(typefaceLight);
        vh.txtAmount.setTypeface(typefaceLight);
        vh.txtDate.setTypeface(typefaceRegular);
        vh.txtAmount2.setTypeface(typefaceMedium);
        vh.txtImageAlt.setTypeface(typefaceRegular);

        final AccountActivity accountActivity = accountActivities.get(position);
        // Category -1 rows are card entries: two date parts from Utils.getCardDates, currency and
        // formatted amount, no summary line, and the text circle in place of an image.
        if (accountActivity.getCategoryID() == -1) {
            ArrayList<String> dates = Utils.getCardDates(accountActivity.getDate());
            vh.txtDate.setText(dates.get(0).toUpperCase());
            vh.txtDate2.setText(dates.get(1).toUpperCase());
            vh.txtAmount.setText(accountActivity.getCurrency());
            vh.txtAmount2.setText(formatter.format(accountActivity.getAmount()));
            // A negative amount picks the red circle outline, anything else including zero the
            // default one; e.g. -250.0 is red, 0.0 is not.
            if (accountActivity.getAmount() < 0) {
                vh.txtImageAlt.setBackgroundResource(R.drawable.circle_outline_acc_acivity_red);
            } else {
                vh.txtImageAlt.setBackgroundResource(R.drawable.circle_outline_acc_acivity_list);
            }
            vh.txtSummary.setVisibility(View.GONE);
            vh.txtDate2.setVisibility(View.VISIBLE);
            vh.image.setVisibility(View.GONE);
            vh.txtImageAlt.setVisibility(View.VISIBLE);
        } else if (accountActivity.getCategoryID() == -2) {
            vh.txtSummary.setVisibility(View.VISIBLE);
            vh.txtDate2.setVisibility(View.VISIBLE);
            ArrayList<String> dates = Utils.getMkDates(accountActivity.getDate());
            vh.txtAmount.setText(accountActivity.getCurrency());
            vh.txtAmount2.setText(formatter.format(accountActivity.getAmount()));
            vh.txtSummary.setText(accountActivity.getNarration().toUpperCase());
            vh.txtDate.setText(dates.get(0).toUpperCase());
            vh.txtDate2.setText(dates.get(1).toUpperCase());

            if (accountActivity.getAmount() < 0) {
                vh.txtImageAlt.setBackgroundResource(R.drawable.circle_outline_acc_acivity_red);
            } else {
                vh.txtImageAlt.setBackgroundResource(R.drawable.circle_outline_acc_acivity_list);
            }

            vh.txtDate2.setVisibility(View.VISIBLE);
            vh.image.setVisibility(View.GONE);
            vh.txtImageAlt.setVisibility(View.VISIBLE);
        } else {
            vh.txtSummary.setVisibility(View.VISIBLE);
            vh.txtDate2.setVisibility(View.VISIBLE);
            // Timeline colours come from the category the list fragment holds in its static field;
            // when that is null the row keeps the backgrounds its layout or an earlier bind left.
            if (AccountActivityListFragment.transactionCategory != null) {
                vh.layoutTimelineCircle.setBackgroundResource(AccountActivityListFragment.transactionCategory.getCategoryCircleDrawable());
                vh.txtTimelineSeparator.setBackgroundResource(AccountActivityListFragment.transactionCategory.getCategoryColor());
            }

            // Builds the summary as service label, a spaced dash, then the destination; e.g. an
            // ATS record gives the label followed by '  -  SELF'.
            String destination = Utils.getTransactionServiceLabel(accountActivity.getServiceCode(), accountActivity.getExtra());
            destination += "  -  ";

            // Transfers coded ATS, and MPS transfers to the signed-in user's own phone number,
            // show SELF instead of the raw destination.
            if (accountActivity.getServiceCode().equals("ATS") ||
                    (accountActivity.getServiceCode().equals("MPS") && accountActivity.getDestination().equals(app.getUser_2().getPhoneNumber()))) {
                destination += "SELF";
            } else {
                destination += accountActivity.getDestination();
            }

            ArrayList<String> dates = Utils.getExpenseDates(accountActivity.getDate());
            vh.txtSummary.setText(destination.toUpperCase());
            vh.txtDate.setText(dates.get(0).toUpperCase());
            vh.txtDate2.setText(dates.get(1).toUpperCase());
            vh.txtAmount.setText(accountActivity.getCurrency());
            vh.txtAmount2.setText(formatter.format(accountActivity.getAmount()));

            // Bill payments: the part of extra before the first '*' is trimmed and looked up in
            // the merchant map, so extra 'WATER * 123' uses key 'WATER'. The result, possibly
            // null, is stored on the record, and Picasso loads it only when it is non-empty.
            if (accountActivity.getServiceCode().equals("BPS")) {
                String temp[] = accountActivity.getExtra().split("\\*");
                accountActivity.setImageUrl(merchantsMap.get(temp[0].trim()));
                if (accountActivity.getImageUrl() != null && !accountActivity.getImageUrl().equals("")) {
                    vh.image.setVisibility(View.VISIBLE);
                    vh.txtImageAlt.setVisibility(View.GONE);
                    Picasso.get().load(accountActivity.getImageUrl()).into(vh.image);
                } else {
                    vh.image.setVisibility(View.GONE);
                    vh.txtImageAlt.setVisibility(View.VISIBLE);
                }
            } else if (accountActivity.getDestination().equals(app.getUser_2().getPhoneNumber())) {
                if (!app.getUser_2().getUserImageUrl().equals("")) {
                    vh.image.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), 200, 200));
                    vh.image.setVisibility(View.VISIBLE);
                    vh.txtImageAlt.setVisibility(View.GONE);
                } else {
                    vh.image.setVisibility(View.GONE);
                    vh.txtImageAlt.setVisibility(View.VISIBLE);
                }
            } else {
                // MPS, ATO and IFTMSISDN rows hand the whole summary string to setImageAlt and
                // show the text circle.
                if (accountActivity.getServiceCode().equals("MPS") || accountActivity.getServiceCode().equals("ATO")
                        || accountActivity.getServiceCode().equals("IFTMSISDN")) {
                    setImageAlt(vh.txtImageAlt, destination);
                    vh.image.setVisibility(View.GONE);
                    vh.txtImageAlt.setVisibility(View.VISIBLE);
                } else if (accountActivity.getServiceCode().equals("LKARO")) {
                    String temp[] = accountActivity.getExtra().split("\\*");
                    String dest = "School";
                    if (temp.length > 1) {
                        dest = temp[1];
                    }
                    setImageAlt(vh.txtImageAlt, dest);
                    vh.image.setVisibility(View.GONE);
                    vh.txtImageAlt.setVisibility(View.VISIBLE);
                } else {
                    vh.image.setVisibility(View.GONE);
                    vh.txtImageAlt.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    private void setImageAlt(TextView txtImageAlt, String recipientName) {
    }

    /**
     * Pushes the green circle drawable and pops it straight back, so it always returns that
     * drawable and leaves the stack as it was.
     */
    private int contactCircleDrawables() {
        stackCircleDrawables.add(R.drawable.image_circle_green);

        return (stackCircleDrawables.pop());
    }

    /**
     * Looks up a phone number through the contacts phone-lookup filter and, when the first match
     * has a thumbnail URI, loads it asynchronously into imageView with the avatar drawable shown
     * meanwhile. A null or illegal argument during the query leaves cursor null, which is handled
     * like no match and only logged.
     */
    private void loadTransactionDestinationImage(String contactNumber, final ImageView imageView, TextView txtImageAlt) {
        Cursor cursor = null;
        try {
            Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));

            cursor = context.getContentResolver().query(phoneUri, new String[]{
                    ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI
            }, null, null, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (cursor != null && cursor.moveToFirst()) {
            String url = cursor.getString(0);
            // Both a real null and the text 'null' count as no photo.
            if (url != null && !url.equals("null")) {
                ImageLoader contactImageLoader = new ImageLoader(context, 200) {
                    @Override
                    protected Bitmap processBitmap(Object contactData) {
                        // Decoding runs through loadContactPhotoThumbnail at the size the loader
                        // reports.
                        return loadContactPhotoThumbnail((String) contactData, getImageSize());
                    }
                };
                contactImageLoader.setLoadingImage(R.drawable.avatar);
                contactImageLoader.loadImage(url, imageView);
            }
        } else {
            Log.e("no contact ", "============");
        }
    }

    /**
     * Opens the photo read-only and decodes it scaled toward imageSize in both dimensions. From
     * Honeycomb on, photoData is the thumbnail URI itself; before that it is a contact ID appended
     * to the contacts URI plus the photo directory. The context must be an Activity or the cast
     * throws, and a missing file returns null.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
        AssetFileDescriptor afd = null;
        Bitmap thumbnailImage = null;

        try {
            Uri thumbUri;
            if (Utilities.hasHoneycomb()) {
                thumbUri = Uri.parse(photoData);
            } else {
                final Uri contactUri = Uri.withAppendedPath(ContactsListFragment.ContactsQuery.CONTENT_URI, photoData);
                thumbUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }
            afd = ((Activity) context).getContentResolver().openAssetFileDescriptor(thumbUri, "r");
            FileDescriptor fileDescriptor = afd.getFileDescriptor();

            if (fileDescriptor != null) {
                thumbnailImage = ImageLoader.decodeSampledBitmapFromDescriptor(
                        fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                }
            }
        }
        return thumbnailImage;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID follows the slot, not the record, when the list
        // is reordered.
        return position;
    }

    /**
     * Holds a row's child views in its tag so a recycled row is rebound without new lookups.
     */
    private class ViewHolder {
        BezelImageView image;
        TextView txtDate, txtSummary, txtImageAlt, txtAmount, txtAmount2, txtDate2, txtTimelineSeparator;
        RelativeLayout layoutTimelineCircle;
    }
}
