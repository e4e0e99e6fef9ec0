package com.renlelix.contacts.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.io.FileDescriptor;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the UI thread. Subclasses say how to turn the data given to
 * loadImage (for example a contact photo URI) into a Bitmap in processBitmap, which runs on a
 * background thread. Results are kept in an optional memory cache (addImageCache), and while an
 * image loads the view shows the loading image. When a view is given new data before its last
 * load finished, only the newest result is shown.
 */
public abstract class ImageLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    /** The data last requested for each view; touched on the UI thread only. */
    private static final Map<ImageView, Object> sPendingLoads = new WeakHashMap<ImageView, Object>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mImageSize;
    private ImageCache mImageCache;
    private int mLoadingImageResId;

    /**
     * @param imageSize the size in pixels the images are decoded for, read back with getImageSize
     */
    public ImageLoader(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    /**
     * Shows the image for data in imageView: at once when cached, otherwise after processBitmap
     * has made it in the background. A null result, or null data, leaves the loading image.
     */
    public void loadImage(final Object data, final ImageView imageView) {
        if (data == null) {
            // Nothing to load; a load still running for this view must not land on it
            sPendingLoads.remove(imageView);
            if (mLoadingImageResId != 0) {
                imageView.setImageResource(mLoadingImageResId);
            }
            return;
        }
        final String key = String.valueOf(data);

        Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(key) : null;
        if (bitmap != null) {
            sPendingLoads.remove(imageView);
            imageView.setImageBitmap(bitmap);
            return;
        }

        // A token of its own, so a repeat request for the same data still wins over older ones
        final Object request = new Object();
        sPendingLoads.put(imageView, request);
        if (mLoadingImageResId != 0) {
            imageView.setImageResource(mLoadingImageResId);
        }

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = processBitmap(data);
                if (result != null && mImageCache != null) {
                    mImageCache.addBitmapToCache(key, result);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sPendingLoads.get(imageView) != request) {
                            // The view was given other data meanwhile
                            return;
                        }
                        sPendingLoads.remove(imageView);
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /** Image shown while a load is under way. */
    public void setLoadingImage(int resId) {
        mLoadingImageResId = resId;
    }

    /**
     * Keeps loaded images in a memory cache of the given share of the app's memory, shared by the
     * loaders of this FragmentManager.
     */
    public void addImageCache(FragmentManager fragmentManager, float memCacheSizePercent) {
        mImageCache = ImageCache.getInstance(fragmentManager, memCacheSizePercent);
    }

    public int getImageSize() {
        return mImageSize;
    }

    /**
     * Makes the image for data. Runs on a background thread.
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * Decodes an image from a file descriptor, subsampled to the smallest power-of-two reduction
     * that still covers reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor,
            int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Largest power of two that keeps both sides at least the requested size
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
