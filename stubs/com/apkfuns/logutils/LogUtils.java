// Stand-in for apkfuns LogUtils: writes through android.util.Log while logging is allowed.
package com.apkfuns.logutils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    /** Allow-log flag (configAllowLog). */
    public static boolean a = true;

    /**
     * Plain String.valueOf under one fixed tag; apkfuns LogUtils formats arrays, collections and
     * JSON.
     */
    public static void b(Object msg) {
        if (a) Log.d(TAG, String.valueOf(msg));
    }

    public static void a(String tag, String msg) {
        if (a) Log.d(TAG, tag + " " + msg);
    }

    public static void d(String msg) {
        if (a) Log.d(TAG, msg);
    }

    public static void e(Object msg) {
        if (a) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (a) Log.e(TAG, tag + " " + msg);
    }

    public static void i(String tag, String msg) {
        if (a) Log.i(TAG, tag + " " + msg);
    }
}
