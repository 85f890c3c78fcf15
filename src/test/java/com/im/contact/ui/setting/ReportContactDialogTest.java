package com.im.contact.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.ConversationRouter;
import com.im.contact.ContactManager;
import com.im.databinding.FragmentContactSettingBinding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import im.chat.ReportMessagesReq;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Report a user: in contact Bob's settings, "report", the reason "spam", a comment and the
 * agreement confirmed, reports Bob's last message in the chat to the server (REPORT_MESSAGES)
 * with that reason and comment.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportContactDialogTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void spamReportWithCommentReachesTheServer() throws Exception {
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
        ContactSettingActivity settings = Robolectric.buildActivity(ContactSettingActivity.class,
                shadowOf(account.home).getNextStartedActivityForResult().intent).setup().get();
        SignedInRule.idle();
        Fragment fragment = settings.getSupportFragmentManager().getFragments().get(0);
        FragmentContactSettingBinding binding = DataBindingUtil.getBinding(fragment.getView());

        binding.notificationSetting.performClick(); // the "report" row (its binding slot has that name)
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.optionsContainer)).getChildAt(0).performClick(); // spam
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.commentsEt)).setText("sells things");
        confirm.findViewById(R.id.checkBox).performClick();
        confirm.findViewById(R.id.confirm).performClick();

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
    }
}
