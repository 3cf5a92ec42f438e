package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ironSource rewarded-video SDK. There is no ad network here, so no video is
 * ever available, unless a test's own call to loadVideoForTest makes one.
 */
public class AdManager {
    public enum AdUnit {
        REWARDED_VIDEO
    }

    private static RewardedAdListener listener;
    private static boolean videoAvailable;

    public static void setUserId(String userId) {
    }

    public static void init(Activity activity, String appKey, AdUnit... units) {
    }

    public static void setRewardedVideoListener(RewardedAdListener rewardedAdListener) {
        listener = rewardedAdListener;
    }

    /** Only a test calls this: one video becomes available. */
    public static void loadVideoForTest() {
        videoAvailable = true;
        if (listener != null) {
            listener.onAvailabilityChanged(true);
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    /** Plays the available video to its end, after the call returns: opened, rewarded, closed. */
    public static void showRewardedVideo() {
        final RewardedAdListener shown = listener;
        final boolean available = videoAvailable;
        videoAvailable = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shown == null) {
                    return;
                }
                if (!available) {
                    shown.onAdShowFailed(new AdError("no video available"));
                    return;
                }
                shown.onAdOpened();
                shown.onAdRewarded(new AdPlacement("DefaultRewardedVideo"));
                shown.onAdClosed();
                shown.onAvailabilityChanged(false);
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
