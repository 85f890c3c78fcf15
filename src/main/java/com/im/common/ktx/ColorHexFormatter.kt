/*
 * Formats a color Int as #RRGGBB and drops alpha, so 0xFF00FF00 gives #00FF00.
 */
package com.im.common.ktx

object ColorHexFormatter {

    /**
     * 获取颜色的16进制代码
     */
    @JvmStatic
    fun Int.toHexString(): String {
        return String.format("#%06X", this and 0xFFFFFF)
    }
}
