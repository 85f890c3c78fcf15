/*
 * Tests DriveNodeConverter round trips. A bean made by createFolderNode, or filled in by hand,
 * goes through toDriveNode, and is then read back with updateFromDriveNode into a new bean that
 * holds only the same key. The second test checks that each node gets its own key, that encrypt
 * and decrypt undo each other, that a key from another node throws, and that a root node yields no
 * DriveNode.
 */
package app.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.ByteString;
import com.zenlenix.database.RowDriveNodeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import im.DriveNode;
import im.FileInfo;

/** Drive node names and metadata go to the server AES-CBC encrypted under the node's own key, and come back. */
@RunWith(RobolectricTestRunner.class)
public class DriveNodeConverterTest {

    @Test
    public void folderAndFileNamesRoundTripEncrypted() {
        // The arguments are name, node id and parent id: "root" comes back as the pid, and "f1"
        // becomes the file's parent below.
        RowDriveNodeBean folder = DriveNodeConverter.INSTANCE.createFolderNode("Tax papers", "f1", "root");
        folder.setStarred(true);
        DriveNode sent = DriveNodeConverter.INSTANCE.toDriveNode(folder);
        assertEquals(DriveNode.Type.FOLDER, sent.getType());
        assertEquals("root", sent.getPid());
        // Seeing the name as plain UTF-8 in the content bytes would mean it was sent unencrypted.
        assertFalse(sent.getContent().toStringUtf8().contains("Tax papers"));

        RowDriveNodeBean back = new RowDriveNodeBean();
        back.setKey(folder.getKey());
        // Everything except the key must come from the DriveNode. The bean is also marked
        // decrypted and created, and its raw content is left null.
        DriveNodeConverter.INSTANCE.updateFromDriveNode(1L, back, sent);
        assertEquals("Tax papers", back.getName());
        assertTrue(back.getStarred());
        assertTrue(back.getIsFolder());
        assertTrue(back.getDecrypted());
        assertTrue(back.getCreated());
        assertNull(back.getContent());

        RowDriveNodeBean file = new RowDriveNodeBean();
        file.setNode_id("n2");
        file.setPid("f1");
        file.setType(DriveNode.Type.FILE_VALUE);
        file.setName("report.pdf");
        file.setKey(folder.getKey());
        // toDriveNode lifts the FileInfo's file id into fileIds, and updateFromDriveNode restores
        // the size and ids from it.
        file.setFileInfo(FileInfo.newBuilder().setFileId("srv9").setSize(1234)
                .setKey(ByteString.copyFrom(new byte[32])).build().toByteArray());
        DriveNode sentFile = DriveNodeConverter.INSTANCE.toDriveNode(file);
        assertEquals("srv9", sentFile.getFileIds(0));

        RowDriveNodeBean fileBack = new RowDriveNodeBean();
        fileBack.setKey(folder.getKey());
        DriveNodeConverter.INSTANCE.updateFromDriveNode(1L, fileBack, sentFile);
        assertEquals("report.pdf", fileBack.getName());
        assertEquals(1234, fileBack.getSize());
        assertEquals("srv9", fileBack.getFileIds());
        assertFalse(fileBack.getIsFolder());
    }

    @Test
    public void eachNodeGetsItsOwnKeyAndAWrongKeyFails() {
        RowDriveNodeBean one = DriveNodeConverter.INSTANCE.createFolderNode("same", "a", null);
        RowDriveNodeBean two = DriveNodeConverter.INSTANCE.createFolderNode("same", "b", null);
        // The keys are compared as ByteString because assertNotEquals on two byte arrays would
        // only compare identity.
        assertEquals(32, one.getKey().length);
        assertNotEquals(ByteString.copyFrom(one.getKey()), ByteString.copyFrom(two.getKey()));
        DriveNode sent = DriveNodeConverter.INSTANCE.toDriveNode(one);
        // no pid: the field stays unset rather than failing
        assertEquals("", sent.getPid());
        // The same name under two keys must give different ciphertext.
        assertNotEquals(sent.getContent(), DriveNodeConverter.INSTANCE.toDriveNode(two).getContent());

        byte[] plain = "x".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(plain, DriveNodeConverter.INSTANCE.decrypt(one.getKey(),
                DriveNodeConverter.INSTANCE.encrypt(one.getKey(), plain)));
        try {
            RowDriveNodeBean wrong = new RowDriveNodeBean();
            wrong.setKey(two.getKey());
            // fail throws an AssertionError, which is not an Exception, so a successful decryption
            // under the wrong key still fails the test.
            DriveNodeConverter.INSTANCE.updateFromDriveNode(1L, wrong, sent);
            fail("decrypted with another node's key: " + wrong.getName());
        } catch (Exception expected) {
            // the caller learns that the key does not fit
        }
        // root and trash nodes carry nothing to encrypt
        RowDriveNodeBean root = new RowDriveNodeBean();
        root.setType(DriveNode.Type.ROOT_VALUE);
        root.setNode_id("r");
        assertNull(DriveNodeConverter.INSTANCE.toDriveNode(root));
    }
}
