package com.im.chat.chatwindow.helper.input.markdown;

import static org.junit.Assert.assertEquals;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import im.content.Text;
import im.content.TextEntity;
import stubs.server.SignedInRule;

/**
 * Format text: in the composer, "Bold" of the selection's format menu makes the selected word bold;
 * the sent text carries it as a bold entity over that word, and the other word stays plain.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatTextTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void boldSelectionIsSentAsABoldEntity() throws Exception {
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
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
