/*
 * Edits one proxy address, either a copy of the one passed in or a new blank one, and returns it
 * to the caller. The copy is bound to the layout, while the original is kept unchanged to compare
 * against and to send back. Text edits and proxy-type changes both re-check whether Done should be
 * enabled, and Done returns the page key, the original and the edited address together.
 */
package com.im.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import app.compat.ResourceCompat
import com.zenlenix.database.ProxyAddressBean
import com.im.R
import com.im.common.activity.BaseUI
import com.im.common.ktx.getToolBarRightButton
import com.im.common.ktx.setupToolBarTitle
import com.im.databinding.ProxyEditLayoutBinding
import com.im.setting.appearance.AppearanceManager

class ProxyEditActivity : BaseUI() {
    /**
     * Handed back unchanged in the result.
     */
    private var pageKey: String? = null
    /**
     * Null when a new address is being added.
     */
    private var originalBean: ProxyAddressBean? = null
    private lateinit var editedBean: ProxyAddressBean
    private val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findViewCached(id: Int): View? {
        // The non-local return means a missing view gives null and is not cached.
        return viewCache.getOrPut(id) { findViewById<View>(id) ?: return null }
    }

    private lateinit var binding: ProxyEditLayoutBinding

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = ProxyEditLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolBarTitle(
            this,
            R.string.lp_proxy_add,
            done = R.string.done,
            doneAction = ::onDone
        )

        pageKey = intent.getStringExtra("PAGE_IN_STATE_KEY")
        originalBean = intent.getSerializableExtra("PROXY_ADDRESS_IN_KEY") as? ProxyAddressBean
        // Edits go to a clone, so the original stays as it was for the comparison in
        // updateDoneEnabled and for the result.
        editedBean = originalBean?.clone() ?: ProxyAddressBean()

        binding.lifecycleOwner = this
        binding.proxyAddress = editedBean
        // The listener is set before the initial check, so any change that check makes reaches
        // onProxyTypeChanged and sets the type and icons.
        binding.typeGroup.setOnCheckedChangeListener(::onProxyTypeChanged)
        // Type 0 is SOCKS5, anything else HTTP
        binding.typeGroup.check(if (editedBean.type == 0) R.id.socks5 else R.id.http)

        arrayOf(binding.userField, binding.portField, binding.passwordField, binding.hostField).forEach {
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // The check runs 50 ms later and reads editedBean and the port field, not the
                    // text passed to this callback.
                    it.postDelayed({
                        updateDoneEnabled()
                    }, 50)
                }

                override fun beforeTextChanged(sequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

                override fun onTextChanged(sequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            })
        }

        // Done starts disabled and becomes usable only after an edit.
        setDoneEnabled(false)

        setHideKeyboardOnTouch(true)
    }

    // Done is only enabled for a complete address that differs from the one passed in.
    private fun updateDoneEnabled() {
        val bean = editedBean

        // The host must be non-empty, the port at least 0 and the port field not blank; for
        // example, host "proxy" with an empty port field stays disabled.
        val enabled = if (!TextUtils.isEmpty(bean.proxyIp) && bean.proxyPort >= 0) {
            !TextUtils.isEmpty(binding.portField.text)
        } else {
            false
        }

        // With no original, any complete address counts as different.
        setDoneEnabled(enabled && bean != originalBean)
    }

    private fun setDoneEnabled(enabled: Boolean) {
        getToolBarRightButton(this)?.let {
            // A disabled Done is dimmed to 40% opacity as well as made unclickable.
            it.alpha = if (enabled) 1f else .4f
        }
        getToolBarRightButton(this)?.isEnabled = enabled
    }

    private fun onProxyTypeChanged(group: RadioGroup, id: Int) {
        // Same mapping as the initial check: socks5 is 0 and every other choice is 1.
        editedBean.type = if (id == R.id.socks5) {
            0
        } else {
            1
        }

        updateRadioIcon(binding.firstRadio)
        updateRadioIcon(binding.secondRadio)

        updateDoneEnabled()
    }

    private fun updateRadioIcon(radio: RadioButton) {
        // The checked button gets the select icon tinted with the theme color on its right side,
        // and an unchecked one has its icons cleared.
        if (radio.isChecked) {
            val drawable = ResourceCompat.getDrawable(radio.context, R.drawable.select_icon)
            drawable?.let {
                it.setTint(AppearanceManager.getThemeColorDefault())
            }
            radio.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                drawable,
                null
            )
        } else {
            radio.setCompoundDrawables(null, null, null, null)
        }
    }

    private fun onDone() {
        // Null username and password become empty strings before the bean is returned.
        editedBean.username = editedBean.username ?: ""
        editedBean.password = editedBean.password ?: ""

        setResult(
            Activity.RESULT_OK,
            Intent().apply {
                putExtra("PAGE_IN_STATE_KEY", pageKey)
                // The original is sent back alongside the edited bean, so the caller receives
                // both.
                putExtra("PROXY_ADDRESS_IN_KEY", originalBean)
                putExtra("PROXY_ADDRESS_OUT_KEY", editedBean)
            })
        finish()
    }
}
