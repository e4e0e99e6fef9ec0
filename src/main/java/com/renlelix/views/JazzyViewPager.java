package com.renlelix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

import ke.co.nationalbank.android.R;

/**
 * A ViewPager that animates the two pages on either side of a swipe with a transition effect.
 * The effect, a fade and an outline drawn round the moving pages can be set in the layout
 * (style, fadeEnabled, outlineEnabled, outlineColor) or the effect with setTransitionEffect.
 * Adapters may register each page object with setObjectForPosition; otherwise the page at a
 * position is found from where the pager laid it out.
 */
public class JazzyViewPager extends ViewPager {

    /** The order matches the values of the style attribute. */
    public enum TransitionEffect {
        Standard,
        Tablet,
        Accordion
    }

    private static final float ROT_MAX = 15.0f;

    private TransitionEffect mEffect = TransitionEffect.Standard;
    private boolean mFadeEnabled;
    private boolean mOutlineEnabled;
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mScrolling;
    private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        this(context, null);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rotated or scaled pages may reach outside their own bounds
        setClipChildren(false);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
        mEffect = TransitionEffect.values()[ta.getInt(R.styleable.JazzyViewPager_style, 0)];
        mFadeEnabled = ta.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
        mOutlineEnabled = ta.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false);
        int outlineColor = ta.getColor(R.styleable.JazzyViewPager_outlineColor, Color.WHITE);
        ta.recycle();

        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mOutlinePaint.setColor(outlineColor);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
        resetPages();
    }

    /** Registers the adapter's object for a page so the effect can find the page's view. */
    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(position, obj);
    }

    private View findViewFromObject(int position) {
        PagerAdapter adapter = getAdapter();
        Object obj = mObjs.get(position);
        if (adapter != null && obj != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (adapter.isViewFromObject(child, obj)) {
                    return child;
                }
            }
        }
        // Not registered: the pager lays page n out at n page widths (plus margins) from the start
        int pageSpan = getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
        if (pageSpan <= 0) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (Math.round((child.getLeft() - getPaddingLeft()) / (float) pageSpan) == position) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);

        float effectOffset = Math.abs(offset) < 0.0001f ? 0 : offset;
        if (effectOffset == 0) {
            // Settled on a page: every page goes back to its plain state
            mScrolling = false;
            resetPages();
            return;
        }
        mScrolling = true;

        View left = findViewFromObject(position);
        View right = findViewFromObject(position + 1);

        if (mFadeEnabled) {
            animateFade(left, right, effectOffset);
        }
        switch (mEffect) {
            case Tablet:
                animateTablet(left, right, effectOffset);
                break;
            case Accordion:
                animateAccordion(left, right, effectOffset);
                break;
            default:
                break;
        }
        invalidate();
    }

    private void animateFade(View left, View right, float offset) {
        if (left != null) {
            left.setAlpha(1 - offset);
        }
        if (right != null) {
            right.setAlpha(offset);
        }
    }

    /** Both pages turn about their vertical centre line like the faces of a tablet. */
    private void animateTablet(View left, View right, float offset) {
        if (left != null) {
            left.setPivotX(left.getWidth() * 0.5f);
            left.setPivotY(left.getHeight() * 0.5f);
            left.setRotationY(ROT_MAX * offset);
        }
        if (right != null) {
            right.setPivotX(right.getWidth() * 0.5f);
            right.setPivotY(right.getHeight() * 0.5f);
            right.setRotationY(-ROT_MAX * (1 - offset));
        }
    }

    /** The outgoing page folds towards its right edge while the incoming one unfolds from its left. */
    private void animateAccordion(View left, View right, float offset) {
        if (left != null) {
            left.setPivotX(left.getWidth());
            left.setPivotY(0);
            left.setScaleX(1 - offset);
        }
        if (right != null) {
            right.setPivotX(0);
            right.setPivotY(0);
            right.setScaleX(offset);
        }
    }

    private void resetPages() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setAlpha(1f);
            child.setRotationY(0f);
            child.setScaleX(1f);
            child.setPivotX(child.getWidth() * 0.5f);
            child.setPivotY(child.getHeight() * 0.5f);
        }
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (mOutlineEnabled && mScrolling) {
            // Outline the page with the same transform it was drawn with
            canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            canvas.concat(child.getMatrix());
            canvas.drawRect(0, 0, child.getWidth(), child.getHeight(), mOutlinePaint);
            canvas.restore();
        }
        return more;
    }
}
