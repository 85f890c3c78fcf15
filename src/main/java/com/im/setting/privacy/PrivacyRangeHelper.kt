/*
 * Formats privacy-range counts into readable hints, and carries a contact, group and label
 * selection between the selection screens and the stored privacy data.
 * startRangeEditorWithCallback and startPhotoAlertSetting open SettingCallListActivity with
 * current lists pre-filled, or first open SelectContactsActivity when nothing is selected yet.
 * buildResultIntent packs the final selection into an Intent under the keys contact_id, group_id
 * and label_id. applyContactsToRange (for a UserRange) and buildUpdatedAlerts (for a UserDetail
 * list) read those same keys back. Both sides use isSameList to treat an unchanged selection as no
 * result.
 */
package com.im.setting.privacy

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.zenlenix.database.UserRecord
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.chat.label.LabelManger
import com.im.common.ktx.getPluralString
import com.im.contact.model.IContact
import com.im.main.CurrentUser
import com.im.search.SelectContactsActivity
import com.im.setting.bean.SelectedResultBean
import com.im.setting.privacy.ui.SettingCallListActivity
import im.DialogTag
import im.user.UserRange

/**
 * 隐私范围设置的共享辅助类。
 */
object PrivacyRangeHelper {

    // 顺序即输出顺序：联系人 → 群组 → 标签
    private val pluralIds = arrayOf(
        R.plurals.setting_user_nubmer,
        R.plurals.setting_group,
        R.plurals.tag_quantity
    )

    /**
     * 将可见的（count != 0）复数化片段拼成逗号分隔字符串，
     * 按固定顺序：联系人、群组、标签。
     */
    private fun joinCounts(userCount: Int, groupCount: Int, labelCount: Int): String {
        // Counts are walked in the same order as pluralIds, so index i picks the matching plural
        // resource. Zero counts are skipped: (2, 0, 1) gives the contact fragment and the label
        // fragment, while (0, 0, 0) gives an empty string.
        val counts = intArrayOf(userCount, groupCount, labelCount)
        var result = ""
        for ((i, count) in counts.withIndex()) {
            if (count == 0) continue
            val part = getPluralString(pluralIds[i], count)
            // The first non-empty fragment starts the string and each later fragment is appended
            // after a " , " separator.
            result =
                if (TextUtils.isEmpty(result)) part as String else "$result , $part"
        }
        return result
    }

    /**
     * 将 UserDetail 格式化为逗号分隔的 (用户、群组、标签) 数量字符串。
     */
    @JvmStatic
    fun UserRecord.UserDetail.countSummary(): String {
        // groupIds feeds the first (contact) count and friendIds the second (group) count.
        // buildUpdatedAlerts and startPhotoAlertSetting pair these fields the same way. A null
        // list counts as zero.
        val userCount = groupIds?.size ?: 0
        val groupCount = friendIds?.size ?: 0
        val labelCount = labels?.size ?: 0
        return joinCounts(userCount, groupCount, labelCount)
    }

    /**
     * 从 UserRange 中提取指定隐私规则类型的数量信息。
     * @param rule 隐私规则类型：0=黑名单，1=白名单，2=特殊联系人
     * @return Pair<总计数, hint字符串>
     */
    @JvmStatic
    fun UserRange?.ruleCounts(@PrivacySetting.ListType rule: Int): Pair<Int, String> {
        val userCount: Int
        val groupCount: Int
        val labelCount: Int
        // Rule 0 reads the three blacklist counts and rule 1 the three whitelist counts. Rule 2
        // reads only the special-list count. Any other rule, or a null receiver, gives all zeros.
        when (rule) {
            0 -> {
                userCount = this?.blacklistCount ?: 0
                groupCount = this?.groupBlacklistCount ?: 0
                labelCount = this?.tagBlacklistCount ?: 0
            }

            1 -> {
                userCount = this?.whitelistCount ?: 0
                groupCount = this?.groupWhitelistCount ?: 0
                labelCount = this?.tagWhitelistCount ?: 0
            }

            2 -> {
                userCount = this?.specialListCount ?: 0
                groupCount = 0
                labelCount = 0
            }

            else -> {
                userCount = 0
                groupCount = 0
                labelCount = 0
            }
        }
        val hint = joinCounts(userCount, groupCount, labelCount)
        // The first value is the sum of the selected counts; a whitelist of 3 users, 1 group and 0
        // tags returns (4, hint built from 3 and 1). A total of zero or less, passed as hintCount
        // to startRangeEditorWithCallback, opens the contact picker instead of the list editor.
        return Pair(userCount + groupCount + labelCount, hint)
    }

