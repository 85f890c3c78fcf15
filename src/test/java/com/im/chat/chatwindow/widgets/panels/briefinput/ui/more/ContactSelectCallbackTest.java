/*
 * Drives card sharing end to end against the stub server from SignedInRule. It opens the user's
 * own one-to-one chat, taps "more" and then the share-contact item, and starts the recorded picker
 * intent as a Robolectric activity. Next it taps Bob, confirms the dialog, and checks the card
 * both in the app's sent messages and in the server's store. The helpers lay a window out at a
 * fixed 1080 by 1920 before searching it for shown text.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.group.GroupFixture;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.contact.ui.select.ContactSelectActivity;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import im.content.Card;
import stubs.server.SignedInRule;

/**
 * Share a contact card: in a chat, "more" then "Share contact" opens the contact picker; picking a
 * contact asks for confirmation, and confirming sends a card of that contact in the chat, to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSelectCallbackTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    /**
     * Depth-first search for the first shown TextView whose text equals the given text. Returns
     * null when there is none.
     */
    private static View showing(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = showing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Measures and places the root with exact specs, so every view gets a size even where no real
     * layout pass has run.
     */
    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void tap(View root, String text) {
        layOut(root);
        View view = showing(root, text);
        // Fails when no shown view has the text. The loop after it climbs from the label to the
        // nearest ancestor with a click listener, so a tap still works when the click is set on a
        // container rather than on the text.
        assertNotNull("no " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Runs the work posted by the click before the caller looks for its result.
        SignedInRule.idle();
    }

    /** Taps the open chat's "more" button, then the item of its panel that shows this text. */
    public static void tapMoreItem(MainActivity home, String item) throws InterruptedException {
        // The more button is looked up in the whole activity, so the chat page must already be
        // open.
        home.findViewById(R.id.more_click).performClick();
        SignedInRule.idle();
        tap(home.getWindow().getDecorView(), item);
    }

    @Test
    public void pickedContactIsSentAsACard() throws Exception {
        int bob = GroupFixture.addContact(signedIn, "Bob");
        MainActivity home = signedIn.home;
        // The target is the signed-in user's own id, a chat with oneself, and the dialog id
        // checked below follows from it.
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        SignedInRule.idle();

        // The list is taken before the share, and the test later polls this same list for the
        // card.
        List<DefaultImplMessage> sent = ChatFixture.sentMessages(signedIn);
        tapMoreItem(home, home.getString(R.string.share_contact));
        // Robolectric records the picker intent instead of starting it, so the test builds
        // ContactSelectActivity from that intent itself.
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactSelectActivity.class.getName(), pick.getComponent().getClassName());

        ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
        // Layout is redone on every poll, so rows bound after setup can still be found as shown.
        SignedInRule.waitFor("Bob in the picker", () -> {
            layOut(picker.getWindow().getDecorView());
            return showing(picker.getWindow().getDecorView(), "Bob") != null;
        });
        tap(picker.getWindow().getDecorView(), "Bob");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation", confirm);
        confirm.findViewById(R.id.tv_ok).performClick();

        // isFinishing turns true once finish() has been called on the picker.
        SignedInRule.waitFor("the picker closed", picker::isFinishing);
        SignedInRule.waitFor("the card sent", () -> !sent.isEmpty());
        DefaultImplMessage card = sent.get(0);
        assertEquals(MsgTypeEnum.businessCard, card.getMsgTypeEnum());
        // The card carries Bob's id in string form.
        assertEquals(String.valueOf(bob), card.getCardUid());
        // The dialog id is "C-" followed by the user id twice, both sides being the signed-in
        // user; for user 5 it would read "C-5-5".
        assertEquals("C-" + signedIn.userId + "-" + signedIn.userId, card.getDialogId());
        // It reaches the server, its content a card of that contact.
        String dialog = card.getDialogId();
        // The store is read under its own lock. Having the dialog's key is not enough: the chat
        // must also hold a message.
        SignedInRule.waitFor("the card on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.containsKey(dialog) && !signedIn.server.store.chats.get(dialog).messages.isEmpty();
            }
        });
        // The app-side content is turned into its proto form to check that the card names Bob by
        // both id and nickname.
        Card content = ImMessageUtils.toProtoContent(card.getImContentData()).getCard();
        assertEquals(bob, content.getUserId());
        assertEquals("Bob", content.getNickname());
    }
}
