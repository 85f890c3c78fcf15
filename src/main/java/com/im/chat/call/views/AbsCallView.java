/*
 * Shows one call participant as either a WebRTC video surface or an avatar, with a name label, an
 * audio-level indicator, a rounded border that lights up in the participant's color, and a status
 * overlay for calling or connecting. A CallEntity enters through updateCallEntity, which computes
 * the border color and binds the renderer, then runs updateAttendee to choose head or video and to
 * refresh the name, the audio view and the status text. Later changes arrive through
 * updateAttendee, updateConnectionState and setAudioLevel. The renderer is initialized once and
 * tracked by connected, and releaseRenderer frees it. setClosed(true) makes updateAttendee and
 * updateCallEntity refuse further input.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallEntity;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.state.ConnectionState;
import com.im.chat.call.utils.CallEglUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.string.StringUtils2;
import com.im.common.view.TypingAnimView;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.setting.utils.ColorUtils;

import org.webrtc.SurfaceViewRenderer;

/**
 * This base class inflates no layout, so headView, videoRenderer, nameView, audioLevelView,
 * typingAnimView, loadTipView and maskView stay null until a subclass's initView assigns them.
 */
public class AbsCallView extends ConstraintLayout {

    /**
     * Built per instance from the runtime class, so a subclass logs under its own simple name, for
     * example CALL_DEBUG_TAG_CallAttendeeView.
     */
    protected final String logTag = "CALL_DEBUG_TAG_" + this.getClass().getSimpleName();

    /**
     * 音频背景框
     */
    protected GradientDrawable borderDrawable;
    /**
     * 显示head
     */
    protected HeadImageView headView;
    /**
     * 视频渲染view
     */
    protected SurfaceViewRenderer videoRenderer;
    /**
     * name
     */
    protected UserNameTextView nameView;
    /**
     * 音频
     */
    protected AudioAnimView audioLevelView;
    protected TypingAnimView typingAnimView;
    /**
     * 状态提示
     */
    protected TextView loadTipView;
    /**
     * 遮罩
     */
    protected View maskView;
    /**
     * 白板bitmap
     */
    protected Bitmap whiteBoardBitmap;

