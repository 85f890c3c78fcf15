package com.im.chat.emot.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.im.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Manage sticker and custom-emoji packs: the screen that settings opens shows the user's packs with
 * "Edit"; in edit mode the delete bar shows and the button reads "Done", which leaves edit mode again.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerSetActivityTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void editModeShowsTheDeleteBar() {
        StickerSetActivity screen = Robolectric.buildActivity(StickerSetActivity.class, new Intent(user.home, StickerSetActivity.class)).setup().get();
        TextView edit = screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        View delete = screen.findViewById(com.dorlalor.im.R.id.tv_delete);
        assertEquals(View.GONE, delete.getVisibility());

        edit.performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(screen.getString(R.string.done), edit.getText().toString());

        edit.performClick();
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(screen.getString(R.string.common_edit), edit.getText().toString());
    }
}
