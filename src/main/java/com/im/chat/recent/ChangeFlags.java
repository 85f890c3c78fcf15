/*
 * Records which aspects of a conversation changed during one update so later code can react to
 * each kind separately. Each markX method and setRange also raise the general changed flag, while
 * markForced raises only forced. The optional ChangeRange holds the start and end indexes given to
 * setRange, and the two range queries read it. A second group of flags and a ClearInfo span are
 * exposed only through getters.
 */
package com.im.chat.recent;

public class ChangeFlags {
    private boolean changed;
    private boolean readChanged;
    private boolean muteChanged;
    private boolean topChanged;
    private boolean tagChanged;
    private boolean folderChanged;
    /**
     * Independent of changed: markForced leaves changed as it was, so an object can be forced
     * without being changed.
     */
    private boolean forced;
    private ChangeRange range;

    public ChangeRange getRange() {
        return range;
    }

    /**
     * False when setRange was never called; otherwise true only when the two ends differ, e.g.
     * setRange(5, 9) gives true and setRange(7, 7) gives false.
     */
    public boolean hasRangeDiff() {
        return range != null && range.isDifferent();
    }

    /**
     * Also false without a range; true only when start is greater than end, e.g. setRange(9, 5).
     */
    public boolean isRangeDescending() {
        return range != null && range.isDescending();
    }

    public boolean isReadChanged() {
        return readChanged;
    }

    public boolean isMuteChanged() {
        return muteChanged;
    }

    public boolean isTopChanged() {
        return topChanged;
    }

    public boolean isTagChanged() {
        return tagChanged;
    }

    public boolean isFolderChanged() {
        return folderChanged;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isForced() {
        return forced;
    }

    /**
     * Replaces any earlier range rather than widening it and returns this for chaining. markRead,
     * markMute and markForced return void, so they cannot be chained.
     */
    public ChangeFlags setRange(long minIndex, long maxIndex) {
        range = new ChangeRange(minIndex, maxIndex);
        changed = true;
        return this;
    }

    public void markRead() {
        changed = true;
        readChanged = true;
    }

    public void markMute() {
        changed = true;
        muteChanged = true;
    }

    public ChangeFlags markTop() {
        changed = true;
        topChanged = true;
        return this;
    }

    public ChangeFlags markTag() {
        changed = true;
        tagChanged = true;
        return this;
    }

    public ChangeFlags markFolder() {
        changed = true;
        folderChanged = true;
        return this;
    }

    public void markForced() {
        forced = true;
    }

    /**
     * Keeps both ends exactly as given, with no reordering, which is why descending order can be
     * detected.
     */
    public static class ChangeRange {
        private long start;
        private long end;

        public ChangeRange(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public boolean isDifferent() {
            return end != start;
        }

        public boolean isDescending() {
            return start > end;
        }
    }

    private boolean beginMsgIdChanged;
    private boolean clearAll;
    private ClearInfo clearInfo;
    private boolean readOutChanged;
    private boolean replyCountChanged;
    private boolean readInChanged;
    private boolean lastMsgIdIncreased;

    public boolean isBeginMsgIdChanged() {
        return beginMsgIdChanged;
    }

    public boolean isClearAll() {
        return clearAll;
    }

    public ClearInfo getClearInfo() {
        return clearInfo;
    }

    public boolean isReadOutChanged() {
        return readOutChanged;
    }

    public boolean isReplyCountChanged() {
        return replyCountChanged;
    }

    public boolean isReadInChanged() {
        return readInChanged;
    }

    public boolean isLastMsgIdIncreased() {
        return lastMsgIdIncreased;
    }

    /**
     * The cleared span of a conversation: messages from fromMsgId up to below boundaryMsgId.
     */
    public static class ClearInfo {
        private long fromMsgId;
        private long boundaryMsgId;

        public long getFromMsgId() {
            return fromMsgId;
        }

        public long getBoundaryMsgId() {
            return boundaryMsgId;
        }
    }
}
