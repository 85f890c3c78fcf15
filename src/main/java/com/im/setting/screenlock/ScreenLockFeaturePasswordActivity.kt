/*
 * Settings screen for one feature password, destruction or incognito, chosen by the Feature extra.
 * onCreate validates the extra, hands it to the VM, binds the layout and registers a result
 * launcher for the password screen. The VM resolves the per-user PasswordFeature and exposes the
 * switch and delete type observables. Enabling the switch without a passcode fires
 * setEventLiveData, which launches setup in mode 1.
 */
package com.im.setting.screenlock

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData
import com.im.R
import com.im.common.activity.BaseUI
import com.im.common.ktx.configureToolBar
import com.im.common.ktx.showErrorDialogAndFinish
import com.im.databinding.ActivityScreenLockFeaturePasswordBinding
import com.im.main.CurrentUser
import im.feature.Feature

class ScreenLockFeaturePasswordActivity : BaseUI() {

    private lateinit var binding: ActivityScreenLockFeaturePasswordBinding

    private val vm: VM by lazy { ViewModelProvider(this).get(VM::class.java) }

    private lateinit var setPasswordContract: ActivityResultLauncher<Intent>

    /**
     * Maps the feature number to a password Type, and !! throws when no Type matches.
     * setPasswordContract must already be registered, which onCreate does only for a valid
     * feature.
     */
    private fun launchSetPassword(@ScreenLockPasswordActivity.Mode mode: Int) {
        val type = ScreenLockPasswordActivity.Type.fromNumber(vm.feature.number)!!
        setPasswordContract.launch(
            ScreenLockPasswordActivity.createIntent(
                this,
                mode,
                type
            )
        )
    }

    fun openSetPassword() {
        // Mode 2 here; the set-event path launches mode 1 instead.
        launchSetPassword(2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScreenLockFeaturePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.lifecycleOwner = this
        // From API 33 the typed overload is used; older releases cast, so a wrong type yields null
        // and takes the error path.
        val feature = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("data", Feature::class.java)
        } else {
            intent.getSerializableExtra("data") as? Feature
        }
        if (feature == null || (feature != Feature.DESTRUCTION_PASSWORD &&
                    feature != Feature.INCOGNITO_PASSWORD)
        ) {
            showErrorDialogAndFinish()
        } else {
            configureToolBar(if (feature == Feature.DESTRUCTION_PASSWORD) R.string.destruction_password else R.string.stand_in_password)
            // Must run before binding.viewModel, because the lazy observables read the lateinit
            // password when the layout first binds them.
            vm.setFeature(feature)
            vm.setEventLiveData.observe(this) {
                launchSetPassword(1)
            }
            binding.viewModel = vm
            binding.activity = this
            setPasswordContract = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
            ) {
                // Only a successful result that left a passcode hash makes the switch re-read its
                // state from the password.
                if (it.resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(vm.password.passcodeHash)) {
                    vm.functionEnable.notifyChange()
                }
            }
        }
    }

    class VM : ViewModel() {

        val userId: Long
            get() = CurrentUser.getUserId()

        /**
         * Set by setFeature; reading feature or password before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var _feature: Feature
        private lateinit var _password: PasswordFeature

        val feature: Feature
            get() = _feature

        val password: PasswordFeature
            get() = _password

        fun setFeature(feature: Feature) {
            _feature = feature
            _password =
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
         * The constructor value is only initial, since the overridden get() reads the password
         * directly.
         */
        val functionEnable: ObservableBoolean by lazy {
            FunctionEnableObservable(
                this,
                _password.isFunctionEnabled()
            )
        }
        /**
         * Depends on functionEnable, so a change notified on the switch also notifies the delete
         * type.
         */
        val deleteType: ObservableInt by lazy {
            DeleteTypeObservable(
                this,
                functionEnable
            )
        }

        private val setEvent = MutableLiveData<Unit>()
        val setEventLiveData: MutableLiveData<Unit>
            get() {
                return setEvent
            }
    }

    companion object {

        fun start(activity: Activity, feature: Feature) {
            activity.startActivity(Intent(activity, ScreenLockFeaturePasswordActivity::class.java)
                .also {
                    // Stored under "data" as a Serializable, the key onCreate reads.
                    it.putExtra("data", feature)
                }
            )
        }
    }
}
