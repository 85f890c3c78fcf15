package com.im.contact.ui.usercard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.widget.StackableOptionsDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Mute a conversation: the "mute" button of Bob's card opens the notification options of the
 * chat; "mute forever" mutes the chat on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationNotificationSettingDialogTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void muteForeverFromTheCard() throws Exception {
        int bob = ChatFixture.addChat(account, "Bob");
        UsercardActivity.openUsercardById(account.home, bob);
        UsercardActivity card = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        View[] mute = new View[1];
        SignedInRule.waitFor("the mute button", () -> (mute[0] = withTag(card.getWindow().getDecorView(), UsercardButton.Mute)) != null);
        mute[0].performClick();

        View forever = withTag(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.ringtone_mute_forever);
        forever.performClick();
        long now = System.currentTimeMillis();
        SignedInRule.waitFor("the chat muted on the server", () -> {
            synchronized (account.server.store) {
                return account.server.store.chats.get(Store.privateDialogId(account.userId, bob)).seat(account.userId).muteUntil > 0;
            }
        });
        synchronized (account.server.store) {
            // forever: far beyond any real date
            assertTrue(account.server.store.chats.get(Store.privateDialogId(account.userId, bob)).seat(account.userId).muteUntil > now + 100L * 365 * 86_400_000L);
        }
    }

    /** The shown view whose tag is the button, or the option with that id. */
    private static View withTag(View view, Object tag) {
        if (view.getVisibility() != View.VISIBLE) return null;
        Object own = view.getTag();
        if (own == tag || own instanceof StackableOptionsDialog.Option && tag.equals(((StackableOptionsDialog.Option) own).getId())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }
}
