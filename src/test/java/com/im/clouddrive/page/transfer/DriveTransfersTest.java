package com.im.clouddrive.page.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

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
            DriveUploadTest.layOut(transfers);
            return DriveUploadTest.withText(transfers, "report.txt") != null;
        });
    }
}
