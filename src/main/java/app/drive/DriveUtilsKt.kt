/*
 * Shared helpers for the cloud drive feature, compiled as top-level functions on one JVM class.
 * Per-user settings live in a SharedPreferences file named after the current user's id:
 * getDrivePrefs opens it, the id getters read it with fallback defaults, and editPrefs writes to
 * it. Other helpers sort and deep-copy drive nodes and check recycle-bin age against a 30-day
 * window. The rest build day and month boundaries from the device calendar and format times, sizes
 * and shortened text for display.
 */
@file:JvmName("DriveUtilsKt")

package app.drive

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateUtils
import com.zenlenix.BaseApplication
import com.zenlenix.database.RowDriveNodeBean
import com.google.gson.reflect.TypeToken
import com.im.R
import com.im.chat.message.attachment.FileAttachment
import com.im.chat.message.imMsgCenter.MsgManager
import com.im.clouddrive.utils.DriveException
import com.im.common.ktx.getString
import com.im.main.CurrentUser
import com.util.GsonHelper
import java.math.RoundingMode
import java.text.DateFormat
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * Opened on each call; because the file name includes the user id, each signed-in user gets a
 * separate store.
 */
fun getDrivePrefs(): SharedPreferences = BaseApplication.getInstance().getSharedPreferences("${CurrentUser.getUserId()}_CloudDrive", Context.MODE_PRIVATE)

/**
 * Falls back to DEFAULT_ROOT_ID when the key was never written.
 */
fun getRootNodeId(): String = getDrivePrefs().getString(ROOT_NODE_ID_KEY, DEFAULT_ROOT_ID) ?: DEFAULT_ROOT_ID

fun getRecycledNodeId(): String = getDrivePrefs().getString(RECYCLED_NODE_ID_KEY, DEFAULT_RECYCLED_ID) ?: DEFAULT_RECYCLED_ID

fun allFilesUploaded(msgList: List<MsgManager.SendMsgData>): Boolean {
    // A message whose attachment is not a FileAttachment counts as not uploaded; an empty list, or
    // one with no messages, yields true.
    return msgList.flatMap { it.msgs }.all { (it.attachment as? FileAttachment)?.serverId != null }
}

/**
 * Sorts nodes labelled "#" after all others, then by label and name.
 */
fun RowDriveNodeBean?.compareNodes(bean: RowDriveNodeBean?): Int {
    // A null on either side compares equal to anything.
    if (this == null || bean == null) return 0
    val aIsHash = nameLabel == "#"
    val bIsHash = bean.nameLabel == "#"
    if (aIsHash && !bIsHash) return 1
    if (!aIsHash && bIsHash) return -1
    // Labels decide first, and names break ties, so equal labels "A" with names "b" and "a" give a
    // positive result.
    return nameLabel.compareTo(bean.nameLabel).takeIf { it != 0 } ?: name.compareTo(bean.name)
}

fun RowDriveNodeBean.deepCopyNode(): RowDriveNodeBean {
    // The JSON round trip builds new objects, so edits to the copy leave the source untouched.
    val json = GsonHelper.getInstance().toJson(this)
    return GsonHelper.getInstance().fromJson(json, RowDriveNodeBean::class.java)
}

inline fun <reified T> List<T>.deepCopyList(): List<T> {
    val json = GsonHelper.getInstance().toJson(this)
    // The reified T lets the anonymous TypeToken capture the real element type, so Gson rebuilds T
    // objects rather than generic maps.
    val type = object : TypeToken<List<T>>() {}.type
    return GsonHelper.getInstance().fromJsonType(json, type)
}

fun RowDriveNodeBean.getRecycleRemainingDays(): Int {
    if (!isTrash) return -1
    val expireDays = 30
    // Partial days round up: a node recycled 1.2 days ago has 2 used days and 28 remaining. The
    // result never drops below 0, and -1 marks a node that is not in the trash.
    val usedDays = ceil((System.currentTimeMillis() - recycledTime) / 1000.0 / 60.0 / 60.0 / 24).toInt()
    return max(0, expireDays - usedDays)
}

fun RowDriveNodeBean.isRecycleExpired(): Boolean {
    if (!isTrash) return false
    val expireDays = 30
    // Keeps the fraction, so a node counts as expired only past 30 days, for example at 30.5.
    val days = (System.currentTimeMillis() - recycledTime) / 1000.0 / 60.0 / 60.0 / 24
    return days > expireDays
}

fun sixMonthsAgoMillis(): Long {
    val calendar = Calendar.getInstance()
    // Same day of month six months back, then moved to the start of that local day.
    calendar.add(Calendar.MONTH, -6)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    return calendar.timeInMillis
}

