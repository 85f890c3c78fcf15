/*
 * Forwards segment selections from the Segmenter to HotStickerActivity's tab switch, and passes
 * unselections to SegmentSelectionHelper with itself as the listener.
 */
package com.im.chat.emot.ui;

import com.im.common.widget.segment.SegmentSelectionHelper;
import com.im.common.widget.segment.Segmenter;

public final class HotStickerTabListener implements Segmenter.OnSegmentSelectedListener {
    public final HotStickerActivity activity;

    public HotStickerTabListener(HotStickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSegmentUnselected(Segmenter.SegmentItem item) {
        SegmentSelectionHelper.notifyUnselected(this, item);
    }

    @Override
    public final void onSegmentSelected(Segmenter.SegmentItem item) {
        // Goes through the static bridge because switchTab is private to the activity.
        HotStickerActivity.onTabSegmentSelected(this.activity, item);
    }
}