    /**
     * 根据 CallList Activity 返回的 intent 构建更新后的 alertPhotos 列表。
     *
     * @param updateIndex 在 alertPhotos 中变更条目的索引
     * @param data CallList Activity 返回的 intent
     * @param alertPhotos 原始 alert 照片列表
     * @return 更新后的 alertPhotos，如果未检测到变化则返回 null
     */
    @JvmStatic
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    fun buildUpdatedAlerts(
        updateIndex: Int,
        data: Intent?,
        alertPhotos: UserRecord.UserDetailGroup
    ): List<UserRecord.UserDetail>? {
        // A null Intent yields null, the same value returned for "no change".
        if (data == null) return null

        // API 33 and above use the typed getSerializableExtra overload; older versions use the
        // deprecated untyped form. Element types are not checked here; buildResultIntent writes
        // Int, Int and String lists under these keys.
        val addContactId = (
            if (Build.VERSION.SDK_INT >= 33) {
                data.getSerializableExtra("contact_id", ArrayList::class.java)
            } else {
                data.getSerializableExtra("contact_id") as? ArrayList<*>
            }
            ) as ArrayList<Int>?
        val addGroupId = (
            if (Build.VERSION.SDK_INT >= 33) {
                data.getSerializableExtra("group_id", ArrayList::class.java)
            } else {
                data.getSerializableExtra("group_id") as? ArrayList<*>
            }
            ) as ArrayList<Int>?
        val addLabelId = (
            if (Build.VERSION.SDK_INT >= 33) {
                data.getSerializableExtra("label_id", ArrayList::class.java)
            } else {
                data.getSerializableExtra("label_id") as? ArrayList<*>
            }
            ) as ArrayList<String>?

        if (addContactId == null || addGroupId == null || addLabelId == null) return null

        // All three extras must be present. An updateIndex outside the entries also returns null
        // rather than throwing.
        val photo = alertPhotos.entries.getOrNull(updateIndex) ?: return null

        // 检测是否有实质性变化
        if (photo.groupIds.isSameList(addContactId) && photo.friendIds.isSameList(
                addGroupId
            ) && photo.labels.isSameList(addLabelId)
        ) {
            // isSameList ignores order and treats null as empty, so picking the same items in
            // another order returns null.
            return null
        }

        // 变更的条目替换为新选择，其余条目移除新选择中已包含的项
        return (alertPhotos.entries?.toMutableList() ?: mutableListOf())
            .mapIndexed { index, photoItem ->
                if (index == updateIndex) {
                    // The edited entry takes the new selection as is, keeping its profile.
                    UserRecord.UserDetail(photoItem.profile, addGroupId, addContactId, addLabelId)
                } else {
                    // Every other entry keeps its profile but loses any id just chosen for the
                    // edited entry. For example, with A holding [1,2] and B holding [3], editing B
                    // to [2,3] leaves A with [1].
                    UserRecord.UserDetail(photoItem.profile).apply {
                        groupIds = photoItem.groupIds.diff(addContactId)
                        friendIds = photoItem.friendIds.diff(addGroupId)
                        labels = photoItem.labels.diff(addLabelId)
                    }
                }
            }
    }

    // 移除 addList 中的元素
    private fun <T> List<T>?.diff(addList: List<T>?): List<T>? {
        // A null or empty addList returns the receiver unchanged, and a null receiver stays null.
        // Otherwise removeAll on a copy drops every occurrence of each added item.
        if (addList.isNullOrEmpty()) return this
        return this?.toMutableList()?.apply { removeAll(addList) }
    }

