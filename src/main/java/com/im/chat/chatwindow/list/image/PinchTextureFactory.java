package com.im.chat.chatwindow.list.image;

import android.view.TextureView;

import androidx.annotation.Nullable;

/**
 * Texture source for the pinch-to-zoom overlay. The overlay draws the zoomed photo or video frame
 * itself on its canvas, so a callback gets no separate TextureView.
 */
public final class PinchTextureFactory {

    private PinchTextureFactory() {
    }

    @Nullable
    public static TextureView createTexture(PinchToZoomHelper.PinchCallback callback) {
        return null;
    }
}
