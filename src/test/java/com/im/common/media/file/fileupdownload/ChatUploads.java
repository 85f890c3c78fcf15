package com.im.common.media.file.fileupdownload;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.im.R;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.chatwindow.widgets.panels.input.VoiceRecordView;
import com.im.chat.message.imMsgCenter.MsgCenterHelper;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;
import com.im.model.message.ImContentData;

import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.item.BinaryItem;
import stubs.server.SignedInRule;
import stubs.server.Store;

/** Test helper for the media upload tests: the user's own chat, a media file given to its composer, and what reached the server. */
public final class ChatUploads {
    private ChatUploads() {
    }

    /** Opens the user's own chat on the home page, as the app does, and lets it settle. */
    public static MainActivity openOwnChat(SignedInRule signedIn) throws InterruptedException {
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        return signedIn.home;
    }

    /** Opens the user's own chat and pastes this file into its composer (the app's entry to the photo and video senders that runs without a device gallery), then taps "send" in the sheet. */
    public static void pasteAndSend(SignedInRule signedIn, File media) throws Exception {
        MainActivity home = openOwnChat(signedIn);
        assertTrue(ClipboardHelper.copyToClipboard(Collections.singletonList(media.getPath())));
        assertTrue(((InputPanelEditText) home.findViewById(R.id.edit)).onTextContextMenuItem(android.R.id.paste));
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
    }

    /** Sends a photo (beach.png) to the user's own chat and waits until the app has stored its message; whether it is still stored. */
    public static BooleanSupplier sendPhoto(SignedInRule signedIn) throws Exception {
        File photo = new File(signedIn.home.getFilesDir(), "beach.png");
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", photo);
        pasteAndSend(signedIn, photo);
        im.Message sent = sentMessage(signedIn);
        BooleanSupplier stored = () -> MsgCenterHelper.getMessageCache(signedIn.userId).queryMessageByUuid(sent.getDialogId(), sent.getClientMessageId(), sent.getMessageId()) != null;
        SignedInRule.waitFor("the photo's message stored", stored);
        signedIn.settle();
        return stored;
    }

    /**
     * Hands this recording to the open chat's record view as the recorder hands it when a recording ends
     * (VoiceRecordManager.sendVoiceMessage; the recorder itself needs the microphone and the AAC encoder):
     * the file, its length (ms) and its waveform.
     */
    public static void sendRecording(MainActivity home, File voice, long length, byte[] waveform) {
        VoiceRecordView recordView = find(home.getWindow().getDecorView());
        assertNotNull("the record view", recordView);
        BinaryItem recording = new BinaryItem();
        recording.name = voice.getPath();
        recording.size = length;
        recording.data = waveform;
        recordView.sendMsg(MessageSender.newFilePathItem(recording));
    }

    private static VoiceRecordView find(View v) {
        if (v instanceof VoiceRecordView) return (VoiceRecordView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VoiceRecordView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first message of the user's own chat on the server, once it is there. */
    public static im.Message sentMessage(SignedInRule signedIn) throws InterruptedException {
        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        im.Message[] sent = new im.Message[1];
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                Store.Chat chat = signedIn.server.store.chats.get(dialog);
                if (chat == null || chat.messages.isEmpty()) return false;
                sent[0] = chat.messages.firstEntry().getValue();
                return true;
            }
        });
        return sent[0];
    }

    /** The first message of the user's own chat on the server, decrypted as the app decrypts what it fetches. */
    public static ImContentData.DataBean.MessagesBean sentContent(SignedInRule signedIn) throws InterruptedException {
        return decrypted(signedIn, sentMessage(signedIn));
    }

    /** The messages of the private chat with this user on the server, once there are this many. */
    public static java.util.List<im.Message> sentMessages(SignedInRule signedIn, int with, int count) throws InterruptedException {
        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, with));
        SignedInRule.waitFor(count + " messages on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.size() == count;
            }
        });
        synchronized (signedIn.server.store) {
            return new java.util.ArrayList<>(chat.messages.values());
        }
    }

    /** A message that the user sent, as the server holds it, decrypted as the app decrypts what it fetches. */
    public static ImContentData.DataBean.MessagesBean decrypted(SignedInRule signedIn, im.Message sent) throws InterruptedException {
        AtomicReference<ImContentData> content = new AtomicReference<>();
        MsgManager.getInstance(signedIn.userId).decryptOriginPbMsg(sent, (result, data) -> content.set(data));
        SignedInRule.waitFor("the decrypted message", () -> content.get() != null);
        return content.get().getData().getContent().get(0);
    }

    /** Puts this file on the server as uploaded by this user, encrypted with this key (AES-CTR) as the app uploads it; its entry there. */
    public static Store.FileEntry storeFile(SignedInRule signedIn, int owner, byte[] body, byte[] key) throws Exception {
        Store.FileEntry stored = new Store.FileEntry();
        synchronized (signedIn.server.store) {
            stored.id = java.util.UUID.randomUUID().toString().replace("-", "");
            stored.owner = owner;
            stored.size = stored.partSize = body.length;
            stored.parts = 1;
            stored.data.put(0, com.zenlenix.utils.AesUtils.getCtrEncryptCipher(key).doFinal(body));
            stored.complete = true;
            signedIn.server.store.files.put(stored.id, stored);
        }
        return stored;
    }

    /** The file of this id on the server, completed; its size. */
    public static long uploaded(SignedInRule signedIn, String id) {
        synchronized (signedIn.server.store) {
            Store.FileEntry file = signedIn.server.store.files.get(id);
            assertTrue("uploaded and completed: " + id, file != null && file.complete);
            return file.size;
        }
    }
}
