/*
 * Contract between the setting list adapter and its row views. createView builds a row for a view
 * type, bindView fills it from a SettingListItem, and bindSelection restyles an entity for its
 * selection state. The companion ids are how binding code finds the parts of a row, so custom
 * views must carry them.
 */
package com.im.setting.notification.widget

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import com.im.R
import com.im.setting.notification.widget.SettingListItem.Entity

/**
 * 创建列表项的View，并绑定相关逻辑
 */
interface ItemViewFactory<T> {

    /**
     * Ids that binding code finds with findViewById; DefaultItemViewFactory.createContainer also
     * enforces contentId.
     */
    companion object {
        /**
         * 内容
         */
        @IdRes
        val contentId = R.id.content

        /**
         * 删除；
         * 用于`Deletable`模型；
         */
        @IdRes
        val deleteId = com.dorlalor.im.R.id.delete

        /**
         * 添加
         */
        @IdRes
        val addId = com.zenlenix.R.id.add

        /**
         * 滑动；
         * 用于`Deletable`模型；
         */
        @IdRes
        val swipeLayoutId = com.dorlalor.im.R.id.swipeLayout
    }

    /**
     * 创建View
     *
     * 容器或者内容需包含指定ID，参考[ItemViewFactory.Companion]
     */
    fun createView(
        parent: ViewGroup,
        viewType: Int,
        config: Config<T>,
        @Suppress("UNUSED_PARAMETER")
        multiselect: Boolean
    ): View

    /**
     * 绑定View及数据
     */
    fun bindView(view: View, viewType: Int, element: SettingListItem)

    /**
     * 绑定选中状态
     */
    fun bindSelection(view: View, viewType: Int, entity: Entity<T>, selected: Boolean, multiselect: Boolean)

}
