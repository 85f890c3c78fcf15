/*
 * Shows a dialog for one custom emoji pack, with a lazily built EmojiView listing the pack's
 * available emojis under the name label and a button that adds or removes the pack for the user.
 * bindClickListeners inserts that view into scroll_content with its height capped at
 * DialogDimens.maxHeight, then fills in the name and the button. showForEmoji stores the listener,
 * current emoji and show parameters before calling show(). Picking an emoji passes a
 * RowCustomEmoji to the listener, while onQueryChanged and onPackChanged replace the dialog id and
 * pack that the view reads.
 */
package com.im.chat.emot.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.RowCustomEmojiPack
import com.im.R
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.sticker.Recent
import com.im.chat.emot.sticker.RecentEmojiStickerManager
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.sticker.UserStickerManager
import com.im.chat.emot.widget.emoji.Emoji
import com.im.chat.emot.widget.emoji.EmojiItem
import com.im.chat.emot.widget.emoji.EmojiPanelConfig
import com.im.chat.emot.widget.emoji.views.AbsVPView
import com.im.chat.emot.widget.emoji.views.EmojiPanelPadding
import com.im.chat.emot.widget.emoji.views.EmojiView
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.view.tintview.TintTextView
import com.im.setting.manager.SettingManager

class ShowCustomEmojiDialog(
    context: Context,
    override var pack: RowCustomEmojiPack,
    private var dialogId: String = "",
) : AbsShowDialog<RowCustomEmojiPack, RowCustomEmojiPack.RowCustomEmoji>(context) {

    /**
     * Built on first access of mEmojiView, from bindClickListeners or recyclerView2; loadData
     * reads this.pack at the moment it runs and wraps each available emoji in an EmojiItem.
     */
    private val emojiViewLazy = lazy {
        val vp =
            EmojiPanelConfig.FullPanelConfig()
        object : EmojiView(context, vp) {
            override fun loadData() {
                // Insets the grid on both sides and at the bottom with the BaseLayout dp helpers;
                // this is skipped when its layout params carry no margins.
                recyclerView?.apply {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                        it.leftMargin = BaseLayout.getDp15()
                        it.rightMargin = BaseLayout.getDp15()

                        it.bottomMargin = BaseLayout.getDp8()
                    }
                }

                val emojis = mutableListOf<EmojiItem>()
                this@ShowCustomEmojiDialog.pack.availableEmojis.forEach {
                    emojis.add(EmojiItem(it))
                }

                setData(emojis)
            }

            override fun refreshTabs() {

            }

            override fun isPreviewEnabled(): Boolean {
                return false
            }
        }.apply {
            id = -604521493

            setDelegate(object : AbsVPView.EmojiViewDelegate {
                override fun onQueryChanged(query: String?) {
                }

                override fun getPositions(): IntArray = EmojiPanelPadding.computePadding(this)

                override fun getDialogId(): String {
                    // Resolves to the dialog's targetId, which is the dialogId from the
                    // constructor or from the last onQueryChanged.
                    return targetId
                }

                override fun onEmojiSent(
                    symbol: Emoji?,
                    emojiType: Long,
                    emojiReferenceId: Int,
                    fileReferenceId: String?
                ) {
                    // Rebuilds the emoji from the sent values; emojiType is narrowed with toInt,
                    // so values beyond Int range wrap, and nothing happens while no listener is
                    // set.
                    this@ShowCustomEmojiDialog.listener?.onSelected(RowCustomEmojiPack.RowCustomEmoji(emojiType.toInt(),emojiReferenceId,fileReferenceId))
                }

                override fun onStickerSelected(
                    view: View?,
                    sticker: StickerInfo?,
                    notify: Boolean
                ) {
                }
            })
        }
    }

    private val mEmojiView get() = emojiViewLazy.value

    /**
     * Colors and labels the button from pack.isAdd; for example, an added pack of 12 emojis reads
     * the remove string, 12 and the emoji title joined by spaces, in the negative color.
     */
    private fun updateDeleteButton() {
        findViewById<TextView>(R.id.tv_delete)!!.apply {
            setTextColor(
                if (pack.isAdd) {
                    this@ShowCustomEmojiDialog.context.resources.getColor(R.color.negative)
                } else SettingManager.getInstance(sessionId).getThemeColor()
            )

            text =
                String.format(
                    "%s %d %s",
                    this@ShowCustomEmojiDialog.context.getString(
                        if (pack.isAdd) {
                            R.string.remove
                        } else R.string.add
                    ),
                    pack.availableEmojis.size,
                    this@ShowCustomEmojiDialog.context.resources.getString(R.string.chat_emoji_title)
                )
            // Requests the opposite of pack.isAdd and redraws the button in the callback, which
            // also binds this click listener again.
            setOnClickListener {
                UserStickerManager.getInstance(sessionId).addOrRemoveCustomEmojiPack(pack, !pack.isAdd) { _, _ ->
                    updateDeleteButton()
                }
            }
        }
    }

    override fun onRecentAction() {
        // Records the current emoji as recent; with no current emoji it returns without recording
        // anything.
        RecentEmojiStickerManager.getInstance(sessionId).addRecentEmoji(Recent.Emoji(currentData ?: return))
    }

    override fun onEditAction() {

    }

    override fun onQueryChanged(id: String) {
        this.dialogId = id
    }

    override fun onPackChanged(pack: RowCustomEmojiPack) {
        this.pack = pack
    }

    fun showForEmoji(
        emoji: RowCustomEmojiPack.RowCustomEmoji?,
        showParams: StickerDialogParams,
        delegate: AbsShowDialog.SendListener<RowCustomEmojiPack.RowCustomEmoji>
    ) {
        this.listener = delegate
        // All three are set before show() so they are in place when the dialog is shown.
        currentData = emoji
        this.showParams = showParams
        this.show()
    }

    override fun showStickerSetOptions() {
        findViewById<TintTextView>(R.id.tv_view_set)!!.setText(com.im.R.string.view_emoji_set)
    }

    override val targetId: String
        get() {
            return dialogId
        }

    override val recyclerView2: RecyclerView
        get() {
            // Reading this creates the emoji view if it does not exist yet.
            return mEmojiView.recyclerView
        }

    override fun bindClickListeners() {
        super.bindClickListeners()
        // The width fills the parent, and the height wraps the grid up to DialogDimens.maxHeight,
        // the same limit DialogScrollView compares against.
        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        mEmojiView.apply {
            params.apply {
                topToBottom = this@ShowCustomEmojiDialog.findViewById<EmojiAppCompatTextView>(R.id.tv_name)!!.id
                matchConstraintMaxHeight = DialogDimens.maxHeight
            }
            layoutParams = params
        }

        // The emoji view is one lazy instance, so this must run once per dialog; adding a view
        // that already has a parent throws IllegalStateException.
        findViewById<ConstraintLayout>(R.id.scroll_content)!!.addView(mEmojiView)
        findViewById<EmojiAppCompatTextView>(R.id.tv_name)!!.setText(pack.name)

        updateDeleteButton()
    }
}
