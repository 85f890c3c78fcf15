/*
 * Draws a voice message as a row of rounded bars, one per 3 dp, whose heights come from 5-bit
 * amplitudes packed in a byte array. Bars left of the progress point use the theme colour and the
 * rest use grey. Playback pushes a fraction through setProgress, while touch input moves the same
 * progress and reports it through SeekListener. A drag sets touching, so playback updates are
 * ignored until release, and attach and detach register and remove the view as a theme colour
 * listener.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.DimenUtil;

import com.zenlenix.utils.ScreenUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

public class WaveProgressbar extends View implements OnColorChangedListener {

  private static final int dotWidth = DimenUtil.dpToPx(2.0F);

  /**
   * Packed waveform in which each 5 bits is one amplitude from 0 to 31; when it is null, nothing
   * is drawn.
   */
  private byte[] datas;
  private Paint playedPaint;
  private Paint unplayedPaint;

  private float progress = 0;
  private SeekListener seekListener;
  private int progressWidth = 0;
  private volatile boolean touching = false;
  private int topMargin;
  private int bottomY;
  private int barHeight;
  private float touchDownX;
  private int themeColor;
  /**
   * Holds the user id read on attach, so detach removes the listener from that same user's
   * SettingManager.
   */
  private long startTime;

  public interface SeekListener {

    void onSeekChanged(float percent);

    void onSeekFinished();
  }

  public WaveProgressbar(
      @NonNull Context context) {
    super(context);
    themeColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
    initPaints();
  }

  public WaveProgressbar(
      @NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    themeColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
    initPaints();
  }

  public WaveProgressbar(
      @NonNull Context context,
      @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    themeColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
    initPaints();
  }

  private void initPaints() {

    startTime = CurrentUser.getUserId();
    playedPaint = new Paint();
    playedPaint.setStyle(Paint.Style.FILL);
    playedPaint.setStrokeCap(Paint.Cap.ROUND);
    playedPaint.setStrokeWidth(1);
    playedPaint.setColor(themeColor);

    unplayedPaint = new Paint();
    unplayedPaint.setStyle(Paint.Style.FILL);
    unplayedPaint.setStrokeCap(Paint.Cap.ROUND);
    unplayedPaint.setStrokeWidth(1);
    unplayedPaint.setColor(getContext().getResources().getColor(R.color.color_d8));
  }

  @Override
  public void onColorChanged(int color) {

    this.themeColor = color;
    playedPaint.setColor(color);
    invalidate();
  }

  public void setProgress(float progress, boolean animate) {

    // Ignored during a drag so that playback updates do not pull the bar away from the finger.
    if (!touching) {
      this.progress = progress;
      applyProgressWidth(progress);
    }
  }

  private void applyProgressWidth(float progress) {

    // Rounds up and clamps to the view width: progress 0.5 on a 300 px view gives 150, and -0.2
    // gives 0.
    progressWidth = (int) Math.ceil(progress * getWidth());
    if (progressWidth < 0) {
      progressWidth = 0;
    } else if (progressWidth > getWidth()) {
      progressWidth = getWidth();
    }
    invalidate();
  }

  @Override
  protected void onAttachedToWindow() {

    startTime = CurrentUser.getUserId();
    super.onAttachedToWindow();
    SettingManager.getInstance(CurrentUser.getUserId()).addRefreshColorThemeListener(this, true);
  }

  @Override
  protected void onDetachedFromWindow() {

    super.onDetachedFromWindow();
    SettingManager.getInstance(startTime).removeRefreshColorThemeListener(this);
  }

  @Override
  protected void onDraw(Canvas canvas) {

    super.onDraw(canvas);

    if (null == datas)
      return;

    // Integer division gives the number of whole 3 dp slots, so a view narrower than one slot
    // draws nothing.
    float dotCount = getWidth() / ScreenUtil.dpToPx(3.0F);
    if (dotCount <= 0.1f)
      return;

    // the data holds 5-bit amplitude samples packed into bytes
    int sampleCount = datas.length * 8 / 5;
    float samplesPerDot = sampleCount / dotCount;
    float accSamples = 0;
    int currentSample = 0;
    int dotIndex = 0;
    // Resamples the data to the dot count. At each kept sample, accSamples advances by
    // samplesPerDot until its rounded value moves past that sample, and addNum counts how many
    // dots repeat this amplitude. With 16 samples over 8 dots the step is 2, so sample 0 gives
    // next 2 and addNum 1, and sample 1 is skipped.
    for (int sample = 0; sample < sampleCount; sample++) {

      if (sample == currentSample) {

        int nextSample = currentSample;
        int addNum = 0;
        while (currentSample == nextSample) {
          accSamples += samplesPerDot;
          nextSample = Math.round(accSamples);
          addNum++;
        }
        // Locates the 5 bits: sample 1 starts at bit 5 of byte 0, where only 3 bits remain, so
        // restBits is 2.
        int addr = sample * 5;
        int byteIndex = addr / 8;
        int bitIndex = addr - byteIndex * 8;
        int bitsInByte = 8 - bitIndex;
        int restBits = 5 - bitsInByte;
        // Shift binds before &, and the mask is 2 to the power min(5, bitsInByte) minus 1, so this
        // keeps the low bits after the shift and drops the sign bits of a negative byte.
        byte amp = (byte) (datas[byteIndex] >> bitIndex & (2 << Math.min(5, bitsInByte) - 1) - 1);
        // When a sample crosses a byte boundary, the part from this byte moves up and the low
        // restBits bits of the next byte fill in below. restBits is decremented first because 2 <<
        // n minus 1 covers n + 1 bits.
        if (restBits > 0) {
          byte shifted = (byte) (amp << restBits);
          byteIndex++;
          byte nextByte = datas[byteIndex];
          restBits--;
          amp = (byte) (shifted | nextByte & (2 << restBits) - 1);
        }

        for (int i = 0; i < addNum; i++) {
          int x = ScreenUtil.dpToPx(3.0F) * dotIndex;
          int y = bottomY - ScreenUtil.dpToPx(Math.max(1.0F, amp * 14.0F / 31.0F));

          // A bar wholly left of progressWidth is drawn as played. A bar that straddles it is
          // drawn grey and then overdrawn in the theme colour up to progressWidth.
          if (x < progressWidth && ScreenUtil.dpToPx(2.0F) + x < progressWidth) {
            canvas.drawRoundRect(
                x,
                y + topMargin,
                x + dotWidth,
                topMargin + bottomY,
                dotWidth / 2,
                dotWidth / 2,
                playedPaint);
          } else {
            canvas.drawRoundRect(
                x,
                topMargin + y,
                x + dotWidth,
                topMargin + bottomY,
                dotWidth / 2,
                dotWidth / 2,
                unplayedPaint);
            if (x < progressWidth) {

              canvas.drawRoundRect(
                  x,
                  y + topMargin,
                  progressWidth,
                  topMargin + bottomY,
                  dotWidth / 2,
                  dotWidth / 2,
                  playedPaint);
            }
          }
          dotIndex++;
        }
        currentSample = nextSample;
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    super.onLayout(changed, left, top, right, bottom);
    // Reserves the top and bottom fifths: for a 100 px view, topMargin is 20, barHeight 80 and
    // bottomY 60, so bars end at y 80.
    topMargin = (bottom - top) / 5;
    barHeight = (int) ((bottom - top) * 1f / 5 * 4);

    bottomY = barHeight - topMargin;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touching = true;
        touchDownX = event.getX();
        break;
      case MotionEvent.ACTION_MOVE:
        updateSeekPosition(event.getX());
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        finishSeek(event.getX());

        touching = false;
        break;
    }
    return true;
  }

  public void setDatas(byte[] datas) {

    this.datas = datas;
    invalidate();
  }

  public void setSeekListener(SeekListener seekListener) {

    this.seekListener = seekListener;
  }

  private void updateSeekPosition(float positionX) {

    // Caps at 1 here, and applyProgressWidth clamps negative values from dragging past the left
    // edge to 0.
    progress = positionX / getWidth() > 1 ? 1 : positionX / getWidth();
    applyProgressWidth(progress);

  }

  private void finishSeek(float positionX) {

    float duration = positionX / getWidth();
    progress = duration;

    // Releasing at or past either end reports onSeekFinished and empties the bar, while any point
    // in between reports the fraction through onSeekChanged.
    if (duration >= 1 || duration <= 0) {
      if (seekListener != null) {

        seekListener.onSeekFinished();
      }
      progressWidth = 0;
    } else if (seekListener != null) {
      seekListener.onSeekChanged(duration);
    }
    invalidate();
  }

}
