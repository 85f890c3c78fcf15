package com.im.setting.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.im.setting.notification.model.AppRingtone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import im.SharedPreference;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Upload custom tones: a short sound file added as a custom tone is uploaded, and the account's
 * custom tone list on the server (the "custom_ringtone_list" shared preference) names the uploaded
 * file, so that other devices get it; the new tone is reported to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomToneUploadTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void customToneIsUploadedAndListed() throws Exception {
        signedIn.settle();
        AppRingtoneManager tones = AppRingtoneManager.Companion.getInstanceForUid(signedIn.userId);
        SignedInRule.waitFor("the tone list loaded", tones::isInitialized);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bell.wav");
        Files.write(file.toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");

        AtomicReference<AppRingtone> added = new AtomicReference<>();
        AtomicReference<Integer> failed = new AtomicReference<>();
        tones.uploadRingtoneFile(1, file, new RingtoneUploadCallback() {
            @Override
            public void onUploaded(AppRingtone ringtone, Collection<? extends AppRingtone> ringtones) {
                added.set(ringtone);
            }

            @Override
            public void onFailed(int errorCode) {
                failed.set(errorCode);
            }
        });
        SignedInRule.waitFor("the tone uploaded", () -> added.get() != null || failed.get() != null);

        assertEquals(null, failed.get());
        assertEquals(1, tones.getCustomToneCount());
        Store store = signedIn.server.store;
        synchronized (store) {
            SharedPreference list = null;
            for (SharedPreference pref : store.account(signedIn.userId).prefs.values()) {
                if (pref.getKey().equals("custom_ringtone_list")) list = pref;
            }
            assertNotNull(list);
            String fileId = ((AppRingtone.CustomTone) added.get()).getFileId();
            assertTrue(store.files.containsKey(fileId));
            assertTrue(list.toString(), list.getValue().contains(fileId));
        }
    }
}
