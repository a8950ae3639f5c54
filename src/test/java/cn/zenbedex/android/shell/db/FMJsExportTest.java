/*
 * Drives the JavaScript bridge that WebViewActivity registers on its WebView, which is the object
 * page scripts would call. It checks the Base64-encoded JSON that onEvent returns after init. The
 * second init shows that a later init replaces the partner code rather than keeping the first one.
 */
package cn.zenbedex.android.shell.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.melsavio.gameassistant.R;
import com.melsavio.gameassistant.WebViewActivity;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FMJsExportTest {

    @Test
    public void webViewBridgeLoadsCoreAndReturnsItsBlackBox() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, "about:blank");
        WebView webView = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get()
                .findViewById(R.id.web_view);
        // Robolectric's WebView shadow returns objects added with addJavascriptInterface by their
        // name, so the test reaches the bridge without running any script.
        FMJsExport bridge = (FMJsExport) shadowOf(webView).getJavascriptInterface(WebViewActivity.JS_INTERFACE);

        bridge.init("partner-x");
        JSONObject box = decode(bridge.onEvent());
        assertEquals("partner-x", box.getString("partner_code"));
        assertEquals("com.melsavio.gameassistant_1.0", box.getString("pkg_version"));

        // an empty code falls back to the manifest's PARTNER_CODE_DB
        bridge.init("");
        assertEquals("melsavio", decode(bridge.onEvent()).getString("partner_code"));
    }

    private static JSONObject decode(String blackBox) throws Exception {
        // onEvent's result is decoded as standard Base64 and then read as UTF-8 JSON.
        return new JSONObject(new String(Base64.decode(blackBox, Base64.DEFAULT), StandardCharsets.UTF_8));
    }
}
