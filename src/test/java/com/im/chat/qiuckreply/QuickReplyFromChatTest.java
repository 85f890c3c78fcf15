package com.im.chat.qiuckreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.QuickReplyMessageActivity;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;
import com.zenlenix.database.RowQRKeyword;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.QuickReply;
import im.notif.QuickReplyUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Pick a quick reply in a chat: in Bob's chat, the "more" panel's Quick reply opens the user's quick replies (synced
 * from another device), and a tap on a keyword opens that keyword's page aimed at Bob's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickReplyFromChatTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aKeywordPickedInAChatOpensItsPageForThatChat() throws Exception {
        MainActivity home = signedIn.home;
        int bob = ChatFixture.addChat(signedIn, "Bob");
        long now = System.currentTimeMillis();
        signedIn.server.push(signedIn.userId, -1, 190, QuickReplyUpdatedNotif.newBuilder()
                .addItems(QuickReply.newBuilder().setCategory(QuickReply.Category.newBuilder().setCategoryId("c1").setName("Daily").setOrder(1).setUpdateTime(now)))
                .addItems(QuickReply.newBuilder().setKeyword(QuickReply.Keyword.newBuilder().setKeywordId("k1").setCategoryId("c1").setName("omw").setOrder(1).setUpdateTime(now)))
                .build());
        SignedInRule.waitFor("the synced quick replies", () -> QuickReplyMan.getInstance(signedIn.userId).getCategory("c1") != null);

        signedIn.openChat(new MessageTarget(bob, false));
        home.findViewById(R.id.more_click).performClick();
        SignedInRule.idle();
        View root = home.getWindow().getDecorView();
        layOut(root);
        find(root, "Quick reply").performClick();
        QuickReplyRootActivity replies = Robolectric.buildActivity(QuickReplyRootActivity.class, started(home, QuickReplyRootActivity.class)).setup().get();
        signedIn.settle();
        View pager = replies.findViewById(R.id.qr_viewpager);
        SignedInRule.waitFor("the keyword's row", () -> {
            layOut(pager);
            return find(pager, "omw") != null;
        });
        View row = find(pager, "omw");
        while (row.getId() != R.id.keyword_item_root) row = (View) row.getParent();
        row.performClick();

        Intent page = started(replies, QuickReplyMessageActivity.class);
        assertEquals("omw", ((RowQRKeyword) page.getSerializableExtra("extra_qr_keyword")).name);
        assertEquals("quick_reply_dialogid_k1", page.getStringExtra("extra_dialog_id"));
        QRTargetDialogInfo target = (QRTargetDialogInfo) page.getSerializableExtra("extra_target_dialog_info");
        assertEquals(Store.privateDialogId(signedIn.userId, bob), target.getDialogId());
        assertEquals(bob, target.getTargetId());
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !screen.getName().equals(next.getComponent().getClassName())) next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " started", next);
        return next;
    }

    private static View find(View view, String text) {
        if (view instanceof RecyclerView) layOut(view);
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
