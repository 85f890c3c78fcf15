package com.im.chat.chathistorycontent.imagebrowse.ocr;

import java.lang.Character.UnicodeBlock;

/**
 * Character data for splitting OCR text: CJK characters are selectable one by one, other text
 * word by word.
 */
public class CacheData {

    /**
     * True for ideographs, kana and hangul, and CJK punctuation and full-width forms.
     */
    public static boolean isCjk(char c) {
        UnicodeBlock block = UnicodeBlock.of(c);
        return block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == UnicodeBlock.HIRAGANA
                || block == UnicodeBlock.KATAKANA
                || block == UnicodeBlock.HANGUL_SYLLABLES;
    }
}
