/*
 * Checks that a drive folder made while the device has no network is created locally and reaches
 * the stub server once the network returns. The test opens the drive screen and waits for the
 * server's root node. It then takes the network away and creates a folder through the add and name
 * dialogs. Next it checks that the folder is in the list but not on the server, and finally
 * restores the network. Network changes reach the app two ways: through each registered
 * NetworkCallback and through connectivityChanged's broadcast. The helpers foldersInRoot and named
 * read the server's store and the list's adapter on every poll.
 */
package com.im.clouddrive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.clouddrive.adapter.DriveNodeAdapter;
import com.im.clouddrive.dialog.CloudItemSelectDialog;
import com.im.clouddrive.dialog.CreateFolderDialog;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.zenlenix.database.RowDriveNodeBean;
import com.zenlenix.utils.NetworkUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.drive.DriveUtilsKt;
import im.DriveNode;
import stubs.server.SignedInRule;

/**
 * Keep the drive in sync, offline creates replayed: a folder made in the drive while the device has no network
 * is listed at once but stays off the server; when the network comes back, the drive's sync sends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DriveOfflineSyncTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void folderMadeOfflineReachesTheServerWhenTheNetworkIsBack() throws Exception {
        // The drive is opened from the signed-in home screen; the loop skips any activities home
        // started earlier until it reaches the drive's intent.
        CloudDriveHomeActivity.Companion.startWithNode(user.home, null);
        Intent open = shadowOf(user.home).getNextStartedActivity();
        while (!CloudDriveHomeActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(user.home).getNextStartedActivity();
        }
        CloudDriveHomeActivity drive = Robolectric.buildActivity(CloudDriveHomeActivity.class, open).setup().get();
        // The root must exist on the server before going offline, otherwise the root itself would
        // also be waiting to sync.
        SignedInRule.waitFor("the root id stored", () -> user.server.store.account(user.userId).drive.containsKey(DriveUtilsKt.getRootNodeId()));
        user.settle();

        ConnectivityManager connectivity = (ConnectivityManager) drive.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network wifi = connectivity.getActiveNetwork();
        // Every registered callback is told that the current active network is gone, and the
        // broadcast follows, so both ways of listening see the change.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onLost(wifi);
        connectivityChanged();
        // The offline state is proven through the app's own NetworkUtils, not just through the
        // emulated manager.
        SignedInRule.waitFor("the device offline", () -> !NetworkUtils.isConnected());
        SignedInRule.tap(ChatFixture.shown(drive.getWindow().getDecorView(), drive.getString(R.string.add)));
        SignedInRule.waitFor("the add dialog", () -> ShadowDialog.getLatestDialog() instanceof CloudItemSelectDialog);
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.select_item_list);
        // Width 1080 exactly and height at most 1920 give the RecyclerView a size, so it creates
        // its item children; child 2 is the folder entry, the same index DriveFixture.newFolder
        // uses.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1080, 1920);
        items.getChildAt(2).performClick();
        SignedInRule.waitFor("the folder name dialog", () -> ShadowDialog.getLatestDialog() instanceof CreateFolderDialog);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_view)).setText("Offline plans");
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        DriveNodeAdapter adapter = (DriveNodeAdapter) ((RecyclerView) drive.findViewById(R.id.cloud_home_list)).getAdapter();
        SignedInRule.waitFor("the folder in the list", () -> named(adapter, "Offline plans") != null);
        // Zero folders under the root on the server shows that the offline create was kept local
        // only.
        assertEquals(0, foldersInRoot());

        // The restored network is the same Network object with Wi‑Fi transport and the internet
        // capability, delivered as a capabilities change rather than a new network.
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onCapabilitiesChanged(wifi, internet);
        connectivityChanged();
        // The sync names the node anew when the server takes it.
        SignedInRule.waitFor("the folder on the server", () -> foldersInRoot() == 1 && named(adapter, "Offline plans") != null
                && user.server.store.account(user.userId).drive.containsKey(named(adapter, "Offline plans").getNode_id()));
    }

    /**
     * Counts server nodes of type FOLDER whose parent id is the root id; the store is locked
     * because the server's thread changes it meanwhile.
     */
    private int foldersInRoot() {
        int folders = 0;
        synchronized (user.server.store) {
            for (DriveNode node : user.server.store.account(user.userId).drive.values()) {
                if (node.getType() == DriveNode.Type.FOLDER && node.getPid().equals(DriveUtilsKt.getRootNodeId())) folders++;
            }
        }
        return folders;
    }

    /** Android's broadcast of a connectivity change. */
    private static void connectivityChanged() {
        // The broadcast form of a connectivity change; the idle call lets queued work run before
        // the caller checks anything.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SignedInRule.idle();
    }

    private static RowDriveNodeBean named(DriveNodeAdapter adapter, String name) {
        // Returns null while the adapter has no data yet, and otherwise the first row with exactly
        // this name.
        if (adapter.getData() == null) return null;
        for (RowDriveNodeBean node : adapter.getData()) if (name.equals(node.getName())) return node;
        return null;
    }
}
