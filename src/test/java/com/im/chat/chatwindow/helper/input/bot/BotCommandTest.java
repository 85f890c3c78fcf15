package com.im.chat.chatwindow.helper.input.bot;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.BotCommand;
import im.BotCommands;
import im.Contact;
import im.notif.ContactUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Use bot commands: in the chat with a bot, typing "/" lists the bot's commands above the input; a
 * tap on one puts it in the input.
 */
@RunWith(RobolectricTestRunner.class)
public class BotCommandTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static BotView find(View root) {
        if (root instanceof BotView) return (BotView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                BotView found = find(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void slashListsTheBotsCommandsAndATapInsertsOne() throws Exception {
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
        MainActivity home = signedIn.home;
        InputPanelEditText edit = home.findViewById(R.id.edit);
        edit.setText("/");
        SignedInRule.idle();
        BotView list = find(home.getWindow().getDecorView());
        SignedInRule.waitFor("the command list", () -> list.getVisibility() == View.VISIBLE && list.hasCommands());
        View root = home.getWindow().getDecorView();
        // The list lays out its rows on the phone-sized screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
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
    }

    private static boolean containsText(View root, String text) {
        if (root instanceof TextView) return text.contentEquals(((TextView) root).getText());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (containsText(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }
}
