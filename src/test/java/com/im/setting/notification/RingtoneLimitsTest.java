/*
 * Writes zero-filled files of a chosen size into the app's cache directory and optionally
 * registers a duration for each with the media metadata shadow. Each file is passed to
 * `RingtoneUploader.checkAudioFile`, and the returned code is compared.
 */
package com.im.setting.notification;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * Custom tones, the file rules checked before an upload: only audio types (16385), at most 5 s long
 * with a readable length (16387), at most 300 KB (16386); the length is checked before the size.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneLimitsTest {

    @Test
    public void filesOutsideTheLimitsAreRefused() throws Exception {
        // The .txt file has a small size and a short length, so only its type can be refused.
        assertEquals(16385, RingtoneUploader.INSTANCE.checkAudioFile(tone("notes.txt", 1000, "1000")));
        assertEquals(16387, RingtoneUploader.INSTANCE.checkAudioFile(tone("long.mp3", 1000, "5001")));
        // No duration is registered for this file, so its length cannot be read.
        assertEquals(16387, RingtoneUploader.INSTANCE.checkAudioFile(tone("unknown.mp3", 1000, null)));
        // This file is both too long (9000 ms) and too big (400 KB), and the length code is the
        // one returned.
        assertEquals(16387, RingtoneUploader.INSTANCE.checkAudioFile(tone("long-and-big.wav", 400 * 1024, "9000")));
        // 300 × 1024 + 1 = 307201 bytes is one byte over the size limit, while 5000 ms is exactly
        // at the length limit, so only the size fails.
        assertEquals(16386, RingtoneUploader.INSTANCE.checkAudioFile(tone("big.wav", 300 * 1024 + 1, "5000")));
    }

    private static File tone(String name, int size, String durationMs) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        if (durationMs != null) {
            // The duration is keyed by the file's absolute path, through Robolectric's
            // `DataSource`.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        }
        return file;
    }
}
