/*
 * Binds a list of AccountActivity transactions to rows inflated from account_activity_layout,
 * filling date, narration, title, currency, formatted amount and a positive or negative arrow. The
 * constructor loads the Roboto typefaces from assets once, so each getView call only applies them.
 * Row views are recycled through a ViewHolder stored as the view's tag. The timeline circle and
 * separator colours come from the static AccountActivityListFragment.transactionCategory when it
 * is set. A separate path looks up a phone number in the contacts provider and hands the contact's
 * thumbnail URI to an ImageLoader, whose processBitmap hook decodes it through
 * loadContactPhotoThumbnail.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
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

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import widget.BezelImageView;

public class QuickTransactionsAdapter extends BaseAdapter {

	/**
	 * Downsampled image width/height
	 */
	private int downSampleImageWidth = 300;
	/**
	 * Both sizes default to 300 and are overwritten in the constructor with values read from
	 * integer resources.
	 */
	private int downSampleImageHeight = 300;
	
	/**
	 * Transaction List
	 */
	protected ArrayList<AccountActivity> accountActivities = new ArrayList<AccountActivity>();
	
	/**
	 * Holds whatever map the caller passes to the constructor, including null.
	 */
	private HashMap<String,String> merchantsMap = new HashMap<String,String>();
	/**
	 * Used only by contactCircleDrawables, which pushes and pops in the same call, so the stack is
	 * empty between calls.
	 */
	private Stack<Integer> stackCircleDrawables = new Stack<Integer>();
	
	protected static final long ANIM_DEFAULT_SPEED = 1000L;
	
	/**
	 * Supplied by the caller and used to format each row's amount in getView, so it must be
	 * non-null before the first row is drawn.
	 */
	private DecimalFormat formatter;
	
	/**
	 * Layout
	 */
	private int layoutID;
	
	/**
	 * Context
	 */
	private Context context;
	
	private MyApplication app;
	
	/**
	 * Snapshot of the list length taken in the constructor; it stays 0 for a null list and is not
	 * refreshed when the list changes, whereas getCount reads the live size.
	 */
	protected int size;
	
	/**
	 * Custom Fonts
	 */
	private Typeface tf3;
	private Typeface tf2;
	private Typeface tf;

	/**
	 * The list is kept by reference, not copied, so later changes the caller makes to it are seen
	 * by getCount and getView.
	 */
	public QuickTransactionsAdapter(Context context,MyApplication app,
			ArrayList<AccountActivity> accountActivities,HashMap<String,String> merchantsMap,
			DecimalFormat formatter) {
		this.context = context;
		this.accountActivities = accountActivities;
		this.merchantsMap = merchantsMap;
		this.app = app;
		this.layoutID = R.layout.stock_item_layout;
		int downSampleWidth = context.getResources().getInteger(R.integer.down_sample_headline_image_width);
		int downSampleHeight = context.getResources().getInteger(R.integer.down_sample_headline_image_width);
		
		// Typefaces are created once here rather than once per row.
		tf3 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
		tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		downSampleImageWidth = downSampleWidth;
		downSampleImageHeight = downSampleHeight;
		
		// Only the size snapshot is guarded; the list itself is stored as given.
		if(this.accountActivities != null)
			size = this.accountActivities.size();
		
		this.formatter = formatter;
	}

	@Override
	public int getCount() {
		return accountActivities.size();
	}

	private void setImageAlt(TextView textAlt,String stockCode){
	}
	
	@Override
	public Object getItem(int pos) {
		return accountActivities.get(pos);
	}
	@Override
	public long getItemId(int pos) {
		// The row position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return pos;
	}	
	
    private int contactCircleDrawables() {
    	// Pushing and popping in one call always returns the green circle drawable and leaves the
    	// stack empty.
    	stackCircleDrawables.add(R.drawable.image_circle_green);
    	return stackCircleDrawables.pop();
    }	
	
	@Override
	public View getView(int pos, View convertView, ViewGroup container) {
		LayoutInflater lf = LayoutInflater.from
				(context);
		
		ViewHolder mViewHolder;
		
		// Inflation and view lookups happen only for a fresh row; a recycled row reuses the holder
		// attached with setTag below.
		if(convertView == null){
			convertView = lf.inflate(R.layout.account_activity_layout, container,false);
        	
			mViewHolder = new ViewHolder();
			mViewHolder.image = (BezelImageView) convertView.findViewById(R.id.image);
			//set the image alt
			mViewHolder.txtImageAlt = (TextView) convertView.findViewById(R.id.image_alt);
			
			mViewHolder.imgStatement = (ImageView) convertView.findViewById(R.id.imgStatement);
			mViewHolder.txtDate = (TextView) convertView.findViewById(R.id.date);
			mViewHolder.txtSummary = (TextView) convertView.findViewById(R.id.summary);
			mViewHolder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			mViewHolder.txtAmount = (TextView) convertView.findViewById(R.id.amount);
			
			mViewHolder.txtAmount2 = (TextView) convertView.findViewById(R.id.amount_2);
			mViewHolder.txtDate2 = (TextView) convertView.findViewById(R.id.date_2);
			mViewHolder.txtTimelineSeparator = (TextView) convertView.findViewById(R.id.timeline_separator);
			
			mViewHolder.layoutTimelineCircle = (RelativeLayout) convertView.findViewById(R.id.timeline_circle);
			
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		/**
		 * Set fonts
		 */
		mViewHolder.txtSummary.setTypeface(tf);
		mViewHolder.txtDate.setTypeface(tf);
		
		mViewHolder.txtAmount.setTypeface(tf2);
		mViewHolder.txtDate2.setTypeface(tf2);
		
		mViewHolder.txtAmount2.setTypeface(tf2);
		
		mViewHolder.txtTitle.setTypeface(tf2);
		mViewHolder.txtImageAlt.setTypeface(tf2);
		
		/* Transaction */
		AccountActivity accountActivity = accountActivities.get(pos);
		String accountActivityTitle = "";
		
		mViewHolder.txtSummary.setVisibility(View.VISIBLE);
		
		// When no category is set, the timeline views keep whatever backgrounds they already have,
		// which on a recycled row are those left by its previous bind.
		if(AccountActivityListFragment.transactionCategory != null){
			mViewHolder.layoutTimelineCircle.setBackgroundResource(AccountActivityListFragment.transactionCategory.getCategoryCircleDrawable());
			mViewHolder.txtTimelineSeparator.setBackgroundResource(AccountActivityListFragment.transactionCategory.getCategoryColor());
		}
		
		accountActivityTitle = accountActivity.getNarration();
		// getExpenseDates_alt2 must return at least two entries: elements 0 and 1 are joined for
		// the main date, and element 1 alone fills the second date field.
		ArrayList<String> dates = Utils.getExpenseDates_alt2(accountActivity.getDate());
		mViewHolder.txtSummary.setText(accountActivityTitle.toUpperCase());
		mViewHolder.txtDate.setText(dates.get(0).toUpperCase() + " " + dates.get(1).toUpperCase());

		mViewHolder.txtDate2.setText(dates.get(1).toUpperCase());
		
		mViewHolder.txtAmount.setText(accountActivity.getCurrency());
		// Currency and number go to separate views; the formatter turns the raw double amount into
		// text.
		mViewHolder.txtAmount2.setText(formatter.format(accountActivity.getAmount()));
		mViewHolder.txtTitle.setText(Utils.getTitleFromStatementNarration(accountActivityTitle).toUpperCase());
	
		// Type 1 shows the positive arrow; every other type value, including 0, shows the negative
		// one.
		if(accountActivity.getType() == 1){
			mViewHolder.imgStatement.setImageResource(R.drawable.ic_arrow_positive);
        }else{
			mViewHolder.imgStatement.setImageResource(R.drawable.ic_arrow_negative);
        }
		
		return convertView;
	}	
	
	/**
	 * Looks tpa up as a phone number via PhoneLookup, asking only for the thumbnail URI column; a
	 * found row with a usable URI is handed to a new ImageLoader, with the avatar set as the
	 * loading image.
	 */
	private void loadTransactionDestinationImage(String tpa,ImageView image,TextView tv_imgAlt){
		Cursor contactLookup = null;
		String photoUri = null;
		
		try{
			Uri contactUri = Uri.withAppendedPath
					(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(tpa));
			contactLookup = context.getContentResolver().query
					(contactUri, new String[] {ContactsContract.Contacts.PHOTO_THUMBNAIL_URI}, 
							null, null, null);
		}catch(NullPointerException e){
			// Query failures are only printed, which leaves contactLookup null so the no-contact
			// branch runs.
			e.printStackTrace();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}
		
		if(contactLookup != null && contactLookup.moveToFirst()){
			photoUri = contactLookup.getString(0);
			
			// Both a null column and the literal text "null" count as no photo.
			if(photoUri!=null && !photoUri.equals("null")){
				ImageLoader mImageLoader = new ImageLoader(context, 200){
					@Override
					protected Bitmap processBitmap(Object data) {
						// Decoding is delegated to loadContactPhotoThumbnail at the loader's
						// configured image size.
						return loadContactPhotoThumbnail((String) data, 
								getImageSize());
					}
				};
				
				//load image
				mImageLoader.setLoadingImage(R.drawable.avatar);
				mImageLoader.loadImage(photoUri,image);
			}
		}else{
			Log.e("no contact ", "============");
		}
	}
	
	/**
	 * Loads a contact photo thumbnail scaled to the given size.
	 */
	private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize){
        // Instantiates an AssetFileDescriptor. Given a content Uri pointing to an image file, the
        // ContentResolver can return an AssetFileDescriptor for the file.
        AssetFileDescriptor afd = null;
        // This "try" block catches an Exception if the file descriptor returned from the Contacts
        // Provider doesn't point to an existing file.
        try {
    		// On Honeycomb and later, photoData is a complete URI; before that it is treated as a
    		// contact id, appended to ContactsQuery.CONTENT_URI and followed by the photo
    		// directory. The context must be an Activity, since it is cast before the descriptor
    		// is opened.
    		final Uri contactUri = Utilities.hasHoneycomb() ? Uri.parse(photoData) : 
    				Uri.withAppendedPath(Uri.withAppendedPath(ContactsListFragment.ContactsQuery.CONTENT_URI, photoData), 
    						ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
             /*                Opens a file descriptor for the thumbnail image. The "r" parameter specifies
                             "read-only access"*/
            afd = ((Activity) context).getContentResolver().openAssetFileDescriptor(
                    contactUri,
                    "r");
            // Gets a FileDescriptor from the AssetFileDescriptor. A BitmapFactory object can
            // decode the contents of a file pointed to by a FileDescriptor into a Bitmap.
            FileDescriptor fileDescriptor = afd.getFileDescriptor();
            // A null descriptor falls through to the final return null; otherwise the bitmap is
            // requested at imageSize by imageSize.
            if (fileDescriptor != null){
                // Decodes a Bitmap from the image pointed to by the FileDescriptor, and scales it
                // to the specified width and height
            	return ImageLoader.decodeSampledBitmapFromDescriptor( fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e){
            // A missing photo file yields null; the finally block still closes the descriptor on
            // every path.
            return null;
        } finally
        {
            // Closes the file descriptor
            if (afd != null){
                // Close errors are ignored because the bitmap, if any, has already been decoded.
                try{ afd.close();} catch (IOException e){ }
            }
        }
        return null;
    }

	/**
	 * Holder
	 */
	private class ViewHolder {
		/**
		 * Caches the row's child views so findViewById runs only when the row is first inflated.
		 */
		BezelImageView image;
		
		TextView txtDate;
		TextView txtSummary;
		TextView txtAmount;
		TextView txtTitle;
		TextView txtImageAlt;
		ImageView imgStatement;
		
		TextView txtAmount2;
		TextView txtDate2;
		
		TextView txtTimelineSeparator;
		
		RelativeLayout layoutTimelineCircle;
	}
}
