package com.im.common.util;

import android.app.Activity;

public class ActivityUtils {

    public static boolean isActivityFinishedOrDestroyed(Activity activity) {
        return ActivityUtil.isInvalid(activity);
    }
}
