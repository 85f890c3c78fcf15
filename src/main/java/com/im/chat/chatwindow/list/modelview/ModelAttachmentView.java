/*
 * Base view for a chat bubble that shows a file attachment of type T. It draws a progress ring and
 * image, and it turns taps into transfer, playback, open, spoiler-reveal or delete actions. The
 * constructor creates an AttachmentStateHolder only when the message carries an attachment of
 * exactly getAttachmentClass(). That holder reports state and calls back into onPlay, onPause,
 * onProgress, onCancel and showError. onBindView creates the ring and attaches the holder, and
 * onUnbindView drops both once the view has left the window. containsTouch runs the expiry and
 * error checks in handleStateTap first, then a spoiler reveal, then switches on
 * getTransferState().
 */
package com.im.chat.chatwindow.list.modelview;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.controller.message.AuxiliaryStorage;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.image.PlaceholderDrawable;
import com.im.chat.chatwindow.list.ttl.ChatTtlClockView;
import com.im.chat.chatwindow.list.union.media.MediaGroupView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.audio.PlayerManager;
import com.im.common.media.file.fileupdownload.FileError;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.network.tcp.TcpClient;
import com.im.setting.dataManager.SettingsManager;
import com.im.setting.manager.Performance;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.components.RadialProgress2;

import app.util.NetworkUtil;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Subclasses supply getAttachmentClass and may override getStateForKey, tryFastPath and
 * supportsDirectOpen. The instanceof checks for ModelVoiceView and ModelVideoView in containsTouch
 * and retryIfFailed give those subclasses their own tap behaviour.
 */
public abstract class ModelAttachmentView<T extends FileAttachment> extends MessageInnerView implements AttachmentStateHolder.AttachmentViewCallback, Cloneable {
    private final String logTag = "attachment";
    /**
     * TTL values are in seconds. Every use multiplies by this constant cast to long, so the
     * product is computed in long and cannot wrap at int range.
     */
    static final int MILLIS_PER_SECOND = 1000;
    protected ImageReceiver imageReceiver;
    protected RadialProgress2 progressView;

    protected ChatTtlClockView ttlClockView;

    /**
     * Stays null when the message had no attachment of the exact class at construction. Methods
     * without a null check assume it was created.
     */
    protected AttachmentStateHolder<T> attachmentController;
    /**
     * Four corner radii, overwritten by computeCornerRadii on every refreshContent, so a value
     * passed to setRadii lasts only until the next refresh.
     */
    private int[] radii;

    /**
     * 标记进度图标是否处于绑定后的初始状态。<br>
     * 为 true 时 {@link #updateProgressIcon} 不做过渡动画，避免列表复用时从旧状态图标做过渡动画。
     */
    private boolean pendingInitialIcon = true;

    /**
     * binder must be assigned before initController, because getAttachment3 reads the binder's
     * content to decide whether a holder is created.
     */
    ModelAttachmentView(@NonNull ViewBinder viewBinder, int type) {
        super(viewBinder, type);
        this.binder = viewBinder;
        initController();
    }

    /**
     * Returns an empty string when there is no matching attachment, so the isEmpty check in
     * translateAttachment stops before any download request is made.
     */
    private String getAttachmentServerIdInternal() {
        return getAttachment3() != null ? getAttachment3().getServerId() : "";
    }

    private void initController() {
        if (getAttachment3() == null) {
            return;
        }

        // The anonymous subclass routes lookupState back to getStateForKey, which lets each
        // subclass report a per-server-id state. The base version returns -1.
        attachmentController = new AttachmentStateHolder<T>(binder, this) {
            @Override
            protected int lookupState(@NonNull String serverId) {
                return ModelAttachmentView.this.getStateForKey(serverId);
            }
        };
    }

    // Function to check if the attachment has a transfer error
    public boolean hasTransferError() {
        // Codes 2 and 11 are the same pair that isFailedState reports and that handleStateTap
        // answers with a toast while consuming the tap.
        return attachmentController != null && (attachmentController.getErrorCode() == 2 || attachmentController.getErrorCode() == 11);
    }

