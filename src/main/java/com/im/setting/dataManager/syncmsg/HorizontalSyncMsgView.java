/*
 * Shows a horizontal banner for the current user's message export task, driven by the
 * ExportTaskLoader that LoaderService returns for currentUserId. On attach it shows or hides
 * itself from the loader's present state. It then registers progressListener through loadDelayed
 * with a 5000 ms delay. Each callback runs applySyncState, which turns the StatusParam into a
 * status code and a 0–1 fraction for the inherited updateStatus. progressListener is only assigned
 * in initCallback, so it is still null at attach if initCallback has not run by then.
 */
package com.im.setting.dataManager.syncmsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.im.R;
import com.im.chat.message.loader.ExportTaskLoader;
import com.im.chat.message.loader.LoaderService;
import com.im.chat.message.loader.StatusParam;
import com.im.setting.dataManager.syncfile.HorizontalSyncView;

public class HorizontalSyncMsgView extends HorizontalSyncView {

    public HorizontalSyncMsgView(Context context) {
        super(context);
    }

    public HorizontalSyncMsgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private ExportTaskLoader.TaskListener progressListener;

    /**
     * A paused task hides the banner and returns before any status update. A failed task reports
     * status 6 with zero progress but still falls into the switch. An active state there then
     * overwrites that status, so the failure is only left showing for states outside the three
     * listed.
     */
    private void applySyncState(ExportTaskLoader loader, StatusParam param) {
        syncHidden = param.pause;
        syncFinished = loader.isFailed();
        if (syncHidden) {
            setVisibility(View.GONE);
            return;
        }
        if (syncFinished) {
            updateStatus(6, 0.0F);
        }
        switch (param.state) {
            case WAIT_SERVER_COMPRESS:
                setVisibility(View.VISIBLE);
                // compressProgress is on a 0–100 scale and is scaled down to a fraction, for
                // example 40 becomes 0.4. downloadProgress is passed through unchanged.
                updateStatus(2, param.compressProgress / 100F);
                break;
            case DOWNLOAD_FILE:
                setVisibility(View.VISIBLE);
                updateStatus(3, param.downloadProgress);
                break;
            case DECRYPT_MSGS:
                setVisibility(VISIBLE);
                // The 1.0F factor forces float division, so 30 of 120 messages gives 0.25 rather
                // than 0. A totalMessageCount of zero yields NaN or Infinity under float rules.
                updateStatus(4, param.decryptedMessageCount * 1.0F / param.totalMessageCount);
                break;
            default:
                // In any other state the banner stays visible only when the task failed, keeping
                // the status-6 display.
                setVisibility(syncFinished ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initCallback() {
        progressListener = (loader, param) -> applySyncState(loader, param);
    }

    @Override
    protected int getSyncTitle() {
        return R.string.conversation_sync_msg_title;
    }

    @Override
    protected void openSyncPage() {
        SyncMsgActivity.start(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ExportTaskLoader loader = LoaderService.getLoader(currentUserId);
        // A missing loader and a paused loader both hide the banner. Only a running loader gets an
        // immediate state sync.
        if (loader == null || loader.isPaused()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(VISIBLE);
            applySyncState(loader, StatusParam.parse(loader));
        }
        // The listener is registered in both branches, so a banner hidden at attach can still
        // appear once progress arrives.
        LoaderService.loadDelayed(currentUserId, progressListener, 5000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LoaderService.postListener(currentUserId, progressListener);
    }
}
