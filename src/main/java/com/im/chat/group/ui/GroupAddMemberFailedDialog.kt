/*
 * Shows a bottom sheet listing the contacts whose uids are passed in `failList`, lets the user
 * tick some of them, and sends each ticked contact a group invite link as a share message. The
 * constructor builds a send button outside the layout file. A global-layout listener then lifts
 * that button out of the sheet so it stays pinned to the bottom of the dialog window. A click on
 * the button stores the group in `team`, collects the checked contacts and calls `sendLink`.
 * `sendLink` either reuses the group's main invite token or goes through `sendLinkInner` to create
 * an expiring additional token, and both paths end in `sendShareMessage`, which dismisses the
 * dialog. `checkedCount` is kept in step with the adapter's check states and drives the button's
 * count badge and colour.
 */
package com.im.chat.group.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.google.protobuf.InvalidProtocolBufferException
import com.im.R
import com.im.chat.chatwindow.controller.Depot
import com.im.chat.group.adapter.GroupMemberAdapter
import com.im.chat.group.adapter.GroupMemberAdapter.Data
import com.im.chat.group.callback.DebouncedClickListener
import com.im.chat.group.model.IMTeam
import com.im.chat.group.util.TeamUtils
import com.im.chat.message.constant.SessionTypeEnum
import com.im.chat.message.imMsgCenter.MessageBuilder
import com.im.chat.message.imMsgCenter.MsgManager
import com.im.common.activity.ActivityStack
import com.im.common.dialog.BottomDialog
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpClient
import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.common.util.ViewUtils
import com.im.common.view.tintview.TintTextView
import com.im.contact.ContactManager
import com.im.contact.GroupManager
import com.im.contact.model.IContact
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.utils.ColorUtils

import im.GroupInviteToken
import im.group.CreateOrUpdateInviteTokenResp
import im.group.ListInviteTokensReq
import im.group.ListInviteTokensResp

import java.util.Calendar

/**
 * to send link for the contacts which failed to be added into group
 */
class GroupAddMemberFailedDialog(context : Context, val groupId : Int, failList : ArrayList<Int>) : BottomDialog(context) {
    private val logTag = GroupAddMemberFailedDialog::class.java.simpleName
    /**
     * The pill-shaped `LinearLayout` inside the button, not its outer `FrameLayout`;
     * `updateCountView` recolours its `GradientDrawable` background. It stays null until
     * `createLinkButton` runs.
     */
    private var linkButtonContainer : View? = null
    private var countView : TintTextView? = null
    private var recyclerView : RecyclerView? = null
    private var adapter : GroupMemberAdapter? = null
    /**
     * Set on each button click and read with `!!` in `sendLinkInner`, so that method must only be
     * reached through the click path.
     */
    private var team: IMTeam? = null
    private val contacts = ArrayList<Data>()
    private val selfUid = CurrentUser.getUserId()
    private val themeColor = AppearanceManager.getChatBackgroundColor(selfUid)
    /**
     * Cached number of checked rows. It is recomputed by `countChecked` whenever the adapter
     * reports a toggle, and the send button returns early while it is 0.
     */
    private var checkedCount : Int = 0

