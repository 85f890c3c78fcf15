/*
 * Chooses the app's display language and applies it to Android resources. The language id comes
 * from the accessible user's setting, or else from the system locale matched against a fixed table
 * of supported languages, and an id missing from the table falls back to Locale.US. applyLocale
 * first syncs the JVM default locale and reports any change of language key to ReqManager, then
 * writes the locale into the context's resources and the application Resources and returns a
 * context built from that configuration.
 */
package app.locale;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.common.network.tcp.ReqManager;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Multi-language utility class
 */

public class MultiLanguageUtil {
    private static final String TAG = "MultiLanguageUtil";

    /**
     * Insertion order is kept, so getSupportedLanguages lists entries in the order added,
     * alphabetical by English name, and findLanguageId scans prefer earlier entries. Each key
     * equals the id passed to its SupportedLanguage.
     */
    private static final LinkedHashMap<Integer, SupportedLanguage> LANGUAGES;

    static {
        LANGUAGES = new LinkedHashMap<>();
        LANGUAGES.put(2, new SupportedLanguage(2, "Chinese(Simplified)", "简体中文", Locale.SIMPLIFIED_CHINESE));
        LANGUAGES.put(3, new SupportedLanguage(3, "Chinese(Traditional)", "繁體中文", Locale.TRADITIONAL_CHINESE));
        LANGUAGES.put(21, new SupportedLanguage(21, "Czech", "Česky", new Locale("cs", "CZ")));
        LANGUAGES.put(14, new SupportedLanguage(14, "Dutch", "Nederlands", new Locale("nl", "NL")));
        LANGUAGES.put(1, new SupportedLanguage(1, "English", "English", Locale.US));
        LANGUAGES.put(20, new SupportedLanguage(20, "Finnish", "Suomalainen", new Locale("fi", "FI")));
        LANGUAGES.put(4, new SupportedLanguage(4, "French", "Français", Locale.FRANCE));
        LANGUAGES.put(5, new SupportedLanguage(5, "German", "Deutsch", Locale.GERMANY));
        LANGUAGES.put(16, new SupportedLanguage(16, "Indonesian", "Bahasa Indonesia", new Locale("in", "ID")));
        LANGUAGES.put(6, new SupportedLanguage(6, "Italian", "Italiano", Locale.ITALY));
        LANGUAGES.put(7, new SupportedLanguage(7, "Japanese", "日本語", Locale.JAPAN));
        LANGUAGES.put(13, new SupportedLanguage(13, "Korean", "한국어", Locale.KOREA));
        LANGUAGES.put(17, new SupportedLanguage(17, "Norwegian", "Norsk", new Locale("nb", "NO")));
        LANGUAGES.put(15, new SupportedLanguage(15, "Polish", "Polska", new Locale("pl", "PL")));
        LANGUAGES.put(8, new SupportedLanguage(8, "Portuguese", "Português", new Locale("pt", "BR")));
        LANGUAGES.put(9, new SupportedLanguage(9, "Russian", "P\u0443\u0441\u0441\u043a\u0438\u0439", new Locale("ru", "RU")));
        LANGUAGES.put(18, new SupportedLanguage(18, "Slovak", "Slovenská", new Locale("sk", "SK")));
        LANGUAGES.put(10, new SupportedLanguage(10, "Spanish", "Español", new Locale("es", "ES")));
        LANGUAGES.put(19, new SupportedLanguage(19, "Swedish", "Svenska", new Locale("sv", "SE")));
        LANGUAGES.put(11, new SupportedLanguage(11, "Turkish", "Türkçe", new Locale("tr", "TR")));
        LANGUAGES.put(12, new SupportedLanguage(12, "Ukrainian", "Українська", new Locale("uk", "UA")));
    }

