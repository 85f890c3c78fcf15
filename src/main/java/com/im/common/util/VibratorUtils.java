/*
 * Vibrates the device once for the given milliseconds through the application context's vibrator
 * service, doing nothing when that service is missing.
 */
package com.im.common.util;

import android.content.Context;
import android.os.Vibrator;

import com.zenlenix.utils.ApplicationUtil;

public class VibratorUtils {
    public static void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator)ApplicationUtil.getContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
