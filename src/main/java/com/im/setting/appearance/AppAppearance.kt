/*
 * Holds one snapshot of appearance settings: list and chat text sizes, whether text size follows
 * the system, bubble mode, color theme and message corner value.
 */
package com.im.setting.appearance

import com.im.main.CurrentUser

data class AppAppearance(

        @JvmField
        val rawListTextSize: Int,

        @JvmField
        val rawChatTextSize: Int,

        @JvmField
        val textSizeFollowSystem: Boolean,

        @JvmField
        val bubbleMode: Boolean,

        @JvmField
        val colorTheme: ColorThemeBean,

        @JvmField
        val rawMessageCorners: Int
) {
    companion object {
        /**
         * Builds the snapshot from the appearance manager of the current user id.
         */
        @JvmStatic
        fun loadCurrent(): AppAppearance =
                AppearanceManager.getInstance(CurrentUser.getUserId()).createAppAppearance()
    }
}
