package com.im.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.setting.adapter.SettingMultipleItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.Device;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Manage devices: the devices page lists this phone and a second linked device from the server;
 * the second device's log-out, confirmed, unlinks it on the server and its row goes.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingDevicesTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void secondDeviceIsListedAndUnlinked() throws Exception {
        Store.Account me = signedIn.server.store.account(signedIn.userId);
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
}
