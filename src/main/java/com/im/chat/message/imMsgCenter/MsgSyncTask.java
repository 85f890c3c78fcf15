/*
 * Fetches one conversation's missing messages from the server in ranges of up to batchSize ids,
 * from the first id not held locally up to the conversation's highest message id. execute returns
 * at once when the user's session is offline or when ChatMsgLoader already records this highest id
 * as fully loaded. Otherwise it records the load as unfinished and repeatedly asks loadMsgsByRange
 * for the current range while the TCP client is connected. It then lets fetchNextBatch decide
 * whether to retry, advance or stop, and finally records the load as finished. userId,
 * conversation and lastSeq are set here but declared in SyncTask.
 */
package com.im.chat.message.imMsgCenter;

import android.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.message.msgstatistic.MsgRangeManager;
import com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2;
import com.zenlenix.utils.LogUtils;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.user.uinfo.UserAccountManager2;

/**
 * 会话消息同步任务：按批次从服务端拉取缺失的消息
 */
public class MsgSyncTask extends SyncTask {

    /**
     * Upper bound of this run, taken from the conversation when execute starts; ids above it
     * arriving later are left for another run.
     */
    long latestMsgId;
    /**
     * End of the current range, never above latestMsgId.
     */
    long batchEnd;
    int batchSize = 1000;

    public MsgSyncTask(long userId, Conversation conversation) {
        super();
        this.userId = userId;
        this.conversation = conversation;
    }

    @Override
    public void execute() {
        try {
            if (!UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
                return;
            }
            // 查看当前会话的ID是不是与现有的全局的会话的信息是相同的。如果不同，那么就说明还有数据没有更新
            Pair<Long, Boolean> loadState = ChatMsgLoader.getInstance(userId).getLoadState(conversation.getNormalizedDialogId());
            // Compares the recorded id with the current maximum numerically; a match with the
            // finished flag true means nothing is left to load.
            if (loadState != null && loadState.first == conversation.getLastMessageIdMax() && loadState.second) {
                return;
            }

            this.latestMsgId = conversation.getLastMessageIdMax();
            // Marks the load unfinished before fetching, so the record does not claim completion
            // while ranges are still being fetched.
            ChatMsgLoader.getInstance(userId).putLatestLoadRecord(conversation.getNormalizedDialogId(), latestMsgId, false);

            if (conversation.getNextMessageId() <= latestMsgId) {
                // Starts after the visible start id or at the next message id, whichever is
                // larger; e.g. visible start 50 and next id 40 give 51.
                long startSeq = Math.max(conversation.getVisibleStartId() + 1, conversation.getNextMessageId());
                if (latestMsgId >= startSeq) {
                    // A range already stored locally that covers startSeq is skipped, e.g. stored
                    // 51..80 moves lastSeq to 81.
                    MessageRange2 messageRange = MsgRangeManager.getInstance(userId).queryRange(conversation.getNormalizedDialogId(), startSeq);
                    if (messageRange != null) {
                        lastSeq = messageRange.endId + 1;
                    } else {
                        lastSeq = startSeq;
                    }
                    if (lastSeq <= latestMsgId) {
                        // Example: lastSeq 81 with latestMsgId 600 gives batchEnd 1081, capped to
                        // 600.
                        batchEnd = lastSeq + batchSize;
                        if (batchEnd > latestMsgId) {
                            batchEnd = latestMsgId;
                        }
                        // The loop body is empty: each condition check fetches the current range,
                        // or passes null while disconnected, and fetchNextBatch moves the range or
                        // asks for a retry.
                        while (UserAccountManager2.getInstance().isSessionOnlineById(userId) && fetchNextBatch(TcpClient.getInstance(userId).getConnectState() == TcpClient.ConnectState.connected ? ChatMsgLoader.getInstance(userId).loadMsgsByRange(conversation, lastSeq, batchEnd, MsgManager.GetMsgFromServerType.syncAfterLoginMsg) : null)) {
                        }
                    }

                }
            }
            // Reached however the loop ended, including the session going offline, recording
            // latestMsgId as finished.
            ChatMsgLoader.getInstance(userId).putLatestLoadRecord(conversation.getNormalizedDialogId(), latestMsgId, true);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns true to fetch again and false to stop. Example with latestMsgId 2500 and no stored
     * ranges: range 1..1001 moves to 1002..2002, then to 2003..2500, and then 2501 exceeds 2500,
     * so it stops.
     */
    public boolean fetchNextBatch(FetchResult fetchResult) {
        try {
            // Stops once the conversation's next id has passed the run's upper bound.
            if (conversation.getNextMessageId() > latestMsgId) {
                return false;
            }
            if (fetchResult == null || ReqManager.getInstance(userId).isNetworkException(fetchResult.error)) {
                // No result or a network error keeps the same range for a retry, after 500 ms when
                // disconnected and 100 ms otherwise.
                long sleepTime = TcpClient.getInstance(userId).getConnectState() != TcpClient.ConnectState.connected ? 500 : 100;
                Thread.sleep(sleepTime);
                return true;
            }
            if (batchEnd + 1 > latestMsgId) {
                return false;
            }
            // Skips any range already stored locally that begins right after the finished batch.
            MessageRange2 messageRange = MsgRangeManager.getInstance(userId).queryRange(conversation.getNormalizedDialogId(), batchEnd + 1);
            if (messageRange != null) {
                lastSeq = messageRange.endId + 1;
            } else {
                lastSeq = batchEnd + 1;
            }
            if (lastSeq > latestMsgId) {
                return false;
            }
            batchEnd = lastSeq + batchSize;
            if (batchEnd > latestMsgId) {
                batchEnd = latestMsgId;
            }
            // Pauses 300 ms between successful batches.
            Thread.sleep(300);
            return true;

        } catch (InterruptedException e) {
            // An interrupted sleep is logged and falls through to return true, so the loop keeps
            // going.
            LogUtils.logException(e);
        }
        return true;
    }

}
