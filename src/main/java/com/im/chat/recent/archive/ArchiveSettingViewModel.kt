/*
 * Loads and updates the current user's three auto-unarchive settings through SettingManager and
 * exposes them as LiveData for ArchiveSettingActivity. Each flag is inverted: the UI shows the
 * opposite of the server value, and writes send the opposite of the checked state. loadData
 * fetches once if TCP is already connected, and again on every TCP-CONNECTED event until the owner
 * is destroyed. PrivacySettingsCallback writes each response into the LiveData and clears the
 * loading flag.
 */
package com.im.chat.recent.archive

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenlenix.CallbackUtils
import com.zenlenix.utils.PopTipUtils
import com.im.common.ktx.EventCompat
import com.im.common.ktx.unregisterOnDestroy
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser
import com.im.setting.manager.SettingManager
import im.user.ListPrivacySettingsResp

class ArchiveSettingViewModel : ViewModel() {

    private val settingManager = SettingManager.getInstance(CurrentUser.getUserId())

    //是否显示加载进度，true表示在显示加载中
    private val loadingMutable = MutableLiveData(true)
    private val autoUnarchiveDialog = MutableLiveData(false)
    private val autoUnarchiveMutedDialog = MutableLiveData(false)
    private val autoUnarchiveDialogInFolder = MutableLiveData(false)

    val loadingState: LiveData<Boolean> = loadingMutable
    val dialogState: LiveData<Boolean> = autoUnarchiveDialog
    var mutedState: LiveData<Boolean> = autoUnarchiveMutedDialog
    var folderState: LiveData<Boolean> = autoUnarchiveDialogInFolder


    /**
     * 加载数据
     */
    fun loadData(lifecycleOwner: LifecycleOwner) {

        val userId = CurrentUser.getUserId()
        val traceTag = EventCompat.buildTraceTag(userId)

        val connectState = TcpClient.getInstance(userId).connectState
        // Fetches immediately only when already connected; otherwise the event observer below
        // performs the first fetch.
        if (connectState == TcpClient.ConnectState.connected) {
            settingManager.getPrivacySettings(PrivacySettingsCallback(this))
        }

        EventCompat.createEventObserver(
            userId,
            listOf("TCP-CONNECTED"),
            traceTag
        ) {
            // Every connect event triggers a new fetch with a fresh callback.
            settingManager.getPrivacySettings(PrivacySettingsCallback(this))
            false
        }.let {
            // Binds the event observer to the given owner so it is unregistered on destroy.
            it.unregisterOnDestroy(lifecycleOwner)
        }
    }


    /**
     * 保存/更新 设置档归档内容设置
     */
    fun updateArchiveSetting(@ArchiveSettingType key: Int, isChecked: Boolean) {
        // The stored value is the inverse of the switch. For example, checking the bottom row
        // (isChecked true) stores false for AUTO_UNARCHIVE_DIALOG_.
        settingManager.updateSharePreference(key, !isChecked, false) { result, errMsg ->
            if (result!!) {
                //设置成功
            } else {
                //设置失败
                PopTipUtils.showShortToast(errMsg)
                // On failure, the matching LiveData is set to !isChecked, which returns the switch
                // to its state before the tap. On success nothing is set, because the switch
                // already shows the new state.
                when (key) {

                    ArchiveSettingType.AUTO_UNARCHIVE_DIALOG_ -> {
                        autoUnarchiveDialog.value = !isChecked
                    }

                    ArchiveSettingType.AUTO_UNARCHIVE_MUTED_DIALOG_ -> {
                        autoUnarchiveMutedDialog.value = !isChecked
                    }

                    else -> {
                        autoUnarchiveDialogInFolder.value = !isChecked
                    }

                }
            }

        }
    }

    private class PrivacySettingsCallback(private val model: ArchiveSettingViewModel) :
        CallbackUtils.Callback2<ListPrivacySettingsResp> {

        override fun onCallBack(t: ListPrivacySettingsResp?) {
            applyPrivacySettings(t as ListPrivacySettingsResp)
        }

        fun applyPrivacySettings(resp: ListPrivacySettingsResp) {
            // Uses LiveData.setValue, so this must run on the main thread. For example,
            // resp.autoUnarchiveDialog true gives dialogState false, and the bottom row shows
            // unchecked.
            model.autoUnarchiveDialog.value = !resp.autoUnarchiveDialog
            model.autoUnarchiveMutedDialog.value = !resp.autoUnarchiveMutedDialog
            model.autoUnarchiveDialogInFolder.value = !resp.autoUnarchiveDialogInFolder
            model.loadingMutable.value = false
        }

    }

}
