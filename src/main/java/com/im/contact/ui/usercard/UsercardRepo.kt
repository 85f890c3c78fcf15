/*
 * Loads the data for a user card in two stages and reports it through a callback. load first
 * serves any UI state kept in CardCache. It then starts loadCardAsync on a worker task, which
 * reads the contact from local storage, plus the team and member for group queries, and hands them
 * to onCacheLoaded on the main thread. Unless that cached data is enough, it then fetches team,
 * member and contact from the network and hands them to onNetLoaded. The anonymous LoadCallback in
 * load keeps the card and the stored team and member between the two stages and turns them into
 * Callback calls, and cancellation of the returned task is checked between steps.
 */
package com.im.contact.ui.usercard

import android.text.TextUtils
import android.util.LruCache
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.chat.group.GroupPermissionManager
import com.im.chat.group.model.IMTeam
import com.im.chat.group.model.IMTeamMember
import com.im.chat.group.util.GroupMemberUtils
import com.im.common.ktx.awaitResult
import com.im.common.ktx.runWork
import com.im.common.network.tcp.TcpClient
import com.im.contact.ContactManager
import com.im.contact.ContactUpdateComparator
import com.im.contact.GroupManager
import com.im.contact.model.ContactBean
import com.im.contact.utils.ContactUtils
import com.im.main.CurrentUser
import im.ContactRequest
import im.User

/**
 * 加载名片数据
 */
object UsercardRepo {

    /**
     * Results of load: onCached can fire several times, once for the state kept in CardCache and
     * again after each applyCard. onLoaded hands over the card object, or null if none could be
     * built. The shown paths finish with onError, whose null argument means there is no error
     * message.
     */
    interface Callback {
        fun onError(error: String?)

        fun onCached(card: Usercard.UIState)

        fun onLoaded(card: Usercard?)
    }

    /**
     * 匿名群员数据不完整，查找群成员表中相同 realUserId 的群成员进行修复
     */
    private fun fixTeamMember(source: IMTeamMember, teamDb: IMTeam?): IMTeamMember {
        // Returns source unchanged when there is no team or no member in it with the same
        // realUserId. Otherwise it copies the deletion flag, tid, uid and realUserId from the
        // found member onto source in place.
        teamDb ?: return source
        val target = GroupMemberUtils.findMemberByUid(teamDb, source.realUserId) ?: return source
        source.isDeleted = target.isDeleted
        // A failure while copying is only logged, and source is still returned.
        try {
            source.setTid(target.tid.toInt())
            source.uid = target.uid
            source.realUserId = target.realUserId
            LogUtils.debug(
                "BF109",
                "fix anonymous teamMember, teamNick=${source.teamNick}, nick=${source.nick}, tId=${source.tid}, uid=${source.uid}, rId=${source.realUserId}"
            )
        } catch (e: Exception) {
            LogUtils.errorWithThrowable("BF109_Usercard", "fixIMTeamMember", e)
        }
        return source
    }

    /**
     * Two-stage contract used inside this object; loadCardAsync delivers each of these calls on
     * the main thread.
     */
    private interface LoadCallback {
        // 已从本地缓存加载数据
        fun onCacheLoaded(bean: ContactBean?, team: IMTeam?, member: IMTeamMember?)

        // 已从网络加载到数据
        fun onNetLoaded(
            bean: ContactBean?,
            team: IMTeam?,
            member: IMTeamMember?,
            contactRequest: ContactRequest?,
            error: String?
        )

        fun onCancelled()
    }

