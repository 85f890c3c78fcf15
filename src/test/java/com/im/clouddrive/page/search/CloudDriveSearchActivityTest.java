package com.im.clouddrive.page.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.clouddrive.SyncDataManager;
import com.im.clouddrive.adapter.DriveNodeAdapter;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.zenlenix.database.RowDriveNodeBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.drive.DriveUtilsKt;
import stubs.server.SignedInRule;

/** Search the drive: the drive's search field lists the nodes whose name holds the key, quotes included. */
@RunWith(RobolectricTestRunner.class)
public class CloudDriveSearchActivityTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void keyListsMatchingNames() throws Exception {
        CloudDriveHomeActivity.Companion.startWithNode(user.home, null);
        Intent home = shadowOf(user.home).getNextStartedActivity();
        while (!CloudDriveHomeActivity.class.getName().equals(home.getComponent().getClassName())) {
            home = shadowOf(user.home).getNextStartedActivity();
        }
        CloudDriveHomeActivity drive = Robolectric.buildActivity(CloudDriveHomeActivity.class, home).setup().get();
        SignedInRule.waitFor("the drive's root", () -> user.server.store.account(user.userId).drive.values().stream()
                .anyMatch(n -> n.getType() == im.DriveNode.Type.ROOT && n.getNodeId().equals(DriveUtilsKt.getRootNodeId())));
        SyncDataManager sync = SyncDataManager.getInstance(user.userId);
        Thread create = new Thread(() -> {
            // as the new-folder dialog of the drive does
            sync.offlineCreateFolder("Tax papers", DriveUtilsKt.getRootNodeId());
            sync.offlineCreateFolder("Bob's taxes", DriveUtilsKt.getRootNodeId());
            sync.offlineCreateFolder("Photos", DriveUtilsKt.getRootNodeId());
        });
        create.start();
        create.join(20_000);

        drive.findViewById(R.id.search_layout).performClick();
        Intent open = shadowOf(drive).getNextStartedActivity();
        assertEquals(CloudDriveSearchActivity.class.getName(), open.getComponent().getClassName());
        CloudDriveSearchActivity search = Robolectric.buildActivity(CloudDriveSearchActivity.class, open).setup().get();
        DriveNodeAdapter adapter = (DriveNodeAdapter) ((RecyclerView) search.findViewById(R.id.search_result_list)).getAdapter();

        ((EditText) search.findViewById(R.id.search_input)).setText("tax");
        SignedInRule.waitFor("two hits", () -> adapter.getData() != null && adapter.getData().size() == 2);
        ((EditText) search.findViewById(R.id.search_input)).setText("b's");
        SignedInRule.waitFor("one hit", () -> adapter.getData().size() == 1);
        assertEquals("Bob's taxes", adapter.getData().get(0).getName());
    }
}
