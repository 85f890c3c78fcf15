/*
 * Forwards a Segmenter's selection changes for the friend request list: a selection goes to a
 * static handler on the activity along with the stored activity and tab view, and an unselection
 * goes to SegmentSelectionHelper with this listener.
 */
package com.im.contact.ui.friendrequest;

import android.widget.TextView;

import com.im.common.widget.segment.Segmenter;
import com.im.common.widget.segment.SegmentSelectionHelper;

public final class FriendRequestSegmentListener implements Segmenter.OnSegmentSelectedListener {

    public final FriendRequestListActivity activity;

    public final TextView tabView;

    public FriendRequestSegmentListener(FriendRequestListActivity activity, TextView tabView) {
        this.activity = activity;
        this.tabView = tabView;
    }

    @Override
    public void onSegmentUnselected(Segmenter.SegmentItem segmentItem) {
        SegmentSelectionHelper.notifyUnselected(this, segmentItem);
    }

    @Override
    public final void onSegmentSelected(Segmenter.SegmentItem item) {
        FriendRequestListActivity.handleSegmentSelected(activity, tabView, item);
    }
}
