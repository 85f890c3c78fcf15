package com.im.common.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.span.LinkClickSpan;
import com.im.chat.emot.widget.ShowStickerDialog;
import com.im.common.activity.WebViewActivity;
import com.im.common.dialog.CommonDialog;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.main.MainActivity;
import com.im.setting.SettingDevicesActivity;
import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import im.StickerPack;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Follow links, one job after another in one signed-in session:
 * <ul>
 * <li>a tapped text link to another site (a message's hyperlink) asks first, and "open" shows the page in the
 * chosen browser, by default the app's own web page;</li>
 * <li>a pack's share link (https, on the server's link host) opened from outside a chat, with no message cell
 * behind it, previews the pack over the current screen;</li>
 * <li>in-app links: a link handed to the home page (ACTION_VIEW, IntentHelper.jumpToUri) goes through
 * LinkHandler: a user link opens that user's card, a settings link the settings page it names, a message link
 * (on the server's link host) the chat of that message; a tapped user link whose user is no number opens nothing.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class InAppLinksTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void linksOpenWhatTheyName() throws Exception {
        // Job: a web link opens after a confirm.
        MainActivity home = signedIn.home;
        TextView message = new TextView(home);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(message);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // screens opened before
        new LinkClickSpan(signedIn.userId, "https://example.org/a", true).onClick(message);
        SignedInRule.idle();
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://example.org/a", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.btn_right).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no page opened", page);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/a", page.getStringExtra("EXTRA_WEB_URL"));

        // Job: a share link without a message previews the pack.
        StickerPack.Builder cats = StickerPack.newBuilder().setStickerPackId(7002).setName("Cats").setLink("cats").setLastUpdated(1);
        cats.addStickers(im.Sticker.newBuilder().setStickerFileId("cat1").setStickerPackId(7002).setWidth(256).setHeight(256).setFileType("webp"));
        synchronized (signedIn.server.store) {
            signedIn.server.store.stickerCatalogue.put(7002, cats.build());
        }
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        String packLink = "https://" + UserAccountManager2.getInstance().getLinkBaseHost() + "/addstickers/cats";
        signedIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(packLink)).setClass(signedIn.home, MainActivity.class));
        SignedInRule.waitFor("the pack's preview", () -> ShadowDialog.getLatestDialog() instanceof ShowStickerDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cats", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss(); // the preview closed before the next job
        signedIn.settle();

        // Job: links open the user, the settings page or the chat.
        int bob = ChatFixture.addChat(signedIn, "Bob");
        while (shadowOf(home).getNextStartedActivity() != null) ; // screens opened before
        signedIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LinkHandler.getFirstScheme() + "://friend?user=" + bob)).setClass(home, MainActivity.class));
        Intent card = shadowOf(home).getNextStartedActivity();
        assertNotNull("no card opened", card);
        assertEquals(UsercardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(bob, card.getLongExtra("contact_id", 0));
        new LinkClickSpan(signedIn.userId, LinkHandler.getFirstScheme() + "://friend?user=bob", false).onClick(message);
        assertNull("a card opened for a user link without a number", shadowOf(home).getNextStartedActivity());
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
