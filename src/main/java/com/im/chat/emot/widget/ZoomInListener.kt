/*
 * Resets the previously selected view to 1x when the grow-back animation is cancelled, so a cancel
 * mid-way does not leave it between 0.8x and 1x. The other events need no handling here.
 */
package com.im.chat.emot.widget

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import com.im.chat.emot.widget.emoji.views.ImageViewEmoji

/**
 * 上一个目标恢复原大小动画的状态管理器。
 * 动画取消时将上一个目标视图缩放复原，若为 ImageViewEmoji 则重绘容器。
 */
class ZoomInListener(
    private val helper: PreviewHelper
) : AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
        helper.previousTarget?.apply {
            scaleX = 1f
            scaleY = 1f
        }
        if (helper.previousTarget is ImageViewEmoji) {
            helper.container.invalidate()
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
