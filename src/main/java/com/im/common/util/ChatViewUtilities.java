package com.im.common.util;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.message.attachment.FileAttachment;

/**
 * The chat views' name for ScreenUtils: every ScreenUtils helper is reached through it, plus the
 * few helpers below under the names the chat code uses.
 */
public class ChatViewUtilities extends ScreenUtils {

    /**
     * The longer side of the screen (getScreenHeight gives the shorter one).
     */
    public static int getScreenWidth() {
        return getScreenLongSide();
    }

    /**
     * Tints the drawable in place.
     */
    public static void colorize(Drawable drawable, @ColorInt int color) {
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public static Drawable tint(Drawable drawable, @ColorInt int color) {
        return tintDrawable(drawable, color);
    }

    public static Pair2<Integer, Integer> measureTextSize(String text, int textSize) {
        return measureTextBounds(text, textSize);
    }

    public static Bitmap captureView(@NonNull View view, boolean visibleOnly) {
        return captureViewBitmap(view, visibleOnly);
    }

    /**
     * A snapshot of the window's decor view, the background of bubble menus.
     */
    public static Bitmap getDecorInfo(View decorView) {
        return captureViewOnBackground(decorView);
    }

    /**
     * True for an image or video file, judged by the attachment's extension or else the path's.
     */
    public static boolean isMediaAttachment(@NonNull FileAttachment attachment, String localPath) {
        String extension = attachment.getExtension();
        if (TextUtils.isEmpty(extension) && localPath != null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(localPath);
        }
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mime != null && (mime.startsWith("image/") || mime.startsWith("video/"));
    }

    /**
     * True when the attachment is a GIF that can be kept as a sticker.
     */
    public static boolean isFileValid(@NonNull FileAttachment attachment, String localPath) {
        return isGifAttachment(attachment, localPath);
    }
}
