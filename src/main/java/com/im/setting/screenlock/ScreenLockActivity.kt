/*
 * Settings screen for the current user's screen lock: auto-lock delay, notification mode,
 * biometric unlock, turning the passcode off, and the destruction and incognito feature passwords.
 * The nested VM reads and writes the per-user ScreenLock from getInstanceForUid and exposes
 * data-binding observables, while the activity opens dialogs and sub-screens. The observables are
 * chained: the two feature descriptions feed functionEnabled, which feeds biometricEnabled, so
 * notifying a description re-evaluates both. observeFeatureState must be called with a lifecycle
 * owner for feature events to refresh the descriptions.
 */
package com.im.setting.screenlock

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.common.activity.BaseUI
import com.im.common.dialog.CommonDialog
import com.im.common.ktx.EventCompat
import com.im.common.ktx.unregisterOnDestroy
import com.im.common.ktx.configureToolBar
import com.im.databinding.ActivityScreenLockBinding
import com.im.main.CurrentUser
import com.im.main.MyApplication
import com.lorrotor.ApplicationLoader
import im.feature.Feature

class ScreenLockActivity : BaseUI() {

    /**
     * Captured once, unlike VM.userId, which asks CurrentUser on every access.
     */
    private val userId: Long = CurrentUser.getUserId()

    private lateinit var binding: ActivityScreenLockBinding
    private var autoLockDialog: AutoLockOptionDialog? = null
    private var turnOffDialog:Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScreenLockBinding.inflate(layoutInflater)
        setContentView(binding.root)
        LockManager.getInstance().resetErrorCount()
        configureToolBar(R.string.setting_screen_lock)
        // Lets the binding observe LiveData in the layout under this activity's lifecycle.
        binding.lifecycleOwner = this
        binding.activity = this
        binding.viewModel = vm
        vm.observeFeatureState(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dialogs are built lazily and kept, so either may still be showing here.
        autoLockDialog?.dismiss()
        turnOffDialog?.dismiss()
    }

    /**
     * Fire-and-forget launch in mode 2 with Type.Normal; no result comes back to this screen.
     */
    fun openPasswordSetup() {
        startActivity(
            ScreenLockPasswordActivity.createIntent(
                this,
                2,
                ScreenLockPasswordActivity.Type.Normal,
            )
        )
    }

    fun openFeaturePassword(feature: Feature) {
        ScreenLockFeaturePasswordActivity.start(this, feature)
    }

    /**
     * Builds the dialog once and reuses it; the chosen delay goes through VM.setAutoLockDelay,
     * which stores it and refreshes the bound label.
     */
    fun showAutoLockDialog() {
        if(autoLockDialog == null){
            autoLockDialog = AutoLockOptionDialog(this) {
                vm.setAutoLockDelay(it)
            }
        }
        autoLockDialog?.show()
    }

    /**
     * Built once; OK resets all screen lock state for the captured userId and closes this screen,
     * while Cancel only dismisses.
     */
    fun showTurnOffDialog() {
        if(turnOffDialog == null){
            turnOffDialog = CommonDialog.Builder(this)
                .setMessageRes(R.string.turn_passcode_off_tip)
                .setCancelable3(true)
                .setRightButtonAction(R.string.ok){ di, i ->
                    ScreenLock.getInstanceForUid(userId).resetAll()
                    finish()
                }.setLeftButtonRes(R.string.cancel, null)
                .build()
        }

        turnOffDialog?.show()
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent().apply {
                setClass(context, ScreenLockActivity::class.java)
                // If this screen is already in the task, activities above it are cleared and that
                // instance is reused.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            })
        }
    }

    private val vm: VM by lazy { ViewModelProvider(this).get(VM::class.java) }

    class VM : ViewModel() {

        val userId: Long
            get() = CurrentUser.getUserId()

        /**
         * Reading autoLockDelay here works although it is declared below, because it and userId
         * are computed getters with no backing fields.
         */
        private val passcodeDesc: ObservableField<String> = ObservableField<String>(
            AutoLockOptionDialog.getLabel(
                ApplicationLoader.getContext(),
                autoLockDelay
            )
        )

        val passcodeDescription: ObservableField<String>
            get() = passcodeDesc

        /**
         * The label is a stored field, not derived, so it must be reset here after the interval is
         * written.
         */
        fun setAutoLockDelay(value: Long) {
            ScreenLock.getInstanceForUid(userId).autoLockInterval = value
            passcodeDesc.set(AutoLockOptionDialog.getLabel(ApplicationLoader.getContext(), value))
        }

        val autoLockDelay: Long
            get() = ScreenLock.getInstanceForUid(userId).autoLockInterval

