/*
 * Final class in the emoji views package that declares no members.
 */
package com.im.chat.emot.widget.emoji.views;

public final class EmojiViewsUtil {
}
