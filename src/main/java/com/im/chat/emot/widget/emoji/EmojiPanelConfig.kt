/*
 * A sealed set of three panel setups for the emoji panel: full, custom and sticker. Each carries
 * its own mutable isEnabled flag, so a caller can tell the variants apart with a when over the
 * sealed type.
 */
package com.im.chat.emot.widget.emoji

/**
 * 表情面板功能配置
 */
sealed class EmojiPanelConfig {

    /**
     * 表情面板配置项
     */
    class FullPanelConfig(
        /**
         * 是否显示最近使用
         */
        var showRecent: Boolean = false,
        /**
         * 是否显示搜索框
         */
        var showSearch: Boolean = false,
        /**
         * 是否显示表情的分页标签
         */
        var showEmojiTabs: Boolean = false,
        /**
         * 是否显示自定义表情的标签
         */
        var showCustomEmoji: Boolean = false
    ) : EmojiPanelConfig() {
        /**
         * Always starts true: unlike the other two variants, the enabled state is not a
         * constructor argument here.
         */
        var isEnabled = true

        companion object {

            /**
             * 全部配置
             */
            @JvmStatic
            fun create(): FullPanelConfig {
                // Turns on all four display flags, whereas the plain constructor leaves each of
                // them off.
                return FullPanelConfig(
                    showRecent = true,
                    showSearch = true,
                    showEmojiTabs = true,
                    showCustomEmoji = true
                )
            }
        }
    }

    /**
     * 面板配置项
     */
    class CustomPanelConfig(
        enabled: Boolean = true,
    ) : EmojiPanelConfig() {
        /**
         * The constructor value only sets the starting state; the property stays writable
         * afterwards.
         */
        var isEnabled = enabled
    }

    /**
     * 贴纸面板配置项
     */
    class StickerPanelConfig @JvmOverloads constructor(
        enabled: Boolean = true,
        val showStickerTabs: Boolean = true
    ) : EmojiPanelConfig() {
        var isEnabled = enabled
    }
}
