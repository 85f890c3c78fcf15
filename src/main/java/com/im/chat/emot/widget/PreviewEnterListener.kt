/*
 * Listens to the preview-enter animation and, when it starts, makes the large preview image and
 * the panel visible, then calls the helper's onPreviewEnter hook, so both views are shown before
 * the first scale frame.
 */
package com.im.chat.emot.widget

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.view.View

/**
 * 预览大图缩放出现动画的状态管理器。
 * 动画开始时显示预览面板和大图，并调用 [PreviewHelper.onPreviewEnter]。
 */
class PreviewEnterListener(
    private val helper: PreviewHelper
) : AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        helper.ivPreview.visibility = View.VISIBLE
        helper.previewLayout.visibility = View.VISIBLE
        helper.onPreviewEnter()
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
