/*
 * Logs caught throwables with their stack traces at error or warning level under one tag.
 */
package app.common.util;

import android.util.Log;

/**
 * Writes caught exceptions to the Android log.
 */
public final class ErrorLogger {

    public static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(Throwable throwable) {
        // A throwable without a message is logged with the text "null".
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void warn(Throwable throwable) {
        Log.w(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
