/*
 * Groups one small callback interface for each kind of dialog change, so a class implements only
 * the changes it follows. Each interface has a single method. All but TopicAddListener take the
 * dialog id as a String, followed by the new value, and every interface extends Marker2.
 */
package com.im.chat.recent.observer;

import com.zenlenix.Marker2;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.TopicCategoryInfo;

import java.util.List;

public interface DialogChangeListeners {
    interface FailMessageListener extends Marker2 {
        void onFailMessageChanged(String dialogId, int count);
    }

    interface ScreenShotListener extends Marker2 {
        void onScreenShotEnableChanged(String dialogId, boolean enable);
    }

    interface SecuredListener extends Marker2 {
        void onSecuredChanged(String dialogId, boolean secured);
    }

    interface MuteListener extends Marker2 {
        void onMuteChanged(String dialogId, boolean mute);
    }

    interface TopicNameListener extends Marker2 {
        void onTopicNameChanged(String dialogId, String name);
    }

    interface TopicUnreadMutedListener extends Marker2 {
        void onTopicUnreadMutedChanged(String dialogId, boolean mute);
    }

    interface TopicCategoryListener extends Marker2 {
        /**
         * Delivers the full TopicCategoryInfo for the dialog rather than a single flag.
         */
        void onTopicCategoryChanged(String dialogId, TopicCategoryInfo topicCategoryInfo);
    }

    interface TopicOrderListener extends Marker2 {
        void onTopicOrderChanged(String dialogId, List<Integer> orders);
    }

    interface TopicCategoryOrderListener extends Marker2 {
        void onCategoryOrderChanged(String dialogId, List<Integer> orders);
    }

    interface SnoozeListener extends Marker2 {
        /**
         * The new state arrives as an int named muteState, not as a boolean like most listeners
         * here.
         */
        void onSnoozeChanged(String dialogId, int muteState);
    }

    interface MessageLimitListener extends Marker2 {
        /**
         * Both parts of the message limit, length and day, arrive in one call.
         */
        void onMessageLimitChanged(String dialogId, int length, int day);
    }

    interface LeftListener extends Marker2 {
        void onLeftChanged(String dialogId, boolean left);
    }

    interface ArchiveListener extends Marker2 {
        void onArchiveChanged(String dialogId, boolean archive);
    }

    interface RestrictedListener extends Marker2 {
        void onRestrictedChanged(String dialogId, boolean restricted);
    }

    interface ConversationListener extends Marker2 {
        /**
         * Receives the whole Conversation object rather than one changed field.
         */
        void onConversationChanged(String dialogId, Conversation msg);
    }

    interface PinListener extends Marker2 {
        void onPinChanged(String dialogId, boolean pin);
    }

    interface SaveMediaListener extends Marker2 {
        void onSaveMediaEnableChanged(String dialogId, boolean enable);
    }

    interface TrustedListener extends Marker2 {
        void onTrustedChanged(String dialogId, boolean trusted);
    }

    interface CopyForwardListener extends Marker2 {
        void onCopyForwardEnableChanged(String dialogId, boolean enable);
    }

    interface DeleteListener extends Marker2 {
        /**
         * isPublic is passed along with the id of the deleted dialog.
         */
        void onDeleted(String dialogId, boolean isPublic);
    }

    interface TopicAddListener extends Marker2 {
        /**
         * Unlike the other listeners, the dialog id here is a long and comes after type and
         * subType.
         */
        void onTopicAdded(String type, String subType, long dialogId);
    }

    interface AitListener extends Marker2 {
        void onAitChanged(String dialogId, boolean ait);
    }

    interface ReactedListener extends Marker2 {
        void onReacted(String dialogId, boolean replaceText);
    }
}
