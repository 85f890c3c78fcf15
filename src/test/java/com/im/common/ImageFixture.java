package com.im.common;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.im.chat.chatwindow.ChatFixture;

/** Finds a control by the image that it shows, as a user finds a key that has no words. */
public final class ImageFixture {
    private ImageFixture() {
    }

    /** The shown view, laid out on a phone-sized screen, whose image is this drawable; null when there is none. */
    public static View withImage(View root, int drawable) {
        ChatFixture.layOut(root);
        return find(root, drawable);
    }

    private static View find(View view, int drawable) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), drawable);
            if (found != null) return found;
        }
        return null;
    }
}
