/*
 * Classifies the current screen by the size class in its resource configuration.
 */
package com.lanreno.common.util;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtils {

    /** A large or extra-large screen. */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout, so both LARGE and XLARGE pass the
        // check below.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
