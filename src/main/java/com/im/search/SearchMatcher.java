/*
 * Static text matching for search. It decides whether a query matches a target string, and where,
 * using plain substrings, the query's runs of double-byte characters and, when the app language
 * resolves to Chinese, the pinyin of target characters compared with the query's ASCII words.
 * isMatch and findMatchRange run the same pinyin walk: the first returns a boolean and the second
 * the matched character range. isOrderedMatch matches character by character and allows pinyin
 * initials, isPinyinMatch converts both strings and defers to a keyword matcher, and firstLetter
 * gives one index letter.
 */
package com.im.search;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.zenlenix.database.search.SearchKeywordMatcher;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ChineseConverter;
import com.im.common.util.PinyinConverter;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchMatcher {

    /**
     * Returns the maximal runs of double-byte characters when the locale is Chinese, or the whole
     * input as the single word when no run is found; returns null only for null or empty input.
     * For example "ab张三cd李" gives [张三, 李] and "abc" gives [abc].
     */
    private static List<String> splitWords(String input) {
        List<String> words = null;
        if (input != null && input.length() > 0) {
            PinyinConverter pinyinConverter = PinyinConverter.getInstance();
            // The locale is resolved once per call; outside Chinese the run test is never true, so
            // the result is always the whole input.
            boolean chinese = isChineseLocale();
            int wordBeginIndex = -1;
            boolean isNewWord = false;
            char c;
            for (int i = 0; i < input.length(); i++) {
                c = input.charAt(i);
                if (chinese && pinyinConverter.isDoubleByte(c + "")) {
                    if (!isNewWord) {
                        wordBeginIndex = i;
                        isNewWord = true;
                    }
                } else {
                    // A non-double-byte character closes the run in progress.
                    if (isNewWord) {
                        String word = input.substring(wordBeginIndex, i);
                        if (words == null) {
                            words = new ArrayList<>();
                            words.add(word);
                        } else {
                            words.add(word);
                        }
                        isNewWord = false;
                    }
                }
            }
            // A run that reaches the end of the input is closed here.
            if (isNewWord) {
                String word = input.substring(wordBeginIndex, input.length());
                if (words == null) {
                    words = new ArrayList<>();
                    words.add(word);
                } else {
                    words.add(word);
                }
            } else {
                // No run found, so the whole input becomes the only word.
                if (words == null || words.size() <= 0) {
                    if (words == null) {
                        words = new ArrayList<>();
                    }
                    words.add(input);
                }
            }
        }
        return words;
    }

    /**
     * Takes the first character of the converter's first-letter result; null when that result is
     * empty or null.
     */
    @Nullable
    public static String firstLetter(String input, boolean toUpper)
    {
        String displayName = input;
        String firstLetter = PinyinConverter.getInstance().getFirstLetter(displayName);

        if(TextUtils.isEmpty(firstLetter)) {
            return null;
        }
        String letter = firstLetter.substring(0, 1);
        // Upper-casing uses Locale.ROOT so locale-specific case rules, such as the Turkish dotted
        // i, do not change the letter.
        return toUpper ? letter.toUpperCase(Locale.ROOT) : letter;
    }

    /**
     * Concatenates with no separator; null or empty gives an empty string.
     */
    private static String joinStrings(List<String> strings) {
        if (strings == null || strings.isEmpty()) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String s : strings) {
                sb.append(s);
            }
            return sb.toString();
        }
    }

    /**
     * Returns a begin-inclusive, end-exclusive range in target for the first query word found in
     * it, or null. For example the query "张三" in target "李张三" gives (1, 3).
     */
    public static Pair<Integer, Integer> findMatchRange(String input, String target) {
        if ((TextUtils.isEmpty(input) || TextUtils.isEmpty(target))) {
            return null;
        }
        List<String> words = splitWords(input);
        int beginIndex = -1;
        int endIndex = -1;
        if (words != null && words.size() > 0) {
            for (int i = 0; i < words.size(); i++) {
                String subword = words.get(i);
                beginIndex = target.indexOf(subword);
                if (beginIndex >= 0) {
                    endIndex = beginIndex + subword.length();
                    break;
                }
            }
            if (!(beginIndex < 0 || endIndex < 0)) {
                if (beginIndex > endIndex) {
                    int t = beginIndex;
                    beginIndex = endIndex;
                    endIndex = t;
                }
                return new Pair<>(Integer.valueOf(beginIndex), Integer.valueOf(endIndex));
            } else if (!isChineseLocale()) {
                return null;
            } else {
                PinyinConverter pinyinConverter = PinyinConverter.getInstance();
                // The ASCII words are compared against the pinyin of each target character in
                // turn, starting at every position i.
                List<String> ascWords = splitAsciiWords(input);
                if (ascWords != null && ascWords.size() > 0) {
                    for (int i = 0 ; i < target.length(); i++) {
                        int end = i + 1;
                        String pinyin = pinyinConverter.getPinyin(target.substring(i, end));
                        for (int j = 0; j < ascWords.size(); j++) {
                            String subword = ascWords.get(j);
                            // A word that is a prefix of one character's pinyin matches just that
                            // character: with pinyin "zhang", the word "zh" gives (i, i + 1).
                            if (pinyin.indexOf(subword) == 0) {
                                return new Pair<>(Integer.valueOf(i), Integer.valueOf(end));
                            } else if (subword.startsWith(pinyin)) {
                                int foundIndex = pinyin.length();
                                int y = end;
                                // If the target ends before the word is used up, this start
                                // position fails and the next word or position is tried.
                                while (y < target.length() && foundIndex < subword.length()) {
                                    pinyin = pinyinConverter.getPinyin(target.substring(y, y + 1));
                                    String nextSubword = subword.substring(foundIndex, subword.length());
                                    // The rest of the word is shorter than this character's
                                    // pinyin, so it matches only as a prefix; "zhangs" ends inside
                                    // "san" and gives (0, 2).
                                    if (nextSubword.length() < pinyin.length()) {
                                        if (pinyin.startsWith(nextSubword)) {
                                            return new Pair<>(Integer.valueOf(i), Integer.valueOf(y + 1));
                                        }
                                        break;
                                    }
                                    // The pinyin must occur at the start of the remainder.
                                    if (!nextSubword.startsWith(pinyin)) {
                                        break;
                                    } else {
                                        foundIndex += pinyin.length();
                                        // The whole word has been consumed, so the range runs
                                        // through character y.
                                        if (foundIndex >= subword.length()) {
                                            return new Pair<>(Integer.valueOf(i), Integer.valueOf(y + 1));
                                        } else {
                                            y++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // No pinyin match was found at any position.
                return null;
            }
        }
        return null;
    }

    /**
     * Splits on every character outside printable non-space ASCII ('!' to '~'), so spaces and CJK
     * characters both separate words; returns null when there is no such run. For example "zhang
     * san 张" gives [zhang, san].
     */
    private static List<String> splitAsciiWords(String input) {
        List<String> words = null;
        if (input != null && input.length() > 0) {
            int wordBeginIndex = -1;
            boolean isNewWord = false;
            int i = 0;
            while (i < input.length()) {
                char c = input.charAt(i);
                if (c < '!' || c > '~') {
                    if (isNewWord) {
                        String word = input.substring(wordBeginIndex, i);
                        if (words == null) {
                            words = new ArrayList<>();
                            words.add(word);
                        } else {
                            words.add(word);
                        }
                        isNewWord = false;
                    }
                } else {
                    if (!isNewWord) {
                        wordBeginIndex = i;
                        isNewWord = true;
                    }
                }
                i++;
            }
            if (isNewWord) {
                String word = input.substring(wordBeginIndex, input.length());
                if (words == null) {
                    words = new ArrayList<>();
                    words.add(word);
                } else {
                    words.add(word);
                }
            }

        }
        return words;
    }

    /**
     * Maps the user's language setting: 0 follows the system locale, 1 is not Chinese, 2 and 3 are
     * Chinese, and any other value is treated as not Chinese.
     */
    private static boolean isChineseLocale() {
        boolean isChinese = false;
        int language = SettingManager.getInstance(CurrentUser.getUserId()).getLanguage();
        switch (language) {
            case 0:
                final Locale currentLocale;
                // From API 24 the first entry of the system locale list is used; older versions
                // use the JVM default locale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ApplicationUtil.getContext();
                    currentLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
                } else {
                    currentLocale = Locale.getDefault();
                }
                // The "zh" prefix matches Locale strings such as zh, zh_CN and zh_TW.
                if (currentLocale != null && currentLocale.toString() != null
                        && currentLocale.toString().startsWith("zh")) {
                    isChinese = true;
                } else {
                    isChinese = false;
                }
                break;
            case 1:
                isChinese = false;
                break;
            case 2:
                isChinese = true;
                break;
            case 3:
                isChinese = true;
                break;
        }
        return isChinese;
    }

    /**
     * Works like findMatchRange but returns a boolean, and differs in two ways: the whole input is
     * first tried as a substring, and every double-byte word must occur in the target rather than
     * just one.
     */
    public static boolean isMatch(String input, String target) {
        if ((TextUtils.isEmpty(input) || TextUtils.isEmpty(target))) {
            return false;
        }
        if (target.indexOf(input) >= 0) {
            return true;
        }
        List<String> words = splitWords(input);
        if (words != null && words.size() > 0) {
            boolean allMatched = true;
            // A single missing word drops the check to the pinyin fallback.
            for (int i = 0; i < words.size(); i++) {
                if (target.indexOf(words.get(i)) < 0) {
                    allMatched = false;
                    break;
                }
            }
            if (allMatched) {
                return true;
            } else if (!isChineseLocale()) {
                return false;
            } else {
                PinyinConverter pinyinConverter = PinyinConverter.getInstance();
                List<String> ascWords = splitAsciiWords(input);
                // The pinyin walk below matches findMatchRange step for step, returning true where
                // that method returns a range.
                if (ascWords != null && ascWords.size() > 0) {
                    for (int i = 0 ; i < target.length(); i++) {
                        int end = i + 1;
                        String pinyin = pinyinConverter.getPinyin(target.substring(i, end));
                        for (int j = 0; j < ascWords.size(); j++) {
                            String subword = ascWords.get(j);
                            if (pinyin.indexOf(subword) == 0) {
                                return true;
                            } else if (subword.startsWith(pinyin)) {
                                int foundIndex = pinyin.length();
                                int y = end;
                                while (y < target.length() && foundIndex < subword.length()) {
                                    pinyin = pinyinConverter.getPinyin(target.substring(y, y + 1));
                                    String nextSubword = subword.substring(foundIndex, subword.length());
                                    if (nextSubword.length() < pinyin.length()) {
                                        if (pinyin.startsWith(nextSubword)) {
                                            return true;
                                        }
                                        break;
                                    }
                                    if (!nextSubword.startsWith(pinyin)) {
                                        break;
                                    } else {
                                        foundIndex += pinyin.length();
                                        if (foundIndex >= subword.length()) {
                                            return true;
                                        } else {
                                            y++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Checks whether each character of input appears in text in order, either as the character itself
     * or as the first letter of a character's pinyin.
     **/
    public static boolean isOrderedMatch(String input, String text) {
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(text)) {
            return false;
        } else if (text.contains(input)) {
            return true;
        } else {
            // The text becomes a list of one-character strings, which shrinks as input characters
            // are consumed.
            List<String> list = new ArrayList(text.length());
            String key;
            for (int i = 0; i < text.length(); i = i + 1) {
                key = text.substring(i, i + 1);
                list.add(key);
            }
            int lastIndex = -1;
            int i = 0;
            while (i < input.length()) {
                key = input.substring(i, i + 1);
                // A literal match is looked for first among the remaining characters.
                int index = list.indexOf(key);
                // With no literal match, the first remaining character whose pinyin starts with
                // the key is used instead.
                if (index < 0) {
                    int subj = 0;
                    boolean y = false;
                    while (subj < list.size()) {
                        String ascWord = (String)list.get(subj);
                        int pinyinMatchedIndex = PinyinConverter.getInstance().getPinyin(ascWord).indexOf(key);
                        if (pinyinMatchedIndex == 0) {
                            // After an earlier match, a pinyin-initial match must be the very next
                            // character, otherwise the whole check fails.
                            if(lastIndex >= 0 && subj != 0) {
                                return false;
                            }
                            list = list.subList(subj + 1, list.size());
                            lastIndex = subj;
                            y = true;
                            break;
                        }
                        subj += 1;
                    }
                    // A character with neither a literal nor a pinyin-initial match ends the
                    // search with false.
                    if(i != 0 || lastIndex != -1) {
                        if(!y) return false;
                    } else {
                        return false;
                    }

                } else if(lastIndex >= 0 && index != 0) {
                    // A literal match that skips characters after an earlier match restarts the
                    // whole input against the remaining text, so the match cannot span gaps.
                    return isOrderedMatch(input, joinStrings(list));
                } else {
                    // Everything up to and including the matched character is dropped from the
                    // list.
                    list = list.subList(index + 1, list.size());
                    lastIndex = index;
                }
                i++;
            }
            // Every input character was matched in order.
            return true;
        }
    }

    /**
     * Converts both strings with ChineseConverter mode 2, then tests the search against the
     * sentence itself and against its pinyin. A null or empty argument gives false.
     */
    public static boolean isPinyinMatch(String search, String sentence) {
        boolean matched = false;
        if (!TextUtils.isEmpty(search) && !TextUtils.isEmpty(sentence)) {
            String convertedSearch = ChineseConverter.convert(search, 2);
            String convertedSentence = ChineseConverter.convert(sentence, 2);
            if (SearchKeywordMatcher.matches(convertedSearch, convertedSentence)
                    || SearchKeywordMatcher.matches(convertedSearch, PinyinConverter.getInstance().getPinyin(convertedSentence))) {
                matched = true;
            }
        }
        return matched;
    }
}
