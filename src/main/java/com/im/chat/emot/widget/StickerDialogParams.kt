/*
 * Holds the visibility flags for a sticker dialog, plus multi-select and selection-mode switches
 * that start off and can be changed later.
 */
package com.im.chat.emot.widget

class StickerDialogParams(
    /**
     * 是否显示列表
     */
    val isShowList: Boolean,
    /**
     * 是否显示菜单
     */
    val isShowMenu: Boolean = true,
    /**
     * 是否显示发送按钮
     */
    val isShowSend: Boolean = true,
    /**
     * 是否允许查看贴纸套
     */
    var isShowViewPack: Boolean = true,
    /**
     * 是否显示添加到收藏
     */
    val isShowFavorite: Boolean = true
) {
    /**
     * Lets Java callers pass two flags; the remaining three are true.
     */
    constructor(showList: Boolean, showMenu: Boolean) : this(showList, showMenu, true, true, true)

    /**
     * 是否多选
     */
    var isMultiSelect: Boolean = false

    /**
     * 是否允许选择模式
     */
    var isAllowSelectMode: Boolean = false
}
