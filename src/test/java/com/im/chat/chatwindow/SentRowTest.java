package com.im.chat.chatwindow;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.server.SignedInRule;

/**
 * A sent message goes from the input into the list: in the user's own chat, new and without
 * history, typed text and the send button add a row with that text, marked sent once the server has it.
 */
@RunWith(RobolectricTestRunner.class)
public class SentRowTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void sentTextShowsAsARow() throws Exception {
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, signedIn.userId);
        ChatListView list = ChatFixture.list(home);
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("see you soon");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();

        SignedInRule.waitFor("the sent row", () -> ChatFixture.texts(list).equals(Collections.singletonList("see you soon")) && list.get(0).isSuccess());
    }
}
