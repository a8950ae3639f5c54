package com.melsavio.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the maker's HTTP library (not served): POSTs a request's JSON body to the base URL
 * that the app's settings give, and returns the code and body, or null when the request fails.
 * Call it off the main thread.
 */
public class ApiClient {

    private static volatile String baseUrl = "";

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static ApiResponse request(ApiRequest request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(baseUrl + request.path).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.body == null ? new byte[0] : request.body);
            }
            ApiResponse response = new ApiResponse();
            response.code = conn.getResponseCode();
            InputStream in = response.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream body = in) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = body.read(buf)) > 0; ) {
                        data.write(buf, 0, n);
                    }
                }
            }
            response.data = data.toByteArray();
            return response;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
