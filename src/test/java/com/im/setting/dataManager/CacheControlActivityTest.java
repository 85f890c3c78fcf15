package com.im.setting.dataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.connection.ManagerRegistry;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.media.file.fileupdownload.AttachmentDbUtils;
import com.zenlenix.database.Attachment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * See storage and clear cache: a photo downloaded from Bob's chat shows on the storage page under
 * Bob with its size; Bob's row opens his usage per type, whose clear button deletes the photo from
 * the device, after which the page lists no chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheControlActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aChatsDownloadsAreShownAndCleared() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        String dialog = Store.privateDialogId(signedIn.userId, bob);
        // Bob's photo, downloaded earlier: the file, its attachment row and the chat's download record.
        File photo = new File(signedIn.home.getFilesDir(), "bob.jpg");
        Files.write(photo.toPath(), new byte[5000]);
        Attachment attachment = new Attachment();
        attachment.setFileName("f-bob-1");
        attachment.setUrl("f-bob-1");
        attachment.setKind(3);
        attachment.setStatus(3);
        attachment.setLocalPath(photo.getPath());
        AttachmentDbUtils.saveAttachments(new ArrayList<>(Collections.singletonList(attachment)));
        ManagerRegistry.getFileAccessManager(signedIn.userId).saveDownload(dialog, "u-bob-1", 1, "f-bob-1", null);
        SignedInRule.waitFor("the download record", () -> !ManagerRegistry.getFileAccessManager(signedIn.userId).getAllMessages().isEmpty());

        SettingDataManagerActivity data = Robolectric.buildActivity(SettingDataManagerActivity.class, new Intent(signedIn.home, SettingDataManagerActivity.class)).setup().get();
        data.findViewById(R.id.ll_storage_usage).performClick();
        Intent open = shadowOf(data).getNextStartedActivity();
        assertEquals(CacheControlActivity.class.getName(), open.getComponent().getClassName());
        CacheControlActivity page = Robolectric.buildActivity(CacheControlActivity.class, open).setup().get();
        View root = page.getWindow().getDecorView();
        SignedInRule.waitFor("Bob's usage", () -> ChatFixture.withText(root, "Bob") != null && ChatFixture.withText(root, FormatUtils.formatSize(5000)) != null);

        View row = ChatFixture.withText(root, "Bob");
        while (!(row instanceof StorageItemView)) row = (View) row.getParent();
        row.performClick();
        SignedInRule.idle();
        CacheControlActivity.ChatDetailDialog detail = (CacheControlActivity.ChatDetailDialog) ShadowDialog.getLatestDialog();
        detail.getClearCacheView().performClick();
        SignedInRule.waitFor("the photo deleted", () -> !photo.exists());
        SignedInRule.waitFor("no chat left", () -> {
            SignedInRule.idle();
            return ChatFixture.withText(root, "Bob") == null;
        });
        assertNull(ChatFixture.withText(root, FormatUtils.formatSize(5000)));
    }
}
