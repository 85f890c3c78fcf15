package com.im.chat.chatwindow.widgets.panels.input.vote.ui;

import static com.im.chat.chatwindow.widgets.panels.input.vote.ui.PollCreateActivityTest.option;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.ui.InputBoxStyleTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Create a poll: in a group chat, "more" and its poll action open the poll screen; a question and
 * three options, each typed in its own field (the third one added), make Send put the poll on the
 * server. (The simple input box's "more" sheet.)
 */
@RunWith(RobolectricTestRunner.class)
public class PollSendTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void questionAndThreeOptionsReachTheServer() throws Exception {
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, GroupFixture.addUser(signedIn.server, "Bob")).getId());
        AppearanceManager.getInstance(signedIn.userId).setInputBoxStyle(1);
        signedIn.openChat(new MessageTarget(gid, true));
        InputBoxStyleTest.openMoreSheet(signedIn.home).findViewById(R.id.brief_more_vote).performClick();
        PollCreateActivity poll = Robolectric.buildActivity(PollCreateActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        TextView send = poll.findViewById(com.dorlalor.im.R.id.tv_send);
        ((EditText) poll.findViewById(R.id.vote_create_question_editview)).setText("Lunch?");
        option(poll, 0).setText("Pizza");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("one option is not a poll", send.isEnabled());
        option(poll, 1).setText("Soup");
        poll.findViewById(R.id.vote_create_option_add_option_view).performClick();
        option(poll, 2).setText("Salad");
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) assertTrue("option " + i + " has no room", option(poll, i).getWidth() > 0 && option(poll, i).isShown());
        assertTrue(send.isEnabled());
        send.performClick();

        Store.Chat chat = signedIn.server.store.chats.get("G-" + gid);
        SignedInRule.waitFor("the poll on the server", () -> {
            synchronized (signedIn.server.store) {
                return !chat.messages.isEmpty();
            }
        });
        synchronized (signedIn.server.store) {
            assertEquals(3, chat.messages.firstEntry().getValue().getPollInfo().getOptionsCount());
        }
    }
}
