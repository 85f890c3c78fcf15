/*
 * Shows one incoming request, either a contact request or a pending group-join member, and lets
 * the user accept or decline it. The companion launchers put the protobuf message into the "data"
 * extra. onCreate wraps it in a Request subtype, binds it to the layout, and subscribes to events
 * that refresh or replace it. setRequest is where the current request gets swapped. The event
 * observer and the click listeners read the activity's request field when they run, so they act on
 * the latest one. Accept and decline go through doApproveRequest, which closes the screen with
 * RESULT_OK on success.
 */
package com.im.contact.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.zenlenix.utils.PopTipUtils
import com.google.protobuf.GeneratedMessageV3
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.chat.group.model.PendingMemberInfo2
import com.im.common.activity.BaseUI
import com.im.common.ktx.EventCompat
import com.im.common.ktx.createLoadingForActivity
import com.im.common.ktx.setupToolBarWithDivider
import com.im.common.ktx.unregisterOnDestroy
import com.im.contact.ContactManager
import com.im.contact.model.Request
import com.im.contact.ui.usercard.UsercardActivity
import com.im.contact.utils.ContactDialogUtils
import com.im.databinding.RequestBinding
import com.im.main.CurrentUser
import im.ContactRequest
import im.PendingGroupMember
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

class RequestActivity : BaseUI() {
    private lateinit var binding: RequestBinding

    private lateinit var request: Request<*>

    //处理结果
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 272 is handled; any other code or result leaves the
        // screen open.
        if (requestCode == 272) {
            if (resultCode == RESULT_OK) {
                // From Android 13 the typed getSerializableExtra overload is used; older versions
                // fall back to the untyped call plus a safe cast, so a missing or wrong extra
                // yields null.
                val contactRequest: ContactRequest? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data?.getSerializableExtra("data", ContactRequest::class.java)
                } else {
                    data?.getSerializableExtra("data") as? ContactRequest
                }
                // A null request counts as not different-region, so it gets the plain success
                // toast.
                if (contactRequest?.differentRegion == true) {
                    ContactDialogUtils.showAddFriendTip()
                } else {
                    PopTipUtils.showShortToast(getString(R.string.contact_deal_success))
                }
                // The tip and the toast paths both report RESULT_OK and close, as a direct accept
                // does.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding is created before setRequest runs, so the isInitialized guard there passes and
        // the layout receives the request.
        binding = RequestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolBarWithDivider(R.string.new_request)
        binding.lifecycleOwner = this

        val userId = CurrentUser.getUserId()
        val dataObj = intent?.getSerializableExtra("data")

        // The extra must be one of the two launcher message types; anything else, including no
        // extra, shows a failure toast and closes.
        setRequest(when (dataObj) {
            is ContactRequest -> Request.ContactRequestItem(userId, dataObj)
            is PendingGroupMember -> Request.JoinGroup(userId, dataObj)
            else -> {
                PopTipUtils.showShortToastRes(R.string.general_fail)
                finish()
                // Returning here is required because the lateinit request was never assigned and
                // every later line reads it.
                return
            }
        })
        request.refresh()

        if (request is Request.JoinGroup) {
            // The question stub is inflated only for join requests with a non-empty question, so
            // binding.groupQuestionStub.binding stays null otherwise and the safe call skips it.
            if (!TextUtils.isEmpty((request as Request.JoinGroup).data.question)) {
                binding.groupQuestionStub.viewStub?.inflate()
                // 41: data binding variable id of the request
                binding.groupQuestionStub.binding?.setVariable(41, request)
            }
            // Join requests relabel the decline button as ignore; the click still calls
            // doApproveRequest(false).
            binding.declineButton.setText(R.string.ignore)
        }

        binding.accept.setOnClickListener(AcceptClickListener(300L, this))
        binding.declineButton.setOnClickListener(DeclineClickListener(300L, this))
        binding.nameItem.setOnClickListener(UserProfileClickListener(300L, this))

        // The first two keys are scoped to this requester's id; the rest are global and filtered
        // inside the handler.
        val eventKeys = listOf(
            "${request.requesterId}-CTT-UPDT-PHOTO",
            "${request.requesterId}-CTT-UPDT-NAME",
            "CTT-ADD-FRIEND",
            "GROUP-PENDING-USER-UPDATE",                 // 有人申请入群
            "CTT-REQ-HANDLE"
        )

        val eventObserver = EventCompat.createEventObserver(
            userId,
            eventKeys
        ) { event ->
            val target = event.target as? String ?: return@createEventObserver false
            when {
                // 34 and 2 are data binding property ids
                target.contains("-CTT-UPDT-PHOTO") -> request.notifyPropertyChanged(34)
                // A name change re-runs refresh on the same object, while a photo change only
                // re-notifies its bound property.
                target.contains("-CTT-UPDT-NAME") -> request.refresh()
                TextUtils.equals(target, "CTT-ADD-FRIEND") -> {
                    if (request is Request.ContactRequestItem)
                        request.notifyPropertyChanged(2)
                }

                TextUtils.equals(target, "GROUP-PENDING-USER-UPDATE") -> {
                    // The payload is searched for the entry whose group id matches this join
                    // request and whose user id equals the requester. Any element that is not
                    // PendingMemberInfo2 makes the cast throw, and no match leaves the request
                    // unchanged.
                    val members = (event.payload as? List<*>) ?: return@createEventObserver false
                    if (request is Request.JoinGroup) {
                        val gid = (request as Request.JoinGroup).data.groupId
                        val member = members.firstOrNull {
                            val info = it as PendingMemberInfo2
                            info.member.groupId == gid && info.member.userInfo.userId.toLong() == request.requesterId
                        } as PendingMemberInfo2? ?: return@createEventObserver false
                        setRequest(Request.JoinGroup(userId, member.member))
                    }
                }

                TextUtils.equals(target, "CTT-REQ-HANDLE") -> {
                    if (request is Request.ContactRequestItem) {
                        val req = event.payload as? ContactRequest ?: return@createEventObserver false
                        // A handled contact request replaces the shown one only if its sender
                        // matches the requester, for example another device acting on the same
                        // request.
                        if (req.hasSender() && req.sender.userId.toLong() == request.requesterId) {
                            setRequest(Request.ContactRequestItem(userId, req))
                        }
                    }
                }
            }
            false
        }
        eventObserver.unregisterOnDestroy(this)
    }

