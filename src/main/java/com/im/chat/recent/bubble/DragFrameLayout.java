package com.im.chat.recent.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlenix.CallbackUtils;

/**
 * Root layout of the main screen that lets an unread badge be dragged off its row: the badge's
 * image follows the finger; let go far enough away it bursts and the callback gets false (clear
 * the unread mark), else it snaps back and the callback gets true.
 */
public class DragFrameLayout extends FrameLayout {
    private static final long FRAME_MS = 30;

    private View dragView;
    private Bitmap dragBitmap;
    private CallbackUtils.Callback2<Boolean> callback;
    private int windowOffset;
    private float startX;
    private float startY;
    private float touchX;
    private float touchY;
    private int burstFrame = -1;

    public DragFrameLayout(Context context) {
        super(context);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getDragView() {
        return dragView;
    }

    public void updateWindowOffset(int offset) {
        windowOffset = offset;
    }

    public boolean startDrag(View view, int offset, int menuType, CallbackUtils.Callback2<Boolean> callback) {
        if (dragView != null || burstFrame >= 0) {
            return dragView == view;
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        windowOffset = offset;
        this.callback = callback;
        dragView = view;
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        startX = touchX = loc[0] + view.getWidth() / 2f;
        startY = touchY = loc[1] - windowOffset + view.getHeight() / 2f;
        view.setVisibility(INVISIBLE);
        getParent().requestDisallowInterceptTouchEvent(true);
        setWillNotDraw(false);
        invalidate();
        return true;
    }

    public void cancelDrag() {
        if (dragView != null) {
            dragView.setVisibility(VISIBLE);
        }
        dragView = null;
        dragBitmap = null;
        callback = null;
        burstFrame = -1;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.dispatchTouchEvent(ev);
        }
        touchX = ev.getX();
        touchY = ev.getY();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            float limit = dragView.getHeight() * 3f;
            boolean away = action == MotionEvent.ACTION_UP && Math.hypot(touchX - startX, touchY - startY) > limit;
            if (away) {
                burstFrame = 0;
                postDelayed(this::nextBurstFrame, FRAME_MS);
            } else {
                finish(true);
            }
        }
        invalidate();
        return true;
    }

    private void nextBurstFrame() {
        if (burstFrame < 0) {
            return;
        }
        if (++burstFrame >= DragBubbleHelper.getBurstFrames().length) {
            finish(false);
        } else {
            invalidate();
            postDelayed(this::nextBurstFrame, FRAME_MS);
        }
    }

    private void finish(boolean snappedBack) {
        CallbackUtils.Callback2<Boolean> cb = callback;
        cancelDrag();
        if (cb != null) {
            cb.onCallBack(snappedBack);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Bitmap bitmap = burstFrame >= 0 ? DragBubbleHelper.getBurstFrames()[burstFrame] : dragBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, touchX - bitmap.getWidth() / 2f, touchY - bitmap.getHeight() / 2f, null);
        }
    }
}
