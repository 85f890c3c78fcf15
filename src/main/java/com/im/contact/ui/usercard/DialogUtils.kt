/*
 * Dismisses a nullable dialog only when showing, returning whether it did.
 */
package com.im.contact.ui.usercard

import android.app.Dialog

fun Dialog?.dismissDialog(): Boolean {
    if (this != null && this.isShowing) {
        this.dismiss()
        return true
    }
    return false
}
