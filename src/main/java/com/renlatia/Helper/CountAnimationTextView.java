/*
 * A TextView that counts an integer from one value to another over time and paints its text in
 * several passes: outer shadow layers, an optional bitmap masked into the glyphs, an outline
 * stroke and inset blur layers. animateBetween starts a ValueAnimator whose update listener writes
 * each value as text, optionally through a DecimalFormat. onDraw reruns the inherited drawing
 * several times and changes paint state between passes. It freezes padding for the duration so
 * that the setter calls it makes do not trigger invalidation or relayout. Passes that need
 * compositing are drawn into an offscreen bitmap, shared per view size through bitmapCache, and
 * then copied onto the view canvas.
 */
package com.renlatia.Helper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.WeakHashMap;

import com.renlatia.tonkpro.R;

@SuppressLint("AppCompatCustomView")
public class CountAnimationTextView extends TextView {
    /*
    Declaration
     */
    public static class ShadowLayer {
        /**
         * Blur radius in pixels; addShadowLayer and addBlurLayer replace zero with 0.0001f before
         * storing it here.
         */
        float radius;
        /**
         * Offsets go to setShadowLayer for outer layers, and are used as a canvas translation of
         * the erasing pass for blur layers.
         */
        float dx;
        float dy;
        int color;

        public ShadowLayer(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }

    /**
     * Boxed so that null means no stroke; onDraw draws the outline pass only once setStroke has
     * given it a value.
     */
    private Integer strokeColor;
    private float strokeWidth;
    private Paint.Join strokeJoin;
    private float strokeMiter;
    private Drawable foregroundDrawable;
    /**
     * Outer shadows, each drawn as its own full text pass in list order, so later layers paint
     * over earlier ones.
     */
    private ArrayList<ShadowLayer> shadowLayers;
    /**
     * Inner blur layers; if any exist when applyAttributes ends, the view is switched to a
     * software layer.
     */
    private ArrayList<ShadowLayer> blurLayers;
    /**
     * Compound paddings captured by freezePadding in the order left, right, top, bottom, which the
     * four getters read as indexes 0, 1, 2 and 3.
     */
    private int[] frozenPadding;
    /**
     * While true, invalidate, postInvalidate and requestLayout do nothing and the padding getters
     * return frozenPadding; onDraw keeps it set for its whole body.
     */
    private boolean paddingFrozen = false;
    private DecimalFormat decimalFormat;
    private ValueAnimator animator;
    /**
     * Set by the animator listener between start and end; animateBetween ignores calls while it is
     * true.
     */
    private boolean animating = false;
    private CountListener listener;
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    /**
     * Offscreen canvas and bitmap pairs keyed by size, such as "300x80", so a size seen before
     * reuses its bitmap instead of allocating a new one each frame.
     */
    private WeakHashMap<String, Pair<Canvas, Bitmap>> bitmapCache;

    public interface CountListener {
        void onStart(Object value);

        void onEnd(Object value);
    }

    @Override
    public Drawable getForeground() {
        // Falls back to a solid drawable in the current text colour, so this override never
        // returns null.
        return foregroundDrawable != null ?
                foregroundDrawable :
                new ColorDrawable(getCurrentTextColor());
    }

    public CountAnimationTextView(Context context) {
        this(context, null, 0);
        applyAttributes(null);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        applyAttributes(attrs);
    }

    /**
     * Every constructor reaches this one, so each instance gets its layer lists, cache map and
     * animator.
     */
    public CountAnimationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
        setupAnimator();
    }

    /**
     * Resets both layer lists, creates the cache map on first use, then reads styled attributes by
     * index as the branches below show, recycling the TypedArray when done.
     */
    private void applyAttributes(AttributeSet attrs) {
        shadowLayers = new ArrayList<>();
        blurLayers = new ArrayList<>();
        if (bitmapCache == null) {
            bitmapCache = new WeakHashMap<>();
        }

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MagicTextView);

            // typeface
            final String fontName = typedArray.getString(21);
            if (fontName != null) {
                // A font name of "Bold" loads "fonts/Bold.ttf" from assets; createFromAsset throws
                // if that file is absent.
                final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s.ttf", fontName));
                setTypeface(typeface);
            }