    init {

        val res = context.resources
        val dm = context.resources.displayMetrics
        setContentView(R.layout.dialog_group_addmem_failed)

        //modify the style of mRoot, for the list
        val root = findViewById<View>(R.id.m_root)!!
        val dlgRoot = root.parent as View
        val gd = GradientDrawable()
        gd.setColor(res.getColor(R.color.white))
        val r = context.resources.getDimensionPixelSize(R.dimen.dp_12).toFloat()
        // The radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the two top corners are rounded.
        gd.cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
        root.background = gd
        //create the send invite link button
        val button = createLinkButton(context, object : DebouncedClickListener<Any?>() {
            override fun onSafeClick(v: View?) {
                // The group is fetched again on every click rather than once at construction, and
                // it is kept in the field for the group-type check in `sendLinkInner`.
                team = GroupManager.getInstance().getGroupWithOption(selfUid, groupId.toLong(), true)
                if (team == null) {
                    LogUtils.error(logTag, "groupData == null, groupId: " + groupId)
                    PopTipUtils.showShortToastRes(R.string.common_data_error)
                    return
                }
                val checkedCount = checkedCount
                if (checkedCount == 0) {
                    LogUtils.warn(logTag, "checkedNum == 0, nobody to be sent")
                    return
                }
                // Only checked rows are passed on, in adapter order; for example, with three rows
                // where the middle one is unticked, two contacts are sent.
                val contacts = ArrayList<IContact>()
                for (item in this@GroupAddMemberFailedDialog.contacts) {
                    if (!item.checked) continue
                    contacts.add(item.data)
                }
                sendLink(contacts)
            }
        })
        // The button is measured against the full screen width (exact) and at most the screen
        // height. This gives a real height before it is attached, for the margin below.
        button.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST))
        //add bottom margin
        val lp = root.layoutParams as ViewGroup.MarginLayoutParams
        // Reserves space below the list equal to the floating button's height, so the last row is
        // not hidden under the button once it is overlaid.
        lp.bottomMargin = button.measuredHeight
        root.layoutParams = lp
        //add the button to the layout
        root.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(root, dlgRoot, button))
        val summaryText = findViewById<TextView>(R.id.tv_title_link)
        ViewUtils.setFakeBold(summaryText)

        // This must run before the count line below, because `contacts` is filled here.
        // `createLinkButton` must also have run already, since `updateCountView` needs `countView`
        // and `linkButtonContainer`.
        initRecyclerView(context, failList)

        // The count is taken from `contacts.size` without reading `item.checked`. It therefore
        // matches `countChecked()` only while every new `Data` starts checked.
        checkedCount = contacts.size //select all by default
        updateCountView()

        behavior.isFitToContents = true
        // The sheet first opens at half the screen height and can be dragged up to the full height
        // of the window.
        behavior.setPeekHeight(dm.heightPixels / 2,true) //set a peek height
        setupSkipButton()
    }

    private fun setupSkipButton() {
        val tvSkip = findViewById<View>(R.id.tv_skip)!!
        tvSkip.setOnClickListener(object: DebouncedClickListener<Any>() {
            override fun onSafeClick(v: View?) {
                dismiss()
            }
        })
    }

    private fun initRecyclerView(context : Context, failList : ArrayList<Int>) {
        // Uids with no known contact are logged and skipped, so the list can be shorter than
        // `failList`. For example, 5 uids with 1 unknown gives 4 rows and an initial count of 4.
        for (uid in failList) {
            val contact = ContactManager.getInstance(selfUid).getAnyContact(uid.toLong())
            if (contact == null) {
                LogUtils.error(logTag, "initRv contact == null, uid: $uid")
                continue
            }
            contacts.add(Data(contact))
        }

        recyclerView = findViewById(R.id.rv)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        // With animations off, a row that rebinds after a check toggle updates in place.
        recyclerView!!.itemAnimator = null
        // The adapter callback fires on check changes. The full list is recounted each time
        // instead of adjusting by ±1.
        adapter = GroupMemberAdapter(context, contacts) {
            checkedCount = countChecked()
            updateCountView()
        }
        recyclerView!!.adapter = adapter
    }

    private fun createLinkButton(context: Context, clickListener: View.OnClickListener): ViewGroup {
        val res = context.resources
        val chatBackgroundColor = AppearanceManager.getChatBackgroundColor(selfUid)

        //setup background
        val container = FrameLayout(context)
        //gravity - bottom
        val lpCn = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        lpCn.gravity = Gravity.BOTTOM
        container.layoutParams = lpCn
        //padding
        container.setPadding(res.getDimensionPixelSize(R.dimen.dp_16),
                res.getDimensionPixelSize(R.dimen.dp_8),
                res.getDimensionPixelSize(R.dimen.dp_16),
                res.getDimensionPixelSize(R.dimen.dp_8))
        //background
        val btnBackground = GradientDrawable()
        btnBackground.setColor(res.getColor(R.color.white))
        // `LayerDrawable.setLayerGravity` exists only from API 23, so older devices get the plain
        // white background without the divider line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //add a divider to the button
            val gd0 = GradientDrawable()
            gd0.setColor(res.getColor(R.color.back_gray_normal))
            gd0.setSize(100, res.getDimensionPixelSize(R.dimen.dp_1))
            val layers = arrayOf<Drawable>(btnBackground, gd0)
            val layerDrawable = LayerDrawable(layers)
            // Layer 1 is the 1dp grey strip, pinned to the top edge so it acts as a divider above
            // the button area.
            layerDrawable.setLayerGravity(1, Gravity.TOP)
            container.background = layerDrawable
        } else {
            container.background = btnBackground
        }

        //setup label text
        val linkButton = LinearLayout(context)
        linkButton.orientation = LinearLayout.HORIZONTAL
        linkButton.gravity = Gravity.CENTER
        //padding
        val paddingDP12 = res.getDimensionPixelSize(R.dimen.dp_12)
        linkButton.setPadding(paddingDP12, paddingDP12, paddingDP12, paddingDP12)
        //background
        val gdLinkButton = GradientDrawable()
        // This colour is only the initial fill: `updateCountView` overwrites it with `themeColor`,
        // or a half-alpha version of it, whenever the count changes.
        gdLinkButton.setColor(chatBackgroundColor)
        gdLinkButton.cornerRadius = res.getDimensionPixelSize(R.dimen.dp_29).toFloat()
        linkButton.background = gdLinkButton

        //label
        val linkButtonLabel = TextView(context)
        linkButtonLabel.setTextColor(res.getColor(R.color.white))
        linkButtonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.dp_18).toFloat())
        linkButtonLabel.setText(R.string.invite_send_link)
        linkButton.addView(linkButtonLabel)
        //member num view
        countView = TintTextView(context)
        countView!!.setTextTint(true)
        countView!!.setPadding(res.getDimensionPixelSize(R.dimen.dp_4),
                res.getDimensionPixelSize(R.dimen.dp_3),
                res.getDimensionPixelSize(R.dimen.dp_4),
                res.getDimensionPixelSize(R.dimen.dp_3))
        // The minimum width keeps the badge at least pill-sized for single-digit counts.
        countView!!.minWidth = res.getDimensionPixelSize(R.dimen.dp_23)
        countView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.dp_12).toFloat())
        countView!!.gravity = Gravity.CENTER
        val countBg = GradientDrawable()
        countBg.setColor(res.getColor(R.color.white))
        countBg.shape = GradientDrawable.RECTANGLE
        countBg.cornerRadius = res.getDimensionPixelSize(R.dimen.dp_10).toFloat()
        countView!!.background = countBg
        val lpCount = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        lpCount.leftMargin = res.getDimensionPixelSize(R.dimen.dp_4)
        linkButton.addView(countView, lpCount)

        // The pill is stored rather than `container`, because the pill carries the
        // `GradientDrawable` that `updateCountView` casts and recolours.
        linkButtonContainer = linkButton

        // Clicks are bound to the pill only, so the padding area of the white container does not
        // trigger a send.
        linkButton.setOnClickListener(clickListener)
        container.addView(linkButton, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT))
        return container
    }

    /**
     * Walks every row, so the result is 0 for an empty list.
     */
    private fun countChecked(): Int {
        var num = 0
        for (item in contacts) {
            if (item.checked) num++
        }
        return num
    }

    private fun sendLink(selects: ArrayList<IContact>) {
        //query the group's main invite token: a non-expiring one is sent as is, otherwise a new additional token is created
        val req = ListInviteTokensReq.newBuilder().setGroupId(groupId).build()
        // The request is asynchronous. Results arrive through the observer below, and every
        // failure branch ends with a toast and leaves the dialog open.
        ReqManager.getInstance(selfUid).listInviteTokens(req, object: TcpReqObserver<ListInviteTokensResp>(true) {

            override fun parseFromPB(msgProtocol: Packet?): ListInviteTokensResp {
                var content: ListInviteTokensResp? = null
                try {
                    content = ListInviteTokensResp.parseFrom(msgProtocol!!.content)
                } catch (e: InvalidProtocolBufferException) {
                    LogUtils.errorWithThrowable(logTag, "sendLink parseFromPB: error", e)
                }
                return content!!
            }

            override fun onSuccess(resp: ListInviteTokensResp?) {
                if (resp == null) {
                    PopTipUtils.showShortToastRes(R.string.net_err)
                    return
                }
                var mainInvite: GroupInviteToken? = null
                for (invite in resp.tokensList) {
                    // Picks the first token that is neither additional nor revoked. For example,
                    // tokens [additional A, revoked B, C, D] give C, and D is never considered.
                    if (invite.additional || invite.revokedTime != 0L) {
                        //to make sure the using token is not additional token
                        continue
                    }
                    mainInvite = invite
                    break
                }
                // A missing main token, or one with an empty token string, stops the flow with a
                // data-error toast and sends nothing.
                if (mainInvite == null || mainInvite.token.isNullOrEmpty()) {
                    LogUtils.error(logTag, "sendLink mainInvite == null || mainInvite!!.token.isNullOrEmpty()")
                    PopTipUtils.showShortToastRes(R.string.common_data_error)
                    return
                }
                // A main token with any non-zero `expire` is not shared; a fresh additional token
                // is requested instead through `sendLinkInner`.
                if (mainInvite.expire != 0L) {
                    sendLinkInner(selects)
                    return
                }
                val link = TeamUtils.buildInviteLink(selfUid, mainInvite.token)
                // If no link can be built, the flow stops with only a log entry: no toast is shown
                // and the dialog stays open.
                if (link.isNullOrEmpty()) {
                    LogUtils.error(logTag, "sendLink tokenForSend.isNullOrEmpty()")
                    return
                }
                sendShareMessage(link, selects)
            }

            override fun onError(errorCode: Int, msgProtocol: Packet?) {
                // The base handler runs first; the error text is then looked up from the numeric
                // code, logged, and shown as a toast.
                super.onError(errorCode, msgProtocol)
                val errorStr = TeamUtils.getErrorText(im.Error.valueOf(errorCode))
                LogUtils.error(logTag, "sendLink onError errorCode: $errorCode, errorStr: $errorStr")
                PopTipUtils.showShortToast(errorStr)
            }

            override fun onException(throwable: Throwable?, isFailedOnServer: Boolean) {
                LogUtils.error(logTag, "sendLink onException error ${throwable!!.localizedMessage}")
                PopTipUtils.showShortToastRes(R.string.net_err)
            }
        })
    }

    private fun sendLinkInner(selects: ArrayList<IContact>) {
        val calendar = Calendar.getInstance()
        // Expiry is based on the server clock instead of the device clock, with the milliseconds
        // zeroed so the result is a whole second.
        calendar.timeInMillis = TcpClient.getInstance(selfUid).serverTime
        calendar.set(Calendar.MILLISECOND, 0)
        // For group type 0, anonymous groups get 86400 s and others 604800 s; any other group type
        // gets 0, meaning no expiry.
        val expirySeconds = if (team!!.groupType == 0)
            if (team!!.isAnonymous)
                (24 * 3600).toLong() //1 day
            else
                (7 * 24 * 3600).toLong() //7 days
        else 0L
        // Example: server time 1,000,500 ms is truncated to 1,000,000 ms, and an anonymous type-0
        // group then gives 1,000,000 + 86,400 × 1000 = 87,400,000 ms.
        val timeInMillis = calendar.timeInMillis + expirySeconds * 1000
        // The token is built with an empty token string, and marked additional so it is not
        // mistaken for the main token by the selection loop in `sendLink`.
        val token = GroupInviteToken.newBuilder()
                .setGroupId(groupId)
                .setToken("")
                .setRemark("")
                .setOwner(selfUid.toInt())
                .setExpire(if (expirySeconds == 0L) 0L else timeInMillis)
                .setCapacity(0)
                .setAdditional(true)
                .build()

        ReqManager.getInstance(selfUid).createOrUpdateInviteToken(token, false, object : TcpReqObserver<CreateOrUpdateInviteTokenResp>(true) {

            override fun parseFromPB(msgProtocol: Packet): CreateOrUpdateInviteTokenResp {
                var content: CreateOrUpdateInviteTokenResp? = null
                try { content = CreateOrUpdateInviteTokenResp.parseFrom(msgProtocol.content) }
                catch (e: InvalidProtocolBufferException) {
                    LogUtils.errorWithThrowable(logTag, "sendLinkInner1 parseFromPB: error", e)
                }
                return content!!
            }

            override fun onSuccess(resp: CreateOrUpdateInviteTokenResp?) {
                // A response without a token is treated as a data error, and nothing is sent.
                if (resp == null || !resp.hasToken()) {
                    LogUtils.error(logTag, "sendLinkInner1 onSuccess: error resp == null || !resp.hasToken()")
                    PopTipUtils.showShortToastRes(R.string.common_data_error)
                    return
                }
                val inviteToken = resp.token.token
                val inviteLink = TeamUtils.buildInviteLink(selfUid, inviteToken)
                sendShareMessage(inviteLink, selects)
            }

            override fun onError(code: Int, msgProtocol: Packet) {
                val cmd = msgProtocol.cmd
                val errorStr = TeamUtils.getErrorText(im.Error.valueOf(cmd.toInt()))
                LogUtils.error(logTag, "sendLinkInner1 error $code $errorStr")
                // Falls back to the generic data-error string when no error text could be
                // resolved, so the toast is never empty.
                PopTipUtils.showShortToast(if (!TextUtils.isEmpty(errorStr)) errorStr
                else context.getString(R.string.common_data_error))
            }

            override fun onException(throwable: Throwable, isFailedOnServer: Boolean) {
                LogUtils.error(logTag, "sendLinkInner1 onException error ${throwable.localizedMessage}")
                PopTipUtils.showShortToastRes(R.string.net_err)
            }
        })
    }

    private fun sendShareMessage(inviteLink: String, selects: ArrayList<IContact>) {
        val msgDatas = ArrayList<MsgManager.SendMsgData>()

        val builder = MessageBuilder.getInstance(selfUid)
        // A single P2P text message whose body is the invite link. The same message list is handed
        // over together with every selected contact.
        val newMsg = builder.createMessage("", selfUid.toString(), "",
                SessionTypeEnum.P2P, "Normal", true)
        MessageBuilder.getInstance(selfUid).buildTextMessage(newMsg, inviteLink)
        val msgSend = MsgManager.SendMsgData()
        msgSend.msgs.add(newMsg)

        msgDatas.add(msgSend)
        // The share goes through the current top activity, not this dialog's context. The success
        // toast and dismissal follow as soon as this call returns.
        Depot.getFreStorage(selfUid.toInt()).sendShareMsg(ActivityStack.getInstance().topActivity, msgDatas, null, selects)
        PopTipUtils.showShortToastRes(R.string.group_operate_success)
        dismiss()
    }

    private fun updateCountView() {
        // The safe cast yields null before `createLinkButton` has run, and every use below is
        // null-guarded.
        val gd = linkButtonContainer?.background as GradientDrawable?
        if (checkedCount == 0) {
            countView?.visibility = View.GONE
            // With nothing checked, the badge is hidden and the button is drawn at 50% alpha of
            // the theme colour. Clicks still reach the listener, which returns early on a zero
            // count.
            gd?.setColor(ColorUtils.withAlpha(themeColor, 0.5f))
        } else {
            countView?.visibility = View.VISIBLE
            countView?.text = checkedCount.toString()
            gd?.setColor(themeColor)
        }
    }

    /**
     * Moves the send button out of the sheet's own hierarchy. It is attached to the sheet's
     * grandparent, so it stays fixed at the bottom of the dialog while the sheet is dragged or
     * scrolled.
     */
    class GlobalLayoutListener(val view: View, val parentView : View, val group : ViewGroup) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself first, so the button is added only once even though
            // layout passes repeat.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)

            // Clearing the sheet container's background lets the rounded top corners drawn on
            // `m_root` show through.
            parentView.setBackgroundColor(Color.TRANSPARENT)
            val lpCn = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
            lpCn.gravity = Gravity.BOTTOM
            // The parent chain is cast without checks. `parentView.parent` is the sheet and its
            // parent is the dialog root, and both must be `ViewGroup`s.
            val sheet = parentView.parent as ViewGroup
            val dialogRoot = sheet.parent as ViewGroup
            dialogRoot.addView(group, lpCn)
        }
    }

}