    // 根据隐私规则类型（0=黑名单、1=白名单、其他=特殊联系人）更新 UserRange，
    // 并从另一名单中移除新加入的项
    @JvmStatic
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    fun applyContactsToRange(
        uid: Long,
        old: UserRange, @PrivacySetting.ListType rule: Int, data: Intent?
    ): UserRange? {
        if (data == null) return null
        // Edits go to a builder, so old is never modified; the caller gets a new range.
        val rangeBuilder = old.toBuilder()
        val addContactId = (
            if (Build.VERSION.SDK_INT >= 33) {
                data.getSerializableExtra("contact_id", ArrayList::class.java)
            } else {
                data.getSerializableExtra("contact_id") as? ArrayList<*>
            }
            ) as ArrayList<Int>?
        val addGroupId = (
            if (Build.VERSION.SDK_INT >= 33) {
                data.getSerializableExtra("group_id", ArrayList::class.java)
            } else {
                data.getSerializableExtra("group_id") as? ArrayList<*>
            }
            ) as ArrayList<Int>?
        val addLabelId = (
            if (Build.VERSION.SDK_INT >= 33) {
                data.getSerializableExtra("label_id", ArrayList::class.java)
            } else {
                data.getSerializableExtra("label_id") as? ArrayList<*>
            }
            ) as ArrayList<String>?
        if (addContactId == null || addGroupId == null || addLabelId == null) return null
        // Label ids become DialogTags through the label cache of uid, and unknown ids are dropped.
        // If none resolve, the tag list is replaced by an empty one.
        val addLabelTags = resolveLabelTags(addLabelId, uid) ?: emptyList()
        when (rule) {
            // Rule 0 replaces all three blacklists with the selection. It then removes the same
            // ids from the matching whitelists so an item is not on both; a whitelist [5,7] with a
            // new blacklist [7] becomes [5].
            0 -> {
                rangeBuilder.clearBlacklist()
                    .clearGroupBlacklist()
                    .clearTagBlacklist()
                    .addAllBlacklist(addContactId)
                    .addAllGroupBlacklist(addGroupId)
                    .addAllTagBlacklist(addLabelTags)

                if (rangeBuilder.whitelistCount > 0 && addContactId.isNotEmpty()) {
                    val rangeList = rangeBuilder.whitelistList
                    // minus with a Set removes every occurrence. The whitelist is rebuilt only
                    // when both it and the new selection are non-empty.
                    val subtract = rangeList.minus(addContactId.toSet())
                    rangeBuilder.clearWhitelist().addAllWhitelist(subtract)
                }

                if (rangeBuilder.groupWhitelistCount > 0 && addGroupId.isNotEmpty()) {
                    val rangeList = rangeBuilder.groupWhitelistList
                    val subtract = rangeList.minus(addGroupId.toSet())
                    rangeBuilder.clearGroupWhitelist().addAllGroupWhitelist(subtract)
                }

                if (rangeBuilder.tagWhitelistCount > 0 && addLabelTags.isNotEmpty()) {
                    val rangeList = rangeBuilder.tagWhitelistList
                    val subtract = rangeList.minus(addLabelTags.toSet())
                    rangeBuilder.clearTagWhitelist().addAllTagWhitelist(subtract)
                }
            }

            // Rule 1 mirrors rule 0: the whitelists are replaced and the new ids are removed from
            // the blacklists.
            1 -> {
                rangeBuilder.clearWhitelist()
                    .clearGroupWhitelist()
                    .clearTagWhitelist()
                    .addAllWhitelist(addContactId)
                    .addAllGroupWhitelist(addGroupId)
                    .addAllTagWhitelist(addLabelTags)

                if (rangeBuilder.blacklistCount > 0 && addContactId.isNotEmpty()) {
                    val rangeList = rangeBuilder.blacklistList
                    val subtract = rangeList.minus(addContactId.toSet())
                    rangeBuilder.clearBlacklist().addAllBlacklist(subtract)
                }

                if (rangeBuilder.groupBlacklistCount > 0 && addGroupId.isNotEmpty()) {
                    val rangeList = rangeBuilder.groupBlacklistList
                    val subtract = rangeList.minus(addGroupId.toSet())
                    rangeBuilder.clearGroupBlacklist().addAllGroupBlacklist(subtract)
                }

                if (rangeBuilder.tagBlacklistCount > 0 && addLabelTags.isNotEmpty()) {
                    val rangeList = rangeBuilder.tagBlacklistList
                    val subtract = rangeList.minus(addLabelTags.toSet())
                    rangeBuilder.clearTagBlacklist().addAllTagBlacklist(subtract)
                }
            }

            else -> {
                // Any other rule replaces only the special list with the contacts. Groups and
                // labels are ignored, and no other list is touched.
                rangeBuilder.clearSpecialList().addAllSpecialList(addContactId)
            }
        }

        // setSupportTag(true) is applied to every returned range, whatever the rule.
        return rangeBuilder.setSupportTag(true)
            .build()
    }

