package com.lorrotor.utilities;

import android.app.Activity;
import android.os.Build;

/**
 * Turns an activity's window translucent, so what lies under it shows while the page is swiped away,
 * and back to opaque.
 */
public class TranslucentUtils {

    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }

    public static void convertActivityFromTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(false);
        }
    }
}
