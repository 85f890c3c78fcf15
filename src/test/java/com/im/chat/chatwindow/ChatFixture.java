package com.im.chat.chatwindow;

import com.google.protobuf.ByteString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationFragment;
import com.im.chat.recent.folder.FolderMainFragment;
import com.im.chat.recent.MessageTarget;
import com.im.contact.ContactManager;
import com.im.main.MainActivity;
import com.lorrotor.ui.fits.FitsMode;

import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import im.Contact;
import im.Dialog;
import im.Key;
import im.Message;
import im.content.Content;
import im.content.FileInfo;
import im.content.Text;
import im.notif.MessageCreatedNotif;
import im.notif.ContactUpdatedNotif;
import im.notif.DialogUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/** Test helper for the chat window, chat list and search tests: another user on the IM server replacement and a private chat with them. */
public final class ChatFixture {
    /** The other users' identity key pairs, with which their messages are signed. */
    private static final Map<Integer, ECKeyPair> KEYS = new HashMap<>();

    private ChatFixture() {
    }

    /** A new user who is a contact of the signed-in user, and a private chat with them that the server announces; returns the other user's id. */
    public static int addChat(SignedInRule rule, String name) throws InterruptedException {
        Store store = rule.server.store;
        Dialog dialog;
        Contact contact;
        int other;
        synchronized (store) {
            Store.Account a = new Store.Account();
            a.id = other = store.nextUid++;
            a.name = name;
            // A real account has an identity key: messages to it are encrypted for its key bundle.
            ECKeyPair key = Curve.generateKeyPair();
            KEYS.put(a.id, key);
            a.ikey = Key.newBuilder().setPk(ByteString.copyFrom(key.getPublicKey().serialize())).setVer(1).build();
            a.updateTime = store.tick();
            store.accounts.put(a.id, a);
            contact = Contact.newBuilder().setUser(store.user(a.id)).setUpdateTime(store.tick()).build();
            store.account(rule.userId).contacts.put(a.id, contact);
            Store.Chat chat = new Store.Chat();
            chat.id = Store.privateDialogId(rule.userId, a.id);
            chat.members.add(rule.userId);
            chat.members.add(a.id);
            chat.updateTime = store.tick();
            store.chats.put(chat.id, chat);
            dialog = Dialog.newBuilder().setDialogId(chat.id).setTargetId(a.id).setUpdateTime(chat.updateTime).build();
        }
        SignedInRule.waitFor("online", () -> rule.server.online(rule.userId));
        rule.server.push(rule.userId, -1, 51, ContactUpdatedNotif.newBuilder().setContact(contact).build());
        rule.server.push(rule.userId, -1, 67, DialogUpdatedNotif.newBuilder().setDialog(dialog).build());
        SignedInRule.waitFor("contact " + name, () -> ContactManager.getInstance(rule.userId).getAnyContact(other) != null);
        String dialogId = dialog.getDialogId();
        SignedInRule.waitFor("the chat with " + name, () -> com.im.chat.recent.ConversationRouter.getInstance(rule.userId).getConversation(dialogId, false) != null);
        return other;
    }

    /**
     * A text message from the other user in the private chat, as their device sends it unencrypted
     * (key version 0) and signed with their identity key, and the push that tells the signed-in user;
     * returns its message id.
     */
    public static int receive(SignedInRule rule, int from, String text) throws Exception {
        return receive(rule, from, text, false);
    }

    /** receive, with or without a request for a read receipt. */
    static int receive(SignedInRule rule, int from, String text, boolean receipt) throws Exception {
        Message m = stored(rule, from, text, receipt);
        rule.server.push(rule.userId, -1, 62, MessageCreatedNotif.newBuilder().setMessage(m).build());
        return m.getMessageId();
    }

    /** The text message of receive on the server, not yet pushed. */
    public static Message stored(SignedInRule rule, int from, String text, boolean receipt) throws Exception {
        Store store = rule.server.store;
        Message m;
        synchronized (store) {
            ECKeyPair key = KEYS.get(from);
            if (key == null) {
                KEYS.put(from, key = Curve.generateKeyPair());
                store.account(from).ikey = Key.newBuilder().setPk(ByteString.copyFrom(key.getPublicKey().serialize())).setVer(1).build();
            }
            byte[] content = Content.newBuilder().setText(Text.newBuilder().setText(text)).build().toByteArray();
            Store.Chat chat = store.chats.get(Store.privateDialogId(rule.userId, from));
            m = Message.newBuilder().setDialogId(chat.id).setMessageId(++chat.lastId).setClientMessageId(from + "_1_" + chat.lastId + "_0")
                    .setSender(from).setSenderDeviceId(1).setSenderIkeyVer(1).setContentFormatVer(2).setTimestamp(store.tick())
                    .setContent(ByteString.copyFrom(content)).setSignature(ByteString.copyFrom(Curve.calculateSignature(key.getPrivateKey(), content)))
                    .setNeedReceipt(receipt).build();
            chat.messages.put(m.getMessageId(), m);
            chat.updateTime = m.getTimestamp();
        }
        return m;
    }

