/*
 * Paints a media message preview on the canvas: a round button with two bars, a bar waveform whose
 * first bars use the theme color, and a fixed duration label. The TextView's own text shows the
 * formatted time at the bottom end, with a tinted read icon for items that are not from self.
 * Height is fixed by the button size, and width is fixed in bubble mode. Dimensions are cached in
 * static fields by the first instance. WaveformHelper computes the bar heights once from a seeded
 * Random, so every instance draws the same waveform.
 */
package com.im.setting.appearance.widget.preview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.im.R;
import com.im.setting.appearance.AppAppearance;
import com.im.setting.appearance.AppearanceHelper;

import java.text.MessageFormat;
import java.util.Random;

public class FakeVideoMessage extends AppCompatTextView implements FakeMessageContainer.MessageItem {
    /**
     * Static pixel sizes shared by all instances, loaded by the first constructor; a zero
     * dotRadius means they are not loaded yet.
     */
    private static int dotRadius;
    private static int barRadius;
    private static int dotSpacing;
    private static int textBottomMargin;
    /**
     * One paint is reused for every shape and the label, so each draw sets its own style and color
     * first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dotRect = new RectF();
    private final RectF waveRect = new RectF();
    private final boolean isSelf;
    private final String sender;
    private final int dotColor;
    private final int waveIdleColor;
    @ColorInt
    private int waveColor;

    /**
     * Mirrors bubbleMode from the last applyAppearance call; onMeasure reads it to fix the width.
     */
    private boolean wide;

