/*
 * Keeps a per-user local table of unlock attempts, syncs it with the server's shared preferences,
 * and turns it into a grouped list for display. recordUnlock hands one new entry to each account
 * with the feature on; reportTo stores it and calls pushLogs, which uploads unsynced rows as keyed
 * JSON and marks them handled on success. putPreferences applies server entries back into the
 * table, treating an empty value as a deletion. Database work runs through scheduleWork, waiting
 * for a one-shot database_init_done event when the user's database is not ready, and users that
 * are not accessible are skipped.
 */
package com.im.setting.screenlock

import android.os.Build
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.RowReportBean
import com.zenlenix.greendaogen.DaoSession
import com.zenlenix.greendaogen.RowReportBeanDao
import com.zenlenix.utils.LogUtils
import com.im.common.ktx.EventCompat
import com.im.common.ktx.Unregisterable
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.main.CurrentUser
import com.im.search.chat.calendar.DateUtils2
import com.im.setting.bean.ScreenLockLog
import com.im.setting.laboratory.UserFeatures
import com.im.user.uinfo.UserAccountManager
import im.SharedPreference
import im.feature.Feature
import org.json.JSONObject

private class ScreenLockLoggerImpl(private val userId: Long) : ScreenLockLoggerBase(userId) {

    /**
     * Per-user log tag: a fixed prefix plus the same trace tag used for the event observers.
     */
    private val logTag = "BF109_${EventCompat.buildTraceTag(userId)}"
    /**
     * lazy caches the first result, including null, and while it is null every database step below
     * is skipped by the safe calls.
     */
    private val reportDao: RowReportBeanDao? by lazy {
        DatabaseHelper.getUserSession(
            userId,
            DatabaseHelper.DBCategory.user.name
        )?.rowReportBeanDao
    }
    /**
     * Holds the reconnect observer from onLogin so onLogout can unregister it.
     */
    private var registration: Unregisterable? = null
    /**
     * Turns rows sorted newest first into a flat list of date headers, hour headers, separators
     * and entries, or null for null or empty input. Example: today 10:40, 10:05, 09:30 gives
     * [date, hour 10, entry, entry, separator, hour 9, entry], and the hour-10 header's repeat
     * count is raised once, for the second entry.
     */
    private fun buildLogList(logs: List<RowReportBean>?): List<ScreenLockLog>? {
        if (logs.isNullOrEmpty()) return null
        val resultList = ArrayList<ScreenLockLog>()
        // Date header to (hour header to that hour's header row); shows whether a date or hour was
        // already emitted and gives the header row whose count is raised.
        val map = HashMap<String, HashMap<String, ScreenLockLog>>()

        logs.forEach { report ->
            val dateHeader = DateUtils2.formatDateOrToday(report.reportId, true)
            val hourHeader = DateUtils2.formatHourOClock(report.reportId)

            if (!map.containsKey(dateHeader)) { // 第一个 Date
                resultList.add(
                    ScreenLockLog().apply { setDateHeader(dateHeader) }
                )

                val hourLog = ScreenLockLog().apply { setHourHeader(hourHeader) }
                resultList.add(hourLog)

                resultList.add(
                    ScreenLockLog().apply { fillFromReport(report) }
                )

                map[dateHeader] = HashMap<String, ScreenLockLog>().apply {
                    this[hourHeader] = hourLog
                }
            } else { // Date 已处理，处理 Hour
                // Cannot be null here, since every date key is stored together with its hour map.
                val hourMap = map[dateHeader] ?: return@forEach

                // Rows of one hour must arrive together, which the descending timestamp sort
                // gives; the count goes on the stored header while the entry is appended at the
                // end of the list.
                if (hourMap.containsKey(hourHeader)) { // 已处理过该 Hour
                    val log = hourMap[hourHeader] ?: return@forEach
                    log.incrementRepeatCount()
                    resultList.add(
                        ScreenLockLog().apply { fillFromReport(report) }
                    )
                } else {
                    // An existing date's hour map already holds its first hour, so a separator
                    // goes between consecutive hour groups of a date, never before a date's first
                    // hour.
                    if (hourMap.isNotEmpty()) {
                        resultList.add(
                            ScreenLockLog().apply { markSeparator() }
                        )
                    }

                    val hourLog = ScreenLockLog().apply { setHourHeader(hourHeader) }
                    resultList.add(hourLog)
                    hourMap[hourHeader] = hourLog

                    resultList.add(
                        ScreenLockLog().apply { fillFromReport(report) }
                    )
                }
            }
        }
        return resultList
    }

