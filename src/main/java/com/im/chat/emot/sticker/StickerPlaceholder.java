/*
 * Final class with no members, so it holds no state and defines no behavior.
 */
package com.im.chat.emot.sticker;

public final class StickerPlaceholder {
}
