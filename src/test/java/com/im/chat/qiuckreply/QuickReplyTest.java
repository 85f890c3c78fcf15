package com.im.chat.qiuckreply;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.QuickReplyMessageActivity;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.qiuckreply.customui.QRKeywordListView;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.chat.recent.MessageTarget;
import com.im.clouddrive.DriveFixture;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.main.MainActivity;
import com.zenlenix.database.RowQRKeyword;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import im.QuickReply;
import im.notif.QuickReplyUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Quick replies:
 * <ul>
 * <li>add quick replies and use them in a chat: in Bob's chat, the "more" panel's Quick reply opens the user's quick
 * replies, empty ("No quick replies"); its shown "Add keyword" adds two keywords ("eta", "addr"), which are listed; a
 * keyword tapped opens its own page aimed at Bob's chat, where "Add reply" shows the message field and its send button:
 * two replies typed and sent there are kept on the server as that keyword's replies and listed, and the page draws;
 * "Done", then the page's "Send to chats", confirmed, sends both replies to Bob;</li>
 * <li>manage quick replies, search: on the quick-reply page, the search field finds the keywords that match what is
 * typed;</li>
 * <li>delete a keyword: in edit mode, a keyword's delete icon, confirmed, takes the keyword off the list.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickReplyTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void addUseAndSearchQuickReplies() throws Exception {
        // Add a quick reply from the empty page and use it in a chat (was QuickReplyFromChatTest,
        // QuickReplyRootActivityTest and QuickReplyTemplateTest)
        addedOnTheEmptyPageAndSentToAChat();
        // Manage quick replies, search (was QuickReplySearchActivityTest)
        typedTextFindsItsKeyword();
        // Delete a keyword in edit mode
        deletedKeywordLeavesTheList();
    }

    private void addedOnTheEmptyPageAndSentToAChat() throws Exception {
        MainActivity home = signedIn.home;
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.openChat(new MessageTarget(bob, false));
        View root = home.getWindow().getDecorView();
        layOut(root);
        SignedInRule.tap(ChatFixture.onScreen(home.findViewById(R.id.more_click)));
        SignedInRule.tap(ChatFixture.shown(root, "Quick reply"));
        QuickReplyRootActivity replies = Robolectric.buildActivity(QuickReplyRootActivity.class, DriveFixture.next(home, QuickReplyRootActivity.class)).setup().get();
        signedIn.settle();
        View page = replies.getWindow().getDecorView();
        SignedInRule.waitFor("the empty page", () -> ChatFixture.shown(page, replies.getString(R.string.quick_no_keyword)) != null);

        for (String keyword : new String[] {"eta", "addr"}) {
            SignedInRule.tap(ChatFixture.shown(page, replies.getResources().getQuantityString(R.plurals.quick_reply_add_keywords, 1)));
            Dialog editor = ShadowDialog.getLatestDialog();
            View sheet = editor.getWindow().getDecorView();
            layOut(sheet);
            ((EditText) ChatFixture.onScreen(editor.findViewById(R.id.qr_new_keyword_name_edit))).setText(keyword);
            SignedInRule.tap(ChatFixture.shown(sheet, replies.getString(R.string.done)));
            SignedInRule.waitFor("the sheet to close", () -> !editor.isShowing());
            SignedInRule.waitFor("the new keyword's row", () -> ChatFixture.shown(page, keyword) != null);
            signedIn.settle();
        }
        SignedInRule.tap(ChatFixture.shown(page, "addr"));

        Intent open = DriveFixture.next(replies, QuickReplyMessageActivity.class);
        assertEquals("addr", ((RowQRKeyword) open.getSerializableExtra("extra_qr_keyword")).name);
        QRTargetDialogInfo target = (QRTargetDialogInfo) open.getSerializableExtra("extra_target_dialog_info");
        assertEquals(Store.privateDialogId(signedIn.userId, bob), target.getDialogId());
        QuickReplyMessageActivity keywordPage = Robolectric.buildActivity(QuickReplyMessageActivity.class, open).setup().get();
        signedIn.settle();
        com.zenlenix.BaseActivity.instance = keywordPage;
        View keywordScreen = keywordPage.getWindow().getDecorView();
        SignedInRule.tap(ChatFixture.shown(keywordScreen, keywordPage.getString(R.string.quick_add_reply)));
        // typed and sent on the keyword's page, each reply is kept on the server and listed there
        ChatListView list = ChatFixture.find(keywordScreen, ChatListView.class);
        List<String> typed = new ArrayList<>();
        for (String text : new String[] {"Flat 4B, Linden Court", "ring twice"}) {
            layOut(keywordScreen);
            SignedInRule.tap(ChatFixture.onScreen(keywordPage.findViewById(R.id.edit)));
            ((EditText) keywordPage.findViewById(R.id.edit)).setText(text);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            layOut(keywordScreen);
            SignedInRule.tap(ChatFixture.onScreen(keywordPage.findViewById(R.id.send_shadow)));
            typed.add(text);
            SignedInRule.waitFor("the replies kept on the server and listed", () -> keptReplies(list).equals(typed));
        }
        // the page, its tip row (an action row) and the replies drawn as a phone draws them
        layOut(keywordScreen);
        keywordScreen.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));

        // "Done", then the replies sent to Bob's chat
        SignedInRule.tap(ChatFixture.shown(keywordScreen, keywordPage.getString(R.string.done)));
        SignedInRule.waitFor("Send to chats", () -> ChatFixture.shown(keywordScreen, keywordPage.getString(R.string.group_send_to_chats)) != null);
        SignedInRule.tap(ChatFixture.shown(keywordScreen, keywordPage.getString(R.string.group_send_to_chats)));
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layOut(confirm);
        SignedInRule.tap(ChatFixture.shown(confirm, keywordPage.getString(R.string.ok)));
        // each reply goes as a message of its own (the server may take them in either order)
        Set<String> sent = new HashSet<>();
        for (im.Message message : ChatUploads.sentMessages(signedIn, bob, 2)) sent.add(ChatUploads.decrypted(signedIn, message).getContent());
        assertEquals(new HashSet<>(typed), sent);
    }

    /** The texts of the list's rows that the server kept, oldest first. */
    private static List<String> keptReplies(ChatListView list) {
        List<String> kept = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            String text = list.get(i).getContent().getRealShowText();
            if (text != null && !list.get(i).isSending() && !list.get(i).isFailed()) kept.add(text);
        }
        return kept;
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
        QuickReplyRootActivity root = Robolectric.buildActivity(QuickReplyRootActivity.class, DriveFixture.next(signedIn.home, QuickReplyRootActivity.class)).setup().get();
        signedIn.settle();
        SignedInRule.tap(ChatFixture.shown(root.getWindow().getDecorView(), root.getString(R.string.search)));
        QuickReplySearchActivity search = Robolectric.buildActivity(QuickReplySearchActivity.class, DriveFixture.next(root, QuickReplySearchActivity.class)).setup().get();
        ((EditText) findMatch(search.findViewById(R.id.qr_search_input), EditText.class)).setText("om");

        View results = search.findViewById(R.id.qr_search_result_view);
        SignedInRule.waitFor("the matching keyword", () -> {
            layOut(results);
            return findMatch(results, "omw") != null;
        });
        assertEquals(null, findMatch(results, "thanks"));
    }

    private void deletedKeywordLeavesTheList() throws Exception {
        QuickReplyRootActivity.start(signedIn.home, new QRTargetDialogInfo(signedIn.userId, "C-" + signedIn.userId + "-" + signedIn.userId, 0L, false, 0L));
        QuickReplyRootActivity root = Robolectric.buildActivity(QuickReplyRootActivity.class, DriveFixture.next(signedIn.home, QuickReplyRootActivity.class)).setup().get();
        signedIn.settle();
        View page = root.getWindow().getDecorView();
        SignedInRule.waitFor("the keywords", () -> ChatFixture.shown(page, "eta") != null);
        View row = ChatFixture.shown(page, "eta");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // the keyword list's part of the toolbar's Edit (its shaking tabs never let the looper idle)
        ((QRKeywordListView) row.getParent().getParent()).setEditMode(true);
        SignedInRule.idle();
        for (row = ChatFixture.shown(page, "eta"); !(row.getParent() instanceof RecyclerView); ) row = (View) row.getParent();
        RecyclerView list = (RecyclerView) row.getParent();
        SignedInRule.tap(row.findViewById(R.id.category_item_delete));
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layOut(confirm);
        SignedInRule.tap(ChatFixture.shown(confirm, root.getString(R.string.common_confirm)));
        SignedInRule.waitFor("the keyword gone from the list", () -> ChatFixture.shown(page, "eta") == null);
        signedIn.settle();
        assertEquals(null, ChatFixture.shown(page, "eta"));
        // one row left, "addr" (the list kept "eta", so a second "addr" row was bound in its place)
        layOut(page);
        assertEquals(1, list.getChildCount());
        assertEquals("addr", ((TextView) ChatFixture.shown(list, "addr")).getText().toString());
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
