/*
 * Adapts the segmenter's listener to a shared handler, but only selection reaches it with the
 * fixed position from construction. Unselection is passed to
 * SegmentSelectionHelper.notifyUnselected together with this callback instead, so the handler
 * never sees it.
 */
package com.im.generated.callback;

import com.im.common.widget.segment.SegmentSelectionHelper;
import com.im.common.widget.segment.Segmenter;

public final class SegmenterCallback implements Segmenter.OnSegmentSelectedListener {

    public interface SegmenterHandler {
        void onSegmentSelected(int position, Segmenter.SegmentItem segmentItem);
    }

    final SegmenterHandler handler;
    final int position;

    public SegmenterCallback(SegmenterHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onSegmentUnselected(Segmenter.SegmentItem segmentItem) {
        SegmentSelectionHelper.notifyUnselected(this, segmentItem);
    }

    @Override
    public void onSegmentSelected(Segmenter.SegmentItem segmentItem) {
        handler.onSegmentSelected(position, segmentItem);
    }
}
