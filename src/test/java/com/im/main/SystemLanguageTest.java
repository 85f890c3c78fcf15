package com.im.main;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import stubs.server.SignedInRule;

/**
 * Apply language: with the app language left to follow the system, the system switching to German
 * (Android hands the application the new configuration) makes German the app's locale, on its
 * resources too, and the app tells the server its new language.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemLanguageTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void theSystemsLanguageIsAppliedAndReported() throws Exception {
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
