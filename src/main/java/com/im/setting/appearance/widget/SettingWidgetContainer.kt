/*
 * A setting widget with no value, name or hint of its own: those callbacks do nothing. Its only
 * state is an id-to-view cache filled by findCachedView and emptied by clearViews.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.im.R
import java.util.LinkedHashMap

class SettingWidgetContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.SettingWidgetContainerDefaultStyle
) : AbstractSettingWidget<Any>(context, attrs, defStyleAttr, defStyleRes) {
    private val viewsCache = LinkedHashMap<Int, View>()
    override fun onValueChanged(value: Any?) {
    }

    /**
     * Hits come from the cache; misses are not stored.
     */
    override fun findCachedView(id: Int): View? =
        viewsCache[id] ?: findViewById<View>(id)?.also { viewsCache[id] = it }

    override fun onNameChanged(name: CharSequence?, attrs: Attrs.TextAttrs?) {
    }

    override fun onHintChanged(name: CharSequence?, attrs: Attrs.TextAttrs?) {
    }

    override fun clearViews() {
        viewsCache.clear()
    }
}
