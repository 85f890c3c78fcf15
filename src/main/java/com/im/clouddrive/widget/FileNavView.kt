/*
 * Shows a horizontal breadcrumb made of an optional home item and a stack of folder beans, where
 * the first entry is the current folder. Push, pop and home-setting calls change the stack and
 * post a rebuild. onLayout also posts one whenever the width changes, and rebuilds do nothing
 * until a nonzero width is known. Each rebuild returns the old text views to a pool and re-adds
 * the home label. It then measures folders outward from the current one and, on overflow, inserts
 * an ellipsis after home and drops the farthest kept folders until the row fits.
 */
package com.im.clouddrive.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.common.ktx.getColorRes
import com.im.common.view.EmojiAppCompatTextView
import app.drive.ellipsize
import java.util.LinkedList

class FileNavView : LinearLayout {
    data class NavSpanBean(val id: String, val content: String)

    // Caching system
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    private var viewWidth = 0

    private var homeBean: NavSpanBean? = null
    private val separator = " /"

    /**
     * Index 0 is the current folder; later entries are its ancestors, moving toward home.
     */
    private val beanStack = LinkedList<NavSpanBean>()

    // View pooling for recycling
    private val recycledViews = LinkedList<EmojiAppCompatTextView>()

    val currentBean: NavSpanBean?
        get() = beanStack.firstOrNull() ?: homeBean

    var itemClick: ((NavSpanBean) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
    }

    private fun isStackEmpty(): Boolean {
        return beanStack.isEmpty()
    }

    private fun clearStack() {
        beanStack.clear()
    }

