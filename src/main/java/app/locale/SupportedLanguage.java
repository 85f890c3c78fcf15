package app.locale;

import java.util.Locale;

/** A language the app offers: its setting id, English name, own name (the hint) and locale. */
public class SupportedLanguage implements com.im.common.adapter.DiffItem<SupportedLanguage> {
    private final int id;
    private final String name;
    private final String hint;
    private final Locale locale;

    public SupportedLanguage(int id, String name, String hint, Locale locale) {
        this.id = id;
        this.name = name;
        this.hint = hint;
        this.locale = locale;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public Locale getLocale() {
        return locale;
    }
}
