/*
 * Checks that ImageUtilities.isWebmSticker accepts a WebM file whose header size field takes eight
 * bytes. The test writes a hand-built header to a temporary file and passes the file's path, so
 * the check must read the header from disk. It runs under Robolectric, so Android classes load on
 * the JVM.
 */
package com.lorrotor.utilities;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilitiesTest {
    /**
     * The rule makes a fresh folder for each test and deletes it afterwards, so the sticker file
     * never outlives the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void webmWithEightByteHeaderSizeIsWebmSticker() throws Exception {
        // EBML header whose size takes eight bytes, so DocType "webm" starts at byte 28.
        byte[] header = {0x1A, 0x45, (byte) 0xDF, (byte) 0xA3, 0x01, 0, 0, 0, 0, 0, 0, 0x1F,
                0x42, (byte) 0x86, (byte) 0x81, 0x01, 0x42, (byte) 0xF7, (byte) 0x81, 0x01,
                0x42, (byte) 0xF2, (byte) 0x81, 0x04, 0x42, (byte) 0xF3, (byte) 0x81, 0x08,
                0x42, (byte) 0x82, (byte) 0x84, 'w', 'e', 'b', 'm',
                0x42, (byte) 0x87, (byte) 0x81, 0x02, 0x42, (byte) 0x85, (byte) 0x81, 0x02};
        File file = folder.newFile("sticker.webm");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
        }
        assertTrue(ImageUtilities.isWebmSticker(file.getPath()));
    }
}
