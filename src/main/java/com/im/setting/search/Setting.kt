/*
 * Describes one searchable setting inside a `SettingCategory`: a name resource, an optional hint
 * resource, a view id and its position in the list that built it. `SettingsBuilder` collects
 * settings in order and stamps each with its index; `addNestedGroup` runs a nested builder and
 * wraps its items in a `Group`. A group takes one index in the outer list, while its children are
 * numbered within their own list. Routing is delegated to the category.
 */
package com.im.setting.search

import android.content.Context
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.im.common.activity.BaseUI
import java.util.Locale

open class Setting(
    val settingId: Int,
    val category: SettingCategory,
    @StringRes val nameRes: Int,
    @IdRes val viewId: Int = 0,
    @StringRes val hintRes: Int = 0
) : SearchableSetting {

    @Transient
    private var name: String? = null

    /**
     * Position in the builder list that added this setting; 0 until set.
     */
    var index: Int = 0

    /**
     * `index` is not carried over, so the new object starts at 0.
     */
    constructor(setting: Setting) : this(
        setting.settingId,
        setting.category,
        setting.nameRes,
        setting.viewId,
        setting.hintRes
    )

    /**
     * Unlike the copy constructor, this keeps `index`.
     */
    fun copy(
        settingId: Int = this.settingId,
        category: SettingCategory = this.category,
        @StringRes nameRes: Int = this.nameRes,
        @IdRes viewId: Int = this.viewId,
        @StringRes hintRes: Int = this.hintRes,
        index: Int = this.index
    ): Setting {
        return Setting(
            settingId = settingId,
            category = category,
            nameRes = nameRes,
            viewId = viewId,
            hintRes = hintRes
        ).also {
            it.index = index
        }
    }

    override fun getName(ctx: Context, uid: Long): String {
        return ctx.getString(nameRes)
    }

    override fun getHint(ctx: Context, uid: Long): String? {
        // A resource id of 0 means no hint, giving null.
        return hintRes.takeIf { it != 0 }?.let { ctx.getString(it) }
    }

    /**
     * Category id 3 and setting id 12 give "3+12"; the adapter matches rows by this value.
     */
    override val uniqueId: String
        get() = "${category.categoryId}+$settingId"

    override fun route(uid: Long, host: BaseUI) {
        category.routeToSearchableSetting(uid, host, this)
    }

    override fun toString(): String {
        return super.toString()
    }

    class SettingsBuilder(val category: SettingCategory) {

        /**
         * `build` returns this same list, not a copy.
         */
        private val items by lazy { ArrayList<Setting>() }

        fun addSetting(
            settingId: Int,
            @StringRes nameRes: Int,
            @IdRes viewId: Int = 0,
            @StringRes hintRes: Int = 0
        ) {
            Setting(settingId, category, nameRes, viewId, hintRes).also {
                items.add(it)
                // The index is the position just filled, so the first setting gets 0.
                it.index = items.size - 1
            }
        }

        fun addSetting(item: Setting) {
            items.add(item)
            item.index = items.size - 1
        }

        fun addGroup(group: Group) {
            items.add(group)
            group.index = items.size - 1
        }

        /**
         * With two settings already added (0 and 1), a nested block adding three gives its
         * children 0, 1 and 2 and the group index 2.
         */
        fun addNestedGroup(
            id: Int,
            @StringRes nameRes: Int,
            @IdRes viewId: Int = 0,
            @StringRes hintRes: Int = 0,
            groupBuilder: SettingsBuilder.() -> Unit
        ) {
            val builder = SettingsBuilder(category)
            groupBuilder(builder)
            addGroup(
                Group(
                    id,
                    category,
                    nameRes,
                    viewId,
                    hintRes,
                    builder.items
                )
            )
        }

        companion object {

            fun SettingCategory.build(
                builder: SettingsBuilder.() -> Unit
            ): List<Setting> {
                return SettingsBuilder(this).apply(builder).items
            }
        }
    }

    class Group(
        settingId: Int, category: SettingCategory,
        @StringRes nameRes: Int,
        @IdRes viewId: Int = 0,
        @StringRes hintRes: Int = 0,
        val subSettings: List<Setting>
    ) : Setting(settingId, category, nameRes, viewId, hintRes) {

        /**
         * Shown in upper case; the adapter's highlight lowercases both sides, so matching is
         * unaffected.
         */
        override fun getName(ctx: Context, uid: Long): String {
            return super.getName(ctx, uid).uppercase(Locale.ROOT)
        }

        /**
         * The extra `subSettings` parameter makes this an overload, not an override; a call
         * through a `Setting`-typed reference picks the base `copy` and yields a plain `Setting`.
         */
        fun copy(
            settingId: Int = this.settingId,
            category: SettingCategory = this.category,
            @StringRes nameRes: Int = this.nameRes,
            @IdRes viewId: Int = this.viewId,
            @StringRes hintRes: Int = this.hintRes,
            index: Int = this.index,
            subSettings: List<Setting> = this.subSettings
        ): Setting {
            return Group(
                settingId = settingId,
                category = category,
                nameRes = nameRes,
                viewId = viewId,
                hintRes = hintRes,
                subSettings = subSettings
            ).also {
                it.index = index
            }
        }
    }
}
