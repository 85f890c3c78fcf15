package com.im.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.setting.appearance.widget.SettingCheckable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * Set per-contact privacy: contact Bob's privacy screen (as his contact settings open it) loads
 * what Bob may see, all allowed at first; "last seen" switched off and "done" store it on the
 * server (UPDATE_PRIVACY_FOR_USER), so the screen opened again shows it off and the rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPrivacySettingActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void switchedOffPermissionIsKept() throws Exception {
        int bob = ContactFixture.addUser(signedIn.server, "Bob", "bob_1", "5550123");
        ContactFixture.befriend(signedIn, bob);

        ContactPrivacySettingActivity screen = open(bob);
        List<SettingCheckable> switches = switches(screen);
        SignedInRule.waitFor("Bob's permissions", () -> switches.get(0).isChecked() && switches.get(4).isChecked());
        switches.get(0).setChecked(false); // last seen
        SignedInRule.tap(screen.findViewById(R.id.done));
        SignedInRule.waitFor("the screen to close", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        List<SettingCheckable> again = switches(open(bob));
        SignedInRule.waitFor("Bob's permissions again", () -> again.get(4).isChecked());
        assertFalse("last seen is allowed again", again.get(0).isChecked());
        assertTrue(again.get(1).isChecked() && again.get(2).isChecked() && again.get(3).isChecked());
    }

    private ContactPrivacySettingActivity open(int contact) {
        while (shadowOf(signedIn.home).getNextStartedActivityForResult() != null) ; // screens opened before
        ContactPrivacySettingActivity.LAUNCHER.startForContact(signedIn.home, 1, contact, "Bob");
        return Robolectric.buildActivity(ContactPrivacySettingActivity.class,
                shadowOf(signedIn.home).getNextStartedActivityForResult().intent).setup().get();
    }

    private static List<SettingCheckable> switches(Activity screen) {
        List<SettingCheckable> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), found);
        assertEquals(5, found.size());
        return found;
    }

    private static void collect(View view, List<SettingCheckable> found) {
        if (view instanceof SettingCheckable) found.add((SettingCheckable) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
