/*
 * Moves files between chat and drive in both directions in one signed-in session, with each step
 * confirmed against the stub server's store. First a file message from Bob is received,
 * referencing a 5,000-byte file already stored on the server. That file is then selected on the
 * chat's shared-content files tab, shared to the drive and saved into My Drive. The saved node
 * must point at a new server-side copy, and the reopened drive must list it. Next a local text
 * file is picked into the drive. Its "send to chat" goes through the contact picker and the send
 * dialog to Carol. The message sent must carry the drive file's own id.
 */
package com.im.clouddrive.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chathistorycontent.ChatHistoryContentActivity;
import com.im.chat.chathistorycontent.itemview.FileItemLayout;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgCenterHelper;
import com.im.clouddrive.DriveFixture;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.search.SelectContactsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import im.DriveNode;
import im.content.Content;
import im.content.FileInfo;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Move files between drive and chat, both ways, in one signed-in session:
 * <ul>
 * <li>Chat to drive: a file received in a chat, selected on the chat's shared-content page and shared to "drive",
 * is saved into the folder picked in the drive's tree (a copy of the file on the server, a file node there) and
 * listed in the drive.</li>
 * <li>Drive to chat: a drive file's "send to chat" opens the contact picker; the contact picked there and the send
 * dialog's button send a file message to that chat, carrying the drive file's id.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DriveChatFilesTest {
    @Rule
    public final SignedInRule user = new SignedInRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filesGoFromChatToDriveAndFromDriveToChat() throws Exception {
        // Chat to drive: a received file is saved to the drive
        byte[] body = new byte[5_000];
        // The same body and key go to the server's store and into the message's FileInfo, so the
        // message's id, size, key and MD5 checksum all describe the stored entry.
        byte[] key = new byte[16];
        int bob = ChatFixture.addChat(user, "Bob");
        Store.FileEntry stored = ChatUploads.storeFile(user, bob, body, key);
        im.Message got = ChatFixture.receive(user, bob, Content.newBuilder().setFile(im.content.File.newBuilder().setAttachFile(FileInfo.newBuilder()
                .setId(stored.id).setName("minutes.txt").setSize(body.length).setKey(ByteString.copyFrom(key))
                .setChecksum(ByteString.copyFrom(java.security.MessageDigest.getInstance("MD5").digest(body))).setVersion(1))).build(), m -> m);
        // The local cache is looked up by dialog id, client message id and server message id, so
        // the message is known to be stored locally before the files tab is opened.
        SignedInRule.waitFor("the file's message stored", () -> MsgCenterHelper.getMessageCache(user.userId)
                .queryMessageByUuid(got.getDialogId(), got.getClientMessageId(), got.getMessageId()) != null);
        // Opening the drive once sets up its root; the activity is finished at once since only
        // that setup is needed.
        DriveFixture.openDrive(user).finish(); // the drive set up, as a first visit does

        ChatHistoryContentActivity.launch(user.home, String.valueOf(bob), SessionTypeEnum.P2P);
        ChatHistoryContentActivity page = Robolectric.buildActivity(ChatHistoryContentActivity.class, shadowOf(user.home).getNextStartedActivity()).setup().get();
        ((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.vp_main)).setCurrentItem(1, false);
        FileItemLayout[] item = new FileItemLayout[1];
        // The files tab (page index 1) loads its items later, so each poll idles, lays the page
        // out and searches the window for a file item.
        SignedInRule.waitFor("the file on the files tab", () -> {
            SignedInRule.idle();
            ChatFixture.layOut(page);
            return (item[0] = ChatFixture.find(page.getWindow().getDecorView(), FileItemLayout.class)) != null;
        });
        // The long-press opens a menu dialog; its "multiple selection" entry must be found and
        // clicked, or the assert fails.
        item[0].performLongClick();
        SignedInRule.idle();
        assertTrue(ChatFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.multiple_selection)));
        SignedInRule.idle();
        page.findViewById(R.id.ll_bottom_layout).findViewById(R.id.share).performClick();
        SignedInRule.idle();
        // The share dialog's drive icon opens the drive's folder tree.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_drive).performClick();

        // Both conditions are needed: the latest dialog can be the tree before it is actually
        // showing.
        SignedInRule.waitFor("the drive's tree", () -> ShadowDialog.getLatestDialog() instanceof DriveFileListPreviewDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog tree = ShadowDialog.getLatestDialog();
        RecyclerView folders = tree.findViewById(R.id.file_preview_list);
        DriveFixture.layOut(folders);
        DriveFixture.withText(folders, page.getString(R.string.drive_my_drive)).performClick();
        tree.findViewById(R.id.action).performClick();

        DriveNode[] saved = new DriveNode[1];
        // The first FILE node found in the account's drive is taken; at this point the chat file
        // is the only file saved to the drive in this test.
        SignedInRule.waitFor("the file node on the server", () -> {
            synchronized (user.server.store) {
                saved[0] = user.server.store.account(user.userId).drive.values().stream()
                        .filter(n -> n.getType() == DriveNode.Type.FILE).findFirst().orElse(null);
                return saved[0] != null;
            }
        });
        // A file id different from the chat file's, yet present in the server's files, shows the
        // save made a copy on the server instead of reusing the chat's file.
        String copy = saved[0].getFileIds(0);
        assertNotEquals(stored.id, copy);
        synchronized (user.server.store) {
            assertTrue("the copy on the server", user.server.store.files.containsKey(copy));
        }
        // Reopening the drive and waiting for "minutes.txt" to be created with file info shows the
        // saved file is listed.
        CloudDriveHomeActivity shown = DriveFixture.openDrive(user);
        DriveFixture.uploadedNode(shown.findViewById(R.id.cloud_home_list), "minutes.txt");

        // Drive to chat: a drive file is sent to the picked chat (Carol's: Bob is in the first part)
        int carol = ChatFixture.addChat(user, "Carol Stone");
        File report = folder.newFile("report.txt");
        // 100 repeats of an 18-character ASCII line give a 1,800-byte file to upload.
        Files.write(report.toPath(), "quarterly numbers\n".repeat(100).getBytes(StandardCharsets.UTF_8));
        CloudDriveHomeActivity drive = DriveFixture.pickIntoDrive(user, report);
        RecyclerView list = drive.findViewById(R.id.cloud_home_list);
        // The node id comes from the list once the upload shows; the node's first file id is read
        // from the server under the store's lock.
        String id = DriveFixture.uploadedNode(list, "report.txt");
        String fileId;
        synchronized (user.server.store) {
            DriveNode node = user.server.store.account(user.userId).drive.get(id);
            fileId = node.getFileIds(0);
        }

        DriveFixture.openMoreMenu(list, "report.txt");
        ShadowDialog.getLatestDialog().findViewById(R.id.sent_chat).performClick();

        // The contact picker must be the very next activity the drive started, or the class name
        // check fails.
        Intent open = shadowOf(drive).getNextStartedActivity();
        assertEquals(SelectContactsActivity.class.getName(), open.getComponent().getClassName());
        SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, open).setup().get();
        TextView action = picker.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        action.performClick(); // multi-select
        ((EditText) picker.findViewById(R.id.searchView)).setText("carol");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the picker searches once the typing has paused
        RecyclerView results = picker.findViewById(R.id.rv_result);
        View[] row = new View[1];
        // Each poll lays the picker out again so the search results' rows exist as children to
        // match against.
        SignedInRule.waitFor("Carol in the results", () -> {
            DriveFixture.layOut(picker.getWindow().getDecorView());
            return (row[0] = DriveFixture.withText(results, "Carol Stone")) != null;
        });
        row[0].performClick();
        SignedInRule.idle();
        // The second click on the action bar's right text confirms the multi-select picks and
        // brings up the send dialog.
        action.performClick();
        SignedInRule.waitFor("the send dialog", () -> ShadowDialog.getLatestDialog() instanceof SentChatDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();

        String dialog = Store.privateDialogId(user.userId, carol);
        im.Message[] sent = new im.Message[1];
        // Waits until the private chat has any message and takes the last entry of its messages
        // map as the one just sent.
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
        // The local message is found under the server's message id and client id, so the app has
        // matched its sent message to the server's answer.
        SignedInRule.waitFor("the sent message under its server id", () ->
                (local[0] = ImMessageCache.getInstance(user.userId).getMsgByUuid(dialog, sent[0].getMessageId(), sent[0].getClientMessageId())) != null);
        // The attachment's server id equals the drive node's file id, so the message refers to the
        // drive's file itself.
        assertEquals(fileId, ((FileAttachment) local[0].getAttachment()).getServerId());
    }
}
