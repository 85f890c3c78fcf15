package com.im.common.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.im.chat.chatwindow.ChatFixture;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.main.MainActivity;
import com.im.setting.SettingDevicesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Follow in-app links: a link handed to the home page (ACTION_VIEW, IntentHelper.jumpToUri) goes
 * through LinkHandler: a user link opens that user's card, a settings link the settings page it names.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkHandlerTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void linksOpenTheUserOrTheSettingsPage() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        MainActivity home = signedIn.home;
        while (shadowOf(home).getNextStartedActivity() != null) ; // screens opened before

        signedIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LinkHandler.getFirstScheme() + "://friend?user=" + bob)).setClass(home, MainActivity.class));
        Intent card = shadowOf(home).getNextStartedActivity();
        assertNotNull("no card opened", card);
        assertEquals(UsercardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(bob, card.getLongExtra("contact_id", 0));

        signedIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LinkHandler.getFirstScheme() + "://settings/devices")).setClass(home, MainActivity.class));
        Intent devices = shadowOf(home).getNextStartedActivity();
        assertNotNull("no devices page opened", devices);
        assertEquals(SettingDevicesActivity.class.getName(), devices.getComponent().getClassName());
    }
}
