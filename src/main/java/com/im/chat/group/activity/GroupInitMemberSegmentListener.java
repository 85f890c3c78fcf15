/*
 * Connects segment selection callbacks to the group member setup screen. A selection is passed to
 * the activity's static dispatch method along with the stored activity, and an unselection goes to
 * the shared selection helper.
 */
package com.im.chat.group.activity;

import com.im.common.widget.segment.SegmentSelectionHelper;
import com.im.common.widget.segment.Segmenter;

public final class GroupInitMemberSegmentListener implements
        Segmenter.OnSegmentSelectedListener {
    public final GroupInitMemberActivity activity;

    public GroupInitMemberSegmentListener(GroupInitMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSegmentUnselected(Segmenter.SegmentItem item) {
        SegmentSelectionHelper.notifyUnselected(this, item);
    }

    @Override
    public final void onSegmentSelected(Segmenter.SegmentItem item) {
        GroupInitMemberActivity.dispatchSegmentSelected(activity, item);
    }
}
