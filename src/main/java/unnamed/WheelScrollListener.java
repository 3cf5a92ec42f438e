package unnamed;

import com.renlatia.wheel.widget.WheelView;

/**
 * Told when a wheel starts to scroll and when it has stopped on an item.
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
