package com.renlelix.contacts.utilities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A memory cache of decoded images, keyed by the data they were loaded from. One cache is kept
 * per FragmentManager in a retained fragment, so it outlives configuration changes.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    private final LruCache<String, Bitmap> mMemoryCache;

    /**
     * @param memCacheSizePercent share of the app's maximum memory the cache may use (0.05 - 0.8)
     */
    private ImageCache(float memCacheSizePercent) {
        // Sizes are counted in kilobytes
        int cacheSize = Math.round(memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                int kb = bitmap.getByteCount() / 1024;
                return kb == 0 ? 1 : kb;
            }
        };
    }

    /**
     * The cache kept for this FragmentManager, made on first use.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, float memCacheSizePercent) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
        }

        ImageCache imageCache = retainFragment.getImageCache();
        if (imageCache == null) {
            imageCache = new ImageCache(memCacheSizePercent);
            retainFragment.setImageCache(imageCache);
        }
        return imageCache;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        if (mMemoryCache.get(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    /**
     * A fragment without a view, retained across configuration changes, that holds the cache.
     */
    public static class RetainFragment extends Fragment {
        private ImageCache mImageCache;

        public RetainFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        void setImageCache(ImageCache imageCache) {
            mImageCache = imageCache;
        }

        ImageCache getImageCache() {
            return mImageCache;
        }
    }
}
