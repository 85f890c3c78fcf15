/*
 * Base fragment for user-card screens: subclasses supply activity-attach, intent-parsing and title
 * hooks, while view lookups by id are memoized in viewCache until onDestroyView clears them.
 */
package com.im.contact.ui.usercard

import android.content.Intent
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.zenlenix.BaseActivity
import com.im.contact.model.ChatLimitViewModel

abstract class UsercardBaseFragment : Fragment() {

    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    abstract fun onAttachActivity(activity: BaseActivity)
    abstract fun parseIntent(intent: Intent): ChatLimitViewModel?
    abstract fun getTitle(): String?

    open fun shouldInterceptBack(): Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun findCachedView(@IdRes id: Int): View? {
        // getOrPut stores only non-null results. A missing root view or id makes the whole method
        // return null without caching, so a later call retries the lookup.
        return viewCache.getOrPut(id) {
            getView()?.findViewById(id) ?: return null
        }
    }

    open fun clearViewCache() {
        viewCache.clear()
    }
}
