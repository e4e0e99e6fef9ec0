/*
 * Reads the mask, the border and the press flag from XML attributes in the constructor, sizes both
 * drawables to the view in onSizeChanged, and builds the picture in onDraw from stacked offscreen
 * layers around the ImageView's own drawing. State changes go to whichever drawables are stateful
 * and force a redraw, which is how a press turns desaturation on and off.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ke.co.nationalbank.android.R;

/**
 * An ImageView that shows its image only where its mask drawable is opaque (for example a circle
 * for round profile pictures) and draws an optional border drawable over it. With
 * desaturateOnPress the image turns grey while the view is pressed.
 * Attributes: maskDrawable, borderDrawable, desaturateOnPress.
 */
public class BezelImageView extends ImageView {

    private Drawable mMaskDrawable;
    private Drawable mBorderDrawable;
    private boolean mDesaturateOnPress;

    /**
     * Holds the whole-view rectangle set in onSizeChanged; it stays empty until the first layout,
     * and onDraw draws nothing while it is.
     */
    private final RectF mBounds = new RectF();
    /**
     * Uses SRC_IN, so a layer restored with it keeps each image pixel scaled by the mask's alpha
     * beneath it: where the mask is transparent, the image vanishes.
     */
    private final Paint mMaskedPaint = new Paint();
    private final Paint mDesaturatePaint = new Paint();

    public BezelImageView(Context context) {
        this(context, null);
    }

    public BezelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A missing attribute gives a null drawable or false for the flag, and every later use
        // checks the drawables for null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BezelImageView, defStyle, 0);
        mMaskDrawable = a.getDrawable(R.styleable.BezelImageView_maskDrawable);
        mBorderDrawable = a.getDrawable(R.styleable.BezelImageView_borderDrawable);
        mDesaturateOnPress = a.getBoolean(R.styleable.BezelImageView_desaturateOnPress, false);
        a.recycle();

        if (mMaskDrawable != null) {
            mMaskDrawable.setCallback(this);
        }
        if (mBorderDrawable != null) {
            mBorderDrawable.setCallback(this);
        }

        // The image is kept only where the mask already drew
        mMaskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // A saturation of 0 turns each colour into a grey of the same luminance and keeps its
        // alpha.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        mDesaturatePaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBounds.set(0, 0, w, h);
        if (mMaskDrawable != null) {
            mMaskDrawable.setBounds(0, 0, w, h);
        }
        if (mBorderDrawable != null) {
            mBorderDrawable.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBounds.isEmpty()) {
            return;
        }
        boolean desaturate = mDesaturateOnPress && isPressed();

        if (mMaskDrawable != null) {
            // The first layer holds the mask; sc is the save count before it, so a single
            // restoreToCount later pops all two or three layers.
            int sc = canvas.saveLayer(mBounds, null);
            mMaskDrawable.draw(canvas);
            canvas.saveLayer(mBounds, mMaskedPaint);
            if (desaturate) {
                // This optional top layer greys the image before it reaches the masking layer,
                // because layers merge from the innermost outwards.
                canvas.saveLayer(mBounds, mDesaturatePaint);
            }
            super.onDraw(canvas);
            // Pops the layers in reverse order: desaturation first, then SRC_IN onto the mask,
            // then the masked result onto the view's canvas.
            canvas.restoreToCount(sc);
        } else if (desaturate) {
            int sc = canvas.saveLayer(mBounds, mDesaturatePaint);
            super.onDraw(canvas);
            canvas.restoreToCount(sc);
        } else {
            super.onDraw(canvas);
        }

        // The border is drawn after the layers are restored, so the mask never clips it and the
        // press never greys it.
        if (mBorderDrawable != null) {
            mBorderDrawable.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mBorderDrawable != null && mBorderDrawable.isStateful()) {
            mBorderDrawable.setState(getDrawableState());
        }
        if (mMaskDrawable != null && mMaskDrawable.isStateful()) {
            mMaskDrawable.setState(getDrawableState());
        }
        // The pressed state changes the desaturation and the drawables' looks
        invalidate();
    }

    /**
     * Accepting both drawables lets their invalidation requests, which reach this view through the
     * callbacks set in the constructor, redraw it.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mBorderDrawable || who == mMaskDrawable || super.verifyDrawable(who);
    }
}
