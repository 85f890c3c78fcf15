/*
 * Draws a video's image through an ImageReceiver that fills the whole view. Setting a path asks
 * the receiver to load from that path at the current measured size. The attach and detach hooks
 * tie the receiver to the window, and each draw resets the bounds to the full view before drawing.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import com.im.chat.chatwindow.controller.image.ImageLocation;
import com.im.chat.chatwindow.controller.image.ImageReceiver;

public class VideoView extends View {
    private ImageReceiver imageReceiver = new ImageReceiver();
    private String videoPath;

    public VideoView(Context context) {
        super(context);
    }

    public void reloadImage() {
        if (!TextUtils.isEmpty(videoPath)) {
            // Requests the image again at the current measured size, such as after layout has
            // changed it. Nothing happens when no path is set.
            imageReceiver.setImage(ImageLocation.fromPath(videoPath, 10).setWidth(getMeasuredWidth()).setHeight(getMeasuredHeight()), null);
        }
    }

    public void clearImage() {
        imageReceiver.clearImage();
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        // The path is stored so reloadImage can request it again. If called before layout, the
        // measured size here may still be zero.
        imageReceiver.setImage(ImageLocation.fromPath(videoPath, 10).setWidth(getMeasuredWidth()).setHeight(getMeasuredHeight()), null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        imageReceiver.onAttachedToWindow(this);
        // Passes the measured size on attach, as a size may be known by then that was not known
        // when the path was set.
        imageReceiver.setImageSize(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        imageReceiver.onDetachedFromWindow(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        imageReceiver.setRectangle(true);
        // Bounds and size are set on every frame, so a resized view draws at its new size without
        // an extra call.
        imageReceiver.setBounds(0, 0, getWidth(), getHeight());
        imageReceiver.setImageSize(getMeasuredWidth(), getMeasuredHeight());
        imageReceiver.draw(canvas);
        canvas.restore();
    }
}
