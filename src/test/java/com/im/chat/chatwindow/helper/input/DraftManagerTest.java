package com.im.chat.chatwindow.helper.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.MessageDraft;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Keep drafts: text typed in a chat and left unsent is synced to the server (UPDATE_MESSAGE_DRAFT,
 * encrypted) when the chat page closes, and is back in the input when the chat opens again; sending
 * it drops the draft.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftManagerTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private void openOwnChat(MainActivity home) throws InterruptedException {
        home.openChatActivity(signedIn.userId, MainActivity.class, new MessageTarget(signedIn.userId, false), true);
        SignedInRule.waitFor("the chat page", () -> home.getVFragment() instanceof ChatWindowFragment
                && home.findViewById(R.id.edit) != null);
        SignedInRule.idle();
    }

    private MessageDraft serverDraft(String dialog) {
        synchronized (signedIn.server.store) {
            Store.Chat chat = signedIn.server.store.chats.get(dialog);
            return chat == null ? null : chat.seat(signedIn.userId).draft;
        }
    }

    @Test
    public void unsentTextIsSyncedAndRestored() throws Exception {
        MainActivity home = signedIn.home;
        openOwnChat(home);
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("see you at noon");
        SignedInRule.idle();
        home.onBackPressed();

        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        SignedInRule.waitFor("the chat page closed", () -> !(home.getVFragment() instanceof ChatWindowFragment));
        SignedInRule.waitFor("the draft on the server", () -> serverDraft(dialog) != null);
        MessageDraft draft = serverDraft(dialog);
        assertEquals(2, draft.getFormatVer());
        assertNotEquals("see you at noon", draft.getContent().toStringUtf8());

        openOwnChat(home);
        assertEquals("see you at noon", ((InputPanelEditText) home.findViewById(R.id.edit)).getText().toString());

        // Sending the text drops the draft, on the server too.
        home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("the draft dropped", () -> serverDraft(dialog) == null);
    }
}
