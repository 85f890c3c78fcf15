package com.im.clouddrive.dialog;

import static org.junit.Assert.assertEquals;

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

import app.drive.DriveNodeConverter;
import im.DriveNode;
import stubs.server.SignedInRule;

/**
 * Act on a drive item, star and unstar: a folder's "add to starred" stores the star in the folder's
 * encrypted content on the server; its menu then offers "unstar", which clears it there again.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveStarTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void folderIsStarredAndUnstarredOnTheServer() throws Exception {
        CloudDriveHomeActivity drive = DriveUploadTest.openDrive(user);
        RecyclerView list = drive.findViewById(R.id.cloud_home_list);
        String id = DriveMoveTest.newFolder(user, drive, (DriveNodeAdapter) list.getAdapter(), "Taxes");

        for (boolean starred : new boolean[]{true, false}) {
            DriveUploadTest.openMoreMenu(list, "Taxes");
            android.widget.TextView star = ShadowDialog.getLatestDialog().findViewById(R.id.starred);
            assertEquals(drive.getString(starred ? R.string.drive_add_starred : R.string.drive_unstar), star.getText().toString());
            star.performClick();
            SignedInRule.waitFor("the star " + starred + " on the server and in the list", () -> starredOnServer(id) == starred
                    && ((DriveNodeAdapter) list.getAdapter()).getData().stream().anyMatch(n -> id.equals(n.getNode_id()) && n.getStarred() == starred));
        }
    }

    /** Whether the server's node of this id, decrypted as the app decrypts what it fetches, is starred. */
    private boolean starredOnServer(String id) {
        DriveNode node;
        synchronized (user.server.store) {
            node = user.server.store.account(user.userId).drive.get(id);
        }
        return node != null && DriveNodeConverter.INSTANCE.updateFromDriveNode(user.userId, new RowDriveNodeBean(), node).getStarred();
    }
}