            // text color or foreground drawable
            if (typedArray.hasValue(1)) {
                // A drawable value becomes the foreground painted into the glyphs; otherwise the
                // value is read as a colour, with black as the fallback.
                Drawable textDrawable = typedArray.getDrawable(1);
                if (textDrawable != null) {
                    setForegroundDrawable(textDrawable);
                } else {
                    setTextColor(typedArray.getColor(1, Color.BLACK));
                }
            }

            // background
            if (typedArray.hasValue(0)) {
                Drawable backgroundDrawable = typedArray.getDrawable(0);
                if (backgroundDrawable != null) {
                    setBackgroundDrawable(backgroundDrawable);
                } else {
                    setBackgroundColor(typedArray.getColor(0, Color.BLACK));
                }
            }

            // blur layer
            if (typedArray.hasValue(2)) {
                // Only the presence of the colour at index 2 adds a layer; the radius (5) and
                // offsets (3, 4) default to 0 when they are absent.
                addBlurLayer(
                        typedArray.getDimensionPixelSize(5, 0),
                        typedArray.getDimensionPixelOffset(3, 0),
                        typedArray.getDimensionPixelOffset(4, 0),
                        typedArray.getColor(2, Color.BLACK)
                );
            }

            // shadow layer
            if (typedArray.hasValue(8)) {
                // Same pattern as the blur layer: colour 8 triggers it, and radius 11 and offsets
                // 9 and 10 default to 0.
                addShadowLayer(
                        typedArray.getDimensionPixelSize(11, 0),
                        typedArray.getDimensionPixelOffset(9, 0),
                        typedArray.getDimensionPixelOffset(10, 0),
                        typedArray.getColor(8, Color.BLACK));
            }

