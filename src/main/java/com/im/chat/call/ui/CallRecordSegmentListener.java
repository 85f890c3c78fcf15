/*
 * Passes segment selections, together with the call record activity given at construction, to a
 * static handler on AVCallRecordActivity, and passes unselections to SegmentSelectionHelper.
 */
package com.im.chat.call.ui;

import com.im.common.widget.segment.SegmentSelectionHelper;
import com.im.common.widget.segment.Segmenter;

public final class CallRecordSegmentListener implements Segmenter.OnSegmentSelectedListener {

    public final AVCallRecordActivity activity;

    @Override
    public void onSegmentUnselected(Segmenter.SegmentItem tabBtn) {
        SegmentSelectionHelper.notifyUnselected(this, tabBtn);
    }

    public CallRecordSegmentListener(AVCallRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSegmentSelected(Segmenter.SegmentItem tabBtn) {
        AVCallRecordActivity.dispatchSegmentSelected(this.activity, tabBtn);
    }

}
