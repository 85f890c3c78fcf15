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
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.main.MainActivity;
import com.zenlenix.database.RowQRKeyword;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import im.QuickReply;
import im.notif.QuickReplyUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Quick replies:
 * <ul>
 * <li>add a quick reply and use it in a chat: in Bob's chat, the "more" panel's Quick reply opens the user's quick
 * replies, empty ("No quick replies"); its shown "Add keyword" adds a keyword ("noted"), which is listed; the keyword
 * tapped opens its own page aimed at Bob's chat, where a typed text and Send keep it on the server as that keyword's
 * reply; the page's "Send to chat", confirmed, sends the reply to Bob;</li>
 * <li>manage quick replies, search: on the quick-reply page, the search field finds the keywords that match what is
 * typed.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class QuickReplyTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void addUseAndSearchQuickReplies() throws Exception {
        // Add a quick reply from the empty page and use it in a chat (was QuickReplyFromChatTest,
        // QuickReplyRootActivityTest and QuickReplyTemplateTest)
        addedOnTheEmptyPageAndSentToAChat();
        // Manage quick replies, search (was QuickReplySearchActivityTest)
        typedTextFindsItsKeyword();
    }

    private void addedOnTheEmptyPageAndSentToAChat() throws Exception {
        MainActivity home = signedIn.home;
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.openChat(new MessageTarget(bob, false));
        home.findViewById(R.id.more_click).performClick();
        SignedInRule.idle();
        View root = home.getWindow().getDecorView();
        layOut(root);
        ChatFixture.shown(root, "Quick reply").performClick();
        QuickReplyRootActivity replies = Robolectric.buildActivity(QuickReplyRootActivity.class, started(home, QuickReplyRootActivity.class)).setup().get();
        signedIn.settle();
        View page = replies.getWindow().getDecorView();
        SignedInRule.waitFor("the empty page", () -> ChatFixture.shown(page, replies.getString(R.string.quick_no_keyword)) != null);

        SignedInRule.tap(ChatFixture.shown(page, replies.getResources().getQuantityString(R.plurals.quick_reply_add_keywords, 1)));
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.qr_new_keyword_name_edit)).setText("noted");
        View sheet = editor.getWindow().getDecorView();
        layOut(sheet);
        SignedInRule.tap(ChatFixture.shown(sheet, replies.getString(R.string.done)));
        SignedInRule.waitFor("the sheet to close", () -> !editor.isShowing());
        SignedInRule.waitFor("the new keyword's row", () -> ChatFixture.shown(page, "noted") != null);
        signedIn.settle();
        SignedInRule.tap(ChatFixture.shown(page, "noted"));

        Intent open = started(replies, QuickReplyMessageActivity.class);
        assertEquals("noted", ((RowQRKeyword) open.getSerializableExtra("extra_qr_keyword")).name);
        QRTargetDialogInfo target = (QRTargetDialogInfo) open.getSerializableExtra("extra_target_dialog_info");
        assertEquals(Store.privateDialogId(signedIn.userId, bob), target.getDialogId());
        QuickReplyMessageActivity keywordPage = Robolectric.buildActivity(QuickReplyMessageActivity.class, open).setup().get();
        signedIn.settle();
        com.zenlenix.BaseActivity.instance = keywordPage;
        ChatFixture.layOut(keywordPage);
        ((EditText) keywordPage.findViewById(R.id.edit)).setText("thank you, see you soon");
        SignedInRule.idle();
        keywordPage.findViewById(R.id.send_shadow).performClick();
        ChatListView list = ChatFixture.find(keywordPage.getWindow().getDecorView(), ChatListView.class);
        int[] hit = {-1};
        SignedInRule.waitFor("the reply kept on the server", () -> {
            for (hit[0] = list.size() - 1; hit[0] >= 0; hit[0]--) {
                if ("thank you, see you soon".equals(list.get(hit[0]).getContent().getRealShowText())) return !list.get(hit[0]).isSending();
            }
            return false;
        });
        assertFalse(list.get(hit[0]).isFailed());

        // the reply sent to Bob's chat
        View keywordScreen = keywordPage.getWindow().getDecorView();
        SignedInRule.waitFor("Send to chat", () -> ChatFixture.shown(keywordScreen, keywordPage.getString(R.string.group_send_to_chats)) != null);
        SignedInRule.tap(ChatFixture.shown(keywordScreen, keywordPage.getString(R.string.group_send_to_chats)));
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layOut(confirm);
        SignedInRule.tap(ChatFixture.shown(confirm, keywordPage.getString(R.string.ok)));
        assertEquals("thank you, see you soon", ChatUploads.decrypted(signedIn, ChatUploads.sentMessages(signedIn, bob, 1).get(0)).getContent());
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
        SignedInRule.tap(ChatFixture.shown(root.getWindow().getDecorView(), root.getString(R.string.search)));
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
}
