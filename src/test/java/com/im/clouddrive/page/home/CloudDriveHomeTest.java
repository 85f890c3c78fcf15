package com.im.clouddrive.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.clouddrive.adapter.DriveNodeAdapter;
import com.im.clouddrive.dialog.CloudItemSelectDialog;
import com.im.clouddrive.dialog.CreateFolderDialog;
import com.zenlenix.database.RowDriveNodeBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.drive.DriveUtilsKt;
import im.DriveNode;
import stubs.server.SignedInRule;

/**
 * Browse the cloud drive and create a folder: the drive opens from its start method, sets up its root on the
 * server, its add button's dialog shows its three choices by their labels, and a new folder from it is listed and sent to the server with its name encrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDriveHomeTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void newFolderIsListedAndSentEncrypted() throws Exception {
        CloudDriveHomeActivity.Companion.startWithNode(user.home, null);
        Intent open = shadowOf(user.home).getNextStartedActivity();
        // the home page may have started others before (e.g. the permission screen)
        while (!CloudDriveHomeActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(user.home).getNextStartedActivity();
        }
        CloudDriveHomeActivity drive = Robolectric.buildActivity(CloudDriveHomeActivity.class, open).setup().get();
        SignedInRule.waitFor("the drive's root on the server", () -> rootOnServer() != null);
        SignedInRule.waitFor("the root id stored", () -> rootOnServer().getNodeId().equals(DriveUtilsKt.getRootNodeId()));

        drive.findViewById(R.id.add).performClick();
        SignedInRule.waitFor("the add dialog", () -> ShadowDialog.getLatestDialog() instanceof CloudItemSelectDialog);
        Dialog choose = ShadowDialog.getLatestDialog();
        RecyclerView items = choose.findViewById(R.id.select_item_list);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1080, 1920);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) labels.add(((TextView) items.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
        assertEquals(List.of("Local files", "Media", "New folder"), labels);
        items.getChildAt(2).performClick();
        SignedInRule.waitFor("the folder name dialog", () -> ShadowDialog.getLatestDialog() instanceof CreateFolderDialog);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.name_view)).setText("Tax papers");
        create.findViewById(R.id.done).performClick();

        RecyclerView list = drive.findViewById(R.id.cloud_home_list);
        DriveNodeAdapter adapter = (DriveNodeAdapter) list.getAdapter();
        SignedInRule.waitFor("the folder in the list", () -> named(adapter.getData(), "Tax papers") != null);
        assertTrue(named(adapter.getData(), "Tax papers").getIsFolder());
        String id = named(adapter.getData(), "Tax papers").getNode_id();
        SignedInRule.waitFor("the folder on the server", () -> user.server.store.account(user.userId).drive.containsKey(id));
        DriveNode sent = user.server.store.account(user.userId).drive.get(id);
        assertEquals(DriveNode.Type.FOLDER, sent.getType());
        assertEquals(DriveUtilsKt.getRootNodeId(), sent.getPid());
        assertFalse(sent.getContent().toStringUtf8().contains("Tax papers"));

        // the grid layout's folder tile counts the folder's files
        drive.findViewById(R.id.list_layout_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView describe = list.getChildAt(i).findViewById(R.id.describe);
            if (describe != null) tiles.add(describe.getText().toString());
        }
        assertTrue(tiles.toString(), tiles.contains("0 files"));
    }

    private DriveNode rootOnServer() {
        for (DriveNode node : user.server.store.account(user.userId).drive.values()) {
            if (node.getType() == DriveNode.Type.ROOT) return node;
        }
        return null;
    }

    private static RowDriveNodeBean named(List<RowDriveNodeBean> nodes, String name) {
        if (nodes == null) return null;
        for (RowDriveNodeBean node : nodes) if (name.equals(node.getName())) return node;
        return null;
    }
}
