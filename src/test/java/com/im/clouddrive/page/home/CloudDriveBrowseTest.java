package com.im.clouddrive.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.clouddrive.DriveFixture;
import com.im.clouddrive.SyncDataManager;
import com.im.clouddrive.adapter.DriveNodeAdapter;
import com.im.clouddrive.dialog.CloudItemSelectDialog;
import com.im.clouddrive.dialog.CreateFolderDialog;
import com.im.clouddrive.page.search.CloudDriveSearchActivity;
import com.im.clouddrive.page.setting.CloudDriveSettingActivity;
import com.im.common.view.menupop.MenuPopupDialog;
import com.zenlenix.database.RowDriveNodeBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.drive.DriveUtilsKt;
import im.DriveNode;
import stubs.server.SignedInRule;

/**
 * Browse the cloud drive, in one signed-in session:
 * <ul>
 * <li>Browse and create a folder: the drive opens from its start method, sets up its root on the server, its title
 * bar shows its back, folder switcher, upload and "more" controls, its add button's dialog shows its three choices
 * by their labels, and a new folder from it is listed and sent to the server with its name encrypted.</li>
 * <li>Set up the drive and see capacity: the drive's menu opens its settings page, which shows the space used out
 * of the total that the server reported for the drive (10 GB on the server replacement).</li>
 * <li>Search the drive: the drive's search field lists the nodes whose name holds the key, quotes included.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CloudDriveBrowseTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void folderCreatedCapacityShownAndNamesSearched() throws Exception {
        // Browse and create a folder: listed, and sent encrypted
        CloudDriveHomeActivity.Companion.startWithNode(user.home, null);
        Intent open = shadowOf(user.home).getNextStartedActivity();
        // the home page may have started others before (e.g. the permission screen)
        while (!CloudDriveHomeActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(user.home).getNextStartedActivity();
        }
        CloudDriveHomeActivity drive = Robolectric.buildActivity(CloudDriveHomeActivity.class, open).setup().get();
        SignedInRule.waitFor("the drive's root on the server", () -> rootOnServer() != null);
        SignedInRule.waitFor("the root id stored", () -> rootOnServer().getNodeId().equals(DriveUtilsKt.getRootNodeId()));

        ChatFixture.layOut(drive);
        for (int control : new int[]{R.id.back, R.id.title_arrow, R.id.check_upload, R.id.more}) ChatFixture.onScreen(drive.findViewById(control));
        SignedInRule.tap(ChatFixture.shown(drive.getWindow().getDecorView(), drive.getString(R.string.add)));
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
        ChatFixture.layOut(drive);
        SignedInRule.tap(drive.findViewById(R.id.list_layout_change));
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView describe = list.getChildAt(i).findViewById(R.id.describe);
            if (describe != null) tiles.add(describe.getText().toString());
        }
        assertTrue(tiles.toString(), tiles.contains("0 files"));

        // Set up the drive and see capacity: the settings show the server's capacity
        CloudDriveHomeActivity.Companion.startWithNode(user.home, null);
        drive = Robolectric.buildActivity(CloudDriveHomeActivity.class, DriveFixture.next(user.home, CloudDriveHomeActivity.class)).setup().get();
        SignedInRule.waitFor("the drive's root", () -> user.server.store.account(user.userId).drive.values().stream()
                .anyMatch(n -> n.getType() == DriveNode.Type.ROOT && n.getNodeId().equals(DriveUtilsKt.getRootNodeId())));
        SignedInRule.waitFor("the capacity stored", () -> DriveUtilsKt.getDrivePrefs().getLong("TOTAL_SPACE", 0) > 0);

        ChatFixture.layOut(drive);
        SignedInRule.tap(drive.findViewById(R.id.more));
        SignedInRule.waitFor("the drive's menu", () -> ShadowDialog.getLatestDialog() instanceof MenuPopupDialog);
        Dialog menu = ShadowDialog.getLatestDialog();
        clickableWithText(menu.getWindow().getDecorView(), drive.getString(R.string.drive_setting)).performClick();
        CloudDriveSettingActivity settings = Robolectric.buildActivity(CloudDriveSettingActivity.class, DriveFixture.next(drive, CloudDriveSettingActivity.class)).setup().get();

        TextView space = settings.findViewById(R.id.drive_setting_space_content);
        assertEquals(DriveUtilsKt.formatSize(0) + "/" + DriveUtilsKt.formatSize(10L << 30), space.getText().toString());

        // Search the drive: the key lists the matching names ("Tax papers" is there already, from the first part)
        CloudDriveHomeActivity.Companion.startWithNode(user.home, null);
        Intent home = shadowOf(user.home).getNextStartedActivity();
        while (!CloudDriveHomeActivity.class.getName().equals(home.getComponent().getClassName())) {
            home = shadowOf(user.home).getNextStartedActivity();
        }
        CloudDriveHomeActivity searched = Robolectric.buildActivity(CloudDriveHomeActivity.class, home).setup().get();
        SignedInRule.waitFor("the drive's root", () -> user.server.store.account(user.userId).drive.values().stream()
                .anyMatch(n -> n.getType() == im.DriveNode.Type.ROOT && n.getNodeId().equals(DriveUtilsKt.getRootNodeId())));
        SyncDataManager sync = SyncDataManager.getInstance(user.userId);
        Thread creating = new Thread(() -> {
            // as the new-folder dialog of the drive does
            sync.offlineCreateFolder("Bob's taxes", DriveUtilsKt.getRootNodeId());
            sync.offlineCreateFolder("Photos", DriveUtilsKt.getRootNodeId());
        });
        creating.start();
        creating.join(20_000);

        SignedInRule.tap(ChatFixture.shown(searched.getWindow().getDecorView(), searched.getString(R.string.search_hint_recent)));
        Intent find = shadowOf(searched).getNextStartedActivity();
        assertEquals(CloudDriveSearchActivity.class.getName(), find.getComponent().getClassName());
        CloudDriveSearchActivity search = Robolectric.buildActivity(CloudDriveSearchActivity.class, find).setup().get();
        DriveNodeAdapter hits = (DriveNodeAdapter) ((RecyclerView) search.findViewById(R.id.search_result_list)).getAdapter();

        ((EditText) search.findViewById(R.id.search_input)).setText("tax");
        SignedInRule.waitFor("two hits", () -> hits.getData() != null && hits.getData().size() == 2);
        ((EditText) search.findViewById(R.id.search_input)).setText("b's");
        SignedInRule.waitFor("one hit", () -> hits.getData().size() == 1);
        assertEquals("Bob's taxes", hits.getData().get(0).getName());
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

    /** The clickable row that holds this text. */
    private static View clickableWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View row = root;
            while (!row.hasOnClickListeners() && row.getParent() instanceof View) row = (View) row.getParent();
            return row;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
