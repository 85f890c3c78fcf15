/*
 * Declares the asynchronous dialog operations that the recent-chat list depends on. These cover
 * archiving, muting, snoozing, marking read or unread, fetching conversations and dialog pages,
 * and updating message limit, restricted mode and self-destruct time. Results come back through
 * CallbackUtils callbacks. setReadAll, setLastSyncTime and setNeedUpload take no callback, and
 * getLastSyncTime returns its value directly.
 */
package com.im.chat.recent.net;

import android.util.Pair;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.im.chat.recent.mute.MuteInfo;
import com.im.chat.recent.snooze.SnoozeState;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DialogDataSource {
    void setArchived(String dialogId, boolean pin, CallbackUtils.Callback2<Boolean> callback);

    /**
     * Implemented by PinnedOrderCallbackImpl. DialogPinManager passes its stored reorder time and
     * its non-empty pinned ids, and gets true only when the server accepted the order.
     */
    interface PinnedOrderCallback {
        void updatePinnedOrder(long timestamp, List<String> dialogIds, CallbackUtils.Callback2<Boolean> callback);
    }

    void queryUnreadCount(String dialogId, int mutedCount, int topicCount, CallbackUtils.BiCallback<Boolean, Integer> callback);


    void fetchConversation(String dialogId, CallbackUtils.BiCallback<Boolean, Conversation> callback);

    void fetchDialogs(long baseMessageId, long maxId, CallbackUtils.BiCallback<Conversation, Integer> callback);

    void snoozeDialogs(Collection<SnoozeState> snoozeStateList, CallbackUtils.Callback2<Boolean> callback);

    void setTopicMuted(Map<String, Pair<Integer, Integer>> dialogInfoList, boolean muted, CallbackUtils.Callback2<Boolean> callback);

    void setReadAll(List<String> dialogIds, boolean keepMentions);

    void markUnread(Collection<Pair<String, Long>> markInfoList, CallbackUtils.Callback2<Boolean> callback);

    void muteDialogs(Collection<MuteInfo> muteInfoList, CallbackUtils.Callback2<Boolean> callback);

    void setLastSyncTime(long time);

    long getLastSyncTime();

    void updateMessageLimit(String dialogId, int limit, CallbackUtils.Callback2<Integer> callback);

    void updateSelfDestructTime(String dialogId, int expireTime, CallbackUtils.Callback2<Boolean> callback);

    void updateRestrictedMode(Map<String, Boolean> dialogIds, int mode, CallbackUtils.Callback2<Boolean> callback);

    void setNeedUpload(boolean needUpload);
}
