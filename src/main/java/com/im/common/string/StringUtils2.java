package com.im.common.string;

import android.text.TextUtils;
import android.util.Patterns;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.user.uinfo.UserAccountManager2;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * String helpers of the app: ids and dialog ids, numbers, country codes and accounts, display
 * widths, keyword ranges, message texts and link urls.
 */
public class StringUtils2 {

    private static final SecureRandom random = new SecureRandom();
    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    // ---------------------------------------------------------------- emptiness and equality

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * Equal when both are null or their texts are equal, so 42L equals "42".
     */
    public static boolean isEqual(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equals(b.toString());
    }

    public static boolean isStrEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    // ---------------------------------------------------------------- numbers

    /**
     * The number in the text, or 0 when it is not one.
     */
    public static long toLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static int parseInt(String text) {
        return (int) toLong(text);
    }

    /**
     * The value as the given number type (Integer, Long, Double, Float, Short) or String; a value
     * that is no number gives zero.
     */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Class<T> type) {
        if (type == String.class) {
            return (T) (value == null ? null : value.toString());
        }
        Number number;
        if (value instanceof Number) {
            number = (Number) value;
        } else {
            String text = value == null ? "" : value.toString().trim();
            try {
                number = Long.parseLong(text);
            } catch (NumberFormatException e) {
                try {
                    number = Double.parseDouble(text);
                } catch (NumberFormatException e2) {
                    number = 0L;
                }
            }
        }
        if (type == Long.class) {
            return (T) Long.valueOf(number.longValue());
        } else if (type == Integer.class) {
            return (T) Integer.valueOf(number.intValue());
        } else if (type == Short.class) {
            return (T) Short.valueOf(number.shortValue());
        } else if (type == Float.class) {
            return (T) Float.valueOf(number.floatValue());
        }
        return (T) Double.valueOf(number.doubleValue());
    }

    /**
     * The number with leading zeros up to the length: padNumber(5, 2) gives "05".
     */
    public static String padNumber(long number, int length) {
        return String.format(Locale.US, "%0" + length + "d", number);
    }

    /**
     * A number text padded to two digits: "7" gives "07".
     */
    public static String normalizeNumber(String number) {
        return padNumber(toLong(number), 2);
    }

    /**
     * Replaces the digits of other scripts (Arabic-Indic, Devanagari, …) with ASCII digits.
     */
    public static String normalizeDigits(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int digit = Character.digit(c, 10);
            sb.append(digit >= 0 && (c < '0' || c > '9') ? (char) ('0' + digit) : c);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- dialog ids

    /**
     * Group dialog ids start with "G-".
     */
    public static boolean isGroupDialog(String dialogId) {
        return dialogId != null && dialogId.startsWith("G-");
    }

    /**
     * The group id of a "G-<id>" dialog id, else 0.
     */
    public static int parseTeamId(String dialogId) {
        if (!isGroupDialog(dialogId) || dialogId.length() <= 2) {
            return 0;
        }
        return (int) toLong(dialogId.substring(2).split("-")[0]);
    }

    /**
     * Quick-reply dialogs are not real chats.
     */
    public static boolean isSpecialDialogId(String dialogId) {
        return dialogId != null && dialogId.startsWith("quick_reply_dialogid_");
    }

    // ---------------------------------------------------------------- phone, country code, account

    /**
     * A country code as "+<digits>": " 86" and "+86" give "+86"; empty stays empty.
     */
    public static String normalizeCountryCode(String code) {
        String digits = getCountryNumber(code);
        return digits.isEmpty() ? "" : "+" + digits;
    }

    /**
     * The digits of a country code: "+86" gives "86".
     */
    public static String getCountryNumber(String code) {
        if (code == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            if (Character.isDigit(code.charAt(i))) {
                sb.append(code.charAt(i));
            }
        }
        return sb.toString();
    }

    public static boolean isSameCode(String a, String b) {
        return TextUtils.equals(normalizeCountryCode(a), normalizeCountryCode(b));
    }

    public static String buildFullPhone(String countryCode, String phone) {
        return normalizeCountryCode(countryCode) + removeBlank(phone);
    }

    /**
     * An account name without blanks or dashes.
     */
    public static String normalizeAccount(String account) {
        return account == null ? null : removeBlank(account).replace("-", "");
    }

    public static boolean isValidEmail(CharSequence email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Email codes are six digits.
     */
    public static boolean isEmailCodeValid(String code) {
        return code != null && code.matches("\\d{6}");
    }

    // ---------------------------------------------------------------- text

    public static String removeBlank(String text) {
        return text == null ? null : text.replaceAll("\\s", "");
    }

    /**
     * The text on one line: line breaks become spaces.
     */
    public static String formatText(String text) {
        return text == null ? "" : text.replaceAll("\r\n|\r|\n", " ");
    }

    public static String toText(Object[] values) {
        return values == null ? "" : TextUtils.join(",", values);
    }

    /**
     * Width in display units: a wide (CJK) character counts 2, any other 1.
     */
    public static int getDisplayWidth(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            width += isWide(cp) ? 2 : 1;
            i += Character.charCount(cp);
        }
        return width;
    }

    private static boolean isWide(int cp) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES;
    }

    public static boolean containsEmoji(CharSequence text) {
        if (text == null) {
            return false;
        }
        String s = text.toString();
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0x200D || cp == 0xFE0F) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * Each occurrence of the keyword in the text, ignoring case, as (start, end) pairs; they are
     * added to the given list when there is one.
     */
    public static List<Pair2<Integer, Integer>> findKeywordRanges(String keyword, String text, List<Pair2<Integer, Integer>> out) {
        List<Pair2<Integer, Integer>> ranges = out != null ? out : new ArrayList<>();
        if (isEmpty(keyword) || isEmpty(text)) {
            return ranges;
        }
        int length = keyword.length();
        int index = 0;
        while (index + length <= text.length()) {
            if (text.regionMatches(true, index, keyword, 0, length)) {
                ranges.add(Pair2.of(index, index + length));
                index += length;
            } else {
                index++;
            }
        }
        return ranges;
    }

    // ---------------------------------------------------------------- messages

    /**
     * The shown text of a message, or its caption when it has no text.
     */
    public static String getMessageText(DefaultImplMessage message) {
        if (message == null) {
            return "";
        }
        String text = message.getRealShowText();
        if (TextUtils.isEmpty(text) && message.getCaptionBean() != null) {
            text = message.getCaptionBean().getContent();
        }
        return text == null ? "" : text;
    }

    /**
     * Text and caption of a message, the text that search looks in.
     */
    public static String getSearchableText(DefaultImplMessage message) {
        if (message == null) {
            return "";
        }
        String text = message.getRealShowText();
        String caption = message.getCaptionBean() == null ? null : message.getCaptionBean().getContent();
        if (TextUtils.isEmpty(caption)) {
            return text == null ? "" : text;
        }
        return TextUtils.isEmpty(text) ? caption : text + " " + caption;
    }

    /**
     * The label of a message type followed by a space ("Photo "), empty for text.
     */
    public static String getMsgTypePrefix(int msgType) {
        int label;
        switch (MsgTypeEnum.typeOfValue(msgType)) {
            case image:
                label = R.string.str_image;
                break;
            case video:
                label = R.string.str_video;
                break;
            case audio:
                label = R.string.str_audio;
                break;
            case file:
                label = R.string.str_file;
                break;
            case location:
                label = R.string.str_location;
                break;
            case sticker:
                label = R.string.str_sticker;
                break;
            case businessCard:
                label = R.string.str_business_card;
                break;
            case audioCall:
                label = R.string.str_audio_call;
                break;
            case videoCall:
                label = R.string.str_video_call;
                break;
            default:
                return "";
        }
        return getString(label) + " ";
    }

    // ---------------------------------------------------------------- resources

    public static String getString(int resId) {
        return ApplicationUtil.getContext().getString(resId);
    }

    /**
     * The strings named prefix0 … prefix(count-1); a missing one is empty.
     */
    public static String[] getStringsByPrefix(String prefix, int count) {
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            int id = ApplicationUtil.getContext().getResources().getIdentifier(prefix + i, "string", ApplicationUtil.getContext().getPackageName());
            strings[i] = id == 0 ? "" : getString(id);
        }
        return strings;
    }

    // ---------------------------------------------------------------- names and links

    public static String randomString() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    /**
     * A file name that is unique: the time and a random part.
     */
    public static String createUniqueName() {
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    /**
     * The path with its extension replaced: ("a/b.jpg", "png") gives "a/b.png".
     */
    public static String replaceExtension(String path, String extension) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        String base = dot > slash ? path.substring(0, dot) : path;
        return base + "." + extension;
    }

    /**
     * The host of the app's own links, from the current account's settings.
     */
    public static String getLinkHost() {
        return UserAccountManager2.getInstance().getLinkBaseHost();
    }

    public static String buildHostUrl(String host, boolean plainHttp) {
        return (plainHttp ? "http://" : "https://") + host;
    }

    /**
     * The path of the pages in the app's language: "/en".
     */
    public static String getPathPrefix() {
        return "/" + Locale.getDefault().getLanguage();
    }

    /**
     * An app link to the path: "https://<link host>/<path>".
     */
    public static String buildLink(String path) {
        return buildHostUrl(getLinkHost(), false) + "/" + path;
    }

}
