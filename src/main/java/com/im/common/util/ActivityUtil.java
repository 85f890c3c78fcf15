package com.im.common.util;

import android.app.Activity;

/**
 * Whether an activity can still show things.
 */
public class ActivityUtil {

    /**
     * Null, finishing or destroyed.
     */
    public static boolean isInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
