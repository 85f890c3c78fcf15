/*
 * Resets the current target to 1x when the shrink animation is cancelled. PreviewHandler cancels
 * before reassigning currentTarget and a slide cancels after it, so the old view or the new one is
 * reset accordingly.
 */
package com.im.chat.emot.widget

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import com.im.chat.emot.widget.emoji.views.ImageViewEmoji

/**
 * 当前目标缩小动画的状态管理器。
 * 动画取消时将当前目标视图缩放复原，若为 ImageViewEmoji 则重绘容器。
 */
class ZoomOutListener(
    private val helper: PreviewHelper
) : AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
        helper.currentTarget?.apply {
            scaleX = 1f
            scaleY = 1f
        }
        if (helper.currentTarget is ImageViewEmoji) {
            helper.container.invalidate()
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
