package com.im.setting.laboratory;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.common.widget.MNewUISwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import im.feature.Feature;
import im.feature.FeatureState;
import stubs.server.SignedInRule;

/**
 * Turn on lab features: the lab page lists the features that the server says this account has
 * activated; switching one on enables it on the server and in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LaboratoryTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void activatedFeatureIsSwitchedOn() throws Exception {
        synchronized (signedIn.server.store) {
            signedIn.server.store.account(signedIn.userId).features.put(Feature.ONLINE_STATUS_VALUE, FeatureState.DISABLED_VALUE);
        }
        LaboratoryActivity lab = open(signedIn);
        ViewGroup rows = lab.findViewById(R.id.content_container);
        String title = lab.getString(R.string.online_status);
        AtomicReference<MNewUISwitchButton> toggle = new AtomicReference<>();
        SignedInRule.waitFor("the feature's row", () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView name = rows.getChildAt(i).findViewById(butterknife.R.id.title);
                if (name != null && title.contentEquals(name.getText())) toggle.set(rows.getChildAt(i).findViewById(R.id.btn_switch));
            }
            return toggle.get() != null;
        });
        assertFalse(toggle.get().isChecked());
        assertFalse(UserFeatures.current().isEnabled(Feature.ONLINE_STATUS));

        toggle.get().setChecked(true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SignedInRule.waitFor("the feature enabled on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.account(signedIn.userId).features.get(Feature.ONLINE_STATUS_VALUE) == FeatureState.ENABLED_VALUE;
            }
        });
        SignedInRule.waitFor("the feature enabled in the app", () -> UserFeatures.current().isEnabled(Feature.ONLINE_STATUS));
    }

    /** Opens the lab page through its entry (LaboratoryActivity.start) from the home page. */
    static LaboratoryActivity open(SignedInRule signedIn) {
        LaboratoryActivity.start(signedIn.home);
        return Robolectric.buildActivity(LaboratoryActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
    }
}
