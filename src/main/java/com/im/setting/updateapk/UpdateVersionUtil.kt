/*
 * Decides whether a newer app build exists and drives the update prompt or the background
 * download. registerEventObservers subscribes to three event-bus targets and makes a first version
 * request. AppVersionCallback compares the server build with the installed version code, records
 * it in VersionUpdateCache, and then either shows the dialog or, with auto update on and outside
 * the "google" channel, starts a background check. checkUpdateVersion loops over
 * checkRemoteAppInfo or checkRemoteApkInfo, whose callbacks report through a ValueLatch: false
 * means try again and true means done. ApkDetailCallback turns the detail response into an
 * AppUpdateInfo2, then either opens or refreshes CheckVersionUpdateDialog or requests storage
 * permission and downloads.
 */
package com.im.setting.updateapk

import android.Manifest
import android.text.TextUtils
import com.zenlenix.BaseActivity
import com.zenlenix.utils.AppUtils
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.EventBus
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.chathistorycontent.manager.FileOpenUtil
import com.im.common.ktx.ValueLatch
import com.im.common.ktx.await
import com.im.common.ktx.runWork
import com.im.common.network.retrofit.JsonRetrofitObserver
import com.im.common.network.retrofit.RetrofitApi
import com.im.main.CurrentUser
import com.im.main.MyApplication
import com.im.model.ServerData.ServerData_getAppVersion
import com.im.model.ServerData.ServerData_getAppVersionDetail
import com.im.permission.AndroidMPermissionHelper
import com.im.setting.SettingMoreActivity
import com.im.user.uinfo.UserAccountManager2

object UpdateVersionUtil {

    /**
     * Set once registerEventObservers has subscribed, so later calls neither subscribe again nor
     * repeat the initial version request.
     */
    private var registered = false

    fun onVersionEvent(c: EventBus.Event?) {
        handleEvent(c)
    }

    /**
     * Shared outcome for "nothing newer". Clearing the cached version to 0 means the next
     * AppVersionCallback that sees a newer build treats it as new. The settings indicator is
     * hidden, and the toast appears only for foreground checks, since callers pass isBgTask as
     * silent.
     */
    private fun handleUpToDateInternal(silent: Boolean) {
        VersionUpdateCache.appVersion = 0
        hideSettingProgress()
        if (!silent) PopTipUtils.showShortToastRes(R.string.cur_version_is_up_to_date)
    }

    /**
     * Fire-and-forget request whose answer is handled by AppVersionCallback; without a connection
     * it does nothing and no retry is scheduled here.
     */
    private fun requestAppVersion() {
        if (!NetworkUtils.isConnected()) return
        RetrofitApi.getInstance().getAppVersion(
            AppVersionCallback(userId = CurrentUser.getUserId()),
            isGooglePlayChannel(),
        )
    }

    /**
     * Yields the value ApkDetailCallback writes into the latch: false after a request error, true
     * once the detail was handled or found not newer, or null if the latch is never set.
     */
    private fun checkRemoteApkInfo(
        appVersionData: ServerData_getAppVersion,
        mustForce: Boolean,
        isBgTask: Boolean,
    ): Boolean? = await {
        RetrofitApi.getInstance().getAppVersionDetail(
            appVersionData.data.id,
            ApkDetailCallback(appVersionData, mustForce, isBgTask, this, userId = CurrentUser.getUserId()),
        )
    }

    /**
     * Offline it returns false at once, which checkUpdateVersion treats as a retryable failure.
     * Otherwise the result comes from AppInfoCallback, and the loading indicator is requested only
     * for non-forced checks.
     */
    private fun checkRemoteAppInfo(mustForce: Boolean, isBgTask: Boolean): Boolean? {
        if (!NetworkUtils.isConnected()) {
            if (!isBgTask) {
                PopTipUtils.showToastRes(R.string.network_is_not_available, true)
            }
            return false
        }
        LogUtils.debug("UPDATE_TAG", "checkFromRemote mustForce $mustForce isBgTask $isBgTask")
        return await {
            RetrofitApi.getInstance().getAppVersion(
                AppInfoCallback(
                    isBgTask,
                    this,
                    mustForce,
                    userId = CurrentUser.getUserId(),
                    showLoading = !mustForce,
                ),
                isGooglePlayChannel(),
            )
        }
    }

    private fun hideSettingProgress() {
        (BaseActivity.instance as? SettingMoreActivity)?.showCheckingIndicator(false)
    }

