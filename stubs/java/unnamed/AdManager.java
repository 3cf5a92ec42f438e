package unnamed;

import android.app.Activity;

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

    /** Plays the available video to its end: opened, rewarded, closed. */
    public static void showRewardedVideo() {
        if (listener == null) {
            return;
        }
        if (!videoAvailable) {
            listener.onAdShowFailed(new AdError("no video available"));
            return;
        }
        videoAvailable = false;
        listener.onAdOpened();
        listener.onAdRewarded(new AdPlacement("DefaultRewardedVideo"));
        listener.onAdClosed();
        listener.onAvailabilityChanged(false);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
