package com.im.chat.emot.emoji;

import android.text.TextUtils;

public class EmojiUtils {
    /**
     * 在包含ZWJ的emoji中插入文本。
     * 例如“😶‍🌫”会转换为“😶a‍🌫”(“a”插到ZWJ之前)
     * “👩🏿‍🚀”会转换为“👩🏿a‍🚀”（"a"插到最后一个emoji之前，Fitzpatrick修饰符之前，ZWJ之前）
     * "👩‍🦰" 会转换为"👩a‍🦰"
     *
     * @param target 要插入的emoji
     * @param text   文本
     * @return 结果
     */
    public static String insertBeforeJoiner(String target, String text) {
        // ZWJ 位于倒数第 2 或倒数第 3 个字符时，从 ZWJ 处截断
        String zwj = null;
        if (target.length() > 2 && target.charAt(target.length() - 2) == 0x200d) {
            zwj = target.substring(target.length() - 2);
            target = target.substring(0, target.length() - 2);
        } else if (target.length() > 3 && target.charAt(target.length() - 3) == 0x200d) {
            zwj = target.substring(target.length() - 3);
            target = target.substring(0, target.length() - 3);
        }
        target += text;
        if (zwj != null) {
            target += zwj;
        }
        return target;
    }


    /**
     * 比较两个 emoji，不考虑肤色差异（例如，👨‍👩‍👧‍👦和👨🏽‍👩🏽‍👧🏽‍👦🏽被认为是相同的表情符号）
     *
     * @param a Emoji表情1
     * @param b Emoji表情2
     * @return 两个emoji不完全相同、但去掉肤色后相同时返回 true
     */
    public static boolean isSameEmojiIgnoringSkinTone(String a, String b) {
        // Identical inputs, including both null, give false even though stripping would match.
        if (TextUtils.equals(a, b)) {
            // 两个 emoji 相同
            return false;
        }
        String cleanA = stripSkinTone(a);
        String cleanB = stripSkinTone(b);
        return TextUtils.equals(cleanA, cleanB);
    }

    /**
     * 去掉 emoji 中的 肤色 Color
     *
     * @param emoji 待处理的emoji
     * @return 没有肤色
     */
    public static String stripSkinTone(String emoji) {
        // Null and empty input come back unchanged.
        if (TextUtils.isEmpty(emoji)) {
            return emoji;
        }
        // emoji 肤色 Unicode
        return emoji.replaceAll("\uD83C\uDFFB|\uD83C\uDFFC|\uD83C\uDFFD|\uD83C\uDFFE|\uD83C\uDFFF", "");
    }
}
