package com.im.setting.dataManager.downloadchatfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.im.setting.notification.ui.NotificationsPageTest.openFromSettingsTab;
import static com.im.setting.notification.ui.NotificationsPageTest.tap;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.common.media.file.fileupdownload.ReceiveFileTest;
import com.im.setting.dataManager.CacheControlActivity;
import com.im.setting.dataManager.FormatUtils;
import com.im.setting.dataManager.SettingDataManagerActivity;
import com.im.setting.dataManager.StorageItemView;
import com.im.setting.dataManager.syncfile.SyncFileActivity;
import com.im.setting.dataManager.syncfile.SyncFileManager;
import com.im.setting.dataManager.syncmsg.SyncMsgActivity;
import com.zenlenix.utils.AesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import im.content.Content;
import im.content.FileInfo;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Chats' history and files on this device, in one signed-in session:
 * <ul>
 * <li>Sync chat files while no chat holds a message: the sync chat files page shows its (empty) content once its
 * scan is done.</li>
 * <li>Sync message history to this device: two of Bob's messages reached the server without a push to this
 * device; the data page, opened from the settings tab, shows "Sync chat history", which opens the sync page
 * that counts them; its start has the server export them, downloads and decrypts the file, and the messages
 * then stand in Bob's chat here.</li>
 * <li>Sync and batch-download chat files: Carol's chat holds a file not yet downloaded; the data page's "Sync
 * chat files" page (all chats, any time, every type) lists Carol's chat with the file's size; picked, "next"
 * opens the sync page, whose start queues the file at its size and starts its download.</li>
 * <li>See storage and clear cache: the data page's "Storage usage" opens the storage page; two files
 * downloaded in Dave's chat show there under Dave with their size; Dave's row opens his usage per type, whose
 * clear button deletes the files from the device, after which the page lists no chat of Dave's.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate
