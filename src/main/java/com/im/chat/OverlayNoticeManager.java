/*
 * Shows incoming chat and emoji-reply notices as a banner in a system overlay window that slides
 * down from the top, stays four seconds and slides back up. onDialogNotice turns a notice bean
 * into a NoticeData and may play a sound or vibrate. It then checks the per-session setting, the
 * screen-lock setting, any open permission dialog and the overlay permission before posting
 * showNotice on the main-looper handler. showNotice inflates the card once in applyTheme, fills
 * it, attaches or updates it in the WindowManager and runs animateShow, whose end arms
 * hideRunnable. A drag listener lets the user push the banner up to dismiss it, tap it to open the
 * session, or pull it down past a threshold to open a mini chat window. init must run before the
 * first notice, because it creates the handler, window manager and context used later without null
 * checks.
 */
package com.im.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.VoidCallback;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.MiniChatActivity;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.notice.NoticeConstants;
import com.im.common.notice.NoticeRingtoneHelper;
import com.im.common.notice.bean.DialogNoticeBean;
import com.im.common.notice.bean.EmojiReplyNoticeBean;
import com.im.common.notice.bean.MessageNoticeBean;
import com.im.common.notice.util.NotificationHelper;
import com.im.common.util.ScreenUtils;
import com.im.common.view.SpoilerTextView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.screenlock.LockManager;
import com.im.user.TargetIntent;
import com.im.user.UserIntentHelper;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.util.DialogListeners;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton owning one reusable overlay card with its layout params and two animators; as a lock
 * listener it hides the banner whenever the screen becomes locked.
 */
public class OverlayNoticeManager implements LockManager.LockStatusListener {

    private static final String TAG = "com.im.chat.j";
    private static OverlayNoticeManager instance;
    private Context context;
    /**
     * Sound cooldown flag: cleared when a sound or vibration actually fires and set again after
     * NoticeConstants.RINGTONE_DURATION, so notices arriving in between stay silent.
     */
    private boolean soundReady = true;

    private WindowManager windowManager;
    private CardView cardView;
    private final int popupWidth;           // 初始弹窗宽度（px）
    private final int shownY;               // 完全显示时的Y坐标（拖拽的基准点）
    private final int hiddenY;              // 完全隐藏时的Y坐标
    private final int dragThreshold;        // 下拉超过此距离后松手打开小窗
    private int touchSlop;                  // 触摸阈值（防止短距离拖拽）
    private HeadImageView headImage;	    //头像控件
    private TextView sessionNameView;       //会话名控件
    private TextView senderNameView;        //发送者名控件
    private SpoilerTextView contentView;    //内容控件
    /**
     * While true, enqueueNotice drops every new notice, so a banner under the user's finger is
     * never replaced mid-drag.
     */
    private boolean isDragging;				// 是否正在触摸或拖拽
    private final long displayDuration = 4 * 1000;		// 弹窗展示4秒
    private final long animDuration = 200;	// 动画时长200ms
    private Handler handler;
    /**
     * One shared instance so removeCallbacks can cancel the pending auto-hide wherever it was
     * posted.
     */
    private final Runnable hideRunnable = () -> animateHide();

    private WindowManager.LayoutParams layoutParams;	// 浮窗布局参数
    private ValueAnimator showAnimator;				// 显示动画
    private ValueAnimator hideAnimator;				// 隐藏动画

    /**
     * Spaces notices 200 ms apart: each enqueue reserves a slot and showNotice releases it 200 ms
     * after running; three notices arriving together are shown at 0, 200 and 400 ms.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);
    private String lastSessionName;
    private String lastMessageText;
    private long lastTimestamp;
    private AudioManager audioManager;
    private Vibrator vibrator;
    /**
     * Notice currently on the card; tap and pull-down actions read its session id, title and
     * message id.
     */
    private NoticeData currentNotice;
    /**
     * Permission dialog while it exists; a showing dialog blocks new banners and a second dialog,
     * and the dismiss listener clears the field.
     */
    private CommonDialog overlayDialog;
    /**
     * Null until the first applyTheme; caches the last applied dark-mode value so colors are
     * rewritten only when it changes.
     */
    private Boolean isNightMode;

