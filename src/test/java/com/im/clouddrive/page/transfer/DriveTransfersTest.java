package com.im.clouddrive.page.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.SAFActivity;
import com.im.clouddrive.adapter.DriveNodeAdapter;
import com.im.clouddrive.dialog.CloudItemSelectDialog;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.zenlenix.database.RowDriveNodeBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.drive.DriveUtilsKt;
import im.DriveNode;
import stubs.server.SignedInRule;

/**
 * Watch transfers: once a picked file has gone up to the drive, the head's transfer button opens the transfer
 * list, whose upload tab shows the file.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveTransfersTest {
    @Rule
    public final SignedInRule user = new SignedInRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadIsListedInTheTransfers() throws Exception {
        byte[] body = "quarterly numbers\n".repeat(100).getBytes(StandardCharsets.UTF_8);
        File report = folder.newFile("report.txt");
        Files.write(report.toPath(), body);
        CloudDriveHomeActivity drive = DriveUploadTest.pickIntoDrive(user, report);
        DriveNodeAdapter adapter = (DriveNodeAdapter) ((RecyclerView) drive.findViewById(R.id.cloud_home_list)).getAdapter();
        String[] id = new String[1];
        SignedInRule.waitFor("the uploaded file", () -> {
            if (adapter.getData() != null) for (RowDriveNodeBean n : adapter.getData()) if ("report.txt".equals(n.getName()) && n.getCreated()) id[0] = n.getNode_id();
            return id[0] != null;
        });
        SignedInRule.waitFor("the file on the server", () -> user.server.store.account(user.userId).drive.containsKey(id[0]));

        Thread.sleep(510); // the head's buttons take one click per half second
        drive.findViewById(R.id.check_upload).performClick();
        SignedInRule.waitFor("the transfer list", () -> ShadowDialog.getLatestDialog() instanceof CloudDriveTransferDialog);
        RecyclerView transfers = ShadowDialog.getLatestDialog().findViewById(R.id.transferRecyclerView);
        SignedInRule.waitFor("the upload in the list", () -> {
            layOut(transfers);
            return withText(transfers, "report.txt") != null;
        });
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, 1920);
    }

    private static View withText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
