package com.im.chat.chatwindow.helper.input;

import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.ChatEmojiStickerSuggestView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.MainActivity;
import im.BotCommand;
import im.BotCommands;
import im.Contact;
import im.Message;
import im.StickerPack;
import im.notif.ContactUpdatedNotif;
import im.notif.StickerPacksUpdatedNotif;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import stubs.server.SignedInRule;
import stubs.server.Store;
import com.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.im.chat.chatwindow.helper.input.ait.AitView;
import com.im.chat.chatwindow.helper.input.bot.BotView;

/**
 * What the composer suggests above the input as the user types, three jobs in one session:
 * mention people (in a group chat, typing '@' lists the group's other members; tapping one puts "@name " in the
 * input as a mention of that user);
 * use bot commands (in the chat with a bot, typing "/" lists the bot's commands above the input; a tap on one puts it
 * in the input);
 * get sticker suggestions (short text typed in a chat's composer that a sticker of the user's packs hints at, "kitty"
 * in "Cats", shows that sticker in the suggestion strip above the input; a tap on it sends it to the chat, Carol's,
 * as a sticker message and empties the input).
 */
@RunWith(RobolectricTestRunner.class)
public class ComposerSuggestionsTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View rowShowing(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowShowing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean containsText(View root, String text) {
        if (root instanceof TextView) return text.contentEquals(((TextView) root).getText());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (containsText(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static View stickerCell(View v) {
        if (v.getTag(R.id.tag_sticker_key) instanceof StickerInfo) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = stickerCell(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Closes the open chat page: back to the home page. */
    private void closeChat() throws InterruptedException {
        signedIn.settle();
        signedIn.home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(signedIn.home.getVFragment() instanceof ChatWindowFragment));
    }

    @Test
    public void mentionsBotCommandsAndStickerSuggestions() throws Exception {
        // Mention people: '@' in a group chat lists the members; a tap inserts the mention.
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, bob).getId());
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(gid, true));
        SignedInRule.idle();
        InputPanelEditText input = home.findViewById(R.id.edit);
        input.setText("hi @");
        input.setSelection(4);
        // The members are looked up 150 ms after the last edit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AitView members = find(home.getWindow().getDecorView(), AitView.class);
        SignedInRule.waitFor("the member list", () -> members != null && members.hasItems());
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View row = rowShowing(members, "Bob");
        assertNotNull("Bob is not listed", row);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        SignedInRule.idle();
        Editable text = input.getText();
        assertEquals("hi @Bob ", text.toString());
        AitHelper.AitSpan[] spans = text.getSpans(0, text.length(), AitHelper.AitSpan.class);
        assertEquals(1, spans.length);
        assertEquals(bob, spans[0].userId);
        assertFalse("the list stays open", members.hasItems());

        // Use bot commands: '/' in the bot's chat (the group's closed first) lists its commands; a tap inserts one.
        closeChat();
        int bot = ChatFixture.addChat(signedIn, "Helper");
        // The bot's user record carries its commands, as the server tells the app of a bot contact.
        Store store = signedIn.server.store;
        Contact contact;
        synchronized (store) {
            BotCommands commands = BotCommands.newBuilder().addCommands(BotCommand.newBuilder().setCmd("start").setDesc("Start over"))
                    .addCommands(BotCommand.newBuilder().setCmd("help").setDesc("What I can do")).build();
            contact = Contact.newBuilder().setUser(store.user(bot).toBuilder().setCommands(commands).setUpdateTime(store.tick()))
                    .setUpdateTime(store.tick()).build();
            store.account(signedIn.userId).contacts.put(bot, contact);
        }
        signedIn.server.push(signedIn.userId, -1, 51, ContactUpdatedNotif.newBuilder().setContact(contact).build());
        SignedInRule.waitFor("the bot's commands", () -> {
            ContactBean bean = ContactManager.getInstance(signedIn.userId).getContactByUserId(bot);
            return bean != null && bean.getBotCommands() != null && bean.getBotCommands().getCommandsCount() == 2;
        });
        signedIn.openChat(new MessageTarget(bot, false));
        InputPanelEditText edit = home.findViewById(R.id.edit);
        edit.setText("/");
        SignedInRule.idle();
        BotView list = find(home.getWindow().getDecorView(), BotView.class);
        SignedInRule.waitFor("the command list", () -> list.getVisibility() == View.VISIBLE && list.hasCommands());
        View page = home.getWindow().getDecorView();
        // The list lays out its rows on the phone-sized screen.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        assertEquals(2, rows.getChildCount());
        View help = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (containsText(rows.getChildAt(i), "/help")) help = rows.getChildAt(i);
        }
        help.performClick();
        SignedInRule.idle();
        assertEquals("/help", edit.getText().toString());

        // Get sticker suggestions: "kitty" in Carol's chat (the bot's closed first) suggests the Cats sticker; a tap sends it.
        closeChat();
        int carol = ChatFixture.addChat(signedIn, "Carol");
        StickerPack.Builder cats = StickerPack.newBuilder().setStickerPackId(7001).setName("Cats").setLink("cats").setLastUpdated(1);
        cats.addStickers(im.Sticker.newBuilder().setStickerFileId("cat1").setStickerPackId(7001).setWidth(256).setHeight(256).setFileType("webp").setHint("kitty"));
        synchronized (signedIn.server.store) {
            signedIn.server.store.stickerCatalogue.put(7001, cats.build());
            signedIn.server.store.account(signedIn.userId).stickerPacks.add(7001);
        }
        SignedInRule.waitFor("the Cats pack", () -> {
            signedIn.server.push(signedIn.userId, -1, 91, StickerPacksUpdatedNotif.newBuilder().addStickerPackId(7001).build());
            // searched once the pack is marked as the user's
            java.util.List<com.im.chat.emot.sticker.StickerPackInfo> packs = UserStickerManager.getInstance(signedIn.userId).getMyStickerPacks();
            return !packs.isEmpty() && packs.get(0).isPending();
        });
        signedIn.openChat(new MessageTarget(carol, false));
        View chat = signedIn.home.getWindow().getDecorView();
        InputPanelEditText composer = chat.findViewById(R.id.edit);
        composer.setText("kitty");
        View[] cell = {null};
        SignedInRule.waitFor("the suggested sticker", () -> {
            ChatFixture.layOut(chat);
            ChatEmojiStickerSuggestView strip = ChatFixture.find(chat, ChatEmojiStickerSuggestView.class);
            return strip != null && strip.getVisibility() == View.VISIBLE && (cell[0] = stickerCell(strip)) != null;
        });
        assertEquals("cat1", ((StickerInfo) cell[0].getTag(R.id.tag_sticker_key)).getFileId());
        cell[0].performClick();
        String dialog = Store.privateDialogId(signedIn.userId, carol);
        Message[] sent = {null};
        SignedInRule.waitFor("the sticker message on the server", () -> {
            synchronized (signedIn.server.store) {
                Store.Chat one = signedIn.server.store.chats.get(dialog);
                return one != null && !one.messages.isEmpty() && (sent[0] = one.messages.lastEntry().getValue()).getSender() == signedIn.userId;
            }
        });
        assertEquals("", composer.getText().toString());
    }
}
