/*
 * Builds a StaticLayout over a range of text with ellipsizing and a line cap, first converting an
 * AndroidX text-direction heuristic to the framework one. If the constructor throws an
 * IllegalArgumentException whose message contains "utext_close", the layout is built once more
 * with identical arguments. A failure on that second attempt reaches the caller, as does any other
 * IllegalArgumentException.
 */
package app.text2;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;

public class TextLayoutFactory {
  public static StaticLayout createStaticLayout(
          CharSequence source,
          int start,
          int end,
          TextPaint paint,
          int width,
          Layout.Alignment alignment,
          float spacingMultiplier,
          float spacingAddition,
          boolean includePad,

          TextUtils.TruncateAt ellipsize,

          int maxWidth,
          int maxLines,
          TextDirectionHeuristicCompat textDirection) {
    try {
      // Here width is the wrap width, maxWidth is passed as the width that ellipsized text is cut
      // to, and start and end bound the part of source that gets laid out.
      return new StaticLayout(
              source,
              start,
              end,
              paint,
              width,
              alignment,
              toTextDirectionHeuristic(textDirection),
              spacingMultiplier,
              spacingAddition,
              includePad,
              ellipsize,
              maxWidth,
              maxLines);
    } catch (IllegalArgumentException e) {
      String msg = e.getMessage();
      // The second attempt sits outside the try, so an exception from it propagates unchanged and
      // there is never a third attempt.
      if (msg.contains("utext_close")){
        // Retry once when the layout fails with a utext_close error.
        return new StaticLayout(
                source,
                start,
                end,
                paint,
                width,
                alignment,
                toTextDirectionHeuristic(textDirection),
                spacingMultiplier,
                spacingAddition,
                includePad,
                ellipsize,
                maxWidth,
                maxLines);
      } else {
        // Rethrowing the same exception object keeps its original stack trace for every other
        // failure.
        throw e;
      }
    }
  }

  /**
   * Matches by identity against the compat constants; a heuristic not listed here, including null,
   * falls back to FIRSTSTRONG_LTR.
   */
  public static TextDirectionHeuristic toTextDirectionHeuristic(TextDirectionHeuristicCompat textDirection) {
    if (textDirection == TextDirectionHeuristicsCompat.LTR) {
      return TextDirectionHeuristics.LTR;
    } else if (textDirection == TextDirectionHeuristicsCompat.RTL) {
      return TextDirectionHeuristics.RTL;
    } else if (textDirection == TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR) {
      return TextDirectionHeuristics.FIRSTSTRONG_LTR;
    } else if (textDirection == TextDirectionHeuristicsCompat.FIRSTSTRONG_RTL) {
      return TextDirectionHeuristics.FIRSTSTRONG_RTL;
    } else if (textDirection == TextDirectionHeuristicsCompat.ANYRTL_LTR) {
      return TextDirectionHeuristics.ANYRTL_LTR;
    } else if (textDirection == TextDirectionHeuristicsCompat.LOCALE) {
      return TextDirectionHeuristics.LOCALE;
    } else {
      return TextDirectionHeuristics.FIRSTSTRONG_LTR;
    }
  }
}
