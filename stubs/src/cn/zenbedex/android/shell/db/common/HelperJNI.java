package cn.zenbedex.android.shell.db.common;

import java.io.File;

/**
 * Stand-in for the SDK's native library (not available): only op 12, which deletes a file and
 * returns whether it was deleted.
 */
public final class HelperJNI {

    public static String manager(int op, String path) {
        if (op != 12) {
            throw new IllegalArgumentException("Unsupported op " + op);
        }
        return String.valueOf(new File(path).delete());
    }

    private HelperJNI() {
    }
}