    /**
     * After a reconnect or TCP connect, unsynced rows are pushed again, at once if the database is
     * ready, otherwise once database_init_done fires.
     */
    override fun onLogin() {
        super.onLogin()
        registration = EventCompat.createEventObserver(
            uid,
            listOf(
                "NET-RE-CON",
                "TCP-CONNECTED"
            ),
            EventCompat.buildTraceTag(userId)
        ) {
            LogUtils.verbose(logTag, "push screen lock log on event: ${it.target}")
            val tag = EventCompat.buildTraceTag(userId)
            if (CurrentUser.isUserAccessible(uid)) {
                if (DatabaseHelper.isUserReady(uid)) {
                    scheduleWork { pushLogs() }
                } else {
                    EventCompat.createEventObserver(
                        uid,
                        listOf("database_init_done"),
                        tag,
                        oneShot = true
                    ) {
                        scheduleWork { pushLogs() }
                        true
                    }
                }
            }
            false
        }
    }

    override fun onLogout() {
        super.onLogout()
        registration?.unregister()
    }

    /**
     * Each unuploaded row becomes a SCREEN_LOCK_HISTORY preference keyed "slh_" plus its reportId,
     * the prefix putPreferences strips again with substring(4). Rows change only in onSuccess, so
     * after a failed request they are still unuploaded and the next push picks them up.
     */
    private fun pushLogs() {
        // push local logs which don't synced to server
        reportDao?.let { dao ->
            // slh 推送保留 3 个月记录
            val highlights = dao.queryBuilder().where(
                RowReportBeanDao.Properties.Timestamp.gt(
                    DateUtils2.getServerNowMillis() - 3 * DateUtils2.getScaledMonthMillis()
                ),
                RowReportBeanDao.Properties.IsUpload.eq(false)
            ).orderDesc(RowReportBeanDao.Properties.Timestamp).list()

            LogUtils.debug(logTag, "pushScreenLockLog size ${highlights.size}")
            if (highlights.isEmpty()) {
                return
            }
            val batch = highlights.map { log ->
                SharedPreference.newBuilder().setType(SharedPreference.Type.SCREEN_LOCK_HISTORY)
                    .setKey("slh_${log.reportId}").setValue(toJson(log))
                    .setLastUpdated(DateUtils2.getServerNowMillis()).build()
            }

            ReqManager.getInstance(userId)
                .updateSharedPreferencesBatch(batch, object : TcpReqObserver<Any>(false) {
                    override fun parseFromPB(msgProtocol: Packet): Any? = null

                    override fun onSuccess(response: Any?) {
                        // highlights is the list captured before the request, so only the rows
                        // actually sent are marked, even if new rows were inserted meanwhile.
                        highlights.forEach { it.handled = true }
                        dao.updateInTx(highlights)
                        LogUtils.debug(logTag, "pushScreenLockLog onSuccess")
                    }
                })
        }
    }

    /**
     * Reverses toJson for entries received from the server, putting each key back into the field
     * toJson read it from. The row is marked handled like an uploaded one; malformed JSON throws
     * JSONException and missing keys take the opt defaults.
     */
    private fun parseReportBean(json: String): RowReportBean {
        val jObject = JSONObject(json)
        return RowReportBean().also {
            it.imageUrl = jObject.optString("deviceName")
            it.reportId = jObject.optLong("timestamp")
            it.reportType = jObject.optInt("unlockResult")
            it.reason = jObject.optString("unlockType")
            it.extra = jObject.optString("scene")
            it.handled = true
        }
    }

    /**
     * An empty or null extra is sent as scene "HOME".
     */
    private fun toJson(rowReportBean: RowReportBean): String {
        return JSONObject()
            .putOpt("deviceName", rowReportBean.imageUrl)
            .putOpt("timestamp", rowReportBean.reportId)
            .putOpt("unlockResult", rowReportBean.reportType)
            .putOpt("unlockType", rowReportBean.reason)
            .putOpt(
                "scene", if (rowReportBean.extra.isNullOrEmpty()) {
                    "HOME"
                } else {
                    rowReportBean.extra
                }
            ).toString()
    }

    /**
     * Unlike pushLogs, this window also includes uploaded rows, so the list shows local and synced
     * entries alike; null when the DAO is missing or nothing matches.
     */
    override val logs: List<ScreenLockLog?>? get() {
        val highlights: List<RowReportBean>? = reportDao
            ?.queryBuilder()
            ?.where(
                RowReportBeanDao.Properties.Timestamp.gt(
                    DateUtils2.getServerNowMillis() - 3 * DateUtils2.getScaledMonthMillis()
                )
            )
            ?.orderDesc(RowReportBeanDao.Properties.Timestamp)
            ?.list()
        return buildLogList(highlights)
    }

