/*
 * Lets the user pick a message-corner value and previews it live before saving it. selectedCorners
 * starts from the stored appearance, and setSelectedCorners changes it. Its observer redraws the
 * preview with a copy of the current appearance that carries the new value. Leaving through the
 * toolbar calls confirmSet, which saves the value and returns RESULT_OK only when it differs from
 * what is stored.
 */
package com.im.setting.appearance.ui

import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.im.R
import com.im.common.activity.BaseUI
import com.im.common.ktx.configureToolBar
import com.im.databinding.AppearanceMessageCornersBinding
import com.im.main.CurrentUser
import com.im.setting.appearance.AppAppearance
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.widget.preview.FakeMessageContainer

class AppearanceMessageCornersActivity : BaseUI() {
    private lateinit var binding: AppearanceMessageCornersBinding

    private val chatPreview by lazy {
        findViewById<FakeMessageContainer>(R.id.preview).also {
            // Stretches the preview to fill its parent's height. The lazy lookup first runs inside
            // the observer set up in onCreate, after setContentView has run.
            it.layoutParams = it.layoutParams.apply { height = ViewGroup.LayoutParams.MATCH_PARENT }
        }
    }

    private val selectedCorners = MutableLiveData<Int>(AppAppearance.loadCurrent().rawMessageCorners)

    private fun confirmSet() {
        val appearance = AppAppearance.loadCurrent()
        setResult(
            if (appearance.rawMessageCorners != selectedCorners.value) {
                with(AppearanceManager.getInstance(CurrentUser.getUserId())) {
                    setChatMessageCorners(selectedCorners.value!!)
                }
                RESULT_OK
            } else {
                RESULT_CANCELED
            }
        )
        finish()
    }

    fun getSelectedCorners() = selectedCorners

    fun setSelectedCorners(value: Int) {
        // Skipping equal values keeps the observer from redrawing the preview when nothing has
        // changed.
        if (value != selectedCorners.value) {
            selectedCorners.value = value
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AppearanceMessageCornersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.lifecycleOwner = this
        configureToolBar(R.string.appearance_message_corners) {
            confirmSet()
        }
        binding.activity = this

        selectedCorners.observe(this) {
            chatPreview.applyAppearance(
                appearance = AppAppearance.loadCurrent().run {
                    copy(rawMessageCorners = it)
                }
            )
        }
        chatPreview.applyBackground(CurrentUser.getUserId())
    }
}
