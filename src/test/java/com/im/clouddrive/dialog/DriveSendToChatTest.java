package com.im.clouddrive.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.im.clouddrive.page.transfer.DriveUploadTest;
import com.im.search.SelectContactsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import im.DriveNode;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Move files between drive and chat: a drive file's "send to chat" opens the contact picker; the contact
 * picked there and the send dialog's button send a file message to that chat, carrying the drive file's id.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSendToChatTest {
    @Rule
    public final SignedInRule user = new SignedInRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void driveFileIsSentToThePickedChat() throws Exception {
        int bob = ChatFixture.addChat(user, "Bob Stone");
        File report = folder.newFile("report.txt");
        Files.write(report.toPath(), "quarterly numbers\n".repeat(100).getBytes(StandardCharsets.UTF_8));
        CloudDriveHomeActivity drive = DriveUploadTest.pickIntoDrive(user, report);
        RecyclerView list = drive.findViewById(R.id.cloud_home_list);
        String id = DriveUploadTest.uploadedNode(list, "report.txt");
        String fileId;
        synchronized (user.server.store) {
            DriveNode node = user.server.store.account(user.userId).drive.get(id);
            fileId = node.getFileIds(0);
        }

        DriveUploadTest.openMoreMenu(list, "report.txt");
        ShadowDialog.getLatestDialog().findViewById(R.id.sent_chat).performClick();

        Intent open = shadowOf(drive).getNextStartedActivity();
        assertEquals(SelectContactsActivity.class.getName(), open.getComponent().getClassName());
        SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, open).setup().get();
        TextView action = picker.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        action.performClick(); // multi-select
        ((EditText) picker.findViewById(R.id.searchView)).setText("bob");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the picker searches once the typing has paused
        RecyclerView results = picker.findViewById(R.id.rv_result);
        View[] row = new View[1];
        SignedInRule.waitFor("Bob in the results", () -> {
            DriveUploadTest.layOut(picker.getWindow().getDecorView());
            return (row[0] = DriveUploadTest.withText(results, "Bob Stone")) != null;
        });
        row[0].performClick();
        SignedInRule.idle();
        action.performClick();
        SignedInRule.waitFor("the send dialog", () -> ShadowDialog.getLatestDialog() instanceof SentChatDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();

        String dialog = Store.privateDialogId(user.userId, bob);
        im.Message[] sent = new im.Message[1];
        SignedInRule.waitFor("the file message on the server", () -> {
            synchronized (user.server.store) {
                Store.Chat chat = user.server.store.chats.get(dialog);
                if (chat == null || chat.messages.isEmpty()) return false;
                sent[0] = chat.messages.lastEntry().getValue();
                return true;
            }
        });
        assertEquals(user.userId, sent[0].getSender());
        com.im.chat.message.model.DefaultImplMessage[] local = new com.im.chat.message.model.DefaultImplMessage[1];
        SignedInRule.waitFor("the sent message under its server id", () ->
                (local[0] = ImMessageCache.getInstance(user.userId).getMsgByUuid(dialog, sent[0].getMessageId(), sent[0].getClientMessageId())) != null);
        assertEquals(fileId, ((FileAttachment) local[0].getAttachment()).getServerId());
    }
}
