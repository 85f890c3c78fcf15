/*
 * Shows a full-screen dialog whose bottom-anchored emoji panel lets the user pick one emoji, which
 * it reports through OnEmojiSelectedListener. onCreate builds a full-size FrameLayout that
 * dismisses on tap and places an EmojiView, with previews turned off, at its bottom. It wires the
 * view's delegate so that choosing an emoji calls the listener and then dismisses the dialog.
 * Sticker and custom emoji events are left empty, so only plain emoji strings leave the dialog.
 */
package com.im.chat.emot.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.zenlenix.BaseDialog
import com.im.R
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.widget.emoji.EmojiPanelConfig
import com.im.chat.emot.widget.emoji.Emoji
import com.im.chat.emot.widget.emoji.views.AbsVPView
import com.im.chat.emot.widget.emoji.views.EmojiPanelPadding
import com.im.chat.emot.widget.emoji.views.EmojiView

/**
 * 表情选择弹窗
 */
class EmojiDialog(
    context: Context,
    private val listener: OnEmojiSelectedListener,
) : BaseDialog(context, R.style.Dialog_FullScreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1. 外层容器
        val container = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Taps handled by the container close the dialog without any selection.
            setOnClickListener {
                dismiss() // 点击空白处关闭弹窗
            }
        }

        // 4. 表情容器 EmojiView
        val panelConfig = EmojiPanelConfig.FullPanelConfig(
            false,
            true,
            true,
            false
        )

        val emojiView = object : EmojiView(context, panelConfig) {

            // Returning false turns off the panel's preview popup.
            override fun isPreviewEnabled(): Boolean {

                // 关闭预览弹窗
                return false
            }
        }.apply {
            // The height is fixed at three dp100 units plus one dp20 unit, and the panel is pinned
            // to the bottom of the full-screen container.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                BaseLayout.getDp100() * 3 + BaseLayout.getDp20()

            ).apply {
                gravity = Gravity.BOTTOM
            }
            // The dialog background drawable is recolored to white before it is applied.
            background = (resources.getDrawable(R.drawable.bg_dialog_bottom) as GradientDrawable).also {
                it.setColor(resources.getColor(R.color.white))
            }
            setPadding(0, BaseLayout.getDp8(), 0, 0)
            // 5. 设置 delegate
            setDelegate(object : AbsVPView.EmojiViewDelegate {

                override fun onQueryChanged(emoji: String) {
                    // The "/DEL" token is dropped, so it never reaches the listener and the dialog
                    // stays open.
                    if(TextUtils.equals(emoji, "/DEL")){
                        return
                    }
                    // The listener runs before dismiss, so the caller receives the emoji while the
                    // dialog is still showing.
                    listener.onEmojiSelected(emoji)
                    dismiss()
                }

                override fun onStickerSelected(stickerEmojiView: View, sticker: StickerInfo?, isPreview: Boolean) {

                }

                // Custom emoji are ignored as well.
                override fun onEmojiSent(emoji: Emoji?, time: Long, processType: Int, action: String?) {
                }

                override fun getPositions(): IntArray = EmojiPanelPadding.computePadding(this)

                override fun getDialogId(): String = ""


            })
        }

        container.addView(emojiView)

        setContentView(container)

        // 全屏宽度
        window?.apply {
            setGravity(Gravity.BOTTOM)
            // The window fills the screen, so the container can receive taps anywhere above the
            // panel.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    interface OnEmojiSelectedListener {
        fun onEmojiSelected(emoji: String)
    }
}
