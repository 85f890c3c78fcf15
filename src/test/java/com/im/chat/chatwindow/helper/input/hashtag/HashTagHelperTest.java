package com.im.chat.chatwindow.helper.input.hashtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.SignedInRule;

/**
 * Use hashtags: a hashtag in a sent text becomes a recent tag, and typing '#' and its first letters
 * in the input suggests it.
 */
@RunWith(RobolectricTestRunner.class)
public class HashTagHelperTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static HashTagView find(View root) {
        if (root instanceof HashTagView) return (HashTagView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                HashTagView found = find(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sentHashtagIsSuggestedLater() throws Exception {
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        InputPanelEditText input = home.findViewById(R.id.edit);
        input.setText("plans for #friday and mail me at ann@example.org");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("the recent tag", () -> !RecentHashTags.getTags().isEmpty());
        assertEquals("friday", RecentHashTags.getTags().get(0).getTag());

        input.setText("#fr");
        input.setSelection(3);
        HashTagView tags = find(home.getWindow().getDecorView());
        // The search runs 100 ms after the last edit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue("no suggestion", tags != null && tags.hasItems());
    }
}
