/*
 * Backs a user card screen: it builds a query from an intent, loads a Usercard through
 * UsercardRepo, and publishes UI state, a loading flag and toast text through LiveData. init must
 * run first, because query is lateinit and nearly every method reads queryId, while usercard is
 * set only once a load delivers a card, so the action methods expect a loaded card. After a load
 * ends, a FocusObserver subscribes to EventBus events and conversation listeners for the shown
 * contact and reloads the card when they fire; last-seen updates are instead written into the
 * current state. finish sets the finished flag so late callbacks are dropped, and releases the
 * observer and the pending request.
 */
package com.im.contact.ui.usercard

import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zenlenix.CallbackUtils
import com.zenlenix.database.Conversation
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.EventBus
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.chat.group.GroupPermissionManager
import com.im.chat.group.constant.TeamMemberType
import com.im.chat.group.model.IMTeamMember
import com.im.chat.group.model.TeamMemberInfo
import com.im.chat.group.util.GroupMemberUtils
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.MessageTarget
import com.im.chat.recent.observer.DialogChangeListeners
import com.im.common.ktx.EventCompat
import com.im.contact.ContactManager
import com.im.contact.ContactSourceHelper
import com.im.contact.GroupManager
import com.im.contact.model.ContactBean
import com.im.model.ServerData.ErrorUtils

import im.ContactRequest
import im.UserLastSeen
import im.UserReferer

class UserCardViewModel : ViewModel() {

    /**
     * Parsed from the intent by init; its accountId becomes queryId, which selects the per-account
     * manager instances.
     */
    private lateinit var query: Usercard.UsercardQuery

    /**
     * Set by init so that the next onResume does nothing; every later resume may reload.
     */
    private var skipNextLoad = false
    /**
     * Replaced each time onLoaded receives a non-null card; any accessor that reads it throws
     * before the first successful load.
     */
    private lateinit var usercard: Usercard
    /**
     * Holds at most one observer, for the contact of the card that was last loaded.
     */
    private var focusObserver: FocusObserver? = null
    /**
     * Handle returned by UsercardRepo.load; it is cancelled before a new load and on release, and
     * is cleared when the load reports onError.
     */
    private var pendingRequest: TaskRunner.TaskCallback? = null

    private val uiStateLive = MutableLiveData<Usercard.UIState>()
    val uiState: LiveData<Usercard.UIState> = uiStateLive

    private val loadingLive = MutableLiveData<Boolean>()
    val loadingState: LiveData<Boolean> = loadingLive

    private val toastLive = MutableLiveData<String?>()
    val toastState: LiveData<String?> = toastLive

    /**
     * Set by finish and cleared by init; asynchronous callbacks check it so that results arriving
     * after the page closes are ignored.
     */
    private var finished = false
    /**
     * True only when a load returned no card while an earlier card was already held.
     */
    var isNotFound = false
        private set

    /**
     * Collects contact ids from CTT-DEL-FRIEND payloads and keeps growing until release clears it.
     */
    private val focusedContactIds = HashSet<Long>()
    /**
     * Mirrors the last value pushed to loadingLive, while loadInProgress blocks overlapping calls
     * to loadUserCard.
     */
    private var loading = false
    private var loadInProgress = false

    /**
     * The old observer is unregistered before the new one subscribes because both share the same
     * observerId. Reversing the order would unsubscribe the new observer's keys as well.
     */
    @Synchronized
    private fun replaceFocusObserver(contactId: Long) {
        focusObserver?.unregisterObservers()
        focusObserver = FocusObserver(contactId).also { it.registerObservers() }
    }

    /**
     * False is always pushed, but true is pushed only on a change from not loading. Two starts in
     * a row therefore emit true once, and the first stop clears it.
     */
    private fun updateLoading(isLoading: Boolean) {
        if (!isLoading) {
            loadingLive.value = false
        } else {
            if (loading) return
            loadingLive.value = true
        }
        loading = isLoading
    }

