package com.im.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.common.audio.beans.PlayOptions;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * Play voice messages: tapping a voice message in the chat (its cell hands it to the player) plays it;
 * pause stops it; next plays the chat's next voice message.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void voiceMessagesPlayPauseAndNext() throws Exception {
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

    /** A recording of this file name and size (3.2 s long), sent in the open chat as the recorder hands it over; waits until the server has it. */
    public static DefaultImplMessage sendVoice(MainActivity home, List<DefaultImplMessage> sent, String name, int bytes) throws Exception {
        File voice = new File(home.getFilesDir(), name);
        Files.write(voice.toPath(), new byte[bytes]);
        int count = sent.size() + 1;
        ChatUploads.sendRecording(home, voice, 3200, new byte[]{1, 5, 9});
        SignedInRule.waitFor(name + " sent", () -> sent.size() == count && sent.get(count - 1).getMsgServerId() > 0);
        return sent.get(count - 1);
    }
}
