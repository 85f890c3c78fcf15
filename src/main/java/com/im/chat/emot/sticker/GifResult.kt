/*
 * Lists three result values, SUCCESS, MAX and FAIL, for callers to branch on.
 */
package com.im.chat.emot.sticker

enum class GifResult {
    SUCCESS, MAX, FAIL
}