    /**
     * Custom text takes priority over the error code. A null code with empty text only hides the
     * loading indicator.
     */
    private fun showError(error: Int?, custom: String?) {
        updateLoading(false)
        if (!TextUtils.isEmpty(custom)) {
            toastLive.value = custom
            return
        }
        if (error == null) return
        // 6106 is reported as the anti-harassment restriction
        if (error == 6106) {
            // The toast carries the enum constant's name rather than a resolved resource string.
            toastLive.value = im.Error.ANTI_HARASS.name
        } else {
            toastLive.value = ErrorUtils.getErrorTipStrRes(error)
        }
    }

    /**
     * Called by both init and finish. It detaches listeners, stops the in-flight load, forgets
     * deleted-contact ids and hides the indicator.
     */
    private fun release() {
        focusObserver?.unregisterObservers()
        focusObserver = null
        pendingRequest?.cancel()
        focusedContactIds.clear()
        loadingLive.value = false
    }

    /**
     * Asks ContactManager whether the contact is on the blacklist, and reloads with an indicator
     * only when the answer is yes.
     */
    fun checkBlacklistState() {
        ContactManager.getInstance(queryId).reportContact(contactId, true) { isInBlacklist ->
            if (isInBlacklist) {
                loadUserCard(true)
            }
        }
    }

