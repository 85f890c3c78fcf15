package com.im.chat.qiuckreply;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.QuickReplyMessageActivity;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.chat.chatwindow.list.ChatListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Write quick-reply templates in a chat-like page: a keyword added on the quick-reply page opens its
 * own page, where a typed text and Send keep it on the server as that keyword's reply: its row there
 * is sent, not failed.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickReplyTemplateTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void sentTextBecomesTheKeywordsReply() throws Exception {
        String self = "C-" + signedIn.userId + "-" + signedIn.userId;
        QuickReplyRootActivity.start(signedIn.home, new QRTargetDialogInfo(signedIn.userId, self, 0L, false, 0L));
        QuickReplyRootActivity replies = Robolectric.buildActivity(QuickReplyRootActivity.class, started(signedIn.home, QuickReplyRootActivity.class)).setup().get();
        SignedInRule.idle();
        replies.findViewById(R.id.qr_add_keyword_view).performClick();
        SignedInRule.idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.qr_new_keyword_name_edit)).setText("thanks");
        editor.findViewById(R.id.qr_add_keyword_title_done).performClick();
        View pager = replies.findViewById(R.id.qr_viewpager);
        SignedInRule.waitFor("the new keyword's row", () -> ChatFixture.withText(pager, "thanks") != null);
        signedIn.settle();
        View row = ChatFixture.withText(pager, "thanks");
        while (row.getId() != R.id.keyword_item_root) row = (View) row.getParent();
        row.performClick();

        Intent open = started(replies, QuickReplyMessageActivity.class);
        QuickReplyMessageActivity page = Robolectric.buildActivity(QuickReplyMessageActivity.class, open).setup().get();
        signedIn.settle();
        com.zenlenix.BaseActivity.instance = page;
        ChatFixture.layOut(page);
        ((EditText) page.findViewById(R.id.edit)).setText("thank you, see you soon");
        SignedInRule.idle();
        page.findViewById(R.id.send_shadow).performClick();
        ChatListView list = ChatFixture.find(page.getWindow().getDecorView(), ChatListView.class);
        int[] hit = {-1};
        SignedInRule.waitFor("the reply kept on the server", () -> {
            for (hit[0] = list.size() - 1; hit[0] >= 0; hit[0]--) {
                if ("thank you, see you soon".equals(list.get(hit[0]).getContent().getRealShowText())) return !list.get(hit[0]).isSending();
            }
            return false;
        });
        assertFalse(list.get(hit[0]).isFailed());
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !screen.getName().equals(next.getComponent().getClassName())) next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " started", next);
        return next;
    }
}
