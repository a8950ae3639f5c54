/*
 * Keeps one process-wide JSON list of the SDK's errors. Callers turn an exception into a
 * JSONObject with catchErr and store it, or a plain message, through addError. getErrors hands out
 * a copy. record and getErrors are synchronized on the class, so entries added from several
 * threads do not interleave with a read.
 */
package cn.zenbedex.android.shell.db.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the SDK's errors for the process; FMAgent's exception and the core's black box carry them.
 */
public final class CollectorError {

    public enum TYPE {ERROR_DEX_LOAD, ERROR_INSTANCE_FAIL}

    /**
     * Only record adds to this array and nothing removes entries, so it holds every error since
     * the process started.
     */
    private static final JSONArray errors = new JSONArray();

    /** Describes an exception: its class, message and where it was thrown. */
    public static JSONObject catchErr(Exception e) {
        JSONObject error = new JSONObject();
        try {
            error.put("exception", e.getClass().getName());
            // String.valueOf turns a null message into the text "null", so put never receives a
            // null value.
            error.put("message", String.valueOf(e.getMessage()));
            StackTraceElement[] trace = e.getStackTrace();
            // An exception with an empty stack trace simply has no "at" key.
            if (trace.length > 0) {
                error.put("at", trace[0].toString());
            }
        } catch (JSONException ignored) {
            // keys and values are never null here
        }
        return error;
    }

    public static void addError(TYPE type, String message) {
        record(type, message);
    }

    public static void addError(TYPE type, JSONObject error) {
        record(type, error);
    }

    /** A copy of what was recorded: [{"type": TYPE name, "error": message or JSONObject}, ...]. */
    public static synchronized JSONArray getErrors() {
        // getErrors copies entry by entry so that callers cannot change the shared array.
        JSONArray copy = new JSONArray();
        for (int i = 0; i < errors.length(); i++) {
            copy.put(errors.opt(i));
        }
        return copy;
    }

    /**
     * For example, addError(ERROR_DEX_LOAD, "x") stores {"type":"ERROR_DEX_LOAD","error":"x"}.
     */
    private static synchronized void record(TYPE type, Object error) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("type", type.name());
            entry.put("error", error);
        } catch (JSONException ignored) {
            // the type name is never null
        }
        errors.put(entry);
    }

    private CollectorError() {
    }
}
