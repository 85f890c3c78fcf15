/*
 * Defines a setting that search can find and open: implementers give a unique id, a name, an
 * optional hint and a route action, and the default term list builds search terms from the name
 * and hint.
 */
package com.im.setting.search

import android.content.Context
import android.text.TextUtils
import com.im.common.activity.BaseUI
import com.im.main.MyApplication
import com.im.search.SearchHelper
import com.im.search.Searchable
import java.io.Serializable

/**
 * 可搜索的设置项
 */
interface SearchableSetting : Searchable, Serializable {
    /**
     * 一个唯一的id，建议使用包路径
     *
     * @return 唯一标志
     */
    val uniqueId: String

    /**
     * 当点击跳转之后应当执行的操作
     *
     * @param uid 当前登录用户id
     * @param ui 容器，通常是一个Activity
     */
    fun route(uid: Long, ui: BaseUI)

    fun getName(ctx: Context, uid: Long): String
    fun getHint(ctx: Context, uid: Long): String?

    /**
     * 一些默认的Key
     */
    override fun appendPendingSearchObjects(uid: Long, out: MutableList<SearchHelper.SearchTerm>) {
        val ctx = MyApplication.getInstance4()
        val name = getName(ctx, uid)
        // An empty or null name or hint adds nothing, so out grows by zero, one or two entries;
        // the name is added with Int.MAX_VALUE and the hint with 4 as the first SearchTerm
        // argument.
        if (TextUtils.isEmpty(name).not()) {
            out.add(SearchHelper.SearchTerm(Int.MAX_VALUE, name))
        }
        val ctx2 = MyApplication.getInstance4()
        val hint = getHint(ctx2, uid)
        if (TextUtils.isEmpty(hint).not()) {
            out.add(SearchHelper.SearchTerm(4, hint))
        }
    }
}
