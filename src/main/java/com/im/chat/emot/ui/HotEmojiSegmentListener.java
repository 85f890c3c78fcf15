/*
 * Routes segment events from a Segmenter to the owning HotEmojiActivity. A selected item goes to
 * applyTabSelection, and an unselected item goes to SegmentSelectionHelper.notifyUnselected
 * together with this listener.
 */
package com.im.chat.emot.ui;

import com.im.common.widget.segment.SegmentSelectionHelper;
import com.im.common.widget.segment.Segmenter;

public final class HotEmojiSegmentListener implements Segmenter.OnSegmentSelectedListener {
    public final HotEmojiActivity activity;

    public HotEmojiSegmentListener(HotEmojiActivity owner) {
        activity = owner;
    }

    @Override
    public void onSegmentUnselected(Segmenter.SegmentItem item) {
        SegmentSelectionHelper.notifyUnselected(this, item);
    }

    @Override
    public final void onSegmentSelected(Segmenter.SegmentItem item) {
        activity.applyTabSelection(item);
    }
}
