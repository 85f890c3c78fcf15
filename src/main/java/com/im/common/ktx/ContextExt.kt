/*
 * Extension helpers for lifecycle observation, toolbar setup on BaseUI screens and starting
 * activities. The two lifecycle helpers add an observer that removes itself on ON_DESTROY.
 * configureToolBar fills a default TitleBarBuilder, lets the caller replace it, applies it, and
 * then wires the right-hand text button that toolBarRightButton finds. setRightButtonEnabled later
 * toggles and recolours that same button. The launch helpers use startActivityForResult whenever
 * requestCode is not -1.
 */
package com.im.common.ktx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dorlalor.im.R
import com.im.common.activity.BaseUI
import com.im.common.activity.DefaultTitleBarBuilder
import com.im.common.activity.TitleBarBuilder
import com.im.setting.appearance.AppearanceManager

/**
 * Every event is forwarded, including ON_DESTROY. The observer removes itself only after observe
 * has run, so the callback sees destroy once and then nothing more.
 */
fun Lifecycle.observeLifecycleEvents(observe: (LifecycleOwner, Lifecycle.Event) -> Unit) {
    addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            observe(source, event)
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.lifecycle.removeObserver(this)
            }
        }
    })
}

/**
 * run is called at most once, on ON_DESTROY, and it runs before the observer removes itself.
 */
fun Lifecycle.runOnDestroy(run: () -> Unit) {
    addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                run()
            }
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.lifecycle.removeObserver(this)
            }
        }
    })
}

/**
 * Null when the current layout has no view with this id; both toolbar helpers then leave the
 * button alone.
 */
val BaseUI.toolBarRightButton: TextView?
    get() = this.findViewById<TextView>(R.id.action_bar_right_clickable_textview)

@JvmOverloads
fun BaseUI.configureToolBar(
    @StringRes titleRes: Int? = null,
    title: String? = null,
    @IdRes toolBarId: Int = R.id.toolbar,
    @StringRes rightTextRes: Int = com.im.R.string.common_set,
    withoutBottomDivider: Boolean = false,
    optionsModifier: ((TitleBarBuilder) -> TitleBarBuilder)? = null,
    callBack: (() -> Unit)? = null
) {
    var builder: TitleBarBuilder = DefaultTitleBarBuilder()
    builder.apply {
        titleRes?.let { this.titleRes = it }
        this.titleText = title
    }
    // A builder returned by optionsModifier replaces the default one; a null return keeps the
    // original builder.
    optionsModifier?.invoke(builder)?.let { builder = it }
    setupToolbarWithConfig(toolBarId, builder)
    if (withoutBottomDivider) {
        findViewById<View>(R.id.toolbar)?.setBackgroundColor(
            this.getContextColor(com.im.R.color.white)
        )
    }
    // The button is labelled and made clickable only when a callback exists and rightTextRes is
    // non-zero, so passing 0 leaves it untouched. Taps go through a 300 ms throttle.
    if (callBack != null && rightTextRes != 0) {
        toolBarRightButton?.apply {
            setText(rightTextRes)
            setOnClickListener(ClickThrottle.ThrottledClickAction(300L, callBack))
        }
    }
}

fun BaseUI.setRightButtonEnabled(enabled: Boolean) {
    val button = toolBarRightButton ?: return
    // Returning early when the state is unchanged stops repeat recolouring and extra attach
    // listeners from piling up.
    if (button.isEnabled == enabled) return
    button.isEnabled = enabled
    // An attached button is recoloured at once: the theme default when enabled, the grey resource
    // otherwise. A detached button gets the colour on its next attach, and the listener removes
    // itself so it fires only once.
    if (ViewCompat.isAttachedToWindow(button)) {
        button.setTextColor(
            if (enabled) AppearanceManager.getThemeColorDefault() else getContextColor(com.im.R.color.color_day_606266)
        )
        return
    }
    button.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            button.removeOnAttachStateChangeListener(this)
            button.setTextColor(
                if (enabled) AppearanceManager.getThemeColorDefault() else getContextColor(com.im.R.color.color_day_606266)
            )
        }
        override fun onViewDetachedFromWindow(v: View) = Unit
    })
}

/**
 * -1 means no result is expected; any other value, 0 included, goes through
 * startActivityForResult.
 */
fun <T : Activity> Activity.launchActivity(clz: Class<T>, requestCode: Int = -1) {
    if (requestCode != -1) {
        startActivityForResult(Intent(this, clz), requestCode)
    } else {
        startActivity(Intent(this, clz))
    }
}

fun <T : Activity> Context.launchActivityFromContext(clz: Class<T>) {
    startActivity(Intent(this, clz))
}

fun <T : Activity> Fragment.launchFragmentActivity(clz: Class<T>, requestCode: Int = -1) {
    // Returns early when the fragment is detached, before requireActivity is reached.
    if (this.isDetached) return
    if (requestCode != -1) {
        startActivityForResult(Intent(requireActivity(), clz), requestCode)
    } else {
        startActivity(Intent(requireActivity(), clz))
    }
}
