/*
 * Maps the destruction password's stored delete type to the radio ids R.id.permanently and
 * R.id.recoverable, and back, for two-way data binding.
 */
package com.im.setting.screenlock

import androidx.databinding.Observable
import androidx.databinding.ObservableInt
import com.im.R

internal class DeleteTypeObservable constructor(
    private val vm: ScreenLockFeaturePasswordActivity.VM,
    vararg dependencies: Observable
) : ObservableInt(*dependencies) {

    // delete type 0 means permanently, 1 means recoverable
    override fun get(): Int {
        // A non-zero type reads as recoverable; a password that is not a DestructionPassword reads
        // as permanently.
        return if (((vm.password as? DestructionPassword)?.type ?: 0) == 0) {
            R.id.permanently
        } else {
            R.id.recoverable
        }
    }

    /**
     * Writes are ignored for other password kinds; any id except permanently stores 1.
     */
    override fun set(value: Int) {
        (vm.password as? DestructionPassword)
            ?.type =
                if (value == R.id.permanently) 0
                else 1
    }

}