    protected boolean isPlayable() {
        return attachmentController.isStateSixteen();
    }

    // Function to check if the attachment is paused
    protected boolean isPaused() {
        return attachmentController.isStateFifteen();
    }

    /**
     * 阅后即焚时间是否已到
     */
    boolean isExpired() {
        // The cast assumes the content is a DefaultImplMessage. Expiry requires both a positive
        // ttl and a positive trigger time. Example: trigger 10,000 ms, ttl 5 s and server time
        // 15,000 ms give 10,000 + 5,000 − 15,000 = 0, which counts as expired.
        DefaultImplMessage extras = (DefaultImplMessage) binder.getContent();
        boolean expired = false;
        if (extras.getTtl() > 0 && extras.getTriggerTTLTime() > 0) {
            expired = extras.getTriggerTTLTime() + extras.getTtl() * (long) MILLIS_PER_SECOND -
                    TcpClient.getInstance(binder.getAccountId()).getServerTime() <= 0;
        }

        return expired;
    }

    boolean isTransferring() {
        return attachmentController.isStreamable();
    }

    // Function to show a placeholder image
    void showPlaceholderImage() {
        if (imageReceiver != null) {
            imageReceiver.setStaticDrawable(new PlaceholderDrawable());
        }
    }

    // Function to show a fallback image
    void showFallbackImage() {
        if (imageReceiver != null) {
            imageReceiver.setStaticDrawable(new PlaceholderDrawable());
        }
    }

    // Function to refresh the attachment state
    public void refreshState() {
        // Nothing happens while the view is detached. refresh() is called only for TTL messages,
        // then the holder re-reads state through the current binder.
        if (isAttachedToWindow2()) {
            if (binder.getTtl() > 0) {
                refresh();
            }
            if (attachmentController != null) {
                attachmentController.refresh(getViewBinder(), true);
            }
        }
    }

    // Function to set auto download
    public void setAutoDownload(boolean autoDownload) {
        if (attachmentController != null) {
            attachmentController.setAutoPlay(autoDownload);
        }
    }

    // Function to update the progress icon
    protected void updateProgressIcon(int drawable, boolean isDownloading, boolean isPlaying) {
        // -1, which is also getStateForKey's default, is replaced by icon 4 before it reaches
        // setIcon.
        if (drawable == -1) {
            drawable = 4;
        }
        if (progressView != null) {
            // 首次绑定后的第一次调用用 animated=false，避免列表复用时从旧状态图标做过渡动画
            progressView.setIcon(drawable, isDownloading && !pendingInitialIcon, isPlaying && !pendingInitialIcon);
            if (isPlaying) {
                pendingInitialIcon = false;
            }
        }
    }

    public void refreshAttachmentState() {
        if (attachmentController != null) {
            // The mode is set before rebind so that rebind and updateViewState see whether the
            // content is still waiting for upload: 1 while pending, otherwise 0.
            attachmentController.setMode(ChatMessageUtils.isPendingUpload(binder.getContent()) ? 1 : 0);
            attachmentController.rebind(getViewBinder());
            attachmentController.updateViewState(true);
        }
    }

    // Function to start transfer
    protected void startTransfer() {
        attachmentController.startStreamPlaying();
    }

    // Function to stop transfer
    protected void stopTransfer() {
        attachmentController.startBlockedPlaying();
    }

    // Function to set radii
    public void setRadii(int[] radii) {
        this.radii = radii;
    }

    // Function to open attachment file
    protected void openAttachmentFile() {
        // Opens only in transfer state 4, using the holder's local path together with the
        // attachment's display name.
        if (!isOpenable()) {
            return;
        }
        if (getAttachment3() == null) {
            return;
        }
        FileOpenUtil.openFile(getFilePath(), getAttachment3().getDisplayName(), binder.getContent(), false);
    }

