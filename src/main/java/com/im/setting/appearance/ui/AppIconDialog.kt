/*
 * Shows a centred confirmation dialog for changing the app icon, previewing the chosen icon and
 * reporting the user's answer through the constructor callback. Callers pass the icon through
 * showIcon, which stores it and then shows the dialog. onCreate runs on the first show and fills
 * in the image from the stored icon, because the image view does not exist before then. Both
 * buttons call the same callback with the dialog itself and the stored icon: true for OK, false
 * for cancel.
 */
package com.im.setting.appearance.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zenlenix.BaseDialog
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.util.ChatViewUtilities
import com.im.setting.appearance.AppIcon

internal class AppIconDialog(context: Context, private val onConfirm: (Boolean, AppIconDialog, AppIcon) -> Unit) : BaseDialog(context, R.style.Dialog) {
    private var selectedIcon: AppIcon? = null

    private var iconImageView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setGravity(Gravity.CENTER)
        setContentView(R.layout.dialog_app_icon_confirm)

        // 修改描述文本
        findViewById<TextView>(R.id.desc)?.apply {
            // The string's format placeholder receives the app name.
            text = context.getString(R.string.change_icon_android).format(
                context.getString(R.string.app_name)
            )
        }
        /* 设置宽度为屏幕的90% */
        window?.setLayout(
            (ChatViewUtilities.getDisplayWidth(context) * 0.9).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // 设置图标
        iconImageView = findViewById(butterknife.R.id.icon)
        // On the first show, showIcon's setImageResource ran while the view was still null, so the
        // stored icon is applied here instead.
        selectedIcon?.let { icon ->
            iconImageView?.setImageResource(icon.drawableRes)
        }

        findViewById<View?>(com.dorlalor.im.R.id.cancel)?.setOnClickListener(object : DebouncedClickListener<Any?>(300L) {
            override fun onSafeClick(it: View?) {
                onConfirm.invoke(false, this@AppIconDialog, selectedIcon!!)
            }
        })
        findViewById<View?>(R.id.ok)?.setOnClickListener(object : DebouncedClickListener<Any?>(300L) {
            override fun onSafeClick(it: View?) {
                onConfirm.invoke(true, this@AppIconDialog, selectedIcon!!)
            }
        })
    }

    fun showIcon(icon: AppIcon) {
        selectedIcon = icon
        iconImageView?.setImageResource(icon.drawableRes)
        show()
    }
}
