package com.im.common.audio.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.common.audio.PlayerManager;
import com.im.common.audio.PlayerManagerTest;
import com.im.common.audio.beans.PlayOptions;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.SignedInRule;

/**
 * React to headset and media keys: while a voice message plays, the headset button pauses it and
 * plays it on again; unplugging the headset pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerReceiverTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static void headsetButton(Context app) {
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        new AudioPlayerReceiver().onReceive(app, press);
    }

    @Test
    public void headsetButtonAndUnplugControlPlayback() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PlayerManagerTest.deviceMediaPlayer();
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        List<DefaultImplMessage> sent = ChatFixture.sentMessages(signedIn);
        PlayerManagerTest.sendVoice(home, sent, "voice.aac", 4000);

        PlayerManager player = PlayerManager.getInstance();
        player.playMessage(sent.get(0), new PlayOptions());
        SignedInRule.waitFor("the voice playing", player::isPlaying);
        headsetButton(app);
        SignedInRule.waitFor("paused by the headset button", () -> !player.isPlaying());
        headsetButton(app);
        SignedInRule.waitFor("playing on after the headset button", player::isPlaying);
        new AudioPlayerReceiver().onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        SignedInRule.waitFor("paused when unplugged", () -> !player.isPlaying());
    }
}