    /**
     * A message of another kind (a poll, a lottery, ...) from the other user in the private chat, as their
     * device sends it unencrypted and signed: this content, with what the server adds to the message (the
     * builder has its dialog and message id); returns the message as the server keeps it.
     */
    public static Message receive(SignedInRule rule, int from, Content content, java.util.function.UnaryOperator<Message.Builder> server) throws Exception {
        Store store = rule.server.store;
        Message m;
        synchronized (store) {
            ECKeyPair key = KEYS.get(from);
            byte[] bytes = content.toByteArray();
            Store.Chat chat = store.chats.get(Store.privateDialogId(rule.userId, from));
            m = server.apply(Message.newBuilder().setDialogId(chat.id).setMessageId(++chat.lastId).setClientMessageId(from + "_1_" + chat.lastId + "_0")
                    .setSender(from).setSenderDeviceId(1).setSenderIkeyVer(1).setContentFormatVer(5).setTimestamp(store.tick())
                    .setContent(ByteString.copyFrom(bytes)).setSignature(ByteString.copyFrom(Curve.calculateSignature(key.getPrivateKey(), bytes)))).build();
            chat.messages.put(m.getMessageId(), m);
            chat.updateTime = m.getTimestamp();
        }
        rule.server.push(rule.userId, -1, 62, MessageCreatedNotif.newBuilder().setMessage(m).build());
        return m;
    }

    /**
     * Texts from the other user in a group's chat on the server, as their device sent them there (unencrypted and
     * signed, with no push): each goes through the private chat first for its signature, then into the group's chat.
     */
    public static void postInGroup(SignedInRule rule, int from, int gid, String... texts) throws Exception {
        for (String text : texts) {
            int id = receive(rule, from, text);
            synchronized (rule.server.store) {
                Store.Chat group = rule.server.store.chats.get("G-" + gid);
                Message m = rule.server.store.chats.get(Store.privateDialogId(rule.userId, from)).messages.get(id).toBuilder()
                        .setDialogId(group.id).setMessageId(++group.lastId).build();
                group.messages.put(m.getMessageId(), m);
            }
        }
    }

    /**
     * A combined (merged) message from the other user in the private chat: a bundle of their own
     * earlier messages with these texts, each as their device signed it; returns its message id.
     */
    public static int receiveCombined(SignedInRule rule, int from, String... texts) throws Exception {
        Store store = rule.server.store;
        Message m;
        synchronized (store) {
            ECKeyPair key = KEYS.get(from);
            Store.Chat chat = store.chats.get(Store.privateDialogId(rule.userId, from));
            Message.Builder bundle = Message.newBuilder().setType(Message.Type.COMBINED_MESSAGES).setTotalCombinedMessages(texts.length);
            for (int i = 0; i < texts.length; i++) {
                byte[] content = Content.newBuilder().setText(Text.newBuilder().setText(texts[i])).build().toByteArray();
                bundle.addCombinedMessages(Message.newBuilder().setDialogId(chat.id).setMessageId(100 + i).setSender(from).setSenderDeviceId(1)
                        .setSenderIkeyVer(1).setContentFormatVer(2).setTimestamp(store.tick()).setContent(ByteString.copyFrom(content))
                        .setSignature(ByteString.copyFrom(Curve.calculateSignature(key.getPrivateKey(), content))));
            }
            m = bundle.setDialogId(chat.id).setMessageId(++chat.lastId).setClientMessageId(from + "_1_" + chat.lastId + "_0")
                    .setSender(from).setSenderDeviceId(1).setSenderIkeyVer(1).setContentFormatVer(2).setTimestamp(store.tick()).build();
            chat.messages.put(m.getMessageId(), m);
            chat.updateTime = m.getTimestamp();
        }
        rule.server.push(rule.userId, -1, 62, MessageCreatedNotif.newBuilder().setMessage(m).build());
        return m.getMessageId();
    }

    /** A received attachment's file: a 2 KB file with a zero key. */
    public static FileInfo file(String id, String name) {
        return FileInfo.newBuilder().setId(id).setName(name).setSize(2048).setKey(ByteString.copyFrom(new byte[16])).setVersion(1).build();
    }

