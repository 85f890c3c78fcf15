package com.im.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.im.R;
import com.im.chat.signal.SignalManager;
import com.im.setting.SettingDevicesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import im.Device;
import stubs.server.SignedInRule;

/**
 * Review new logins: a device newly logged in to the account (as the device list tells the app)
 * is shown in the "new login" dialog over the open app; "View" leads to the devices page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDeviceDialogTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void newLoginIsListedAndViewOpensTheDevices() throws Exception {
        signedIn.settle();
        com.zenlenix.BaseActivity.instance = signedIn.home;
        Device tablet = Device.newBuilder().setDeviceId(2).setDeviceModel("Tab S9").setOs("Android 15")
                .setIpAddress("Berlin").setCreateTime(System.currentTimeMillis()).setTimestamp(System.currentTimeMillis()).build();
        SignalManager.getInstance(signedIn.userId).showNewLoginNotices(Collections.singletonList(tablet));

        Dialog[] shown = new Dialog[1];
        SignedInRule.waitFor("the new-login dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof NewDeviceDialog && d.isShowing()) shown[0] = d;
            return shown[0] != null;
        });
        assertEquals(signedIn.home.getString(R.string.new_login), ((TextView) shown[0].findViewById(com.dorlalor.im.R.id.tv_title)).getText().toString());
        assertEquals("Tab S9,Android 15", ((TextView) shown[0].findViewById(R.id.device_name)).getText().toString());

        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        shown[0].findViewById(R.id.btn_left).performClick();
        SignedInRule.idle();
        assertFalse(shown[0].isShowing());
        Intent next = shadowOf(signedIn.home).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(SettingDevicesActivity.class.getName(), next.getComponent().getClassName());
    }
}
