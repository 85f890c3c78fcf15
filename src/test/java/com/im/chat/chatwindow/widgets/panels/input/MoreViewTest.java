/*
 * Tests the "more" panel inside a running MainActivity. Each pass opens a chat, waits until the
 * chat fragment has a dialog id, and taps the "more" button. It then lays out the window at
 * 1080x1920 and collects every TextView label inside the first MoreView, in view-tree order. The
 * user's own chat is checked first. Then two back presses close the panel and the chat, and a
 * group with Bob is opened, so the two label lists can be compared as strings.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * Use the "more" panel: its button opens a grid of actions that fit the chat. The user's own chat
 * offers file, location, contact and quick reply; a group chat adds poll and lottery.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreViewTest {
    /**
     * Gives each test its signed-in user id, the home activity and the stub server used below.
     */
    @Rule public SignedInRule signedIn = new SignedInRule();

    /**
     * Searches depth-first in child order and returns the first MoreView, or null. With null,
     * texts adds nothing and the list prints as "[]".
     */
    private static MoreView find(View root) {
        if (root instanceof MoreView) return (MoreView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                MoreView found = find(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Visits the tree pre-order, so labels appear in the panel's layout order, which the string
     * comparison depends on.
     */
    private static void texts(View root, List<String> out) {
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts(((ViewGroup) root).getChildAt(i), out);
        }
    }

    private List<String> moreItems(MainActivity home, MessageTarget target) throws InterruptedException {
        home.openChatActivity(signedIn.userId, MainActivity.class, target, true);
        // The dialog id being set is the sign that the chat page has finished opening, and only
        // then is the button tapped.
        SignedInRule.waitFor("the chat page", () -> home.getVFragment() instanceof ChatWindowFragment
                && ((ChatWindowFragment) home.getVFragment()).getDialogId() != null);
        SignedInRule.idle();
        home.findViewById(R.id.more_click).performClick();
        SignedInRule.idle();
        View root = home.getWindow().getDecorView();
        // An exact 1080x1920 measure and layout give the panel a size before its labels are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> items = new ArrayList<>();
        texts(find(root), items);
        return items;
    }

    @Test
    public void panelOffersWhatTheChatAllows() throws Exception {
        MainActivity home = signedIn.home;
        assertEquals("[File, Location, Contact, Quick reply]",
                moreItems(home, new MessageTarget(signedIn.userId, false)).toString());

        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", bob, signedIn.userId).getId());
        // Back closes the panel, then the chat.
        home.onBackPressed();
        SignedInRule.idle();
        home.onBackPressed();
        // Reopening is done only after the first chat page is gone, so the group chat opens fresh.
        SignedInRule.waitFor("the chat page closed", () -> !(home.getVFragment() instanceof ChatWindowFragment));
        assertEquals("[File, Location, Contact, Poll, Lottery, Quick reply]",
                moreItems(home, new MessageTarget(gid, true)).toString());
    }
}
