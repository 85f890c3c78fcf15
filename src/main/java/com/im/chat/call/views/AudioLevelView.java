/*
 * Draws a fixed-size level meter: a tinted icon, a translucent capsule outline and, clipped to
 * that capsule, a green fill whose top edge is a moving wave. A looping animator shifts the wave
 * sideways and triggers redraws while the view is attached. setAudioLevel animates the fill height
 * toward a level between 0 and 127. The view starts muted and draws nothing until setMute(false).
 */
package com.im.chat.call.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.util.BitmapUtil;

public class AudioLevelView extends View {

    private static final String LOG_TAG = "CALL_DEBUG_TAG_" + AudioLevelView.class.getSimpleName();
    /**
     * Half the audio bar width; each crest or trough of the wave spans this width.
     */
    private static final float WAVE_WIDTH = BaseLayout.getAudioBarWidth() >> 1;
    private static final int size = BaseLayout.getAudioLevelViewSize();
    /**
     * Highest accepted level; larger inputs are clamped to it.
     */
    private static final int MAX_LEVEL = 127;
    private static final int GREEN_COLOR = Color.parseColor("#33a854");
    private static final int HALO_COLOR = Color.parseColor("#7f33a854");
    /**
     * Closed capsule outline that also serves as the clip for the fill.
     */
    private Path borderPath;
    private Paint paint;
    private Bitmap iconBitmap;
    /**
     * Horizontal wave shift, running from 0 to twice WAVE_WIDTH and driven by waveAnimator.
     */
    private float waveOffset;
    /**
     * Y coordinate of the fill's top edge; a smaller value means a higher level.
     */
    private float waveLevel;
    private Drawable muteDrawable;
    /**
     * Starts true, so nothing is drawn and setAudioLevel is ignored until setMute(false).
     */
    private boolean muted = true;
    private ValueAnimator waveAnimator;
    private ValueAnimator levelAnimator;
    private Path wavePath;

    public AudioLevelView(Context context) {
        this(context, null);
    }

    public AudioLevelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaths();
    }

    private void initPaths() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        final Resources resources = getResources();
        iconBitmap = BitmapFactory.decodeResource(resources, R.drawable.av_call_audio_level);

        // Tints the icon to the translucent green halo color.
        iconBitmap = BitmapUtil.tintBitmap(iconBitmap, HALO_COLOR);

        muteDrawable = resources.getDrawable(R.drawable.bg_call_view_mute);
        muteDrawable.setBounds((size - muteDrawable.getIntrinsicWidth()) / 2,
                (size - muteDrawable.getIntrinsicHeight()) / 2,
                (size + muteDrawable.getIntrinsicWidth()) / 2,
                (size + muteDrawable.getIntrinsicHeight()) / 2);

        // The capsule is the bar width plus half a dp wide; h sets how far the cubic end caps
        // bulge.
        final float w = BaseLayout.getAudioBarWidth() + BaseLayout.getDp1() / 2F;
        final float h = BaseLayout.getAudioBarHeight();

        wavePath = new Path();

        borderPath = new Path();
        // Starts on the left side, draws the top cap to the right, runs down the right edge, draws
        // the bottom cap back to the left, and returns up. This gives a capsule centered
        // horizontally.
        borderPath.moveTo((size - w) / 2, BaseLayout.getAudioBarHeight() + BaseLayout.getAudioBarTopOffset());
        borderPath.rCubicTo(0, -h, w, -h, w, 0);
        borderPath.rLineTo(0, BaseLayout.getAudioBarHeight());
        borderPath.rCubicTo(0, h, -w, h, -w, 0);
        borderPath.rLineTo(0, -BaseLayout.getAudioBarHeight());
        borderPath.close();
    }

    private void onWaveUpdate(ValueAnimator animation) {
        waveOffset = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void onLevelUpdate(ValueAnimator animation) {
        // Only stores the value. Redraws come from the wave animator's invalidate, so the fill
        // moves only while the wave runs.
        waveLevel = (float) animation.getAnimatedValue();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Created anew on each attach. It runs from 0 to two wave widths, one crest plus one
        // trough, over one second, so each loop ends where the wave looks as it did at the start.
        waveAnimator = ValueAnimator.ofFloat(0, WAVE_WIDTH * 2);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(this::onWaveUpdate);
        waveAnimator.setDuration(1000);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.start();
    }

    private void buildWavePath() {
        wavePath.reset();
        final float w = WAVE_WIDTH, h = BaseLayout.getDp1() * 1.5F;
        // Starts one width to the left of the offset so the wave covers the left edge at any
        // shift. Each loop step adds a crest and a trough 1.5dp high, and the rectangle fills from
        // the wave line down to the bottom.
        wavePath.moveTo(waveOffset - w, waveLevel);
        for (float i = -WAVE_WIDTH; i < WAVE_WIDTH + size; i += WAVE_WIDTH) {
            wavePath.rQuadTo(w / 2, -h, w, 0);
            wavePath.rQuadTo(w / 2, h, w, 0);
        }
        wavePath.addRect(0, waveLevel, size, size, Path.Direction.CW);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (waveAnimator != null && waveAnimator.isRunning()) {
            waveAnimator.cancel();
        }
        if (levelAnimator != null && levelAnimator.isRunning()) {
            levelAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When muted, the whole area stays blank.
        if (muted) {
            return;
        }

        // 音频大喇叭图标
        canvas.drawBitmap(iconBitmap, (size - iconBitmap.getWidth()) >> 1, BaseLayout.getAudioIconTop(), null);

        paint.setColor(Color.parseColor("#66ffffff"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(borderPath, paint);

        // The clip is saved and restored in finally, so later drawing is never clipped even if
        // building the path throws.
        canvas.save();
        try {
            canvas.clipPath(borderPath);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(HALO_COLOR);

            buildWavePath();
            canvas.drawPath(wavePath, paint);
        } finally {
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always measures as a size-by-size square.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    public void setAudioLevel(int level) {
        if (muted) {
            return;
        }
        // Levels that arrive while the 300ms level animation runs are dropped, not queued.
        if (levelAnimator != null && levelAnimator.isRunning()) {
            return;
        }
        level = Math.min(level, MAX_LEVEL);
        // Maps the level linearly into the bar as y = top + range × (1 − level/127). Example: 127
        // gives top, 0 gives top + range, and 200 is first clamped to 127.
        float y = BaseLayout.getAudioLevelTop() + (BaseLayout.getAudioLevelRange() - ((float) level / (float) MAX_LEVEL) * BaseLayout.getAudioLevelRange());

        // Animates from the current fill height, so consecutive levels move smoothly.
        levelAnimator = ValueAnimator.ofFloat(waveLevel, y);
        levelAnimator.setDuration(300);
        levelAnimator.addUpdateListener(this::onLevelUpdate);
        levelAnimator.start();
    }

    public void setMute(boolean muted) {
        this.muted = muted;
        // Muting cancels both animators. Unmuting restarts only the wave, and only if it was
        // created on attach.
        if (muted) {
            if (waveAnimator != null) {
                waveAnimator.cancel();
            }
            if (levelAnimator != null) {
                levelAnimator.cancel();
            }
        } else {
            if (waveAnimator != null) {
                waveAnimator.start();
            }
        }
        invalidate();
    }
}