    /**
     * Apply the resolved app locale to the given context
     * and to the application-level Resources.
     *
     * @param context context to configure
     * @return context created with the applied configuration
     */
    public static Context applyLocale(Context context) {
        // Syncing first makes Locale.getDefault() match the chosen language before any resources
        // are updated.
        syncLocale();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return applyLocaleApi24(context);
        }
        return applyLocaleLegacy(context);
    }

    /**
     * Build a "language_country" key for the locale.
     */
    public static String toLocaleKey(Locale locale) {
        // Locale.US gives 'en_US'; a locale with no country gives something like 'en_'.
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context applyLocaleApi24(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = resolveLocale();

        configuration.setLocale(locale);
        // A one-entry LocaleList makes resource lookup use only this locale instead of the
        // system's list.
        configuration.setLocales(new LocaleList(locale));

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());


        // The application Resources are updated as well, unless they are the same object, so
        // strings loaded through the application context use the same language.
        if (resources != ApplicationUtil.getResources2()) {
            ApplicationUtil.getResources2().updateConfiguration(configuration, ApplicationUtil.getResources2().getDisplayMetrics());
        }
        return context.createConfigurationContext(configuration);
    }

    /**
     * Get current locale from context.
     *
     * @return current Locale
     */
    public static Locale getCurrentLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only the first entry of the LocaleList counts.
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    /**
     * Get the list of supported languages for UI display.
     *
     * @return ArrayList of supported languages
     */
    public static ArrayList<SupportedLanguage> getSupportedLanguages() {
        return new ArrayList<>(LANGUAGES.values());
    }

    /**
     * Resolve the user's language setting, or the system language if none is set, to a Locale.
     *
     * @return Locale of the resolved language, or Locale.US as default
     */
    public static Locale resolveLocale() {
        // Id 0 means no user choice, either because the user is not accessible or because the
        // setting holds 0, and then the system locale is matched instead.
        int letLanguage = CurrentUser.isUserAccessible(CurrentUser.getUserId()) ? SettingManager.getInstance(CurrentUser.getUserId()).getLanguage() : 0;
        if (letLanguage == 0) {
            letLanguage = findLanguageId(getSystemLocale());
        }
        // A stored id that is not in the table falls back to Locale.US.
        SupportedLanguage language = LANGUAGES.get(letLanguage);
        if (language != null)
            return language.getLocale();
        return Locale.US;
    }

    public static int resolveLanguageId() {
        Locale locale = resolveLocale();
        // resolveLocale returns a table locale or Locale.US, and each of these maps back to its
        // own table id, with 1 for Locale.US.
        int ssLetLanguage = findLanguageId(locale);
        return ssLetLanguage;
    }

    /**
     * An entry whose language matches, and whose country matches or the locale has no country,
     * wins at once. A language-only match is remembered, but later ones overwrite it. For example,
     * zh_HK passes Chinese(Simplified) and then Chinese(Traditional) with no country match and
     * returns 3, while plain 'zh' returns 2.
     */
    private static int findLanguageId(Locale locale) {
        int ssLetLanguage = -1;
        Iterator<SupportedLanguage> iterator = LANGUAGES.values().iterator();
        while (iterator.hasNext()) {
            SupportedLanguage lz = iterator.next();
            if (TextUtils.equals(lz.getLocale().getLanguage(), locale.getLanguage())) {
                if (TextUtils.isEmpty(locale.getCountry()) || TextUtils.equals(lz.getLocale().getCountry(), locale.getCountry())) {
                    ssLetLanguage = lz.getId();
                    break;
                } else {
                    ssLetLanguage = lz.getId();
                }
            }

        }
        // With no language match, the first entry with the same non-empty country is used, for
        // example a 'ca' locale with country 'ES' maps to Spanish, id 10.
        if (ssLetLanguage == -1) {
            // try matching by country only
            iterator = LANGUAGES.values().iterator();
            while (iterator.hasNext()) {
                SupportedLanguage lz = iterator.next();
                if (!TextUtils.isEmpty(lz.getLocale().getCountry()) && TextUtils.equals(lz.getLocale().getCountry(), locale.getCountry())) {
                    ssLetLanguage = lz.getId();
                    break;
                }
            }
        }
        if (ssLetLanguage == -1) {
            // default, english
            ssLetLanguage = 1;
        }
        return ssLetLanguage;
    }

    public static Locale getSystemLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources system = ApplicationUtil.getResources2();
            // Resources.getSystem() gives the device configuration, which the app-level updates in
            // applyLocale do not change.
            system = Resources.getSystem();
            Configuration configuration = system.getConfiguration();
            locale = configuration.getLocales().get(0);
        } else {
            // Below API 24 this reads the JVM default, which syncLocale replaces with the app
            // locale, so after the first sync it reflects the app choice.
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Compares language tags such as 'en-US' for the context's current locale and the resolved
     * locale, and logs both on a mismatch.
     */
    public static boolean isAppLocale(Context context) {
        String language = MultiLanguageUtil.getCurrentLocale(context).toLanguageTag();
        String spLocal = MultiLanguageUtil.resolveLocale().toLanguageTag();
        if (language.equals(spLocal)) {
            return true;
        } else {
            LogUtils.debug("MultiLanguageUtil", "getAppLocale language:" + language + "  spLocal:" + spLocal);
            return false;
        }
    }

    /**
     * Last locale key seen by syncLocale in this process; it is null until the first call.
     */
    private static String cachedLanguageTag;

    /**
     * Set the resolved locale as default and report a changed locale key.
     */
    public static void syncLocale() {
        Locale spLanguage = resolveLocale();
        Locale def = Locale.getDefault();
        // This compares references, so setDefault runs whenever the instances differ, even if the
        // two locales are equal in value.
        if (def != spLanguage) {
            Locale.setDefault(spLanguage);
        }
        String localKey = toLocaleKey(spLanguage);
        // The first call only records the key, so updateAppLang is sent only when the key changes
        // later in the same process; for example, 'en_US' then 'fr_FR' gives one call.
        if(cachedLanguageTag == null){
            cachedLanguageTag = localKey;
        }else if (!TextUtils.equals(cachedLanguageTag, localKey)) {
            cachedLanguageTag = localKey;
            ReqManager.getInstance(CurrentUser.getUserId()).updateAppLang(cachedLanguageTag, null);
        }
    }

    /**
     * The pre-API 24 path follows the same steps without setLocales, changing the Configuration
     * object taken from the context's resources.
     */
    private static Context applyLocaleLegacy(Context context) {
        Locale locale = resolveLocale();
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        Resources resources = context.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        if (resources != ApplicationUtil.getResources2()) {
            ApplicationUtil.getResources2().updateConfiguration(configuration, ApplicationUtil.getResources2().getDisplayMetrics());
        }
        return context.createConfigurationContext(configuration);
    }

}
