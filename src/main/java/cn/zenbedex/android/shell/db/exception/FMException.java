/*
 * A checked exception whose message tells why FMAgent.init gave up.
 */
package cn.zenbedex.android.shell.db.exception;

/**
 * Thrown by FMAgent.init when the SDK cannot start: no partner code, or no core.
 */
public class FMException extends Exception {

    public FMException(String message) {
        super(message);
    }
}
