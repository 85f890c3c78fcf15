/*
 * Scales a video to fit the screen's real size, less the navigation bar when it is shown, keeping
 * the aspect ratio. Returns the scaled size plus the centring offset along the axis that has room
 * left.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.zenlenix.utils.StatusBarUtil;

public class VideoFitCalculator {

    /**
     * offset lies along the axis that is not filled; fitByHeight is true when the width is matched
     * and the offset is vertical.
     */
    public static class FitBounds {
        int width;
        int height;
        int offset;
        boolean fitByHeight;
    }

    public static FitBounds calculateFitBounds(Context context, int videoWidth, int videoHeight) {
        FitBounds fitBounds = new FitBounds();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getRealSize(outPoint);
        boolean navigationBarVisible = StatusBarUtil.isNavigationBarVisible(context);
        // The bar comes off the height in portrait and off the width in landscape.
        if (navigationBarVisible) {
            if (StatusBarUtil.isPortrait(context)) {
                outPoint.y -= StatusBarUtil.getNavigationBarHeight(context);
            } else {
                outPoint.x -= StatusBarUtil.getNavigationBarHeight(context);
            }
        }
        int maxWidth = outPoint.x;
        int maxHeight = outPoint.y;
        // Example: a portrait 1080x2220 area after the bar and a 1920x1080 video give widthRatio
        // 0.5625 and heightRatio about 2.06, so the else branch yields 1080x607 with offset
        // (2220-607)/2 = 806.
        float widthRatio = maxWidth / (float) videoWidth;
        float heightRatio = maxHeight / (float) videoHeight;
        //根据屏幕大小对视频进行等比拉伸
        if (widthRatio >= heightRatio) {//以高为基准进行拉伸
            fitBounds.height = maxHeight;
            fitBounds.width = (int) (heightRatio * videoWidth);
            fitBounds.fitByHeight = false;
            fitBounds.offset = (maxWidth - fitBounds.width) / 2;
        } else {//以宽为基准进行拉伸
            fitBounds.width = maxWidth;
            fitBounds.height = (int) (widthRatio * videoHeight);
            fitBounds.fitByHeight = true;
            fitBounds.offset = (maxHeight - fitBounds.height) / 2;
        }
        return fitBounds;
    }
}