    /**
     * Runs its body on the task created by runWork and returns that task's handle; refreshByNet
     * forces the network stage even when a local contact was found.
     */
    private fun loadCardAsync(
        query: Usercard.UsercardQuery,
        refreshByNet: Boolean,
        callback: LoadCallback
    ) = runWork {
        // Once the task is being cancelled, reports it through onCancelled on the main thread.
        // Callers return right after a true result, so no further stage callbacks follow.
        fun cancelLoad(work: TaskRunner.TaskCallback, callback: LoadCallback): Boolean {
            if (work.isCanceling()) {
                if (ApplicationUtil.isMainThread()) {
                    callback.onCancelled()
                } else {
                    ApplicationUtil.runOnMain { callback.onCancelled() }
                }
                return true
            }
            return false
        }

        // Fetches the contact and passes it, with the given team and member, to onNetLoaded on the
        // main thread. It then pushes differences against the locally read bean to other stores.
        fun loadContactBeanFromNet(
            account: Long,
            tid: Long,
            contactBeanDb: ContactBean?,
            callback: LoadCallback,
            teamDb: IMTeam?,
            memberDb: IMTeamMember?
        ) {
            loadContactFromNet(account, tid) { bean, request, error ->
                if (ApplicationUtil.isMainThread()) {
                    callback.onNetLoaded(bean, teamDb, memberDb, request, error)
                } else {
                    ApplicationUtil.runOnMain {
                        callback.onNetLoaded(bean, teamDb, memberDb, request, error)
                    }
                }
                if (bean != null) {
                    // A change mask of -1 counts as every field changed. Photo bits update the
                    // recent group member photos, name bits update their nicknames, and any
                    // positive mask or -1 reposts the user info through ContactManager.
                    val compare = ContactUpdateComparator.getChangeMask(contactBeanDb, bean)
                    if (compare === -1 ||
                        ContactUpdateComparator.hasField(compare, ContactUpdateComparator.Field.Photo)
                    ) {
                        GroupManager.getInstance().updateRecentGroupMemberPhoto(account, bean)
                    }
                    if (compare === -1 ||
                        ContactUpdateComparator.hasField(compare, ContactUpdateComparator.Field.Name)
                    ) {
                        GroupManager.getInstance()
                            .updateRecentGroupMemberNick(account, bean.contactIdL, bean.nick)
                    }
                    if (compare === -1 || compare > 0) {
                        ContactManager.getInstance(account).postRequestUserInfo(bean)
                    }
                }
            }
        }

        // Checked before anything else, so a task cancelled before it starts does no storage
        // reads.
        if (cancelLoad(this, callback)) return@runWork

        var tid = query.tid
        val account = query.accountId
        // refId is -1 when it is missing or not a number, so a group query with refId "abc" gives
        // -1 and loads no team data.
        val refId = query.refId?.toLongOrNull() ?: -1
        val isGroup = query.isGroup
        val loadTeamInfo = isGroup && refId != -1.toLong()
        var contactBeanDb: ContactBean? = null
        var imTeamDb: IMTeam? = null
        var memberDb: IMTeamMember? = null
        LogUtils.info(
            "BF109",
            "load query=$query start, refresh by net: ${refreshByNet}, load team info enable: ${loadTeamInfo}"
        )
        try {
            // 获取群名片信息，用于默认显示
            if (loadTeamInfo) {
                // The permission query is awaited only when the network is available; otherwise
                // the team and member come straight from storage.
                if (NetworkUtils.isAvailable()) {
                    if (cancelLoad(this, callback)) return@runWork
                    // 等待私聊权限查询回调后再继续
                    awaitResult<Any> { latch ->
                        GroupPermissionManager.getInstance()
                            .isMemberPrivateModeIgnoreRoleAsync(
                                account,
                                refId.toInt(),
                                tid.toInt(),
                                false
                            ){
                                latch.consume(Unit)
                            }
                    }

                }
                imTeamDb = GroupManager.getInstance().getGroupWithOption(
                    account, refId, false
                )
                memberDb = GroupManager.getInstance()
                    .getGroupMemberWithOption(account, refId, tid, true)
                // An anonymous member carries the real user id, and tid switches to it so the
                // contact lookup and the network stage use the real user. For example, query tid
                // 500 with realUserId 42 reads contact 42.
                if (memberDb != null && memberDb.realUserId > 0) {
                    tid = memberDb.realUserId.toLong()
                }
            }
            // The current user and one fixed id get beans built by ContactUtils instead of a
            // database read.
            contactBeanDb = when (tid) {
                CurrentUser.getUserId() -> ContactUtils.createSelfContactBean(account)
                -20600L -> ContactUtils.createStorageContactBean(account)
                else -> ContactManager.getInstance(account).getContactWithDbRead(tid)
            }
            if (ApplicationUtil.isMainThread()) {
                callback.onCacheLoaded(contactBeanDb, imTeamDb, memberDb)
            } else {
                ApplicationUtil.runOnMain {
                    callback.onCacheLoaded(contactBeanDb, imTeamDb, memberDb)
                }
            }
        } catch (e: Exception) {
            // A storage failure is only logged, so onCacheLoaded may not be sent, and the load
            // goes on to the network stage with whatever was read before the failure.
            LogUtils.errorWithThrowable("BF109", "failed to load from cache", e)
        }

        // Mirrors endsHere in load: the network stage is skipped only if tid was not switched, a
        // local contact exists and no refresh was asked. In the 500 to 42 example the network
        // stage still runs.
        if (tid == query.tid && contactBeanDb != null && !refreshByNet) {
            // 不需要从网络获取最新数据时直接返回
            LogUtils.verbose("BF109", "finish load, ignore refresh by net")
            return@runWork
        }

        if (cancelLoad(this, callback)) return@runWork
        // 请求联系人和群成员网络信息
        if (loadTeamInfo
            && TcpClient.getInstance(account).connectState === TcpClient.ConnectState.connected
        ) {
            LogUtils.verbose("BF109", "start load team info")
            // Waits for the group callback; an error yields a null team, which leaves
            // fixTeamMember nothing to search and returns the member as it is.
            val managedImTeam = awaitResult<IMTeam?> { latch ->
                GroupManager.getInstance().getGroupLocalAndNet(
                    account, refId, false,
                    object : GroupManager.GroupInfoCallback<Any>() {
                        override fun onGroupInfoGetError(error: String?) {
                            LogUtils.warn("BF109", "on group info get error: $error")
                            latch.consume(null)
                        }

                        override fun onGroupInfoGetSuccess(team: IMTeam?, `object`: Any?) {
                            LogUtils.verbose("BF109", "on group info get success")
                            latch.consume(team)
                        }

                    })
            }
            LogUtils.verbose("BF109", "start load group members")
            // Asks for the single member tid, already switched to the real user when anonymous.
            // Success and error both continue to the contact fetch, so onNetLoaded is reached
            // either way.
            GroupManager.getInstance().getGroupMembers(account, refId, listOf(tid), null,
                false, object : GroupManager.MembersLoadCallback() {
                    override fun onSuccess(
                        memberList: List<IMTeamMember>?,
                        notFoundList: List<User>?,
                        o: Any?
                    ) {
                        LogUtils.verbose("BF109", "on get group members success")
                        val member = memberList?.firstOrNull()

                        // Only members carrying a real user id are repaired against the freshly
                        // loaded team.
                        val target = if (member != null &&
                            member.realUserId > 0
                        ) {
                            fixTeamMember(member, managedImTeam)
                        } else {
                            member
                        }
                        loadContactBeanFromNet(
                            account, tid, contactBeanDb, callback,
                            managedImTeam, target
                        )
                    }

                    override fun onError(s: String?, o: Any?) {
                        LogUtils.warn("BF109", "on get group members error: $s")
                        loadContactBeanFromNet(
                            account, tid, contactBeanDb, callback,
                            managedImTeam, null
                        )
                    }
                })
        } else {
            loadContactBeanFromNet(account, tid, contactBeanDb, callback, null, null)
        }
    }

