package com.im.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.google.protobuf.ByteString;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.common.audio.beans.PlayOptions;
import com.im.common.audio.receiver.AudioPlayerReceiver;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import im.Message;
import im.content.Content;
import im.content.FileInfo;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Play audio, one job after another in one signed-in session:
 * <ul>
 * <li>play voice messages: tapping a voice message in the chat (its cell hands it to the player) plays it; pause
 * stops it; next plays the chat's next voice message;</li>
 * <li>react to headset and media keys: while a voice message plays, the headset button pauses it and plays it on
 * again; unplugging the headset pauses it;</li>
 * <li>play music: a song that a contact sent (an .mp3 file message) plays as music, and while it plays the
 * player's notification with its controls is up.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate (javax.net.ssl.trustStore)
public class PlayerManagerTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the file download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule public SignedInRule signedIn = new SignedInRule();

    private static void headsetButton(Context app) {
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        new AudioPlayerReceiver().onReceive(app, press);
    }

    @Test
    public void voiceAndMusicPlayAndObeyTheHeadset() throws Exception {
        // Job: voice messages play, pause and next.
        deviceMediaPlayer();
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        List<DefaultImplMessage> sent = ChatFixture.sentMessages(signedIn);
        // Two recordings, sent as the recorder hands them over.
        for (int n = 0; n < 2; n++) sendVoice(home, sent, "voice" + n + ".aac", 4000 + n);

        PlayerManager player = PlayerManager.getInstance();
        player.playMessage(sent.get(0), new PlayOptions());
        SignedInRule.waitFor("the first voice playing", player::isPlaying);
        assertEquals(sent.get(0).getUuid(), player.getCurrentItem().getMsg().getUuid());
        player.pause();
        SignedInRule.waitFor("paused", () -> !player.isPlaying());
        player.playNext();
        SignedInRule.waitFor("the next voice playing", () -> player.isPlaying() && sent.get(1).getUuid().equals(player.getCurrentItem().getMsg().getUuid()));
        assertFalse(player.getCurrentItem().isMusic());

        // Job: the headset button and unplugging control playback (the device's player is set up above; a third
        // voice message in the same chat).
        Context app = RuntimeEnvironment.getApplication();
        player.pause(); // the first job's voice stopped
        SignedInRule.waitFor("the first job's voice paused", () -> !player.isPlaying());
        signedIn.settle();
        DefaultImplMessage third = sendVoice(home, sent, "voice.aac", 4000);
        player.playMessage(third, new PlayOptions());
        SignedInRule.waitFor("the voice playing", () -> player.isPlaying() && third.getUuid().equals(player.getCurrentItem().getMsg().getUuid()));
        headsetButton(app);
        SignedInRule.waitFor("paused by the headset button", () -> !player.isPlaying());
        headsetButton(app);
        SignedInRule.waitFor("playing on after the headset button", player::isPlaying);
        new AudioPlayerReceiver().onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        SignedInRule.waitFor("paused when unplugged", () -> !player.isPlaying());
        signedIn.settle();

        // Job: a received song plays with its notification.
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
        player.playMessage(song[0], new PlayOptions());
        SignedInRule.waitFor("the song playing", player::isPlaying);
        assertTrue(player.getCurrentItem().isMusic());
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInRule.waitFor("the player's notification", () -> {
            for (Notification n : shadowOf(notices).getAllNotifications()) if ("com.msg.audio".equals(n.getChannelId())) return true;
            return false;
        });
    }

    /** The device's media player (each voice file lasts 3.2 s) and its binding of the app's audio service when the player asks. */
    public static void deviceMediaPlayer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3200, 0));
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), AudioControllerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), AudioControllerService.class),
                Robolectric.setupService(AudioControllerService.class).onBind(bind));
    }

    /**
     * A recording of this file name and size (3.2 s long), sent in the open chat as the recorder hands it over; waits
     * until the server has it (while it is sent, it bears the id of the chat's newest message).
     */
    public static DefaultImplMessage sendVoice(MainActivity home, List<DefaultImplMessage> sent, String name, int bytes) throws Exception {
        File voice = new File(home.getFilesDir(), name);
        Files.write(voice.toPath(), new byte[bytes]);
        int count = sent.size() + 1;
        ChatUploads.sendRecording(home, voice, 3200, new byte[]{1, 5, 9});
        SignedInRule.waitFor(name + " sent", () -> sent.size() == count && sent.get(count - 1).getMsgStatusEnum() == MsgStatusEnum.success);
        return sent.get(count - 1);
    }
}