    /**
     * Waits until these received messages are stored on the device, as they are by the time its user opens their chat.
     */
    public static void arrived(SignedInRule rule, Message... messages) throws InterruptedException {
        ImMessageCache cache = ImMessageCache.getInstance(rule.userId);
        for (Message m : messages) SignedInRule.waitFor("message " + m.getMessageId() + " on the device", () -> cache.getMsgByServerIdOrDb(m.getDialogId(), m.getMessageId()) != null);
    }

    /** receive, then waits until the chat list shows the message decrypted in the other user's row. */
    public static int received(SignedInRule rule, int from, String name, String text) throws Exception {
        int id = receive(rule, from, text);
        RecyclerView chats = chatList(rule.home);
        SignedInRule.waitFor("the message in " + name + "'s row", () -> {
            View row = row(chats, name);
            return row != null && ((TextView) row.findViewById(R.id.tv_message)).getText().toString().contains(text);
        });
        return id;
    }

    /**
     * Copies of this message from the other user, this many more, reach the server with no push to this device: the
     * dialog only tells that its last message moved on; waits until the chat list has taken that. Returns the last id.
     */
    public static int missed(SignedInRule rule, int from, int first, int count) throws InterruptedException {
        String dialogId = Store.privateDialogId(rule.userId, from);
        Dialog dialog;
        synchronized (rule.server.store) {
            Store.Chat chat = rule.server.store.chats.get(dialogId);
            Message m = chat.messages.get(first);
            for (int i = 0; i < count; i++) {
                m = m.toBuilder().setMessageId(++chat.lastId).setClientMessageId(from + "_1_" + chat.lastId + "_0").setTimestamp(rule.server.store.tick()).build();
                chat.messages.put(m.getMessageId(), m);
            }
            chat.updateTime = m.getTimestamp();
            dialog = Dialog.newBuilder().setDialogId(dialogId).setTargetId(from).setFirstMessageId(chat.seat(rule.userId).firstMessageId).setLastMessageId(chat.lastId).setLastMessage(m).setUpdateTime(chat.updateTime).build();
        }
        rule.server.push(rule.userId, -1, 67, DialogUpdatedNotif.newBuilder().setDialog(dialog).build());
        int last = dialog.getLastMessageId();
        SignedInRule.waitFor("the chat's last message moved on", () -> com.im.chat.recent.ConversationRouter.getInstance(rule.userId).getConversation(dialogId, false).getLastMsgServerId() == last);
        return last;
    }

