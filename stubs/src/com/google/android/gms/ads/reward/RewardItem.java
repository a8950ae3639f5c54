package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ads service's reward item (play-services-ads, not served): what a watched
 * video earned.
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