    /**
     * A single bean, stamped with server time, is shared by all matching accounts: this account
     * stores it directly, the others through the store from getStoreForUser.
     */
    override fun recordUnlock(unlockResult: Int, detail: String?) {
        val reportBean = RowReportBean(
            DateUtils2.getServerNowMillis(),
            unlockResult,
            detail,
            LockManager.getInstance().getLockSource(),
            Build.MODEL,
            false
        )
        // 给所有启用该特性的账号保存
        UserAccountManager.getInstance().getAccounts()?.forEach {
            val uid = it.userId
            if (UserFeatures.forUser(uid).isEnabled(Feature.SCREEN_LOCK_LOG)) {
                if (uid == this.uid) {
                    this@ScreenLockLoggerImpl.reportTo(reportBean)
                } else {
                    ScreenLockRepository.getStoreForUser(uid).reportTo(reportBean)
                }
            }
        }
    }

    /**
     * An empty value deletes the row whose reportId follows the 4-character key prefix ("slh_123"
     * deletes reportId 123); any other value is parsed and inserted or replaced. A key whose
     * remainder is not a number throws NumberFormatException inside the scheduled work. Users that
     * are not accessible get nothing applied.
     */
    override fun putPreferences(spMap: Map<String, SharedPreference>) {
        val tag = EventCompat.buildTraceTag(userId)
        if (CurrentUser.isUserAccessible(uid)) {
            if (DatabaseHelper.isUserReady(uid)) {
                scheduleWork {
                    reportDao?.let { dao ->
                        val list = mutableListOf<RowReportBean>()
                        val deleteList = mutableListOf<RowReportBean>()
                        spMap.values.forEach { preference ->
                            if (preference.value.isNullOrEmpty()) { // 删除
                                deleteList.add(RowReportBean().also {
                                    it.reportId = preference.key.substring(4).toLong()
                                })
                            } else {
                                list.add(parseReportBean(preference.value))
                            }
                        }
                        LogUtils.debug(logTag, "saveScreenLog list ${list.size} deleteList ${deleteList.size}")
                        if (list.isNotEmpty()) dao.insertOrReplaceInTx(list)
                        if (deleteList.isNotEmpty()) dao.deleteInTx(deleteList)
                    }

                }
            } else {
                // Database not ready yet: the same import runs once the one-shot
                // database_init_done event fires.
                EventCompat.createEventObserver(
                    uid,
                    listOf("database_init_done"),
                    tag,
                    oneShot = true
                ) {
                    scheduleWork {
                        reportDao?.let { dao ->
                            val list = mutableListOf<RowReportBean>()
                            val deleteList = mutableListOf<RowReportBean>()
                            spMap.values.forEach { preference ->
                                if (preference.value.isNullOrEmpty()) { // 删除
                                    deleteList.add(RowReportBean().also {
                                        it.reportId = preference.key.substring(4).toLong()
                                    })
                                } else {
                                    list.add(parseReportBean(preference.value))
                                }
                            }
                            LogUtils.debug(logTag, "saveScreenLog list ${list.size} deleteList ${deleteList.size}")
                            if (list.isNotEmpty()) dao.insertOrReplaceInTx(list)
                            if (deleteList.isNotEmpty()) dao.deleteInTx(deleteList)
                        }
                    }
                    true
                }
            }
        }
    }

    /**
     * Insert and push share one scheduled block, so the new row is already in the table when
     * pushLogs queries for unuploaded rows.
     */
    override fun reportTo(reportBean: RowReportBean) {
        if (CurrentUser.isUserAccessible(uid)) {
            if (DatabaseHelper.isUserReady(uid)) {
                scheduleWork {
                    reportDao?.insertOrReplace(reportBean)
                    pushLogs()
                }
            } else {
                val tag = EventCompat.buildTraceTag(userId)
                // Deferred path: the same insert and push run once the user's database finishes
                // initialising.
                EventCompat.createEventObserver(
                    uid,
                    listOf("database_init_done"),
                    tag,
                    oneShot = true
                ) {
                    scheduleWork {
                        reportDao?.insertOrReplace(reportBean)
                        pushLogs()
                    }
                    true
                }
            }
        }
    }

}
