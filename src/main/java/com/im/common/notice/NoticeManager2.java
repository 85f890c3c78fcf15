/*
 * Builds and manages one account's system notifications for chat messages and emoji reactions. A
 * new message passes checks for lock, login, unread count and notice settings. A chain of async
 * loads then fills a notice bean: conversation, setting, sender name, title, avatar and head
 * image. The bean goes to the overlay once the app has started; otherwise it is stored in notices
 * under its dialog id and posted. notifyBean posts only the bean currently stored for that dialog.
 * In private lock-screen mode one summary notification stands in for the per-dialog ones, and it
 * is cancelled once the map empties.
 */
package com.im.common.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.OverlayNoticeManager;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.unread.UnreadManager;
import com.im.common.activity.BaseUI;
import com.im.common.audio.focus.AudioFocusManager;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.network.tcp.TcpClient;
import com.im.common.notice.bean.DialogNoticeBean;
import com.im.common.notice.bean.EmojiReplyNoticeBean;
import com.im.common.notice.bean.MessageNoticeBean;
import com.im.common.notice.bean.NoticeBuilder;
import com.im.common.notice.util.NotificationHelper;
import com.im.common.string.StringUtils2;
import com.im.main.MainActivity;
import com.im.model.message.SystemMsgContent;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.notification.model.MessageNoticeSetting;
import com.im.setting.screenlock.LockManager;
import com.im.user.uinfo.UserAccountManager2;

import util.RecordInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

/**
 * 通知中心：每个用户的通知都是单独处理的。
 */
public class NoticeManager2 {
    private static final String TAG = "e";

    /**
     * Keyed by getDisplayName(), which every put and lookup here uses as the dialog id. A
     * ConcurrentHashMap lets clearAll and refresh iterate values while cancelNotice removes
     * entries, with no ConcurrentModificationException.
     */
    private final Map<String, DialogNoticeBean> notices = new ConcurrentHashMap<>();
    private final ConversationNotifier conversationNotifier;
    private final MessageNotifier messageNotifier;
    private final long userId;
    /**
     * Copied from the latest message bean in dispatchNotice and shown as the summary's timestamp.
     */
    private long noticeTime;
    private NotificationManager notificationManager;
    /**
     * Id of the summary notification; -1 means none has been allocated yet. Once allocated it is
     * kept, even after cancelSummary, so later summaries replace the same notification.
     */
    private int notifyId = -1;
    /**
     * Last lock-screen visibility seen; refresh compares against it to decide whether
     * notifications must be rebuilt.
     */
    private int currentMode;
    private final NoticeManager3 noticeCenter;
    /**
     * Pushes a shortcut for each notice built on API 30+ and supplies its id to the builder;
     * resetSummaryHelper clears them.
     */
    private final ShortcutHelper summaryHelper;

    /**
     * Both notifiers keep a back-reference to this instance and reach its map, builder helpers and
     * notifyBean through it. The notification manager can be swapped later through
     * setNotificationManager.
     */
    protected NoticeManager2(NoticeManager3 ctx, NotificationManager notificationManager) {
        this.userId = ctx.getUserId();
        this.summaryHelper = new ShortcutHelper(userId);
        this.noticeCenter = ctx;
        this.notificationManager = notificationManager;
        this.messageNotifier = new MessageNotifier(userId, this);
        this.conversationNotifier = new ConversationNotifier(userId, this);
    }

