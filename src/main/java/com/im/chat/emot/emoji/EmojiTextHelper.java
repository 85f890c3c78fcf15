package com.im.chat.emot.emoji;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.PaintCompat;

import com.im.chat.group.AtMentionUtil;

import java.util.ArrayList;

/**
 * Emoji/缩放文本辅助类，适用于 Java。
 * <pre>
 * {@code
 * EmojiTextHelper.setEmojiText(textView, "你好😀");
 * }
 * </pre>
 */
public class EmojiTextHelper {
    /**
     * Passed through to createSpannable, which ignores it.
     */
    private static final float DEFAULT_SCALE = 0.45f;


    /**
     * 过滤出系统字体能够显示的 emoji 表情
     */
    public static ArrayList<String> filterDisplayable(String[] emojiData) {
        // Order of emojiData is kept, and a null array throws.
        ArrayList<String> list = new ArrayList<>();
        // One default Paint serves every glyph check, so results reflect only the default
        // typeface.
        Paint paint = new Paint();
        for (int i = 0; i < emojiData.length; i++) {
            String emoji = emojiData[i];
            if (PaintCompat.hasGlyph(paint, emoji)) {
                list.add(emoji);
            }
        }
        return list;
    }

    /**
     * 将文本转换为 Spannable，以供 TextView/Button 等使用。
     *
     * @param input 输入
     */
    public static SpannableStringBuilder toSpannable(String input) {
        return createSpannable(input, -1, DEFAULT_SCALE);
    }

    /**
     * 将文本包装为 SpannableStringBuilder，空文本时返回空内容。
     *
     * @param originalText 原始文本
     * @param maxLine      最大允许的行数（未使用）。
     * @param scale        缩放比例（未使用）。
     * @return 最后构建的 Spanned。
     */
    public static SpannableStringBuilder createSpannable(String originalText, int maxLine, float scale) {
        // Null and empty both yield an empty builder; maxLine and scale never affect the result.
        if (TextUtils.isEmpty(originalText)) {
            return new SpannableStringBuilder("");
        } else {
            return new SpannableStringBuilder(originalText);
        }
    }

    /**
     * 构建 Spannable 并处理其中的 @ 提及。
     *
     * @param originalText 原始文本
     * @param maxLine      最大允许的行数。
     * @param scale        缩放文本。
     * @return 最后构建的 Spanned。
     */
    public static SpannableStringBuilder buildEmojiSpannable(String originalText, int maxLine, float scale) {
        // The builder already holds the text, so highlightAtYou adds spans onto that same content.
        // It receives the raw originalText, which may be null.
        SpannableStringBuilder builder = createSpannable(originalText, maxLine, scale);
        AtMentionUtil.highlightAtYou(originalText, builder);
        return builder;

    }

    /**
     * 将原始文本直接设置到 TextView
     *
     * @param originalText 原始文本
     * @param view         目标TextView
     */
    public static void setEmojiText(@NonNull TextView view, String originalText) {
        // Plain text only: no @ highlighting or other spans are applied here.
        view.setText(originalText);

    }

    /**
     * 将原始文本直接设置到 TextView，maxLine 与 scale 未使用
     *
     * @param originalText 原始文本
     * @param textView     目标TextView
     * @param maxLine      最大行数
     * @param scale        缩放文本
     */
    public static void setEmojiTextScaled(@NonNull TextView textView, String originalText, int maxLine, float scale) {
        textView.setText(originalText);
    }

    /**
     * 返回原文本，不做转换
     *
     * @param originalText 原始文本
     * @return 原始文本
     */
    public static String identity(String originalText) {
        return originalText;
    }
}
