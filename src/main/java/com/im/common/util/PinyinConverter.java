package com.im.common.util;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.utils.LogUtils;
import com.im.chat.emot.emoji.EmojiTextCleaner;
import com.im.main.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Lazily created singleton mapping code points U+4E00..U+9FA5 to pinyin strings read from an
 * asset.
 */
public class PinyinConverter {
    /**
     * Store the first code value in table, make sure the hanzi should start from 0x4e00.
     */
    private final int firstCode = 0x4e00;
    private final int lastCode = 0x9fa5;
    /**
     * One slot per code point: 0x9fa5 - 0x4e00 + 1 = 20902.
     */
    private final String[] pinyinTable = new String[lastCode - firstCode + 1];

    private volatile static PinyinConverter instance;

    private PinyinConverter() {
        try {
            AssetManager am = MyApplication.getInstance4().getAssets();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    am.open("chinesecode.txt")));
            String line;
            int i = 0;
            while ((line = reader.readLine()) != null) {
                // Line i fills slot i, so the asset must list code points in order from U+4E00.
                // Each entry is the text after the comma, minus its last 7 characters.
                int off = line.indexOf(",", 2);
                pinyinTable[i] = line.substring(off + 1, line.length() - 7);
                i++;
            }
            reader.close();
        } catch (IOException e) {
            // Only IOException is caught. Slots left unread stay null.
            LogUtils.logException(e);
        }
    }

    /**
     * Double-checked locking; volatile makes the fully built table visible to other threads.
     */
    public static PinyinConverter getInstance() {
        if (instance == null) {
            synchronized (PinyinConverter.class) {
                if (instance == null) {
                    instance = new PinyinConverter();
                }
            }
        }
        return instance;
    }

    /**
     * @param text the String we should convert to pinyin.
     * @return the String which contain the pinyin.
     * */
    public String getPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        text = text.toLowerCase();
        String tempPinyinString = "";
        try{
            // For one character the value is its own code point, e.g. U+4E2D gives 0x4E2D. Values
            // outside the table return the lowercased input. Longer strings use their first
            // character, and any exception is caught and yields "".
            int codeNumInt = toCodeValue(text);
            if (codeNumInt < firstCode || codeNumInt > lastCode) {
                tempPinyinString = text;
            } else {
                tempPinyinString = pinyinTable[codeNumInt - firstCode];
            }

        } catch(Exception e) {
            LogUtils.logException(e);
        }
        // Table entries of "unknown" fall back to the input.
        if (TextUtils.equals(tempPinyinString, "unknown")) {
            tempPinyinString = text;
        }
        return tempPinyinString;
    }

    /**
     * get the first letter of the specific pinyin string.
     * */
    public String getFirstLetter(String text) {
        String pinyin = getPinyin(text);
        if (TextUtils.isEmpty(pinyin)) {
            return "";
        }
        return String.valueOf(pinyin.charAt(0));
    }

    /**
     * get pinyin pair.
     *
     * @param text
     *
     * @return the pinyin pair, the key holds the first letter of each character's pinyin, the
     *         value holds the full pinyin.
     * */
    public android.util.Pair<String, String> getPinyinPair(String text) {
        if (TextUtils.isEmpty(text)) {
            return new android.util.Pair<String, String>("", "");
        }
        text = EmojiTextCleaner.clean(text);
        if (TextUtils.isEmpty(text)) {
            // If cleaning leaves nothing, single spaces are returned, unlike the "" returned for
            // empty input.
            return new android.util.Pair<String, String>(" ", " ");
        }
        StringBuilder pinyinKey = new StringBuilder();
        StringBuilder pinyinValue = new StringBuilder();
        char[] cs = text.toCharArray();
        for (char chart : cs) {
            String charPinyin = getPinyin(chart + "");
            if (!TextUtils.isEmpty(charPinyin)) {
                // The key takes the first letter of each character's result. Characters outside
                // the table pass through lowercased.
                pinyinKey.append(charPinyin.charAt(0));
                pinyinValue.append(charPinyin);
            }
        }

        String tempPinyinKey = pinyinKey.toString();
        String tempPinyinValue = pinyinValue.toString();

        if (TextUtils.isEmpty(tempPinyinKey)) {
            tempPinyinKey = "";
        }

        if (TextUtils.isEmpty(tempPinyinValue)) {
            tempPinyinValue = "";
        }

        return new android.util.Pair<String, String>(tempPinyinKey, tempPinyinValue);
    }

    /**
     * transform the string to the integer code value.
     * @param value the string we need to convert.
     * @return the integer code value of the first character of the string.
     * */
    private int toCodeValue(String value) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < Math.min(value.length(), 1); i++) {
            stringBuilder.append(Integer.toHexString(value.charAt(i)));
        }
        return Integer.parseInt(stringBuilder.toString(), 16);
    }

    /**
     * to check whether the char is double-byte.
     * @param text  the char you want to check.
     * @return  true if the char is double-byte, otherwise false.
     * */
    public boolean isDoubleByte(String text) {
        // Only the first character is tested. It counts as double-byte when its GBK encoding is
        // two bytes, and an encoding failure gives false.
        byte[] bytePre = null;
        if (TextUtils.isEmpty(text)) {
            return false;
        } else {
            text = text.substring(0, 1);
        }
        try {
            bytePre = text.getBytes("GBK");
        } catch (Exception e) {}

        if (bytePre != null && bytePre.length == 2) {
            return true;
        } else {
            return false;
        }
    }
}
