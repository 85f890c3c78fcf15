/*
 * Moves the legacy reply, at and atAll mention flags out of old settings into ExceptionMention
 * rows. It handles two sources: per-user preference keys and the JSON held in group
 * RowNotificationSetting rows. migrate runs both passes, and the public helpers apply the same
 * field handling to a single NotificationsSetting. Rows with no mention fields are never touched.
 */
package com.im.setting.notification

import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.ExceptionMention
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.database.util.DbManager
import com.zenlenix.greendaogen.RowNotificationSettingDao
import com.zenlenix.utils.LogUtils
import com.im.setting.manager.NoticeSettingStore
import com.im.setting.manager.SettingPreferenceManager
import com.im.setting.notification.model.NotificationsSetting
import org.json.JSONObject

/**
 * 将旧版 sp 及群会话设置中的 reply、at、atAll 字段迁移为 ExceptionMention
 */
object V4MigrationStep: NotificationMigrator() {

	private val REPLY_KEY = "reply"
	private val AT_KEY = "at"
	private val AT_ALL_KEY = "atAll"
	override fun migrate(
		uid: Long,
		ntfySp: NoticeSettingStore,
		globalSp: SettingPreferenceManager,
		dao: RowNotificationSettingDao
	): Boolean {
		val privateGroupUpdated = migrateV3Sp(ntfySp)
		val v4Updated = migrateV4FixedRows(uid, dao)
		// Uses a non-short-circuit or, so the row pass runs even when the preference pass already
		// reported changes.
		return privateGroupUpdated or v4Updated
	}

	private fun JSONObject.hasV4Fields() = has(REPLY_KEY) || has(AT_KEY) || has(AT_ALL_KEY)

	/**
	 * Returns false only when none of the three old keys is present. Otherwise it returns true,
	 * even if the insert failed, because the keys are removed in finally and the pass will not run
	 * again.
	 */
	private fun migrateV3Sp(spUtil: NoticeSettingStore): Boolean {
		val spKeys = arrayOf("msgReply", "aitYou", "aitAll")
		if (spKeys.none { spUtil.contains(it) }) return false

		val uid = spUtil.userId
		try {
			val mentionDao = DbManager.getInstance().getUserDaoSession(uid.toString(), DatabaseHelper.DBCategory.user.name)?.exceptionMentionDao

			// This is the default mention: each flag starts at 1, the timestamp is 0, and it is
			// keyed by ExceptionMentionManager.tag.
			val mention = ExceptionMention(ExceptionMentionManager.tag, 1, 1, 1, 0)
			with(ConversationMuteHelper) {
				mention.applyMuteSettings(booleanArrayOf(
					spUtil.getBoolean("msgReply", true),
					spUtil.getBoolean("aitYou", true),
					spUtil.getBoolean("aitAll", true)
				))
			}

			// With no DAO session, nothing is stored, yet the old keys are still removed below.
			mentionDao?.insertOrReplace(mention)
			LogUtils.info(tagFor(uid), "read group default: $mention")
		} catch (e: Exception) {
			LogUtils.errorWithThrowable(tagFor(uid), "failed to parse old version sp", e)
		} finally {
			spKeys.forEach { spUtil.remove(it) }

			LogUtils.info(tagFor(uid), "!!!NOTICE ntfy sp migrated v4!!!")
		}
		return true
	}

