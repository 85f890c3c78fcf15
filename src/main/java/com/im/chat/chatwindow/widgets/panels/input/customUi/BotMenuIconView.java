/*
 * A themed LinearLayout button with an icon and a menu label that moves among four states: full or
 * small width, each either collapsed or expanded. Two flags drive the state. toggled flips on each
 * click and reports onExpand or onCollapse to the listener. openState comes from the listener's
 * isOpen on reset, or from the unread count, being open when the count is zero or less. applyState
 * maps the two flags to a state. setState animates the width when moving between small and full,
 * updating icon and label as the animation starts; otherwise it updates them directly.
 */
package com.im.chat.chatwindow.widgets.panels.input.customUi;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class BotMenuIconView extends LinearLayout {

    /**
     * Full states show the label at FULL_WIDTH and small states hide it at SMALL_SIZE width;
     * collapsed states show the open icon and expanded states the close icon.
     */
    private static final int STATE_FULL_COLLAPSED = 1;
    private static final int STATE_SMALL_COLLAPSED = 2;
    private static final int STATE_FULL_EXPANDED = 3;
    private static final int STATE_SMALL_EXPANDED = 4;

    /**
     * Resolved once when the class loads and shared by all instances.
     */
    private static final int FULL_WIDTH = ApplicationUtil.getDimensionInt(R.dimen.dp_76);
    private static final int SMALL_SIZE = ApplicationUtil.getDimensionInt(R.dimen.dp_28);

    private ImageView iconView;
    private TextView labelView;
    /**
     * Starts at STATE_FULL_COLLAPSED, matching toggled false and openState true.
     */
    private volatile int state = STATE_FULL_COLLAPSED;

    private ValueAnimator collapseAnimator;
    private ValueAnimator expandAnimator;
    private StateListener listener;
    /**
     * Set by clicks and cleared by resetState and setUnreadCount; it chooses an expanded state
     * over a collapsed one.
     */
    private volatile boolean toggled = false;
    /**
     * Chooses the full width with label over the small width.
     */
    private volatile boolean openState = true;

    public BotMenuIconView(Context context) {
        super(context);
        initView();
    }

    public BotMenuIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BotMenuIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only the icon and label change here; the width comes from the animators or updateLayoutSize.
     */
    private void updateIcon() {
        switch (state) {
            case STATE_FULL_COLLAPSED:
                iconView.setImageResource(R.drawable.bot_menu_icon_open);
                labelView.setVisibility(VISIBLE);
                break;
            case STATE_FULL_EXPANDED:
                iconView.setImageResource(R.drawable.bot_menu_icon_close);
                labelView.setVisibility(VISIBLE);
                break;
            case STATE_SMALL_COLLAPSED:
                iconView.setImageResource(R.drawable.bot_menu_icon_open);
                labelView.setVisibility(GONE);
                break;
            case STATE_SMALL_EXPANDED:
                iconView.setImageResource(R.drawable.bot_menu_icon_close);
                labelView.setVisibility(GONE);
                break;
        }
    }

    /**
     * Example: toggled true with openState false gives STATE_SMALL_EXPANDED.
     */
    private void applyState() {
        if (toggled) {
            if (openState) {
                setState(STATE_FULL_EXPANDED);
            } else {
                setState(STATE_SMALL_EXPANDED);
            }
        } else {
            if (openState) {
                setState(STATE_FULL_COLLAPSED);
            } else {
                setState(STATE_SMALL_COLLAPSED);
            }
        }
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bg_bot_menu_view);

        // The theme color is drawn over the background with SRC_ATOP, so only its opaque area is
        // recolored.
        getBackground().setColorFilter(
                SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor(), PorterDuff.Mode.SRC_ATOP);

        Context context = getContext();
        iconView = new ImageView(context);
        int imageWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        iconView.setImageResource(R.drawable.bot_menu_icon_open);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.setColorFilter(context.getResources().getColor(R.color.white));
        addView(iconView, params);

        labelView = new TextView(context);
        labelView.setText(context.getResources().getString(R.string.menu));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        labelView.setSingleLine();
        labelView.setTextColor(context.getResources().getColor(R.color.white));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        addView(labelView, params);
        updateIcon();

        setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The flag flips first so the listener hears the new direction, then applyState
                // updates the view. listener is not null-checked, so setListener must come before
                // the first click.
                toggled = !toggled;
                if (toggled) {
                    listener.onExpand();
                } else {
                    listener.onCollapse();
                }
                applyState();
            }
        });

        // The animators must exist before any setState call. Posting the size change defers
        // reading getLayoutParams until the view's queued runnables run.
        setupAnimators();
        updateLayoutSize();
    }

    private void setupAnimators() {
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The width steps between SMALL_SIZE and FULL_WIDTH while the height stays as set.
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = value;
                setLayoutParams(params);
                LogUtils.debug("BotMenu", "animation width="+value+", H="+params.height);
            }
        };

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Icon and label switch as the animation starts, using the state that setState
                // already stored.
                updateIcon();
            }
            @Override
            public void onAnimationEnd(Animator animator) {
            }
            @Override
            public void onAnimationCancel(Animator animator) { }
            @Override
            public void onAnimationRepeat(Animator animator) { }
        };
        int small = SMALL_SIZE;
        int big = FULL_WIDTH;
        expandAnimator = ValueAnimator.ofInt(small, big);
        expandAnimator.setDuration(200);
        expandAnimator.setInterpolator(new DecelerateInterpolator());
        expandAnimator.addListener(animatorListener);
        expandAnimator.addUpdateListener(updateListener);

        collapseAnimator = ValueAnimator.ofInt(big, small);
        collapseAnimator.setDuration(200);
        collapseAnimator.setInterpolator(new DecelerateInterpolator());
        collapseAnimator.addListener(animatorListener);
        collapseAnimator.addUpdateListener(updateListener);
    }

    private void updateLayoutSize() {
        post(new Runnable() {
            @Override
            public void run() {
                int width = 0, height = 0;
                // The height is always SMALL_SIZE, and only the small states narrow the width.
                switch (state) {
                    case STATE_FULL_COLLAPSED:
                        width = FULL_WIDTH;
                        height = SMALL_SIZE;
                        break;
                    case STATE_FULL_EXPANDED:
                        width = FULL_WIDTH;
                        height = SMALL_SIZE;
                        break;
                    case STATE_SMALL_COLLAPSED:
                        width = SMALL_SIZE;
                        height = SMALL_SIZE;
                        break;
                    case STATE_SMALL_EXPANDED:
                        width = SMALL_SIZE;
                        height = SMALL_SIZE;
                        break;
                }
                ViewGroup.LayoutParams param = getLayoutParams();
                param.width = width;
                param.height = height;
                setLayoutParams(param);
            }
        });
    }

    /**
     * Clears the toggle and, when a listener is set, refreshes openState from isOpen; without a
     * listener the last openState stays. No onCollapse is sent. Example: isOpen false from
     * STATE_FULL_EXPANDED collapses to STATE_SMALL_COLLAPSED.
     */
    public void resetState() {
        toggled = false;
        StateListener listener = this.listener;
        if (listener != null) {
            openState = listener.isOpen();
        }
        if (openState) {
            setState(STATE_FULL_COLLAPSED);
        } else {
            setState(STATE_SMALL_COLLAPSED);
        }
    }

    public void setUnreadCount(int count) {
        // Example: a count of 3 while STATE_FULL_COLLAPSED sets openState false and animates to
        // STATE_SMALL_COLLAPSED, while a count of 0 selects the full width again.
        boolean open = count <= 0;
        toggled = false;
        // Any expanded state is also brought back to collapsed, because toggled was just cleared,
        // even when openState is unchanged; the listener is not told.
        if (open != openState || state == STATE_SMALL_EXPANDED || state == STATE_FULL_EXPANDED) {
            openState = open;
            applyState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops running animations so their update listeners no longer change layout params after
        // detach.
        collapseAnimator.cancel();
        expandAnimator.cancel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the state is unchanged. Running animators are cancelled first so only one
     * drives the width. The new state is stored before start, so the start callback reads it.
     * Example: FULL_COLLAPSED to FULL_EXPANDED only calls updateIcon, while SMALL_COLLAPSED to
     * FULL_EXPANDED runs expandAnimator.
     */
    public void setState(int state) {
        if (this.state != state) {
            expandAnimator.cancel();
            collapseAnimator.cancel();
            int lastState = this.state;
            this.state = state;
            switch (state) {
                case STATE_FULL_COLLAPSED:
                case STATE_FULL_EXPANDED:
                    if (lastState == STATE_SMALL_EXPANDED || lastState == STATE_SMALL_COLLAPSED) {
                        expandAnimator.start();
                    } else {
                        updateIcon();
                    }
                    break;
                default:
                    if (lastState == STATE_FULL_EXPANDED || lastState == STATE_FULL_COLLAPSED) {
                        collapseAnimator.start();
                    } else {
                        updateIcon();
                    }
                    break;
            }
        }
    }

    /**
     * onExpand and onCollapse follow each click, and isOpen is read by resetState.
     */
    public interface StateListener {

        void onExpand();

        void onCollapse();

        boolean isOpen();
    }
}
