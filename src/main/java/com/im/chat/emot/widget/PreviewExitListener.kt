/*
 * Listens to the preview-exit animation and hides the preview through the helper when it ends.
 * Android also reports end after cancelling a running animator, so a cancelled exit hides the
 * preview too.
 */
package com.im.chat.emot.widget

import android.animation.Animator
import android.animation.Animator.AnimatorListener

/**
 * 预览大图缩放消失动画的状态管理器。
 * 动画结束后调用 [PreviewHelper.hidePreview] 隐藏预览面板。
 */
class PreviewExitListener(
    private val helper: PreviewHelper
) : AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        helper.hidePreview()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
