/*
 * Flattens text to one line by replacing each newline with a space after passing it through the
 * emoji helper.
 */
package com.im.contact.model

import com.im.chat.emot.emoji.EmojiTextHelper

fun String.toSingleLine(): String? {
    return removeNewlines(this)
}

private fun removeNewlines(text: String) :String?{
  return EmojiTextHelper.identity(text)?.replace("\n", " ")
}
