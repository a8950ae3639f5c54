/*
 * A page that loads the URL passed in EXTRA_URL into a WebView with JavaScript on. It registers
 * FMJsExport so the page's scripts can reach it under the name "FMAgent". openFeedback is the
 * shown way in and passes the feedback_url string. The back arrow and the title both close the
 * page.
 */
package com.melsavio.gameassistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zenbedex.android.shell.db.FMJsExport;

/**
 * Shows a web page, with the fingerprint SDK's JavaScript bridge registered as "FMAgent".
 */
public class WebViewActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";
    public static final String JS_INTERFACE = "FMAgent";

    public static void openFeedback(Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, activity.getString(R.string.feedback_url));
        activity.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The back arrow and the title share the same action.
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        findViewById(R.id.text_title).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // The bridge gets the application context, not this activity.
        webView.addJavascriptInterface(new FMJsExport(getApplicationContext()), JS_INTERFACE);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
