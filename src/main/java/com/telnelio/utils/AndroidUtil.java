/*
 * Maps the screen's densityDpi from the display metrics to a short density name such as "hdpi",
 * for use as a plain string.
 */
package com.telnelio.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class AndroidUtil {

    /**
     * Returns an empty string for any densityDpi value not listed in the switch.
     */
    public static String getDensity(Context context) {
        String density = "";

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        switch (metrics.densityDpi) {
            // DENSITY_TV (213 dpi) gets its own name "tv" and is not grouped with hdpi.
            case DisplayMetrics.DENSITY_TV:
                density = "tv";
                break;
            case DisplayMetrics.DENSITY_LOW:
                density = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "xhdpi";
                break;
            // 400 dpi is grouped with xxhdpi (480) and 560 dpi with xxxhdpi (640), the next named
            // bucket up.
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_XXHIGH:
                density = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:
                density = "xxxhdpi";
                break;
            default:
                break;
        }

        return density;
    }

}
