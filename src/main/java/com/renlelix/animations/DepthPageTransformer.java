package com.renlelix.animations;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transition where the page leaving to the left slides away as usual and the page coming in
 * from the right rises from behind it: it fades in and grows from 75% to full size. Used with
 * setPageTransformer(true, ...) so the incoming page is drawn below the outgoing one.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) {
            // Way off-screen to the left
            view.setAlpha(0f);

        } else if (position <= 0) {
            // The current page, or the one moving out to the left: default slide
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);

        } else if (position <= 1) {
            // The page coming in from the right: fade it in
            view.setAlpha(1 - position);

            // Counteract the default slide so it stays in place behind the current page
            view.setTranslationX(pageWidth * -position);

            // Scale it between MIN_SCALE and 1
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else {
            // Way off-screen to the right
            view.setAlpha(0f);
        }
    }
}
