@file:JvmName("ViewActionKt")

package com.im.common.ktx

import android.view.View
import androidx.core.util.Consumer
import androidx.core.view.ViewCompat
import androidx.core.view.doOnLayout

/**
 * Runs the action on the view once it is laid out: at once when it already is.
 */
fun <T : View> doOnView(view: T, action: Consumer<T>) {
    if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
        action.accept(view)
    } else {
        view.doOnLayout { action.accept(view) }
    }
}
