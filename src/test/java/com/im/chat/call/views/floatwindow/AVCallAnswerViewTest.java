package com.im.chat.call.views.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import com.im.R;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.ui.main.CallActivity;
import com.im.main.MainActivity;
import com.im.user.TargetIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * Answer an incoming call from the floating card: the card rings and vibrates; the callee turns
 * the mic off and answers, which stops the ringing, removes the card and opens the call screen
 * for that meeting with the mic off.
 */
@RunWith(RobolectricTestRunner.class)
// Android 13: there the platform builds the ringtone over the media player that the test can feed.
@org.robolectric.annotation.Config(sdk = 33)
public class AVCallAnswerViewTest {

    @Test
    public void answerWithMicOffOpensCallScreen() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // The device's ringtone: a short sound the media player knows.
        android.net.Uri tone = android.net.Uri.parse("content://media/internal/audio/media/1");
        android.media.RingtoneManager.setActualDefaultRingtoneUri(app, android.media.RingtoneManager.TYPE_RINGTONE, tone);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(app, tone),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        CallOptions options = new CallOptions(77);
        options.setMeetingId("meeting-5");
        options.setName("Bob");
        options.setPrivate(true);
        options.setMic(true);

        CallFloatController.getInstance().showAnswerFloatWindow(options);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm);
        View card = null;
        for (View v : windows.getViews()) if (v instanceof AVCallAnswerView) card = v;
        assertNotNull("no answer card shown", card);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue("not ringing", shadowOf(vibrator).isVibrating());

        card.findViewById(R.id.iv_mic).performClick();
        assertFalse(options.isMic());
        shadowOf(Looper.getMainLooper()).idle();
        card.findViewById(R.id.iv_answer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

        assertFalse("still vibrating", shadowOf(vibrator).isVibrating());
        assertFalse("the card stays", windows.getViews().contains(card));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no call screen opened", next);
        // Through the home page of the called account, on to the call screen of that meeting.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(77L, next.getLongExtra("user_id", 0));
        TargetIntent target = (TargetIntent) next.getSerializableExtra("target_intent");
        assertEquals(CallActivity.class, target.getClazz());
        assertEquals("meeting-5", target.getExtraMap().get("extra_meeting_id"));
    }
}
