package com.im.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.setting.constant.SettingConstant;
import com.im.setting.adapter.SettingMultipleItem;
import com.im.setting.paperkey.PaperKeyDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import im.Device;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * The devices page, in one signed-in session:
 * <ul>
 * <li>Manage devices: the devices page lists this phone and a second linked device from the server;
 * the second device's log-out, confirmed, unlinks it on the server and its row goes.</li>
 * <li>A linked device's details: a tap on a (new) tablet's row on the devices page opens its details with
 * its name; its switch "Calls on this device" bars calls to it on the server; "Log out this device", confirmed,
 * unlinks it on the server and closes the details.</li>
 * <li>Create a paper key: "create paper key" on the devices page opens the dialog with the words to
 * write down; confirming registers the key as a sealed device on the server, and the dialog ends
 * on its done step.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void devicesAreUnlinkedAndAPaperKeyIsCreated() throws Exception {
        Store.Account me = signedIn.server.store.account(signedIn.userId);

        // Manage devices: the second device is listed and its log-out unlinks it.
        RecyclerView list = openWithTablet(signedIn);
        View other = list.findViewHolderForAdapterPosition(rowOf(list, 2)).itemView;
        assertEquals("Tablet, Android 14 NEW", ((android.widget.TextView) other.findViewById(com.zenlenix.R.id.tv_name)).getText().toString());
        other.findViewById(R.id.delete_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        SignedInRule.waitFor("the device unlinked", () -> {
            synchronized (signedIn.server.store) {
                return me.devices.size() == 1;
            }
        });
        SignedInRule.waitFor("its row gone", () -> rowOf(list, 2) < 0);
        assertFalse(me.devices.containsKey(2));

        // A linked device's details: a new tablet's details terminate it.
        int tabletId;
        synchronized (signedIn.server.store) {
            tabletId = me.nextDevice;
        }
        RecyclerView list2 = openWithTablet(signedIn);

        list2.findViewHolderForAdapterPosition(rowOf(list2, 2)).itemView.findViewById(R.id.devices_content).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof DeviceDetailDialog);
        assertTrue(((TextView) details.findViewById(R.id.device_name)).getText().toString().contains("Tablet"));
        // Its switch "Calls on this device" lets calls reach it no more (the incoming-call bit of its permissions).
        SettingsPagesTest.toggle(details.getWindow().getDecorView(), details.getContext().getString(R.string.devices_incoming_call));
        SignedInRule.waitFor("calls barred on the server", () -> {
            synchronized (signedIn.server.store) {
                return (me.devices.get(tabletId).device.getPermissions() & SettingConstant.PERMISSION_INCOMING_CALL) != 0;
            }
        });
        SettingsPagesTest.tapText(details.getWindow().getDecorView(), details.getContext().getString(R.string.devices_terminate_device));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        SignedInRule.waitFor("the device unlinked", () -> {
            synchronized (signedIn.server.store) {
                return me.devices.size() == 1;
            }
        });
        SignedInRule.waitFor("the details closed", () -> !details.isShowing());
        assertFalse(me.devices.containsKey(tabletId));

        // Create a paper key: the confirmed words become a sealed device.
        openCreateDialog(signedIn);
        PaperKeyDialog dialog = (PaperKeyDialog) ShadowDialog.getLatestDialog();
        TextView words = dialog.findViewById(R.id.transfer_hint_tv);
        assertTrue(words.getText().toString().trim().split("\\s+").length >= 12);
        assertTrue(dialog.isCreate());

        confirm(dialog);
        synchronized (signedIn.server.store) {
            List<Store.Dev> sealed = new java.util.ArrayList<>();
            me.devices.values().stream().filter(d -> d.device.getSealed()).forEach(sealed::add);
            assertEquals(1, sealed.size());
            // The device names the uploaded file that holds the key's secrets.
            assertTrue(!sealed.get(0).sealedFileId.isEmpty());
        }
    }

    /** Links a second device, a tablet, to the user on the server and opens the devices page; its list, both devices listed and laid out. */
    static RecyclerView openWithTablet(SignedInRule signedIn) throws InterruptedException {
        synchronized (signedIn.server.store) {
            Store.Account me = signedIn.server.store.account(signedIn.userId);
            Store.Dev tablet = new Store.Dev();
            tablet.id = me.nextDevice++;
            long now = System.currentTimeMillis();
            tablet.device = Device.newBuilder().setDeviceId(tablet.id).setDeviceModel("Tablet").setOs("Android 14")
                    .setCreateTime(now).setTimestamp(now).setAvailable(true).build();
            me.devices.put(tablet.id, tablet);
        }
        SettingDevicesActivity.startDevices(signedIn.home);
        SettingDevicesActivity page = Robolectric.buildActivity(SettingDevicesActivity.class,
                shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        SignedInRule.waitFor("both devices listed", () -> rowOf(list, 2) >= 0 && rowOf(list, 1) >= 0);
        signedIn.settle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    static int rowOf(RecyclerView list, int type) {
        java.util.List<?> rows = ((com.im.setting.adapter.SettingDevicesAdapter) list.getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            if (((SettingMultipleItem<?>) rows.get(i)).getItemType() == type) return i;
        }
        return -1;
    }

    /** "Create paper key" on the devices page: returns the page once the dialog shows its words. */
    public static SettingDevicesActivity openCreateDialog(SignedInRule signedIn) throws InterruptedException {
        SettingDevicesActivity.startDevices(signedIn.home);
        SettingDevicesActivity page = Robolectric.buildActivity(SettingDevicesActivity.class,
                shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        SignedInRule.waitFor("the paper key row", () -> paperKeyRow(list) >= 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(paperKeyRow(list)).itemView.performClick();
        TextView words = ShadowDialog.getLatestDialog().findViewById(R.id.transfer_hint_tv);
        SignedInRule.waitFor("the words", () -> words.getText().length() > 0);
        return page;
    }

    /** "I have written it down" in the dialog, until it reaches its done step. */
    public static void confirm(PaperKeyDialog dialog) throws InterruptedException {
        SettingsPagesTest.tapText(dialog.getWindow().getDecorView(), dialog.getContext().getString(R.string.create_paperkey_confirm));
        // The key's secrets are built on the next message sync, which the app schedules half a second on.
        SignedInRule.waitFor("the done step", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return dialog.isDone();
        });
    }

    private static int paperKeyRow(RecyclerView list) {
        List<?> rows = ((com.im.setting.adapter.SettingDevicesAdapter) list.getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            SettingMultipleItem<?> row = (SettingMultipleItem<?>) rows.get(i);
            if (row.getItemType() == 4 && Integer.valueOf(1).equals(row.getData())) return i;
        }
        return -1;
    }
}
