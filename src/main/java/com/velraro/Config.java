/*
 * Maps locale strings to mnemonic word lists and picks the list for a given Locale. resolveLocale
 * tries an exact key match first, then a match on language alone, and falls back to English. It
 * returns both the chosen key and its WordSource, so callers can record which list was used.
 */
package com.velraro;

import android.text.TextUtils;
import android.util.Pair;

import com.google.common.collect.ImmutableMap;
import com.velraro.wordlists.ChineseSimplified;
import com.velraro.wordlists.ChineseTraditional;
import com.velraro.wordlists.Czech;
import com.velraro.wordlists.English;
import com.velraro.wordlists.French;
import com.velraro.wordlists.Italian;
import com.velraro.wordlists.Japanese;
import com.velraro.wordlists.Korean;
import com.velraro.wordlists.Portuguese;
import com.velraro.wordlists.Spanish;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.Map;

import app.config.WordSource;

public class Config {

    /**
     * Guava's ImmutableMap keeps insertion order, so the loop in resolveLocale visits entries in
     * exactly this order.
     */
    public static final Map<String, WordSource> WORD_LISTS = ImmutableMap.<String, WordSource>builder()
            .put("zh_CN", ChineseSimplified.INSTANCE)
            .put("zh_TW", ChineseTraditional.INSTANCE)
            .put("en_US", English.INSTANCE)
            .put("fr_FR", French.INSTANCE)
            .put("it_IT", Italian.INSTANCE)
            .put("ja_JP", Japanese.INSTANCE)
            .put("pt_BR", Portuguese.INSTANCE)
            .put("es_ES", Spanish.INSTANCE)
            .put("ko_KR", Korean.INSTANCE)
            .put("cs_CZ", Czech.INSTANCE)
            .build();

    // language constants
    @Retention(RetentionPolicy.SOURCE)
    public @interface Language {}
    public static final String ENGLISH = "en_US";
    public static final String FRENCH = "fr_FR";
    public static final String SPANISH = "es_ES";
    public static final String ITALIAN = "it_IT";
    public static final String JAPANESE = "ja_JP";
    public static final String CHINESE_SIMPLIFIED = "zh_CN";
    public static final String CHINESE_TRADITIONAL = "zh_TW";
    public static final String KOREAN = "ko_KR";
    public static final String CZECH = "cs_CZ";
    public static final String PORTUGUESE = "pt_BR";

    public static Pair<String, WordSource> resolveLocale(Locale locale){
        // Locale.toString joins language and country with an underscore, such as "ja_JP", which
        // matches the key format.
        String languageTag = locale.toString();
        // key starts non-null, so the check after the loop depends on value, which stays null
        // unless a language match is remembered.
        String key = languageTag;
        WordSource value = WORD_LISTS.get(languageTag);
        if(value != null){
            return new Pair<>(key, value);
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        for(Map.Entry<String, WordSource> entry : WORD_LISTS.entrySet()){
            // When a country is present, an exact country suffix returns at once; otherwise the
            // last language match in map order is kept, so "zh_HK" ends on zh_TW and "pt_PT" ends
            // on pt_BR. Without a country, the first language match returns, so "fr" gives fr_FR.
            if(entry.getKey().startsWith(language)){
                if(!TextUtils.isEmpty(country)){
                    if(entry.getKey().endsWith(country)){
                        return new Pair<>(entry.getKey(), entry.getValue());
                    }
                    key = entry.getKey();
                    value = entry.getValue();
                } else {
                    return new Pair<>(entry.getKey(), entry.getValue());
                }
            }
        }
        if(key != null && value != null){
            return new Pair<>(key, value);
        }
        // A language with no list, such as "de_DE", falls through to English.
        return new Pair<>(ENGLISH, English.INSTANCE);
    }
}
