package com.im.setting.privacy.ui;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Manage blocked users: the blocked-users page lists the user that the server holds as blocked;
 * "unblock" on the row unblocks them on the server and the row goes.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void blockedUserIsListedAndUnblocked() throws Exception {
        int bob = GroupFixture.addContact(signedIn, "Bob");
        synchronized (signedIn.server.store) {
            signedIn.server.store.account(signedIn.userId).blocked.add(bob);
        }
        BlockListActivity.start(signedIn.home);
        BlockListActivity page = Robolectric.buildActivity(BlockListActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        SignedInRule.waitFor("Bob's row", () -> row(list, "Bob") != null);

        row(list, "Bob").findViewById(com.dorlalor.im.R.id.tv_delete).performClick();
        SignedInRule.waitFor("Bob unblocked on the server", () -> {
            synchronized (signedIn.server.store) {
                return !signedIn.server.store.account(signedIn.userId).blocked.contains(bob);
            }
        });
        SignedInRule.waitFor("Bob's row gone", () -> row(list, "Bob") == null);
    }

    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(com.zenlenix.R.id.tv_name);
            if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
