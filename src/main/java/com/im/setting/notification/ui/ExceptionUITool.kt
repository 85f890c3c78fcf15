/*
 * Helpers for the notification exception screens. One opens the single-select group picker and
 * forwards the first chosen group together with the picker's context. The other removes settings
 * that belong to a topic.
 */
package com.im.setting.notification.ui

import android.app.Activity
import android.content.Context
import com.im.R
import com.im.chat.group.activity.GroupSelectActivity
import com.im.contact.model.IContact
import com.im.search.ContactPickerView
import com.im.setting.notification.model.NotificationsSetting

object ExceptionUITool {

    /**
     * Opens the group picker and passes the first selected group to [onResult].
     */
    @JvmStatic
    inline fun Activity.doOnGroupSelected(
        uid: Long,
        crossinline onResult: (uid: Long, context: Context, contact: IContact) -> Unit
    ) {
        // onResult is crossinline because it is called from inside the anonymous SelectListener,
        // not directly in the inlined body. Nothing is delivered if the list is empty or the
        // picker view is null.
        val intent = GroupSelectActivity.getSingleSelectIntent(
            this, null, false,
            getString(R.string.setting_add_exception),
            1, null,
            object : GroupSelectActivity.SelectListener {
                override fun onCompleted(
                    pickerView: ContactPickerView?,
                    keyword: String?,
                    list: MutableList<IContact>?
                ) {
                    list?.getOrNull(0)?.let { group ->
                        pickerView?.let { picker ->
                            onResult(uid, picker.context, group)
                        }
                    }
                }

                override fun onConfirmed(
                    pickerView: ContactPickerView?,
                    keyword: String?,
                    list: MutableList<IContact>?
                ) {

                }
            },
            true
        )
        startActivity(intent)
    }

    /**
     * 排除掉会话设置里面的topic NotificationSetting
     */
    fun List<NotificationsSetting>.excludeTopicSettings(): List<NotificationsSetting> {
        // Builds a new list that keeps, in their original order, only the settings whose
        // belongsToTopic is false. An empty input gives an empty list.
        val list = ArrayList<NotificationsSetting>()
        forEach {
            if (!it.belongsToTopic) {
                list.add(it)
            }
        }
        return list
    }
}
