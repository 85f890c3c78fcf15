/*
 * Forwards segment selection on the text size screen to AppearanceTextSizeActivity.onTabSelected
 * with the stored activity. Unselection is handed to SegmentSelectionHelper.notifyUnselected.
 */
package com.im.setting.appearance.ui;

import com.im.common.widget.segment.Segmenter;
import com.im.common.widget.segment.SegmentSelectionHelper;

public final class TextSizeSegmentListener implements Segmenter.OnSegmentSelectedListener {
  public final AppearanceTextSizeActivity activity;

  public TextSizeSegmentListener(AppearanceTextSizeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onSegmentSelected(Segmenter.SegmentItem item) {
    AppearanceTextSizeActivity.onTabSelected(activity, item);
  }

  @Override
  public void onSegmentUnselected(Segmenter.SegmentItem item) {
    SegmentSelectionHelper.notifyUnselected(this, item);
  }
}
