/*
 * Setting list adapter whose selection is a collection of values, kept by a MultiSelectStrategy.
 */
package com.im.setting.notification.widget

open class MultiSelectSettingListAdapter<T>(
    config: Config<T> = Config(),
    viewFactory: ItemViewFactory<T>? = null
) : BaseSettingListAdapter<T, Collection<T>>(config, viewFactory, MultiSelectStrategy())
