/*
 * Wraps an ImageReceiver as a standard Drawable, forwarding drawing, bounds, alpha, colour filter
 * and invalidation to it. When visibility changes, it records the views that have held it as their
 * callback, so the receiver gets attach events for new views and the other recorded views get
 * redrawn.
 */
package com.im.chat.chatwindow.controller.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.HashMap;

public class ImageReceiverDrawable extends Drawable {

    private final ImageReceiver imageReceiver = new ImageReceiver();

    /**
     * Weak references to recorded views; WeakReference uses identity equality, so the loop below
     * compares the referents rather than relying on contains.
     */
    private final Set<WeakReference<View>> obtainedCallbacks = Collections.newSetFromMap(new HashMap<>());

    /**
     * Entries whose view was collected are removed and reported as detached, other recorded views
     * are asked to redraw, and the current callback view, if not yet recorded, is added and
     * reported as attached.
     */
    private void hookRecordCallbacks() {
        List<WeakReference<View>> noLongerValidCallbacks = new ArrayList<>();
        Callback currentCallback = getCallback();
        boolean currentCallbackFound = false;
        for (WeakReference<View> viewWeakReference : obtainedCallbacks) {
            Callback cb = viewWeakReference.get();
            if (cb == null) {
                noLongerValidCallbacks.add(viewWeakReference);
            } else if (cb == currentCallback) {
                currentCallbackFound = true;
            } else {
                cb.invalidateDrawable(this);
            }
        }
        for (WeakReference<View> noLongerValidCallback : noLongerValidCallbacks) {
            // drop references whose views have been collected
            obtainedCallbacks.remove(noLongerValidCallback);
            imageReceiver.onDetachedFromWindow(noLongerValidCallback.get());
        }

        if (!currentCallbackFound && currentCallback instanceof View) {
            obtainedCallbacks.add(new WeakReference<>((View) currentCallback));
            imageReceiver.onAttachedToWindow(((View) currentCallback));
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        imageReceiver.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Redraw requests go to the receiver instead of through the base Drawable callback path.
     */
    @Override
    public void invalidateSelf() {
        imageReceiver.invalidate();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        imageReceiver.setBounds(bounds);
    }

    @Override
    public void setAlpha(int i) {
        imageReceiver.setAlpha(i);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        imageReceiver.setColorFilter(colorFilter);
    }

    public void setImage(ImageLocation thumb, ImageLocation mediaLocation) {
        imageReceiver.setImage(thumb, mediaLocation);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Runs before the base method, so callback tracking happens on every visibility change,
        // whether or not the visibility actually changes.
        hookRecordCallbacks();
        return super.setVisible(visible, restart);
    }

}
