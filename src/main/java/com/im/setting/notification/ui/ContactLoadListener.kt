/*
 * Contact batch callback that refreshes the owning exception list when contacts arrive, unless
 * that activity is already finishing or destroyed.
 */
package com.im.setting.notification.ui

import com.im.contact.ContactManager
import com.im.contact.model.ContactBean

class ContactLoadListener internal constructor(private val activity: NotificationExceptionListActivity) :
    ContactManager.ContactBatchCallback {

    override fun onError(error: String, extra: Any) {

    }

    override fun onResult(contacts: List<ContactBean>, extra: Any) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.refreshList()
        }
    }

}