    /**
     * When true, a missing overlay permission makes the check return false without showing any
     * dialog.
     */
    public static boolean suppressOverlayPrompt;

    /**
     * Wraps the dialog call in BaseAndroidUtilities.runOnUiThread, because the dialog is built and
     * shown with Android view APIs.
     */
    private void showOverlayPermissionDialogOnUiThread(long userId, boolean fromActiveAction, VoidCallback onResult) {
        BaseAndroidUtilities.runOnUiThread(() -> showOverlayPermissionDialog(userId, fromActiveAction, onResult));
    }

    private OverlayNoticeManager() {
        // Width is the screen height minus 16 dp (two 8 dp margins); at density 3 and a 2400 px
        // height that gives 2400 - 48 = 2352 px.
        this.popupWidth = ScreenUtils.getScreenHeight() - Math.round(ScreenUtils.getDensity() * 2f * 8f);
        // At density 3 shownY is 72 px and hiddenY is -72 px, so the banner travels 144 px between
        // the hidden and shown positions.
        this.shownY = Math.round(ScreenUtils.getDensity() * 24f);
        this.hiddenY = -Math.round(ScreenUtils.getDensity() * 24f);
        // At density 3 this is 168 px, so the open-mini-chat zone starts at y = 72 + 168 = 240.
        this.dragThreshold = Math.round(ScreenUtils.getDensity() * 56f);
    }

    /**
     * Lazily creates the single instance; the constructor only reads screen metrics, so init is
     * still needed before notices can be shown.
     */
    public static OverlayNoticeManager getInstance() {
        if (instance == null) {
            synchronized (OverlayNoticeManager.class) {
                if (instance == null) {
                    instance = new OverlayNoticeManager();
                }
            }
        }
        return instance;
    }

    private void createHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Compares with the chat open in BaseUI; TextUtils.equals also treats two nulls as the same
     * session.
     */
    private static boolean isCurrentSession(String sessionId) {
        return TextUtils.equals(sessionId, BaseUI.getCurrentChatId());
    }

    /**
     * Sound is decided before the per-session notification switch and the lock check, so a notice
     * can still ring while its banner is suppressed; a skipped notice gets neither.
     */
    public void onDialogNotice(DialogNoticeBean bean) {
        // The content size in px is passed so buildText can size its spans to match the content
        // view.
        NoticeData data = NoticeData.fromBean(bean, AppearanceHelper.getDimensionPx(R.dimen.sp_15));
        if (data.skipNotice) {
            return;
        }

        // Emoji replies always set isMuted, so only chat messages that are not muted can reach
        // playNoticeSound.
        if (!data.isMuted && data.soundUri != null) {
            playNoticeSound(data.sessionId, data.soundUri);
        }

        if (!AppNotificationManager.getInstance(data.sessionId).isNotificationEnabled()) {
            return;
        }

        // 锁屏状态不显示弹窗
        if (LockManager.getInstance().isLockedSetting()) {
            return;
        }

        enqueueNotice(data);
    }

    /**
     * Flat copy of the display fields of one notice bean, filled by fromBean and read by
     * showNotice, openSession and openMiniChat.
     */
    private static class NoticeData {
        boolean skipNotice = false;
        String sessionName;
        String title;
        boolean isGroup;
        CharSequence content;
        String senderName;
        String avatarKey;
        long sessionId;
        long msgServerId;
        Uri soundUri;
        boolean isMuted;
        boolean isSystem;
        String previewText;

        /**
         * Picks the filler by bean subtype; any other bean type yields an object with every field
         * at its default value.
         */
        static NoticeData fromBean(DialogNoticeBean bean, float contentSize) {
            NoticeData data = new NoticeData();
            if (bean instanceof MessageNoticeBean) {
                data.fillFromChatBean((MessageNoticeBean) bean, contentSize);
            } else if (bean instanceof EmojiReplyNoticeBean) {
                data.fillFromSessionBean((EmojiReplyNoticeBean) bean, contentSize);
            }
            return data;
        }

