package com.im.setting.dataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.media.file.fileupdownload.ReceiveFileTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * See storage and clear cache: two files downloaded in Bob's chat show on the storage page under
 * Bob with their size; Bob's row opens his usage per type, whose clear button deletes the files from
 * the device, after which the page lists no chat.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate (javax.net.ssl.trustStore)
public class CacheControlActivityTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the file download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aChatsDownloadsAreShownAndCleared() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        // two files received from Bob and downloaded in his chat
        List<File> files = ReceiveFileTest.receiveAndDownload(signedIn, bob, new byte[18_000], new byte[18_000]);

        SettingDataManagerActivity data = Robolectric.buildActivity(SettingDataManagerActivity.class, new Intent(signedIn.home, SettingDataManagerActivity.class)).setup().get();
        data.findViewById(R.id.ll_storage_usage).performClick();
        Intent open = shadowOf(data).getNextStartedActivity();
        assertEquals(CacheControlActivity.class.getName(), open.getComponent().getClassName());
        CacheControlActivity page = Robolectric.buildActivity(CacheControlActivity.class, open).setup().get();
        View root = page.getWindow().getDecorView();
        SignedInRule.waitFor("Bob's usage", () -> ChatFixture.withText(root, "Bob") != null && ChatFixture.withText(root, FormatUtils.formatSize(36_000)) != null);

        View row = ChatFixture.withText(root, "Bob");
        while (!(row instanceof StorageItemView)) row = (View) row.getParent();
        row.performClick();
        SignedInRule.idle();
        CacheControlActivity.ChatDetailDialog detail = (CacheControlActivity.ChatDetailDialog) ShadowDialog.getLatestDialog();
        detail.getClearCacheView().performClick();
        SignedInRule.waitFor("the files deleted", () -> files.stream().noneMatch(File::exists));
        SignedInRule.waitFor("no chat left", () -> {
            SignedInRule.idle();
            return ChatFixture.withText(root, "Bob") == null;
        });
        assertNull(ChatFixture.withText(root, FormatUtils.formatSize(36_000)));
    }
}
