/*
 * Drives a Google Play in-app update: checkForUpdate asks the AppUpdateManager for update info,
 * and the task's success, failure and complete listeners report to the caller's UpdateCallback.
 * When an update qualifies, an IMMEDIATE flow starts with REQUEST_CODE_UPDATE, and the host
 * activity must pass its result back through onActivityResult. A RESULT_OK there registers the
 * install-state listener, which reports download percent to a ProgressListener and, once the
 * download finishes, shows a Snackbar that completes the install. MainConstants.debugEnabled is
 * shared state: each check result sets it, and once it is set, later checks return at once.
 */
package com.im.setting.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.im.R;
import com.im.main.MainConstants;
import com.im.setting.updateapk.VersionUpdateCache;

public class GoogleUpdateControl {
    private static final String TAG = "GoogleUpdateControl";

    private final AppUpdateManager appUpdateManager;
    private final Activity activity;
    /**
     * Anchor for the install-ready Snackbar; when null, a finished download is completed without
     * asking.
     */
    private final View view;

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public interface UpdateCallback {
        void onUpdateAvailable(AppUpdateInfo appUpdateInfo);
        void onUpdateError(Exception e);
        void onUpdateComplete();
    }

    public GoogleUpdateControl(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        // The manager is built from the application context, while the activity is kept separately
        // for launching the flow and reading resources.
        appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
    }

    /**
     * onActivityResult acts only on results carrying this code and ignores all others.
     */
    private static final int REQUEST_CODE_UPDATE = 1;

    public void checkForUpdate(UpdateCallback updateCallback) {
        // Each of the three task listeners sets this flag to true, so after one check has reported
        // back, later calls return here without asking Play.
        if (appUpdateManager == null || MainConstants.debugEnabled) {
            LogUtils.error(TAG, "checkAndDown cancel updateChecked = " + MainConstants.debugEnabled);
            return;
        }

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        if (appUpdateInfoTask == null) {
            return;
        }

        // The complete listener fires after either success or failure, so the install listener is
        // unregistered at the end of every check that reports back.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> handleUpdateInfo(updateCallback, appUpdateInfo));
        appUpdateInfoTask.addOnFailureListener(e -> handleCheckFailure(updateCallback, e));
        appUpdateInfoTask.addOnCompleteListener(task -> handleCheckComplete(updateCallback, task));
    }

    private void handleUpdateInfo(UpdateCallback updateCallback, AppUpdateInfo appUpdateInfo) {
        MainConstants.debugEnabled = true;
        // A download finished earlier but not yet installed is offered for completion at once
        // instead of starting a new flow.
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            LogUtils.debug(TAG, "checkAndDown on success downloaded");
            showUpdateReadySnackbar();
            return;
        }

        // An immediate flow starts either when a new version allows the IMMEDIATE type or when an
        // immediate update started earlier is still in progress, so that flow is resumed.
        if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            LogUtils.debug(TAG, "on success version available");
            VersionUpdateCache.INSTANCE.setUpdateTipsEnabled(true);
            updateCallback.onUpdateAvailable(appUpdateInfo);
            startUpdateFlow(appUpdateInfo);
        }
    }

    private void handleCheckFailure(UpdateCallback updateCallback, Exception e) {
        LogUtils.debug(TAG, "checkAndDown failure:" + (e == null ? "null" : e.getMessage()));
        MainConstants.debugEnabled = true;
        unregisterInstallListener();
        updateCallback.onUpdateError(e);
    }

    private void handleCheckComplete(UpdateCallback updateCallback, Task<AppUpdateInfo> task) {
        LogUtils.debug(TAG, "checkAndDown onComplete");
        MainConstants.debugEnabled = true;
        unregisterInstallListener();
        updateCallback.onUpdateComplete();
    }

    private void onInstallStateUpdated(InstallState installState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADING) {
            long bytesDownloaded = installState.bytesDownloaded();
            long totalBytesToDownload = installState.totalBytesToDownload();
            // The product is computed in long before the cast, so large byte counts do not
            // overflow: 5,000,000 of 20,000,000 bytes gives 25, and a zero or unknown total
            // reports 0.
            int percent = totalBytesToDownload > 0 ? (int) (bytesDownloaded * 100 / totalBytesToDownload) : 0;

            LogUtils.debug(TAG, "downloading:" + percent);
            if (progressListener != null) {
                progressListener.onProgress(percent);
            }
        } else if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            // Progress callbacks stop before the install is offered.
            unregisterInstallListener();

            LogUtils.debug(TAG, "download success");
            showUpdateReadySnackbar();
        }
    }

    private void onCompleteUpdateClick(View view) {
        appUpdateManager.completeUpdate();
    }

    /**
     * Kept in one field so the instance passed to registerListener is the same one later passed to
     * unregisterListener.
     */
    InstallStateUpdatedListener installStateListener = this::onInstallStateUpdated;
    private ProgressListener progressListener;

    private void showUpdateReadySnackbar() {
        if (view == null) {
            appUpdateManager.completeUpdate();
            return;
        }

        // The bar has empty text and stays until acted on; only its action button calls
        // completeUpdate.
        Snackbar snackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(activity.getString(R.string.check_app_version_start_download_ok), this::onCompleteUpdateClick);
        snackbar.setActionTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.white));
        snackbar.show();
    }

    private void registerInstallListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        appUpdateManager.registerListener(installStateListener);
    }

    private void unregisterInstallListener() {
        if (installStateListener != null && appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent result, ProgressListener progressListener) {
        // Nothing happens without a progress listener; any earlier registration is dropped first
        // so that RESULT_OK leaves one registration tied to the new ProgressListener.
        if (requestCode == REQUEST_CODE_UPDATE && progressListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    LogUtils.debug(TAG, "onActivityResult RESULT_OK");
                    registerInstallListener(progressListener);
                    break;
                case Activity.RESULT_CANCELED:
                    LogUtils.debug(TAG, "onActivityResult: RESULT_CANCELED");
                    // A cancelled flow sets the update tip flag again, as when the update was
                    // first found.
                    VersionUpdateCache.INSTANCE.setUpdateTipsEnabled(true);
                    break;
                case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
                    LogUtils.debug(TAG, "onActivityResult: RESULT_IN_APP_UPDATE_FAILED");
                    break;
                default:
                    LogUtils.debug(TAG, "onActivityResult: OTHER CASE");
                    break;
            }
        }
    }

    public void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            // The result of this flow reaches the activity's onActivityResult with
            // REQUEST_CODE_UPDATE, which must then be forwarded to onActivityResult here.
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    activity,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE)
                            .setAllowAssetPackDeletion(true)
                            .build(),
                    REQUEST_CODE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            // A failed launch is only logged, and the UpdateCallback is not told.
            LogUtils.logException(e);
        }
    }
}
