package com.im.main;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.common.audio.PlayerManager;
import com.im.common.audio.PlayerManagerTest;
import com.im.common.audio.beans.PlayOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import stubs.server.SignedInRule;

/** Know foreground/background, audio: a voice message playing when the user leaves the app is paused. */
@RunWith(RobolectricTestRunner.class)
public class LeavePausesAudioTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void leavingPausesThePlayingVoice() throws Exception {
        PlayerManagerTest.deviceMediaPlayer();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0)); // ends long after the test
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        List<DefaultImplMessage> sent = ChatFixture.sentMessages(signedIn);
        DefaultImplMessage voice = PlayerManagerTest.sendVoice(signedIn.home, sent, "voice.aac", 4000);
        PlayerManager player = PlayerManager.getInstance();
        player.playMessage(voice, new PlayOptions());
        SignedInRule.waitFor("the voice playing", player::isPlaying);

        signedIn.toBackground();
        SignedInRule.waitFor("the voice paused", () -> !player.isPlaying() && player.getCurrentItem().isPause());
    }
}
