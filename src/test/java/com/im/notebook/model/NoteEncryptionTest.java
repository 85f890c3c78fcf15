package com.im.notebook.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.zenlenix.database.RowNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import im.content.NoteContent;

/** A locked note's text is AES-CBC encrypted behind a fixed header, which tells the right password's key from a wrong one. */
@RunWith(RobolectricTestRunner.class)
public class NoteEncryptionTest {

    private static byte[] key(int fill) {
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) fill);
        return key;
    }

    @Test
    public void lockThenUnlockOnlyWithTheRightKey() throws Exception {
        NoteModel note = new NoteModel(new RowNote());
        note.setContentBytes(NoteContent.newBuilder().setTitle("Plans")
                .setText(ByteString.copyFromUtf8("meet at noon")).build().toByteArray());

        note.encryptContent(key(1));
        assertTrue(note.isSecured());
        NoteContent stored = NoteContent.parseFrom(note.getContent());
        assertTrue(stored.getSecured());
        assertEquals("Plans", stored.getTitle());
        assertNotEquals("meet at noon", stored.getText().toStringUtf8());
        assertEquals(0, stored.getText().size() % 16);

        // a wrong key: most give a padding error, any other must still fail the header check
        for (int fill = 2; fill < 12; fill++) {
            assertFalse(note.decryptWithHeader(key(fill), false).first);
        }
        assertTrue(note.isSecured());

        // the right key: the plain text is cached, the note itself stays locked
        assertTrue(note.decryptWithHeader(key(1), false).first);
        assertEquals("meet at noon", note.getPlainText());
        assertTrue(NoteContent.parseFrom(note.getContent()).getSecured());
        // unchanged plain text is reported as such
        assertFalse(note.decryptWithHeader(key(1), false).second);

        // removing the password stores the text back in the clear
        assertTrue(note.decryptWithHeader(key(1), true).first);
        assertFalse(note.isSecured());
        stored = NoteContent.parseFrom(note.getContent());
        assertFalse(stored.getSecured());
        assertEquals("meet at noon", stored.getText().toStringUtf8());
    }
}
