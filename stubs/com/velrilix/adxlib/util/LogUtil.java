package com.velrilix.adxlib.util;

import android.util.Log;

/**
 * Stand-in for the ADX library's logger.
 */
public class LogUtil {
    public static void log(String message) {
        Log.d("Adx", message);
    }
}