    /**
     * 根据选中结果构建返回的 Intent；未选择或选择未变化时返回 null。
     */
    @JvmStatic
    fun buildResultIntent(
        param: SettingCallListActivity.Param,
        result: List<SelectedResultBean>?
    ): Intent? {
        // In add mode an empty or null result yields null. In edit mode an empty result still
        // produces an Intent with empty lists, unless the original lists were empty too.
        val add = param.isAddData
        if (add && result.isNullOrEmpty()) return null

        val contacts = ArrayList<Int>()
        val groups = ArrayList<Int>()
        val labels = ArrayList<String>()
        // 类型：1=联系人，2=群组，3=标签
        result?.forEach {
            when (it.type) {
                1 -> contacts.add(it.id)
                2 -> groups.add(it.id)
                3 -> labels.add(it.labelId)
            }
        }
        // In edit mode an order-insensitive match with the original user, group and label ids
        // returns null.
        if (!add) {
            if (contacts.isSameList(param.userIds) && groups.isSameList(
                    param.groupIds
                ) && labels.isSameList(param.labelsIds)
            ) return null
        }
        // These keys are the ones read by buildUpdatedAlerts and applyContactsToRange.
        return Intent().apply {
            putExtra("contact_id", contacts)
            putExtra("group_id", groups)
            putExtra("label_id", labels)
        }
    }

    /**
     * Opens the contact picker with a filter built from a fresh Param. The middle lambda answers
     * onCallBack(true) to every check the picker raises. The final lambda turns the picked
     * contacts into a Param and opens the list editor.
     */
    private fun startSelectContacts(
        ac: Activity, requestCode: Int,
        @PrivacySetting.ListType rule: Int, @PrivacySetting.PrivacyOwner type: Int,
        callback: ((param: SettingCallListActivity.Param) -> Unit)?
    ) {
        val param = SettingCallListActivity.Param(rule, type)
        SelectContactsActivity.launchActivity(
            ac,
            param.buildFilterParam(null),
            { _, _, resultCallback ->
                resultCallback.onCallBack(true)
            },
        ) { contacts ->
            try {
                // An empty or null pick ends here, so the list editor is not opened.
                if (contacts.isNullOrEmpty()) return@launchActivity
                // 联系人类型 3 为群组、6 为标签；分组键：1=联系人，2=群组，3=标签
                val groupedContacts = LinkedHashMap<Int, MutableList<Any>>()
                contacts.forEach {
                    val contact = it?.let { it as IContact }
                    // Contact type 3 goes to bucket 2 and type 6 to bucket 3; all others go to
                    // bucket 1. Type 6 stores originalId, while the rest store contactId converted
                    // to Int.
                    val groupType = when (contact!!.contactType) {
                        3 -> 2
                        6 -> 3
                        else -> 1
                    }
                    groupedContacts.computeIfAbsent(groupType, { mutableListOf() })
                        ?.add(if (contact!!.contactType == 6) contact.originalId else contact.contactId.toInt())
                }
                // A bucket with no picks gives a null list. isAddData = true makes
                // buildResultIntent return null for an empty final result.
                param.setUserIds(groupedContacts[1] as? List<Int?>)
                param.groupIds = groupedContacts[2] as? List<Int?>
                param.labelsIds = groupedContacts[3] as? List<String?>
                param.isAddData = true
                // The callback sees the filled Param before the editor starts.
                callback?.invoke(param)
                SettingCallListActivity.start(
                    ac, requestCode, param
                )
            } catch (e: Exception) {
                // Any exception, including a failed cast, is logged with the tag shown, and the
                // editor is not opened.
                LogUtils.errorWithThrowable("BF109", "failed to parse IContact", e)
            }
        }
    }

