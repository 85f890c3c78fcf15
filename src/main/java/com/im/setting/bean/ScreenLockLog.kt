/*
 * Models one row of a screen-lock log list: a report row filled from a RowReportBean, a date or
 * hour header, or a separator, told apart by itemType. fillFromReport copies report fields into
 * the unlock time, result, type, scene and detail, then builds displayText once. Calling the
 * setters for those fields afterwards does not rebuild it. getTitle appends the repeat count to
 * displayText when the count exceeds 1.
 */
package com.im.setting.bean

import com.zenlenix.database.RowReportBean
import com.im.R
import com.im.common.ktx.getStringWithArgs
import com.im.search.chat.calendar.DateUtils2

class ScreenLockLog {
    /** 解锁结果：[RESULT_WRONG] / [RESULT_UNLOCKED]。 */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class UnlockResult

    /** 解锁方式：[TYPE_PASSWORD] / [TYPE_BIOMETRIC] / [TYPE_NONE]。 */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class UnlockType

    /** 解锁场景：[SCENE_CLOUD_DRIVE] / [SCENE_HOME] / [SCENE_SUBSTITUTE]。 */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Scene

    companion object {
        const val TYPE_PASSWORD = "PASSWORD"
        const val TYPE_BIOMETRIC = "BIOMETRIC"
        const val TYPE_NONE = ""
        const val RESULT_WRONG = 0
        const val RESULT_UNLOCKED = 1

        const val SCENE_CLOUD_DRIVE = "CLOUD_DRIVE"

        const val SCENE_HOME = "HOME"

        const val SCENE_SUBSTITUTE = "SUBSTITUTE"
    }

    /**
     * Set to 17 by fillFromReport, 1 by setDateHeader, 16 by setHourHeader and 256 by
     * markSeparator; it stays 0 if none of these runs.
     */
    var itemType: Int = 0

    private var unlockTime: Long = 0

    @UnlockResult
    private var unlockResult: Int = 0

    @UnlockType
    private var unlockType: String = TYPE_NONE

    @Scene
    private var scene: String? = null

    private var displayText: String = TYPE_NONE

    private var repeatCount: Int = 0

    private var detail: String? = null

    /**
     * 按解锁结果与解锁方式生成展示文本，前面加上时间；云盘场景在结果文案前再加上云盘前缀。
     *
     * @return 格式化后的展示文本；若无法识别则返回空串
     */
    private fun buildDisplayText(): String {
        val sb = StringBuilder()
        // Any result and type pair other than the four listed appends nothing, which leaves the
        // builder empty.
        when (unlockResult) {
            RESULT_WRONG -> when (unlockType) {
                TYPE_PASSWORD -> sb.append(
                    getStringWithArgs(R.string.wrong_passcode)
                )

                TYPE_BIOMETRIC -> sb.append(
                    getStringWithArgs(R.string.wrong_biometric)
                )
            }

            RESULT_UNLOCKED -> when (unlockType) {
                TYPE_PASSWORD -> sb.append(
                    getStringWithArgs(R.string.unlocked_by_passcode)
                )

                TYPE_BIOMETRIC -> sb.append(
                    getStringWithArgs(R.string.unlocked_by_biometric)
                )
            }
        }

        // An empty builder skips every prefix, so an unrecognized record yields an empty string
        // rather than a bare timestamp.
        if (sb.isNotEmpty()) {
            // 云盘场景时，在结果文案之前追加云盘前缀和冒号
            if (SCENE_CLOUD_DRIVE == scene) {
                // Each insert goes at position 0, so they are made in reverse order. A cloud drive
                // passcode unlock ends up as time, space, drive label, colon, then the
                // unlocked-by-passcode text.
                sb.insert(0, ":")
                sb.insert(0, getStringWithArgs(R.string.drive))
            }
            // 在最前面插入时间与空格
            sb.insert(0, " ")
            sb.insert(0, DateUtils2.formatTimeWithSeconds(unlockTime))
        }
        return sb.toString()
    }

    /**
     * Raises the count that getTitle shows once it exceeds 1.
     */
    fun incrementRepeatCount() {
        repeatCount++
    }

    fun setDisplayText(displayText: String) {
        this.displayText = displayText
    }

    fun getDisplayText(): String {
        return displayText
    }

    // ===== UI helper methods =====
    fun getDetail() = detail

    /** 展示文本；重复次数大于 1 时在末尾附上次数。 */
    fun getTitle() = if (repeatCount <= 1) {
        // Example: displayText "X" with repeatCount 3 gives "X (3)"; a count of 0 or 1 returns
        // displayText alone.
        displayText
    } else {
        "${displayText} ($repeatCount)"
    }

    /** 同一条记录的重复次数。 */
    fun getRepeatCount() = repeatCount

    /** 返回解锁场景；用于决定文案前缀。 */
    fun getScene() = scene

    fun getUnlockTime() = unlockTime

    fun getUnlockResult() = unlockResult

    /** 返回解锁类型（"PASSWORD" / "BIOMETRIC" / ""）。 */
    fun getUnlockType() = unlockType

    /** 将 [RowReportBean] 表项填充到模型中。 */
    fun fillFromReport(reportBean: RowReportBean) {
        itemType = 17
        // The report id is used as the unlock timestamp, which buildDisplayText formats with
        // seconds.
        unlockTime = reportBean.reportId
        unlockResult = (reportBean.reportType)
        unlockType = (reportBean.reason)
        scene = (reportBean.extra)
        detail = (reportBean.imageUrl)
        // Built last so it reads every field set above.
        displayText = buildDisplayText()
    }

    fun setUnlockTime(unlockTime: Long) {
        this.unlockTime = unlockTime
    }

    fun setUnlockResult(unlockResult: Int) {
        this.unlockResult = unlockResult
    }

    fun setUnlockType(unlockType: String) {
        this.unlockType = unlockType
    }

    fun setDetail(detail: String?) {
        this.detail = detail
    }

    /** 设置日期分组头标题，条目类型一并切换。 */
    fun setDateHeader(dateHeader: String) {
        this.itemType = 1
        // Only itemType and text change, so a repeatCount above 1 left from earlier use would
        // still be appended by getTitle.
        this.displayText = dateHeader
    }

    /** 设置小时段分组头，repeatCount 置为 1。 */
    fun setHourHeader(hourHeader: String) {
        this.itemType = 16
        this.displayText = hourHeader
        // A count of 1 keeps getTitle from appending a count to the header.
        this.repeatCount = 1
    }

    fun setRepeatCount(repeatCount: Int) {
        this.repeatCount = repeatCount
    }

    fun setScene(scene: String?) {
        this.scene = scene
    }

    /** 将 itemType 标记为分隔条目。 */
    fun markSeparator() {
        // Only itemType changes; displayText and the other fields keep their values.
        this.itemType = 256
    }

}
