/*
 * Forwards segment selection on the color theme screen to SettingColorThemeActivity's static
 * dispatcher, passing along the segmenter it was built with. Unselection is handed to
 * SegmentSelectionHelper.notifyUnselected.
 */
package com.im.setting.appearance.ui;

import com.im.common.widget.segment.Segmenter;
import com.im.common.widget.segment.SegmentSelectionHelper;

public final class ColorThemeSegmentListener implements Segmenter.OnSegmentSelectedListener {
  public final SettingColorThemeActivity activity;

  public final Segmenter segmenter;

  public ColorThemeSegmentListener(SettingColorThemeActivity activity, Segmenter segmenter) {
    this.activity = activity;
    this.segmenter = segmenter;
  }

  @Override
  public final void onSegmentSelected(Segmenter.SegmentItem item) {
    SettingColorThemeActivity.dispatchSegmentSelected(this.activity, this.segmenter, item);
  }

  @Override
  public void onSegmentUnselected(Segmenter.SegmentItem item) {
    SegmentSelectionHelper.notifyUnselected(this, item);
  }
}
