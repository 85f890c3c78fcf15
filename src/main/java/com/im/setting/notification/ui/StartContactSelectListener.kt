/*
 * Picker listener used when selection completes. A null picker or an empty list returns early;
 * otherwise the first contact's id, as a Long, opens the notification setting screen with this
 * listener's isGroup flag.
 */
package com.im.setting.notification.ui

import com.im.chat.group.activity.GroupSelectActivity
import com.im.contact.model.IContact
import com.im.search.ContactPickerView

class StartContactSelectListener(private val uid: Long, private val isGroup: Boolean) : GroupSelectActivity.SelectListener {

    override fun onCompleted(selectContext: ContactPickerView?, s: String?, list: List<IContact>?) {
        selectContext ?: return
        val contact = list?.getOrNull(0) ?: return
        NotificationSettingActivity.openFromContactId(selectContext.context, contact.contactId.toLong(), isGroup)
    }

    override fun onConfirmed(selectContext: ContactPickerView?, s: String?, list: List<IContact>?) {
    }
}
