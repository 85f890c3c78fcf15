/*
 * Describes one export job: session and dialog, whether it is a group, a readable chat name, the
 * option copy, and a date suffix taken when the object is built. A group whose conversation is
 * NSFW-blocked is marked isTopicChat, which makes the writer skip attachments and replace sender
 * lines with fixed text. computePaths must run before the writer's prepare(), since it fills the
 * transcript path and the zip path that prepare() opens.
 */
package com.im.setting.export;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ExportTaskConfig {
    public final long sessionId;
    public final String dialogId;
    public final long refId;
    public final boolean isGroup;
    public final boolean isTopicChat;
    public final String chatName;
    public final ExportConfig config;

    public final String dateSuffix;

    private String zipPath;
    private String baseDir;

    public ExportTaskConfig(
            long sessionId,
            String dialogId, long refId, boolean isGroup, ExportConfig config) {
        this.sessionId = sessionId;
        this.dialogId = dialogId;
        this.refId = refId;
        this.isGroup = isGroup;
        // Chat name lookups hit the conversation and contact managers once, at construction.
        this.chatName = resolveChatName(sessionId, dialogId, refId, isGroup);
        this.config = config;

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Suffix is an underscore then year-month-day; the English locale keeps the digits ASCII
        // for file names.
        this.dateSuffix = FOLDER_DATE_FORMAT.format(cal.getTime());

        if (isGroup) {
            Conversation conversation = ConversationRouter.getInstance(sessionId)
                    .getConversation(dialogId, false);
            // True only for group chats whose conversation ConversationManager reports as
            // NSFW-blocked.
            isTopicChat = ConversationManager.isNsfwBlocked(conversation);
        } else {
            isTopicChat = false;
        }
    }

    private static final SimpleDateFormat FOLDER_DATE_FORMAT
            = new SimpleDateFormat("_yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Fallback order: a topic name combined with its root conversation's name, then the
     * conversation's display name, then the group name or contact nick looked up by refId, then
     * the undefined-name resource. It never returns an empty string.
     */
    private static String resolveChatName(long sessionId, String dialogId, long refId, boolean isGroup) {
        Conversation conversation = ConversationRouter.getInstance(sessionId).getConversation(dialogId, false);
        String ret = "";
        if (conversation != null) {
            if (conversation.isTopicConversation()) {
                Conversation rootCon = RecentConversationKt.resolveRootConversation(conversation);
                String topicName = RecentConversationKt.getConversationName(conversation);
                if (rootCon != null
                        && !TextUtils.isEmpty(rootCon.getDisplayName())
                        && !TextUtils.isEmpty(topicName)) {
                    ret = MyApplication.getInstance4().getString(R.string.nt_export_topic_chat_name, topicName, rootCon.getDisplayName());
                }
            }
            if (TextUtils.isEmpty(ret)) {
                ret = conversation.getDisplayName();
            }
        }
        if (TextUtils.isEmpty(ret)) {
            if (isGroup) {
                IMTeam team = GroupManager.getInstance().getGroup(sessionId, refId);
                if (null != team) {
                    ret = team.getName();
                }
            } else {
                ContactBean contact = ContactManager.getInstance(sessionId).findContact(refId, false);
                if (null != contact) {
                    ret = contact.getNick();
                }
            }
        }
        if (TextUtils.isEmpty(ret)) {
            ret = MyApplication.getInstance4().getString(R.string.str_undef);
        }
        return ret;
    }

    String getZipPath() {
        return zipPath;
    }

    String getBaseDir() {
        return baseDir;
    }

    /**
     * The zip file is named like [chat name]_yyyy-MM-dd.zip
     */
    void computePaths() {
        // Slashes and backslashes become underscores so the chat name cannot add directory levels;
        // "a/b" becomes "a_b" followed by the date suffix.
        final String f = chatName.replace('/', '_').replace('\\', '_') + dateSuffix;
        baseDir = ExportFileUtils.getTempDir(sessionId);
        // The candidate path under the session's export directory is passed through
        // ExportFileUtils.uniqueFilePath before it is stored.
        zipPath = ExportFileUtils.uniqueFilePath(ExportFileUtils.getExportDir(sessionId) + File.separator + f + ".zip");
    }

    @NonNull
    @Override
    public String toString() {
        return "ExportTaskConfig{" +
                "" + chatName + dateSuffix +
                ",dialogId='" + dialogId + '\'' +
                '}';
    }
}
