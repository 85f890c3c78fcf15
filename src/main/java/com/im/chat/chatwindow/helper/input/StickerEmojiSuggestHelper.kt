/*
 * Watches the chat input and suggests stickers and custom emoji for what was just typed.
 * afterTextChanged derives a query from the text, stores it and schedules a load 50 ms later. The
 * loader callbacks fill stickerInfos and customEmojis, and showSuggestions pushes them either into
 * the inline ChatEmojiStickerSuggestView or, in popup mode, into a SuggestCustomEmojiPopupWindow.
 * The host supplies the mode, the chat context and the maximum height through hostCallback, and it
 * receives picked emoji and sent messages back. attach subscribes to the two settings and starts
 * watching the text; detach undoes both and cancels pending loads, so the two calls belong
 * together.
 */
package com.im.chat.chatwindow.helper.input

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import com.zenlenix.utils.EventBus
import com.zenlenix.utils.LogUtils
import com.im.chat.chatwindow.ChatWindowFragment
import com.im.chat.chatwindow.base.ChatMessageItem
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.chatwindow.widgets.panels.ChatEmojiStickerSuggestView
import com.im.chat.chatwindow.widgets.panels.briefinput.BaseInputPanel
import com.im.chat.chatwindow.widgets.panels.input.MdEditText
import com.im.chat.emot.emoji.EmojiUtils2
import com.im.chat.emot.sticker.GlobalStickerLoader
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.widget.emoji.Emoji
import com.im.chat.emot.widget.emoji.EmojiItem
import com.im.chat.emot.widget.emoji.EmojiPanelConfig
import com.im.chat.emot.widget.emoji.EmojiSpan
import com.im.chat.emot.widget.emoji.views.AbsVPView
import com.im.chat.emot.widget.emoji.views.EmojiView
import com.im.chat.message.model.DefaultImplMessage
import com.im.common.util.ChatViewUtilities
import com.im.main.CurrentUser
import com.im.setting.manager.SettingManager
import com.lorrotor.utilities.BaseAndroidUtilities
import java.util.Collections

