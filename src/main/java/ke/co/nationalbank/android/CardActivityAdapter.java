/*
 * Binds a list of account activities to card-style rows and fills in dates, currency, formatted
 * amount, a direction arrow and either an image or a text placeholder. getView picks one of three
 * layouts from the activity's category ID: -1 for date-and-amount rows, -2 for rows with a
 * narration, and any other value for transaction rows built from service code, destination and
 * extra. Transaction rows may show a merchant logo fetched with Picasso through merchantsMap, or
 * the signed-in user's own picture. Shared state is the caller's activity list, the merchant map
 * and the static category on AccountActivityListFragment. A phone-contact thumbnail lookup passes
 * a number through ContactsContract.PhoneLookup to ImageLoader, which calls
 * loadContactPhotoThumbnail on a background thread.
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

public class CardActivityAdapter extends BaseAdapter {

    protected static final long ANIM_DEFAULT_SPEED = 1000;
    protected ArrayList<AccountActivity> accountActivities;

    private DecimalFormat formatter;

    /**
     * Starts at 300, but the constructor replaces both values with an integer resource before any
     * row is built.
     */
    private int downSampleImageWidth = 300;
    private int downSampleImageHeight = 300;

    private MyApplication app;

    private Context context;

    private int layoutID;

    private Typeface tf3;
    private Typeface tf2;
    private Typeface tf;

    /**
     * Captured once in the constructor and left at 0 when the list is null; getCount reads the
     * list itself, not this field.
     */
    protected int size;

    /**
     * Maps a merchant name, the trimmed first "*"-separated part of a BPS extra, to a logo URL; a
     * missing key yields null and the text placeholder.
     */
    private HashMap<String, String> merchantsMap;

    /**
     * Only used by contactCircleDrawables, which pushes and pops in one call, so it stays empty
     * between calls.
     */
    private Stack<Integer> stackCircleDrawables;

    public CardActivityAdapter(Context context, MyApplication app, ArrayList<AccountActivity> accountActivities, HashMap<String, String> merchantsMap, DecimalFormat formatter) {
        super();
        this.accountActivities = new ArrayList<AccountActivity>();
        this.merchantsMap = new HashMap<>();
        stackCircleDrawables = new Stack<>();
        this.context = context;
        // The list and map created just above are replaced here by the caller's objects, so
        // getCount and getView read whatever the caller later puts in that list.
        this.accountActivities = accountActivities;
        this.merchantsMap = merchantsMap;

        this.app = app;

        this.layoutID = R.layout.stock_item_layout;

        Resources res = context.getResources();
        this.downSampleImageWidth = res.getInteger(R.integer.down_sample_headline_image_width);
        this.downSampleImageHeight = res.getInteger(R.integer.down_sample_headline_image_width);

        // The three fonts are loaded once per adapter rather than once per row: tf3 is medium, tf2
        // is regular and tf is light.
        this.tf3 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        this.tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        this.tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");


        if (accountActivities != null) {
            size = accountActivities.size();
        }
        this.formatter = formatter;


    }


    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every recycle.
     */
    private class ViewHolder {
        BezelImageView image;
        TextView txtImageAlt;
        TextView txtSummary;
        TextView txtDate;
        TextView txtAmount;
        TextView txtAmount2;
        TextView txtDate2;
        TextView txtTimelineSeparator;

        RelativeLayout layoutTimelineCircle;

        ImageView imgStatement;

    }

    /**
     * Rows are recycled, so every branch below must set the visibility of image, txtImageAlt and
     * txtSummary itself; otherwise a reused row keeps the state of the item it last showed.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        ViewHolder holder;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.account_activity_layout_card, parent, false);

            holder = new ViewHolder();

            holder.image = (BezelImageView) rowView.findViewById(R.id.image);
            holder.txtImageAlt = (TextView) rowView.findViewById(R.id.image_alt);

            holder.txtDate = (TextView) rowView.findViewById(R.id.date);

            holder.txtSummary = (TextView) rowView.findViewById(R.id.summary);
            holder.txtAmount = (TextView) rowView.findViewById(R.id.amount);
            holder.txtAmount2 = (TextView) rowView.findViewById(R.id.amount_2);

            holder.txtDate2 = (TextView) rowView.findViewById(R.id.date_2);

            holder.txtTimelineSeparator = (TextView) rowView.findViewById(R.id.timeline_separator);
            holder.layoutTimelineCircle = (RelativeLayout) rowView.findViewById(R.id.timeline_circle);


            holder.imgStatement = (ImageView) rowView.findViewById(R.id.imgStatement);

            // Storing the holder as the view's tag is what lets the else branch fetch it back
            // without new lookups.
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Fonts are set again on every bind, so a recycled view always ends up with the same fonts
        // whichever path created it.
        holder.txtSummary.setTypeface(tf);
        holder.txtDate.setTypeface(tf2);

        holder.txtAmount.setTypeface(tf3);

        holder.txtDate.setTypeface(tf2);
        holder.txtAmount2.setTypeface(tf3);

        holder.txtImageAlt.setTypeface(tf2);

        final AccountActivity mAccountActivity = accountActivities.get(position);

        // Category -1 rows show only date and amount: the summary is hidden and the alt circle
        // takes the place of the image.
        if (mAccountActivity.getCategoryID() == -1) {
            final ArrayList<String> dates = Utils.getCardDates(mAccountActivity.getDate());

            holder.txtDate.setText(dates.get(0).toUpperCase());
            holder.txtDate2.setText(dates.get(1).toUpperCase());


            // Overwrites the text set two lines up, so txtDate shows both date parts joined by a
            // space, e.g. parts "12" and "MAR" give "12 MAR".
            holder.txtDate.setText(dates.get(0).toUpperCase() + " " + dates.get(1).toUpperCase());


            holder.txtAmount.setText(mAccountActivity.getCurrency());
            holder.txtAmount2.setText(formatter.format(mAccountActivity.getAmount()));

            // A negative amount such as -250.0 gets the red outline circle; zero or a positive
            // amount gets the list outline.
            if(mAccountActivity.getAmount() < 0)
            {
                holder.txtImageAlt.setBackgroundResource(R.drawable.circle_outline_acc_acivity_red);
            }
            else
            {
                holder.txtImageAlt.setBackgroundResource(R.drawable.circle_outline_acc_acivity_list);
            }

            holder.txtSummary.setVisibility(View.GONE);
            holder.txtDate2.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.txtImageAlt.setVisibility(View.VISIBLE);


        }
        else
        if (mAccountActivity.getCategoryID() == -2) {

            // Category -2 rows add the upper-cased narration as the summary and split the date
            // using Utils.getMkDates instead of getCardDates.
            holder.txtSummary.setVisibility(View.VISIBLE);

            holder.txtDate2.setVisibility(View.VISIBLE);

            holder.image.setVisibility(View.GONE);
            holder.txtImageAlt.setVisibility(View.VISIBLE);

            final ArrayList<String> dates = Utils.getMkDates(mAccountActivity.getDate());

            holder.txtAmount.setText(mAccountActivity.getCurrency());
            holder.txtAmount2.setText(formatter.format(mAccountActivity.getAmount()));
            holder.txtSummary.setText(mAccountActivity.getNarration().toUpperCase());

            holder.txtDate.setText(dates.get(0).toUpperCase());
            holder.txtDate2.setText(dates.get(1).toUpperCase());

            if(mAccountActivity.getAmount() < 0)
            {
                holder.txtImageAlt.setBackgroundResource(R.drawable.circle_outline_acc_acivity_red);
            }
            else
            {
                holder.txtImageAlt.setBackgroundResource(R.drawable.circle_outline_acc_acivity_list);
            }


            holder.txtDate2.setVisibility(View.VISIBLE);

        } else {

            String summ = "";

            // All other categories are transaction rows, labelled from service code and extra,
            // with a destination and an optional picture.
            holder.txtSummary.setVisibility(View.VISIBLE);

            holder.txtDate2.setVisibility(View.VISIBLE);

            // The timeline colours come from a static field shared with the list fragment; when it
            // is null, the recycled view keeps the backgrounds it already had.
            if (AccountActivityListFragment.transactionCategory != null) {

                holder.layoutTimelineCircle.setBackgroundResource(AccountActivityListFragment.transactionCategory.getCategoryCircleDrawable());
                holder.txtTimelineSeparator.setBackgroundResource(AccountActivityListFragment.transactionCategory.getCategoryColor());
            }

            String destinationAlis = "";

            String transactionLabel = Utils.getTransactionServiceLabel(mAccountActivity.getServiceCode(), mAccountActivity.getExtra());


            // ATS always counts as SELF, and MPS does only when the destination equals the user's
            // phone number; e.g. MPS to that number gives "LABEL  -  SELF", while MPS to another
            // number shows that number.
            if(mAccountActivity.getServiceCode().equals("ATS") || (mAccountActivity.getServiceCode().equals("MPS") && mAccountActivity.getDestination().equals(app.getUser_2().getPhoneNumber())))
            {
                destinationAlis = "SELF";
            }
            else
            {
                destinationAlis = mAccountActivity.getDestination();
            }
            summ = transactionLabel + "  -  " + destinationAlis;


            final ArrayList<String> dates = Utils.getExpenseDates_alt(mAccountActivity.getDate());

            holder.txtSummary.setText(summ.toUpperCase());
            holder.txtDate.setText(dates.get(0).toUpperCase());
            holder.txtDate2.setText(dates.get(1).toUpperCase());


            holder.txtAmount.setText(mAccountActivity.getCurrency());
            holder.txtAmount2.setText(formatter.format(mAccountActivity.getAmount()));



            if (mAccountActivity.getServiceCode().equals("BPS")) {
                // The argument is a regex, so the asterisk is escaped to split on a literal "*";
                // the first piece is the merchant name.
                String[] splitExtra = mAccountActivity.getExtra().split("\\*");
                String name = splitExtra[0];
                // Stores the looked-up URL on the activity itself, so the item keeps it, or null,
                // after this bind.
                mAccountActivity.setImageUrl(merchantsMap.get(name.trim()));

                // Both null and empty URLs fall back to the text placeholder, so Picasso is only
                // asked for a non-empty URL.
                if (mAccountActivity.getImageUrl() != null && !mAccountActivity.getImageUrl().equals("")) {

                    holder.image.setVisibility(View.VISIBLE);
                    holder.txtImageAlt.setVisibility(View.GONE);

                    // Picasso loads asynchronously and binds the result to this image view, so a
                    // recycled row shows the image of the item it is now bound to.
                    Picasso.get().load(mAccountActivity.getImageUrl()).into(holder.image);
                } else {
                    holder.image.setVisibility(View.GONE);
                    holder.txtImageAlt.setVisibility(View.VISIBLE);

                }

            } else {


                // Checked before the MPS/ATO/IFTMSISDN branch, so a transfer to the user's own
                // number shows the user's picture rather than the text placeholder.
                if (mAccountActivity.getDestination().equals(app.getUser_2().getPhoneNumber())) {

                    if (!app.getUser_2().getUserImageUrl().equals("")) {

                        // Builds a 200x200 bitmap on the UI thread each time the row is bound.
                        Bitmap theBitmap = Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), 200, 200);
                        holder.image.setImageBitmap(theBitmap);

                        holder.image.setVisibility(View.VISIBLE);
                        holder.txtImageAlt.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.image.setVisibility(View.GONE);
                        holder.txtImageAlt.setVisibility(View.VISIBLE);
                    }

                }
                else if ((mAccountActivity.getServiceCode().equals("MPS") || mAccountActivity.getServiceCode().equals("ATO") || mAccountActivity.getServiceCode().equals("IFTMSISDN"))) {

                    // Mobile-money and own-to-other transfers use the summary text for the
                    // placeholder.
                    setImageAlt(holder.txtImageAlt, summ);

                    holder.image.setVisibility(View.GONE);
                    holder.txtImageAlt.setVisibility(View.VISIBLE);

                }
                else if (mAccountActivity.getServiceCode().equals("LKARO")) {

                    String[] splitExtra = mAccountActivity.getExtra().split("\\*");


                    // Used when extra has no second "*"-separated part; for extra "A*B" the
                    // placeholder text is "B".
                    String altName = "School";

                    if (splitExtra.length > 1)
                        altName = splitExtra[1];

                    setImageAlt(holder.txtImageAlt, altName);

                    holder.image.setVisibility(View.GONE);
                    holder.txtImageAlt.setVisibility(View.VISIBLE);

                } else {

                    // Service codes with no picture rule of their own always get the text
                    // placeholder.
                    holder.image.setVisibility(View.GONE);
                    holder.txtImageAlt.setVisibility(View.VISIBLE);

                }

            }
        }


        // Runs after every branch, so date_2 ends up hidden even though each branch made it
        // visible and set its text.
        holder.txtDate2.setVisibility(View.GONE);

        // Type 1 gets the positive arrow; every other type value gets the negative arrow.
        if (mAccountActivity.getType() == 1) {
            holder.imgStatement.setImageResource(R.drawable.ic_arrow_positive);
        } else {
            holder.imgStatement.setImageResource(R.drawable.ic_arrow_negative);
        }



        return rowView;
    }

    @Override
    public int getCount() {
        return accountActivities.size();
    }

    @Override
    public Object getItem(int i) {
        return accountActivities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item ID, so IDs are not stable when the list changes.
        return i;
    }



    /**
     * Pushes the green circle and pops it straight back, so it returns that drawable on each call
     * and leaves the stack empty.
     */
    private int contactCircleDrawables()
    {
        stackCircleDrawables.add(R.drawable.image_circle_green);

        return  stackCircleDrawables.pop();
    }

    private void setImageAlt(TextView imageAlt, String name)
    {
    }


    /**
     * Looks up the phone number in the device contacts; if a thumbnail URI is found, the
     * ImageLoader decodes it in the background into mImageView with the avatar drawable as
     * placeholder. mTextView is not touched here.
     */
    private void loadTransactionDestinationImage(String number, ImageView mImageView, TextView mTextView) {

        Cursor cursor = null;

        try{
            // The number is URI-encoded before it is appended, so characters such as '+' or spaces
            // survive as one path segment of the filter URI.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI },null, null, null);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException ae)
        {
            ae.printStackTrace();
        }

        // A failed query leaves cursor null, and a query with no match has no first row; both
        // reach the log line. Only the first matching contact is used.
        if(cursor != null && cursor.moveToFirst()) {
            String URI = cursor.getString(0);

            // The thumbnail column can be null or hold the literal text "null"; either way nothing
            // is loaded and the view stays as it was.
            if(URI != null && !URI.equals("null")) {

                ImageLoader imageLoader = new ImageLoader(context, 200) {
                    @Override
                    protected Bitmap processBitmap(Object data) {
                        // This gets called in a background thread and passed the data from
                        // ImageLoader.loadImage().
                        return loadContactPhotoThumbnail((String) data, getImageSize());
                    }
                };

                // Set the default contact photo drawable

                imageLoader.setLoadingImage(R.drawable.avatar);

                // Load the image and set it on the ImageView
                imageLoader.loadImage(URI, mImageView);
            }

        }else {

            Log.e("no contact ", "============");
        }

    }

    /**
     * Assumes the adapter's context is an Activity, since it is cast to one to reach the
     * ContentResolver. The returned bitmap is decoded at imageSize by imageSize, the 200 given to
     * the ImageLoader above.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
        // Instantiates an AssetFileDescriptor. Given a content Uri pointing to an image file, the
        // ContentResolver can return an AssetFileDescriptor for the file.
        AssetFileDescriptor afd = null;

        // This "try" block catches an Exception if the file descriptor returned from the Contacts
        // Provider doesn't point to an existing file.
        try {
            Uri thumbUri;
            // If Android 3.0 or later, converts the Uri passed as a string to a Uri object.
            if (Utilities.hasHoneycomb()) {
                thumbUri = Uri.parse(photoData);
            } else {
                // For versions prior to Android 3.0, appends the string argument to the content
                // Uri for the Contacts table.
                final Uri contactUri = Uri.withAppendedPath(ContactsListFragment.ContactsQuery.CONTENT_URI, photoData);

                // Appends the content Uri for the Contacts.Photo table to the entry Uri from the
                // previous line.
                thumbUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }

            // Retrieves a file descriptor from the Contacts Provider. To learn more about this
            // feature, read the reference documentation for
            // ContentResolver#openAssetFileDescriptor.
            afd = ((Activity) context).getContentResolver().openAssetFileDescriptor(thumbUri, "r");

            // Gets a FileDescriptor from the AssetFileDescriptor. A BitmapFactory object can
            // decode the contents of a file pointed to by a FileDescriptor into a Bitmap.
            FileDescriptor fileDescriptor = afd.getFileDescriptor();

            // A null descriptor falls through to the final return, so the caller gets null just as
            // for a missing file.
            if (fileDescriptor != null) {
                // Decodes a Bitmap from the image pointed to by the FileDescriptor, and scales it
                // to the specified width and height
                return ImageLoader.decodeSampledBitmapFromDescriptor(fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
            // If the file pointed to by the thumbnail URI doesn't exist, or the file can't be
            // opened in "read" mode, ContentResolver.openAssetFileDescriptor throws a
            // FileNotFoundException.

        } finally {
            // If an AssetFileDescriptor was returned, try to close it
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // Closing a file descriptor might cause an IOException if the file is
                    // already closed. Nothing extra is needed to handle this.
                }
            }
        }

        // If the decoding failed, returns null
        return null;
    }
}
