/*
 * Hosts a colour picker widget as one modifier tab of the chat background screen and copies the
 * widget's colour into the shared chatBackgroundConfig whenever the user changes it. onViewCreated
 * seeds the widget from the existing config before it attaches the listeners, so seeding cannot
 * trigger a write-back. Each later change writes the widget's colour back to the config and calls
 * invalidateDrawable.
 */
package com.im.setting.appearance.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.im.setting.appearance.widget.CustomColorPickerWidget

class ColorPickerFragment : SettingChatBackgroundActivity2.BaseModifierFragment() {
    private lateinit var colorPickerWidget: CustomColorPickerWidget

    /**
     * The change goes into the widget first, and the config then reads back the widget's combined
     * chatBackgroundColor. With no config, nothing is written or redrawn, unlike an angle change.
     */
    private fun onColorChanged(color: Int) {
        colorPickerWidget.setChangedColor(color)
        chatBackgroundConfig?.let {
            it.color = colorPickerWidget.chatBackgroundColor
            invalidateDrawable()
        }
    }

    /**
     * An angle change rewrites the config colour from the widget, when a config exists, and refreshes the tab.
     */
    private fun onAngleChanged(color: Int) {
        chatBackgroundConfig?.let { it.color = colorPickerWidget.chatBackgroundColor }
        invalidateDrawable()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        colorPickerWidget = CustomColorPickerWidget(requireActivity())
        return colorPickerWidget
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        chatBackgroundConfig?.let {
            colorPickerWidget.setChatBackground(it.color)
        }
        colorPickerWidget.setColorModeType(2)
        colorPickerWidget.setOnColorChangedListener(::onColorChanged)
        colorPickerWidget.setOnAngleChangeListener(::onAngleChanged)
    }
}