        private val destructionDesc = FeaturePasswordDesc(Feature.DESTRUCTION_PASSWORD)
        val destructionDescription: ObservableField<String>
            get() {
                return destructionDesc
            }

        private val incognitoDesc = FeaturePasswordDesc(Feature.INCOGNITO_PASSWORD)
        val incognitoDescription: ObservableField<String>
            get() {
                return incognitoDesc
            }

        /**
         * True only when neither feature password is active. Built on destructionDesc and
         * incognitoDesc, so a notifyChange on either description also notifies this and, through
         * it, biometricEnabled.
         */
        private val functionEnabled: ObservableBoolean = object : ObservableBoolean(
            destructionDesc,
            incognitoDesc
        ) {
            override fun get(): Boolean {
                val lock = ScreenLock.getInstanceForUid(userId)
                return !lock.destructionPassword.isPasswordActive && !lock.incognitoPassword.isPasswordActive
            }
        }

        val functionEnabledState: ObservableBoolean
            get() {
                return functionEnabled
            }

        private val biometricEnabled: ObservableBoolean =
            object : ObservableBoolean(functionEnabled) {
                override fun get(): Boolean {
                    return functionEnabled.get() && ScreenLock.getInstanceForUid(userId).isTouchIdEnabled
                }

                // No-op when the value matches the stored flag. When LockManager reports no
                // fingerprint, the flag is forced to false and notified, so a switch turned on
                // falls back to off.
                override fun set(value: Boolean) {
                    if (value != ScreenLock.getInstanceForUid(userId).isTouchIdEnabled) {
                        if (LockManager.isFingerprintAvailable()) {
                            ScreenLock.getInstanceForUid(userId).isTouchIdEnabled = value
                        } else {
                            ScreenLock.getInstanceForUid(userId).isTouchIdEnabled = false
                            notifyChange()
                            PopTipUtils.showShortToast(
                                MyApplication.getInstance4()
                                    .getString(R.string.no_touch_id_tip)
                            )
                        }
                    }
                }
            }

        val biometricState: ObservableBoolean
            get() {
                return biometricEnabled
            }

        /**
         * Each payload is cast to Feature; DESTRUCTION_PASSWORD refreshes destructionDesc and any
         * other feature refreshes incognitoDesc, which then cascades to functionEnabled.
         */
        fun observeFeatureState(lifecycleOwner: LifecycleOwner) {
                EventCompat.createEventObserver(
                    userId,
                    listOf("FEATURE_PASSCODE_STATE_CHANGED")
                ) {
                    if (it.payload as Feature == Feature.DESTRUCTION_PASSWORD) {
                        destructionDesc.notifyChange()
                    } else {
                        incognitoDesc.notifyChange()
                    }
                    false
                }.unregisterOnDestroy(lifecycleOwner)
        }

        /**
         * The password is chosen once: DESTRUCTION_PASSWORD maps to destructionPassword, and
         * anything else maps to incognitoPassword.
         */
        private inner class FeaturePasswordDesc internal constructor(feature: Feature) :
            ObservableField<String>() {
            private val password: PasswordFeature


            init {
                password =
                    if (feature == Feature.DESTRUCTION_PASSWORD) {
                        ScreenLock.getInstanceForUid(
                            userId
                        ).destructionPassword
                    } else {
                        ScreenLock.getInstanceForUid(
                            userId
                        ).incognitoPassword
                    }
            }

            /**
             * Null while the lab feature is off; otherwise the on or off label for the current
             * function state.
             */
            override fun get(): String? {
                if (!password.isLabFeatureEnabled()) {
                    return null
                }
                return if (password.isFunctionEnabled()) {
                    MyApplication.getInstance4().getString(R.string.general_on_up)
                } else {
                    MyApplication.getInstance4().getString(R.string.general_off_up)
                }
            }
        }

        fun setLockMode(value: Int) {
            // An id missing from modeByKey falls back to mode 2.
            ScreenLock.getInstanceForUid(userId).notifyMode = modeByKey[value] ?: 2
        }

        /**
         * Reverse lookup of the stored mode, e.g. notifyMode 1 gives R.id.ll_name_and_type;
         * first() throws if the mode is not 0, 1 or 2.
         */
        fun getCurrentMode(): Int = modeByKey.filter { (_, mode) ->
            mode == ScreenLock.getInstanceForUid(userId).notifyMode
        }.keys.first()

        companion object {

            // option view id -> notify mode stored in ScreenLock
            private val modeByKey = mapOf(
                R.id.ll_only_new_msg to 0,
                R.id.ll_name_and_type to 1,
                R.id.ll_normal to 2,
            )
        }
    }
}
