package unnamed;

/**
 * Stand-in for the ironSource rewarded-video listener.
 */
public interface RewardedAdListener {
    void onAdRewarded(AdPlacement placement);

    void onAdClicked(AdPlacement placement);

    void onAdOpened();

    void onAdClosed();

    void onAdShowFailed(AdError error);

    void onAvailabilityChanged(boolean available);
}
