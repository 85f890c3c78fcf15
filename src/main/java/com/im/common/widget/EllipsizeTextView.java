/*
 * A TextView that, after ellipsizing, shifts the visible window so that the first highlight range
 * supplied through setEllipsizedText stays on screen. Each setText call checks the layout text for
 * an ellipsis and, if the range lies past it, shortens the shown text one character at a time
 * until the layout stops cutting it.
 */
package com.im.common.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.im.chat.chatwindow.base.Pair2;

import java.util.List;

public class EllipsizeTextView extends AppCompatTextView {

  private final static String ELLIPSIS = "\u2026";
  private final static String ZERO_WIDTH_MARK = "\uFEFF";

  /**
   * Only the first range's start is used; null or empty disables the adjustment.
   */
  private List<Pair2<Integer, Integer>> ranges;

  public EllipsizeTextView(Context context) {
    super(context);
  }

  public EllipsizeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private String stripMarker(String text) {
    int index = text.indexOf(ZERO_WIDTH_MARK);
    // A marker at index 0 is not stripped, because only a positive index cuts the string.
    return index > 0 ? text.substring(0, index) : text;
  }

  /**
   * Set high light ranges for ellipsized string.
   */
  public void setEllipsizedText(CharSequence text, List<Pair2<Integer, Integer>> ranges) {
    this.ranges = ranges;
    this.setText(text);
  }

  @Override
  public void setText(CharSequence text, TextView.BufferType type) {
    super.setText(text, type);

    final Layout layout = getLayout();
    // Before the first layout pass there is no Layout, so the text is set without adjustment.
    if(layout == null) return;

    if (ranges != null && !ranges.isEmpty()) {
      String layoutText = stripMarker(String.valueOf(layout.getText()));
      int ellipsisIndex = layoutText.indexOf(ELLIPSIS);
      if(ellipsisIndex < 0) return;

      Pair2<Integer, Integer> range = ranges.get(0);
      int rangeStart = range.first;
      if(rangeStart < ellipsisIndex) return;

      int maxLength = layoutText.length();
      int start = 0;
      boolean prefix = false;

      // When the range starts at or after the last visible index, a leading ellipsis is used. With
      // maxLength 20, a 50-character text and rangeStart 30: backLen 19 is at least 10, so start
      // is 19. With rangeStart 45, backLen is 4, so start is 45 - (19 - 4) = 30.
      if(maxLength - 1 <= rangeStart) {
        prefix = true;
        int backLen = text.length() - rangeStart - 1;
        int tmpLength = maxLength / 2;
        if(backLen < tmpLength) {
          start = rangeStart - (maxLength - 1 - backLen);
        } else {
          start = rangeStart - tmpLength - 1;
        }
      }

      if(start < 0) start = 0;

      String baseStr = stripMarker(layoutText);
      String newStr = baseStr;
      String tmpStr = "";
      int i = 1;
      // 逐字缩短文本，直到布局显示的内容与设置的内容一致
      while (!tmpStr.equals(newStr)) {
        tmpStr = String.valueOf(text.subSequence(start, baseStr.length() - i)) + ELLIPSIS;
        if(prefix) tmpStr = ELLIPSIS + tmpStr;
        super.setText(tmpStr, type);
        newStr = stripMarker(String.valueOf(getLayout().getText()));
        i++;
      }
    }
  }
}
