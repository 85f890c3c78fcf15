package com.im.setting.appearance.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.im.setting.appearance.widget.CustomColorPickerWidget

class ColorPickerFragment : SettingChatBackgroundActivity2.BaseModifierFragment() {
    private lateinit var colorPickerWidget: CustomColorPickerWidget

    private fun onColorChanged(color: Int) {
        colorPickerWidget.setChangedColor(color)
        // The colour is written to the config only when one exists; otherwise only the widget
        // changes.
        chatBackgroundConfig?.let {
            it.color = colorPickerWidget.chatBackgroundColor
            invalidateDrawable()
        }
    }

    /**
     * An angle change only refreshes the tab; the config colour is not rewritten here.
     */
    private fun onAngleChanged(color: Int) {
        invalidateDrawable()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The widget is the whole view and must exist before onViewCreated configures it.
        colorPickerWidget = CustomColorPickerWidget(requireActivity())
        return colorPickerWidget
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        chatBackgroundConfig?.let {
            // The widget is seeded from the config before the listeners are attached.
            colorPickerWidget.setChatBackground(it.color)
        }
        colorPickerWidget.setColorModeType(2)
        colorPickerWidget.setOnColorChangedListener(::onColorChanged)
        colorPickerWidget.setOnAngleChangeListener(::onAngleChanged)
    }
}
