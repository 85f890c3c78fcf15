/*
 * Callback whose value must be a List of contacts or null. It opens the notification setting
 * screen for the first contact, as a group or a person according to isGroup, and does nothing on
 * empty input.
 */
package com.im.setting.notification.ui

import android.app.Activity
import com.zenlenix.CallbackUtils
import com.im.contact.model.IContact

class ContactSettingCallback<T>(private val userId: Long, private val activity: Activity, private val isGroup: Boolean) :
    CallbackUtils.Callback2<T> {

    override fun onCallBack(t: T) {
        onContactSelected(t as List<IContact>?)
    }

    private fun onContactSelected(contacts: List<IContact>?) {
        val contact = contacts?.getOrNull(0) ?: return
        NotificationSettingActivity.openFromContactId(activity, contact.contactId.toLong(), isGroup)
    }
}
