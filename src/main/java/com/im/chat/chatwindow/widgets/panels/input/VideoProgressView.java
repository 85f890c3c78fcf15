/*
 * A flat progress bar view. It fills its whole area with a background colour, then draws a second
 * fill from the left edge across progress times the width. setProgress stores the fraction and
 * invalidates the view so the next draw uses it. Progress starts at 0, so only the background
 * shows until it is set.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VideoProgressView extends View {
   private Paint backgroundPaint = new Paint();
   private Paint progressPaint = new Paint();

   public VideoProgressView(@NonNull Context context) {
      super(context);
      initPaints();
   }

   public VideoProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      initPaints();
   }

   public VideoProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initPaints();
   }

   private void initPaints() {
      if (this.backgroundPaint != null) {
         this.backgroundPaint.setColor(Color.parseColor("#33333333"));
         this.backgroundPaint.setStyle(Paint.Style.FILL);
      }
      if (this.progressPaint != null) {
         this.progressPaint.setColor(Color.parseColor("#CC333333"));
         this.progressPaint.setStyle(Paint.Style.FILL);
      }
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), backgroundPaint);
      // Progress is a fraction of the width. For example, 0.5 on a 200 px view fills 100 px. The
      // value is not clamped.
      canvas.drawRect(new RectF(0, 0, progress * getWidth(), getHeight()), progressPaint);
   }

   private float progress;

   public void setProgress(float progress) {
      this.progress = progress;
      invalidate();
   }
}
