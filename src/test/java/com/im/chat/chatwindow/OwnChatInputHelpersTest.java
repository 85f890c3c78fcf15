package com.im.chat.chatwindow;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;
import im.MessageDraft;
import im.content.Text;
import im.content.TextEntity;
import java.time.Duration;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import stubs.server.SignedInRule;
import stubs.server.Store;
import com.im.chat.chatwindow.helper.input.hashtag.HashTagView;
import com.im.chat.chatwindow.helper.input.hashtag.RecentHashTags;

/**
 * The composer's helpers in the signed-in user's own chat, three jobs in one session:
 * keep drafts (text typed and left unsent is synced to the server, UPDATE_MESSAGE_DRAFT, encrypted, when the chat
 * page closes, and is back in the input when the chat opens again; sending it drops the draft);
 * use hashtags (a hashtag in a sent text becomes a recent tag, and typing '#' and its first letters suggests it);
 * format text ("Bold" of the selection's format menu makes the selected word bold; the sent text carries it as a
 * bold entity over that word, and the other word stays plain).
 */
@RunWith(RobolectricTestRunner.class)
public class OwnChatInputHelpersTest {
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

    private static HashTagView find(View root) {
        if (root instanceof HashTagView) return (HashTagView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                HashTagView found = find(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void draftsHashtagsAndBoldText() throws Exception {
        // Keep drafts: unsent text is synced when the chat closes and restored when it opens again.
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

        // Use hashtags: a sent hashtag is suggested later (the own chat is open already; the send button takes
        // a click 700 ms after the last one at the soonest).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        InputPanelEditText input = home.findViewById(R.id.edit);
        input.setText("plans for #friday and mail me at ann@example.org");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("the recent tag", () -> !RecentHashTags.getTags().isEmpty());
        assertEquals("friday", RecentHashTags.getTags().get(0).getTag());
        input.setText("#fr");
        input.setSelection(3);
        HashTagView tags = find(home.getWindow().getDecorView());
        // The search runs 100 ms after the last edit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue("no suggestion", tags != null && tags.hasItems());

        // Format text: the bold selection is sent as a bold entity (the own chat is open already).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<DefaultImplMessage> sent = ChatFixture.sentMessages(signedIn);
        InputPanelEditText edit = home.findViewById(R.id.edit);
        edit.setText("hello world");
        edit.setSelection(6, 11);
        edit.getCustomSelectionActionModeCallback().onActionItemClicked(null, new RoboMenuItem(R.id.markd_bold));
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("the text sent", () -> !sent.isEmpty());
        Text text = ImMessageUtils.toProtoContent(sent.get(0).getImContentData()).getText();
        assertEquals("hello world", text.getText());
        assertEquals(1, text.getTextEntityCount());
        TextEntity bold = text.getTextEntity(0);
        assertEquals(TextEntity.Type.BOLD, bold.getType());
        assertEquals(6, bold.getOffset());
        assertEquals(5, bold.getLength());
    }
}
