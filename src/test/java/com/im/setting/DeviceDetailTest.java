package com.im.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * A linked device's details: a tap on the tablet's row on the devices page opens its details with
 * its name; "terminate", confirmed, unlinks it on the server and closes the details.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void theDetailsTerminateTheDevice() throws Exception {
        Store.Account me = signedIn.server.store.account(signedIn.userId);
        RecyclerView list = SettingDevicesTest.openWithTablet(signedIn);

        list.findViewHolderForAdapterPosition(SettingDevicesTest.rowOf(list, 2)).itemView.findViewById(R.id.devices_content).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof DeviceDetailDialog);
        assertTrue(((TextView) details.findViewById(R.id.device_name)).getText().toString().contains("Tablet"));
        details.findViewById(R.id.tv_terminate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        SignedInRule.waitFor("the device unlinked", () -> {
            synchronized (signedIn.server.store) {
                return me.devices.size() == 1;
            }
        });
        SignedInRule.waitFor("the details closed", () -> !details.isShowing());
        assertFalse(me.devices.containsKey(2));
    }
}
