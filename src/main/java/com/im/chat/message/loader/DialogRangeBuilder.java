/*
 * Turns a Guava RangeSet of message ids for one dialog into a list of
 * ExportMessagesReq.MessageRange and records the request time given with it. getMessageRanges
 * returns null until buildRanges has run, and each buildRanges call replaces the previous list.
 */
package com.im.chat.message.loader;

import com.zenlenix.utils.LogUtils;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;

import im.chat.ExportMessagesReq;

import java.util.ArrayList;
import java.util.List;

public class DialogRangeBuilder {
    private String dialogId;
    private long requestTime;
    private List<ExportMessagesReq.MessageRange> ranges;

    public DialogRangeBuilder(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public long getRequestTime() {
        return this.requestTime;
    }

    /**
     * Get the range of dialogs
     * @return range
     */
    public List<ExportMessagesReq.MessageRange> getMessageRanges() {
        return this.ranges;
    }

    /**
     * Build the range
     * @param messageRanges range
     * @param requestTime request time
     */
    public void buildRanges(RangeSet<Long> messageRanges, long requestTime) {
        this.requestTime = requestTime;
        this.ranges = new ArrayList<>();
        // Guava's lowerEndpoint and upperEndpoint throw IllegalStateException for a side with no
        // bound, so an unbounded range lands in the catch, is logged and is skipped. Endpoints are
        // copied whether open or closed, so (5,10) is sent as 5 to 10.
        for (Range<Long> range : messageRanges.asRanges()) {
            try {
                if (range.lowerEndpoint() == null || range.upperEndpoint() == null) {
                    continue;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                continue;
            }
            this.ranges.add(ExportMessagesReq.MessageRange.newBuilder()
                    .setDialogId(this.dialogId)
                    .setFirstMessageId(range.lowerEndpoint().intValue())
                    .setLastMessageId(range.upperEndpoint().intValue())
                    .build());
        }
    }
}
