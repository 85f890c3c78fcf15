/*
 * A TextView that always uses the italic default typeface and widens its measured width by 4 dp,
 * except when ScreenUtils.isProportionalFont returns true for the current text size.
 */
package com.im.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.im.common.util.ScreenUtils;
import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * 斜体文本控件
 * 测量时额外加宽，以减少斜体字符被截断
 */
public class ItalicTextView extends AppCompatTextView {

  public ItalicTextView(Context context) {
    this(context, null);
  }

  public ItalicTextView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Only the width changes, with the height kept as measured, so slanted trailing glyphs get
    // room to draw.
    if(!ScreenUtils.isProportionalFont(getTextSize())) setMeasuredDimension(getMeasuredWidth() + BaseAndroidUtilities.dp(4.0F), getMeasuredHeight());
  }
}
