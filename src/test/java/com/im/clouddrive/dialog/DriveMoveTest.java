package com.im.clouddrive.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.clouddrive.adapter.DriveNodeAdapter;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.zenlenix.database.RowDriveNodeBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.drive.DriveUtilsKt;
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
        CloudDriveHomeActivity.Companion.startWithNode(user.home, null);
        CloudDriveHomeActivity drive = Robolectric.buildActivity(CloudDriveHomeActivity.class, next(user.home, CloudDriveHomeActivity.class)).setup().get();
        SignedInRule.waitFor("the drive's root", () -> user.server.store.account(user.userId).drive.values().stream()
                .anyMatch(n -> n.getType() == DriveNode.Type.ROOT && n.getNodeId().equals(DriveUtilsKt.getRootNodeId())));
        RecyclerView list = drive.findViewById(R.id.cloud_home_list);
        DriveNodeAdapter adapter = (DriveNodeAdapter) list.getAdapter();
        String archive = newFolder(drive, adapter, "Archive");
        String taxes = newFolder(drive, adapter, "Taxes");

        layOut(list);
        withText(list, "Taxes").findViewById(com.dorlalor.im.R.id.more).performClick();
        SignedInRule.waitFor("the more menu", () -> ShadowDialog.getLatestDialog() instanceof FileMoreMenuDialog);
        Thread.sleep(510);
        ShadowDialog.getLatestDialog().findViewById(R.id.move).performClick();
        SignedInRule.waitFor("the folder tree", () -> ShadowDialog.getLatestDialog() instanceof DriveFileListPreviewDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog tree = ShadowDialog.getLatestDialog();
        RecyclerView folders = tree.findViewById(R.id.file_preview_list);
        layOut(folders);
        assertEquals(null, withText(folders, "Taxes"));
        Thread.sleep(510);
        withText(folders, "Archive").performClick();
        tree.findViewById(R.id.action).performClick();

        SignedInRule.waitFor("the folder moved on the server", () -> {
            synchronized (user.server.store) {
                DriveNode node = user.server.store.account(user.userId).drive.get(taxes);
                return node != null && archive.equals(node.getPid());
            }
        });
    }

    private String newFolder(CloudDriveHomeActivity drive, DriveNodeAdapter adapter, String name) throws Exception {
        Thread.sleep(510); // the add button and the dialogs' buttons take one click per half second
        drive.findViewById(R.id.add).performClick();
        SignedInRule.waitFor("the add dialog", () -> ShadowDialog.getLatestDialog() instanceof CloudItemSelectDialog);
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.select_item_list);
        layOut(items);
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

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, 1920);
    }

    /** The row of the list that shows this text, or null. */
    private static View withText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static Intent next(Activity from, Class<?> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }
}
