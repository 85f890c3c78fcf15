/*
 * Lets the user change the shortcut emoji and the hint of one favorite sticker taken from the
 * launching intent, then stores it back as a favorite. setupViews snapshots the starting values
 * into oldShortcut and oldHint. The emoji dialog callback and the hint TextWatcher then write
 * straight into the shared sticker object and call updateSaveButton. Save stays enabled only while
 * the sticker differs from that snapshot. Tapping it hands the edited sticker to
 * UserStickerManager and closes the screen.
 */
package com.im.chat.emot.ui

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import com.im.R
import com.im.chat.chatwindow.helper.ChatThemeUtils
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.sticker.UserStickerManager
import com.im.chat.emot.widget.StickerHintEditText
import com.im.common.activity.BaseUI
import com.im.common.activity.DefaultTitleBarBuilder
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.view.tintview.TintTextView
import com.im.setting.utils.ColorUtils

internal class EditFavStickerActivity : BaseUI(), TextWatcher {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_sticker)
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the watcher that setupViews attached to the hint field.
        findViewById<StickerHintEditText>(R.id.tv_hint).removeTextChangedListener(this)
    }

    /**
     * Read once on first access. A null or empty shortcut or hint becomes "", so a missing hint
     * and a field the user clears compare as equal.
     */
    private val sticker: StickerInfo by lazy {
        val s = intent.getSerializableExtra("extra_sticker") as StickerInfo
        if (s.shortCut.isNullOrEmpty()) s.shortCut = ""
        if (s.hint.isNullOrEmpty()) s.hint = ""
        s
    }

    private lateinit var oldShortcut  : String
    private lateinit var oldHint: String

    /**
     * Save is enabled when either field differs from its snapshot. With old hint "hi", typing
     * "hi!" enables it, and deleting back to "hi" disables it again.
     */
    private fun updateSaveButton() {
        findViewById<TintTextView>(R.id.action_bar_right_clickable_textview).isEnabled =
            oldShortcut != sticker.shortCut || oldHint != sticker.hint
    }

    private fun setupViews() {

        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, DefaultTitleBarBuilder().apply { titleRes = R.string.sticker_edit })

        findViewById<TintTextView>(R.id.action_bar_right_clickable_textview).setTint(false)

        val mainColor = ChatThemeUtils.getConversationColor(accountId.toInt())
        // The disabled state uses mainColor at 0.4 alpha, so a greyed-out Save still follows the
        // conversation color.
        findViewById<TintTextView>(R.id.action_bar_right_clickable_textview).setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled), // disabled
                    intArrayOf(android.R.attr.state_enabled), // enabled
                ), intArrayOf(
                    ColorUtils.withAlpha(mainColor, 0.4f),
                    mainColor
                )
            )
        )
        // Save starts disabled because nothing has been edited yet.
        findViewById<TintTextView>(R.id.action_bar_right_clickable_textview).isEnabled = false
        findViewById<TintTextView>(R.id.action_bar_right_clickable_textview).setText(R.string.common_save)
        findViewById<TintTextView>(R.id.action_bar_right_clickable_textview).setOnClickListener { v ->
            saveSticker(v)
        }

        // 2. 设置背景
        val container = findViewById<LinearLayout>(R.id.container)
        val background = GradientDrawable()
        background.setColor(resources.getColor(R.color.white))
        background.cornerRadius = BaseLayout.getDp16().toFloat()
        container.background = background

        // 3. 设置表情图片
        findViewById<StickerCustomEmojiView>(R.id.iv_sticker).setSticker(sticker)
        // The snapshot must be taken before any callback can reach updateSaveButton, which reads
        // both lateinit fields.
        oldShortcut = sticker.shortCut
        findViewById<EmojiAppCompatTextView>(R.id.tv_emoji).let { view ->
            view.text = oldShortcut
            view.setOnClickListener { v ->
                showEmojiPicker(v)
            }
        }

        oldHint = sticker.hint
        findViewById<StickerHintEditText>(R.id.tv_hint).let { view ->
            view.text = SpannableStringBuilder(oldHint)
            // The listener is attached after the text is filled, so filling in the initial hint
            // does not run afterTextChanged.
            view.addTextChangedListener(this)
        }
    }

    private fun showEmojiPicker(v: View) {
        showDialog(EmojiDialog(this, object : EmojiDialog.OnEmojiSelectedListener {
            override fun onEmojiSelected(emoji: String) {
                findViewById<EmojiAppCompatTextView>(R.id.tv_emoji).text = emoji
                sticker.shortCut = emoji
                updateSaveButton()
            }
        }))
    }

    private fun saveSticker(v: View) {
        // Saves the same sticker object that the emoji and hint callbacks have been mutating.
        UserStickerManager.getInstance(accountId).addFavSticker(sticker)
        finish()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }


    override fun afterTextChanged(s: Editable?) {
        // A null Editable is stored as "", which keeps the comparison against oldHint consistent.
        sticker.hint = s?.toString() ?: ""
        updateSaveButton()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }


}
