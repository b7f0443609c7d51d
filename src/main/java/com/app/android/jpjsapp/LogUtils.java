/*
 * Writes debug and error messages, an error optionally with a throwable's stack trace, to
 * Android's log under one fixed tag.
 */
package com.app.android.jpjsapp;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "jpjsapp";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
