package ru.pririnor.cobra.utils;

import android.util.Log;

/**
 * Logging under one tag. A null message is logged as "null".
 */
public class L {

    private static final String TAG = "App";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
