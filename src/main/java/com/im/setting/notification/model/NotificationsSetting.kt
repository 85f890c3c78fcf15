/*
 * Holds one account's notification choices for either a type-wide default (tid 0) or one
 * conversation exception: on/off, message preview, and the message and at-mention tones. Each
 * delegated property setter records its value in propValueHolder and, when the value changes,
 * re-serialises the whole setting into localSpValue through NotificationSettingStore. Topic
 * conversations inside a group read preview and both tones from parentSetting's holder and drop
 * writes to them. RowNotificationSetting rows go in through the constructor and come back out
 * through databaseEntry, keyed by an sp key the companion builds and parses, while getTone and
 * setTone translate stored tone details to and from AppRingtone.
 */
package com.im.setting.notification.model

import android.text.TextUtils
import com.zenlenix.database.Conversation
import com.zenlenix.database.RowNotificationSetting
import com.im.R
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.getConversationName
import com.im.common.network.tcp.TcpClient
import com.im.contact.ContactManager
import com.im.contact.GroupManager
import com.im.main.MyApplication
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.AppRingtoneManager
import com.im.setting.notification.noticeType
import java.io.Serializable
import kotlin.jvm.JvmStatic
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class NotificationsSetting internal constructor(
    val uid: Long,
    val type: RowNotificationSetting.Type,
    val tid: Long,
    rowNotice: RowNotificationSetting? = null,
    dId: String? = null
) : SortableSetting(), Serializable, Cloneable {

    /**
     * Dialog id that conversation tries first; init may replace it with the id parsed from the
     * row's sp key, which is empty for the two default keys.
     */
    private var _uniqueDialogId: String? = dId


    /**
     * Last value written through each delegated setter, keyed by property name; topic settings
     * read this map on their parent. A property never set here, or set to null, reads as absent.
     */
    private val propValueHolder = mutableMapOf<String, Any?>()

    /**
     * Stores a setting value; for a topic conversation with [interceptForTopic] the value is read
     * from the parent setting and writes are ignored.
     */
    private class SettingPropertyDelegate<T>(
        var value: T,
        val interceptForTopic: Boolean
    ) : ReadWriteProperty<NotificationsSetting, T> {

        // Example: a topic whose parent had preview set to false reads false here; if the parent
        // never wrote preview, or wrote null, the topic's own stored value is returned.
        override fun getValue(thisRef: NotificationsSetting, property: KProperty<*>): T {
            if (interceptForTopic && thisRef.belongsToTopic) {
                val parent = thisRef.parentSetting
                val map = parent.propValueHolder
                return if (map[property.name] != null) {
                    map[property.name] as T
                } else {
                    value
                }
            }
            return value
        }

        override fun setValue(thisRef: NotificationsSetting, property: KProperty<*>, value: T) {
            // Writes to an intercepted property of a topic are dropped, so neither its own value
            // nor the holder changes.
            if (interceptForTopic && thisRef.belongsToTopic) {
                return
            }
            // Decided before storing: only a value that differs by its type's equals triggers the
            // re-serialisation below.
            val saveToSp = value != this.value
            this.value = value
            thisRef.propValueHolder[property.name] = value
            if (saveToSp) {
                // Called for its side effect of rebuilding localSpValue from every current
                // property.
                thisRef.getV3SharedPreferenceValue()
            }
        }
    }

    /**
     * 是否启用通知
     */
    open var enable: Boolean by SettingPropertyDelegate(true, false)

    /**
     * 会话中是否允许显示消息预览
     */
    var preview: Boolean by SettingPropertyDelegate(true, true)


    /**
     * 消息通知提示音
     */
    internal var messageSound: RowNotificationSetting.SettingDetail? by SettingPropertyDelegate<RowNotificationSetting.SettingDetail?>(null, true)

    /**
     * at 消息提示音
     */
    internal var atSound: RowNotificationSetting.SettingDetail? by SettingPropertyDelegate<RowNotificationSetting.SettingDetail?>(null, true)

    /**
     * At-mention tones of an exception always come from the related default setting. Otherwise the
     * stored detail decides: the isVibrate flag yields FollowGlobal for group or single, else a
     * system tone looked up by name and uri, falling back to the custom tone whose id is kept in
     * vibrationPattern. With no detail, or when both lookups give null, the type's default
     * ringtone is used; the result is stamped with this uid.
     */
    fun getTone(isAtSound: Boolean, checkSystemToneValid: Boolean = true): AppRingtone {
        if (type.isException() && isAtSound) {
            val globalSetting = AppNotificationManager.getInstance(uid)
                .getDefaultNotificationSetting(type.getRelateDefaultType())
            return globalSetting.getTone(isAtSound = true, checkSystemToneValid = checkSystemToneValid)
        }
        var detail: RowNotificationSetting.SettingDetail? = null
        val settingDetail = if (isAtSound) atSound else messageSound
        detail = settingDetail
        var result = if (detail != null) {
            when {
                detail.isVibrate -> if (belongsToGroup) AppRingtone.FollowGlobal.Group else AppRingtone.FollowGlobal.Single
                else -> {
                    AppRingtoneManager.getRingtone(
                        detail.soundName, detail.soundUri,
                        checkSystemToneValid
                    ) ?: AppRingtoneManager.getInstanceForUid(uid)
                        .getCustomTone(detail.vibrationPattern)
                }
            }
        } else {
            null
        }
        if (result == null) {
            result = AppRingtone.getDefaultRingtoneByType(type)
        }
        return result!!.also { it.ownerUid = uid }
    }

    /**
     * Writes one ringtone into the message or at-mention detail; the two setTone overloads differ
     * only in which clearing flag they let the caller choose.
     */
    private fun internalSetTone(
        isAtSound: Boolean,
        ringtone: AppRingtone,
        overwriteUpdateTime: Long?,
        clearSystemToneWhenSetCustomTone: Boolean,
        clearSystemToneWhenToneTypeChanged: Boolean
    ) {
        // Only the group default stores an at-mention tone; for other types the call does nothing.
        if (isAtSound && type != RowNotificationSetting.Type.GroupDefault) {
            return
        }

        // Working on a copy leaves the stored detail untouched until the final assignment, so the
        // delegate compares old against new and serialises a change.
        val settingDetail = SoundCopier.copy(if (isAtSound) atSound else messageSound) ?: RowNotificationSetting.SettingDetail()

        settingDetail.apply {
            when (ringtone) {
                is AppRingtone.FollowGlobal -> {
                    // Follow-global clears the system tone but keeps any custom file id and
                    // timestamp.
                    isVibrate = true
                    soundName = null
                    soundUri = null
                }
                else -> {
                    // Read before any field changes, with system tone validation off, so it
                    // reflects the tone type currently stored; switching from a system tone to a
                    // custom tone makes this true.
                    val recordTypeChanged = getTone(isAtSound, checkSystemToneValid = false)::class != ringtone::class
                    isVibrate = false
                    when (ringtone) {
                        is AppRingtone.CustomTone -> {
                            val oldFileId = vibrationPattern
                            val relateFileChanged = !TextUtils.equals(oldFileId, ringtone.fileId)
                            vibrationPattern = ringtone.fileId
                            // The timestamp is the caller's value when given, otherwise the server
                            // time from this uid's TCP client.
                            durationMs = overwriteUpdateTime ?: TcpClient.getInstance(uid).serverTime

                            // Clear the system tone when the custom file or the tone type changed, as requested.
                            if ((relateFileChanged && clearSystemToneWhenSetCustomTone) || (recordTypeChanged && clearSystemToneWhenToneTypeChanged)) {
                                this.soundName = null
                                this.soundUri = null
                            }
                        }
                        else -> {
                            this.soundName = ringtone.title
                            this.soundUri = "${ringtone.ringtoneUri}"

                            // A none tone keeps no custom file.
                            if (ringtone is AppRingtone.NoneTone) {
                                vibrationPattern = null
                                durationMs = 0L
                            }
                        }
                    }
                }
            }
        }.also { setting -> if (isAtSound) atSound = setting else messageSound = setting }
    }

    fun setTone(
        isAtSound: Boolean,
        ringtone: AppRingtone,
        overwriteUpdateTime: Long? = null,
        clearSystemToneWhenSetCustomTone: Boolean = true
    ) {
        internalSetTone(isAtSound, ringtone, overwriteUpdateTime, clearSystemToneWhenSetCustomTone, false)
    }

    fun setTone(isAtSound: Boolean, ringtone: AppRingtone, clearSystemToneWhenToneTypeChanged: Boolean = false) {
        internalSetTone(isAtSound, ringtone, null, true, clearSystemToneWhenToneTypeChanged)
    }

    /**
     * Builds a fresh row from the current values, or null when no sp key can be obtained; getSpKey
     * may compute and cache the key during this call. preview goes into isMuted, matching how init
     * reads it back.
     */
    val databaseEntry: RowNotificationSetting?
        get() {
            return RowNotificationSetting().apply {
                if (!TextUtils.isEmpty(this@NotificationsSetting.getSpKey())) {
                    spKey = _spKey
                    spValue = localSpValue
                    tid = this@NotificationsSetting.tid
                    setType(this@NotificationsSetting.type)
                    isEnabled = this@NotificationsSetting.enable
                    isMuted = this@NotificationsSetting.preview
                    defaultSetting = SoundCopier.copy(messageSound)
                    exceptionSetting = SoundCopier.copy(atSound)
                } else {
                    // Returns from the getter itself, since apply is inline.
                    return null
                }
            }
        }

    val dialogId
        get() = conversation?.normalizedDialogId ?: ""

    /**
     * Only exceptions with a nonzero tid have a conversation, looked up by the stored dialog id
     * when present, otherwise by tid and group flag. Defaults get null, so their dialogId is
     * empty.
     */
    open val conversation: Conversation?
        get() {
            if (type.isException() && tid != 0L) {
                val conversationRouter = ConversationRouter.getInstance(uid)
                return if (!_uniqueDialogId.isNullOrEmpty()) {
                    conversationRouter.getConversation(_uniqueDialogId, true)
                } else {
                    conversationRouter.findConversationById(tid, belongsToGroup)
                }
            }
            return null
        }

    val belongsToGroup: Boolean
        get() {
            return type.isGroup()
        }

    open val belongsToTopic: Boolean
        get() {
            // Needs a conversation, so default settings are never topics.
            return belongsToGroup && conversation?.isTopicConversation() == true
        }

    /**
     * Serialises the current state, caches it in localSpValue and returns it; the delegates call
     * this after each changed write.
     */
    fun getV3SharedPreferenceValue(): String? {
        localSpValue = NotificationSettingStore.toSpValue(this)
        return localSpValue
    }

    fun setV3SharedPreferenceValue(json: String) {
        // The store applies the json to this setting and returns the string kept as localSpValue.
        localSpValue = NotificationSettingStore.applySpValue(this, json)
    }

    var localSpValue: String? = null
        private set

    /**
     * A topic gets the setting obtained for the same type and tid, named by the conversation's
     * preview name or dialog id; a type-wide default with tid 0 gets itself; anything else gets
     * the default setting for this type.
     */
    val parentSetting: NotificationsSetting
        get() {
            if (belongsToTopic) {
                return AppNotificationManager.getInstance(uid).obtainNotificationSetting(type, tid, conversation?.getPreviewNameOrDialogId())
            } else if (tid == 0L && !type.isException()) {
                return this
            } else {
                return AppNotificationManager.getInstance(uid).getDefaultNotificationSetting(type)
            }
        }

    companion object {

        /**
         * Private chats use the contact's display name; group chats use the group name for a
         * conversation with topicType 0, otherwise the conversation name. An empty result falls
         * back to the conversation's displayName, then to the generic group or private label. The
         * conversation is looked up by tid when not passed.
         */
        fun resolveName(uid: Long, tid: Long, isGroup: Boolean, conversation: Conversation?): CharSequence {
            val conv = conversation ?: ConversationRouter.getInstance(uid)
                .findByIdOrNull(tid, isGroup)
            var name: String? = null
            if (isGroup) {
                if (conv != null && conv.topicType == 0) {
                    val group = GroupManager.getInstance().getGroupWithOption(uid, tid, true)
                    name = group?.name
                } else if (conv != null) {
                    name = getConversationName(conv)
                }
            } else {
                val contact = ContactManager.getInstance(uid).getContactByUserId(tid)
                name = contact?.getDisplayName()
            }

            if (TextUtils.isEmpty(name)) {
                name = conv?.displayName
            }
            if (TextUtils.isEmpty(name)) {
                name = MyApplication.getInstance4().getString(if (isGroup) R.string.contact_type_group else R.string.contact_type_p2p)
            }

            return name ?: ""
        }

        @JvmStatic
        val NotificationsSetting.displayName: String
            get() = resolveName(uid, tid, belongsToGroup, conversation).toString()

        fun create(
            uid: Long,
            type: RowNotificationSetting.Type,
            tid: Long,
            rowNotice: RowNotificationSetting? = null,
            dId: String? = null
        ): NotificationsSetting {
            return NotificationsSetting(uid, type, tid, rowNotice, dId)
        }

        /**
         * Defaults map to fixed keys; an exception maps to ringtone_ plus the conversation's
         * normalized dialog id, so dialog id abc gives ringtone_abc. The result is null when the
         * conversation can't be found, has isHasMessage set, or the type is any other.
         */
        fun buildSpKey(tid: Long, type: RowNotificationSetting.Type, uid: Long, conversation: Conversation? = null): String? {
            val conv = conversation
            return when (type) {
                RowNotificationSetting.Type.PrivateDefault -> "ringtone_single"
                RowNotificationSetting.Type.GroupDefault -> "ringtone_group"
                RowNotificationSetting.Type.GroupException, RowNotificationSetting.Type.PrivateException -> {
                    (conv ?: ConversationRouter.getInstance(uid).findByIdOrNull(tid, type.isGroup))
                        ?.takeIf { !it.isHasMessage }
                        ?.let {
                            "ringtone_${it.normalizedDialogId}"
                        }
                }
                else -> null
            }
        }

        /**
         * @param spKey format in {@code ringtone_[dialogId]}, or one of the default keys
         */
        fun parseSpKey(uid: Long, spKey: String): Triple<RowNotificationSetting.Type, Long, String>? {
            // Default keys give the type with 0 and an empty id. A prefixed key returns from the
            // whole function with the matching conversation's noticeType, readTime and normalized
            // dialog id, under the same isHasMessage condition as buildSpKey; an unmatched or
            // unknown key gives null.
            val type = when {
                TextUtils.equals(spKey, "ringtone_single") -> RowNotificationSetting.Type.PrivateDefault
                TextUtils.equals(spKey, "ringtone_group") -> RowNotificationSetting.Type.GroupDefault
                spKey.startsWith("ringtone_") -> {
                    val id = spKey.removePrefix("ringtone_")
                    if (!TextUtils.isEmpty(id)) {
                        ConversationRouter.getInstance(uid)
                            .getConversation(id, true)
                            ?.takeIf { !it.isHasMessage }
                            ?.let {
                                return Triple(it.noticeType, it.readTime, it.normalizedDialogId)
                            }
                    }
                    null
                }
                else -> null
            }
            return type?.let { Triple(it, 0L, "") }
        }
    }

    /**
     * toInt keeps only the low 32 bits of tid.
     */
    override fun getOrderId(): Int = tid.toInt()

    /**
     * Cached after the first non-empty result; until then every call repeats the conversation
     * lookup.
     */
    fun getSpKey(): String? {
        if (_spKey.isNullOrEmpty()) {
            _spKey = buildSpKey(tid, type, uid, conversation)
        }
        return _spKey
    }

    private var _spKey: String? = null

    /**
     * Assignments below pass through the delegates, so a value differing from the defaults
     * recomputes localSpValue from the state at that moment in place of the row's spValue set just
     * above. For a topic, the preview and tone writes are dropped.
     */
    init {
        if (rowNotice != null) {
            _spKey = rowNotice.spKey
            localSpValue = rowNotice.spValue
            enable = rowNotice.isEnabled
            preview = rowNotice.isMuted
            messageSound = rowNotice.defaultSetting
            atSound = rowNotice.exceptionSetting
            if (!_spKey.isNullOrEmpty()) {
                // Only the dialog id is kept; for the two default keys it is empty, which
                // conversation treats as absent.
                parseSpKey(uid, _spKey!!)?.let {
                    _uniqueDialogId = it.third
                }
            }
        }
    }

    /**
     * Compares stored values and keys but not the dialog id; enable, preview and tones are read
     * through the getters, so a topic compares its parent's values. hashCode uses the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as NotificationsSetting
        if (uid != other.uid) return false
        if (type != other.type) return false
        if (tid != other.tid) return false
        if (enable != other.enable) return false
        if (preview != other.preview) return false
        if (messageSound != other.messageSound) return false
        if (atSound != other.atSound) return false
        if (!TextUtils.equals(localSpValue, other.localSpValue)) return false
        if (!TextUtils.equals(_spKey, other._spKey)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = uid.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + tid.hashCode()
        result = 31 * result + enable.hashCode()
        result = 31 * result + preview.hashCode()
        result = 31 * result + (messageSound?.hashCode() ?: 0)
        result = 31 * result + (atSound?.hashCode() ?: 0)
        result = 31 * result + (localSpValue?.hashCode() ?: 0)
        result = 31 * result + (_spKey?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Both parts may query the conversation router and the contact or group managers.
        return "NotificationsSetting(${this.dialogId}/${this.displayName})"
    }

    public override fun clone(): NotificationsSetting {
        return try {
            // Rebuilt through the constructor from databaseEntry. With no sp key that entry is
            // null, and the values are copied over directly.
            val entry = databaseEntry
            // With an entry, the constructor restores every value from it, including localSpValue
            // and the key.
            NotificationsSetting(uid, type, tid, entry, _uniqueDialogId).apply {
                if (entry == null) {
                    enable = this@NotificationsSetting.enable
                    preview = this@NotificationsSetting.preview
                    messageSound = SoundCopier.copy(this@NotificationsSetting.messageSound)
                    atSound = SoundCopier.copy(this@NotificationsSetting.atSound)
                    // Set last because the assignments above may re-serialise localSpValue; this
                    // restores the source's string.
                    localSpValue = this@NotificationsSetting.localSpValue
                }
            }
        } catch (e: CloneNotSupportedException) {
            create(uid, type, tid, dId = _uniqueDialogId).apply {
                e.printStackTrace()
            }
        }
    }

    /**
     * For a conversation exception, shown only when enabled and not muted, and a topic also counts
     * as muted when its parent setting's conversation is muted. Defaults depend on enable alone.
     */
    val showNotification: Boolean
        get() {
            if (tid > 0 && conversation != null) {
                var conversationMute = conversation!!.isMutedState
                if (belongsToTopic) {
                    conversationMute = parentSetting.conversation?.isMutedState == true || conversationMute
                }
                return enable && !(conversationMute)
            } else {
                return enable
            }
        }

}
