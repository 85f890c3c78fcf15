package com.im.contact.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * See and sync contacts: the incremental sync resumes from the offsets kept per account, and a
 * cleared account starts over from 0 while the other accounts keep theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUtilsTest {

    @Test
    public void syncOffsetsArePerAccountAndClearedTogether() {
        ContactUtils.saveContactsOffset(1L, 42L);
        ContactUtils.saveContactRequestOffset(1L, 9L);
        ContactUtils.saveContactsOffset(2L, 7L);

        ContactUtils.removeContactOffsets(1L);

        assertEquals(0L, ContactUtils.getContactsOffset(1L));
        assertEquals(0L, ContactUtils.getContactRequestOffset(1L));
        assertEquals(7L, ContactUtils.getContactsOffset(2L));
    }
}
