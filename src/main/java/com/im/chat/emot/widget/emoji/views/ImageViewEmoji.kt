/*
 * A square emoji cell view that holds per-cell state (position, image receiver, emoji drawable
 * manager, span, custom emoji record, two draw-holder slots, press progress and animator) for
 * other code to set and read. Its own behaviour covers only drawing its content scaled about its
 * centre, measuring square from the width, and reporting a plain View class to accessibility.
 */
package com.im.chat.emot.widget.emoji.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.accessibility.AccessibilityNodeInfo
import androidx.appcompat.widget.AppCompatImageView
import com.zenlenix.database.RowCustomEmojiPack.RowCustomEmoji
import com.im.chat.chatwindow.controller.image.ImageReceiver
import com.im.chat.chatwindow.controller.image.ImageReceiver.BackgroundThreadDrawHolder
import com.im.chat.emot.widget.emoji.EmojiManager
import com.im.chat.emot.widget.emoji.EmojiSpan

class ImageViewEmoji(context: Context) : AppCompatImageView(context) {

    var position = 0

    var imageReceiver: ImageReceiver? = null

    /**
     * The JvmName makes the setter visible to Java callers as setDrawable instead of the default
     * setEmojiDrawable.
     */
    @set:JvmName("setDrawable")
    var emojiDrawable: EmojiManager? = null


    var ignoring = false
    var span: EmojiSpan? = null
    var customEmoji: RowCustomEmoji? = null
    /**
     * Fixed at two slots, all starting null; this class never fills them.
     */
    val backgroundThreadDrawHolder: Array<BackgroundThreadDrawHolder?> = arrayOfNulls(2)

    var pressedProgress = 0f
    var backAnimator: ValueAnimator? = null

    init {
        // CENTER draws the drawable at its intrinsic size, centred, without scaling it to the view
        // bounds.
        scaleType = ScaleType.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        // The save/restore pair keeps the centre-pivot scale limited to the superclass draw, so
        // nothing drawn later inherits it.
        canvas.save()
        canvas.scale(scaleX, scaleY, measuredWidth / 2f, measuredHeight / 2f)
        super.onDraw(canvas)
        canvas.restore()
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        // Accessibility services see a generic View rather than an ImageView.
        info.className = "android.view.View"
    }

    // Square view: both sides take the width spec
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The spec mode and the height spec are ignored, so a parent's height limit has no effect.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec))
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
    }
}
