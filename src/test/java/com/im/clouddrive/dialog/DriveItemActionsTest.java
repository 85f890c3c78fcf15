package com.im.clouddrive.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.clouddrive.DriveFixture;
import com.im.clouddrive.adapter.DriveNodeAdapter;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.im.common.dialog.CommonDialog;
import com.zenlenix.database.RowDriveNodeBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.drive.DriveNodeConverter;
import im.DriveNode;
import stubs.server.SignedInRule;

/**
 * Act on a drive item, through a folder's "more" menu, in one signed-in session:
 * <ul>
 * <li>Star and unstar: a folder's "add to starred" stores the star in the folder's encrypted content on the
 * server; its menu then offers "unstar", which clears it there again.</li>
 * <li>Move items: "move" opens the folder tree (without the folder itself); the folder picked there and the
 * move button put the folder into it on the server.</li>
 * <li>Trash and delete forever: "delete" moves a folder into the trash on the server; in the trash (picked from
 * the title's folder list) its "delete", once confirmed, deletes it for good.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DriveItemActionsTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void folderIsStarredMovedAndTrashed() throws Exception {
        CloudDriveHomeActivity drive = DriveFixture.openDrive(user);
        RecyclerView list = drive.findViewById(R.id.cloud_home_list);
        DriveNodeAdapter adapter = (DriveNodeAdapter) list.getAdapter();

        // Star and unstar: the folder's star on the server and in the list
        String id = DriveFixture.newFolder(user, drive, adapter, "Taxes");
        for (boolean starred : new boolean[]{true, false}) {
            DriveFixture.openMoreMenu(list, "Taxes");
            android.widget.TextView star = ShadowDialog.getLatestDialog().findViewById(R.id.starred);
            assertEquals(drive.getString(starred ? R.string.drive_add_starred : R.string.drive_unstar), star.getText().toString());
            star.performClick();
            SignedInRule.waitFor("the star " + starred + " on the server and in the list", () -> starredOnServer(id) == starred
                    && ((DriveNodeAdapter) list.getAdapter()).getData().stream().anyMatch(n -> id.equals(n.getNode_id()) && n.getStarred() == starred));
        }

        // Move items: a folder moved into the folder picked in the tree ("Bills": "Taxes" is taken)
        String archive = DriveFixture.newFolder(user, drive, adapter, "Archive");
        String bills = DriveFixture.newFolder(user, drive, adapter, "Bills");

        DriveFixture.openMoreMenu(list, "Bills");
        Thread.sleep(510);
        ShadowDialog.getLatestDialog().findViewById(R.id.move).performClick();
        SignedInRule.waitFor("the folder tree", () -> ShadowDialog.getLatestDialog() instanceof DriveFileListPreviewDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog tree = ShadowDialog.getLatestDialog();
        RecyclerView folders = tree.findViewById(R.id.file_preview_list);
        DriveFixture.layOut(folders);
        assertEquals(null, DriveFixture.withText(folders, "Bills"));
        Thread.sleep(510);
        DriveFixture.withText(folders, "Archive").performClick();
        tree.findViewById(R.id.action).performClick();

        SignedInRule.waitFor("the folder moved on the server", () -> {
            synchronized (user.server.store) {
                DriveNode node = user.server.store.account(user.userId).drive.get(bills);
                return node != null && archive.equals(node.getPid());
            }
        });

        // Trash and delete forever ("Receipts": the other names are taken)
        String receipts = DriveFixture.newFolder(user, drive, adapter, "Receipts");

        DriveFixture.openMoreMenu(list, "Receipts");
        Thread.sleep(510);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        SignedInRule.waitFor("the folder in the trash on the server", () -> server(receipts).getRecycledTime() > 0);

        Thread.sleep(510);
        drive.findViewById(R.id.title).performClick();
        SignedInRule.waitFor("the folder list", () -> ShadowDialog.getLatestDialog() instanceof DriveFileListPreviewDialog
                && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView places = ShadowDialog.getLatestDialog().findViewById(R.id.file_preview_list);
        DriveFixture.layOut(places);
        Thread.sleep(510);
        DriveFixture.withText(places, drive.getString(R.string.drive_trash)).performClick();
        SignedInRule.waitFor("the trash listed", () -> {
            DriveFixture.layOut(list);
            return DriveFixture.withText(list, "Receipts") != null;
        });

        DriveFixture.openMoreMenu(list, "Receipts");
        Thread.sleep(510);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(CommonDialog.class, confirm.getClass());
        confirm.findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the folder deleted on the server", () -> server(receipts).getDeleted());
    }

    /** Whether the server's node of this id, decrypted as the app decrypts what it fetches, is starred. */
    private boolean starredOnServer(String id) {
        DriveNode node = server(id);
        return node != null && DriveNodeConverter.INSTANCE.updateFromDriveNode(user.userId, new RowDriveNodeBean(), node).getStarred();
    }

    private DriveNode server(String id) {
        synchronized (user.server.store) {
            return user.server.store.account(user.userId).drive.get(id);
        }
    }
}
