package com.im.setting.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.setting.notification.InternetConnection;
import com.im.setting.notification.NotificationPermissionCause;
import com.im.setting.notification.TroubleshootingCause;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.SignedInRule;

/**
 * Troubleshoot notifications: the troubleshooting page runs its checks (permission, app notices,
 * do-not-disturb, connection, push) one row each; when they are done, "copy" puts the report on
 * the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTroubleshootingTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void checksRunAndReportIsCopied() throws Exception {
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        NotificationTroubleshootingActivity.start(signedIn.home);
        Intent started = shadowOf(signedIn.home).getNextStartedActivity();
        NotificationTroubleshootingActivity page = Robolectric.buildActivity(NotificationTroubleshootingActivity.class, started).setup().get();
        RecyclerView causes = page.findViewById(R.id.causeList);
        assertEquals(5, causes.getAdapter().getItemCount() - 1);

        View copy = page.findViewById(R.id.copyDiagnosticLogs);
        SignedInRule.waitFor("the checks done", copy::isEnabled);
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String report = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
        for (TroubleshootingCause cause : TroubleshootingCause.CauseRegistry.INSTANCE.getAll()) {
            assertTrue(report, report.contains(cause.getTitle() + ": "));
        }
        assertTrue(report, report.contains(InternetConnection.INSTANCE.getTitle() + ": Passed"));
        assertTrue(report, report.contains(NotificationPermissionCause.INSTANCE.getTitle() + ": Passed"));
    }
}
