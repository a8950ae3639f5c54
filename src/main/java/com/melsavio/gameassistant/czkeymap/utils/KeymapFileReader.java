/*
 * Loads a whole file from the app's files dir as UTF-8 text, for the keymap module's files.
 */
package com.melsavio.gameassistant.czkeymap.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the keymap module's files from the app's files dir.
 */
public class KeymapFileReader {

    /**
     * The file's text, or null when it is missing or unreadable.
     */
    public static String read(Context context, String name) {
        // A missing file throws FileNotFoundException, which is an IOException, so it too ends as
        // null.
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), name))) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the file, which stops the loop. An empty file yields
            // "".
            for (int n; (n = in.read(buf)) > 0; ) {
                data.write(buf, 0, n);
            }
            return new String(data.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
