/*
 * Turns raw touch events into gesture callbacks. It feeds them to a GestureDetector and, for
 * multi-finger input, a ScaleGestureDetector, then forwards what those report to one
 * GestureCallback. handleTouch must see every event first, because it records the pointer count
 * and first pointer id that the scroll listener uses to tell single-finger from multi-finger
 * drags. It also brackets a single-finger drag with onScrollStart and onScrollEnd, ending it on
 * lift or when a second finger appears.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.zenlenix.utils.LogUtils;

public class GestureHandler {
    private GestureCallback callback;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean doubleTapEnabled = false;
    /**
     * True between the first single-finger onScroll and the matching onScrollEnd; onDown also
     * clears it, without a callback.
     */
    private boolean scrollStarted = false;
    /**
     * Set to 1 on down and to the live count on every move; lifting a finger does not lower it, so
     * the next down resets it.
     */
    private volatile int pointerCount = 0;
    /**
     * Becomes -1 once a second finger goes down, which blocks single-finger scrolls until the next
     * first-finger down.
     */
    private volatile int primaryPointerId = -1;

    public interface GestureCallback {
        boolean onDoubleTap(MotionEvent e);

        boolean onDown(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        void onLongPress(MotionEvent e);

        boolean onMultiTouchScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onScrollEnd();

        void onScrollStart(MotionEvent e);

        void onShowPress(MotionEvent e);

        boolean onSingleTap(MotionEvent e);

        void onUp();
    }

    /**
     * Double tap and scaling are wired only when requested; otherwise scaleDetector stays null and
     * handleTouch never feeds it.
     */
    public GestureHandler(Context context, boolean isDoubleTap, boolean isLongPress, boolean isScale, GestureCallback mCallback) {
        this.callback = mCallback;
        GestureDetector gestureDetector = new GestureDetector(context, new GestureListener());
        this.gestureDetector = gestureDetector;
        gestureDetector.setIsLongpressEnabled(isLongPress);
        if (isDoubleTap) {
            this.doubleTapEnabled = isDoubleTap;
            this.gestureDetector.setOnDoubleTapListener(new DoubleTapListener());
        }
        if (isScale) {
            this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        }
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case 0:
                LogUtils.error("CombGS", "ACTION_DOWN ... ");
                this.primaryPointerId = event.getPointerId(0);
                this.pointerCount = 1;
                break;
            // Codes 1 and 3 both finish the gesture: an open scroll is closed first, then onUp
            // runs.
            case 1:
            case 3:
                LogUtils.error("CombGS", "ACTION_UP ... mPointerCount=" + this.pointerCount);
                if (this.scrollStarted) {
                    this.scrollStarted = false;
                    this.callback.onScrollEnd();
                }
                this.callback.onUp();
                this.primaryPointerId = -1;
                break;
            case 2:
                LogUtils.error("CombGS", "ACTION_MOVE ... event.getPointerCount()=" + event.getPointerCount());
                this.pointerCount = event.getPointerCount();
                break;
            // Clearing the id makes onScroll reject later single-finger moves. Example: two
            // fingers down, one lifts, and a move sets pointerCount to 1, yet the id is still -1,
            // so no onScroll fires.
            case 5:
                LogUtils.error("CombGS", "ACTION_POINTER_DOWN ... mPointerCount=" + this.pointerCount);
                this.primaryPointerId = -1;
                break;
            default:
                LogUtils.error("CombGS", "default ... event.getActionMasked()=" + event.getActionMasked());
                break;
        }
        // A second finger ends a running single-finger drag right away, before the detectors see
        // this event.
        if (this.pointerCount >= 2 && this.scrollStarted) {
            this.scrollStarted = false;
            this.callback.onScrollEnd();
        }
        // The scale detector is fed only while two or more pointers are counted; both detectors
        // then see the event, and either one handling it makes the result true.
        if (this.pointerCount <= 1 || this.scaleDetector == null) {
            return this.gestureDetector.onTouchEvent(event);
        }
        boolean value = this.gestureDetector.onTouchEvent(event);
        return value | this.scaleDetector.onTouchEvent(event);
    }

    private class GestureListener implements GestureDetector.OnGestureListener {
        private GestureListener() {
        }

        @Override // android.view.GestureDetector.OnGestureListener
        public boolean onDown(MotionEvent e) {
            GestureHandler.this.scrollStarted = false;
            return GestureHandler.this.callback.onDown(e);
        }

        @Override // android.view.GestureDetector.OnGestureListener
        public void onShowPress(MotionEvent e) {
            GestureHandler.this.callback.onShowPress(e);
        }

        @Override // android.view.GestureDetector.OnGestureListener
        public boolean onSingleTapUp(MotionEvent e) {
            // With double tap on, plain taps arrive later through onSingleTapConfirmed in
            // DoubleTapListener, so returning false here keeps a tap from being reported twice.
            if (!GestureHandler.this.doubleTapEnabled) {
                return GestureHandler.this.callback.onSingleTap(e);
            }
            return false;
        }

        @Override // android.view.GestureDetector.OnGestureListener
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Multi-finger drags go to onMultiTouchScroll and never open the single-finger scroll
            // bracket.
            if (GestureHandler.this.pointerCount >= 2) {
                return GestureHandler.this.callback.onMultiTouchScroll(e1, e2, distanceX, distanceY);
            }
            // Ignores moves whose first pointer is not the one that started the gesture, including
            // every move after a second finger cleared the id.
            if (GestureHandler.this.primaryPointerId != e2.getPointerId(0)) {
                return false;
            }
            // e1 is the drag's down event, so onScrollStart gets the drag's start point.
            if (!GestureHandler.this.scrollStarted) {
                GestureHandler.this.scrollStarted = true;
                GestureHandler.this.callback.onScrollStart(e1);
            }
            return GestureHandler.this.callback.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override // android.view.GestureDetector.OnGestureListener
        public void onLongPress(MotionEvent e) {
            GestureHandler.this.callback.onLongPress(e);
        }

        @Override // android.view.GestureDetector.OnGestureListener
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return GestureHandler.this.callback.onFling(e1, e2, velocityX, velocityY);
        }
    }

    private class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
        private DoubleTapListener() {
        }

        @Override // android.view.GestureDetector.OnDoubleTapListener
        public boolean onDoubleTap(MotionEvent event) {
            return GestureHandler.this.callback.onDoubleTap(event);
        }

        @Override // android.view.GestureDetector.OnDoubleTapListener
        public boolean onDoubleTapEvent(MotionEvent event) {
            // Returning false leaves the events inside a double tap unhandled; only the tap itself
            // is reported, through onDoubleTap.
            return false;
        }

        @Override // android.view.GestureDetector.OnDoubleTapListener
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return GestureHandler.this.callback.onSingleTap(event);
        }
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private ScaleListener() {
        }

        @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return GestureHandler.this.callback.onScaleBegin(detector);
        }

        @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
        public boolean onScale(ScaleGestureDetector detector) {
            return GestureHandler.this.callback.onScale(detector);
        }

        @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
        public void onScaleEnd(ScaleGestureDetector detector) {
            GestureHandler.this.callback.onScaleEnd(detector);
        }
    }
}