    /**
     * A server "version not supported" reply forces a dialog, and each TCP connect re-requests the
     * version. The background update event opens the dialog only while auto update is enabled.
     * Null events and other targets are ignored.
     */
    private fun handleEvent(c: EventBus.Event?) {
        when (c?.target) {
            "TCP_RESP_VER_NOT_SUP" -> showUpdateDialog(mustForce = true)
            "TCP-CONNECTED" -> requestAppVersion()
            "K_VERSION_UPDATE_Bg" -> {
                if (VersionUpdateCache.isAutoUpdateEnabled) {
                    showUpdateDialog()
                }
            }
        }
    }

    /**
     * Posted after every successful version response, whether or not a newer build was found, with
     * the current user id as the event payload.
     */
    private fun registerTipsEvent() {
        val tipsEvent = EventBus.Event(UserAccountManager2.getInstance().getUserId4())
        tipsEvent.target = "K_VERSION_UPDATE_TIPS"
        tipsEvent.topic = EventBus.makeKey(UpdateVersionUtil::class.java, "update")

        EventBus.getInstance().post(tipsEvent)
    }

    //防止重复打开更新弹窗
    private fun showOrRefreshDialog(info: AppUpdateInfo2) {
        // Only one secondary dialog is shown at a time. If one is already visible and it is an
        // update dialog, its contents are replaced; any other dialog is left alone and the info is
        // dropped.
        val existed = BaseActivity.instance?.secondaryDialog?.isShowing == true
        if (!existed) {
            CheckVersionUpdateDialog.show(info)
        } else {
            (BaseActivity.instance.secondaryDialog as? CheckVersionUpdateDialog)
                ?.updateVersionInfo(info)
        }
    }

    /**
     * Turns "<br>", "<br/>" and "<br />" into newlines, e.g. "Fixes<br />Speed" becomes
     * "Fixes\nSpeed"; null stays null.
     */
    private fun replaceBreaksWithNewlines(content: String?): String? =
        content?.replace(Regex("<br\\s*/?>"), "\n")

    /**
     * Entry point for a version response already in hand, so the loop skips the getAppVersion call
     * and goes straight to the detail request as a background task with retries.
     */
    fun checkUpdateIfCached(appVersionData: ServerData_getAppVersion) {
        if (VersionUpdateCache.isAutoUpdateEnabled) {
            checkUpdateVersion(false, true, true, appVersionData)
        }
    }

