/*
 * Draws a round color swatch that can be checked, for choosing a color or a color theme. The fill
 * is either a plain color or, for a theme with a gradient, the theme color with a small gradient
 * disc at its center. Checking the swatch adds a white ring around it. setChecked and toggle share
 * the checked flag and redraw only when it actually changes.
 */
package com.im.setting.appearance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.ColorInt;

import com.im.R;
import com.im.setting.appearance.ColorThemeBean;

public class CircleColorView extends View implements Checkable {

  @ColorInt private int color = Color.RED;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final int radius;
  private final int strokeWidth;
  private final int ringRadius;
  private ColorThemeBean colorTheme;
  private LinearGradient gradient;
  
  private boolean checked;
  
  /**
   * Resolves the pixel sizes that onDraw uses: the radius of the centered gradient disc, the
   * ring's stroke width and the ring's radius.
   */
  private CircleColorView(Context context) {
    super(context);

    radius = context.getResources().getDimensionPixelSize(R.dimen.dp_6);
    strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_3);
    ringRadius = context.getResources().getDimensionPixelSize(R.dimen.dp_11);
  }

  public CircleColorView(Context context, @ColorInt int color) {
    this(context);
    this.color = color;
  }

  /**
   * A null theme keeps the default red fill and no gradient. The gradient runs from top to bottom
   * across a disc of diameter 2 * radius whose box starts at the origin, and onDraw translates
   * that box to the view center.
   */
  public CircleColorView(Context context, ColorThemeBean colorTheme) {
    this(context);
    this.colorTheme = colorTheme;
    if (colorTheme != null) {
      this.color = colorTheme.getThemeColor();
      if (colorTheme.hasSetGradient())
        gradient = new LinearGradient(radius, 0, radius, radius * 2, colorTheme.getStart(), colorTheme.getEnd(), Shader.TileMode.CLAMP);
    }
  }
  
  public @ColorInt int getColor() {
    return color;
  }

  public ColorThemeBean getColorThemeBean() {
    return colorTheme;
  }
  
  @Override public boolean isChecked() {
    return checked;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    // The center and the fill radius both come from the height, so the swatch is a circle as tall
    // as the view; with the 32dp square default size it fills the view exactly.
    int x = getHeight() / 2;
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(x, x, x, paint);
    if (gradient != null) {
      canvas.save();
      canvas.translate(getWidth() / 2f - radius, getHeight() / 2f - radius);
      paint.setShader(gradient);
      canvas.drawCircle(radius, radius, radius, paint);
      canvas.restore();
      // Clearing the shader makes the checked ring, and fills on later draws, use a solid color
      // again.
      paint.setShader(null);
    }
    if (checked) {
      paint.setColor(Color.WHITE);
      paint.setStrokeWidth(strokeWidth);
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawCircle(x, x, ringRadius, paint);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width;
    int height;

    if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
        && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
      width = MeasureSpec.getSize(widthMeasureSpec);
      height = MeasureSpec.getSize(heightMeasureSpec);
    } else {
      width = height = getResources().getDimensionPixelSize(R.dimen.dp_32);
    }
    setMeasuredDimension(width, height);
  }

  @Override public void setChecked(boolean checked) {
    if (this.checked != checked) {
      this.checked = checked;
      invalidate();
    }
  }

  @Override public void toggle() {
    setChecked(!isChecked());
  }
}
