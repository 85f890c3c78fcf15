/*
 * Syncs one conversation's messages between two sequence numbers from the server in batches.
 * execute picks the first sequence still to fetch, skipping past a stored range found for
 * startSeq. It then calls ChatMsgLoader.loadMsgsByRange in a loop while the session stays online,
 * and shouldContinue moves the window forward or retries it. The whole pass, including the final
 * conversation refresh, runs only while the next message id does not exceed the max last message
 * id.
 */
package com.im.chat.message.imMsgCenter;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.message.msgstatistic.MsgRangeManager;
import com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.user.uinfo.UserAccountManager2;

// ============================================================================
// Range Sync Task
// ============================================================================

public class RangeSyncTask extends SyncTask {
    long startSeq;
    long endSeq;
    /**
     * Window ends are set batchSize apart; for example, lastSeq 1 gives nextIndex 150, and the
     * next window starts at 151.
     */
    int batchSize = 149;
    long endIndex;
    long nextIndex;

    public RangeSyncTask(Conversation conversation, long startSeq, long endSeq) {
        this.userId = conversation.getUserId();
        this.conversation = conversation;
        this.startSeq = startSeq;
        this.endSeq = endSeq;
    }

    @Override
    public void execute() {
        if (!UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
            return;
        }
        if (conversation.getNextMessageId() <= conversation.getLastMessageIdMax()) {
            // endSeq itself is excluded; for example, endSeq 500 gives endIndex 499.
            endIndex = endSeq - 1;
            long syncIndex = startSeq;
            // A startSeq of zero or less, or one beyond endIndex, skips fetching but still
            // refreshes the conversation.
            if (syncIndex > 0 && syncIndex <= endIndex) {
                MessageRange2 messageRange = MsgRangeManager.getInstance(userId).queryRange(conversation.getNormalizedDialogId(), startSeq);
                if (messageRange != null) {
                    // When queryRange returns a range for startSeq, fetching resumes just after
                    // its end; for example, a range ending at 120 gives lastSeq 121.
                    lastSeq = messageRange.endId + 1;
                } else {
                    lastSeq = startSeq;
                }
                if (lastSeq <= endIndex) {
                    nextIndex = lastSeq + batchSize;
                    if (nextIndex > endIndex) {
                        nextIndex = endIndex;
                    }
                    while (true) {
                        if (!UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
                            break;
                        }
                        FetchResult fetchResult = null;
                        // While disconnected, no request is made and fetchResult stays null, which
                        // shouldContinue treats as a retry.
                        if (TcpClient.getInstance(userId).getConnectState() == TcpClient.ConnectState.connected) {
                            fetchResult = ChatMsgLoader.getInstance(userId).loadMsgsByRange(conversation, lastSeq, nextIndex, MsgManager.GetMsgFromServerType.syncAfterLoginMsg);
                        }
                        if (!shouldContinue(fetchResult)) {
                            break;
                        }
                    }
                }
            }
            // Runs even when the loop stopped early because the session went offline.
            ChatMsgLoader.getInstance(userId).refreshConversation(conversation.getNormalizedDialogId());
        }
    }

    /** Advances to the next batch after a usable result; returns whether another fetch should follow. */
    public boolean shouldContinue(FetchResult result) {
        // Ends the loop once the conversation's next message id passes its max.
        if (conversation.getNextMessageId() > conversation.getLastMessageIdMax()) {
            return false;
        }
        // Only a non-null result whose error is not a network exception advances the window. With
        // endIndex 499 and nextIndex 450, the next window is 451 to 499. After that, nextIndex + 1
        // = 500 exceeds 499 and the loop ends.
        if (result != null && !ReqManager.getInstance(userId).isNetworkException(result.error)) {
            if (nextIndex + 1 > endIndex) {
                return false;
            }
            lastSeq = nextIndex + 1;
            nextIndex = lastSeq + batchSize;
            if (nextIndex > endIndex) {
                nextIndex = endIndex;
            }
            return true;
        }
        // A missing or failed result retries the same window, at once when connected and otherwise
        // after a 200 ms sleep. An interrupt is swallowed and also retries.
        if (TcpClient.getInstance(userId).getConnectState() == TcpClient.ConnectState.connected) {
            return true;
        }
        try {
            Thread.sleep(200);
            return true;
        } catch (InterruptedException exception) {
            return true;
        }
    }
}
