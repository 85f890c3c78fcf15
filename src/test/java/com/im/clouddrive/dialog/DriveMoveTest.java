package com.im.clouddrive.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.clouddrive.adapter.DriveNodeAdapter;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.im.clouddrive.page.transfer.DriveUploadTest;
import com.zenlenix.database.RowDriveNodeBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.DriveNode;
import stubs.server.SignedInRule;

/**
 * Act on a drive item and move items: a folder's "more" menu offers "move", which opens the folder tree
 * (without the folder itself); the folder picked there and the move button put the folder into it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveMoveTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void folderMovedIntoTheFolderPickedInTheTree() throws Exception {
        CloudDriveHomeActivity drive = DriveUploadTest.openDrive(user);
        RecyclerView list = drive.findViewById(R.id.cloud_home_list);
        DriveNodeAdapter adapter = (DriveNodeAdapter) list.getAdapter();
        String archive = newFolder(user, drive, adapter, "Archive");
        String taxes = newFolder(user, drive, adapter, "Taxes");

        DriveUploadTest.openMoreMenu(list, "Taxes");
        Thread.sleep(510);
        ShadowDialog.getLatestDialog().findViewById(R.id.move).performClick();
        SignedInRule.waitFor("the folder tree", () -> ShadowDialog.getLatestDialog() instanceof DriveFileListPreviewDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog tree = ShadowDialog.getLatestDialog();
        RecyclerView folders = tree.findViewById(R.id.file_preview_list);
        DriveUploadTest.layOut(folders);
        assertEquals(null, DriveUploadTest.withText(folders, "Taxes"));
        Thread.sleep(510);
        DriveUploadTest.withText(folders, "Archive").performClick();
        tree.findViewById(R.id.action).performClick();

        SignedInRule.waitFor("the folder moved on the server", () -> {
            synchronized (user.server.store) {
                DriveNode node = user.server.store.account(user.userId).drive.get(taxes);
                return node != null && archive.equals(node.getPid());
            }
        });
    }

    /** Makes a folder through the add button's dialogs; returns its node's id once the server has it. */
    static String newFolder(SignedInRule user, CloudDriveHomeActivity drive, DriveNodeAdapter adapter, String name) throws Exception {
        Thread.sleep(510); // the add button and the dialogs' buttons take one click per half second
        drive.findViewById(R.id.add).performClick();
        SignedInRule.waitFor("the add dialog", () -> ShadowDialog.getLatestDialog() instanceof CloudItemSelectDialog);
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.select_item_list);
        DriveUploadTest.layOut(items);
        items.getChildAt(2).performClick();
        SignedInRule.waitFor("the folder name dialog", () -> ShadowDialog.getLatestDialog() instanceof CreateFolderDialog);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.name_view)).setText(name);
        create.findViewById(R.id.done).performClick();
        String[] id = new String[1];
        SignedInRule.waitFor(name + " on the server", () -> {
            if (adapter.getData() != null) {
                for (RowDriveNodeBean node : adapter.getData()) if (name.equals(node.getName())) id[0] = node.getNode_id();
            }
            return id[0] != null && user.server.store.account(user.userId).drive.containsKey(id[0]);
        });
        return id[0];
    }
}
