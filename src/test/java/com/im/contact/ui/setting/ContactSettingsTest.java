package com.im.contact.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.im.R;
import com.im.setting.SettingsPagesTest;
import com.im.setting.notification.ui.SettingRingtoneActivity;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.ConversationRouter;
import com.im.contact.ContactFixture;
import com.im.contact.ContactManager;
import com.im.contact.ui.ContactEditRemarkActivity;
import com.im.contact.ui.ContactPrivacySettingActivity;
import com.im.contact.utils.ContactUtils;
import com.im.databinding.FragmentContactSettingBinding;
import com.im.setting.appearance.widget.SettingCheckable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import im.SharedPreference;
import im.chat.ReportMessagesReq;
import im.content.Remark;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * A contact's settings, one job after the other (each with its own contact):
 * <ul>
 * <li>Report a user: in contact Bob's settings, "report", the reason "spam", a comment and the agreement confirmed,
 * reports Bob's last message in the chat to the server (REPORT_MESSAGES) with that reason and comment.</li>
 * <li>Set per-contact privacy: contact Carol's privacy screen (as her contact settings open it) loads what Carol may
 * see, all allowed at first; "last seen" switched off and "done" store it on the server (UPDATE_PRIVACY_FOR_USER),
 * so the screen opened again shows it off and the rest on.</li>
 * <li>Change contact settings: in contact Dave's settings, "Notification sound" opens the sound page for Dave,
 * "remark" saves a new remark, kept on the server as an
 * encrypted preference, and "block", confirmed, puts Dave on the server's blacklist (BLOCK_USER) and closes the
 * settings with the code that closes his card.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSettingsTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void reportPrivacyRemarkAndBlock() throws Exception {
        // Report a user (was ReportContactDialogTest)
        int bob = ChatFixture.addChat(account, "Bob");
        int message = ChatFixture.receive(account, bob, "buy now");
        String dialogId = Store.privateDialogId(account.userId, bob);
        // The decrypt queue works through delayed tasks: the app's clock runs too.
        for (long end = System.currentTimeMillis() + 60_000;
             ConversationRouter.getInstance(account.userId).getConversation(dialogId, false).getLastMsgServerId() != message; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for Bob's message");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ContactSettingActivity.launch(account.home, ContactManager.getInstance(account.userId).findContact(bob, false), 0, ContactSettingActivity.REQUEST_CODE);
        ContactSettingActivity reportSettings = Robolectric.buildActivity(ContactSettingActivity.class,
                shadowOf(account.home).getNextStartedActivityForResult().intent).setup().get();
        SignedInRule.idle();
        Fragment reportFragment = reportSettings.getSupportFragmentManager().getFragments().get(0);
        FragmentContactSettingBinding reportBinding = DataBindingUtil.getBinding(reportFragment.getView());

        reportBinding.notificationSetting.performClick(); // the "report" row (its binding slot has that name)
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.optionsContainer)).getChildAt(0).performClick(); // spam
        Dialog confirmReport = ShadowDialog.getLatestDialog();
        ((EditText) confirmReport.findViewById(R.id.commentsEt)).setText("sells things");
        confirmReport.findViewById(R.id.checkBox).performClick();
        confirmReport.findViewById(R.id.confirm).performClick();

        SignedInRule.waitFor("the report on the server", () -> {
            synchronized (account.server.store) {
                return !account.server.store.account(account.userId).reports.isEmpty();
            }
        });
        synchronized (account.server.store) {
            ReportMessagesReq report = account.server.store.account(account.userId).reports.get(0);
            assertEquals(ReportMessagesReq.Type.SPAM, report.getType());
            assertEquals("sells things", report.getComment());
            assertEquals(message, report.getMessages(0).getMessageId());
        }
        SignedInRule.waitFor("the report dialog closed", () -> !confirmReport.isShowing());

        // Set per-contact privacy (was ContactPrivacySettingActivityTest), for a new contact Carol
        int carol = ContactFixture.addUser(account.server, "Carol", "carol_1", "5550124");
        ContactFixture.befriend(account, carol);

        ContactPrivacySettingActivity screen = openPrivacy(carol);
        List<SettingCheckable> switches = switches(screen);
        SignedInRule.waitFor("Carol's permissions", () -> switches.get(0).isChecked() && switches.get(4).isChecked());
        switches.get(0).setChecked(false); // last seen
        SignedInRule.tap(screen.findViewById(R.id.done));
        SignedInRule.waitFor("the screen to close", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        List<SettingCheckable> again = switches(openPrivacy(carol));
        SignedInRule.waitFor("Carol's permissions again", () -> again.get(4).isChecked());
        assertFalse("last seen is allowed again", again.get(0).isChecked());
        assertTrue(again.get(1).isChecked() && again.get(2).isChecked() && again.get(3).isChecked());

        // Change contact settings: remark, then block (was ContactSettingActivityTest), for a new contact Dave
        int dave = ContactFixture.addUser(account.server, "Dave", "dave_1", "5550125");
        ContactFixture.befriend(account, dave);
        while (shadowOf(account.home).getNextStartedActivityForResult() != null) ; // screens opened before
        // The contacts list's swipe action opens Dave's settings like this.
        ContactSettingActivity.launch(account.home, ContactManager.getInstance(account.userId).findContact(dave, false), 0, ContactSettingActivity.REQUEST_CODE);
        ShadowActivity.IntentForResult open = shadowOf(account.home).getNextStartedActivityForResult();
        assertEquals(ContactSettingActivity.class.getName(), open.intent.getComponent().getClassName());
        ContactSettingActivity settings = Robolectric.buildActivity(ContactSettingActivity.class, open.intent).setup().get();
        SignedInRule.idle();
        Fragment fragment = settings.getSupportFragmentManager().getFragments().get(0);
        FragmentContactSettingBinding binding = DataBindingUtil.getBinding(fragment.getView());

        SettingsPagesTest.tapText(settings, settings.getString(R.string.group_notify_sound));
        ShadowActivity.IntentForResult sound = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SettingRingtoneActivity.class.getName(), sound.intent.getComponent().getClassName());
        assertEquals(dave, sound.intent.getLongExtra("refId", 0));

        SettingsPagesTest.tapText(settings, "Remark");
        Intent remarkIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ContactEditRemarkActivity.class.getName(), remarkIntent.getComponent().getClassName());
        ContactEditRemarkActivity remark = Robolectric.buildActivity(ContactEditRemarkActivity.class, remarkIntent).setup().get();
        ((EditText) remark.findViewById(R.id.edittext)).setText("Dave from work");
        remark.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        SignedInRule.waitFor("the remark saved", remark::isFinishing);
        assertEquals("Dave from work", ContactManager.getInstance(account.userId).findContact(dave, false).getRemark());
        SharedPreference stored = ContactFixture.account(account, account.userId).prefs.get(SharedPreference.Type.USER_REMARK.getNumber() + "/" + ContactUtils.getRemarkKey(dave));
        Remark sent = Remark.parseFrom(Base64.getDecoder().decode(stored.getValue()));
        assertEquals(dave, sent.getTargetId());
        assertNotEquals("Dave from work", sent.getContent().toStringUtf8());

        binding.blockUserSetting.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("Dave blocked", settings::isFinishing);
        assertTrue(ContactFixture.account(account, account.userId).blocked.contains(dave));
        assertEquals(8193, shadowOf(settings).getResultCode());
    }

    private ContactPrivacySettingActivity openPrivacy(int contact) {
        while (shadowOf(account.home).getNextStartedActivityForResult() != null) ; // screens opened before
        ContactPrivacySettingActivity.LAUNCHER.startForContact(account.home, 1, contact, "Carol");
        return Robolectric.buildActivity(ContactPrivacySettingActivity.class,
                shadowOf(account.home).getNextStartedActivityForResult().intent).setup().get();
    }

    private static List<SettingCheckable> switches(Activity screen) {
        List<SettingCheckable> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), found);
        assertEquals(5, found.size());
        return found;
    }

    private static void collect(View view, List<SettingCheckable> found) {
        if (view instanceof SettingCheckable) found.add((SettingCheckable) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