    /**
     * whether is true for accept and false for decline or ignore.
     */
    private fun doApproveRequest(whether: Boolean) {
        //正在处理中
        val dialog = createLoadingForActivity()

        with(request) { this@RequestActivity.handle(whether) { result: Boolean?, error: String? ->
            dialog.dismiss()
            if (isDestroyed || isFinishing) {
                return@handle
            }
            if (result == true) {
                PopTipUtils.showShortToast(getString(R.string.contact_deal_success))
                setResult(Activity.RESULT_OK)
                finish()
            } else if (result == false) {
                PopTipUtils.showShortToast(
                    if (TextUtils.isEmpty(error)) getString(R.string.common_data_error) else error)
            }
        } }
    }

    /**
     * Each replacement is refreshed at once and pushed into the binding, which is skipped while
     * binding is not yet inflated.
     */
    private fun setRequest(request: Request<*>) {
        this.request = request
        this.request.refresh()
        if (::binding.isInitialized) {
            binding.request = request
        }
    }

    /**
     * 接受好友请求
     */
    class AcceptClickListener(debounceInterval: Long, private val activity: RequestActivity) : DebouncedClickListener<Any?>(debounceInterval) {
        override fun onSafeClick(v: View?) {
            // The 300 ms debounce set in onCreate stops a double tap from sending two approvals.
            activity.doApproveRequest(true)
        }
    }

    /**
     * 拒绝好友请求
     */
    class DeclineClickListener(debounceInterval: Long, private val activity: RequestActivity) : DebouncedClickListener<Any?>(debounceInterval) {
        override fun onSafeClick(v: View?) {
            activity.doApproveRequest(false)
        }
    }

    /**
     * 用户详情
     */
    class UserProfileClickListener(debounceInterval: Long, private val activity: RequestActivity) :
        DebouncedClickListener<Any?>(debounceInterval) {
        override fun onSafeClick(v: View?) {
            // Reads activity.request at click time, so after an event replaces the request the
            // profile opened is the current requester's.
            UsercardActivity.startUsercard(activity, activity.request.requesterId, null, null)
        }
    }

    companion object {
        private fun launchIntent(ctx: Context, msg: GeneratedMessageV3, requestCode: Int?) {
            val intent = Intent(ctx, RequestActivity::class.java).apply {
                putExtra("data", msg)
            }
            // Without a request code the screen starts with no result callback, so any Context
            // works.
            if (requestCode == null) {
                ctx.startActivity(intent)
            } else {
                // With a request code the context must be an Activity, or require throws
                // IllegalArgumentException before anything starts.
                require(ctx is Activity) { "ctx must be an Activity when requestCode is not null" }
                ctx.startActivityForResult(intent, requestCode)
            }
        }

        /**
         * 进入联系人好友请求详情页面。 <br></br>
         * 自己已经是好友，则直接跳转名片页面
         */
        @JvmStatic
        @JvmOverloads
        fun launchRequest(ctx: Context, contactRequest: ContactRequest, requestCode: Int? = null) {
            val userId = contactRequest.sender.userId.toLong()
            // When the sender is already a friend the user card opens instead, and requestCode is
            // ignored, so a caller waiting for a result gets none.
            if (ContactManager.getInstance(CurrentUser.getUserId()).isFriend(userId)) {
                UsercardActivity.startUsercard(ctx, userId, null, null)
            } else {
                launchIntent(ctx, contactRequest, requestCode)
            }
        }

        @JvmStatic
        @JvmOverloads
        fun launchPendingMember(ctx: Context, pendingGroupMember: PendingGroupMember, requestCode: Int? = null) {
            // Join requests skip the friend check and always open this screen.
            launchIntent(ctx, pendingGroupMember, requestCode)
        }

    }
}