    /** Taps the open chat's cell that shows this kind of media (a photo, a video), once the chat has settled; returns what the tap started. */
    public static android.content.Intent tapMedia(SignedInRule rule, Class<? extends com.im.chat.chatwindow.list.modelview.MessageInnerView> kind) throws InterruptedException {
        ChatListView list = list(rule.home);
        SignedInRule.waitFor("the media in the chat", () -> {
            layOut(rule.home);
            return mediaRow(list, kind) >= 0;
        });
        rule.settle();
        layOut(rule.home);
        int row = mediaRow(list, kind);
        android.graphics.Rect rect = list.get(row).getInnerView(kind).getRect();
        long now = android.os.SystemClock.uptimeMillis();
        list.getCell(row).getGestureDetector().onSingleTapUp(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        return org.robolectric.Shadows.shadowOf(rule.home).getNextStartedActivity();
    }

    private static int mediaRow(ChatListView list, Class<? extends com.im.chat.chatwindow.list.modelview.MessageInnerView> kind) {
        int row = -1;
        for (int i = 0; i < list.size(); i++) if (list.getCell(i) != null && list.get(i).getInnerView(kind) != null) row = i;
        return row;
    }

    /** The messages that the signed-in user sends from now on, as the message center tells its listeners. */
    public static List<DefaultImplMessage> sentMessages(SignedInRule rule) {
        List<DefaultImplMessage> sent = new CopyOnWriteArrayList<>();
        MsgCenter.getInstance(rule.userId, false).addOnMsgCenterListener(new MsgCenter.MsgCenterListener(FitsMode.NORMAL) {
            @Override
            public void sendMsg(DefaultImplMessage message) {
                sent.add(message);
            }
        });
        return sent;
    }

    /** Opens the private chat with this user on the home page, as the app's links and profiles do. */
    static ChatWindowFragment open(SignedInRule rule, int with) throws InterruptedException {
        MainActivity home = rule.home;
        rule.openChat(new MessageTarget(with, false));
        SignedInRule.idle();
        layOut(home);
        return (ChatWindowFragment) home.getVFragment();
    }

    /**
     * Types this text into the open chat's composer and taps "send" (typing takes the send button's 700 ms between two
     * taps), as a user can: both show on the phone-sized screen.
     */
    public static void send(MainActivity home, String text) {
        layOut(home);
        ((InputPanelEditText) onScreen(home.findViewById(R.id.edit))).setText(text);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        layOut(home);
        onScreen(home.findViewById(R.id.send_shadow)).performClick();
    }

    /** The view, once it shows with a size inside its window (a user can see and tap it). */
    public static View onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || at[1] < 0 || at[1] + view.getHeight() > view.getRootView().getHeight()) {
            throw new AssertionError(view + " does not show on the screen, at " + at[1] + " " + view.getWidth() + "x" + view.getHeight());
        }
        return view;
    }

    /** Lays the home page out on a phone-sized screen. */
    public static void layOut(android.app.Activity home) {
        layOut(home.getWindow().getDecorView());
    }

    /** Lays this view out on a phone-sized screen. */
    public static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The open chat's message list. */
    static ChatListView list(android.app.Activity home) {
        ChatListView found = find(home.getWindow().getDecorView());
        if (found == null) throw new AssertionError("no message list");
        return found;
    }

    private static ChatListView find(View root) {
        if (root instanceof ChatListView) return (ChatListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ChatListView found = find(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the list's message rows, newest first. */
    static List<String> texts(ChatListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) if (!list.get(i).isSecureMessage()) texts.add(list.get(i).getContent().getRealShowText());
        return texts;
    }

    /** How many message rows the list has: all but the "encrypted" title that the chat's start adds. */
    public static int rows(ChatListView list) {
        int rows = 0;
        for (int i = 0; i < list.size(); i++) if (!list.get(i).isSecureMessage()) rows++;
        return rows;
    }

    /** The home page's chat list. */
    static RecyclerView chatList(MainActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FolderMainFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page instanceof ConversationFragment && page.isResumed()) {
                        return page.getView().findViewById(com.dorlalor.im.R.id.recycler_view);
                    }
                }
            }
        }
        throw new AssertionError("no chat list on the home page");
    }

    /** The chat list's row that shows this name, the list laid out; null when there is none. */
    static View row(RecyclerView list, String name) {
        layOut((MainActivity) list.getContext());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_nickname);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The view, laid out on a phone-sized screen, that shows this text; null when there is none. */
    public static View withText(View root, CharSequence text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text);
    }

    /** Taps the view that shows this text in the window of root, laid out on a phone-sized screen, as a user taps it. */
    public static void tapText(View root, String text) {
        View shown = withText(root, text);
        org.junit.Assert.assertNotNull("nothing shows \"" + text + "\"", shown);
        SignedInRule.tap(shown);
    }

    /** The view, laid out on a phone-sized screen, that shows this text inside the window (shown and not clipped); null when there is none. */
    public static View shown(View root, CharSequence text) {
        layOut(root);
        return shownIn(root, text);
    }

    private static View shownIn(View v, CharSequence text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.toString().contentEquals(((TextView) v).getText()) && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shownIn(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown image view, laid out on a phone-sized screen, that shows this drawable; null when there is none. */
    public static android.widget.ImageView withImage(View root, int drawable) {
        layOut(root);
        return findImage(root, drawable);
    }

    private static android.widget.ImageView findImage(View root, int drawable) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof android.widget.ImageView && ((android.widget.ImageView) root).getDrawable() != null
                && org.robolectric.Shadows.shadowOf(((android.widget.ImageView) root).getDrawable()).getCreatedFromResId() == drawable) {
            return (android.widget.ImageView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.ImageView found = findImage(((ViewGroup) root).getChildAt(i), drawable);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of this type in the tree under v; null when there is none. */
    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the first shown view under v whose text is this one; false when there is none. */
    public static boolean clickText(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Long-presses the row's text, as the row's gesture handler takes it, and returns the menu that opens. */
    static android.app.Dialog longPress(ChatListView list, int position) throws InterruptedException {
        com.im.chat.chatwindow.list.ChatMessageCell cell = list.getCell(position);
        if (cell == null) throw new AssertionError("row " + position + " is not laid out");
        android.graphics.Rect text = list.get(position).getInners().get(0).getRect();
        long now = android.os.SystemClock.uptimeMillis();
        // Once signed up, the home page is the activity in front (the rule leaves the sign-up screen
        // as the last one resumed); the gesture handler acts only for the activity in front.
        com.zenlenix.BaseActivity.instance = (com.zenlenix.BaseActivity) cell.getContext();
        cell.getGestureDetector().onLongPress(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, text.centerX(), text.centerY(), 0));
        SignedInRule.waitFor("the message menu", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.im.chat.chatwindow.list.menu.ListMenuDialog);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }
}
