/*
 * Models the notification sound chosen for a setting as a closed set of variants: a downloaded
 * custom file, a system ringtone, silence, the system default notification sound, and a wrapper
 * that follows the global group or private default. Every variant gives a title, a playable Uri
 * and a channel name, and the channel name falls back to the title unless a variant overrides it.
 * A custom tone resolves lazily: until its uriString is filled in, reading its Uri asks the
 * owner's ringtone manager to resync and plays the system default meanwhile. The companion picks
 * the starting tone for a setting type.
 */
package com.im.setting.notification.model

import android.media.RingtoneManager
import android.net.Uri
import android.text.TextUtils
import androidx.annotation.Keep
import com.zenlenix.database.RowNotificationSetting
import com.im.R
import com.im.common.ktx.stringRes
import com.im.main.CurrentUser
import com.im.main.MyApplication
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.AppRingtoneManager
import java.io.File
import kotlin.jvm.JvmStatic
import kotlin.math.absoluteValue

sealed class AppRingtone {
    open fun getChannelName(): String {
        return title
    }

    abstract val ringtoneUri: Uri

    /**
     * Transient, so it is left out of serialization; when it is null, a custom tone looks up the
     * ringtone manager of the current user instead.
     */
    @Transient
    var ownerUid: Long? = null
        get() = field

    abstract val title: String
    /**
     * 自定义铃声
     *
     * @property uriString 未生成时为空，此时获取铃声会触发重新同步
     */
    @Keep
    data class CustomTone(
        @RingtoneFileType val type:Int,
        val name: String,
        val fileId: String,
        val timestamp: Long = 0,
        val aesKey: String,
        var path: String?,
        var uriString: String?
    ) : AppRingtone() {
        /**
         * Adds the absolute hash of fileId so that two custom tones sharing a display name still
         * get separate channel names, e.g. title "bell" with a fileId hash of -42 gives "bell_42".
         */
        override fun getChannelName(): String {
            return "${title}_${fileId.hashCode().absoluteValue}"
        }
        override val ringtoneUri: Uri
            get() {
                return if (!TextUtils.isEmpty(uriString)) {
                    Uri.parse(uriString)
                } else {
                    // Triggers a resync as a side effect and returns the system default, so
                    // callers always receive a playable Uri while the file is missing.
                    AppRingtoneManager.getInstanceForUid(ownerUid ?: CurrentUser.getUserId()).resyncCustomTones()
                    SystemDefault.ringtoneUri
                }
            }

        @Transient
        private var cachedTitle: String? = null
        override val title: String
            get() {
                // Type 1 tones all show the shared voice name from the manager and skip the cache.
                if (type == 1){
                    return AppRingtoneManager.getCustomToneVoiceName()
                }
                if (cachedTitle == null) {
                    // Cuts the name at its first dot, so "my.tone.mp3" becomes "my"; a name
                    // without a dot is used whole.
                    val endIndex = name.indexOf(".")
                    cachedTitle = if (endIndex != -1) {
                        name.substring(0, endIndex)
                    } else {
                        name
                    }
                }
                return cachedTitle ?: name
            }

        /**
         * Equality and hashCode leave out path and uriString, so a tone stays equal to itself
         * before and after its local file is generated.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as CustomTone

            if (type != other.type) return false
            if (name != other.name) return false
            if (fileId != other.fileId) return false
            if (timestamp != other.timestamp) return false
            if (aesKey != other.aesKey) return false
            return true
        }

        override fun hashCode(): Int {
            var result = type
            result = 31 * result + name.hashCode()
            result = 31 * result + fileId.hashCode()
            result = 31 * result + timestamp.hashCode()
            result = 31 * result + aesKey.hashCode()
            return result
        }

        override fun toString(): String {
            return if (!TextUtils.isEmpty(uriString)) {
                "LoadedCustomTone('$name':'$fileId')"
            } else {
                "CustomTone('$name':'$fileId')"
            }
        }

        /**
         * path 与 uriString 均不为空，且 path 对应的文件存在时返回 true。
         */
        fun isLocalFilePrepared(): Boolean {
            // The empty checks run first, so the File is only built and the non-null assertion
            // only reached when path has text.
            return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(uriString) && File(path!!).exists()
        }
    }

    /**
     * 系统铃声
     */
    data class SystemTone(override val title: String, private val uri: Uri) : AppRingtone() {

        override val ringtoneUri: Uri
            get() = uri

    }


    /**
     * 无铃声
     */
    object NoneTone : AppRingtone() {

        override val ringtoneUri: Uri
            get() = Uri.EMPTY
        override val title: String
            get() = MyApplication.getInstance().getString(R.string.none)

    }

    /**
     * The constructor is private, so only the lazy Group and Single instances exist; equality and
     * hashCode depend only on followType.
     */
    class FollowGlobal private constructor(val followType: RowNotificationSetting.Type) : AppRingtone() {
        /**
         * Read again on every access, so title, Uri and channel name follow later changes to the
         * default setting rather than a snapshot.
         */
        val tone: AppRingtone
            get() = AppNotificationManager.getInstance()
                .getDefaultNotificationSetting(followType)
                .getTone(false, false)

        override val title: String
            get() = String.format("${stringRes(R.string.setting_default)}(%s)", tone.title)

        override val ringtoneUri: Uri
            get() = tone.ringtoneUri

        override fun getChannelName(): String {
            return tone.getChannelName()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as FollowGlobal

            return followType == other.followType
        }

        override fun hashCode(): Int {
            return followType.ordinal
        }

        companion object {
            val Group: FollowGlobal by lazy {
                FollowGlobal(RowNotificationSetting.Type.GroupDefault)
            }
            val Single: FollowGlobal by lazy {
                FollowGlobal(RowNotificationSetting.Type.PrivateDefault)
            }
        }
    }

    object SystemDefault : AppRingtone() {

        override val ringtoneUri: Uri
            get() = defaultUri

        override val title: String
            get() = MyApplication.getInstance().getString(R.string.system_ringtone)
        /**
         * Looked up once on first use and reused afterwards.
         */
        private val defaultUri: Uri by lazy {
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
    }


    companion object {
        @JvmStatic
        fun getDefaultRingtoneByType(type: RowNotificationSetting.Type): AppRingtone {
            // Types flagged isException start by following the group or private global default,
            // depending on isGroup; every other type starts with the system default.
            return if (type.isException) {
                if (type.isGroup) {
                    FollowGlobal.Group
                } else {
                    FollowGlobal.Single
                }
            } else SystemDefault
        }
    }
}
