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
import com.im.chat.emot.widget.emoji.holder.EmojiHolder;
import com.im.chat.emot.widget.emoji.views.AutoScrollRecyclerView;
import com.im.chat.recent.MessageTarget;
import com.im.setting.appearance.AppearanceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.SignedInRule;

/**
 * Pick and delete emoji in a chat: the emoji button opens the emoji panel with its page tabs below
 * (emoji, stickers, GIFs), a tapped emoji goes into the text field and the panel's delete key
 * removes it again. (The simple input box's panel; the fonts of the native graphics draw emoji.)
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
        root.findViewById(R.id.brief_input_emoj_icon).performClick();
        EmojiPanelView panel = ChatFixture.find(root, EmojiPanelView.class);
        View[] emoji = {null};
        SignedInRule.waitFor("the emoji", () -> {
            ChatFixture.layOut(root);
            RecyclerView grid = ChatFixture.find(panel, AutoScrollRecyclerView.class);
            for (int i = 0; emoji[0] == null && grid != null && i < grid.getChildCount(); i++) {
                if (grid.getChildViewHolder(grid.getChildAt(i)) instanceof EmojiHolder && grid.getChildAt(i).getTag() instanceof String) emoji[0] = grid.getChildAt(i);
            }
            return emoji[0] != null;
        });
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
        emoji[0].performClick();
        assertEquals(emoji[0].getTag(), text.getText().toString());
        View delete = panel.findViewById(R.id.iv_delete);
        assertTrue("the delete key lies outside the panel", within(shown, delete));
        delete.performClick();
        assertEquals("", text.getText().toString());
    }

    private static boolean within(Rect shown, View v) {
        Rect r = new Rect();
        return v.getGlobalVisibleRect(r) && shown.contains(r) && r.width() > 0;
    }
}
