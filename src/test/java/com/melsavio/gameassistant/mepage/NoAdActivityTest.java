package com.melsavio.gameassistant.mepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.melsavio.gameassistant.MainActivity;
import com.melsavio.gameassistant.R;
import com.melsavio.gameassistant.utils.BillingHelper;
import com.melsavio.network.ApiClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

/** NoAdActivity: store price, the server's offer, closing on removal. */
@RunWith(RobolectricTestRunner.class)
public class NoAdActivityTest {

    private HttpServer server;

    @Before
    public void storeOffersProduct() throws Exception {
        BillingHelper.getInstance().release();
        BillingClient.setPurchases();
        BillingClient.setSkuDetails(new SkuDetails(
                "{\"productId\":\"octopus_adfree_version\",\"price\":\"$4.99\",\"price_amount_micros\":4990000}"));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** A config server answering "price_info" with the given value, or failing when it is null. */
    private void serve(String priceInfo) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/app/config", exchange -> {
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] answer = body.contains("\"price_info\"") && priceInfo != null
                    ? ("[{\"key\":\"price_info\",\"value\":\"" + priceInfo.replace("\"", "\\\"") + "\"}]").getBytes("UTF-8")
                    : new byte[0];
            exchange.sendResponseHeaders(priceInfo != null ? 200 : 500, answer.length > 0 ? answer.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        ApiClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Opens the screen from the Me tab's entry, and waits until its loading dialog is gone. */
    private NoAdActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_remove_ad).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        NoAdActivity activity = Robolectric.buildActivity(NoAdActivity.class, intent).setup().get();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && ShadowDialog.getLatestDialog().isShowing(); ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void showsPriceAndServerOffer() throws Exception {
        serve("{\"discount\":1.25,\"deadline\":" + (System.currentTimeMillis() / 1000 + 30 * 3600) + "}");
        NoAdActivity activity = open();
        assertEquals("$4.99", ((TextView) activity.findViewById(R.id.text_curr_price)).getText().toString());
        TextView discount = activity.findViewById(R.id.text_discount);
        assertEquals(View.VISIBLE, discount.getVisibility());
        assertEquals("20% off, 2 days left", discount.getText().toString());
        TextView original = activity.findViewById(R.id.text_orig_price);
        assertEquals(View.VISIBLE, original.getVisibility());
        assertEquals("6.24", original.getText().toString());
        assertNotEquals(0, original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void passedDeadlineHidesOffer() throws Exception {
        serve("{\"discount\":2.0,\"deadline\":" + (System.currentTimeMillis() / 1000 - 3600) + "}");
        NoAdActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.text_discount).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_orig_price).getVisibility());
    }

    @Test
    public void failedOfferRequestHidesLoadingWithoutDiscount() throws Exception {
        serve(null);
        NoAdActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.text_discount).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_orig_price).getVisibility());
    }

    @Test
    public void removedAdBroadcastClosesScreen() throws Exception {
        serve(null);
        NoAdActivity activity = open();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_removed_ad"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