    public FakeVideoMessage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FakeVideoMessage);
        // Styleable indexes: 0 sender, 1 time, 2 self flag.
        isSelf = ta.getBoolean(2, false);
        CharSequence timeFlag = BubbleUtils.formatTime(isInEditMode(), ta.getString(1));
        sender = ta.getString(0);
        ta.recycle();

        setGravity(Gravity.END | Gravity.BOTTOM);
        // The size uses a fixed scale of 1.0, so it ignores the chat text setting. The same size
        // goes to the TextView and to the paint, so the duration label matches the time.
        float fontScale = AppearanceHelper.getScaledDimensionPixelSize(context.getResources(), R.dimen.sp_12, 1.0f);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fontScale);
        setText(MessageFormat.format("{0}\u00A0", timeFlag));
        @ColorInt
        int textColor = getResources().getColor(isSelf ? R.color.color_ff909399_ff909399 : R.color.color_ff909399_ffffffff);
        setTypeface(null, Typeface.ITALIC);
        setTextColor(textColor);

        paint.setTextSize(fontScale);

        // Only items that are not from self get the read icon, which applyAppearance later tints
        // with the theme color.
        if (!isSelf) {
            setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dp_4));
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.common_msg_read, 0);
        }

        if (dotRadius == 0) {
            dotRadius = getResources().getDimensionPixelSize(R.dimen.dp_20);
            barRadius = getResources().getDimensionPixelSize(R.dimen.dp_1);
            dotSpacing = getResources().getDimensionPixelSize(R.dimen.dp_8);
            textBottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_4);
        }
        final int rectHeight = getResources().getDimensionPixelSize(R.dimen.dp_16);
        // A 3dp by 16dp rectangle that is moved to draw both bars on the button.
        dotRect.set(0, 0, getResources().getDimensionPixelSize(R.dimen.dp_3), rectHeight);
        dotColor = getResources().getColor(R.color.white_final);
        waveColor = getResources().getColor(R.color.brand);
        waveIdleColor = getResources().getColor(R.color.color_d8d8d8);
        // Fills the shared bar heights on the first call only.
        WaveformHelper.prepare(context);
    }

    @Override
    public void applyAppearance(@NonNull AppAppearance appearance) {
        wide = appearance.bubbleMode;
        // The brand color set in the constructor shows until this call replaces it with the theme
        // color.
        waveColor = appearance.colorTheme.getThemeColor();
        if (!isSelf) {
            TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(appearance.colorTheme.getThemeColor()));
        }
        invalidate();
    }

    @Override
    public boolean isOwnMessage() {
        return isSelf;
    }

    @Override
    public String getSender() {
        return sender;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(waveColor);
        //圆形按钮及其上的两条竖条
        canvas.drawCircle(getPaddingLeft() + dotRadius, getPaddingTop() + dotRadius, dotRadius, paint);

        // The bars are placed around the button center c with a gap of one bar width between them.
        // With width w, the first spans c-1.5w to c-0.5w and the second spans c+0.5w to c+1.5w;
        // with w = 3 that is c-4.5 to c-1.5 and c+1.5 to c+4.5.
        float dotCenterX = getPaddingLeft() + dotRadius - dotRect.width() * 1.5f;
        float dotCenterY = getPaddingTop() + dotRadius - dotRect.height() / 2;
        dotRect.offsetTo(dotCenterX, dotCenterY);
        paint.setColor(dotColor);
        canvas.drawRoundRect(dotRect, barRadius, barRadius, paint);
        dotRect.offsetTo(dotCenterX + dotRect.width() * 2, dotCenterY);
        canvas.drawRoundRect(dotRect, barRadius, barRadius, paint);

        WaveformHelper.drawBars(canvas, paint, waveRect, waveColor, waveIdleColor);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // This simplifies to h/2 + textBottomMargin + (bottom - top) - bottom, which puts the top
        // of the label's text box exactly textBottomMargin below the middle, under the waveform
        // that ends at h/2.
        float baseline = getMeasuredHeight() - ((float) getMeasuredHeight() / 2 - textBottomMargin - fontHeight) - fontMetrics.bottom;
        paint.setColor(getTextColors().getDefaultColor());
        // The label starts at the same x as the waveform, just right of the button plus
        // dotSpacing.
        canvas.drawText("04:18", getPaddingLeft() + dotRadius * 2 + dotSpacing, baseline, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores the parent spec: it is twice the bottom padding plus the button diameter.
        // Width is exactly 230dp + 10dp in bubble mode, and otherwise follows the parent spec.
        int newHeightSpec = MeasureSpec.makeMeasureSpec(getPaddingBottom() * 2 + dotRadius * 2, MeasureSpec.EXACTLY);
        int baseWidth = getResources().getDimensionPixelSize(R.dimen.dp_230);
        int margin = getResources().getDimensionPixelSize(R.dimen.dp_10);
        int fixedBubbleWidth = baseWidth + margin;
        int newWidthSpec = widthMeasureSpec;
        if (wide) {
            newWidthSpec = MeasureSpec.makeMeasureSpec(fixedBubbleWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(newWidthSpec, newHeightSpec);
        // The waveform runs from right of the button to the fixed bubble width minus right
        // padding, and from the top padding down to half the measured height.
        waveRect.set(getPaddingLeft() + dotRadius * 2 + dotSpacing, getPaddingTop(), fixedBubbleWidth - getPaddingRight(), (float) getMeasuredHeight() / 2);
    }

    private static class WaveformHelper {
        private static final int BAR_COUNT = 50;
        private static final int PLAYED_BAR_COUNT = 16;
        private static final float[] barHeights = new float[BAR_COUNT + 6];
        /**
         * A fixed seed makes the noise, and so the waveform shape, the same on every run.
         */
        private static final Random random = new Random(1942717);
        private static int barWidth;
        private static int barGap;

        static void prepare(Context context) {
            initialize(context);
        }

        private static void drawBars(Canvas canvas, Paint paint, RectF waveRect, @ColorInt int playedColor, @ColorInt int idleColor) {
            // The room left after all bar widths is shared by the 49 gaps. For example, a 200px
            // rect with 2px bars gives (200 - 100) / 49 ≈ 2.04px. The first 16 bars use the played
            // color. Each bar stands on the rect bottom with height equal to its normalized value
            // times the rect height, and barGap serves as its corner radius.
            final float gap = (waveRect.width() - barWidth * BAR_COUNT) / (BAR_COUNT - 1);
            for (int i = 0; i < BAR_COUNT; i++) {
                float barLeft = waveRect.left + i * (barWidth + gap);
                if (i < PLAYED_BAR_COUNT) {
                    paint.setColor(playedColor);
                } else {
                    paint.setColor(idleColor);
                }
                canvas.drawRoundRect(barLeft, waveRect.bottom - waveRect.height() * barHeights[i],
                        barLeft + barWidth, waveRect.bottom, barGap, barGap, paint);
            }
        }

        private static float sampleWave(float i) {
            // Mixes three sine and cosine terms and adds uniform noise from 0 up to 1.
            return (float) (Math.cos(i * -1) * 0.9f - Math.sin(i / 2) * 0.7f - Math.sin(i / 4 + 7) * 0.3f) + random.nextFloat();
        }

        private static void initialize(Context context) {
            // barWidth doubles as the loaded flag, so the heights are computed only once per
            // process.
            if (barWidth != 0) {
                return;
            }
            barWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_2);
            barGap = context.getResources().getDimensionPixelSize(R.dimen.dp_05);
            float max = 0, min = Float.MAX_VALUE;
            for (int i = 0; i < BAR_COUNT; i++) {
                // Samples start at π and step by a fixed angle per bar.
                float sample = sampleWave((float) (Math.PI + i * 0.37699111843077515));
                max = Math.max(max, sample);
                min = Math.min(min, sample);
                barHeights[i] = sample;
            }
            float heightRange = max - min;
            // Min-max normalization maps the samples onto 0..1. For example, with min -1 and max
            // 2, a sample of 0.5 becomes 0.5.
            for (int i = 0; i < BAR_COUNT; i++) {
                barHeights[i] = (barHeights[i] - min) / heightRange;
            }
        }
    }
}
