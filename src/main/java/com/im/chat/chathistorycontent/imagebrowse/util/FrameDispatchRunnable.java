/*
 * Hands one extracted frame to the owning task's callback, giving it the task's frameIndex as its
 * position and then increasing that counter by one.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.graphics.Bitmap;

class FrameDispatchRunnable implements Runnable {

    final FrameExtractTask owner;

    final Bitmap bitmap;

    FrameDispatchRunnable(FrameExtractTask owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onFrame(owner.frameIndex++, bitmap);
        }
    }
}
