/*
 * Screen for editing privacy permissions, launched with either a contact request or a contact id,
 * which closes with an activity result. onCreate sets up the binding and builds the view model
 * from the launch intent. It then registers observers for the loaded setting, the loading state,
 * errors and the final result, and only after that asks the view model to load. Tapping the title
 * text submits through a debounced listener. The view model's result picks the result code before
 * the screen closes.
 */
package com.im.contact.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.common.activity.BaseUI
import com.im.common.ktx.configureToolBar
import com.im.chat.group.callback.DebouncedClickListener
import com.im.contact.utils.ContactDialogUtils
import com.im.databinding.ActivityContactPrivacySettingBinding
import im.Command
import im.ContactRequest
import java.io.Serializable

class ContactPrivacySettingActivity : BaseUI() {
    private lateinit var binding: ActivityContactPrivacySettingBinding
    private lateinit var viewModel: ContactPrivacySettingViewModel
    class DoneClickListener(
        interval: Long,
        private val activity: ContactPrivacySettingActivity
    ) :
        DebouncedClickListener<Any>(interval) {
        /**
         * The DebouncedClickListener base calls this, using the 300 interval passed in onCreate,
         * and the tap is forwarded to the view model's submit.
         */
        override fun onSafeClick(view: View?) {
            activity.viewModel.submit()
        }
    }
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = ActivityContactPrivacySettingBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        binding.lifecycleOwner = this
        configureToolBar(R.string.setting_privacy)
        viewModel =
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return ContactPrivacySettingViewModel(intent) as T
                }
            })[ContactPrivacySettingViewModel::class.java]
        val intent = intent
        val refName = intent.getStringExtra(EXTRA_REF_NAME)
        // The name from the launch extras is shown at once and is replaced when the loaded setting
        // supplies a nonempty name.
        if (!TextUtils.isEmpty(refName)) {
            binding.settingGroup.setSettingName(
                getString(R.string.set_permissions, refName)
            )
        }
        binding.titleText.setOnClickListener(DoneClickListener(300, this))
        viewModel.permission.observe(this
        ) { setting ->
            if (setting == null) {
                ContactDialogUtils.showMessageDialog(
                    this, null,
                    getString(R.string.common_data_error)
                ) { dialog, _ ->
                    dialog.dismiss()
                    setResult(RESULT_CANCELED)
                    finish()
                }
            } else {
                binding.setViewModel(setting)
                if (!TextUtils.isEmpty(setting.name)) {
                    binding.settingGroup.setSettingName(
                        getString(R.string.set_permissions, setting.name)
                    )
                }
            }
        }
        viewModel.loading
            .observe(this) { loading ->
                if (loading) {
                    PopTipUtils.showDefaultLoadingDialog()
                } else {
                    PopTipUtils.dismissLoadingDialogAsync()
                }
            }
        viewModel.errorMessage.observe(this
        ) { message ->
            if (!TextUtils.isEmpty(message)) {
                PopTipUtils.showShortToast(message)
            }
        }
        viewModel.result.observe(this
        ) { result ->
            if (result != null) {
                if (result is ContactRequest) {
                    val intent = Intent()
                    intent.putExtra("data", result as Serializable)
                    setResult(RESULT_OK, intent)
                } else if (result == RESULT_PRIVACY_CHANGED) {
                    setResult(RESULT_PRIVACY_CHANGED)
                } else if (result == Command.UPDATE_PRIVACY_FOR_USER) {
                    setResult(RESULT_OK)
                }
                finish()
            }
        }
        // Loading starts after all observers are registered, so the first emitted values reach
        // them.
        viewModel.loadPermission()
    }

    companion object LAUNCHER {
        private const val EXTRA_REF_NAME = "refName"
        const val RESULT_PRIVACY_CHANGED = 69904

        @JvmStatic
        fun startForResult(ctx: Activity, requestCode: Int, request: ContactRequest?) {
            // A null request launches nothing.
            if (request == null) {
                return
            }
            val intent = Intent(
                ctx, ContactPrivacySettingActivity::class.java
            )
            intent.putExtra("data", request)
            // The sender's name, if any, fills the refName extra that onCreate reads for the
            // initial title.
            val reference = request.sender
            intent.putExtra(
                "refName", reference?.name
            )
            ctx.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startForContact(ctx: Activity, requestCode: Int, contactId: Long, refname: String?) {
            val intent = Intent(
                ctx, ContactPrivacySettingActivity::class.java
            )
            // Stores only the id under contact_id, unlike startForResult, which passes the whole
            // request under data.
            intent.putExtra("contact_id", contactId)
            intent.putExtra(EXTRA_REF_NAME, refname)
            ctx.startActivityForResult(intent, requestCode)
        }
    }
}
