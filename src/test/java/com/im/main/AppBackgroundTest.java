package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.common.audio.PlayerManager;
import com.im.common.audio.PlayerManagerTest;
import com.im.common.audio.beans.PlayOptions;
import com.im.setting.screenlock.LockActivity;
import com.im.setting.screenlock.LockManager;
import com.im.setting.screenlock.ScreenLock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import stubs.server.SignedInRule;

/**
 * Know foreground/background: what leaving the app and coming back do.
 * <ul>
 * <li>presence: leaving the app tells the server that the user went offline, in the background; coming back tells it
 * that the user is online, in the foreground;</li>
 * <li>audio: a voice message playing when the user leaves the app is paused;</li>
 * <li>app lock: leaving the app arms the app lock (a passcode with an auto-lock after a second); back once that is due,
 * the home page opens the lock screen (last: the app is locked).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class AppBackgroundTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void presenceAudioAndLock() throws Exception {
        // Know foreground/background, presence (was PresenceReportTest)
        leavingAndReturningReportPresence();
        // Know foreground/background, audio (was LeavePausesAudioTest)
        leavingPausesThePlayingVoice();
        // Know foreground/background, the app lock; the user is back in the app first (was AppForegroundTest)
        signedIn.toForeground();
        leavingArmsTheLockAndReturningLocks();
    }

    private void leavingAndReturningReportPresence() throws Exception {
        signedIn.settle();
        signedIn.toBackground();
        SignedInRule.waitFor("offline reported", () -> "OFFLINE/BACKGROUND".equals(presence()));
        signedIn.toForeground();
        SignedInRule.waitFor("online reported", () -> "ONLINE/FOREGROUND".equals(presence()));
        signedIn.settle();
    }

    private String presence() {
        synchronized (signedIn.server.store) {
            return signedIn.server.store.presence.get(signedIn.userId);
        }
    }

    private void leavingPausesThePlayingVoice() throws Exception {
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

    private void leavingArmsTheLockAndReturningLocks() throws Exception {
        ScreenLock lock = ScreenLock.getInstanceForUid(signedIn.userId);
        lock.getPassword().setPasscode("135790");
        lock.setAutoLockInterval(1000L);
        signedIn.settle();
        MainActivity home = signedIn.home;
        while (shadowOf(home).getNextStartedActivity() != null) ; // screens opened before

        signedIn.toBackground();
        SignedInRule.waitFor("the lock due", () -> LockManager.getInstance().shouldLock());
        signedIn.toForeground();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("no lock screen", next);
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        signedIn.settle();
    }
}