class StickerEmojiSuggestHelper(
    private val inputPanel: BaseInputPanel,
    private val chatIntent: ChatWindowFragment.ChatIntent
) : TextWatcher {

    interface SuggestHostCallback {
        fun getSuggestCount(): Int
        fun isPopupMode(): Boolean
        fun getChatContext(): ChatMessageItem
        fun onSendMessage(message: DefaultImplMessage)
        fun onEmojiSelected(
            selectedEmoji: EmojiUtils2.EmojiRange?, emoji: Emoji?, id: Long,
            type: Int, emojiText: String,
        )
        fun attachSuggestView(suggestView: ChatEmojiStickerSuggestView)

    }

    /**
     * While this is null, isPopupMode() == false is never true, so the clears take the popup
     * branch, showSuggestions does nothing and the suggest view gets a maximum height of 0.
     */
    var hostCallback: SuggestHostCallback? = null
    private var popupWindow: SuggestCustomEmojiPopupWindow? = null
    /**
     * Holds the last emoji range parsed before the cursor; it is handed back with each selection
     * and then cleared.
     */
    var selectedEmoji: EmojiUtils2.EmojiRange? = null
    private val editText: MdEditText
    /**
     * Both flags start from the settings, and onSuggestSettingChanged re-reads the matching one
     * when its event arrives.
     */
    private var suggestStickers: Boolean = SettingManager.getInstance(CurrentUser.getUserId()).isSuggestSticker
    private var suggestAnimEmoji: Boolean = SettingManager.getInstance(CurrentUser.getUserId()).isSuggestAnimEmoji
    /**
     * Serves as the subscriber key for both topics, so attach and detach address the same
     * subscriptions.
     */
    private val mFingerPrint: String by lazy {
        CurrentUser.getUserId().toString() + "_" + StickerEmojiSuggestHelper::class.java.simpleName
    }
    private val stickerListener = object : EventBus.EventCallback {
        override fun onEvent(event: EventBus.Event) = onSuggestSettingChanged(event)
        override fun onObserverException(msg: String?) {}
    }
    private val suggestView = ChatEmojiStickerSuggestView(inputPanel.context, inputPanel, chatIntent)

    // 数据存储
    private val stickerInfos = ArrayList<EmojiItem>()
    private val customEmojis = ArrayList<EmojiItem>()
    /**
     * The delayed loads read these queries; the loader callbacks check that the query is still
     * non-empty, so a clear that resets them to empty causes late results to be dropped.
     */
    private var queryText: String = ""
    private var emojiQuery: CharSequence = ""

    /**
     * The runnable instances are fixed, so cancelRunOnUiThread can remove a pending load; combined
     * with the 50 ms delay, this makes rapid edits schedule only one load.
     */
    private val stickerRunnable = Runnable { loadStickers() }
    private val emojiRunnable = Runnable { loadCustomEmojis() }

    init {
        editText = inputPanel.editText
        suggestView.setDelegate(object : ChatEmojiStickerSuggestView.Delegate {
            override fun onEmojiSelected(emojiItem: Emoji?, id: Long, type: Int, code: String) {
                hostCallback?.onEmojiSelected(selectedEmoji, emojiItem, id, type, code)
                // Reset so that a later selection cannot reuse a range taken from earlier text.
                selectedEmoji = null
            }

            override fun onMessageSent(event: DefaultImplMessage) {
                hostCallback?.onSendMessage(event)
            }

            override fun getMaxHeight(): Int {
                return hostCallback?.getSuggestCount() ?: 0
            }

        })

    }

    /**
     * 监听贴纸和动图表情换设置
     */
    fun onSuggestSettingChanged(event: EventBus.Event) {
        // The event target names which setting changed; any other target is ignored.
        val target = event.target.toString()
        when (target) {
            "suggest_sticker" -> {
                suggestStickers =
                    SettingManager.getInstance(CurrentUser.getUserId()).isSuggestSticker
            }

            "suggest_anim_emoji" -> {
                suggestAnimEmoji =
                    SettingManager.getInstance(CurrentUser.getUserId()).isSuggestAnimEmoji
            }
        }
    }

    fun attach() {
        // 注册订阅设置
        EventBus.getInstance().subscribe("suggest_sticker", mFingerPrint, false, stickerListener)
        EventBus.getInstance().subscribe("suggest_anim_emoji", mFingerPrint, false, stickerListener)

        editText.addTextChangedListener(this)

        // Posted so that the host attaches the suggest view on a later pass of the UI queue, not
        // during attach itself.
        editText.post {
            showSuggestView()
        }
    }

    fun reset() {
        clearCustomEmojiSuggest()
    }

    fun detach() {
        // 取消订阅设置
        EventBus.getInstance().unsubscribe("suggest_sticker", mFingerPrint)
        EventBus.getInstance().unsubscribe("suggest_anim_emoji", mFingerPrint)

        BaseAndroidUtilities.cancelRunOnUiThread(emojiRunnable)
        BaseAndroidUtilities.cancelRunOnUiThread(stickerRunnable)

        editText.removeTextChangedListener(this)
    }

    private fun showSuggestView() {
        hostCallback?.attachSuggestView(suggestView)
    }

    // 清除所有推荐
    private fun refreshSuggestions() {
        clearCustomEmojiSuggest()
        clearStickerSuggest()
        // The inline view is emptied explicitly; in popup mode, or when there is no host, the
        // popup is dismissed and dropped.
        if (hostCallback?.isPopupMode() == false) {
            suggestView.setSuggestions(Collections.emptyList(), Collections.emptyList())
        } else {
            popupWindow?.dismiss()
            popupWindow = null
        }
    }

    // 清除表情推荐
    private fun clearCustomEmojiSuggest() {
        // The pending load is cancelled before the query is dropped, so the scheduled runnable
        // cannot run with stale state.
        BaseAndroidUtilities.cancelRunOnUiThread(emojiRunnable)
        selectedEmoji = null
        emojiQuery = ""
        customEmojis.clear()
        if (hostCallback?.isPopupMode() == false) {
            suggestView.clearEmojis()
        } else {
            popupWindow?.dismiss()
            popupWindow = null
        }
    }

    // 清除贴纸推荐
    private fun clearStickerSuggest() {
        BaseAndroidUtilities.cancelRunOnUiThread(stickerRunnable)
        queryText = ""
        stickerInfos.clear()
        // The popup shows only custom emoji, so clearing stickers needs no popup branch.
        if (hostCallback?.isPopupMode() == false) {
            suggestView.clearStickers()
        }
    }

    // 加载自定义表情
    private fun loadCustomEmojis() {
        GlobalStickerLoader.getCustomEmojiByEmoji(emojiQuery) { emojis ->
            if (!TextUtils.isEmpty(emojiQuery)) {
                customEmojis.clear()
                customEmojis.addAll(emojis.map { EmojiItem(it) })
                showSuggestions()
            }
        }
    }

    // 加载贴纸
    private fun loadStickers() {
        // The query is copied so the callback can check that the input still starts with it. For
        // example, results for "hi" are kept when the input is now "hi!" but dropped when it is
        // "ok".
        val tmpText = queryText
        GlobalStickerLoader.searchStickers(tmpText) { packs ->
            if (!TextUtils.isEmpty(queryText) && !TextUtils.isEmpty(editText.text)
                && editText.text.toString().indexOf(tmpText) == 0
            ) {
                stickerInfos.clear()
                stickerInfos.addAll(packs.map { EmojiItem(it) })
                showSuggestions()
            }
        }
    }

    // 显示推荐内容
    private fun showSuggestions() {
        hostCallback?.let {
            if (!it.isPopupMode()) {
                suggestView.setSuggestions(stickerInfos, customEmojis)
            } else {
                showCustomEmojiPopup()
            }
        }
    }

    // 显示推荐窗口
    private fun showCustomEmojiPopup() {
        LogUtils.debug("showCustomEmojiPopup")
        // Any old popup is dismissed first, and a new one is created only when there are custom
        // emoji to show.
        popupWindow?.dismiss()
        if (customEmojis.isNotEmpty()) {
            popupWindow = SuggestCustomEmojiPopupWindow(inputPanel.context, customEmojis)
            popupWindow?.showAtInput(inputPanel)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        val selection = editText.cursorPos
        // For empty input, both pending loads are cancelled and every suggestion is cleared.
        if (TextUtils.isEmpty(s)) {
            // 输入框为空，清除所有推荐
            BaseAndroidUtilities.cancelRunOnUiThread(emojiRunnable)
            BaseAndroidUtilities.cancelRunOnUiThread(stickerRunnable)
            refreshSuggestions()
            return
        }

        // 检查表情符号推荐
        if (suggestAnimEmoji) {
            // Each edit starts from a clean emoji state, so a suggestion survives only if the new
            // text again ends in a plain emoji.
            clearCustomEmojiSuggest()
            // end is cursorPos plus addCount, for example 3 + 2 = 5, so only the text in [0, 5) is
            // parsed; if end would pass the end of s, the emoji check is skipped.
            var end = selection + editText.addCount
            if (end <= s.length) {
                var emoji = s.subSequence(0, end)
                val list = EmojiUtils2.parseEmojis(emoji)
                if (list.isNotEmpty()) {
                    val selectedEmoj = list[list.size - 1]
                    selectedEmoji = selectedEmoj
                    // Only the last parsed emoji counts, and only if it ends exactly at end;
                    // selectedEmoji is kept even when this test fails.
                    if (selectedEmoj != null && selectedEmoj.end == end) {
                        val spans = s.getSpans(
                            selectedEmoj.start, selectedEmoj.end, EmojiSpan::class.java
                        )
                        // An emoji already covered by an EmojiSpan is not used as a query.
                        if (spans == null || spans.isEmpty()) {
                            emojiQuery = selectedEmoj.text
                            BaseAndroidUtilities.runOnUiThread(emojiRunnable, 50)
                        }
                    }
                }
            }
        }

        // 检查贴纸推荐
        if (suggestStickers) {
            clearStickerSuggest()
            // Sticker lookup uses the whole text as the query, only when it has at most 10
            // characters and addCount is positive.
            var end = 10
            hostCallback?.getChatContext()?.let {
                // A chat context whose getViewType() is 2 turns off sticker suggestions; the
                // return ends the method, since this is its last block.
                if (hostCallback != null && it.getViewType() == 2) {
                    clearStickerSuggest()
                    return
                }
            }
            if (s.length <= end && editText.addCount > 0) {
                var sequence = s.subSequence(0, minOf(s.length, end))
                // Text that contains any EmojiSpan is not sent as a sticker query.
                var spans = s.getSpans(0, sequence.length, EmojiSpan::class.java)

                if (spans == null || spans.isEmpty()) {
                    queryText = sequence.toString()
                    BaseAndroidUtilities.runOnUiThread(stickerRunnable, 50)
                }
            }
        }
    }

    /**
     * This popup variant shows only the custom emoji, in a full-panel EmojiView; because it is an
     * inner class, it reaches the helper's list, selectedEmoji and hostCallback directly.
     */
    inner class SuggestCustomEmojiPopupWindow(
        context: Context,
        private val customEmojis: ArrayList<EmojiItem>
    ) : BaseInputPopup(context) {

        private val emojiView: EmojiView

        override val maxHeight: Int get() {
            return BaseLayout.getDp160() + BaseLayout.getDp6()
        }

        override val contentHeight: Int get() {
            // Eight emoji per row are assumed: the item size is (screen height - 11 × dp8) / 8,
            // the row count is the ceiling of count / 8, and each row adds a dp8 gap. For example,
            // 10 emoji give 2 rows and 2 × itemSize + 2 × dp8.
            if (this@StickerEmojiSuggestHelper.customEmojis.isEmpty()) return 0
            var itemSize = (ChatViewUtilities.getScreenHeight() - BaseLayout.getDp8() * 11) / 8
            var totalRows = Math.ceil(this@StickerEmojiSuggestHelper.customEmojis.size.toDouble() / 8).toInt()
            return totalRows * itemSize + totalRows * BaseLayout.getDp8()
        }

        init {
            // 初始化EmojiView
            val config = EmojiPanelConfig.FullPanelConfig()
            emojiView = object : EmojiView(context, config) {
                override fun loadData() {
                    // The view is filled from the list passed in, which showCustomEmojiPopup sets
                    // to the helper's own customEmojis.
                    setData(customEmojis)
                }

                override fun initViews() {
                    super.initViews()
                    (recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                        // The grid gets dp8 side margins and no vertical margin.
                        it.setMargins(BaseLayout.getDp8(), 0, BaseLayout.getDp8(), 0)
                    }
                }
            }
            emojiView.id = View.generateViewId()
            emojiView.setDelegate(object : AbsVPView.EmojiViewDelegate {
                override fun onQueryChanged(query: String) {}
                override fun onEmojiSent(emoji: Emoji?, id: Long, type: Int, code: String) {
                    // A pick is reported together with the current selectedEmoji range; clearing
                    // the emoji suggestion afterward also dismisses this popup in popup mode.
                    hostCallback?.onEmojiSelected(selectedEmoji, emoji, id, type, code)
                    clearCustomEmojiSuggest()
                }

                override fun onStickerSelected(
                    view: View,
                    info: StickerInfo,
                    isRemote: Boolean
                ) {
                }

                override fun getPositions(): IntArray {
                    return IntArray(4) { BaseLayout.getDp4() }
                }

                override fun getDialogId(): String {
                    return ""
                }
            })
            setContentView(emojiView)
            applyStyle(context)
        }


    }
}
