package com.im.chat.recent;

import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.recent.folder.FolderData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.server.SignedInRule;

/**
 * Switch between folders: a folder saved the way the folder editor saves it shows as a tab next to
 * "All"; tapping it shows only the chats that the folder includes.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderSwitchTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void theFolderTabShowsOnlyItsChats() throws InterruptedException {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        String bob = ChatListFixture.addChat(user, "Bob");
        ChatListFixture.addChat(user, "Carol");
        ChatListFixture.waitForRow(user, "Carol");

        FolderData work = new FolderData();
        work.setTitle("Work");
        work.setIncludeList(Collections.singletonList(bob));
        ConversationHelper.getFolderManager(user.userId).saveFolder(work);
        View indicator = user.home.findViewById(R.id.indicator_layout);
        SignedInRule.waitFor("the Work tab", () -> tab(indicator, "Work") != null);
        tab(indicator, "Work").performClick();

        ChatListFixture.waitForRow(user, "Bob");
        RecyclerView list = ChatListFixture.chatList(user);
        assertNull(ChatListFixture.row(list, "Carol"));
    }

    /** The indicator's tab item that shows this title, laid out; null when there is none. */
    private static View tab(View indicator, String title) {
        View root = indicator.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(indicator, title);
    }

    private static View find(View view, String title) {
        if (view instanceof RecyclerView) {
            RecyclerView tabs = (RecyclerView) view;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                TextView name = tabs.getChildAt(i).findViewById(R.id.tv_name);
                if (name != null && title.contentEquals(name.getText())) return tabs.getChildAt(i);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
