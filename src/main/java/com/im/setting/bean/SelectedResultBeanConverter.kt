/*
 * Turns selected user ids, group ids and label ids into SelectedResultBean rows, filling titles
 * and subtitles from contacts, groups and label descriptions. Both convert overloads run their
 * body through work, first rebuild the label lookup from the current label list, then build beans,
 * and finally deliver one list on the main thread unless the task was cancelled. The second
 * overload merges already shown beans with newly picked contacts, keyed by type and sourceId, so a
 * pick already present is not rebuilt. Types are 1 for users, 2 for groups and 3 for labels, and
 * results are ordered users, groups, labels.
 */
package com.im.setting.bean

import android.content.Context
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.chat.label.Label
import com.im.chat.label.LabelManger
import com.im.chat.label.ui.loadLabelDescription
import com.im.common.ktx.await
import com.im.common.ktx.work
import com.im.contact.ContactManager
import com.im.contact.GroupManager
import com.im.contact.model.IContact
import com.im.main.MyApplication
import com.im.setting.privacy.ui.SettingCallListActivity

class SelectedResultBeanConverter(val uid: Long) {

    private val labelManager = LabelManger.getInstance(uid)

    /**
     * Maps label id to its index and label; only the label is read, and it stays null until
     * updateIdPositionLabelMap runs, so label lookups fail before that.
     */
    private var idPositionLabelMap:Map<String, Pair<Int, Label>>? = null

    private fun createFromUserId(userId : Int) : SelectedResultBean?{

        val contact = ContactManager.getInstance(uid).getContactByUserId(userId.toLong())?:return null

        val bean = SelectedResultBean()
        bean.id = userId
        bean.isGroup = false
        val context: Context = MyApplication.getInstance4()
        // Uses the placeholder string when the contact has no user name.
        bean.subtitle = context.getString(R.string.contact_black_id,if(TextUtils.isEmpty(contact.userName)) context.getString(R.string.str_undef) else contact.userName)
        bean.title = contact.displayName
        bean.sourceId = userId.toString()
        bean.type = SettingFlags.TYPE_USER

        return bean
    }

    private fun createFromUserIdString(userIdString: String?) : SelectedResultBean?{
        // Null or non-numeric text such as "12a" gives null, so callers skip the entry.
        return createFromUserId(userIdString?.toIntOrNull() ?: return null)
    }

    private fun createFromGroupId(groupId : Int) : SelectedResultBean?{

        val team = GroupManager.getInstance().getGroupWithOption(uid, groupId.toLong(), true)
            ?: return null

        val bean = SelectedResultBean()
        bean.id = groupId
        bean.isGroup = true

        // Count followed by the plural word chosen for that count, e.g. 5 members gives "5" plus
        // the plural form for 5.
        bean.subtitle = "" + team.memberCount + MyApplication.getInstance4()
            .resources.getQuantityString(R.plurals.group_num_member, team.memberCount)
        bean.title = team.name
        bean.sourceId = groupId.toString()
        bean.type = 2

        return bean
    }

    private fun createFromGroupIdString(groupIdString: String?) : SelectedResultBean?{
        return createFromGroupId(groupIdString?.toIntOrNull() ?: return null)
    }

    @WorkerThread
    private fun createFromLabelId(id: String) : SelectedResultBean?{


        // A label id missing from the current label list yields null, dropping it from the result.
        val (_, label) = idPositionLabelMap?.get(id)?:return null

        val bean = SelectedResultBean()
        // The int id is derived from the string's hash, while sourceId keeps the label id itself.
        bean.id = id.hashCode()
        bean.isGroup = false

        // Waits for the description callback to set value; a null result falls back to a zero
        // count.
        val (contactNum, desc) = await {
            labelManager.loadLabelDescription(
                label.id
            ){ contactNum, desc ->
                value = contactNum to desc
            }
        } ?: (0 to "")

        bean.subtitle = desc

        bean.title = label.name
        bean.sourceId = label.id
        bean.type = 3
        bean.count = contactNum
        return bean
    }


