/*
 * Binds a feature's on/off switch to vm.password. Turning it on while no passcode hash is stored
 * fires setEventLiveData instead of enabling, so a password gets set first.
 */
package com.im.setting.screenlock

import android.text.TextUtils
import androidx.databinding.ObservableBoolean

internal class FunctionEnableObservable constructor(
    private val vm: ScreenLockFeaturePasswordActivity.VM,
    initEnable: Boolean
) : ObservableBoolean(initEnable) {

    override fun get(): Boolean {
        return vm.password.isFunctionEnabled()
    }

    override fun set(value: Boolean) {
        if (vm.password.isFunctionEnabled() == value) {
            return
        }

        if (TextUtils.isEmpty(vm.password.passcodeHash)
            && value
        ) {
            // 没有密码先设置密码密码再开启
            vm.setEventLiveData.setValue(Unit)
            // Notifying makes the bound switch re-read get(), which is still off, so it falls back
            // until a password exists.
            notifyChange()
        } else {
            vm.password.setFunctionEnabled(value)
            notifyChange()
        }
    }
}
