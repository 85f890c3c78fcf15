/*
 * Wraps two kinds of incoming request, a contact request and a request to join a group, behind one
 * data-bound model that a list item can show and act on. The sealed base holds the observable
 * display state (name, source remark, scam flag), and refresh() fills it from the requester, the
 * contact record and the subtype's loadSource; displayLabel is rebuilt from displayName and
 * isScam. Each subclass maps its payload onto requester, updateTime, message and the handled and
 * can-handle state. Each subclass also implements handle() as an extension on the calling screen,
 * so it can launch screens or set results. Until refresh() runs, displayName is empty and remark
 * is null.
 */
package com.im.contact.model

import android.app.Activity
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

import com.zenlenix.CallbackUtils
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.chat.group.GroupOperationCallbacks
import com.im.chat.group.model.IMTeam
import com.im.chat.group.util.GroupUtils
import com.im.common.activity.BaseUI
import com.im.common.ktx.awaitResult
import com.im.common.ktx.getColorRes
import com.im.common.ktx.getDimenPixelSize
import com.im.common.ktx.getStringFormatted
import com.im.common.ktx.startWork
import com.im.common.network.tcp.TcpClient
import com.im.contact.ContactManager
import com.im.contact.ContactSourceHelper
import com.im.contact.GroupManager
import com.im.contact.ui.ContactPrivacySettingActivity
import com.im.contact.view.RoundBackgroundSpan

import im.ContactRequest
import im.PendingGroupMember
import im.User
import im.group.HandlePendingGroupMembersReq

/**
 * uid picks the per-account instances, such as ContactManager and TcpClient, used by every call;
 * data is the raw request payload that the subclasses read from.
 */
sealed class Request<T>(val uid: Long, val data: T) : BaseObservable() {

    /** 显示名称 */
    @get:Bindable
    var displayName: String = ""
        set(value) {
            // Equal values return early, so no change notification fires; TextUtils.equals treats
            // two nulls as equal.
            if (TextUtils.equals(field, value)) {
                return
            }
            field = value
            // Both ids are raised on every real change; the second id is shared with the isScam
            // setter.
            notifyPropertyChanged(34)
            notifyPropertyChanged(47)
        }

    /** 来源描述 */
    @get:Bindable
    var remark: String? = null
        set(value) {
            if (TextUtils.equals(field, value)) {
                return
            }
            field = value
            notifyPropertyChanged(52)
        }

    @get:Bindable
    var isScam = false
        /**
         * Only refresh() sets this, by comparing suspiciousUntil with the server time.
         */
        private set(value) {
            if (field == value) {
                return
            }
            field = value
            notifyPropertyChanged(44)
            notifyPropertyChanged(47)
        }

    abstract val updateTime: Long

    abstract val requester: User

    val requesterId: Long get() = requester.userId.toLong()

    val bio: String? get() = requester.bio?.toStringUtf8()

    abstract val isHandled: Boolean

    abstract fun loadShortDesc(onShortDescLoad: (String?) -> Unit)

    abstract fun loadSource(onSourceLoad: (String?) -> Unit)

    fun refresh() {
        // The user counts as scam while suspiciousUntil is later than the server clock, so
        // suspiciousUntil 1000 against serverTime 900 gives true; the time comes from TcpClient,
        // not the device clock.
        isScam = requester.suspiciousUntil > TcpClient.getInstance(uid).serverTime
        // The payload name is used only while no name is set, so a name already taken from the
        // contact record is not replaced with it on a later refresh.
        if (TextUtils.isEmpty(displayName)) {
            displayName = requester.name
        }
        // When the contact record loads, it overrides both the scam flag and the name. A null bean
        // or an error leaves the payload values in place.
        ContactManager.getInstance(uid).loadContactWithCallback(uid, requesterId, null, false,
            object : ContactManager.ContactLoadCallback<Any?>() {
                override fun onLoaded(bean: ContactBean?, data: Any?) {
                    bean ?: return
                    isScam = bean.suspiciousUntil > TcpClient.getInstance(uid).serverTime
                    displayName = bean.displayName
                }

                override fun onError(errMsg: String?) {

                }
            })
        // remark takes the subtype's source description, which may arrive later; null clears it.
        loadSource { remark = it }
    }

    /**
     * Runs as an extension on the screen, so implementations can call getString and setResult or
     * start screens from it. The callback gets (true, null) on success and (false, reason) on
     * failure, where reason may be null. It gets (null, null) when the outcome is left to another
     * screen.
     */
    abstract fun BaseUI.handle(accept: Boolean, callback: (Boolean?, String?) -> Unit)

    @get:Bindable
    abstract val canHandle: Boolean

