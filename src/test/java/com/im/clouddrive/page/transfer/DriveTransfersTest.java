package com.im.clouddrive.page.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.SAFActivity;
import com.im.clouddrive.DriveFixture;
import com.im.clouddrive.adapter.DriveNodeAdapter;
import com.im.clouddrive.db.DriveDBManager;
import com.im.clouddrive.dialog.CloudItemSelectDialog;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.im.common.widget.segment.Segmenter;
import com.zenlenix.database.RowDriveNodeBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.drive.DriveUtilsKt;
import im.DriveNode;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Upload, download and watch transfers, in one signed-in session:
 * <ul>
 * <li>Create folders and upload: a file picked through the drive's add button ("file") is queued for upload,
 * its bytes reach the file server and a file node that names them is created in the drive's root.
 * Two files of one name picked together (from two folders) are named "minutes.txt" and "minutes 2.txt".</li>
 * <li>Watch transfers: once a picked file has gone up to the drive, the head's transfer button opens the transfer
 * list, whose upload tab shows the file, in one row.</li>
 * <li>Download and watch transfers: a file in the drive that is not on the device yet is downloaded through its
 * "more" menu; the file then holds the uploaded bytes, and the transfer list's download tab shows it as done.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate (javax.net.ssl.trustStore)
public class DriveTransfersTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the file download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule
    public final SignedInRule user = new SignedInRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filesGoUpAndComeDownListedInTheTransfers() throws Exception {
        // Create folders and upload: a picked file is uploaded into the root
        byte[] body = "quarterly numbers\n".repeat(100).getBytes(StandardCharsets.UTF_8);
        File report = folder.newFile("report.txt");
        Files.write(report.toPath(), body);

        DriveFixture.pickIntoDrive(user, report);

        DriveNode[] node = new DriveNode[1];
        SignedInRule.waitFor("the file node on the server", () -> {
            synchronized (user.server.store) {
                for (DriveNode n : user.server.store.account(user.userId).drive.values()) {
                    if (n.getType() == DriveNode.Type.FILE && n.getFileIdsCount() > 0) node[0] = n;
                }
            }
            return node[0] != null;
        });
        assertEquals(DriveUtilsKt.getRootNodeId(), node[0].getPid());
        Store.FileEntry stored = user.server.store.files.get(node[0].getFileIds(0));
        assertNotNull(stored);
        assertEquals(true, stored.complete);
        // the file server holds the bytes encrypted, never as they were picked
        byte[] onServer = stored.data.firstEntry().getValue();
        assertEquals(false, new String(onServer, StandardCharsets.ISO_8859_1).contains("quarterly"));

        // two files of one name, from two folders, picked together: each gets a name of its own
        File minutes = new File(folder.newFolder("a"), "minutes.txt");
        File minutesToo = new File(folder.newFolder("b"), "minutes.txt");
        Files.write(minutes.toPath(), body);
        Files.write(minutesToo.toPath(), body);
        CloudDriveHomeActivity picking = DriveFixture.openDrive(user);
        SignedInRule.tap(ChatFixture.shown(picking.getWindow().getDecorView(), picking.getString(R.string.add)));
        SignedInRule.waitFor("the add dialog", () -> ShadowDialog.getLatestDialog() instanceof CloudItemSelectDialog);
        SignedInRule.tap(ChatFixture.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), picking.getString(R.string.drive_local_files)));
        SAFActivity saf = Robolectric.buildActivity(SAFActivity.class, DriveFixture.next(picking, SAFActivity.class)).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(saf).getNextStartedActivityForResult();
        ClipData both = ClipData.newRawUri("", Uri.fromFile(minutes));
        both.addItem(new ClipData.Item(Uri.fromFile(minutesToo)));
        Intent result = new Intent();
        result.setClipData(both);
        shadowOf(saf).receiveResult(ask.intent, Activity.RESULT_OK, result);
        DriveNodeAdapter picked = (DriveNodeAdapter) ((RecyclerView) picking.findViewById(R.id.cloud_home_list)).getAdapter();
        List<String> names = new ArrayList<>();
        SignedInRule.waitFor("both files uploaded", () -> {
            names.clear();
            if (picked.getData() != null) for (RowDriveNodeBean n : picked.getData()) if (n.getName().startsWith("minutes") && n.getCreated()) names.add(n.getName());
            return names.size() == 2;
        });
        Collections.sort(names);
        assertEquals(List.of("minutes 2.txt", "minutes.txt"), names);

        // Watch transfers: an upload is listed in the transfers (another file: report.txt is up already)
        File summary = folder.newFile("summary.txt");
        Files.write(summary.toPath(), body);
        CloudDriveHomeActivity drive = DriveFixture.pickIntoDrive(user, summary);
        DriveNodeAdapter adapter = (DriveNodeAdapter) ((RecyclerView) drive.findViewById(R.id.cloud_home_list)).getAdapter();
        String[] id = new String[1];
        SignedInRule.waitFor("the uploaded file", () -> {
            if (adapter.getData() != null) for (RowDriveNodeBean n : adapter.getData()) if ("summary.txt".equals(n.getName()) && n.getCreated()) id[0] = n.getNode_id();
            return id[0] != null;
        });
        SignedInRule.waitFor("the file on the server", () -> user.server.store.account(user.userId).drive.containsKey(id[0]));

        Thread.sleep(510); // the head's buttons take one click per half second
        drive.findViewById(R.id.check_upload).performClick();
        SignedInRule.waitFor("the transfer list", () -> ShadowDialog.getLatestDialog() instanceof CloudDriveTransferDialog);
        RecyclerView uploads = ShadowDialog.getLatestDialog().findViewById(R.id.transferRecyclerView);
        SignedInRule.waitFor("the upload in the list", () -> {
            DriveFixture.layOut(uploads);
            return DriveFixture.withText(uploads, "summary.txt") != null;
        });
        int summaries = 0; // once: not also under the id that the file had before the server took it
        for (int i = 0; i < uploads.getChildCount(); i++) {
            TextView name = uploads.getChildAt(i).findViewById(R.id.fileName);
            if (name != null && "summary.txt".contentEquals(name.getText())) summaries++;
        }
        assertEquals(1, summaries);
        ShadowDialog.getLatestDialog().dismiss();

        // Download and watch transfers: a drive file is downloaded and listed as done (another file again)
        File budget = folder.newFile("budget.txt");
        Files.write(budget.toPath(), body);
        drive = DriveFixture.pickIntoDrive(user, budget);
        RecyclerView list = drive.findViewById(R.id.cloud_home_list);
        String budgetId = DriveFixture.uploadedNode(list, "budget.txt");

        DriveFixture.openMoreMenu(list, "budget.txt");
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();

        DriveDBManager db = DriveDBManager.Companion.getInstance(user.userId);
        SignedInRule.waitFor("the file downloaded", () -> {
            RowDriveNodeBean row = db.getNodeById(budgetId);
            return row != null && row.getIsDownload() && row.getFilePath() != null;
        });
        assertArrayEquals(body, Files.readAllBytes(new File(db.getNodeById(budgetId).getFilePath()).toPath()));

        Thread.sleep(510);
        drive.findViewById(R.id.check_upload).performClick();
        SignedInRule.waitFor("the transfer list", () -> ShadowDialog.getLatestDialog() instanceof CloudDriveTransferDialog);
        CloudDriveTransferDialog transfers = (CloudDriveTransferDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = transfers.findViewById(R.id.transferRecyclerView);
        // the list opens on the upload tab once the transfers are read; the download tab is chosen after that
        SignedInRule.waitFor("the upload tab", () -> {
            DriveFixture.layOut(rows);
            return DriveFixture.withText(rows, "budget.txt") != null;
        });
        Segmenter tabs = transfers.findViewById(R.id.segmenter);
        DriveFixture.layOut(tabs);
        tabs.setSelectedPosition(1);
        SignedInRule.waitFor("the download done in the list", () -> {
            DriveFixture.layOut(rows);
            View row = DriveFixture.withText(rows, "budget.txt");
            return row != null && row.findViewById(R.id.downloadOk).getVisibility() == View.VISIBLE;
        });
    }
}
