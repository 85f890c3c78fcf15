/*
 * Runs the delayed actions that PreviewHelper.onTouchEvent posts on the main looper. A what-100
 * message opens the preview for the pressed emoji or sticker view, and a what-101 message passes
 * the view to onDialogTimeout. The helper removes both messages on up, on cancel, or when the
 * finger moves past the touch slop.
 */
package com.im.chat.emot.widget

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.im.chat.emot.ui.StickerCustomEmojiView
import com.im.chat.emot.widget.emoji.views.ImageViewEmoji

/**
 * 预览处理器
 *
 * 负责延迟触发长按预览和可选的对话框回调：
 * - [MSG_LONG_PRESS]：手指按住一段时间后，显示预览面板并缩小当前目标视图
 * - [MSG_DIALOG]： 长按 1.5 秒后调用 [PreviewHelper.onDialogTimeout]
 *
 * 使用 `handler.removeMessages` 实现取消逻辑：
 * 手指移动超过阈值或松手时移除待处理的消息
 */
class PreviewHandler(
    private val helper: PreviewHelper,
    looper: Looper
) : Handler(looper) {

    /** 长按预览超时触发，显示预览大图并缩小目标 */
    private val MSG_LONG_PRESS = 100

    /** 对话框回调触发（长按 1.5s），需要配合 showDialog 开启 */
    private val MSG_DIALOG = 101

    override fun handleMessage(msg: Message) {
        when (msg.what) {

            // 预览长按超时消息
            MSG_LONG_PRESS -> {
                // A null obj or any other view type returns here, so pressing empty space opens
                // nothing and longPressActive stays false.
                if (msg.obj !is View
                    || (msg.obj !is ImageViewEmoji && msg.obj !is StickerCustomEmojiView)
                ) return
                helper.longPressActive = true

                // 选中目标视图，设置透明背景
                val target = msg.obj as View
                target.setBackgroundColor(Color.TRANSPARENT)

                // 显示预览大图
                helper.ivPreview.visibility = View.VISIBLE
                // The shrink is cancelled before currentTarget changes, so its cancel listener
                // restores the old target rather than the new one.
                helper.zoomOutAnim.cancel()
                helper.previousTarget?.scaleX = 1f
                helper.previousTarget?.scaleY = 1f
                helper.currentTarget = target
                helper.zoomOutAnim.start()
                // 根据目标类型填充预览内容
                helper.updatePreviewContent(target)

                // 启动预览进入动画
                helper.previewEnterAnim.cancel()
                // Cancelling a running exit fires its end listener, which hides the panel.
                // Starting enter afterwards makes the panel visible again, so this order matters.
                helper.previewExitAnim.cancel()
                helper.previewEnterAnim.start()
                // 阻止父级拦截触摸事件（RecyclerView 等滚动容器）
                target.parent?.requestDisallowInterceptTouchEvent(true)
            }

            // 对话框回调消息（长按 1.5s）
            MSG_DIALOG -> {
                val target = msg.obj
                if (target is View) {
                    helper.onDialogTimeout(target)
                }
            }
        }
    }
}
