/*
 * Three string constants name the preview type; each value adds a PREVIEW_TYPE_ prefix.
 */
package com.im.clouddrive.dialog

/**
 * 预览类型
 */
object PreviewType {
    const val PREVIEW_NORMAL = "PREVIEW_TYPE_NORMAL" // 预览类型，普通类型
    const val PREVIEW_MOVE = "PREVIEW_TYPE_MOVE" // 移动类型
    const val PREVIEW_TRANSFER = "PREVIEW_TYPE_TRANSFER" // 转发类型
}
