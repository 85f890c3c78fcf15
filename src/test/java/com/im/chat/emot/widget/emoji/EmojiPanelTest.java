package com.im.chat.emot.widget.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.emot.emoji.EmojiData;
import com.im.chat.emot.sticker.Recent;
import com.im.chat.emot.sticker.RecentEmojiStickerManager;
import com.im.chat.emot.widget.emoji.holder.EmojiHolder;
import com.im.chat.emot.widget.emoji.views.AutoScrollRecyclerView;
import com.im.chat.recent.MessageTarget;
import com.im.setting.appearance.AppearanceManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.SignedInRule;

/**
 * Pick and delete emoji in a chat: the emoji button opens the emoji panel with its page tabs below
 * (emoji, stickers, GIFs), the first emoji of its first row, tapped below the search field, goes into
 * the text field, twice (the second time as the recent emoji leading the row), and the panel's delete
 * key removes the last one again; an emoji tapped over text selected backwards replaces it. (The simple input box's panel; the fonts of the native graphics
 * draw emoji.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EmojiPanelTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void tappedEmojiIsTypedAndTheDeleteKeyRemovesIt() throws Exception {
        AppearanceManager.getInstance(signedIn.userId).setInputBoxStyle(1);
        signedIn.openChat(new MessageTarget(ChatFixture.addChat(signedIn, "Bob"), false));
        View root = signedIn.home.getWindow().getDecorView();
        Thread.sleep(510); // one tap per half second
        SignedInRule.tap(ChatFixture.withImage(root, R.drawable.brief_icon_show_emoj));
        EmojiPanelView panel = ChatFixture.find(root, EmojiPanelView.class);
        firstRow(root, panel); // the emoji loaded
        Rect shown = new Rect();
        panel.getGlobalVisibleRect(shown);

        TabLayout tabs = panel.findViewById(R.id.panel_tab);
        assertEquals(3, tabs.getTabCount());
        assertTrue("the tabs lie outside the panel", within(shown, tabs.getTabAt(2).view));
        tabs.getTabAt(1).view.performClick();
        assertEquals(1, ((ViewPager2) panel.findViewById(R.id.view_pager)).getCurrentItem());
        tabs.getTabAt(0).view.performClick();
        ChatFixture.layOut(root);

        EditText text = root.findViewById(R.id.brief_input_edit);
        View emoji = firstRow(root, panel);
        Object first = emoji.getTag();
        SignedInRule.tap(emoji);
        emoji = firstRow(root, panel); // the row again: the emoji tapped may lead it now, as a recent one
        Object second = emoji.getTag();
        SignedInRule.tap(emoji);
        assertEquals(first + "" + second, text.getText().toString());
        ChatFixture.layOut(root);
        View delete = panel.findViewById(R.id.iv_delete);
        assertTrue("the delete key lies outside the panel", within(shown, delete));
        SignedInRule.tap(delete);
        assertEquals(first, text.getText().toString());

        // Selected from its end back to its start, the text gives way to the emoji tapped.
        text.setSelection(text.length(), 0);
        emoji = firstRow(root, panel);
        Object third = emoji.getTag();
        SignedInRule.tap(emoji);
        assertEquals(third, text.getText().toString());

        // Each emoji stands on one page of the panel, once.
        Set<String> listed = new HashSet<>();
        for (String[] page : EmojiData.dataColored) {
            for (String each : page) assertTrue("listed twice: " + each, listed.add(each));
        }

        // The recent emoji keep at most 30: each new one past them pushes the oldest out.
        RecentEmojiStickerManager recents = RecentEmojiStickerManager.getInstance(signedIn.userId);
        for (int cp = 0x1F600; cp <= 0x1F61E; cp++) recents.addRecentEmoji(new Recent.Emoji(new String(Character.toChars(cp))));
        String last = new String(Character.toChars(0x1F61E));
        SignedInRule.waitFor("the last recent emoji", () -> recents.getRecentEmojis().size() >= 30
                && last.equals(recents.getRecentEmojis().get(0).getEmoji()));
        Thread.sleep(300); // any add still running
        assertEquals(30, recents.getRecentEmojis().size());
    }

    /** The first emoji of the grid's first row (the one nearest its top, below the search field). */
    private static View firstRow(View root, EmojiPanelView panel) throws InterruptedException {
        View[] emoji = {null};
        SignedInRule.waitFor("the emoji", () -> {
            ChatFixture.layOut(root);
            RecyclerView grid = ChatFixture.find(panel, AutoScrollRecyclerView.class);
            emoji[0] = null;
            for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                if (grid.getChildViewHolder(cell) instanceof EmojiHolder && cell.getTag() instanceof String
                        && (emoji[0] == null || cell.getTop() < emoji[0].getTop())) emoji[0] = cell;
            }
            return emoji[0] != null;
        });
        return emoji[0];
    }

    private static boolean within(Rect shown, View v) {
        Rect r = new Rect();
        return v.getGlobalVisibleRect(r) && shown.contains(r) && r.width() > 0;
    }
}
