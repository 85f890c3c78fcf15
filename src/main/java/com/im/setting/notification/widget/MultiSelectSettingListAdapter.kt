package com.im.setting.notification.widget

/**
 * Selection is a Collection<T> kept by MultiSelectStrategy.
 */
open class MultiSelectSettingListAdapter<T>(
    config: SettingItemConfig<T> = SettingItemConfig(),
    viewFactory: ItemViewFactory<T>? = null
) : BaseSettingListAdapter<T, Collection<T>>(config, viewFactory, MultiSelectStrategy())
