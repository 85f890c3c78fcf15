package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.im.setting.appearance.AppearanceManager;
import com.zenlenix.utils.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.SignedInRule;

/**
 * The system's configuration, applied:
 * <ul>
 * <li>apply night mode and font scale: when the system switches to night mode and changes its font scale (Android
 * hands the application the new configuration), the app posts SET-NIGHT-MODE-UPDATED and, with "follow the system
 * font size" on, SET-FONT-SIZE, and marks the night-mode change for the next home page (nightModeChanged); the same
 * configuration again posts nothing;</li>
 * <li>apply language: with the app language left to follow the system, the system switching to German makes German
 * the app's locale, on its resources too, and the app tells the server its new language.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigurationTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void nightModeFontScaleAndLanguage() throws Exception {
        // Apply night mode and font scale (was ConfigurationChangeTest)
        nightModeAndFontScaleArePosted();
        // Apply language (was SystemLanguageTest)
        theSystemsLanguageIsAppliedAndReported();
    }

    private void nightModeAndFontScaleArePosted() throws Exception {
        AppearanceManager.getInstance(signedIn.userId).setFontMode(true);
        List<String> heard = new CopyOnWriteArrayList<>();
        EventBus.EventCallback listener = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                heard.add((String) event.target);
            }

            @Override
            public void onObserverException(String msg) {
            }
        };
        EventBus.getInstance().subscribe("SET-NIGHT-MODE-UPDATED", "ConfigurationChangeTest", false, listener);
        EventBus.getInstance().subscribe("SET-FONT-SIZE", "ConfigurationChangeTest", false, listener);

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Configuration night = new Configuration(app.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        night.fontScale = 1.3f;
        app.onConfigurationChanged(night);

        SignedInRule.waitFor("both events", () -> heard.contains("SET-NIGHT-MODE-UPDATED") && heard.contains("SET-FONT-SIZE"));
        assertTrue(MyApplication.nightModeChanged);
        // the same configuration again changes nothing
        heard.clear();
        app.onConfigurationChanged(new Configuration(night));
        SignedInRule.idle();
        assertEquals(0, heard.size());
        signedIn.settle();
    }

    private void theSystemsLanguageIsAppliedAndReported() throws Exception {
        signedIn.settle();
        RuntimeEnvironment.setQualifiers("de-rDE");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Configuration german = new Configuration(app.getResources().getConfiguration());
        german.setLocale(Locale.GERMANY);
        app.onConfigurationChanged(german);

        SignedInRule.waitFor("the language on the server", () -> {
            synchronized (signedIn.server.store) {
                return !signedIn.server.store.account(signedIn.userId).appLang.isEmpty();
            }
        });
        synchronized (signedIn.server.store) {
            assertEquals("de_DE", signedIn.server.store.account(signedIn.userId).appLang);
        }
        assertEquals(Locale.GERMANY, Locale.getDefault());
        assertEquals(Locale.GERMANY, signedIn.home.getResources().getConfiguration().getLocales().get(0));
    }
}
