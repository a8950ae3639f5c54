package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the store's billing library (com.android.billingclient, not served): a store where
 * nothing was paid. It connects, lists no purchases and no products, and every purchase flow ends
 * cancelled by the user. Products and purchases exist only after a test's own call to
 * setSkuDetails / setPurchases. Results reach their listeners on the main thread, as the library's
 * do.
 */
public class BillingClient {

    /** Response codes, as the library numbers them. */
    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    /** Product types. */
    public interface SkuType {
        String INAPP = "inapp";
    }

    private static List<Purchase> purchases = new ArrayList<>();
    private static List<SkuDetails> skuDetails = new ArrayList<>();

    /** The purchases the store holds for this user (none unless a test sets some). */
    public static void setPurchases(Purchase... owned) {
        purchases = new ArrayList<>(Arrays.asList(owned));
    }

    /** The products the store offers (none unless a test sets some). */
    public static void setSkuDetails(SkuDetails... offered) {
        skuDetails = new ArrayList<>(Arrays.asList(offered));
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;
    private boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            if (!ended) {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : skuDetails) {
            if (params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        int code = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        post(() -> listener.onSkuDetailsResponse(code, code == BillingResponse.OK ? found : null));
    }

    /** Opens the store's purchase screen, which the user leaves without paying. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