fun monthStartMillis(): Long {
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    return calendar.timeInMillis
}

inline fun <T> List<T>.forEachWithIterator(action: (Iterator<T>, T) -> Unit) {
    // The action receives the iterator that drives the loop along with each element.
    with(iterator()) { while(hasNext()) action(this, next()) }
}

inline fun <T> Map<*, T>.forEachValueWithIterator(action: (Iterator<Map.Entry<*, T>>, T) -> Unit) {
    with(iterator()) { while(hasNext()) action(this, next().value) }
}

fun editPrefs(action: SharedPreferences.Editor.() -> Unit) {
    val editor = getDrivePrefs().edit()
    action(editor)
    // apply writes every edit made in the action as one asynchronous batch.
    editor.apply()
}

fun putCloudDriveSP(action: SharedPreferences.Editor.() -> Unit) = editPrefs { action() }

// Ellipsize without breaking surrogate pairs.
fun ellipsize(content: String, max: Int, suffix: String? = "..."): String {
    if (content.codePointCount(0, content.length) > max) {
        // Keeps max - 1 code points before the suffix: "abcdef" with max 4 becomes "abc...".
        val endIndex = content.offsetByCodePoints(0, max - 1)
        return content.subSequence(0, endIndex).toString() + suffix
    }

    return content
}
fun Exception.getErrorMessage(): String {
    // Only a DriveException supplies its own msg; other exceptions, or a null msg, map to the
    // generic error string.
    return (this as? DriveException)?.msg ?: getString(R.string.common_data_error)
}

/**
 * The first two keys hold the ids read by getRootNodeId and getRecycledNodeId.
 */
const val ROOT_NODE_ID_KEY = "ROOT_NODE_ID_KEY"
const val RECYCLED_NODE_ID_KEY = "RECYCLED_NODE_ID_KEY"
const val CURRENT_SPACE = "CURRENT_SPACE"
const val TOTAL_SPACE = "TOTAL_SPACE"

const val LIST_SPAN = "LIST_SPAN"
const val LOG_TAG = "DRIVE_LOG_TAG"
const val NODE_ID_TAG = "DRIVE_NODE_ID_TAG"
const val LOCK_TAG = "DRIVE_LOCK_TAG"
const val NAV_TAG = "DRIVE_NAV_TAG"
const val REQUEST_TAG = "DRIVE_REQUEST_TAG"
const val TRANSFER_TAG = "DRIVE_TRANSFER_TAG"

const val DEFAULT_ROOT_ID = "DEFAULT_ROOT_NODE_ID"
const val DEFAULT_RECYCLED_ID = "DEFAULT_RECYCLED_NODE_ID"

const val LIST_OFFSET_KEY = "LIST_OFFSET_KEY"
const val PASSCODE_SWITCH_KEY = "PASSCODE_SWITCH_KEY"
const val CREATE_NODE_ID_KEY = "CREATE_NODE_ID_KEY"

fun formatTime(time: Long?): String? {
    // Zero and negative timestamps are treated as unset.
    if (time == null || time <= 0) return null

    // Today shows a short time and other days a medium date, both in the default locale.
    return if (DateUtils.isToday(time)) {
        DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(time))
    } else {
        DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(time))
    }
}

fun getStartOfToday(): Long {
    val calendar = Calendar.getInstance()
    // Milliseconds are reset too, so the result is exactly midnight.
    calendar.set(Calendar.MILLISECOND, 0)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    return calendar.timeInMillis
}

fun getEndOfToday(): Long {
    val calendar = Calendar.getInstance()
    // Last millisecond of today, which pairs with getStartOfToday to form an inclusive day range.
    calendar.set(Calendar.HOUR_OF_DAY, 23)
    calendar.set(Calendar.MINUTE, 59)
    calendar.set(Calendar.SECOND, 59)
    calendar.set(Calendar.MILLISECOND, 999)
    return calendar.timeInMillis
}
fun formatSize(size: Long): String {
    var value = size.toFloat()
    val units = listOf("B", "KB", "MB", "GB")
    var index = 0
    // The strict > keeps exactly 1024 as "1024B". GB is the top unit, so larger sizes are shown as
    // many GB.
    while (value > 1024f && index < units.size - 1) {
        value /= 1024f
        index++
    }
    // MB and GB keep up to two decimals, smaller units are shown as whole numbers
    val number = if (index > 1) {
        DecimalFormat("#.##").apply { roundingMode = RoundingMode.DOWN }.format(value)
    } else {
        floor(value).toInt().toString()
    }
    return number + units[index]
}
