package com.im.contact.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.contact.ContactManager;
import com.im.contact.ui.ContactEditRemarkActivity;
import com.im.contact.utils.ContactUtils;
import com.im.databinding.FragmentContactSettingBinding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Base64;

import im.content.Remark;
import im.SharedPreference;
import stubs.server.SignedInRule;

/**
 * Change contact settings: in contact Bob's settings, "remark" saves a new remark, kept on the
 * server as an encrypted preference, and "block", confirmed, puts Bob on the server's blacklist
 * (BLOCK_USER) and closes the settings with the code that closes his card.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSettingActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void remarkThenBlock() throws Exception {
        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        ContactFixture.befriend(account, bob);
        // The contacts list's swipe action opens Bob's settings like this.
        ContactSettingActivity.launch(account.home, ContactManager.getInstance(account.userId).findContact(bob, false), 0, ContactSettingActivity.REQUEST_CODE);
        ShadowActivity.IntentForResult open = shadowOf(account.home).getNextStartedActivityForResult();
        assertEquals(ContactSettingActivity.class.getName(), open.intent.getComponent().getClassName());
        ContactSettingActivity settings = Robolectric.buildActivity(ContactSettingActivity.class, open.intent).setup().get();
        SignedInRule.idle();
        Fragment fragment = settings.getSupportFragmentManager().getFragments().get(0);
        FragmentContactSettingBinding binding = DataBindingUtil.getBinding(fragment.getView());

        assertEquals("Remark", ((TextView) binding.aliasSetting.findViewById(R.id.settingName)).getText().toString());
        SignedInRule.tap(binding.aliasSetting);
        Intent remarkIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ContactEditRemarkActivity.class.getName(), remarkIntent.getComponent().getClassName());
        ContactEditRemarkActivity remark = Robolectric.buildActivity(ContactEditRemarkActivity.class, remarkIntent).setup().get();
        ((EditText) remark.findViewById(R.id.edittext)).setText("Bob from work");
        remark.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        SignedInRule.waitFor("the remark saved", remark::isFinishing);
        assertEquals("Bob from work", ContactManager.getInstance(account.userId).findContact(bob, false).getRemark());
        SharedPreference stored = ContactFixture.account(account, account.userId).prefs.get(SharedPreference.Type.USER_REMARK.getNumber() + "/" + ContactUtils.getRemarkKey(bob));
        Remark sent = Remark.parseFrom(Base64.getDecoder().decode(stored.getValue()));
        assertEquals(bob, sent.getTargetId());
        assertNotEquals("Bob from work", sent.getContent().toStringUtf8());

        binding.blockUserSetting.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("Bob blocked", settings::isFinishing);
        assertTrue(ContactFixture.account(account, account.userId).blocked.contains(bob));
        assertEquals(8193, shadowOf(settings).getResultCode());
    }
}