    // Function to bind progress view
    public void bindProgressView(@NonNull View trackView) {
        // A new ring replaces any previous one on every bind. Its first icon comes from
        // getTransferState with no animation, and its radius is dp15 plus dp4.
        progressView = new RadialProgress2(trackView);
        progressView.setColors(ChatThemeUtils.getUnsetColor(), ChatThemeUtils.getUnsetColor(), -1, -1);
        progressView.setDrawBackground(true);
        updateProgressIcon(getTransferState(), false, false);
        progressView.setCircleRadius(BaseLayout.getDp15() + BaseLayout.getDp4());
        progressView.setProgressColor(-1);
    }

    void updateWithState(int progress) {
        attachmentController.bindWithMode(this.binder, progress);
    }

    protected final void refreshTransferState(boolean throwException) {
        // tryFastPath runs before translateAttachment. The base tryFastPath does nothing and
        // returns false, so in this class only the download request takes effect.
        tryFastPath(throwException);
        translateAttachment(throwException);
    }

    protected void translateAttachment(boolean isSendOrReceive) {
        if (TextUtils.isEmpty(getAttachmentServerIdInternal())) {
            return;
        }
        if (getAttachment3() != null) {
            // The download is keyed by the attachment's server id. The boolean is passed through
            // unchanged; containsTouch sends true and setPlaying sends false.
            FileTranslateHelper.downloadMessageIfRequired(binder.getContent(), isSendOrReceive, getAttachmentServerIdInternal());
        }
    }

    protected boolean tryFastPath(boolean throwException) {
        return false;
    }

    public void retryIfFailed() {
        // Only video views whose message failed, and whose binder reports isDirectRight, ask the
        // holder to re-check the pending file.
        if (this instanceof ModelVideoView && binder.getContent().getMsgStatusEnum() == MsgStatusEnum.fail) {
            if (binder.isDirectRight()) {
                attachmentController.checkPendingFile();
            }
        }
    }

    @Nullable
    public T getAttachment3() {
        Attachment so = binder.getContent().getAttachment();
        if (so == null) {
            return null;
        }

        // The check compares classes exactly rather than using instanceof, so an attachment whose
        // class is a subclass of getAttachmentClass() yields null and the view behaves as if there
        // were no attachment.
        if (so.getClass().equals(getAttachmentClass())) {
            return getAttachmentClass().cast(so);
        }

        return null;
    }

    protected int getDefaultRadiusType() {
        return 6;
    }

    @Nullable
    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    @Nullable
    public Rect getImageBounds() {
        return imageReceiver != null ? imageReceiver.getBounds() : null;
    }

    // Function to get view binder
    public ViewBinder getViewBinder() {
        return binder;
    }

    @Override
    public void showError(int error) {
        // Default implementation - do nothing
    }

    // Function to get file path
    public String getFilePath() {
        return attachmentController.getLocalPath();
    }

    // Function to get radii
    @Nullable
    public int[] getRadii() {
        return radii;
    }

    @NonNull
    public int[] computeCornerRadii() {
        // Outside a custom theme, or for a link preview, all four corners get a uniform dp4
        // radius.
        if (!ChatThemeUtils.isCustomTheme(binder.getAccountId()) || binder.isForLink()) {
            return new int[]{BaseLayout.getDp4(), BaseLayout.getDp4(), BaseLayout.getDp4(), BaseLayout.getDp4()};
        }

        // Finds this inner by identity among the binder's inners. If it is not present, the loop
        // ends and all corners are square.
        for (int i = 0; i < binder.getInners().size(); i++) {
            if (binder.getInners().get(i) == this) {
                // Only the even indices 0, 2, 4 and 6 of the float array are read. The first two
                // returned values use indices 0 and 2, and the last two use 4 and 6, which matches
                // the existing comment that square last two values mean square bottom corners.
                float[] r = applyBottomRadii(UiMode.getRadii(binder.groupingMode()));

                //判断是否有reactions
                if (binder.getReactionView() != null) {
                    boolean hasReactions = !binder.getReactionView().hasNoReactions();
                    if (hasReactions && (binder.isInMediaGroup() || binder.isOnly(ViewBinder.InnerType.IMAGE)
                            || binder.isOnly(ViewBinder.InnerType.VIDEO))) {
                        //有头像 四周都是直角
                        if (binder.canShowAvatar()) {
                            return new int[]{0, 0, 0, 0};
                        } else {
                            //无头像 下方都是直角
                            return new int[]{(int) r[0], (int) r[2], 0, 0};
                        }
                    }
                }

                // 检测item类型
                boolean isFirst = binder.isFirstInner(this) && !binder.canShowAvatar();
                boolean isLast = binder.isLastInner(this);

                // Only item: all four corners come from r. First item: top from r, bottom square.
                // Last item: top dp1, bottom from r. Middle item: all square.
                if (isFirst && isLast) {
                    return new int[]{(int) r[0], (int) r[2], (int) r[4], (int) r[6]};
                } else if (isFirst) {
                    return new int[]{(int) r[0], (int) r[2], 0, 0};
                } else if (isLast) {
                    return new int[]{BaseLayout.getDp1(), BaseLayout.getDp1(), (int) r[4], (int) r[6]};
                } else {
                    return new int[]{0, 0, 0, 0};
                }
            }
        }

        return new int[]{0, 0, 0, 0};
    }