        /**
         * Marks the notice skipped when the conversation or message is missing, when the chat is
         * open for the current account, or for an AudioCall message; otherwise it fills the fields
         * and builds the title line.
         */
        private void fillFromChatBean(MessageNoticeBean bean, float contentSize) {
            Conversation conversation = bean.getConversation();
            if (conversation == null || bean.getMessage() == null) {
                this.skipNotice = true;
                return;
            }

            // Suppression needs both the open chat and the current user id; the same chat under
            // another account still gets a banner.
            if (isCurrentSession(conversation.getNormalizedDialogId())) {
                if (CurrentUser.getUserId() == conversation.getUserId()) {
                    this.skipNotice = true;
                    return;
                }
            }

            DefaultImplMessage msg = bean.getMessage();
            if (msg == null) {
                this.skipNotice = true;
                return;
            }

            // A System message keeps its banner but, through isSystem, hides the sender line in
            // showNotice.
            switch (msg.getServerType()) {
                case "AudioCall":
                    this.skipNotice = true;
                    return;
                case "System":
                    // 系统消息不显示发送者行
                    this.isSystem = true;
                    break;
                default:
                    break;
            }

            this.isGroup = bean.isGroupChat();
            this.title = bean.getDisplayName();
            this.sessionId = bean.getConversationId();
            this.isMuted = msg.isMute();

            this.avatarKey = msg.getSessionId();

            // 获取根会话
            Conversation rootConv = RecentConversationKt.resolveRootConversation(conversation);
            // The root conversation's name is preferred; it is passed as the fallback name when
            // loading the avatar.
            this.senderName = rootConv == null
                    ? conversation.getDisplayName()
                    : rootConv.getDisplayName();
            this.previewText = bean.getSenderName();

            this.content = bean.buildText(contentSize);
            this.soundUri = bean.getSetting().getRingtoneUri();

            // Title building: conversation title or a localized group/private label, then an owner
            // or nickname part, then one fixed symbol prefix for scheduled messages, then another
            // for muted ones, the mute prefix ending up outermost.
            String displayName = NotificationHelper.getConversationTitle(conversation);
            if (TextUtils.isEmpty(displayName)) {
                displayName = ApplicationUtil.getResString(conversation.isGroupChat() ? R.string.contact_type_group : R.string.contact_type_p2p);
            }
            // A schedule state of zero or more takes the scheduled branch, which also adds the
            // schedule prefix; a negative value uses only the nickname.
            if (msg.getScheduleState() >= 0) {
                if (NotificationHelper.isScheduledOutgoing(msg)) {
                    // With one logged-in account the localized "you" string is used; with several,
                    // the nick of the account owning the conversation, falling back to "you" when
                    // its info is missing. Example: "Team" becomes "you@Team".
                    if (UserAccountManager.getInstance().getAccountCount() <= 1) {
                        displayName = ApplicationUtil.getResString(R.string.you) + "@" + displayName;
                    } else {
                        UserInfo info = UserAccountManager2.getInstance().getUserInfoById(conversation.getUserId());
                        if (info != null) {
                            displayName = info.getNick() + "@" + displayName;
                        } else {
                            displayName = ApplicationUtil.getResString(R.string.you) + "@" + displayName;
                        }
                    }
                } else {
                    displayName = NotificationHelper.appendNickname(conversation.getUserId(), displayName);
                }
                displayName = "\ud83d\udcc5" + displayName;
            } else {
                displayName = NotificationHelper.appendNickname(conversation.getUserId(), displayName);
            }
            if (msg.isMute()) {
                displayName = "\ud83d\udd15" + displayName;
            }
            this.sessionName = displayName;
        }

