/*
 * Relays segment selection from a Segmenter to a ForwardMsgDialog: a selected segment goes with
 * the dialog to ForwardMsgDialog.updateContentViewFor, while an unselected segment goes to
 * SegmentSelectionHelper.notifyUnselected together with this listener rather than the dialog.
 */
package com.im.chat.chatwindow;

import com.im.common.widget.segment.SegmentSelectionHelper;
import com.im.common.widget.segment.Segmenter;

public final class ForwardSegmenterListener implements Segmenter.OnSegmentSelectedListener {

    public final ForwardMsgDialog forwardDialog;

    public ForwardSegmenterListener(ForwardMsgDialog outerInstance) {
        this.forwardDialog = outerInstance;
    }

    @Override
    public void onSegmentUnselected(Segmenter.SegmentItem segmentItem) {
        SegmentSelectionHelper.notifyUnselected(this, segmentItem);
    }

    @Override
    public final void onSegmentSelected(Segmenter.SegmentItem segmentItem) {
        ForwardMsgDialog.updateContentViewFor(this.forwardDialog, segmentItem);
    }
}
