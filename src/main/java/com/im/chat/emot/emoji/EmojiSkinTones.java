package com.im.chat.emot.emoji;

import java.util.HashSet;
import java.util.Set;

/**
 * The emoji that take a skin tone (Unicode's Emoji_Modifier_Base): the picker offers the tones
 * for these only.
 */
public final class EmojiSkinTones {
    private static final int[][] RANGES = {
            {0x261D, 0x261D}, {0x26F9, 0x26F9}, {0x270A, 0x270D}, {0x1F385, 0x1F385}, {0x1F3C2, 0x1F3C4},
            {0x1F3C7, 0x1F3C7}, {0x1F3CA, 0x1F3CC}, {0x1F442, 0x1F443}, {0x1F446, 0x1F450}, {0x1F466, 0x1F478},
            {0x1F47C, 0x1F47C}, {0x1F481, 0x1F483}, {0x1F485, 0x1F487}, {0x1F48F, 0x1F48F}, {0x1F491, 0x1F491},
            {0x1F4AA, 0x1F4AA}, {0x1F574, 0x1F575}, {0x1F57A, 0x1F57A}, {0x1F590, 0x1F590}, {0x1F595, 0x1F596},
            {0x1F645, 0x1F647}, {0x1F64B, 0x1F64F}, {0x1F6A3, 0x1F6A3}, {0x1F6B4, 0x1F6B6}, {0x1F6C0, 0x1F6C0},
            {0x1F6CC, 0x1F6CC}, {0x1F90C, 0x1F90C}, {0x1F90F, 0x1F90F}, {0x1F918, 0x1F91F}, {0x1F926, 0x1F926},
            {0x1F930, 0x1F939}, {0x1F93C, 0x1F93E}, {0x1F977, 0x1F977}, {0x1F9B5, 0x1F9B6}, {0x1F9B8, 0x1F9B9},
            {0x1F9BB, 0x1F9BB}, {0x1F9CD, 0x1F9CF}, {0x1F9D1, 0x1F9DD}, {0x1FAC3, 0x1FAC5}, {0x1FAF0, 0x1FAF8},
    };

    /** Each such emoji as a string, without a tone or variation selector. */
    public static final Set<String> supportedEmojis = new HashSet<>();

    static {
        for (int[] range : RANGES) {
            for (int cp = range[0]; cp <= range[1]; cp++) {
                supportedEmojis.add(new String(Character.toChars(cp)));
            }
        }
    }

    private EmojiSkinTones() {
    }

    /** True when the emoji (with or without a tone or FE0F) starts with a base that takes a tone. */
    public static boolean supportsSkinTone(String emoji) {
        if (emoji == null || emoji.isEmpty()) {
            return false;
        }
        int cp = emoji.codePointAt(0);
        return supportedEmojis.contains(new String(Character.toChars(cp)));
    }
}