    @Override
    public void refresh() {
        // Default implementation - do nothing
    }

    protected final int getTransferState() {
        // While the holder's status key equals the literal "1000" and the message is still
        // sending, the state is forced to 3. Otherwise the holder's last recorded state is
        // returned.
        return "1000".equals(attachmentController.statusKey()) && binder.getMsgStatus() == MsgStatusEnum.sending.getValue() ? 3 : attachmentController.getLastState();
    }

    /**
     * The base version returns -1, which updateProgressIcon draws as icon 4.
     */
    protected int getStateForKey(@NonNull String serverId) {
        return -1;
    }

    @Nullable
    public Rect getMediaBounds() {
        return imageReceiver != null ? imageReceiver.getBounds() : null;
    }

    abstract protected Class<T> getAttachmentClass();

    @Override
    public void onSeek(float position, int startTime) {

    }

    @Override
    public void onAttachViews(@NonNull View trackView) {
        super.onAttachViews(trackView);
        // A ring exists only after onBindView, so attaching before any bind skips this step.
        if (progressView != null) {
            progressView.setSecond(trackView);
        }
    }

    public String getFileKey() {
        // Returns the holder's thumbnail local path rather than the file path.
        return attachmentController.getThumbLocalPath();
    }

    @Override
    public void onBindView(@NonNull View trackView) {
        super.onBindView(trackView);
        if (getAttachment3() == null) {
            return;
        }
        // The ring is created before the holder attaches, so onProgress and onCancel callbacks
        // that arrive after attachment are not skipped by their progressView null checks.
        bindProgressView(trackView);
        attachmentController.attachToView(binder, supportsDirectOpen());
        // Messages that still need decryption are re-queued through the MsgManager of the current
        // user id, as a one-element list.
        if (binder.getContent().needReDecrypt()) {
            MsgManager.getInstance(UserAccountManager2.getInstance().getUserId4()).
                    retryDecryptMessages(Collections.singletonList(binder.getContent()));
        }
    }

    /**
     * Returns 0 without a ttl or once expired. With a trigger time, the result is trigger +
     * ttl·1000 − server time, capped at ttl·1000. Example: ttl 10 s, trigger 50,000 and server
     * 53,000 give 7,000. A server time of 49,000 would give 11,000, which is capped to 10,000.
     * Without a trigger time, the full ttl·1000 is returned.
     */
    long getRemainingTtlMillis() {
        long timeRemaining;
        int ttl = binder.getTtl();
        if (ttl <= 0 || isExpired()) {
            return 0L;
        }
        long triggerTTLTime = binder.getTriggerTTLTime();
        if (triggerTTLTime > 0) {
            timeRemaining = (triggerTTLTime + ttl * (long) MILLIS_PER_SECOND -
                    TcpClient.getInstance(binder.getAccountId()).getServerTime());
        } else {
            timeRemaining = (ttl * (long) MILLIS_PER_SECOND);
        }
        if (timeRemaining > 0 && triggerTTLTime > 0) {
            timeRemaining = Math.min(timeRemaining, ttl * (long) MILLIS_PER_SECOND);
        }
        return timeRemaining;
    }

