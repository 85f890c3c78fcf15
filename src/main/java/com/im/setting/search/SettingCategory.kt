/*
 * Defines the settings categories that act both as entries on the settings screen and as sources
 * of searchable sub-settings. Each object supplies an id, a name and icon resource and,
 * optionally, the Activity opened by default; some override createSettings to build their entries
 * from a layout or a builder. init caches those entries once, and
 * createSearchableSettingsForAccount walks them, including nested groups, through
 * interceptCreateSearchableSettings, which each object overrides to hide, rewrite or keep entries
 * for one account. CategoryRegistry fixes the order and initializes every category, while route
 * and routeToSearchableSetting open screens, with overrides for special destinations.
 */
package com.im.setting.search

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zenlenix.database.Conversation
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.call.ui.AVCallRecordActivity
import com.im.chat.emot.ui.StickerSetActivity
import com.im.chat.recent.ConversationManager
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.MessageTarget
import com.im.clouddrive.page.home.CloudDriveHomeActivity
import com.im.common.activity.BaseUI
import com.im.common.dialog.CommonDialog
import com.im.common.ktx.launchActivity
import com.im.common.network.tcp.TcpClient
import com.im.common.network.tcp.proxy.ProxyManager
import com.im.common.util.ChatViewUtilities
import com.im.main.MainActivity
import com.im.notebook.ui.NoteEnableActivity
import com.im.notebook.ui.NotesActivity
import com.im.notebook.utils.NotePrefs
import com.im.setting.SettingDevicesActivity
import com.im.setting.SettingFolderListActivity
import com.im.setting.SettingLanguageActivity
import com.im.setting.SettingMoreActivity
import com.im.setting.appearance.ui.SettingAppearanceActivity
import com.im.setting.dataManager.SettingDataManagerActivity
import com.im.setting.laboratory.UserFeatures
import com.im.setting.manager.SettingManager
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.ui.NotificationsAndSoundsActivity
import com.im.setting.privacy.ui.SettingPrivacyActivity
import com.im.setting.reminder.ui.ReminderAllActivity
import com.im.setting.screenlock.ScreenLock
import com.im.setting.updateapk.UpdateVersionUtil
import com.im.user.uinfo.UserAccountManager
import im.feature.Feature
import app.connection.ManagerRegistry

/**
 * relativeClass is the target of the default route and routeToSearchableSetting. When it is null,
 * both methods throw NotImplementedError, so a category without a class must override every
 * routing method it is reached through.
 */
