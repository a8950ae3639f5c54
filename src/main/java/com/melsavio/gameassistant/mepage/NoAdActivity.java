/*
 * Shows the ad-removal purchase page. On creation it sets a billing callback, registers a local
 * broadcast receiver, requests product details and shows a loading dialog. When the details
 * arrive, the ad-free product's price is shown and PriceFetchTask loads a discount factor and
 * deadline from the server in the background. Back on the main thread, the task either shows a
 * discount tip with a struck-through original price or hides both, then hides the loading dialog.
 * The screen closes when an "action_removed_ad" local broadcast arrives.
 */
package com.melsavio.gameassistant.mepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.melsavio.ad.AdManager;
import com.melsavio.network.ApiClient;
import com.melsavio.network.ApiRequest;
import com.melsavio.network.ApiResponse;
import com.melsavio.network.RequestBuilder;
import com.melsavio.gameassistant.R;
import com.melsavio.gameassistant.convert.log.Logger;
import com.melsavio.gameassistant.homepage.widget.LoadingDialog;
import com.melsavio.gameassistant.utils.BillingHelper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoAdActivity extends AppCompatActivity {

    private static final String logTag = "NoAdActivity";

    /**
     * Gson fills this from the server's config value, so the JSON keys must match these field
     * names. discount is the ratio of original to current price, and deadline is in seconds, since
     * it is multiplied by 1000 before becoming a Date.
     */
    public static class PriceInfo {
        public double discount; //折扣系数
        public long deadline; //失效时间

        @Override
        public String toString() {
            return "PriceInfo{" +
                    "discount=" + discount +
                    ", deadline=" + deadline +
                    '}';
        }
    }

    private LoadingDialog loadingDialog;

    private TextView priceText;
    private TextView originalPriceText;
    private TextView discountText;
    private String price = "";
    /**
     * The same price as the price string, but in millionths of the currency unit; formatPrice uses
     * it to rebuild the original price.
     */
    private long priceMicros;
    private PriceInfo priceInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        setContentView(R.layout.activity_no_ad);
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        findViewById(R.id.text_title).setOnClickListener(v -> finish());
        findViewById(R.id.text_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchase is blocked with a toast while billing is not ready or the ad is already
                // removed; only otherwise does the purchase flow start.
                if (!BillingHelper.getInstance().isReady()) {
                    Toast.makeText(NoAdActivity.this, getResources().getString(R.string.purchase_init), Toast.LENGTH_LONG).show();
                    return;
                }
                if (BillingHelper.getInstance().hasRemovedAd()) {
                    Toast.makeText(NoAdActivity.this, getResources().getString(R.string.has_removed_ad_toast), Toast.LENGTH_LONG).show();
                    return;
                }
                BillingHelper.getInstance().purchase(NoAdActivity.this);
            }
        });
        findViewById(R.id.text_watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getInstance().showRewardVideo();
            }
        });

        priceText = findViewById(R.id.text_curr_price);
        originalPriceText = findViewById(R.id.text_orig_price);
        discountText = findViewById(R.id.text_discount);


        // setFlags replaces the paint's flags, so anti-aliasing is set again next to the
        // strike-through that marks the pre-discount price.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        loadingDialog = new LoadingDialog(this, getString(R.string.loading));
        loadingDialog.setDismissible(true);

        // onDisconnected and onError do nothing, and hideLoading is called only at the end of
        // PriceFetchTask, which starts only from onSkuDetailsLoaded.
        BillingHelper.getInstance().setCallback(new BillingHelper.BillingCallback() {
            @Override
            public void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    // Only the ad-free product is used, and only while the activity is not
                    // finishing; an empty price string leaves the layout's text as it is.
                    if (TextUtils.equals(skuDetails.getSku(), "octopus_adfree_version")
                            && !NoAdActivity.this.isFinishing()) {
                        price = skuDetails.getPrice();
                        priceMicros = skuDetails.getPriceAmountMicros();
                        if (!TextUtils.isEmpty(price)) {
                            priceText.setText(price);
                        }
                    }
                }
                //加载动态优惠信息
                new PriceFetchTask().execute();
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onError(int code) {
            }
        });

        IntentFilter removedAdFilter = new IntentFilter("action_removed_ad");
        LocalBroadcastManager.getInstance(this).registerReceiver(removedAdReceiver, removedAdFilter);

        BillingHelper.getInstance().querySkuDetails();
        loadingDialog.showLoading();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the broadcast manager from keeping the receiver after the
        // activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removedAdReceiver);
    }

    private String formatPrice(double discount) {
        // Rebuilds the pre-discount price rounded to two decimals, e.g. 2,990,000 micros with
        // discount 2.0 gives 2.99 * 2 = "5.98". A whole result comes back as "6.0", because the
        // double is concatenated.
        double price = Math.round(priceMicros / 1000000.0 * discount * 100) / 100.0;
        return price + "";
    }

    /**
     * Returns -1 if the deadline has passed or the formatter round trip fails. Integer division
     * drops the partial day and 1 is added, so a deadline 30 hours ahead gives 2.
     */
    private int daysUntil(Date deadline) {
        int days = -1;
        //SimpleDateFormat是非线程安全的
        SimpleDateFormat sdf = new SimpleDateFormat();
        // Format and parse both use this zone, and the round trip keeps only the fields the
        // default pattern prints.
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Date today = new Date();
        try {
            //time 会带上时分秒
            today = sdf.parse(sdf.format(today));
            long duration = deadline.getTime() - today.getTime();
            days = duration < 0 ? -1 : (int) (duration / (1000 * 60 * 60 * 24) + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    //去广告完成后结束Activity
    private AdRemovedReceiver removedAdReceiver = new AdRemovedReceiver();

    private class AdRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_removed_ad".equals(intent.getAction())) {
                finish();
            }
        }
    }

    /**
     * doInBackground runs the network fetch off the main thread, and onPostExecute then reads the
     * priceInfo it wrote, on the main thread.
     */
    class PriceFetchTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            fetchPriceInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // If no config was parsed, priceInfo stays as it was (null on the first run): the
            // discount views keep their layout state and only the dialog is hidden.
            if (priceInfo != null) {
                int days = daysUntil(new Date(priceInfo.deadline * 1000));
                // Converts the price factor to a percent off, rounded to the nearest whole percent,
                // e.g. discount 2.0 gives (1 - 0.5) * 100 = 50 and 1.25 gives 20. A factor of 1 or
                // less, including a missing 0, gives 0 or less.
                int discountRate = (int) Math.round((1 - 1 / priceInfo.discount) * 100);
                Log.i(logTag, "deadline:" + days + " discount:" + discountRate);
                // The tip shows only if the deadline has not passed and the discount is positive,
                // e.g. discount 2.0 with a deadline 30 hours away fills discount_tip with "50%"
                // and "2".
                if (days >= 0 && discountRate > 0) {
                    String tip = String.format(getResources().getString(R.string.discount_tip), discountRate + "%", days + "");
                    discountText.setVisibility(View.VISIBLE);
                    discountText.setText(tip);
                    originalPriceText.setVisibility(View.VISIBLE);
                    originalPriceText.setText(formatPrice(priceInfo.discount));
                } else {
                    discountText.setVisibility(View.GONE);
                    originalPriceText.setVisibility(View.GONE);
                }
            }
            loadingDialog.hideLoading();
        }

        //从服务器获取价格信息
        private void fetchPriceInfo() {
            final RequestBuilder builder = new RequestBuilder() {
                @Override
                protected void addParams(JSONObject params) {
                    // Asks for the price_info config key. The reply must be a JSON array whose
                    // first object holds the PriceInfo JSON as a string in "value".
                    JSONObject keys = new JSONObject();
                    try {
                        keys.put("price_info", 0);
                        params.put("keys", keys);
                    } catch (JSONException ex) {

                    }
                }
            };
            ApiRequest request = new ApiRequest();
            request.path = "/v1/app/config";
            request.body = builder.build(NoAdActivity.this).getBytes();
            final ApiResponse response = ApiClient.request(request);
            // Only a 200 response with a body is parsed; any parse error is printed and leaves
            // priceInfo unchanged.
            if (response != null && response.code == 200 && response.data != null) {
                String responseBody = new String(response.data);
                Logger.debug(logTag, "returnParams " + responseBody);
                try {
                    JSONArray configs = new JSONArray(responseBody);
                    JSONObject config = configs.getJSONObject(0);
                    String value = config.getString("value");
                    //解析json中的value字段
                    priceInfo = new Gson().fromJson(value, PriceInfo.class);
                    Logger.info(logTag, "PriceInfo " + priceInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Logger.debug(logTag, "returnParams is null");
            }
        }
    }
}
