/*
 * Tests the Me tab's remove-ad entry against the billing state, the ad_settings preferences and
 * the rewarded video. Every test starts from a released BillingHelper with no stored purchases. A
 * local broadcast receiver records ACTION_SHOW_AD_BUTTON and action_removed_ad, so tests can check
 * what the app announced.
 */
package com.melsavio.gameassistant.mepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melsavio.ad.AdManager;
import com.melsavio.gameassistant.MainActivity;
import com.melsavio.gameassistant.R;
import com.melsavio.gameassistant.utils.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The remove-ad entry and the rewarded video on the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentAdTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the app uses for its ad flags; tests preset or read remove_ad,
     * enabled_1 and remove_ad_granted_2 in it.
     */
    private final SharedPreferences adPrefs = app.getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void unpaidStore() {
        // Releasing first means any billing readiness in a test comes only from what MainActivity
        // does when it starts.
        BillingHelper.getInstance().release();
        // Called with no arguments, it leaves no purchases for startup to restore.
        BillingClient.setPurchases();
        IntentFilter filter = new IntentFilter("ACTION_SHOW_AD_BUTTON");
        filter.addAction("action_removed_ad");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the billing and preference work posted during startup before
        // the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void clickEntry(MainActivity activity) {
        activity.findViewById(R.id.layout_remove_ad).performClick();
    }

    @Test
    public void entryHiddenAndBillingIdleWhenNoAdsButtonDisabled() {
        // With enabled_1 false the entry is hidden and billing is never made ready.
        adPrefs.edit().putBoolean("enabled_1", false).commit();
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_remove_ad).getVisibility());
        assertFalse(BillingHelper.getInstance().isReady());
    }

    @Test
    public void unpaidStoreClearsRemovalAndOpensNoAdScreen() {
        adPrefs.edit().putBoolean("remove_ad", true).commit();
        MainActivity activity = start();
        // A stale remove_ad flag is cleared when the store reports no purchase, and the ad button
        // is told to show again; in that unpaid state the entry opens NoAdActivity.
        assertFalse(adPrefs.getBoolean("remove_ad", true));
        assertTrue(broadcasts.contains("ACTION_SHOW_AD_BUTTON"));
        clickEntry(activity);
        assertEquals(NoAdActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void billingNotReadyShowsToast() {
        MainActivity activity = start();
        // Releasing after start leaves billing unready, so the click only shows the purchase_init
        // toast and starts nothing.
        BillingHelper.getInstance().release();
        clickEntry(activity);
        assertEquals(app.getString(R.string.purchase_init), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void restoredPurchaseMarksAdRemoved() throws Exception {
        // A stored purchase with this product id restores the removal on startup, after which the
        // entry only toasts.
        BillingClient.setPurchases(new Purchase("{\"productId\":\"octopus_adfree_version\"}", ""));
        MainActivity activity = start();
        assertTrue(adPrefs.getBoolean("remove_ad", false));
        assertTrue(broadcasts.contains("action_removed_ad"));
        clickEntry(activity);
        assertEquals(app.getString(R.string.has_removed_ad_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rewardGrantsRemovalAndBroadcasts() {
        start();
        // The rewarded-video listener is a private field of the AdManager singleton; it is read by
        // reflection and called the way the ad SDK would call it.
        RewardedVideoAdListener listener = ReflectionHelpers.getField(AdManager.getInstance(), "listener");
        listener.onRewarded(new RewardItem() {
            public String getType() {
                return "remove_ad";
            }

            public int getAmount() {
                return 1;
            }
        });
        // Idling lets any work the reward posted to the main looper finish before the flag and the
        // broadcast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adPrefs.getBoolean("remove_ad_granted_2", false));
        assertTrue(broadcasts.contains("action_removed_ad"));
    }
}
