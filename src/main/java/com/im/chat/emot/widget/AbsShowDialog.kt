/*
 * Runs a full-screen dialog that previews one sticker or custom emoji from a pack and offers
 * actions on it: send, send silently, send with receipt, schedule, view the set, favorite, share
 * and close. Callers set showParams, and usually currentData, before the dialog is shown. onCreate
 * then either reveals the list or calls showData, which toggles each option row by its flag and by
 * the host activity, fills the preview and blurs the anchor view behind it. Subclasses supply the
 * pack, the target conversation and the list RecyclerView. Every send path ends in send, which
 * hands the item and flags to listener and closes the dialog.
 */
package com.im.chat.emot.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.database.util.SpUtil
import com.im.R
import com.im.chat.chatwindow.DiscussionActivity
import com.im.chat.chatwindow.ScheduledMessageActivity
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.chatwindow.widgets.panels.input.ReceiptDialogHelper
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.sticker.StickerPackInfo
import com.im.chat.emot.ui.StickerCustomEmojiView
import com.im.chat.group.GroupPermissionManager
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils
import com.im.chat.recent.ConversationRouter
import com.im.common.util.ChatViewUtilities
import com.im.common.util.OverlayPermissionHelper
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.view.tintview.TintImageView
import com.im.common.view.tintview.TintTextView
import com.im.common.ktx.ViewUtils
import com.im.main.CurrentUser
import com.im.main.MainActivity
import com.im.search.SelectContactsActivity
import com.lorrotor.components.BlurBackupDrawable
import com.lorrotor.utilities.BaseAndroidUtilities
import kotlin.jvm.internal.Ref
import kotlin.math.max

/**
 * Pack is the type of the pack being shown and T the type of item passed to the listener. Only
 * RowCustomEmojiPack and StickerPackInfo packs give a share link, and only RowCustomEmoji and
 * StickerInfo items fill the preview.
 */
