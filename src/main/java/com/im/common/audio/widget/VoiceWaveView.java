/*
 * Draws an animated bar waveform in the theme colour while an audio item plays. setAudio fills ten
 * random bytes. While animating, each onDraw reads those bytes as packed 5-bit samples and draws
 * 2dp-wide bars every 4dp, up to 14dp tall. It then reshapes the bytes with a sine and schedules
 * the next draw 200ms later. stopAnimation clears the flag, so the chain ends after the frame
 * already scheduled. The paint is static, so all instances share one colour.
 */
package com.im.common.audio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import app.util.ScreenUtil;

import java.util.Random;

public class VoiceWaveView extends View implements OnColorChangedListener {
    /**
     * Each constructor replaces this paint, and onColorChanged on any instance recolours the bars
     * of every instance.
     */
    private static Paint paint;
    private byte[] waveData;
    private boolean animating;

    public VoiceWaveView(Context context) {
        this(context, null);
    }

    public VoiceWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
    }

    private final Random random = new Random();

    private void initWaveData() {
        try {
            // Ten bytes hold 80 bits, which gives 16 five-bit samples.
            waveData = new byte[10];
            random.nextBytes(waveData);
        } catch (Exception e) {
            // The single fallback byte keeps waveData non-empty, so drawing and animation still
            // run.
            waveData = new byte[1];
            waveData[0] = 10;
            LogUtils.logException(e);
        }
    }

    private void animateWave(boolean init) {
        // The initial call from setAudio does nothing while a loop is already running, so
        // rebinding a playing item does not start a second chain of delayed redraws.
        if (init && animating) {
            return;
        }
        if (waveData == null || waveData.length <= 0) {
            return;
        }
        animating = true;
        for (int i = 0; i < waveData.length; i++) {
            // Each byte becomes sin(byte) times 127, truncated, which stays within -127..127 and
            // fits a byte; for example 10 gives sin(10) ≈ -0.544, so -69.
            waveData[i] = (byte) (int) (Math.sin(waveData[i]) * 127.0);
        }
        // The delayed invalidate leads to onDraw, which calls back here while animating is true;
        // this round trip is the whole animation loop.
        postInvalidateDelayed(200L);
    }

    @Override
    public void onColorChanged(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SettingManager.getInstance(CurrentUser.getUserId()).addRefreshColorThemeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingManager.getInstance(CurrentUser.getUserId()).removeRefreshColorThemeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (waveData == null || width == 0) {
            return;
        }
        // Number of 4dp slots across the width.
        float count = width / ScreenUtil.dpToPx(4.0f);
        // Skips drawing when less than a tenth of a slot fits, which also keeps step from becoming
        // infinite.
        if (count <= 0.1f) {
            return;
        }
        // Sample count: 10 bytes times 8 bits, divided by 5, gives 16.
        int value = waveData.length * 8 / 5;
        int index = 0;
        // Samples per bar slot. With 16 samples across 40 slots, step is 0.4: sample 0 covers 3
        // bars (x reaches 1.2 on the third step) and later samples cover about 2 or 3 each. When
        // step is above 1, samples that index jumps over are skipped.
        float step = (float) value / count;
        // Centres the 14dp-tall wave band vertically.
        int vOffset = (height - ScreenUtil.dpToPx(14.0f)) / 2;
        int lastIndex = 0;
        int barIndex = 0;
        float x = 0;
        for (int a = 0; a < value; a++) {
            if (a == lastIndex) {
                int barsToDraw = 0;
                // Advances x until its integer index moves on, counting how many slots the current
                // sample fills.
                while (lastIndex == index) {
                    index = (int) (x +=step);
                    barsToDraw++;
                }

                // each sample is 5 bits packed into the byte array
                int offset = a * 5;
                int byteOffset = offset / 8;
                int bitOffset = offset - byteOffset * 8;
                int currentByte = 8 - bitOffset;
                int count2 = 5 - currentByte;
                // The mask is 2 << (bits - 1) minus 1, that is, the low min(5, bits left in the
                // byte) bits; for sample 0 it is 31, which takes bits 0 to 4 of byte 0.
                byte value2 = (byte) (waveData[byteOffset] >> bitOffset & (2 << Math.min(5, currentByte) - 1) - 1);
                // A sample that crosses a byte boundary takes its remaining bits from the next
                // byte. For sample 3, offset 15 gives byte 1 at bit 7: one bit is shifted left by
                // 4 and the low four bits of byte 2 are ORed in. The bounds check keeps the read
                // inside the array.
                if (count2 > 0 && byteOffset + 1 < waveData.length) {
                    value2 = (byte) (value2 << count2);
                    byte v = waveData[byteOffset + 1];
                    int shift = 0xFF >> 8 - count2;
                    value2 |= v & shift;
                }
                // Values below dp(2) are raised to it, so every sample still draws a visible bar.
                byte h = (byte) Math.max(value2, BaseAndroidUtilities.dp(2.0f));
                for (int j = 0; j < barsToDraw; j++) {
                    int left = ScreenUtil.dpToPx(4.0f) * barIndex;
                    // Height scales h against 31, the largest 5-bit value, onto 14dp with a floor
                    // of 1dp; h = 31 gives a full 14dp bar. Tops are measured down from the shared
                    // baseline at vOffset + 14dp, so bars grow upward.
                    int top = vOffset + ScreenUtil.dpToPx(14.0f - Math.max(1.0f, h * 14.0f / 31.0f));
                    canvas.drawRect(left, top, left + ScreenUtil.dpToPx(2.0f), vOffset + ScreenUtil.dpToPx(14.0f), paint);
                    barIndex++;
                }
                lastIndex = index;

            }

        }

        // Schedules the next frame only while the animating flag is set.
        if (animating) {
            animateWave(false);
        }
    }

    public void setAudio(AudioPlayItem audio) {
        // Shown only for downloaded items or music: status 1 animates, status 2 shows a still
        // random wave, and any other status hides the view.
        if (audio.isDownloadSuccess() || audio.isMusic()) {
            if (audio.getPlayStatus() == 1) {
                setVisibility(VISIBLE);
                // New random bytes on every bind, so the pattern changes each time setAudio runs.
                initWaveData();
                animateWave(true);
            } else if (audio.getPlayStatus() == 2) {
                setVisibility(VISIBLE);
                initWaveData();
                stopAnimation();
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (waveData == null || waveData.length == 0) {
            super.setVisibility(visibility);
            return;
        }
        super.setVisibility(visibility);
    }
}
