package com.zenlenix.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/** The screen helpers of app.util.ScreenUtil, with the raw (whole display) and usable display sizes. */
public class ScreenUtil extends app.util.ScreenUtil {

    /** The height of the area apps draw in, without the system bars that cover the display. */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenRawWidth(Context context) {
        return rawSize(context).x;
    }

    public static int getScreenRawHeight(Context context) {
        return rawSize(context).y;
    }

    private static Point rawSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }
}
