package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.FrameLayout;

import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.contact.ContactFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * The unread list of a read receipt: a row shows the last seen of the user it holds. A row that
 * scrolling binds to another user before the first user's last seen comes from the server keeps
 * the last seen of the user that it now shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptUnreadRowTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aLateLastSeenOfTheEarlierUserLeavesTheRowAlone() throws Exception {
        int carol = ContactFixture.addUser(signedIn.server, "Carol", "carol", "5550123");
        String dialogId = Store.privateDialogId(signedIn.userId, carol);
        ReceiptActivity activity = Robolectric.buildActivity(ReceiptActivity.class).get();
        UnreadViewHolder row = (UnreadViewHolder) activity.new UnreadAdapter().onCreateViewHolder(new FrameLayout(activity), 0);

        // Carol's last seen is asked of the server; the signed-in user's own is known at once.
        row.bind(new UserObject(signedIn.userId, dialogId, null, carol, 12));
        row.bind(new UserObject(signedIn.userId, dialogId, null, signedIn.userId, 12));
        String own = row.mTvSeen.getText().toString();
        assertNotEquals("", own);
        signedIn.settle();
        assertEquals(own, row.mTvSeen.getText().toString());
    }
}
