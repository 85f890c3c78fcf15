package com.im.chat.chatwindow.helper.input.msg;

import static org.junit.Assert.assertEquals;

import com.im.chat.chatwindow.helper.input.markdown.MarkdownResult;
import com.im.model.message.ImContentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The entities of outgoing text: mails, web links and hash tags typed as plain text are found
 * (each only once, a tag inside a mail or a link is not one), and nothing is found inside code.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSenderTest {

    private static String kinds(String text) {
        return kinds(MessageSender.parseMarkdownEntities(text, false));
    }

    private static String kinds(MarkdownResult result) {
        List<String> found = new ArrayList<>();
        for (ImContentData.InnerTextEntity e : result.entities) {
            found.add(e.type + "@" + e.offset + "+" + e.length);
        }
        Collections.sort(found);
        return String.join(" ", found);
    }

    @Test
    public void plainTextLinksMailsAndTagsBecomeEntities() {
        assertEquals("EMAIL@8+15 HASH_TAG@27+7", kinds("mail me ann@example.org on #friday"));
        assertEquals("HASH_TAG@0+4 URL@9+24", kinds("#cat see https://example.com/#dog"));
        // With markdown on, code hides what it holds: "`#x ann@example.org` #y" is sent as "#x ann@example.org #y".
        MarkdownResult code = MessageSender.parseMarkdownEntities("`#x ann@example.org` #y", true);
        assertEquals("#x ann@example.org #y", code.text.toString());
        assertEquals("HASH_TAG@19+2 MONOSPACE@0+18", kinds(code));
    }
}
