/*
 * Shows a number in a text view that can roll each digit into place. setTextWithAnimation sets the
 * text and prepares the shared layout builder; after the given delay, buildElements creates one
 * Element per character. Each non-dot Element runs an animator that drives its setProgress, and
 * each animator's end lowers pendingCount. While pendingCount is above zero, new text is ignored,
 * and onDraw paints the Elements plus a fade overlay instead of the normal text.
 * setTextWithoutAnim returns the view to plain drawing.
 */
package com.im.chat.chatwindow.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.setting.utils.ColorUtils;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class RollingNumberView extends AppCompatTextView {
    private static final String TAG = RollingNumberView.class.getSimpleName();

    /**
     * This builder is static, so every instance shares it. setTextColor and setTextWithAnimation
     * on any view change its settings, so each element sets its own view's size and color first.
     */
    private static final TextLayoutBuilder textLayoutBuilder = new TextLayoutBuilder();
    private final List<Element> elements = new ArrayList<>();
    /**
     * Height of one text line, read when an animation starts; an Element is shifted by up to this
     * much.
     */
    private int lineHeight;
    /**
     * Digits whose animator has not ended yet. It is set before the delay, so a second call is
     * refused at once.
     */
    private int pendingCount;
    private boolean showPlainText = true;
    private int contentWidth;
    private LinearGradient gradient;
    private Paint fadePaint;

    /**
     * One character drawn as two lines, nextDigit above currentDigit, moved by offsetY. At
     * -lineHeight only currentDigit shows in the view; as offsetY rises toward 0, nextDigit slides
     * down into its place.
     */
    private class Element {

        private final char character;
        private final float x;
        private float offsetY;
        private char currentDigit;
        private char nextDigit;
        private int lastProgress;
        private static final char ZERO_CHAR = '0';
        private static final char NINE_CHAR = '9';

        public Element(float x, char currentDigit, char character) {
            this.x = x;
            this.character = character;
            if (!isDot()) {
                this.currentDigit = currentDigit;
                this.nextDigit = currentDigit == NINE_CHAR ? ZERO_CHAR : (char) (currentDigit + 1);
            }
        }

        private boolean isDot() {
            return character == '.';
        }

        /**
         * A dot stays still at offset 0. A digit animates progress from 0 to 9.999 with strong
         * deceleration over the given duration.
         */
        private void animate(int duration) {
            if (!isDot()) {
                offsetY = -lineHeight;
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", 0, 9.999f);
                animator.setInterpolator(new DecelerateInterpolator(3));
                animator.setDuration(duration).start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pendingCount--;
                    }
                });
                animator.start();
            } else {
                offsetY = 0;
            }
        }

        void draw(Canvas canvas) {
            // A dot is one line; a digit is two lines so both digits can be visible mid-roll.
            String text = isDot() ? "." : new String(new char[]{nextDigit, '\n', currentDigit});
            Layout layout = textLayoutBuilder.setText(text)
                    .setTextSize((int) getPaint().getTextSize())
                    .setTextColor(getCurrentTextColor())
                    .build();

            canvas.save();
            canvas.translate(x, offsetY);
            layout.draw(canvas);
            canvas.restore();
        }

        // Called by the "progress" animator; each whole step advances both digits by one.
        @Keep
        public void setProgress(float p) {
            // Entered once per whole step crossed. Each digit advances by delta and wraps back by
            // ten past '9', so with a delta of 1, '9' becomes '0'.
            if (p - lastProgress > 1.0f) {
                // The deltas over a run add up to 9, since lastProgress ends at 9. For target '3',
                // starting as '3' under '4', the digits end as '2' under '3'. If the last frame
                // comes after that ninth step, its fraction of 0.999 slides the '3' into view.
                int delta = (int) (p - lastProgress);
                if (currentDigit + delta > NINE_CHAR) {
                    currentDigit = (char) (currentDigit + delta - 10);
                } else {
                    currentDigit = (char) (currentDigit + delta);
                }
                if (nextDigit + delta > NINE_CHAR) {
                    nextDigit = (char) (nextDigit + delta - 10);
                } else {
                    nextDigit = (char) (nextDigit + delta);
                }
                lastProgress = (int) p;
                offsetY = -lineHeight;
            } else {
                // Between steps the fraction slides the pair down; with a 40 px line, a quarter
                // step gives an offsetY of -30.
                offsetY = -lineHeight + (p % 1) * lineHeight;
            }
            invalidate();
        }
    }

    public RollingNumberView(Context context) {
        super(context);
        init();
    }

    public RollingNumberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RollingNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setMaxLines(1);
    }

    /**
     * Posted so the gradient uses a measured height even when the color is set before layout.
     */
    private void scheduleGradientUpdate(int color) {
        post(() -> updateGradient(color));
    }

    /**
     * Builds a vertical fade over the view's height. It is full color at the top and bottom edges
     * and 10% alpha between 20% and 80% of the height, so when drawn over the digits it blends
     * their rolling ends into the background.
     */
    private void updateGradient(int color) {
        int startColor = ColorUtils.withAlpha(color, 1.0f);
        int colorLeft = ColorUtils.withAlpha(color, 0.1f);
        gradient = new LinearGradient(0F, 0, 0F, getMeasuredHeight(), new int[]{
                startColor, colorLeft, colorLeft, startColor}, new float[]{0, 0.2f, 0.8f, 1f}, Shader.TileMode.CLAMP);
        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fadePaint.setDither(true);
        fadePaint.setShader(gradient);
    }

    // One element per character; each following digit rolls for a shorter time.
    private void buildElements(int count, String target) {
        // For "12.5" the count is 3, so '1' rolls for 3600 ms and '2' for 3400 ms, while the dot
        // and '5' get 3200 ms and the dot does not animate.
        final int MAIN_ANIM_DURATION = 3000;
        final int LINE_DELAY_DURATION = 200;
        int elementDuration = count * LINE_DELAY_DURATION + MAIN_ANIM_DURATION;
        int x = 0;
        for (int i = 0; i < target.length(); i++) {
            char finalChar = target.charAt(i);
            Element element = new Element(x, finalChar, finalChar);
            element.animate(elementDuration);
            elements.add(element);
            if (finalChar != '.') {
                elementDuration -= LINE_DELAY_DURATION;
            }
            // Each character starts where the previous one's measured width ends; after a dot, the
            // next starts 2 dp further left.
            x += getPaint().measureText(finalChar + "");
            if (finalChar == '.') {
                x -= BaseAndroidUtilities.dp(2.0F);
            }
        }
        // contentWidth makes onMeasure fix the view's width to the width of the drawn characters.
        contentWidth = x;
        requestLayout();
    }

    public boolean isAnimating() {
        return pendingCount > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showPlainText) {
            super.onDraw(canvas);
        } else {
            for (Element element : elements) {
                element.draw(canvas);
            }
            // The fade rectangle is drawn last, over the digits, once a background color has
            // produced it.
            if (fadePaint != null) {
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), fadePaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (contentWidth > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        scheduleGradientUpdate(color);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        textLayoutBuilder.setTextColor(color);
    }

    public void setTextWithoutAnim(String s) {
        // Ignored mid-roll so the running digits are not replaced.
        if (isAnimating()) {
            return;
        }
        setText(s);
        showPlainText = true;
    }

    public void setTextWithAnimation(final String s, int delay) {
        if (isAnimating() || TextUtils.isEmpty(s)) return;
        setText(s);
        showPlainText = false;
        textLayoutBuilder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        textLayoutBuilder.setTextColor(getCurrentTextColor());
        textLayoutBuilder.setTextSize((int) getPaint().getTextSize());
        lineHeight = getLineHeight();
        elements.clear();
        // count leaves out one dot, so it matches the digits that will run an animator; "12.5"
        // gives 3.
        final int count = s.contains(".") ? s.length() - 1 : s.length();
        pendingCount = count;
        // Until the delay passes, elements is empty, so onDraw draws no digits.
        postDelayed(() -> buildElements(count, s), delay);
    }


}