            // stroke
            if (typedArray.hasValue(12)) {
                // When only the stroke colour is given, the width defaults to 1 px and the miter
                // to 10.
                float strokeWidth = typedArray.getDimensionPixelSize(15, 1);
                int strokeColor = typedArray.getColor(12, Color.BLACK);
                float strokeMiter = typedArray.getDimensionPixelSize(14, 10);
                Paint.Join strokeJoin = null;
                // Values 0, 1 and 2 map to MITER, BEVEL and ROUND; any other value leaves the join
                // null.
                switch (typedArray.getInt(13, 0)) {
                    case 0:
                        strokeJoin = Paint.Join.MITER;
                        break;
                    case 1:
                        strokeJoin = Paint.Join.BEVEL;
                        break;
                    case 2:
                        strokeJoin = Paint.Join.ROUND;
                        break;
                }
                setStroke(strokeWidth, strokeColor, strokeJoin, strokeMiter);
            }
            typedArray.recycle();
        }

        // Only layers and a foreground already present at this point switch the layer type; ones
        // added later through the public methods do not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (blurLayers.size() > 0 || foregroundDrawable != null) {
                setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    private void setupAnimator() {
        animator = new ValueAnimator();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // Without a format, an animated Integer of 1234 shows as "1234"; a
                // DecimalFormat("#,###") would show "1,234" in an English locale.
                String text = decimalFormat == null ?
                        String.valueOf(animation.getAnimatedValue()) :
                        decimalFormat.format(animation.getAnimatedValue());

                CountAnimationTextView.super.setText(
                        text
                );
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                if (listener == null)
                    return;

                // The listener receives the animator's current value as an Object, which is an
                // Integer for counts started by animateBetween.
                listener.onStart(animator.getAnimatedValue());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator.cancel also ends the animation and calls this, so cancelling
                // clears the flag as well.
                animating = false;
                if (listener == null)
                    return;

                listener.onEnd(animator.getAnimatedValue());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(1000);
    }

    /**
     * Points cacheCanvas and cacheBitmap at a bitmap of the view's current size, creating and
     * caching one the first time that size is seen. If width or height is zero, createBitmap
     * throws; the exception is printed and both fields keep their earlier values.
     */
    private void prepareCache() {
        try {
            String key = String.format("%dx%d", getWidth(), getHeight());
            final Pair<Canvas, Bitmap> canvasAndBitmap = bitmapCache.get(key);
            if (canvasAndBitmap != null) {
                cacheCanvas = canvasAndBitmap.first;
                cacheBitmap = canvasAndBitmap.second;
            } else {
                cacheCanvas = new Canvas();
                cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                cacheCanvas.setBitmap(cacheBitmap);
                bitmapCache.put(key, new Pair<>(cacheCanvas, cacheBitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns this so calls can chain, for example setDuration(500).setListener(l).
     */
    public CountAnimationTextView setDuration(long d) {
        this.animator.setDuration(d);

        return this;
    }

    public CountAnimationTextView setListener(CountListener listener) {
        this.listener = listener;

        return this;
    }

    public CountAnimationTextView setDecimalFormat(DecimalFormat format) {
        this.decimalFormat = format;

        return this;
    }

    /**
     * When padding is not already frozen, the getters still delegate to the superclass here, so
     * the snapshot holds the real paddings before the flag is set.
     */
    public void freezePadding() {
        frozenPadding = new int[]{getCompoundPaddingLeft(), getCompoundPaddingRight(), getCompoundPaddingTop(), getCompoundPaddingBottom()};
        paddingFrozen = true;
    }

    @Override
    public int getCompoundPaddingBottom() {
        return !paddingFrozen ? super.getCompoundPaddingBottom() : frozenPadding[3];
    }

    @Override
    public int getCompoundPaddingLeft() {
        return !paddingFrozen ? super.getCompoundPaddingLeft() : frozenPadding[0];
    }

    @Override
    public int getCompoundPaddingRight() {
        return !paddingFrozen ? super.getCompoundPaddingRight() : frozenPadding[1];
    }

    @Override
    public int getCompoundPaddingTop() {
        return !paddingFrozen ? super.getCompoundPaddingTop() : frozenPadding[2];
    }

    @Override
    public void invalidate() {
        // Skipped while frozen, so the setTextColor, setShadowLayer and drawable calls inside
        // onDraw do not schedule yet another draw.
        if (!paddingFrozen) super.invalidate();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        if (!paddingFrozen) super.invalidate(l, t, r, b);
    }

    @Override
    public void invalidate(Rect dirty) {
        if (!paddingFrozen) super.invalidate(dirty);
    }

    public void addShadowLayer(float radius, float dx, float dy, int color) {
        // Zero becomes 0.0001f because Paint.setShadowLayer with radius 0 removes the shadow
        // instead of drawing a sharp one.
        radius = radius == 0 ? 0.0001f : radius;
        shadowLayers.add(new ShadowLayer(radius, dx, dy, color));
    }


    public void setStroke(float width, int color, Paint.Join join, float miter) {
        strokeWidth = width;
        strokeColor = color;
        strokeJoin = join;
        strokeMiter = miter;
    }

    /**
     * The stroke in a colour resource, with mitred corners.
     */
    public void setStroke(float width, int colorRes) {
        setStroke(width, getResources().getColor(colorRes), Paint.Join.MITER, 10);
    }

    public void clearOuterShadows() {
        shadowLayers.clear();
    }

    public void clearInnerShadows() {
        blurLayers.clear();
    }

    public void animateBetween(int initialValue, int value) {
        // Calls made during a running count are dropped rather than restarting it:
        // animateBetween(0, 100) followed by animateBetween(0, 50) before the end leaves the first
        // count running.
        if (animating) {
            return;
        }

        animator.setIntValues(initialValue, value);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animator != null) {
            // Stops update callbacks from setting text on a detached view, and through
            // onAnimationEnd resets animating so that a later count can start.
            animator.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // This first pass paints the normal text with its background and compound drawables; every
        // later pass only adds layers on top.
        super.onDraw(canvas);

        freezePadding();
        Drawable backgroundDrawable = getBackground();
        Drawable[] drawables = getCompoundDrawables();
        int originalTextColor = getCurrentTextColor();
        // Compound drawables are removed so the extra text passes do not repeat them; they are
        // restored near the end with their intrinsic bounds.
        setCompoundDrawables(null, null, null, null);

        for (ShadowLayer layer : shadowLayers) {
            setShadowLayer(layer.radius, layer.dx, layer.dy, layer.color);
            super.onDraw(canvas);
        }
        // Clears the shadow so that the later passes draw without it.
        setShadowLayer(0, 0, 0, 0);
        setTextColor(originalTextColor);

        if (null != foregroundDrawable) {
            // Only a BitmapDrawable foreground is composited; other drawable types are kept but
            // not drawn here.
            if (foregroundDrawable instanceof BitmapDrawable) {
                prepareCache();
                // Text goes into the offscreen bitmap first; SRC_ATOP then paints the image only
                // where that text is opaque, which fills the glyphs with it.
                super.onDraw(cacheCanvas);
                final Paint paint = ((BitmapDrawable) foregroundDrawable).getPaint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                foregroundDrawable.setBounds(canvas.getClipBounds());
                foregroundDrawable.draw(cacheCanvas);

                try {
                    if (cacheBitmap != null && canvas != null) {
                        canvas.drawBitmap(cacheBitmap, 0, 0, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clearing the shared bitmap keeps this pass out of the next pass or frame that
                // reuses the same size.
                cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
        }

        if (strokeColor != null) {
            // The TextPaint belongs to the view, so it is switched to STROKE for just this pass
            // and back to FILL afterwards; otherwise all later drawing would be outlined.
            TextPaint tp = getPaint();
            tp.setStyle(Paint.Style.STROKE);
            tp.setStrokeJoin(strokeJoin);
            tp.setStrokeMiter(strokeMiter);
            setTextColor(strokeColor);
            tp.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            tp.setStyle(Paint.Style.FILL);
            setTextColor(originalTextColor);
        }

        if (blurLayers.size() > 0) {
            prepareCache();
            TextPaint tp = getPaint();
            try {
                // For each layer, text in the layer colour is drawn offscreen, then a blurred copy
                // shifted by dx, dy erases it with DST_OUT. What remains is the part the shifted
                // copy misses; with a dx of 2 that is a soft band along the left edges of the
                // glyphs. The result is then copied onto the view.
                for (ShadowLayer layer : blurLayers) {
                    setTextColor(layer.color);
                    super.onDraw(cacheCanvas); //We'll draw our own text to blur
                    setTextColor(Color.BLACK);
                    tp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    tp.setMaskFilter(new BlurMaskFilter(layer.radius, BlurMaskFilter.Blur.NORMAL));
                    cacheCanvas.save();
                    cacheCanvas.translate(layer.dx, layer.dy);
                    super.onDraw(cacheCanvas);
                    cacheCanvas.restore();

                    try {
                        if (cacheBitmap != null && canvas != null) {
                            canvas.drawBitmap(cacheBitmap, 0, 0, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cacheCanvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // Paint state is reset for each layer, so the next layer and later frames
                    // start from a plain fill.
                    tp.setXfermode(null);
                    tp.setMaskFilter(null);
                    setTextColor(originalTextColor);
                    setShadowLayer(0, 0, 0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (drawables != null) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        // Background is set back from the reference taken before the passes.
        setBackgroundDrawable(backgroundDrawable);

        setTextColor(originalTextColor);
        // Unfreezing comes last, so invalidation and layout requests take effect again only after
        // all the passes are done.
        unfreezePadding();
    }

    @Override
    public void postInvalidate() {
        if (!paddingFrozen) super.postInvalidate();
    }

    @Override
    public void postInvalidate(int left, int top, int right, int bottom) {
        if (!paddingFrozen) super.postInvalidate(left, top, right, bottom);
    }

    @Override
    public void requestLayout() {
        // Also ignored while frozen, so layout requests triggered by the setters inside onDraw are
        // dropped.
        if (!paddingFrozen) super.requestLayout();
    }

    public void unfreezePadding() {
        paddingFrozen = false;
    }

    public void addBlurLayer(float radius, float dx, float dy, int color) {
        // Same zero-radius substitution as addShadowLayer; this radius feeds the BlurMaskFilter in
        // onDraw.
        radius = radius == 0 ? 0.0001f : radius;
        blurLayers.add(new ShadowLayer(radius, dx, dy, color));
    }

    public void clearDecimalFormat() {
        // Later frames fall back to String.valueOf.
        decimalFormat = null;
    }

    public void setForegroundDrawable(Drawable drawable) {
        // onDraw draws only a BitmapDrawable; setting one here after construction does not switch
        // the layer type.
        this.foregroundDrawable = drawable;
    }

}
