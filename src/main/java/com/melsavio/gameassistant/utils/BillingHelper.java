/*
 * A lazily created singleton that wraps one BillingClient for the remove-ad product. connect
 * builds the client once and starts a connection, reporting through the listener passed in.
 * queryPurchases, querySkuDetails and purchase need a ready client. Their results go to the
 * listeners set by the setters and also update the removedAd flag that hasRemovedAd returns.
 * release ends the connection and clears every field, after which connect builds a new client.
 */
package com.melsavio.gameassistant.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.melsavio.gameassistant.convert.log.Logger;

import java.util.Collections;
import java.util.List;

/**
 * The app's one connection to the store's billing library, for the remove-ad product
 * "octopus_adfree_version". Ads count as removed once the store lists that product among the
 * user's purchases. Every listener is called on the main thread, after the call that caused it
 * has returned.
 */
public class BillingHelper {

    private static final String TAG = "BillingHelper";
    private static final String SKU_REMOVE_AD = "octopus_adfree_version";

    private static BillingHelper instance;

    public interface BillingDisconnectListener {
        void onConnected();

        void onDisconnected();

        void onError(int code);
    }

    public interface PurchaseRestoreListener {
        /** The user's purchases, the remove-ad product among them. */
        void onPurchasesRestored(List<Purchase> purchases);

        void onRestoreEmpty();
    }

    public interface BillingCallback {
        void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList);

        void onDisconnected();

        void onError(int code);
    }

    public interface PurchaseUpdateListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchaseError(int code);

        void onPurchaseCancelled();
    }

    private BillingClient billingClient;
    /**
     * Set from a successful purchase query or purchase update. Only release and a later query
     * without the product clear it.
     */
    private boolean removedAd;
    private BillingCallback callback;
    private PurchaseUpdateListener purchaseUpdateListener;
    private PurchaseRestoreListener purchaseRestoreListener;

    public static synchronized BillingHelper getInstance() {
        if (instance == null) {
            instance = new BillingHelper();
        }
        return instance;
    }

    public void connect(Activity activity, BillingDisconnectListener listener) {
        if (billingClient == null) {
            // The client is built once per connection cycle and reused by later connect calls
            // until release. Purchase results arrive in onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this::onPurchasesUpdated).build();
        }
        // Each connect starts a new connection attempt on the existing client.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingResponse.OK) {
                    listener.onConnected();
                } else {
                    listener.onError(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                listener.onDisconnected();
            }
        });
    }

    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * Asks the store for the user's purchases. A failed query is logged and tells no listener, so
     * it never passes for an empty restore.
     */
    public void queryPurchases() {
        if (!isReady()) {
            Logger.error(TAG, "queryPurchases: billing is not ready");
            return;
        }
        Purchase.PurchasesResult result = billingClient.queryPurchases(SkuType.INAPP);
        if (result.getResponseCode() != BillingResponse.OK) {
            Logger.error(TAG, "queryPurchases failed: " + result.getResponseCode());
            return;
        }
        List<Purchase> purchases = result.getPurchasesList();
        // The flag is updated before the post, so hasRemovedAd answers right away. For example, a
        // list holding only other products sets it false and later calls onRestoreEmpty.
        boolean restored = containsRemoveAd(purchases);
        removedAd = restored;
        post(() -> {
            // The listener is read when the posted task runs, so one set after this call but
            // before the task runs still receives the result.
            if (purchaseRestoreListener == null) {
                return;
            }
            if (restored) {
                purchaseRestoreListener.onPurchasesRestored(purchases);
            } else {
                purchaseRestoreListener.onRestoreEmpty();
            }
        });
    }

    public boolean hasRemovedAd() {
        return removedAd;
    }

    public void querySkuDetails() {
        if (!isReady()) {
            // A client that is not ready is reported as a disconnect, not as an error code.
            post(() -> {
                if (callback != null) {
                    callback.onDisconnected();
                }
            });
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_REMOVE_AD)).setType(SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (code, skuDetailsList) -> {
            if (callback == null) {
                return;
            }
            if (code == BillingResponse.OK) {
                // A null list from the library is passed on as an empty list, so callback code
                // need not check for null.
                callback.onSkuDetailsLoaded(skuDetailsList != null ? skuDetailsList
                        : Collections.<SkuDetails>emptyList());
            } else {
                callback.onError(code);
            }
        });
    }

    /** Starts the store's purchase flow for the remove-ad product. */
    public void purchase(Activity activity) {
        // Starting from SERVICE_DISCONNECTED means a client that is not ready is reported with
        // that code through onPurchaseError.
        int code = BillingResponse.SERVICE_DISCONNECTED;
        if (isReady()) {
            code = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setSku(SKU_REMOVE_AD).setType(SkuType.INAPP).build());
        }
        if (code != BillingResponse.OK) {
            // code is reassigned above, so it is not effectively final; the copy lets the lambda
            // capture it.
            int error = code;
            post(() -> {
                if (purchaseUpdateListener != null) {
                    purchaseUpdateListener.onPurchaseError(error);
                }
            });
        }
    }

    private void onPurchasesUpdated(int code, List<Purchase> purchases) {
        // Runs before the listener check, so the flag is updated even when no listener is set.
        // This method only sets it to true, never back to false.
        if (code == BillingResponse.OK && containsRemoveAd(purchases)) {
            removedAd = true;
        }
        if (purchaseUpdateListener == null) {
            return;
        }
        // USER_CANCELED gets its own callback, and every other failure code goes to
        // onPurchaseError.
        if (code == BillingResponse.OK) {
            purchaseUpdateListener.onPurchasesUpdated(purchases != null ? purchases
                    : Collections.<Purchase>emptyList());
        } else if (code == BillingResponse.USER_CANCELED) {
            purchaseUpdateListener.onPurchaseCancelled();
        } else {
            purchaseUpdateListener.onPurchaseError(code);
        }
    }

    public void setCallback(BillingCallback callback) {
        this.callback = callback;
    }

    public void setPurchaseUpdateListener(PurchaseUpdateListener listener) {
        purchaseUpdateListener = listener;
    }

    public void setPurchaseRestoreListener(PurchaseRestoreListener listener) {
        purchaseRestoreListener = listener;
    }

    /** Ends the connection and forgets its state and listeners; connect starts afresh. */
    public void release() {
        // endConnection runs only when a client exists, so release can be called twice.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        removedAd = false;
        callback = null;
        purchaseUpdateListener = null;
        purchaseRestoreListener = null;
    }

    /**
     * A null list, or one without the product, counts as not purchased. The match is on getSku.
     */
    private static boolean containsRemoveAd(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (SKU_REMOVE_AD.equals(purchase.getSku())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new Handler on the main looper for each call. The task runs later on the main thread,
     * never inside the current call.
     */
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
