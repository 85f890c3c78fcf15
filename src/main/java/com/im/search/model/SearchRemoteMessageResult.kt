/*
 * A search result for one conversation that wraps either a single decoded message or a list of
 * matched messages. A click opens the chat at the decoded message, or otherwise a list screen of
 * all matches with the host's current filter. The display text is built on first request and
 * cached in showMessage. A match count is preferred; failing that, a highlighted snippet is built
 * from the decoded message.
 */
package com.im.search.model

import android.app.Activity
import android.content.Context
import android.text.TextPaint
import android.text.TextUtils
import com.zenlenix.database.Conversation
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.chat.MessageForwardHelper
import com.im.chat.message.imMsgCenter.ImMessageCache
import com.im.chat.message.model.DefaultImplMessage
import com.im.common.activity.BaseUI
import com.im.search.SearchHelper
import com.im.search.SearchListActivity
import com.im.search.glob.GlobalSearchHost
import com.im.setting.appearance.AppearanceManager
import com.lorrotor.ui.fits.FitsMode
import im.Message

class SearchRemoteMessageResult(
    conversation: Conversation,
    searchKey: String,
    var decodeMessage: DefaultImplMessage? = null,
    var messages: List<Message> = ArrayList()
) :
    SearchResult(conversation, searchKey) {

    /**
     * Cache for getShowMessage. Once it is non-empty, later calls return it unchanged even if
     * paint or maxWidth differ.
     */
    private var showMessage: CharSequence? = null

    override fun clickAction(context: Context?, clickId: Long) {
        if (decodeMessage != null) {
            // Opening the chat needs a BaseUI context, so any other context makes the click do
            // nothing.
            if (context is BaseUI) {
                MessageForwardHelper.startChatForMessage(
                    context,
                    conversation.userId,
                    context.javaClass,
                    false,
                    FitsMode.NORMAL,
                    decodeMessage
                )
            }
        } else if (messages.isNotEmpty()) {
            // context must implement GlobalSearchHost; the cast throws otherwise.
            SearchListActivity.start(
                context as Activity?,
                dialogId, searchKey, (context as GlobalSearchHost).getSearchFilter(), messages
            )
        }
    }

    override fun getShowMessage(paint: TextPaint?, maxWidth: Int): CharSequence? {
        // An empty cached value counts as unset, so an empty result is rebuilt on every call.
        if (!TextUtils.isEmpty(showMessage)) {
            return showMessage
        }
        if (messages.isNotEmpty()) {
            // The plural form is chosen by the real count, but the shown number is capped. For
            // example, 150 messages select the plural for 150 and display "99+", while 42 display
            // 42.
            showMessage = ApplicationUtil.getResources2().getQuantityString(
                R.plurals.message_search_count_total,
                messages.size,
                if (messages.size < 100) messages.size else "99+"
            )
            return showMessage
        }
        if (decodeMessage != null) {
            // A decoded message with child messages is shown as snippets of the children that
            // match patterns. Without children, the message's own search data is highlighted
            // instead.
            val childMessages = decodeMessage?.childDecryptedConvertedPair?.first ?: ArrayList()
            if (childMessages.isNotEmpty()) {
                val filterMessages =
                    SearchHelper.filterMessagesByPattern(
                        childMessages, patterns,
                        4
                    )
                showMessage = SearchHelper.buildMessageSnippets(
                    conversation,
                    filterMessages,
                    paint,
                    patterns,
                    AppearanceManager.getThemeColorDefault(),
                    maxWidth
                )
            } else {
                // Highlighting uses the default theme color and is limited to maxWidth with the
                // given paint.
                showMessage = SearchHelper.highlightSearchData(
                    paint,
                    ImMessageCache.buildSearchData(decodeMessage),
                    patterns,
                    AppearanceManager.getThemeColorDefault(), maxWidth
                )

            }
            return showMessage
        }

        // Neither messages nor a decoded message are present here, so an uncached empty string is
        // returned.
        return ""
    }

}
