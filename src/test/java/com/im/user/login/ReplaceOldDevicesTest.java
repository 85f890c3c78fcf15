package com.im.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.main.MainActivity;
import com.im.user.sign.LoginActivity;
import com.im.user.uinfo.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import im.Device;
import im.Key;
import stubs.server.ImServerRule;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Replace old devices at login: an account that is active on another phone signs in here; on the
 * account screen the user says it is theirs, then on the choice screen (four labelled ways in, the
 * paper key's for an account that has one) taps that the old phone is lost and confirms. The server replaces the old device by this one (CREATE_ACCOUNT with
 * UNLINK_OLD_DEVICES, same account) and the home page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplaceOldDevicesTest {
    @Rule
    public final ImServerRule rule = new ImServerRule();

    @Test
    public void lostOldPhoneIsUnlinkedAndThisOneSignsIn() throws Exception {
        Store.Account old = accountOnAnotherPhone(rule);
        synchronized (rule.server.store) {
            rule.server.store.codes.put("+1 5550177", "246810");
        }
        // The login screen opens the app's link to the server.
        Robolectric.buildActivity(LoginActivity.class).setup();

        // What the sign-in carries on after CHECK_ACCOUNT found the account.
        UserInfo user = new UserInfo();
        user.setUserId(old.id);
        user.setNick("Bob");
        user.setCountryCode("+1");
        user.setPhone("5550177");
        user.checkCode = "246810";
        user.setSealedDevices(Collections.singletonList(Device.newBuilder().setDeviceId(2).build())); // a paper key
        Activity signIn = Robolectric.buildActivity(Activity.class).setup().get();
        UserHandleActivity.startLoginWithOptions(signIn, user, false, false, 1);
        UserHandleActivity handle = Robolectric.buildActivity(UserHandleActivity.class,
                shadowOf(signIn).getNextStartedActivityForResult().intent).setup().get();

        handle.findViewById(R.id.yes_title).performClick();
        Intent choose = shadowOf(handle).getNextStartedActivityForResult().intent;
        ChooseLoginActivity chooser = Robolectric.buildActivity(ChooseLoginActivity.class, choose).setup().get();
        SignedInRule.idle();
        List<String> choices = new ArrayList<>();
        for (int id : new int[]{R.id.layout_login_phone, R.id.layout_login_pc, R.id.layout_login_paper, R.id.layout_login_lost}) {
            ViewGroup choice = chooser.findViewById(id);
            assertTrue(choice.isShown() && choice.getHeight() > 0);
            choices.add(((TextView) choice.getChildAt(0)).getText().toString());
        }
        assertEquals(Arrays.asList("Sign in from your other phone", "Sign in from your computer", "Paper key", "Device lost"), choices);

        while (shadowOf(chooser).getNextStartedActivity() != null) ; // screens opened so far
        SignedInRule.tap(chooser.findViewById(R.id.layout_login_lost));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the home page", () -> shadowOf(chooser).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        synchronized (rule.server.store) {
            assertEquals(old.id, (int) rule.server.store.logins.get("+1 5550177"));
            assertFalse("the old phone is still linked", old.devices.containsKey(1));
            assertEquals(1, old.devices.size());
            assertEquals(2, old.ikey.getVer());
        }
    }

    /** Bob's account (+1 5550177) on the server replacement, active on another phone. */
    static Store.Account accountOnAnotherPhone(ImServerRule rule) {
        Store.Account bob = new Store.Account();
        synchronized (rule.server.store) {
            bob.id = rule.server.store.nextUid++;
            bob.name = "Bob";
            bob.countryCode = "+1";
            bob.phone = "5550177";
            bob.ikey = Key.newBuilder().setPk(ByteString.copyFrom(new byte[33])).setVer(1).build();
            Store.Dev phone = new Store.Dev();
            phone.id = bob.nextDevice++;
            phone.device = Device.newBuilder().setDeviceId(phone.id).setAvailable(true).build();
            bob.devices.put(phone.id, phone);
            rule.server.store.accounts.put(bob.id, bob);
            rule.server.store.logins.put("+1 5550177", bob.id);
        }
        return bob;
    }
}
