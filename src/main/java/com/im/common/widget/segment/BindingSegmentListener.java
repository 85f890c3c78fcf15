/*
 * Adapts a data-binding pair to the segment listener interface. Selections go to the optional
 * click listener and then fire the inverse-binding change. Unselections go to a helper that does
 * nothing.
 */
package com.im.common.widget.segment;

import androidx.databinding.InverseBindingListener;

public final class BindingSegmentListener implements Segmenter.OnSegmentSelectedListener {

    public final Segmenter.OnSegmentSelectedListener listener;

    public final InverseBindingListener inverseListener;

    public BindingSegmentListener(
        Segmenter.OnSegmentSelectedListener clickListener,
        InverseBindingListener listener
    ) {
        this.listener = clickListener;
        this.inverseListener = listener;
    }

    @Override
    public void onSegmentUnselected(Segmenter.SegmentItem it) {
        SegmentSelectionHelper.notifyUnselected(this, it);
    }

    @Override
    public final void onSegmentSelected(Segmenter.SegmentItem it) {
        // Segmenter passes the new item here only after updating its offset, so the inverse
        // observer reads the new position.
        Segmenter.dispatchSegmentSelected(listener, inverseListener, it);
    }
}
