package com.velnozo.ln;

import android.util.Log;

/**
 * The app's log: one tag, the message or the throwable's trace.
 */
public class Ln {

    private static final String TAG = "warningmonitor";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void e(Object message) {
        if (message instanceof Throwable) {
            Log.e(TAG, "", (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
