/*
 * Animates two endlessly looping rows of app icons: the top row drifts left and the bottom row
 * drifts right, one pixel per onDraw call, tracked by leftScroll and rightScroll. After a row
 * moves one icon width, its first bitmap goes to the end of its list and its offset jumps back by
 * one stride. onDraw calls invalidate itself, so frames keep coming while the view is drawn.
 */
package com.im.user.sign

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.im.R
import com.im.common.ktx.getViewDimenPixelSize
import com.im.setting.appearance.ui.WallpaperBitmapUtils
import kotlin.math.abs

class IconAnim constructor(
    context: Context?,
    attrs: AttributeSet?) : View(context, attrs) {
    val viewCache = mutableMapOf<Int, View>()
    /**
     * A found view is stored in viewCache; a miss returns null from the whole function without
     * storing anything, so the next call for that id searches again.
     */
    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById<View>(id) ?: return null
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    private val iconSize = getViewDimenPixelSize(R.dimen.dp_48)
    private val iconSpacing = getViewDimenPixelSize(R.dimen.dp_12)
    private val verticalPadding = getViewDimenPixelSize(R.dimen.dp_8) // 上下间距8dp
    /**
     * Each icon is decoded once at construction at iconSize by iconSize pixels and shared by both
     * of its slots in the lists below.
     */
    private val hotBitmap = WallpaperBitmapUtils.loadDrawableBitmap(context,
        2, R.drawable.icon_app_hot,iconSize,iconSize, 0)
    private val muteBitmap = WallpaperBitmapUtils.loadDrawableBitmap(context,
        2, R.drawable.icon_app_mute,iconSize,iconSize, 0)
    private val deleteBitmap = WallpaperBitmapUtils.loadDrawableBitmap(context,
        2, R.drawable.icon_app_delete,iconSize,iconSize, 0)
    private val contactBitmap = WallpaperBitmapUtils.loadDrawableBitmap(context,
        2, R.drawable.icon_app_contact,iconSize,iconSize, 0)
    private val icloudBitmap = WallpaperBitmapUtils.loadDrawableBitmap(context,
        2, R.drawable.icon_app_icloud,iconSize,iconSize, 0)
    private val noteBitmap = WallpaperBitmapUtils.loadDrawableBitmap(context,
        2, R.drawable.icon_app_note,iconSize,iconSize, 0)
    private val libBitmap = WallpaperBitmapUtils.loadDrawableBitmap(context,
        2, R.drawable.icon_app_lib,iconSize,iconSize, 0)
    private val tagBitmap = WallpaperBitmapUtils.loadDrawableBitmap(context,
        2, R.drawable.icon_app_tag,iconSize,iconSize, 0)
    private val priBitmap = WallpaperBitmapUtils.loadDrawableBitmap(context,
        2, R.drawable.icon_app_pri,iconSize,iconSize, 0)
    private val remindBitmap = WallpaperBitmapUtils.loadDrawableBitmap(context,
        2, R.drawable.icon_app_remind,iconSize,iconSize, 0)
    private val callBitmap = WallpaperBitmapUtils.loadDrawableBitmap(context,
        2, R.drawable.icon_app_call,iconSize,iconSize, 0)
    private val chatBitmap = WallpaperBitmapUtils.loadDrawableBitmap(context,
        2, R.drawable.icon_app_chat,iconSize,iconSize, 0)


    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            isAntiAlias = true
        }
    }

    /**
     * Each bitmap sits in its list twice, so the isRecycled check stops the second occurrence from
     * being recycled again.
     */
    fun recycleBitmaps() {
        if (leftIcons.isNotEmpty()) {
            leftIcons.forEach {
                if (!it.isRecycled) {
                    it.recycle()
                }
            }
            leftIcons.clear()
        }
        if (rightIcons.isNotEmpty()) {
            rightIcons.forEach {
                if (!it.isRecycled) {
                    it.recycle()
                }
            }
            rightIcons.clear()
        }
    }

    private var leftScroll = 0
    private var rightScroll = 0

    /**
     * The list order is the on-screen order of this row, with the slots one stride of iconSize
     * plus iconSpacing apart.
     */
    private val leftIcons = mutableListOf(
        hotBitmap, muteBitmap, deleteBitmap, contactBitmap, icloudBitmap, noteBitmap,
        hotBitmap, muteBitmap, deleteBitmap, contactBitmap, icloudBitmap, noteBitmap,
    )

    private val rightIcons = mutableListOf(
        chatBitmap, callBitmap, remindBitmap, priBitmap, tagBitmap, libBitmap,
        chatBitmap, callBitmap, remindBitmap, priBitmap, tagBitmap, libBitmap,
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 左向动画（上方）
        leftIcons.forEachIndexed { index, bitmap ->
            if (bitmap.isRecycled){
                // This returns from onDraw altogether, skipping the rest of both rows and the
                // invalidate call.
                return
            }
            canvas?.drawBitmap(
                bitmap,
                leftScroll.toFloat() + index * (iconSize + iconSpacing),
                0f,
                paint
            )
        }
        // With iconSize 144 and iconSpacing 36, the second icon is at x 36 when leftScroll reaches
        // -144. It then becomes first with leftScroll 36, so it stays at x 36 and the rotation is
        // invisible.
        leftScroll--
        if (leftScroll < 0 && abs(leftScroll) % iconSize == 0) {
            leftIcons.add(leftIcons.removeAt(0))
            leftScroll = iconSpacing
        }

        // 右向动画（下方）
        rightIcons.forEachIndexed { index, bitmap ->
            if (bitmap.isRecycled){
                return
            }
            // Index 0 starts at x measuredWidth, just past the right edge, and higher indices lie
            // further left.
            val x = measuredWidth - (rightScroll + index * (iconSize + iconSpacing))
            val y = iconSize + verticalPadding
            canvas?.drawBitmap(bitmap, x.toFloat(), y.toFloat(), paint)
        }
        rightScroll--
        if (rightScroll < 0 && abs(rightScroll) % iconSize == 0) {
            rightIcons.add(rightIcons.removeAt(0))
            rightScroll = iconSpacing
        }
        // Speed is one pixel per drawn frame, not per unit of time.
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height fits the top row at y 0 plus the bottom row at iconSize plus verticalPadding.
        setMeasuredDimension(measuredWidth, (iconSize * 2) + verticalPadding)
    }
}
