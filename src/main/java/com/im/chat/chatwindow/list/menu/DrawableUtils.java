/*
 * Loads a drawable resource through ContextCompat and returns it tinted with the given color by
 * ChatViewUtilities.tintDrawable, for use with a ListMenuDialog menu item.
 */
package com.im.chat.chatwindow.list.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.im.common.util.ChatViewUtilities;

public final class DrawableUtils {
    public static Drawable getTintedDrawable(ListMenuDialog.MenuItem2 item, @NonNull Context context, @DrawableRes int id, int tintColor) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        return ChatViewUtilities.tintDrawable(drawable, tintColor);
    }
}
