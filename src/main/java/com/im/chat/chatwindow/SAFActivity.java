/*
 * Picks documents through the Storage Access Framework and hands them back as readable file paths.
 * launch starts this activity with a random request id and registers a local broadcast receiver.
 * The activity opens the single or multiple document picker, takes persistable read permission on
 * the chosen URIs, broadcasts them tagged with the request id and finishes. The matching receiver
 * resolves each URI to a path on a worker thread, falling back to saveUriToFile when the path
 * can't be read. It delivers the paths in batches on the UI thread while a wait dialog shows.
 */
package com.im.chat.chatwindow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.StatusBarUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.common.media.file.FilePathUtils;
import com.im.common.util.OverlayPermissionHelper;
import com.im.main.CurrentUser;
import com.util.WaitDialog;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SAFActivity extends AppCompatActivity {
    /**
     * These action and extra keys are shared by the activity's broadcast and the receiver
     * registered in launch, so both sides must use the same strings.
     */
    private static final String actionSelectFile = "action_select_file";
    private static final String extraUris = "extra_uris";
    private static final String extraMultiple = "extra_multiple";
    private static final String extraRequestId = "extra_request_id";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.transparent));
        StatusBarUtils.setNavigationBarColor2(this, ContextCompat.getColor(this, R.color.transparent));

        ActivityResultLauncher<String[]> launcher;
        if (getIntent() != null && getIntent().getBooleanExtra(extraMultiple, false)) {
            // Registering the result contract here, before the activity is started, is what the
            // Activity Result API requires. The picker is launched on first creation only, with
            // any MIME type allowed.
            launcher = registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(), this::handleSelectedList);
        } else {
            launcher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::handleSelectedUri);
        }
        // After a recreation, the registered callback still gets the pending result, so the picker
        // is not launched again.
        if (savedInstanceState == null) {
            launcher.launch(new String[]{"*/*"});
        }
    }

    private void handleSelectedList(List<Uri> uris) {
        // A cancelled pick gives null or an empty list, and both become an empty list. A broadcast
        // therefore still goes out, and the receiver unregisters.
        deliverResult(uris == null ? Collections.emptyList() : uris);
    }

    private void handleSelectedUri(Uri uri) {
        deliverResult(uri != null ? Collections.singletonList(uri) : Collections.emptyList());
    }

    private void deliverResult(List<Uri> uris) {
        if (uris != null) {
            for (Uri uri : uris) {
                // Persists read access so the URIs stay readable after this activity finishes,
                // when the worker thread in launch opens them.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(actionSelectFile)
                        .putExtra(extraUris, uris != null ? new ArrayList<>(uris) : null)
                        .putExtra(extraRequestId, getIntent() != null ? getIntent().getStringExtra(extraRequestId) : null)
        );
        // Finishes right after sending, so this activity lasts only as long as the picker round
        // trip.
        finish();
    }

    public interface FileSelectCallback {
        void onSuccess(List<String> files);
    }

    public static void launch(Context context, boolean multiple, FileSelectCallback callback) {
        // A fresh UUID per call keeps overlapping picks apart, since every receiver sees every
        // broadcast with this action.
        final String requestId = UUID.randomUUID().toString();
        Intent intent = new Intent(context, SAFActivity.class)
                .putExtra(extraMultiple, multiple)
                .putExtra(extraRequestId, requestId);
        // NEW_TASK lets a context that is not an Activity start this activity. For an Activity
        // caller, the transition animation is turned off.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity activity) {
            activity.overridePendingTransition(0, 0);
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Each launch call registers its own receiver. The receiver handles the one broadcast for
        // its own pick and then unregisters.
        localBroadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context dialogContext, Intent intent) {
                // A broadcast for another request returns here before the unregister call, so this
                // receiver stays registered and keeps waiting for its own broadcast.
                if (!requestId.equals(intent.getStringExtra(extraRequestId))) {
                    return;
                }
                // LocalBroadcastManager delivers the Intent in-process, so this reads the list
                // that deliverResult put in.
                List<Uri> uris = (List<Uri>) intent.getSerializableExtra(extraUris);
                if (uris != null && !uris.isEmpty()) {
                    // One-element arrays let the dialog listener, the worker thread and the UI
                    // posts share these values, because captured locals must be effectively final.
                    // The flag set by confirmDialog is passed to each saveUriToFile call.
                    final boolean[] dialogClose = new boolean[1];
                    final WaitDialog[] dialogHolder = new WaitDialog[1];
                    // The wait dialog is shown only if the launching context is still alive.
                    // Otherwise the paths are still resolved and delivered, just with no dialog.
                    if (!OverlayPermissionHelper.isContextActivityDead(context)) {
                        dialogHolder[0] = WaitDialog.showWithListener(context, dialog -> confirmDialog(dialogClose, dialog));
                    }
                    TaskRunner.execute(new TaskRunner.ThreadTask() {
                        @Override
                        public void run() {
                            List<String> list = new ArrayList<>();
                            // Example: with 12 readable URIs, the callback gets 10 paths at i = 9
                            // and 2 paths at i = 11. If the last URI yields no path right after a
                            // flush, the final callback gets an empty list.
                            for (int i = 0; i < uris.size(); i++) {
                                Uri uri = uris.get(i);
                                String path = AppFileUtils.getPathFromUri(uri);
                                if (!AppFileUtils.isReadable(path)) {
                                    // Writes into a per-user directory from FilePathUtils. A URI
                                    // whose path is still unreadable afterwards is left out of the
                                    // result.
                                    path = AppFileUtils.saveUriToFile(uri, FilePathUtils.getOrCreateTypeDir(6, CurrentUser.getUserId()), "file", -1L, dialogClose);
                                }
                                if (AppFileUtils.isReadable(path)) {
                                    list.add(path);
                                }
                                // deliver the paths in batches of 10 and once more at the end
                                if (list.size() == 10 || i == uris.size() - 1) {
                                    // A copy goes to the UI thread because list is cleared and
                                    // reused for the next batch.
                                    ArrayList<String> cache = new ArrayList<>(list);
                                    list.clear();
                                    BaseAndroidUtilities.runOnUiThread(() -> notifySuccess(callback, cache));
                                }
                            }

                            // Closes the wait dialog after the loop, if one was shown and is still
                            // showing.
                            BaseAndroidUtilities.runOnUiThread(() -> dismissDialog(dialogHolder));
                        }
                    });
                }
                // Unregisters once its own request is handled, even when nothing was picked.
                localBroadcastManager.unregisterReceiver(this);
            }
        }, new IntentFilter(actionSelectFile));
    }

    /**
     * Called by the wait dialog's listener; it only raises the shared flag that the copies
     * receive.
     */
    private static void confirmDialog(boolean[] dialogClose, DialogInterface dialog) {
        dialogClose[0] = true;
    }

    private static void notifySuccess(FileSelectCallback callback, ArrayList<String> cache) {
        if (callback != null) {
            callback.onSuccess(cache);
        }
    }

    private static void dismissDialog(WaitDialog[] dialogs) {
        if (dialogs[0] != null && dialogs[0].isShowing()) {
            dialogs[0].dismiss();
        }
    }
}
