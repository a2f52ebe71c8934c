/*
 * Stand-in for the ADX library's logger.
 */
package com.velrilix.adxlib.util;

import android.util.Log;

public class LogUtil {
    public static void log(String message) {
        Log.d("Adx", message);
    }
}
