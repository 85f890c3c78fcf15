/*
 * Installs an input filter that strips emojis and the characters / # @ : and newline from every
 * piece of typed or pasted text.
 */
package com.im.chat.emot.widget

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import com.im.chat.emot.emoji.EmojiUtils2
import com.im.common.view.EmojiAppCompatEditText

/**
 * 贴纸提示输入框，输入时过滤掉表情及 /#@: 和换行字符
 */
class StickerHintEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : EmojiAppCompatEditText(context, attrs) {


    private val emojiFilter: EmojiFilter = EmojiFilter()

    init {
        // Appends to the existing filters rather than replacing them, so the inherited filters
        // still run.
        filters += emojiFilter
    }

    class EmojiFilter : InputFilter {

        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // The whole source is rewritten regardless of start and end; for example, typing a#b:c
            // keeps abc.
            var s = source.toString()
            EmojiUtils2.parseEmojis(source).forEach {
                s = s.replace(it.text.toString(), "")
            }
            val regex = Regex("[/#@:\n]")
            val result = regex.replace(s, "")
            return result
        }

    }
}
