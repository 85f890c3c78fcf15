package com.im.chat.chatwindow.widgets.panels;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.im.chat.recent.MessageTarget;
import com.im.contact.ContactFixture;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * Track scams: a stranger whom the server flags as a suspected scammer until tomorrow (Carol) gets
 * the scam warning in her chat, opened the way the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScamWarningViewTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void suspiciousStrangersChatWarns() throws Exception {
        int carol = ContactFixture.addUser(signedIn.server, "Carol", "carol_1", "5550124");
        synchronized (signedIn.server.store) {
            signedIn.server.store.account(carol).suspiciousUntil = System.currentTimeMillis() + 86_400_000L;
        }
        signedIn.home.openChatActivity(signedIn.userId, MainActivity.class, new MessageTarget(carol, false), true);
        List<ScamWarningView> warnings = new ArrayList<>();
        SignedInRule.waitFor("the scam warning", () -> {
            warnings.clear();
            collect(signedIn.home.getWindow().getDecorView(), warnings);
            return warnings.size() == 1 && warnings.get(0).getVisibility() == View.VISIBLE;
        });
        assertEquals(1, warnings.size());
    }

    private static void collect(View view, List<ScamWarningView> found) {
        if (view instanceof ScamWarningView) found.add((ScamWarningView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
