/*
 * Binds custom emoji items to one ImageViewEmoji in a list adapter and passes taps on to a
 * delegate. The create factory builds the view with margins taken from the delegate and stores the
 * touch listener. bindData then attaches an EmojiSpan built from the item's custom emoji, along
 * with the click and touch listeners. handleClick reads that span back to report which emoji was
 * chosen. The span on the view is the state that binding and clicking share, so a tap on an item
 * bound without a custom emoji does nothing.
 */
package com.im.chat.emot.widget.emoji.holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.im.chat.emot.widget.emoji.Emoji
import com.im.chat.emot.widget.emoji.EmojiItem
import com.im.chat.emot.widget.emoji.EmojiSpan
import com.im.chat.emot.widget.emoji.views.AbsVPView
import com.im.chat.emot.widget.emoji.views.ImageViewEmoji
import com.im.common.adapter.BaseViewHolder2
import com.im.main.CurrentUser

class ImageEmojiHolder(private val emojiView: ImageViewEmoji) : BaseViewHolder2<EmojiItem>(emojiView, false, false) {

    /**
     * Read only in bindData, so a value assigned here reaches the view on the next bind; create
     * assigns it before the first bind.
     */
    private var touchListener: View.OnTouchListener? = null
    private var delegate: AbsVPView.EmojiViewDelegate? = null

    override fun initView(itemView: View?) {

    }

    override fun bindData(position: Int, payload: EmojiItem) {
        val customEmoji = payload.customEmoji
        if (customEmoji != null) {
            val key = Emoji.makeKey(customEmoji.packId.toLong(), customEmoji.emojiId)
            val span = emojiView.span
            // Only replace the span when it does not already show this emoji
            if (span == null || span.key() != key) {
                // The span takes the current user id as a Long. Its key must equal
                // Emoji.makeKey(packId, emojiId) for the check above to skip rebuilding it.
                emojiView.span = EmojiSpan(CurrentUser.getUserId().toLong(), customEmoji.packId.toLong(), customEmoji.emojiId, customEmoji.emoji, null)
            }
            emojiView.customEmoji = customEmoji
        } else {
            // The image and span are cleared here. The view's customEmoji keeps whatever an
            // earlier bind set.
            emojiView.setImageDrawable(null)
            emojiView.span = null
        }
        // Listeners are set again on every bind, so a recycled view reports to this holder; the
        // lambda reads the delegate at click time, not at bind time.
        emojiView.setOnClickListener { handleClick(it) }
        emojiView.setOnTouchListener(touchListener)
    }

    private fun handleClick(itemView: View) {
        // Items bound through the else branch have no span, so their taps are ignored.
        val span = emojiView.span ?: return
        if (delegate != null) {
            // The Emoji and the three extra arguments all come from the same span, so they
            // describe the emoji that is currently shown.
            delegate!!.onEmojiSent(Emoji(span.packId, span.emojiId, span.emoji), span.packId, span.emojiId, span.emoji)
        }
    }

    fun getDelegate(): AbsVPView.EmojiViewDelegate? {
        return delegate
    }

    fun setDelegate(delegate: AbsVPView.EmojiViewDelegate?) {
        this.delegate = delegate
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            onTouchListener: View.OnTouchListener?,
            delegate: AbsVPView.EmojiViewDelegate?
        ): ImageEmojiHolder {
            val emoji = ImageViewEmoji(context)
            val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // getPositions must return at least four values, used as left, top, right and bottom
            // margins; with no delegate every margin is zero.
            val margins = delegate?.getPositions() ?: IntArray(4)
            layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3])
            emoji.layoutParams = layoutParams
            val holder = ImageEmojiHolder(emoji)
            holder.setDelegate(delegate)
            // Assigned before the holder is returned, so the first bindData already attaches it.
            holder.touchListener = onTouchListener
            return holder
        }
    }
}
