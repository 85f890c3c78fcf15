package com.im.common.media.file.fileupdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlenix.database.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An attachment row copied to a new file id keeps the transfer status and state of the row it copies.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferImplTest {
    @Test
    public void aCopiedRowKeepsItsStatusAndState() {
        Attachment done = new Attachment();
        done.setFileName("file-done");
        done.setStatus(3);
        done.setState(2);
        AttachmentDbUtils.insertAttachment(done);

        assertTrue(FileTranslateHelper.isFileMatch("file-done", "file-copy"));

        Attachment copy = AttachmentDbUtils.findByFileIdOrUuid("file-copy");
        assertEquals(3, copy.getStatus());
        assertEquals(2, copy.getState());
    }
}
