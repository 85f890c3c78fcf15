/*
 * Setting list adapter that holds at most one selected value through SingleSelectStrategy.
 */
package com.im.setting.notification.widget

class SingleSelectSettingListAdapter<T : Any>(
    config: Config<T> = Config(),
    viewFactory: ItemViewFactory<T>? = null
) : BaseSettingListAdapter<T, T>(config, viewFactory, SingleSelectStrategy())