    /**
     * Runs the check inside runWork. With appVersionData null the version is fetched first;
     * otherwise only the detail is requested.
     */
    fun checkUpdateVersion(
        mustForce: Boolean,
        multipleRequest: Boolean,
        isBgTask: Boolean,
        appVersionData: ServerData_getAppVersion? = null,
    ) {
        LogUtils.debug(
            "UPDATE_TAG",
            "checkUpdateVersion mustForce $mustForce multipleRequest $multipleRequest " +
                "isBgTask $isBgTask appVersionData $appVersionData",
        )
        runWork {
            // Retries every 5 seconds while the check fails and repeated requests are allowed
            while (true) {
                val exited = if (appVersionData == null) {
                    checkRemoteAppInfo(mustForce, isBgTask)
                } else {
                    checkRemoteApkInfo(appVersionData, mustForce, isBgTask)
                }
                // Stops on true or null; only false with multipleRequest repeats. Example: offline
                // with multipleRequest true, checkRemoteAppInfo returns false on every pass, so
                // the loop keeps retrying every 5 seconds while the device stays offline.
                if (exited != false || !multipleRequest) break
                try {
                    Thread.sleep(5000)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * The runtime permission request is made on the main thread; from other threads it is posted
     * there as RequestPermissionTask. A denial leaves the download unstarted.
     */
    private fun startDownloadWithPermission(info: AppUpdateInfo2) {
        if (ApplicationUtil.isMainThread()) {
            AndroidMPermissionHelper.requestPermissions(
                BaseActivity.instance,
                StoragePermissionCallback(info),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        } else {
            ApplicationUtil.runOnMain(RequestPermissionTask(info))
        }
    }

    /**
     * The path is stored in VersionUpdateCache before the file is handed to FileOpenUtil to open.
     */
    fun installApk(file: String?) {
        VersionUpdateCache.updateApkPath = file
        FileOpenUtil.openFile(file, null)
    }

    /**
     * True only when the channel is exactly "google"; an empty or missing channel gives false. In
     * that channel ApkDetailCallback always shows the dialog, and AppVersionCallback skips the
     * automatic background check.
     */
    fun isGooglePlayChannel(): Boolean {
        val channel = AppUtils.getChannel(MyApplication.getInstance())
        return !TextUtils.isEmpty(channel) && channel == "google"
    }

    /**
     * One listener serves all three targets under a single topic key, and registered is set only
     * after all three subscriptions.
     */
    fun registerEventObservers() {
        if (registered) return
        requestAppVersion()
        val topicKey = EventBus.makeKey(UpdateVersionUtil::class.java, "registerEventObserver")
        val eventListener = UpdateEventListener()
        EventBus.getInstance().subscribe(
            "TCP_RESP_VER_NOT_SUP",
            topicKey,
            false,
            eventListener,
        )
        EventBus.getInstance().subscribe(
            "TCP-CONNECTED",
            topicKey,
            true,
            eventListener,
        )
        EventBus.getInstance().subscribe(
            "K_VERSION_UPDATE_Bg",
            topicKey,
            false,
            eventListener,
        )
        registered = true
    }

    /**
     * Opens the dialog only when no secondary dialog is visible; otherwise the call does nothing.
     */
    fun showUpdateDialog(
        appUpdateInfo: AppUpdateInfo2? = null,
        version: ServerData_getAppVersion? = null,
        mustForce: Boolean = false,
    ) {
        val dialogVisible = BaseActivity.instance?.secondaryDialog?.isShowing == true
        if (!dialogVisible) {
            CheckVersionUpdateDialog.show(appUpdateInfo, mustForce)
            // Without update info the dialog opens first, and a foreground, retrying check fills
            // it later through showOrRefreshDialog.
            if (appUpdateInfo == null) {
                checkUpdateVersion(mustForce, true, false, version)
            }
        }
    }

    /**
     * Handles the plain version responses from requestAppVersion. A build code that is null or not
     * above the installed version code turns tips off and clears the cached version.
     */
    private class AppVersionCallback(
        userId: Long,
        vararg extraArgs: Any,
    ) : JsonRetrofitObserver<ServerData_getAppVersion>(userId, false, *extraArgs) {
        override fun handleResult(appVersionData: ServerData_getAppVersion) {
            if (appVersionData.isSucc) {
                val serverVersionCode = appVersionData.data.build?.toInt() ?: 0
                LogUtils.debug(
                    "UPDATE_TAG",
                    "getAppVersion serverVersionCode $serverVersionCode serverVersion ${appVersionData.data.version}",
                )
                // Example: installed version 120 with server build "125" goes on, while build null
                // or "118" counts as up to date.
                if (serverVersionCode == 0 || serverVersionCode <= AppUtils.getVersionCode()) {
                    with(VersionUpdateCache) {
                        isUpdateTipsEnabled = false
                        appVersion = 0
                    }
                } else {
                    // The lock makes the compare-and-store of the cached version atomic. Two
                    // responses carrying build 125 while the cache holds 0 trigger only one dialog
                    // or background check, because the second sees 125 and does nothing.
                    synchronized(UpdateVersionUtil) {
                        val local = VersionUpdateCache.appVersion
                        if (local != serverVersionCode) {
                            with(VersionUpdateCache) {
                                isUpdateTipsEnabled = true
                                appVersion = serverVersionCode
                            }
                            // With auto update on, non-Google builds start a background check, and
                            // Google Play builds get neither that nor a dialog here. Otherwise the
                            // dialog is shown on the main thread.
                            if (VersionUpdateCache.isAutoUpdateEnabled) {
                                if (!isGooglePlayChannel()) {
                                    checkUpdateIfCached(appVersionData)
                                }
                            } else if (ApplicationUtil.isMainThread()) {
                                showUpdateDialog(version = appVersionData)
                            } else {
                                ApplicationUtil.runOnMain(ShowUpdateTask(appVersionData))
                            }
                        }
                    }
                }
                registerTipsEvent()
            }
        }

        private class ShowUpdateTask(
            private val appVersionData: ServerData_getAppVersion,
        ) : Runnable {
            override fun run() {
                showUpdateDialog(version = appVersionData)
            }
        }
    }

    /**
     * Same permission request as the main-thread branch of startDownloadWithPermission, posted
     * from other threads.
     */
    private class RequestPermissionTask(
        private val info: AppUpdateInfo2,
    ) : Runnable {
        override fun run() {
            AndroidMPermissionHelper.requestPermissions(
                BaseActivity.instance,
                StoragePermissionCallback(info),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        }
    }

    /**
     * Only a grant starts the download through UpdateDownloadManager; a denial is ignored.
     */
    private class StoragePermissionCallback(
        private val info: AppUpdateInfo2,
    ) : AndroidMPermissionHelper.PermissionCallback {
        override fun onDenied() = Unit

        override fun onGranted(hasAlwaysDeniedPermission: Boolean) {
            UpdateDownloadManager.startDownload(info, true)
        }
    }

    /**
     * Completes one checkRemoteApkInfo call. It sets the latch on every path, since
     * checkUpdateVersion decides from that value whether to retry.
     */
    private class ApkDetailCallback(
        private val version: ServerData_getAppVersion,
        private val mustForce: Boolean,
        private val isBgTask: Boolean,
        private val latch: ValueLatch<Boolean?>,
        userId: Long,
        vararg extraArgs: Any,
    ) : JsonRetrofitObserver<ServerData_getAppVersionDetail>(userId, false, *extraArgs) {

        /**
         * Any request error reports false so the retry loop can try again; the toast appears only
         * for network errors in foreground checks.
         */
        override fun onRequestError(
            throwable: Throwable,
            isNetworkError: Boolean,
        ) {
            super.onRequestError(throwable, isNetworkError)
            if (isNetworkError && !isBgTask) {
                PopTipUtils.showToastRes(R.string.network_is_not_available, true)
            }
            latch.value = false
        }

        /**
         * A missing or unsuccessful detail is treated like "up to date" and ends the loop with
         * true.
         */
        override fun handleResult(data: ServerData_getAppVersionDetail?) {
            if (data == null || !data.isSucc) {
                handleUpToDateInternal(isBgTask)
                latch.value = true
                return
            }

            val serverVersionCode = data.data.buildNumber
            val localVersionCode = AppUtils.getVersionCode()
            LogUtils.debug("UPDATE_TAG", "getAppVersionDetail serverVersionCode $serverVersionCode")

            // The buildNumber from the detail decides here, not the build from the first response.
            if (serverVersionCode == 0 || serverVersionCode <= localVersionCode) {
                handleUpToDateInternal(isBgTask)
                latch.value = true
                return
            }

            // The signature is saved through saveMd5 and also becomes updateDesc, which keys the
            // completed-download path. The force flag is set when either the server or the caller
            // requires it.
            VersionUpdateCache.saveMd5(data.data.signature)
            val appUpdateInfo = AppUpdateInfo2().also { info ->
                info.fileName = data.data.downloadURL
                info.newVersion = data.data.version
                info.versionCode = serverVersionCode
                info.newVersionContent = replaceBreaksWithNewlines(data.data.releaseContent)
                info.updateDesc = data.data.signature
                info.apkMd5 = version.data.id
                info.isForceUpdate = version.data.isForce || mustForce
            }

            if (isGooglePlayChannel()) {
                showOrRefreshDialog(appUpdateInfo)
            } else {
                val completedPath = UpdateDownloadManager.getCompletedFilePath(appUpdateInfo.updateDesc)
                // A background check downloads only when no valid completed APK exists for this
                // version code. Foreground checks, or an existing valid file, show or refresh the
                // dialog instead.
                if (isBgTask && !VersionUpdateCache.isUpdateApkValid(appUpdateInfo.versionCode, completedPath)) {
                    startDownloadWithPermission(appUpdateInfo)
                } else {
                    showOrRefreshDialog(appUpdateInfo)
                }
            }
            latch.value = true
        }
    }

    /**
     * Completes a checkRemoteAppInfo call, and showLoading is passed through to the base observer.
     */
    private class AppInfoCallback(
        private val isBgTask: Boolean,
        private val latch: ValueLatch<Boolean?>,
        private val mustForce: Boolean,
        userId: Long,
        showLoading: Boolean,
        vararg extraArgs: Any,
    ) : JsonRetrofitObserver<ServerData_getAppVersion>(userId, showLoading, *extraArgs) {

        /**
         * Dismissing the loading indicator also reports false to the waiting check and, for
         * foreground checks, shows the offline toast.
         */
        override fun dismissLoading() {
            super.dismissLoading()
            if (!isBgTask) {
                PopTipUtils.showToastRes(R.string.network_is_not_available, true)
            }
            latch.value = false
        }

        override fun onRequestError(
            throwable: Throwable,
            isNetworkError: Boolean,
        ) {
            super.onRequestError(throwable, isNetworkError)
            if (!isBgTask) {
                PopTipUtils.showToastRes(R.string.network_is_not_available, true)
            }
            latch.value = false
        }

        override fun handleResult(appVersionData: ServerData_getAppVersion) {
            if (!appVersionData.isSucc) {
                handleUpToDateInternal(isBgTask)
                latch.value = true
                return
            }

            // Same build comparison as AppVersionCallback, e.g. build "125" against installed
            // version 120 continues to the detail request.
            val versionCode = appVersionData.data.build?.toInt() ?: 0
            if (versionCode == 0 || versionCode <= AppUtils.getVersionCode()) {
                handleUpToDateInternal(isBgTask)
                latch.value = true
            } else {
                // The detail request runs as separate work, and its result (true, false or null)
                // is forwarded into this latch. The outer check therefore sees the detail outcome
                // rather than this response.
                runWork {
                    latch.value = checkRemoteApkInfo(appVersionData, mustForce, isBgTask)
                }
            }
        }
    }
}
