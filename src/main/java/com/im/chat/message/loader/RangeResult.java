/*
 * Holds the output of one calculateRanges call: the main range list, a second list kept for
 * non-secured dialogs, and two numbers. apply fills all four from a loader's working data,
 * appending to the lists rather than replacing them.
 */
package com.im.chat.message.loader;

import im.chat.ExportMessagesReq;

import java.util.ArrayList;
import java.util.List;

class RangeResult {
    private final List<ExportMessagesReq.MessageRange> ranges;
    private final List<ExportMessagesReq.MessageRange> otherRanges;
    /**
     * Both stay 0 until apply or a setter runs, as happens when a loader returns early.
     */
    private long startId = 0;
    private long endId = 0;

    public List<ExportMessagesReq.MessageRange> getRanges() {
        return this.ranges;
    }

    public List<ExportMessagesReq.MessageRange> getOtherRanges() {
        return this.otherRanges;
    }

    public long getFirstMessageId() {
        return this.startId;
    }

    public long getLastMessageId() {
        return this.endId;
    }

    public RangeResult() {
        this.ranges = new ArrayList<>();
        this.otherRanges = new ArrayList<>();
    }

    /**
     * counter[0] and counter[1] are the id totals that logRanges added to ranges and to
     * otherRanges, stored here as the first and last message id values. For example, counter {19,
     * 40} gives getFirstMessageId 19 and getLastMessageId 40.
     */
    public void apply(long[] counter, List<ExportMessagesReq.MessageRange> ranges,
                      List<ExportMessagesReq.MessageRange> otherRanges) {
        setFirstMessageId(counter[0]);
        setLastMessageId(counter[1]);
        addRanges(ranges);
        addOtherRanges(otherRanges);
    }

    public void addRanges(List<ExportMessagesReq.MessageRange> range) {
        this.ranges.addAll(range);
    }
    public void addOtherRanges(List<ExportMessagesReq.MessageRange> otherRanges) {
        this.otherRanges.addAll(otherRanges);
    }
    public void setFirstMessageId(long messageId) {
        this.startId = messageId;
    }
    public void setLastMessageId(long messageId) {
        this.endId = messageId;
    }
}
