/*
 * Drives the notes' settings screen and reads the results back through NoteSettings: slider moves
 * must reach the account's stored values and the sample text, reset must restore them, the
 * line-height slider's top must give the tallest lines, and note locks hold per account.
 */
package com.im.notebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.main.CurrentUser;
import com.im.notebook.utils.NoteSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.SignedInRule;

/** Set note display: the notes' settings screen stores font size, line height and paragraph spacing, and resets them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NoteSettingActivityTest {

    @Test
    public void slidersStoreTheDisplayAndResetRestoresIt() {
        // launch only starts an intent, so a bare host activity catches it and the real screen is
        // built from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NoteSettingActivity.launch(host);
        Intent open = shadowOf(host).getNextStartedActivity();
        NoteSettingActivity screen = Robolectric.buildActivity(NoteSettingActivity.class, open).setup().get();
        long uid = CurrentUser.getUserId();

        SeekBar font = screen.findViewById(R.id.font_seekbar);
        SeekBar height = screen.findViewById(R.id.height_seekbar);
        SeekBar space = screen.findViewById(R.id.space_seekbar);
        TextView example = screen.findViewById(R.id.example_view);
        assertEquals(NoteSettings.DEFAULT_FONT_SIZE, font.getProgress());
        // The sample's size at the default font, compared against after the sliders move and again
        // after the reset.
        float before = example.getTextSize();

        font.setProgress(8);
        height.setProgress(6);
        space.setProgress(10);
        // Runs what the sliders posted to the main looper, so stored values and the sample's size
        // are current when read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, NoteSettings.getFontSize(uid));
        // Height progress 6 reads back as 1.8 and spacing progress 10 as 1.0.
        assertEquals(1.8f, NoteSettings.getLineHeight(uid), 0.001f);
        assertEquals(1.0f, NoteSettings.getParagraphSpacing(uid), 0.001f);
        assertTrue("the example grows with the font", example.getTextSize() > before);
        assertEquals(8f, NoteSettings.getAppearanceParam(uid).fontSize, 0f);

        // The reset button is found by its shown label, as a user would find it.
        SignedInRule.tap(ChatFixture.shown(screen.getWindow().getDecorView(), screen.getString(R.string.note_reset_all)));
        shadowOf(Looper.getMainLooper()).idle();
        // Reset stores positions 3, 3 and 5; the sample returns to its starting size within 0.01.
        assertEquals(3, NoteSettings.getFontSize(uid));
        assertEquals(3, NoteSettings.getHeightSize(uid));
        assertEquals(5, NoteSettings.getSpaceSize(uid));
        assertEquals(before, example.getTextSize(), 0.01f);
    }

    @Test
    public void theLineHeightSliderReachesTheTallestLines() {
        NoteSettingActivity screen = Robolectric.buildActivity(NoteSettingActivity.class).setup().get();
        SeekBar height = screen.findViewById(R.id.height_seekbar);
        // MAX_SIZE is the slider's top position, which must read back as a line height of 2.2.
        height.setProgress(NoteSettings.MAX_SIZE);
        assertEquals(2.2f, NoteSettings.getLineHeight(CurrentUser.getUserId()), 0.001f);
    }

    @Test
    public void aLockedNoteIsLockedForItsAccountOnly() {
        // Same note id under two accounts: the lock holds only for 7001.
        NoteSettings.lockNote(7001L, "note-1");
        assertFalse(NoteSettings.isNoteLocked(7002L, "note-1"));
        assertTrue(NoteSettings.isNoteLocked(7001L, "note-1"));
    }
}
