/*
 * Shows a dialog offering a new app version and runs the user's choice. The companion show()
 * builds it on the main thread over the current activity. buildView fills the text from
 * versionInfo, or from placeholder strings when versionInfo is null, and wires the key, dismiss,
 * layout and button handlers. In a forced update the dialog cannot be backed out of, shows
 * download progress through downloadListener, and closes the whole app when dismissed. versionInfo
 * can be replaced later by updateVersionInfo, and isForceUpdate always lets its flag win over the
 * force argument passed to show().
 */
package com.im.setting.updateapk

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.ScrollView
import android.widget.TextView

import app.util.NetworkUtil

import com.zenlenix.BaseActivity
import com.zenlenix.BaseDialog
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.utils.AppFileUtils
import com.zenlenix.utils.AppUtils
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.PopTipUtils
import com.zenlenix.utils.StatusBarUtil
import com.im.R
import com.im.common.activity.ActivityStack
import com.im.common.ktx.getStringWithArgs
import com.im.common.util.ChatViewUtilities
import com.im.main.MyApplication
import com.im.permission.AndroidMPermissionHelper
import com.im.setting.SettingMoreActivity
import com.im.user.uinfo.UserAccountManager2
import com.lorrotor.utilities.BaseAndroidUtilities

/**
 * 软件版本更新提示对话框
 */
class CheckVersionUpdateDialog(context: Context, versionUpdateInfo: AppUpdateInfo2?) : BaseDialog(context, R.style.Dialog) {

    private val sureTextView by lazy { findViewById<TextView>(R.id.tv_sure) }
    private val progressBar by lazy { findViewById<RoundProgressBar>(R.id.rpb_progress) }
    private val progressTextView by lazy { findViewById<TextView>(R.id.tv_progress) }
    private val versionNameView by lazy { findViewById<TextView>(R.id.tv_version_name) }
    private val versionDescView by lazy { findViewById<TextView>(R.id.tv_version_desc) }
    private val warnView by lazy { findViewById<TextView>(R.id.tv_version_warn) }
    private val cancelView by lazy { findViewById<TextView>(com.dorlalor.im.R.id.tv_cancel) }

    /**
     * Null when the dialog is shown before update info is known; updateVersionInfo fills it in
     * later.
     */
    private var versionInfo: AppUpdateInfo2? = versionUpdateInfo
    /**
     * Holds the force argument given to buildView so isBackBlocked can read it; stays false until
     * buildView runs.
     */
    private var forceFlag: Boolean? = false


    /**
     * Only registered in buildView when versionInfo is non-null and forced, and only removed by
     * the dismiss listener. Each callback checks isForceUpdate(true), so while versionInfo is null
     * it acts as if forced.
     */
    private val downloadListener = object : UpdateDownloadManager.UpdateDownloadListener {
        override fun onDownloadSuccess(filePath: String?, md5String: String?) {
            if (isForceUpdate(true)) {
                // The button now shows the install label; the next click finds a valid cached APK
                // and goes to verifyAndInstall.
                sureTextView?.setText(R.string.check_app_install_apk)
                progressBar?.setProgress(100)
                progressTextView?.text = "100%"
            }
        }

        override fun onCancel() {}

        override fun onDownloadFailed(msg: String?, isException: Boolean) {
            if (isForceUpdate(true)) {
                if (!TextUtils.isEmpty(msg)) PopTipUtils.showShortToast(msg)
                // Resets the button label and progress so the next click starts the permission and
                // download path again.
                sureTextView?.setText(R.string.ok)
                progressBar?.setProgress(0)
                progressTextView?.text = "0%"
            }
        }

        override fun onDownloadProgress(progress: Int) {
            if (isForceUpdate(true)) {
                progressBar?.setProgress(progress)
                progressTextView?.text = progress.toString() + "%"
            }
        }

    }

