package com.im.setting.paperkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.setting.SettingDevicesActivity;
import com.im.setting.adapter.SettingMultipleItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Create a paper key: "create paper key" on the devices page opens the dialog with the words to
 * write down; confirming registers the key as a sealed device on the server, and the dialog ends
 * on its done step.
 */
@RunWith(RobolectricTestRunner.class)
public class PaperKeyDialogTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void confirmedWordsBecomeASealedDevice() throws Exception {
        openCreateDialog(signedIn);
        PaperKeyDialog dialog = (PaperKeyDialog) ShadowDialog.getLatestDialog();
        TextView words = dialog.findViewById(R.id.transfer_hint_tv);
        assertTrue(words.getText().toString().trim().split("\\s+").length >= 12);
        assertTrue(dialog.isCreate());

        confirm(dialog);
        synchronized (signedIn.server.store) {
            Store.Account me = signedIn.server.store.account(signedIn.userId);
            List<Store.Dev> sealed = new java.util.ArrayList<>();
            me.devices.values().stream().filter(d -> d.device.getSealed()).forEach(sealed::add);
            assertEquals(1, sealed.size());
            // The device names the uploaded file that holds the key's secrets.
            assertTrue(!sealed.get(0).sealedFileId.isEmpty());
        }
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

    /** "Done" in the dialog, until it reaches its done step. */
    public static void confirm(PaperKeyDialog dialog) throws InterruptedException {
        dialog.findViewById(R.id.done_tv).performClick();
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
