/*
 * Forwards a segment selection to NetUsageActivity.Tab.handleSegment with the tab, activity and
 * context given at construction, and hands unselection to SegmentSelectionHelper.notifyUnselected.
 */
package com.im.setting.dataManager;

import android.content.Context;

import com.im.common.widget.segment.SegmentSelectionHelper;
import com.im.common.widget.segment.Segmenter;

public final class TabSegmentListener implements Segmenter.OnSegmentSelectedListener {
    public final NetUsageActivity.Tab tab;
    public final NetUsageActivity activity;
    public final Context context;
    /**
     * All three values are kept exactly as given, without null checks, and passed on with every
     * selection.
     */
    public TabSegmentListener(NetUsageActivity.Tab tab, NetUsageActivity activity, Context context) {
        this.tab = tab;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onSegmentUnselected(Segmenter.SegmentItem item) {
        SegmentSelectionHelper.notifyUnselected(this, item);
    }

    @Override
    public final void onSegmentSelected(Segmenter.SegmentItem item) {
        NetUsageActivity.Tab.handleSegment(tab, activity, context, item);
    }
}
