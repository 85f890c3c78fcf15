/*
 * Looks up a thumbnail for a video through BitmapUtils, sized to the screen, and returns its path;
 * returns null when the video path is empty or no thumbnail info comes back.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.text.TextUtils;

import app.util.ScreenUtil;

import com.im.common.media.file.BitmapUtils;

public class ImagePathHelper {
    public static String getImagePath(String videoPath) {
        String imagePath = null;
        if (!TextUtils.isEmpty(videoPath)) {
            BitmapUtils.ThumbnailInfo info = BitmapUtils.getVideoThumbInfo(videoPath, null,
                    ScreenUtil.screenWidth, ScreenUtil.screenHeight, false);
            if (info != null) {
                imagePath = info.path;
            }
        }
        return imagePath;
    }
}
