/*
 * Specializes AbsShowDialog for a sticker pack. It lists the pack's stickers in an embedded
 * StickerView, shows the pack name, and offers edit, favorite, view-set and add/remove-pack
 * actions for the sticker in currentData. Callers use showWithParams, which stores the listener,
 * sticker and StickerDialogParams and then calls show(). Tapping a sticker in the grid reports it
 * to the listener; favorite, edit and pack changes go through UserStickerManager for sessionId.
 * dialogId serves both as the query and as the target id that canSendNow checks for group
 * permission.
 */
package com.im.chat.emot.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.chat.emot.sticker.RecentEmojiStickerManager
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.sticker.StickerPackInfo
import com.im.chat.emot.sticker.UserStickerManager
import com.im.chat.emot.ui.EditFavStickerLauncher
import com.im.chat.emot.widget.emoji.Emoji
import com.im.chat.emot.widget.emoji.EmojiItem
import com.im.chat.emot.widget.emoji.EmojiPanelConfig
import com.im.chat.emot.widget.emoji.views.AbsVPView
import com.im.chat.emot.widget.emoji.views.EmojiPanelPadding
import com.im.chat.emot.widget.emoji.views.StickerView
import com.im.chat.group.GroupPermissionManager
import com.im.chat.group.util.TeamUtils
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.view.tintview.TintTextView
import com.im.setting.manager.SettingManager

/**
 * 显示表情弹窗，包含预览和收藏等按钮
 */
