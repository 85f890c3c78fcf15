/*
 * Shows the progress of one message-sync or file-sync task as a draggable floating bubble in its
 * own overlay window. addToWindow builds the window layout params from the stored coordinates in
 * `position` and adds that entry to SyncMessageHolder.pendingMessages, so every bubble can see
 * where the others sit. It then schedules one move to the right edge after 500 ms. Releasing a
 * drag first pushes this bubble's stored y away from the earlier bubbles in that list, then
 * animates x to the nearer screen edge and y to the stored value. A tap opens the matching sync
 * screen and removes the bubble, and onSyncFinished shows the finished icon and removes the bubble
 * after 2 seconds.
 */
package com.im.setting.dataManager.syncmsg;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.loader.LoadState;
import com.im.setting.dataManager.DataManagerConfig;
import com.im.setting.dataManager.syncfile.SyncFileActivity;
import com.im.setting.dataManager.syncfile.SyncMessageHolder;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class SyncMsgFloatView extends FrameLayout {

    private static final String TAG = "SyncMsgFloatView";

    /**
     * Bubble width in pixels that moveToRightEdge subtracts from the screen width to get the
     * right-edge x.
     */
    private final int viewSize = BaseAndroidUtilities.dp2(27.0F);
    private final int edgeMargin = BaseAndroidUtilities.dp2(12.0F);
    /**
     * Pixel inset used as the fallback position: maxX is this far from the right edge and defaultY
     * this far from the top.
     */
    private final int offset = BaseAndroidUtilities.dp2(50.0F);

    private View rootView;
    private SyncRoundView roundView;
    private ImageView finishedView;
    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Set once a move passes the touch slop, and reset on every down, up and cancel. It decides
     * tap versus drag on ACTION_UP and stops the delayed right-edge move from running mid-drag.
     */
    private boolean dragging;

    /**
     * Raw screen position of the last handled pointer event, compared against the touch slop to
     * detect the start of a drag.
     */
    private float downRawX, downRawY;
    /**
     * Finger offset inside the bubble at ACTION_DOWN, subtracted from raw coordinates so the
     * bubble keeps the same offset under the finger.
     */
    private float downX, downY;
    private int touchSlop;

    /**
     * Read once in the constructor, so a later rotation or resize does not change maxX or the
     * right-edge target of moveToRightEdge.
     */
    private int screenWidth = 0;
    private boolean moveEnabled = true;

    /**
     * Selects which screen a tap opens, and whether completion is recorded in DataManagerConfig.
     */
    private boolean isSyncMsg = true;

    private final int maxX, defaultY;

    private ValueAnimator yAnimator;
    private ValueAnimator xAnimator;

    /**
     * Makes sure the delayed right-edge move is scheduled at most once for each instance, even if
     * the bubble is added again.
     */
    private boolean pendingSnap = true;

    /**
     * Shared coordinate record for this bubble, also listed in pendingMessages: its width field
     * holds the window x and its height field holds the window y.
     */
    private SyncViewItem position;
    private long taskId = 0;

    private DebouncedClickListener clickListener;

    /**
     * initViews runs before touchSlop, windowManager and layoutParams are set, which only works
     * because its listener reads them at touch time. For example, screenWidth 1080 with offset 150
     * gives maxX 930 and defaultY 150.
     */
    public SyncMsgFloatView(Context context, boolean isSyncMsg, long taskId) {
        super(context);
        initViews();
        this.taskId = taskId;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.isSyncMsg = isSyncMsg;
        // A tap opens the activity on the application context and then removes this bubble and its
        // pendingMessages entry.
        this.clickListener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (isSyncMsg) {
                    SyncMsgActivity.start(BaseApplication.getInstance());
                } else {
                    SyncFileActivity.launch(BaseApplication.getInstance());
                }
                destroyView();
            }
        };
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        maxX = screenWidth - offset;
        defaultY = offset;
    }

    /**
     * inflate with a non-null root attaches the layout to this FrameLayout and returns that root,
     * so rootView is this view itself, and it is the view added to and removed from the window.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.sync_msg_float_view, this);
        roundView = rootView.findViewById(R.id.srv_view);
        finishedView = rootView.findViewById(R.id.iv_finished);
        rootView.setBackgroundResource(R.drawable.sync_msg_window_bg);
        // Returns true for every event, so the bubble keeps the whole gesture and the move and up
        // events reach it.
        rootView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        downX = event.getX();
                        downY = event.getY();
                        dragging = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Both deltas are measured from the last handled point. Once dragging is
                        // true, the slop test is bypassed, so small moves still follow the finger.
                        float dx = Math.abs(event.getRawX() - downRawX);
                        float dy = Math.abs(event.getRawY() - downRawY);
                        if (dx > touchSlop || dy > touchSlop || dragging) {
                            // Window position is the raw finger position minus the offset inside
                            // the bubble. For example, rawX 500 with downX 20 puts the window at x
                            // 480.
                            float x = event.getRawX() - downX;
                            float y = event.getRawY() - downY;
                            layoutParams.x = (int) x;
                            layoutParams.y = (int) y;
                            updateLayoutParams();
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();

                            // Keeps the shared record current so that avoidOtherViews and
                            // snapToEdge work from the dragged position.
                            position.setWidth(layoutParams.x);
                            position.setHeight(layoutParams.y);

                            if (!dragging) dragging = true;
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // CANCEL only clears the drag flag: it neither clicks nor snaps, so a
                        // cancelled drag leaves the bubble where it stopped.
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            if (!dragging) {
                                clickListener.onClick(v);
                            } else {
                                // Order matters here: avoidOtherViews may rewrite the stored y,
                                // and snapToEdge then animates the window toward that new y.
                                avoidOtherViews();
                                snapToEdge();
                            }
                        }
                        dragging = false;
                }
                return true;
            }
        });
    }

    /** 吸附到边缘 */
    private void snapToEdge() {
        if (layoutParams == null) return;
        Point screenSize = StatusBarUtil.getScreenSize(BaseActivity.instance);
        int currentX = layoutParams.x;

        // 如果已经贴边了，就不执行
        if ((currentX <= 0 || currentX >= screenSize.x - getWidth()) && layoutParams.y == position.getHeight()) {
            return;
        }
        // y 坐标开始执行动画
        boolean isChangeY = layoutParams.y != position.getHeight();
        int startX = currentX;
        int targetX = currentX < screenSize.x / 2 ? 0 : screenSize.x - getWidth();
        if (isChangeY) {
            // --- Y 归位动画 ---
            int startY = layoutParams.y;
            int targetY = position.getHeight();

            // The animators are reused across snaps. New end values are set, any running animation
            // is cancelled, and then the animation is started again from the new values.
            if (yAnimator == null) {
                yAnimator = ValueAnimator.ofInt(startY, targetY);
            } else {
                yAnimator.setIntValues(startY, targetY);
            }

            if (yAnimator.isRunning()) {
                yAnimator.cancel();
            }

            // Clearing listeners before adding one keeps a single updateY callback per animator,
            // however many snaps have run.
            yAnimator.removeAllUpdateListeners();
            yAnimator.addUpdateListener(this::updateY);
            yAnimator.setDuration(300);
            yAnimator.setInterpolator(new DecelerateInterpolator());
            yAnimator.start();
        }
        // x 坐标开始执行动画
        // --- X 归位动画 ---
        if (xAnimator == null) {
            xAnimator = ValueAnimator.ofInt(startX, targetX);
        } else {
            xAnimator.setIntValues(startX, targetX);
        }

        if (xAnimator.isRunning()) {
            xAnimator.cancel();
        }

        xAnimator.removeAllUpdateListeners();
        xAnimator.addUpdateListener(this::updateX);
        xAnimator.setDuration(300);
        xAnimator.setInterpolator(new DecelerateInterpolator());
        xAnimator.start();
    }

    private static List<SyncViewItem> views = new ArrayList<>();

    /** 避免和其他任务重叠 */
    private void avoidOtherViews() {
        int spacing = BaseAndroidUtilities.dp2(24.0F);
        List<SyncViewItem> items = SyncMessageHolder.pendingMessages;
        // 一次遍历 + 原地修改 + 碰撞检测
        int myIndex = -1;
        // 从后往前遍历，只与列表中位于自身之前的视图比较
        for (int i = items.size() - 1; i >= 0; i--) {
            if (this.rootView == items.get(i).getView()) {
                myIndex = i;
            } else if (myIndex >= 0) {
                Point screenSize = StatusBarUtil.getScreenSize(BaseActivity.instance);
                int otherY = items.get(i).getHeight();
                int otherX = items.get(i).getWidth();
                if (Math.abs(otherY - this.position.getHeight()) <= this.rootView.getHeight() + spacing
                        && Math.abs(otherX - this.position.getWidth()) < screenSize.x / 2) {
                    if (this.position.getHeight() > otherY) {
                        this.position.setHeight(otherY + this.rootView.getHeight() + spacing);
                    } else {
                        this.position.setHeight(otherY -( this.rootView.getHeight() + spacing));
                    }
                }
            }
        }
    }

    /**
     * Leaves the finished icon visible for 2 seconds before removal.
     */
    private void scheduleDestroy() {
        BaseAndroidUtilities.runOnUiThread(this::destroySafely, 2000);
    }

    private void scheduleDelayedSnap() {
        if (pendingSnap) {
            // 延迟500ms执行
            BaseAndroidUtilities.runOnUiThread(this::moveToRightEdge, 500);
            pendingSnap = false;
        }
    }

    /**
     * Animator callbacks that arrive after removal are ignored. Each frame also copies the value
     * into the shared record.
     */
    private void updateY(ValueAnimator animator) {
        if (rootView.isAttachedToWindow()) {
            layoutParams.y = (int) animator.getAnimatedValue();
            updateLayoutParams();
            position.setHeight(layoutParams.y);
        }
    }

    private void updateX(ValueAnimator animator) {
        if (rootView.isAttachedToWindow()) {
            layoutParams.x = (int) animator.getAnimatedValue();
            updateLayoutParams();
            position.setWidth(layoutParams.x);
        }
    }

    /** 安全销毁 */
    private void destroySafely() {
        try {
            destroyView();
        } catch (Exception ignored) {
        }
    }

    /**
     * Skipped while the user drags or after the bubble is removed. The target is screenWidth minus
     * viewSize, for example 1080 − 81 = 999.
     */
    private void moveToRightEdge() {
        if (!dragging && rootView.isAttachedToWindow()) {
            int targetX = screenWidth - viewSize;
            layoutParams.x = targetX;
            updateLayoutParams();
            position.setWidth(layoutParams.x);
            LogUtils.debug(TAG, "delay update position x:" + layoutParams.x + " viewSize:" + viewSize);
        }
    }

    /**
     * WindowManager throws when the view is not attached to it, so updates that arrive after
     * removal are silently dropped.
     */
    private void updateLayoutParams() {
        try {
            windowManager.updateViewLayout(rootView, layoutParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets the visuals to the in-progress look so that a later addToWindow starts clean. The
     * window removal and the pendingMessages removal happen only while attached, so repeated calls
     * are harmless.
     */
    public void destroyView() {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    roundView.setVisibility(VISIBLE);
                    roundView.resetWave();
                    finishedView.setVisibility(GONE);
                    if (rootView.isAttachedToWindow()) {
                        windowManager.removeViewImmediate(rootView);
                        SyncMessageHolder.pendingMessages.remove(position);
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "destroyView: error " + e.getMessage());
                }
            }
        });
    }

    /**
     * Public entry to the same overlap-avoid and edge-snap steps that run after a drag.
     */
    public void settle() {
        avoidOtherViews();
        snapToEdge();
    }

    public void updateProgress(long loaded, long total) {
        // Any loaded value at or above total gives 100, which also covers a total of 0 with
        // nothing loaded. For example, 30 of 120 gives 25.
        int progress = (loaded >= total) ? 100 : (int) ((double) loaded / total * 100);
        roundView.setProgress(progress);
    }

    public void showError(int errorCode, String praseError) {
        // Both arguments are ignored: any error just switches the ring to its error look.
        this.roundView.setErr(true);
    }

    public void onSyncFinished() {
        // Only message sync records completion in DataManagerConfig and sets the finished step on
        // the ring.
        if (isSyncMsg) {
            // Only message sync records completion in DataManagerConfig. File sync just shows the
            // finished icon.
            DataManagerConfig.getInstance().setSyncMsgStatus(taskId, true);
            roundView.setTaskStep(SyncStepLayout.TaskStep.TASK_FINISHED);
        }
        roundView.setVisibility(INVISIBLE);
        finishedView.setVisibility(VISIBLE);
        scheduleDestroy();
    }

    public void addToWindow() {
        try {
            // When the view is already attached, or when overlay permission is missing on API 23
            // and above, the call does nothing.
            if (!rootView.isAttachedToWindow()) {
                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getContext())) {
                } else {
                    layoutParams = new WindowManager.LayoutParams();
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    // A negative stored coordinate means none has been saved yet, so the fallback
                    // maxX and defaultY are used.
                    layoutParams.x = position.getWidth() >= 0 ? position.getWidth() : maxX;
                    layoutParams.y = position.getHeight() >= 0 ? position.getHeight() : defaultY;
                    layoutParams.format = PixelFormat.RGBA_8888;

                    // 根据版本选择类型
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }

                    // NOT_TOUCH_MODAL passes touches outside the bubble to the windows behind it,
                    // and NOT_FOCUSABLE keeps key focus away from the overlay.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

                    windowManager.addView(this.rootView, layoutParams);
                    // Linking the record to rootView is what lets avoidOtherViews find this bubble
                    // in the shared list by identity.
                    position.setView(rootView);
                    SyncMessageHolder.pendingMessages.add(position);
                    scheduleDelayedSnap();
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "addToWindow: error " + e.getMessage());
        }
    }

    public void setProgress(float v) {
        // Takes a fraction, so 0.42 becomes 42 percent.
        roundView.setProgress((int)(v * 100));
    }

    public void setState(int state) {
        // Every state up to WAIT_SERVER_COMPRESS shows the compress step. States that match no
        // branch leave the display unchanged.
        if (state <= LoadState.WAIT_SERVER_COMPRESS.value()) {
            roundView.setVisibility(VISIBLE);
            finishedView.setVisibility(GONE);
            roundView.setTaskStep(SyncStepLayout.TaskStep.TASK_COMPRESS);
        } else if (state == LoadState.DOWNLOAD_FILE.value()) {
            roundView.setVisibility(VISIBLE);
            finishedView.setVisibility(GONE);
            roundView.setTaskStep(SyncStepLayout.TaskStep.TASK_DOWNLOAD);
        } else if (state == LoadState.DECRYPT_MSGS.value()) {
            roundView.setVisibility(VISIBLE);
            finishedView.setVisibility(GONE);
            roundView.setTaskStep(SyncStepLayout.TaskStep.TASK_DECRYPT);
        }
    }
}
