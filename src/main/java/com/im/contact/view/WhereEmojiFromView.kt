/*
 * Shows where a user's status emoji came from, as a text line with a tappable pack name and a
 * sticker view placed over the placeholder slot. bindUserStatus resolves an EmojiDescriptor
 * asynchronously, and setEmojiDescriptor installs a ViewStateUpdater as the descriptor's callback.
 * Each value that callback receives goes to updateViewState, which rebuilds the spannable on the
 * main thread. Once the text is drawn, onEmojiBoundsChanged sizes and positions the sticker view
 * over the slot, and a pack-name tap is forwarded to onEmojiDescriptorClickListener. Detaching
 * clears the descriptor, which hides the whole view.
 */
package com.im.contact.view

import android.content.Context
import android.graphics.RectF
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.chat.emot.ui.StickerCustomEmojiView
import com.im.common.ktx.applyText
import com.im.common.ktx.getResStringWithArgs
import com.im.common.ktx.getViewColor
import com.im.common.view.EmojiAppCompatTextView
import com.im.contact.view.EmojiDescriptor.Companion.getEmojiDescriptor
import im.UserStatus

/**
 * 显示where emoji from
 */
class WhereEmojiFromView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), EmojiSpanBuilder.SpanInteraction {

    /**
     * Created on the first bounds report; the lateinit must be checked with isInitialized before
     * use.
     */
    private lateinit var trickEmojiSpan: StickerCustomEmojiView
    private var userName = ""
    private var emojiDescriptor: EmojiDescriptor? = null

    /**
     * The text view is added first, so the sticker view added later is drawn on top of it.
     */
    private val emojiTextView = EmojiAppCompatTextView(context).apply {
        includeFontPadding = false
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.sp_16).toFloat()
        )
        setTextColor(getViewColor(R.color.prompt_text))
        // LinkMovementMethod is required for the ClickableSpan on the pack name to receive taps.
        movementMethod = LinkMovementMethod.getInstance()
    }

    init {
        addView(emojiTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        if (isInEditMode) {
            // Shows the raw template in the layout preview, because no descriptor exists there.
            emojiTextView.setText(R.string.user_status_tip)
        }
    }

    private fun updateViewState(packName: String) {
        val update = Runnable {
            //提前退出的逻辑
            if (!isAttachedToWindow) {
                LogUtils.verbose("BF109", "skip update view state because detached")
                return@Runnable
            }
            emojiTextView.applyText(
                EmojiSpanBuilder.createStatusSpannable(userName, packName, this)
                    .also {
                        LogUtils.verbose(
                            "BF109",
                            "packName = $packName, create where emoji from text:$it"
                        )
                    }
            )
        }
        // 非主线程时切到主线程执行
        if (ApplicationUtil.isMainThread()) {
            update.run()
        } else {
            ApplicationUtil.runOnUiThread(update)
        }
    }

    private fun setEmojiDescriptor(value: EmojiDescriptor?) {
        // Unhooks the previous descriptor so it can no longer push text into this view.
        emojiDescriptor?.callback = null
        emojiDescriptor = value
        LogUtils.info(
            "BF109",
            "attach emoji descriptor, is attached to window: $isAttachedToWindow"
        )
        emojiDescriptor?.callback = ViewStateUpdater(this)
        // The view is shown only while a descriptor is held, so passing null (as on detach) hides
        // it.
        visibility = if (emojiDescriptor != null) View.VISIBLE else View.GONE
    }

    private fun setUserName(value: String) {
        // An empty name is replaced with the str_undef string so the template never holds a blank
        // name.
        userName = value.takeIf { it.isNotEmpty() } ?: getResStringWithArgs(R.string.str_undef)
    }

    override fun onEmojiBoundsChanged(bounds: RectF) {
        if (!this::trickEmojiSpan.isInitialized) {
            trickEmojiSpan = StickerCustomEmojiView(context)
            this@WhereEmojiFromView.addView(trickEmojiSpan)
        }

        (trickEmojiSpan.layoutParams as LayoutParams).also {
            // Height deliberately uses the width too, making a square; the span guarantees width
            // is at least the line height.
            it.width = bounds.width().toInt()
            it.height = bounds.width().toInt()
            it.leftMargin = bounds.left.toInt()
            it.topMargin = bounds.top.toInt()
            trickEmojiSpan.layoutParams = it
        }
        // The sticker stays hidden unless the descriptor reports it was applied.
        val applied = emojiDescriptor?.applyTo(trickEmojiSpan) == true
        trickEmojiSpan.visibility = if (applied) View.VISIBLE else View.GONE
    }

    /**
     * emoji描述点击回调
     */
    fun interface OnEmojiDescriptorClickListener {
        fun onDescriptorClick(descriptor: EmojiDescriptor)
    }

    var onEmojiDescriptorClickListener: OnEmojiDescriptorClickListener? = null

    override fun onSpanClicked() {
        // Taps made before a descriptor arrives, or after detach, are ignored.
        val descriptor = emojiDescriptor ?: return
        onEmojiDescriptorClickListener?.onDescriptorClick(descriptor)
    }

    /**
     * 绑定数据
     * @param userId 用户uid
     * @param targetUserName user_status_tip 部分
     * @param userStatus 返回结果
     * @param keepVisible 是否保持可见
     */
    fun bindUserStatus(
        userId: Long, targetUserName: CharSequence, userStatus: UserStatus, keepVisible: Boolean
    ) {
        // When keepVisible is false the view stays hidden until setEmojiDescriptor makes it
        // visible again.
        if (keepVisible.not()) {
            visibility = View.GONE
        }
        // Hides the overlay left from the previous status until the new text reports fresh bounds.
        if (this::trickEmojiSpan.isInitialized) {
            trickEmojiSpan.visibility = View.GONE
        }
        setUserName(targetUserName.toString())
        userStatus.getEmojiDescriptor(userId) { setEmojiDescriptor(it) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val des = emojiDescriptor
        // On reattach the text is rebuilt from the held descriptor's value, but only when that
        // value is set.
        if (des?.isSet == true) {
            updateViewState(des.value)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setEmojiDescriptor(null)
    }

    /**
     * A named class rather than a lambda; it holds a strong reference to the view until the
     * callback is cleared in setEmojiDescriptor.
     */
    private class ViewStateUpdater(private val receiver: WhereEmojiFromView) :
        (String) -> Unit {
        override fun invoke(it: String) {
            receiver.updateViewState(it)
        }
    }
}
