/*
 * Calls buildTextMessages directly with a sender id, the text, a dialog id, a receiver id and the
 * P2P session type, and checks the list it returns. The checks cover chunk contents for a long
 * text, entity offsets for markdown, unpaired markers left as text, and null for empty text.
 */
package com.im.chat.chatwindow.helper.input.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.model.message.ImContentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Type and send text: the typed text becomes one text message per chunk of at most 4096 chars
 * (never cutting an emoji), with markdown turned into formatting entities.
 */
@RunWith(RobolectricTestRunner.class)
public class TextMessageSenderTest {
    /**
     * Sender id, the same 1001 that appears in the dialog id "C-1001-1002".
     */
    private static final long ME = 1001;

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(c);
        return sb.toString();
    }

    @Test
    public void longTextIsSplitIntoMessagesWithoutCuttingAnEmoji() {
        String emoji = "\uD83D\uDE00";
        // Trimmed, this is 4095 a's, a two-char emoji and 5000 b's. A cut at 4096 chars would
        // split the emoji's surrogate pair, so the first chunk ends after it at 4097 chars, then
        // 4096 b's and the remaining 904.
        String text = "  " + repeat('a', 4095) + emoji + repeat('b', 5000) + " \n";
        List<DefaultImplMessage> msgs = TextMessageSender.buildTextMessages(ME, text, "C-1001-1002", "1002", SessionTypeEnum.P2P);

        assertEquals(3, msgs.size());
        assertEquals(repeat('a', 4095) + emoji, msgs.get(0).getContent());
        assertEquals(repeat('b', 4096), msgs.get(1).getContent());
        assertEquals(repeat('b', 904), msgs.get(2).getContent());
        for (DefaultImplMessage m : msgs) assertEquals("C-1001-1002", m.getDialogId());
    }

    @Test
    public void markdownBecomesEntitiesAndBlankTextNoMessage() {
        List<DefaultImplMessage> msgs = TextMessageSender.buildTextMessages(ME,
                "**bold** and `code`, see [site](https://example.com)", "C-1001-1002", "1002", SessionTypeEnum.P2P);
        assertEquals(1, msgs.size());
        // The markers are dropped from the content, and the link keeps only its text "site".
        assertEquals("bold and code, see site", msgs.get(0).getContent());
        StringBuilder kinds = new StringBuilder();
        for (ImContentData.InnerTextEntity e : msgs.get(0).getTextEntityList()) {
            kinds.append(e.type).append('@').append(e.offset).append('+').append(e.length).append(' ');
        }
        String found = kinds.toString();
        // In "bold and code, see site", "bold" is 0..4, "code" is 9..13 and "site" is 19..23.
        assertTrue(found, found.contains("BOLD@0+4"));
        assertTrue(found, found.contains("MONOSPACE@9+4"));
        assertTrue(found, found.contains("HYPERLINK@19+4"));

        // Unpaired or empty markers stay as text.
        assertEquals("a ** ** b`", TextMessageSender.buildTextMessages(ME, "a ** ** b`", "C-1001-1002", "1002", SessionTypeEnum.P2P).get(0).getContent());
        // Empty text gives null, not an empty list.
        assertNull(TextMessageSender.buildTextMessages(ME, "", "C-1001-1002", "1002", SessionTypeEnum.P2P));
    }
}
