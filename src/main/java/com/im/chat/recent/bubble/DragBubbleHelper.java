/*
 * Lets a view start a bubble drag handled by a DragFrameLayout found by id in the view's root
 * view, and shares thirteen burst animation bitmaps decoded once when the class loads.
 * bindDragTouch routes touch events through handleTouch to startDrag, which hands the layout the
 * dragged view, the layout's own window y offset, the menu type and the callback. The other static
 * helpers look up the same layout and do nothing, or return false, when the root view lacks it.
 */
package com.im.chat.recent.bubble;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class DragBubbleHelper {

    /**
     * Drag callback that carries an extra value of type T.
     */
    public static abstract class ValueCallback2<T> implements CallbackUtils.Callback2<Boolean> {

        T value;

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }

    /**
     * Filled by the static block below with one decoded frame per slot; getBurstFrames returns
     * this same array, so every caller shares it.
     */
    private static Bitmap[] burstFrames = new Bitmap[13];

    static {
        int[] frameIds = {
                R.drawable.burst_1,
                R.drawable.burst_2,
                R.drawable.burst_3,
                R.drawable.burst_4,
                R.drawable.burst_5,
                R.drawable.burst_6,
                R.drawable.burst_7,
                R.drawable.burst_8,
                R.drawable.burst_9,
                R.drawable.burst_10,
                R.drawable.burst_11,
                R.drawable.burst_12,
                R.drawable.burst_13,
        };
        for (int i = 0; i < frameIds.length; i++) {
            Bitmap originBmp = BitmapFactory.decodeResource(ApplicationUtil.getResources(), frameIds[i]);
            burstFrames[i] = originBmp;
        }
    }

    public static void bindDragTouch(View dragView, final int menuType, final CallbackUtils.Callback2<Boolean> callback) {
        dragView.setOnTouchListener((v, ev) -> {
            return handleTouch(menuType, callback, v, ev);
        });
    }

    public static void cancelDrag(View context) {
        DragFrameLayout rootLayout = context.getRootView().findViewById(R.id.drag_bubble_Layout);
        if (rootLayout == null) return;
        rootLayout.cancelDrag();
    }

    public static Bitmap[] getBurstFrames() {
        return burstFrames;
    }

    public static boolean isDragging(View v) {
        DragFrameLayout rootLayout = v.getRootView().findViewById(R.id.drag_bubble_Layout);
        if (rootLayout == null) return false;
        return rootLayout.getDragView() == v;
    }

    /**
     * Starts a drag for every event it receives, whatever its action, and returns true so the
     * listener consumes the event.
     */
    private static boolean handleTouch(int menuType, CallbackUtils.Callback2<Boolean> callback, View view, MotionEvent ev) {
        startDrag(view, menuType, callback);
        return true;
    }

    private static void applyLocation(DragFrameLayout rootLayout, int[] loc) {
        rootLayout.updateWindowOffset(loc[1]);
    }

    public static boolean startDrag(View context, int menuType, CallbackUtils.Callback2<Boolean> obtain) {
        DragFrameLayout rootLayout = context.getRootView().findViewById(R.id.drag_bubble_Layout);
        if (rootLayout == null) return false;

        int[] origin = new int[2];
        rootLayout.getLocationInWindow(origin);

        // The layout's own y position in the window is passed as the offset, e.g. 120 when the
        // layout sits 120 px below the window top.
        return rootLayout.startDrag(context, origin[1], menuType, obtain);
    }

    public static void startDragDelayed(View context) {
        DragFrameLayout rootLayout = context.getRootView().findViewById(R.id.drag_bubble_Layout);
        if (rootLayout == null) return;

        // The offset is read now, so the value applied after the 100 ms delay is the one measured
        // at call time.
        int[] origin = new int[2];
        rootLayout.getLocationInWindow(origin);
        ApplicationUtil.postToMainDelayed(
                () -> applyLocation(rootLayout, origin),
                100L);
    }
}