    /**
     * 从网络获取ContactBean，结果通过回调返回
     */
    private fun loadContactFromNet(
        account: Long,
        contactId: Long,
        callback: (ContactBean?, ContactRequest?, String?) -> Unit
    ) {
        LogUtils.verbose("BF109", "load contactBean from net, uid=$account, tid=$contactId")
        // Tries getUserInfo first. Only an error whose text equals the contact_not_found resource
        // falls back to loadContactsByIds; any other error goes straight to the callback with a
        // null bean and request.
        ContactManager.getInstance(account).getUserInfo(contactId, false,
            object : ContactManager.ContactLoadCallback<Any>() {
                override fun onError(error: String?) {
                    LogUtils.verbose("BF109", "load contactBean from net by getUserInfo failed, error=$error")
                    /**
                     * getUserInfo 提示联系人不存在时，改用 getContactInfoList 再次获取
                     */
                    if (TextUtils.equals(error, ApplicationUtil.getResString(R.string.contact_not_found))) {
                        ContactManager.getInstance(account).loadContactsByIds(account, listOf(contactId.toInt()),
                            null, false, object : ContactManager.ContactBatchCallback {
                                override fun onError(s: String?, o: Any?) {
                                    LogUtils.verbose("BF109", "load contactBean from net by getContactInfoList failed, error=$s")
                                    callback(null, null, s)
                                }

                                override fun onResult(beans: List<ContactBean>?, o: Any?) {
                                    LogUtils.verbose("BF109", "load contactBean from net success")
                                    // The first bean of the batch is taken, and the extra result
                                    // object counts as a contact request only when it is a
                                    // ContactRequest.
                                    callback(beans?.firstOrNull(), if (o is ContactRequest) o else null, null)
                                }
                            })
                    } else {
                        callback(null, null, error)
                    }
                }

                override fun onLoaded(bean: ContactBean?, obj: Any?) {
                    LogUtils.verbose("BF109", "load contactBean from net success")
                    callback(bean, if (obj is ContactRequest) obj else null, null)
                }
            })
    }

