/*
 * No-op sink for unselection events from BindingSegmentListener.
 */
package com.im.common.widget.segment;

public final class SegmentSelectionHelper {

    public static void notifyUnselected(
        Segmenter.OnSegmentSelectedListener listener,
        Segmenter.SegmentItem item
    ) {
        // Intentionally does nothing
    }
}
