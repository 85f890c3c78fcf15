/*
 * Control overlay drawn over one image or video in the message media browser. It holds a top bar
 * (close, index, scale, menu), a bottom bar (seek bar, play, fast seek, edit, forward, OCR),
 * sender and time info, download controls and a burn-after-reading countdown. setData binds a
 * VideoImageBean and runs a fixed chain: layout by type, download state, conversation lookup, edit
 * button, menu button, then conversation-flag watching. Download callbacks are matched to the
 * current bean by server file id before any views change. While contentView plays, video progress
 * is polled every 500 ms through progressUpdater.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventCenter;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.TimeUtils;
import com.im.R;
import com.im.chat.MessageForwardHelper;
import com.im.chat.chathistorycontent.ChatHistoryContentActivity;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.BrowseDownloadView;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseState;
import com.im.chat.chathistorycontent.imagebrowse.MediaBrowseUtils;
import com.im.chat.chathistorycontent.imagebrowse.MessageRules;
import com.im.chat.chathistorycontent.imagebrowse.PlayVideoView;
import com.im.chat.chathistorycontent.imagebrowse.VPGestureView;
import com.im.chat.chathistorycontent.imagebrowse.childiview.BrowseBtmButton;
import com.im.chat.chathistorycontent.imagebrowse.childiview.BrowseBundleDialog;
import com.im.chat.chathistorycontent.imagebrowse.childiview.MediaShareHelper;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo.FloatVideoManager;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo.PlayConfig;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview.CaptionView;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview.MediaCaptionView;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview.MsgVideoSeekBar;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview.OcrScanView;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview.SpeedChooseAdapter;
import com.im.chat.chathistorycontent.imagebrowse.ocr.OcrEngineManager;
import com.im.chat.chathistorycontent.imagebrowse.ocr.ui.OcrResultDialog;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chathistorycontent.manager.MsgForwardHelper;
import com.im.chat.chathistorycontent.swipeItem.DeleteMessageDialog;
import com.im.chat.chatwindow.ScheduledMessageActivity;
import com.im.chat.chatwindow.base.CallResourceHelper;
import com.im.chat.chatwindow.helper.input.DraftManager;
import com.im.chat.chatwindow.helper.ConversationFlagHelper;
import com.im.chat.chatwindow.widgets.ChatTtlView;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.discussion.entity.DiscussionSendInfo;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.ttl.MessageTtlManager;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.media.file.browser.FileDetailDialog;
import com.im.common.media.file.browser.FileInfoDetail;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.network.tcp.TcpClient;
import com.im.common.qrcode.QrCodeHandler;
import com.im.common.qrcode.QrCodeUtil;
import com.im.common.string.StringUtils2;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.contact.model.IContact;
import app.util.CooldownFormatter;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MsgBrowseMaskView extends FrameLayout {

    /**
     * Subscription key base for the group-permission event. Attach and detach both append userId,
     * so the same key is subscribed and unsubscribed.
     */
    private static final String eventKeyPrefix = EventCenter.makeKey(DraftManager.class, DraftManager.class.getSimpleName());
    private final String tag = MsgBrowseMaskView.class.getSimpleName();
    /**
     * Read once at construction. It keys slow-send and permission checks, event routing, OCR
     * engine lookup and the message sender.
     */
    final int userId = (int) UserAccountManager2.getInstance().getUserId();
    @BindView(com.dorlalor.im.R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_browse_index)
    TextView tvBrowseIndex;
    @BindView(R.id.iv_scale)
    ImageView ivScale;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.fl_mask_top)
    ConstraintLayout flMaskTop;
    @BindView(R.id.fl_index)
    FrameLayout flIndex;
    @BindView(R.id.videoSeekBar)
    MsgVideoSeekBar videoSeekBar;
    @BindView(R.id.tv_time_elapse)
    TextView tvTimeElapse;
    @BindView(R.id.tv_time_remain)
    TextView tvTimeRemain;
    @BindView(R.id.iv_fast_backward)
    ImageView ivFastBackward;
    @BindView(R.id.iv_video_switch)
    ImageView ivVideoSwitch;
    @BindView(R.id.iv_fast_forward)
    ImageView ivFastForward;
    @BindView(R.id.iv_rotate)
    ImageView ivRotate;
    @BindView(R.id.iv_edit)
    ImageView ivEdit;
    @BindView(R.id.iv_forward)
    ImageView ivForward;
    @BindView(R.id.ll_video_monopoly)
    LinearLayout llVideoMonopoly;
    @BindView(R.id.fl_btm_control)
    FrameLayout flBtmControl;
    @BindView(R.id.ll_mask_btm)
    LinearLayout mBottomContainer;
    @BindView(R.id.caption)
    MediaCaptionView mCaptionView;
    @BindView(R.id.iv_ocr)
    ImageView mOcrIcon;
    @BindView(R.id.ocr_scan_view)
    OcrScanView mScanView;
    @BindView(R.id.ll_image_monopoly)
    LinearLayout mImageSenderInfoLayout;
    @BindView(R.id.tv_sender)
    EmojiAppCompatTextView tvSender;
    @BindView(R.id.tv_receive_time)
    TextView tvReceiveTime;
    @BindView(R.id.tv_download_progress)
    TextView tvDownloadProgress;
    MediaBrowserAdapter browseCallback;
    /**
     * Shows the media itself. It is not assigned in this class, and most playback calls null-check
     * it before use.
     */
    MsgBrowseContentView contentView;
    private final int fastSeekThreshold;
    private final int fastSeekStepMs;
    /**
     * Format strings with one placeholder; getDownloadBtmContent fills it with the formatted file
     * size.
     */
    private final String originPicText;
    private final String originVideoText;
    /**
     * Cached by K0 for the first bean that resolves a conversation and reused for later beans. P,
     * e0 and A0 read it.
     */
    private Conversation conversation = null;
    /**
     * Taken from MessageRules.isConversationOwnedByMe in K0 and passed to isRetractable when N
     * builds the delete options.
     */
    private boolean isRestricted = false;
    /**
     * Set in K0 from MsgForwardHelper.isAnonymousConversation; when true, the forward button is
     * hidden.
     */
    private boolean isGroupDisabled = false;
    private boolean allowEdit = false;
    /**
     * Read by SendMessageTask and by W to tell whether an edited image goes into a discussion.
     */
    DiscussionSendInfo discussionInfo = null;
    /**
     * Tri-state. Null means no scan yet for the current bean, empty means scanned with nothing
     * found, and non-empty holds the decoded text. setData resets it to null.
     */
    private String qrCodeContent = null;
    private BrowseBtmButton bottomButton;
    private BrowseDownloadView downloadView;
    private ChatTtlView ttlView;
    private VPGestureView gestureView;
    private VideoImageBean mediaBean;
    /**
     * Overflow menu popup, built lazily by c0 the first time A0 runs and then reused.
     */
    private PopupWindow menuWindow;
    private CommonDialog overlayDialog;
    private ViewGroup rootLayout;
    /**
     * Watches conversation flags for the dialog chosen in O0. It is replaced when the dialog
     * changes and unregistered on detach.
     */
    private ConversationFlagHelper forwardHelper;
    /**
     * Playback speed shown in the menu. It starts at 1x, or takes the value from PlayConfig, and
     * changes through k0.
     */
    private float playbackSpeed = 1f;
    /**
     * loopPlay is toggled from the menu and copied into PlayConfig by E0. scheduleMode hides
     * forwarding and changes where view-in-chat navigates.
     */
    private volatile boolean loopPlay = false, scheduleMode = false;
    private PopupWindow speedMenuWindow;
    /**
     * Set per bean in setData; when true, the edit button and the menu button are hidden.
     */
    private volatile boolean isQuickReply = false;

    private final int  CLICK_INTERVAL =500;
    /**
     * Kept as a single instance so cancelProgressUpdate() can cancel it by identity with removeCallbacks.
     */
    private final Runnable progressUpdater = () -> j0();

    private final MsgVideoSeekBar.SeekListener seekBarListener = new MsgVideoSeekBar.SeekListener() {
        @Override
        public void onSeeking(int progress) {
            int totalDuration = (int) mediaBean.getDuration();
            // Remaining time is computed in whole seconds. For example, a 65400 ms video dragged
            // to 12600 ms gives round(65.4) − round(12.6) = 65 − 13 = 52, shown as 52000 ms.
            T0(progress,
                    (Math.round(totalDuration / 1000f) - Math.round(progress / 1000f)) * 1000);
        }

        @Override
        public void onSeekEnd(int progress) {
            // The player moves only when the drag ends; during the drag only the time labels
            // change.
            contentView.onPositionChanged(progress);
        }
    };



    /**
     * playConfig may be null, which keeps loop off and speed at 1x. d0 runs last because it
     * inflates and binds the views that later calls use.
     */
    public MsgBrowseMaskView(Context context, VPGestureView gestureView, boolean allowEdit, PlayConfig playConfig, DiscussionSendInfo discussionInfo, boolean scheduleMode) {
        super(context);
        // Videos whose duration rounds to at least 30 s get fast-seek buttons, and each tap jumps
        // 15000 ms.
        this.fastSeekThreshold = 30;
        this.fastSeekStepMs = 15000;
        this.originPicText = ApplicationUtil.getResString(R.string.download_pic_origin);
        this.originVideoText = ApplicationUtil.getResString(R.string.video_show_origin);
        this.gestureView = gestureView;
        this.allowEdit = allowEdit;
        this.discussionInfo = discussionInfo;
        this.scheduleMode = scheduleMode;


        if (playConfig != null) {
            this.loopPlay = playConfig.loopPlay;
            this.playbackSpeed = playConfig.speed;
        }
        d0(context);
    }

    /**
     * Shows the overflow menu after recomputing each item's visibility for the current bean. Save
     * needs a local file and scan needs a found QR code. Forward is dropped for one-to-one burn
     * messages, in schedule mode and for certified contacts. Delete is dropped for combined inner
     * messages, and loop and speed show only for video.
     */
    private void A0() {
        if (menuWindow == null) {
            c0();
        }
        RelativeLayout itemSave = menuWindow.getContentView().findViewById(R.id.item_save_album);
        RelativeLayout itemLoop = menuWindow.getContentView().findViewById(R.id.item_loop_play);
        RelativeLayout itemScanQr = menuWindow.getContentView().findViewById(R.id.item_scan_qr);
        RelativeLayout itemDelete = menuWindow.getContentView().findViewById(R.id.item_delete);
        RelativeLayout itemSpeed = menuWindow.getContentView().findViewById(R.id.item_play_speed);
        View itemForward = menuWindow.getContentView().findViewById(R.id.item_forward);
        itemSave.setVisibility(TextUtils.isEmpty(mediaBean.getFilePath()) ? GONE : VISIBLE);
        itemScanQr.setVisibility(TextUtils.isEmpty(qrCodeContent) ? GONE : VISIBLE);
        itemDelete.setVisibility(View.VISIBLE);
        itemLoop.setVisibility(View.GONE);
        itemSpeed.setVisibility(View.GONE);
        if (mediaBean != null) {
            DefaultImplMessage msg = mediaBean.getMsg();
            // A burn-after-reading message in a one-to-one chat can be neither forwarded nor
            // saved; group chats keep both items.
            if (msg != null && msg.getTtl() > 0) {
                if (conversation != null && !conversation.isGroupChat()) {
                    itemForward.setVisibility(View.GONE);
                    itemSave.setVisibility(View.GONE);
                }
            }
            if (scheduleMode || MessageRules.isSessionContactCertified(msg)) {
                itemForward.setVisibility(View.GONE);
            }
            // Once O0 has attached a helper, conversation flags can grey out items that are still
            // visible. Hidden items are left alone.
            if (forwardHelper != null) {
                if (itemSave.getVisibility() == View.VISIBLE) {
                    boolean saveDisabled = !forwardHelper.isHidden();
                    forwardHelper.applyEnabledState(itemSave, saveDisabled);
                }
                if (itemForward.getVisibility() == View.VISIBLE) {
                    boolean forwardDisabled = !forwardHelper.isSilenced();
                    forwardHelper.applyEnabledState(itemForward, forwardDisabled);
                }
            }
            if (msg != null && msg.isCombinedInnerMessage()) {
                itemDelete.setVisibility(View.GONE);
            }
            // The loop item's label is child 0 and its icon is child 1, the same order R0 uses.
            TextView tvLoopPlayContent = (TextView) itemLoop.getChildAt(0);
            ImageView ivLoopPlayIcon = (ImageView) itemLoop.getChildAt(1);
            if (tvLoopPlayContent != null) {
                // The label and icon name the action a tap would take: with loop on, the item
                // offers to turn it off.
                String stringRes = ApplicationUtil.getResString(loopPlay ? R.string.repaly_turn_off : R.string.repaly_turn_on);
                tvLoopPlayContent.setText(stringRes);
            }
            if (ivLoopPlayIcon != null) {
                int drawableRes = loopPlay ? R.drawable.video_loop_disable : R.drawable.video_loop_enable;
                ivLoopPlayIcon.setImageResource(drawableRes);
            }
            // File type 1 is a video
            if (mediaBean.getFileType() == VideoImageBean.TYPE_VIDEO) {
                itemLoop.setVisibility(View.VISIBLE);
                itemSpeed.setVisibility(View.VISIBLE);
                ImageView ivSpeedIcon = itemSpeed.findViewById(R.id.item_play_speed_img);
                // Exact float compares match the literal speeds from B0's list; a speed equal to
                // none of them leaves the icon unchanged.
                if (playbackSpeed == 0.5f) {
                    ivSpeedIcon.setImageResource(R.drawable.media_browse_menu_icon_speed_05);
                } else if (playbackSpeed == 1.0f) {
                    ivSpeedIcon.setImageResource(R.drawable.media_browse_menu_icon_speed_10);
                } else if (playbackSpeed == 1.5f) {
                    ivSpeedIcon.setImageResource(R.drawable.media_browse_menu_icon_speed_15);
                } else if (playbackSpeed == 2.0f) {
                    ivSpeedIcon.setImageResource(R.drawable.media_browse_menu_icon_speed_20);
                }
            }
        }
        // Anchored under the menu icon and shifted 215 dp to the left.
        PopupWindowCompat.showAsDropDown(menuWindow, ivMenu, -BaseAndroidUtilities.dp(215f), 0, Gravity.BOTTOM);
        // Runs after the menu is shown, so a background QR decode can reveal the scan item while
        // the menu is open.
        q0();
    }

    /**
     * Builds the speed picker on first use with four fixed speeds, 0.5x to 2.0x, then shows it 12
     * dp lower than the main menu. Choosing a speed goes to k0; the back button goes to l0, which
     * reopens the main menu.
     */
    private void B0() {
        if (speedMenuWindow == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.media_msg_browse_speed_menu, null);
            speedMenuWindow = new PopupWindow(view, ApplicationUtil.getDimensionInt(R.dimen.dp_250), ViewGroup.LayoutParams.WRAP_CONTENT);
            speedMenuWindow.setFocusable(true);
            speedMenuWindow.setOutsideTouchable(true);
            RecyclerView recyclerView = view.findViewById(R.id.speed_list);
            ArrayList<SpeedChooseAdapter.SpeedItem> speeds = new ArrayList<>();
            speeds.add(new SpeedChooseAdapter.SpeedItem("0.5x", 0.5f));
            speeds.add(new SpeedChooseAdapter.SpeedItem("1.0x", 1.0f));
            speeds.add(new SpeedChooseAdapter.SpeedItem("1.5x", 1.5f));
            speeds.add(new SpeedChooseAdapter.SpeedItem("2.0x", 2.0f));
            SpeedChooseAdapter adapter = new SpeedChooseAdapter(speeds);
            adapter.setSelectedSpeed(playbackSpeed);
            adapter.setOnItemClickListener((item, position) -> k0(item, position));
            recyclerView.setAdapter(adapter);
            View backBtn = view.findViewById(R.id.speed_back);
            backBtn.setOnClickListener(clickedView -> l0(clickedView));
        }
        PopupWindowCompat.showAsDropDown(speedMenuWindow, ivMenu, -BaseAndroidUtilities.dp(215f), BaseAndroidUtilities.dp(12f), Gravity.BOTTOM);
    }

    /**
     * Shows or hides the video controls; deleted media never shows them. Fast seek needs a
     * duration that rounds to at least fastSeekThreshold seconds: 29600 ms rounds to 30 and
     * qualifies, 29400 ms rounds to 29 and does not. The OCR icon is hidden here; z0 decides it
     * for images.
     */
    private void C0(boolean show) {
        boolean visible = show && !mediaBean.isDeletedFromServer() && !mediaBean.isDeleted();
        llVideoMonopoly.setVisibility(visible ? VISIBLE : GONE);
        ivVideoSwitch.setVisibility(visible ? VISIBLE : GONE);
        ivScale.setVisibility(visible ? VISIBLE : GONE);
        mOcrIcon.setVisibility(GONE);
        boolean isLongVideo = Math.round(mediaBean.getDuration() / 1000f) >= fastSeekThreshold;
        if (isLongVideo) {
            ivFastForward.setVisibility(visible ? VISIBLE : GONE);
            ivFastBackward.setVisibility(visible ? VISIBLE : GONE);
        } else {
            ivFastForward.setVisibility(isLongVideo ? VISIBLE : GONE);
            ivFastBackward.setVisibility(isLongVideo ? VISIBLE : GONE);
        }
    }

    /**
     * Creates the centred 154 by 31 dp download button once and adds it to the bottom control
     * frame, hidden. d0 calls this before any bean is bound, and L later decides whether it shows.
     */
    private void E() {
        if (bottomButton == null) {
            bottomButton = new BrowseBtmButton(getContext());
            LayoutParams layoutParams = new LayoutParams(ApplicationUtil.getDimensionInt(R.dimen.dp_154), ApplicationUtil.getDimensionInt(R.dimen.dp_31));
            layoutParams.gravity = Gravity.CENTER;
            flBtmControl.addView(bottomButton, layoutParams);
            bottomButton.setVisible(false);
            F();
        }
    }

    /**
     * Hands the current video to the floating player and then finishes the browse activity. The
     * current position is copied into the bean first so it travels with it.
     */
    private void E0() {
        PlayVideoView videoView = null;
        if (mediaBean.getVideoView() instanceof PlayVideoView) {
            videoView = (PlayVideoView) mediaBean.getVideoView();
            mediaBean.setCurProgress(videoView.getCurProgress());
        }
        PlayConfig playConfig = new PlayConfig();
        // autoPlay is true when no PlayVideoView is attached or the video was playing, so a paused
        // video stays paused.
        playConfig.autoPlay = videoView == null || videoView.isPlaying();
        playConfig.loopPlay = this.loopPlay;
        playConfig.speed = playbackSpeed;
        playConfig.isPortrait = StatusBarUtil.isPortrait(getContext());
        FloatVideoManager.getInstance().show(mediaBean, playConfig);
        if (getContext() instanceof MsgMediaBrowseActivity) {
            ((MsgMediaBrowseActivity) getContext()).finish();
        }
    }

    private void F() {
        bottomButton.setOnClickListener(view -> f0(view));
    }

    private void F0(boolean show) {
        if (show) {
            DefaultImplMessage imMessage = mediaBean.getMsg();
            if (imMessage == null || imMessage.getCaptionBean() == null) {
                return;
            }
            String captionContent = imMessage.getCaptionBean().getContent();
            if (!TextUtils.isEmpty(captionContent)) {
                mCaptionView.setVisibility(VISIBLE);
                mCaptionView.setCaption(captionContent, imMessage.getCaptionBean().getInnerTextEntityList(), imMessage.userId);
                return;
            }
            mCaptionView.setVisibility(GONE);
        } else {
            mCaptionView.setVisibility(GONE);
        }
    }

    /**
     * Creates the round download progress view once, centred on the root layout and hidden. R(0)
     * supplies its state icon, and a tap cancels the download through g0.
     */
    private void G() {
        if (downloadView == null) {
            downloadView = new BrowseDownloadView(getContext());
            downloadView.setVisible(false);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            downloadView.setSize(BaseAndroidUtilities.dp2(23f));
            downloadView.setImageDrawable(getResources().getDrawable(R.drawable.chat_msg_circle_light_back));
            Drawable drawable = R(0);
            downloadView.setStateDrawable(drawable, true, true);
            downloadView.setVisible(false);
            rootLayout.addView(downloadView, layoutParams);
            downloadView.setOnClickListener(view -> g0(view));
        }
    }

    /**
     * Posts the bottom button's percent to the main thread, where m0 applies it.
     */
    private void G0(int progress) {
        ApplicationUtil.runOnMain(() -> m0(progress));
    }

    /**
     * Sets up the burn-after-reading countdown, at most once per mask view, for ttl messages in
     * one-to-one chats. An incoming message starts its ttl in MessageTtlManager and posts a
     * self-destroy event for the dialog. An outgoing one without a trigger time binds an empty
     * TtlInfo(-1). On expiry the activity finishes through Q(false). The browse index is hidden
     * for every ttl message, group ones included.
     */
    private void H() {
        if (ttlView == null && mediaBean.getMsg() != null
                && mediaBean.getMsg().getTtl() > 0) {
            DefaultImplMessage imMessage = mediaBean.getMsg();
            Conversation sessionConversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(mediaBean.getMsg().getDialogId(), true);
            if (sessionConversation != null && !sessionConversation.isGroupChat()) {
                Context context = getContext();
                ttlView = new ChatTtlView(context);
                long triggerTime = imMessage.getTriggerTTLTime();
                long currentTime = TcpClient.getInstance(imMessage.userId).getServerTime();
                // Download state decides whether an incoming message's countdown can start now.
                DownloadTask downloadTask = MediaBrowseUtils.getFileTranslateTask(MediaBrowseUtils.getServerFileId(mediaBean, false));
                // Download state 3 means the file is complete
                boolean isDownloadCompleted =
                        downloadTask != null && downloadTask.getState() == 3;
                // Start time is the stored trigger time if set. Otherwise it is the server time
                // now when the file is downloaded and the message is incoming, else 0. For
                // example, with trigger 0, state 3 and an incoming message, it starts now; the
                // same message sent by this user gets 0.
                ttlView.bindModel(new ChatTtlView.TtlInfo(imMessage.getDialogId(),
                        imMessage.getMsgServerId(),
                        imMessage.getTtl(),
                        triggerTime > 0L ? triggerTime : (isDownloadCompleted
                                && imMessage.getDirect() == MsgDirectionEnum.In.ordinal()) ? currentTime : 0L, imMessage.getMsgType()));
                LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, ApplicationUtil.getDimensionInt(R.dimen.dp_23), 0, 0);
                flIndex.addView(ttlView, layoutParams);
                if (imMessage.getDirect() == MsgDirectionEnum.In.ordinal()) {
                    MessageTtlManager.getInstance(CurrentUser.getUserId()).startTtl(imMessage, currentTime, true, false);
                    ttlView.setVisibility(View.VISIBLE);
                    EventCenter.Event event = new EventCenter.Event(userId);
                    event.payload = imMessage;
                    event.target = imMessage.getDialogId() + "-UI-RECEIVED-MEDIA-MSG-SELF-DESTROY";
                    event.topic = EventCenter.makeKey(MsgBrowseMaskView.class, imMessage.getDialogId());
                    EventCenter.getInstance().post(event);
                } else if (triggerTime > 0L) {
                    ttlView.setVisibility(View.VISIBLE);
                } else {
                    ttlView.bindModel(new ChatTtlView.TtlInfo(-1));
                }
                ttlView.setDelegate(new ChatTtlView.ExpireListener() {
                    @Override
                    public void onExpired() {
                        Q(false);
                    }
                });
                // Forwarding is hidden whenever a one-to-one countdown view is created.
                ivForward.setVisibility(View.GONE);
            }
            setBrowseIndexVisibility(false);
        }
    }

    /**
     * Sets the seek bar's buffered bar; j0 passes either the buffered position or the full
     * duration.
     */
    private void H0(int bufferPercentage) {
        this.videoSeekBar.setBufferedProgress(bufferPercentage);
    }

    /**
     * Resolves the bean's conversation only while none is cached. It caches it together with
     * isGroupDisabled and isRestricted, so later beans keep the first result. Forward is hidden
     * for anonymous conversations, for schedule mode and for certified contacts. A null bean or
     * message returns before the mask is made visible.
     */
    private void K0() {
        if (mediaBean == null) {
            return;
        }
        if (mediaBean.getMsg() == null) {
            return;
        }
        if (conversation == null) {
            conversation = ConversationRouter.getInstance(CurrentUser.getUserId())
                    .getConversation(mediaBean.getMsg().getDialogId(), false);
            isGroupDisabled = MsgForwardHelper.isAnonymousConversation(conversation);
            boolean isGroupManager = MessageRules.isConversationOwnedByMe(conversation);
            isRestricted = isGroupManager;
            if (isGroupDisabled || scheduleMode) {
                ivForward.setVisibility(View.GONE);
            } else if (mediaBean.getMsg() != null && MessageRules.isSessionContactCertified(mediaBean.getMsg())) {
                ivForward.setVisibility(View.GONE);
            }
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Picks the download controls from the bean's download task. A finished task records the saved
     * path and hides both controls. For a running or queued image, the round view shows if
     * auto-download allows the size; otherwise the bottom button shows. Videos hide both controls.
     * With no task, images get the bottom button with the original size. Sender info shows only
     * while the bottom button is hidden.
     */
    private void L() {
        String taskKey = MediaBrowseUtils.getServerFileId(mediaBean, false);
        DownloadTask downloadTask = MediaBrowseUtils.getFileTranslateTask(taskKey);

        // Download states: 3 complete, 2 downloading; file types: 2 image
        if (downloadTask != null && downloadTask.getState() == 3) {
            mediaBean.setFilePath(downloadTask.getSavePath());
            downloadView.setVisible(false);
            bottomButton.setVisible(false);
            if (mediaBean.getFileType() == VideoImageBean.TYPE_IMAGE) {
                mImageSenderInfoLayout.setVisibility(VISIBLE);
            }
        } else if (downloadTask != null) {
            if (mediaBean.getFileType() == VideoImageBean.TYPE_IMAGE) {
                if (MediaBrowseUtils.canAutoDownloadFile(mediaBean.getSize(), mediaBean.getMsg())) {
                    downloadView.setVisible(true);
                    downloadView.setProgress(downloadTask.getSpeed(), true);
                    bottomButton.setVisible(false);
                    mImageSenderInfoLayout.setVisibility(VISIBLE);
                } else {
                    downloadView.setVisible(false);
                    bottomButton.setVisible(true);
                    if (downloadTask.getState() == 2) {
                        // getSpeed is treated as a fraction from 0 to 1 here, so 0.42 becomes 42.
                        bottomButton.setProgress((int) (downloadTask.getSpeed() * 100));
                    } else {
                        bottomButton.setContent(getDownloadBtmContent());
                    }
                    mImageSenderInfoLayout.setVisibility(GONE);
                }
            } else {
                downloadView.setVisible(false);
                bottomButton.setVisible(false);
            }
            // A task of type 11 switches to the image layout through v0 and hides both controls.
            if (downloadTask.getType() == 11) {
                v0();
            }
        } else {
            downloadView.setVisible(false);
            bottomButton.setVisible(false);
            if (mediaBean.getFileType() == VideoImageBean.TYPE_IMAGE) {
                bottomButton.setVisible(true);
                String content = getDownloadBtmContent();
                bottomButton.setContent(content);
                mImageSenderInfoLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Opens the floating player at once if overlay permission is granted. Otherwise it asks with a
     * dialog whose positive button opens the system permission screen with REQUEST_CODE. From
     * Android M on the dialog also has a deny button; before M it has only confirm. The grant
     * result goes to the hosting activity's onActivityResult, not to this view.
     */
    private void M(View anchorView) {
        if (anchorView == null) {
            return;
        }
        // The anchor's context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) anchorView.getContext();
        final Context context = anchorView.getContext();
        boolean hasPermission = OverlayPermissionHelper.canDrawOverlays(context);
        if (hasPermission) {
            E0();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                overlayDialog = new CommonDialog.Builder(context)
                        .setMessageRes(R.string.macall_overlay_permission_confirm)
                        .setRightButtonAction(R.string.common_allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = OverlayPermissionHelper.getOverlayPermissionIntent(activity);
                                if (intent != null) {
                                    try {
                                        // Launching the settings screen can throw, for example
                                        // with ActivityNotFoundException; the error is logged and
                                        // a toast is shown.
                                        activity.startActivityForResult(intent, REQUEST_CODE);
                                    } catch (Exception e) {
                                        LogUtils.error(tag, "1 showOverlayPermissionConfirmDialog onClick: exception " + e.getMessage());
                                        PopTipUtils.showShortToastRes(R.string.macall_permission_error);
                                    }
                                } else {
                                    LogUtils.error(tag, "1 showOverlayPermissionConfirmDialog onClick: error intent == null");
                                }
                            }
                        })
                        .setLeftButtonRes(R.string.common_deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable3(false)
                        .build();
            } else {
                overlayDialog = new CommonDialog.Builder(activity)
                        .setMessageRes(R.string.macall_overlay_permission_confirm)
                        .setRightButtonAction(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = OverlayPermissionHelper.getOverlayPermissionIntent(activity);
                                if (intent != null) {
                                    try {
                                        activity.startActivityForResult(intent, REQUEST_CODE);
                                    } catch (Exception e) {
                                        LogUtils.error(tag, "2 showOverlayPermissionConfirmDialog onClick: exception " + e.getMessage());
                                        PopTipUtils.showShortToastRes(R.string.macall_permission_error);
                                    }
                                } else {
                                    LogUtils.error(tag, "2 showOverlayPermissionConfirmDialog onClick: error intent == null");
                                }
                            }
                        })
                        .setLeftButtonText(null, null)
                        .setCancelable3(false)
                        .build();
            }
            if (overlayDialog != null) {
                overlayDialog.show();
            }
        }
    }

    private void M0(int progress) {
        this.videoSeekBar.setPlayedProgress(progress);
    }

    /**
     * Shows the delete choices for the current message. The wider option is offered only outside
     * schedule mode and when MessageRules.isRetractable allows it for the role in isRestricted. A
     * choice posts a flagged-message event whose flag is the inverse of deleteMost, then a
     * LOCAL_DELETE event carrying the message.
     */
    private void N() {
        if (mediaBean == null || mediaBean.getMsg() == null) {
            return;
        }
        DefaultImplMessage imMessage = mediaBean.getMsg();
        boolean canDeleteMost = !scheduleMode && MessageRules.isRetractable(imMessage, isRestricted);
        DeleteMessageDialog deleteMessageDialog = new DeleteMessageDialog(getContext());
        deleteMessageDialog.showDeleteOptions(new DeleteMessageDialog.DeleteListener() {
            @Override
            public void onChoice(boolean deleteMost) {
                AppEventPoster.postObjectEvent(CurrentUser.getUserId(), new MessageEventData.FlaggedMessage(!deleteMost, mediaBean.getMsg()));
                EventCenter.Event event = new EventCenter.Event(userId);
                event.target = "LOCAL_DELETE";
                event.payload = mediaBean.getMsg();
                // The topic includes the current time in milliseconds, so each post gets its own
                // topic.
                event.topic = MsgBrowseMaskView.this.getClass().getSimpleName() + System.currentTimeMillis();
                EventCenter.getInstance().post(event);
            }
        }, canDeleteMost, false);
    }

    /**
     * Opens the share picker for the given send data. Forwarding to more than one contact shows an
     * option dialog. Completing or cancelling brings the status bar back on Android R and later
     * and requests a new layout. The host context must be MsgMediaBrowseActivity for these casts.
     */
    private void O(List<MsgManager.SendMsgData> messages) {
        MediaShareHelper shareHelper = new MediaShareHelper();
        shareHelper.shareMessages(getContext(), messages, new MediaShareHelper.ShareCallback() {

            @Override
            public void onForwarded(List<IContact> list) {
                if (list == null || list.size() == 0) {
                    return;
                } else {
                    if (list.size() > 1) {
                        PopTipUtils.showActivityOptionDialog((MsgMediaBrowseActivity) getContext(), true);
                    }
                }
            }

            @Override
            public void onCompleted() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    StatusBarUtil.setStatusBarVisible((MsgMediaBrowseActivity) getContext(), true);
                    requestLayout();
                }
            }

            @Override
            public void onCancelled() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    StatusBarUtil.setStatusBarVisible((MsgMediaBrowseActivity) getContext(), true);
                    requestLayout();
                }
            }
        }, true);
    }

    /**
     * Decides whether the edit button shows. It is hidden for quick-reply dialogs and when editing
     * is not allowed. Otherwise it needs a non-GIF image with a message, an existing local file,
     * no local or server deletion, and no one-to-one ttl. In groups, slow send must allow images
     * and the user must have send permission; other chats show it.
     */
    private void P() {
        if (isQuickReply || !this.allowEdit) {
            ivEdit.setVisibility(GONE);
            return;
        }
        if (mediaBean == null
                || mediaBean.getFileType() != VideoImageBean.TYPE_IMAGE
                || mediaBean.getIsGif()
                || mediaBean.getMsg() == null
                || (mediaBean.getMsg().getTtl() > 0
                && conversation != null && !conversation.isGroupChat())
                || TextUtils.isEmpty(mediaBean.getFilePath())
                || !new File(mediaBean.getFilePath()).exists()
                || mediaBean.isDeleted()
                || mediaBean.isDeletedFromServer()) {
            ivEdit.setVisibility(GONE);
            return;
        }
        View rightIcon = ivEdit;
        if (conversation != null
                && conversation.isGroupChat()) {
            if (conversation.isGroupChat()) {
                // Both group checks are keyed by conversation.getReadTime() cast to int.
                boolean inSlowState =
                        SlowSendManager.getInstance(userId).isImageAllowed((int) conversation.getReadTime());
                boolean canSend =
                        GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(userId,
                                (int) conversation.getReadTime());
                rightIcon.setVisibility(inSlowState && canSend ? VISIBLE : GONE);
            }
        } else {
            rightIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Lays out the mask for the bean type. For video it shows the controls, hides image info, and
     * sets the labels to 0 and the full duration. For an image it hides the video controls, shows
     * sender info and OCR when allowed, and reuses the scale icon as a rotate toggle. The caption
     * then follows orientation, and H sets up any ttl countdown.
     */
    private void P0() {
        boolean isPortrait = StatusBarUtil.isPortrait(getContext());
        if (mediaBean.getFileType() == VideoImageBean.TYPE_VIDEO) {
            C0(true);
            z0(false);
            ivScale.setImageResource(R.drawable.video_scale_small);
            // An unknown duration (0 or less) is read from the file on a TaskRunner thread, so the
            // main thread does not wait on the file.
            if (mediaBean.getDuration() <= 0) {
                TaskRunner.execute(new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        int videoDuration = VideoUtil.getVideoDuration(mediaBean.getFilePath());
                        videoSeekBar.setTotalDuration(videoDuration);
                    }
                });
            }
            // The seek bar gets the bean's stored duration, which can still be 0 while the
            // background read runs.
            videoSeekBar.setSeekListener(seekBarListener, (int) mediaBean.getDuration());
            ivRotate.setImageResource(isPortrait ? R.drawable.video_rotate_horizontal : R.drawable.video_rotate_vertical);
            T0(0, (int) mediaBean.getDuration());
        } else {
            C0(false);
            z0(true);
            ivScale.setImageResource(isPortrait ? R.drawable.video_rotate_horizontal : R.drawable.video_rotate_vertical);
            w0();
        }
        F0(isPortrait);
        H();
    }

    /**
     * Finishes the browse activity after storing the paused flag in ImageBrowseState. The ttl
     * expiry path passes false. A context that is not MsgMediaBrowseActivity does nothing.
     */
    private void Q(boolean forward) {
        Context context = getContext();
        if (context != null
                && context instanceof MsgMediaBrowseActivity) {
            ImageBrowseState.getInstance().setPaused(forward);
            ((MsgMediaBrowseActivity) context).finish();
        }
    }

    /**
     * Video download label showing done and total as formatted sizes joined by " / ". A total of
     * 0, or a done count that has reached the total, hides the label. For example, 1048576 of
     * 4194304 bytes shows two sizes.
     */
    private void Q0(long progressCount, long totalCount) {
        if (totalCount != 0 && progressCount < totalCount) {
            tvDownloadProgress.setVisibility(VISIBLE);
            String progressText = FileUtil.formatSize(progressCount) + " / " + FileUtil.formatSize(totalCount);
            tvDownloadProgress.setText(progressText);
        } else {
            tvDownloadProgress.setVisibility(GONE);
        }
    }

    private Drawable R(int state) {
        return CallResourceHelper.getInstance().getTransferIcon(state, getContext());
    }

    /**
     * Sends the new loop flag to contentView and refreshes the item's label and icon. When
     * contentView is null, nothing here changes, although the caller has already flipped loopPlay.
     */
    private void R0(RelativeLayout itemLoop) {
        if (contentView != null) {
            contentView.onSelectedChanged(loopPlay);
            if (itemLoop != null) {
                TextView tvLoopPlayContent = (TextView) itemLoop.getChildAt(0);
                ImageView ivLoopPlayIcon = (ImageView) itemLoop.getChildAt(1);
                if (tvLoopPlayContent != null) {
                    String stringRes = ApplicationUtil.getResString(loopPlay ? R.string.repaly_turn_off : R.string.repaly_turn_on);
                    tvLoopPlayContent.setText(stringRes);
                }
                if (ivLoopPlayIcon != null) {
                    int drawableRes = loopPlay ? R.drawable.video_loop_disable : R.drawable.video_loop_enable;
                    ivLoopPlayIcon.setImageResource(drawableRes);
                }
            }
        }
    }

    /**
     * A playing video shows the pause icon; a stopped one shows play.
     */
    private void S0(boolean isPlaying) {
        int drawableRes = isPlaying ? R.drawable.icon_video_pause : R.drawable.icon_video_play;
        ivVideoSwitch.setImageResource(drawableRes);
    }

    private void T0(int currentDuration, int remainingTime) {
        tvTimeElapse.setText(TimeUtils.formatMillisAsClock(currentDuration));
        tvTimeRemain.setText(TimeUtils.formatMillisAsClock(remainingTime));
    }

    /**
     * The chosen speed reaches the player through contentView.onScrollOffset.
     */
    private void U0(float speed) {
        if (contentView != null) {
            contentView.onScrollOffset(speed);
        }
    }

    /**
     * Opens the image editor for the current picture. Only non-GIF images whose message has a
     * dialog with a known conversation qualify. It copies the path, type, size, name and
     * dimensions into a fresh bean with edit, clip and face data cleared. It then starts
     * ImageBrowseActivity with extras naming the target dialog and whether the send goes to a
     * discussion or schedule.
     */
    private void W(VideoImageBean mediaBean) {
        if (mediaBean == null
                || mediaBean.getFileType() != VideoImageBean.TYPE_IMAGE
                || mediaBean.getIsGif()) {
            return;
        }
        String dialogId = null;
        if (mediaBean.getMsg() != null) {
            dialogId = mediaBean.getMsg().getDialogId();
        }
        if (StringUtils2.isBlank(dialogId)) {
            return;
        }
        Conversation sessionConversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
        if (sessionConversation == null) {
            return;
        }
        final String displayName = ConversationManager.getDisplayName(sessionConversation);
        final List<VideoImageBean> beanList = new ArrayList<>();
        VideoImageBean singleBean = new VideoImageBean();
        singleBean.setFilePath(mediaBean.getFilePath());
        singleBean.setSourceType(3);
        singleBean.setFaceDetectBean(null);
        singleBean.setmClipInfoBean(null);
        singleBean.setEdited(false);
        singleBean.setFileType(mediaBean.getFileType());
        singleBean.setWidth(mediaBean.getWidth());
        singleBean.setHeight(mediaBean.getHeight());
        singleBean.setName(mediaBean.getName());
        singleBean.setSize(mediaBean.getSize());
        beanList.add(singleBean);
        ImageBrowseListener callback = new ImageBrowseListener(this,
                beanList, sessionConversation, dialogId);
        // The static media callback is set before startBrowse, so the listener holding the
        // one-bean list is in place when the editor starts.
        ImageBrowseActivity.setMediaCallback(callback);
        Intent browseIntent = new Intent();
        ImageBrowseState.getInstance().setCurrentMode(0);
        browseIntent.putExtra("extra_send_to_session_name", displayName);
        browseIntent.putExtra("extra_send_to_dialog_id", dialogId);
        browseIntent.putExtra("extra_force_hide_burn", false);
        browseIntent.putExtra("extra_force_enter_paintview", true);
        browseIntent.putExtra("extra_enable_send_long_click_options", true);
        browseIntent.putExtra("extra_is_in_discussion", discussionInfo != null && discussionInfo.isSendInDiscussion);
        browseIntent.putExtra("extra_is_in_schedule", scheduleMode);
        ImageBrowseActivity.startBrowse(getContext(), beanList, 0, null, browseIntent, null);
    }

    /**
     * Runs OCR on the edited image if there is one, else the original, and only when that file
     * exists. y0 enters scanning mode first. Both callbacks return to the main thread, skip
     * everything if the activity is finishing or destroyed, and leave scanning mode through a0.
     * Empty text shows a hint toast instead of the result dialog.
     */
    private void X(VideoImageBean mediaBean) {
        if (mediaBean == null
                || mediaBean.getFileType() != VideoImageBean.TYPE_IMAGE
                || mediaBean.getIsGif()) {
            return;
        }
        String imagePath = TextUtils.isEmpty(mediaBean.getmEditImagePath()) ? mediaBean.getFilePath() : mediaBean.getmEditImagePath();
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            return;
        }
        y0();
        OcrEngineManager engineManager = OcrEngineManager.getInstance(this.userId);
        engineManager.recognize(imagePath, new OcrEngineManager.OcrCallback() {
            @Override
            public void onError() {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (((Activity) getContext()).isFinishing() || ((Activity) getContext()).isDestroyed()) {
                            return;
                        }
                        PopTipUtils.showShortToastRes(R.string.fail);
                        a0();
                    }
                });
            }

            @Override
            public void onResult(String resultText) {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (((Activity) getContext()).isFinishing() || ((Activity) getContext()).isDestroyed()) {
                            return;
                        }
                        a0();
                        if (!TextUtils.isEmpty(resultText)) {
                            OcrResultDialog ocrResultDialog = new OcrResultDialog(getContext());
                            ocrResultDialog.setResult(imagePath, resultText);
                            ocrResultDialog.show();
                        } else {
                            PopTipUtils.showShortToastRes(R.string.chat_recognize_tip);
                        }
                    }
                });
            }
        });
    }

    /**
     * A tap on a caption position seeks the video there. The height limit is two thirds of the
     * screen, so a 2400 px screen allows 1600 px, plus the value 4.
     */
    private void b0() {
        mCaptionView.setListener(new CaptionView.OnPositionClickListener() {
            @Override
            public void onPositionClick(long position) {
                seekTo((int) position);
            }
        });
        mCaptionView.setHeightLimits(ChatViewUtilities.getScreenHeight() * 2 / 3, 4);
    }

    /**
     * Inflates the overflow menu once and routes each item to menuClickListener. Focusable and
     * outside-touchable let a tap outside dismiss the popup.
     */
    private void c0() {
        View menuView = LayoutInflater.from(getContext()).inflate(R.layout.media_msg_browse_menu, null);
        RelativeLayout itemForward = menuView.findViewById(R.id.item_forward);
        RelativeLayout itemViewInChat = menuView.findViewById(R.id.item_view_in_chat);
        RelativeLayout itemLoop = menuView.findViewById(R.id.item_loop_play);
        RelativeLayout itemSpeed = menuView.findViewById(R.id.item_play_speed);
        RelativeLayout itemFileInfo = menuView.findViewById(R.id.item_file_info);
        RelativeLayout itemDelete = menuView.findViewById(R.id.item_delete);
        RelativeLayout itemSaveAlbum = menuView.findViewById(R.id.item_save_album);
        RelativeLayout itemScanQr = menuView.findViewById(R.id.item_scan_qr);
        itemForward.setOnClickListener(menuClickListener);
        itemSaveAlbum.setOnClickListener(menuClickListener);
        itemViewInChat.setOnClickListener(menuClickListener);
        itemSpeed.setOnClickListener(menuClickListener);
        itemLoop.setOnClickListener(menuClickListener);
        itemFileInfo.setOnClickListener(menuClickListener);
        itemScanQr.setOnClickListener(menuClickListener);
        itemDelete.setOnClickListener(menuClickListener);
        menuWindow = new PopupWindow(menuView, ApplicationUtil.getDimensionInt(R.dimen.dp_250), ViewGroup.LayoutParams.WRAP_CONTENT);
        menuWindow.setFocusable(true);
        menuWindow.setOutsideTouchable(true);
    }

    /**
     * Inflates the mask layout into this view and binds the annotated fields. Binding must come
     * before E and G, which use flBtmControl and rootLayout.
     */
    private void d0(Context context) {
        rootLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_msg_browse_mask, this);
        ButterKnife.bind(rootLayout);
        E();
        G();
        b0();
    }

    /**
     * Opens the scheduled messages screen for the cached conversation, passing this context's
     * hashCode; it does nothing if K0 has found no conversation. Calls from other threads are
     * posted to the main thread.
     */
    final void e0(Activity activity) {
        if (conversation != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ScheduledMessageActivity.start(activity, getContext().hashCode(), conversation);
            } else {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ScheduledMessageActivity.start(activity, getContext().hashCode(), conversation);
                    }
                });
            }
        }
    }

    /**
     * Single entry for the bar buttons, with a guard against double taps. Fast seek is clamped: at
     * 50000 ms of a 60000 ms video, forward aims at 65000 and becomes 60000; at 10000 ms, backward
     * aims at −5000 and becomes 0. Scale opens the floating player for videos and rotates for
     * images.
     */
    @OnClick({com.dorlalor.im.R.id.iv_close, R.id.iv_forward, R.id.iv_edit, R.id.iv_scale, R.id.iv_rotate, R.id.iv_menu, R.id.iv_fast_backward, R.id.iv_fast_forward, R.id.iv_video_switch, R.id.iv_ocr})
    public void onViewClicked(View v) {
        int viewId = v.getId();
        // Ignore repeated clicks on the same view within 400 ms
        if (viewId == clickState.lastViewId) {
            long now = System.currentTimeMillis();
            if (now - clickState.lastClickTime > 400L) {
                clickState.lastClickTime = now;
            } else {
                return;
            }
        } else {
            // Tapping a different view resets the timer, so taps that alternate between two
            // buttons are never throttled.
            clickState.lastViewId = viewId;
            clickState.lastClickTime = System.currentTimeMillis();
        }
        int targetPos = 0;
        switch (viewId) {
            case com.dorlalor.im.R.id.iv_close:
                if (getContext() != null && getContext() instanceof MsgMediaBrowseActivity) {
                    ((MsgMediaBrowseActivity) getContext()).finish();
                }
                break;
            case R.id.iv_fast_forward:
                targetPos = contentView.getVideoCurPos() + fastSeekStepMs;
                seekTo(targetPos > mediaBean.getDuration() ? (int) mediaBean.getDuration() : targetPos);
                break;
            case R.id.iv_fast_backward:
                targetPos = contentView.getVideoCurPos() - fastSeekStepMs;
                seekTo(targetPos >= 0 ? targetPos : 0);
                break;
            case R.id.iv_video_switch:
                // Play and pause are ignored for media deleted from the server. The icon changes
                // before the player call.
                boolean isUnavailable = mediaBean == null
                        || mediaBean.isDeletedFromServer();
                if (!isUnavailable && contentView != null) {
                    if (contentView.isPlaying()) {
                        S0(false);
                        contentView.onStop();
                    } else {
                        S0(true);
                        contentView.onPlay();
                    }
                }
                break;
            case R.id.iv_forward:
                x0();
                break;
            case R.id.iv_edit:
                W(mediaBean);
                break;
            case R.id.iv_rotate:
                t0();
                break;
            case R.id.iv_scale:
                if (mediaBean.getFileType() == VideoImageBean.TYPE_VIDEO) {
                    M(v);
                } else if (mediaBean.getFileType() == VideoImageBean.TYPE_IMAGE) {
                    t0();
                }
                break;
            case R.id.iv_menu:
                A0();
                break;
            case R.id.iv_ocr:
                X(mediaBean);
                break;
        }
    }

    /**
     * Bottom button toggle. A running download (state 2) is cancelled and the button goes back to
     * the size text. Otherwise the original and the message download start, but only in the normal
     * signal state. The button is set to 0% whether or not a download started.
     */
    private void f0(View v) {
        DownloadTask downloadTask = MediaBrowseUtils.getFileTranslateTask(MediaBrowseUtils.getServerFileId(mediaBean, false));
        if (downloadTask != null
                && downloadTask.getState() == 2) {
            FileTranslateHelper.cancelTask(MediaBrowseUtils.getServerFileId(mediaBean, false));
            bottomButton.setContent(getDownloadBtmContent());
        } else {
            if (mediaBean.getMsg().getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue()) {
                FileTranslateHelper.downloadData(mediaBean.getMsg(), MediaBrowseUtils.getServerFileId(mediaBean, true));
                FileTranslateHelper.downloadMessageIfRequired(mediaBean.getMsg(), true, MediaBrowseUtils.getServerFileId(mediaBean, false));
            } else {
                LogUtils.debug(tag, "getMsgSignalStateEnum():" + mediaBean.getMsg().getMsgSignalStateEnum());
            }
            G0(0);
        }
    }

    /**
     * The round progress view cancels the original download and hides itself.
     */
    private void g0(View v) {
        FileTranslateHelper.cancelTask(MediaBrowseUtils.getServerFileId(mediaBean, false));
        downloadView.setVisibility(GONE);
    }

    /**
     * Fills the image or video format string with the bean size formatted by FileUtil.formatSize.
     */
    private String getDownloadBtmContent() {
        if (mediaBean.getFileType() == VideoImageBean.TYPE_IMAGE) {
            return String.format(originPicText, FileUtil.formatSize(mediaBean.getSize()));
        } else {
            return String.format(originVideoText, FileUtil.formatSize(mediaBean.getSize()));
        }
    }

    /**
     * After a finished download, both controls are hidden and sender info shows.
     */
    private void h0() {
        downloadView.setVisible(false);
        bottomButton.setVisible(false);
        mImageSenderInfoLayout.setVisibility(VISIBLE);
    }

    /**
     * When an incoming ttl file finishes downloading, this starts its countdown at the current
     * server time, unless a trigger time is already bound.
     */
    private void i0(DefaultImplMessage imMessage) {
        ChatTtlView.TtlInfo ttlModel = ttlView.getmAttachModel();
        if (ttlModel != null && ttlModel.getTriggerTime() > 0L) {
            return;
        }
        long time = TcpClient.getInstance(imMessage.userId).getServerTime();
        ChatTtlView.TtlInfo info = new ChatTtlView.TtlInfo(imMessage.getDialogId(), imMessage.getMsgServerId(), imMessage.getTtl(), time, imMessage.getMsgType());
        ttlView.bindModel(info);
    }

    /**
     * One progress tick. It reads the play position and the buffered position, using the full
     * duration once buffering is complete, and stores the position in the bean. Both seek bar bars
     * move, and the labels change unless the user is dragging, so the drag's own labels are not
     * overwritten. It reschedules itself only while playing, so after a pause
     * scheduleProgressUpdate must be called to resume.
     */
    private void j0() {
        if (contentView != null) {
            int current = contentView.getVideoCurPos();
            int bufferedDuration = 0;
            if (contentView.getVideoImageBean().isVideoBufferCompleted()) {
                bufferedDuration = contentView.getDuration();
            } else {
                bufferedDuration = contentView.getVideoBufferedPos();
            }
            contentView.getVideoImageBean().setCurProgress(current);
            M0(current);
            H0(bufferedDuration);
            if (!videoSeekBar.isDragging()) {
                // For example, a duration of 90000 and a position of 30400 give 90 − 30 = 60, so
                // 60000 ms remain.
                T0(current, (Math.round(contentView.getDuration() / 1000F)
                        - Math.round(current / 1000f)) * 1000);
            }
            if (contentView.isPlaying()) {
                scheduleProgressUpdate();
            }
            S0(contentView.isPlaying());
        }
    }

    /**
     * Stores and applies the chosen speed. A0 shows it in the menu icon and getVideoSpeed returns
     * it.
     */
    private void k0(SpeedChooseAdapter.SpeedItem item, int position) {
        playbackSpeed = item.getSpeed();
        U0(playbackSpeed);
        speedMenuWindow.dismiss();
    }

    /**
     * Back from the speed picker reopens the main menu.
     */
    private void l0(View v) {
        speedMenuWindow.dismiss();
        A0();
    }

    private void m0(int progress) {
        bottomButton.setProgress(progress);
    }

    /**
     * Percent runs from 0 to 100, and the round view takes 0 to 1, so 37.5 becomes 0.375. At 100
     * or more the view is hidden.
     */
    private void n0(float percent) {
        LogUtils.debug(tag, " progress radial:" + percent);
        if (downloadView != null) {
            if (percent >= 100f) {
                downloadView.setVisibility(GONE);
            } else {
                downloadView.setProgress(percent / 100f, true);
            }
        }
    }

    /**
     * Rebinds the countdown with the time left: the ttl in seconds minus the time since
     * serverTime. For example, a 30 s ttl with serverTime 10 s ago gives 30000 − 10000 = 20000 ms,
     * bound as 20 s from now. A serverTime of 0 keeps the full ttl, and nothing is bound when no
     * time is left.
     */
    private void o0(long serverTime, long timeToLive) {
        long now = TcpClient.getInstance(CurrentUser.getUserId()).getServerTime();
        long remainingMs = timeToLive * 1000L;
        if (serverTime != 0L) {
            remainingMs -= (now - serverTime);
        }
        if (remainingMs > 0) {
            RowImMessage imMessage = mediaBean.getMsg();
            if (ttlView.getVisibility() == GONE) {
                ttlView.setVisibility(VISIBLE);
            }
            ttlView.bindModel(new ChatTtlView.TtlInfo(imMessage.getDialogId(), imMessage.getMsgServerId(), (int) (remainingMs / 1000), now, imMessage.getMsgType()));
        }
    }

    /**
     * Keeps the scan item in step with qrCodeContent. The first time a bean with a local file is
     * shown, it decodes a QR code in the background, first from a capture of contentView and then
     * from the file. Results for a bean that is no longer current are dropped. A null result is
     * stored as empty so the scan is not repeated for that bean.
     */
    private void q0() {
        if (!TextUtils.isEmpty(qrCodeContent)) {
            if (menuWindow != null && menuWindow.getContentView() != null) {
                RelativeLayout scanItem = menuWindow.getContentView().findViewById(R.id.item_scan_qr);
                scanItem.setVisibility(VISIBLE);
            }
            return;
        }
        if (menuWindow != null && menuWindow.getContentView() != null) {
            RelativeLayout scanItem = menuWindow.getContentView().findViewById(R.id.item_scan_qr);
            scanItem.setVisibility(GONE);
        }
        if (qrCodeContent == null) {
            if (mediaBean != null && !TextUtils.isEmpty(mediaBean.getFilePath())
                    && new File(mediaBean.getFilePath()).exists()) {
                final VideoImageBean requestBean = mediaBean;
                TaskRunner.submit(true, new TaskRunner.TaskCallback(requestBean) {

                    @Override
                    public void onInterrupted(Object task) {
                    }

                    @Override
                    public void onResult(Object result) {
                        // An identity compare works because setData replaces mediaBean with each
                        // new bean.
                        if (requestBean != mediaBean) {
                            return;
                        }
                        if (result == null) {
                            qrCodeContent = "";
                        } else {
                            qrCodeContent = (String) result;
                            if (!TextUtils.isEmpty(qrCodeContent)) {
                                if (menuWindow != null && menuWindow.getContentView() != null) {
                                    RelativeLayout scanItem = menuWindow.getContentView().findViewById(R.id.item_scan_qr);
                                    scanItem.setVisibility(VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public Object run(Object task) throws InterruptedException {
                        VideoImageBean bean = (VideoImageBean) task;
                        Bitmap bitmap = ChatViewUtilities.captureView(contentView, true);
                        String content = QrCodeUtil.decodeQrFromBitmap(bitmap);
                        bitmap.recycle();
                        if (TextUtils.isEmpty(content)) {
                            content = QrCodeUtil.decodeQrFromPath(bean.getFilePath());
                        }
                        return content;
                    }
                });
            }
        }
    }

    /**
     * Shows the "you" string for the user's own messages. Otherwise it asks PinMsgUtils for the
     * sender's name, but only when the conversation is cached. getFromUserId must parse as an int
     * or parseInt throws NumberFormatException. The view's tag holds the sender id.
     */
    private void setNick(TextView tvSender) {
        DefaultImplMessage message = mediaBean.getMsg();
        if (message != null && tvSender != null) {
            String conversationId = message.getDialogId();
            int senderId = Integer.parseInt(message.getFromUserId());
            tvSender.setTag(senderId);
            if (CurrentUser.getUserId() == senderId) {
                tvSender.setText(ApplicationUtil.getResString(R.string.group_you));
                return;
            }
            Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(conversationId, false);
            if (conversation != null) {
                PinMsgUtils.resolveSenderName(conversationId, "" + senderId, new SenderNameCallback(this, tvSender, senderId, message));
            }
        }
    }

    /**
     * Shows the message time as a date in yyyy-MM-dd form.
     */
    private void setTime(TextView tvReceiveTime) {
        RowImMessage message = mediaBean.getMsg();
        if (message != null && tvReceiveTime != null) {
            tvReceiveTime.setText(CooldownFormatter.format(message.getTime(), "yyyy-MM-dd"));
        }
    }

    /**
     * Switches to the image layout and hides both download controls. Type-11 tasks and cleared
     * downloads lead here.
     */
    private void v0() {
        z0(true);
        C0(false);
        downloadView.setVisible(false);
        bottomButton.setVisible(false);
    }

    private void w0() {
        setNick(tvSender);
        setTime(tvReceiveTime);
    }

    /**
     * Forward button. If the message is part of a bundle of more than one and its history has more
     * than one message, a dialog asks whether to forward this one or all. The dialog is told
     * whether the bundle is only images or only videos. Otherwise only this message is forwarded.
     */
    private void x0() {
        if (mediaBean == null
                || mediaBean.getMsg() == null) {
            return;
        }
        DefaultImplMessage imMessage = mediaBean.getMsg();
        int mergeSize = ImMessageCache.getInstance(userId).getBundleCount(imMessage);
        if (mergeSize > 1) {
            List mergedMessages = MsgForwardHelper.getHistoryMessages(imMessage);
            if (mergedMessages != null
                    && mergedMessages.size() > 1) {
                // Any attachment other than image or video clears both flags
                boolean onlyImages = true;
                boolean onlyVideos = true;
                // For example, two images and one video leave both onlyImages and onlyVideos
                // false.
                for (int i = 0; i < mergedMessages.size(); i++) {
                    if (((DefaultImplMessage) mergedMessages.get(i)).getAttachment() instanceof ImageAttachment) {
                        onlyVideos = false;
                    } else if (((DefaultImplMessage) mergedMessages.get(i)).getAttachment() instanceof VideoAttachment) {
                        onlyImages = false;
                    } else {
                        onlyVideos = false;
                        onlyImages = false;
                        break;
                    }
                }
                BrowseBundleDialog bundleDialog = new BrowseBundleDialog(getContext(), new BrowseBundleDialog.BundleActionListener() {
                    @Override
                    public void onThisSelected() {
                        List<MsgManager.SendMsgData> singleData = MsgForwardHelper.toSendDataList(imMessage);
                        O(singleData);
                    }

                    @Override
                    public void onAllSelected() {
                        List<MsgManager.SendMsgData> mergeData = MsgForwardHelper.groupMessages(mergedMessages);
                        O(mergeData);
                    }
                });
                bundleDialog.showOptions(mergeSize, onlyImages, onlyVideos);
                return;
            }
        }
        List<MsgManager.SendMsgData> singleData = MsgForwardHelper.toSendDataList(imMessage);
        O(singleData);
    }

    /**
     * Shows sender info, and the OCR icon only for a non-GIF file attachment whose file record is
     * in state 3.
     */
    private void z0(boolean show) {
        mImageSenderInfoLayout.setVisibility(show ? VISIBLE : GONE);
        boolean showOcr = show
                && !mediaBean.getIsGif()
                && mediaBean.getMsg() != null
                && mediaBean.getMsg().getAttachment() != null
                && mediaBean.getMsg().getAttachment() instanceof FileAttachment
                && FileTranslateHelper.getFileRecord(((FileAttachment) mediaBean.getMsg().getAttachment()).getServerId()) != null
                && FileTranslateHelper.getFileRecord(((FileAttachment) mediaBean.getMsg().getAttachment()).getServerId()).getState() == 3;
        mOcrIcon.setVisibility(showOcr ? VISIBLE : GONE);
    }

    /**
     * Schedules the next progress tick in 500 ms. cancelProgressUpdate() cancels it.
     */
    public void scheduleProgressUpdate() {
        ApplicationUtil.postToMainDelayed(progressUpdater, 500L);
    }

    /**
     * Compact layout: 5 dp top and bottom padding on the top bar icons, a 5 dp bottom margin for
     * the control frame, and the caption hidden. contentView must already be set, because its
     * orientation is reset.
     */
    public void I() {
        int smallTopPadding = ApplicationUtil.getDimensionInt(R.dimen.dp_5);
        int smallBottomPadding = ApplicationUtil.getDimensionInt(R.dimen.dp_5);
        ivClose.setPadding(ivClose.getPaddingLeft(), smallTopPadding, ivClose.getPaddingRight(), smallBottomPadding);
        tvBrowseIndex.setPadding(tvBrowseIndex.getPaddingLeft(), smallTopPadding, tvBrowseIndex.getPaddingRight(), smallBottomPadding);
        ivScale.setPadding(ivScale.getPaddingLeft(), smallTopPadding, ivScale.getPaddingRight(), smallBottomPadding);
        ivMenu.setPadding(ivMenu.getPaddingLeft(), smallTopPadding, ivMenu.getPaddingRight(), smallBottomPadding);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flBtmControl.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, ApplicationUtil.getDimensionInt(R.dimen.dp_5));
        flBtmControl.setLayoutParams(layoutParams);
        F0(false);
        contentView.resetOrientation();
    }

    /**
     * Posts the round view's progress update to the main thread, where n0 applies it.
     */
    public void I0(float percent) {
        ApplicationUtil.runOnMain(() -> n0(percent));
    }

    /**
     * Normal layout: 23 dp top and 11 dp bottom padding, a 19 dp bottom margin and the caption
     * shown. It is the reverse of I.
     */
    public void J() {
        int normalTopPadding = ApplicationUtil.getDimensionInt(R.dimen.dp_23);
        int normalBottomPadding = ApplicationUtil.getDimensionInt(R.dimen.dp_11);
        ivClose.setPadding(ivClose.getPaddingLeft(), normalTopPadding, ivClose.getPaddingRight(), normalBottomPadding);
        tvBrowseIndex.setPadding(tvBrowseIndex.getPaddingLeft(), normalTopPadding, tvBrowseIndex.getPaddingRight(), normalBottomPadding);
        ivScale.setPadding(ivScale.getPaddingLeft(), normalTopPadding, ivScale.getPaddingRight(), normalBottomPadding);
        ivMenu.setPadding(ivMenu.getPaddingLeft(), normalTopPadding, ivMenu.getPaddingRight(), normalBottomPadding);
        F0(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flBtmControl.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, ApplicationUtil.getDimensionInt(R.dimen.dp_19));
        flBtmControl.setLayoutParams(layoutParams);
        contentView.resetOrientation();
    }

    /**
     * Re-evaluates the edit button on the main thread. Calls from other threads are posted rather
     * than run inline.
     */
    public void J0() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            P();
        } else {
            ApplicationUtil.postToMain(new Runnable() {
                @Override
                public void run() {
                    P();
                }
            });
        }
    }

    public void cancelProgressUpdate() {
        ApplicationUtil.getMainHandler().removeCallbacks(progressUpdater);
    }

    /**
     * The menu button is hidden in quick-reply dialogs.
     */
    public void L0() {
        ivMenu.setVisibility(isQuickReply ? View.GONE : View.VISIBLE);
    }

    /**
     * Ignored when no countdown view was created.
     */
    public void N0(long serverTime, long timeToLive) {
        if (ttlView == null) {
            return;
        }
        ApplicationUtil.runOnMain(() -> o0(serverTime, timeToLive));
    }

    /**
     * Attaches a ConversationFlagHelper for the bean's dialog. For ids starting with C-2- or C-5-,
     * the message's reference dialog id is used instead. A helper for another dialog is
     * unregistered and replaced; one for the same dialog, compared case-insensitively, is kept.
     * Its listener updates the save and forward menu items while the menu shows, the forward
     * button, and the window's secure flag.
     */
    public void O0() {
        if (mediaBean == null || mediaBean.getMsg() == null || TextUtils.isEmpty(mediaBean.getMsg().getDialogId())) {
            return;
        }
        String dialogId = mediaBean.getMsg().getDialogId();
        if (!TextUtils.isEmpty(dialogId) &&
                (dialogId.startsWith("C-2-") ||
                        dialogId.startsWith("C-5-"))) {
            dialogId = mediaBean.getMsg().getReferenceDialogId();
        }
        if (forwardHelper != null && !forwardHelper.getDialogId().equalsIgnoreCase(dialogId)) {
            forwardHelper.unregisterListeners();
            forwardHelper = null;
        }
        if (forwardHelper == null) {
            forwardHelper = new ConversationFlagHelper(userId, dialogId, new ConversationFlagHelper.ConversationFlagListener() {
                @Override
                public void onSilencedChanged(boolean saveDisabled) {
                    if (menuWindow != null && menuWindow.isShowing()) {
                        RelativeLayout itemSave = menuWindow.getContentView().findViewById(R.id.item_save_album);
                        if (itemSave != null) {
                            forwardHelper.applyEnabledState(itemSave, saveDisabled);
                        }
                    }
                }

                @Override
                public void onHiddenChanged(boolean forwardDisabled) {
                    forwardHelper.applyEnabledState(ivForward, forwardDisabled);
                    if (menuWindow != null && menuWindow.isShowing()) {
                        RelativeLayout itemForward = menuWindow.getContentView().findViewById(R.id.item_forward);
                        if (itemForward != null) {
                            forwardHelper.applyEnabledState(itemForward, forwardDisabled);
                        }
                    }
                }

                @Override
                public void onLockedChanged(boolean captureDisabled) {
                    forwardHelper.setSecureFlag(MsgBrowseMaskView.this, captureDisabled);
                }
            });
            // Applies the current flags once, because the listener only reports later changes.
            if (ivForward.getVisibility() == VISIBLE) {
                forwardHelper.applyEnabledState(ivForward, !forwardHelper.isSilenced());
            }
            forwardHelper.setSecureFlag(this, !forwardHelper.isLocked());
        }
    }

    /**
     * A cleared download of the current bean's file, original or thumbnail, drops back to the
     * image layout.
     */
    public void onDownloadCleared(DownloadTask task, boolean isThumb) {
        if (task == null) {
            return;
        }
        String id = MediaBrowseUtils.getServerFileId(mediaBean, isThumb);
        if (TextUtils.equals(id, task.getFileId())) {
            v0();
        }
    }

    /**
     * Only the current bean's file counts. Videos show byte counts. Images update whichever
     * control is visible, with getSpeed scaled to percent, so 0.5 becomes 50.
     */
    public void onDownloadProgress(DownloadTask task, boolean isThumb, long totalCount, long speedCount) {
        if (task == null) {
            return;
        }
        String id = MediaBrowseUtils.getServerFileId(mediaBean, isThumb);
        if (TextUtils.equals(id, task.getFileId())) {
            if (mediaBean.getFileType() == VideoImageBean.TYPE_VIDEO) {
                Q0(speedCount, totalCount);
            } else {
                if (bottomButton.getVisibility() == View.VISIBLE) {
                    int percent = (int) (task.getSpeed() * 100f);
                    G0(percent);
                }
                if (downloadView.getVisibility() == View.VISIBLE) {
                    float percentF = task.getSpeed() * 100f;
                    I0(percentF);
                }
            }
        }
    }

    /**
     * A failed original download shows the bottom button with the size text again.
     */
    public void onDownloadFailed(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        String id = MediaBrowseUtils.getServerFileId(mediaBean, false);
        if (TextUtils.equals(id, fileId)) {
            downloadView.setVisible(false);
            bottomButton.setVisible(true);
            bottomButton.setContent(getDownloadBtmContent());
        }
    }

    /**
     * For the current bean's file, this records the saved path and switches the controls on the
     * main thread. It also enables OCR for a finished original image and starts the countdown for
     * an incoming ttl message. J0 runs for every call, matched or not.
     */
    public void onDownloadFinished(DownloadTask task, boolean isThumb) {
        if (task == null) {
            return;
        }
        String id = MediaBrowseUtils.getServerFileId(mediaBean, isThumb);
        if (TextUtils.equals(id, task.getFileId())) {
            mediaBean.setFilePath(task.getSavePath());
            ApplicationUtil.runOnMain(() -> h0());
            if (!isThumb && mediaBean.getFileType() == VideoImageBean.TYPE_IMAGE) {
                z0(true);
            }
            DefaultImplMessage data = mediaBean.getMsg();
            if (data != null && data.getDirect() == MsgDirectionEnum.In.ordinal()
                    && mediaBean.getMsg() != null) {
                if (mediaBean.getMsg().getTtl() > 0) {
                    if (ttlView != null) {
                        ApplicationUtil.runOnMain(() -> i0(data));
                    }
                }
            }
        }
        J0();
    }

    /**
     * Tapping the media shows or hides the whole mask, and the status bar follows it.
     */
    public void toggleVisibility() {
        if (this.isShown()) {
            StatusBarUtil.setStatusBarVisible((MsgMediaBrowseActivity) getContext(), false);
            this.setVisibility(View.GONE);
        } else {
            StatusBarUtil.setStatusBarVisible((MsgMediaBrowseActivity) getContext(), true);
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the mask and the status bar, but only if the mask is shown.
     */
    public void Z() {
        if (this.isShown()) {
            StatusBarUtil.setStatusBarVisible((MsgMediaBrowseActivity) getContext(), false);
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves OCR scanning mode and brings back the bars and the status bar that y0 hid.
     */
    public void a0() {
        mScanView.setScanning(false);
        StatusBarUtil.setStatusBarVisible((MsgMediaBrowseActivity) getContext(), true);
        flMaskTop.setVisibility(View.VISIBLE);
        mBottomContainer.setVisibility(View.VISIBLE);
    }

    public boolean getIsLoopPlayEnable() {
        return this.loopPlay;
    }

    public float getVideoSpeed() {
        return playbackSpeed;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Group permission changes re-check the edit button. Events are ignored unless their delay
        // field equals userId, and also while no conversation is cached.
        EventCenter.getInstance().subscribe("GROUP-MY-PERMISSION-UPDATED", eventKeyPrefix + userId, false, new EventCenter.EventCallback() {
            @Override
            public void onEvent(EventCenter.Event event) throws InterruptedException {
                if (event == null || event.delay != userId) {
                    return;
                }
                if (conversation != null) {
                    J0();
                }
            }

            @Override
            public void onObserverException(String message) {
            }
        });
    }

    /**
     * Unsubscribes with the same key used on attach, cancels any OCR still running on the current
     * image path, and releases the flag helper's listeners.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventCenter.getInstance().unsubscribe("GROUP-MY-PERMISSION-UPDATED", eventKeyPrefix + userId);
        String imagePath = TextUtils.isEmpty(mediaBean.getmEditImagePath()) ? mediaBean.getFilePath() : mediaBean.getmEditImagePath();
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            OcrEngineManager engineManager = OcrEngineManager.getInstance(userId);
            engineManager.cancelRecognize(imagePath);
        }
        if (forwardHelper != null) {
            forwardHelper.unregisterListeners();
        }
    }

    /**
     * State 5 rewinds the seek bar and labels to the start and shows the play icon. State 7 only
     * shows play. Other states are ignored.
     */
    public void onPlaybackStateChanged(int state) {
        switch (state) {
            case 5:
                videoSeekBar.setPlayedProgress(0);
                S0(false);
                T0(0, (int) mediaBean.getDuration());
                break;
            case 7:
                S0(false);
                break;
        }
    }

    /**
     * Stops playback if content is attached.
     */
    public void r0() {
        if (contentView != null) {
            contentView.onStop();
        }
    }

    /**
     * Releases the content view's player resources if content is attached.
     */
    public void s0() {
        if (contentView != null) {
            contentView.releaseResources();
        }
    }

    public void setBrowseIndexVisibility(boolean browseIndexVisibility) {
        if (browseIndexVisibility) {
            tvBrowseIndex.setVisibility(View.VISIBLE);
        } else {
            tvBrowseIndex.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a new bean, and the order matters. P0 lays out by type and ttl, and L needs the
     * controls made by E and G. K0 caches the conversation that J0 reads for the edit button, and
     * O0 attaches flag watching last. Resetting qrCodeContent forces a fresh scan for this bean.
     */
    public void setData(@NonNull VideoImageBean videoImageBean) {
        this.mediaBean = videoImageBean;
        this.qrCodeContent = null;
        if (videoImageBean.getMsg() != null) {
            isQuickReply = QuickReplyHelper.isQuickReplyDialog(videoImageBean.getMsg().getDialogId());
        }
        P0();
        L();
        K0();
        J0();
        L0();
        O0();
    }

    /**
     * An empty index leaves the label unchanged.
     */
    public void setTopIndex(String currentIndex) {
        if (!TextUtils.isEmpty(currentIndex)) {
            setBrowseIndexVisibility(true);
            tvBrowseIndex.setText(currentIndex);
        }
    }

    /**
     * Flips the host activity between landscape and portrait; other contexts are ignored.
     */
    public void t0() {
        if (StatusBarUtil.isPortrait(getContext())) {
            if (getContext() instanceof MsgMediaBrowseActivity) {
                ((MsgMediaBrowseActivity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (getContext() instanceof MsgMediaBrowseActivity) {
                ((MsgMediaBrowseActivity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Video only. A position past the duration is ignored rather than clamped, while one equal to
     * the duration is accepted: for a 60000 ms video, 60000 seeks and 60001 does nothing.
     */
    public void seekTo(int pos) {
        if (mediaBean.getFileType() != VideoImageBean.TYPE_VIDEO) {
            return;
        }
        if (contentView != null) {
            if (mediaBean.getDuration() >= pos) {
                contentView.onPositionChanged(pos);
                M0(pos);
                T0(pos, (int) mediaBean.getDuration() - pos);
            }
        }
    }

    /**
     * Enters OCR scanning mode. The bars and status bar are hidden, and an image's zoom is reset
     * so the scan matches the full picture.
     */
    public void y0() {
        mScanView.setScanning(true);
        StatusBarUtil.setStatusBarVisible((MsgMediaBrowseActivity) getContext(), false);
        flMaskTop.setVisibility(View.GONE);
        mBottomContainer.setVisibility(View.GONE);
        if (contentView instanceof MsgBrowseImageView) {
            ((MsgBrowseImageView) contentView).ssivPic.resetScaleAndCenter();
        }
    }

    /**
     * Request code for the overlay permission screen opened in M.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Last clicked view id and its time, used by onViewClicked for the double-tap guard.
     */
    class ClickState {
        int lastViewId = 0;
        long lastClickTime = 0;
    }
    ClickState clickState = new ClickState();

    /**
     * Handles each overflow menu item, then dismisses the menu after any item, including speed,
     * which opens its own popup.
     */
    private final OnClickListener menuClickListener = new OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            DefaultImplMessage msg = mediaBean.getMsg();
            switch (v.getId()) {
                case R.id.item_view_in_chat:
                    if (msg != null) {
                        // Browsing is marked not paused when the history screen is on top.
                        if (ActivityStack.getInstance().getTopActivity() instanceof ChatHistoryContentActivity) {
                            ImageBrowseState.getInstance().setPaused(false);
                        }
                        if (getContext() instanceof BaseUI) {
                            // Schedule mode passes no target activity class; otherwise
                            // MainActivity is passed.
                            if (scheduleMode) {
                                MessageForwardHelper.startChatForMessage(getContext(), CurrentUser.getUserId(), null, false, FitsMode.NORMAL, msg);
                            } else {
                                MessageForwardHelper.startChatForMessage(getContext(), CurrentUser.getUserId(), MainActivity.class, false, FitsMode.NORMAL, msg);
                            }
                        }
                    }
                    break;
                case R.id.item_play_speed:
                    B0();
                    break;
                case R.id.item_loop_play:
                    loopPlay = !loopPlay;
                    R0((RelativeLayout) v);
                    break;
                case R.id.item_save_album:
                    // Video is saved with media type 2 and anything else with 1.
                    int mediaType = mediaBean.getFileType() == VideoImageBean.TYPE_VIDEO ? 2 : 1;
                    BitmapUtils.saveToGallery(ApplicationLoader.getContext(), mediaBean.getFilePath(), mediaType, true, true, null);
                    // The confirm haptic fires 100 ms after the save call.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            performHapticFeedback(HapticFeedbackConstants.CONFIRM);
                        }
                    }, 100L);
                    break;
                case R.id.item_forward:
                    if (msg != null) {
                        List<DefaultImplMessage> messageList = new ArrayList<>();
                        messageList.add(msg);
                        // The item's context must be a BaseUI for this cast.
                        MsgForwardHelper.forwardMessages(messageList, (BaseUI) v.getContext());
                    }
                    break;
                case R.id.item_file_info:
                    String displayName = "";
                    String size = "";
                    if (msg != null && msg.getAttachment() instanceof FileAttachment) {
                        FileAttachment fileAttachment = (FileAttachment) msg.getAttachment();
                        displayName = fileAttachment.getDisplayName();
                        size = FileUtil.formatSize(fileAttachment.getSize());
                    }
                    FileInfoDetail info = new FileInfoDetail(msg, displayName, mediaBean.getFilePath(),
                            null, size, null,
                            null, null);
                    FileDetailDialog.showDetailWithView(getContext(), info, null);
                    break;
                case R.id.item_delete:
                    N();
                    break;
                case R.id.item_scan_qr:
                    QrCodeHandler.handleResult(getContext(), qrCodeContent, false, false);
                    break;
            }
            menuWindow.dismiss();
        }
    };

}