sealed class SettingCategory(
    val categoryId: Int, @StringRes val nameRes: Int, @DrawableRes val iconRes: Int,
    private val relativeClass: Class<out Activity?>? = null
) : SearchableSetting {
    /**
     * Because every subclass is an object, this cache lives for the whole process. The Context
     * passed to the first successful init decides its contents, and later Contexts are ignored.
     */
    private val settings: MutableList<Setting> = ArrayList<Setting>()

    /**
     * Categories show no hint line in search results. Only sub-settings such as the Appearance and
     * Privacy wrappers below supply one.
     */
    override fun getHint(ctx: Context, uid: Long): String? {
        return null
    }

    override fun getName(ctx: Context, uid: Long): String {
        return ctx.getString(nameRes)
    }

    /**
     * Ids are n shl 12, where n is the category's position in the registry starting at 1. For
     * example, Notebook is third: (1 shl 12) or (1 shl 13) = 4096 + 8192 = 12288, so its uniqueId
     * is "12288".
     */
    override val uniqueId: String
        get() = categoryId.toString()

    /**
     * The default yields nothing, so MyStorage, Notebook, Reminders, RecentCalls, CloudDrive,
     * Language and HelpAndSupport never have sub-settings and hasSettings stays false for them.
     */
    open fun createSettings(ctx: Context): List<Setting> {
        return emptyList()
    }

    /**
     * This is false until init has loaded at least one entry.
     */
    val hasSettings: Boolean
        get() = !settings.isEmpty()

    fun init(ctx: Context) {
        // A non-empty cache blocks reloading. A category whose createSettings returns an empty
        // list is rebuilt on every call instead.
        if (!settings.isEmpty()) {
            return
        }
        settings.addAll(createSettings(ctx))
    }

    /**
     * Hook applied to every entry, including groups themselves before their children. Return the
     * entry unchanged, a copy or subclass that replaces it, or null to drop it for this account.
     */
    open fun interceptCreateSearchableSettings(uid: Long, subSetting: Setting): Setting? {
        return subSetting
    }

    /**
     * Builds a new list on each call and leaves the cached entries untouched, so results can
     * differ per uid and over time as the checks in the overrides change.
     */
    fun createSearchableSettingsForAccount(uid: Long): List<Setting> {
        // Applies the per-account filter recursively, descending into groups.
        fun adjustByAccount(
            targets: List<Setting>,
            category: SettingCategory,
            uid: Long
        ): List<Setting> {
            val settings: MutableList<Setting> = ArrayList<Setting>()
            for (setting in targets) {
                var res: Setting? = category.interceptCreateSearchableSettings(uid, setting)
                if (res is Setting.Group) {
                    // Children are filtered from the group the hook returned, not from the
                    // original. A dropped group's children are never visited, and a group whose
                    // children are all dropped is still kept with an empty list.
                    res = res.copy(subSettings = adjustByAccount(res.subSettings, category, uid))
                }
                if (res != null) {
                    settings.add(res)
                }
            }
            return settings
        }
        // Passing this makes the nested function use the overriding object's hook.
        return adjustByAccount(settings, this, uid)
    }

    override fun route(uid: Long, host: BaseUI) {
        if (relativeClass == null) {
            throw NotImplementedError()
        }
        // Opens the category's screen without extras. The search variant below also tells the
        // screen which entry to show.
        host.launchActivity(relativeClass)
    }

    open fun routeToSearchableSetting(uid: Long, host: BaseUI, setting: Setting) {
        if (relativeClass == null) {
            throw NotImplementedError()
        }
        // The target entry travels under "KEY_TARGET_SETTINGS", so Setting must fit one of
        // Intent.putExtra's Parcelable or Serializable overloads. The receiving Activity must read
        // the same key.
        val intent = Intent()
        intent.setClass(host.applicationContext, relativeClass)
        intent.putExtra("KEY_TARGET_SETTINGS", setting)
        host.startActivity(intent)
    }

    override fun toString(): String {
        return super.toString()
    }

    object CategoryRegistry {
        /**
         * List order is the order callers receive and matches the n in each categoryId, from 1 for
         * MyStorage to 15 for More.
         */
        private val categories = listOf<SettingCategory>(
            MyStorage,
            ChatFolder,
            Notebook,
            Sticker,
            Reminders,
            RecentCalls,
            CloudDrive,
            NotificationsAndSounds,
            Appearance,
            PrivacyAndSecurity,
            Devices,
            DataAndStorage,
            Language,
            HelpAndSupport,
            More
        )

        /**
         * Each category is initialized before the shared list is returned. Repeat calls are cheap
         * once every cache is filled.
         */
        fun initAll(ctx: Context): List<SettingCategory> {
            for (c in categories) {
                c.init(ctx)
            }
            return categories
        }
    }

    object MyStorage : SettingCategory(1 shl 12, R.string.my_storage, R.drawable.setting_storage) {
        /**
         * Opens the conversation whose id is the account uid itself. If none is found, the
         * fallback below is tried before a toast is shown.
         */
        override fun route(uid: Long, host: BaseUI) {
            ConversationRouter.getInstance(uid)
                .loadConversationById(uid, false) { conversation: Conversation? ->
                    if (conversation != null) {
                        host.openConversationInActivity(MainActivity::class.java, conversation)
                        return@loadConversationById
                    }

                    // The fallback loads by the current session key from ConversationManager. The
                    // toast appears only when both lookups return null.
                    ConversationRouter.getInstance(uid).loadMessagesAsync(
                        ConversationManager.getSessionKey(),
                        false
                    ) { _, conversation: Conversation? ->
                        if (conversation != null) {
                            host.openConversationInActivity(MainActivity::class.java, conversation)
                        } else {
                            PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.str_init_status))
                        }
                    }
                }
        }
    }

    object ChatFolder : SettingCategory(
        1 shl 13,
        R.string.chat_folders,
        R.drawable.chat_folders,
        SettingFolderListActivity::class.java
    ) {
        override fun createSettings(ctx: Context): List<Setting> {
            val dest: MutableList<Setting> = mutableListOf<Setting>()
            // Head entries come before foot entries because the two layouts are parsed and
            // appended in that order.
            dest.addAll(SettingLayoutParser.parseSettings(this, ctx, R.layout.setting_folders_head))
            dest.addAll(SettingLayoutParser.parseSettings(this, ctx, R.layout.setting_folders_foot))
            return dest
        }
    }

    object Notebook : SettingCategory(
        (1 shl 12) or (1 shl 13),
        R.string.note_action_title,
        R.drawable.note_icon,
        NotesActivity::class.java
    ) {
        override fun route(uid: Long, host: BaseUI) {
            // With no root note id, the user is sent to the enable screen. Otherwise the notes
            // screen opens on that root, and the notebook manager is told afterwards.
            if (TextUtils.isEmpty(NotePrefs.getRootNoteId(uid))) {
                host.startActivity(Intent(host, NoteEnableActivity::class.java))
            } else {
                NotesActivity.startNotesActivity(host, NotePrefs.getRootNoteId(uid), null)
                ManagerRegistry.getNotebookManager(uid).onNotesOpened()
            }
        }
    }

    object Sticker : SettingCategory(
        1 shl 14,
        R.string.setting_stickerpacket_manage,
        R.drawable.setting_sticker,
        StickerSetActivity::class.java
    ) {
        override fun createSettings(ctx: Context): List<Setting> {
            return SettingLayoutParser.parseSettings(this, ctx, R.layout.sticker_setting_activity)
        }
    }

    object Reminders : SettingCategory(
        (1 shl 12) or (1 shl 14),
        R.string.reminder,
        R.drawable.reminder,
        ReminderAllActivity::class.java
    )

    object RecentCalls : SettingCategory(
        (1 shl 13) or (1 shl 14),
        R.string.av_call_recent_call,
        R.drawable.av_call_record,
        AVCallRecordActivity::class.java
    )

    object CloudDrive : SettingCategory(
        (1 shl 12) or (1 shl 13) or (1 shl 14),
        R.string.drive,
        R.drawable.cloud_drive_item_ic,
        CloudDriveHomeActivity::class.java
    ) {
        override fun route(uid: Long, host: BaseUI) {
            // Opens with a null node instead of the default route. relativeClass still serves
            // routeToSearchableSetting.
            CloudDriveHomeActivity.startWithNode(host, null)
        }
    }

    object NotificationsAndSounds : SettingCategory(
        1 shl 15,
        R.string.setting_notification,
        R.drawable.setting_notification,
        NotificationsAndSoundsActivity::class.java
    ) {
        override fun createSettings(ctx: Context): List<Setting> {
            return SettingLayoutParser.parseSettings(this, ctx, R.layout.activity_notifications_and_sounds)
        }

        override fun interceptCreateSearchableSettings(
            uid: Long, subSetting: Setting
        ): Setting? {
            when (subSetting.viewId) {
                // (no comment)
                R.id.showNotificationsFrom ->                 //If only > 1 account, this item should be displayed.
                    if (UserAccountManager.getInstance().accountCount > 1) {
                        return subSetting
                    } else {
                        return null
                    }

                R.id.countUnreadMessages -> {
                    // "!= true" treats a null result like false. Only an explicit true selects the
                    // describe_off text, and every other case selects describe_on.
                    val desc =
                        if (AppNotificationManager.getInstance(uid).isPreviewEnabled() != true) {
                            R.string.setting_badge_counter_describe_on
                        } else {
                            R.string.setting_badge_counter_describe_off
                        }
                    // The copy keeps every other field of the parsed entry and swaps only the hint
                    // resource.
                    return subSetting.copy(hintRes = desc)
                }

                R.id.doNotDisturb_endTime, R.id.doNotDisturb_startTime -> {
                    // Both do-not-disturb time entries are shown only while sound is explicitly
                    // enabled. A false or null result hides them.
                    if (AppNotificationManager.getInstance(uid).isSoundEnabled() != true) {
                        return null
                    } else {
                        return subSetting
                    }
                }

                // Both ids are searchable only while the static canNotify check passes for this
                // uid.
                R.id.turnOnNotifications, R.id.tv_turn_on ->
                    if (NotificationsAndSoundsActivity.canNotify(uid)) {
                        return subSetting
                    } else {
                        return null
                    }

                else -> return super.interceptCreateSearchableSettings(uid, subSetting)
            }
        }

        override fun route(uid: Long, host: BaseUI) {
            // Until the notification manager reports explicitly initialized, including while the
            // flag is null, a toast is shown instead of opening the screen.
            if (AppNotificationManager.getInstance(uid).isInitialized != true) {
                PopTipUtils.showShortToast(host.getString(R.string.prepare_data))
            } else {
                host.launchActivity(NotificationsAndSoundsActivity::class.java)
            }
        }

        override fun routeToSearchableSetting(uid: Long, host: BaseUI, setting: Setting) {
            // The same readiness guard applies to deep links, so a search hit cannot open the
            // screen before its data exists.
            if (AppNotificationManager.getInstance(uid).isInitialized != true) {
                PopTipUtils.showShortToast(host.getString(R.string.prepare_data))
            } else {
                super.routeToSearchableSetting(uid, host, setting)
            }
        }
    }

    object Appearance : SettingCategory(
        (1 shl 12) or (1 shl 15),
        R.string.setting_appearance,
        R.drawable.setting_appearance,
        SettingAppearanceActivity::class.java
    ) {
        override fun createSettings(ctx: Context): List<Setting> {
            return SettingLayoutParser.parseSettings(this, ctx, R.layout.activity_setting_appearance)
        }

        override fun interceptCreateSearchableSettings(
            uid: Long, subSetting: Setting
        ): Setting? {
            when (subSetting.viewId) {
                // The wrapper keeps the parsed entry's data through Setting's copy constructor but
                // computes its hint on demand.
                R.id.interfaceEffects -> return InterfaceEffectsSetting(subSetting)

                else -> return super.interceptCreateSearchableSettings(uid, subSetting)
            }
        }

        private class InterfaceEffectsSetting(setting: Setting) : Setting(setting) {
            override fun getHint(ctx: Context, uid: Long): String {
                // The app name is filled into the tip string each time the hint is requested, not
                // when the entry is parsed.
                return ctx.getString(
                    R.string.set_interface_effects_tip,
                    ChatViewUtilities.getAppName(ctx)
                )
            }
        }
    }

    object PrivacyAndSecurity : SettingCategory(
        (1 shl 13) or (1 shl 15),
        R.string.setting_privacy_security,
        R.drawable.setting_security,
        SettingPrivacyActivity::class.java
    ) {
        override fun createSettings(ctx: Context): List<Setting> {
            return SettingLayoutParser.parseSettings(this, ctx, R.layout.setting_privacy_layout)
        }

        override fun interceptCreateSearchableSettings(
            uid: Long, subSetting: Setting
        ): Setting? {
            when (subSetting.viewId) {
                // The wrapper's hint is chosen when it is requested, so it follows later changes
                // to the NSFW switch state.
                R.id.enable_nsfw_toggle -> return SensitiveContentSetting(subSetting)

                R.id.prohibitedFromUseWithoutInternet -> {
                    // This entry is kept only when the uid's destruction password function is
                    // explicitly enabled.
                    if (ScreenLock.getInstanceForUid(uid).destructionPassword.isFunctionEnabled() != true) {
                        return null
                    }
                    return subSetting
                }

                R.id.ll_online_status -> {
                    // This entry is kept only while the ONLINE_STATUS feature is enabled for the
                    // current user features.
                    if (UserFeatures.current().isEnabled(Feature.ONLINE_STATUS)) {
                        return subSetting
                    }
                    return null
                }

                R.id.ll_enable_archived_chat -> {
                    // A null or false result hides the archived-chat entry. Only an explicit true
                    // keeps it.
                    if (UserFeatures.current()
                            .isEnabled(Feature.HIDE_ARCHIVED_CHATS) != true
                    ) {
                        return null
                    }
                    return subSetting
                }

                else -> return super.interceptCreateSearchableSettings(uid, subSetting)
            }
        }

        private class SensitiveContentSetting(setting: Setting) : Setting(setting) {
            override fun getHint(ctx: Context, uid: Long): String {
                val desc: String
                // When the switch is shown, the tip is formatted with the app name. Otherwise a
                // fixed sensitive-content tip is used.
                if (SettingManager.getInstance(uid).isNsfwSwitchShown) {
                    desc = String.format(
                        ctx.getString(R.string.setting_privacy_disablefiltering_tip),
                        ChatViewUtilities.getAppName(ctx)
                    )
                } else {
                    desc = ctx.getString(R.string.privacy_sensitivecontent_tip)
                }
                return desc
            }
        }
    }

    object Devices : SettingCategory(
        (1 shl 12) or (1 shl 13) or (1 shl 15), R.string.setting_device,
        R.drawable.setting_device, SettingDevicesActivity::class.java
    ) {
        override fun createSettings(ctx: Context): List<Setting> {
            // mutableMapOf keeps insertion order, so entries come out keyed 1 through 7 in the
            // listed order.
            val mapping = mutableMapOf<Int, Int>(
                Pair<Int, Int>(1, R.string.setting_my_device),
                Pair<Int, Int>(2, R.string.setting_revoke_all_devices),
                Pair<Int, Int>(3, R.string.device_tip),
                Pair<Int, Int>(4, R.string.add_device),
                Pair<Int, Int>(5, R.string.create_paperkey),
                Pair<Int, Int>(6, R.string.device_endtime_title),
                Pair<Int, Int>(7, R.string.device_endtime_option)
            )

            return with(Setting.SettingsBuilder) {
                build {
                    for (entry in mapping.entries) {
                        // Each numeric key is passed along with its string resource. No layout is
                        // parsed for this category.
                        addSetting(entry.key, entry.value)
                    }
                }
            }
        }
    }

    object DataAndStorage : SettingCategory(
        (1 shl 14) or (1 shl 15),
        R.string.setting_data_manager,
        R.drawable.setting_data_manager,
        SettingDataManagerActivity::class.java
    ) {
        override fun createSettings(ctx: Context): List<Setting> {
            return SettingLayoutParser.parseSettings(this, ctx, R.layout.data_settings)
        }
    }

    object Language : SettingCategory(
        (1 shl 12) or (1 shl 14) or (1 shl 15),
        R.string.setting_language,
        R.drawable.setting_language,
        SettingLanguageActivity::class.java
    )

    object HelpAndSupport : SettingCategory(
        (1 shl 13) or (1 shl 14) or (1 shl 15),
        R.string.setting_help_title,
        R.drawable.setting_help_and_support
    ) {
        override fun route(uid: Long, host: BaseUI) {
            // The dialog has a cancel button without a listener, so only the confirm button does
            // anything.
            val builder = CommonDialog.Builder(host)
            builder.setTitleRes(R.string.setting_help_title)
            builder.setMessageGravity(Gravity.START)
            builder.setMessageRes(R.string.setting_help_content)
            builder.setLeftButtonTextRes(R.string.cancel)
            builder.setRightButtonRes(R.string.ok)
            builder.setRightListener(DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                ConversationRouter.getInstance(uid)
                    .filterConversations(MessageTarget(3L, 0L, 0), false) { conversation: Conversation?, _ ->
                        if (conversation == null) {
                            PopTipUtils.showShortToastRes(R.string.prepare_data)
                            return@filterConversations
                        }

                        host.openConversationInActivity(MainActivity::class.java, conversation)
                    }
            })
            builder.build().show()
        }
    }

    object More : SettingCategory(
        (1 shl 12) or (1 shl 13) or (1 shl 14) or (1 shl 15),
        R.string.more,
        R.drawable.setting_more,
        SettingMoreActivity::class.java
    ) {
        override fun createSettings(ctx: Context): List<Setting> {
            return SettingLayoutParser.parseSettings(this, ctx, R.layout.more_settings)
        }

        override fun interceptCreateSearchableSettings(
            uid: Long, subSetting: Setting
        ): Setting? {
            when (subSetting.viewId) {
                // These two entries never appear in search for any account.
                R.id.layout_firebase, R.id.layout_local_log -> return null

                // Auto-update is searchable only on builds that are not on the Google Play
                // channel.
                R.id.fl_auto_update -> if (!UpdateVersionUtil.isGooglePlayChannel()) {
                    return subSetting
                } else {
                    return null
                }

                // The cached TCP version must be at least 100000. A cached value of 99999, for
                // example, hides the entry.
                R.id.dedicatedNetwork -> if (TcpClient.getCachedVersion() >= 100000) {
                    return subSetting
                } else {
                    return null
                }

                // Both conditions are required: the proxy switch must be on and a proxy must be
                // selected. With the switch on but no selection, the entry is dropped.
                R.id.proxy_call_switch -> if (ProxyManager.isProxySwitchOn()
                        && ProxyManager.getSelectedProxy() != null
                    ) {
                        return subSetting
                    } else {
                        return null
                    }

                else -> return super.interceptCreateSearchableSettings(uid, subSetting)
            }
        }
    }
}
