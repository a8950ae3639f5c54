/*
 * Encodes the text as UTF-8 and writes it through a writer that try-with-resources closes even
 * when writing throws; IOException goes to the caller.
 */
package com.melsavio.gameassistant.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Small file helpers.
 */
public class FileUtils {

    /** Writes text (UTF-8) to the file at path, appending to it or replacing it. */
    public static void write(String path, String text, boolean append) throws IOException {
        // With append false an existing file is truncated first; a missing parent directory makes
        // the stream constructor throw.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }
}
