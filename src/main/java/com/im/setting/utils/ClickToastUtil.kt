/*
 * Shows a ClickToast, with an optional icon, action button and callback, on the current foreground
 * activity and ties its dismissal to that activity's lifecycle. makeToast picks the host activity
 * from ActivityStack, finds its content view and builds the private subclass that routes action
 * clicks to the caller's lambda. When the host is a ComponentActivity, it also registers a
 * lifecycle observer.
 */
package com.im.setting.utils

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.annotation.DrawableRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.im.common.activity.ActivityStack

object ClickToastUtil {

    fun makeToast(
        message: String,
        @DrawableRes icRes: Int = 0,
        buttonText: String = "",
        type: String = "defaultType",
        onActionClick: ((com.im.common.view.ClickToast, Context) -> Unit)? = null
    ) {
        //attach to activity
        val activity = ActivityStack.getInstance().topActivity.let {
            // Falls back to the main activity when the top activity has no decor view.
            if (it.window?.decorView != null) it
            else ActivityStack.getInstance().mainActivity
        }
        // Without a content view, no toast is created and the call returns silently.
        val decorView = activity.window?.decorView?.findViewById<View>(android.R.id.content)
            ?: return
        val clickToast = ClickToast(
            decorView = decorView,
            iconResId = icRes,
            message = message,
            actionText = buttonText,
            type = type,
            onActionClick = onActionClick,
            activity = activity
        )

        if (activity is ComponentActivity) {
            val lifecycleOwner: LifecycleOwner = activity
            // On ON_DESTROY the toast is dismissed and the observer unregisters itself, so it does
            // not stay attached to the destroyed activity's lifecycle.
            val lifecycleObserver = object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        clickToast.dismiss()
                    }
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.lifecycle.removeObserver(this)
                    }
                }
            }
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        }

    }

    private class ClickToast(
        private val activity: Activity,
        decorView: View,
        @DrawableRes iconResId: Int,
        message: String,
        actionText: String,
        private val type: String,
        private val onActionClick: ((com.im.common.view.ClickToast, Context) -> Unit)?
    ) : com.im.common.view.ClickToast(decorView, iconResId, message, actionText) {

        /**
         * The type given to makeToast, "defaultType" unless the caller passes one, becomes the
         * toast's key.
         */
        override fun getKey(): String = type

        override fun onActionClicked() {
            // Receives this toast and the host activity as its Context; nothing happens when no
            // callback was passed.
            onActionClick?.invoke(this, activity)
        }

    }

}
