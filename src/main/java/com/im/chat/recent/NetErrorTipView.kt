/*
 * Shows a "no network" tip with a tappable settings link and decides its own visibility from the
 * TCP client's UI state for the current user. When it is attached, it checks that state right away
 * and then registers event handlers that check it again each time the matching event fires. A
 * theme colour change rebuilds the tip text so the link takes the new colour. Every visibility
 * change, whatever sets it, is passed on to visibleChangeListener.
 */
package com.im.chat.recent

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.zenlenix.CallbackUtils
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.SpanClickMovement
import com.zenlenix.utils.event.EventActionManager
import com.zenlenix.utils.event.EventHandler
import com.im.R
import com.im.chat.chatwindow.widgets.span.SelectionClickSpan
import com.im.common.network.tcp.TcpClient
import com.im.main.AppInitManager
import com.im.main.CurrentUser
import com.im.setting.SettingMoreActivity
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.OnColorChangedListener

class NetErrorTipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs), OnColorChangedListener {

	/**
	 * Read once on first use, so the theme listener is keyed to the user who was current when the
	 * view first touched it.
	 */
	val userId by lazy { CurrentUser.getUserId() }

	/**
	 * Must be set before the view is attached, because onAttachedToWindow reads it to choose which
	 * handlers to register; it also changes the visibility rule and where the settings link leads.
	 */
	var isLoginView = false

	init {
		// isLoginView is still false here, but the click handler reads the property at click time,
		// so a later assignment still changes where the link leads.
		setupTipText()
	}

	/**
	 * Created in onAttachedToWindow, so onDetachedFromWindow depends on an earlier attach having
	 * set it.
	 */
	lateinit var observer : EventActionManager.Observer

	/**
	 * Only waitConnect can show the tip: for example, on a non-login view whose user is not yet
	 * initialized it stays GONE even while waiting to connect, and every other state hides it.
	 */
	private fun onConnectionChanged() {
		val client = TcpClient.getInstance(CurrentUser.getUserId())
		visibility = when (client.getUiState()) {
			TcpClient.UIDisplayState.waitConnect -> {
				if (isLoginView || AppInitManager.getInstance().isCurrentUserInitialized()) {
					View.VISIBLE
				} else {
					View.GONE
				}
			}
			else -> View.GONE
		}
	}

	override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Syncs visibility once with the current state before any event arrives.
        onConnectionChanged()

        observer = EventActionManager.Observer(CurrentUser.getUserId()).addStickyHandler(
            "TCP-UI_ST_CHANGE",
            object : EventHandler(true) {
                override fun handle(e: EventActionManager.Event?) {
                    onConnectionChanged()
                }
            }
        )

       // A login view shows the tip whatever the init state is, so it has no need for the
       // init-status event.
       if (!isLoginView) {
            observer.addStickyHandler(
                "APP_INIT_STATUS",
                object : EventHandler(true) {
                    override fun handle(e: EventActionManager.Event?) {
                        onConnectionChanged()
                    }
                }
            )
        }

        // Registers only after all handlers are added, so none of them is missed.
        observer.register()
        if (!isInEditMode) {
			AppearanceManager.addRefreshColorThemeListener(userId, this, true)
		}
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		observer.unregister()
		if (!isInEditMode) {
			AppearanceManager.addRefreshColorThemeListener(userId, this, true)
		}
	}

	override fun onColorChanged(color: Int) {
		setupTipText()
	}

	private fun setupTipText() {
		val settingText = ApplicationUtil.getResString(R.string.login_proxy_setting)
		val noNetworkText = SpannableStringBuilder(
			ApplicationUtil.getResString(R.string.no_network_tip)
		)
		val spannableSetting = SpannableStringBuilder(settingText)

		// 设置“代理设置”的点击事件
		val color = AppearanceManager.getThemeColorDefault()
		// The span covers the whole settings text, and that text is appended after the tip, so
		// only the settings words are clickable.
		spannableSetting.setSpan(object : SelectionClickSpan(color, false) {
			override fun onClick(widget: View) {
				super.onClick(widget)
				if (isLoginView) {
					SettingMoreActivity.startForProxy(context)
				} else {
					context.startActivity(Intent(context, SettingMoreActivity::class.java))
				}
			}
		}, 0, spannableSetting.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

		text = noNetworkText.append(spannableSetting)
		// Without this movement method, touches would not reach the click span.
		movementMethod = SpanClickMovement.getInstance()
	}

	var visibleChangeListener : CallbackUtils.Callback2<Int>? = null

	/**
	 * Overridden so that changes made by onConnectionChanged also reach visibleChangeListener.
	 */
	override fun setVisibility(visibility: Int) {
		super.setVisibility(visibility)
		visibleChangeListener?.onCallBack(visibility)
	}
}