    /**
     * Null until updateCallEntity is first called; most methods return early or report false while
     * it is null.
     */
    protected CallEntity callEntity;
    /**
     * Holds the last non-null attendee status string, because setStatus ignores null.
     */
    private String status;
    protected boolean headEnabled = true;
    protected boolean connected;// 渲染器是否已初始化
    /**
     * Set by updateStrokeColor; setAudioLevel shows it on the border only when the level passes
     * its threshold.
     */
    private int strokeColor;
    private final int strokeWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_2);
    /**
     * Latest non-null connection state; CONNECTING here takes priority over status in
     * updateStatusView.
     */
    private ConnectionState connectionState;
    private boolean closed;// 是否已关闭
    /**
     * Set through setMainView; the main view never gets the colored speaking border.
     */
    private boolean mainView;

    public AbsCallView(Context context) {
        super(context);
        initView();
    }

    public AbsCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AbsCallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from each constructor while the superclass is still being built, so a subclass override
     * runs before the subclass's own field initializers. The border starts transparent, with a 1dp
     * stroke and a corner radius of 20px, and the 2dp padding leaves room for the 2dp stroke that
     * is set later.
     */
    protected void initView() {
        final int padding = BaseLayout.getDp2();
        borderDrawable = new GradientDrawable();
        borderDrawable.setColor(Color.TRANSPARENT);
        borderDrawable.setStroke(BaseLayout.getDp1(), Color.TRANSPARENT);
        borderDrawable.setCornerRadius(20);
        setBackground(borderDrawable);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Binds the renderer to the shared EGL context with no render-event listener. Setting
     * connected makes showVideo and refreshRenderer skip this the next time. videoRenderer must be
     * non-null.
     */
    protected void initRenderer() {
        videoRenderer.init(CallEglUtils.getEglBaseContext(), null);
        videoRenderer.setKeepScreenOn(true);
        videoRenderer.setZOrderMediaOverlay(true);
        videoRenderer.setEnableHardwareScaler(false);
        connected = true;
    }

    /**
     * Decides whether the avatar replaces video. A null attendee, a true isCallReady for its id,
     * or a null mute record all count as muted. Shares and whiteboards never count as muted.
     * Otherwise any video-mute flag or a non-ACTIVE status does. callEntity must be set.
     */
    protected boolean isVideoMuted(Attendee attendee) {
        if (attendee == null) {
            LogUtils.error(logTag, "isVideoMute attendee is null");
            return true;
        }
        // 是否关闭视频
        if (CallManager.getInstance().isCallReady(attendee.getId())) {
            LogUtils.error(logTag, "isVideoMute isDisableVideo userId = " + attendee.getId());
            return true;
        }
        if (attendee.getMute() == null) {
            LogUtils.error(logTag, "isVideoMute mute is null");
            return true;
        }
        // This check comes after the null checks, so a share or whiteboard with a missing mute
        // record is still treated as muted.
        if (callEntity.isShare() || callEntity.isWhiteBoard()) {
            return false;
        }
        boolean muted = attendee.isVideoMute()
                || attendee.isVideoMuteByConsumer()
                || attendee.getStatusEnum() != Attendee.Status.ACTIVE;
        return muted;
    }

    /**
     * A subclass returns false to take the border color from the theme instead of from the
     * participant.
     */
    protected boolean isHeadColorEnabled() {
        return true;
    }

    private void updateStrokeColor() {
        if (isHeadColorEnabled()) {
            // The uid must parse as an int, or parseInt throws NumberFormatException.
            strokeColor = AvatarDrawable.getAvatarColor(Integer.parseInt(callEntity.getUid()));
        } else {
            int themeColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
            // Blends the theme color with the given translucent white at a ratio of 0.5.
            strokeColor = ColorUtils.blendColor(themeColor, Color.parseColor("#7fffffff"), .5f);
        }
    }

    private boolean hasActiveAttendee() {
        return callEntity != null && callEntity.getAttendee() != null && callEntity.getAttendee().getStatusEnum() == Attendee.Status.ACTIVE;
    }

    /**
     * True when no entity is bound or isAttendeeMuted holds for its attendee; hasAudio and
     * setAudioLevel depend on this.
     */
    private boolean isAudioMuted() {
        return callEntity == null || isAttendeeMuted(callEntity.getAttendee());
    }

    protected boolean hasAudio() {
        return !isAudioMuted();
    }

    /**
     * A null attendee counts as muted, as does one that is audio-muted, muted by the consumer, or
     * not ACTIVE.
     */
    protected boolean isAttendeeMuted(Attendee attendee) {
        return attendee == null || attendee.isAudioMute() || attendee.isAudioMuteByConsumer() || attendee.getStatusEnum() != Attendee.Status.ACTIVE;
    }

    public boolean isSameUser(long userId) {
        // Compares the entity's string uid with a numeric user id through StringUtils2.
        return callEntity != null && StringUtils2.isEqual(callEntity.getUid(), userId);
    }

    public boolean isMainView() {
        return mainView;
    }

    public boolean isMeScreenShare() {
        return callEntity != null && callEntity.isMeScreenShare();
    }

    public boolean isVideoVisible() {
        return videoVisible;
    }

    /**
     * 是不是同一个通话
     */
    public boolean isSameCall(CallEntity entity) {
        // Checks identity first, then the entity's own device comparison, so a new CallEntity
        // object for the same device still counts as the same call.
        if (entity == null || callEntity == null) {
            return false;
        }
        if (entity == callEntity) {
            return true;
        }
        return callEntity.isSameDevice(entity);
    }

    /**
     * Same test as isAudioMuted, made available to subclasses.
     */
    protected boolean isCallMuted() {
        return callEntity == null || isAttendeeMuted(callEntity.getAttendee());
    }

    /**
     * Hook called after each whiteboard frame bitmap is stored; it does nothing here.
     */
    protected void onFrameUpdated() {
    }

    /**
     * Receives frames from the renderer's frame listener for whiteboard entities. The stored
     * bitmap is recycled by releaseRenderer.
     */
    private void setFrameBitmap(Bitmap bitmap) {
        whiteBoardBitmap = bitmap;
        onFrameUpdated();
    }

    public CallEntity getCallEntity() {
        return callEntity;
    }

    /**
     * Order matters. The stroke color is computed first so the name and audio views can take it.
     * The renderer is bound before updateAttendee picks head or video. The entity must be
     * non-null.
     */
    private void setCallEntity(CallEntity callEntity) {
        this.callEntity = callEntity;

        updateStrokeColor();

        if (isHeadColorEnabled()) {
            nameView.setTextColor(strokeColor);
            audioLevelView.setColor(strokeColor);
        }
        refreshRenderer();
        updateAttendee(callEntity.getAttendee());
        if (callEntity.isWhiteBoard()) {
            // With a scale of 1.0f, the WebRTC renderer delivers full-size frame bitmaps to
            // setFrameBitmap.
            videoRenderer.addFrameListener(bitmap -> setFrameBitmap(bitmap), 1.0f);
        }
    }

    private void refreshRenderer() { // 更新 videoRender
        // Skips when no device is attached or the renderer has been released. Otherwise it
        // initializes the renderer if needed, clears the previous frame so old video does not
        // linger, and hands the renderer to the entity.
        if (callEntity != null && callEntity.getDevice() != null && videoRenderer != null) {
            if (!connected) { // 当前没连接到才执行初始化
                initRenderer();
            }
            videoRenderer.clearImage();
            callEntity.updateSurfaceViewRenderer(videoRenderer);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.debug(logTag, "onAttachedToWindow");

        // Only a visible typing animation is resumed, so a hidden status overlay stays idle after
        // reattaching.
        if (typingAnimView != null && typingAnimView.getVisibility() == View.VISIBLE) {
            typingAnimView.resumeAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.debug(logTag, "onDetachedFromWindow");

        if (typingAnimView != null) {
            // Paused rather than stopped, so onAttachedToWindow can resume it.
            if (typingAnimView.isAnimating()) {
                typingAnimView.pauseAnimation();
            }
        }
    }

    /**
     * Subclasses may hide the name label; updateName applies this visibility before its entity
     * check.
     */
    protected boolean isNameVisible() {
        return true;
    }

    protected void updateName() {
        nameView.setVisibility(isNameVisible() ? View.VISIBLE : View.GONE);
        if (callEntity == null || callEntity.getAttendee() == null) {
            return;
        }
        // The anonymous user id is narrowed to int for bindOptions.
        long uid = callEntity.getAnonymousUserId();
        CallOptions options = CallManager.getInstance().getCurrentCallOptions();
        if (options != null) {
            // A resId of 0 is passed for ordinary camera video. Whiteboards and screen shares pass
            // their label resource. Your own screen share returns early with fixed text.
            int resId = 0;
            if (callEntity.isWhiteBoard()) {
                resId = R.string.meeting_who_whiteboard_02;
            } else {
                if (callEntity.isScreen()) {
                    resId = R.string.call_screen;
                    if (callEntity.isMeScreenShare()) {
                        nameView.setText(R.string.call_screen_your);
                        return;
                    }
                }
            }
            nameView.bindOptions(options, (int) uid, resId);
        } else {
            // Without current call options, the plain nickname is shown instead of the
            // options-based text.
            LogUtils.warn(logTag, "callOptions is null");
            nameView.setText(callEntity.getAttendee().getUserNick());
        }
    }

    protected int getMainHeadSize() {
        return BaseLayout.getDp160();
    }

    protected void showHead() {
        LogUtils.debug(logTag, "showHead, uid: " + callEntity.getUid());
        // The video flag is cleared and the renderer hidden before the headView check, so both
        // take effect even without an avatar view. The avatar loads only when an entity is bound.
        videoVisible = false;
        if (videoRenderer != null) {
            videoRenderer.setVisibility(View.GONE);
        }
        if (headView == null) {
            LogUtils.error(logTag, "showHead error headView is null");
            return;
        }
        headView.setVisibility(View.VISIBLE);
        if (callEntity == null) {
            return;
        }
        tryLoadHead2();
    }

    /**
     * 显示通话状态提示
     */
    public void showStatusText(@StringRes int resId) {
        // Shows the mask, the typing animation and a 12sp tip with the given string resource.
        maskView.setVisibility(VISIBLE);

        typingAnimView.setVisibility(VISIBLE);
        typingAnimView.playTypingAnimation(2);
        loadTipView.setTextSize(12);
        loadTipView.setVisibility(View.VISIBLE);
        loadTipView.setText(resId);
    }

    /**
     * Reverses showStatusText; the typing animation is stopped here, not paused.
     */
    public void hideStatus() {
        maskView.setVisibility(View.GONE);

        typingAnimView.stopTypingAnimation();
        typingAnimView.setVisibility(View.GONE);
        loadTipView.setVisibility(View.GONE);
    }

    /**
     * 视频是否可见（否则显示头像）
     */
    protected boolean videoVisible;// head,video

    public void setMainView(boolean mainView) {
        this.mainView = mainView;
    }

    public void showVideo() {
        // The flag is set before the null check, so isVideoVisible reports true even after the
        // renderer was released. The renderer is initialized lazily, then the avatar is hidden;
        // headView must be non-null.
        videoVisible = true;
        if (videoRenderer == null) {
            LogUtils.error(logTag, "showVideo error,video view is null");
            return;
        }
        if (!connected) { // 当前没连接到才执行初始化
            initRenderer();
        }
        videoRenderer.setVisibility(View.VISIBLE);
        headView.setVisibility(View.GONE);
    }

    /**
     * 加载头像
     */
    protected void tryLoadHead2() {
        if (callEntity == null || callEntity.getAttendee() == null) {
            LogUtils.error(logTag, "tryLoadHead error callEntity is NULL");
            return;
        }
        LogUtils.debug(logTag, "tryLoadHead() " + callEntity.getAttendee());
        // In anonymous groups the attendee's avatar is always used, even for the current user.
        // Otherwise your own tile reloads the owner avatar, and any other tile loads by attendee
        // id and nickname.
        if (callEntity.isAnonymousGroup()
                || !TextUtils.equals(callEntity.getUid(), CurrentUser.getUserIdStr())) {
            int uid = (int) callEntity.getAttendee().getId();
            String name = callEntity.getAttendee().getUserNick();
            headView.loadBuddyAvatar(uid, name, false);
        } else {
            headView.reloadOwnerAvatar(false);
        }
    }

    public boolean updateAttendee(Attendee attendee) {
        // Accepts an attendee only while the view is not closed and only when the entity says it
        // is the attendee this view shows. Returning true tells the caller that the update was
        // applied.
        if (callEntity == null || attendee == null || closed) {
            LogUtils.error(logTag, "cancel updateAttendee,isClosed = " + closed + " " + callEntity);
            return false;
        }
        LogUtils.debug(logTag, "updateAttendee " + attendee);
        if (callEntity.isCurrentAttendee(attendee)) {
            // Stored before the refresh steps, because updateHead, updateName and the audio check
            // all read the attendee from callEntity.
            callEntity.setAttendee(attendee);
            updateHead();// 控制头像是显示还是隐藏
            updateName();
            // When audio is muted, the stroke is reset to 1dp transparent, which overrides the 2dp
            // width set in updateAudioMuteView.
            if (updateAudioMuteView() && borderDrawable != null) {
                borderDrawable.setStroke(BaseLayout.getDp1(), Color.TRANSPARENT);
            }
            // A null status leaves the previous status text in place.
            setStatus(attendee.getStatus());
            return true;
        }
        LogUtils.error(logTag, "updateAttendee cancel userId not equal view userId = " + callEntity.getUid() + " attendeeId = " + attendee.getId());
        return false;
    }

    /**
     * Returns true when audio is muted, in which case the audio view hides and the border goes
     * transparent. Returns false when there is no audio view, leaving the border untouched.
     */
    private boolean updateAudioMuteView() {
        if (audioLevelView == null) {
            return false;
        }
        final boolean hasAudioView = isAudioMuted();
        if (hasAudioView) {
            audioLevelView.setVisibility(View.GONE);
            borderDrawable.setStroke(strokeWidth, Color.TRANSPARENT);
        } else {
            audioLevelView.setVisibility(View.VISIBLE);
        }
        return hasAudioView;
    }

    /**
     * 是否可以显示视频或者头像 都需要调用此处进行能不能显示
     */
    protected void updateHead() {
        if (callEntity == null || callEntity.getAttendee() == null) {
            return;
        }
        LogUtils.debug(logTag, "updateHead, attendee: " + callEntity.getAttendee());
        //显示head出来要看videoMute
        if (isVideoMuted(callEntity.getAttendee()) && !callEntity.isScreen() && !callEntity.isWhiteBoard()) {
            showHead();
        } else {
            showVideo();
        }
    }

    public void updateCallEntity(CallEntity callEntity) {
        // Ignored after setClosed(true), so updates after close do not rebind the renderer.
        if (callEntity == null || closed) {
            LogUtils.debug(logTag, "cancel updateCallEntity,isClose = " + closed);
            return;
        }
        setCallEntity(callEntity);
    }

    /**
     * 根据等级更新动画
     */
    public void setAudioLevel(int level) {
        if (hasAudio()) {
            // In this branch isAudioMuted is false, so the border lights only on non-main views
            // with a level above 65. Example: level 80 on a side tile gives strokeColor, while
            // level 65, or any level on the main view, stays transparent.
            boolean hasAudioView = isMainView() || isAudioMuted();
            final boolean setTransparent = hasAudioView || level <= 65;
            borderDrawable.setStroke(strokeWidth, setTransparent ? Color.TRANSPARENT : strokeColor);
            audioLevelView.setAudioLevel(level);
        } else {
            // When muted or no entity is bound, the border is cleared and the level animation
            // stops.
            borderDrawable.setStroke(strokeWidth, Color.TRANSPARENT);
            audioLevelView.stopAnimation();
        }
    }

    public void setHeadVisibility(int visibility) {
        // Ignored while video is showing, so the avatar cannot cover live video.
        if (videoVisible) {
            return;
        }
        headView.setVisibility(visibility);
    }

    protected void setBackgroundShow(boolean show) {
        // Removing the background also hides the border stroke.
        if (show) {
            setBackground(borderDrawable);
        } else {
            setBackground(null);
        }
    }

    public void setStatus(String status) {
        if (status == null) {
            return;
        }
        this.status = status;
        updateStatusView();
    }

    private void updateStatusView() {
        if (TextUtils.isEmpty(status)) {
            return;
        }
        LogUtils.debug(logTag, "updateStatus " + connectionState);
        // A CONNECTING connection state overrides the attendee status. Example: status ACTIVE with
        // state CONNECTING still shows the connecting tip.
        if (connectionState != null && connectionState == ConnectionState.CONNECTING) {
            showStatusText(R.string.av_call_connecting);
            return;
        }
        // Statuses other than the ones listed leave the overlay as it is.
        switch (status) {
            case "CALLING":
                // The local user's own tile shows connecting, while a remote tile shows calling.
                if (isSameUser(CurrentUser.getUserId())) {
                    showStatusText(R.string.av_call_connecting);
                } else {
                    showStatusText(R.string.av_call_calling);
                }
                break;
            case "CONNECTING":
                showStatusText(R.string.av_call_connecting);
                break;
            case "TIMEOUT":
            case "REJECT":
            case "ACTIVE":
                hideStatus();
                break;
        }
    }

    public void updateConnectionState(ConnectionState state) {
        // Null is ignored, so the last known state keeps applying.
        if (state == null) {
            return;
        }
        connectionState = state;
        updateStatusView();
    }

    public void setZOrderMediaOverlay(boolean zOrderMediaOverlay) {
        if (videoRenderer != null) {
            videoRenderer.setZOrderMediaOverlay(zOrderMediaOverlay);
        }
    }

    public void setZOrderOnTop(boolean onTop) {
        if (videoRenderer != null) {
            // The same value is applied to both on-top and media-overlay ordering.
            videoRenderer.setZOrderOnTop(onTop);
            videoRenderer.setZOrderMediaOverlay(onTop);
        }
    }

    /**
     * 释放
     */
    public void releaseRenderer() {
        LogUtils.debug(logTag, "release() userId = " + getUserId());
        if (videoRenderer != null) {
            // Once released, videoRenderer is null, so every null-guarded renderer call in this
            // class does nothing until a subclass assigns a new one. Resetting connected makes a
            // new renderer get initialized.
            videoRenderer.release();
            videoRenderer = null;
            connected = false;
        }
        if (whiteBoardBitmap != null) {
            whiteBoardBitmap.recycle();
            whiteBoardBitmap = null;
        }
    }

    public void removeSink() {
        // Delegates to the entity; does nothing when no entity is bound.
        if (callEntity != null) {
            callEntity.removeSink();
        }
    }

    /**
     * 设置是否已关闭
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * 隐藏视频和头像
     */
    public void resetToHead() {
        // videoVisible is cleared first because setHeadVisibility ignores calls while it is true.
        // Both the video and the avatar end up hidden.
        videoVisible = false;
        if (videoRenderer != null) {
            videoRenderer.setVisibility(GONE);
        }
        setHeadVisibility(GONE);
    }

    public void clearVideo() {
        // Blanks and hides the renderer without changing videoVisible or the avatar.
        if (videoRenderer != null) {
            videoRenderer.clearImage();
            videoRenderer.setVisibility(View.GONE);
        }
    }

    public String getUserId() {
        return callEntity == null ? null : callEntity.getUid();
    }
}