        /**
         * Emoji-reply notices are always muted, take the avatar key from the conversation read
         * time and keep the message server id so a tap can open at that message.
         */
        private void fillFromSessionBean(EmojiReplyNoticeBean bean, float contentSize) {
            Conversation conversation = bean.getConversation();
            if (conversation == null) {
                this.skipNotice = true;
                return;
            }

            if (isCurrentSession(conversation.getNormalizedDialogId())) {
                if (CurrentUser.getUserId() == conversation.getUserId()) {
                    this.skipNotice = true;
                    return;
                }
            }

            this.isMuted = true;
            this.isSystem = false;
            this.sessionId = bean.getConversationId();
            this.sessionName = bean.getSubText();
            this.title = bean.getDisplayName();
            this.isGroup = bean.isGroupChat();
            this.content = bean.buildText(contentSize);
            this.previewText = bean.getSenderName();

            Conversation rootConv = RecentConversationKt.resolveRootConversation(conversation);
            this.senderName = rootConv == null ? conversation.getDisplayName() : rootConv.getDisplayName();
            this.avatarKey = String.valueOf(conversation.getReadTime());
            this.msgServerId = bean.getMessage().getMsgServerId();
        }
    }

    /**
     * Drops the notice while the banner is touched, before BaseApplication.sHasStarted, while the
     * permission dialog is showing, or without overlay permission (which may raise the dialog).
     */
    private void enqueueNotice(NoticeData noticeData) {
        if (this.isDragging || !BaseApplication.sHasStarted) {
            return;
        }

        Dialog dialog = this.overlayDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (!ensureOverlayPermission(noticeData.sessionId)) {
            return;
        }

        // getAndIncrement returns the old count, so the first notice waits 0 ms, the next 200 ms
        // and so on.
        this.handler.postDelayed(() -> showNotice(noticeData), this.pendingCount.getAndIncrement() * 200L);
    }

