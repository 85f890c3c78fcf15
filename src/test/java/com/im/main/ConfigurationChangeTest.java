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
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.SignedInRule;

/**
 * Apply night mode and font scale: when the system switches to night mode and changes its font
 * scale (Android hands the application the new configuration), the app posts SET-NIGHT-MODE-UPDATED
 * and, with "follow the system font size" on, SET-FONT-SIZE, and marks the night-mode change for the
 * next home page (nightModeChanged); the same configuration again posts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationChangeTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void nightModeAndFontScaleArePosted() throws Exception {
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
}
