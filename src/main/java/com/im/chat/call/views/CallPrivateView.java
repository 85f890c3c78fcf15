/*
 * One-on-one call tile that can become a small, draggable floating window. Each constructor calls
 * initViewsPrivate, which inflates the layout, sets an 8dp rounded background, and reads the
 * system touch slop and the screen width. Touch handling drags a floating instance and snaps it to
 * the nearer horizontal screen edge on release. The name label and head image follow shared flags
 * (floating, forced hide, forced show, video visible), and a HeadChangeListener is told when the
 * head or video is shown.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class CallPrivateView extends AbsCallView {

    private float touchOffsetX;
    private float touchOffsetY;
    protected PointF touchDown = new PointF();
    protected long lastEventTime;
    private boolean dragging;
    /**
     * This is only the starting value; initViewsPrivate replaces it with the platform's scaled
     * touch slop.
     */
    private float touchSlop = BaseLayout.getDp4();
    private boolean floatView;
    private int screenWidth;
    private boolean forceHideHead;
    private boolean forceShowHead;
    private HeadChangeListener onChangeListener;
    private boolean needZOrderOnTop;

    public CallPrivateView(Context context) {
        super(context);
        initViewsPrivate();
    }

    private void moveToEdge(float rawX) {

        if (rawX == 0 || screenWidth == 0) {
            return;
        }
        // A release left of the screen middle snaps to 4dp from the left edge, and any other
        // release to 4dp from the right. With screenWidth 1080, rawX 400 gives x = 4dp, and rawX
        // 700 gives 1080 minus the view width minus 4dp. Duration 0 makes it a jump, not an
        // animation.
        float left = rawX <= screenWidth / 2.0f ? BaseLayout.getDp4() : screenWidth - getWidth() - BaseLayout.getDp4();
        ViewPropertyAnimator animate = animate().x(left);
        animate.setDuration(0);
        animate.start();
    }

    public void initViewsPrivate() {
        // The initView override below is empty, so base set-up and inflation happen through this
        // explicit call.
        super.initView();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_call_private, this);
        videoRenderer = findViewById(R.id.view_renderer);
        nameView = findViewById(com.dorlalor.im.R.id.name);
        typingAnimView = findViewById(R.id.view_type_anim);
        typingAnimView.setRepeatCount(Animation.INFINITE);
        loadTipView = findViewById(R.id.tv_load_tip);
        maskView = findViewById(R.id.view_mask);
        headView = findViewById(R.id.iv_head);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(ContextCompat.getColor(getContext(), R.color.media_browse_bg));
        backgroundDrawable.setCornerRadius(BaseAndroidUtilities.dp(8));
        setBackground(backgroundDrawable);
        setPadding(0, 0, 0, 0);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        screenWidth = StatusBarUtil.getRealScreenWidth(getContext());
    }

    @Override
    protected void initView() {
    }

    @Override
    public void showHead() {
        showHead(true);
    }

    public void showHead(boolean notify) {
        super.showHead();
        LogUtils.debug(logTag, "showHead notify = " + notify + " needShowName = " + isNameVisible());
        // isNameVisible is false while floating, force-hidden or showing video, so in those states
        // the name keeps its current visibility.
        if (isNameVisible()) {
            nameView.setVisibility(VISIBLE);
        }
        // Passing false refreshes the head without notifying the listener. The no-argument
        // overload always notifies.
        if (notify && onChangeListener != null) {
            onChangeListener.onChanged();
        }
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();
        // The flag from setNeedZOrderOnTop is applied only here, so it must be set before the
        // renderer is initialised to take effect.
        setZOrderOnTop(needZOrderOnTop);
    }

    @Override
    protected boolean isHeadColorEnabled() {
        return false;
    }

    @Override
    protected boolean isNameVisible() {
        // For example, a docked view with video hidden and no forced hide shows its name. Turning
        // on floating, forced hide or video hides it.
        return !forceHideHead && !floatView && !videoVisible;
    }

    @Override
    public void showVideo() {
        super.showVideo();
        nameView.setVisibility(GONE);
        if (onChangeListener != null) {
            onChangeListener.onChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown.set(event.getRawX(), event.getRawY());
                // This stores the offset between the view position and the finger, so the same
                // point stays under the finger. A view at x 100 with the finger at 150 gives -50,
                // and a later finger position of 300 puts x at 250.
                touchOffsetX = getX() - event.getRawX();
                touchOffsetY = getY() - event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a floating view is dragged, once the finger has moved past the touch slop
                if (floatView && (dragging
                        || Math.abs(event.getRawX() - touchDown.x) >= touchSlop
                        || Math.abs(event.getRawY() - touchDown.y) >= touchSlop)) {
                    dragging = true;
                    animate().x(event.getRawX() + touchOffsetX)
                            .y(event.getRawY() + touchOffsetY)
                            .setDuration(0)
                            .start();
                }
                // Moves are always consumed, even on a docked view that is never dragged.
                return true;
            case MotionEvent.ACTION_UP:
                // A finished drag snaps to an edge and consumes the release. A tap without a drag
                // falls through to the base handler, which keeps click handling.
                if (dragging) {
                    moveToEdge(event.getRawX());
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setAudioLevel(int level) {
        // No audio level animation in this view
    }

    public void setEncryptionClickListener(OnClickListener listener) {
        nameView.setOnClickListener(listener);
    }

    public void setFloatView(boolean floatView) {
        this.floatView = floatView;
        if (!floatView) {
            return;
        }
        // Floating mode shrinks the head to a 70dp square centred in the tile and hides the name.
        // Turning floating off only clears the flag and leaves these layout params as they are.
        int content = BaseAndroidUtilities.dp(70);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) headView.getLayoutParams();
        params.height = content;
        params.width = content;
        params.startToStart = 0;
        params.endToEnd = 0;
        params.topToTop = 0;
        params.bottomToBottom = 0;
        params.topMargin = 0;
        headView.setLayoutParams(params);
        nameView.setVisibility(GONE);
    }

    public void setForceHideHead(boolean force) {
        // Only a change from true to false reruns updateHead at once. Turning the flag on takes
        // effect at the next head update.
        boolean needUpdateHead = forceHideHead != force && !force;
        forceHideHead = force;
        if (needUpdateHead) {
            updateHead();
        }
    }

    public void setForceShowHead(boolean force) {
        // This follows the same rule as setForceHideHead: only clearing a set flag triggers an
        // immediate updateHead.
        boolean needUpdateHead = forceShowHead != force && !force;
        forceShowHead = force;
        if (needUpdateHead) {
            updateHead();
        }
    }

    public void setNeedZOrderOnTop(boolean needZOrderOnTop) {
        this.needZOrderOnTop = needZOrderOnTop;
    }

    public void setOnChangeListener(HeadChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    protected void updateHead() {
        LogUtils.debug(logTag, "updateHead isForceShowHead = " + forceShowHead);
        // A forced show overrides the base decision and always reaches the listener through
        // showHead(true).
        if (forceShowHead) {
            showHead();
        } else {
            super.updateHead();
        }
    }

    public CallPrivateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewsPrivate();
    }

    public CallPrivateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewsPrivate();
    }

    public interface HeadChangeListener {
        void onChanged();
    }
}
