package com.im.chat.chatwindow.widgets.panels.input.appinnerlink;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import im.Group;
import stubs.server.SignedInRule;

/**
 * Preview in-app links before sending: a link to a user typed in the input shows a card above it
 * with that user's name; the close button removes the card. A link to a group shows its name, and one to no
 * group shows no card.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinkHeadViewTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static AppLinkHeadView find(View root) {
        if (root instanceof AppLinkHeadView) return (AppLinkHeadView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AppLinkHeadView found = find(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void userLinkShowsACardThatCanBeClosed() throws Exception {
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        synchronized (signedIn.server.store) {
            signedIn.server.store.accounts.get(bob).imId = "bobby1";
        }
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        SignedInRule.idle();

        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("meet https://" + signedIn.server.host + "/bobby1");
        AppLinkHeadView card = find(home.getWindow().getDecorView());
        SignedInRule.waitFor("the link card", () -> card.getVisibility() == View.VISIBLE
                && "Bob".contentEquals(((TextView) card.findViewById(R.id.app_link_head_top_textview)).getText()));

        card.findViewById(R.id.app_link_head_close_icon).performClick();
        SignedInRule.waitFor("the card closed", () -> card.getVisibility() != View.VISIBLE);
        assertTrue(card.getLinkPreviewInfo().mIsDisable);

        // A link to a group shows the group's name; a link whose group the server can't find shows no card.
        int hikers = GroupFixture.addGroupOnServer(signedIn, "Hikers", Group.Type.SUPER, bob);
        String token = GroupFixture.addInviteToken(signedIn, hikers);
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("join https://" + signedIn.server.host + "/+" + token);
        SignedInRule.waitFor("the group card", () -> card.getVisibility() == View.VISIBLE
                && "Hikers".contentEquals(((TextView) card.findViewById(R.id.app_link_head_top_textview)).getText()));
        String gone = "https://" + signedIn.server.host + "/+nosuchgroup";
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("join " + gone);
        SignedInRule.waitFor("the link parsed", () -> card.getLinkPreviewInfo() != null && gone.equals(card.getLinkPreviewInfo().mUrl));
        signedIn.settle();
        assertFalse(card.getVisibility() == View.VISIBLE);
    }
}