abstract class AbsShowDialog<Pack, T>(
    context: Context
) : Dialog(context, R.style.show_sticker_dialog) {

    /**
     * Read once when the dialog is constructed, so every permission check and the receipt-warning
     * preference use the user who was current at that moment.
     */
    protected val sessionId: Long = CurrentUser.getUserId()

    /**
     * The item in the preview. showData sets it, or a caller sets it before show so that onCreate
     * opens straight into the menu. While it is null, send skips the listener but still dismisses.
     */
    protected var currentData: T? = null

    /**
     * canSendNow, canSendReceipt and canSendSchedule all return false while this is null, so
     * without a listener every send row is hidden.
     */
    var listener: SendListener<T>? = null

    /**
     * Re-enables touch handling in the preview helper before revealing the list, so list items
     * respond again after the menu was open.
     */
    open fun showList() {
        previewHelper.setTouchBlocked(false)
        findViewById<RelativeLayout>(R.id.list_root).visibility = View.VISIBLE
    }

    /**
     * Lazy so that recyclerView2, which a subclass overrides, is first read only after the
     * subclass is fully built. That first read happens on the first touch, attach or showList
     * call.
     */
    private val previewHelper: PreviewHelper by lazy {
        val recyclerView = recyclerView2
        PreviewTextHider(this, recyclerView)
    }

    /**
     * onSend receives the three flags set by the row that was tapped. getAnchorView returns the
     * view whose snapshot becomes the blurred backdrop, or null for no blur.
     */
    interface SendListener<T> {
        fun onSend(data: T, mute: Boolean, receipt: Boolean, schedule: Boolean)
        fun getAnchorView(): View?
        fun onSelected(data: T)
    }

    /**
     * Must be assigned before the dialog is shown, because onCreate and showData read it and would
     * throw on an uninitialized lateinit.
     */
    lateinit var showParams: StickerDialogParams

    abstract val pack: Pack
    abstract val targetId: String
    abstract fun onQueryChanged(query: String)
    abstract fun onPackChanged(pack: Pack)
    protected abstract fun onRecentAction()
    protected abstract fun onEditAction()
    protected abstract val recyclerView2: RecyclerView

    protected open fun showStickerSetOptions() {} // 显示查看套装
    protected open fun showFavoriteOptions() {} // 显示收藏
    protected open fun showEditOptions() {} // 显示编辑

    /**
     * Ignores null. Blocks list touches while the menu is open, then shows or hides each option
     * row together with its divider according to its flag. The send, receipt and schedule rows
     * also need isShowSend plus their own checks, and each of those checks includes canSendNow.
     * Example: with isShowSend true but no listener, canSend, canReceipt and canSchedule are all
     * false, so every send row is hidden.
     */
    open fun showData(`object`: T?) {
        if (`object` == null)
            return

        previewHelper.setTouchBlocked(true)
        currentData = `object`
        ViewUtils.setGoneAll(
            !showParams.isMultiSelect,
            findViewById(R.id.tv_edit),
            findViewById(R.id.divider_edit)
        )
        if (showParams.isMultiSelect)
            showEditOptions()

        ViewUtils.setGoneAll(
            !showParams.isShowViewPack,
            findViewById(R.id.tv_view_set),
            findViewById(R.id.divider_sticker_set)
        )
        if (showParams.isShowViewPack)
            showStickerSetOptions()

        val canSend = showParams.isShowSend && canSendNow()
        ViewUtils.setGoneAll(
            !canSend,
            findViewById(R.id.tv_send),
            findViewById(R.id.divider_send),
            findViewById(R.id.tv_send_without_sound),
            findViewById(R.id.divider_send_without_sound)
        )

        val canReceipt = showParams.isShowSend && canSendReceipt()
        ViewUtils.setGoneAll(
            !canReceipt,
            findViewById(R.id.tv_send_receipt),
            findViewById(R.id.divider_send_receipt)
        )

        val canSchedule = showParams.isShowSend && canSendSchedule()
        ViewUtils.setGoneAll(
            !canSchedule,
            findViewById(R.id.tv_send_schedule),
            findViewById(R.id.divider_send_schedule)
        )

        ViewUtils.setGoneAll(
            !showParams.isShowFavorite,
            findViewById(R.id.tv_favorite),
            findViewById(R.id.divider_favorite)
        )
        if (showParams.isShowFavorite)
            showFavoriteOptions()

        ViewUtils.setGoneAll(
            !showParams.isAllowSelectMode,
            findViewById(R.id.tv_recent),
            findViewById(R.id.divider_recent)
        )

        // Only these two item types fill the preview; any other T leaves the previous sticker and
        // texts in place. A custom emoji has no hint, so the hint is cleared.
        if (`object` is RowCustomEmojiPack.RowCustomEmoji) {
            findViewById<StickerCustomEmojiView>(R.id.sev_send)
                .setCustomEmoji(`object`)
            findViewById<EmojiAppCompatTextView>(R.id.tv_shortcut)
                .text = `object`.emoji
            findViewById<EmojiAppCompatTextView>(R.id.tv_hint)
                .text = ""
        } else if (`object` is StickerInfo) {
            findViewById<StickerCustomEmojiView>(R.id.sev_send)
                .setSticker(`object`)
            findViewById<EmojiAppCompatTextView>(R.id.tv_shortcut)
                .text = `object`.shortCut
            findViewById<EmojiAppCompatTextView>(R.id.tv_hint)
                .text = `object`.hint
        }
        // Runs after the texts are set, so an empty shortcut or hint hides its pill.
        with(ViewUtils) { findViewById<EmojiAppCompatTextView>(R.id.tv_shortcut).setInvisibleIfEmpty() }
        with(ViewUtils) { findViewById<EmojiAppCompatTextView>(R.id.tv_hint).setInvisibleIfEmpty() }

        // With no anchor, or a failed snapshot, the send layout keeps its current background.
        val anchorView = listener?.getAnchorView()
        if (anchorView != null) {
            val backup = ChatViewUtilities.captureScaledViewBitmap(anchorView)
            if (backup != null) {
                val backgroundDrawable = BlurBackupDrawable(backup)
                findViewById<ConstraintLayout>(R.id.layout_show_send)
                    .background = backgroundDrawable
            }
        }
        findViewById<ConstraintLayout>(R.id.layout_show_send)
            .visibility = View.VISIBLE
        // Posted so it runs after the layout pass, when the measured heights and the options
        // panel's top hold laid-out values rather than zero.
        findViewById<ConstraintLayout>(R.id.layout_show_send).post {
            adjustSendLayoutMargin()
        }
    }

    /**
     * The preview helper sees each event first; when it returns true, the dialog's views never
     * receive that event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (previewHelper.onTouchEvent(ev)) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        setContentView(R.layout.show_custom_emoji_dialog)
        // setContentView must come first, because every findViewById in bindClickListeners needs
        // the inflated views.
        bindClickListeners()

        // isShowList takes precedence over isShowMenu. The menu path needs currentData set before
        // show; without it neither branch runs and no visibility is changed here.
        if (showParams.isShowList) {
            showList()
        } else if (showParams.isShowMenu && currentData != null) {
            // INVISIBLE, unlike GONE, keeps the list's space in the layout while the menu covers
            // it.
            findViewById<RelativeLayout>(R.id.list_root).visibility = View.INVISIBLE
            showData(currentData)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with onDetachedFromWindow, which hides the preview layout again when the dialog
        // leaves the window.
        previewHelper.initPreviewLayout()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        previewHelper.hidePreviewLayout()
    }

    /**
     * Taps on the root outside the panel, on the send layout backdrop, on the hide icon or on
     * cancel all close the dialog; every other row goes to its own handler. Also gives the options
     * panel a white background with 12dp corners, gives the name and delete rows a shared height,
     * and gives the hint a 48dp-rounded background.
     */
    protected open fun bindClickListeners() {
        val listener = View.OnClickListener { view -> onCloseClicked(view) }

        findViewById<FrameLayout>(R.id.root).setOnClickListener(listener)
        findViewById<ConstraintLayout>(R.id.layout_show_send).setOnClickListener(listener)
        findViewById<ImageView>(R.id.iv_hide_send).setOnClickListener(listener)
        findViewById<TintTextView>(R.id.tv_send).setOnClickListener { view -> onSendClicked(view) }
        findViewById<TintTextView>(R.id.tv_send_receipt).setOnClickListener { view -> onSendReceiptClicked(view) }

        findViewById<TintTextView>(R.id.tv_send_without_sound).setOnClickListener { view -> onSendSilentClicked(view) }
        findViewById<TintTextView>(R.id.tv_send_schedule).setOnClickListener { view -> onSendScheduleClicked(view) }

        findViewById<TintTextView>(R.id.tv_view_set).setOnClickListener { view -> onViewSetClicked(view) }
        findViewById<TextView>(R.id.tv_recent).setOnClickListener { view -> onRecentClicked(view) }
        findViewById<TintTextView>(R.id.tv_cancel).setOnClickListener(listener)
        findViewById<TintImageView>(R.id.iv_share).setOnClickListener { view -> onShareClicked(view) }

        val drawable = GradientDrawable()
        drawable.setColor(context.resources.getColor(R.color.white))
        drawable.cornerRadius = BaseAndroidUtilities.dp(12f).toFloat()
        findViewById<LinearLayout>(R.id.layout_show_send_options).background = drawable

        findViewById<EmojiAppCompatTextView>(R.id.tv_name).layoutParams?.height =
            DialogDimens.itemHeight
        findViewById<TextView>(R.id.tv_delete).layoutParams?.height =
            DialogDimens.itemHeight

        val tvHint = findViewById<View>(R.id.tv_hint)
        val drawableHint = GradientDrawable()
        drawableHint.setColor(Color.parseColor("#E5909399"))
        drawableHint.cornerRadius = BaseAndroidUtilities.dp(48f).toFloat()
        tvHint.background = drawableHint
    }

    /**
     * True only when the context resolves to an activity that is a MainActivity, a listener is
     * set, and the target conversation is either not a group or passes the group send-permission
     * check for this user. A missing activity returns false before the conversation is looked up.
     */
    protected open fun canSendNow(): Boolean {
        val activity = OverlayPermissionHelper.getActivity(context) ?: return false
        val convId = targetId
        val conversation = ConversationRouter.getInstance(sessionId)
            .getConversation(convId, false)
        return activity is MainActivity &&
                listener != null &&
                (!conversation.isGroupChat || GroupPermissionManager.getInstance()
                    .hasSendMsgPermissionInGroup(sessionId, conversation.readTime.toInt()))
    }

    /**
     * Passes only if canSendNow passes, the host is neither DiscussionActivity nor
     * ScheduledMessageActivity, and the target is group-accessible.
     */
    private fun canSendReceipt(): Boolean {
        if (!canSendNow())
            return false

        val activity = OverlayPermissionHelper.getActivity(context)
        return activity != null &&
                activity !is DiscussionActivity &&
                activity !is ScheduledMessageActivity &&
                listener != null &&
                ChatMessageUtils.isGroupAccessible(targetId)
    }

    /**
     * Uses the same chain as canSendReceipt, ending with the supported-conversation check for the
     * target.
     */
    private fun canSendSchedule(): Boolean {
        if (!canSendNow())
            return false

        val activity = OverlayPermissionHelper.getActivity(context)
        return activity != null &&
                activity is MainActivity &&
                listener != null &&
                ChatMessageUtils.isSupportedConversation(targetId)
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    /**
     * Inside ScheduledMessageActivity a plain send is passed on as scheduled; anywhere else,
     * schedule is false.
     */
    private fun onSendClicked(view: View) {
        val sendAsSchedule = OverlayPermissionHelper.getActivity(context) is ScheduledMessageActivity
        send(silent = false, receipt = false, schedule = sendAsSchedule)
    }

    /**
     * Until the per-user warning flag has been stored, a receipt send shows a confirmation dialog
     * instead. Confirming stores the flag and sends, so later receipt sends go straight through.
     */
    private fun onSendReceiptClicked(view: View) {
        if (listener != null && currentData != null) {
            if (SpUtil.getHasReceiptWarnning(sessionId)) {
                send(silent = false, receipt = true, schedule = false)
            } else {
                ReceiptDialogHelper()
                    .showReceiptDialog(context) {
                        confirmReceiptWarning()
                    }.show()
            }
        }
    }

    private fun confirmReceiptWarning() {
        SpUtil.setHasReceiptWarnning(sessionId)
        send(silent = false, receipt = true, schedule = false)
    }

    private fun onSendSilentClicked(view: View) {
        if (listener != null && currentData != null) {
            // Uses the same scheduled-host rule as onSendClicked.
            val sendAsSchedule = OverlayPermissionHelper.getActivity(context) is ScheduledMessageActivity
            send(silent = true, receipt = false, schedule = sendAsSchedule)
        }
    }

    private fun onSendScheduleClicked(view: View) {
        send(silent = false, receipt = false, schedule = true)
    }

    /**
     * Returns from the menu to the list: hides the large preview and the send layout and
     * re-enables touch handling, as showList does.
     */
    private fun onViewSetClicked(view: View) {
        findViewById<StickerCustomEmojiView>(R.id.iv_preview).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.layout_show_send).visibility = View.GONE
        previewHelper.setTouchBlocked(false)
        findViewById<RelativeLayout>(R.id.list_root).visibility = View.VISIBLE
    }

    private fun onRecentClicked(view: View) {
        // The subclass action runs before the dialog closes.
        onRecentAction()
        dismiss()
    }

    /**
     * Reads the pack's share link; a pack of any other type yields an empty link. A null or empty
     * link, like a missing activity, just closes the dialog. Otherwise the link gets a prefix
     * chosen by pack type and is handed, inside a shared Ref, to ShareContactsCallback, which
     * sends it to the contacts picked in SelectContactsActivity.
     */
    private fun onShareClicked(view: View) {
        val link: String? = when (pack) {
            is RowCustomEmojiPack -> (pack as RowCustomEmojiPack).link
            is StickerPackInfo -> (pack as StickerPackInfo).link
            else -> ""
        }

        // ShareContactsCallback reads element only when the user confirms, so it gets the prefixed
        // value assigned below.
        val linkRef = Ref.ObjectRef<String>()
        linkRef.element = link
        if (link.isNullOrEmpty()) {
            dismiss()
            return
        }

        linkRef.element = if (pack is RowCustomEmojiPack) {
            "https://chat.example/addemoji/" + linkRef.element
        } else {
            "https://chat.example/addstickers/" + linkRef.element
        }

        val activity = OverlayPermissionHelper.getActivity(context)
        if (activity == null) {
            dismiss()
            return
        }

        SelectContactsActivity.launchWithTitle(
            context,
            context.resources.getString(R.string.share_to),
            ShareContactsCallback(linkRef, this)
        ) { contacts ->
            onContactsPicked(contacts)
        }
    }

    private fun onContactsPicked(contacts: List<*>) {
    }

    /**
     * Always dismisses; when currentData is null the listener is not called.
     */
    private fun send(silent: Boolean = false, receipt: Boolean = false, schedule: Boolean = false) {
        currentData?.let {
            listener?.onSend(it, silent, receipt, schedule)
        }
        dismiss()
    }

    /**
     * Sets the preview's bottom margin to the larger of two values. p1 is dp36 plus the screen
     * width minus the options panel's top; p2 is 0.65 times the send layout's height minus the
     * preview's height. Example: a 2000px layout and a 600px preview give p2 = 1300 − 600 = 700;
     * if p1 is 400, the margin becomes 700, truncated to an int.
     */
    private fun adjustSendLayoutMargin() {
        val lp = findViewById<StickerCustomEmojiView>(R.id.sev_send)
            .layoutParams as ViewGroup.MarginLayoutParams

        val p1 = (BaseLayout.getDp36() +
                ChatViewUtilities.getScreenWidth() -
                findViewById<LinearLayout>(R.id.layout_show_send_options).top).toFloat()
        val p2 = findViewById<ConstraintLayout>(R.id.layout_show_send).measuredHeight * 0.65f -
                findViewById<StickerCustomEmojiView>(R.id.sev_send).measuredHeight

        lp.bottomMargin = max(p1, p2).toInt()
        // The layout is requested on the parent so the new margin is applied.
        findViewById<ConstraintLayout>(R.id.layout_show_send).requestLayout()
    }

}
