package com.im.clouddrive.dialog;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chathistorycontent.ChatHistoryContentActivity;
import com.im.chat.chathistorycontent.itemview.FileItemLayout;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MsgCenterHelper;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.im.clouddrive.page.transfer.DriveUploadTest;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.DriveNode;
import im.content.FileInfo;
import im.content.Content;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Move files between drive and chat: a file received in a chat, selected on the chat's shared-content
 * page and shared to "drive", is saved into the folder picked in the drive's tree (a copy of the file on
 * the server, a file node there) and listed in the drive.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFileToDriveTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void receivedFileIsSavedToTheDrive() throws Exception {
        byte[] body = new byte[5_000];
        byte[] key = new byte[16];
        int bob = ChatFixture.addChat(user, "Bob");
        Store.FileEntry stored = ChatUploads.storeFile(user, bob, body, key);
        im.Message got = ChatFixture.receive(user, bob, Content.newBuilder().setFile(im.content.File.newBuilder().setAttachFile(FileInfo.newBuilder()
                .setId(stored.id).setName("minutes.txt").setSize(body.length).setKey(ByteString.copyFrom(key))
                .setChecksum(ByteString.copyFrom(java.security.MessageDigest.getInstance("MD5").digest(body))).setVersion(1))).build(), m -> m);
        SignedInRule.waitFor("the file's message stored", () -> MsgCenterHelper.getMessageCache(user.userId)
                .queryMessageByUuid(got.getDialogId(), got.getClientMessageId(), got.getMessageId()) != null);
        DriveUploadTest.openDrive(user).finish(); // the drive set up, as a first visit does

        ChatHistoryContentActivity.launch(user.home, String.valueOf(bob), SessionTypeEnum.P2P);
        ChatHistoryContentActivity page = Robolectric.buildActivity(ChatHistoryContentActivity.class, shadowOf(user.home).getNextStartedActivity()).setup().get();
        ((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.vp_main)).setCurrentItem(1, false);
        FileItemLayout[] item = new FileItemLayout[1];
        SignedInRule.waitFor("the file on the files tab", () -> {
            SignedInRule.idle();
            ChatFixture.layOut(page);
            return (item[0] = ChatFixture.find(page.getWindow().getDecorView(), FileItemLayout.class)) != null;
        });
        item[0].performLongClick();
        SignedInRule.idle();
        assertTrue(ChatFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.multiple_selection)));
        SignedInRule.idle();
        page.findViewById(R.id.ll_bottom_layout).findViewById(R.id.share).performClick();
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_drive).performClick();

        SignedInRule.waitFor("the drive's tree", () -> ShadowDialog.getLatestDialog() instanceof DriveFileListPreviewDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog tree = ShadowDialog.getLatestDialog();
        RecyclerView folders = tree.findViewById(R.id.file_preview_list);
        DriveUploadTest.layOut(folders);
        DriveUploadTest.withText(folders, page.getString(R.string.drive_my_drive)).performClick();
        tree.findViewById(R.id.action).performClick();

        DriveNode[] saved = new DriveNode[1];
        SignedInRule.waitFor("the file node on the server", () -> {
            synchronized (user.server.store) {
                saved[0] = user.server.store.account(user.userId).drive.values().stream()
                        .filter(n -> n.getType() == DriveNode.Type.FILE).findFirst().orElse(null);
                return saved[0] != null;
            }
        });
        String copy = saved[0].getFileIds(0);
        assertNotEquals(stored.id, copy);
        synchronized (user.server.store) {
            assertTrue("the copy on the server", user.server.store.files.containsKey(copy));
        }
        CloudDriveHomeActivity drive = DriveUploadTest.openDrive(user);
        DriveUploadTest.uploadedNode(drive.findViewById(R.id.cloud_home_list), "minutes.txt");
    }
}
