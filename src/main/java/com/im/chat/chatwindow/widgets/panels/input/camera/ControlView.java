/*
 * Overlays camera controls on a preview: a full-size focus layer, a flash selector at the top
 * left, an expand button at the top right, and record, capture and switch buttons along the
 * bottom. Child callbacks and button clicks are forwarded to a single ControlDelegate, most of
 * them behind a null check. One CameraView.ViewStateFlags object is handed in through
 * setFlagHelper and passed on to the focus, flash and record children. setViewByFlag reads that
 * object to pick which controls show, then pushes the same arguments down to those children.
 * Lifecycle calls are relayed to every direct child that implements PanelLifecycle.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycle;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

public class ControlView extends FrameLayout implements PanelLifecycle {
    /**
     * Host-side callbacks; ControlView only calls these, and the child views reach them through
     * the adapter objects built in initViews.
     */
    public interface ControlDelegate {

        void onAutoFocusChanged(boolean checked);

        void onFocusLock(boolean lock);

        void onFocusStart();

        void onFocusPoint(Point point);

        void onZoom(float scale);

        List<String> getFlashModes();

        boolean setFlashMode(String mode, boolean isCamera);

        void capture();

        boolean startRecord();

        boolean canRecord();

        boolean canCaptureNow();

        void onExpandClick();

        void onFlashClick();

        void onSwitchCamera();

        boolean isOnlyImage();

        int getState();

        void onRecordStart();

        void onRecordStop();

        boolean isRecording();

        long getTargetId();
    }

    private final String TAG = ControlView.class.getSimpleName();
    public static boolean sDefaultEnabled = true;

    private ControlDelegate delegate;
    private FocusView focusView;
    private FlashView flashView;
    private RecordView recordView;
    private ImageView expandButton;
    private ImageView switchButton;
    private ImageView recordButton;
    private ImageClickView captureButton;
    /**
     * Shared flag state; setFlagHelper must run before the first setViewByFlag call or
     * capture-button callback, because both dereference it without a null check.
     */
    private CameraView.ViewStateFlags flagHelper;

    /**
     * touchMoved stays true while the current single-finger gesture still counts as a tap; touchX
     * and touchY hold the last sampled position, not the position where the finger went down.
     */
    private boolean touchMoved;
    private float touchX;
    private float touchY;
    /**
     * While locked, the swipe that toggles auto focus is ignored, and the next setViewByFlag hides
     * the expand button.
     */
    private boolean locked = false;
    /**
     * Only disableCapture writes this field, so once it is false it stays false for the life of
     * this view; it gates the capture button's record callbacks and RecordView's isCaptureAllowed.
     */
    private boolean canCapture = true;

    public ControlView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Builds a rotation from the view's current angle, rewriting 0/360 endpoints so the turn takes
     * the short 90-degree way: current 0 to target 270 starts at 360 (360 to 270), current 360 to
     * target 90 starts at 0 (0 to 90), and current 90 to target 360 ends at 0 (90 to 0). Other
     * pairs animate as given, for example 90 to 180.
     */
    private ObjectAnimator rotateView(View view, float target) {
        float current = view.getRotation();
        if (current == 0 && target == 270) {
            current = 360;
        } else if (current == 360 && target == 90) {
            current = 0;
        }
        if (current == 90 && target == 360) {
            target = 0;
        }
        return ObjectAnimator.ofFloat(view, "rotation", current, target);
    }

    /**
     * Creates the children in a fixed order, which is also their drawing order and the order in
     * which lifecycle calls reach them. The focus layer comes first, so every button sits above
     * it. recordView is added after captureButton with the same bottom-centre gravity, so it is
     * drawn on top of it.
     */
    private void initViews() {
        Context context = getContext();
        focusView = new FocusView(context);
        focusView.setDelegate(new FocusView.FocusDelegate() {
            @Override
            public void onFocusReset() {
                if (delegate != null) {
                    delegate.onFocusStart();
                }
            }

            @Override
            public void onSwipe(boolean upNotDown) {
                // The swipe direction is passed on as the checked value.
                if (delegate == null || locked) return;
                delegate.onAutoFocusChanged(upNotDown);
            }

            @Override
            public void onFocusPoint(Point point) {
                if (delegate != null) {
                    delegate.onFocusPoint(point);
                }
            }

            // The exposure ratio goes to the host's onZoom, and the focus view's onZoom direction
            // goes to the host's onFocusLock.
            @Override
            public void onExposureChange(float ratio) {
                if (delegate != null) {
                    delegate.onZoom(ratio);
                }
            }

            @Override
            public void onZoom(boolean upNotDown) {
                if (delegate != null) {
                    delegate.onFocusLock(upNotDown);
                }
            }
        });
        addView(focusView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        flashView = new FlashView(context);
        flashView.setDelegate(new FlashView.FlashDelegate() {
            @Override
            public List<String> getFlashModes() {
                // Returns null when no host is attached; FlashView then builds no selector.
                return delegate != null ? delegate.getFlashModes() : null;
            }

            @Override
            public boolean setFlashMode(String mode, boolean forceCamera) {
                return delegate != null ? delegate.setFlashMode(mode, forceCamera) : false;
            }
        });
        // A 61dp square pinned to the top left, 12dp down and 4dp in from the edge.
        LayoutParams flashParams = new LayoutParams(ApplicationUtil.getDimensionInt(R.dimen.dp_61), ApplicationUtil.getDimensionInt(R.dimen.dp_61));
        flashParams.gravity = Gravity.LEFT | Gravity.TOP;
        flashParams.topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_12);
        flashParams.leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_4);
        addView(flashView, flashParams);

        expandButton = new ImageView(context);
        LayoutParams expandParams = new LayoutParams(ApplicationUtil.getDimensionInt(R.dimen.dp_74), ApplicationUtil.getDimensionInt(R.dimen.dp_79));
        expandParams.gravity = Gravity.TOP | Gravity.RIGHT;
        expandParams.topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_7);
        addView(expandButton, expandParams);

        recordButton = new ImageView(context);
        recordButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cameraview_record));
        LayoutParams recordButtonParams = new LayoutParams(ApplicationUtil.getDimensionInt(R.dimen.dp_74), ApplicationUtil.getDimensionInt(R.dimen.dp_79));
        recordButtonParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        recordButtonParams.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_7);
        addView(recordButton, recordButtonParams);

        captureButton = new ImageClickView(context);
        captureButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cameraview_operate_capture));
        captureButton.setDelegate(new ImageClickView.ClickDelegate() {
            @Override
            public void onTakePicture() {
                // Taps are ignored until the flag helper has recorded flags.
                if (flagHelper.hadNoPreviousFlags()) return;
                if (delegate != null)
                    delegate.capture();
            }

            @Override
            public boolean onStartRecord() {
                if (flagHelper.hadNoPreviousFlags()) return false;
                // Recording may start only when a host is attached, capture is still enabled and
                // the host's canCaptureNow returns true.
                return delegate != null && canCapture ? delegate.canCaptureNow() : false;
            }

            @Override
            public void onStopRecord() {
                // Calls the host's canRecord and discards its result; skipped once capture is
                // disabled or the host is gone.
                if (delegate != null && canCapture)
                    delegate.canRecord();
            }

            @Override
            public long getTargetId() {
                return delegate.getTargetId();
            }
        });
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        buttonParams.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
        addView(captureButton, buttonParams);

        // Shares the bottom-centre slot with captureButton but has no bottom margin.
        recordView = new RecordView(getContext());
        recordView.setDelegate(new RecordView.RecordDelegate() {
            @Override
            public boolean isCaptureAllowed() {
                return canCapture;
            }

            @Override
            public void capture() {
                if (delegate != null) {
                    delegate.capture();
                }
            }

            @Override
            public boolean isBusy() {
                return delegate != null ? delegate.isRecording() : false;
            }

            @Override
            public long getTargetId() {
                // Returns 0 when no host is attached.
                return delegate != null ? delegate.getTargetId() : 0;
            }

            @Override
            public boolean prepareRecording() {
                // Asks the slow-send rules of the signed-in user whether the host's target may
                // receive video; if not, shows a toast and returns false without calling
                // startRecord.
                if (!SlowSendManager.getInstance(CurrentUser.getUserId()).isVideoAllowed(delegate.getTargetId())) {
                    PopTipUtils.showShortToastRes(R.string.send_videos_permissions_tip);
                    return false;
                }
                return delegate != null ? delegate.startRecord() : false;
            }

            @Override
            public void onShortRecord() {
                if (delegate != null) {
                    delegate.onRecordStart();
                }
            }

            @Override
            public void onLongRecord() {
                if (delegate != null) {
                    delegate.onRecordStop();
                }
            }

            @Override
            public boolean onRecordEnd() {
                // Reports the host's canRecord result, or false when no host is attached.
                return delegate != null ? delegate.canRecord() : false;
            }
        });
        LayoutParams recordParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        recordParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(recordView, recordParams);

        switchButton = new ImageView(context);
        switchButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cameraview_switch));
        LayoutParams switchButtonParams = new LayoutParams(ApplicationUtil.getDimensionInt(R.dimen.dp_74), ApplicationUtil.getDimensionInt(R.dimen.dp_79));
        switchButtonParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        switchButtonParams.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_7);
        addView(switchButton, switchButtonParams);

        bindClickListeners();
    }

    /**
     * Each listener forwards to exactly one host method; the record button's click goes to
     * onFlashClick.
     */
    private void bindClickListeners() {
        expandButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (delegate != null) {
                    delegate.onExpandClick();
                }
            }
        });
        switchButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (delegate != null) {
                    delegate.onSwitchCamera();
                }
            }
        });
        captureButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (delegate != null) {
                    delegate.capture();
                }
            }
        });
        recordButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (delegate != null) {
                    delegate.onFlashClick();
                }
            }
        });
    }

    @Override
    public void onStart() {
        // Relays only to direct children. The child count is read once, before the loop.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onStart();
            }
        }
    }

    /**
     * Detaches the focus and record children's delegates and this view's own, hides the focus
     * layer and runs resetRecord. setDelegate(null) skips the only-image check, so the record
     * button keeps its current visibility.
     */
    public void release() {
        focusView.setDelegate(null);
        focusView.hide();
        recordView.setDelegate(null);
        recordView.resetRecord();
        setDelegate(null);
    }

    public void disableCapture() {
        canCapture = false;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void cancelFocus() {
        if (focusView != null) {
            focusView.resetExposure();
        }
    }

    /**
     * Calls RecordView.resetRecord and returns its result, so every query runs that method.
     */
    public boolean isRecordingNow() {
        return recordView.resetRecord();
    }

    /**
     * Runs RecordView.startRecord and returns its result.
     */
    public boolean isCaptureReady() {
        return recordView.startRecord();
    }

    /**
     * Delegates straight to RecordView.stopRecord.
     */
    public void resetRecordView() {
        recordView.stopRecord();
    }

    /**
     * Maps orientation codes 1 to 4 to 360, 180, 90 and 270 degrees; any other code leaves the
     * views as they are. Only the visible flash selector, record button and switch button turn,
     * together, over 200 ms with deceleration; the expand and capture buttons keep their angle.
     * Example: code 3 from a resting 0 animates each visible view from 0 to 90.
     */
    public void rotateViews(int displayOrientation) {
        int rotation = -1;
        if (displayOrientation == 1) {
            rotation = 360;
        } else if (displayOrientation == 2) {
            rotation = 180;
        } else if (displayOrientation == 3) {
            rotation = 90;
        } else if (displayOrientation == 4) {
            rotation = 270;
        }
        if (rotation < 0) return;
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());
        List<Animator> meAnimatorList = new ArrayList<>();
        if (flashView != null && flashView.getVisibility() == View.VISIBLE)
            meAnimatorList.add(rotateView(flashView, rotation));
        if (recordButton != null && recordButton.getVisibility() == View.VISIBLE)
            meAnimatorList.add(rotateView(recordButton, rotation));
        if (switchButton != null && switchButton.getVisibility() == View.VISIBLE)
            meAnimatorList.add(rotateView(switchButton, rotation));
        set.playTogether(meAnimatorList);
        set.start();
    }

    /* LifeCycle */

    @Override
    public void onDestroy() {
        // Same relay as onStart, for onDestroy; the delegates are cleared by release, not here.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onDestroy();
            }
        }
    }

    @Override
    public void onPause() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onPause();
            }
        }
    }

    @Override
    public void onResume() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onResume();
            }
        }
    }

    @Override
    public void onStop() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onStop();
            }
        }
    }

    /* Touch Events */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masking the action lets the pointer down and up cases match whatever pointer index the
        // event carries.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (touchMoved) {
                    float moveTouchX = event.getX(event.getActionIndex()) - touchX;
                    float moveTouchY = event.getY(event.getActionIndex()) - touchY;
                    // The 20-pixel limit applies to each step since the previous move event,
                    // because the reference point is updated after every sample. Three 15-pixel
                    // steps keep the tap; one 25-pixel step ends it.
                    if (Math.abs(moveTouchX) > 20 || Math.abs(moveTouchY) > 20) {
                        touchMoved = false;
                    }
                    touchX = event.getX(event.getActionIndex());
                    touchY = event.getY(event.getActionIndex());
                } else {
                    LogUtils.debug("yym" + TAG, "expand");
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any pending tap.
                touchMoved = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX(event.getActionIndex());
                touchY = event.getY(event.getActionIndex());
                touchMoved = true;
                break;
            case MotionEvent.ACTION_UP:
                // A release that still counts as a tap logs a focus tap and clears the flag.
                if (touchMoved) {
                    Point point = new Point((int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex()));
                    LogUtils.debug("yym" + TAG, "focus");
                    touchMoved = false;
                }
                break;
            default:
        }
        // Consuming every event, including the first down, makes the later moves and the release
        // of the gesture arrive here.
        return true;
    }

    /**
     * Hides the record button immediately for image-only hosts; only setViewByFlag shows it again.
     */
    public void setDelegate(ControlDelegate delegate) {
        this.delegate = delegate;
        if (delegate != null && delegate.isOnlyImage()) {
            recordButton.setVisibility(View.GONE);
        }
    }

    /**
     * Because one flag object is shared by this view and its focus, flash and record children, all
     * of them see the same flags.
     */
    public void setFlagHelper(CameraView.ViewStateFlags flagHelper) {
        this.flagHelper = flagHelper;
        flashView.setFlagHelper(flagHelper);
        focusView.setFlagHelper(this.flagHelper);
        recordView.setFlagHelper(this.flagHelper);
    }

    /**
     * The panel starts hidden, and only a matching branch shows it. Without recorded flags or a
     * host it stays hidden and the children are not updated. Flag 512 shows it unless the host
     * state is 3. Flag 1024 with 64 hides it; flag 1024 with 128 shows it with all four buttons
     * hidden, leaving the focus, flash and record children. Every other case stays hidden.
     */
    public void setViewByFlag(Object... args) {
        setVisibility(View.GONE);
        if (flagHelper.hadNoPreviousFlags()) return;
        if (delegate != null) {
            if (flagHelper.hasFlag(512)) {
                if (delegate.getState() == 3) {
                    setVisibility(View.GONE);
                } else {
                    setVisibility(View.VISIBLE);
                    if (locked) {
                        expandButton.setVisibility(View.GONE);
                    } else {
                        expandButton.setVisibility(View.VISIBLE);
                    }
                    if (delegate.isOnlyImage()) {
                        recordButton.setVisibility(View.GONE);
                    } else {
                        recordButton.setVisibility(View.VISIBLE);
                    }
                    switchButton.setVisibility(View.VISIBLE);
                    // 16 is checked first, so with both 16 and 32 set the shrink icon wins; with
                    // neither set, the icon is left as it was.
                    if (flagHelper.hasFlag(16)) {
                        expandButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cameraview_shrink));
                    } else if (flagHelper.hasFlag(32)) {
                        expandButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cameraview_expand));
                    }
                    // With 128 set, the left button shows the capture icon and the centre capture
                    // button is hidden; otherwise the left button shows the record icon and the
                    // centre button is shown again.
                    if (flagHelper.hasFlag(128)) {
                        recordButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cameraview_capture));
                        captureButton.setVisibility(View.GONE);
                    } else {
                        recordButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cameraview_record));
                        captureButton.setVisibility(View.VISIBLE);
                    }
                }
            } else if (flagHelper.hasFlag(1024)) {
                if (flagHelper.hasFlag(64)) {
                    setVisibility(View.GONE);
                } else if (flagHelper.hasFlag(128)) {
                    setVisibility(View.VISIBLE);
                    expandButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    captureButton.setVisibility(View.GONE);
                    switchButton.setVisibility(View.GONE);
                }
            } else {
                setVisibility(View.GONE);
            }
            // The children get the same arguments whichever branch ran, including when the panel
            // ended up hidden.
            focusView.setViewByFlag(args);
            flashView.setViewByFlag(args);
            recordView.setViewByFlag(args);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}
