/*
 * Draws from currentItem plus a fractional offset that a ValueAnimator moves from 0 to the item
 * count. Each frame paints five slots around that position. At the end the offset returns to 0,
 * currentItem jumps to the wrapped target and the finished listeners run. wrap keeps indices in
 * the adapter's range by modulo when cyclic and by clamping otherwise.
 */
package com.renlatia.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import unnamed.WheelImageAdapter;
import unnamed.WheelScrollListener;

/**
 * A slot-machine reel: the adapter's symbols in a vertical strip, three in view with the current
 * item in the middle. scroll(n, time) turns it by n items (negative turns it the other way) and,
 * when cyclic, the index wraps round. Only scroll() moves it.
 */
public class WheelView extends View {
    private WheelImageAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private Interpolator interpolator;
    /** Items moved so far by the running scroll, as a fraction. */
    private float offset;
    private ValueAnimator animator;
    private final List<WheelScrollListener> listeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(WheelImageAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        currentItem = wrap(index);
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void addScrollingListener(WheelScrollListener listener) {
        listeners.add(listener);
    }

    public void scroll(final int itemsToScroll, int time) {
        if (animator != null) {
            // If the old animation is still running, cancelling it also runs its onAnimationEnd,
            // which sets currentItem to the old target and tells the listeners it finished.
            animator.cancel();
        }
        // Read after the cancel, so a new turn counts from where the cancelled one was set to
        // land.
        final int start = currentItem;
        animator = ValueAnimator.ofFloat(0, itemsToScroll);
        animator.setDuration(time);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                offset = 0;
                // With 10 items, cyclic, start 8 and 5 items scrolled: wrap(13) gives 3.
                currentItem = wrap(start + itemsToScroll);
                invalidate();
                // Iterates over a copy, so a listener that adds a listener during the callback
                // does not disturb the loop.
                for (WheelScrollListener listener : new ArrayList<>(listeners)) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        });
        for (WheelScrollListener listener : new ArrayList<>(listeners)) {
            listener.onScrollingStarted(this);
        }
        animator.start();
    }

    private int wrap(int index) {
        // With no adapter or no items, the index is returned unchanged.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return index;
        }
        // Cyclic with 10 items, -3 gives ((-3 % 10) + 10) % 10 = 7; non-cyclic, 12 becomes 9 and
        // -3 becomes 0.
        return cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int itemHeight = getHeight() / 3;
        float position = currentItem + offset;
        // Five slots cover three visible items plus the partly shown ones while moving; at
        // position 4.4 the loop draws indices 2 to 6.
        int first = (int) Math.floor(position) - 2;
        for (int index = first; index <= first + 4; index++) {
            // index - position is the distance from the middle in items, so at 0 the symbol is
            // centred; at position 4.4, item 4 sits 0.4 of an item above centre.
            int top = (int) (getHeight() / 2f - itemHeight / 2f + (index - position) * itemHeight);
            Drawable symbol = adapter.getItem(wrap(index));
            // Slots lying wholly above or below the view are skipped.
            if (symbol != null && top < getHeight() && top + itemHeight > 0) {
                symbol.setBounds(0, top, getWidth(), top + itemHeight);
                symbol.draw(canvas);
            }
        }
    }
}
