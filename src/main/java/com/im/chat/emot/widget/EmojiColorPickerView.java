/*
 * Draws the skin-tone picker bubble: a tinted background, an arrow at a given x, and either one
 * cell or six cells for the bare emoji and its five modifier variants. EmojiClickTextView sets the
 * emoji, arrow position and selection, and reads the selection back when the finger lifts. Each
 * variant is drawn as EmojiCompat text or as an emoji drawable, depending on EmojiUtils2. While
 * attached, the view listens for emoji updates and redraws on each one.
 */
package com.im.chat.emot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.core.graphics.PaintCompat;
import androidx.emoji.text.EmojiCompat;

import com.im.R;
import com.im.chat.emot.emoji.EmojiSkinTones;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class EmojiColorPickerView extends View implements EmojiUpdateListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final TextPaint textPaint = new TextPaint();
    private int selection;

    /**
     * Both drawables are tinted with SRC_IN, so their alpha shapes are kept and filled with one
     * color.
     */
    private final Drawable backgroundDrawable = getResources().getDrawable(R.drawable.stickers_back_all);
    private final Drawable arrowDrawable = getResources().getDrawable(R.drawable.stickers_back_arrow);
    private String emoji;
    /**
     * Horizontal center of the arrow, in this view's pixels, as computed by the caller.
     */
    private int emojiArrowX;

    public EmojiColorPickerView(Context context) {
        super(context);

        int popupColor = getResources().getColor(R.color.color_ffffffff_ff212121);
        backgroundDrawable.setColorFilter(new PorterDuffColorFilter(popupColor, PorterDuff.Mode.SRC_IN));
        arrowDrawable.setColorFilter(new PorterDuffColorFilter(popupColor, PorterDuff.Mode.SRC_IN));
    }

    /**
     * Cell a starts at size·a + dp(4a + 5); with 32dp cells, cell 2 starts at 64dp + 13dp = 77dp.
     * The selected cell gets a rounded highlight extending 3.5dp above and 3dp below it.
     */
    private void drawEmojiColors(Canvas canvas, int size, int count) {
        for (int a = 0; a < count; a++) {
            int x = size * a + BaseAndroidUtilities.dp(a * 4 + 5);
            int y = BaseAndroidUtilities.dp(9.0F);
            if (selection == a) {
                rect.set(x, y - ((int) BaseAndroidUtilities.dpf2(3.5f)), x + size, y + size + BaseAndroidUtilities.dp(3.0F));
                canvas.drawRoundRect(rect, BaseAndroidUtilities.dp(4.0F), BaseAndroidUtilities.dp(4.0F), paint);
            }
            String emoji = this.emoji;
            // Cells 1 to 5 insert the matching modifier before the joiner, while cell 0 draws the
            // base emoji unchanged.
            if (a != 0) {
                String addition = null;
                switch (a) {
                    case 1:
                        addition = "\uD83C\uDFFB";
                        break;
                    case 2:
                        addition = "\uD83C\uDFFC";
                        break;
                    case 3:
                        addition = "\uD83C\uDFFD";
                        break;
                    case 4:
                        addition = "\uD83C\uDFFE";
                        break;
                    case 5:
                        addition = "\uD83C\uDFFF";
                        break;
                }
                emoji = EmojiUtils.insertBeforeJoiner(emoji, addition != null ? addition : "");
            }


            if (EmojiUtils2.useEmojiCompat()) {
                // If the font has no glyph for the toned variant, the cell falls back to the base
                // emoji, so it never shows a missing glyph.
                if (!PaintCompat.hasGlyph(textPaint, emoji)) {
                    emoji = this.emoji;
                }
                CharSequence charSequence = EmojiCompat.get().process(emoji);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(BaseAndroidUtilities.dp(28.0F));
                textPaint.setAntiAlias(true);
                // Text is centered on the cell, with its baseline at the cell size plus 3dp.
                canvas.drawText(charSequence, 0, charSequence.length(), x + size / 2, size + BaseAndroidUtilities.dp(3.0F), textPaint);
            } else {
                Drawable drawable = EmojiUtils2.getEmojiDrawable(emoji);
                if (drawable != null) {
                    drawable.setBounds(x, y, x + size, y + size);
                    drawable.draw(canvas);
                }
            }
        }
    }

    /**
     * Replaces the constructor's resource-color tint with a fixed dark color on both drawables.
     */
    public void applyDarkTint() {
        if (backgroundDrawable != null)
            backgroundDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#212121"), PorterDuff.Mode.SRC_IN));
        if (arrowDrawable != null)
            arrowDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#212121"), PorterDuff.Mode.SRC_IN));
    }

    /**
     * Empty input is ignored and keeps the previous emoji. The highlight color is set here, since
     * the constructor leaves the paint at its default color.
     */
    public void setEmoji(String e, int x) {
        if (TextUtils.isEmpty(e)) {
            return;
        }
        emoji = e;
        emojiArrowX = x;
        paint.setColor(0x2f000000);
        invalidate();
    }

    public String getEmoji() {
        return emoji;
    }

    public int getSelection() {
        return selection;
    }

    @Override
    protected void onAttachedToWindow() {
        EmojiUtils2.addEmojiUpdateListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EmojiUtils2.removeEmojiUpdateListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Matches the 32dp cell size the key view uses to place the popup and hit-test moves.
        int size = BaseAndroidUtilities.dp(32.0F);

        backgroundDrawable.setBounds(0, 0, getMeasuredWidth(), BaseAndroidUtilities.dp(52.0F));
        backgroundDrawable.draw(canvas);
        // The arrow is 18dp wide, centered on emojiArrowX, and spans 47.5dp to 55.5dp, overlapping
        // the 52dp-high bubble's lower edge.
        arrowDrawable.setBounds(emojiArrowX - BaseAndroidUtilities.dp(9.0F), BaseAndroidUtilities.dp(47.5f),
                emojiArrowX + BaseAndroidUtilities.dp(9.0F), BaseAndroidUtilities.dp(55.5f));
        arrowDrawable.draw(canvas);

        if (emoji != null) {
            // Only emojis in the supported set get all six cells; any other emoji gets a single
            // cell.
            drawEmojiColors(canvas, size, EmojiSkinTones.supportedEmojis.contains(emoji) ? 6 : 1);
        }
    }

    @Override
    public void onUpdate2() {
        // postInvalidate can be called from a non-UI thread, so emoji updates may arrive on any
        // thread.
        postInvalidate();
    }

    /**
     * Redraws only when the value changes.
     */
    public void setSelection(int value) {
        if (selection == value) {
            return;
        }
        selection = value;
        invalidate();
    }
}
