package com.im.chat.call.ui;

import com.im.common.widget.segment.SegmentSelectionHelper;
import com.im.common.widget.segment.Segmenter;

/**
 * Forwards segment selection to a static method on the activity it holds.
 */
public final class CallRecordSegmentListener implements Segmenter.OnSegmentSelectedListener {

    public final AVCallRecordActivity activity;

    @Override
    public void onSegmentUnselected(Segmenter.TabButton tabBtn) {
        SegmentSelectionHelper.onSegmentUnselected(this, tabBtn);
    }

    public CallRecordSegmentListener(AVCallRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSegmentSelected(Segmenter.TabButton tabBtn) {
        AVCallRecordActivity.dispatchSegmentSelected(this.activity, tabBtn);
    }

}