    @Override
    public final void refreshContent() {
        // Radii are recomputed and pushed to the image receiver before the superclass refreshes
        // content, so the image is drawn with the current grouping and reaction state.
        radii = computeCornerRadii();
        if (imageReceiver != null) {
            imageReceiver.setRoundRadius(radii);
        }
        super.refreshContent();
    }

    @Override
    public boolean containsTouch(MotionEvent ev) {
        // Once super reports a hit and both the attachment and the holder exist, this always
        // returns true, even when the state switch does nothing. It returns false only for a miss
        // or when there is no attachment.
        if (super.containsTouch(ev)) {
            if (getAttachment3() != null && attachmentController != null) {
                float x = ev.getX();
                float y = ev.getY();
                // Expired TTL media and the hard-error codes are handled and consumed before any
                // state-based action.
                if (handleStateTap()) {
                    return true;
                }
                //点击模糊图片，消除图片模糊
                if (binder.hasImageSpoiler()) {
                    if (imageReceiver != null && !imageReceiver.isMediaSpoilersRevealed()) {
                        // A link preview consumes the tap on a hidden spoiler without revealing
                        // it.
                        if (!binder.isForLink()) {
                            imageReceiver.startRevealMedia();
                        } else {
                            return true;
                        }
                        return true;
                    }
                }
                switch (getTransferState()) {
                    case -1:
                        // Error code 1 is the one code in this state that shows no toast.
                        if (attachmentController.getErrorCode() != 1)
                            PopTipUtils.showShortToast(FileError.getErrorMessage(attachmentController.getErrorCode()));
                        break;
                    case 0:
                        PlayerManager.getInstance().pause();
                        break;
                    case 1:
                        PlayerManager.getInstance().resume();
                        break;
                    case 2:
                        // State 2: error 11 only shows a toast. A voice view opens its file. A
                        // video without a ttl checks where the tap landed: outside its bounds it
                        // reveals a hidden spoiler or else opens the file; inside its bounds it
                        // reveals the spoiler and then falls through to the restart steps below.
                        if (attachmentController.getErrorCode() == 11) {
                            PopTipUtils.showShortToast(FileError.getErrorMessage(attachmentController.getErrorCode()));
                        } else {
                            if (this instanceof ModelVoiceView) {
                                openAttachmentFile();
                                return true;
                            } else if (this instanceof ModelVideoView && binder.getTtl() <= 0) {
                                if (!((ModelVideoView) this).getBounds().contains(x, y)) {
                                    //点击模糊图片，消除图片模糊
                                    if (binder.hasImageSpoiler()) {
                                        if (imageReceiver != null && !imageReceiver.isMediaSpoilersRevealed()) {
                                            imageReceiver.startRevealMedia();
                                            return true;
                                        }
                                    }
                                    openAttachmentFile();
                                    return true;
                                } else {
                                    //点击模糊图片，消除图片模糊
                                    if (binder.hasImageSpoiler()) {
                                        if (imageReceiver != null && !imageReceiver.isMediaSpoilersRevealed()) {
                                            imageReceiver.startRevealMedia();
                                        }
                                    }
                                }
                            }
                            // Auto-play and playing are cleared first, then onCancel draws icon 3
                            // pressed, and refreshTransferState(true) requests the transfer again.
                            attachmentController.setAutoPlay(false);
                            attachmentController.setPlaying(false);
                            onCancel();
                            refreshTransferState(true);
                        }
                        break;
                    case 3:
                    case 14:
                        DefaultImplMessage.ExtendDataBean extData = binder.getContent().getExtendDataBean();
                        if (extData != null) {
                            //重复发送当前消息，直接撤回删除
                            if (extData.duplicate && binder.getMsgStatusEnum() == MsgStatusEnum.sending.getValue()) {
                                AuxiliaryStorage.MediaEditingInfo duplicateMediaMessageSource = Depot.
                                        getMediaEditingInfo(binder.getAccountId(), binder.getDialogId(), binder.getUuid());
                                if (duplicateMediaMessageSource != null) {
                                    Depot.clearMediaEditingInfo(binder.getAccountId(), binder.getDialogId(), binder.getUuid(), true);
                                    if (getTopView() != null && getTopView().getParent() instanceof ChatListView) {
                                        ((ChatListView) getTopView().getParent()).resetModel(duplicateMediaMessageSource.mediaEditOriginMessage, true);
                                    }
                                } else {
                                    binder.deleteMessage();
                                }

                                return true;
                            }
                        }
                        if (isTransferring()) {
                            // During a transfer, only a tap on the progress ring cancels, and it
                            // uses the same restore-or-delete path as the duplicate case.
                            if (isTouchOnProgress(ev)) {
                                AuxiliaryStorage.MediaEditingInfo duplicateMediaMessageSource = Depot.
                                        getMediaEditingInfo(binder.getAccountId(), binder.getDialogId(), binder.getUuid());
                                if (duplicateMediaMessageSource != null) {
                                    Depot.clearMediaEditingInfo(binder.getAccountId(), binder.getDialogId(), binder.getUuid(), true);
                                    if (getTopView() != null && getTopView().getParent() instanceof ChatListView) {
                                        ((ChatListView) getTopView().getParent()).resetModel(duplicateMediaMessageSource.mediaEditOriginMessage, true);
                                    }
                                } else {
                                    binder.deleteMessage();
                                }
                            }
                        } else {
                            // With no transfer running, a video without a ttl opens when tapped
                            // outside its bounds. Every other tap turns auto-play on and releases
                            // the holder's files.
                            if (this instanceof ModelVideoView && !((ModelVideoView) this).getBounds().contains(x, y)
                                    && binder.getTtl() <= 0) {
                                openAttachmentFile();
                                return true;
                            }
                            attachmentController.setAutoPlay(true);
                            attachmentController.releaseFiles();
                        }
                        break;
                    case 4:
                        openAttachmentFile();
                        break;
                    case 15:
                        // State 15 pauses playback for voice and opens the file for every other
                        // view. State 16 opens for video and pauses for voice, and does nothing
                        // for other subclasses.
                        if (this instanceof ModelVoiceView) {
                            PlayerManager.getInstance().pause();
                        } else {
                            openAttachmentFile();
                        }
                        break;
                    case 16:
                        if (this instanceof ModelVideoView) {
                            openAttachmentFile();
                        } else if (this instanceof ModelVoiceView) {
                            PlayerManager.getInstance().pause();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        return false;
    }

    public boolean isCachedPlaybackEnabled() {
        // Requires both performance flag 32 and the cache setting. isPreviewEnabled applies the
        // same test.
        return Performance.isFlagEnabled(32) && SettingsManager.getInstance().isCacheEnabled();
    }

    @Override
    public void onUnbindView(@NonNull View trackView) {
        super.onUnbindView(trackView);
        if (getAttachment3() == null) {
            return;
        }
        //仍附着在窗口上时不释放
        if (isAttachedToWindow2()) {
            return;
        }
        // The flag is reset so the next bind draws its first icon without animation. The ring is
        // dropped and the holder is detached, so a recycled view starts clean.
        pendingInitialIcon = true;
        progressView = null;
        attachmentController.detachFromView(this.binder, supportsDirectOpen());
    }

    protected boolean isPreviewEnabled() {
        return Performance.isFlagEnabled(32) && SettingsManager.getInstance().isCacheEnabled();
    }

    @Override
    public void onBlocked() {
        LogUtils.debug(logTag, "onStreamBlocked: " + binder.toString());
    }

    protected boolean isAutoPlayEnabled() {
        // Wifi state 1 uses the alt settings, state 0 uses the cache settings, and any other value
        // disables auto-play. isAutoDownloadEnabled follows the same pattern.
        if (NetworkUtil.getWifiState() == 1) {
            return isAltPlaybackEnabled();
        } else if (NetworkUtil.getWifiState() == 0) {
            return isCachedPlaybackEnabled();
        }
        return false;
    }

    protected boolean isAutoDownloadEnabled() {
        if (NetworkUtil.getWifiState() == 1) {
            return isAltPreviewEnabled();
        } else if (NetworkUtil.getWifiState() == 0) {
            return isPreviewEnabled();
        }
        return false;
    }

    @Override
    public void onCancel() {
        LogUtils.debug(logTag, "onCancel: " + binder.toString());
        if (progressView != null) {
            // Icon 3 with isPlaying true, plus a pressed state. This call also clears
            // pendingInitialIcon.
            updateProgressIcon(3, false, true);
            progressView.setPressed(true, true);
        }
    }

    @Override
    public void onPause() {
        updateProgressIcon(0, false, true);
    }

    @Override
    public void onPlay() {
        updateProgressIcon(1, false, true);
    }

    @Override
    public void onProgress(float progress) {
        // Progress is ignored once the file is openable, so a late callback cannot replace the
        // open-state icon.
        if (isOpenable()) {
            return;
        }
        if (progressView != null) {
            updateProgressIcon(3, true, true);
            progressView.setDrawBackground(true);
            // Progress moves the icon to 3 with downloading set, keeps the background and animates
            // the new value.
            progressView.setProgress(progress, true);
        }
    }

    @Override
    @CallSuper
    public void onStreamPlaying() {
        LogUtils.debug(logTag, "onStreamPlaying: " + binder.toString());
        onPlay();
    }

    public boolean isAltPlaybackEnabled() {
        return Performance.isFlagEnabled(32) && SettingsManager.getInstance().isAltEnabled();
    }

    protected boolean isAltPreviewEnabled() {
        return Performance.isFlagEnabled(32) && SettingsManager.getInstance().isAltEnabled();
    }

    @Override
    public boolean onInnerTouch(MessageItemModel messageItemModel, MotionEvent event) {
        if (getMessageCell() == null) {
            return false;
        }
        boolean pass = true;
        List<MessageInnerView> innerViews = messageItemModel.getInners();
        // The loop stops at the first inner whose rect contains the point. A MediaGroupView never
        // matches. Example: inners [MediaGroupView, image containing the point] give pass true on
        // the image, so onItemClick fires. If no inner matches, pass ends false.
        for (MessageInnerView view : innerViews) {
            if (view instanceof MediaGroupView) {
                pass = false;
            } else {
                if (view.getRect().contains((int) event.getX(), (int) event.getY())) {
                    pass = true;
                } else {
                    pass = false;
                }
            }
            if (pass) {
                break;
            }
        }
        if (pass) {
            getMessageCell().onItemClick(messageItemModel);
        }

        return pass;
    }

    boolean isTouchOnProgress(MotionEvent ev) {
        if (progressView == null) {
            return false;
        }
        // 进度区域尚无尺寸时视为命中
        if (progressView.getProgressRect().width() == 0 || progressView.getProgressRect().height() == 0) {
            return true;
        }

        float x = ev.getX();
        float y = ev.getY();
        return progressView.getProgressRect().contains(x, y);
    }

    @Override
    public boolean setPlaying(boolean isPlaying) {
        // The request is refused when the holder has a pending status with auto-play on, or
        // reports an error code above 1. When the caller asked to play, icon 2 is drawn before
        // returning false.
        if ((attachmentController.hasPendingStatus() && attachmentController.isAutoPlay())
                || attachmentController.getErrorCode() > 1) {
            if (isPlaying) {
                updateProgressIcon(2, false, true);
            }
            return false;
        }
        // success becomes true only when a download request or a fast path was actually started.
        // Icon 2 is shown when the caller wanted playback but neither ran.
        boolean success = false;
        if (isAutoPlayEnabled()) {
            translateAttachment(false);
            success = true;
        }
        // When both auto modes apply, success stays true from translateAttachment's request even
        // if tryFastPath returns false.
        if (isAutoDownloadEnabled()) {
            success = tryFastPath(false) || success;
        }
        if (!success && isPlaying) {
            updateProgressIcon(2, false, true);
        }
        return success;
    }

    boolean handleStateTap() {
        DefaultImplMessage extras = binder.getContent();
        // The test is strict. Example: trigger 1,000 ms, ttl 3 s and server time 5,000 ms give a
        // delta of 4,000 > 3,000, so a sync request for this message is posted, a toast is shown
        // and the tap is consumed.
        if (extras.getTtl() > 0 && extras.getTriggerTTLTime() > 0) {
            long serverTime = TcpClient.getInstance(extras.userId).getServerTime();
            long delta = serverTime - extras.getTriggerTTLTime();
            if (delta > extras.getTtl() * (long) MILLIS_PER_SECOND) {
                // 阅后即焚已过期，同步消息并提示
                AppEventPoster.postObjectEvent(extras.userId, new MessageEventData.MsgSyncRequest(true,
                        Collections.singletonList(extras), null, null));
                PopTipUtils.showShortToast(getLocalizedString(R.string.browse_media_had_been_destroy));
                return true;
            }
        }
        // In the first group the tap passes on, with a toast only for codes above 1. Codes 2 and
        // 11 show a toast and consume the tap. Code 4 on a failed message shows a toast and sends
        // the media-group event, but passes the tap on. Code 7 on a failed message sends the
        // event, and the tap is always consumed. Code 13 on a failed message shows a toast and
        // deletes the message, and the tap is always consumed. Any other code throws
        // IllegalStateException.
        switch (attachmentController.getErrorCode()) {
            case -1:
            case 0:
            case 1:
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 16:
                if (attachmentController.getErrorCode() > 1) {
                    PopTipUtils.showShortToast(FileError.getErrorMessage(attachmentController.getErrorCode()));
                }
                return false;
            case 2:
            case 11:
                PopTipUtils.showShortToast(FileError.getErrorMessage(attachmentController.getErrorCode()));
                return true;
            case 4:
                if (binder.getMsgStatusEnum() == MsgStatusEnum.fail.getValue()) {
                    PopTipUtils.showShortToast(FileError.getErrorMessage(attachmentController.getErrorCode()));
                    ((MessageItemModel) binder).sendMediaGroupEvent((MessageItemModel) binder);
                }
                return false;
            case 7:
                if (binder.getMsgStatusEnum() == MsgStatusEnum.fail.getValue()) {
                    ((MessageItemModel) binder).sendMediaGroupEvent((MessageItemModel) binder);
                }
                return true;
            case 13:
                if (binder.getMsgStatusEnum() == MsgStatusEnum.fail.getValue()) {
                    PopTipUtils.showShortToast(FileError.getErrorMessage(attachmentController.getErrorCode()));
                    binder.deleteMessage();
                }
                return true;
            default:
                throw new IllegalStateException("Unexpected value: " + attachmentController.getErrorCode());
        }
    }

    boolean isCompleted() {
        return attachmentController.isStateTwo();
    }

    @Override
    public void onStop() {
        LogUtils.debug(logTag, "onNormal: " + binder.toString());
    }

    protected boolean supportsDirectOpen() {
        return false;
    }

    @Override
    public void updateMaxWidth(int maxWidth) {
        // Only the right edge changes: it becomes left plus maxWidth, while left, top and bottom
        // are kept.
        rect.set(rect.left, rect.top, rect.left + maxWidth, rect.bottom);
    }

    @SuppressLint("SwitchIntDef")
    boolean isFailedState() {
        int state = attachmentController.getErrorCode();
        switch (state) {
            case 2:
            case 11:
                return true;
            default:
                return false;
        }
    }

    boolean isOpenable() {
        // State 4 is the one that makes openAttachmentFile act and makes onProgress ignore
        // updates.
        return getTransferState() == 4;
    }

    boolean isLoading() {
        return attachmentController.hasPendingStatus();
    }

    protected boolean isWaiting() {
        return attachmentController.isStateZero();
    }

    final boolean isPlayingState() {
        // getTransferState is evaluated up to three times here, once per compared state.
        return getTransferState() == 3 || getTransferState() == 14 || getTransferState() == 16;
    }
}