    private fun updateIdPositionLabelMap(){
        // associateBy keeps the last label when two share an id.
        idPositionLabelMap = LabelManger.getInstance(uid).getLabels().asSequence().mapIndexed { index, label ->
            index to label
        }.associateBy {
            it.second.id
        }
    }

    fun convert(param : SettingCallListActivity.Param, onResultCallback: (List<SelectedResultBean>) -> Unit) :TaskRunner.TaskCallback{

        return work {

            updateIdPositionLabelMap()

            val userBeans  = param.getUserIds()?.mapNotNull { userId ->
                createFromUserId(userId)
            }?: listOf()

            val groupBeans = param.getGroupIds()?.mapNotNull {groupId->
                createFromGroupId(groupId)
            }?: listOf()
            val labelBeans = param.getLabelsIds()?.mapNotNull {labelId ->
                createFromLabelId(labelId)

            } ?: listOf()

            // If the task was cancelled while converting, the callback is never called.
            if (isCanceling) {
                return@work
            }

            // The callback always runs on the main thread, directly or posted there.
            if(ApplicationUtil.isMainThread()){
                onResultCallback.invoke(userBeans + groupBeans + labelBeans)
            }else{
                ApplicationUtil.runOnMain {
                    onResultCallback.invoke(userBeans + groupBeans + labelBeans)
                }
            }
        }

    }


    fun convert(existed : List<SelectedResultBean>,newSelected : List<IContact>? , onResultCallback: (List<SelectedResultBean>) -> Unit) :TaskRunner.TaskCallback{

        return work {
            updateIdPositionLabelMap()
            // One map per type, each keyed by sourceId, so a source appears at most once per type.
            val result = mapOf(
                SettingFlags.TYPE_USER to mutableMapOf<String,SelectedResultBean>(),
                2 to mutableMapOf<String,SelectedResultBean>(),
                3 to mutableMapOf<String,SelectedResultBean>()
            )

            // Each existing bean must carry type 1, 2 or 3; a later bean with the same sourceId
            // replaces an earlier one.
            existed.forEach {bean->
                result[bean.type]!![bean.sourceId] = bean
            }
            newSelected?.forEach {

                // contact type 3 is a group, 6 is a label, any other type is a user
                val map = when(it.contactType){
                    3->{

                        result[2]

                    }

                    6->{
                        result[3]
                    }
                    else -> {
                        result[SettingFlags.TYPE_USER]
                    }
                }?:return@forEach


                // The converter always matches the map chosen above, so groups, labels and users
                // each get their own builder.
                val convert = when(it.contactType){
                    3->{
                        ::createFromGroupIdString

                    }
                    6->{
                        ::createFromLabelId
                    }
                    else -> {
                        ::createFromUserIdString
                    }
                }

                // Existing entries win: a contact whose originalId is already mapped is not
                // converted again.
                map.fillMapIfAbsent(it.originalId, convert)
            }



            if (isCanceling) {
                return@work
            }

            if(ApplicationUtil.isMainThread()){
                // Concatenates users, then groups, then labels.
                onResultCallback.invoke(result[SettingFlags.TYPE_USER]!!.values + result[2]!!.values + result[3]!!.values)
            }else{
                ApplicationUtil.runOnMain {
                    onResultCallback.invoke(result[SettingFlags.TYPE_USER]!!.values + result[2]!!.values + result[3]!!.values)
                }
            }

        }
    }

    /**
     * Null, empty or already present keys are skipped, and a null conversion leaves the map
     * unchanged.
     */
    fun MutableMap<String,SelectedResultBean>.fillMapIfAbsent(s : String?, convert: (String) -> SelectedResultBean?){
        if(containsKey(s) || TextUtils.isEmpty(s)){
            return
        }

        this[s!!] = convert.invoke(s)?:return
    }
}
