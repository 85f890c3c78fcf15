/*
 * Builds the drawable shape for head images: an oval for CIRCLE, and a rounded rectangle for any
 * other SHAPE.
 */
package com.im.common.media

import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RoundRectShape
import android.graphics.drawable.shapes.Shape
import com.zenlenix.BaseApplication
import com.im.R

object ShapeFactory {
    fun createShape(shape: HeadImageManager.SHAPE): Shape {
        return if (shape == HeadImageManager.SHAPE.CIRCLE) {
            OvalShape()
        } else {
            val radius = BaseApplication.getInstance().resources.getDimensionPixelSize(R.dimen.dp_6).toFloat()
            // All eight values, the x and y radii of four corners, take the same radius; null
            // inset and inner radii make a filled shape.
            RoundRectShape(FloatArray(8) { radius }, null, null)
        }
    }
}
