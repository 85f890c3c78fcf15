/*
 * Turns touches into moves of the window that holds the card. trackTouch runs from both
 * onInterceptTouchEvent and onTouchEvent. It starts a drag once the finger is farther than the
 * system touch slop from the down point, then calls onDrag and updateViewLayout for each move.
 * Attaching drives the rest: the first attach after a detach registers observers on
 * callViewModel's room info and media events, and each attach subscribes kickedListener to the
 * event bus. Detaching undoes both and clears initialized. callViewModel and kickedListener must
 * be set before the card is attached, or they are not registered.
 */
package com.im.chat.call.views.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;

import com.im.chat.call.CallConstants;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.call.views.CallView;
import com.zenlenix.utils.EventBus;

/**
 * A call window that floats over other screens: a rounded card that can be dragged by the finger.
 * Subclasses set callOptions and callViewModel; once attached the card follows the call's room
 * info and call status, and onDrag places the window while it is dragged.
 */
public abstract class BaseCallMiniView extends CardView {
    /**
     * Also the subscriber key on the event bus, so it is the same for every card of one subclass.
     */
    protected final String logTag = "CALL_DEBUG_TAG_" + getClass().getSimpleName();
    protected final long userId;
    protected CallOptions callOptions;
    protected CallViewModel callViewModel;
    protected CallView mainView;
    /** The raw position of the last touch event, used by onDrag. */
    protected final PointF lastTouch = new PointF();

    private final int touchSlop;
    private final PointF downTouch = new PointF();
    /**
     * True from the move that passes the slop until the next up, cancel or down.
     */
    private boolean dragging;
    /**
     * Cleared on detach, so the next attach registers the observers again.
     */
    private boolean initialized;
    /**
     * Null values are skipped, so subclasses never receive null.
     */
    private final Observer<RoomInfo> roomInfoObserver = info -> {
        if (info != null)
            onRoomInfoUpdate(info);
    };
    private final Observer<CallConstants.CallStatus> callStatusObserver = status -> {
        if (status != null)
            onCallStatus(status);
    };

    public BaseCallMiniView(Context context, long userId) {
        super(context);
        this.userId = userId;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Called once, the first time the card is attached to the window. */
    protected void onInitialized() {
        if (callViewModel != null) {
            // observeForever ignores lifecycles, so these observers stay until
            // onDetachedFromWindow removes them.
            callViewModel.getRoomInfoLiveData().observeForever(roomInfoObserver);
            callViewModel.getMediaEventLiveData().observeForever(callStatusObserver);
        }
    }

    protected void onRoomInfoUpdate(RoomInfo roomInfo) {
    }

    protected void onCallStatus(CallConstants.CallStatus status) {
    }

    /** The look of a meeting card: its label in white on black. */
    protected void showMeetingCard(int labelRes) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setText(labelRes);
        addView(label);
        setCardBackgroundColor(Color.BLACK);
    }

    /** Set by a meeting card: told of "meeting_call_kicked" while the card is attached. */
    protected EventBus.EventCallback kickedListener;

    /** Moves the window's layout params for a drag; the default follows the finger. */
    protected void onDrag(MotionEvent event, WindowManager.LayoutParams layoutParams) {
        // Adds the raw movement since the last event. Example: x = 100, lastTouch.x = 50,
        // getRawX() = 70 gives x = 120.
        layoutParams.x = (int) (layoutParams.x + (event.getRawX() - lastTouch.x));
        layoutParams.y = (int) (layoutParams.y + (event.getRawY() - lastTouch.y));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!initialized) {
            initialized = true;
            onInitialized();
        }
        if (kickedListener != null)
            EventBus.getInstance().subscribe("meeting_call_kicked", logTag, false, kickedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (kickedListener != null)
            EventBus.getInstance().unsubscribe("meeting_call_kicked", logTag);
        if (callViewModel != null) {
            callViewModel.getRoomInfoLiveData().removeObserver(roomInfoObserver);
            callViewModel.getMediaEventLiveData().removeObserver(callStatusObserver);
        }
        // Together with the removals above, this lets a later attach start again from a clean
        // state.
        initialized = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackTouch(event);
        // True once a drag starts, so the children get ACTION_CANCEL and the rest of the gesture
        // comes to onTouchEvent.
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down can pass through both methods; resetting twice gives the same state.
        trackTouch(event);
        if (dragging) {
            // Up or cancel ends the drag without calling super, so a drag never fires a click.
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                dragging = false;
            return true;
        }
        // When not dragging, the card's normal press and click handling runs. Returning true keeps
        // the rest of the gesture coming here.
        super.onTouchEvent(event);
        return true;
    }

    private void trackTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downTouch.set(event.getRawX(), event.getRawY());
                lastTouch.set(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point, not from the last move. Example
                // with a slop of 24 px: two moves of 15 px along x reach 30 px from the down
                // point, so the second move starts the drag.
                if (!dragging && Math.hypot(event.getRawX() - downTouch.x, event.getRawY() - downTouch.y) > touchSlop) {
                    dragging = true;
                    // Drops a pending long press and the pressed look, so a drag does not also
                    // count as a press.
                    cancelLongPress();
                    setPressed(false);
                }
                if (dragging) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    // Only a window added through WindowManager has these params; inside an
                    // ordinary parent the drag moves nothing.
                    if (params instanceof WindowManager.LayoutParams) {
                        onDrag(event, (WindowManager.LayoutParams) params);
                        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                        if (windowManager != null && isAttachedToWindow())
                            windowManager.updateViewLayout(this, params);
                    }
                    // Updated after onDrag, so onDrag still sees the previous position.
                    lastTouch.set(event.getRawX(), event.getRawY());
                }
                break;
            default:
                break;
        }
    }
}
