/*
 * Provides two static helpers used around chat messages. One finds the first pair of each inline
 * marker in a line and styles the text between them as bold, italic, strikethrough or monospace,
 * leaving the markers in the text. The other checks the conversation type, friendship and the
 * user's auto-save settings. If saving is enabled, it copies a media file to the gallery on a
 * background task once the file's transfer is no longer in progress.
 */
package com.im.setting.dataManager;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.imagebrowse.MessageRules;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.contact.ContactManager;
import com.im.main.CurrentUser;

public class ChatMessageUtils {

    private final static String SHORT_LINE = "**";
    private final static String MID_LINE = "__";
    private final static String LONG_LINE = "~~";
    private final static String QUOTE = "````";

    /**
     * Finds the first occurrence of the tag and the next occurrence after it. It returns the index
     * just past the opening tag and the index of the closing tag, or (-1, -1) when there is no
     * such pair. For "a**bc**" with "**", start is 1 and end is 5, giving (3, 5), which covers
     * "bc".
     */
    public static Pair2<Integer, Integer> findMarkerRange(String line, String tag) {
        Pair2<Integer, Integer> out = new Pair2<>(-1, -1);
        if (TextUtils.isEmpty(line) || TextUtils.isEmpty(tag)) {
            return out;
        }
        if (line.length() <= tag.length()) {
            return out;
        }

        int start = -1;
        int end = -1;
        start = line.indexOf(tag);
        if (start >= 0) {
            end = line.indexOf(tag, start + tag.length());
        }
        // At least one character must sit between the markers. For "****", start is 0 and end is
        // 2, which is not greater than 2, so no range is returned.
        if (start >= 0 && end > start + tag.length()) {
            out.first = start + tag.length();
            out.second = end;
        }
        return out;
    }

    /**
     * Returns null for an empty line. Each marker is looked up independently in the original text,
     * and the exclusive spans keep text inserted at either edge unstyled.
     */
    public static Spannable applyMarkdownSpans(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        }

        SpannableString res = new SpannableString(line);

        Pair2<Integer, Integer> pair = findMarkerRange(line, SHORT_LINE);
        if (pair.first >= 0 && pair.second >= 0) {
            res.setSpan(new StyleSpan(Typeface.BOLD), pair.first, pair.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        pair.first = -1;
        pair.second = -1;
        pair = findMarkerRange(line, MID_LINE);
        if (pair.first >= 0 && pair.second >= 0) {
            res.setSpan(new StyleSpan(Typeface.ITALIC), pair.first, pair.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        pair.first = -1;
        pair.second = -1;
        pair = findMarkerRange(line, LONG_LINE);
        if (pair.first >= 0 && pair.second >= 0) {
            res.setSpan(new StrikethroughSpan(), pair.first, pair.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        pair.first = -1;
        pair.second = -1;
        pair = findMarkerRange(line, QUOTE);
        if (pair.first >= 0 && pair.second >= 0) {
            res.setSpan(new TypefaceSpan("monospace"), pair.first, pair.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return res;
    }

    /**
     * 根据会话的自动保存设置，把媒体文件保存到相册
     */
    public static void processMediaFile(long userId,
                                        DefaultImplMessage baseMessage,
                                        long chatId,
                                        String conversationId,
                                        String filePath,
                                        int width,
                                        int height,
                                        String translateTaskId) {
        // A missing message, conversation id, path or transfer task id ends the call silently.
        if (baseMessage == null || TextUtils.isEmpty(conversationId)
                || TextUtils.isEmpty(filePath)
                || TextUtils.isEmpty(translateTaskId)) {
            return;
        }

        // Messages with a TTL are never saved.
        if (MessageRules.hasTtl(baseMessage)) {
            return;
        }
        boolean autoSave = false;
        ConversationRouter conversationRouter = ConversationRouter.getInstance(CurrentUser.getUserId());
        Conversation conversation = conversationRouter.getConversation(conversationId, false);
        if (conversation == null) {
            return;
        }
        // Groups use the group setting. One-to-one chats need a positive chat id and use the
        // contact or stranger setting depending on friendship.
        if (conversation.isGroupChat()) {
            autoSave = SettingsManager.getInstance().isAutoSaveGroupMedia();
        } else {
            if (chatId <= 0) {
                return;
            }
            if (ContactManager.getInstance(userId).isFriend(chatId)) {
                autoSave = SettingsManager.getInstance().isAutoSaveContactMedia();
            } else {
                autoSave = SettingsManager.getInstance().isAutoSaveStrangerMedia();
            }
        }
        if (!autoSave) {
            return;
        }

        TaskRunner.execute(new TaskRunner.TaskCallback(1) {
            @Override
            public void onResult(Object result) {

            }

            @Override
            public Object run(Object param) throws InterruptedException {
                // While the transfer for this task id is still running, nothing is copied and its
                // record is kept. Otherwise the file is copied with the given dimensions and then
                // the record is cleared.
                boolean isRunning = FileTranslateHelper.hasDownloadInProgress(translateTaskId);
                if (isRunning) {
                    return null;
                }
                BitmapUtils.copyFileToGallery(width, height, filePath);
                FileTranslateHelper.clearRecord(translateTaskId);
                return null;
            }

            @Override
            public void onInterrupted(Object reason) {

            }
        });
    }
}
