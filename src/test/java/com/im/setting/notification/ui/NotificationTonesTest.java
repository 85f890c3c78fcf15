/*
 * One test drives both flows through a single signed-in session, so the stub server's store and
 * the user's managers carry over from the upload block to the picking block. The upload block
 * calls AppRingtoneManager directly and reports the outcome through a callback. The picking block
 * builds each screen by hand with Robolectric and forwards the tone list's result to the
 * notifications page itself. Each check waits on the app's managers or on the server's in-memory
 * store, which is read only while holding its lock.
 */
package com.im.setting.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.databinding.NotificationsAndSoundsBinding;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.notification.AppRingtoneManager;
import com.im.setting.notification.RingtoneUploadCallback;
import com.im.setting.notification.model.AppRingtone;
import com.zenlenix.database.RowNotificationSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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
 * Notification tones, in one signed-in session:
 * <ul>
 * <li>Upload custom tones: a short sound file added as a custom tone is uploaded, and the account's
 * custom tone list on the server (the "custom_ringtone_list" shared preference) names the uploaded
 * file, so that other devices get it; the new tone is reported to the caller.</li>
 * <li>Pick ringtones: on the notifications page the private chats' tone row opens the tone list;
 * picking "None" there is stored, shown on the page when the list closes, and sent to the server
 * as the private default's silent tone.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTonesTest {
    /**
     * Supplies the signed-in user id, the home activity and the stub server that both blocks use.
     */
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void customToneIsUploadedAndNoneIsPicked() throws Exception {
        // Upload custom tones.
        {
            signedIn.settle();
            AppRingtoneManager tones = AppRingtoneManager.Companion.getInstanceForUid(signedIn.userId);
            SignedInRule.waitFor("the tone list loaded", tones::isInitialized);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bell.wav");
            // The file holds 2048 zero bytes; only its metadata below gives it a length.
            Files.write(file.toPath(), new byte[2048]);
            // Registers the file's path with the shadow retriever, so a duration query for it
            // returns 1500 ms instead of nothing.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");

            // The anonymous callback can only capture effectively final locals, so the results go
            // into these holders.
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
            // Waiting for either outcome lets a failure end the wait early; the next assertion
            // then reports its error code.
            SignedInRule.waitFor("the tone uploaded", () -> added.get() != null || failed.get() != null);

            assertEquals(null, failed.get());
            assertEquals(1, tones.getCustomToneCount());
            Store store = signedIn.server.store;
            synchronized (store) {
                SharedPreference list = null;
                // If several preferences share the key, the last one found wins; none leaves the
                // list null.
                for (SharedPreference pref : store.account(signedIn.userId).prefs.values()) {
                    if (pref.getKey().equals("custom_ringtone_list")) list = pref;
                }
                assertNotNull(list);
                // Assumes the reported tone is a CustomTone; any other kind fails here with a
                // ClassCastException.
                String fileId = ((AppRingtone.CustomTone) added.get()).getFileId();
                assertTrue(store.files.containsKey(fileId));
                // The preference's text is the failure message, so a mismatch shows what the
                // server stored.
                assertTrue(list.toString(), list.getValue().contains(fileId));
            }
        }

        // Pick ringtones: "None" for private chats.
        {
            AppNotificationManager manager = AppNotificationManager.getInstance(signedIn.userId);
            SignedInRule.waitFor("the notification settings loaded", manager::isInitialized);
            NotificationsAndSoundsActivity page = Robolectric.buildActivity(NotificationsAndSoundsActivity.class).setup().get();
            NotificationsAndSoundsBinding binding = DataBindingUtil.findBinding(page.findViewById(R.id.settingLayout));
            binding.messageRingtone.performClick();
            // The request is kept so the result can be handed back to the page later with
            // receiveResult.
            ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
            Intent open = request.intent;
            assertEquals(SettingRingtoneActivity.class.getName(), open.getComponent().getClassName());

            SettingRingtoneActivity tones = Robolectric.buildActivity(SettingRingtoneActivity.class, open).setup().get();
            View root = tones.getWindow().getDecorView();
            String none = tones.getString(R.string.none);
            // The tone list fills in after setup, so wait until some view shows the "None" text.
            SignedInRule.waitFor("the tone list", () -> ChatFixture.withText(root, none) != null);
            ChatFixture.withText(root, none).performClick();
            // Finishing first fixes the result code and intent that are read and forwarded next.
            tones.finish();
            shadowOf(page).receiveResult(request.intent, shadowOf(tones).getResultCode(), shadowOf(tones).getResultIntent());
            assertEquals(Activity.RESULT_OK, shadowOf(tones).getResultCode());
            // The stored setting changes asynchronously after the result arrives, so poll the
            // manager rather than checking once.
            SignedInRule.waitFor("the stored tone", () -> AppRingtone.NoneTone.INSTANCE.equals(
                    manager.getDefaultNotificationSetting(RowNotificationSetting.Type.PrivateDefault).getTone(false, true)));
            // Run pending work so the page's binding reflects the stored tone before it is read.
            SignedInRule.idle();
            assertEquals(AppRingtone.NoneTone.INSTANCE, binding.messageRingtone.getRingtone());

            SignedInRule.waitFor("the silent tone on the server", () -> {
                synchronized (signedIn.server.store) {
                    for (SharedPreference pref : signedIn.server.store.account(signedIn.userId).prefs.values()) {
                        // Any DIALOG_RINGTONE preference whose JSON value contains "silence":1
                        // satisfies the wait.
                        if (pref.getType() == SharedPreference.Type.DIALOG_RINGTONE && pref.getValue().contains("\"silence\":1")) return true;
                    }
                    return false;
                }
            });
        }
    }

}
