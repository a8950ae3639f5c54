package com.melsavio.account.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the maker's sign-in library (not to be had): loads an avatar from its URL off the
 * main thread and sets it, or shows the placeholder when that fails.
 */
public class ImageLoader {

    public static void loadAvatar(ImageView view, String url) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // shown as the placeholder below
            }
            final Bitmap loaded = bitmap;
            view.post(() -> {
                if (loaded != null) {
                    view.setImageBitmap(loaded);
                } else {
                    DefaultAvatar.show(0, view, null);
                }
            });
        }).start();
    }
}
