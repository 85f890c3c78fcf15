package com.im.clouddrive.page.transfer;

import static org.junit.Assert.assertArrayEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.clouddrive.db.DriveDBManager;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.im.common.widget.segment.Segmenter;
import com.zenlenix.database.RowDriveNodeBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.SignedInRule;

/**
 * Download and watch transfers: a file in the drive that is not on the device yet is downloaded through its
 * "more" menu; the file then holds the uploaded bytes, and the transfer list's download tab shows it as done.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate (javax.net.ssl.trustStore)
public class DriveDownloadTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the file download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule
    public final SignedInRule user = new SignedInRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void driveFileIsDownloadedAndListedAsDone() throws Exception {
        byte[] body = "quarterly numbers\n".repeat(100).getBytes(StandardCharsets.UTF_8);
        File report = folder.newFile("report.txt");
        Files.write(report.toPath(), body);
        CloudDriveHomeActivity drive = DriveUploadTest.pickIntoDrive(user, report);
        RecyclerView list = drive.findViewById(R.id.cloud_home_list);
        String id = DriveUploadTest.uploadedNode(list, "report.txt");

        DriveUploadTest.openMoreMenu(list, "report.txt");
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();

        DriveDBManager db = DriveDBManager.Companion.getInstance(user.userId);
        SignedInRule.waitFor("the file downloaded", () -> {
            RowDriveNodeBean node = db.getNodeById(id);
            return node != null && node.getIsDownload() && node.getFilePath() != null;
        });
        assertArrayEquals(body, Files.readAllBytes(new File(db.getNodeById(id).getFilePath()).toPath()));

        Thread.sleep(510);
        drive.findViewById(R.id.check_upload).performClick();
        SignedInRule.waitFor("the transfer list", () -> ShadowDialog.getLatestDialog() instanceof CloudDriveTransferDialog);
        CloudDriveTransferDialog transfers = (CloudDriveTransferDialog) ShadowDialog.getLatestDialog();
        Segmenter tabs = transfers.findViewById(R.id.segmenter);
        DriveUploadTest.layOut(tabs);
        tabs.setSelectedPosition(1);
        RecyclerView rows = transfers.findViewById(R.id.transferRecyclerView);
        SignedInRule.waitFor("the download done in the list", () -> {
            DriveUploadTest.layOut(rows);
            View row = DriveUploadTest.withText(rows, "report.txt");
            return row != null && row.findViewById(R.id.downloadOk).getVisibility() == View.VISIBLE;
        });
    }
}