    private void showSummaryNotice(boolean isShowRingtone, boolean alertOnce) {
        // With no stored notices there is nothing to summarise, so the call is a no-op.
        if (notices.size() <= 0) {
            return;
        }
        if (notifyId == -1) {
            notifyId = NotificationHelper.nextNotifyId();
        }

        Intent intent = MainActivity.createMainIntent(ApplicationUtil.getContext());
        intent.putExtra("user_id", userId);
        intent.putExtra("fromNotice", true);
        // Using notifyId as the request code keeps this click intent distinct from other
        // PendingIntents built on the same Intent, so FLAG_UPDATE_CURRENT does not overwrite them.
        PendingIntent clickIntent = PendingIntent.getActivity(ApplicationUtil.getContext(), notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The full-screen slot carries the clear-all broadcast with an empty dialog id, the same
        // intent a swipe-away would send.
        PendingIntent fullScreenIntent = createClearIntent(notifyId, "", true);
        NoticeBuilder builder = NoticeBuilder.create()
            .setImportance(notifyId)
            .setSubText(NotificationHelper.appendNickname(userId, ApplicationUtil.getResString(R.string.app_name)))
            .setWhen(noticeTime)
            .setOnlyAlertOnce(isShowRingtone)
            .setHighPriority(alertOnce)
            .setContentTitle(ApplicationUtil.getResString(R.string.notice_only_new_hint))
            .setContentIntent(clickIntent)
            .setFullScreenIntent(fullScreenIntent);
        noticeCenter.showNotice(builder);
    }

    private void markSilent(DialogNoticeBean notice) {
        // These flags route a reposted notice to the low channel on API 26+, through the
        // high-priority branch of createBuilder, and to the silent branch below API 26. postNotice
        // then computes shouldSilence as false.
        notice.setOnlyAlertOnce(true);
        notice.setAlertOn(false);
        notice.setHighPriority(true);
    }

    private void cancelSummary() {
        if (notifyId != -1) {
            // notifyId is left unchanged so a later summary reuses it.
            NoticeManager3.cancelNotification(notifyId);
        }
    }

    private void cancelSummaryIfEmpty() {
        if (notices.size() <= 0) {
            cancelSummary();
        }
    }

    /**
     * 获取通知删除点击intent
     *
     * @param requestCode 通知id
     * @param partnerId   会话id
     * @return intent
     */
    private PendingIntent createClearIntent(int requestCode, String partnerId, boolean clearAll) {
        // The receiver gets the dialog id, the clear-all flag and the user id. Per-dialog callers
        // pass the notice's importance as the request code, which notifyBean also uses as the
        // notification id; the summary passes notifyId.
        Intent intent = new Intent(ApplicationUtil.getContext(), NotificationClearReceiver.class);
        intent.putExtra("dialog_id", partnerId);
        intent.putExtra("cancel_all", clearAll);
        intent.putExtra("user_id", userId);
        return PendingIntent.getBroadcast(ApplicationUtil.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private MessageNoticeBean getSingleNotice(String dialogId) {
        DialogNoticeBean notice = notices.get(dialogId);
        // The map holds only MessageNoticeBean or EmojiReplyNoticeBean, so excluding the emoji
        // type makes the cast hold; an emoji-reply entry yields null here.
        if (notice == null || notice instanceof EmojiReplyNoticeBean) return null;
        return (MessageNoticeBean) notice;
    }

    /**
     * 创建NotificationCompat
     *
     * @param cxt         上下文
     * @param type        通知bean
     * @param isFilterMsg 判断是否是过滤消息
     * @return builder
     */
    private NotificationCompat.Builder createBuilder(Context cxt, DialogNoticeBean type, boolean isFilterMsg) {
        // On API 26+ sound comes from the channel. A high-priority flag selects the low channel. A
        // filtered or alert-once notice selects the mute channel. Otherwise the ringtone channel
        // for this dialog and setting is used. All channel ids are resolved per display name by
        // NotificationHelper.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId;
            if (type.isHighPriority()) {
                channelId = NotificationHelper.getLowChannelId(notificationManager, type.getDisplayName());
            } else if (isFilterMsg || type.isOnlyAlertOnce()) {
                channelId = NotificationHelper.getMuteChannelId(notificationManager, type.getDisplayName());
            } else {
                MessageNoticeSetting messageNoticeSetting = type.getSetting();
                NotificationChannel channel = NotificationHelper.getRingtoneChannel(notificationManager, type.getDisplayName(), messageNoticeSetting);
                // If the resolved ringtone channel has no sound of its own, the configured
                // ringtone is played directly so the alert is still heard.
                if (channel.getSound() == null && messageNoticeSetting != null) {
                    Uri soundUri = messageNoticeSetting.getRingtoneUri();
                    if (soundUri != null) {
                        NoticeRingtoneHelper.getInstance().playSound(soundUri);
                    }
                }
                channelId = channel.getId();
            }
            return new NotificationCompat.Builder(cxt, channelId);
        }

        // Below API 26 there are no channels, so sound and vibration are set on the builder
        // itself: the configured ringtone for a normal alert, a zero vibration pattern and no
        // sound for a silent one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(cxt);
        // 通知提示音
        if (!isFilterMsg && !type.isOnlyAlertOnce()) {
            if (type.getSetting() != null) {
                builder.setSound(type.getSetting().getRingtoneUri());
            }
            builder.setPriority(android.app.Notification.DEFAULT_SOUND);
        } else {
            // 静音
            builder.setVibrate(new long[]{0})
                    .setSound(null);
            builder.setPriority(android.app.Notification.DEFAULT_ALL);
        }
        return builder;
    }

    /**
     * 获取表情回复通知
     *
     * @param dialogId 会话id
     * @return 通知
     */
    private EmojiReplyNoticeBean getGroupNotice(String dialogId) {
        DialogNoticeBean notice = notices.get(dialogId);
        // Mirror of getSingleNotice: returns the stored bean only when it is an emoji-reply
        // notice.
        if (notice == null || notice instanceof MessageNoticeBean) return null;
        return (EmojiReplyNoticeBean) notice;
    }

    /**
     * 处理通知
     *
     * @param notice bean
     * @param notification 通知
     */
    private void notifyBean(DialogNoticeBean notice, Notification notification) {
        // A null notification comes from the checked builders after an exception, and such a post
        // is dropped.
        if (notice == null || notification == null) return;
        DialogNoticeBean currentNotice = notices.get(notice.getDisplayName());
        //如果通知的 dialogId 存在
        if (currentNotice == null || notice != currentNotice) return;
        //如果有未读消息
        if (notice.hasUnreadMessage()) {
            // currentMode is refreshed here as well, so a later refresh sees no change unless
            // visibility moved again.
            currentMode = NotificationHelper.getLockscreenVisibility();
            if (currentMode == Notification.VISIBILITY_PRIVATE) {
                showSummaryNotice(notice.isOnlyAlertOnce(), notice.isHighPriority());
            } else {
                LogUtils.debug(TAG, "notify:" + userId + "|" + notice.getDisplayName() + "|" + notice.getImportance());
                // The bean's importance value doubles as the notification id, matching the request
                // codes of its delete and reply intents.
                NotificationHelper.notifySafely(notificationManager, notice.getImportance(), notification);
            }
        }
    }

    protected void setNotificationManager(NotificationManager nm) {
        notificationManager = nm;
    }

    protected void refresh(boolean refreshAll) {
        // A logged-out account releases this manager entirely instead of refreshing.
        if (!UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
            NoticeManager3.release(userId);
            return;
        }
        int lockscreenVisibility = NotificationHelper.getLockscreenVisibility();
        cancelSummaryIfEmpty();
        // Work is done only when the lock-screen visibility changed since the last check, or when
        // refreshAll forces it.
        if (lockscreenVisibility != currentMode || refreshAll) {
            currentMode = lockscreenVisibility;
            if (lockscreenVisibility == Notification.VISIBILITY_PRIVATE) {
                for (DialogNoticeBean b : notices.values()) {
                    // isLoop false cancels the system notification but keeps the bean, so the
                    // dialogs can be reposted when visibility leaves private mode.
                    cancelNotice(b.getDisplayName(), 0, false);
                }
                showSummaryNotice(true, true);
            } else {
                cancelSummary();
                //改变后，重新弹出各会话的通知
                for (DialogNoticeBean b : notices.values()) {
                    // The dispatch paths set muted on every bean they store. The chat currently
                    // open on screen is skipped. Each reposted bean is silenced first so the mode
                    // switch does not ring again.
                    if (b.isMuted() && !TextUtils.equals(BaseUI.getCurrentChatId(), b.getDisplayName())) {
                        markSilent(b);
                        if (b instanceof MessageNoticeBean) {
                            messageNotifier.postNotice((MessageNoticeBean) b);
                        } else {
                            conversationNotifier.postNotification((EmojiReplyNoticeBean) b);
                        }
                    }
                }
            }
        }
    }

    protected void onMessage(DefaultImplMessage msg) {
        // The mark is consumed by the next notifyIfNeeded for the same dialog and server id, which
        // suppresses exactly one alert.
        messageNotifier.markPending(msg);
    }

    /**
     * 清除所有通知
     */
    protected void clearAll() {
        cancelSummary();
        // cancelNotice with isLoop true removes each bean from the map during this loop; the
        // concurrent map's iterator tolerates that.
        for (DialogNoticeBean noticeBean : notices.values()) {
            cancelNotice(noticeBean.getDisplayName(), 0, true);
        }
    }

    public void cancelGroupNotice(String dialogId) {
        EmojiReplyNoticeBean notice = getGroupNotice(dialogId);
        if (notice == null) return;
        // ignoreType 2 would spare a message notice, so only the emoji-reply bean found above is
        // cleared.
        cancelNotice(dialogId, 2, true);
    }

    /**
     * 取消通知
     *
     * @param dialogId    会话id
     * @param ignoreType  0：都取消，1：不取消表情回复通知，2：不取消消息通知
     * @param isLoop      是否同时移除通知记录
     */
    protected void cancelNotice(String dialogId, int ignoreType, boolean isLoop) {
        // For example, a dialog holding a MessageNoticeBean is cancelled with ignoreType 0 or 1
        // but left alone with 2. With no stored bean the system notification is still cancelled by
        // its looked-up id.
        if (TextUtils.isEmpty(dialogId)) return;
        DialogNoticeBean notice = notices.get(dialogId);
        if (notice != null && (ignoreType == 1 && notice instanceof EmojiReplyNoticeBean || ignoreType == 2 && notice instanceof MessageNoticeBean)) {
            return;
        }
        // Without removal the bean stays and can be reposted; with removal, any in-flight build
        // for it is later dropped by notifyBean.
        if (isLoop) notices.remove(dialogId);
        Integer notifyId = NotificationHelper.getNotifyId(userId, dialogId);
        LogUtils.debug(TAG, "cancelNotice:" + userId + "|" + dialogId + "|" + notifyId);
        notificationManager.cancel(notifyId);
        NotificationHelper.removeNotifyId(userId, dialogId);
        // Removing the last bean also takes down the summary.
        cancelSummaryIfEmpty();
    }

    protected void dismissSingleNotice(String dialogId) {
        MessageNoticeBean notice = getSingleNotice(dialogId);
        if (notice == null) {
            return;
        }
        // On API 30+ the notice is first reposted silenced and then cancelled. If the repost
        // completes asynchronously after the bean is removed, notifyBean ignores it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            markSilent(notice);
            messageNotifier.postNotice(notice);
        }
        cancelNotice(dialogId, 1, true);
    }

    /**
     * 消息、发送者和表情都匹配时，取消通知
     *
     * @param dialogId 会话id
     * @param msgId    消息id
     * @param targetId 发送者id
     * @param ids      表情列表
     */
    public void cancelIfMemberRemoved(String dialogId, long msgId, long targetId, List<String> ids) {
        EmojiReplyNoticeBean notice = getGroupNotice(dialogId);
        if (notice == null) return;
        // All three must match. For example, a notice for message 7 from sender 3 with emoji X is
        // cancelled only by a call with msgId 7, targetId 3 and a list containing X.
        if (notice.getMessage().getMsgServerId() != msgId || notice.getSenderId() != targetId) return;
        if (ids.contains(notice.getReactionEmoji())) {
            cancelNotice(dialogId, 2, true);
        }
    }

    /**
     * 消息删除，取消通知
     *
     * @param dialogId 会话id
     * @param ids      消息id列表
     */
    public void cancelIfMessagesDeleted(String dialogId, List<Integer> ids) {
        EmojiReplyNoticeBean notice = getGroupNotice(dialogId);
        if (notice == null) return;
        // The deleted ids are Integers, so the server id is narrowed to int before the comparison.
        if (ids.contains((int) notice.getMessage().getMsgServerId())) {
            cancelNotice(dialogId, 2, true);
        }
    }

    /**
     * 消息不在会话的话题消息列表中时，取消通知
     *
     * @param dialogId 会话id
     */
    public void cancelIfNotInConversation(String dialogId) {
        EmojiReplyNoticeBean notice = getGroupNotice(dialogId);
        if (notice == null) return;
        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
        // An unknown conversation keeps the notice; only a loaded conversation whose topic message
        // ids lack the message cancels it.
        if (conversation == null) return;
        if (!conversation.getTopicMessageIdsCopy().contains(notice.getMessage().getMsgServerId())) {
            cancelNotice(dialogId, 2, true);
        }
    }

    /**
     * 处理表情回复
     *
     * @param dialogId 会话id
     * @param serverMsgId 消息id
     * @param userId  成员id
     * @param reactions 表情列表
     */
    public void onGroupMessage(String dialogId, long serverMsgId, long userId, List<String> reactions) {
        // The parameter userId is the reacting member and this.userId is the account, so reactions
        // by the account itself never notify. Only the first emoji in the list is announced.
        if (reactions != null && !reactions.isEmpty() && this.userId != userId) {
            conversationNotifier.loadAndNotify(dialogId, serverMsgId, userId, reactions.get(0));
        }
    }

    /**
     * 重置快捷方式
     */
    public void resetSummaryHelper() {
        summaryHelper.removeShortcuts();
    }

    /**
     * create a private session notice
     */
    public void sendMessageNotice(DefaultImplMessage dialogMessage, int count) {
        // count is passed through as the message count that is eventually shown on the notice.
        messageNotifier.notifyIfNeeded(dialogMessage, count);
    }

    /**
     * Pipeline for new-message notices: gate checks, then async conversation, setting, sender,
     * title, avatar and head-image loads, then dispatch. It also owns the pending-skip set and the
     * ringtone throttle.
     */
    private static class MessageNotifier {

        /**
         * Keys are the dialog id with the server id appended as text. markPending adds a key;
         * consumePending removes it on first use.
         */
        private final Set<String> pendingKeys = new HashSet<>();
        /**
         * Start of the current ringtone throttle window; only checkThrottle reads or writes it,
         * under synchronization.
         */
        private long lastAlertTime;
        private final long userId;
        private final NoticeManager2 owner;
        
        /**
         * exclude target chat window
         *
         * @param dialogMessage message
         */
        private void notifyIfNeeded(DefaultImplMessage dialogMessage, int messageCount) {
            // 已标记的消息不再提醒
            if (consumePending(dialogMessage)) {
                return;
            }
            // The checks run in order: pending skip, lock, missing manager, null message, login,
            // then unread count. The pending key is consumed before anything else, so even a
            // message stopped by a later check uses up its mark.
            if (LockManager.getInstance().isLockedSetting()) {
                return;
            }
            if (owner.notificationManager == null) {
                return;
            }
            if (dialogMessage == null) {
                NoticeManager3.getInstance(userId).removeNotice(dialogMessage.getDialogId());
                return;
            }
            if (!UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
                //未登录不需要再处理
                NoticeManager3.release(userId);
                return;
            }
            // 会话未读数
            int totalCount = UnreadManager.getInstance(userId).getUnreadCount(dialogMessage.getDialogId());
            // Scheduled outgoing messages skip the unread, enabled and mute checks and always
            // proceed to sendNotice.
            if (NotificationHelper.isScheduledOutgoing(dialogMessage)) {
                sendNotice(dialogMessage, messageCount, totalCount);//超时发送消息直接进行消息提醒
                return;
            }
            if (totalCount == 0) {
                // No unread messages left: the message notice is cleared and removed, but
                // ignoreType 1 keeps any emoji-reply notice.
                owner.cancelNotice(dialogMessage.getDialogId(), 1, true);
                return;
            }

            if (!AppNotificationManager.getInstance(userId).isNotificationEnabled()
                    || UserAccountManager2.getInstance().isNoticeMuted(userId)) {
                return;
            }

            sendNotice(dialogMessage, messageCount, totalCount);
        }

        private void postNotice(MessageNoticeBean notice) {
            // A high-priority bean is treated as not silenced, and low-priority ones as silenced;
            // the value feeds shouldSilence and so the throttle.
            boolean shouldSilence = !notice.isHighPriority();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                loadAttachmentAndNotify(notice, shouldSilence);
            } else {
                Context cxt = ApplicationUtil.getContext();
                Notification notification = buildNotification(cxt, notice, shouldSilence);
                owner.notifyBean(notice, notification);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.R)
        private void loadAttachmentAndNotify(MessageNoticeBean messageNoticeBean, boolean shouldSilence) {
            // When a preview is allowed the attachment is fetched first. The notice is posted on
            // success with the path set, and on failure without it, so both outcomes post.
            if (messageNoticeBean.canShowPreview()) {
                FileTranslateHelper.fetchFileByMode(messageNoticeBean.getMessage(), 1, new FileDownloadListener() {

                    private void setAttachmentAndNotify(MessageNoticeBean messageNoticeBean, boolean shouldSilence, String attachmentPath) {
                        messageNoticeBean.setAttachmentPath(attachmentPath);
                        Context cxt = ApplicationUtil.getContext();
                        Notification notification = buildNotificationChecked(cxt, messageNoticeBean, shouldSilence);
                        owner.notifyBean(messageNoticeBean, notification);
                    }

                    @Override
                    public void onFail(DownloadTask task, int errCode, String desc) {
                        LogUtils.debug(TAG, "get file fail:" + errCode + "|" + desc);
                        Context cxt = ApplicationUtil.getContext();
                        Notification notification = buildNotificationChecked(cxt, messageNoticeBean, shouldSilence);
                        owner.notifyBean(messageNoticeBean, notification);
                    }

                    @Override
                    public void onProgress(DownloadTask task, long progress, long total, long speed) {

                    }

                    @Override
                    public void onSuccess(DownloadTask task) {
                        LogUtils.debug(TAG, "get file success:" + task);
                        // The file is passed through loadSpoilerImage, whose callback supplies the
                        // path stored on the bean before the build.
                        NotificationHelper.loadSpoilerImage(messageNoticeBean, task, s -> setAttachmentAndNotify(messageNoticeBean, shouldSilence, s));
                    }
                });
            } else {
                Context cxt = ApplicationUtil.getContext();
                Notification notification = buildNotificationChecked(cxt, messageNoticeBean, shouldSilence);
                owner.notifyBean(messageNoticeBean, notification);
            }
        }

        private void dispatchNotice(MessageNoticeBean notice) {
            // After app start the overlay handles the notice and nothing is stored or posted here.
            if (BaseApplication.sHasStarted) {
                OverlayNoticeManager.getInstance().onDialogNotice(notice);
            } else {
                // Storing replaces any earlier bean for the dialog, which is what makes older
                // in-flight beans stale in notifyBean.
                owner.notices.put(notice.getDisplayName(), notice);
                notice.setMuted(true);
                owner.noticeTime = notice.getWhen();
                postNotice(notice);
            }
        }

        private void markPending(DefaultImplMessage message) {
            String key = message.getDialogId() + message.getMsgServerId();
            pendingKeys.add(key);
        }

        /**
         * Adds an inline reply action. FLAG_MUTABLE is needed because the system writes the typed
         * text into the intent under REPLY_KEY. The importance value as request code gives each
         * dialog its own reply intent.
         */
        @RequiresApi(api = Build.VERSION_CODES.N)
        private void addReplyAction(Context cxt, NotificationCompat.Builder builder, MessageNoticeBean notification) {
            // 通知栏直接回复
            RemoteInput remoteInput =
                new RemoteInput.Builder(NoticeConstants.REPLY_KEY)
                    .setLabel(cxt.getString(R.string.notice_replay_hint))
                    .build();

            Intent intent = new Intent(cxt, NotificationClickReceiver.class);
            intent.setAction(NoticeConstants.ACTION_REPLY_MESSAGE);
            intent.putExtra(NoticeConstants.DIALOG_ID_KEY, notification.getDisplayName());
            intent.putExtra("user_id", userId);
            PendingIntent replyPendingIntent =
                PendingIntent.getBroadcast(cxt, notification.getImportance(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(null, cxt.getString(R.string.notice_replay), replyPendingIntent)
                    .addRemoteInput(remoteInput)
                    .setAllowGeneratedReplies(true)
                    .build();
            builder.addAction(action);
        }

        private Notification buildNotification(Context cxt, MessageNoticeBean noticeBean, boolean shouldSilence) {
            // With previews enabled the badge count shows the bean's number; otherwise it is fixed
            // at 1.
            boolean showNumber = AppNotificationManager.getInstance(userId).isPreviewEnabled();

            NotificationCompat.Builder builder = owner.createBuilder(cxt, noticeBean, shouldSilence(shouldSilence))
                .setContentText(noticeBean.getSubText())
                .setContentTitle(noticeBean.getContentTitle())
                .setContentIntent(noticeBean.getContentIntent())
                .setDeleteIntent(owner.createClearIntent(noticeBean.getImportance(), noticeBean.getDisplayName(), false))
                .setAutoCancel(true)
                .setTicker(cxt.getString(R.string.notice_new_message))
                .setFullScreenIntent(null, !noticeBean.isHighPriority())
                .setWhen(noticeBean.getWhen())
                .setStyle(new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(noticeBean.getContentTitle())
                    .setSummaryText(RecordInfo.formatTime(noticeBean.getWhen(), "HH:mm"))
                )
                .setLights(Color.GREEN, 1000, 1000)
                .setNumber(showNumber ? noticeBean.getNumber() : 1)
                .setCategory(Notification.CATEGORY_MESSAGE);

            AppearanceManager.applyCompatNotificationIcon(builder);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            if (noticeBean.canUseMessagingStyle()) {
                // A reply action is added only when messaging style is allowed and the
                // conversation is missing or lacks flag bit 512.
                Conversation conversation1 = ConversationRouter.getInstance(noticeBean.getConversationId()).getConversation(noticeBean.getDisplayName(), false);
                if (conversation1 == null || !conversation1.hasFlagBit512()) {
                    addReplyAction(cxt, builder, noticeBean);
                }
            }
            Bitmap bitmap = noticeBean.getThumbnailBitmap();
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
            return builder.build();
        }

        @RequiresApi(api = Build.VERSION_CODES.R)
        private Notification buildNotificationChecked(Context cxt, MessageNoticeBean noticeBean, boolean shouldSilence) {
            NotificationCompat.Builder builder;
            try {
                String shortcutId = owner.summaryHelper.pushShortcut(cxt, noticeBean);
                boolean showNumber = AppNotificationManager.getInstance(userId).isPreviewEnabled();
                builder = owner.createBuilder(cxt, noticeBean, shouldSilence(shouldSilence))
                        .setContentIntent(noticeBean.getContentIntent())
                        .setDeleteIntent(owner.createClearIntent(noticeBean.getImportance(), noticeBean.getDisplayName(), false))
                        .setStyle(noticeBean.buildNotification(cxt))
                        .setAutoCancel(true)
                        .setWhen(noticeBean.getWhen())
                        .setShortcutId(shortcutId)
                        .setNumber(showNumber ? noticeBean.getNumber() : 1)
                        .setCategory(Notification.CATEGORY_MESSAGE);

                AppearanceManager.applyCompatNotificationIcon(builder);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                if (noticeBean.canUseMessagingStyle()) {
                    Conversation conversation = ConversationRouter.getInstance(noticeBean.getConversationId()).getConversation(noticeBean.getDisplayName(), false);
                    if (conversation == null || !conversation.hasFlagBit512()) {
                        addReplyAction(cxt, builder, noticeBean);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
            return builder.build();
        }

        private boolean shouldSilence(boolean dialogSilenced) {
            // Silence when the throttle window is active or when AudioFocusManager reports focus
            // state 2.
            return checkThrottle(dialogSilenced) || AudioFocusManager.getFocusState() == 2;
        }

        private boolean consumePending(DefaultImplMessage message) {
            String key = message.getDialogId() + message.getMsgServerId();
            // remove returns true only if the key was present, so testing and clearing the mark is
            // one step.
            return pendingKeys.remove(key);
        }

        /**
         * For example, with window length D and a call at time t with throttle true, lastAlertTime
         * becomes t and false is returned. A call at t+D-1 returns true, and one at t+D returns
         * false again. Calls with throttle false never start a window.
         */
        private synchronized boolean checkThrottle(boolean throttle) {
            long now = System.currentTimeMillis();
            if (now - lastAlertTime < NoticeConstants.RINGTONE_DURATION) {
                return true;
            }
            if (throttle) {
                lastAlertTime = now;
            }
            return false;
        }

        private void onHeadImageLoaded(MessageNoticeBean noticeBean, Bitmap headImage) {
            noticeBean.setThumbnail(headImage);
            dispatchNotice(noticeBean);
        }

        private void onAvatarLoaded(MessageNoticeBean noticeBean, Bitmap avatar) {
            noticeBean.setLargeIcon(avatar);
            // The sender id is parsed as an Integer, the type loadHeadImage takes.
            int fromUserId = StringUtils2.convert(noticeBean.getMessage().getFromUserId(), Integer.class).intValue();
            NotificationHelper.loadHeadImage(userId, fromUserId, noticeBean.getSenderName(), headImage -> onHeadImageLoaded(noticeBean, headImage));
        }

        /**
         * The title, avatar and head-image callbacks run in this order: onTitleLoaded,
         * onAvatarLoaded, onHeadImageLoaded, and the last one dispatches.
         */
        private void onTitleLoaded(MessageNoticeBean noticeBean, Conversation conversation, String title) {
            noticeBean.setSubText(NotificationHelper.appendNickname(userId, title));
            NotificationHelper.loadConversationAvatar(conversation, avatar -> onAvatarLoaded(noticeBean, avatar));
        }

        private void onSenderNameLoaded(Conversation conversation, DefaultImplMessage dialogMessage, int totalCount, int totalMsgCount,
                MessageNoticeSetting noticeSetting, Boolean success, String senderName) {
            // 仅对会话最新且未读的消息提醒
            if (conversation.getLastMsgServerId() == dialogMessage.getMsgServerId() &&
                (conversation.getLastReadInMessageIdAdjusted() < dialogMessage.getMsgServerId() || NotificationHelper.isScheduledOutgoing(dialogMessage))) {
                createNotice(conversation, dialogMessage, totalCount, senderName, totalMsgCount, noticeSetting);
            }
        }

        private Unit checkSettingAndNotify(DefaultImplMessage dialogMessage, Conversation conversation, int totalCount, int totalMsgCount, MessageNoticeSetting noticeSetting) {
            // A null setting always stops; otherwise a setting that says not to notify stops
            // unless the message is a scheduled outgoing one. null is returned to satisfy the
            // Kotlin Unit callback.
            if (noticeSetting == null || !noticeSetting.shouldNotify() && !NotificationHelper.isScheduledOutgoing(dialogMessage)) {
                return null;
            }
            // 获取发送者名称
            ConversationManager.fetchSenderName(userId, conversation, StringUtils2.convert(dialogMessage.getFromUserId(), Integer.class).intValue(),
                    (success, senderName) -> onSenderNameLoaded(conversation, dialogMessage, totalCount, totalMsgCount, noticeSetting, success, senderName));
            return null;
        }

        private void onConversationLoaded(DefaultImplMessage dialogMessage, int totalCount, int totalMsgCount, Conversation conversation) {
            // A silent conversation stops the pipeline unless the message is a scheduled outgoing
            // one.
            if (conversation == null || conversation.isSilent() && !NotificationHelper.isScheduledOutgoing(dialogMessage)) {//超时发送消息也要提醒
                //该会话被免打扰，不需要提醒
                return;
            }
            if (conversation.isTopicConversation()) {
                //如果是子会话，则判断大会话是否被免打扰
                Conversation parent = RecentConversationKt.resolveRootConversation(conversation);
                // A topic conversation under a silent root is never announced, not even for
                // scheduled messages.
                if (parent != null && parent.isSilent()) {
                    return;
                }
            }
            MessageNoticeSetting.assembleAsync(conversation, dialogMessage, noticeSetting ->
                checkSettingAndNotify(dialogMessage, conversation, totalCount, totalMsgCount, noticeSetting));
        }

        private boolean needNotice(DefaultImplMessage dialogMessage) {
            //超时发送消息也要提醒
            if (NotificationHelper.isScheduledOutgoing(dialogMessage)) {
                return true;
            }
            // System messages whose operator is this account are changes the user made and are not
            // announced.
            if ("System".equals(dialogMessage.getServerType())) {
                SystemMsgContent content = dialogMessage.getSystemMsgContent();
                if (content != null && content.getOperator() == userId) {
                    //我自己的操作，不需要提醒
                    return false;
                }
            }
            // Beyond scheduled and system cases, messages are announced unless their chat is the
            // one open on screen, where only messages passing isAitMsg are announced.
            return !TextUtils.equals(BaseUI.getCurrentChatId(), dialogMessage.getDialogId())
                    || dialogMessage.isAitMsg(false);
        }

        private void createNotice(Conversation conversation, DefaultImplMessage dialogMessage, int totalCount, String senderName2, int totalMsgCount, MessageNoticeSetting noticeSetting) {
            // A muted message makes the bean both silenced and alert-once, which sends it to the
            // mute channel or the silent pre-26 branch. The content info carries the group or user
            // channel id.
            MessageNoticeBean noticeBean = new MessageNoticeBean(conversation, dialogMessage, noticeSetting, true);
            noticeBean
                .setMessageCount(totalMsgCount)
                .setSenderName(senderName2)
                .setSilenced(dialogMessage.isMute())
                .setWhen(dialogMessage.getTime())
                .setContentInfo(conversation.isGroupChat() ? NoticeConstants.GROUP_CHANNEL_ID : NoticeConstants.USER_CHANNEL_ID)
                .setOnlyAlertOnce(dialogMessage.isMute())
                .setUnreadCount(totalCount);
            // 获取会话名称
            NotificationHelper.loadConversationTitle(conversation, title -> onTitleLoaded(noticeBean, conversation, title));
        }

        protected void sendNotice(DefaultImplMessage dialogMessage, int totalMsgCount, int totalCount) {
            // Login is checked again because this also runs directly for scheduled messages from
            // notifyIfNeeded.
            if (!UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
                //未登录不需要再处理
                NoticeManager3.release(userId);
                return;
            }
            if (dialogMessage == null) {//兼容一下异常
                owner.cancelNotice(dialogMessage.getDialogId(), 1, true);
                return;
            }
            LogUtils.debug(TAG, "sendNotice:" + dialogMessage.getDialogId() + "|" + dialogMessage.getMsgServerId() + "|" +
                    totalMsgCount + "|" +
                    NotificationHelper.isScheduledOutgoing(dialogMessage));
            if (!needNotice(dialogMessage)) {
                return;
            }
            // The conversation summary loads asynchronously; the rest of the pipeline continues in
            // onConversationLoaded.
            ConversationRouter.getInstance(userId).loadSummary(dialogMessage.getDialogId(), false,
                    conversation -> onConversationLoaded(dialogMessage, totalCount, totalMsgCount, conversation));
        }

        private MessageNotifier(long userId, NoticeManager2 owner) {
            this.userId = userId;
            this.owner = owner;
        }
    }

    /**
     * Pipeline for emoji-reaction notices. It always passes isFilterMsg true to createBuilder, so
     * reactions use the mute channel, or the low one when high priority, and never ring.
     */
    private static class ConversationNotifier {

        private final long userId;
        private final NoticeManager2 owner;

        private Notification buildNotification(EmojiReplyNoticeBean notice) {
            Context cxt = ApplicationUtil.getContext();
            // Pre-API-30 build: big-text style with an HH:mm summary, no full-screen intent and a
            // badge count fixed at 1.
            NotificationCompat.Builder builder = owner.createBuilder(cxt, notice, true)
                .setContentText(notice.getSubText())
                .setContentTitle(notice.getContentTitle())
                .setContentIntent(notice.getContentIntent())
                .setDeleteIntent(owner.createClearIntent(notice.getImportance(), notice.getDisplayName(), false))
                .setAutoCancel(true)
                .setTicker(cxt.getString(R.string.notice_new_message))
                .setFullScreenIntent(null, false)
                .setWhen(notice.getWhen())
                .setStyle(new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(notice.getContentTitle())
                    .setSummaryText(RecordInfo.formatTime(notice.getWhen(), "HH:mm"))
                )
                .setLights(Color.GREEN, 1000, 1000)
                .setNumber(1)
                .setCategory(Notification.CATEGORY_MESSAGE);
            AppearanceManager.applyCompatNotificationIcon(builder);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            return builder.build();
        }

        @RequiresApi(api = Build.VERSION_CODES.R)
        private Notification buildNotificationChecked(EmojiReplyNoticeBean notice) {
            // Like the message variant, a shortcut is pushed first and any exception yields null,
            // which notifyBean ignores.
            BaseApplication cxt = ApplicationUtil.getContext();
            NotificationCompat.Builder builder;
            try {
                String shortcutId = owner.summaryHelper.pushShortcut(cxt, notice);
                boolean showNumber = AppNotificationManager.getInstance(userId).isPreviewEnabled();
                builder = owner.createBuilder(cxt, notice, true)
                        .setContentIntent(notice.getContentIntent())
                        .setDeleteIntent(owner.createClearIntent(notice.getImportance(), notice.getDisplayName(), false))
                        .setStyle(notice.buildNotification())
                        .setAutoCancel(true)
                        .setWhen(notice.getWhen())
                        .setShortcutId(shortcutId)
                        .setNumber(showNumber ? notice.getNumber() : 1)
                        .setCategory(Notification.CATEGORY_MESSAGE)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                AppearanceManager.applyCompatNotificationIcon(builder);
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
            return builder.build();
        }

        private void onSubtitleLoaded(EmojiReplyNoticeBean notice, String title) {
            // Chain order: title, then conversation avatar, then sender name, then head image, and
            // the last step dispatches.
            notice.setSubText(NotificationHelper.appendNickname(userId, title));
            NotificationHelper.loadConversationAvatar(notice.getConversation(), bitmap -> onSenderAvatarLoaded(notice, bitmap));
        }

        private void onSenderNameFetched(EmojiReplyNoticeBean notice, Boolean success, String senderName) {
            notice.setSenderName(senderName);
            NotificationHelper.loadHeadImage(userId, (int) notice.getSenderId(), notice.getSenderName(), bitmap -> applyHeadImageAndDispatch(notice, bitmap));
        }

        /**
         * Runs the checks and the server fetch on a TaskRunner thread. The userId parameter is the
         * reacting member and shadows the account field, which is reached as
         * ConversationNotifier.this.userId.
         */
        private void loadAndNotify(String dialogId, long msgId, long userId, String reaction) {
            new TaskRunner.ThreadTask() {
                private Unit buildNotice(Conversation conversation, DefaultImplMessage message, long userId, String reaction, MessageNoticeSetting noticeSetting) {
                    if (noticeSetting == null || !noticeSetting.shouldNotify()) {
                        return null;
                    }

                    EmojiReplyNoticeBean notice = new EmojiReplyNoticeBean(conversation, message, userId, reaction, noticeSetting);
                    // Reaction notices are stamped with the server clock instead of a message
                    // time.
                    notice.setWhen(TcpClient.getInstance(ConversationNotifier.this.userId).getServerTime())
                        .setContentInfo(conversation.isGroupChat() ? NoticeConstants.GROUP_CHANNEL_ID : NoticeConstants.USER_CHANNEL_ID);
                    loadTitleThenNotify(notice);
                    return null;
                }

                @Override
                public void run() {
                    Conversation conversation = ConversationRouter.getInstance(ConversationNotifier.this.userId).getConversation(dialogId, false);
                    if (conversation == null || ConversationManager.isNsfwBlocked(conversation)) {
                        return;
                    }
                    // The reaction is ignored when the conversation's next message id is already
                    // greater than msgId.
                    if (conversation.getNextMessageId() > msgId) {
                        return;
                    }
                    DefaultImplMessage message = MsgManager.getInstance(ConversationNotifier.this.userId).getMsgFromServer(dialogId, msgId, null, MsgManager.GetMsgFromServerType.common);
                    if (message == null) {
                        return;
                    }
                    MessageNoticeSetting.assembleAsync(conversation, message,
                            noticeSetting -> buildNotice(conversation, message, userId, reaction, noticeSetting));
                }
            }.start();
        }

        private void onSenderAvatarLoaded(EmojiReplyNoticeBean notice, Bitmap bitmap) {
            // The conversation avatar is stored as the sender bitmap here, then replaced by the
            // head image in applyHeadImageAndDispatch.
            notice.setSenderBitmap(bitmap);
            ConversationManager.fetchSenderName(userId, notice.getConversation(), (int) notice.getSenderId(),
                    (success, senderName) -> onSenderNameFetched(notice, success, senderName));
        }

        private void loadTitleThenNotify(EmojiReplyNoticeBean notice) {
            NotificationHelper.loadConversationTitle(notice.getConversation(), name -> onSubtitleLoaded(notice, name));
        }

        private void postNotification(EmojiReplyNoticeBean notice) {
            Notification notification;
            // API 30+ uses the shortcut-linked builder, which may return null; older versions use
            // the big-text builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                notification = buildNotificationChecked(notice);
            } else {
                notification = buildNotification(notice);
            }
            owner.notifyBean(notice, notification);
        }

        private void applyHeadImageAndDispatch(EmojiReplyNoticeBean notice, Bitmap headImage) {
            notice.setSenderBitmap(headImage);
            // Same dispatch rule as message notices, except that noticeTime is not updated for
            // reactions.
            if (BaseApplication.sHasStarted) {
                OverlayNoticeManager.getInstance().onDialogNotice(notice);
            } else {
                owner.notices.put(notice.getDisplayName(), notice);
                notice.setMuted(true);
                postNotification(notice);
            }
        }

        private ConversationNotifier(long userId, NoticeManager2 owner) {
            this.userId = userId;
            this.owner = owner;
        }
    }
}
