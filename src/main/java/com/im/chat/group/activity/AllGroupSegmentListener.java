/*
 * Forwards segment selection events to GroupAllGroupActivity. A selected segment goes, together
 * with the bound activity, to the activity's static forwardSegmentSelected. An unselected segment
 * goes with this listener to SegmentSelectionHelper.notifyUnselected.
 */
package com.im.chat.group.activity;

import com.im.common.widget.segment.Segmenter;
import com.im.common.widget.segment.SegmentSelectionHelper;

public final class AllGroupSegmentListener implements Segmenter.OnSegmentSelectedListener {

    public final GroupAllGroupActivity activity;

    @Override
    public void onSegmentUnselected(Segmenter.SegmentItem item) {
        SegmentSelectionHelper.notifyUnselected(this, item);
    }

    @Override
    public final void onSegmentSelected(Segmenter.SegmentItem item) {
        GroupAllGroupActivity.forwardSegmentSelected(activity, item);
    }

    public AllGroupSegmentListener(GroupAllGroupActivity activity) {
        this.activity = activity;
    }
}
