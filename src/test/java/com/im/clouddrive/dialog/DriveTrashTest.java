package com.im.clouddrive.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.clouddrive.adapter.DriveNodeAdapter;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.im.clouddrive.page.transfer.DriveUploadTest;
import com.im.common.dialog.CommonDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.DriveNode;
import stubs.server.SignedInRule;

/**
 * Act on a drive item, trash and delete forever: a folder's "delete" moves it into the trash on the server; in the
 * trash (picked from the title's folder list) its "delete", once confirmed, deletes it for good.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveTrashTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void folderTrashedThenDeletedForGood() throws Exception {
        CloudDriveHomeActivity drive = DriveUploadTest.openDrive(user);
        RecyclerView list = drive.findViewById(R.id.cloud_home_list);
        DriveNodeAdapter adapter = (DriveNodeAdapter) list.getAdapter();
        String taxes = DriveMoveTest.newFolder(user, drive, adapter, "Taxes");

        DriveUploadTest.openMoreMenu(list, "Taxes");
        Thread.sleep(510);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        SignedInRule.waitFor("the folder in the trash on the server", () -> server(taxes).getRecycledTime() > 0);

        Thread.sleep(510);
        drive.findViewById(R.id.title).performClick();
        SignedInRule.waitFor("the folder list", () -> ShadowDialog.getLatestDialog() instanceof DriveFileListPreviewDialog
                && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView places = ShadowDialog.getLatestDialog().findViewById(R.id.file_preview_list);
        DriveUploadTest.layOut(places);
        Thread.sleep(510);
        DriveUploadTest.withText(places, drive.getString(R.string.drive_trash)).performClick();
        SignedInRule.waitFor("the trash listed", () -> {
            DriveUploadTest.layOut(list);
            return DriveUploadTest.withText(list, "Taxes") != null;
        });

        DriveUploadTest.openMoreMenu(list, "Taxes");
        Thread.sleep(510);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(CommonDialog.class, confirm.getClass());
        confirm.findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the folder deleted on the server", () -> server(taxes).getDeleted());
    }

    private DriveNode server(String id) {
        synchronized (user.server.store) {
            return user.server.store.account(user.userId).drive.get(id);
        }
    }
}
