/*
 * Launches the voice-changer page from a plain activity and follows each started intent into an
 * activity built by Robolectric. It finds the list's rows by their text, taps "uncle", and checks
 * the stored call and chat types through `UserSpManager`. The page's call row is read again after
 * a pause and resume.
 */
package com.im.setting.laboratory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.setting.SettingsPagesTest;
import com.im.user.uinfo.UserSpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Pick a voice changer: the voice-changer page's call row ("Voice changer in calls", beside its voice) opens the list for calls, which offers no
 * "slow" voice; tapping "uncle" stores it for calls only, the list closes and the page shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceChangerTest {

    @Test
    public void uncleIsStoredForCallsOnly() {
        // Only its shadow is needed, to take the intent that `SettingVoiceChangerActivity.start`
        // sends from it.
        Activity lab = Robolectric.buildActivity(Activity.class).setup().get();
        SettingVoiceChangerActivity.start(lab);
        // The controller is kept so that the page can be paused and resumed at the end.
        ActivityController<SettingVoiceChangerActivity> controller = Robolectric.buildActivity(SettingVoiceChangerActivity.class, shadowOf(lab).getNextStartedActivity()).setup();
        SettingVoiceChangerActivity page = controller.get();
        TextView call = page.findViewById(R.id.call_voice_type_view);
        assertEquals(page.getString(R.string.voice_change_sound_normal), call.getText().toString());

        SettingsPagesTest.tapText(page, page.getString(R.string.call_voice_changer));
        Intent open = shadowOf(page).getNextStartedActivity();
        SettingVoiceChangerListActivity list = Robolectric.buildActivity(SettingVoiceChangerListActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.voice_list);
        // `row` returns null when no row shows the title, so these two lines check one voice
        // present and one absent.
        assertTrue(row(rows, list.getString(R.string.voice_change_sound_normal)) != null);
        assertTrue(row(rows, list.getString(R.string.voice_changer_sound_slow)) == null);
        row(rows, list.getString(R.string.voice_change_sound_uncle)).performClick();
        // 200 ms of main-looper time lets work posted by the click finish before the list is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(list.isFinishing());
        // Voice types are stored as `VoiceTuning` ordinals: the call type becomes Uncle, while the
        // chat type stays Normal.
        assertEquals(VoiceTuning.Uncle.ordinal(), UserSpManager.getInstance().getCallVoiceChangerType());
        assertEquals(VoiceTuning.Normal.ordinal(), UserSpManager.getInstance().getChatVoiceChangerType());

        // The call row's text is checked only after this pause and resume.
        controller.pause().resume();
        assertEquals(page.getString(R.string.voice_change_sound_uncle), call.getText().toString());
    }

    private static View row(RecyclerView list, String title) {
        // At xxhdpi the 360dp width is 1080 px; the height of 4000 px gives the RecyclerView room
        // to create children for its rows before they are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child is expected to have a `message_tv`; `contentEquals` compares the title
            // with the `CharSequence` the view holds.
            TextView text = list.getChildAt(i).findViewById(R.id.message_tv);
            if (title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
