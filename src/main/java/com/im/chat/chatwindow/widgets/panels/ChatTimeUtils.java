/*
 * Static helpers for the chat panels. One formats the time left until a deadline, measured against
 * the current user's TcpClient server time. The other two return a conversation's
 * isGroupInteractive flag, looking the conversation up through ConversationRouter when only an id
 * is known or when the topic type is nonzero.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;

public class ChatTimeUtils {
    public static String formatRemainingTime(long end) {
        String slide = "";
        long currentTime = TcpClient.getInstance(CurrentUser.getUserId()).getServerTime();
        long difference_ms = end - currentTime;

        if(difference_ms > 0) {
            long days = difference_ms / (1000 * 60 * 60 * 24);
            long hours = (difference_ms % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (difference_ms % (1000 * 60 * 60)) / (1000 * 60);

            if (days > 0) {
                slide = slide + days + ApplicationUtil.getResString(R.string.base_time_day);
            }
            // Once a larger unit has been written, smaller ones are written even when zero. For
            // example, 1 day 0 h 5 min gives day, 0 hour and 5 min parts. A gap under a minute, or
            // a deadline already passed, returns an empty string.
            if (hours > 0 || slide.length() > 0) {
                slide = slide + hours + ApplicationUtil.getResString(R.string.base_time_hour);
            }
            if (minutes > 0 || slide.length() > 0) {
                slide = slide + minutes + ApplicationUtil.getResString(R.string.base_time_min);
            }
        }

        return slide;
    }

    public static boolean isConversationMutedById(long userId, String dialogId) {
        // An empty dialog id, a non-positive user id or an unknown conversation all yield false.
        if (TextUtils.isEmpty(dialogId) || userId <= 0) return false;

        Conversation conversationProxy = ConversationRouter.getInstance(userId).getConversation(dialogId, true);

        if (conversationProxy == null) {
            return false;
        }

        return conversationProxy.isGroupInteractive();
    }

    public static boolean isConversationMuted(Conversation conversation) {
        if(conversation == null) return false;

        boolean isSilent = conversation.isGroupInteractive();

        // With a nonzero topic type, the flag of the conversation looked up by preview name or
        // dialog id wins. If that lookup returns null, the original conversation's own flag
        // stands.
        if (conversation.getTopicType() != 0) {
            Conversation conversationProxy = ConversationRouter.getInstance(conversation.getUserId())
                    .getConversation(conversation.getPreviewNameOrDialogId(), true);

            if (conversationProxy != null) {
                isSilent = conversationProxy.isGroupInteractive();
            }
        }
        return isSilent;
    }
}