    /**
     * Keeps the UI state of up to five recent queries, keyed by query equality, and drops the
     * least recently used entry first.
     */
    object CardCache {
        private val cache = LruCache<Usercard.UsercardQuery, Usercard.UIState>(5)

        operator fun get(query: Usercard.UsercardQuery): Usercard.UIState? = cache.get(query)

        fun put(card: Usercard.UIState?) {
            // A null state is ignored rather than stored.
            card ?: return
            cache.put(card.query, card)
        }
    }

    fun load(
        query: Usercard.UsercardQuery,
        input: Usercard?,
        refreshByNet: Boolean,
        callback: Callback
    ): TaskRunner.TaskCallback {
        // Any state stored for this query is emitted at once on the calling thread, before the
        // worker task starts.
        val cachedState = CardCache.get(query)?.also {
            callback.onCached(it)
        }
        return loadCardAsync(query, refreshByNet, object : LoadCallback {
            // card, cachedTeam and cachedMember carry the storage stage's result into onNetLoaded,
            // which runs later on the same main thread.
            private var card: Usercard? = null
            private var cachedTeam: IMTeam? = null
            private var cachedMember: IMTeamMember? = null

            // Rebuilds target's state together with the state taken from CardCache, then emits the
            // resulting uiState, if any, through onCached.
            private fun applyCard(target: Usercard, refresh: Boolean) {
                target.refresh(refresh, cachedState)
                target.uiState?.also {
                    callback.onCached(it)
                }
            }

            override fun onCacheLoaded(bean: ContactBean?, b1: IMTeam?, c1: IMTeamMember?) {
                LogUtils.debug(
                    "BF109",
                    "load from cache, contactBean=${bean?.displayName}, imTeam=${b1?.name}, member= ${c1?.nick}-${c1?.teamNick}"
                )
                // The network stage is skipped only for a local contact, no refresh and an unswitched tid.
                val endsHere = bean != null && !refreshByNet &&
                    !(c1 != null && c1.realUserId > 0 && c1.realUserId.toLong() != query.tid)
                if (bean != null) {
                    // A card supplied by the caller is reused and filled instead of a new one
                    // being created.
                    card = (input ?: Usercard(query, bean)).apply {
                        contactBean = bean
                        team = b1
                        member = c1
                    }
                }
                card?.also {
                    cachedTeam = b1
                    cachedMember = c1
                    // The refresh flag given to Usercard.refresh is the inverse of refreshByNet
                    // here, while onNetLoaded always passes true.
                    applyCard(it, !refreshByNet)
                    callback.onLoaded(it)
                    // When the network stage is skipped, onError(null) ends the load here.
                    if (endsHere) {
                        callback.onError(null)
                    }
                } ?: if (endsHere) {
                    callback.onLoaded(null)
                    callback.onError(null)
                } else {
                    // Without a local contact, team and member are still kept so a network result
                    // without team data can fall back to them.
                    cachedTeam = b1
                    cachedMember = c1
                }
            }

            override fun onCancelled() {
                // Cancellation is reported as onError with no message, ending the load for the
                // caller.
                callback.onError(null)
            }

            override fun onNetLoaded(
                bean: ContactBean?,
                team: IMTeam?,
                member: IMTeamMember?,
                request: ContactRequest?,
                error: String?
            ) {
                if (query.isGroup) {
                    LogUtils.debug(
                        "BF109",
                        "load from net, imTeam=${team?.name}, member= ${member?.nick}-${member?.teamNick}"
                    )
                }
                LogUtils.debug(
                    "BF109",
                    "load from net, contactBean=${bean?.displayName}, contactRequest=${request?.state}(desc=${request?.desc})"
                )
                if (bean != null) {
                    // A card first created here is announced once through onLoaded; later network
                    // beans only replace its contact.
                    if (card == null) {
                        card = input ?: Usercard(query, bean)
                        callback.onLoaded(card)
                    }
                    card!!.contactBean = bean
                }
                card?.run {
                    // A null team or member from the network, as when TCP is not connected or the
                    // member query failed, keeps the ones read from storage.
                    this.team = team ?: cachedTeam
                    this.member = member ?: cachedMember
                    this.request = request
                    applyCard(this, true)
                } ?: callback.onLoaded(null)
                // Called at the end of every network stage, with null after a successful fetch.
                callback.onError(error)
            }
        })
    }
}
