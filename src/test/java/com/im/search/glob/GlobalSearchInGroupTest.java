package com.im.search.glob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.group.GroupFixture;
import com.im.common.adapter.MultiItem;
import com.im.search.model.SearchRemoteMessageResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.SignedInRule;

/**
 * Search everything, scoped to a super group (as the app's search field opens it from that chat): a typed word is
 * looked up on the server in that group's messages; the result names the group, with the one message that holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchInGroupTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void theGroupsMessageIsFoundOnTheServer() throws Exception {
        int bob = ChatFixture.addChat(user, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(user, "Hikers", user.userId, bob).getId());
        ChatFixture.postInGroup(user, bob, gid, "the budget draft is attached", "lunch at noon?");

        // scoped to the group, as the app's search field (SearchView) opens it from that chat
        GlobalSearchActivity.start(user.home, "", "G-" + gid);
        GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class, shadowOf(user.home).getNextStartedActivity()).setup().get();
        SearchResultAdapter adapter = (SearchResultAdapter) ((RecyclerView) screen.findViewById(R.id.rv_result)).getAdapter();
        screen.getInputLayout().getInputEdit().setText("budget");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SearchRemoteMessageResult[] hit = new SearchRemoteMessageResult[1];
        SignedInRule.waitFor("the group's hit", () -> {
            if (adapter.getData() != null) for (Object item : adapter.getData()) {
                Object data = ((MultiItem<?>) item).getData();
                if (data instanceof SearchRemoteMessageResult) hit[0] = (SearchRemoteMessageResult) data;
            }
            return hit[0] != null;
        });
        assertEquals("G-" + gid, hit[0].getDialogId());
        assertEquals(String.valueOf(bob), hit[0].getDecodeMessage().getFromUserId());
    }
}
