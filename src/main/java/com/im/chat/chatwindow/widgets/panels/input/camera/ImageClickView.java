/*
 * Shutter button that tells a tap from a long press. A tap takes a picture on release, while
 * holding past the system long-press timeout tries to start recording, and releasing then stops
 * it. The long press is detected with a delayed handler message. recordReady records whether
 * recording actually began, so only a started recording is stopped. Both actions are skipped while
 * StateHolder.dispatchIfActive returns true, and recording is also refused for a target that the
 * slow-send manager disallows.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.im.chat.chatwindow.helper.StateHolder;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.main.CurrentUser;

@SuppressLint("AppCompatCustomView")
public class ImageClickView extends ImageView {
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private boolean longPressed;
    private boolean recordReady;
    private ClickDelegate delegate;
    private final int MSG_LONG_PRESS = 1;
    /**
     * Bound to the constructing thread's Looper; the message fires after the long-press timeout
     * unless the finger lifts first.
     */
    private Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_LONG_PRESS) {
                longPressed = true;
                // Runs once per press; a false result means the release will neither stop
                // recording nor take a picture.
                recordReady = canStartRecording();
            }
            return true;
        }
    });

    public ImageClickView(Context context) {
        super(context);
    }

    public ImageClickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageClickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void stopRecording() {
        if (delegate == null) return;
        delegate.onStopRecord();
    }

    /**
     * Checks in order: dispatchIfActive returning false, a delegate, and, for a target ID above 0,
     * video being allowed for that target. Only then does the delegate's onStartRecord decide. A
     * target ID of 0 or less skips the video check.
     */
    private boolean canStartRecording() {
        if (!StateHolder.getInstance().dispatchIfActive()) {
            return delegate == null ? false : delegate.getTargetId() > 0 && !SlowSendManager.getInstance(CurrentUser
                    .getUserId()).isVideoAllowed(delegate.getTargetId()) ? false : delegate.onStartRecord();
        }
        return false;
    }

    private void takePicture() {
        if (StateHolder.getInstance().dispatchIfActive()) return;
        if (delegate == null) return;
        delegate.onTakePicture();
    }

    /**
     * Lets the owner end recording itself without the later release or cancel stopping it a second
     * time.
     */
    public void resetRecordState() {
        if (recordReady) {
            recordReady = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                // Drops a timer left from an earlier gesture so each press gets a full timeout.
                if (handler.hasMessages(MSG_LONG_PRESS)) {
                    handler.removeMessages(MSG_LONG_PRESS);
                }
                longPressed = false;
                recordReady = false;
                Message message = Message.obtain();
                message.what = MSG_LONG_PRESS;
                handler.sendMessageDelayed(message, longPressTimeout);
                break;
            }
            case MotionEvent.ACTION_UP:
                if (handler.hasMessages(MSG_LONG_PRESS)) {
                    handler.removeMessages(MSG_LONG_PRESS);
                }
                // A long press never takes a picture, even when recording could not start.
                if (longPressed) {
                    if (recordReady) {
                        stopRecording();
                    }
                } else {
                    takePicture();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (handler.hasMessages(MSG_LONG_PRESS)) {
                    handler.removeMessages(MSG_LONG_PRESS);
                }
                if (longPressed && recordReady) {
                    stopRecording();
                }
                break;
        }
        // Returns true for every event so the view keeps getting the rest of the gesture.
        return true;
    }

    public void setDelegate(ClickDelegate delegate) {
        this.delegate = delegate;
    }

    public interface ClickDelegate {
        void onTakePicture();

        boolean onStartRecord();

        void onStopRecord();

        long getTargetId();
    }
}
