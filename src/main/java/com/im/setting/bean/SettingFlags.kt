/*
 * Shared type and flag constants for selected settings entries.
 */
package com.im.setting.bean

/**
 * 定义用于表示不同类型设置的常量。
 */
object SettingFlags {
    // 表示类型为“用户”
    const val TYPE_USER = 1

    const val FLAG_LOW = 0x10

    const val FLAG_MID = FLAG_LOW + 1

    const val FLAG_HIGH = 0x100

}
