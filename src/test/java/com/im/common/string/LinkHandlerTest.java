package com.im.common.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.main.MainActivity;
import com.im.setting.SettingDevicesActivity;
import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Follow in-app links: a link handed to the home page (ACTION_VIEW, IntentHelper.jumpToUri) goes
 * through LinkHandler: a user link opens that user's card, a settings link the settings page it names,
 * a message link (on the server's link host) the chat of that message.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkHandlerTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void linksOpenTheUserTheSettingsPageOrTheChat() throws Exception {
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

        int id = ChatFixture.receive(signedIn, bob, "see you at 5");
        String link = "https://" + UserAccountManager2.getInstance().getLinkBaseHost() + "/c/" + signedIn.userId + "-" + bob + "/" + id;
        signedIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(home, MainActivity.class));
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        SignedInRule.waitFor("Bob's chat", () -> home.getVFragment() instanceof ChatWindowFragment
                && dialogId.equals(((ChatWindowFragment) home.getVFragment()).getDialogId()));
        signedIn.settle();
    }
}
