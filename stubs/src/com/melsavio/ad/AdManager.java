package com.melsavio.ad;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for the maker's ad library (not served): an ad service with no ad to show. Asked for a
 * rewarded video, it reports a failed load ("no fill") to the listener on the main thread; it
 * never grants a reward by itself.
 */
public class AdManager {

    /** The ads service's "no ad to show" error code. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private static final AdManager instance = new AdManager();

    private RewardedVideoAdListener listener;

    public static AdManager getInstance() {
        return instance;
    }

    public void setListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void showRewardVideo() {
        RewardedVideoAdListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL));
        }
    }
}
