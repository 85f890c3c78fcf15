package com.im.chat.qiuckreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.QuickReplyMessageActivity;
import com.im.chat.chatwindow.list.ChatListView;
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
import org.robolectric.shadows.ShadowDialog;

import im.QuickReply;
import im.notif.QuickReplyUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Quick replies:
 * <ul>
 * <li>pick a quick reply in a chat: in Bob's chat, the "more" panel's Quick reply opens the user's quick replies (synced
 * from another device), and a tap on a keyword opens that keyword's page aimed at Bob's chat;</li>
 * <li>manage quick replies, search: on the quick-reply page, the search field finds the keywords that match what is
 * typed;</li>
 * <li>manage quick replies: the user adds a keyword ("noted") from the quick-reply page of a chat; it is saved on the
 * server and listed;</li>
 * <li>write quick-reply templates in a chat-like page: a keyword added on the quick-reply page ("cheers") opens its own
 * page, where a typed text and Send keep it on the server as that keyword's reply: its row there is sent, not
 * failed.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class QuickReplyTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void pickSearchAddAndWriteQuickReplies() throws Exception {
        // Pick a quick reply in a chat (was QuickReplyFromChatTest)
        aKeywordPickedInAChatOpensItsPageForThatChat();
        // Manage quick replies, search; the same sync again, with one more keyword (was QuickReplySearchActivityTest)
        typedTextFindsItsKeyword();
        // Manage quick replies, a keyword added, "noted" ("thanks" is synced above) (was QuickReplyRootActivityTest)
        addedKeywordIsListed();
        // Write quick-reply templates, for another new keyword (was QuickReplyTemplateTest)
        sentTextBecomesTheKeywordsReply();
    }

    private void addedKeywordIsListed() throws Exception {
        String self = "C-" + signedIn.userId + "-" + signedIn.userId;
        QuickReplyRootActivity.start(signedIn.home, new QRTargetDialogInfo(signedIn.userId, self, 0L, false, 0L));
        Intent started = shadowOf(signedIn.home).getNextStartedActivity();
        while (started != null && !QuickReplyRootActivity.class.getName().equals(started.getComponent().getClassName())) started = shadowOf(signedIn.home).getNextStartedActivity();
        assertNotNull(started);
        QuickReplyRootActivity screen = Robolectric.buildActivity(QuickReplyRootActivity.class, started).setup().get();
        SignedInRule.idle();
        screen.findViewById(R.id.qr_add_keyword_view).performClick();
        SignedInRule.idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.qr_new_keyword_name_edit)).setText("noted");
        editor.findViewById(R.id.qr_add_keyword_title_done).performClick();

        SignedInRule.waitFor("the sheet to close", () -> !editor.isShowing());
        View pager = screen.findViewById(R.id.qr_viewpager);
        SignedInRule.waitFor("the new keyword's row", () -> {
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 1920);
            return find(pager, "noted") != null;
        });
    }

    private static TextView find(View view, String text) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void sentTextBecomesTheKeywordsReply() throws Exception {
        String self = "C-" + signedIn.userId + "-" + signedIn.userId;
        QuickReplyRootActivity.start(signedIn.home, new QRTargetDialogInfo(signedIn.userId, self, 0L, false, 0L));
        QuickReplyRootActivity replies = Robolectric.buildActivity(QuickReplyRootActivity.class, started(signedIn.home, QuickReplyRootActivity.class)).setup().get();
        SignedInRule.idle();
        replies.findViewById(R.id.qr_add_keyword_view).performClick();
        SignedInRule.idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.qr_new_keyword_name_edit)).setText("cheers");
        editor.findViewById(R.id.qr_add_keyword_title_done).performClick();
        View pager = replies.findViewById(R.id.qr_viewpager);
        SignedInRule.waitFor("the new keyword's row", () -> ChatFixture.withText(pager, "cheers") != null);
        signedIn.settle();
        View row = ChatFixture.withText(pager, "cheers");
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

    private void typedTextFindsItsKeyword() throws Exception {
        long now = System.currentTimeMillis();
        signedIn.server.push(signedIn.userId, -1, 190, QuickReplyUpdatedNotif.newBuilder()
                .addItems(QuickReply.newBuilder().setCategory(QuickReply.Category.newBuilder().setCategoryId("c1").setName("Daily").setOrder(1).setUpdateTime(now)))
                .addItems(QuickReply.newBuilder().setKeyword(QuickReply.Keyword.newBuilder().setKeywordId("k1").setCategoryId("c1").setName("omw").setOrder(1).setUpdateTime(now)))
                .addItems(QuickReply.newBuilder().setKeyword(QuickReply.Keyword.newBuilder().setKeywordId("k2").setCategoryId("c1").setName("thanks").setOrder(2).setUpdateTime(now)))
                .build());
        SignedInRule.waitFor("the synced quick replies", () -> QuickReplyMan.getInstance(signedIn.userId).getCategory("c1") != null);

        String self = "C-" + signedIn.userId + "-" + signedIn.userId;
        QuickReplyRootActivity.start(signedIn.home, new QRTargetDialogInfo(signedIn.userId, self, 0L, false, 0L));
        QuickReplyRootActivity root = Robolectric.buildActivity(QuickReplyRootActivity.class, started(signedIn.home, QuickReplyRootActivity.class)).setup().get();
        signedIn.settle();
        root.findViewById(R.id.qr_search_edit).performClick();
        QuickReplySearchActivity search = Robolectric.buildActivity(QuickReplySearchActivity.class, started(root, QuickReplySearchActivity.class)).setup().get();
        ((EditText) findMatch(search.findViewById(R.id.qr_search_input), EditText.class)).setText("om");

        View results = search.findViewById(R.id.qr_search_result_view);
        SignedInRule.waitFor("the matching keyword", () -> {
            layOut(results);
            return findMatch(results, "omw") != null;
        });
        assertEquals(null, findMatch(results, "thanks"));
    }

    private static View findMatch(View view, Object what) {
        if (view instanceof RecyclerView) layOut(view);
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && String.valueOf(((TextView) view).getText()).equals(what)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findMatch(((ViewGroup) view).getChildAt(i), what);
            if (found != null) return found;
        }
        return null;
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private void aKeywordPickedInAChatOpensItsPageForThatChat() throws Exception {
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
        findView(root, "Quick reply").performClick();
        QuickReplyRootActivity replies = Robolectric.buildActivity(QuickReplyRootActivity.class, started(home, QuickReplyRootActivity.class)).setup().get();
        signedIn.settle();
        View pager = replies.findViewById(R.id.qr_viewpager);
        SignedInRule.waitFor("the keyword's row", () -> {
            layOut(pager);
            return findView(pager, "omw") != null;
        });
        View row = findView(pager, "omw");
        while (row.getId() != R.id.keyword_item_root) row = (View) row.getParent();
        row.performClick();

        Intent page = started(replies, QuickReplyMessageActivity.class);
        assertEquals("omw", ((RowQRKeyword) page.getSerializableExtra("extra_qr_keyword")).name);
        assertEquals("quick_reply_dialogid_k1", page.getStringExtra("extra_dialog_id"));
        QRTargetDialogInfo target = (QRTargetDialogInfo) page.getSerializableExtra("extra_target_dialog_info");
        assertEquals(Store.privateDialogId(signedIn.userId, bob), target.getDialogId());
        assertEquals(bob, target.getTargetId());
    }

    private static View findView(View view, String text) {
        if (view instanceof RecyclerView) layOut(view);
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

}