class ShowStickerDialog(
    context: Context,
    override var pack: StickerPackInfo,
    private var dialogId: String = ""
) : AbsShowDialog<StickerPackInfo, StickerInfo>(context) {

    /**
     * targetId reads and writes dialogId directly, so onQueryChanged also changes the id that the
     * delegate reports and that canSendNow checks.
     */
    override var targetId: String
        get() = dialogId
        set(value) {
            dialogId = value
        }

    /**
     * Records the current sticker as recent for sessionId; with no current sticker it returns
     * without doing anything.
     */
    override fun onRecentAction() {
        RecentEmojiStickerManager.getInstance(sessionId).addRecentSticker(currentData ?: return)
    }

    override fun onEditAction() {
    }

    override fun onQueryChanged(query: String) {
        this.dialogId = query
    }

    override fun onPackChanged(pack: StickerPackInfo) {
        this.pack = pack
    }

    override val recyclerView2: RecyclerView
        get() = stickerView.recyclerView

    /**
     * Created lazily on first access, which bindClickListeners causes when it sets the layout
     * params and attaches the view.
     */
    private val stickerView: StickerView by lazy {
        val sc = EmojiPanelConfig.StickerPanelConfig(true, false)
        object : StickerView(context, sc) {
            override fun loadData() {
                (recyclerView?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    leftMargin = BaseLayout.getDp15()
                    rightMargin = BaseLayout.getDp15()
                    bottomMargin = BaseLayout.getDp8()
                }

                // Each sticker in the pack, as it stands when loadData runs, becomes one EmojiItem
                // in pack order.
                setData(this@ShowStickerDialog.pack.stickers.map { EmojiItem(it) })
            }

            override fun refreshTabs() {

            }

            override fun isPreviewEnabled(): Boolean {
                return false
            }

        }.apply {
            setDelegate(object : AbsVPView.EmojiViewDelegate {
                override fun onQueryChanged(emoji: String?) {
                }

                override fun onEmojiSent(emoji: Emoji?, time: Long, processType: Int, action: String?) {
                }

                // Here this is the delegate object itself, which EmojiPanelPadding uses to compute
                // the positions.
                override fun getPositions(): IntArray = EmojiPanelPadding.computePadding(this)

                override fun onStickerSelected(
                    stickerEmojiView: View,
                    stickerInfo: StickerInfo,
                    sendEvent: Boolean
                ) {
                    // A tapped sticker goes straight to the listener set by showWithParams, and
                    // sendEvent is ignored; with no listener nothing happens.
                    listener?.onSelected(stickerInfo)
                }

                override fun getDialogId(): String {
                    return targetId
                }
            })
        }
    }

    /**
     * All fields are assigned before show(), so setup reads this call's sticker, params and
     * listener rather than values left from an earlier call.
     */
    fun showWithParams(
        stickerInfo: StickerInfo?,
        showParams: StickerDialogParams,
        delegate: AbsShowDialog.SendListener<StickerInfo>
    ) {
        listener = delegate
        currentData = stickerInfo
        this.showParams = showParams
        show()
    }

    /**
     * After the base check, a target id starting with G- needs the group's sticker permission,
     * with the group id parsed from targetId; any other id passes.
     */
    override fun canSendNow(): Boolean {
        if (!super.canSendNow()) {
            return false
        }
        return !targetId.startsWith("G-") || GroupPermissionManager.getInstance()
            .hasSendStickerPermissionInGroup(sessionId, TeamUtils.parseGroupId(targetId))
    }

    override fun showEditOptions() {
        val sticker = currentData
        // Editing is offered only when the current sticker was uploaded by sessionId (uploadUserId
        // 42 with sessionId 42 shows it); otherwise the edit button and its divider are hidden.
        if (sticker != null && sessionId == sticker.uploadUserId.toLong()) {
            findViewById<TintTextView>(R.id.tv_edit).setOnClickListener {
                onEditClicked(sticker, it)
            }
        } else {
            findViewById<TintTextView>(R.id.tv_edit).visibility = View.GONE
            findViewById<View>(R.id.divider_edit).visibility = View.GONE
        }
    }

    override fun showFavoriteOptions() {
        val sticker = currentData ?: return
        // The state is read once; the click handler captures this value and decides the toggle
        // direction from it.
        val isFavSticker = UserStickerManager.getInstance(sessionId).isFavSticker(sticker)
        if (isFavSticker) {
            findViewById<TextView>(R.id.tv_favorite).setText(R.string.remove_sticker_from_favorite)
            findViewById<TextView>(R.id.tv_favorite)
                .setTextColor(context.resources.getColor(R.color.negative))
        } else {
            findViewById<TextView>(R.id.tv_favorite)
                .setTextColor(SettingManager.getInstance(sessionId).themeColor)
            findViewById<TextView>(R.id.tv_favorite).setText(R.string.add_sticker_to_favorite)
        }

        findViewById<TextView>(R.id.tv_favorite).setOnClickListener {
            onFavoriteClicked(isFavSticker, sticker, it)
        }
    }

    override fun showStickerSetOptions() {
        val sticker = currentData
        // A pid of 0 hides the view-set action and its divider; a null current sticker or any
        // other pid leaves them visible.
        if (sticker != null && sticker.pid == 0L) {
            findViewById<TintTextView>(R.id.tv_view_set).visibility = View.GONE
            findViewById<View>(R.id.divider_sticker_set).visibility = View.GONE
        }
    }

    /**
     * After the base bindings, the sticker grid is placed below the name with its height capped at
     * DialogDimens.dialogHeight, and then the name and pack button are filled in.
     */
    override fun bindClickListeners() {
        super.bindClickListeners()
        stickerView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topToBottom = findViewById<EmojiAppCompatTextView>(R.id.tv_name).id
            matchConstraintMaxHeight = DialogDimens.dialogHeight
        }
        findViewById<ConstraintLayout>(R.id.scroll_content).addView(stickerView)

        findViewById<EmojiAppCompatTextView>(R.id.tv_name).text = pack.name
        updateDeleteText()
    }

    /**
     * A pending pack gets the negative color and the delete wording; any other pack gets the theme
     * color and the add wording.
     */
    private fun updateDeleteText() {
        findViewById<TextView>(R.id.tv_delete)
            .setTextColor(if (pack.isPending) context.resources.getColor(R.color.negative) else SettingManager.getInstance(
                            sessionId
                        ).themeColor)
        // The plural form and the number both come from the sticker count; a pack of 12 picks the
        // quantity string for 12 and fills 12 into it.
        findViewById<TextView>(R.id.tv_delete).text = String.format(
            context.resources.getQuantityString(
                if (pack.isPending) R.plurals.setting_stickerpacket_delete
                else R.plurals.setting_stickerpacket_add, pack.stickers.size
            ), pack.stickers.size
        )

        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            onDeleteClicked(it)
        }
    }

    private fun onDeleteClicked(it: View) {
        // Passes !isPending as the flag, so a pending pack gets false and any other pack gets
        // true; the outcome arrives in the callback.
        UserStickerManager.getInstance(sessionId)
            .addOrRemoveStickerPack(pack, !pack.isPending) { t, message ->
                onDeleteResult(t, message)
            }
    }

    /**
     * Only a successful result refreshes the button; the message is unused and the dialog stays
     * open.
     */
    private fun onDeleteResult(t: Boolean, message: String) {
        if (t) {
            updateDeleteText()
        }
    }

    /**
     * Opens the favorite-sticker editor for this sticker, then closes the dialog.
     */
    private fun onEditClicked(sticker: StickerInfo, it: View) {
        EditFavStickerLauncher.start(context, sticker)
        dismiss()
    }

    /**
     * Toggles based on the state captured when the options were bound, then closes the dialog.
     */
    private fun onFavoriteClicked(isFavSticker: Boolean, s: StickerInfo, it: View) {
        if (isFavSticker) {
            UserStickerManager.getInstance(sessionId).removeFavSticker(s)
        } else {
            UserStickerManager.getInstance(sessionId).addFavSticker(s)
        }
        dismiss()
    }
}
