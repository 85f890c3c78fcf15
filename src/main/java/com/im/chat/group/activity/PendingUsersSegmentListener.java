/*
 * Forwards segment selection events to GroupPendingUsersActivity. A selected segment goes with the
 * bound activity to its static dispatchSegmentSelection. An unselected one is handed with this
 * listener to SegmentSelectionHelper.notifyUnselected.
 */
package com.im.chat.group.activity;

import com.im.common.widget.segment.Segmenter;
import com.im.common.widget.segment.SegmentSelectionHelper;

public final class PendingUsersSegmentListener implements Segmenter.OnSegmentSelectedListener {

    public final GroupPendingUsersActivity activity;

    @Override
    public void onSegmentUnselected(Segmenter.SegmentItem item) {
        SegmentSelectionHelper.notifyUnselected(this, item);
    }

    @Override
    public final void onSegmentSelected(Segmenter.SegmentItem item) {
        GroupPendingUsersActivity.dispatchSegmentSelection(activity, item);
    }

    public PendingUsersSegmentListener(GroupPendingUsersActivity activity) {
        this.activity = activity;
    }
}
