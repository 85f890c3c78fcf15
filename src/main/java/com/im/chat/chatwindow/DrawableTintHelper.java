/*
 * Loads a drawable resource through ContextCompat and returns the result of passing it to
 * ChatViewUtilities.tintDrawable with the given tint color.
 */
package com.im.chat.chatwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.im.common.util.ChatViewUtilities;

public final class DrawableTintHelper {
    public static Drawable getTintedDrawable(AvatarDialog.AvatarMenuItem item, @NonNull Context context, @DrawableRes int resId, int tintColor) {
        return ChatViewUtilities.tintDrawable(ContextCompat.getDrawable(context, resId), tintColor);
    }
}
