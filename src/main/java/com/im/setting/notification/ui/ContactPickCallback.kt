/*
 * Generic callback whose value must be a List of contacts or null, since anything else fails the
 * cast. It passes the first contact, with the stored user id and activity, to the supplied action,
 * and ignores null or empty input.
 */
package com.im.setting.notification.ui

import android.app.Activity
import android.content.Context
import com.zenlenix.CallbackUtils
import com.im.contact.model.IContact

class ContactPickCallback<T>(private val action: (Long, Context, IContact) -> Unit, private val userId: Long, private val activity: Activity) :
    CallbackUtils.Callback2<T> {

    override fun onCallBack(t: T) {
        onContactSelected(t as List<IContact>?)
    }

    private fun onContactSelected(contacts: List<IContact>?) {
        val contact = contacts?.getOrNull(0) ?: return
        action.invoke(userId, activity, contact)
    }
}
