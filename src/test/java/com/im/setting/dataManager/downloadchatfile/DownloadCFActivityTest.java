package com.im.setting.dataManager.downloadchatfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.setting.dataManager.FormatUtils;
import com.im.setting.dataManager.SettingDataManagerActivity;
import com.im.setting.dataManager.syncfile.SyncFileActivity;
import com.im.setting.dataManager.syncfile.SyncFileManager;
import com.zenlenix.utils.AesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.MessageDigest;
import java.util.Arrays;

import im.content.Content;
import im.content.FileInfo;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Sync and batch-download chat files: Bob's chat holds a file not yet downloaded; the chat-files page
 * (all chats, any time, every type) lists Bob's chat with the file's size; picked, "next" opens the sync
 * page, whose start queues the file at its size and starts its download.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCFActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aPickedChatsFilesAreQueuedForDownload() throws Exception {
        byte[] body = new byte[20_000];
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 7);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        // Bob's device uploaded the file encrypted with the message's key (AES-CTR)
        Store.FileEntry stored = new Store.FileEntry();
        synchronized (signedIn.server.store) {
            stored.id = "f0a1b2c3d4e5f60718293a4b5c6d7e8f";
            stored.owner = bob;
            stored.size = stored.partSize = body.length;
            stored.parts = 1;
            stored.data.put(0, AesUtils.getCtrEncryptCipher(key).doFinal(body));
            stored.complete = true;
            signedIn.server.store.files.put(stored.id, stored);
        }
        Content file = Content.newBuilder().setFile(im.content.File.newBuilder().setAttachFile(FileInfo.newBuilder()
                .setId(stored.id).setName("plan.txt").setSize(body.length).setKey(ByteString.copyFrom(key)).setVersion(1)
                .setChecksum(ByteString.copyFrom(MessageDigest.getInstance("MD5").digest(stored.data.get(0)))))).build();
        ChatFixture.receive(signedIn, bob, file, (im.Message.Builder m) -> m);
        // The file shows in Bob's chat, not downloaded.
        signedIn.openChat(new MessageTarget(bob, false));
        SignedInRule.waitFor("the file in the chat", () -> {
            DefaultImplMessage shown = ImMessageCache.getInstance(signedIn.userId).getLatestVisibleMsg(Store.privateDialogId(signedIn.userId, bob));
            return shown != null && shown.getAttachment() != null;
        });
        signedIn.settle();

        SettingDataManagerActivity data = Robolectric.buildActivity(SettingDataManagerActivity.class, new Intent(signedIn.home, SettingDataManagerActivity.class)).setup().get();
        data.findViewById(R.id.ll_chat_file).performClick();
        Intent open = shadowOf(data).getNextStartedActivity();
        assertEquals(DownloadCFActivity.class.getName(), open.getComponent().getClassName());
        DownloadCFActivity page = Robolectric.buildActivity(DownloadCFActivity.class, open).setup().get();
        Dialog chats = ShadowDialog.getLatestDialog();
        chats.findViewById(R.id.tv_right).performClick();
        SignedInRule.waitFor("the file-type question", () -> ShadowDialog.getLatestDialog() != chats);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        RecyclerView privates = page.findViewById(R.id.rv_private);
        SignedInRule.waitFor("Bob's chat listed", () -> ChatFixture.withText(privates, "Bob") != null);
        assertNotNull("the file's size", ChatFixture.withText(privates, FormatUtils.formatSize(body.length)));

        View row = ChatFixture.withText(privates, "Bob");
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
            // Bob's file is queued with its size, its download is under way.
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
}
