package com.im.clouddrive;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.SAFActivity;
import com.im.clouddrive.adapter.DriveNodeAdapter;
import com.im.clouddrive.dialog.CloudItemSelectDialog;
import com.im.clouddrive.dialog.CreateFolderDialog;
import com.im.clouddrive.dialog.FileMoreMenuDialog;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.zenlenix.database.RowDriveNodeBean;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.drive.DriveUtilsKt;
import im.DriveNode;
import stubs.server.SignedInRule;

/** Steps on the cloud drive's screens that the drive's tests share: opening the drive, picking a file into it, its rows and menus. */
public final class DriveFixture {
    private DriveFixture() {
    }

    /** Opens the drive at its root as the app does and picks this file through its add button ("file"). */
    public static CloudDriveHomeActivity pickIntoDrive(SignedInRule user, File file) throws InterruptedException {
        CloudDriveHomeActivity drive = openDrive(user);

        SignedInRule.tap(ChatFixture.shown(drive.getWindow().getDecorView(), drive.getString(R.string.add)));
        SignedInRule.waitFor("the add dialog", () -> ShadowDialog.getLatestDialog() instanceof CloudItemSelectDialog);
        Dialog choose = ShadowDialog.getLatestDialog();
        RecyclerView items = choose.findViewById(R.id.select_item_list);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1080, 1920);
        items.getChildAt(0).performClick();

        // the system document picker answers the picker screen
        SAFActivity saf = Robolectric.buildActivity(SAFActivity.class, next(drive, SAFActivity.class)).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(saf).getNextStartedActivityForResult();
        assertNotNull(ask);
        Intent picked = new Intent().setData(Uri.fromFile(file));
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(file)));
        shadowOf(saf).receiveResult(ask.intent, Activity.RESULT_OK, picked);
        return drive;
    }

    /** Opens the drive at its root as the app does, once the server has the root. */
    public static CloudDriveHomeActivity openDrive(SignedInRule user) throws InterruptedException {
        CloudDriveHomeActivity.Companion.startWithNode(user.home, null);
        CloudDriveHomeActivity drive = Robolectric.buildActivity(CloudDriveHomeActivity.class, next(user.home, CloudDriveHomeActivity.class)).setup().get();
        SignedInRule.waitFor("the drive's root", () -> {
            synchronized (user.server.store) { // the server's thread adds nodes meanwhile
                return user.server.store.account(user.userId).drive.values().stream()
                        .anyMatch(n -> n.getType() == DriveNode.Type.ROOT && n.getNodeId().equals(DriveUtilsKt.getRootNodeId()));
            }
        });
        return drive;
    }

    /** Waits until the drive's list shows this file uploaded (its node created, with its file's info); returns the node's id. */
    public static String uploadedNode(RecyclerView list, String name) throws InterruptedException {
        DriveNodeAdapter adapter = (DriveNodeAdapter) list.getAdapter();
        String[] id = new String[1];
        SignedInRule.waitFor("the uploaded file", () -> {
            if (adapter.getData() != null) for (RowDriveNodeBean n : adapter.getData()) {
                if (name.equals(n.getName()) && n.getCreated() && n.getFileInfo() != null) id[0] = n.getNode_id();
            }
            return id[0] != null;
        });
        return id[0];
    }

    /** Taps the "more" button of the drive list's row that shows this name, and waits for the item's menu. */
    public static void openMoreMenu(RecyclerView list, String name) throws InterruptedException {
        layOut(list);
        Thread.sleep(510); // the rows' buttons take one click per half second
        withText(list, name).findViewById(com.dorlalor.im.R.id.more).performClick();
        SignedInRule.waitFor("the more menu", () -> ShadowDialog.getLatestDialog() instanceof FileMoreMenuDialog);
    }

    /** Makes a folder through the add button's dialogs; returns its node's id once the server has it. */
    public static String newFolder(SignedInRule user, CloudDriveHomeActivity drive, DriveNodeAdapter adapter, String name) throws Exception {
        Thread.sleep(510); // the add button and the dialogs' buttons take one click per half second
        // the message bar that an action shows (a move) covers the add button until it goes
        SignedInRule.waitFor("no message bar", () -> ChatFixture.find(drive.getWindow().getDecorView(), Snackbar.SnackbarLayout.class) == null);
        SignedInRule.tap(ChatFixture.shown(drive.getWindow().getDecorView(), drive.getString(R.string.add)));
        SignedInRule.waitFor("the add dialog", () -> ShadowDialog.getLatestDialog() instanceof CloudItemSelectDialog);
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.select_item_list);
        layOut(items);
        items.getChildAt(2).performClick();
        SignedInRule.waitFor("the folder name dialog", () -> ShadowDialog.getLatestDialog() instanceof CreateFolderDialog);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.name_view)).setText(name);
        create.findViewById(R.id.done).performClick();
        String[] id = new String[1];
        SignedInRule.waitFor(name + " on the server", () -> {
            if (adapter.getData() != null) {
                for (RowDriveNodeBean node : adapter.getData()) if (name.equals(node.getName())) id[0] = node.getNode_id();
            }
            return id[0] != null && user.server.store.account(user.userId).drive.containsKey(id[0]);
        });
        return id[0];
    }

    /** Lays the view out on a phone-sized screen, as high as its content (at most the screen). */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The row of the list that shows this text, or null. */
    public static View withText(RecyclerView list, String text) {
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

    /** The next screen of this type that the activity started (those started before it skipped). */
    public static Intent next(Activity from, Class<?> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }
}
