/*
 * Passes segment changes to the transfer dialog. A selection goes to
 * CloudDriveTransferDialog.handleSegmentSelected with the owning dialog, and an unselection goes
 * to SegmentSelectionHelper.notifyUnselected with this listener.
 */
package com.im.clouddrive.page.transfer;

import com.im.common.widget.segment.SegmentSelectionHelper;
import com.im.common.widget.segment.Segmenter;

public final class TransferSegmentListener implements Segmenter.OnSegmentSelectedListener {
   public final CloudDriveTransferDialog owner;

   public TransferSegmentListener(CloudDriveTransferDialog owner) {
      this.owner = owner;
   }

   @Override
   public void onSegmentUnselected(Segmenter.SegmentItem segmentItem) {
      SegmentSelectionHelper.notifyUnselected(this, segmentItem);
   }

   @Override public final void onSegmentSelected(Segmenter.SegmentItem segmentItem) {
      CloudDriveTransferDialog.handleSegmentSelected(this.owner, segmentItem);
   }
}
