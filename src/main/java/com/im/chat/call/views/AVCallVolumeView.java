/*
 * A rounded card that works as a horizontal volume slider. A touch down or move maps the x
 * position inside the padding to a progress from 0 to `max`, sends it to the listener, then stores
 * it and redraws. `onDraw` paints a dark track, a white fill in proportion to progress, a
 * percentage label where full `max` reads 200%, and a mute or unmute icon on the right. Progress
 * is clamped only at `max`.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;

public class AVCallVolumeView extends CardView {
    private static final String TAG = "AVCallVolumeView";
    private OnVolumeChangeListener seekBarChangeListener;
    private Paint paint;
    private int max = 100;
    /**
     * Progress is a float so `progress / max` in `onDraw` is a fractional ratio. The default 50 of
     * 100 is shown as 100%.
     */
    private float progress = 50;

    public AVCallVolumeView(Context context) {
        super(context);
        init();
    }

    public AVCallVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVCallVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void updateProgressFromTouch(MotionEvent e) {
        // Left of the padding gives 0, at or past the right padding edge gives `max`, and in
        // between is linear. Example: content width 300, no padding, x 150 gives 150/300*100 = 50.
        if (e.getX() < getPaddingLeft()) {
            setProgressInternal(0);
        } else if (e.getX() >= getMeasuredWidth() - getPaddingRight()) {
            setProgressInternal(max);
        } else {
            setProgressInternal((int) ((e.getX() - getPaddingLeft()) / (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) * max));
        }
    }

    private void init() {
        setRadius(BaseLayout.getDp14());
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(BaseLayout.getSp16());
    }

    private void setProgressInternal(int progress) {
        // The listener receives the clamped value before the view stores it and redraws.
        progress = Math.min(max, progress);
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onVolumeChanged(this, progress);
        }
        setProgress(progress);
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getResources().getColor(R.color.color_ff212121_ff212121));
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom(), paint);
        paint.setColor(-1);
        // The fill's right edge is the content width times `progress / max`. Example: content
        // width 200 and progress 25 give 50.
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) * (progress / max), getMeasuredHeight(), paint);
        paint.setColor(getResources().getColor(R.color.color_black_333333));
        canvas.save();
        // Moves the origin 16dp in from the left and to the vertical centre, so the label is drawn
        // relative to that point.
        canvas.translate(BaseLayout.getDp16(), getMeasuredHeight() >> 1);
        // Scales the ratio to 0–200. Example: progress 50 of 100 gives 100, and progress 100 gives
        // 200.
        int realVolume = (int) (progress / max * 200);
        // A baseline offset of |ascent+descent|/2 centres the text vertically on the translated
        // origin.
        canvas.drawText(realVolume + "%", 0, Math.abs(paint.ascent() + paint.descent()) / 2, paint);
        canvas.restore();
        // With `max` 100, any progress of 1 or more gives `realVolume` above 0 and shows the
        // unmute icon.
        Drawable icon = getResources().getDrawable(realVolume > 0 ? R.drawable.av_call_dialog_unmute_for_me : R.drawable.av_call_dialog_mute_for_me);
        // Bounds place the icon at its own size, 16dp in from the right edge, centred vertically.
        icon.setBounds(getMeasuredWidth() - icon.getIntrinsicWidth() - BaseLayout.getDp16(), (getMeasuredHeight() - icon.getIntrinsicHeight()) >> 1,
                getMeasuredWidth() - BaseLayout.getDp16(), (getMeasuredHeight() + icon.getIntrinsicHeight()) >> 1);
        icon.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Returning true for down keeps the following move events coming to this view.
                updateProgressFromTouch(event);
                return true;
            // Up and cancel fall through to the superclass handling.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

            default:
                return super.onTouchEvent(event);
        }
    }

    public void setOnSeekBarChangeListener(OnVolumeChangeListener seekBarChangeListener) {
        this.seekBarChangeListener = seekBarChangeListener;
    }

    public void setProgress(int progress) {
        // Clamps only the upper bound and does not call the listener, so setting progress from
        // code does not echo back.
        this.progress = Math.min(this.max, progress);
        invalidate();
    }

    public interface OnVolumeChangeListener {
        void onVolumeChanged(View v, int progress);
    }
}
