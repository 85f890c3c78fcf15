/*
 * Builds export ranges for one dialog straight from a caller-given list of id pairs, without
 * checking which ids are already stored. buildRange returns null, and collectRanges is not called.
 * Each pair is read as an inclusive first and last id. Every range goes into the main list,
 * because logRanges is called with useOtherRanges false.
 */
package com.im.chat.message.loader;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2;
import com.im.chat.recent.ConversationRouter;

import im.chat.ExportMessagesReq;

import java.util.ArrayList;
import java.util.List;

public class PairListRangeLoader extends BaseRangeLoader {
    private final String dialogKey;
    private final List<Pair<Integer, Integer>> idRanges;

    protected PairListRangeLoader(final long accountId, final String dialogKey,
                                  @NonNull final List<Pair<Integer, Integer>> ranges) {
        super(accountId);
        this.dialogKey = dialogKey;
        this.idRanges = ranges;
    }

    @Override
    public RangeResult calculateRanges() {
        final RangeResult res = new RangeResult();
        final List<ExportMessagesReq.MessageRange> ranges = new ArrayList<>();
        final List<ExportMessagesReq.MessageRange> otherRanges = new ArrayList<>();
        long[] counter = new long[]{0, 0};
        Conversation dialog = ConversationRouter.getInstance(accountId).getConversation(this.dialogKey, false);

        // The same skip test as isInvalid, except that isChannelC5 is not checked.
        if (dialog == null || dialog.isHasMessage()
                || dialog.getNextMessageId() > dialog.getLastMessageIdMax()) {
            return res;
        }
        final List<MessageRange2> msgRanges = new ArrayList<>();
        for (Pair<Integer, Integer> idRes : this.idRanges) {
            // Pairs with a non-positive id, or with first after last, are dropped. For example,
            // (5,3) and (0,7) are skipped, while (3,5) adds 3 ids to counter slot 0.
            if (idRes.first <= 0 || idRes.second <= 0 || idRes.first > idRes.second) {
                continue;
            }
            msgRanges.add(new MessageRange2(idRes.first, idRes.second));
        }
        // An empty msgRanges still reaches logRanges, which then only logs the dialog header.
        logRanges(dialog, msgRanges, false, counter, ranges, otherRanges);
        res.apply(counter, ranges, otherRanges);
        return res;
    }

    @Override
    protected MessageRange2 buildRange(final Conversation conversation) {
        return null;
    }
}
