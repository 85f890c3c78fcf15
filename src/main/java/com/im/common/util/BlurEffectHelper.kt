/*
 * Animates a blur behind a dialog window. On Android 12 and up, unless forceUseCpu is set, an
 * AnimatorSet grows a RenderEffect blur on the root window's view while fading in a tint on the
 * dialog's root view. Otherwise a snapshot of the root view is blurred in steps, and each result
 * becomes the dialog window's background. The animator is built lazily on first use by start() or
 * stop(), so radius and duration are read only then, and the CPU snapshot shows the root view as
 * drawn at that moment.
 */
package com.im.common.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.zenlenix.utils.ApplicationUtil.getColor
import com.zenlenix.utils.ApplicationUtil.getColorWithContext
import com.zenlenix.utils.ApplicationUtil.getResources2
import com.zenlenix.utils.ApplicationUtil.isMainThread
import com.zenlenix.utils.ApplicationUtil.runOnMain
import com.im.R
import com.im.common.ktx.runTask
import com.lorrotor.utilities.ImageUtilities

class BlurEffectHelper @JvmOverloads constructor(rootWindow: Window, dialogWindow: Window, radius: Float, time: Long, private val forceUseCpu: Boolean = false) {
    private lateinit var targetBitmap: Bitmap
    var dialogWindow = dialogWindow
    var radius = radius
    var duration = time

    private val rootView: View = rootWindow.decorView.rootView
    private val dialogRoot = dialogWindow.decorView.rootView as ViewGroup
    /**
     * True only on API level 31 or newer and when not forced onto the bitmap path.
     */
    private fun supportsRenderEffect() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !forceUseCpu


    // Blurs with RenderEffect on Android 12+, otherwise blurs a snapshot bitmap of the root view on a worker
    private val animator: Animator by lazy {
        if (supportsRenderEffect()) {
            AnimatorSet().apply {
                playTogether(ValueAnimator.ofFloat(1f, this@BlurEffectHelper.radius).apply {
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        rootView.setRenderEffect(RenderEffect.createBlurEffect(value, value, Shader.TileMode.CLAMP))
                    }
                }, ValueAnimator.ofArgb(Color.TRANSPARENT, getColor(R.color.color_10_transparent)).apply {
                    addUpdateListener { dialogRoot.setBackgroundColor(it.animatedValue as Int) }
                })
                // Setting the duration on the set applies it to both child animators, so blur and
                // tint finish together.
                this.duration = this@BlurEffectHelper.duration
            }
        } else {
            targetBitmap = getBitmap(rootView)
            // The CPU path steps in whole numbers: a radius of 12.9 gives 12 / 5 = 2, so the blur
            // level runs from 1 to 2.
            ValueAnimator.ofInt(1, (this@BlurEffectHelper.radius.toInt() / 5)).apply {
                addUpdateListener {
                    runTask("blur") {
                        // isCanceling is checked before the costly blur and again right before the
                        // background is set, since the result may arrive after cancel.
                        if (isCanceling) return@runTask
                        val blurredBitmap = ImageUtilities.blurWallpaper(targetBitmap, it.animatedValue as Int)
                        // Whichever thread runs the task, the window background is set only on the
                        // main thread.
                        if (isMainThread()) {
                            if (!isCanceling) this@BlurEffectHelper.dialogWindow.setBackgroundDrawable(BitmapDrawable(getResources2(), blurredBitmap))
                        } else {
                            runOnMain {  if (!isCanceling)  this@BlurEffectHelper.dialogWindow.setBackgroundDrawable(BitmapDrawable(getResources2(), blurredBitmap)) }
                        }
                    }
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        // This path has no tint animator, so the dialog's first child gets the
                        // tint at once when the animation starts.
                        dialogRoot.getChildAt(0).setBackgroundColor(getColor(R.color.color_10_transparent))
                    }
                })
                this.duration = this@BlurEffectHelper.duration
            }
        }
    }

    fun start() {
        if (supportsRenderEffect()) {
            dialogWindow.navigationBarColor = getColorWithContext(R.color.color_main_navigation_blur_transparent, dialogWindow.context)
        } else {
            dialogWindow.navigationBarColor = getColor(R.color.color_10_transparent)
        }
        animator.start()
    }

    fun stop() {
        animator.cancel()
        // Only the RenderEffect path changes the root view, so only it needs clearing; the CPU
        // path leaves the last blurred background on the dialog window.
        if (supportsRenderEffect()) {
            rootView.setRenderEffect(null)
        }
    }

    /**
     * A snapshot of the view as it is drawn now, at least 1x1.
     */
    private fun getBitmap(view: View): Bitmap =
        Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .also { view.draw(Canvas(it)) }
}