	private fun migrateV4FixedRows(uid: Long, dao: RowNotificationSettingDao): Boolean {
		val all = dao.queryBuilder().list()
		val shouldMigrate = mutableListOf<Pair<RowNotificationSetting, JSONObject>>()
		all?.forEach { setting ->
			val v3Sp = setting.spValue
			// Only group rows with non-empty JSON are checked. The JSON is parsed here, outside
			// the try, so malformed spValue text throws out of migrate.
			if (setting.type2.isGroup() && v3Sp.isNullOrEmpty().not()) {
				val json = JSONObject(v3Sp)
				if (json.hasV4Fields()) shouldMigrate.add(setting to json)
			}
		}
		if (shouldMigrate.isEmpty()) return false

		try {
			val mentionDao = DbManager.getInstance().getUserDaoSession(uid.toString(), DatabaseHelper.DBCategory.user.name)?.exceptionMentionDao
			if (mentionDao == null) {
				LogUtils.warn(tagFor(uid), "failed to migrateV4Fixed, mentionDao is null")
				return false
			}

			val rowSettings = mutableListOf<RowNotificationSetting>()

			val tempMentions = linkedMapOf<String?, ExceptionMention>()
			// Rows whose spKey cannot be parsed, or that yield an empty dialog id, are skipped and
			// stay unchanged.
			shouldMigrate.forEach { (setting, json) ->
				val parsed = NotificationsSetting.parseSpKey(uid, setting.spKey) ?: return@forEach
				// A second component of 0 marks the group default, which is stored under the
				// shared tag.
				val dialogId = if (parsed.second == 0L) ExceptionMentionManager.tag else parsed.third

				if (dialogId.isNullOrEmpty()) return@forEach
				val mention = buildMention(json, dialogId)
				// When one dialog id appears twice, the later row's mention replaces the earlier
				// one in this map.
				tempMentions[dialogId] = mention

				removeV4Fields(json)
				val jsonString = json.toString()
				if (AppNotificationManager.isDebug) {
					LogUtils.info(tagFor(uid), "migrateV4Fixed, transform ${setting.spValue} to $jsonString")
				}
				setting.spValue = jsonString
				rowSettings.add(setting)
			}

			// If no default row was found, each mention is compared against the all-ones default.
			val defaultMention = tempMentions[ExceptionMentionManager.tag] ?: ExceptionMention(ExceptionMentionManager.tag, 1, 1, 1, 0)
			LogUtils.info(tagFor(uid), "find default mention: $defaultMention")
			val mentionsToMigrate = tempMentions.values.filter {
				// Keeps the default, plus any mention for which isSameDialog against the default
				// returns false.
				it.dialogId == ExceptionMentionManager.tag || !with(ConversationMuteHelper) { it.isSameDialog(defaultMention) }
			}

			// Mentions are written before the stripped rows, so a failure between the two writes
			// leaves the old fields still in the rows.
			if (mentionsToMigrate.isNotEmpty()) mentionDao.insertOrReplaceInTx(mentionsToMigrate)
			if (rowSettings.isNotEmpty()) dao.insertOrReplaceInTx(rowSettings)

			LogUtils.verbose(tagFor(uid), "migrate ${mentionsToMigrate.size} exception mentions, migrate ${rowSettings.size} row notification settings")
		} catch (e: Exception) {
			LogUtils.errorWithThrowable(tagFor(uid), "failed to migrateV4Fixed", e)
		} finally {
			LogUtils.info(tagFor(uid), "!!!NOTICE ntfy sp migrated v4Fixed!!!")
		}
		// Returns true once candidate rows were found, even if an exception occurred; the only
		// false path after this point is a null mention DAO.
		return true
	}

	private fun removeV4Fields(json: JSONObject) {
		json.remove(REPLY_KEY)
		json.remove(AT_KEY)
		json.remove(AT_ALL_KEY)
	}

	/**
	 * Missing fields default to 1. For example, {"reply":0} gives reply 0, at 1, atAll 1, stamped
	 * with the current time.
	 */
	private fun buildMention(json: JSONObject, dialogId: String): ExceptionMention {
		val reply = json.optInt(REPLY_KEY, 1)
		val at = json.optInt(AT_KEY, 1)
		val atAll = json.optInt(AT_ALL_KEY, 1)
		val mention = ExceptionMention(dialogId, reply, at, atAll, System.currentTimeMillis())
		return mention
	}

	/** @return 群通知设置 */
	fun toMentionFromV3(setting: NotificationsSetting, v3Sp: String): ExceptionMention? {
		if (v3Sp.isNullOrEmpty()) return null
		val json = JSONObject(v3Sp)
		if (!json.hasV4Fields()) return null
		// A tid of 0 maps to the default tag, matching how the row pass treats a zero second key
		// part.
		val dialogId = if (setting.tid == 0L) ExceptionMentionManager.tag else setting.dialogId
		if (dialogId.isNullOrEmpty()) return null
		val mention = buildMention(json, dialogId)
		return mention
	}

	/** @return 如果移除了 v4 字段 返回true */
	fun removeV3Fields(setting: NotificationsSetting): Boolean {
		val spV3 = setting.getV3SharedPreferenceValue() ?: return false
		val json = JSONObject(spV3)
		if (!json.hasV4Fields()) return false
		removeV4Fields(json)
		setting.setV3SharedPreferenceValue(json.toString())
		return true
	}

	/**
	 * Writes back only for a group setting of the same dialog whose JSON already holds a mention
	 * field, so JSON that has been stripped stays stripped.
	 */
	fun writeMentionToV3(setting: NotificationsSetting, mention: ExceptionMention) {
		if (setting.dialogId != mention.dialogId || setting.type.isGroup().not()) return
		val spValue = setting.getV3SharedPreferenceValue() ?: return
		val json = JSONObject(spValue)
		if (!json.hasV4Fields()) return

		json.put(REPLY_KEY, mention.reply)
		json.put(AT_KEY, mention.at)
		json.put(AT_ALL_KEY, mention.atAll)
		setting.setV3SharedPreferenceValue(json.toString())
	}
}
