/*
 * Base for per-conversation notification entries: it wraps a Conversation and its notice settings
 * and exposes the values a notification is built from. The base builder's id comes from the
 * conversation's user id and normalized dialog id, and getContentIntent reuses that id as the
 * PendingIntent request code. Subclasses supply the message id, the unread check and the body
 * text. shouldNotify decides whether they show a generic hint instead of content, and
 * isOnlyAlertOnce forces a single alert when no ringtone is configured.
 */
package com.im.common.notice.bean;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.common.notice.util.NotificationHelper;
import com.im.main.MainActivity;
import com.im.setting.notification.model.MessageNoticeSetting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class DialogNoticeBean extends NoticeBuilder {

    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_GROUP = 1;

    public static final int TYPE_SYSTEM = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface NoticeType {
    }

    protected Conversation conversation;
    private boolean muted;

    ///////////////////// 通知属性  ///////////////////

    protected MessageNoticeSetting setting;
    protected long conversationId;
    protected boolean alertOn;

    /**
     * conversation must be non-null, since it is dereferenced for the notify id before any field
     * is set.
     */
    public DialogNoticeBean(Conversation conversation, MessageNoticeSetting setting, boolean alertOn) {
        super(NotificationHelper.getNotifyId(conversation.getUserId(),conversation.getNormalizedDialogId()));
        this.conversation = conversation;
        // Seeded from the conversation's user id. setConversationId can later override it, and
        // getContentIntent and subclasses read the overridden value.
        conversationId = conversation.getUserId();
        this.setting = setting;
        this.alertOn = alertOn;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getDisplayName() {
        return conversation.getNormalizedDialogId();
    }

    public MessageNoticeSetting getSetting() {
        return setting;
    }

    public long getConversationReadTime() {
        return conversation.getReadTime();
    }

    public long getConversationId() {
        return conversationId;
    }

    public abstract long getMessageId();

    public abstract boolean hasUnreadMessage();

    public abstract CharSequence buildText(float bigTitleSize);

    public boolean isGroupChat() {
        return conversation.isGroupChat();
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isAlertOn() {
        return alertOn;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setAlertOn(boolean alertOn) {
        this.alertOn = alertOn;
    }

    /**
     * 隐藏消息内容未读消息条目
     */
    public boolean shouldNotify() {

        // Returns true, which means content is hidden behind a hint, when preview is turned off in
        // a non-null setting, or when the lock-screen visibility reported by NotificationHelper is
        // any value other than 2. A null setting falls through to the lock-screen check alone.
        MessageNoticeSetting setting = getSetting();
        if (setting != null && !getSetting().getShowPreview()) {
            return true;
        }

        return NotificationHelper.getLockscreenVisibility() != 2;
    }

    @Override
    public PendingIntent getContentIntent() {
        BaseApplication application = ApplicationUtil.getContext();
        Intent intent = MainActivity.createMessageIntent(application, conversationId, getDisplayName(), getMessageId());
        intent.putExtra("fromNotice", true);

        // The request code is getImportance, which is the notify id unless setImportance replaced
        // it, so each conversation gets its own PendingIntent. With FLAG_UPDATE_CURRENT, a later
        // notice with the same id and an equal intent replaces the extras of the existing one
        // instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(application, getImportance(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    @Override
    public boolean isOnlyAlertOnce() {
        // A null setting, or a missing or empty ringtone URI, makes the notice alert only once.
        // Otherwise the flag stored on the base builder decides. Uri.EMPTY is compared by
        // reference, and the string check catches other empty URIs.
        if (setting == null) {
            return true;
        }

        Uri uri = setting.getRingtoneUri();
        if (uri == null || uri == Uri.EMPTY || TextUtils.isEmpty(uri.toString())) {
            return true;
        }

        return super.isOnlyAlertOnce();
    }

}
