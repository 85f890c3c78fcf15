/*
 * Glide bitmap transformation that blurs each loaded image with ImageUtilities.blurWallpaper and a
 * fixed argument of 15, ignoring the pool and the requested output size; its disk cache identity
 * comes from BlurTransformationKey.
 */
package com.im.chat.chathistorycontent

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.lorrotor.utilities.ImageUtilities
import java.security.MessageDigest

class BlurTransformation2 : BitmapTransformation() {

    /**
     * All instances compare equal and share one fixed hash, so Glide treats any two as the same
     * transformation.
     */
    override fun equals(other: Any?): Boolean {
        return other is BlurTransformation2
    }

    override fun hashCode(): Int {
        return 1476788616
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(BlurTransformationKey.getKeyBytes())
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        return try {
            ImageUtilities.blurWallpaper(toTransform, 15)
        } catch (e: Exception) {
            ImageUtilities.blurWallpaper(toTransform, 15)
        }
    }
}
