/*
 * Wraps the media viewer's content in a RelativeLayout that follows a vertical drag and dismisses
 * it past a 90 dp threshold. onInterceptTouchEvent watches the gesture without taking it from the
 * children: while dragging it moves this whole view with translationY and reports progress,
 * dismissal or release to a SwipeListener, and a CanSwipeListener can veto it. dispatchTouchEvent
 * separately swallows touches while the keyboard is open in mode 3, offering each one first to a
 * TouchDispatchDelegate and otherwise hiding the keyboard. On Android 8.0 and 8.1 in mode 1 the
 * host activity is made translucent during a drag and opaque again when the view springs back.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class VPGestureView extends RelativeLayout {

    /**
     * Gets the first chance at each touch while dispatchTouchEvent is swallowing them; returning
     * true stops the keyboard from being hidden for that event.
     */
    public interface TouchDispatchDelegate {
        boolean dispatchTouchEvent(MotionEvent event);
    }

    private CanSwipeListener canSwipeListener;
    private TouchDispatchDelegate touchDelegate;

    private final String TAG = "VPGestureView";
    /**
     * Release distance, measured from the down point, at or beyond which a drag dismisses instead
     * of springing back.
     */
    private final int swipeThreshold = BaseAndroidUtilities.dp(90); // 滑动阈值

    /**
     * Raw screen coordinates are used because this view moves while dragging; view-local
     * coordinates would shift with translationY.
     */
    private float startY = 0;
    private float startX = 0;

    private int touchSlop = 0;
    private boolean isDragging = false;
    private boolean portrait = true;
    /**
     * Set after makeTranslucent during a drag, so the activity is made translucent at most once
     * per drag and made opaque only after it was made translucent.
     */
    private boolean orientationLocked = false;
    /**
     * Never cleared in this class, so after one dismiss this view stops tracking gestures.
     */
    private boolean swipeFinished = false;

    public VPGestureView(Context context) {
        super(context);
        initConfig();
    }

    public VPGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    public VPGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
    }

    /**
     * portrait is read once here; setPortrait can change it later.
     */
    private void initConfig() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        portrait = StatusBarUtil.isPortrait(getContext());
    }

    public boolean isDragging() {
        return isDragging;
    }

    public boolean isOrientationLocked() {
        return orientationLocked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is consumed here, so children get no touches while the keyboard is open in
        // mode 3.
        if (ImageBrowseState.getInstance().getCurrentMode() == 3 && KeyboardUtils.isKeyboardShown(BaseActivity.instance) && StatusBarUtil.enabled) {
            if (touchDelegate != null && touchDelegate.dispatchTouchEvent(ev)) {
                return true;
            } else {
                KeyboardUtils.hideKeyboard(getWindowToken());
                return true;
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Drag-to-dismiss works only in portrait and only until a dismiss has happened.
        if (swipeFinished || !portrait) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getRawY();
                startX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - startY; // 计算滑动的像素
                float dx = ev.getRawX() - startX; // 计算滑动的像素
                // 未通过验证，不允许滑动关闭。
                if (canSwipeListener != null && !canSwipeListener.canSwipe()) {
                    return false;
                }
                // A drag starts only when the motion is mostly vertical: with a touch slop of 8
                // px, dy = 20 and dx = 5 start it (20 > 16, 5 < 16), while dx = 20 does not; once
                // started it continues whatever the direction.
                if (Math.abs(dy) > touchSlop * 2 && Math.abs(dx) < touchSlop * 2 || isDragging) {
                    setTranslationY(dy);
                    isDragging = true;
                    if (swipeListener != null) {
                        swipeListener.onSwiping(Math.abs(dy));
                    }
                    // Clears the background so content behind becomes visible as the view slides.
                    setBackgroundColor(Color.TRANSPARENT);
                    if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)
                            && ImageBrowseState.getInstance().getCurrentMode() == 1
                            && !orientationLocked && getContext() instanceof BaseActivity) {
                        // Android 8.0/8.1 拖动时设置为透明
                        ((BaseActivity) getContext()).makeTranslucent();
                        orientationLocked = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release that never started a drag changes nothing.
                if (isDragging) {
                    isDragging = false;
                    float dragDistance = Math.abs(ev.getRawY() - startY);
                    if (dragDistance >= swipeThreshold) {
                        // With the keyboard open in mode 3 a long drag only hides the keyboard and
                        // then falls through to the spring-back below.
                        if(ImageBrowseState.getInstance().getCurrentMode() == 3 && KeyboardUtils.isKeyboardShown(BaseActivity.instance)){
                            KeyboardUtils.hideKeyboard(getWindowToken());
                        } else if (swipeListener != null) {
                            swipeListener.onSwipeDismiss();
                            swipeFinished = true;
                            // Returning true here takes the final event from the children once the
                            // view is dismissed.
                            return true;
                        }
                    }
                    // 还原
                    if (swipeListener != null) {
                        // The spring-back, the return to opaque and onSwipeEnded all run only when
                        // a swipe listener is set.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", 0.0f);
                        anim.setDuration(200);
                        anim.start();
                        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)
                                && ImageBrowseState.getInstance().getCurrentMode() == 1
                                && orientationLocked && getContext() instanceof BaseActivity) {
                            // 恢复为不透明
                            ((BaseActivity) getContext()).makeOpaque();
                            orientationLocked = false;
                        }
                        swipeListener.onSwipeEnded();
                    }
                }
                break;
            default:
                break;
        }
        // Returning false keeps events flowing to the children; this view only observes and moves
        // itself.
        return false;
    }

    public void setDelegate(TouchDispatchDelegate delegate) {
        this.touchDelegate = delegate;
    }

    public void setOnCanSwipeListener(CanSwipeListener listener) {
        this.canSwipeListener = listener;
    }

    public void setOnSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    /**
     * Overrides the orientation read at construction; passing false turns drag-to-dismiss off.
     */
    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    private SwipeListener swipeListener;

    /**
     * 滑动监听
     */
    public interface SwipeListener {

        /**
         * 松手时处理
         */
        void onSwipeEnded();

        /**
         * 滑动消失
         */
        void onSwipeDismiss();

        /**
         * 正在滑动
         *
         * @param dy 滑动 y 方向的距离
         */
        void onSwiping(float dy);
    }

    /**
     * 可以滑动关闭照片的情况
     */
    public interface CanSwipeListener {

        /**
         * 是否允许滑动关闭照片
         */
        boolean canSwipe();
    }
}
