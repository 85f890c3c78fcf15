/*
 * Finds the ids of one dialog, within a caller-given span, that are not yet stored. buildRange
 * returns that fixed span, and the base collectRanges subtracts the stored spans from it.
 */
package com.im.chat.message.loader;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2;
import com.im.chat.recent.ConversationRouter;

import im.chat.ExportMessagesReq;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算指定会话的范围
 */
public class SingleDialogRangeLoader extends BaseRangeLoader {
    private final String dialogKey;
    private final long fromMessageId;
    private final long toMessageId;

    protected SingleDialogRangeLoader(long accountId, final String dialogKey, final long fromId, final long toId) {
        super(accountId);
        this.dialogKey = dialogKey;
        this.fromMessageId = fromId;
        this.toMessageId = toId;
    }

    @Override
    public RangeResult calculateRanges() {
        final RangeResult res = new RangeResult();
        final List<ExportMessagesReq.MessageRange> ranges = new ArrayList<>();
        final List<ExportMessagesReq.MessageRange> otherRanges = new ArrayList<>();
        long[] counter = new long[]{0, 0};
        Conversation dialog = ConversationRouter.getInstance(accountId).getConversation(this.dialogKey, false);

        // isInvalid also covers a dialog the router cannot find, since it checks for null first.
        if (isInvalid(dialog)) {
            return res;
        }
        // Passing false puts every missing range into ranges, whether the dialog is secured or
        // not.
        collectRanges(dialog, false, counter, ranges, otherRanges);
        res.apply(counter, ranges, otherRanges);
        return res;
    }

    @Override
    protected MessageRange2 buildRange(Conversation conversation) {
        // The span is not clipped to the dialog's next or max id. For example, from 5 to 50 with
        // stored [10,20] yields [5,9] and [21,50].
        return new MessageRange2(fromMessageId, toMessageId);
    }
}