    abstract val message: String?

    abstract val extraInfo: String

    /**
     * A non-scam request shows the plain name. A scam request gets a small tag drawn by
     * RoundBackgroundSpan, then a space and the name. Both spans cover only the tag text and are
     * exclusive, so the name appended after them is not styled.
     */
    @get:Bindable
    val displayLabel: CharSequence
        get() = if (!isScam) displayName else SpannableStringBuilder().apply {
            append(getStringFormatted(R.string.contact_scam))
            setSpan(AbsoluteSizeSpan(getDimenPixelSize(R.dimen.sp_13), false),
                0,
                length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(RoundBackgroundSpan(getColorRes(R.color.color_day_ff5454),
                getColorRes(R.color.white)),
                0,
                length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(" ").append(displayName)
        }

    class ContactRequestItem(uid: Long, contactRequest: ContactRequest) :
        Request<ContactRequest>(uid, contactRequest) {

        override val requester: User = data.sender

        override val updateTime: Long = data.updateTime

        /**
         * For contact requests, the short description and the source are the same text.
         */
        override fun loadShortDesc(onShortDescLoad: (String?) -> Unit) {
            loadSource(onShortDescLoad)
        }

        override fun loadSource(onSourceLoad: (String?) -> Unit) {
            // Without a referer the source is null at once, so remark is cleared synchronously.
            if (!data.hasReferer()) {
                onSourceLoad.invoke(null)
            } else {
                ContactSourceHelper.getSourceDescriptionAsync(uid, data.referer) {
                    onSourceLoad(it)
                }
            }
        }

        override fun BaseUI.handle(accept: Boolean, callback: (Boolean?, String?) -> Unit) {
            // Expired requests fail locally with a message and make no server call.
            if (data.state == ContactRequest.State.EXPIRED) {
                callback.invoke(false, getString(R.string.contact_friend_expired))
            } else {
                if (accept) {
                    // Accepting opens the privacy settings screen for a result. Reporting (null,
                    // null) tells the caller that the outcome comes back through REQUEST_CODE, not
                    // this callback.
                    ContactPrivacySettingActivity.LAUNCHER.startForResult(this, REQUEST_CODE, data)
                    callback.invoke(null, null)
                } else {
                    // Refusing goes straight to ContactManager with state REFUSED.
                    ContactManager.getInstance(uid)
                        .handleContactRequest(uid,
                            data,
                            ContactRequest.State.REFUSED,
                            0,
                            true,
                            object : ContactManager.ContactRequestCallback {
                                override fun onSuccess(request: ContactRequest?, data: Any?) {
                                    // The returned request is put into the screen's result under
                                    // the key data; success is reported whether or not a request
                                    // came back.
                                    if (request != null) {
                                        val intent = Intent()
                                        intent.putExtra("data", request)
                                        this@handle.setResult(Activity.RESULT_OK, intent)
                                    }
                                    callback.invoke(true, null)
                                }

                                override fun onFail(errMsg: String?, data: Any?) {
                                    callback.invoke(false, errMsg)
                                }
                            },
                            null)
                }
            }
        }

        /**
         * Any state other than PENDING counts as handled, READ included.
         */
        override val isHandled: Boolean
            get() = data.state != ContactRequest.State.PENDING

        /**
         * READ requests can still be acted on, but not once the requester is already a friend.
         */
        override val canHandle: Boolean
            get() = (data.state == ContactRequest.State.PENDING || data.state == ContactRequest.State.READ)
                    && !ContactManager.getInstance(uid).isFriend(requesterId)

        override val message: String?
            get() = data.desc.toSingleLine()

        override val extraInfo: String
            get() = getStringFormatted(R.string.extra_info)

        companion object {
            const val REQUEST_CODE = 0x110
        }
    }

    class JoinGroup(uid: Long, pendingGroupMember: PendingGroupMember) :
        Request<PendingGroupMember>(uid, pendingGroupMember) {

        override val requester: User = data.userInfo

        override val updateTime: Long = data.createTime

        override fun loadShortDesc(onShortDescLoad: (String?) -> Unit) {
            onShortDescLoad.invoke(team?.let {
                getStringFormatted(R.string.request_to_join, it.name)
            })
        }

        /**
         * Looked up from GroupManager again on each access and may be null, which makes the short
         * description null.
         */
        val team: IMTeam? get() = GroupManager.getInstance().getGroup(uid, data.groupId.toLong())

        override fun loadSource(onSourceLoad: (String?) -> Unit) {
            // A source is described only when inviterId is positive; zero or less gives null.
            if (data.inviterId > 0) {
                ContactSourceHelper.describeInviterAsync(uid, data) {
                    onSourceLoad(it)
                }
            } else {
                onSourceLoad(null)
            }
        }

        override fun BaseUI.handle(accept: Boolean, callback: (Boolean?, String?) -> Unit) {
            // The steps run in order inside startWork, and each awaitResult waits until its
            // callback sets latch.value.
            startWork {
                val gId = data.groupId
                // The group is fetched before any server action. A failed fetch or a null group
                // ends with (false, null), and nothing is sent.
                val team = awaitResult<IMTeam?> { latch ->
                    GroupManager.getInstance().getGroupLocalAndNet(uid, gId.toLong(), true,
                        object : GroupManager.GroupInfoCallback<Any?>() {
                            override fun onGroupInfoGetError(errMsg: String?) {
                                LogUtils.error("BF109",
                                    "doApprove(gId=$gId) failed, error =$errMsg"
                                )
                                latch.value = null
                            }

                            override fun onGroupInfoGetSuccess(bean: IMTeam?, data: Any?) {
                                if (bean == null) {
                                    LogUtils.error("BF109",
                                        "doApprove(gId=$gId) failed, IMTeam is null"
                                    )
                                }
                                latch.value = bean
                            }
                        })
                }
                if (team == null) {
                    callback.invoke(false, null)
                    return@startWork
                }
                // Declining sends IGNORE.
                val action = if (accept) HandlePendingGroupMembersReq.Action.ACCEPT
                else HandlePendingGroupMembersReq.Action.IGNORE
                // The pair holds the updated member on success or the error message on failure;
                // each callback fills only one side.
                val responsePair = awaitResult<Pair<PendingGroupMember?, String?>> { latch ->
                    GroupOperationCallbacks.getInstance().operatePendingMember(uid,
                        false,
                        action,
                        data,
                        object : GroupOperationCallbacks.OperationCallback {
                            override fun onSuccess(data: PendingGroupMember?) {
                                latch.value = data to null
                            }

                            override fun onError(errCode: Int, errMsg: String?) {
                                latch.value = null to errMsg
                            }
                        })
                }
                // A non-empty error message is reported first. A success that carries a null
                // member still fails, with no message.
                if (!TextUtils.isEmpty(responsePair?.second)) {
                    callback.invoke(false, responsePair!!.second)
                    return@startWork
                }
                if (responsePair?.first == null) {
                    callback.invoke(false, null)
                    return@startWork
                }
                // History is synced only after an accepted request in a group with groupType 0
                // that allows viewing history. Success is reported from the sync callback in that
                // case, and at once otherwise.
                if ((team.groupType == 0 && !team.isDisallowViewHistory) && action == HandlePendingGroupMembersReq.Action.ACCEPT) {
                    // 如果是普通群，判断是否 allow view history
                    if (ApplicationUtil.isMainThread()) {
                        // The sync receives the screen and is called on the main thread; the else
                        // branch posts the same call when startWork is running off the main
                        // thread.
                        GroupUtils.syncHistoryAfterHandlePendingUser(uid,
                            this@handle,
                            team.dialogId,
                            listOf(requesterId.toInt()),
                            object : CallbackUtils.VoidCallback {
                                override fun run2() {
                                    callback.invoke(true, null)
                                }
                            })
                    } else {
                        ApplicationUtil.runOnMain {
                            GroupUtils.syncHistoryAfterHandlePendingUser(uid,
                                this@handle,
                                team.dialogId,
                                listOf(requesterId.toInt()),
                                object : CallbackUtils.VoidCallback {
                                    override fun run2() {
                                        callback.invoke(true, null)
                                    }
                                })
                        }
                    }
                } else {
                    callback.invoke(true, null)
                }
            }
        }

        override val isHandled: Boolean
            get() = data.state != PendingGroupMember.State.PENDING

        /**
         * Unlike contact requests, there is no friend check here.
         */
        override val canHandle: Boolean
            get() = data.state == PendingGroupMember.State.PENDING || data.state == PendingGroupMember.State.READ

        /**
         * When a question is present, message is null. Otherwise it is the description on one
         * line, or a placeholder when the description is empty as well.
         */
        override val message: String?
            get() = if (TextUtils.isEmpty(data.question)) {
                if (!TextUtils.isEmpty(data.desc)) {
                    data.desc.toSingleLine()
                } else getStringFormatted(R.string.no_request_message)
            } else null

        /**
         * Uses the generic extra info text when the group cannot be found.
         */
        override val extraInfo: String
            get() = team?.let { getStringFormatted(R.string.request_to_join, it.name) }
                ?: getStringFormatted(R.string.extra_info)
    }
}
