/*
 * Lists one account's notification exceptions, either private or group, as chosen by the extras
 * that start puts in the intent. onCreate reads the account and the list kind before the base
 * class sets itself up, then opens the add flow at once when asked to. loadItems builds the rows
 * on a worker task: it reads the stored settings, asks for contact names that are not known yet,
 * and passes the settings through LoadFullExceptionTask to the base class callback. Adding opens a
 * chat picker. Each delete path goes through AppNotificationManager with a loading dialog.
 */
package com.im.setting.notification.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zenlenix.CallbackUtils.Callback2
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.chat.group.activity.GroupSelectActivity
import com.im.common.ktx.createLoading
import com.im.common.ktx.runTask
import com.im.common.widget.adapter.BaseViewHolder
import com.im.common.widget.imageview.HeadImageView
import com.im.contact.ContactManager
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.model.NotificationsSetting
import com.im.setting.notification.model.NotificationsSetting.Companion.displayName
import com.im.setting.notification.ui.ExceptionUITool.doOnGroupSelected

/**
 * The private or group notification exceptions of one account.
 */
class NotificationExceptionListActivity : AbstractExceptionListActivity<NotificationsSetting>() {
    companion object {
        /**
         * Keys of the intent extras written by start and read in onCreate.
         */
        private const val UID_KEY = "uid"
        private const val IS_GROUP_KEY = "isGroup"
        private const val ADD_ON_START_KEY = "addOnStart"

        @JvmStatic
        @JvmOverloads
        fun start(uid: Long, context: Context, isGroup: Boolean, addOnStart: Boolean = false) {
            // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is reused instead of
            // a new one being created. In that case onCreate does not run again for the new
            // extras.
            val intent = Intent(context, NotificationExceptionListActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(UID_KEY, uid)
                .putExtra(IS_GROUP_KEY, isGroup)
                .putExtra(ADD_ON_START_KEY, addOnStart)
            context.startActivity(intent)
        }
    }

    /**
     * Stays 0 when the extra is missing. Only onCreate assigns it.
     */
    var uid: Long = 0L
        private set
    private var isGroup = false
    private var loadJob: TaskRunner.TaskCallback? = null

    /**
     * Worked out from isGroup on every read. The load and all three delete paths use it.
     */
    private val type: RowNotificationSetting.Type
        get() = if (isGroup) RowNotificationSetting.Type.GroupException else RowNotificationSetting.Type.PrivateException

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so uid and isGroup already hold their values when the base
        // class setup runs.
        uid = intent.getLongExtra(UID_KEY, 0L)
        isGroup = intent.getBooleanExtra(IS_GROUP_KEY, false)
        super.onCreate(savedInstanceState)
        // Checked after super.onCreate, so the add flow starts only once the screen is set up.
        if (intent.getBooleanExtra(ADD_ON_START_KEY, false)) {
            onAddItem()
        }
    }

    fun refreshList() {
        loadData()
    }

    override fun createAdapter(): AbstractExceptionAdapter<NotificationsSetting> {
        return object : AbstractExceptionAdapter<NotificationsSetting>() {
            override fun convertItem(helper: BaseViewHolder?, item: NotificationsSetting?) {
                // The base adapter passes nullable values, and such rows are left as they are.
                if (item == null || helper == null) return
                val name = item.displayName
                // The name view's id comes from the shared library's R; the other ids come from
                // this app's R.
                helper.getView<TextView>(com.zenlenix.R.id.tv_name)?.text = name
                helper.getView<TextView>(R.id.tv_id)?.text =
                    getString(if (item.enable) R.string.setting_always_on else R.string.setting_always_off)
                // Only group rows load a photo, using the group head looked up by the chat id.
                if (item.belongsToGroup) {
                    helper.getView<HeadImageView>(R.id.iv_photo)?.loadGroupHeadByGroupID(item.tid.toString(), name, false)
                }
            }
        }
    }

    override fun loadItems(callback: Callback2<MutableList<NotificationsSetting>>) {
        // A newer load replaces one still running, so an older list never arrives last.
        loadJob?.cancel()
        loadJob = runTask {
            // Runs on the worker task, so the stored settings are read off the main thread.
            val settings = AppNotificationManager.getInstance(uid).getNotificationSettings(type)
            if (!isGroup) {
                // Names of contacts not known yet are fetched; the list is reloaded when they come.
                val contactManager = ContactManager.getInstance(uid)
                // Picks out the settings whose chat id has no contact yet. Their ids are converted
                // to Int for the loader.
                val missing = settings.filter { contactManager.getContactByUserId(it.tid) == null }.map { it.tid.toInt() }
                if (missing.isNotEmpty()) {
                    // This request does not hold up the current load. The current rows show
                    // without those names, and the listener gets the activity so it can reload
                    // later.
                    contactManager.loadContactsByIds(uid, missing, null, false, ContactLoadListener(this@NotificationExceptionListActivity))
                }
            }
            // The result of LoadFullExceptionTask reaches the base class callback as a new mutable
            // list.
            LoadFullExceptionTask(settings, { callback.onCallBack(it.toMutableList()) }, this@NotificationExceptionListActivity).invoke(this)
        }
    }

    /**
     * Settings are not Searchable, so a query matches the chat's display name.
     */
    override fun defaultFilter(items: MutableList<NotificationsSetting>, query: String): MutableList<NotificationsSetting> {
        // Matching is case-insensitive and by substring. For example, "ann" matches "Joanna", and
        // an empty query matches every row.
        return items.filter { it.displayName.contains(query, ignoreCase = true) }.toMutableList()
    }

    override fun onAddItem() {
        // Groups are picked through doOnGroupSelected, which opens the chosen group's settings.
        // Private chats use a single-select contact picker whose listener carries the account and
        // false.
        if (isGroup) {
            doOnGroupSelected(uid) { _, context, contact ->
                NotificationSettingActivity.openFromContactId(context, contact.contactId.toLong(), true)
            }
        } else {
            startActivity(
                GroupSelectActivity.getSingleSelectIntent(
                    this, null, false, getString(R.string.setting_add_exception), 1, null,
                    AddExceptionContactSelectListener(uid, false), true
                )
            )
        }
    }

    override fun onItemClick(t: NotificationsSetting) {
        // Opens the settings screen for the row's chat, as a group or a private chat.
        NotificationSettingActivity.openFromContactId(this, t.tid, t.belongsToGroup)
    }

    override fun onDeleteItem(t: NotificationsSetting) {
        // Each delete path creates a loading dialog and hands it to its callback together with the
        // activity.
        AppNotificationManager.getInstance(uid).removeNotificationSetting(type, t, DoDeleteCallback1(createLoading(this), this))
    }

    override fun onItemsDeleted(removed: MutableList<NotificationsSetting>) {
        AppNotificationManager.getInstance(uid).removeNotificationSettings(type, removed, DoDeleteCallback2(createLoading(this), this))
    }

    override fun onDeleteAllItems() {
        AppNotificationManager.getInstance(uid).removeNotificationSettings(type, DoDeleteAllCallback(createLoading(this), this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The running load is cancelled as the activity goes away.
        loadJob?.cancel()
        loadJob = null
    }
}
