/*
 * Measures a text Layout by scanning its lines: the smallest left edge, the total height and the
 * largest right edge, each giving 0 for a null layout.
 */
package app.text.metrics;

import android.text.Layout;

import androidx.annotation.Nullable;

public class LayoutMetrics {
  public static int getMinLineLeft(Layout layout) {
    if (layout == null || layout.getLineCount() == 0) {
      return 0;
    }
    // Starting at MAX_VALUE lets the first line set the minimum; the empty-layout check above
    // keeps MAX_VALUE from ever being returned.
    int result = Integer.MAX_VALUE;
    for (int i = 0; i < layout.getLineCount(); i++) {
      result = Math.min(result, (int) layout.getLineLeft(i));
    }
    return result;
  }

  public static int getLayoutHeight(@Nullable Layout layout) {
    if (layout == null) {
      return 0;
    }
    int result = 0;
    result += layout.getHeight();
    result -= 0;
    return result;
  }

  public static int getMaxLineRight(Layout layout) {
    if (layout == null) {
      return 0;
    }
    final int lineCount = layout.getLineCount();
    // Starting at 0 means an empty layout gives 0, and lines that all end left of 0 also give 0.
    int result = 0;
    for (int i = 0; i < lineCount; i++) {
      result = Math.max(result, (int) layout.getLineRight(i));
    }
    return result;
  }
}