public class ChatSyncTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the file download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void chatHistoryAndFilesAreSyncedAndCleared() throws Exception {
        // Sync chat files before any chat holds a message: no chat is queried, and the page still shows once the
        // scan is done.
        {
            DownloadCFActivity page = Robolectric.buildActivity(DownloadCFActivity.class).setup().get();
            Dialog chats = ShadowDialog.getLatestDialog();
            chats.findViewById(R.id.tv_right).performClick();
            SignedInRule.waitFor("the file-type question", () -> ShadowDialog.getLatestDialog() != chats);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
            SignedInRule.waitFor("the page after the scan", () -> page.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        }

        // Sync message history to this device: Bob's missed messages.
        {
            int bob = ChatFixture.addChat(signedIn, "Bob");
            String dialogId = Store.privateDialogId(signedIn.userId, bob);
            int first = ChatFixture.received(signedIn, bob, "Bob", "history");
            // Bob sends the same text twice more; this device is not told of either message.
            ChatFixture.missed(signedIn, bob, first, 2);
            signedIn.settle();
            ImMessageCache messages = ImMessageCache.getInstance(signedIn.userId);
            assertNull(messages.getMsgByServerIdOrDb(dialogId, 2));

            SettingDataManagerActivity data = openDataAndStorage();
            tap(ChatFixture.withText(data.getWindow().getDecorView(), "Sync chat history"));
            Intent open = shadowOf(data).getNextStartedActivity();
            assertEquals(SyncMsgActivity.class.getName(), open.getComponent().getClassName());
            SyncMsgActivity page = Robolectric.buildActivity(SyncMsgActivity.class, open).setup().get();
            TextView start = page.findViewById(R.id.right_green_action);
            TextView count = page.findViewById(R.id.encrypted_msg_quantity_count);
            SignedInRule.waitFor("the two missed messages counted", () -> "2".contentEquals(count.getText()) && start.getVisibility() == View.VISIBLE);
            start.performClick();
            TextView done = page.findViewById(R.id.left_blank_action);
            SignedInRule.waitFor("the sync finished", () -> page.getString(R.string.setting_sync_msg_sync_ok).contentEquals(done.getText()));
            // The decrypted messages move into Bob's chat on the loader's thread.
            SignedInRule.waitFor("messages 2 and 3 in Bob's chat", () -> messages.getMsgByServerIdOrDb(dialogId, 2) != null && messages.getMsgByServerIdOrDb(dialogId, 3) != null);
            assertEquals("history", messages.getMsgByServerIdOrDb(dialogId, 3).getRealShowText());
        }

        // Sync and batch-download chat files: Carol's file.
        {
            byte[] body = new byte[20_000];
            byte[] key = new byte[16];
            Arrays.fill(key, (byte) 7);
            int carol = ChatFixture.addChat(signedIn, "Carol");
            // Carol's device uploaded the file encrypted with the message's key (AES-CTR)
            Store.FileEntry stored = new Store.FileEntry();
            synchronized (signedIn.server.store) {
                stored.id = "f0a1b2c3d4e5f60718293a4b5c6d7e8f";
                stored.owner = carol;
                stored.size = stored.partSize = body.length;
                stored.parts = 1;
                stored.data.put(0, AesUtils.getCtrEncryptCipher(key).doFinal(body));
                stored.complete = true;
                signedIn.server.store.files.put(stored.id, stored);
            }
            Content file = Content.newBuilder().setFile(im.content.File.newBuilder().setAttachFile(FileInfo.newBuilder()
                    .setId(stored.id).setName("plan.txt").setSize(body.length).setKey(ByteString.copyFrom(key)).setVersion(1)
                    .setChecksum(ByteString.copyFrom(MessageDigest.getInstance("MD5").digest(stored.data.get(0)))))).build();
            ChatFixture.receive(signedIn, carol, file, (im.Message.Builder m) -> m);
            // The file shows in Carol's chat, not downloaded.
            signedIn.openChat(new MessageTarget(carol, false));
            SignedInRule.waitFor("the file in the chat", () -> {
                DefaultImplMessage shown = ImMessageCache.getInstance(signedIn.userId).getLatestVisibleMsg(Store.privateDialogId(signedIn.userId, carol));
                return shown != null && shown.getAttachment() != null;
            });
            signedIn.settle();

            SettingDataManagerActivity data = openDataAndStorage();
            tap(ChatFixture.withText(data.getWindow().getDecorView(), "Sync chat files"));
            Intent open = shadowOf(data).getNextStartedActivity();
            assertEquals(DownloadCFActivity.class.getName(), open.getComponent().getClassName());
            DownloadCFActivity page = Robolectric.buildActivity(DownloadCFActivity.class, open).setup().get();
            Dialog chats = ShadowDialog.getLatestDialog();
            chats.findViewById(R.id.tv_right).performClick();
            SignedInRule.waitFor("the file-type question", () -> ShadowDialog.getLatestDialog() != chats);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
            RecyclerView privates = page.findViewById(R.id.rv_private);
            SignedInRule.waitFor("Carol's chat listed", () -> ChatFixture.withText(privates, "Carol") != null);
            assertNotNull("the file's size", ChatFixture.withText(privates, FormatUtils.formatSize(body.length)));

            View row = ChatFixture.withText(privates, "Carol");
            while (row.getParent() != privates) row = (View) row.getParent();
            row.performClick();
            page.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
            Intent sync = shadowOf(page).getNextStartedActivity();
            assertEquals(SyncFileActivity.class.getName(), sync.getComponent().getClassName());
            SyncFileActivity syncPage = Robolectric.buildActivity(SyncFileActivity.class, sync).setup().get();
            shadowOf(syncPage.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
            syncPage.findViewById(R.id.tv_start).performClick();
            SyncFileManager syncing = SyncFileManager.getInstance(signedIn.userId);
            try {
                SignedInRule.waitFor("the sync started", syncing::isSyncing);
                // Carol's file is queued with its size, its download is under way.
                assertEquals(1, ChatFileCache.fakeMessages.size());
                MsgFakeBean queued = ChatFileCache.fakeMessages.get(0);
                assertEquals(stored.id, queued.getUrl());
                SignedInRule.waitFor("the download started", () -> ChatFileCache.entriesByKey.get(queued.getKey()).isCached);
                assertEquals(body.length, ChatFileCache.entriesByKey.get(queued.getKey()).expireTime);
            } finally {
                syncing.setSyncing(false);
                syncing.stopSync();
            }
        }

        // See storage and clear cache: Dave's downloads.
        {
            int dave = ChatFixture.addChat(signedIn, "Dave");
            // two files received from Dave and downloaded in his chat
            List<File> files = ReceiveFileTest.receiveAndDownload(signedIn, dave, new byte[18_000], new byte[18_000]);

            SettingDataManagerActivity data = openDataAndStorage();
            tap(ChatFixture.withText(data.getWindow().getDecorView(), "Storage usage"));
            Intent open = shadowOf(data).getNextStartedActivity();
            assertEquals(CacheControlActivity.class.getName(), open.getComponent().getClassName());
            CacheControlActivity page = Robolectric.buildActivity(CacheControlActivity.class, open).setup().get();
            View root = page.getWindow().getDecorView();
            SignedInRule.waitFor("Dave's usage", () -> ChatFixture.withText(root, "Dave") != null && ChatFixture.withText(root, FormatUtils.formatSize(36_000)) != null);

            View row = ChatFixture.withText(root, "Dave");
            while (!(row instanceof StorageItemView)) row = (View) row.getParent();
            row.performClick();
            SignedInRule.idle();
            CacheControlActivity.ChatDetailDialog detail = (CacheControlActivity.ChatDetailDialog) ShadowDialog.getLatestDialog();
            detail.getClearCacheView().performClick();
            SignedInRule.waitFor("the files deleted", () -> files.stream().noneMatch(File::exists));
            SignedInRule.waitFor("Dave's chat gone (Carol's file may stay)", () -> {
                SignedInRule.idle();
                return ChatFixture.withText(root, "Dave") == null;
            });
            assertNull(ChatFixture.withText(root, FormatUtils.formatSize(36_000)));
        }
    }

    /** Data and storage, opened from the settings tab's row as a user opens it, after leaving an open chat. */
    private SettingDataManagerActivity openDataAndStorage() throws InterruptedException {
        if (signedIn.home.getVFragment() instanceof ChatWindowFragment) {
            signedIn.settle();
            signedIn.home.onBackPressed();
            SignedInRule.waitFor("the chat page closed", () -> !(signedIn.home.getVFragment() instanceof ChatWindowFragment));
        }
        Intent open = openFromSettingsTab(signedIn, "Data and storage");
        assertEquals(SettingDataManagerActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(SettingDataManagerActivity.class, open).setup().get();
    }
}
