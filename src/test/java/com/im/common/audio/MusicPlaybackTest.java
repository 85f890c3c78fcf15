package com.im.common.audio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.protobuf.ByteString;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.common.audio.beans.PlayOptions;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.security.MessageDigest;

import im.Message;
import im.content.Content;
import im.content.FileInfo;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Play music: a song that a contact sent (an .mp3 file message) plays as music, and while it plays
 * the player's notification with its controls is up.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate (javax.net.ssl.trustStore)
public class MusicPlaybackTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the file download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aReceivedSongPlaysWithItsNotification() throws Exception {
        PlayerManagerTest.deviceMediaPlayer();
        byte[] body = new byte[20_000];
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) key[i] = (byte) (5 * i + 3);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        Store.FileEntry stored = ChatUploads.storeFile(signedIn, bob, body, key);
        Message m = ChatFixture.receive(signedIn, bob, Content.newBuilder().setFile(im.content.File.newBuilder().setAttachFile(FileInfo.newBuilder()
                .setId(stored.id).setName("song.mp3").setSize(body.length).setKey(ByteString.copyFrom(key)).setVersion(1)
                .setChecksum(ByteString.copyFrom(MessageDigest.getInstance("MD5").digest(stored.data.get(0)))))).build(), b -> b);
        signedIn.openChat(new MessageTarget(bob, false));
        DefaultImplMessage[] song = new DefaultImplMessage[1];
        SignedInRule.waitFor("the song in the chat", () ->
                (song[0] = ImMessageCache.getInstance(signedIn.userId).getMsgByUuid(m.getDialogId(), m.getMessageId(), m.getClientMessageId())) != null);

        PlayerManager player = PlayerManager.getInstance();
        player.playMessage(song[0], new PlayOptions());
        SignedInRule.waitFor("the song playing", player::isPlaying);
        assertTrue(player.getCurrentItem().isMusic());
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInRule.waitFor("the player's notification", () -> {
            for (Notification n : shadowOf(notices).getAllNotifications()) if ("com.msg.audio".equals(n.getChannelId())) return true;
            return false;
        });
    }
}