    //数据设置在show方法里面执行
    @SuppressLint("SetTextI18n")
    private fun buildView(force: Boolean) {
        // Stored before any handler is set, because isBackBlocked reads it.
        forceFlag = force
        // Must run before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_check_version_update, null)
        setContentView(dialogView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        versionInfo?.let {
            versionNameView?.text = getStringWithArgs(R.string.new_app_version_exist) + " " + it.newVersion
            if (!TextUtils.isEmpty(it.newVersionContent)) {
                // append keeps any text the layout already holds in front of the release notes.
                versionDescView?.append(it.newVersionContent)
            }
            if (it.isForceUpdate) {
                sureTextView?.text = getStringWithArgs(R.string.ok)
                warnView?.visibility = View.VISIBLE
                warnView?.text = getStringWithArgs(R.string.force_update_version_dialog_warning)
                cancelView?.text = getStringWithArgs(R.string.check_app_version_quit)
                UpdateDownloadManager.addUpdateDownloadListener(downloadListener)
            }
        } ?: run {
            versionNameView?.text = getStringWithArgs(R.string.new_app_version_exist)
            versionDescView?.text = getStringWithArgs(R.string.check_app_version_info)
            if (force) {
                warnView?.visibility = View.VISIBLE
                warnView?.text = getStringWithArgs(R.string.force_update_version_dialog_warning)
            }
        }

        // Returning true consumes HOME while forced; the back key is handled separately in
        // isBackBlocked.
        setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_HOME && isForceUpdate(force)
        }

        // isForceUpdate is evaluated at dismiss time, so it uses whatever versionInfo holds then.
        // A forced dialog that is dismissed unregisters the listener and exits the app.
        setOnDismissListener {
            if (isForceUpdate(force)) {
                UpdateDownloadManager.removeUpdateDownloadListener(downloadListener)
                ActivityStack.getInstance().exitApp(null)
            }
            unlockMoreActivity()
        }

        //更新描述超过一定高度，滚动区域高度适当降低
        findViewById<ScrollView>(R.id.scroll_view)?.apply {
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    //更新描述最大高度
                    val scrollViewMaxHeight = StatusBarUtil.getRealScreenLength(true) - BaseAndroidUtilities.dp2(115f) * 2 - BaseAndroidUtilities.dp2(138f)
                    if (measuredHeight >= scrollViewMaxHeight) {
                        val tempLayoutParams = layoutParams
                        tempLayoutParams.height = scrollViewMaxHeight
                        layoutParams = tempLayoutParams
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }

        // A local captured by the listener. A click counts only if more than 500 ms have passed
        // since the last accepted one. For clicks at 1000, 1300 and 1600 ms, the second is ignored
        // and the third is accepted, because ignored clicks do not move the timestamp.
        var sureClickTime: Long = 0
        sureTextView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //禁止快速点击
                if (System.currentTimeMillis() - sureClickTime > 500) {
                    sureClickTime = System.currentTimeMillis()
                    if (UpdateVersionUtil.isGooglePlayChannel()) {
                        // Uses the application context, so the store intent needs
                        // FLAG_ACTIVITY_NEW_TASK, which openAppStore adds. A forced dialog stays
                        // open after the store opens.
                        openAppStore(context = MyApplication.getInstance())
                        if (!isForceUpdate(force)) {
                            dismiss()
                        }
                    } else {
                        if (versionInfo == null) {
                            PopTipUtils.showShortToast(getStringWithArgs(R.string.check_app_cannot_fetch_update_info))
                            // Returns from onClick only.
                            return
                        }
                        val targetPath = UpdateDownloadManager.getCompletedFilePath(versionInfo!!.updateDesc)
                        val apkFileValid = VersionUpdateCache.isUpdateApkValid(versionInfo!!.versionCode, targetPath)
                        // A valid cached APK installs even when offline. Being offline only blocks
                        // when a download would be needed; otherwise permission is requested
                        // first, then the download.
                        if (!NetworkUtil.isNetworkAvailable(dialogView.context) && !apkFileValid) {
                            PopTipUtils.showShortToastRes(R.string.network_is_not_available)
                        } else if (apkFileValid) {
                            verifyAndInstall(targetPath, versionInfo!!)
                        } else {
                            requestDownloadPermission(versionInfo!!)
                        }
                    }
                }
            }
        })

        //cancel click event
        var cancelClickTime: Long = 0
        cancelView?.setOnClickListener {
            //禁止快速点击
            if (System.currentTimeMillis() - cancelClickTime > 500) {
                cancelClickTime = System.currentTimeMillis()
                //强制更新时用户点击了取消按钮，取消对应的下载任务
                if (isForceUpdate(force)) versionInfo?.apply { UpdateDownloadManager.cancelDownload(versionInfo!!.updateDesc) }
                dismiss()
            }
        }
    }

    /**
     * Once versionInfo exists its own flag decides. For example, show(null, true) followed by
     * updateVersionInfo with isForceUpdate false leaves the dialog no longer forced.
     */
    private fun isForceUpdate(advanceForce: Boolean): Boolean {
        return if (versionInfo == null) {
            advanceForce
        } else {
            versionInfo!!.isForceUpdate
        }
    }

    /**
     * Used only on the forced path in requestDownloadPermission. It turns the dialog into a
     * progress view and starts the download; the button is relabelled so a second click takes the
     * pause branch.
     */
    private fun prepareProgressView(appVersionInfo: AppUpdateInfo2) {
        //强制更新，显示更新进度
        val horDivider = findViewById<View>(R.id.divider_hor)
        var layoutParams = horDivider?.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            // Removes the divider's top margin so it sits directly under the progress row.
            layoutParams.topMargin = 0
            horDivider?.layoutParams = layoutParams
        }

        val progressView = findViewById<View>(R.id.ll_progress)
        progressView?.visibility = View.VISIBLE

        // The maximum is 100, so the percent values from downloadListener map directly onto the
        // bar.
        progressBar?.setMaxProgress(100)
        progressBar?.setProgress(0)

        cancelView?.setText(R.string.check_app_version_quit)

        sureTextView?.setText(R.string.check_app_download_pause)

        UpdateDownloadManager.startDownload(appVersionInfo, false)
    }

    private fun unlockMoreActivity() {
        // Only acts when the current activity is SettingMoreActivity; it is called from the
        // dismiss listener.
        if (BaseActivity.instance is SettingMoreActivity) (BaseActivity.instance as SettingMoreActivity).showCheckingIndicator(false)
    }

    private fun lockMoreActivity() {
        // Called after a non-forced download starts, just before the dialog is dismissed.
        if (BaseActivity.instance is SettingMoreActivity) (BaseActivity.instance as SettingMoreActivity).showProgress(true)
    }

    private fun verifyAndInstall(targetFile: String?, appVersionInfo: AppUpdateInfo2) {
        // A missing, empty or non-regular path returns without feedback.
        if (targetFile.isNullOrEmpty() || !AppFileUtils.isRegularFile(targetFile)) {
            return
        }
        val apkVersionCode = AppUtils.getApkVersionCode(targetFile)
        // The APK's own version code must equal the advertised one. On a mismatch the progress UI
        // is reset so the next click downloads again.
        if (apkVersionCode != appVersionInfo.versionCode) {
            PopTipUtils.showShortToast(getStringWithArgs(R.string.check_app_install_file_invalid))
            progressBar?.setProgress(0)
            progressTextView?.text = "0%"
            sureTextView?.text = getStringWithArgs(R.string.ok)
        } else {
            UpdateVersionUtil.installApk(targetFile)
        }
    }

    /* 查看是否存在应用商店 */
    private fun isVendingInstalled(context: Context): Boolean {
        var installed: Boolean
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // what makes the result false.
            context.packageManager.getPackageInfo("com.android.vending", 0)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }
        return installed
    }

    /* 打开应用商店 */
    private fun openAppStore(context: Context) {
        val packageName: String = context.packageName
        val appStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        var jumpToStore = false
        // 如果安装了应用商店就打开对应商店
        if (isVendingInstalled(context)) {
            // Among all activities that handle the market URI, only the Play store's own component
            // is targeted. The loop stops at the first match.
            val resolveInfoList: List<ResolveInfo> = context.packageManager.queryIntentActivities(appStoreIntent, 0)
            for (info in resolveInfoList) {
                if (info.activityInfo.applicationInfo.packageName == "com.android.vending") {
                    val activityInfo = info.activityInfo
                    val componentName = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)
                    appStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    appStoreIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    appStoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    appStoreIntent.component = componentName
                    context.startActivity(appStoreIntent)
                    jumpToStore = true
                    break
                }
            }
        }

        //如果没有安装应用商店，就在浏览器中打开
        if (!jumpToStore) {
            val webIntent = Intent(Intent.ACTION_VIEW)
            webIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(webIntent)
        }
    }

    private fun startUpdateDownload(appVersionInfo: AppUpdateInfo2) {
        // An empty fileName is treated as an unusable download and reported as an invalid URL.
        if (TextUtils.isEmpty(appVersionInfo.fileName)) {
            PopTipUtils.showShortToastRes(R.string.check_app_url_invalid)
        } else {
            UpdateDownloadManager.startDownload(appVersionInfo, false)
            // This runs before the caller's dismiss(), whose listener then calls
            // unlockMoreActivity.
            lockMoreActivity()
        }
    }

    private fun requestDownloadPermission(appVersionInfo: AppUpdateInfo2) {
        // Requests WRITE_EXTERNAL_STORAGE. A denial does nothing, and the dialog stays as it was.
        AndroidMPermissionHelper.requestPermissions(context, object : AndroidMPermissionHelper.PermissionCallback {
            override fun onGranted(androidPermission: Boolean) {
                if (appVersionInfo.isForceUpdate) {
                    // In forced mode the button toggles. If a download is running it is cancelled
                    // as a pause, and the label offers resume. If none is running, a new one
                    // starts through prepareProgressView.
                    if (UpdateDownloadManager.isDownloading(appVersionInfo.updateDesc)) {
                        UpdateDownloadManager.cancelDownload(appVersionInfo.updateDesc)
                        // When the user database is not ready, the partly downloaded file is also
                        // deleted.
                        if (!DatabaseHelper.isUserReady(UserAccountManager2.getInstance().userId4)) {
                            AppFileUtils.deleteFile(UpdateDownloadManager.getCompletedFilePath(appVersionInfo.updateDesc))
                        }
                        sureTextView?.text = getStringWithArgs(R.string.check_app_download_resume)
                    } else {
                        if (TextUtils.isEmpty(appVersionInfo.fileName)) {
                            PopTipUtils.showShortToastRes(R.string.check_app_url_invalid)
                        } else {
                            prepareProgressView(appVersionInfo)
                        }
                    }
                } else {
                    // Non-forced updates download in the background and the dialog closes.
                    startUpdateDownload(appVersionInfo)
                    dismiss()
                }
            }

            override fun onDenied() {}
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }


    /**
     * Can be called while the dialog is showing. Unlike buildView, it replaces the description
     * text outright, with a header line before the notes, and it does not register
     * downloadListener.
     */
    fun updateVersionInfo(versionUpdateInfo: AppUpdateInfo2) {
        versionInfo = versionUpdateInfo
        versionNameView?.text = getStringWithArgs(R.string.new_app_version_exist) + " " + versionUpdateInfo.newVersion
        if (!TextUtils.isEmpty(versionUpdateInfo.newVersionContent)) {
            versionDescView?.text = getStringWithArgs(R.string.check_app_version_describe) + "\n" + versionUpdateInfo.newVersionContent
        }
        if (versionUpdateInfo.isForceUpdate) {
            warnView?.visibility = View.VISIBLE
            warnView?.text = getStringWithArgs(R.string.force_update_version_dialog_warning)
            cancelView?.text = getStringWithArgs(R.string.check_app_version_quit)
        }
    }

    override fun onStart() {
        super.onStart()
        window?.apply { setGravity(Gravity.CENTER) }
        // The width is 90% of the display, so a 1080 px wide display gives 972 px.
        window?.apply { setLayout((ChatViewUtilities.getDisplayWidth(context) * .9f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT) }
    }

    override fun isBackBlocked(): Boolean {
        // The back key is blocked when forced. forceFlag supplies the answer only while
        // versionInfo is null.
        if (isForceUpdate(forceFlag == true)) return true
        return super.isBackBlocked()
    }

    companion object {
        /**
         * Callable from any thread; the work is posted to the main thread when needed.
         */
        fun show(info: AppUpdateInfo2?, force: Boolean = false) {
            val action = Runnable {
                BaseActivity.instance?.let {
                    // Nothing is shown when there is no current activity, or when it is finishing
                    // or destroyed.
                    if (it.isFinishing) return@let
                    if (it.isDestroyed) return@let
                    val dialog = CheckVersionUpdateDialog(it, info)
                    // Must run before show(), because it sets the content view and all handlers.
                    dialog.buildView(force)
                    dialog.show()
                    // Stored on the activity as its secondaryDialog.
                    it.secondaryDialog = dialog
                }
            }

            if (ApplicationUtil.isMainThread()) {
                action.run()
            } else {
                ApplicationUtil.runOnMain(action)
            }
        }
    }

}