    /**
     * 已有选择时打开名单编辑页，否则先启动联系人选择页面。
     * 规则为白名单（1），隐私归属为照片提醒（274）。
     */
    @JvmStatic
    fun startPhotoAlertSetting(
        activity: Activity, requestCode: Int,
        photo: UserRecord.UserDetail
    ) {
        // Any non-empty friendIds, groupIds or labels list goes straight to the editor with rule 1
        // and owner 274.
        if ((photo.friendIds?.size ?: 0) + (photo.groupIds?.size ?: 0) + (photo.labels?.size ?: 0) > 0) {
            SettingCallListActivity.start(
                activity,
                requestCode,
                SettingCallListActivity.Param(
                    1,
                    274
                )
                    .apply {
                        // friendIds goes to groupIds and groupIds to userIds, the same pairing as
                        // countSummary. Labels are not passed on.
                        groupIds = photo.friendIds
                        userIds = photo.groupIds
                        // Edit mode: buildResultIntent returns null if the user changes nothing.
                        isAddData = false
                    })
        } else {
            startSelectContacts(
                activity, requestCode,
                1,
                274,
                null
            )
        }
    }

    /**
     * 启动隐私范围编辑器。
     */
    @JvmStatic
    fun startRangeEditor(
        activity: Activity, requestCode: Int,
        @PrivacySetting.ListType rule: Int, @PrivacySetting.PrivacyOwner type: Int,
        hintCount: Int, rangeConf: UserRange?
    ) {
        // Same as startRangeEditorWithCallback with no callback.
        startRangeEditorWithCallback(activity, requestCode, rule, type, hintCount, rangeConf, null)
    }

    /**
     * A null range or a hintCount of zero or less opens the contact picker, and the callback is
     * passed only on that path. Otherwise the editor opens pre-filled from the lists of the rule:
     * rules 0 and 1 fill users, groups and tag ids, and any other rule fills only the special list
     * of users.
     */
    @JvmStatic
    fun startRangeEditorWithCallback(
        activity: Activity, requestCode: Int,
        @PrivacySetting.ListType rule: Int, @PrivacySetting.PrivacyOwner type: Int,
        hintCount: Int, rangeConf: UserRange?,
        callback: ((param: SettingCallListActivity.Param) -> Unit)?
    ) {
        if (rangeConf == null || hintCount <= 0) {
            startSelectContacts(activity, requestCode, rule, type, callback)
            return
        }
        val param = SettingCallListActivity.Param(rule, type)
        when (rule) {
            0 -> {
                param.setUserIds(rangeConf.blacklistList)
                param.groupIds = rangeConf.groupBlacklistList
                // The editor is given tag ids only, taken from each DialogTag's id.
                param.labelsIds = rangeConf.tagBlacklistList?.map { it.id }
            }

            1 -> {
                param.setUserIds(rangeConf.whitelistList)
                param.groupIds = rangeConf.groupWhitelistList
                param.labelsIds = rangeConf.tagWhitelistList?.map { it.id }
            }

            else -> {
                param.setUserIds(rangeConf.specialListList)
            }
        }
        SettingCallListActivity.start(activity, requestCode, param)
    }

    /**
     * 从标签 ID 列表构建 DialogTag 列表。
     * @param labelNames 标签ID列表
     * @return 对应的 DialogTag 列表，如果未找到匹配的标签则返回 null
     */
    @JvmStatic
    fun toDialogTags(labelNames: List<String>?): List<DialogTag>? {
        // Resolves against the labels of the current user.
        return resolveLabelTags(labelNames, CurrentUser.getUserId())
    }

    @JvmStatic
    fun resolveLabelTags(
        labels: List<String>?,
        uid: Long = CurrentUser.getUserId()
    ): List<DialogTag>? {
        // A null input gives null. Each id is looked up in the labels that LabelManger holds for
        // uid, and a tag is built with that label's id and name. Ids not found are dropped, and an
        // empty result becomes null.
        labels ?: return null
        val local =
            LabelManger.getInstance(uid).labels.associateBy { it.id }
        return labels.mapNotNull {
            local[it]?.let {
                DialogTag.newBuilder()
                    .setId(it.id)
                    .setName(it.name)
            }?.build()
        }.takeIf { it.isNotEmpty() }
    }

    // 排序后内容相同即视为相同；null 与空列表视为相同
    fun <T : Comparable<T>> List<T>?.isSameList(target: List<T>?): Boolean {
        // Null and empty count as equal. Otherwise sorted copies are compared: null against a
        // non-empty list is false, and duplicates count, so [1,1,2] differs from [1,2].
        if (this.isNullOrEmpty() && target.isNullOrEmpty()) return true
        val sortedA = this?.sorted()
        val sortedB = target?.sorted()
        return sortedA == sortedB
    }
}
