/*
 * Sync banner for file downloads. It is shown only while SyncFileManager reports syncing, and it
 * adds a listener on attach that turns each progress callback into a download-state update of the
 * parent banner. Clicking it opens SyncFileActivity.
 */
package com.im.setting.dataManager.syncfile;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.im.R;

public class HorizontalSyncFileView extends HorizontalSyncView {

    private SyncFileManager.SyncListener statusCallback;

    public HorizontalSyncFileView(Context context) {
        super(context);
    }

    /**
     * Progress is divided by 100 before it is passed on, so 42.7 becomes 0.427, which the parent
     * shows as "42%". When not downloading, the banner is hidden.
     */
    private void onDownloadProgress(boolean isDownloading, float progress) {
        if (isDownloading) {
            setVisibility(VISIBLE);
            // 3: download state
            updateStatus(3, progress / 100);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void initCallback() {
        // Runs from the parent constructor, before this class's constructor body; statusCallback
        // has no initializer, so the lambda set here is kept.
        statusCallback = (boolean downloading, float progress) -> onDownloadProgress(downloading, progress);
    }

    @Override
    protected int getSyncTitle() {
        return R.string.conversation_sync_msg_download;
    }

    @Override
    protected void openSyncPage() {
        SyncFileActivity.launch(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Visibility is set from the current state before listening, so the banner is right even
        // if no callback arrives.
        boolean syncing = SyncFileManager.getInstance(currentUserId).isSyncing();
        if (syncing) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        SyncFileManager.getInstance(currentUserId).addListener(statusCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the same listener instance that was added on attach.
        SyncFileManager.getInstance(currentUserId).removeListener(statusCallback);
    }

    public HorizontalSyncFileView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
