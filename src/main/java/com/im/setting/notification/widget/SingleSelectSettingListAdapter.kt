package com.im.setting.notification.widget

/**
 * Selection is a single T kept by SingleSelectStrategy.
 */
class SingleSelectSettingListAdapter<T>(
    config: SettingItemConfig<T> = SettingItemConfig(),
    viewFactory: ItemViewFactory<T>? = null
) : BaseSettingListAdapter<T, T>(config, viewFactory, SingleSelectStrategy())
