package com.im.user.sign

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.im.R
import com.zenlenix.BaseDialog

/**
 * Signing in to an existing account. On the login screen it offers the phone or email sign-in,
 * the paper key and the device-lost recovery; with confirmOnly it asks to sign in here and unlink the old devices.
 */
class SignInDialog @JvmOverloads constructor(private val activity: Activity, private val confirmOnly: Boolean = false) : BaseDialog(activity) {

    private var onPaperKey: (() -> Unit)? = null
    private var onDeviceLost: (() -> Unit)? = null
    private var onConfirm: (() -> Unit)? = null

    fun setOnPaperKeyListener(listener: () -> Unit) {
        onPaperKey = listener
    }

    fun setOnDeviceLostListener(listener: () -> Unit) {
        onDeviceLost = listener
    }

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sign_in)
        findViewById<View>(R.id.sign_in_options)!!.visibility = if (confirmOnly) View.GONE else View.VISIBLE
        findViewById<View>(R.id.sign_in_confirm_group)!!.visibility = if (confirmOnly) View.VISIBLE else View.GONE
        bind(R.id.sign_in_account) { { LoginNextActivity.start(activity, true) } }
        bind(R.id.sign_in_paper_key) { onPaperKey }
        bind(R.id.sign_in_device_lost) { onDeviceLost }
        bind(R.id.sign_in_confirm) { onConfirm }
        findViewById<View>(R.id.sign_in_cancel)!!.setOnClickListener { dismiss() }
    }

    private fun bind(id: Int, action: () -> (() -> Unit)?) {
        findViewById<View>(id)!!.setOnClickListener {
            dismiss()
            action()?.invoke()
        }
    }
}
