package com.im.chat.chatwindow.helper.input.ait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.SignedInRule;

/**
 * Mention people: in a group chat, typing '@' lists the group's other members; tapping one puts
 * "@name " in the input as a mention of that user.
 */
@RunWith(RobolectricTestRunner.class)
public class AitHelperTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View rowShowing(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowShowing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void atListsGroupMembersAndTapInsertsMention() throws Exception {
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, bob).getId());
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(gid, true));
        SignedInRule.idle();

        InputPanelEditText input = home.findViewById(R.id.edit);
        input.setText("hi @");
        input.setSelection(4);
        // The members are looked up 150 ms after the last edit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AitView list = find(home.getWindow().getDecorView(), AitView.class);
        SignedInRule.waitFor("the member list", () -> list != null && list.hasItems());
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View row = rowShowing(list, "Bob");
        assertNotNull("Bob is not listed", row);

        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        SignedInRule.idle();
        Editable text = input.getText();
        assertEquals("hi @Bob ", text.toString());
        AitHelper.AitSpan[] spans = text.getSpans(0, text.length(), AitHelper.AitSpan.class);
        assertEquals(1, spans.length);
        assertEquals(bob, spans[0].userId);
        assertFalse("the list stays open", list.hasItems());
    }
}
