package com.im.chat.chathistorycontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Browse a chat's shared content: the page opened for the user's own chat (the way the user card
 * opens it) builds its five tabs (media, files, links, music, voice), and the files tab shows its list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryContentActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void pageOpensWithItsFiveTabs() throws Exception {
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));

        ChatHistoryContentActivity.launch(home, String.valueOf(signedIn.userId), SessionTypeEnum.P2P);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertNotNull("the shared-content page did not open", open);
        assertEquals(ChatHistoryContentActivity.class.getName(), open.getComponent().getClassName());
        ChatHistoryContentActivity page = Robolectric.buildActivity(ChatHistoryContentActivity.class, open).setup().get();
        ViewPager pages = page.findViewById(R.id.vp_main);
        assertEquals(5, pages.getAdapter().getCount());
        pages.setCurrentItem(1, false);
        SignedInRule.idle();
        assertTrue(page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HistoryFileFragment && f.getView() != null
                && f.getView().findViewById(R.id.rv_file) != null));
    }
}