    /**
     * Below API 23 the overlay permission is granted at install time, so it is reported as
     * present.
     */
    public boolean hasOverlayPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return Settings.canDrawOverlays(ApplicationUtil.getContext().getApplicationContext());
    }

    /**
     * Incoming notices pass their session id, mark the check as an active action so declining
     * shows the guide dialog, and give no callback.
     */
    private boolean ensureOverlayPermission(long userId) {
        return ensureOverlayPermissionOrPrompt(userId, true, null);
    }

    /**
     * Returns at once: true only if the permission is held now; when it is missing the dialog is
     * only posted, so the caller never waits for the user.
     */
    public boolean ensureOverlayPermissionOrPrompt(long userId, boolean fromActiveAction, VoidCallback onResult) {
        if (!hasOverlayPermission()) {
            if (!suppressOverlayPrompt) {
                showOverlayPermissionDialogOnUiThread(userId, fromActiveAction, onResult);
            }
            return false;
        }
        return true;
    }

    /**
     * Shows nothing if a dialog is already showing or there is no live BaseActivity.instance to
     * attach to.
     */
    private void showOverlayPermissionDialog(long userId, boolean fromActiveAction, VoidCallback onResult) {
        Dialog dialog = this.overlayDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Activity activity = BaseActivity.instance;
        if (activity == null || activity.isFinishing() || BaseActivity.instance.isDestroyed()) {
            return;
        }
        CommonDialog dialog2 = new CommonDialog.Builder(BaseActivity.instance)
                .setMessageText(ApplicationUtil.getAppResources().getString(R.string.inner_notice_require_overlay))
                .setTitleText(ApplicationUtil.getAppResources().getString(R.string.setting_inner_notice_overlay_title))
                .setRightButtonAction(R.string.ok, new DialogListeners.ClickCallback<Long>(1L) {
                    @Override
                    public void handleClick(Long len, DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        requestOverlayPermission();
                    }
                })
                .setLeftButtonRes(R.string.cancel, new DialogListeners.ClickCallback<Long>(1L) {
                    @Override
                    public void handleClick(Long len, DialogInterface dialogInterface, int which) {
                        // Declining turns off in-app preview for this id, so later notices for it
                        // can stop at the notification-enabled check.
                        dialogInterface.dismiss();
                        AppNotificationManager.getInstance(userId).setInAppPreviewEnabled(false);
                        if (fromActiveAction) {
                            showOpenInAppGuide();
                        }
                        if (onResult != null) {
                            onResult.run2();
                        }
                    }
                })
                .setCancelable3(false)
                .build();
        // Stored before show so a concurrent call sees it; if show throws, the dialog is not
        // showing and no longer blocks anything.
        this.overlayDialog = dialog2;
        dialog2.setOnDismissListener(dialogInterface -> onOverlayDismissed(dialogInterface));
        try {
            this.overlayDialog.show();
        } catch (Throwable ignore) {
        }
    }

    /**
     * One-button explanation shown after the user declines the permission from an active action.
     */
    private void showOpenInAppGuide() {
        new CommonDialog.Builder(BaseActivity.instance)
                .setMessageText(ApplicationUtil.getAppResources().getString(R.string.open_in_app_preview_guide))
                .setRightButtonAction(R.string.ok, null)
                .setLeftButtonText(null, null)
                .setCancelable3(false)
                .build()
                .show();
    }

    private void onOverlayDismissed(DialogInterface dialog) {
        this.overlayDialog = null;
    }

    /**
     * Uses the application context so the singleton never keeps an Activity alive; touch slop
     * separates taps from drags.
     */
    public void init(Context context) {
        createHandler();
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
    }

    /**
     * Only locking acts; unlocking does not bring a hidden banner back.
     */
    @Override
    public void onLockStatusChanged(boolean locked) {
        if (locked) {
            hideNotice();
        }
    }

    /**
     * Runs on the handler; the slot is released 200 ms later, so a notice arriving 100 ms after
     * this one still waits 200 ms and shows at 300 ms.
     */
    private void showNotice(NoticeData noticeData) {
        handler.postDelayed(pendingCount::decrementAndGet, 200L);

        currentNotice = noticeData;
        // Must run before any view access, since applyTheme inflates the card on first use.
        applyTheme(noticeData.sessionId);

        // 加载头像和文本
        // The banner shows no online-status dot.
        headImage.setUserStatus(false, null);

        if (noticeData.isGroup) {
            headImage.loadGroupHeadByGroupID(noticeData.avatarKey, noticeData.senderName, false);
        } else {
            headImage.loadAvatarById(noticeData.avatarKey, noticeData.senderName, false);
        }
        // Group notices that are not system messages show the sender line and one content line;
        // all others hide it and allow two lines.
        boolean hasGroupSender = noticeData.isGroup && !noticeData.isSystem;
        sessionNameView.setText(noticeData.sessionName);
        senderNameView.setText(noticeData.previewText);
        senderNameView.setVisibility(hasGroupSender ? View.VISIBLE : View.GONE);
        contentView.setMaxLines(hasGroupSender ? 1 : 2);
        contentView.setText(noticeData.content);

        // 初次展示/复用view
        handler.removeCallbacks(hideRunnable);
        // Built once and reused; it starts at hiddenY with alpha 0 so the first animateShow slides
        // the banner in from above. Not focusable and not touch-modal, so keys and outside touches
        // stay with the app below; FLAG_LAYOUT_NO_LIMITS allows the negative y.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.format = PixelFormat.TRANSLUCENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.width = popupWidth;
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.y = hiddenY;
            layoutParams.alpha = 0;
        }

        // The card stays attached after hideNotice, so later notices update the window instead of
        // adding the same view twice, which WindowManager rejects.
        if (cardView.getParent() == null) {
            windowManager.addView(cardView, layoutParams);
        } else {
            windowManager.updateViewLayout(cardView, layoutParams);
        }

        animateShow();
    }

    /**
     * Inflates and wires the card on first call, then refreshes colors only when the dark-mode
     * setting differs from the cached one, and text sizes only when the appearance size changed.
     */
    private void applyTheme(long userId) {
        if (cardView == null) {
            // 初始化工作
            cardView = (CardView) LayoutInflater.from(context).inflate(R.layout.msg_inner_notice, null);
            headImage = cardView.findViewById(R.id.headImageView);
            sessionNameView = cardView.findViewById(R.id.sessionName);
            senderNameView = cardView.findViewById(R.id.senderName);
            contentView = cardView.findViewById(R.id.content);
            cardView.setOnTouchListener(new OverlayNoticeManager.DragTouchListener());
        }

        boolean themeChanged = true;
        if (isNightMode == null) {
            isNightMode = SettingManager.getInstance(userId).isDarkMode(null);
        } else if (isNightMode != SettingManager.getInstance(userId).isDarkMode(null)) {
            isNightMode = SettingManager.getInstance(userId).isDarkMode(null);
        } else {
            themeChanged = false;
        }

        // Undoes the GONE set by hideNotice, since the card is reused rather than removed.
        cardView.setVisibility(View.VISIBLE);

        if (themeChanged) {
            cardView.setCardBackgroundColor(isNightMode ? Color.parseColor("#2A2A2A") : Color.parseColor("#FFFFFF"));
            sessionNameView.setTextColor(isNightMode ? Color.parseColor("#FFFFFF") : Color.parseColor("#333333"));
            senderNameView.setTextColor(isNightMode ? Color.parseColor("#FFFFFF") : Color.parseColor("#333333"));
        }
        // The session-name size stands in for all three views; one mismatch resizes all of them.
        if (sessionNameView.getTextSize() != AppearanceHelper.getDimensionPx(R.dimen.sp_17)) {
            sessionNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.sp_17));
            senderNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.sp_15));
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.sp_15));
        }
    }

    /**
     * updateViewLayout throws if the card is not attached; that case is ignored so animator
     * callbacks cannot crash.
     */
    private void updateLayout() {
        try {
            windowManager.updateViewLayout(cardView, layoutParams);
        } catch (Exception e) {
            // 忽略异常
        }
    }

    /**
     * The show animator is built once; its end arms the four-second auto-hide, and each start
     * animates y and alpha from their current values to shownY and full opacity.
     */
    private void animateShow() {
        if (showAnimator == null) {
            showAnimator = new ValueAnimator();
            showAnimator.setInterpolator(new LinearOutSlowInInterpolator());
            showAnimator.setDuration(animDuration);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    handler.postDelayed(hideRunnable, displayDuration);
                }
            });
            showAnimator.addUpdateListener(animation -> OverlayNoticeManager.this.onShowAnimationUpdate(animation));
        }

        // 如果正在隐藏，立即取消并显示
        if (hideAnimator != null && (hideAnimator.isStarted() || hideAnimator.isRunning())) {
            // Cancelling makes the hide listener skip hideNotice, so the banner reverses from
            // wherever it stopped.
            hideAnimator.cancel();
            showAnimator.setValues(
                    PropertyValuesHolder.ofInt("y", layoutParams.y, shownY),
                    PropertyValuesHolder.ofFloat("alpha", layoutParams.alpha, 1f)
            );
            showAnimator.start();
            return;
        }

        // 显示动画进行中，直接启动自动隐藏定时器
        if (showAnimator.isStarted() || showAnimator.isRunning()) {
            handler.postDelayed(hideRunnable, displayDuration);
            return;
        }

        // 从初始位置执行显示动画
        if (layoutParams.y == 0) {
            handler.postDelayed(hideRunnable, displayDuration);
            return;
        }

        showAnimator.setValues(
                PropertyValuesHolder.ofInt("y", layoutParams.y, shownY),
                PropertyValuesHolder.ofFloat("alpha", layoutParams.alpha, 1f)
        );
        showAnimator.start();
    }

    /**
     * Always restarts from the current position and opacity; only an end that was not cancelled
     * detaches the visuals through hideNotice.
     */
    private void animateHide() {
        if (hideAnimator == null) {
            hideAnimator = new ValueAnimator();
            hideAnimator.setInterpolator(new AccelerateInterpolator());
            hideAnimator.setDuration(animDuration);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean canceled;	// 标识是否取消动画

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!canceled) {
                        // Skips hideNotice if the card has already left the window.
                        if (cardView.isAttachedToWindow()) {
                            OverlayNoticeManager.this.hideNotice();
                        }
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    canceled = false;
                }
            });
            hideAnimator.addUpdateListener(animation -> OverlayNoticeManager.this.onHideAnimationUpdate(animation));
        }

        hideAnimator.setValues(
                PropertyValuesHolder.ofInt("y", layoutParams.y, hiddenY),
                PropertyValuesHolder.ofFloat("alpha", layoutParams.alpha, 0f)
        );
        hideAnimator.start();
    }

    /**
     * Copies both animated values into the layout params and pushes them to the window on every
     * frame.
     */
    private void onHideAnimationUpdate(ValueAnimator animation) {
        layoutParams.y = (Integer) animation.getAnimatedValue("y");
        layoutParams.alpha = (Float) animation.getAnimatedValue("alpha");
        updateLayout();
    }

    private void onShowAnimationUpdate(ValueAnimator animation) {
        layoutParams.y = (Integer) animation.getAnimatedValue("y");
        layoutParams.alpha = (Float) animation.getAnimatedValue("alpha");
        updateLayout();
    }

    /**
     * Snaps the card to the hidden position and hides it but keeps it attached; a pending
     * hideRunnable is left in place.
     */
    private synchronized void hideNotice() {
        if (cardView == null || cardView.getParent() == null) {
            return;
        }

        layoutParams.y = hiddenY;
        layoutParams.alpha = 0;
        updateLayout();
        cardView.setVisibility(View.GONE);
    }

    /**
     * Cancels run after hideNotice, and removeCallbacks runs last because cancelling the show
     * animator calls its end listener, which posts hideRunnable again.
     */
    public void dismissNotice() {
        hideNotice();
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    private void resetSoundCooldown() { 
        soundReady = true; 
    }

    /**
     * Plays the ringtone only when isShakeEnabled and the ringer is normal, vibrates only when
     * isLedEnabled and the ringer is on vibrate; in silent mode neither fires and the cooldown is
     * released at once.
     */
    private void playNoticeSound(long userId, Uri soundUri) {
        if (!soundReady) {
            return;
        }

        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        // Cleared before playing so a second notice on the same call path cannot start another
        // sound.
        soundReady = false;

        boolean played = false;
        if (AppNotificationManager.getInstance(userId).isShakeEnabled() && soundUri != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            NoticeRingtoneHelper.getInstance().playSound(soundUri);
            played = true;
        }
        if (AppNotificationManager.getInstance(userId).isLedEnabled() && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            vibrate(200);
            played = true;
        }

        if (!played) {
            soundReady = true;
            return;
        }

        handler.postDelayed(() -> resetSoundCooldown(), NoticeConstants.RINGTONE_DURATION);
    }

    /**
     * Lazily gets the Vibrator from the application context and vibrates for the given
     * milliseconds.
     */
    private void vibrate(long duration) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(duration);
    }

    /**
     * Tracks one gesture: pull up to hide, tap to open the session, pull down past dragThreshold
     * to open the mini chat, with a vibration each time that line is crossed.
     */
    private class DragTouchListener implements View.OnTouchListener {
        private float lastY = 0;			// 上一次触摸点的Y坐标
        /**
         * Distance from hidden to shown position, 144 px at density 3; used to turn y into alpha.
         */
        private final int dragRange = shownY - hiddenY;				// 可拖动范围
        private boolean dragging;			// 是否处于拖动状态（超过touchSlop，后续需判断是否超过滑动阈值）
        private boolean thresholdCrossed;	// 是否跨越拖拽阈值线（用于震动控制）

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Touching stops the animations and the auto-hide so the banner stays put while
                // held.
                case MotionEvent.ACTION_DOWN: {
                    lastY = event.getRawY();
                    OverlayNoticeManager.this.isDragging = true;
                    dragging = false;
                    thresholdCrossed = false;
                    cancelAnimations();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float currentY = event.getRawY();
                    // Before the slop is passed lastY stays at the down point, so movement
                    // accumulates; with a slop of 24, moves of 10 then 30 px start the drag and
                    // the first 30 px are not applied.
                    int deltaY = Math.round(currentY - lastY);

                    // 判断是否超出touchSlop
                    if (!dragging) {
                        // 滑动距离大于touchSlop，判定为“拖动”行为，并记下当前y坐标
                        if (Math.abs(deltaY) > touchSlop) {
                            dragging = true;
                            lastY = currentY;
                        }
                        // deltaY小于等于touchSlop，不响应拖拽
                    } else {
                        // 更新窗口位置
                        layoutParams.y += deltaY;
                        // 更新y坐标
                        lastY = currentY;

                        // Alpha follows position: with hiddenY -72 and range 144, y = 0 gives (0 +
                        // 72) / 144 = 0.5.
                        if (layoutParams.y <= OverlayNoticeManager.this.shownY) {
                            // 未超过显示位置时，按位置计算透明度
                            layoutParams.alpha = (float) (layoutParams.y - hiddenY) * 1f / dragRange;
                        } else {
                            // At density 3 the resistance zone starts at y = 240.
                            if (layoutParams.y >= OverlayNoticeManager.this.shownY + dragThreshold) {
                                // 拖动超过阈值
                                if (!thresholdCrossed) {
                                    // 没有震动过则震动，防止连续震动
                                    thresholdCrossed = true;
                                    vibrate(50);
                                }
                                // 撤回本次位移，改为减半处理，形成阻尼效果
                                layoutParams.y -= deltaY;
                                // 超过两倍阈值后继续下拉，每次只移动1px
                                if (layoutParams.y >= OverlayNoticeManager.this.shownY + dragThreshold * 2 && deltaY > 0) {
                                    layoutParams.y ++;
                                } else {
                                    // Inside the zone a move of 10 px becomes 5 px; past twice the
                                    // threshold, each downward move adds only 1 px.
                                    layoutParams.y += deltaY / 2;
                                }
                            } else if (thresholdCrossed) {
                                // 退出阈值区域时重置标记并震动
                                thresholdCrossed = false;
                                vibrate(50);
                            }
                        }

                        // 更新窗口位置
                        updateLayout();
                    }
                    break;
                }

                // Release picks one of three outcomes: mini chat if still past the threshold, open
                // session if the slop was never passed, otherwise spring back to shownY or hide.
                case MotionEvent.ACTION_UP: {
                    if (thresholdCrossed) {
                        openMiniChat();
                    } else if (!dragging) {
                        hideNotice();
                        openSession();
                    } else {
                        // Below the threshold but lower than shownY, the banner springs back and
                        // re-arms the auto-hide; at or above shownY it hides.
                        if (layoutParams.y > OverlayNoticeManager.this.shownY) {
                            animateShow();
                        } else {
                            animateHide();
                        }
                    }

                    OverlayNoticeManager.this.isDragging = false;
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    animateHide();
                    OverlayNoticeManager.this.isDragging = false;
                    break;
                }
            }
            return false;
        }
    }

    /**
     * Cancelling the animators leaves the window y where it stopped, so a drag continues from the
     * banner's current spot; translation and alpha of the view itself are reset.
     */
    private void cancelAnimations() {
        handler.removeCallbacks(hideRunnable);
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        cardView.setTranslationY(0f);
        cardView.setAlpha(1f);
    }

    /**
     * 点击事件：打开会话并传递消息ID
     */
    private void openSession() {
        // Needs the top activity to be a BaseUI; chat notices never set msgServerId, so they pass
        // 0.
        if (!(BaseActivity.instance instanceof BaseUI)) return;

        BaseUI activity = (BaseUI) BaseActivity.instance;
        UserIntentHelper.startMainActivity(activity, currentNotice.sessionId,
                MainActivity.createMessageTarget(activity, currentNotice.sessionId, currentNotice.title, currentNotice.msgServerId));
    }

    /**
     * Reads y before hideNotice resets it to hiddenY, so the mini chat gets the release position;
     * nothing opens while a MiniChatActivity is already in SCALE_MIN mode.
     */
    private void openMiniChat() {
        int y = layoutParams.y;
        hideNotice();
        if (BaseActivity.instance instanceof MiniChatActivity
                && ((MiniChatActivity) BaseActivity.instance).getFitsMode() == FitsMode.SCALE_MIN) {
            return;
        }
        TargetIntent intent = MiniChatActivity.buildChatIntent(currentNotice.sessionId, BaseActivity.instance,
                currentNotice.title, y, FitsMode.SCALE_MAX, null, null);
        UserIntentHelper.startMainActivity(BaseActivity.instance, currentNotice.sessionId, intent);
    }

    /**
     * The package URI opens this app's own overlay setting; if starting that throws, the general
     * overlay list is opened instead.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                BaseActivity.instance.startActivityForResult(intent, 1);
            } catch (Exception e) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				BaseActivity.instance.startActivityForResult(intent, 1);
            }
        }
    }
}
