/*
 * Stand-in for the ADX library's device helper.
 */
package com.velrilix.adxlib.util;

import android.content.Context;

public class AppUtil {
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