    private fun recycleChildViews() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is EmojiAppCompatTextView) {
                recycledViews.add(child)
            }
        }
        removeAllViews()
    }

    /**
     * Sets tag, colour, weight and text on a pooled or new view. It measures with an unspecified
     * width so measuredWidth is the natural text width that rebuildNav sums.
     */
    private fun createNavTextView(bean: NavSpanBean?, text: String, current: Boolean = false): EmojiAppCompatTextView {
        val tv = recycledViews.removeFirstOrNull() ?: EmojiAppCompatTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            maxLines = 1
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

            // Per-view debounce: a click counts only after 500 ms since this view's last accepted
            // click. The bean is read from the tag at click time, so a recycled view acts on its
            // latest bean, and the tag-less ellipsis ignores clicks.
            var lastClickTime = 0L
            setOnClickListener {
                val now = System.currentTimeMillis()
                if (now - lastClickTime > 500) {
                    lastClickTime = System.currentTimeMillis()
                    val b = it.tag as? NavSpanBean
                    if (b != null) {
                        itemClick?.invoke(b)
                    }
                }
            }

        }

        tv.tag = bean
        if (current) {
            tv.setTextColor(getColorRes(R.color.color_ff333333_ffffffff, context))
            tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            tv.setTextColor(getColorRes(R.color.color_ff909399_ff909399, context))
            tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        tv.text = text
        tv.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST)
        )
        return tv
    }

    /**
     * Each call posts its own rebuild, which reads the stack as it is when it runs.
     */
    private fun scheduleUpdate() {
        post { rebuildNav(this) }
    }

    private fun rebuildNav(layoutView: ViewGroup) {
        if (viewWidth == 0) return

        val startTime = System.currentTimeMillis()
        recycleChildViews()
        // 1. 始终添加首页
        val homeTv = homeBean?.let {
            if (beanStack.isNotEmpty()) {
                createNavTextView(it, it.content + separator)
            } else {
                createNavTextView(it, it.content)
            }
        }
        // With no home item nothing is shown, even if folders are stacked.
        if (homeTv != null) {
            layoutView.addView(homeTv)
            if (beanStack.isNotEmpty()) {
                val homeTvWidth = homeTv.measuredWidth
                var totalWidth = homeTvWidth.toFloat()

                // 2. 从最后往前遍历 beanStack，依次添加
                val reversedList = LinkedList<EmojiAppCompatTextView>()
                var currentWidth = 0

                run loop@{
                    // Worked trim: with width 300, home 60, current 100 and two 80-wide ancestors,
                    // the totals are 160, 240 and 320, so the loop stops after the second
                    // ancestor.
                    beanStack.forEachIndexed { index, bean ->
                        val textView = if (index == 0) {
                            // 栈顶元素：当前目录，加粗显示，不带分隔符
                            createNavTextView(bean, " " + bean.content, true).apply { currentWidth = this.measuredWidth }
                        } else {
                            // 其他元素：点击返回，使用 / 分隔符，ellipsize 到 5 个字符
                            createNavTextView(bean, " " + ellipsize(bean.content, 5) + separator)
                        }
                        totalWidth += textView.measuredWidth
                        reversedList.addFirst(textView)
                        // Only on the first overflow, the current folder's label (last in
                        // reversedList) is cut to five code points if it is longer, and the total
                        // is corrected by the width change. Zeroing currentWidth stops this from
                        // repeating.
                        if (totalWidth > viewWidth && currentWidth != 0) {
                            (reversedList.lastOrNull()?.tag as? NavSpanBean)
                                ?.takeIf { it.content.codePointCount(0, it.content.length) > 5 }
                                ?.let { bean ->
                                    reversedList.lastOrNull()?.let { tv ->
                                        tv.text = " " + ellipsize(bean.content, 5)
                                        tv.measure(
                                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                                        )
                                        totalWidth = (totalWidth - currentWidth + tv.measuredWidth)
                                    }
                                }
                            currentWidth = 0
                        }
                        if (totalWidth > viewWidth) return@loop
                    }
                }

                // 3. 超限裁剪
                if (totalWidth > viewWidth) {
                    // The ellipsis sits right after home. Continuing the example, it adds 30 for a
                    // total of 350; removing the first 80-wide ancestor gives 270, which fits,
                    // leaving home, ellipsis, one ancestor and the current folder.
                    val ellipsis = createNavTextView(null, " ...$separator")
                    totalWidth += ellipsis.measuredWidth
                    layoutView.addView(ellipsis)

                    // Removes from the front, the kept ancestor farthest from the current folder;
                    // if space is very short, the current folder itself can go.
                    while (totalWidth > viewWidth && reversedList.isNotEmpty()) {
                        val tv = reversedList.removeFirst()
                        totalWidth -= tv.measuredWidth
                        recycledViews.add(tv)
                    }
                }

                reversedList.forEach { layoutView.addView(it) }
            }
        }
        LogUtils.error("DRIVE_NAV_TAG", "updateTex post ${System.currentTimeMillis() - startTime}ms")
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun getCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    fun pushBean(beam: NavSpanBean) {
        beanStack.addFirst(beam)
        scheduleUpdate()
    }

    /**
     * Appends after existing entries, so these become ancestors farther from the current folder.
     */
    fun pushBeans(beams: List<NavSpanBean>) {
        beanStack.addAll(beams)
        scheduleUpdate()
    }

    /**
     * Returns null on an empty stack. Otherwise it returns the new current folder, or home when
     * the stack empties, and skips the rebuild only when that result is null.
     */
    fun popBean(): NavSpanBean? {
        if (isStackEmpty()) return null
        beanStack.removeFirst()
        val result = if (beanStack.isEmpty()) homeBean else beanStack.first()
        if (result != null) {
            scheduleUpdate()
        }
        return result
    }

    /**
     * If no entry has toId, the stack ends empty and home becomes current.
     */
    fun popUntilId(toId: String) {
        while (beanStack.isNotEmpty()) {
            if (beanStack.first().id == toId) {
                break
            }
            beanStack.removeFirst()
        }
        scheduleUpdate()
    }

    /**
     * Width is known only after layout, so this is what first lets a rebuild run.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (width != viewWidth) {
            viewWidth = width
            scheduleUpdate()
        }
        LogUtils.debug("DRIVE_NAV_TAG", "onLayout")
    }

    /**
     * Replacing home also drops every stacked folder.
     */
    fun setHomeItem(homeItem: NavSpanBean) {
        this.homeBean = homeItem
        clearStack()
        scheduleUpdate()
    }
}
