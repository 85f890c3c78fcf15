/*
 * Holds the shared steps for working out which message id spans of a conversation still need
 * loading. A subclass supplies the target span through buildRange and drives the work through
 * calculateRanges. collectRanges subtracts the spans MsgRangeManager already stores, and logRanges
 * turns each leftover span into an ExportMessagesReq.MessageRange. logRanges can run on several
 * threads at once, so it appends under locks on the output lists. Helpers look up a message time
 * by id from the cache or the database.
 */
package com.im.chat.message.loader;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.msgstatistic.MsgRangeManager;
import com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.LogUtils;
import com.im.chat.message.MsgFileUtil;
import com.im.chat.message.imMsgCenter.ImMessageCache;

import im.chat.ExportMessagesReq;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRangeLoader {
    public static final String THREAD_NAME = "RangeCalculator";
    protected final long accountId;
    /**
     * Volatile so that a cancel called from another thread is seen by a calculateRanges loop that
     * checks it.
     */
    protected volatile boolean cancelled;

    protected BaseRangeLoader(final long accountId) {
        this.accountId = accountId;
    }

    /**
     * 取消加载任务
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * 计算消息范围集合
     */
    public abstract RangeResult calculateRanges();

    /**
     * Create the range of messages to check for the conversation
     *
     * @return range, or null if there is nothing to check.
     */
    protected abstract MessageRange2 buildRange(Conversation dialog);

    /**
     * Collects the {@link ExportMessagesReq.MessageRange}s of the conversation that are not yet in the database.
     *
     * @param dialog         conversation
     * @param useOtherRanges Whether to add dialogs that are not encrypted to otherRanges
     * @param counts         count
     * @param ranges         range
     * @param otherRanges    Range excluding encrypted conversations
     */
    protected void collectRanges(final Conversation dialog, boolean useOtherRanges, long[] counts,
                                 List<ExportMessagesReq.MessageRange> ranges,
                                 List<ExportMessagesReq.MessageRange> otherRanges) {
        // A null target means the subclass has nothing to check; PairListRangeLoader, for one,
        // always returns null.
        final MessageRange2 targetRange = buildRange(dialog);
        if (targetRange == null) {
            return;
        }
        // With no range service for the account there is nothing to compare, so no ranges are
        // produced.
        MsgRangeManager service = MsgRangeManager.getInstance(accountId);
        if (service == null) {
            return;
        }
        // The loop treats the stored spans as sorted by start id. Each gap between the end of one
        // span and the start of the next becomes a missing span.
        final List<MessageRange2> rangeList = service.getExistRange(dialog.getNormalizedDialogId(),
                targetRange);
        final List<MessageRange2> resultRanges = new ArrayList<>();
        if (rangeList != null && rangeList.size() != 0) {
            // Example: target [1,100] with stored [10,20] and [40,60]. min_id becomes 10, the gap
            // [21,39] is added and max_id ends at 60. Then [1,9] is put first and [61,100] last,
            // giving [1,9], [21,39] and [61,100].
            long min_id = -1, max_id = 0;
            for (MessageRange2 mrg : rangeList) {
                if (min_id == -1) {
                    min_id = mrg.startId;
                } else {
                    resultRanges.add(new MessageRange2(max_id + 1, mrg.startId - 1));
                }
                max_id = mrg.endId;
            }
            if (targetRange.startId < min_id) {
                resultRanges.add(0, new MessageRange2(targetRange.startId, min_id - 1));
            }
            if (targetRange.endId > max_id) {
                resultRanges.add(new MessageRange2(max_id + 1, targetRange.endId));
            }
        } else {
            resultRanges.add(targetRange);
        }
        // Nothing is missing when the stored spans cover the whole target, so no logging or
        // counting happens.
        if (resultRanges.size() == 0) {
            return;
        }
        logRanges(dialog, resultRanges, useOtherRanges, counts, ranges, otherRanges);
    }

    /**
     * Adds the ranges to the result lists and logs them
     *
     * @param dialog         conversation
     * @param rangeList      range
     * @param useOtherRanges Whether to add dialogs that are not encrypted to otherRanges
     * @param counts         count
     * @param ranges         range
     * @param otherRanges    Range excluding encrypted conversations
     */
    protected void logRanges(Conversation dialog, List<MessageRange2> rangeList, boolean useOtherRanges,
                             long[] counts, List<ExportMessagesReq.MessageRange> ranges,
                             List<ExportMessagesReq.MessageRange> otherRanges) {
        // The log line holds the display name, the dialog id and the dialog's [next id, max id],
        // followed by each range appended below.
        final StringBuilder logger = new StringBuilder(dialog.getDisplayName()).append("__")
                .append(dialog.getNormalizedDialogId()).append("__").append("[")
                .append(dialog.getNextMessageId()).append(",").append(dialog.getLastMessageIdMax())
                .append("]").append("__").append("range ");

        for (final MessageRange2 mrg : rangeList) {
            // Ids are cast to int for the request message, so only the low 32 bits of each id are
            // sent.
            ExportMessagesReq.MessageRange.Builder builder = ExportMessagesReq.MessageRange.newBuilder()
                    .setDialogId(dialog.getNormalizedDialogId()).setFirstMessageId((int) mrg.startId)
                    .setLastMessageId((int) mrg.endId);

            logger.append("[").append(mrg.startId).append(",").append(mrg.endId).append("] ");

            // 非加密会话的范围单独存放
            if (useOtherRanges && !dialog.isSecured()) {
                // Each counter slot is changed under the same lock as its list, so slot 1 and
                // otherRanges stay in step across threads.
                synchronized (otherRanges) {
                    otherRanges.add(builder.build());
                    counts[1] += mrg.endId - mrg.startId + 1;
                }
            } else {
                synchronized (ranges) {
                    ranges.add(builder.build());
                    counts[0] += mrg.endId - mrg.startId + 1;
                }
            }
        }
        LogUtils.debug(MsgFileUtil.TAG, "getSingleDialogMessageRange: " + logger);
    }

    /**
     * 搜索会话中的消息ID
     */
    protected long searchMessageId(final String dialogKey, final long indexVal) {
        // Asks the search index for a single hit in the dialog at the given index value and
        // returns its message id. Returns 0 when there is no index or no hit.
        if (SearchApi.getInstance(accountId) != null) {
            List<SearchData> res = SearchApi.getInstance(accountId).searchByUser(null, dialogKey, null,
                    indexVal, 1);
            if (res != null && res.size() > 0) {
                return res.get(0).mMsgId;
            }
        }
        return 0;
    }

    /**
     * A dialog is skipped when it is null, when isHasMessage or isChannelC5 is set, or when its
     * next id is past its max id, which leaves an empty span.
     */
    protected boolean isInvalid(final Conversation dialog) {
        return dialog == null || dialog.isHasMessage() || dialog.isChannelC5()
                || dialog.getNextMessageId() > dialog.getLastMessageIdMax();
    }

    /**
     * By default no dialog is treated as complete; AllDialogRangeLoader overrides this with its
     * time limits.
     */
    protected boolean isDialogComplete(final Conversation dialog, final long indexMsgId) {
        return false;
    }

    /**
     * Uses the time of the cached or stored message when one is found. Otherwise it falls back to
     * LoaderService.countMessages, which returns MessageDbHelper.getLatestTime for the id.
     */
    protected long getMessageTime(final String dialogKey, long messageId) {
        final RowImMessage msg = ImMessageCache.getInstance(accountId).getMsgByServerIdOrDb(dialogKey,
                messageId);
        if (msg != null) {
            return msg.getTime();
        }
        return LoaderService.countMessages(accountId, dialogKey, messageId);
    }
}
