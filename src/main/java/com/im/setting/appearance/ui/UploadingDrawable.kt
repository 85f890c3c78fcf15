/*
 * Draws a circular upload indicator: a translucent filled circle with either an uploading arrow
 * and a white progress arc, or a re-upload icon. setProgress stores the fraction as degrees and
 * invalidates the drawable, and draw picks its branch from the sign of the stored value, so a
 * negative progress switches to the re-upload state. Both icons load lazily the first time they
 * are drawn and are centred at their intrinsic size within this drawable's bounds.
 */
package com.im.setting.appearance.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.im.R
import com.im.common.ktx.getColorRes
import com.im.common.ktx.getDimenPixelSize

internal class UploadingDrawable(context: Context) : Drawable() {
    private val radius = getDimenPixelSize(R.dimen.dp_12, context)

    private val inset = getDimenPixelSize(R.dimen.dp_3, context)

    private val strokeWidth = getDimenPixelSize(R.dimen.dp_2, context)

    /** 完成动画颜色 */
    private val progressColor = R.color.white_final.getColorRes(context)

    /** 背景颜色 */
    private val backgroundColor = R.color.color_30_transparent.getColorRes(context)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val arcBounds = RectF()

    private val reUploadIcon by lazy {
        AppCompatResources.getDrawable(context, R.drawable.re_upload)
    }

    private val uploadingIcon by lazy {
        AppCompatResources.getDrawable(context, R.drawable.ic_wallpaper_uploading_arrow)
    }

    private var progress = 0F

    /**
     * Gives the icon this drawable's bounds, then insets them by half the spare space on each
     * axis. For example, 48px bounds and a 24px icon leave 12px on each side.
     */
    private fun drawCenteredDrawable(drawable: Drawable?, canvas: Canvas) {
        drawable ?: return
        drawable.bounds = bounds
        drawable.bounds.inset(
            (drawable.bounds.width() - drawable.intrinsicWidth) / 2,
            (drawable.bounds.height() - drawable.intrinsicHeight) / 2
        )
        drawable.draw(canvas)
    }

    private fun getReUploadDrawable(): Drawable? {
        return reUploadIcon
    }

    private fun getUploadingDrawable(): Drawable? {
        return uploadingIcon
    }

    /**
     * Takes a fraction and scales it to a sweep in degrees: 0.5 becomes 180, and 1.0 is a full
     * circle. A negative input selects the re-upload state.
     */
    fun setProgress(progress: Float) {
        this.progress = progress * 360
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        paint.color = backgroundColor
        val centerX = bounds.centerX().toFloat()
        val centerY = bounds.centerY().toFloat()
        paint.style = Paint.Style.FILL
        canvas.drawCircle(centerX, centerY, radius.toFloat(), paint)
        // Zero counts as uploading, so a new drawable shows the arrow rather than the re-upload
        // icon.
        if (progress >= 0F) {
            getUploadingDrawable()?.let { drawCenteredDrawable(it, canvas) }
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth.toFloat()
            paint.strokeCap = Paint.Cap.ROUND
            arcBounds.set(bounds)
            paint.color = progressColor
            // The arc is inset from the bounds, not from the circle's radius. It starts at 0
            // degrees, the three o'clock position, and sweeps clockwise.
            arcBounds.inset(inset.toFloat(), inset.toFloat())
            canvas.drawArc(arcBounds, 0f, progress, false, paint)
        } else {
            getReUploadDrawable()?.let { drawCenteredDrawable(it, canvas) }
        }
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java", ReplaceWith("null"))
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