    /**
     * Rejects adding oneself and the restricted group case before any request is sent. The source
     * name is derived from the referer type's number, and the related id is passed as a string.
     */
    fun addContact(callback: CallbackUtils.Callback2<Boolean?>) {
        if (usercard.isSameUser()) {
            showError(null, ApplicationUtil.getResString(R.string.contact_add_self_forbidden))
            return
        }
        if (isRestricted) {
            showError(6106, null)
            return
        }
        updateLoading(true)
        val referer = usercard.userReferer
        val source = ContactSourceHelper.toSourceName(referer.getType().getNumber())
        val relatedId = referer.getRelatedId().toString()

        ContactManager.getInstance(queryId).addContact(queryId, contactId, source, relatedId,
            false, null, object : ContactManager.AddContactCallback {
                override fun onSuccess(contactBean: ContactBean?, data: Any?) {
                    updateLoading(false)
                    // The indicator is hidden before the finished check, so it is cleared even
                    // when the page has already closed.
                    if (finished) return
                    // The caller receives true only when the response data is the Boolean true;
                    // any other data gives false.
                    val needClosePage = data is Boolean && data
                    loadUserCard(true)
                    callback.onCallBack(needClosePage)
                }

                override fun onError(errorCode: Int, errorMsg: String?, isTip: Boolean, data: Any?) {
                    updateLoading(false)
                    if (finished) return
                    if (isTip) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showError(null, errorMsg)
                        }
                    } else {
                        // Null tells the caller that the failure was not shown as a toast.
                        callback.onCallBack(null)
                    }
                }
            })
    }

    fun finish() {
        LogUtils.debug(TAG, "UserCardViewModel:finish")
        finished = true
        release()
    }

    /**
     * Account id taken from the query; it keys ContactManager, ConversationRouter and event
     * filtering.
     */
    val queryId: Long
        get() = query.accountId

    fun getContact(): ContactBean = usercard.contactBean

    val contactId: Long
        get() = usercard.fixedContactId

    fun getContactRequest(): ContactRequest? = usercard.request

    fun getTeamId(): Long = usercard.query.parsedRefId

    fun getTeamMember(): IMTeamMember? = usercard.member

    /**
     * Checks the blacklist first, then restriction. The target is the contact with the referer's
     * related id and type 0, unless getTeamId() is at least 0; for example, a team id of 0 still
     * selects type 2 with refId 0.
     */
    fun openConversation(callback: CallbackUtils.Callback2<Conversation?>) {
        if (getContact().isInBlackList) {
            showError(null, ApplicationUtil.getResString(R.string.new_inputpanel_black))
            return
        }
        if (isRestricted) {
            showError(6106, null)
            return
        }
        var refId = usercard.userReferer.getRelatedId().toLong()
        var type = 0
        if (getTeamId() >= 0L) {
            refId = getTeamId()
            type = 2
        }
        ConversationRouter.getInstance(queryId).queryConversationByTarget(
            MessageTarget(contactId, refId, type), false
        ) { conversation, error ->
            if (conversation != null) {
                CallbackUtils.call(callback, conversation)
            } else if (error != null && error > 0) {
                showError(error, null)
            } else {
                showError(null, ApplicationUtil.getResString(R.string.chat_net_NOT_FOUND))
            }
        }
    }

    fun getConversation(): Conversation? = usercard.conversationState

    /**
     * May be null; FocusObserver attaches conversation listeners only when this id is non-empty.
     */
    fun getConversationId(): String? {
        val conversation = usercard.conversationState
        return conversation?.getNormalizedDialogId()
    }

    fun getReferer(): UserReferer = usercard.userReferer

    /**
     * True for any id reported in a delete-friend event since the last release.
     */
    fun isContactFocused(contactId: Long): Boolean = focusedContactIds.contains(contactId)

    /**
     * Always false outside group queries. In a group it is true when either the member's private
     * mode or the group's private mode is set.
     */
    val isRestricted: Boolean
        get() {
            if (!query.isGroup) return false
            val isPrivate = GroupPermissionManager.getInstance()
                .isMemberPrivateModeIgnoreRole(queryId, getTeamId().toInt(), contactId.toInt())
            val isRestricted = GroupPermissionManager.getInstance()
                .isGroupPrivateMode(queryId, getTeamId().toInt())
            return isPrivate || isRestricted
        }

    /**
     * Only one load may run at a time. The previous card's state is marked as loaded, and the
     * previous card is passed to the repository together with showLoading.
     */
    fun loadUserCard(showLoading: Boolean) {
        if (loadInProgress) {
            LogUtils.warn(TAG, "skip load when is loading")
            return
        }
        if (::usercard.isInitialized) {
            val state = usercard.uiState
            if (state != null) state.loaded = true
        }
        loadInProgress = true
        pendingRequest?.cancel()
        updateLoading(true)

        // Logs the location of the caller so that the trigger of each reload can be traced.
        LogUtils.warn(TAG, "${EventCompat.getCallerLocation(1)} load usercard for $query")

        pendingRequest = UsercardRepo.load(
            query,
            if (::usercard.isInitialized) usercard else null,
            showLoading,
            object : UsercardRepo.Callback {

                override fun onCached(state: Usercard.UIState) {
                    // A cached state for a different query is dropped, for example after init has
                    // replaced the query.
                    if (state.query != query) return
                    uiStateLive.value = state
                }

                // Only stores the card; loadInProgress stays set until onError runs.
                override fun onLoaded(card: Usercard?) {
                    LogUtils.debug(TAG, "on Usercard created: $card")
                    updateLoading(false)
                    // A null card shows the not-found tag as a toast and keeps any previous
                    // usercard, which is then reported as not found.
                    if (card == null) {
                        // On a first load that returns no card, usercard stays uninitialized and
                        // isNotFound stays false.
                        isNotFound = ::usercard.isInitialized
                        showError(null, CONTACT_NOT_FOUND_TAG)
                        return
                    }
                    usercard = card
                }

                // Logged as the end of the load. It clears pendingRequest and loadInProgress, and
                // creates an observer when none exists or when the card's contact differs from the
                // observed one. An empty message produces no toast.
                override fun onError(message: String?) {
                    LogUtils.debug(TAG, "on Usercard load finish: $message")
                    updateLoading(false)
                    if (!TextUtils.isEmpty(message)) {
                        showError(null, message)
                    }
                    if (::usercard.isInitialized && (focusObserver == null || focusObserver!!.getContactId() != contactId)) {
                        replaceFocusObserver(contactId)
                    }
                    pendingRequest = null
                    loadInProgress = false
                }
            }
        )
    }

    /**
     * Releases whatever the previous query had attached, re-enables callbacks and parses a new
     * query; no load starts here.
     */
    fun init(contactId: Long, intent: Intent?) {
        LogUtils.debug(TAG, "UserCardViewModel:onCreate")
        release()
        finished = false
        skipNextLoad = true
        query = Usercard.fromIntent(contactId, intent)
    }

    /**
     * After the skipped first resume, each resume reloads with an indicator unless one is already
     * showing.
     */
    fun onResume() {
        if (skipNextLoad) {
            skipNextLoad = false
        } else if (!loading) {
            loadUserCard(true)
        }
    }

    /**
     * On onUnblocked it shows the success text and reloads silently; on onError it shows the
     * failure text and does not reload.
     */
    fun removeFromBlacklist() {
        updateLoading(true)
        ContactManager.getInstance(queryId).unblockUser(
            queryId, getContact(), null, true,
            object : ContactManager.UnblockCallback {
                override fun onUnblocked(contactId: Long, success: Boolean, data: Any?) {
                    updateLoading(false)
                    if (finished) return
                    showError(null, ApplicationUtil.getResString(R.string.remove_blacklist_success))
                    loadUserCard(false)
                }

                override fun onError(errorMsg: String?) {
                    updateLoading(false)
                    if (finished) return
                    showError(null, ApplicationUtil.getResString(R.string.remove_blacklist_fail))
                }
            }
        )
    }

    /**
     * Sets the conversation's muted flag from isFocused, then recomputes silent from whether the
     * cached conversation is sticky-top. A missing conversation gives false.
     */
    fun updateFriendState(isFocused: Boolean) {
        updateLoading(true)
        ConversationRouter.getInstance(queryId).setMuted(
            getConversationId(), isFocused,
            object : CallbackUtils.ContextCallback<Any?, Boolean>(null) {
                override fun onValue(responseCode: Any?, note: Boolean?) {
                    if (finished) return
                    updateLoading(false)
                    usercard.uiState?.silent = ConversationRouter.getInstance(queryId)
                        .getConversation(getConversationId(), false)
                        ?.let { com.im.chat.recent.ConversationManager.isStickyTop(it) } == true
                }
            }
        )
    }

    fun setAdmin(isAdmin: Boolean) {
        val uiState = usercard.uiState
        // The member counts as admin when sortOrder equals the Manager type value. A request that
        // matches the current role returns without a call.
        val isCurrentlyAdmin = uiState != null && uiState.sortOrder == TeamMemberType.Manager.getValue()
        if (isAdmin == isCurrentlyAdmin) return

        updateLoading(true)
        GroupManager.getInstance().setGroupAdminDefaultRank(
            queryId, getTeamId().toInt(), contactId.toInt(),
            isAdmin, true, UserCardViewModel::class.java.simpleName,
            object : GroupManager.AdminCallback(*arrayOf<Any?>(isAdmin)) {
                override fun onSuccess(data: Long, retryData: Any?) {
                    if (finished) return
                    updateLoading(false)
                    val message = ApplicationUtil.getResString(R.string.update_success)
                    showError(null, message)

                    // Rereads the member so that sortOrder reflects the server result rather than
                    // the requested role.
                    val member = GroupManager.getInstance().getGroupMemberWithOption(
                        queryId,
                        usercard.query.parsedRefId,
                        usercard.fixedContactId,
                        false
                    )
                    if (member != null) {
                        val state = usercard.uiState
                        state?.sortOrder = member.getMemberType()
                    }

                    if (usercard.member != null) {
                        val teamMemberInfo = TeamMemberInfo(
                            getTeamId().toInt(), contactId.toInt(),
                            usercard.member!!.getMemberType()
                        )
                        // Posts the same event name that FocusObserver subscribes to in group
                        // queries, carrying the team, contact and member type.
                        AppEventPoster.postEventWithFields(
                            queryId,
                            "GROUP-SET_ADMIN-MANUALLY",
                            teamMemberInfo,
                            UserCardViewModel::class.java.simpleName,
                            null
                        )
                    }
                }

                override fun onError(errorMsg: String?) {
                    LogUtils.error(TAG, "setAdmin onGroupAdminsSetError error $errorMsg")
                    updateLoading(false)
                    showError(null, ApplicationUtil.getResString(R.string.str_option_fail))
                    // The failure toast is followed by a silent reload so that the card shows the
                    // stored role again.
                    loadUserCard(false)
                }
            }
        )
    }

    /**
     * Listens for one contact. Every conversation-listener callback reloads the card without an
     * indicator, whatever dialog id or value it receives.
     */
    private inner class FocusObserver(private val contactId: Long) :
        EventBus.EventCallback,
        DialogChangeListeners.ScreenShotListener,
        DialogChangeListeners.ArchiveListener,
        DialogChangeListeners.TopicUnreadMutedListener,
        DialogChangeListeners.ReactedListener,
        DialogChangeListeners.MessageLimitListener {

        /**
         * Built from a class key plus this view model's hash code, so every FocusObserver of one
         * view model gets an equal id.
         */
        private val observerId: String = EventBus.makeKey(
            UserCardViewModel::class.java, "registerEventObserver"
        ) + this@UserCardViewModel.hashCode()

        override fun onScreenShotEnableChanged(dialogId: String, screenShotEnable: Boolean) {
            loadUserCard(false)
        }

        override fun onArchiveChanged(dialogId: String, isArchived: Boolean) {
            loadUserCard(false)
        }

        override fun onTopicUnreadMutedChanged(dialogId: String, isMuted: Boolean) {
            loadUserCard(false)
        }

        override fun onReacted(dialogId: String, isReacted: Boolean) {
            loadUserCard(false)
        }

        override fun onMessageLimitChanged(dialogId: String, oldLimit: Int, newLimit: Int) {
            loadUserCard(false)
        }

        fun getContactId(): Long = contactId

        /**
         * For another user, it subscribes to global contact events and id-prefixed update events,
         * plus the owner and admin events in group queries. For the account's own card (contactId
         * equal to queryId), it subscribes only to photo and user-info events.
         */
        fun registerObservers() {
            val eventBus = EventBus.getInstance()
            if (contactId != queryId) {
                if (query.isGroup) {
                    eventBus.subscribe("GROUP-TRANSFER-OWNER-SHIP-MANUALLY", observerId, false, this)
                    eventBus.subscribe("GROUP-SET_ADMIN-MANUALLY", observerId, false, this)
                }
                eventBus.subscribe("MACALL-ENABLE-UPDATE", observerId, false, this)
                eventBus.subscribe("CTT-DEL-FRIEND", observerId, false, this)
                eventBus.subscribe("CTT-ADD-FRIEND", observerId, false, this)
                eventBus.subscribe("CTT-ADD-BLL", observerId, false, this)
                eventBus.subscribe(contactId.toString() + "-CTT-UPDT-PHOTO", observerId, false, this)
                eventBus.subscribe(contactId.toString() + "-CTT-UPDT-OL-STATE", observerId, false, this)
                eventBus.subscribe(contactId.toString() + "-CTT-UPDT-NAME", observerId, false, this)
                eventBus.subscribe(contactId.toString() + "-CTT-UPDT-USER-STATUS", observerId, false, this)
                eventBus.subscribe(contactId.toString() + "CTT-UPDT-SCAM", observerId, false, this)
                eventBus.subscribe(contactId.toString() + "-CTT-UPDT-FOCUS-UNTIL", observerId, false, this)
            } else {
                eventBus.subscribe("USER_UPDATE_PHOTO", observerId, false, this)
                eventBus.subscribe("user_info_updated", observerId, false, this)
            }
            if (!TextUtils.isEmpty(getConversationId())) {
                ConversationRouter.getInstance(queryId).addDialogListener(getConversationId(), false, this)
                ConversationRouter.getInstance(queryId).addTypeListener("All", getConversationId(), this)
            }
        }

        /**
         * Unsubscribes every key from both branches of registerObservers, whichever branch was
         * used. The conversation id is read from the current card at call time.
         */
        fun unregisterObservers() {
            val eventBus = EventBus.getInstance()
            eventBus.unsubscribe("GROUP-TRANSFER-OWNER-SHIP-MANUALLY", observerId)
            eventBus.unsubscribe("GROUP-SET_ADMIN-MANUALLY", observerId)
            eventBus.unsubscribe("MACALL-ENABLE-UPDATE", observerId)
            eventBus.unsubscribe("CTT-DEL-FRIEND", observerId)
            eventBus.unsubscribe("CTT-ADD-FRIEND", observerId)
            eventBus.unsubscribe("CTT-ADD-BLL", observerId)
            eventBus.unsubscribe(contactId.toString() + "-CTT-UPDT-PHOTO", observerId)
            eventBus.unsubscribe(contactId.toString() + "-CTT-UPDT-OL-STATE", observerId)
            eventBus.unsubscribe(contactId.toString() + "-CTT-UPDT-NAME", observerId)
            eventBus.unsubscribe(contactId.toString() + "-CTT-UPDT-USER-STATUS", observerId)
            eventBus.unsubscribe(contactId.toString() + "CTT-UPDT-SCAM", observerId)
            eventBus.unsubscribe(contactId.toString() + "-CTT-UPDT-FOCUS-UNTIL", observerId)
            eventBus.unsubscribe("USER_UPDATE_PHOTO", observerId)
            eventBus.unsubscribe("user_info_updated", observerId)

            if (!TextUtils.isEmpty(getConversationId())) {
                ConversationRouter.getInstance(queryId).removeDialogListener(getConversationId(), false, this)
                ConversationRouter.getInstance(queryId).removeTypeListener("All", getConversationId(), this)
            }
        }

        /**
         * Ignored after finish. Only events whose delay equals queryId are handled, and the target
         * is read as the event name.
         */
        @Throws(InterruptedException::class)
        override fun onEvent(event: EventBus.Event) {
            if (finished) return
            val eventName = event.target as String
            if (!TextUtils.isEmpty(eventName) && event.delay == queryId) {
                // Records the deleted ids, then reloads only when the shown contact is among them.
                if (eventName == "CTT-DEL-FRIEND") {
                    val contacts = event.payload
                    if (contacts !is List<*>) return
                    for (bean in contacts) {
                        focusedContactIds.add((bean as ContactBean).getContactIdL())
                    }
                    if (!focusedContactIds.contains(getContact().getContactIdL())) return
                } else if (eventName.contains("-CTT-UPDT-OL-STATE")) {
                    // Last-seen updates are applied in place instead of reloading the card
                    val lastSeen = event.payload as UserLastSeen
                    // Anonymous queries, the user's own card, bot or certified contacts and
                    // deleted users never get last-seen updates.
                    if (usercard.isAnonymousQuery()) return
                    if (usercard.isSameUser()) return
                    if (getContact().isBotOrCertified()) return
                    if (getContact().isUserDeleted) return

                    try {
                        val oldLastSeen = usercard.uiState?.lastSeenField?.get()
                        // An event equal to the stored value does nothing, which avoids redundant
                        // writes.
                        if (oldLastSeen == lastSeen) {
                            LogUtils.verbose(TAG, "skip update by same last seen event")
                            return
                        }

                        val teamId = getTeamId()
                        // Only a positive team id updates the group member cache, whereas
                        // openConversation treats 0 as a team.
                        if (teamId > 0) {
                            GroupMemberUtils.updateMemberLastSeen(queryId, teamId, this@UserCardViewModel.contactId, lastSeen)
                        }

                        // The state is written only when the card shows actions; the group cache
                        // above is updated either way.
                        if (usercard.showActions) {
                            usercard.uiState?.lastSeenField?.set(lastSeen)
                            LogUtils.verbose(
                                TAG,
                                "last seen update from " + (oldLastSeen?.getType()) +
                                        " to " + lastSeen.getType()
                            )
                        }
                    } catch (e: Exception) {
                        return
                    }
                    return
                }
                // Every other accepted event triggers a reload without an indicator.
                LogUtils.info(TAG, "on event: $eventName")
                loadUserCard(false)
            }
        }

        override fun onObserverException(error: String) {}
    }

    companion object {
        private const val TAG = "BF109_Usercard"

        /**
         * The value includes the time at which the companion is initialized, so it differs between
         * process runs. showError pushes it as toast text when no card is found, letting observers
         * match the toast against this field.
         */
        @JvmField
        val CONTACT_NOT_FOUND_TAG = "CONTACT_NOT_FOUND" + System.currentTimeMillis()
    }
}
