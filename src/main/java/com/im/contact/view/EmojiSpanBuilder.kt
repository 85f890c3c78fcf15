/*
 * Builds a localized status line in which a pack name is bold and clickable and a single no-break
 * space reserves a square slot for an emoji drawn by the host view. buildStatusText formats the
 * user_status_tip resource and works out where the pack name and the placeholder end up in the
 * formatted string. createStatusSpannable attaches the spans, and both spans report back through
 * SpanInteraction. The placeholder span draws nothing; each time it is drawn it passes its
 * on-screen rectangle to onEmojiBoundsChanged so the host can lay a real view over it.
 */
package com.im.contact.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ReplacementSpan
import android.text.style.StyleSpan
import android.view.View
import com.im.R
import com.im.main.MyApplication
import kotlin.math.abs
import kotlin.math.max

object EmojiSpanBuilder {
    /**
     * A no-break space gives the emoji exactly one character to occupy, which the span created in
     * createStatusSpannable covers with start to start + 1.
     */
    private const val emojiPlaceHolder = "\u00a0" //float position

    /**
     * argIndex 占位符index
     * charIndex char位置
     * string 字符串内容
     */
    data class IndexInfo(val argIndex: Int, val charIndex: Int, val string: String) {
        /**
         * Used by resolveCharIndex to measure how far each substituted argument shifts the text
         * after it.
         */
        val length: Int = string.length

        override fun toString(): String =
            "IndexInfo(argIndex=$argIndex, charIndex=$charIndex, string='$string', len=$length)"
    }

    /**
     * Orders format arguments by where they appear in the template, which can differ between
     * translations.
     */
    class IndexOrderComparator : Comparator<IndexInfo> {
        override fun compare(o1: IndexInfo, o2: IndexInfo) = compareValues(o1.charIndex, o2.charIndex)
    }

    /**
     * Reserves room for the emoji and reports where it landed instead of painting anything.
     */
    private class EmojiPlaceholderSpan(val boundsChangedCallback: (RectF) -> Unit) :
        ReplacementSpan() {
        private var cachedTextSize = 0f
        private val bounds = RectF()

        override fun getSize(
            paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?
        ): Int {
            // Example: top = -20 and bottom = 5 give a line height of 25, so the slot is at least
            // 25 wide and the placeholder's own width wins only if it is larger.
            val fmi = paint.fontMetricsInt
            val length = fmi.bottom - fmi.top
            val width = max(length, paint.measureText(emojiPlaceHolder).toInt())
            // Bounds are rebuilt only when the text size changes or the slot grows, so repeated
            // measuring does not shrink them.
            if (cachedTextSize != paint.textSize || (width > bounds.width())) {
                cachedTextSize = paint.textSize
                bounds.set(0f, 0f, width.toFloat(), length.toFloat())
            }

            if (fm != null) {
                // Raising the ascent to the full width makes the line tall enough to hold a square
                // slot resting on the baseline.
                fm.ascent = -width
                fm.descent = 0
                fm.top = fm.ascent
                fm.bottom = 0
            }
            return width
        }

        override fun draw(
            canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint
        ) {
            // Places the box at the span's x and |top| above the baseline y, then hands the shared
            // RectF to the callback.
            bounds.offsetTo(x, y - abs(paint.fontMetricsInt.top).toFloat())
            boundsChangedCallback.invoke(bounds)
        }
    }

    private class InteractionClickSpan(private val spanInteraction: SpanInteraction) : ClickableSpan() {
        override fun onClick(widget: View) {
            spanInteraction.onSpanClicked()
        }

        // 不使用默认的链接样式
        override fun updateDrawState(ds: TextPaint) {
        }
    }

    /**
     * Finds the target's position in the sorted list and adds its template index to the length
     * change of every argument before it, assuming each %n$s marker is 4 characters. Example:
     * template "%1$s uses %2$s", user "Amy": -1 + 10 = 9. The indexOf fallback applies only when
     * the target is not in the list.
     */
    private fun resolveCharIndex(list: List<IndexInfo>, replacedString: String, targetIndexInfo: IndexInfo): Int = list.indexOfFirst { it == targetIndexInfo }
            .takeIf { index -> index >= 0 }
            ?.let { index -> list.take(index).sumOf { it.length - 4 } + list[index].charIndex }
            ?: replacedString.indexOf(targetIndexInfo.string)


    private fun buildStatusText(userName: String, packName: String): Triple<String, Int, Int> {
        val format = MyApplication.getInstance4().getString(R.string.user_status_tip)
        val userIndexInfo = IndexInfo(1, format.indexOf("%1\$s"), userName)
        val packIndexInfo = IndexInfo(2, format.indexOf("%2\$s"), packName)
        val emojiPlaceholderInfo = IndexInfo(3, format.indexOf("%3\$s"), emojiPlaceHolder)
        val list = listOf(userIndexInfo, packIndexInfo, emojiPlaceholderInfo).sortedWith(IndexOrderComparator())
        val replacedString = MyApplication.getInstance4().getString(R.string.user_status_tip, userName, packName, emojiPlaceHolder)
        // Only the pack name and placeholder positions are needed; the user name gets no span.
        val packCharIndex = resolveCharIndex(list, replacedString, packIndexInfo)
        val emojiCharIndex = resolveCharIndex(list, replacedString, emojiPlaceholderInfo)
        return Triple(replacedString, packCharIndex, emojiCharIndex)
    }

    /**
     * 创建SpannableString
     * @param userName 用户名称
     * @param packName 包名
     * @param spanInteraction 点击事件
     */
    fun createStatusSpannable(userName: String, packName: String, spanInteraction: SpanInteraction): Spannable? {
        // Without a pack name there is nothing to bold or click, so callers receive null.
        if (TextUtils.isEmpty(packName)) {
            return null
        }

        val (fullText, packCharIndex, emojiSpanPlaceholderLocation) = buildStatusText(userName, packName)

        return SpannableStringBuilder(fullText).apply {
            // The bold and click spans cover the same range, so the whole bold pack name is
            // tappable.
            setSpan(
                StyleSpan(Typeface.BOLD), packCharIndex, packCharIndex + packName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            setSpan(
                InteractionClickSpan(spanInteraction), packCharIndex, packCharIndex + packName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            setSpan(
                EmojiPlaceholderSpan { spanInteraction.onEmojiBoundsChanged(it) }, emojiSpanPlaceholderLocation, emojiSpanPlaceholderLocation + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
    }

    /**
     * Implemented by the host view: one call positions the overlay, the other handles taps on the
     * pack name.
     */
    interface SpanInteraction {
        fun onEmojiBoundsChanged(bounds: RectF)
        fun onSpanClicked()
    }
}
